/*
 * Shows a guide dialog whose picture depends on the device's ROM brand, with one confirm button.
 * onCreate inflates the layout and hands off to initView, which sets the picture and the button's
 * click handling. show() runs the entry animation after the dialog is shown. A confirm tap
 * dismisses the dialog and then runs the caller's callback.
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
import com.peltelor.presentation.utils.RomBrandUtil
import com.peltelor.presentation.view.LBoldTextView

class CloseTelecomGuideDialog(
    context: Context,
    var confirmCallBack: () -> Unit
) : AppCompatDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wallpaper_guide)
        // Must come after setContentView: before the layout is inflated, the lookups return null
        // and the !! calls throw.
        initView()
    }


    private fun initView() {
        // Pick the guide picture for the device's ROM; unknown brands fall back to the Huawei one
        when{
            RomBrandUtil.isHuawei()->{
                findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_close_telecom_huawei)
            }
            RomBrandUtil.isVivo()->{
                findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_close_telecom_vivo)
            }
            RomBrandUtil.isOppo()->{
                findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_close_telecom_oppo)
            }
            RomBrandUtil.isMiui()->{
                findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_close_telecom_xiaomi)
            }
            else ->{
                findViewById<ImageView>(R.id.manufacture)!!.setImageResource(R.drawable.ic_close_telecom_huawei)
            }
        }
        findViewById<LBoldTextView>(R.id.btn_confirm)!!.setOnClickListener {
            Check.debounce(it, 300)
            // Dismissing first means the callback runs with the dialog already closing.
            dismiss()
            confirmCallBack.invoke()
        }
    }

    override fun show() {
        // The first super.show() triggers onCreate, so root_view only exists once this call
        // returns; the animation has to run after it.
        super.show()
        AnimUtil.playShowAnim(findViewById<LinearLayout>(R.id.root_view)!!)
    }
}
