/*
 * Abstract base for drawables that paint with one shared Paint, preset to an anti-aliased grey
 * fill; subclasses supply draw, and color, alpha and color filter changes all go to that Paint.
 */
package com.peltelor.presentation.view;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 使用Paint作为画笔的Drawable基类
 */
public abstract class PaintDrawable extends Drawable {

    protected Paint paint = new Paint();

    protected PaintDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the color or alpha.
        return PixelFormat.TRANSLUCENT;
    }


}
