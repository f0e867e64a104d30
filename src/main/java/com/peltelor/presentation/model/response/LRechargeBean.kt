/*
 * Describes one recharge item: prices, currency, status, sort order, timestamps, and nullable text
 * and extra data.
 */
package com.peltelor.presentation.model.response

data class LRechargeBean(
    val code: String?,
    val count: Int,
    val cover: String?,
    val createTime: Long,
    val currency: Int,
    val discountPrice: Int,
    val extra: Extra?,
    val extraID: String?,
    val id: Int,
    val intro: String?,
    val isReal: Int,
    val name: String?,
    val originalPrice: Long,
    var isFirstGiving: Int,
    val extraRaw: ExtraRaw?,
    val outcode: String?,
    val shopId: String?,
    val sort: Int,
    val status: Int,
    val tag: String?,
    val updateTime: Long
)
