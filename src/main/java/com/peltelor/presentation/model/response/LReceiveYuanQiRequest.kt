/*
 * Carries a list of integer values as a single request payload.
 */
package com.peltelor.presentation.model.response

data class LReceiveYuanQiRequest(
    val values: List<Int>,
)
