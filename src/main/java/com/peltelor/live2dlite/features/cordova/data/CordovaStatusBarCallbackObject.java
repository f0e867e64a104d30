/*
 * Holds a parsed page request that names the JavaScript function to run on a title bar tap.
 */
package com.peltelor.live2dlite.features.cordova.data;

public class CordovaStatusBarCallbackObject {
    public String callback;
}
