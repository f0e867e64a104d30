/*
 * A title bar with a back button, a title and a right-hand text action, all inflated from one
 * layout. The constructors that take an AttributeSet read attributes into fields, and
 * onFinishInflate applies them to the child views, so they take effect when the bar is inflated
 * from XML. Clicks on either button first pass the view and 400 to Check.debounce, then go to the
 * registered listener. Without a left listener, the back button finishes the current activity
 * reported by the activity monitor.
 */
package com.peltelor.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.peltelor.presentation.R;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.ViewUtils;

/**
 * 通用标题栏
 */
public class XTitleBar extends RelativeLayout {

    /**
     * Attribute values held between readAttributes and applyAttributes; setTitle and
     * setRightViewText later write to the views directly and leave these fields as they are.
     */
    private String title;
    private String rightText;
    @ColorInt
    private int rightTextColor;
    private Drawable rightDrawable;
    private float rightTextSize;
    private boolean rightVisible;
    private TextView titleView;
    private TextView rightView;
    private ImageButton backButton;
    private RightViewClickListener rightClickListener;
    private LeftViewClickListener leftClickListener;
    private View rootView;

    public XTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        readAttributes(context, attrs);
    }

    public XTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        readAttributes(context, attrs);
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.x_title_bar, this);
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        rightView = rootView.findViewById(R.id.tv_save);

        backButton.setOnClickListener(this::onBackClicked);
        rightView.setOnClickListener(this::onSaveClicked);
    }

    private void onBackClicked(View view) {
        Check.debounce(view, 400);

        if (leftClickListener != null) {
            leftClickListener.onClick();
        } else {
            // Fallback: finishes whatever activity the monitor reports as current, skipping null
            // or one already finishing, so a second press does not finish it again.
            Activity  activity = L.Companion.getActivityMonitorComponent().currentActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

    }

    private void onSaveClicked(View view) {
        Check.debounce(view, 400);
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        try {
            title = typedArray.getString(R.styleable.XTitleBar_title);
            // The right view is shown unless the attribute says otherwise; a text size of 0 means
            // keep the layout's size.
            rightVisible = typedArray.getBoolean(R.styleable.XTitleBar_showRightView, true);
            rightTextSize = typedArray.getDimension(R.styleable.XTitleBar_rightTextSize, 0);
            rightText = typedArray.getString(R.styleable.XTitleBar_rightViewText);
            // An unset color falls back to the colorPrimary resource.
            rightTextColor = typedArray.getColor(R.styleable.XTitleBar_rightTextColor, getResources().getColor(R.color.colorPrimary));
            rightDrawable = typedArray.getDrawable(R.styleable.XTitleBar_rightTextDrawable);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyAttributes();
    }

    private void applyAttributes() {
        titleView.setText(title);
        rightView.setVisibility(rightVisible ? VISIBLE : GONE);
        // getDimension gives pixels, which go through ViewUtils.px2dp before setTextSize, whose
        // single-argument form reads its value as sp.
        if (rightTextSize > 0) rightView.setTextSize(ViewUtils.px2dp((int) rightTextSize));
        // A color of 0, fully transparent, is treated as unset and leaves the layout's color.
        if (rightTextColor != 0) {
            rightView.setTextColor(rightTextColor);
        }
        // Null or empty text keeps whatever the layout defines for the right view.
        if (Check.isNotEmpty(rightText)) {
            rightView.setText(rightText);
        }
        if (rightDrawable != null) {
            rightView.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
        }
    }

    public void setRightBarVisiable(boolean visiable) {
        rightVisible = visiable;
        rightView.setVisibility(rightVisible ? VISIBLE : GONE);
    }


    /**
     * Writes the view only; the title field keeps the XML value.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightViewText(String text) {
        rightView.setText(text);
    }

    public void setRightViewClickListener(RightViewClickListener listener) {
        rightClickListener = listener;
    }

    public void setLeftViewClickListener(LeftViewClickListener listener) {
        leftClickListener = listener;
    }

    public interface RightViewClickListener {
        void onClick();
    }

    public interface LeftViewClickListener {
        void onClick();
    }

}
