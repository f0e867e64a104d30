/*
 * Holds one page of notices with its total and paging counters, and can be sent between Android
 * components as a Parcelable or copied.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LNotiResult(
    var total: Int = 0,
    var pageSize: Int = 0,
    var page: Int = 1,
    var list: MutableList<NoticeBean>,
) : Parcelable, Cloneable{
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The copy is shallow, so the clone and the original share one list instance.
        return super.clone()
    }
}
