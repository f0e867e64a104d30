/*
 * Update prompt dialog: createContentView builds the view from the content and ignorable values
 * set beforehand, and clicks become ACTION_UPDATE or ACTION_IGNORE events on a subject that
 * callers read through getClickSubject. Pressing update keeps the dialog open and locks the button
 * while download progress is fed in through setProgress; resetButton returns the views to their
 * ready state.
 */
package com.peltelor.presentation.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelor.presentation.R;
import com.peltelor.presentation.components.PublishSubject;
import com.peltelor.presentation.utils.ViewUtils;
import com.peltelor.presentation.view.UpdateProgressBar;
import com.peltelor.presentation.view.dialog.widget.base.AbsBaseDialog;

/**
 * 版本更新进度条Dialog
 */
public class UpdateDialog extends AbsBaseDialog<UpdateDialog> implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    UpdateProgressBar progressBar;
    TextView contentView;
    public TextView updateButton;
    ImageView closeButton;
    TextView descView;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_IGNORE = 2;
    private String content;
    private boolean ignorable = true;
    /**
     * Emits ACTION_UPDATE or ACTION_IGNORE; closing with the close icon emits nothing.
     */
    private PublishSubject<Integer> clickSubject = new PublishSubject<>();
    private Context context;


    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Read only in createContentView, so this and setIgnorable must be called before the view is
     * built.
     */
    public void setContent(String content){
        this.content = content;
    }

    public void setIgnorable(boolean ignorable){
        this.ignorable = ignorable;
    }


    @Override
    public View createContentView() {
        View view = View.inflate(context,R.layout.dialog_update,null);
        descView = view.findViewById(R.id.tv_desc);
        updateButton = view.findViewById(R.id.btn_update);
        contentView = view.findViewById(R.id.tv_content);
        progressBar = view.findViewById(R.id.download_progress_bar);
        closeButton = view.findViewById(R.id.iv_close);
        // When not ignorable, the skip text is disabled and the close icon hidden, so the only
        // action left is to update.
        descView.setText(ignorable ? "忽略此版本,不再提醒":"不更新将无法使用");
        descView.setEnabled(ignorable);
        contentView.setText(content);
        closeButton.setVisibility(ignorable ? View.VISIBLE: View.GONE);
        updateButton.setOnClickListener(this::onClick);
        closeButton.setOnClickListener(this::onClick);
        descView.setOnClickListener(this::onClick);
        return view;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getScreenHeight());
    }

    public PublishSubject<Integer> getClickSubject() {
        return clickSubject;
    }


    @Override
    public void onPrepare() {

    }

    public void onClick(View view) {
        if (view.getId() == R.id.tv_desc) {
            // Dismiss comes before the event, so subscribers see the dialog already closing.
            dismiss();
            clickSubject.publish(ACTION_IGNORE);
        } else if (view.getId() == R.id.btn_update) {
            // The dialog stays open; the button is disabled so repeated taps cannot publish again.
            updateButton.setText("正在下载..");
            descView.setVisibility(View.GONE);
            updateButton.setEnabled(false);
            clickSubject.publish(ACTION_UPDATE);
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public void resetButton() {
        // Undoes the update-click state so the user can tap update again, and hides the bar that
        // setProgress showed.
        progressBar.setVisibility(View.GONE);
        progressBar.setPercent(0);
        updateButton.setText("立即升级");
        updateButton.setEnabled(true);
        descView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }

    public void setProgress(int progress) {
        // Values over 100 are capped, so 130 shows 100; lower values pass through unchanged.
        if (progress > 100) {
            progress = 100;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setPercent(progress);
    }
}
