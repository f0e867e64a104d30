package com.peltelor.live2dlite.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.peltelor.presentation.components.ComponentLocator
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
    /**
     * Every path ends in finish(), so this activity only hands the SDK result on and closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false)
        // Dispatches the launching intent to onReq or onResp on this handler.
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // A null response is dropped, but the activity still finishes.
        resp?.let {
            // Runs on the main thread, which getPublishSubject requires.
            ComponentLocator.instance.getEventComponent().getPublishSubject(EventComponent.baseRespKey).publish(it)
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {
        if (req is ShowMessageFromWX.Req){
            val messageExt = req.message.messageExt
            StringUtil.parseQueryParams(messageExt)
        }

        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent)
        api?.handleIntent(intent, this)
        finish()
    }
}
