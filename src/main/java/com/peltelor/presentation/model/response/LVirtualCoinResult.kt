/*
 * Virtual coin balance, holding an amount and an isFreeze flag stored as an Int.
 */
package com.peltelor.presentation.model.response

data class LVirtualCoinResult(
    val amount: Int,
    val isFreeze: Int
)
