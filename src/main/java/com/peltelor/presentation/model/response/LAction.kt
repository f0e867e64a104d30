/*
 * Holds a parcelable action record whose clone calls clone on each trigger and puts the copies in
 * a new list.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class LAction(
    var hitArea: String? = null,
    // 动作名称
    var name: String? = null,
    // 动作发生条件
    var triggers: List<Trigger>? = null,
    // 动作类型
    var type: String? = null
): Parcelable,Cloneable{

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): LAction
    {
        // The shallow copy still shares the original triggers list, so the list is replaced below.
        val action = super.clone() as LAction;
        val list = arrayListOf<Trigger>()
        triggers?.let {
            it.forEach {
                list.add(it.clone())
            }
        }
        // Null triggers become an empty list in the copy.
        action.triggers = list
        return action
    }
}
