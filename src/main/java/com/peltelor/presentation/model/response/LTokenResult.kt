/*
 * Wraps one LTokenBean in its single token field.
 */
package com.peltelor.presentation.model.response

data class LTokenResult(
    var token: LTokenBean
) {
}
