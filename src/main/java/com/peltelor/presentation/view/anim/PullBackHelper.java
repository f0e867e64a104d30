/*
 * Records a thumbnail's screen bounds into an Intent, then on the opened page grows the target
 * view from those bounds to full size while a black background fades in, and on close shrinks it
 * back onto the bounds while the background fades out. The launching side calls putAnimInfo; the
 * opened side calls attach or createFromIntent, then startEnterAnimation. attach also installs a
 * drag callback on PullBackLayout, so dragging scales and dims the view and a drag past the
 * threshold ends in startExitAnimation. animInfo, targetView and background are shared by the
 * enter, drag and exit paths, and the Runnable setters must run before the animation that reads
 * them starts.
 */
package com.peltelor.presentation.view.anim;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 下拉回弹 + 转场动画 + 裁剪播放器辅助类
 */
public final class PullBackHelper {
    /**
     * Duration in milliseconds shared by the enter, exit, background-fade and clip animators, so
     * all of them finish together.
     */
    private static final long ANIM_DURATION = 400;

    /**
     * Its alpha follows the drag progress and the fades; attach installs it on the layout, while
     * createFromIntent only creates it.
     */
    private Drawable background;

    /**
     * 0 means unset: startExitAnimation then takes the target view's current width/height once and
     * keeps that value for later exits.
     */
    private float aspectRatio = 0;
    /**
     * Chooses which side of the content fills the view in startExitAnimation: width when true,
     * height when false.
     */
    private boolean landscape = false;

    /**
     * 开场动画Action,在可控页开场动画执行完成之后执行
     */
    private Runnable openEndAction;

    /**
     * 关闭操作
     */
    private Runnable closeAction;

    /**
     * Written by putAnimInfo and read by attach and createFromIntent, so both sides of the
     * transition must use this key.
     */
    private static final String EXTRA_KEY = "pullback_ext";
    private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * 记录缩略图大小与位置信息的数据类
     */
    public static class AnimInfo implements Parcelable {
        /**
         * Screen coordinates taken from getLocationOnScreen, not coordinates relative to a parent.
         */
        public int left, top;
        public int width, height;

        public static final Creator<AnimInfo> CREATOR = new Creator<AnimInfo>() {
            @Override
            public AnimInfo createFromParcel(Parcel in) {
                return new AnimInfo(in);
            }

            @Override
            public AnimInfo[] newArray(int size) {
                return new AnimInfo[size];
            }
        };

        /**
         * Float division, so a thumbnail of 160x90 gives about 1.78; a zero height gives infinity
         * or NaN.
         */
        float getAspectRatio() {
            return width / (float) height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in AnimInfo(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        AnimInfo() {
        }

        AnimInfo(Parcel in) {
            left = in.readInt();
            top = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }
    }

    /**
     * 为{@code Intent}设置动画信息
     *
     * @param intent Intent
     * @param target 缩略图View
     */
    public static void putAnimInfo(@NonNull Intent intent, @NonNull View target) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);

        AnimInfo info = new AnimInfo();
        info.left = location[0];
        info.top = location[1];
        info.width = target.getWidth();
        info.height = target.getHeight();

        intent.putExtra(EXTRA_KEY, info);
    }

    /**
     * 为{@link PullBackLayout} 配置转场效果
     *
     * @param intent Intent
     * @param layout PullBackLayout根布局
     * @param child  可控页
     */
    @NonNull
    public static PullBackHelper attach(@NonNull Intent intent, @NonNull PullBackLayout layout,
                                        @NonNull View child) {
        // null when the page was started without putAnimInfo; drag is then switched off,
        // startEnterAnimation does nothing and startExitAnimation only runs closeAction.
        AnimInfo info = intent.getParcelableExtra(EXTRA_KEY);
        PullBackHelper helper = new PullBackHelper();
        helper.background = new ColorDrawable(Color.BLACK);
        // Installed before the null check, so the page gets the black background even when there
        // is no transition.
        layout.setBackgroundDrawable(helper.background);
        if (info == null) {
            layout.setEnable(false);
            return helper;
        }
        helper.animInfo = info;
        helper.targetView = child;
        layout.setCallback(helper.dragCallback);
        return helper;
    }

    @NonNull
    public static PullBackHelper createFromIntent(@NonNull Intent intent, @NonNull View child) {
        // Does not touch any layout or install a drag callback; animInfo may be null here, and
        // hasAnimInfo reports it.
        AnimInfo info = intent.getParcelableExtra(EXTRA_KEY);
        PullBackHelper helper = new PullBackHelper();
        helper.background = new ColorDrawable(Color.BLACK);
        helper.animInfo = info;
        helper.targetView = child;
        return helper;
    }

