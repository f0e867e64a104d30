/*
 * Describes one decoration component; it can be shallow-copied with clone and converted to a
 * UserComponent with a given parameter list.
 */
package com.peltelor.presentation.model.response

/**
 * 拥有componentId, goodsId, locked, md5, fileMd5, name, thumbUrl,
 * typeId, type，url
 */
data class DecorComponent(
        var componentId: String? = null,
        var goodsId: String? = "",
        val isLocked: Boolean = false,
        val md5: String? = null,
        val fileMd5: String? = null,
        val name: String? = null,
        val thumbUrl: String? = null,
        val type: String? = null,
        val typeId: String = "",
        val url: String? = null) : Cloneable {

    /**
     * Object.clone copies each field, and each is a String or Boolean, which cannot be changed.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): DecorComponent = super.clone() as DecorComponent

    /**
     * The line break places url on its own line, after the other fields.
     */
    override fun toString(): String =
            "CID:$componentId;type:$type;typeId:$typeId;md5:$md5;name:$name;\n" +
                    "url:$url"

    // goodsId and fileMd5 are not carried over
    fun toUserComponent(list: List<Parameter>?): UserComponent {
        val component = UserComponent()
        component.componentId = componentId
        component.type = type
        component.isLocked = isLocked
        component.md5 = md5
        component.name = name
        component.thumbUrl = thumbUrl
        component.typeId = typeId
        component.url = url
        component.parameters = list
        return component
    }
}
