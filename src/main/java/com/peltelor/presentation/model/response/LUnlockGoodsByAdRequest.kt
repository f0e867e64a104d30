/*
 * Holds a single suit id string, the class's only field.
 */
package com.peltelor.presentation.model.response

data class LUnlockGoodsByAdRequest(
    var suitId: String
) {
}
