/*
 * Save payload for a user's configuration: actions, avatar id, current index, face components and
 * saved suits, built by converting in-memory state.
 */
package com.peltelor.presentation.model.response

import android.util.ArrayMap

class LSaveUserConfigRes(
    var actions: List<LAction>? = null,
    var avatarId: String? = "",
    var currentIndex: Int,
    var faceComponents: MutableList<SaveComponents>? = null,
    var suits: MutableList<SaveSuit>
) {
    companion object {
        fun create(
            actions: List<LAction>?,
            avatarId: String? = "",
            currentIndex: Int,
            faceComponents: MutableList<UserComponent>?,
            mySuitSet: ArrayMap<Int, Suit> = ArrayMap()
        ): LSaveUserConfigRes {
            // Map keys are ignored; only each suit value is converted.
            val list = mutableListOf<SaveSuit>()
            mySuitSet.entries.forEach {
                // Default suits are skipped, so a map holding only defaults yields an empty suits
                // list.
                if (!it.value.isDefault) {
                    list.add(SaveSuit.create(it.value))
                }
            }
            // currentIndex passes through unchanged, while face components get the same
            // null-to-empty conversion as LSaveResRequest.create.
            return LSaveUserConfigRes(
                actions, avatarId, currentIndex, faceComponents?.map { SaveComponents.create(it.componentId?:"",it.parameters) }?.toMutableList() ?: mutableListOf(),
                list
            )
        }

    }
}
