/*
 * Routes link navigation in a Cordova system web view. URLs that match a short list get Cordova's
 * default handling, and all other URLs load in this same web view.
 */
package com.peltelor.live2dlite.features.cordova;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class XSystemWebViewClient extends SystemWebViewClient {
    public static String[] OPEN_EXTERNAL_WHITELIST = {
            "bitslxshow:",
    };

    public XSystemWebViewClient(SystemWebViewEngine parentEngine, SystemWebView.WebLoadListener webLoadListener) {
        super(parentEngine, webLoadListener);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true after loadUrl marks the navigation as handled, so links that do not match
        // stay in this view.
        if (isInOpenExternalWhiteList(url)) {
            return super.shouldOverrideUrlLoading(webView, url);
        } else {
            webView.loadUrl(url);
            return true;
        }
    }

    public boolean isInOpenExternalWhiteList(String url) {
        for (int i = 0; i < OPEN_EXTERNAL_WHITELIST.length; i++) {
            // The match is by substring anywhere in the URL, so an entry also matches when it
            // appears in the path or the query.
            if (url.contains(OPEN_EXTERNAL_WHITELIST[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