    public void startEnterAnimation() {
        if (animInfo == null) {
            return;
        }
        // Deferred to pre-draw so the view has its laid-out size and screen position; the listener
        // removes itself, so the animation runs once.
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                runEnterAnimation(targetView);
                return true;
            }
        });
    }

    /**
     * Read when the enter animation starts, so it must be set before that pre-draw pass.
     */
    public void setOpenEndAction(@NonNull Runnable openEndAction) {
        this.openEndAction = openEndAction;
    }

    /**
     * Runs at the end of the exit animation, or at once when there is no animInfo.
     */
    public void setCloseAction(@Nullable Runnable closeAction) {
        this.closeAction = closeAction;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setDelegateView(IDelegateView delegateView) {
        this.delegateView = delegateView;
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public AnimInfo getAnimInfo() {
        return animInfo;
    }

    private View targetView;
    private AnimInfo animInfo;
    IDelegateView delegateView;
    OnDragListener dragListener;
    /**
     * Receives drag events from PullBackLayout and maps them onto targetView and background;
     * attach installs it only when animInfo exists.
     */
    private PullBackLayout.Callback dragCallback = new PullBackLayout.Callback() {
        private float startX;
        private float startY;

        @Override
        public void onDragStart(MotionEvent lastEvent) {
            startX = lastEvent.getRawX();
            startY = lastEvent.getRawY();
            if (dragListener != null) {
                dragListener.onDragStateChanged(true);
            }
        }

        @Override
        public void onDragProgress(int left, int top, float progress) {
            // progress is the larger of the horizontal and vertical drag fractions; e.g. 0.25
            // gives scale 0.75, alpha (int)(255*0.75)=191, and with left=200 a translationX of
            // 150.
            if (progress > 0) {
                float scale = 1 - progress;
                background.setAlpha((int) (255 * Math.abs(scale)));
                targetView.setScaleX(scale);
                targetView.setScaleY(scale);
                //斜向下滑动
                targetView.setTranslationX(left - left * progress);
                targetView.setTranslationY(top - top * progress);
            } else {
                background.setAlpha(255);
                targetView.setScaleX(1);
                targetView.setScaleY(1);
                targetView.setTranslationX(0);
                targetView.setTranslationY(0);
            }

        }

        @Override
        public void onDragRestored() {
            // Only translation is reset here; scale and alpha return through onDragProgress while
            // the layout settles the child back to 0,0.
            targetView.setTranslationX(0);
            targetView.setTranslationY(0);
            if (dragListener != null) {
                dragListener.onDragStateChanged(false);
            }
        }

        @Override
        public void onDragDismissed() {
            // The listener hears of the dismissal before the exit animation begins.
            if (dragListener != null) {
                dragListener.onDismissed();
            }
            startExitAnimation();
        }
    };

    /**
     * 裁剪可控页画面的代理
     */
    public interface IDelegateView {
        /**
         * 可控页裁剪画面
         *
         * @param clipRect clipRect
         */
        void setClipRect(Rect clipRect);
    }

    /**
     * 拖拽时监控接口
     */
    public interface OnDragListener {

        /**
         * 拖拽达到关闭条件时回调，在关闭动画开始前调用
         */
        void onDismissed();

        /**
         * 拖拽状态变化回调
         *
         * @param dragState true 拖拽中，false 拖拽停止
         */
        void onDragStateChanged(boolean dragState);
    }

    /**
     * @param targetView targetView
     */
    private void runEnterAnimation(View targetView) {
        //  计算 targetView 新位置与大小
        final float widthScale = animInfo.width / (float) this.targetView.getWidth();
        // Scales that shrink the full view to the thumbnail; e.g. thumbnail width 200 and view
        // width 1000 give 0.2.
        final float heightScale = animInfo.height / (float) this.targetView.getHeight();

        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        final int leftDelta = animInfo.left - location[0];
        final int topDelta = animInfo.top - location[1];

        // 执行动画
        targetView.setPivotX(0);
        // With the pivot at the top-left corner, scaling keeps that corner fixed, so the
        // translation deltas place it exactly on the thumbnail's corner.
        targetView.setPivotY(0);
        targetView.setScaleX(widthScale);
        targetView.setScaleY(heightScale);
        targetView.setTranslationX(leftDelta);
        targetView.setTranslationY(topDelta);

        // Animates back to identity scale and zero translation, then runs openEndAction.
        targetView.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1)
                .translationX(0).translationY(0).setInterpolator(INTERPOLATOR)
                .withEndAction(openEndAction);

        // Fades the background in from transparent over the same duration.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(background, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    public boolean hasAnimInfo() {
        return animInfo != null;
    }

    public void startExitAnimation() {
        if (animInfo == null) {
            if (closeAction != null) {
                closeAction.run();
            }
            return;
        }

        // Falls back to the view's own ratio, so content is treated as filling the view.
        if (aspectRatio == 0) {
            aspectRatio = targetView.getWidth() / (float) targetView.getHeight();
        }

        int[] screenXY = new int[2];
        targetView.getLocationOnScreen(screenXY);
        int targetViewW = targetView.getWidth();
        int targetViewH = targetView.getHeight();
        int contentWidth;
        int contentHeight;
        // Landscape: content spans the view width and its height follows from the ratio; portrait:
        // it spans the height. E.g. a 1920x1080 view with ratio 16/9 gives content 1920x1080.
        if (landscape) {
            contentHeight = (int) (targetViewW / aspectRatio);
            contentWidth = targetViewW;
        } else {
            contentHeight = targetView.getHeight();
            contentWidth = (int) (targetViewH * aspectRatio);
        }
        // The thumbnail position minus the view's current screen position, plus its current
        // translation, gives the absolute translation that puts the view over the thumbnail.
        int dragLeft = animInfo.left - screenXY[0] + (int) targetView.getTranslationX();
        int dragTop = animInfo.top - screenXY[1] + (int) targetView.getTranslationY();
        float zoomW = animInfo.width / (float) contentWidth;
        float zoomH = animInfo.height / (float) contentHeight;
        int gapY = 0, gapX = 0;
        float scale = 1;
        // A thumbnail wider than the content fits by width. E.g. thumbnail 400x200 and
        // content/view 1920x1080: zoomW≈0.2083, 200/0.2083=960, so gapY=(1080-960)/2=60 and
        // scale≈0.2083; otherwise it fits by height and gapX is used.
        if (animInfo.getAspectRatio() > aspectRatio) {
            gapY = (targetViewH - (int) (animInfo.height / zoomW)) / 2;
            scale = animInfo.width / (float) contentWidth;
        } else {
            gapX = (targetViewW - (int) (animInfo.width / zoomH)) / 2;
            scale = animInfo.height / (float) contentHeight;
        }
        // The scaled gap is subtracted so that the cropped region, not the view edge, lands on the
        // thumbnail.
        dragLeft = ((int) (dragLeft - gapX * scale));
        dragTop = (int) (dragTop - gapY * scale);
        // When gapY is 0 (including when both gaps are 0), only the vertical offset of content
        // inside the view is applied; the horizontal one is applied only when gapY is nonzero and
        // gapX is 0.
        if (gapY == 0) {
            dragTop = (int) (dragTop - (targetViewH - contentHeight) / 2 * scale);
        } else if (gapX == 0) {
            dragLeft = (int) (dragLeft - (targetViewW - contentWidth) / 2 * scale);
        }
        // closeAction runs when the view reaches the thumbnail.
        targetView.animate().setDuration(ANIM_DURATION).scaleX(scale).scaleY(scale).translationY(dragTop).translationX(dragLeft)
                .withEndAction(closeAction);
        // With one value, the fade starts from the background's current alpha, so a partly dimmed
        // drag continues smoothly to 0.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(background, "alpha", 0);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
        // The crop grows from nothing to the full gaps during the flight, so the view ends showing
        // the thumbnail's aspect.
        if (delegateView != null) {
            final int finalGapX = gapX;
            final int finalGapY = gapY;
            final int finalTargetViewH = targetViewH;
            final int finalTargetViewW = targetViewW;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(ANIM_DURATION);
            valueAnimator.addUpdateListener(animation -> updateClipRect(finalGapX, finalGapY, finalTargetViewW, finalTargetViewH, animation));
            valueAnimator.start();
        }
    }

    /**
     * The animated value runs from 0 to 1; e.g. gapY 60 at 0.5 clips 30 pixels from the top and
     * from the bottom.
     */
    private void updateClipRect(int finalGapX, int finalGapY, int finalTargetViewW, int finalTargetViewH, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        float gapX = finalGapX * scale;
        float gapY = finalGapY * scale;
        Rect clipRect = new Rect((int) gapX, (int) gapY, (int) (finalTargetViewW - gapX),
                (int) (finalTargetViewH - gapY));
        delegateView.setClipRect(clipRect);
    }

    /**
     * 视频宽高比
     * <p>
     * 仅用于配置飞走动画
     *
     * @param ratio 宽高比
     */
    public void setAspectRatio(float ratio) {
        // Passing 0 makes startExitAnimation compute the ratio from the view again.
        aspectRatio = ratio;
    }

    /**
     * 设置是否是横屏
     *
     * @param landscape true 横屏 ， false 竖屏
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * 重新设置目标View的位置、大小信息
     *
     * @param endFrom endFrom
     */
    public void captureTarget(@Nullable View endFrom) {
        // Overwrites the existing animInfo so the exit flies to this view; animInfo must already
        // be non-null, or this throws NullPointerException.
        if (endFrom == null) {
            return;
        }
        int[] location = new int[2];
        endFrom.getLocationOnScreen(location);
        animInfo.left = location[0];
        animInfo.top = location[1];
        animInfo.width = endFrom.getWidth();
        animInfo.height = endFrom.getHeight();
    }
}
