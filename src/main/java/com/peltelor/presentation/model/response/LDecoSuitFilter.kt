/*
 * Wraps an optional list of suit filter entries, which stays null when not given.
 */
package com.peltelor.presentation.model.response

data class LDecoSuitFilter(
    val list: List<LSuitFilterBean>? = null
)
