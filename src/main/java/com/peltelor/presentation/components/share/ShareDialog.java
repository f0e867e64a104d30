/*
 * Bottom-anchored share dialog with one button per target platform and an optional report button.
 * The main constructor sizes and styles the window, binds every button to onClick, and records
 * which buttons take part in the entrance animation. show then schedules one staggered animator
 * per such button on a Handler, and dismiss cancels pending starts and hides those buttons again.
 * A click resolves the button to a ShareParams platform constant, stops if the needed Weibo or QQ
 * app is missing, and then either hands the platform to a ShareChooseCallBack or writes it into
 * params and starts ShareActivity.
 */
package com.peltelor.presentation.components.share;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.R;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.DeviceUtils;
import com.peltelor.presentation.utils.ViewUtils;
import com.peltelor.presentation.view.toast.ExToast;

public class ShareDialog extends Dialog {
    TextView shareWeixinCircle;
    TextView shareWeixin;
    TextView shareWeibo;
    TextView shareQq;
    TextView shareQzone;
    TextView shareWeixinMin;
    TextView reportTv;
    /**
     * Buttons animated on show, in order; animatorSets always has the same length, and index i of
     * both arrays belongs to the same button, which dismiss relies on.
     */
    TextView[] textViews;
    AnimatorSet[] animatorSets;
    ShareParams params;
    Activity activity;
    Handler handler;
    ClickReportListener reportListener;
    ShareChooseCallBack chooseCallBack;

    /**
     * params may be null only when chooseCallBack is set afterwards, as the two-argument
     * constructor does, because onClick otherwise writes the platform into params.
     */
    public ShareDialog(Activity activity, boolean isFullScreen, boolean showReport, ClickReportListener reportListener, ShareParams params) {
        super(activity, R.style.share_dialog);
        this.activity = activity;
        this.params = params;
        this.reportListener = reportListener;
        super.setContentView(LayoutInflater.from(PresentationApp.getInstance().getApplication()).inflate(R.layout.dialog_share_view, null));
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The report row adds height: 224dp with the report button, 133dp without it.
            attributes.height = ViewUtils.dp(showReport ? 224f : 133f);
            window.setAttributes(attributes);
            if (isFullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setWindowAnimations(R.style.share_win_animat);
                // Full screen also turns off dimming and cancel on an outside touch.
                applyFullScreen(true);
            } else {
                getWindow().setWindowAnimations(R.style.share_win_animat_min);
                // Below API 21 the window asks for a half-strength dim behind it and closes on a
                // tap outside.
                if (Build.VERSION.SDK_INT < 21) {
                    attributes.dimAmount = 0.5f;
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    setCanceledOnTouchOutside(true);
                }
            }
            getWindow().setGravity(Gravity.BOTTOM);
        }
        // Views are bound only after setContentView, since findViewById searches that content.
        bindViews();

