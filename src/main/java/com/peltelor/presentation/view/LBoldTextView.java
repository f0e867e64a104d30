/*
 * Text view that draws its text with the paint's fake-bold flag and without extra font padding, so
 * any font gets a synthetic bold weight and the text sits tighter in its bounds.
 */
package com.peltelor.presentation.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LBoldTextView extends AppCompatTextView {

    public LBoldTextView(Context context) {
        this(context, null);
    }

    public LBoldTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextPaint textPaint = getPaint();
        textPaint.setFakeBoldText(true);
        setIncludeFontPadding(false);
    }


}
