/*
 * Holds one official action entry; status is the only var, so it alone can change after
 * construction.
 */
package com.peltelor.presentation.model.response

data class OfficialActionBean(
    val adTimes: Int,
    val afterContent: String?,
    val bgPic: String?,
    val content: String?,
    val id: Int,
    val note: String?,
    var status: Int,
    val title: String?,
    val type: Int,
    val url: String?,
    val valid: Int,
    val isNew: Int,
    val reward: Int,
) {
}
