// Stand-in for the Umeng push SDK (com.umeng.message.UTrack): the served one fails bytecode
// verification on the JVM. Clicks are kept in memory; nothing is sent anywhere.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/** Records what the user did with push messages. */
public class UTrack {
    private static UTrack instance;
    private final List<UMessage> clicked = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }
}
