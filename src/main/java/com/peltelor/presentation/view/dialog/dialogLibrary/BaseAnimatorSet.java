package com.peltelor.presentation.view.dialog.dialogLibrary;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation on a view: subclasses put their animators into animatorSet in setAnimation,
 * playOn runs them over duration ms.
 */
public abstract class BaseAnimatorSet {

    protected AnimatorSet animatorSet = new AnimatorSet();
    protected long duration = 500;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Starts a fresh run on the view. */
    public void playOn(View view) {
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
