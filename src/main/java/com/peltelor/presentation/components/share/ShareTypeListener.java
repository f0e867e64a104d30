package com.peltelor.presentation.components.share;

/**
 * One entry point per content kind (ShareParams.IMAGE_TEXT, IMAGE, WEB_PAGE). Each implementation
 * decides which ShareParams fields it sends.
 */
public interface ShareTypeListener {
    /**
     * 分享图文
     */
    public void onImageTextShare();

    /**
     * 分享图片
     */
    public void onImageShare();

    /**
     * 分享链接
     */
    public void onWebPageShare();
}
