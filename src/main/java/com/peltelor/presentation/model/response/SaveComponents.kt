/*
 * Builds a save record that pairs an id with each parameter's id and value, keeping the input
 * order.
 */
package com.peltelor.presentation.model.response

class SaveComponents(var id: String = "", var param: List<SaveParam>? = null) {
    companion object {
        fun create(id: String, list: List<Parameter>?): SaveComponents {
            val arrayList = ArrayList<SaveParam>()
            // A null list gives an empty param list, not null.
            list?.let {
                for (parameter in list) {
                    // A null parameter id is stored as an empty string.
                    arrayList.add(SaveParam(parameter.id ?: "", parameter.value))
                }
            }
            return SaveComponents(id, arrayList)
        }
    }
}
