/*
 * Shows a confirm dialog that reuses the wallpaper guide layout with a background-launch image.
 * Tapping confirm dismisses the dialog and then calls confirmCallBack.
 */
package com.peltelor.live2dlite.features.home

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.view.LBoldTextView

class OpenBackgroundLauncherDialog(context: Context, var confirmCallBack: () -> Unit) : AppCompatDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wallpaper_guide)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_open_background_launch)
        findViewById<LBoldTextView>(R.id.btn_confirm)!!.setOnClickListener { view ->
            Check.debounce(view, 300)
            // The dialog is dismissed before the callback runs, so whatever the callback opens is
            // not stacked under this dialog.
            dismiss()
            confirmCallBack()
        }
    }

    override fun show() {
        super.show()
        // root_view exists only after onCreate has set the content view, and super.show() triggers
        // onCreate on the first show, so this call must come after it.
        AnimUtil.playShowAnim(findViewById<LinearLayout>(R.id.root_view)!!)
    }

}
