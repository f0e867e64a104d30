package com.peltelor.presentation.model.response

/**
 * 充值列表
 */
data class LRechargeResult(val total: Int, val list: List<LRechargeBean>?)