        // The report button joins the animated set only when it is shown; shareWeixinMin is bound
        // and clickable but is not in this array, so it is never animated.
        if (!showReport) {
            textViews = new TextView[]{shareWeixinCircle, shareWeixin, shareWeibo, shareQq, shareQzone};
        } else {
            textViews = new TextView[]{shareWeixinCircle, shareWeixin, shareWeibo, shareQq, shareQzone, reportTv};
        }
        // Entries stay null until the first show fills them in startAnimations.
        animatorSets = new AnimatorSet[textViews.length];

    }

    public interface ClickReportListener {
        void onReport();
    }

    private void bindViews() {
        shareWeixinCircle = (TextView) findViewById(R.id.share_weixin_circle);
        shareWeixin = (TextView) findViewById(R.id.share_weixin);
        shareWeibo = (TextView) findViewById(R.id.share_weibo);
        shareQq = (TextView) findViewById(R.id.share_qq);
        shareQzone = (TextView) findViewById(R.id.share_qzone);
        reportTv = (TextView) findViewById(R.id.report_tv);
        shareWeixinMin = (TextView) findViewById(R.id.share_weixin_min);
        for (View view : new View[]{shareWeixinCircle, shareWeixin, shareWeibo, shareQq, shareQzone, reportTv, shareWeixinMin}) {
            view.setOnClickListener(this::onClick);
        }
    }

    public ShareDialog(Activity activity, boolean isFullScreen, ShareParams params) {
        this(activity, isFullScreen, false, null, params);
    }

    /**
     * Chooser mode passes null params, so onClick hands the platform to chooseCallBack and never
     * reaches ShareActivity.
     */
    public ShareDialog(Activity activity, ShareChooseCallBack chooseCallBack) {
        this(activity, false, false, null, null);
        this.chooseCallBack = chooseCallBack;
    }

    void applyFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            Window window = getWindow();
            if (window != null) {
                window.setDimAmount(0f);
            }
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Each button gets a fresh AnimatorSet from R.animator.share and becomes visible when its set
     * starts. Start times step by 50 ms from 350 ms: with six buttons the last starts at 5 * 50 +
     * 350 = 600 ms. A new Handler is created on every show.
     */
    private void startAnimations() {
        handler = new Handler();
        for (int i = 0; i < animatorSets.length; i++) {
            animatorSets[i] = (AnimatorSet) AnimatorInflater.loadAnimator(
                    getContext(), R.animator.share);
            final TextView view = textViews[i];
            animatorSets[i].setTarget(view);
            final AnimatorSet set = animatorSets[i];
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            handler.postDelayed(new Runnable() {
                public void run() {
                    set.start();
                }
            }, i * 50 + 350);
        }
    }

    @Override
    public void dismiss() {
        // Removing every pending start before dropping the handler keeps sets from starting after
        // the dialog has closed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        // Listeners are dropped and the buttons go back to INVISIBLE, so the next show can reveal
        // them again through onAnimationStart.
        for (int i = 0; i < animatorSets.length; i++) {
            if (animatorSets[i] != null) {
                animatorSets[i].removeAllListeners();
            }
            if (textViews[i] != null) {
                textViews[i].setVisibility(View.INVISIBLE);
            }
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Animations are scheduled on each show, after the window is up.
        startAnimations();
    }

    public void onClick(View v) {
        String platform = "";
        int id = v.getId();
        if (id == R.id.share_weixin) {
            platform = ShareParams.WECHAT;
        } else if (id == R.id.share_weixin_circle) {
            platform = ShareParams.WECHAT_PYQ;
        } else if (id == R.id.share_weibo) {
            platform = ShareParams.SINA;
        } else if (id == R.id.share_qq) {
            platform = ShareParams.QQ;
        } else if (id == R.id.share_qzone) {
            platform = ShareParams.QQ_ZONE;
        } else if (id == R.id.share_weixin_min) {
            platform = ShareParams.WECHAT_MIN;
        } else if (id == R.id.report_tv) {
            if (reportListener != null) {
                reportListener.onReport();
            }
            dismiss();
            return;
        }

        // A missing app returns before dismiss, leaving the dialog open so another platform can be
        // picked.
        if (!checkAppInstalled(platform)) return;

        if (chooseCallBack != null) {
            chooseCallBack.onChoose(platform);
        } else {
            params.platform = platform;
            // An empty platform here ends in a NullPointerException instead of starting
            // ShareActivity.
            if (Check.isEmpty(params.platform)) {
                throw new NullPointerException("platform is null");
            }
            ShareActivity.start(activity, ShareActivity.class, params);
        }
        dismiss();
    }

    /**
     * Checks an installed app only for Weibo (package com.sina.weibo) and for QQ and Qzone
     * (com.tencent.mobileqq); every other platform passes. On failure a long toast is posted to
     * the UI thread and false is returned.
     */
    private boolean checkAppInstalled(String platform) {
        if (platform.equals(ShareParams.SINA) && !DeviceUtils.isAppInstalled(activity, "com.sina.weibo")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExToast.makeText("请先安装微博", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        } else if ((platform.equals(ShareParams.QQ) || platform.equals(ShareParams.QQ_ZONE)) && !DeviceUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExToast.makeText("请安装QQ", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }
}
