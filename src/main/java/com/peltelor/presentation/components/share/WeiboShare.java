/*
 * Weibo share target built on the Weibo SDK's WbShareHandler. Each content entry point builds a
 * WeiboMultiMessage from params and hands it to the handler. The SDK's answer comes back later
 * through handleWeiboResult, whose callbacks turn success, cancel and failure into ShareResult
 * codes and pass them to the inherited deliverResult.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;
import android.content.Intent;

import com.peltelor.presentation.utils.Check;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShare extends BaseShare implements ShareTypeListener, WbShareCallback {
    private WbShareHandler wbShareHandler;

    public WeiboShare(Activity activity, ShareParams params) {
        super(activity, params);
        // The handler is registered at construction, so every share method can send at once.
        wbShareHandler = new WbShareHandler(activity);
        wbShareHandler.registerApp();
    }

    /**
     * The Intent that comes back from Weibo must be forwarded here; results reach the three
     * callbacks below only through this call.
     */
    public void handleWeiboResult(Intent intent) {
        wbShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        finishShare(ShareResult.SUCCESS);
    }

    @Override
    public void onWbShareCancel() {
        finishShare(ShareResult.CANCEL);
    }

    @Override
    public void onWbShareFail() {
        finishShare(ShareResult.FAIL);
    }

    private void finishShare(@ShareResult.ResultCode int code) {
        deliverResult(buildResult(code));
    }

    /**
     * Video goes out as the same image and text pair as a web page; the link in the text falls
     * back to videoUrl when webpageUrl is empty.
     */
    public void shareVideo() {
        ImageObject imageObject = buildImageObject(params);
        TextObject textObject = buildTextObject(params);
        sendImageText(activity, imageObject, textObject);
    }

    /**
     * Image and text go out together, as for a web page.
     */
    @Override
    public void onImageTextShare() {
        onWebPageShare();
    }

    @Override
    public void onWebPageShare() {
        ImageObject imageObject = buildImageObject(params);
        TextObject textObject = buildTextObject(params);
        sendImageText(activity, imageObject, textObject);
    }

    /**
     * Image only: with no TextObject, no description or link is sent.
     */
    @Override
    public void onImageShare() {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = buildImageObject(params);
        sendMessage(message);
    }

    private void sendImageText(Activity activity, ImageObject imageObject, TextObject textObject) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = imageObject;
        message.textObject = textObject;
        sendMessage(message);
    }

    private void sendMessage(WeiboMultiMessage message) {
        wbShareHandler.shareMessage(message, true);
    }

    private ImageObject buildImageObject(ShareParams picParams) {
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = picParams.imageData;
        return imageObject;
    }

    private TextObject buildTextObject(ShareParams params) {
        TextObject textObject = new TextObject();
        // The text is nickname, description, a fixed prompt, then the link: webpageUrl, or
        // videoUrl when webpageUrl is empty. With nickname "A", description "B" and only videoUrl
        // "v" set, it reads "A B", the prompt, then "v". A null field prints as null.
        textObject.text = String.format("%s %s 快进来看看！戳这里>> %s", params.nickname, params.description, Check.isEmpty(params.webpageUrl) ? params.videoUrl : params.webpageUrl);
        return textObject;
    }

}
