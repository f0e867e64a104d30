/*
 * Wraps a list of voice entries that may be null when no list is present.
 */
package com.peltelor.presentation.model.response

data class LVoiceTypeResult(var list: MutableList<LVoiceType>? = null) {}
