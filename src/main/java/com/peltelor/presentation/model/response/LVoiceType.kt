/*
 * Holds one voice entry: a numeric id, an optional name and an integer sex value.
 */
package com.peltelor.presentation.model.response

data class LVoiceType(var id: Long, var name: String? = null, var sex: Int) {}
