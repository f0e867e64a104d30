// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject), which cannot be had here.
package com.sina.weibo.sdk.api;

/** The image part of a Weibo message. */
public class ImageObject {
    public byte[] imageData;
}
