/*
 * A Parcelable user component with ids, checksums, URLs, a locked flag and parameters. clone
 * copies the component and every Parameter. toDecorComponent maps the same fields, without the
 * parameters, into a DecorComponent.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class UserComponent(
    var name: String? = null,
    var typeId: String = "",
    var type: String? = null,
    var md5: String? = null,
    var fileMd5: String? = null,
    var componentId: String? = null,
    var goodsId: String? = "",
    var thumbUrl: String? = null,
    var url: String? = null,
    var isLocked: Boolean = false,
    var parameters: List<Parameter>? = null,
) : Parcelable, Cloneable {

    // Deep copy: each parameter is cloned as well
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): UserComponent {
        // This is a shallow copy, so parameters still points to the original list until it is
        // replaced.
        val usercomponent = super.clone() as UserComponent
        val list = mutableListOf<Parameter>()
        parameters?.forEach {
            list.add(it.clone())
        }
        // If parameters is null, the clone gets an empty list.
        usercomponent.parameters = list
        return usercomponent
    }

    fun toDecorComponent(): DecorComponent {
        // The arguments are positional, so their order must match DecorComponent's constructor.
        return DecorComponent(
            componentId, goodsId, isLocked, md5,
            fileMd5, name, thumbUrl, type,
            typeId, url
        )
    }
}
