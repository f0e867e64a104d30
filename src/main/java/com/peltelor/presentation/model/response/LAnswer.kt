/*
 * A parcelable answer pairs an option with optional feedback, and both fields default to null.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class LAnswer(
    // 潜在问题
    var option: String? = null,
    var feedback: LAnswerFeedbackDto? = null
): Parcelable
