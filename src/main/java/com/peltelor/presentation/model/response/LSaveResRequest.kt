/*
 * Request body that pairs actions and an avatar id with body and face components converted into
 * SaveComponents form.
 */
package com.peltelor.presentation.model.response

class LSaveResRequest(
    var actions: List<LAction>? = null,
    var avatarId: String? = "",
    var components: MutableList<SaveComponents>? = null,
    var faceComponents: MutableList<SaveComponents>? = null
) {
    companion object {
        fun create(
            actions: List<LAction>?,
            avatarId: String? = "",
            components: MutableList<UserComponent>?,
            faceComponents: MutableList<UserComponent>?
        ): LSaveResRequest {
            // A null componentId becomes "" and a null input list becomes an empty mutable list,
            // so requests built here never carry null component lists, though the constructor
            // allows them.
            return LSaveResRequest(
                actions, avatarId,
                components?.map { SaveComponents.create(it.componentId ?: "", it.parameters) }
                    ?.toMutableList() ?: mutableListOf(),
                faceComponents?.map { SaveComponents.create(it.componentId ?: "", it.parameters) }
                    ?.toMutableList() ?: mutableListOf()
            )
        }
    }

}
