/*
 * Turns a Suit into its save form, keeping only the index and each component's id and parameters.
 */
package com.peltelor.presentation.model.response

class SaveSuit(var index: Int, var components: List<SaveComponents>? = null) {
    companion object {
        fun create(suit: Suit): SaveSuit {
            val list = mutableListOf<SaveComponents>()
            suit.collection?.forEach {
                // A null componentId is saved as an empty string, and a null collection gives an
                // empty list.
                list.add(SaveComponents.create(it.componentId ?: "", it.parameters))
            }
            return SaveSuit(suit.index, list)
        }
    }
}
