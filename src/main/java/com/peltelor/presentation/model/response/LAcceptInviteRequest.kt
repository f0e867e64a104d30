/*
 * Holds the invite code that is sent when accepting an invitation.
 */
package com.peltelor.presentation.model.response

data class LAcceptInviteRequest(
    var inviteCode: String
)
