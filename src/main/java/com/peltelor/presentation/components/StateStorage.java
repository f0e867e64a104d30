/*
 * Wraps one private SharedPreferences file with typed reads that supply fallback values and
 * single-key writes. Each put opens its own editor and calls apply, so later reads see the change
 * at once while the disk write happens in the background. Several puts are therefore separate
 * edits, not one batch. The file name is fixed for each instance at construction, and
 * PresentationApp must already hold its application by then.
 */
package com.peltelor.presentation.components;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltelor.presentation.PresentationApp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StateStorage {
    /**
     * Read only when the no-argument constructor runs, so changing it affects storages created
     * afterwards, not existing ones.
     */
    public static String DEFAULT_NAME = "short_video";

    private SharedPreferences prefs;

    public StateStorage() {
        this(DEFAULT_NAME);
    }

    public StateStorage(String prefsName) {
        // Instances built with the same name get the same SharedPreferences object from the
        // Context, so writes through one are visible to the others.
        prefs = PresentationApp.getInstance().getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public float getFloat(String key) {
        // Unlike the other one-argument getters, a missing float reads as 1 rather than 0.
        return prefs.getFloat(key, 1);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }


    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public String getString(String key, @Nullable String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key) {
        // A missing string reads as "" rather than null; use the two-argument form with a null
        // default to detect absence.
        return prefs.getString(key, "");
    }

    public Set<String> getStringSet(String key, @Nullable Set<String> defaultValues) {
        return prefs.getStringSet(key, defaultValues);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Returns a raw editor for batching several changes; nothing is saved until the caller applies
     * or commits it.
     */
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public Set<String> getStringSet(String key) {
        // Falls back to a fresh empty HashSet, so a missing key never yields null.
        return prefs.getStringSet(key, new HashSet<>());
    }

    public void putStringSet(String key, Set<String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putStringSetAlt(String key, Set<String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    public void putString(String key, @NonNull String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void commit() {
        // Opens a new editor and commits it synchronously on the calling thread; the editor holds
        // no changes of its own.
        prefs.edit().commit();
    }
}
