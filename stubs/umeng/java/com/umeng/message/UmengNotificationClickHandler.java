// Stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler): the served one
// fails bytecode verification on the JVM.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/** What happens when the user taps a push notification. */
public class UmengNotificationClickHandler {
    /** Opens the app at its launcher activity. */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
