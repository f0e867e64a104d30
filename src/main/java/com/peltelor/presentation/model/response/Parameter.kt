/*
 * Describes one adjustable parameter with a min..max range and a current value. Convert turns a
 * percentage into a point in that range, and newParam copies the parameter with a new value.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Parameter(
    var id: String? = null,
    var max: Int = 0,
    var min: Int = 0,
    var name: String? = null,
    var parameterId: String? = null,
    var value: Float = 0f
) : Parcelable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Parameter {
        // The inherited clone copies each field in place, so the clone starts with equal id,
        // range, name and value.
        return super.clone() as Parameter
    }

    /** Maps a percentage (0..100) onto the [min]..[max] range. */
    fun convert(i: Int): Float {
        // For example, with min 10, max 30 and i 50, the result is 0.5 * 20 + 10 = 20; values of i
        // outside 0..100 are not clamped.
        return (i / 100f) * (this.max - this.min) + this.min
    }

    fun newParam(f: Float): Parameter {
        // Same result as copy(value = f).
        return Parameter(
            this.id,
            this.max,
            this.min,
            this.name,
            this.parameterId,
            f
        )
    }
}
