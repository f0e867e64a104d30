/*
 * Wraps a list of OfficialActionBean entries; the list itself may be null.
 */
package com.peltelor.presentation.model.response

data class OfficialActionResult(
    val list: List<OfficialActionBean>?,
) {
}
