/*
 * Base Activity that hosts a Cordova web view through a CordovaHelper and passes the Activity
 * lifecycle, intents, menus, configuration changes, permission results and activity results on to
 * it. onCreate builds the helper, asks the subclass for the URL and attaches a SystemWebView
 * client and listener that relay page events to overridable hooks. It then shows a loading dialog
 * and loads the URL. The helper reports back through onMessage, which dismisses the dialog. On
 * onPageFinished, onMessage also injects the pre-injection scripts and calls onPageLoadFinish.
 * Back presses step through web history before finishing.
 */
package com.peltelor.live2dlite.features.cordova;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.peltelor.presentation.BaseActivity;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.DialogUtil;
import com.peltelor.presentation.utils.StatusBarUtils;
import com.peltelor.presentation.view.dialog.LoadingDialog;

import java.util.ArrayList;

import org.apache.cordova.CordovaHelper;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

public abstract class BaseCordovaActivity extends BaseActivity implements CordovaHelper.OnCordovaAnchor
{
    /**
     * getPreInjectFileNames returns this live list, so names added to it are the ones passed to
     * CordovaNativeInject when an onPageFinished message arrives.
     */
    private final ArrayList<String> preInjectionFileNames = new ArrayList<>();
    protected CordovaHelper cordova;
    protected String url;
    /**
     * Not assigned in this class; onBackPressed checks it for null before use.
     */
    SystemWebView webView;
    protected String TAG = "BaseCordovaActivity";


    /**
     * Relays page events to the four hooks below. It is set on the SystemWebView both as its web
     * listener and inside XSystemWebViewClient, so events from either source reach the same hooks.
     */
    SystemWebView.WebLoadListener webLoadListener = new SystemWebView.WebLoadListener()
    {
        @Override
        public void onStartLoad()
        {
            BaseCordovaActivity.this.onPageStartLoad();
        }

        @Override
        public void onProgress(int newProgress)
        {
            BaseCordovaActivity.this.onPageProgress(newProgress);
        }

        @Override
        public void onFinished()
        {
            BaseCordovaActivity.this.onPageFinished();
        }

        @Override
        public void onError()
        {
            BaseCordovaActivity.this.onPageError();
        }
    };


    /**
     * Read once in initData; an empty result makes the activity show a toast and finish.
     */
    abstract String getUrl();

    /**
     * Called from onMessage after an onPageFinished message, once any injection has run.
     */
    abstract void onPageLoadFinish();

    /**
     * The page hooks have default access, so only subclasses in this package can override them.
     */
    void onPageError()
    {
    }

    void onPageFinished()
    {
    }

    void onPageProgress(int newProgress)
    {
    }

    void onPageStartLoad()
    {
    }

    /**
     * Runs after the web client is set, even when initData has already finished the activity.
     */
    abstract void initView();

    public ArrayList<String> getPreInjectFileNames()
    {
        return preInjectionFileNames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The helper is created and anchored, orientation is locked and the status bar is made
        // translucent, all before super.onCreate. setCustomeWebClient reads cordova.getAppView(),
        // so it must run after init().
        cordova = new CordovaHelper(this);
        cordova.setAnchor(this);
        cordova.onCreate(savedInstanceState);
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, 0);
        cordova.init();
        initData();
        setCustomeWebClient();
        initView();
        // initData finished the activity for an empty URL: nothing is loaded
        if (isFinishing())
        {
            return;
        }

        loadingDialog = new LoadingDialog(this, "");
        DialogUtil.Companion.showDialog(loadingDialog);

