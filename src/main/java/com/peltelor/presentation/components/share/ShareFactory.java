/*
 * Single shared factory that maps params.platform to a concrete BaseShare: every WeChat variant
 * gets WeixinShare, Weibo gets WeiboShare, and QQ and Qzone get QQShare.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;

public final class ShareFactory {
    private static ShareFactory instance = new ShareFactory();

    public static ShareFactory getInstance() {
        return instance;
    }

    public BaseShare createShare(Activity activity, ShareParams params) {
        // A null platform makes this string switch throw NullPointerException; any unlisted value
        // returns null.
        switch (params.platform) {
            case ShareParams.WECHAT:
                return new WeixinShare(activity, params);
            case ShareParams.WECHAT_PYQ:
                return new WeixinShare(activity, params);
            case ShareParams.WECHAT_MIN:
                return new WeixinShare(activity, params);
            case ShareParams.SINA:
                return new WeiboShare(activity, params);
            case ShareParams.QQ:
                return new QQShare(activity, params);
            case ShareParams.QQ_ZONE:
                return new QQShare(activity, params);
        }
        return null;
    }

}
