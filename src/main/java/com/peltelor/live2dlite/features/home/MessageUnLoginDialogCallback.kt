/*
 * Acts on the button chosen in the message button's not-logged-in dialog.
 */
package com.peltelor.live2dlite.features.home

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.setting.AboutActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.view.LTextView

class MessageUnLoginDialogCallback(
    private val click: MessageClickListener
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Index 1 starts login with a simulated tap on the login view; any other index, 0 for
        // example, opens the About screen.
        if (index == 1) {
            click.screen.rootView.findViewById<LTextView>(R.id.tv_login).performClick()
            L.getAnalyticComponent().track("clickLogin", "from", "message")
        } else {
            AboutActivity.go(click.screen.context)
        }
    }
}
