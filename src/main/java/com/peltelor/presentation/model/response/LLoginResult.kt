/*
 * Bundles the token and user from login with an integer isNew value.
 */
package com.peltelor.presentation.model.response

data class LLoginResult(
    var token: LTokenBean,
    var user: LUserBean,
    var isNew: Int
)
