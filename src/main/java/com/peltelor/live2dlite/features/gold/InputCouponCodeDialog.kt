/*
 * Shows a dialog where the user types a redemption code and submits it to
 * ConfigStore.getCouponGift. onCreate sets the layout, stores the content view in mDialogView,
 * limits the field to 5 characters and wires the close and commit buttons. Commit checks the
 * trimmed code, then sends it. The store's callback runs mConfirmFun and then closes the dialog.
 * show() sizes the window to 335dp wide and plays the entry animation.
 */
package com.peltelor.live2dlite.features.gold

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
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.toast.ExToast

class InputCouponCodeDialog(var mContext: Context,
                            var mConfirmFun : () -> Unit) : BaseDialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_invite_code)
        // mDialogView has to be set after setContentView and before initView and bindAction,
        // because every later lookup goes through it.
        mDialogView = window.decorView.findViewById(android.R.id.content)
        initView()
        bindAction()
    }

    private fun initView() {
        val tvTitle = mDialogView.findViewById<LTextView>(R.id.tv_title)
        tvTitle.text = "填写兑换码"

        val code = mDialogView.findViewById<EditText>(R.id.edit_code)
        // The length filter caps typed or pasted input at 5 characters. A value such as " abcd"
        // passes the filter but trims to 4 characters, so the check below rejects it.
        code.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))

    }

    private fun bindAction() {
        mDialogView.findViewById<ImageView>(R.id.close)
                .setOnClickListener {
                    Check.debounce(it, 300)
                    dismiss()
                }

        mDialogView.findViewById<TextView>(R.id.btn_commit)
                .setOnClickListener {

                    val edit = mDialogView.findViewById<EditText>(R.id.edit_code)
                    val code = edit.text.toString()
                    // Trimming first means a field that holds only spaces counts as empty and gets
                    // the empty-code toast, not the length toast.
                    if (Check.isEmpty(code.trim())) {
                        ExToast.makeText("兑换码不能为空").show()
                        return@setOnClickListener
                    }

                    if (code.trim().length != 5) {
                        ExToast.makeText("请输入5位数兑换码").show()
                        return@setOnClickListener
                    }

                    // When logged out, the tap does nothing: no toast, no request, and the dialog
                    // stays open.
                    if (!L.isLoggedIn()) return@setOnClickListener

                    // The dialog closes only inside this callback. Until the store calls it, the
                    // dialog stays open and the user can tap commit again.
                    val store = ConfigStore.create()
                    store.getCouponGift(code.trim()) {
                        // 兑换领取成功
                        mConfirmFun()
                        dismiss()
                    }
                }
    }

    override fun show() {
        super.show()
        // The window attributes are set after super.show(), and the animation then plays on the
        // view that is already sized.
        setWindowAttributes()

        AnimUtil.playShowAnim(mDialogView.findViewById<RelativeLayout>(R.id.root_view))
    }

    fun setWindowAttributes() {
        val window = window
        val decorView = window.decorView
        // Clearing the decor view's padding makes the 335dp width apply to the content itself,
        // with no window insets added.
        decorView.setPadding(0, 0, 0, 0)

        val wl = window.attributes
        wl.width = ViewUtils.dp(335.0f)
        window.attributes = wl
    }
}
