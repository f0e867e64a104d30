/*
 * Lets the web page set the native title bar's title and the action of its right button. Both
 * actions take effect only when the current activity, found through the activity monitor, is the
 * web page screen. Otherwise the change is dropped, and unknown actions throw.
 */
package com.peltelor.live2dlite.features.cordova.plugin;

import android.app.Activity;

import com.peltelor.live2dlite.features.cordova.XNormalWebActivity;
import com.peltelor.live2dlite.features.cordova.data.CordovaStatusBarCallbackObject;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.Json;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusbarPlugin extends CordovaPlugin {
    public static final String SET_NATIVE_TITLE = "setNativeTitle";
    public static final String SET_TOP_RIGHT_CALLBACK = "setTopRightCallback";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(SET_TOP_RIGHT_CALLBACK)) {
            processSetTopRightCallBackAction(args, callbackContext);
            return true;
        }
        if (action.equals(SET_NATIVE_TITLE)) {
            processSetNativeTitleCallBackAction(args, callbackContext);
            return true;
        }
        throw new IllegalStateException("unknow action, action = " + action);
    }

    private void processSetTopRightCallBackAction(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The first argument's callback field names the function. For example,
        // {"callback":"onShare"} makes a tap load javascript:onShare() into the web view.
        CordovaStatusBarCallbackObject object = Json.INSTANCE.fromJson(args.getJSONObject(0).toString(), CordovaStatusBarCallbackObject.class);
        XNormalWebActivity page = currentWebActivity();
        if (page != null) {
            // A tap on the title bar's right view runs the page's function of that name.
            page.setTopRightClickListener(() -> webView.loadUrl("javascript:" + object.callback + "()"));
        }
        // Success is sent even when the web page screen is not current and no listener was set.
        callbackContext.success();
    }

    private void processSetNativeTitleCallBackAction(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = args.getJSONObject(0);
        // getString throws JSONException when title is missing. This action sends no result back
        // to the page.
        String title = jsonObject.getString("title");
        XNormalWebActivity page = currentWebActivity();
        if (page != null) {
            page.setStatusBarTitle(title);
        }
    }

    /** The web page screen, when it is the current activity; else null. */
    private static XNormalWebActivity currentWebActivity() {
        Activity activity = L.Companion.getActivityMonitorComponent().currentActivity();
        return activity instanceof XNormalWebActivity ? (XNormalWebActivity) activity : null;
    }
}
