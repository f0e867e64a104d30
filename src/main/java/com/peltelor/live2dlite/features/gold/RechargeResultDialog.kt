/*
 * Shows the outcome of a recharge or purchase in a fixed-width, centred dialog and reports that
 * outcome back when its main button is tapped. onCreate inflates the layout and calls initView,
 * which chooses the text, images and button style from isSuccess and type. show then sizes the
 * window and plays the entry animation. The main button dismisses and then passes isSuccess to
 * callBack. The close icon, back press and touch outside only dismiss, so callBack is not called
 * on those paths.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.BaseDialog

class RechargeResultDialog(
    mContext: Context,
    val isSuccess: Boolean,
    val goldNum: Int = 0,
    val type: Int = 0, //0-充值，其他-购买
    val callBack: (Boolean) -> Unit
) :
    BaseDialog(mContext) {
    var mContext = mContext

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_recharge_result)
        val window = window!!
        mDialogView = window.decorView.findViewById(android.R.id.content)
        initView()
        // Cancelling here only closes the dialog; callBack runs only from the main button.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun initView() {
        if (isSuccess) {
            findViewById<LTextView>(R.id.tv_recharege_result).text =
                if (type == 0) "充值成功" else "购买成功"
            findViewById<TextView>(R.id.tv_gold_num).text = "＋${goldNum}元气"
            // With type 0 and goldNum 30 the label reads "＋30元气" and is visible. For a purchase
            // (any non-zero type) it stays INVISIBLE, which keeps its space in the layout.
            findViewById<TextView>(R.id.tv_gold_num).visibility =
                if (type == 0) View.VISIBLE else View.INVISIBLE
            findViewById<LBoldTextView>(R.id.tv_enter).setBackgroundResource(R.drawable.bg_btn_big)
            findViewById<ImageView>(R.id.iv_cover).setBackgroundResource(R.drawable.ic_recharge_ok)
            findViewById<LBoldTextView>(R.id.tv_enter).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            findViewById<LBoldTextView>(R.id.tv_enter).text = "确认"
        } else {
            findViewById<LTextView>(R.id.tv_recharege_result).text =
                if (type == 0) "充值失败" else "购买失败"
            // On failure the amount label is hidden and the button switches to the grey background
            // and content colour, so a false result looks different from a success.
            findViewById<TextView>(R.id.tv_gold_num).visibility = View.INVISIBLE
            findViewById<LBoldTextView>(R.id.tv_enter).setBackgroundResource(R.drawable.bg_btn_grey_big)
            findViewById<ImageView>(R.id.iv_cover).setBackgroundResource(R.drawable.ic_recharge_error)
            findViewById<LBoldTextView>(R.id.tv_enter).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.common_content_color
                )
            )
            findViewById<LBoldTextView>(R.id.tv_enter).text = "重新支付"
        }

        // dismiss runs before callBack, so anything the caller starts from the callback begins
        // after this dialog has been asked to close.
        findViewById<LBoldTextView>(R.id.tv_enter).setOnClickListener {
            dismiss()
            callBack(isSuccess)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Window attributes are set after super.show(), once the window is showing. Zeroing the
        // decor padding lets the 335dp width go to the content without extra padding around it.
        setWindowAttributes()
        AnimUtil.playShowAnim(findViewById<RelativeLayout>(R.id.root_view))
    }

    fun setWindowAttributes() {
        val window = window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val windowLayoutParams = window.attributes
        windowLayoutParams.width = ViewUtils.dp(335f)
        windowLayoutParams.gravity = Gravity.CENTER
        window.attributes = windowLayoutParams
    }
}
