package com.peltelor.presentation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities from any context.
 */
public class NavUtil {

    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        startActivity(context, new Intent(context, clazz));
    }

    /** Outside an activity the intent is started in a new task, as the system requires. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
