/*
 * Lets the web page share a link or an image through the app's share component, either through the
 * share panel or straight to one platform. execute reads the first argument as a JSON object and
 * maps the platform number to a name through the component. It then wires a listener that answers
 * the page's callback with the platform or with an error.
 */
package com.peltelor.live2dlite.features.cordova.plugin;

import android.app.Activity;

import com.peltelor.live2dlite.features.cordova.data.CordovaShareImageObject;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.share.ShareComponent;
import com.peltelor.presentation.components.share.ShareListener;
import com.peltelor.presentation.utils.Json;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends CordovaPlugin {
    public final static String SHARE_URL = "setDataWithCommand";
    public final static String SHARE_IMG = "setDataWithImageUrl";
    //打卡分享 入口
    public final static String SHARE_IMG_CLOCK_IN = "clockIn";
    public final static String SHARE_GET_DIAMOND = "shareGetDiamond"; // 分享获取钻石
    public final static String SHARE_IMG_NOT_PANEL = "setPlatformDataWithImageUrl";
    public final static String SHARE_URL_NOT_PANEL = "setPlatformDataWithCommand";
    public final static String SHARE_TOP_RIGHT_CALLBACK = "setTopRightCallback";


    public static final int SHARE_TYPE_IMG = 1;
    public static final int SHARE_TYPE_URL = 2;

    /**
     * A web page is {title, content, url, imageUrl}, an image a CordovaShareImageObject; the
     * platform is a ShareComponent TYPE_ value. The page is answered with the platform shared to,
     * or an error.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        ShareComponent share = L.Companion.getShareComponent();
        switch (action) {
            case SHARE_URL: {
                // optString reads missing fields as empty strings, so a partial page object still
                // reaches the share call.
                JSONObject page = args.getJSONObject(0);
                share.setListener(answer(callbackContext));
                share.shareWebPage(activity, page.optString("title"), page.optString("content"), page.optString("url"), page.optString("imageUrl"));
                return true;
            }
            case SHARE_URL_NOT_PANEL: {
                JSONObject page = args.getJSONObject(0);
                // The listener is set on the component before the share starts, so this share's
                // result reaches this request's callback.
                share.setListener(answer(callbackContext));
                share.shareToPlatform(activity, page.optString("title"), page.optString("content"), page.optString("url"),
                        share.platformName(page.optInt("platform")), page.optString("imageUrl"));
                return true;
            }
            case SHARE_IMG:
                // This path hands the listener to the share call directly instead of going through
                // setListener.
                share.shareImageWithListener(activity, image(args).url, answer(callbackContext));
                return true;
            case SHARE_IMG_NOT_PANEL: {
                CordovaShareImageObject image = image(args);
                share.setListener(answer(callbackContext));
                share.shareImageToPlatform(activity, image.url, share.platformName(image.platform));
                return true;
            }
            default:
                // Unmatched action names return false, which Cordova reports to the page as an
                // invalid action.
                return false;
        }
    }

    /**
     * Only the first argument is read. It is turned back into a JSON string so the Json helper can
     * map its url and platform fields.
     */
    private static CordovaShareImageObject image(JSONArray args) throws JSONException {
        return Json.INSTANCE.fromJson(args.getJSONObject(0).toString(), CordovaShareImageObject.class);
    }

    /**
     * Each request gets its own listener bound to its callback; on success the listener passes on
     * the platform name reported by the component.
     */
    private static ShareListener answer(CallbackContext callbackContext) {
        return new ShareListener() {
            @Override
            public void onSuccess(String platform) {
                callbackContext.success(platform);
            }

            @Override
            public void onFailure() {
                callbackContext.error("share failed");
            }
        };
    }
}
