/*
 * Pairs a particle id string with an integer origin value.
 */
package com.peltelor.presentation.model.response

data class LUnlockParticleRequest(
    //粒子id
    var particleId: String,
    var origin: Int
) {
}
