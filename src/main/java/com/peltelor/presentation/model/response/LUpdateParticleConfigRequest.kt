/*
 * Holds only a particle id string, with no other field.
 */
package com.peltelor.presentation.model.response

data class LUpdateParticleConfigRequest(
    var particleId: String
) {
}
