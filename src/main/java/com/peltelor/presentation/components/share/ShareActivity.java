/*
 * Runs one share. It reads ShareParams from the "bean" extra and shows a loading dialog for
 * platforms that do not contain "wechat". It refuses "qq" when the app is missing. Otherwise it
 * creates a handler through ShareFactory and starts it with this activity as the callback.
 * Platform SDK results come back through onActivityResult or onNewIntent and are routed by
 * params.platform to the Weibo or QQ handler. onShareResult passes the outcome to the share
 * component's ShareListener, clears that listener and finishes. onDestroy deletes a local image
 * file, releases the handler and notifies an optional Messenger supplied by startWithCallback.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.peltelor.presentation.BaseActivity;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.DeviceUtils;
import com.peltelor.presentation.utils.DialogUtil;
import com.peltelor.presentation.utils.FileHelper;
import com.peltelor.presentation.view.dialog.LoadingDialog;
import com.peltelor.presentation.view.toast.ExToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;

public class ShareActivity extends FragmentActivity implements ShareCallback {
    /**
     * Key of the ShareParams extra. start and startWithCallback put it, and onCreate reads it.
     */
    public static final String EXTRA_BEAN = "bean";
    protected ShareParams params;
    private LoadingDialog loadingDialog;
    /**
     * Assigned only after the platform checks pass. onDestroy checks it for null.
     */
    private BaseShare shareHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // A missing intent or bean shows an error toast and ends the activity before params is
            // used.
            if (intent == null || intent.getParcelableExtra(EXTRA_BEAN) == null) {
                showErrorAndFinish("数据错误");
                finish();
                return;
            }
            params = intent.getParcelableExtra(EXTRA_BEAN);
            // The loading dialog is skipped for any platform containing "wechat". For other
            // platforms, dismissing the dialog finishes the activity.
            if (!params.platform.contains("wechat")) {
                loadingDialog = new LoadingDialog(this, "");
                DialogUtil.Companion.showDialog(loadingDialog);
                loadingDialog.setOnDismissListener(this::onDialogDismissed);
            }
            // Only "qq" is checked here. The check comes before handler creation, so nothing is
            // shared when the app is missing.
            if (params.platform.equals("qq") && !DeviceUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                ExToast.makeText("请安装QQ", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            shareHandler = ShareFactory.getInstance().createShare(this, params);
            // The callback is set before share() because a failed local decode delivers FAIL
            // synchronously inside share().
            shareHandler.setCallback(this);
            shareHandler.share();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            finish();
        }

    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Coming back to this activity after it was stopped, such as on return from the sharing app,
     * closes it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * The Messenger targets the main looper. The message that onDestroy sends triggers
     * callback.onResult(true) whatever the share outcome, because msg is not inspected.
     */
    public static void startWithCallback(final Activity activity, Class activityClass, ShareParams beanShareParams, final BaseActivity.Callback callback) {
        final Intent intent = new Intent(activity, activityClass);
        intent.putExtra(ShareActivity.EXTRA_BEAN, beanShareParams);
        if (callback != null) {
            intent.putExtra("ext_messenger", new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    callback.onResult(true);
                }
            }));
        }
        activity.startActivity(intent);
    }

    public static void start(final Activity activity, Class activityClass, ShareParams beanShareParams) {
        final Intent intent = new Intent(activity, activityClass);
        intent.putExtra(ShareActivity.EXTRA_BEAN, beanShareParams);
        activity.startActivity(intent);
    }

    protected void showErrorAndFinish(String msg) {
        ExToast.makeText(msg, Toast.LENGTH_LONG).show();
        finish();
    }

    protected void validateParams() {
        if (!Check.isEmpty(params.extraKey) && !Check.isEmpty(params.extraValue)) {
            return;
        }
    }

    /**
     * Maps platform names to 1 through 5 and anything else to 0. This numbering differs from
     * ShareComponent's TYPE_ constants: "wechat" is 1 here and 0 there. A null platform throws in
     * the String switch.
     */
    private int platformType() {
        int type = 0;
        switch (params.platform) {
            case "wechat":
                type = 1;
                break;
            case "wechat_pyq":
                type = 2;
                break;
            case "sina":
                type = 3;
                break;
            case "qq":
                type = 4;
                break;
            case "qqzone":
                type = 5;
                break;
        }
        return type;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only "sina" is routed. Its result arrives as a new intent and goes to the WeiboShare
        // handler.
        switch (params.platform) {
            case "sina":
                handleWeiboResult(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only "sina" and "qq" results are forwarded. Results for other platforms are not handled
        // here.
        switch (params.platform) {
            case "sina":
                handleWeiboResult(data);
                break;
            case "qq":
                handleQQResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleWeiboResult(Intent data) {
        // This expects ShareFactory to have built a WeiboShare for "sina". Any other type throws
        // ClassCastException.
        WeiboShare weiboShare = (WeiboShare) shareHandler;
        weiboShare.handleWeiboResult(data);
    }

    private void handleQQResult(int requestCode, int resultCode, Intent data) {
        QQShare qqShare = (QQShare) shareHandler;
        // request codes of QQ and Qzone shares
        if (requestCode == 10103 || requestCode == 10104) {
            // Tencent parses the result and calls QQShare's onComplete, onError or onCancel, which
            // then reach onShareResult.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShare.getUiListener());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A local (non-"http") imagePath is deleted here, so callers must pass a file that the
        // share may own.
        if (params != null && Check.isNotEmpty(params.imagePath)) {
            if (!params.imagePath.contains("http")) {
                FileHelper.deleteFile(params.imagePath);
            }
        }
        DialogUtil.Companion.dismissDialog(loadingDialog);
        if (shareHandler != null) {
            shareHandler.release();
        }
        // The handler in startWithCallback ignores the message contents. The extra is removed
        // after sending.
        final Messenger messenger = getIntent().getParcelableExtra("ext_messenger");
        if (messenger != null) {
            final Message message = Message.obtain();
            message.arg1 = 1;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            getIntent().removeExtra("ext_messenger");
        }
    }

    @Override
    public void onShareResult(ShareResult result) {
        // Cancel and failure both report onFailure. Success also needs params.
        switch (result.code) {
            // Success reports the platform name to the listener, so the listener is skipped when
            // params is null.
            case ShareResult.SUCCESS:
                ShareListener shareListener = L.Companion.getShareComponent().getListener();
                if (shareListener != null && params != null)
                    shareListener.onSuccess(params.platform);


                validateParams();
                break;
            case ShareResult.CANCEL:
            case ShareResult.FAIL:
                shareListener = L.Companion.getShareComponent().getListener();
                if (shareListener != null)
                    shareListener.onFailure();
                break;
            default:
                break;
        }
        // The listener is cleared after every result, so each setListener covers only one share.
        L.Companion.getShareComponent().setListener(null);
        finish();
    }
}
