/*
 * Purchase entry holding a goods identifier, a quantity and a price stored as a Long.
 */
package com.peltelor.presentation.model.response

data class Buy(
		val count: Int,
		val goodsId: String,
		val price: Long
)
