/*
 * Groups the items an order buys with its client IP, payment platform code and text.
 */
package com.peltelor.presentation.model.response

data class LOrderBody(
    val buyList: List<Buy>,
    val clientIp: String,
    val payPlatform: Int,
    val text: String
)
