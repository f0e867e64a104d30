/*
 * Describes one sound entry; selection, start and end times and play-end state are var, so they
 * can be updated in place.
 */
package com.peltelor.presentation.model.response

import androidx.annotation.Keep

@Keep
data class LSound(
        val talk: String,
        val title: String,
        val url: String,
        var isSelected: Boolean,
        var startTime: String,
        var endTime: String,
        var isPlayEnd: Boolean
)
