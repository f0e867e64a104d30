/*
 * Nullable type and id of one avatar component; type defaults to empty.
 */
package com.peltelor.live2dlite.model.response

data class AvatarComponent(
    val type:String? = "",
    val componentId:String? = null
) {
}
