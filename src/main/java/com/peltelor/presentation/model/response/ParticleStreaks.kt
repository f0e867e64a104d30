/*
 * Holds a particle streak's id, name, url and md5, each defaulting empty.
 */
package com.peltelor.presentation.model.response

data class ParticleStreaks(
    val md5: String? = "",
    var name: String? = "",
    var particleStreakId: String? = "",
    val url: String? = ""
)
