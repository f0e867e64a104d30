/*
 * Two update counters, both defaulting to zero when absent.
 */
package com.peltelor.presentation.model.response

data class DecoNewsNotice (
	var newModelCount: Int = 0, // 形象商城更新数量
	var newCommonSoundPacketCount: Int = 0 // 手机声音更新数量
)
