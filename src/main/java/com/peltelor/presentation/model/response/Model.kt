/*
 * Holds one model's metadata and settings. Physics is the only field without a default, so every
 * construction must supply it, while category, motions and expressions can be reassigned later.
 */
package com.peltelor.presentation.model.response

data class Model(
    val avatarId: String? = null,
    var category: List<Category>? = null,
    val isLocked: Boolean = false,
    val md5: String? = null,
    var motions: List<Motion>? = null,
    var expressions: List<Expression>? = null,
    val name: String? = null,
    val sex: Int = 0,
    val thumbUrl: String? = null,
    val url: String? = null,
    val version: Int = 0,
    val physics: Physics,
    val touchAreas: List<String>? = null,
    val modelMatScale: Float = 3.45F,
    val modelMocScale: Float = 3.3F
)
