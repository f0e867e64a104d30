/*
 * Carries a recharge order's trade number and payment parameters, each nullable; `package` needs
 * backticks because it is a Kotlin keyword.
 */
package com.peltelor.presentation.model.response

import androidx.annotation.Keep

@Keep
data class LRechargeOrder(val tradeNo: String?,
                          val appid: String?,
                          val partnerid: String?,
                          val prepayid: String?,
                          val `package`: String?,
                          val noncestr: String?,
                          val timestamp: String?,
                          val sign: String?)
