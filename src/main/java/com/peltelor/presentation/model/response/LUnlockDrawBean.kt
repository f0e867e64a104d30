/*
 * Pairs a drawable resource id with a name string, empty by default.
 */
package com.peltelor.presentation.model.response

import androidx.annotation.DrawableRes

data class LUnlockDrawBean(
    @DrawableRes
    var drawImg: Int,
    var drawName: String = ""
) {
}
