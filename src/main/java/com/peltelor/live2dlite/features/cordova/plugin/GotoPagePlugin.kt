/*
 * Opens native dialogs at the web page's request: when no user is logged in it shows the login
 * dialog, otherwise it fetches the official action from ConfigStore and shows the sign-in dialog
 * built from it. Success goes back to the page at once, before that fetch ends. Unlike the other
 * plugins, it extends CordovaPlugin directly and returns false for an unknown action rather than
 * throwing, so Cordova answers the page with an invalid-action error.
 */
package com.peltelor.live2dlite.features.cordova.plugin

import com.peltelor.live2dlite.init.LoginDialog
import com.peltelor.live2dlite.init.SigninDialog
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.utils.DialogUtil
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

class GotoPagePlugin : CordovaPlugin() {

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        // Only the daily sign-in has a page in this app; every other name stays unrecognised.
        when (action) {
            DAILY_GIFTS -> {
                // As the home screen's active button: the day's sign-in dialog, or login first.
                val activity = cordova.activity
                if (!L.isLoggedIn()) {
                    DialogUtil.showDialog(LoginDialog(activity))
                } else {
                    // The callback runs when the fetch finishes; a null result shows no dialog at
                    // all.
                    ConfigStore.create().getOfficialAction {
                        if (it != null) DialogUtil.showDialog(SigninDialog(activity, it))
                    }
                }
                // Sent straight away, so the page is never told whether a dialog appeared.
                callbackContext.success()
            }
            else -> return false
        }
        return true
    }

    companion object {
        const val BIND_PAGE = "bindPage"
        const val BIND_PHONE = "bindPhone"
        const val CHALLENGE_GAME = "challengeGame"
        const val DAILY_GIFTS = "dailyGifts"
        const val PERSON_CARD = "personCard"
    }
}
