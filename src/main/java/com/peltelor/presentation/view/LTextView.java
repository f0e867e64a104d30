/*
 * A text view whose background is rebuilt as a new BgTextDrawable each time the corner radius or
 * the fill and outline colours change. The three values are kept in fields so that each setter
 * keeps what the other one set.
 */
package com.peltelor.presentation.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.message.presentation.view.BgTextDrawable;

/**
 * A TextView that can draw its own rounded background: setRadius and setSolidAndStrokeColor
 * give it a filled, outlined BgTextDrawable.
 */
public class LTextView extends AppCompatTextView {

    /**
     * Each value starts at 0, and that 0 is what a rebuild passes on until its setter has run.
     */
    private int radius;
    private int solidColor;
    private int strokeColor;

    public LTextView(Context context) {
        this(context, null);
    }

    public LTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Corner radius in px. */
    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    public void setSolidAndStrokeColor(int solidColor, int strokeColor) {
        this.solidColor = solidColor;
        this.strokeColor = strokeColor;
        updateBackground();
    }

    private void updateBackground() {
        // The outline is about one density unit thick and never thinner than 1 px: density 2.75
        // rounds to 3 px, and 0.75 gives 1 px.
        int strokeWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        setBackground(new BgTextDrawable(0, strokeWidth, strokeColor, solidColor, radius));
    }
}
