/*
 * Handles the new-user gift entry. Guests are sent into login by a simulated tap on the screen's
 * login view and the tap is logged; logged-in users see the gift dialog.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.gold.NewUserGiftDialog
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.LTextView

class NewUserGiftClickListener(
    val screen: MainScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Check.debounce(v, 300)
        if (!L.isLoggedIn()) {
            L.getAnalyticComponent().track("clickLogin", "from", "newGift")
            screen.rootView.findViewById<LTextView>(R.id.tv_login).performClick()
        } else {
            // When the dialog reports back, NewUserGiftDialogCallback re-checks the gift view
            // whatever the result.
            DialogUtil.showDialog(NewUserGiftDialog(screen.context, NewUserGiftDialogCallback(this)))
        }
    }
}
