/*
 * Pairs a token string with its expiry value, held as a Long.
 */
package com.peltelor.presentation.model.response

data class LTokenBean(
    //过期时间
    var expiresIn: Long,
    var token: String
) {
}
