package com.peltelor.live2dlite.features.home

/**
 * Callback for SigninDialog. It refreshes the official action view when invoked.
 */
class MainScreenBindAction20Lambda(
    private val click: MainScreenBindAction20Click
) : () -> Unit {
    override fun invoke() {
        click.screen.refreshOfficalActionView()
    }
}
