/*
 * Describes a downloadable item with its file URL, checksum, cover image and price. The unlockType
 * code picks how the item is unlocked, and the four predicates each test one of its values.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LParticleBean(
    var id: String?,
    var name: String?,
    var desc: String?,
    var unlockType: Int = 1,
    var price: Int = 0,
    var url: String? = "",
    var md5: String? = "",//用于文件校验
    var thumbUrl: String?="",//封面图下载路径
    var status: Int = 1,
    var createTime: Long,
    var lastUpdateTime: Long
) : Parcelable, Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): LParticleBean {
        // Object.clone makes a field-by-field copy, cast back here so callers need no cast.
        return super.clone() as LParticleBean
    }

    /**
     * True by default, since unlockType starts at 1; codes outside 1 to 4 make all four checks
     * false.
     */
    fun isFree(): Boolean {
        return unlockType == 1
    }

    fun isYuanQiOnlyUnLock(): Boolean {
        return unlockType == 2
    }

    fun isAdOnlyUnLock(): Boolean {
        return unlockType == 3
    }

    fun isYuanQiAndAdUnLock(): Boolean {
        return unlockType == 4
    }
}
