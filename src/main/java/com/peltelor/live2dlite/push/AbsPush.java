/*
 * Defines the shared base for push channels. PushComponent reads the enable flag to decide whether
 * to call init, and each subclass supplies its own init and lifecycle hooks. Device tokens are
 * stored in preferences, and a static router parses the pushData extra of a clicked notification
 * as JSON and hands it to GotoModule.
 */
package com.peltelor.live2dlite.push;

import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.LLog;
import com.peltelor.presentation.utils.Check;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsPush {
    private boolean enable;

    protected int CHANNEL_UMENG = 1;
    protected int CHANNEL_MI = 2;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public abstract void init();

    public abstract void onCreate();

    public abstract void onDestroy();

    /**
     * Every token is logged, even an empty one, but only a non-empty token is stored, so an empty
     * callback never overwrites a saved token.
     */
    public void setDeviceToken(String token) {
        LLog.log("PUSH_TOKEN", token);
        if (Check.isEmpty(token)) {
            return;
        }
        L.Companion.getPreferenceComponent().setPushToken(token);
    }

    /**
     * Null or empty maps are ignored. A malformed pushData value raises JSONException, which is
     * logged and reported to the crash service rather than passed to the caller.
     */
    public static void getPushData(Map<String, String> hashMap) {
        if (hashMap != null && hashMap.size() > 0) {
            try {
                String msg = hashMap.get("pushData");
                JSONObject jsonObject = new JSONObject(msg);
                GotoModule.INSTANCE.go(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }

        }
    }

}
