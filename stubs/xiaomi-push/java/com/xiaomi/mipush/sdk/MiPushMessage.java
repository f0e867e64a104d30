// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage), which cannot be had here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One push message: its content, whom it was addressed to, and the app's own extras. */
public class MiPushMessage implements Serializable {
    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;
    private final HashMap<String, String> extra;

    /** For tests: a message addressed by topic, alias or user account (the others null). */
    public MiPushMessage(String content, String topic, String alias, String userAccount, Map<String, String> extra) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.userAccount = userAccount;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
