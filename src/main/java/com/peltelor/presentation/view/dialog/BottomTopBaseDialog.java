/*
 * Shared base for dialogs that animate from an edge: playInAnimation and playOutAnimation run a
 * view animation on the inherited animateView and, when a content view is set, the subclass's
 * animator set on it, both for the same duration. Listeners on the view animations raise
 * inAnimating and outAnimating while they run, and during that time touches are swallowed and back
 * presses ignored. The out path closes the dialog through superDismiss once the view animation
 * ends. The self type T lets the setters chain and return the subclass.
 */
package com.peltelor.presentation.view.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.peltelor.presentation.view.dialog.dialogLibrary.BaseAnimatorSet;
import com.peltelor.presentation.view.dialog.widget.base.AbsBaseDialog;

/**
 * 底部或顶部弹出框的基类
 */
public abstract class BottomTopBaseDialog<T extends BottomTopBaseDialog<T>> extends AbsBaseDialog<T> {

    //view animated by the in/out animator sets
    protected View contentView;

    protected boolean inAnimating;
    protected boolean outAnimating;
    /**
     * Milliseconds, shared by both view animations and both animator sets.
     */
    protected long duration = 350;

    /**
     * Padding values are only stored here; subclasses apply them, as BottomBaseDialog does in
     * onStart.
     */
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;

    protected Animation inAnimation;
    protected Animation outAnimation;

    private BaseAnimatorSet inAnimatorSet;
    private BaseAnimatorSet outAnimatorSet;


    public BottomTopBaseDialog(Context context) {
        super(context);
    }

    public T setDuration(long duration) {
        this.duration = duration;
        return (T) this;
    }

    public T setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        return (T) this;
    }

    /**
     * plays the in animation on the dialog view and the in animator set on the content view
     */
    protected void playInAnimation() {
        if (inAnimation != null) {
            inAnimation.setDuration(duration);
            // The listener is replaced on each play, so repeated opens do not stack listeners.
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    inAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animateView.startAnimation(inAnimation);
        }

        if (contentView != null) {
            if (getInAnimator() != null) {
                inAnimatorSet = getInAnimator();
            }
            inAnimatorSet.duration(duration).playOn(contentView);
        }
    }

    /**
     * plays the out animation on the dialog view and dismisses when it ends
     */
    protected void playOutAnimation() {
        if (outAnimation != null) {
            outAnimation.setDuration(duration);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    outAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    outAnimating = false;
                    superDismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animateView.startAnimation(outAnimation);
        } else {
            // With no out animation the dialog closes at once, though the content view's out
            // animator set is still started.
            superDismiss();
        }

        if (contentView != null) {
            if (getOutAnimator() != null) {
                outAnimatorSet = getOutAnimator();
            }
            outAnimatorSet.duration(duration).playOn(contentView);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (outAnimating || inAnimating) {
            // Returning true consumes the event, so nothing inside the dialog reacts
            // mid-animation.
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        if (outAnimating || inAnimating) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Subclasses may create these lazily; the returned set is stored and played on each open or
     * close.
     */
    protected abstract BaseAnimatorSet getInAnimator();

    protected abstract BaseAnimatorSet getOutAnimator();
}
