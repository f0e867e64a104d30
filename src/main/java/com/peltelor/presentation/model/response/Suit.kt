/*
 * A Parcelable suit that holds a list of user components, an index and a default flag. Its clone
 * gives a copy whose components can be edited without changing the original.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Suit(
    var collection: List<UserComponent>? = null,
    val index: Int = 0,
    var isDefault: Boolean = false,
) : Parcelable, Cloneable {
    // Deep copy: each component in the collection is cloned as well
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Suit {
        // super.clone makes only a shallow copy, so the copy shares the original list until it is
        // replaced below.
        val suit = super.clone() as Suit
        val list = mutableListOf<UserComponent>()
        collection?.forEach {
            list.add(it.clone())
        }
        // If collection is null, the copy gets an empty list.
        suit.collection = list
        return suit
    }
}
