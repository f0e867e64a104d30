/*
 * Shows a wallpaper setup guide whose picture is chosen from the device manufacturer. Tapping
 * confirm dismisses the dialog and then calls confirmCallBack, and show() plays an entrance
 * animation on root_view once the content exists.
 */
package com.peltelor.live2dlite.features.home

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.view.LBoldTextView

class WallpaperGuideDialog  (context: Context, var confirmCallBack: () -> Unit) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wallpaper_guide)
        initView()
    }

    private fun initView() {
        // The manufacturer name is lowercased before an exact string match; for example "Xiaomi"
        // becomes "xiaomi" and gets the xiaomi guide. Only huawei, vivo, oppo and xiaomi have
        // their own image, and every other manufacturer gets the huawei image.
        val manufacturer = Build.MANUFACTURER.toLowerCase()
        if (manufacturer == "huawei") {
            findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.guide_huawi_wallpaper)
        } else if (manufacturer == "vivo") {
            findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.guide_vivo_wallpaper)
        } else if (manufacturer == "oppo") {
            findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.guide_oppo_wallpaper)
        } else if (manufacturer == "xiaomi") {
            findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.guide_xiaomi_wallpaper)
        } else {
            findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.guide_huawi_wallpaper)
        }

        findViewById<LBoldTextView>(R.id.btn_confirm)!!.setOnClickListener { view ->
            Check.debounce(view, 300)
            // The dialog is dismissed before confirmCallBack so that the next step is not shown
            // beneath this dialog.
            dismiss()
            confirmCallBack()
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show(), which calls onCreate on the first show, so root_view has
        // been inflated by the time the animation starts.
        AnimUtil.playShowAnim(findViewById<LinearLayout>(R.id.root_view)!!)
    }

}
