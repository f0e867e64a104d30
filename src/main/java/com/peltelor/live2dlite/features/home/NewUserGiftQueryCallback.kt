/*
 * Re-checks the main screen's gift view when the gift query returns, ignoring its Boolean result.
 */
package com.peltelor.live2dlite.features.home

class NewUserGiftQueryCallback(
    private val loginObserver: LoginStateObserver
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        loginObserver.screen.checkNewUserGiftView()
    }
}
