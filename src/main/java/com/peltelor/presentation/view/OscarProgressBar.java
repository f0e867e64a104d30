/*
 * Progress bar that adds no behavior: its constructors chain to the three-argument one with a zero
 * default style, and onDraw only calls the parent, keeping the parent's synchronized modifier.
 */
package com.peltelor.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class OscarProgressBar extends ProgressBar {
    public OscarProgressBar(Context context) {
        this(context, null);
    }

    public OscarProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OscarProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
