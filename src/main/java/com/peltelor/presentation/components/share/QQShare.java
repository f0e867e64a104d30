/*
 * Shares through the Tencent SDK, with this class acting as its own IUiListener. Every share type
 * goes to QQ when params.platform is "qq", and to Qzone otherwise. "image_text" and "web_page"
 * become a share with title, summary, image URL and target URL. "image" passes imagePath as a
 * local image. SDK callbacks are mapped to SUCCESS, FAIL or CANCEL, delivered through BaseShare,
 * and then the Tencent instance is released.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShare extends BaseShare implements IUiListener {

    private Tencent tencent;

    public QQShare(Activity activity, ShareParams params) {
        super(activity, params);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * ShareActivity passes this to Tencent.onActivityResultData, so that SDK results reach
     * onComplete, onError or onCancel.
     */
    public IUiListener getUiListener() {
        return this;
    }

    @Override
    public void onImageTextShare() {
        shareByPlatform();
    }

    @Override
    public void onImageShare() {
        shareByPlatform();
    }

    @Override
    public void onWebPageShare() {
        shareByPlatform();
    }

    /**
     * Any platform other than "qq", such as "qqzone", takes the Qzone path.
     */
    private void shareByPlatform() {
        if ("qq".equals(params.platform)) {
            dispatchQQ();
        } else {
            dispatchQzone();
        }
    }

    private void dispatchQQ() {
        if ("image_text".equals(params.shareType) || "web_page".equals(params.shareType)) {
            shareQQNews();
        } else if ("image".equals(params.shareType)) {
            shareQQImage();
        }
    }

    private void shareQQNews() {
        // The local Bundle shadows the params field. this.params still refers to the ShareParams.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.params.title);
        params.putString("summary", this.params.description);
        params.putString("imageUrl", this.params.imagePath);
        params.putString("targetUrl", this.params.webpageUrl);
        tencent.shareToQQ(activity, params, this);
    }

    private void shareQQImage() {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", this.params.imagePath);
        tencent.shareToQQ(activity, params, this);
    }

    private void dispatchQzone() {
        if ("image_text".equals(params.shareType) || "web_page".equals(params.shareType)) {
            shareQzoneNews();
        } else if ("image".equals(params.shareType)) {
            shareQzoneImage();
        }
    }

    private void shareQzoneNews() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.params.title);
        params.putString("summary", this.params.description);
        // Qzone takes image URLs as a list, which here holds only imagePath.
        ArrayList<String> imgurl = new ArrayList<String>();
        imgurl.add(this.params.imagePath);
        params.putStringArrayList("imageUrl", imgurl);
        params.putString("targetUrl", this.params.webpageUrl);
        tencent.shareToQzone(activity, params, this);
    }

    private void shareQzoneImage() {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", this.params.imagePath);
        params.putInt("cflag", 1);
        // The Qzone image share still goes through shareToQQ, with an extra cflag entry.
        tencent.shareToQQ(activity, params, this);
    }

    @Override
    public void onComplete(Object o) {
        finishShare(ShareResult.SUCCESS);
    }

    @Override
    public void onError(UiError uiError) {
        finishShare(ShareResult.FAIL);
    }

    @Override
    public void onCancel() {
        finishShare(ShareResult.CANCEL);
    }

    /**
     * The SDK is released after every result, so one QQShare serves a single share.
     */
    private void finishShare(int resultType) {
        deliverResult(buildResult(resultType));
        if (tencent != null) {
            tencent.releaseResource();
        }
    }
}
