package com.peltelor.live2dlite.features.cordova.plugin

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

class GotoPagePlugin : CordovaPlugin() {

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        // Always false, so Cordova treats every action, including the names below, as
        // unrecognised.
        return false
    }

    companion object {
        const val BIND_PAGE = "bindPage"
        const val BIND_PHONE = "bindPhone"
        const val CHALLENGE_GAME = "challengeGame"
        const val DAILY_GIFTS = "dailyGifts"
        const val PERSON_CARD = "personCard"
    }
}
