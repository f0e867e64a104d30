package com.peltelor.presentation.components.share;

/**
 * One entry point per content kind. Each implementation decides which ShareParams fields it sends.
 */
public interface ShareTypeListener {
    /**
     * 分享视频
     */
    public void shareVideo();

    /**
     * 分享链接
     */
    public void shareWebPage();

    /**
     * 分享图片
     */
    public void shareImage();
}
