/*
 * A divider built from an inflated layout holding one view, whose margins, height, width and color
 * come from XML attributes. The constructor inflates the layout and reads the attributes only when
 * some are given, then applies them to the line's layout params. A line made in code keeps the
 * layout's defaults.
 */
package com.peltelor.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.peltelor.presentation.R;

public class XLine extends RelativeLayout {
    View line;
    private Context context;
    private int lineHeight;
    @ColorInt
    private int lineColor;
    private int leftMargin;
    private int rightMargin;
    private int lineWidth;

    public XLine(Context context) {
        this(context, null);
    }

    public XLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public XLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.x_line, this);
        line = findViewById(R.id.x_line);

        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLine);
        // The 14 defaults are raw pixels, since getDimension returns its default value
        // unconverted.
        leftMargin = (int) typedArray.getDimension(R.styleable.XLine_line_l_margin, 14f);
        rightMargin = (int) typedArray.getDimension(R.styleable.XLine_line_r_margin, 14f);

        lineColor = typedArray.getColor(R.styleable.XLine_line_color, getResources().getColor(R.color.line));
        // Defaults to 1 pixel high; a width of -1 means no fixed width, so the line spans the
        // container minus its margins.
        lineHeight = typedArray.getDimensionPixelOffset(R.styleable.XLine_line_height, 1);
        lineWidth = typedArray.getDimensionPixelOffset(R.styleable.XLine_line_width, -1);
        applyLayout();
    }

    private void applyLayout() {
        LayoutParams layoutParams = (LayoutParams) line.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.height = lineHeight;

        // A fixed width overrides the margins: they are zeroed and the container centers the line
        // horizontally, so a 40 pixel line sits in the middle whatever margins were set.
        if(lineWidth!=-1){
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.width = lineWidth;
            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        line.setLayoutParams(layoutParams);

        line.setBackgroundColor(lineColor);
    }

}
