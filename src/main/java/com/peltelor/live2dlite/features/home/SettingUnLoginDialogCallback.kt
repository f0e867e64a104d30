/*
 * Acts on the button chosen in the settings not-logged-in dialog.
 */
package com.peltelor.live2dlite.features.home

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.setting.AboutActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.view.LTextView

class SettingUnLoginDialogCallback(
    private val click: SettingClickListener
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Index 1 starts login with a simulated tap on the login view and logs from=setting; any
        // other index opens About.
        if (index == 1) {
            click.screen.rootView.findViewById<LTextView>(R.id.tv_login).performClick()
            L.getAnalyticComponent().track("clickLogin", "from", "setting")
        } else {
            AboutActivity.go(click.screen.context)
        }
    }
}
