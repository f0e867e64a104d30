/*
 * Describes a notice that can be parceled, and decides from the prefix of its url whether it
 * counts as a schema action.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable

import com.peltelor.presentation.utils.Check

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class NoticeBean(
    var id: Int = 0,
    var title:   String?,
    var subtitle: String?,
    var content: String?,
    var bgUrl: String?,
    var url: String?,
    var isRead: Int,
    var cover: String?,
    var createTime: String?
) : Parcelable {


    /**
     * Returns false when Check.isEmpty reports the url as empty. Otherwise it returns true only if
     * the url starts with the literal prefix, compared case-sensitively. For example, a url
     * beginning with that prefix gives true, and an http link gives false.
     */
    fun isDoSchemaAction(): Boolean {
        return if (Check.isEmpty(url)) {
            false
        } else url!!.startsWith("btxglive2dlite", false)
    }
}
