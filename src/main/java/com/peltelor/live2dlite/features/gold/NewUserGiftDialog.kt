/*
 * Shows the new-user gift dialog, whose single button does one of three things depending on the
 * gift state. initView reads valid and status from configStore.newUserGiftBean to pick the button
 * label. The click handler then branches on that label text: it closes the dialog, claims the
 * gift, or opens GoldRechargeActivity. A successful claim shows a toast, reloads the virtual coin
 * balance, calls callBack(true) and closes the dialog. show() plays the entry animation and tracks
 * "checkGift".
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.toast.ExToast

class NewUserGiftDialog(var mContext: Context,
                        val callBack: (Boolean) -> Unit) : BaseDialog(mContext) {
    private var configStore = ConfigStore.create()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_user_gift)
        mDialogView = window.decorView.findViewById(android.R.id.content)
        initView()
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun initView() {
        // If newUserGiftBean is null or its valid/status values match none of these branches, the
        // label keeps its layout default. A tap then falls through to the recharge branch.
        if (configStore.newUserGiftBean?.valid == 0) {
            findViewById<TextView>(R.id.btn_get_gift).text = "立即充值"
        }else if (configStore.newUserGiftBean?.valid == 1 && configStore.newUserGiftBean?.status == 0) {
            findViewById<TextView>(R.id.btn_get_gift).text = "点击领取"
        }else if (configStore.newUserGiftBean?.valid == 1 && configStore.newUserGiftBean?.status == 1) {
            findViewById<TextView>(R.id.btn_get_gift).text = "领取成功"
        }

        findViewById<TextView>(R.id.btn_get_gift).setOnClickListener {
            Check.debounce(it,300)
            // The click handler compares against the exact label strings set above, so a label
            // change in initView must be matched here.
            if (findViewById<TextView>(R.id.btn_get_gift).text.toString() == "领取成功") {
                dismiss()
            }else if (findViewById<TextView>(R.id.btn_get_gift).text.toString() == "点击领取") {
                L.getAnalyticComponent().track("receiveGift")
                getGift()
            }else if (L.getActivityMonitorComponent().currentActivity() != null &&
                    L.getActivityMonitorComponent().currentActivity() !is GoldRechargeActivity){
                GoldRechargeActivity.go(it.context)
                dismiss()
            }else {
                dismiss()
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            Check.debounce(it,300)
            dismiss()
        }
    }

    private fun getGift()  {
        // callBack is only ever called with true. When the claim returns false, nothing happens
        // and the dialog stays open.
        configStore.getOfficalGift(2, 0) {
            if (it) {
                ExToast.makeText("领取成功").show()
                HomeStore.create().loadVirtualCoin()
                callBack(true)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        AnimUtil.playShowAnim(findViewById<RelativeLayout>(R.id.root_view))
        L.getAnalyticComponent().track("checkGift")
    }
}
