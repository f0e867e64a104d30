/*
 * Immutable record of an item's identifiers, coin amount, images, name and numeric type.
 */
package com.peltelor.presentation.model.response

data class Extra(
		val apple_product_id: String?,
		val code: String?,
		val coin: Int,
		val cover: String?,
		val icon: String?,
		val id: Int,
		val name: String?,
		val type: Int
)
