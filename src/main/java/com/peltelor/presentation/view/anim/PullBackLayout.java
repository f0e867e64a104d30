/*
 * A FrameLayout whose child can be dragged through ViewDragHelper; it reports drag start,
 * progress, restore and dismiss to a Callback. Touch events pass through onInterceptTouchEvent and
 * onTouchEvent into the helper, and lastEvent is saved so capture can forward the event that
 * started it. Vertical drag is always allowed; horizontal drag only with sideslip on, and then
 * both axes are clamped to non-negative values. On release the child settles back, driven by
 * computeScroll, or the callback is told to dismiss; setEnable(false) stops interception, drag
 * handling and settling.
 */
package com.peltelor.presentation.view.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * 支持上下拖动、回弹的容器。
 */
public class PullBackLayout extends FrameLayout {

    protected ViewDragHelper dragHelper;
    @Nullable
    private Callback callback;

    @SuppressWarnings("unused")
    public PullBackLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public PullBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In ViewDragHelper the touch slop is scaled by 1/sensitivity, so 0.125 makes it eight
        // times larger and a drag needs more movement to start.
        dragHelper = ViewDragHelper.create(this, 0.125f, new ViewDragCallback());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Compared with the release velocity to lower the dismiss threshold for flings.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    protected final int minFlingVelocity;

    private boolean enabled = true;

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Saved before the helper sees the event, so onViewCaptured can forward the event that
        // caused the capture.
        lastEvent = ev;
        return enabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    protected MotionEvent lastEvent;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        lastEvent = event;
        if (enabled) {
            dragHelper.processTouchEvent(event);
        }
        // Consumes every event, even when disabled, so touches never reach views behind this
        // layout.
        return true;
    }

    @Override
    public void computeScroll() {
        if (!enabled) {
            return;
        }
        // True while settleCapturedViewAt is in progress; a redraw is posted each frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 拖拽进度回调
     */
    public interface Callback {
        /**
         * 开始拖拽可控页，第一次按下时触发
         *
         * @param lastEvent 事件
         */
        void onDragStart(MotionEvent lastEvent);

        /**
         * 拖拽进度回调
         *
         * @param left     left
         * @param top      top
         * @param progress 拉出进度
         */
        @SuppressWarnings({"unused", "RedundantSuppression"})
        void onDragProgress(int left, int top, float progress);

        /**
         * 还原范围时的回调
         */
        void onDragRestored();

        /**
         * 当退出时调用
         */
        void onDragDismissed();
    }

    /**
     * Latest proposed positions, updated only in sideslip mode; each axis reads the other's value
     * to suppress a diagonal move.
     */
    int lastLeft;
    int lastTop;
    /**
     * 是否支持侧滑
     */
    private boolean supportSideslip = false;

    /**
     * 设置支持侧滑
     * @param supportSideslip supportSideslip
     */
    public void setSupportSideslip(boolean supportSideslip) {
        this.supportSideslip = supportSideslip;
    }

    /**
     * 视图拖动回调
     */
    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (supportSideslip) {
                lastLeft = left;
                // If the last vertical proposal was upward and larger than this rightward one, x
                // stays 0; e.g. lastTop=-50 and left=30 return 0.
                if (Math.abs(left) < Math.abs(lastTop) && lastTop < 0 && left > 0) {
                    return 0;
                }
                return left <= 0 ? 0 : left;
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (supportSideslip) {
                lastTop = top;
                if (Math.abs(lastLeft) > Math.abs(top) && lastLeft < 0 && top > 0) {
                    return 0;
                }
                // Downward only: negative tops clamp to 0, and a larger leftward horizontal
                // proposal pins y as well.
                return top <= 0 ? 0 : top;
            }
            return top;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range of 0 keeps the helper from treating horizontal motion as a drag.
            if (supportSideslip) {
                return getWidth();
            } else {
                return 0;
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onDragStart(lastEvent);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (callback != null) {
                // Fractions of the layout size; e.g. top=480 in a 1920-high layout gives 0.25.
                // They are negative when the child is dragged up or left.
                float xp = (left / (float) getWidth());
                float yp = (top / (float) getHeight());
                callback.onDragProgress(left, top, Math.max(xp, yp));
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // 快速甩动时关闭阈值减半
            final int topThreshold = yvel > minFlingVelocity ? getHeight() / 6 : getHeight() / 3;
            // E.g. height 1920 gives 640, or 320 when yvel exceeds the minimum fling velocity;
            // only positive (down or right) velocity counts.
            final int leftThreshold = xvel > minFlingVelocity ? getWidth() / 6 : getWidth() / 3;
            // Both offsets must stay within their thresholds to restore, so any upward or leftward
            // release restores.
            if (releasedChild.getTop() <= topThreshold && releasedChild.getLeft() <= leftThreshold) {
                if (callback != null) {
                    callback.onDragRestored();
                }
                // Settling moves the child frame by frame through computeScroll, and each step
                // reports progress again.
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            } else {
                if (callback != null) {
                    // The child is not settled, so it stays where it was released while the
                    // callback runs the exit.
                    callback.onDragDismissed();
                }
            }
        }
    }
}
