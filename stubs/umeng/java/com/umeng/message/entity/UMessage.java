// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): the served one fails bytecode
// verification on the JVM.
package com.umeng.message.entity;

import java.util.Map;

/** One push message: the notification texts, the layout it asks for, and the app's own extras. */
public class UMessage {
    public String title;
    public String text;
    public String ticker;
    /** Which notification layout the app should build; 0 is the SDK's default layout. */
    public int builder_id;
    public Map<String, String> extra;
}
