package com.peltelor.presentation.components.share;

/**
 * These platform names are the same strings matched against ShareParams.platform elsewhere.
 */
public interface ShareChooseCallBack {
    /**
     * 选择分享平台的回调
     * @param platform 分享平台的参数，如 wechat、wechat_pyq、sina、qq、qqzone
     */
    void onChoose(String platform);
}
