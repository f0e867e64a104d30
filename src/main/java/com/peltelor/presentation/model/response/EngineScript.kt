/*
 * Plain data holder for an engine script record; every field defaults, so an empty instance is
 * valid.
 */
package com.peltelor.presentation.model.response

data class EngineScript(

    val avatarId: String? = null,
    val md5: String? = null,
    val name: String? = null,
    val url: String? = null,
    val version: Int = 0

)
