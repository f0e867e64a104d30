/*
 * Immutable holder for the two integer values yycredit and firstGiving.
 */
package com.peltelor.presentation.model.response

data class ExtraRaw(
		val yycredit: Int,
		val firstGiving: Int
)
