/*
 * Runs a one-time unlock purchase: the buy button creates an order through GoodsStore, the
 * returned prepay fields go to the WeChat SDK as a PayReq, and the payment result comes back as an
 * error code on the "key_one_unlock_pay_succ" event subject. The order returned by createOrder is
 * kept in orderBean, which toPay and every failure report read afterwards. A success code shows
 * SyncRechargeDialog and then RechargeResultDialog. A failure code reports status 1 to the server
 * and shows a failed result, and that dialog's button starts a new order.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.Buy
import com.peltelor.presentation.model.response.LOrderBody
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * callBack runs every time the dialog closes through onBackPressed, which covers both the back key
 * and the close icon.
 */
class OneUnlockDialog(mContext: Context, val callBack: () -> Unit) : BaseDialog(mContext) {

    var mContext: Context
    private lateinit var configStore: ConfigStore
    private var loadDialog: LoadingDialog? = null
    
    // 订单Bean
    private var orderBean: LRechargeOrder? = null

    init {
        this.mContext = mContext
        this.configStore = ConfigStore.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_one_unlock)
        mDialogView = window!!.decorView.findViewById(android.R.id.content)
        
        initView()
        
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
    
    override fun onBackPressed() {
        dismiss()
        callBack()
    }

    private fun initView() {
        // The analytics event is tracked before the network check, so it is recorded even when no
        // order is created.
        findViewById<TextView>(R.id.btn_buy).setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("buyYiyuan")
            createOrder()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            Check.debounce(it, 300)
            onBackPressed()
        }

        L.getEventComponent().getEventSubject("key_one_unlock_pay_succ").onDestroy()
        // Only ERR_OK, ERR_COMM and ERR_USER_CANCEL are handled; any other code is ignored. The
        // second argument of notifyPayResultToServer is 0 on success and 1 on failure.
        L.getEventComponent().getEventSubject("key_one_unlock_pay_succ").addObserver { code: Any ->
            if (code == BaseResp.ErrCode.ERR_OK) {
                // With no stored order or trade number, a success code has no effect.
                orderBean?.tradeNo?.let {
                    L.getAnalyticComponent().track("buyYiyuanSuccess")
                    showSyncRechargeDialog(it)
                    GoodsStore.create().notifyPayResultToServer(it, 0)
                }
            } else if (code == BaseResp.ErrCode.ERR_COMM || code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                orderBean?.tradeNo?.let {
                    GoodsStore.create().notifyPayResultToServer(it, 1)
                }
                // The failure dialog is shown even when no trade number exists to report.
                showRecharegeResultDialog(false)
                L.getAnalyticComponent().track("buyYiyuanFail", "reason", if (code == BaseResp.ErrCode.ERR_USER_CANCEL) "cancel" else "error")
            }
        }
    }
    
    fun showSyncRechargeDialog(tradeNum: String) {
        // The second value of the sync callback is ignored; only its success flag is passed on to
        // the result dialog.
        SyncRechargeDialog(mContext, tradeNum) { isSuc, _ ->
             showRecharegeResultDialog(isSuc)
        }.show()
    }
    
    private fun showRecharegeResultDialog(isSuc: Boolean) {
        RechargeResultDialog(
            mContext, isSuc, 0, 1
        ) {
            // Retrying creates a new order instead of reusing orderBean.
            if (!isSuc) {
                createOrder()
            } else {
                // 跳转到解锁页面
                DecorLockingActivity.start(mContext)
                // Closes this dialog and runs callBack after the unlock page has been started.
                onBackPressed()
            }
        }.show()
    }

    private fun createOrder() {
        // The check runs before the loading dialog is shown, so a failed check leaves no spinner
        // open.
        if (!L.getNetworkComponent().isAvailable()) {
            ExToast.makeText("请检查网络后，重新再试～").show()
            return
        }
        // A missing configured goods id becomes an empty string, and the order is still sent.
        val goodsId = configStore.oneUnlockGoodsId ?: ""
        // The price is in the smallest currency unit: 100 means 1 yuan.
        val price = 100L // 1元
    
        showLoadingView()
        val buyList = mutableListOf<Buy>()
        buyList.add(Buy(1, goodsId, price))
        // The device number field is filled with the local IP address.
        val deviceNo = DeviceUtils.getLocalIpAddress(mContext)
        val body = LOrderBody(buyList, deviceNo, 1, "解锁套装")
        
        GoodsStore.create().createOrder(body) { isSuc, order ->
            loadDialog?.dismiss()
            if (isSuc) {
                // A reported success with a null order only closes the loading dialog.
                if (order != null) {
                    this.orderBean = order
                    toPay()
                }
            } else {
                L.getAnalyticComponent().track("buyYiyuanFail", "reason", "error")
                // orderBean still holds the previous order here, if there is one, so that earlier
                // trade number is the one reported as failed.
                orderBean?.tradeNo?.let {
                    GoodsStore.create().notifyPayResultToServer(it, 1)
                }
                ExToast.makeText("操作失败，请稍后重试..").show()
            }
        }
    }

    private fun toPay() {
        val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
        try {
            val request = PayReq()
            request.appId = orderBean?.appid
            request.partnerId = orderBean?.partnerid
            request.prepayId = orderBean?.prepayid
            request.nonceStr = orderBean?.noncestr
            request.timeStamp = orderBean?.timestamp
            request.packageValue = orderBean?.`package`
            request.sign = orderBean?.sign
            // The WeChat SDK returns extData in its payment response, which lets this purchase be
            // told apart from other payments.
            request.extData = EXT_ONE_UNLOCK

            // sendReq returns false when the request could not be handed to WeChat. The message
            // then suggests installing WeChat if it is missing.
            if (!api.sendReq(request)) {
                L.getAnalyticComponent().track("buyYiyuanFail", "reason", "WechatFall")
                orderBean?.tradeNo?.let {
                    GoodsStore.create().notifyPayResultToServer(it, 1)
                }
                val str =
                    if (!api.isWXAppInstalled) ",请先安装微信" else ",请稍后重试！"
                ExToast.makeText("支付失败$str").show()
            }
        } catch (e: Throwable) {
            L.getAnalyticComponent().track("buyYiyuanFail", "reason", "error")
            orderBean?.tradeNo?.let {
                GoodsStore.create().notifyPayResultToServer(it, 1)
            }
            ExToast.makeText(e.message).show()
        }
    }

    private fun showLoadingView() {
        // The loading dialog is created once and reused on later retries.
        if (loadDialog == null) {
            loadDialog = LoadingDialog(mContext, "正在加载，请稍后..")
        }
        loadDialog?.show()
    }

    override fun show() {
        super.show()
        setWindowAttributes()
        // On the first show, super.show() runs onCreate, so mDialogView is already set when this
        // line runs.
        AnimUtil.playShowAnim(mDialogView!!.findViewById<RelativeLayout>(R.id.root_view))
    }

    fun setWindowAttributes() {
        val window = window
        // Removing the decor padding and setting the width to the screen width makes the dialog
        // fill the screen horizontally.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewUtils.screenWidth()
        window.attributes = lp
    }
    
    companion object {
        const val EXT_ONE_UNLOCK = "ext_one_unlock"
    }
}
