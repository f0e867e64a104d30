/*
 * Shows a one-button error dialog whose title, button label and action come from the caller. The
 * second constructor also sets confirmDisabled, which restyles the button with a disabled
 * background and the title colour but leaves it clickable. After onCreate binds the views, the
 * dialog can't be cancelled by touching outside it or by cancel. This leaves the confirm button to
 * close it, and back is routed to that button.
 */
package com.message.presentation.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.peltelor.presentation.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.dialog.BaseDialog

/**
 * 默认错误提示弹窗
 */
class DefaultErrorDialog : BaseDialog {

    var dialogContext: Context
    var title: String
    var confirmText: String
    var confirmAction: () -> Unit

    /**
     * Set only by the five-argument constructor, before onCreate reads it in bindViews.
     */
    var confirmDisabled: Boolean = false

    constructor(mContext: Context, mTitle: String, mConfirmText: String, mConfirmFun: () -> Unit) : super(mContext) {
        this.dialogContext = mContext
        this.title = mTitle
        this.confirmText = mConfirmText
        this.confirmAction = mConfirmFun
    }

    /**
     * Delegates to the primary constructor for the shared fields, then overrides the flag.
     */
    constructor(mContext: Context, mTitle: String, mConfirmText: String, confirmDisabled: Boolean, mConfirmFun: () -> Unit) : this(mContext, mTitle, mConfirmText, mConfirmFun) {
        this.confirmDisabled = confirmDisabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_error)
        mDialogView = window!!.decorView
            .findViewById(android.R.id.content)
        bindViews()
        bindClickListener()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun bindViews() {
        val title = findViewById<LBoldTextView>(R.id.title)
        title.text = this.title
        val confirm = findViewById<LBoldTextView>(R.id.btn_confirm)
        confirm.text = this.confirmText
        // Only the look changes; the click listener below is attached either way.
        if (confirmDisabled) {
            findViewById<LBoldTextView>(R.id.btn_confirm)
                .setBackgroundResource(R.drawable.bg_dialog_disable)
            findViewById<LBoldTextView>(R.id.btn_confirm)
                .setTextColor(ContextCompat.getColor(context, R.color.title_color))
        }

    }

    private fun bindClickListener() {
        findViewById<LBoldTextView>(R.id.btn_confirm).setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
            confirmAction.invoke()
        }
    }

    override fun onBackPressed() {
        // With cancelable off, the base back handling doesn't close the dialog. The click on
        // confirm in code is what dismisses it and runs confirmAction.
        super.onBackPressed()
        findViewById<LBoldTextView>(R.id.btn_confirm).performClick()
    }

    override fun show() {
        // show must precede configureWindow and the animation so that onCreate has already built
        // the views and the window.
        super.show()
        configureWindow()
        AnimUtil.playShowAnim(findViewById<RelativeLayout>(R.id.root_view))
    }

    /**
     * 配置对话框属性
     */
    fun configureWindow() = with(window!!) {
        decorView.setPadding(0, 0, 0, 0)
        val attrs = attributes
        // Assigning attributes back applies this width (329 passed through ViewUtils.dp) and the
        // centre gravity.
        attrs.width = ViewUtils.dp(329F)
        attrs.gravity = Gravity.CENTER
        this.attributes = attrs
    }
}
