/*
 * Wraps an optional list of LYuanQiBean items, defaulting to null when none is given.
 */
package com.peltelor.presentation.model.response

data class LHomeYuanQiResult(
    val list: List<LYuanQiBean>? = null,
)
