package com.peltelor.presentation.view.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog over the whole window with a transparent background. Its view, from
 * createContentView, sits in containerLayout (centred) and is the animateView that subclasses
 * animate.
 */
public abstract class AbsBaseDialog<T extends AbsBaseDialog<T>> extends Dialog {

    protected LinearLayout containerLayout;
    protected View animateView;

    public AbsBaseDialog(Context context) {
        super(context);
    }

    public abstract View createContentView();

    public ViewGroup.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Runs once the view is in place. */
    public void onPrepare() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setGravity(Gravity.CENTER);
        animateView = createContentView();
        containerLayout.addView(animateView, createLayoutParams());
        setContentView(containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        onPrepare();
    }

    /** Closes the dialog at once, passing over a subclass's dismiss animation. */
    public void superDismiss() {
        super.dismiss();
    }
}
