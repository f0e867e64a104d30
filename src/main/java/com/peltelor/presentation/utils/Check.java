package com.peltelor.presentation.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness tests, the repeat-click guard and the notification prompt.
 */
public class Check {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Takes the clicked view out of touch handling for ms milliseconds, so a quick second tap
     * does not reach its listener.
     */
    public static void debounce(final View view, int ms) {
        if (view == null) {
            return;
        }
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), ms);
    }

    /**
     * Offers the notification settings with the given title when the app's notifications are off.
     */
    public static void checkNotifyEnabled(Activity activity, String title) {
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            DialogUtil.Companion.showNotifyDialog(activity, title);
        }
    }
}
