/*
 * Pairs a total that defaults to -1 with an optional avatar list and a required string-keyed lock
 * map.
 */
package com.peltelor.presentation.model.response

data class LDecoSuitSet(
    val total: Int = -1,
    val list: List<LUserAvatarModel>? = null,
    var userMap: Map<String, SuitLockInfo>
)
