/*
 * Shows a sign-in reward dialog filled from an OfficialActionBean, where the user claims the
 * reward directly or after watching a full-screen video ad. onCreate sets the layout, initializes
 * the ad SDK and builds the ad controller, then bindAction fills the views and wires the buttons.
 * Both claim buttons lead to toGetCoin, which requests the gift with a type code and, on success,
 * swaps the claim buttons for the claimed button and reloads the coin balance.
 */
package com.peltelor.live2dlite.init

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.ad.FullVideoAdController
import com.peltelor.live2dlite.features.ad.TTAdManagerHolder
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.OfficialActionBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.FrescoLoader
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.toast.ExToast
import com.facebook.drawee.view.SimpleDraweeView

class SigninDialog(
    var mContext: Context,
    var officialActionBean: OfficialActionBean,
    var dismissCallback: () -> Unit = {}
) : BaseDialog(mContext) {

    var fullVideoAd: FullVideoAdController? = null
    var store = ConfigStore.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_sign_in)
        mDialogView = window!!.decorView.findViewById(android.R.id.content)
        TTAdManagerHolder.init(mContext)
        fullVideoAd = FullVideoAdController(context, Constants.AD_SDK_CODEID_FULL)
        bindAction()
    }

    private fun bindAction() {
        findViewById<TextView>(R.id.tv_title).text = officialActionBean.title
        findViewById<TextView>(R.id.tv_tip).text = officialActionBean.content
        (FrescoLoader.create().setUrl(officialActionBean.bgPic)
            .setDraweeView(findViewById<SimpleDraweeView>(R.id.iv_virtural_coin))
            .load())
        findViewById<TextView>(R.id.tv_desc).text = officialActionBean.note
        findViewById<TextView>(R.id.tv_virtural_coin).text = "元气*" + officialActionBean.reward
        // Status 1 marks the reward as already claimed, so the dialog opens in the same state a
        // successful claim produces.
        if (officialActionBean.status == 1) {
            findViewById<TextView>(R.id.tv_tip).text = officialActionBean.afterContent
            showHasCoin()
        }
        findViewById<LBoldTextView>(R.id.tv_coin_ad).text = "观看广告领取" + officialActionBean.adTimes + "倍"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // Watch a full-screen video ad, then claim the multiplied reward
        findViewById<LBoldTextView>(R.id.tv_coin_ad).setOnClickListener {
            Check.debounce(it, 300)
            fullVideoAd?.init()
            // Only a successful ad result claims, with type 1 for the ad-multiplied reward; a
            // failed ad shows an error toast and claims nothing.
            fullVideoAd?.doAction("") { isSuccess ->
                if (isSuccess) {
                    toGetCoin(1)
                } else {
                    ExToast.makeText("操作异常，领取失败").show()
                }
            }
            L.getAnalyticComponent().track("clickDouble")
        }
        findViewById<LBoldTextView>(R.id.tv_coin_direct).setOnClickListener {
            Check.debounce(it, 300)
            toGetCoin(0)
            L.getAnalyticComponent().track("clickSignIn")
        }

        findViewById<LBoldTextView>(R.id.tv_getted_coin).setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        // The callback runs before the dialog closes, for both the close icon and the claimed
        // button, since both call dismiss.
        dismissCallback()
        super.dismiss()
    }

    // Type 0 is the direct claim and type 1 the claim after an ad, matching the two button
    // handlers.
    fun toGetCoin(type: Int) {
        // Status becomes 1 before the request is sent, whatever the server answers.
        officialActionBean.status = 1
        store.getOfficalGift(officialActionBean.id, type) {
            // The result is compared with true, so a false or null result leaves the dialog
            // unchanged with no toast.
            if (it == true) {
                if (type == 1) {
                    L.getAnalyticComponent().track("doubleSuccess")
                }
                ExToast.makeText("领取成功~").show()
                findViewById<TextView>(R.id.tv_tip).text = officialActionBean.afterContent
                showHasCoin()
                HomeStore.create().loadVirtualCoin()
            }
        };
    }

    // Both claim buttons are hidden so the reward cannot be requested twice from this dialog; the
    // claimed button that replaces them only dismisses.
    private fun showHasCoin() {
        findViewById<LBoldTextView>(R.id.tv_coin_ad).visibility = View.GONE
        findViewById<LBoldTextView>(R.id.tv_coin_direct).visibility = View.GONE
        findViewById<LBoldTextView>(R.id.tv_getted_coin).visibility = View.VISIBLE
    }
}
