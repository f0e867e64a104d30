/*
 * Groups one avatar's model settings, scales, physics, touch areas, components, motions and poses
 * in a single object; only the two scale floats and sex lack defaults, so callers must always
 * supply them.
 */
package com.peltelor.live2dlite.model.response

import com.peltelor.presentation.model.response.Motion
import com.peltelor.presentation.model.response.Pose

data class LEngineResource(
    var home: String? = "",
    var isVoiceOpenOnDesktop: Boolean = true,
    var suitId: String? = "",
    val version: String? = "",
    val name: String? = null,
    val modelMocScale: Float,
    val modelMatScale: Float,
    val physics: Physics? =null,
    val avatarId: String? = null,
    val sex: Int,
    val touchAreas: List<String>? = null,
    val background: String? = "",
    val componentTypes: List<String> = arrayListOf(),
    val components: List<AvatarComponent> = arrayListOf(),
    val motions: List<Motion> = arrayListOf(),
    val poses: List<Pose> = arrayListOf()
) {
}
