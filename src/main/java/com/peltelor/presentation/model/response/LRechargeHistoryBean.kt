/*
 * Holds one recharge history entry, whose amount, raw result and time are mutable.
 */
package com.peltelor.presentation.model.response

data class LRechargeHistoryBean(
    val status: Int,
    val payPlatform: Int,
    val currency: Int,
    var orderAmount: Int,
    var resultRaw:String?,
    var createTime: Long,
)
