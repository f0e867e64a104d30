package com.peltelor.live2dlite.features.home

/**
 * Callback for the gift query after login. It ignores the result and re-checks the new-user gift
 * view.
 */
class MainScreenLoginObserverCheckLambda(
    private val loginLambda: MainScreenLoginObserverLambda
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        loginLambda.screen.checkNewUserGiftView()
    }
}
