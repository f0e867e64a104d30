/*
 * Holds login inputs (phone, verify code, oauth), each nullable and defaulting to null.
 */
package com.peltelor.presentation.model.response

class LLoginRequest(
    var phone: String? = null,
    var verifyCode: String? = null,
    var oauth: String? = null
)
