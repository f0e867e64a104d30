/*
 * Holds one order's amount, currency, status and platform codes, shop, raw result and timestamps.
 */
package com.peltelor.presentation.model.response

data class LOrderDetail(
    val createTime: Long,
    val currency: Int,
    val orderAmount: Int,
    val payPlatform: Int,
    val resultRaw: String,
    val shopId: String,
    val status: Int,
    val updateTime: Long
)
