// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage), which cannot be had here.
package com.sina.weibo.sdk.api;

/** One Weibo post: an image, a text, or both. */
public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
