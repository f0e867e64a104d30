/*
 * Wraps the portrait config groups; the list defaults to null when absent.
 */
package com.peltelor.presentation.model.response

data class LUserPortraitBounds(
    var list: List<LUserPortraitBoundsItem>? = null,
)
