/*
 * Carries a parcelable navigation target tagged by its origin; the companion factories set only
 * the type and target page, leaving code, uid and targetId as empty strings.
 */
package com.peltelor.live2dlite.model.beans

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class SchemeBean(
    var type:Int,
    var targetPager: String,
    var code: String? = "",
    var uid: String? = "",
    var targetId: String? = ""
) : Parcelable {
    /**
     * False for TYPE_SCHEMA and for any other type value.
     */
    val isBelongPush: Boolean get() = type == TYPE_PUSH

    companion object {

        /**
         * 推送通知
         */
        const val TYPE_PUSH = 1

        /**
         * 服务器下发schema链接
         */
        const val TYPE_SCHEMA = 2

        fun ofPushBean( targetPager: String): SchemeBean {
            return SchemeBean(TYPE_PUSH, targetPager)
        }

        fun ofSchemaBean( targetPager: String): SchemeBean {
            return SchemeBean( TYPE_SCHEMA,targetPager)
        }
    }
}
