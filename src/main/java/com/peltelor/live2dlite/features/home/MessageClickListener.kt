/*
 * Handles the message button after a 300 ms debounce. Logged-in users go to system notifications;
 * others get the not-logged-in dialog, whose choice MessageUnLoginDialogCallback handles.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.peltelor.live2dlite.features.message.SysNotifyActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil

class MessageClickListener(
    val screen: MainScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Check.debounce(v, 300)
        if (L.isLoggedIn()) {
            SysNotifyActivity.go(screen.context)
        } else {
            DialogUtil.showDialog(UnLoginSettingDialog(screen.context, MessageUnLoginDialogCallback(this)))
        }
    }
}
