/*
 * Holds one recorded analytics event, with its platform, name and properties, and prints it as one
 * line of comma-joined "key*value" pairs.
 */
package com.peltelor.presentation.components.analytic;

import android.text.TextUtils;

import com.peltelor.presentation.utils.Check;

import java.util.Map;

public class AnalyticItem {
    String platform;
    String event;
    Map<String, String> properties;
    String disableReason;

    public AnalyticItem(String platform, String event, Map<String, String> properties) {
        this.platform = platform;
        this.event = event;
        this.properties = properties;
    }

    /**
     * Puts uid, time and isReal first, then the rest, and cuts the trailing comma. Example:
     * {from=home, uid=7} gives "uid*7,from*home".
     */
    public String propertiesToString() {
        if (Check.isEmpty(properties)) {
            return "";
        }

        String str = "";
        if (properties.containsKey(Events.UID)) {
            str += Events.UID + "*" + properties.get(Events.UID) + ",";
        }
        if (properties.containsKey(Events.TIME)) {
            str += Events.TIME + "*" + properties.get(Events.TIME) + ",";
        }
        if (properties.containsKey(Events.IS_REAL)) {
            str += Events.IS_REAL + "*" + properties.get(Events.IS_REAL) + ",";
        }
        for (String key : properties.keySet()) {
            if (!key.equals(Events.UID) && !key.equals(Events.TIME) && !key.equals(Events.IS_REAL)) {
                str += key + "*" + properties.get(key) + ",";
            }
        }
        return str.substring(0, str.length() - 1);
    }

    @Override
    public String toString() {

        // Any non-empty disableReason makes the item print as an empty string.
        if (TextUtils.isEmpty(disableReason)) {
            String propertiesStr = propertiesToString();
            // With empty properties the line ends in a comma, as in "platform*p,event*e,".
            return "platform*" + platform
                    + "," + "event*" + event
                    + "," + propertiesStr;
        } else {
            return "";
        }
    }


}
