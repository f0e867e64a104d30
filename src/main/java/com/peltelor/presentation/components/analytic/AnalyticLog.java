/*
 * Keeps one process-wide, lazily created list of AnalyticItem records, using double-checked
 * locking on a volatile field. Items are appended, read through the live list, cleared, or written
 * one per line to LLog under TAG.
 */
package com.peltelor.presentation.components.analytic;

import com.peltelor.presentation.components.LLog;

import java.util.ArrayList;
import java.util.Map;

public class AnalyticLog {

    public static final String TAG = "TAG_AnalyticLog";
    private static volatile AnalyticLog instance;

    public static AnalyticLog getInstance() {
        if (instance == null) {
            synchronized (AnalyticLog.class) {
                if (instance == null) {
                    instance = new AnalyticLog();
                }
            }
        }
        return instance;
    }

    private AnalyticLog() {
    }

    /**
     * The list is not synchronised, and getItems hands callers this same list.
     */
    ArrayList<AnalyticItem> items = new ArrayList<>();

    public void addItem(String platform, String event, Map<String, String> properties) {
        items.add(new AnalyticItem(platform, event, properties));
    }

    public ArrayList<AnalyticItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void dump() {
        for (int i = 0; i < items.size(); i++) {
            // Items with a disableReason produce empty log lines.
            LLog.log(TAG, items.get(i).toString());
        }
    }

}
