// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): the served one fails bytecode
// verification on the JVM. Registration hands out a generated id and keeps it; messages come only
// from a test, through deliverMessage and clickNotification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.ArrayDeque;
import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private int displayNumber;
    private boolean playSound;
    private final ArrayDeque<Integer> shownIds = new ArrayDeque<>();
    private int nextNotificationId = 1;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** Reports an app start; with no push server there is no one to tell. */
    public void onAppStart() {
    }

    /** At most this many notifications stay shown; older ones are removed. 0 keeps them all. */
    public void setDisplayNotificationNumber(int number) {
        displayNumber = number;
    }

    /** Notification resources are taken from the app's own package. */
    public void setResourcePackageName(String packageName) {
    }

    /** 1 plays the default sound with each notification; other values play none. */
    public void setNotificationPlaySound(int mode) {
        playSound = mode == 1;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** The id register handed out, or "" before the first registration. */
    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, "");
    }

    /** Hands out this device's registration id (made once, then kept), on the main thread. */
    public void register(final IUmengRegisterCallback callback) {
        String id = getRegistrationId();
        if (id.isEmpty()) {
            id = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs().edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        final String registrationId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(registrationId);
            }
        });
    }

    /** For tests: a message arrives, as a notification or, when custom, as a custom message. */
    public static void deliverMessage(Context context, UMessage msg, boolean custom) {
        PushAgent agent = getInstance(context);
        if (custom) {
            agent.messageHandler.dealWithCustomMessage(agent.context, msg);
        } else {
            agent.messageHandler.dealWithNotificationMessage(agent.context, msg);
        }
    }

    /** For tests: the user taps the notification of a message. */
    public static void clickNotification(Context context, UMessage msg) {
        PushAgent agent = getInstance(context);
        agent.clickHandler.launchApp(agent.context, msg);
    }

    boolean playsSound() {
        return playSound;
    }

    synchronized void show(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = nextNotificationId++;
        manager.notify(id, notification);
        shownIds.addLast(id);
        while (displayNumber > 0 && shownIds.size() > displayNumber) {
            manager.cancel(shownIds.removeFirst());
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
