/*
 * Pairs a total count with a list of recharge history entries.
 */
package com.peltelor.presentation.model.response

data class LRechargeHistoryResult(
    val total: Int,
    val list: List<LRechargeHistoryBean>
)
