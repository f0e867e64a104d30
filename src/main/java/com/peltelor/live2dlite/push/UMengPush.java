/*
 * Runs Umeng push on devices that are not MIUI. init must be called before anything that uses
 * mPushAgent: it gets the agent, caps displayed notifications at five, registers for a device
 * token, installs the message handler and then the click handler. Registration results, success or
 * failure, are broadcast with UPDATE_STATUS_ACTION, and a successful token is saved through
 * AbsPush.setDeviceToken. Notification clicks are routed through getPushData, and builder id 1
 * gets a custom layout.
 */
package com.peltelor.live2dlite.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.peltelor.live2dlite.R;
import com.peltelor.live2dlite.general.App;
import com.peltelor.live2dlite.general.MainActivity;
import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.LLog;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.Json;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UMengPush extends AbsPush {
    PushAgent mPushAgent;
    Context mContext;
    private static final String TAG = "push_umeng";
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    private UMessage mUMessage;
    private Handler handler;

    public UMengPush(Context context) {
        this.mContext = context;
        // The handler is bound to the main looper, so posted work runs on the UI thread whichever
        // thread builds this object.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void init() {
        Log.d(TAG, "pushAgent init()");
        mPushAgent = PushAgent.getInstance(mContext);

        //注册成功会返回device token
        mPushAgent.setDisplayNotificationNumber(5);
        // The package name for the SDK's resource lookup is written as a fixed string rather than
        // read from the context.
        mPushAgent.setResourcePackageName("com.peltelor.live2dlite");
        pushRegister();
        // sdk消息，包括透传消息，点击消息等处理
        initMessageHandle();
        initNotification();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reads the registration id the SDK already holds without calling register, using a local
     * agent so it works even before init has set mPushAgent. An empty id leaves the stored token
     * alone.
     */
    public void registerPushDeviceToken() {
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        String registrationId = mPushAgent.getRegistrationId();
        if (Check.isNotEmpty(registrationId)) {
            setDeviceToken(registrationId);
        }
    }

    /**
     * notification 展示形式
     */
    private void initNotification() {
        int notificationStyle = 1;
        mPushAgent.setNotificationPlaySound(notificationStyle);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                Map<String, String> extra = uMessage.extra;
                getPushData(extra);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * 消息处理
     */
    private void initMessageHandle() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom messages are not shown; they are only tracked as clicked, on the main
                // thread.
                handler.post(
                        new Runnable() {
                            public void run() {
                                UTrack.getInstance(PresentationApp.getInstance().getApplication()).trackMsgClick(msg);
                            }
                        });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LLog.log(TAG, Json.toJson(msg));
                L.Companion.getActivityMonitorComponent().ensureActivity(MainActivity.class);

                mUMessage = msg;
                // The sender sets builder_id; a value of 1 selects the custom RemoteViews layout.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        // getLargeIcon is called twice, once to test for null and once to supply
                        // the bitmap.
                        if (getLargeIcon(context, msg) != null) {
                            myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        }
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        // getNotification is the older Notification.Builder call; it still works
                        // on later API levels but has been deprecated since API 16.
                        return builder.getNotification();
                    default:
                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * 注册推送服务，每次调用register方法都会回调该接口
     */
    private void pushRegister() {
        // Both callbacks broadcast UPDATE_STATUS_ACTION so listeners refresh whether or not
        // registration worked; only success saves the token.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LLog.log(TAG, "device token: " + deviceToken);
                setDeviceToken(deviceToken);
                mContext.sendBroadcast(new Intent(UMengPush.UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String code, String message) {
                LLog.log(TAG, "register failed: " + code + " " + message);
                mContext.sendBroadcast(new Intent(UMengPush.UPDATE_STATUS_ACTION));
            }
        });
    }

    /**
     * Each call returns a new instance on the app context; PushComponent keeps the one it stores.
     */
    protected static UMengPush getInstance() {
        return new UMengPush(App.Companion.inst());
    }
}
