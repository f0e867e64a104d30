/*
 * Shows a web page in a Cordova web view, with a native title bar and a load progress bar. The
 * static start methods put the url and the title into the launching intent, plus either a dark-bar
 * flag or a reply Messenger. The base activity reads these back through initView, getUrl and
 * makeWebView, and it feeds page events into the progress callbacks. When the screen is destroyed,
 * a launcher that passed a callback is told through the Messenger. StatusbarPlugin reaches this
 * screen to change its title and its right title bar button.
 */
package com.peltelor.live2dlite.features.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.peltelor.live2dlite.R;
import com.peltelor.presentation.BaseActivity;
import com.peltelor.presentation.utils.AnimUtil;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.NavUtil;
import com.peltelor.presentation.utils.StatusBarUtils;
import com.peltelor.presentation.view.XTitleBar;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class XNormalWebActivity extends BaseCordovaActivity {
    ProgressBar progressBar;

    /**
     * The Messenger wraps a Handler on the main looper, so the callback runs on the main thread.
     * The handler ignores the message content and always reports true. Because the Messenger is
     * Parcelable, it travels inside the intent and is used again in onDestroy.
     */
    public static void start(Context context, String url, String title, BaseActivity.Callback callback) {
        Intent intent = new Intent(context, XNormalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (callback != null) {
            Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    callback.onResult(true);
                }
            });
            intent.putExtra("ext_messenger", messenger);
        }
        NavUtil.startActivity(context, intent);
    }


    /**
     * No messenger is attached here, so onDestroy has nothing to send.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, XNormalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        NavUtil.startActivity(context, intent);
    }

    public static void startWithBlackTitleBar(Context context, String url, String title) {
        Intent intent = new Intent(context, XNormalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("barBlack", true);
        NavUtil.startActivity(context, intent);
    }

    @Override
    void initView() {
        // Keeps the window out of fullscreen, so the status bar stays visible over the transparent
        // colour set next.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        // the "barBlack" extra asks for the dark status bar style
        if (getIntent().getBooleanExtra("barBlack", false)) {
            StatusBarUtils.setDarkStatusBar(this);
        } else {
            StatusBarUtils.setLightStatusBar(this);
        }
        progressBar = findViewById(R.id.progressBar);
        // initView and makeWebView each look the view up only while the field is still null, so
        // whichever runs first fills the shared field and the other reuses it.
        if (webView == null) {
            webView = findViewById(R.id.cordovaWebView);
        }

        setTvStatusBarHeight(findViewById(com.peltelor.presentation.R.id.tv_status_bar));

        // A missing or empty title leaves the title bar as the layout defines it.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            XTitleBar xTitleBar = findViewById(com.peltelor.presentation.R.id.title_bar);
            xTitleBar.setTitle(title);
        }

    }

    public void setStatusBarTitle(String content) {
        XTitleBar xTitleBar = findViewById(com.peltelor.presentation.R.id.title_bar);
        xTitleBar.setTitle(content);
    }

    /**
     * The right view is made visible before the listener is attached; StatusbarPlugin calls this
     * so that a tap runs a page function.
     */
    public void setTopRightClickListener(XTitleBar.RightViewClickListener listener) {
        XTitleBar xTitleBar = findViewById(com.peltelor.presentation.R.id.title_bar);
        xTitleBar.setRightBarVisiable(true);
        xTitleBar.setRightViewClickListener(listener);
    }

    @Override
    void onPageLoadFinish() {

    }

    @Override
    void onPageStartLoad() {
        super.onPageStartLoad();
        // The bar is shown again at every new load, because both finish and error fade it out.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    void onPageProgress(int newProgress) {
        super.onPageProgress(newProgress);
        progressBar.setProgress(newProgress);
    }

    @Override
    void onPageError() {
        super.onPageError();
        // Error and finish both fade the bar out with a duration of 200, so it hides whether the
        // load succeeds or fails.
        AnimUtil.fadeOut(progressBar, 200).start();
    }



    @Override
    void onPageFinished() {
        super.onPageFinished();
        AnimUtil.fadeOut(progressBar, 200).start();
    }


    @SuppressLint("InlinedApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied on each focus gain, so the bars are hidden again when the window
        // comes back from another window such as a dialog.
        if (hasFocus && cordova.isImmersiveMode()) {
            // only the immersive flags: the bars hidden, the layout stable behind them
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    String getUrl() {
        String url = getIntent().getStringExtra("url");
        // A missing or empty url extra yields an empty string, never null.
        if (Check.isNotEmpty(url)) {
            return url;
        }
        return "";
    }

    @Override
    public CordovaWebView makeWebView() {
        if (webView == null) {
            webView = findViewById(R.id.cordovaWebView);
        }
        // The colour 0 is fully transparent, so the view shows what lies behind it until the page
        // draws.
        webView.setBackgroundColor(0);
        // The layout's SystemWebView is wrapped in Cordova's system engine, so Cordova drives the
        // same view that initView found.
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_normal_web;
    }

    @Override
    public void startInit() {

    }

    @Override
    public boolean isEnableLocalJsInject() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy. The message carries arg1 = 1, although the launcher's
        // handler does not read it, and a RemoteException is only printed.
        Messenger messenger = getIntent().getParcelableExtra("ext_messenger");
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.arg1 = 1;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Once the extra is removed, a later read of this intent finds no messenger, so the
            // launcher is told only once.
            getIntent().removeExtra("ext_messenger");
        }
    }
}
