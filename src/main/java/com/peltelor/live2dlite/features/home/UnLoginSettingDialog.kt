/*
 * A settings sheet anchored to the bottom of the screen for a signed-out user, offering two
 * options. Each tap dismisses the sheet and passes BTN_LOGIN or BTN_ABOUT to callBack. show()
 * applies the window layout after the dialog is shown and then plays the entrance animation, and
 * it must keep that order.
 */
package com.peltelor.live2dlite.features.home

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView

class UnLoginSettingDialog : AppCompatDialog {

    var mContext: Context

    val callBack: (Int) -> Unit

    /**
     * The alert_dialog style is passed to the superclass so that it applies to the window.
     */
    constructor(mContext: Context, callBack: (Int) -> Unit) : super(
        mContext, R.style.alert_dialog
    ) {
        this.mContext = mContext
        this.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unlogin_setting)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // The dialog is dismissed before the callback runs, so screens the callback opens are not
        // covered by this sheet.
        findViewById<LTextView>(R.id.sign_up)!!.setOnClickListener { view ->
            Check.debounce(view, 300)
            dismiss()
            callBack(BTN_LOGIN)
        }
        findViewById<LTextView>(R.id.about_yuanyin)!!.setOnClickListener { view ->
            Check.debounce(view, 300)
            dismiss()
            callBack(BTN_ABOUT)
        }

    }

    /**
     * 返回键直接关闭弹窗
     */
    override fun onBackPressed() {
        dismiss()
    }

    override fun show() {
        super.show()
        // The window attributes are set after super.show() so that the window has been created and
        // the content view is already in place.
        setWindowAttributes()
        AnimUtil.playShowAnim(findViewById<LinearLayout>(R.id.root_view)!!)
    }


    /**
     * 设置界面
     */
    fun setWindowAttributes() {
        // Clearing the decor view's padding together with width = screenWidth lets the sheet span
        // the full width, and Gravity.BOTTOM pins it to the bottom edge.
        val dialogWindow = this.window!!
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = dialogWindow.attributes
        lp!!.gravity = Gravity.BOTTOM
        lp.width = ViewUtils.screenWidth()
        dialogWindow.attributes = lp
    }


    /**
     * These result codes are passed to callBack; 1 means the sign-up option and 2 means the about
     * option.
     */
    companion object {
        const val BTN_LOGIN = 1
        const val BTN_ABOUT = 2
    }
}
