/*
 * Wraps one mutable reward code, which has no default and must be supplied.
 */
package com.peltelor.presentation.model.response

data class LCouponRequest(
    var rewardCode: String
)
