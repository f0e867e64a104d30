package com.peltelor.live2dlite.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.RuntimeEnvironment

/** What the WeChat app sends back after a payment: its answer, addressed to WXPayEntryActivity. */
fun weChatPayResult(errCode: Int, extData: String): Intent {
    val bundle = Bundle().also { PayResp().apply { this.errCode = errCode; this.extData = extData }.toBundle(it) }
    val content = "weixin://sendresp"
    val sdkVersion = 0x27000D00
    return Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdkVersion)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        // the checksum WeChat signs its answer with, as the SDK checks it
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
}
