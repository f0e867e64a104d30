/*
 * Holds a suit id, an integer origin and fromUid, which defaults to empty.
 */
package com.peltelor.presentation.model.response

data class LUnlockSuitAlbumRequest(
    var suitId: String,
    var origin: Int,
    var fromUid: String = ""
) {
}
