/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the launching intent to
 * the API, which calls back onResp or onReq on this activity. Responses are published on the
 * shared event bus under baseRespKey. A message request has its extra text parsed as a query and
 * passed to GotoPageAction. The activity finishes after each callback and after each new intent,
 * so it never stays on screen.
 */
package com.peltelor.live2dlite.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.peltelor.live2dlite.scheme.GotoPageAction
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.EventComponent
import com.peltelor.presentation.utils.StringUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler{
    private var api: IWXAPI? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // Passing this as the handler is what routes the SDK's result into onResp or onReq below.
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        resp?.let {
            L.getEventComponent().getPublishSubject(EventComponent.baseRespKey).publish(it)
        }
        // Finishes even when resp is null, so a missing response still closes the screen.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        if (req is ShowMessageFromWX.Req){
            val messageExt = req.message.messageExt
            // The message carries a gotopage query, e.g. name=inviteCode&code=12345.
            GotoPageAction().call(this, StringUtil.parseQueryParams(messageExt))
        }

        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest intent before the SDK parses it.
        setIntent(intent)
        api?.handleIntent(intent, this)
        finish()
    }
}
