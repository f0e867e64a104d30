/*
 * Bundles the engine scripts, models and particle streaks of one resource response; any list may
 * be null.
 */
package com.peltelor.presentation.model.response

data class LLive2dResource(
    var engineScripts: MutableList<EngineScript>? = null,
    var models: MutableList<Model>? = null,
    val particleStreaks: MutableList<ParticleStreaks>? = null
)