        cordova.loadUrl(url);

    }

    /**
     * 重写为判别逻辑
     * @return 是否开启本地的js注入
     */
    public boolean isEnableLocalJsInject()
    {
        // A plain substring match, so the marker counts anywhere in the URL, including its query.
        return url.contains("bitslxshow");
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        url = getUrl();

        Bundle extras = getIntent().getExtras();
        // A true cdvStartInBackground extra in the launching intent sends the task to the back,
        // but the page is still loaded.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false))
        {
            moveTaskToBack(true);
        }
        // onCreate checks isFinishing right after initView and returns before the dialog or the
        // load.
        if (Check.isEmpty(url))
        {
            Toast.makeText(this, "错误的链接:" + url, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    /**
     * 设置系统的WebViewClient
     */
    private void setCustomeWebClient()
    {
        CordovaWebViewEngine engine = cordova.getAppView().getEngine();
        // Only the system engine gets the custom listener, client and text zoom; any other engine
        // is left as Cordova set it up.
        if (engine instanceof SystemWebViewEngine)
        {
            SystemWebViewEngine systemEngine = (SystemWebViewEngine) engine;
            SystemWebView view = (SystemWebView) systemEngine.getView();
            view.setWebListener(webLoadListener);
            view.setWebViewClient(new XSystemWebViewClient(systemEngine, webLoadListener));
            // Fixes page text at 100 percent.
            view.getSettings().setTextZoom(100);
        }
    }

    @Override
    public CordovaWebView makeWebView()
    {
        return cordova.makeWebView();
    }

    /**
     * Shown in onCreate and dismissed on the first message from the helper, whatever its id.
     */
    private LoadingDialog loadingDialog;

    @Override
    public Object onMessage(String id, Object data)
    {
        DialogUtil.Companion.dismissDialog(loadingDialog);
        if (id.equals("onPageFinished"))
        {
            // Only the type of data is checked; its content is not read.
            if (data instanceof String)
            {
                CordovaNativeInject.injectCordova(cordova.getAppView().getEngine(), getPreInjectFileNames());
            }
            onPageLoadFinish();
        }
        return null;
    }

    @Override
    public void compatFontSize()
    {
        //不进行字体适配
    }

    @Override
    public float configFontMaxScale()
    {
        // Returns 1 as the maximum font scale, which BaseActivity reads through this override.
        return 1;
    }

    @Override
    protected void onPause()
    {
        // webView may be null here. An exception from these calls is swallowed so that
        // super.onPause still runs, and cordova.onPause goes first so it is never skipped.
        try
        {
            cordova.onPause();
            webView.onPause();
            // pauseTimers acts on every WebView in the process, so onResume must call resumeTimers
            // to undo it.
            webView.pauseTimers();

        } catch (Exception e)
        {

        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        cordova.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        cordova.onResume();
        // Resumes in the reverse order of onPause, with super first and the helper before the web
        // view.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onStop()
    {
        // The helper stops before super.onStop, the mirror of onStart, where it starts after
        // super.onStart.
        cordova.onStop();
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        cordova.onStart();
    }

    @Override
    protected void onDestroy()
    {
        // The helper is destroyed before the view, and the field is cleared so later null checks
        // such as onBackPressed's see no view.
        cordova.onDestroy();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Without web history or a view, the activity calls finish instead of super.onBackPressed.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        cordova.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        // The helper is told of the request before the Activity starts it, and onActivityResult
        // later passes the result to the helper.
        cordova.startActivityForResult(intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        cordova.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu events go to the plugin manager only when the app view exists. onPrepareOptionsMenu
        // and onOptionsItemSelected return true either way.
        if (cordova.getAppView() == null)
        {
            // Nothing to do
        }
        else
        {
            cordova.getAppView().getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (cordova.getAppView() == null)
        {
            // Nothing to do
        }
        else
        {
            cordova.getAppView().getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (cordova.getAppView() == null)
        {
            // Nothing to do
        }
        else
        {
            cordova.getAppView().getPluginManager().postMessage("onOptionsItemSelected", item);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (cordova.getAppView() == null)
        {
            return;
        }
        PluginManager pluginManager = cordova.getAppView().getPluginManager();
        // The plugin manager is checked separately because an existing app view may still return
        // none.
        if (pluginManager != null)
        {
            pluginManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        try
        {
            // Passes the result to the Cordova interface. A JSONException is logged and not
            // rethrown, and super is not called.
            cordova.cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e)
        {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }
}
