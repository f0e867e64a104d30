/*
 * Receives Xiaomi push callbacks and turns them into app actions. Clicked notifications go through
 * AbsPush.getPushData, the same route Umeng clicks use, while arrived and pass-through messages
 * only record their content, topic, alias or account in fields. A successful register command
 * hands the registration id to the MiPush instance as the device token. A permission request from
 * the SDK opens MiPermissionActivity, which re-registers afterwards.
 */
package com.peltelor.live2dlite.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.peltelor.presentation.components.LLog;
import com.peltelor.presentation.utils.Json;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * These fields hold the latest values reported by the callbacks; only mRegId is read again,
     * right after it is set in onCommandResult.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mMessage;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private static final String TAG = "push_mi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "1");
        getMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {//处理通知栏消息
        // A click routes the payload like an Umeng notification click.
        Log.d(TAG, "2");
        AbsPush.getPushData(message.getExtra());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "3");
        getMessage(message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short, so missing positions become null instead of
        // throwing. For example, a one-element list sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {//注册
            // Result code 0 marks success; on any other code the stored state is left unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Requires PushComponent to hold a MiPush, which it creates only when RomBrandUtil
                // reports MIUI. This is the only path that saves the Mi registration id as the
                // push token.
                PushComponent.inst().miPush().setDeviceToken(mRegId);
                LLog.log(TAG, "mRegId=" + mRegId);
            }
        } else if ("set-alias".equals(command)) {//设置别名
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {//取消别名
            // Unsetting also stores the argument, so mAlias holds the alias last touched rather
            // than the alias currently set.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {//订阅话题
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {//取消订阅话题
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {//设定推送时间
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Unlike onCommandResult, this only records the id and does not save it as the device
        // token.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }

    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        LLog.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));
        // The activity is started only when both the device and the app's target SDK use runtime
        // permissions (API 23 and above); otherwise nothing happens beyond the log line.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.getApplicationInfo().targetSdkVersion >= 23) {
                Intent intent = new Intent();
                intent.putExtra("permissions", permissions);
                intent.setComponent(new ComponentName(
                        context.getPackageName(),
                        MiPermissionActivity.class.getCanonicalName()
                ));
                // NEW_TASK is required because the context here may not be an activity.
                // EXCLUDE_FROM_RECENTS keeps the helper screen out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds a space-separated list with a leading and a trailing space; for example, {A, B} gives
     * " A B ".
     */
    public String arrayToString(String[] array) {
        String result = " ";
        for (String str : array) {
            result += str + " ";
        }
        return result;
    }

    private void getMessage(MiPushMessage message) {
        Map<String, String> extra = message.getExtra();
        LLog.log(TAG, Json.toJson(extra));
        mMessage = message.getContent();
        try {
            String msgID = extra.get("msgId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first non-empty value among topic, alias and user account is recorded, checked
        // in that order.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

    }
}
