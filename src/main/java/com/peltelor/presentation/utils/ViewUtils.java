package com.peltelor.presentation.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;

import com.peltelor.presentation.PresentationApp;

/**
 * Sizes in dp and px, the screen size, the clipboard and the keyboard.
 */
public class ViewUtils {

    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Adds child over the whole of parent. */
    public static void addView(ViewGroup parent, View child) {
        parent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the text on the clipboard, replacing what was there. */
    public static void copyToClipboard(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The clipboard's text, "" when there is none; the clipboard is emptied so the same text is
     * not taken twice.
     */
    public static String getClipContentWithRemove() {
        ClipboardManager cm = clipboard();
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(PresentationApp.getInstance().getApplication());
        cm.setPrimaryClip(ClipData.newPlainText("text", ""));
        return text == null ? "" : text.toString();
    }

    /** Clips the view to a rounded rectangle of the given corner radius in px. */
    public static void setCorner(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /** Shows the soft keyboard for the view (focusing it), or hides it. */
    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) PresentationApp.getInstance().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
