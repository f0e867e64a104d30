/*
 * Plain data holder for one sound entry's details, with timestamps as strings and only
 * lastUpdateTime non-nullable among them.
 */
package com.peltelor.presentation.model.response

data class LSoundDetailBean(
    var id: String?,
    var modelId: String?,
    var desc: String?,
    var iconUrl: String?,
    var descSoundUrl: String?,
    var descSoundDuration: Long,
    var url: String?,
    var localUrl: String?,
    var md5: String?,
    var status: Int,
    var createTime: String?,
    var lastUpdateTime: String
)
