package com.peltelor.presentation.model.response

/**
 * list is nullable, so a missing list differs from an empty one.
 */
data class LSoundListResult(
    var list: List<LSoundListBean>?
)
