/*
 * Inflates a layout holding a seek bar and a text view and uses them as a read-only progress
 * display: setPercent moves the bar and writes the value followed by a percent sign. show and hide
 * toggle visibility and run a 200 ms alpha fade. Each returns early when the view is already in
 * the target state, so repeated calls start no extra animation.
 */
package com.peltelor.presentation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltelor.presentation.R;

/**
 * 升级进度条
 */
public class UpdateProgressBar extends RelativeLayout {

    SeekBar seekBar;
    TextView percentView;

    public UpdateProgressBar(Context context) {
        super(context);
        initView();
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_update_progressbar, this);
        seekBar = layout.findViewById(R.id.seek_bar);
        // Disabled so the user cannot drag the bar; progress comes only from setPercent.
        seekBar.setEnabled(false);
        percentView = layout.findViewById(R.id.percent_view);

    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "alpha", 0f, 1f));
        set.setDuration(200);
        set.start();
    }

    public void hide() {
        if (getVisibility() == View.GONE) {
            return;
        }
        setVisibility(View.GONE);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        set.setDuration(200);
        set.start();
    }

    public void setPercent(int percent) {
        // No clamping happens here: the seek bar limits progress to its own range, while the text
        // shows the value as given, for example 120%.
        seekBar.setProgress(percent);
        percentView.setText(percent + "%");
    }


}
