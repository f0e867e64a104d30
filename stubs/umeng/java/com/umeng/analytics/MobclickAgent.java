// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the served one fails
// bytecode verification on the JVM. Events are kept in memory; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Activities are never tracked on their own here; pages come from onPageStart/onPageEnd. */
    public static void openActivityDurationTrack(boolean open) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(eventId + " " + params);
    }

    public static void onPageStart(String pageName) {
        events.add("page_start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        events.add("page_end " + pageName);
    }

    public static void onResume(Context context) {
        events.add("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        events.add("pause " + context.getClass().getName());
    }

    public static void reportError(Context context, Throwable error) {
        events.add("error " + error);
    }

    /** For tests: what has been recorded so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
