/*
 * Holds one notice's fields as a Parcelable, so it can be passed between Android components.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoticeDetails(
    var id: Int = 0,

    var title: String? = null,

    var content: String? = null,

    var createTime: String? = null,

    var isRead: Int = 0,

    var url: String? = null

) : Parcelable
