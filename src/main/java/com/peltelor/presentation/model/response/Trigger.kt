/*
 * Parcelable trigger record holding a method, priority, loop times, data type and a reassignable
 * data list; clone copies it.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Trigger(
        val method: String? = null,//触发器方法
        val priority: Int = 0,//优先级
        val times: List<Long>? = null,//循环时间
        val type: String? = null,//数据类型
        var value: List<String>? = null,//数据
) : Parcelable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Trigger {
        // Shallow copy: both objects share the same times and value lists, but reassigning value
        // changes only one of them.
        return super.clone() as Trigger
    }
}
