/*
 * Refreshes the official action view when the sign-in dialog calls back.
 */
package com.peltelor.live2dlite.features.home

class SigninDialogCallback(
    private val click: SigninClickListener
) : () -> Unit {
    override fun invoke() {
        click.screen.refreshOfficalActionView()
    }
}
