/*
 * Groups a nullable avatar model, sound packet and particle; only particle has a default.
 */
package com.peltelor.presentation.model.response

data class LUserAvatarConfig (
        var model:LUserAvatarModel?,
        var soundPacket: LSoundDetailBean?,
        var particle: LParticleBean? = null
)
