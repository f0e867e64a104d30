/*
 * Parcelable message sent for a user touch, with id, text, content type, motion and next answers;
 * newCopy swaps in new text and motion while keeping the id, type and answers.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LUserTouchValue(
    /**
     * Id
     */
    var id: Long? = 0,
    /**
     * 发出文本
     * 目的是通过分析，前端改这里
     */
    var text: String? = "",
    /**
     * image   图片（img）
     * text    文本（txt）
     * emotion 动图（emotion）
     */
    var type: String? = "",
    /**
     * 动作
     */
    var motion: Motion? = null,
    /**
     * 下一个行为
     */
    var answer: List<LAnswer>? = null
) : Parcelable{
    /**
     * 通过原有的 修改 text和 motion
     */
    fun newCopy(text: String, motion: Motion): LUserTouchValue {
        return LUserTouchValue().also {
            it.id = this.id
            it.text = text
            it.type = this.type
            it.motion = motion
            // The copy shares the original's answer list instance rather than copying it.
            it.answer = this.answer
        }
    }
}
