/*
 * Base for dialogs whose view animates in and out: onStart shows mDialogView and plays the
 * modal-in set, while cancel and dismissWithAnimation play the modal-out set instead of closing at
 * once. When that set ends, its listener hides the view and then runs the platform cancel or
 * dismiss, chosen by mCloseFromCancel. Subclasses must assign mDialogView before the dialog
 * starts.
 */
package com.peltelor.presentation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.peltelor.presentation.R;

public class BaseDialog extends Dialog implements View.OnClickListener {
    public View mDialogView;

    protected AnimationSet mModalInAnim;
    protected AnimationSet mModalOutAnim;
    protected Animation mOverlayOutAnim;
    /**
     * Set by dismissWithAnimation and read when the out animation ends, to choose between cancel,
     * which also notifies cancel listeners, and plain dismiss.
     */
    protected boolean mCloseFromCancel;


    public BaseDialog(Context context) {
        super(context, R.style.alert_dialog);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // Both anim resources must have a set as their root, or these casts throw.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                // Posting runs the real close in a later pass of the view's message queue rather
                // than inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calling super skips the overridden cancel, which would only restart
                            // the out animation.
                            BaseDialog.super.cancel();
                        } else {
                            BaseDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Over the 500 ms run, interpolatedTime 0.25 gives window alpha 0.75 and 1.0 gives
                // 0.
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(500);
    }


    protected void changeAlertType(boolean b) {
    }

    @Override
    protected void onStart() {
        // A close animation left the view GONE; a dialog shown again must show it.
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        // A back press on this cancelable dialog arrives here, so the dialog animates out before
        // the real cancel.
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked async-ly after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    public void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {


    }
}
