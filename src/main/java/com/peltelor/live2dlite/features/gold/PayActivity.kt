/*
 * Takes a goods id and price from the starting intent, creates a recharge order through GoodsStore
 * and hands the returned order fields to the WeChat Pay SDK. The payment outcome comes back
 * through onNewIntent as an error code. Success opens a dialog that syncs the recharge by trade
 * number, while a communication error or a cancel shows a failure dialog whose callback creates a
 * new order. orderBean is the state these steps share, so toPay and the sync depend on
 * createOrder's callback having stored it first.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.wxapi.WXPayEntryActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.response.Buy
import com.peltelor.presentation.model.response.LOrderBody
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 充值页
 *
 */
class PayActivity : BaseActivity() {


    companion object {
        const val GOODS_ID = "goodsId"
        const val GOODS_PRICE = "goodsPrice"

        /**
         * 跳转页面
         * @param context : 上下文
         */
        fun go(context: Context, goodsId: String, goodsPrice: Long) {
            val mIntent = Intent(context, PayActivity::class.java)
            mIntent.putExtra(GOODS_ID, goodsId)
            mIntent.putExtra(GOODS_PRICE, goodsPrice)
            context.startActivity(mIntent)
        }
    }

    private var goodsId: String? = null
    private var goodsPrice = 0L

    private var goodsStore: GoodsStore = GoodsStore.create()

    private var loadDialog: LoadingDialog? = null

    override fun startInit() {
        goodsId = intent.getStringExtra(GOODS_ID)
        goodsPrice = intent.getLongExtra(GOODS_PRICE, 0L)
        findViewById<TextView>(R.id.tv_text).text = "goodsId:" + goodsId + "---goodsPrice" + goodsPrice
        // A null or empty id, or a price of 0, ends the page before any order or analytics call is
        // made; 0 is also what getLongExtra returns when the extra is absent.
        if (TextUtils.isEmpty(goodsId) || goodsPrice == 0L) {
            ExToast.makeText("数据异常，重新稍后再试～").show()
            finish()
            return
        }
        createOrder()
    }

    /**
     * Set only when order creation succeeds with a non-null order; toPay copies its payment fields
     * and onNewIntent uses its tradeNo for the sync dialog.
     */
    private var orderBean: LRechargeOrder? = null

    /**
     * 创建充值订单
     */
    private fun createOrder() {
        // Without network the method returns before the loading dialog, the order request and the
        // clickFund event.
        if (!L.getNetworkComponent().isAvailable()) {
            ExToast.makeText("请检查网络后，重新再试～").show()
            return
        }
        showLoadingView()
        val buyList: MutableList<Buy> = ArrayList()
        // The !! relies on startInit having rejected a null or empty goodsId.
        buyList.add(Buy(1, goodsId!!, goodsPrice))
        //本地ip
        val localIp = DeviceUtils.getLocalIpAddress(this)

        // The callback dismisses the loading dialog in every case; success with a null order ends
        // there, with no payment and no toast.
        goodsStore.createOrder(LOrderBody(buyList, localIp, 1, "元气充值")) { success, order ->
            loadDialog?.dismiss()
            if (success) {
                if (order != null) {
                    orderBean = order
                    //创建订单成功，去支付
                    L.getAnalyticComponent().track("orderSuccess")
                    toPay()
                }
            } else {
                //创建订单失败
                L.getAnalyticComponent().track("orderFail")
                ExToast.makeText("充值失败，请稍后重试..").show()
            }
        }
        //上报点击充值及金额
        L.getAnalyticComponent().track("clickFund", "amount", "" + goodsPrice)


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }


    /**
     * A missing extra yields 100 and a null intent yields null; neither matches the codes compared
     * below, so both are tracked as fundFail and show no dialog, as do error codes other than
     * ERR_COMM and ERR_USER_CANCEL.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val errCode = intent?.getIntExtra(WXPayEntryActivity.RESP_CODE, 100)
        LLog.log(TAG, "onNewIntent, errCode = $errCode")
        //上报支付结果
        val payResult =
            if (errCode == BaseResp.ErrCode.ERR_OK) "fundSuccess" else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "fundCancel" else "fundFail"
        L.getAnalyticComponent().track(payResult, "amount", "" + goodsPrice)
        if (errCode == BaseResp.ErrCode.ERR_OK  /* 支付成功 */) {
            //同步充值结果
            orderBean?.tradeNo?.let { showSyncRechargeDialog(it) }
        } else if (errCode == BaseResp.ErrCode.ERR_COMM
            || errCode == BaseResp.ErrCode.ERR_USER_CANCEL /* 用户取消 */) {
            // When this dialog fires its callback, showRecharegeResultDialog starts a new order
            // rather than reusing the old one.
            showRecharegeResultDialog(false, 0)
        }
    }

    /**
     * 与微信相关
     */
    private fun toPay() {

        // Every payment field is copied unchanged from orderBean, and is null when orderBean is
        // null. A false return from sendReq and any Throwable both end in a fundLaunchFail event
        // and a toast; the outcome of a sent request is read later in onNewIntent.
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        try {
            val req = PayReq()
            //应用appid
            req.appId = orderBean?.appid
            //商户号
            req.partnerId = orderBean?.partnerid
            //预支付订单号
            req.prepayId = orderBean?.prepayid
            //随机串
            req.nonceStr = orderBean?.noncestr
            //时间戳
            req.timeStamp = orderBean?.timestamp
            req.packageValue = orderBean?.`package`
            //签名
            req.sign = orderBean?.sign
            req.extData = "app data"
            LLog.log(
                "WechatPay",
                "appid:" + req.appId + "---partnerId:" + req.partnerId
                        + "---prepayId:" + req.prepayId + "---nonceStr:" + req.nonceStr + "---timeStamp:" + req.timeStamp + "---packageValue:" + req.packageValue
                        + "---sign:" + req.sign
            )
            if (!wxApi.sendReq(req)) {
                //打开微信支付失败
                L.getAnalyticComponent().track(
                    "fundLaunchFail", "appId", req.appId, "partnerId", req.partnerId
                    , "prepayId", req.prepayId, "nonceStr", req.nonceStr, "timeStamp", req.timeStamp, "packageValue", req.packageValue, "sign", req.sign, "exceptionMsg", ""
                )
                ExToast.makeText("支付失败").show()
            }
        } catch (e: Throwable) {
            //调起支付异常
            L.getAnalyticComponent().track("fundLaunchFail", "exceptionMsg", e.message)
            LLog.e("WechatPay", e.message ?: "")
            ExToast.makeText(e.message).show()
        }
    }


    private fun showSyncRechargeDialog(orderId: String) {


        // The dialog reports whether the sync succeeded and how much gold was added, and both go
        // straight into the result dialog.
        SyncRechargeDialog(this, orderId) { isSucc, addGold ->
            showRecharegeResultDialog(isSucc, addGold)
        }.show()


    }


    private fun showRecharegeResultDialog(isSucc: Boolean, addGold: Int = 0) {

        RechargeResultDialog(this, isSucc, addGold) {
            // Only a failure offers a retry, which runs the whole order and payment flow again
            // from createOrder.
            if (!isSucc) {
                createOrder()
            }
        }.show()
    }


    private fun showLoadingView() {
        // Created once and reused, so each retry shows the same dialog.
        if (loadDialog == null) {
            loadDialog = LoadingDialog(this, getString(R.string.load_content))
        }
        loadDialog?.show()
    }

}
