/*
 * Groups a total count, current id, particle list and string-keyed lock info.
 */
package com.peltelor.presentation.model.response

data class LParticleResult(
    var total: Int,
    var currentId: String,
    var list: List<LParticleBean>,
    var userMap: Map<String, ParticleLockInfo>
)
