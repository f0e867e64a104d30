/*
 * Shows an overlay with an empty-data text, an error text or a Lottie loading animation, or none
 * of them. refreshView switches between bit-valued states and skips repeats and any state marked
 * with ignoreState. States can be set directly, or driven by passing a PublishSubject of
 * LoadingData to observeLoadingData, whose observer maps first-page results to states. Taps on the
 * empty or error text call the reload listener when the network check passes. On detach the
 * placeholders are hidden, the current state is forgotten and the observer is removed.
 */
package com.peltelor.live2dlite.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.peltelor.live2dlite.R;
import com.peltelor.live2dlite.features.arch.data.LoadingData;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.PublishSubject;

/**
 * 空数据、数据错误及加载中的提示界面
 *
 */
public class EmptyLoadingView extends FrameLayout {
    /**
     * These views are found by layout id in init, and the two text views also take the reload
     * taps.
     */
    TextView emptyView;
    TextView errorView;
    ProgressBar progressBar;

    /**
     * This holds the subject last passed to observeLoadingData, so that onDetachedFromWindow can
     * remove the observer from it.
     */
    private PublishSubject<LoadingData> loadingData;

    public EmptyLoadingView(@NonNull Context context) {
        super(context);
        init();
    }

    public EmptyLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyLoadingView(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // Inflating with this as root adds the layout's children straight into this FrameLayout,
        // so the lookups below find them. The colors are read here because refreshView uses them
        // on every background change.
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_loading, this);
        emptyView = findViewById(R.id.iv_not_data);
        progressBar = findViewById(R.id.pb_loading);
        lottieAnim = findViewById(R.id.loading_anima);
        errorView = findViewById(R.id.iv_error);
        whiteColor = getResources().getColor(R.color.white);
        transparentColor = getResources().getColor(R.color.transparent);
        // bagColor starts as white and becomes the whole view's background in the empty and error
        // states.
        bagColor = whiteColor;
    }

    public void setEmptyBgColor(@ColorInt int color) {
        emptyView.setBackgroundColor(color);
    }

    public void setEmptyText(String text, @ColorInt int textColor) {
        emptyView.setText(text);
        emptyView.setTextColor(textColor);
    }

    public void customEmpty(String label, Drawable bdDrawable) {
        emptyView.setText(label);
        // setCompoundDrawables draws with the drawable's current bounds, so they are first set to
        // its intrinsic size. The drawable goes above the text, and bdDrawable must not be null.
        bdDrawable.setBounds(0,
                0,
                bdDrawable.getIntrinsicWidth(),
                bdDrawable.getIntrinsicHeight());
        emptyView.setCompoundDrawables(null, bdDrawable, null, null);
    }

    public void setEmptyImageRes(@DrawableRes int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // These bounds use the minimum width and height rather than the intrinsic size.
        drawable.setBounds(0,
                0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        emptyView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * bgColor colors only the error text. The whole view's background in ERROR_STATE still comes
     * from bagColor.
     */
    public void setErrorDataView(int bgColor, int imgResId) {
        errorView.setBackgroundColor(bgColor);
        Drawable drawable = getResources().getDrawable(imgResId);
        drawable.setBounds(0,
                0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        errorView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs when this view is inflated from XML, so taps are wired only then. A
        // view built with the constructors alone gets no click listeners.
        bindAction();
    }

    private void bindAction() {
        errorView.setOnClickListener(this::reload);
        emptyView.setOnClickListener(this::reload);
    }

    /**
     * Follows the ContextWrapper chain through getBaseContext until it reaches an Activity.
     * Returns null for a null context or for a chain that ends on something else.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null){
            return null;
        }
        else if(cont instanceof Activity){
            return (Activity)cont;
        }
        else if(cont instanceof ContextWrapper){
            return scanForActivity(((ContextWrapper)cont).getBaseContext());
        }

        return null;
    }

    private void reload(View view) {
        // Reloading leaves the displayed state as it is. The view changes only when new
        // LoadingData or a refreshView call follows.
        if (reloadDataListener == null) {
            return;
        }

        //网络不可用
        if (!L.Companion.getNetworkComponent().isAvailable()) {
            return;
        }

        reloadDataListener.reload();
    }

    public void observeLoadingData(PublishSubject<LoadingData> loadingData) {
        this.loadingData = loadingData;
        // observeForever ties the observer to no lifecycle, so it stays registered until
        // onDetachedFromWindow removes it. After a reattach the subject must be observed again to
        // get updates.
        this.loadingData.observeForever(consumer);
    }

    private Observer<LoadingData> consumer = new Observer<LoadingData>() {
        // dataLoaded is true while first-page data is on screen, so a later first-page loading
        // event keeps the content visible instead of covering it with the animation.
        boolean dataLoaded = false;

        @Override
        public void onChanged(LoadingData t) {
            //非首页数据，不更改页面状态
            if (!t.isFirstPage()) {
                return;
            }

            if (t.isOk()) {
                // Trace: an OK result with data gives ALL_GONE and sets dataLoaded, so a following
                // loading event is skipped. An OK but empty result passes through ALL_GONE to
                // EMPTY_STATE. A failure gives ERROR_STATE and clears dataLoaded, so the next
                // loading event shows the animation.
                refreshView(ALL_GONE);
                dataLoaded = true;
                if (t.isEmpty()) {
                    refreshView(EMPTY_STATE);
                    dataLoaded = false;
                }
            } else if (t.isFail()) {
                refreshView(ERROR_STATE);
                dataLoaded = false;
            } else if (t.isLoading() && t.isFirstPage()) {
                // 已经显示过数据，则不再显示loading画面
                if (!dataLoaded) {
                    refreshView(LOADING_STATE);
                }
            }
        }
    };

    private int whiteColor;

    private int transparentColor;

    /**
     * Because the state starts at ALL_GONE, a first refreshView(ALL_GONE) returns early and the
     * layout's own initial visibilities stay.
     */
    private int curState = ALL_GONE;

    /**
     * The state values are distinct bits, so they can be OR-ed into ignoreStateFlag.
     */
    public static final int ALL_GONE = 1;

    public static final int EMPTY_STATE = 2;

    public static final int ERROR_STATE = 4;

    public static final int LOADING_STATE = 8;

    /**
     * Holds the bits of states whose display is skipped. ignoreState only adds bits, and nothing
     * here clears them.
     */
    private int ignoreStateFlag = 0;

    public void refreshView(int state) {
        if (curState == state) {
            return;
        }

        curState = state;
        // curState is updated before this check, so an ignored state still becomes current.
        // Example: with LOADING_STATE ignored, refreshView(8) keeps the old views, and a repeated
        // refreshView(8) returns at the equality check.
        if ((ignoreStateFlag & state) != 0) {
            return;
        }

        // The animation is hidden and stopped before every switch, so only LOADING_STATE leaves it
        // running.
        lottieAnim.setVisibility(GONE);
        lottieAnim.cancelAnimation();
        switch (state) {
            case EMPTY_STATE:
                setBackgroundColor(bagColor);
                emptyView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                break;
            case LOADING_STATE:
                setBackgroundColor(transparentColor);
                lottieAnim.setVisibility(VISIBLE);
                lottieAnim.playAnimation();
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                break;
            case ERROR_STATE:
                setBackgroundColor(bagColor);
                errorView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                break;
            case ALL_GONE:
                setBackgroundColor(transparentColor);
                progressBar.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                break;
            default:
                // Any value other than the four constants lands here, including a combined value
                // such as 6. If one of its bits is ignored, the method returns before the switch
                // instead of throwing.
                throw new IllegalStateException("unknow view state,state = " + state);
        }
    }

    OnReloadDataListener reloadDataListener;

    LottieAnimationView lottieAnim;

    public interface OnReloadDataListener {
        void reload();
    }

    public void setOnReloadDataListener(OnReloadDataListener listener) {
        this.reloadDataListener = listener;
    }

    private int bagColor;

    public void setBagTransparent() {
        // This changes only the color used by later EMPTY_STATE and ERROR_STATE refreshes; the
        // current background is not repainted.
        this.bagColor = transparentColor;
    }

    public void ignoreState(int state) {
        // Example: ignoreState(EMPTY_STATE) followed by ignoreState(ERROR_STATE) leaves the flag
        // at 6.
        ignoreStateFlag |= state;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // No state stands after this, so the next one reported, even the same as before, is
        // applied again.
        curState = 0;

        // loadingData is still null if observeLoadingData was never called.
        if (loadingData != null) {
            loadingData.removeObserver(consumer);
        }
    }
}
