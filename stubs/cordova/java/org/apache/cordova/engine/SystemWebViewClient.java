// Stand-in for the modified Cordova's org.apache.cordova.engine.SystemWebViewClient, which cannot be
// had: Cordova 10.1.1's page-load handling (navigation, start, finish, error reported to the engine)
// plus a constructor taking a SystemWebView.WebLoadListener that hears the start, finish and error.
// It replaces the class of the served Cordova 10.1.1 AAR; that class's local-asset server
// (https://localhost/ from assets/www), allow-list check, HTTP auth, client-certificate and SSL
// hooks are left out: the app loads remote pages and uses none of them.
package org.apache.cordova.engine;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.LOG;

public class SystemWebViewClient extends WebViewClient {
    private static final String TAG = "SystemWebViewClient";
    protected final SystemWebViewEngine parentEngine;
    private final SystemWebView.WebLoadListener loadListener;
    boolean isCurrentlyLoading;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this(parentEngine, null);
    }

    public SystemWebViewClient(SystemWebViewEngine parentEngine, SystemWebView.WebLoadListener loadListener) {
        this.parentEngine = parentEngine;
        this.loadListener = loadListener;
    }

    /** The listener given to this client, else the one set on the view. */
    private SystemWebView.WebLoadListener listener(WebView view) {
        if (loadListener != null) {
            return loadListener;
        }
        return view instanceof SystemWebView ? ((SystemWebView) view).webListener : null;
    }

    /** Plugins and the allow list decide; true keeps the web view from loading the URL itself. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return parentEngine.client.onNavigationAttempt(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isCurrentlyLoading = true;
        // The new page gets a fresh JS bridge.
        parentEngine.bridge.reset();
        parentEngine.client.onPageStarted(url);
        SystemWebView.WebLoadListener listener = listener(view);
        if (listener != null) {
            listener.onStartLoad();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page finishes once; repeated calls are ignored, except for about: pages.
        if (!isCurrentlyLoading && !url.startsWith("about:")) {
            return;
        }
        isCurrentlyLoading = false;
        parentEngine.client.onPageFinishedLoading(url);
        SystemWebView.WebLoadListener listener = listener(view);
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors after the page has finished loading are not the page's.
        if (!isCurrentlyLoading) {
            return;
        }
        LOG.d(TAG, "CordovaWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl);
        // A link with a scheme the web view cannot open: go back to the page that had it.
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            parentEngine.client.clearLoadTimeoutTimer();
            if (view.canGoBack()) {
                view.goBack();
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
        SystemWebView.WebLoadListener listener = listener(view);
        if (listener != null) {
            listener.onError();
        }
    }
}
