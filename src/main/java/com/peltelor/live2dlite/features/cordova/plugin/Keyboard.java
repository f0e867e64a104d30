/*
 * Shows or hides the soft keyboard on request from the web page, using the view behind Cordova's
 * web view as the target.
 */
package com.peltelor.live2dlite.features.cordova.plugin;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltelor.presentation.utils.ViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;

public class Keyboard extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        InputMethodManager inputMethodManager = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View parentLayout;
        try {
            // getView is found by reflection. If the web view has no such method or the call
            // fails, the web view object itself is cast to a View.
            Method m = webView.getClass().getMethod("getView");
            parentLayout = (View) m.invoke(webView);
        } catch (Exception e) {
            parentLayout = (View) webView;
        }

        if ("show".equals(action)) {
            ViewUtils.setKeyboardVisible(parentLayout, true);
            callbackContext.success();
            return true;
        } else if ("hide".equals(action)) {
            ViewUtils.setKeyboardVisible(parentLayout, false);
            callbackContext.success();
            return true;
        }

        // Any other action gets an error callback, and execute returns false.
        callbackContext.error(action + " is not a supported action");
        return false;
    }
}
