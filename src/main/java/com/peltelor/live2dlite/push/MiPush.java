/*
 * Starts Xiaomi push for this app. init registers the app id and key with MiPushClient, but only
 * when running in the main process, and sends the SDK's log output to LLog. Instances come from
 * getInstance and are bound to the application context. reInitPush registers again without the
 * process check and is called after MiPermissionActivity obtains permissions; the registration
 * result arrives in MiPushMessageReceiver.
 */
package com.peltelor.live2dlite.push;

import android.app.ActivityManager;
import android.content.Context;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.components.LLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPush extends AbsPush {
    private Context mContext;
    private static final String TAG = "MiPush";
    public static final String mAppId = "YOUR_MI_APP_ID"; // 小米APPID（替换为你自己app在小米推送平台注册的AppId）
    public static final String mAppKey = "YOUR_MI_APP_KEY";//小米Appkey（替换为你自己app在小米推送平台注册的AppKey）

    public MiPush(Context context) {
        mContext = context;
    }

    protected static MiPush getInstance() {
        return new MiPush(PresentationApp.getInstance().getApplication());
    }

    @Override
    public void init() {
        initMiPush();
    }

    @Override
    public void onCreate() {

    }
    @Override
    public void onDestroy() {

    }

    /**
     * The logger is installed in every process, even when registration is skipped.
     */
    private void initMiPush() {
        if (shouldInit()) {
            MiPushClient.registerPush(mContext, mAppId, mAppKey);
        }
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                // The throwable text is appended directly after the content, with no separator.
                LLog.log(TAG, content + t.toString());
            }

            @Override
            public void log(String content) {
                LLog.log(TAG, content);
            }
        };
        Logger.setLogger(mContext, newLogger);
    }

    /**
     * Returns true only when an entry with this pid has a process name equal to the package name,
     * which is the default main process name; from any other process of the app it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void reInitPush(Context context) {
        MiPushClient.registerPush(context.getApplicationContext(), mAppId, mAppKey);
    }

}
