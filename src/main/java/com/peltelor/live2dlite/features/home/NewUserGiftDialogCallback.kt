/*
 * Re-checks the main screen's gift view on the gift dialog's result, whatever it is.
 */
package com.peltelor.live2dlite.features.home

class NewUserGiftDialogCallback(
    private val click: NewUserGiftClickListener
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        click.screen.checkNewUserGiftView()
    }
}
