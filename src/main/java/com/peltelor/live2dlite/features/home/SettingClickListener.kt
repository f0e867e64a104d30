/*
 * Handles the settings button. After a 300 ms debounce it plays the click sound on both paths.
 * Logged-in users have the tap logged and settings opened; others get the not-logged-in dialog.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.peltelor.live2dlite.features.setting.SettingActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.MusicComponent
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil

class SettingClickListener(
    val screen: MainScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Check.debounce(v, 300)
        L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        if (L.isLoggedIn()) {
            L.getAnalyticComponent().track("clickSet")
            SettingActivity.go(screen.context)
        } else {
            DialogUtil.showDialog(UnLoginSettingDialog(screen.context, SettingUnLoginDialogCallback(this)))
        }
    }
}
