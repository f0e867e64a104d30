/*
 * Shows a dialog that collects a five-character invite code, checks it locally and submits it
 * through ConfigStore.acceptInviteFromOther. onCreate inflates the layout and caches the content
 * view in mDialogView, then runs initView and bindAction, which both find their views through that
 * field. show sizes the window and plays the entry animation after the base dialog is shown.
 * mConfirmFun runs only inside the callback handed to acceptInviteFromOther, just before the
 * dialog closes.
 */
package com.peltelor.live2dlite.features.share

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.toast.ExToast

class InputInviteCodeDialog(var mContext: Context, var initCode: String = "", var mConfirmFun: (() -> Unit)):
    BaseDialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_invite_code)
        // This must be assigned before initView and bindAction, because every view lookup below
        // goes through mDialogView.
        mDialogView = window!!.decorView.findViewById(android.R.id.content)
        initView()
        bindAction()
    }

    private fun initView() {
        mDialogView.findViewById<EditText>(R.id.edit_code).apply {
            // The filter is set before setText, so both typed input and a prefilled initCode are
            // cut to five characters.
            filters = arrayOf(InputFilter.LengthFilter(5))
        }
        if (Check.isNotEmpty(initCode)) {
            mDialogView.findViewById<EditText>(R.id.edit_code).apply {
                setText(initCode)
            }
        }
    }

    private fun bindAction() {
        mDialogView.findViewById<ImageView>(R.id.close).setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
        }

        mDialogView.findViewById<TextView>(R.id.btn_commit).setOnClickListener {
            val etCode = mDialogView.findViewById<EditText>(R.id.edit_code).text.toString()
            // The check runs on trimmed text, so input made only of spaces counts as empty.
            if (Check.isEmpty(etCode.trim())) {
                ExToast.makeText("邀请码不能为空").show()
                return@setOnClickListener
            }
            // Length is measured after trimming, so "1234 " fails with four characters while
            // "12345" passes; raw input can never exceed five because of the filter.
            if (mDialogView.findViewById<EditText>(R.id.edit_code).text.toString().trim().length != 5) {
                ExToast.makeText("请输入5位数邀请码").show()
                return@setOnClickListener
            }

            // When needLogin reports true, the tap ends here with no toast and the dialog stays
            // open.
            if (L.getLoginComponent().needLogin()) return@setOnClickListener
            ConfigStore.create().acceptInviteFromOther(
                mDialogView.findViewById<EditText>(R.id.edit_code).text.toString().trim(),
                {
                    // The caller's callback runs before dismiss, while the dialog is still
                    // attached.
                    mConfirmFun()
                    dismiss()
                }
            )
        }
    }

    override fun show() {
        super.show()
        // Window attributes are applied only after super.show, once the window is showing.
        setWindowAttributes()
        AnimUtil.playShowAnim(mDialogView.findViewById<RelativeLayout>(R.id.root_view))
    }

    fun setWindowAttributes() {
        window!!.apply {
            // 去除默认 padding
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                // The width is fixed at 335dp, converted to pixels by ViewUtils.dp.
                width = ViewUtils.dp(335f)
            }
        }
    }
}
