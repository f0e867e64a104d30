/*
 * A dialog with a close button, two agreement links and two external login buttons. onCreate
 * inflates the layout, stores its content root in mDialogView and then wires the click handlers.
 * Every handler first debounces its view for 300 ms. Close dismisses the dialog and then runs
 * cancelCallBack. The links open a web page in XNormalWebActivity. Each login button starts
 * ExternalAuthActivity with a LoginFactory type and dismisses the dialog.
 */
package com.peltelor.live2dlite.init

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.auth.ExternalAuthActivity
import com.peltelor.live2dlite.features.auth.LoginFactory
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.BaseDialog

class LoginDialog(
    var mContext: Context,
    var cancelCallBack: () -> Unit = {},
    var loginSucc: () -> Unit = {}
) : BaseDialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login)
        // The content root is fetched after setContentView so it already holds the inflated dialog
        // layout.
        mDialogView = this.window!!.decorView.findViewById(android.R.id.content)
        bindAction()
    }

    private fun bindAction() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
            // The dialog is dismissed before the callback runs, so the callback sees the dialog
            // already closing.
            cancelCallBack()
        }

        findViewById<LTextView>(R.id.user_agreement).setOnClickListener {
            Check.debounce(it, 300)
            // mContext is cast to Activity here, so opening either agreement page needs the dialog
            // to be built with an Activity context.
            XNormalWebActivity.start(
                mContext as Activity,
                "https://www.app.example/userAgreement_yuanyin_lite.html",
                "元音用户协议"
            )
        }

        findViewById<LTextView>(R.id.privacy_agreement).setOnClickListener {
            Check.debounce(it, 300)
            XNormalWebActivity.start(
                mContext as Activity,
                "https://www.app.example/PrivacyPolicy_yuanyin_lite.html",
                "元音隐私政策"
            )
        }

        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            Check.debounce(it, 300)
            // This uses the dialog's own context, so no Activity cast is needed. The dialog closes
            // once the auth screen is launched, not when a login result arrives.
            ExternalAuthActivity.start(context, LoginFactory.LOGIN_TYPE_WEIXIN)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            Check.debounce(it, 300)
            ExternalAuthActivity.start(context, LoginFactory.LOGIN_TYPE_QQ)
            dismiss()
        }
    }
}
