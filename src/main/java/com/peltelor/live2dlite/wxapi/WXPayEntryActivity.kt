package com.peltelor.live2dlite.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.features.gold.OneUnlockDialog
import com.peltelor.live2dlite.features.gold.PayActivity
import com.peltelor.presentation.components.L
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay's result: reopens the paying screen with RESP_CODE = errCode (0 paid, -1 failed,
 * -2 cancelled), or for a one-yuan unlock posts errCode on key_one_unlock_pay_succ; then closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val RESP_CODE = "resp_code"
    }

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // An intent WeChat did not send calls neither handler, so close here too.
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if ((resp as? PayResp)?.extData == OneUnlockDialog.EXT_ONE_UNLOCK) {
                L.getEventComponent().getEventSubject("key_one_unlock_pay_succ").onNext(resp.errCode)
            } else {
                // PayActivity pays only when it was opened, on top of the coin store.
                val payingScreen = if (L.getActivityMonitorComponent().isActivityAlive(PayActivity::class.java))
                    PayActivity::class.java else GoldRechargeActivity::class.java
                startActivity(Intent(this, payingScreen).putExtra(RESP_CODE, resp.errCode)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }
        finish()
    }
}
