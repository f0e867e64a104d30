/*
 * Pairs a user id with its invite code, both as mutable non-null strings.
 */
package com.peltelor.presentation.model.response

data class LMyInviteCode(var uid: String, var inviteCode: String)
