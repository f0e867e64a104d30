package com.peltelor.presentation.model.response

/**
 * The newest app version: isPrompt 0 means do not offer it, isForce 1 means it cannot be skipped.
 */
data class LUpdateResponse(
    var downloadUrl: String? = null,
    var isPrompt: Int = 0,
    var versionCode: Int = 0,
    var versionDesc: String? = null,
    var isForce: Int = 0
)
