// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.TextObject), which cannot be had here.
package com.sina.weibo.sdk.api;

/** The text part of a Weibo message. */
public class TextObject {
    public String text;
}
