/*
 * Shows a two-button confirm dialog with a title, a description and cancel and confirm labels
 * given by the caller. The constructor only stores values. onCreate inflates the layout and binds
 * the text and listeners, and show sizes the window and plays the entry animation. Each button
 * dismisses the dialog before running its action, and the back key goes through the cancel button.
 */
package com.message.presentation.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.peltelor.presentation.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.BaseDialog

/**
 * 默认提示弹窗
 */
class DefaultAlertDialog(mContext: Context,
                         mTitle: String, mDes: String, mCancelText: String,
                         mConfirmText: String, mCancelFun: () -> Unit, mConfirmFun: () -> Unit) : BaseDialog(mContext) {

    var dialogContext: Context
    var title: String
    var description: String
    var cancelText: String
    var confirmText: String
    var cancelAction: () -> Unit
    var confirmAction: () -> Unit

    init {
        this.dialogContext = mContext
        this.title = mTitle
        this.description = mDes
        this.cancelText = mCancelText
        this.confirmText = mConfirmText
        this.cancelAction = mCancelFun
        this.confirmAction = mConfirmFun
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_default_alert)
        // mDialogView is inherited from BaseDialog; here it is set to the window's content
        // container.
        mDialogView = window!!.decorView
            .findViewById(android.R.id.content)
        bindText()

        bindClickListeners()
    }

    private fun bindText() {
        // An empty title or description hides its view instead of leaving blank space, while both
        // button labels are set whatever their value.
        if (!Check.isEmpty(title)) {
            findViewById<LBoldTextView>(R.id.title).text = title
        } else {
            findViewById<LBoldTextView>(R.id.title).visibility = View.GONE
        }
        if (!Check.isEmpty(description)) {
            findViewById<LTextView>(R.id.des).text = description
        } else {
            findViewById<LTextView>(R.id.des).visibility = View.GONE
        }
        findViewById<LBoldTextView>(R.id.btn_cancel)
            .text = cancelText
        findViewById<LBoldTextView>(R.id.btn_confirm)
            .text = confirmText
    }

    private fun bindClickListeners() {
        findViewById<LBoldTextView>(R.id.btn_cancel).setOnClickListener {
            Check.debounce(it, 300)
            // The dialog is dismissed first, and only then does the caller's action run.
            dismiss()
            cancelAction.invoke()
        }
        findViewById<LBoldTextView>(R.id.btn_confirm).setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
            confirmAction.invoke()
        }
    }

    override fun onBackPressed() {
        // After the base back handling, the cancel button is clicked in code, so back also
        // dismisses the dialog and runs cancelAction.
        super.onBackPressed()
        findViewById<LBoldTextView>(R.id.btn_cancel).performClick()
    }

    override fun show() {
        // super.show must come first because it creates the dialog and runs onCreate, so the views
        // and window exist before configureWindow and the animation look them up.
        super.show()
        configureWindow()
        AnimUtil.playShowAnim(findViewById<LinearLayout>(R.id.root_view))
    }

    /**
     * 配置对话框属性
     */
    fun configureWindow() = with(window!!) {
        // Clearing the decor padding lets the layout fill the width set below.
        decorView.setPadding(0, 0, 0, 0)
        val attrs = attributes
        attrs.width = ViewUtils.dp(335F)
        attrs.gravity = Gravity.CENTER
        // Assigning attributes back is what applies the new width (335 passed through
        // ViewUtils.dp) and the centre gravity to the window.
        this.attributes = attrs
    }
}
