/*
 * Answers the web page's questions about the app, the signed-in user, notification permission and
 * bar heights. execute picks a handler by action name. Each handler builds a JSON object or a
 * value from app components and returns it through the callback. An unknown action name throws
 * instead of returning false.
 */
package com.peltelor.live2dlite.features.cordova.plugin;

import androidx.core.app.NotificationManagerCompat;

import com.peltelor.live2dlite.BuildConfig;
import com.peltelor.live2dlite.general.App;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.DeviceUtils;
import com.peltelor.presentation.utils.StatusBarUtils;
import com.peltelor.presentation.utils.ViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMessage extends CordovaPlugin {
    public static final String GET_APP_INFO = "getAppInfo";
    public static final String GET_USER_INFO = "getUserInfo";
    public static final String GET_PUSH_PERMISSION = "getPushPermissions";
    public static final String GET_DEVICE_BAR_HEIGHT = "deviceBarHeight";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(GET_APP_INFO)) {
            processGetAppInfoAction(callbackContext);
            // Each handled action returns true after its handler has already sent a result.
            return true;
        }
        if (action.equals(GET_USER_INFO)) {
            processGetUserInfoAction(callbackContext);
            return true;
        }
        if (action.equals(GET_PUSH_PERMISSION)) {
            processGetPushPermission(callbackContext);
            return true;
        }
        if (action.equals(GET_DEVICE_BAR_HEIGHT)) {
            processGetDeviceBarHeightAction(callbackContext);
            return true;
        }
        throw new IllegalStateException("unknow action, action = " + action);
    }

    private void processGetUserInfoAction(CallbackContext context) throws JSONException {
        // A signed-out user gets an error callback and no fields.
        if (!L.Companion.isLoggedIn()) {
            context.error("user not login");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", L.Companion.getUid());
        jsonObject.put("nickname", L.Companion.getUserInfoComponent().getDisplayName());
        jsonObject.put("headImg", L.Companion.getUserInfoComponent().getUserPortrait());
        jsonObject.put("expiresIn", L.Companion.getPreferenceComponent().getExpiresTime());
        jsonObject.put("token", L.Companion.getPreferenceComponent().getRefreshToken());
        jsonObject.put("refreshToken", L.Companion.getPreferenceComponent().getRefreshToken());
        context.success(jsonObject);
    }

    private void processGetAppInfoAction(CallbackContext context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", BuildConfig.VERSION_NAME);
        jsonObject.put("deviceId", DeviceUtils.getDeviceId());
        jsonObject.put("deviceType", "2");
        context.success(jsonObject);
    }

    private void processGetDeviceBarHeightAction(CallbackContext context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // stateBarH is the status bar height passed through px2dp, while stateBarHAndroid carries
        // the same height exactly as StatusBarUtils returns it.
        jsonObject.put("stateBarH", ViewUtils.px2dp(StatusBarUtils.getStatusBarHeight(App.Companion.inst().getApplicationContext())));
        // navBarH is the constant 44, not a measured height.
        jsonObject.put("navBarH", 44);
        jsonObject.put("stateBarHAndroid", StatusBarUtils.getStatusBarHeight(App.Companion.inst().getApplicationContext()));
        context.success(jsonObject);
    }

    private void processGetPushPermission(CallbackContext context) {
        // Reports whether notifications are enabled for the app, as a plain boolean result rather
        // than a JSON object.
        boolean enabled = NotificationManagerCompat.from(App.Companion.inst().getApplicationContext()).areNotificationsEnabled();
        context.sendPluginResult(new PluginResult(PluginResult.Status.OK, enabled));
    }
}
