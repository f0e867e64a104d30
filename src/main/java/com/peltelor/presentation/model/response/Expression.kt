/*
 * Expression record that @Parcelize makes Parcelable for Android bundles and intents, and that can
 * also be cloned.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Expression(
    var expressionId: String? = null,
    val name: String? = null,
    val time: Long = 0L,
    val md5: String? = null,
    val url: String? = null,
    val isLocked: Boolean = false,
    val thumbUrl: String? = null,
) : Parcelable, Cloneable {
    /**
     * Object.clone copies fields shallowly, so strings are shared, but reassigning the var
     * expressionId on a copy leaves the original unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Expression {
        return super.clone() as Expression
    }
}
