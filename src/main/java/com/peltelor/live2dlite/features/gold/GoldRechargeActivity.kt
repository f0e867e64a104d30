/*
 * Runs a gold top-up screen: it lists recharge packages in a three-column grid, and tapping one
 * stores the package, creates a server order through GoodsStore and launches a WeChat Pay request
 * built from the returned order. The payment result comes back through onNewIntent. A success
 * opens a sync dialog for the trade number, which reloads the balance and the new-user gift state.
 * A failure or cancel shows a result dialog whose callback retries the order. The selected package
 * and last order are kept in fields shared by these steps. The balance label follows HomeStore's
 * coin subject from startInit until onDestroy.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.live2dlite.wxapi.WXPayEntryActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.Buy
import com.peltelor.presentation.model.response.LOrderBody
import com.peltelor.presentation.model.response.LRechargeBean
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_gold_recharge.*
import java.math.BigDecimal

class GoldRechargeActivity : BaseActivity() {

    /**
     * Created lazily by showLoadingView and reused. Each async callback dismisses it.
     */
    var loadDialog: LoadingDialog? = null
    var goodsStore = GoodsStore.create()
    private var configStore = ConfigStore.create()
    /**
     * Set when a package is tapped. createOrder, the analytics amounts and the coin observer all
     * read it, and it stays set for retries.
     */
    var selectRecharegeBean: LRechargeBean? = null
    /**
     * Last order returned by createOrder. toPay copies its payment fields, and onNewIntent reads
     * its tradeNo.
     */
    var orderBean: LRechargeOrder? = null


    var currIndex: Int = 0


    override fun getLayoutId(): Int = R.layout.activity_gold_recharge

    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        setTvStatusBarHeight(tv_status_bar)

        // Tapping a tile stores the package and index, then starts an order at once. There is no
        // separate confirm step.
        val adapter = ObservableAdapter(
            GoldRechargeDelegate(
                this,
                goodsStore.goldRechargeList
            ) { index, bean ->
                this@GoldRechargeActivity.selectRecharegeBean = bean
                currIndex = index
                createOrder()
            }, this
        )
        recycle_view.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycle_view.adapter = adapter
        // Shows an initial balance until the coin observer replaces it.
        tv_my_gold.text = L.getUserInfoComponent().userStatus.toString()

        // The gift check, data load and listener setup run in this order on every init.
        checkNewUserGift()
        loadData()
        observer()
    }


    /**
     * Changes the gift banner only when the user is logged in, the config exists and
     * view_reward_entry is 1, and a gift bean is present. Otherwise the banner keeps its current
     * visibility.
     */
    fun checkNewUserGift() {
        configStore.getAppConfig { config ->
            if (L.isLoggedIn() && config != null && config.view_reward_entry == 1) {
                val bean = configStore.newUserGiftBean
                if (bean != null && bean.valid == 0) {//可显示
                    rlt_new_user_gift.visibility = View.VISIBLE
                } else if (bean != null && bean.valid == 1) {
                    if (bean.status == 1) {//已领取
                        rlt_new_user_gift.visibility = View.GONE
                    } else {//未领取
                        rlt_new_user_gift.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    companion object {
        fun go(context: Context) {
            NavUtil.startActivity(context, GoldRechargeActivity::class.java)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra gives 100. That matches none of the three SDK codes, so it is tracked as
        // a failure and no dialog opens.
        val errCode = intent?.getIntExtra(WXPayEntryActivity.RESP_CODE, 100)
        LLog.log(TAG, "onNewIntent, errCode = $errCode")
        L.getAnalyticComponent()
            .track(
                when {
                    errCode == null -> {
                        "fundFail"
                    }
                    errCode == BaseResp.ErrCode.ERR_OK -> "fundSuccess"
                    errCode == BaseResp.ErrCode.ERR_COMM -> "fundFail"
                    errCode == BaseResp.ErrCode.ERR_USER_CANCEL -> "fundCancel"
                    else -> "fundFail"
                },
                "amount", selectRecharegeBean?.originalPrice.toString()
            )
        // A null intent is tracked but triggers no dialog.
        if (errCode == null) return
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            if (orderBean?.tradeNo != null) {
                // A success with no stored trade number opens nothing.
                showSyncRechargeDialog(orderBean!!.tradeNo!!)
            }
        } else if (errCode == BaseResp.ErrCode.ERR_COMM || errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showRecharegeResultDialog(false)
        }
    }

    /**
     * 显示同步充值进度 dialog
     */
    fun showSyncRechargeDialog(tradeNum: String) {
        // On success it refreshes the gift state and reloads balance and packages. The result
        // dialog opens for both outcomes.
        val dialog = SyncRechargeDialog(this@GoldRechargeActivity, tradeNum) { success, addGold ->
            if (success) {
                configStore.queryOfficialGift(2) {
                    checkNewUserGift()
                }
                loadData()
            }
            showRecharegeResultDialog(success, addGold)
        }
        dialog.show()
    }

    fun showRecharegeResultDialog(isSuccess: Boolean, addGold: Int = 0) {
        // The failure dialog's callback retries with the same selected package.
        RechargeResultDialog(this, isSuccess, addGold)  {
            if (!isSuccess) {
                createOrder()
            }
        }.show()
    }

    fun showLoadingView() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(this, getString(R.string.load_content))
        }
        loadDialog?.show()
    }

    private fun toPay() {
        // The request fields below are copied from orderBean without checks, so a null order gives
        // null fields.
        val msgApi = WXAPIFactory.createWXAPI(this@GoldRechargeActivity, "YOUR_WECHAT_APP_ID")
        try {
            val request = PayReq()
            request.appId = orderBean?.appid
            request.partnerId = orderBean?.partnerid
            request.prepayId = orderBean?.prepayid
            request.nonceStr = orderBean?.noncestr
            request.timeStamp = orderBean?.timestamp
            request.packageValue = orderBean?.`package`
            request.sign = orderBean?.sign
            request.extData = "app data"
            LLog.log(
                "WechatPay", "appid:" + request.appId + "---partnerId:" + request.partnerId
                        + "---prepayId:" + request.prepayId + "---nonceStr:" + request.nonceStr
                        + "---timeStamp:" + request.timeStamp + "---packageValue:" + request.packageValue
                        + "---sign:" + request.sign
            )

            // A false return means the request was not handed off. It is tracked with all request
            // fields and shown as a toast.
            val sendReq = msgApi.sendReq(request)
            if (!sendReq) {
                L.getAnalyticComponent().track(
                    "fundLaunchFail",
                    "appId", request.appId,
                    "partnerId", request.partnerId,
                    "prepayId", request.prepayId,
                    "nonceStr", request.nonceStr,
                    "timeStamp", request.timeStamp,
                    "packageValue", request.packageValue,
                    "sign", request.sign,
                    "exceptionMsg", ""
                )
                ExToast.makeText("支付失败").show()
            }
        } catch (e: Throwable) {
            L.getAnalyticComponent().track(
                "fundLaunchFail",
                "exceptionMsg", e.message
            )
            LLog.e("WechatPay", e.message ?: "")
            ExToast.makeText(e.message).show()
        }
    }

    /**
     * The coin reload reports through virtualCoinSubject, which goldObserver handles. Only the
     * package list uses the callback here, to dismiss loading and show a failure toast.
     */
    fun loadData() {
        showLoadingView()
        HomeStore.create().loadVirtualCoin()

        goodsStore.loadRechargeList { succ, msg ->
            loadDialog?.dismiss()
            if (!succ) {
                ExToast.makeText(getString(R.string.load_fail)).show()
            }
        }
    }

    /**
     * 创建订单
     */
    private fun createOrder() {
        // Needs a selected package with a code. Otherwise it aborts before showing any loading
        // view.
        if (selectRecharegeBean == null || selectRecharegeBean?.code == null) {
            ExToast.makeText("数据异常，支付失败～").show()
            return
        }
        if (!L.getNetworkComponent().isAvailable()) {
            ExToast.makeText("请检查网络后，重新再试～").show()
            return
        }
        val code = selectRecharegeBean!!.code!!
        val originalPrice = selectRecharegeBean!!.originalPrice
        showLoadingView()
        val buyList = ArrayList<Buy>()
        // Builds a single-item order from the package code and original price.
        val buy = Buy(1, code, originalPrice)
        buyList.add(buy)
        val oderReq = LOrderBody(
            buyList,
            DeviceUtils.getLocalIpAddress(this@GoldRechargeActivity),
            1,
            "元气充值"
        )
        goodsStore.createOrder(oderReq) { succ: Boolean, order: LRechargeOrder? ->
            loadDialog?.dismiss()
            if (succ) {
                // A success with a null order only dismisses the loading view. No payment starts
                // and no toast is shown.
                if (order != null) {
                    orderBean = order
                    L.getAnalyticComponent().track("orderSuccess")
                    toPay()
                }
            } else {
                L.getAnalyticComponent().track("orderFail")
                ExToast.makeText("充值失败，请稍后重试..").show()
            }
        }

        // Tracked right after the request is issued, whatever it returns.
        L.getAnalyticComponent().track("clickFund", "amount", selectRecharegeBean?.originalPrice.toString())

    }


    /**
     * Tracks a coin gain only when a package was chosen and the new value differs from the label.
     * The price is divided by 100 for the amount, so 600 becomes "6" and 650 becomes "6.5". The
     * label is updated in every case.
     */
    private val goldObserver: (Int) -> Unit = { virtualCoin: Int ->
        if (selectRecharegeBean != null && tv_my_gold.text.toString() != virtualCoin.toString()) {
            val amount = BigDecimal.valueOf(selectRecharegeBean?.originalPrice ?: 0L).divide(BigDecimal(100)).toString()
            L.getAnalyticComponent().track("addCoinSuccess", "amount", amount, "coin_num", selectRecharegeBean?.extraRaw?.yycredit.toString())
        }
        tv_my_gold.text = virtualCoin.toString() + ""
    }

    private fun observer() {
        title_bar.setRightViewClickListener {
            NavUtil.startActivity(this@GoldRechargeActivity, RechargeHistoryActivity::class.java)
        }

        // Paired with removeObserver in onDestroy, so the lambda must stay the same instance.
        HomeStore.create().virtualCoinSubject.addObserver(goldObserver)

        input_coupon.setOnClickListener {
            // Debounces repeated taps for 300 ms. A coupon dialog's callback reloads the coin
            // balance.
            Check.debounce(it, 300)
            DialogUtil.showDialog(InputCouponCodeDialog(this) {
                HomeStore.create().loadVirtualCoin()
            })
        }
        rlt_new_user_gift.setOnClickListener {
            Check.debounce(it, 300)
            // Rechecks the banner after the gift dialog reports back.
            DialogUtil.showDialog(NewUserGiftDialog(this) {
                checkNewUserGift()
            })
        }
    }

    override fun onDestroy() {
        // Removed before super so later coin updates do not touch this screen's views.
        HomeStore.create().virtualCoinSubject.removeObserver(goldObserver)
        super.onDestroy()
    }
}
