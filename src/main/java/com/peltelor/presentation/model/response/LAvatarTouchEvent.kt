/*
 * Holds a method, avatar id, hit area and optional touch values, defaulting to empty strings and
 * null.
 */
package com.peltelor.presentation.model.response

data class LAvatarTouchEvent(
    val method: String = "",
    val avatarId: String = "",
    val hitArea: String = "",
    val value: List<TouchValue>? = null
)
