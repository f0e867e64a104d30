/*
 * Generic serializable wrapper that pairs a status code and messages with a typed, nullable
 * payload.
 */
package com.peltelor.presentation.model.response

import java.io.Serializable

class BaseResponse<T> : Serializable {

    companion object {
        private const val serialVersionUID = 5213230387175987834L
    }

    var statusCode: Int = 0
    var resultMsg: String? = null
    var resultContent: T? = null
    var errorMsg: String? = null
}
