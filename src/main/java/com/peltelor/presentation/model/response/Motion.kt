/*
 * Holds a motion id and type, and can be passed between Android components as a Parcelable.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Motion(var motionId: String? = "", val type: String = "") : Parcelable, Cloneable {
    /**
     * Object.clone makes a shallow copy, so the copy shares the original's String references.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Motion {
        return super.clone() as Motion
    }
}
