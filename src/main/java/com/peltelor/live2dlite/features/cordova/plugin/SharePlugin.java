package com.peltelor.live2dlite.features.cordova.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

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

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

}
