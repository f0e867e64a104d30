/*
 * Handles the sign-in entry. Guests are sent into login by a simulated tap on the login view.
 * Logged-in users see the sign-in dialog built from the screen's officialActionBean, and its
 * callback refreshes the official action view.
 */
package com.peltelor.live2dlite.features.home

import android.app.Activity
import android.view.View
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.init.SigninDialog
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.LTextView

class SigninClickListener(
    val screen: MainScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Check.debounce(v, 300)
        if (L.isLoggedIn()) {
            // If the bean has not loaded yet, the tap only calls loadOfficalAction and opens no
            // dialog, so a later tap can show it.
            if (screen.officialActionBean != null) {
                DialogUtil.showDialog(
                    SigninDialog(
                        screen.context as Activity,
                        screen.officialActionBean!!,
                        SigninDialogCallback(this)
                    )
                )
            } else {
                screen.loadOfficalAction()
            }
        } else {
            screen.rootView.findViewById<LTextView>(R.id.tv_login).performClick()
        }
    }
}
