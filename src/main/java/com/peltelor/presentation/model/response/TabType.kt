/*
 * Describes a tab: an id, a name, a type, its DecoItem subtypes and two Int flags.
 */
package com.peltelor.presentation.model.response

data class TabType(
    val id: Int? = null,
    val name: String? = null,
    var subTypes: List<DecoItem>? = null,
    val type: String? = null,
    val isRequired: Int,
    val isShow: Int,
)
