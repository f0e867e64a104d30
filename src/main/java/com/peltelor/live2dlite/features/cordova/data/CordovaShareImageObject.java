/*
 * Holds an image share request parsed from page JSON: the image URL and a numeric platform.
 */
package com.peltelor.live2dlite.features.cordova.data;

public class CordovaShareImageObject {
    public String url;
    public int platform;
}
