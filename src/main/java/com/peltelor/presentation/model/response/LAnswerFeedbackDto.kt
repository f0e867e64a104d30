/*
 * Parcelable feedback for an answer carries text and a motion, both nullable and defaulting to
 * null.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class LAnswerFeedbackDto(
    // 回答潜在问题的语音文本
    var text: String? = null,
    // 动作编号
    var motion: Motion? = null
)  : Parcelable
