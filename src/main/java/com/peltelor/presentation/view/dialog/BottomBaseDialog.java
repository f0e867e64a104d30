/*
 * Bottom sheet dialog: the inherited container fills the window and pins its child to the bottom,
 * and the dialog view slides up from one own height below its place, then back down on close.
 * Opening plays when the dialog attaches to its window, and dismiss is rerouted into the out
 * animation, which closes the dialog when it ends. An optional content view also gets lazily
 * built, cached scale animator sets.
 */
package com.peltelor.presentation.view.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.peltelor.presentation.view.dialog.dialogLibrary.BaseAnimatorSet;

/**
 * 底部弹出框的基类
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BottomTopBaseDialog<T> {

    private BaseAnimatorSet inAnimatorSet;
    private BaseAnimatorSet outAnimatorSet;

    public BottomBaseDialog(Context context, View contentView) {
        super(context);

        this.contentView = contentView;

        // Y runs from 1.0 to 0.0 of the view's own height, so the view starts fully below its
        // final spot; the out animation runs the reverse.
        inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
    }

    public BottomBaseDialog(Context context) {
        // With a null content view no animator sets are played; only the slide runs.
        this(context, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        containerLayout.setGravity(Gravity.BOTTOM);
        getWindow().setGravity(Gravity.BOTTOM);

        // Padding from setPadding is applied on each start, so it must be set before show to
        // affect that opening.
        containerLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playInAnimation();
    }

    @Override
    public void dismiss() {
        // No super call here; the real close happens when the out animation ends.
        playOutAnimation();
    }

    @Override
    protected BaseAnimatorSet getInAnimator() {
        if (inAnimatorSet == null) {
            inAnimatorSet = new WindowInAs();
        }

        return inAnimatorSet;
    }

    @Override
    protected BaseAnimatorSet getOutAnimator() {
        if (outAnimatorSet == null) {
            outAnimatorSet = new WindowOutAs();
        }

        return outAnimatorSet;
    }

    /**
     * AnimatorSet for dialog in
     */
    private class WindowInAs extends BaseAnimatorSet {

        @Override
        public void setAnimation(View view) {
            // Shrinks the content view from full size to 90 percent while the dialog opens;
            // WindowOutAs grows it back on close.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);

            animatorSet.playTogether(scaleX, scaleY);
        }
    }

    /**
     * AnimatorSet for dialog out
     */
    private class WindowOutAs extends BaseAnimatorSet {

        @Override
        public void setAnimation(View view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);

            animatorSet.playTogether(scaleX, scaleY);
        }
    }
}
