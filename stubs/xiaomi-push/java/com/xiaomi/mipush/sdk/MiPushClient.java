// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient), which cannot be had here.
// registerPush makes and keeps a registration id; a test delivers the register result and messages
// to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_REG_ID = "reg_id";

    /** Registers this app; the id is made once per app id and kept. */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!appId.equals(prefs.getString(KEY_APP_ID, null)) || prefs.getString(KEY_REG_ID, null) == null) {
            String regId = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 48);
            prefs.edit().putString(KEY_APP_ID, appId).putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("register: app " + appId);
    }

    /** The id registerPush handed out, or null before registration. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }

    /**
     * For tests: the push service answers the registration. The receiver hears onReceiveRegisterResult
     * and onCommandResult with the kept id and result 0, or, before registerPush, a failure with no id.
     */
    public static void deliverRegisterResult(Context context, PushMessageReceiver receiver) {
        String regId = getRegId(context);
        List<String> args = regId == null ? Collections.<String>emptyList() : Collections.singletonList(regId);
        deliver(context, receiver, PushMessageReceiver.TYPE_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, args, regId == null ? -1L : 0L));
    }

    /** For tests: a notification message arrives at the receiver, or, when clicked, is tapped. */
    public static void deliverNotificationMessage(Context context, PushMessageReceiver receiver, MiPushMessage message, boolean clicked) {
        deliver(context, receiver, clicked ? PushMessageReceiver.TYPE_CLICKED : PushMessageReceiver.TYPE_ARRIVED, message);
    }

    private static void deliver(Context context, PushMessageReceiver receiver, int type, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, type)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        receiver.onReceive(context, intent);
    }
}
