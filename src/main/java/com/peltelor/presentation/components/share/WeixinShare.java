/*
 * WeChat share target. The constructor creates the WeChat API object, subscribes to "BaseResp"
 * events for the activity's lifecycle, and picks the chat scene from params.platform; each content
 * method then builds a WXMediaMessage and sends it through sendMessage. The answer from WeChat
 * arrives as an event, not as a return value, and the observer turns its errCode into a
 * ShareResult for the inherited deliverResult.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.peltelor.presentation.components.L;
import com.peltelor.presentation.view.toast.ExToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinShare extends BaseShare implements ShareTypeListener {
    private IWXAPI api;
    /**
     * Target scene, fixed per instance at construction.
     */
    private int scene;

    public WeixinShare(Activity activity, ShareParams params) {
        super(activity, params);
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

        // The activity must also be a LifecycleOwner, or this cast throws ClassCastException.
        // Events of any other type are ignored.
        L.Companion.getEventComponent().getPublishSubject("BaseResp").observe((LifecycleOwner) activity, new Observer<Object>() {
            @Override
            public void onChanged(Object t) {
                if (!(t instanceof BaseResp)) {
                    return;
                }
                BaseResp response = (BaseResp) t;
                if (response != null) {
                    @ShareResult.ResultCode int code;
                    ShareResult result = null;
                    // OK and user cancel are mapped to their own result; every other code fails.
                    switch (response.errCode) {
                        case BaseResp.ErrCode.ERR_OK://0
                            //分享成功
                            code = ShareResult.SUCCESS;
                            result = buildResult(code);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL://-2
                            //分享取消。
                            code = ShareResult.CANCEL;
                            result = buildResult(code);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED://-4
                            //分享拒绝
                            code = ShareResult.FAIL;
                            result = buildResult(code);
                            break;
                        default:
                            code = ShareResult.FAIL;
                            result = buildResult(code);
                            break;
                    }
                    // Each BaseResp event delivers one result; the transaction string is not
                    // compared here.
                    deliverResult(result);
                }
            }
        });

        // Only WECHAT_PYQ posts to the timeline; WECHAT and WECHAT_MIN go to a single chat
        // session. This is set before any send, so every request from this instance uses it.
        scene = ShareParams.WECHAT_PYQ.equals(params.platform) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }

    @Override
    public void release() {
        // Detaches the API object created in the constructor.
        api.detach();
    }

    /**
     * A WeChat web page card carries the image and the text, so image-text goes out as one.
     */
    @Override
    public void onImageTextShare() {
        onWebPageShare();
    }

    @Override
    public void onWebPageShare() {
        // Web page card: link from webpageUrl, with imageData as the thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = params.title;
        message.description = params.description;
        message.thumbData = params.imageData;
        sendMessage(message, "webpage");
    }

    public void shareVideo() {
        // Sends videoUrl as a video card, with title, description and thumbnail set as for a web
        // page.
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = params.videoUrl;
        WXMediaMessage message = new WXMediaMessage(video);
        message.title = params.title;
        message.description = params.description;
        message.thumbData = params.imageData;
        sendMessage(message, "video");
    }

    @Override
    public void onImageShare() {
        // Here the full imageData is the content, not a thumbnail.
        WXImageObject wxImg = new WXImageObject();
        wxImg.imageData = params.imageData;

        WXMediaMessage msg = new WXMediaMessage(wxImg);
        msg.mediaObject = wxImg;

        sendMessage(msg, "img");
    }

    @Override
    protected void shareWechatMin() {
        // With platform WECHAT_MIN the scene chosen in the constructor is the chat session; title,
        // description and thumbnail are set as for the other cards.
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = params.miniProgramUrl; //兼容低版本的网页链接(小程序)
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 小程序类型 正式版
        miniProgram.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始ID
        miniProgram.path = params.miniProgramPath;            //小程序路径
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = params.title;
        message.description = params.description;
        message.thumbData = params.imageData;
        sendMessage(message, "miniProgram");
    }

    /**
     * Tags each request with a transaction string and this instance's scene. When sendReq returns
     * false, a toast is shown, the failure is posted to the crash reporter with cid and imagePath,
     * and the activity is finished.
     */
    private void sendMessage(WXMediaMessage message, @Nullable String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = message;
        req.scene = scene;
        if (!api.sendReq(req)) {
            ExToast.makeText("分享失败", 2).show();
            String failureMessage = String.format("cid=%s, WxShare 图片分享失败，封面图过大 url=%s", params.cid, params.imagePath);
            CrashReport.postCatchedException(new Throwable(failureMessage));
            activity.finish();
        }
    }

    private String buildTransaction(@Nullable String type) {
        // Type followed by the current millisecond clock, for example "webpage" plus the millis; a
        // null type gives the bare millis. Two requests of one type in the same millisecond would
        // get the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
