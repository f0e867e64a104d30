/*
 * Mutable list entry for a sound; unlike LSoundDetailBean, its timestamps are Long values.
 */
package com.peltelor.presentation.model.response

data class LSoundListBean(
    val createTime: Long,
    val desc: String?,
    val text: String?,
    var descSoundUrl: String?,
    var descSoundCurrDuration: Long,
    var descSoundDuration: Long,
    var playStatus:Int=0,
    var iconUrl: String?,
    val id: String?,
    val lastUpdateTime: Long,
    val md5: String?,
    val modelId: String?,
    val status: Int,
    val url: String?,
    var type:Long
)
