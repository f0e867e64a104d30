/*
 * Percent progress dialog: onCreate builds the layout, binds the bar and label, and gives
 * BaseDialog the content view to animate.
 */
package com.peltelor.presentation.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelor.presentation.R;

/**
 * 进度条Dialog
 */
public class ProgressDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    ProgressBar progressBar;
    TextView percentView;
    private Context context;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Assigned before onStart, which makes it visible and animates it in.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        progressBar = mDialogView.findViewById(R.id.progressBar);
        percentView = mDialogView.findViewById(R.id.tv_num);
        changeAlertType(true);
    }

    public void setProgress(int progress) {
        // Needs onCreate to have run, since the bar and label are null until then; progress 42
        // gives bar value 42 and label 42%, with no clamping here.
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }


}
