/*
 * Loading dialog with a progress bar and an optional message; onCreate builds the layout and hands
 * its content view to BaseDialog, which animates it in and out.
 */
package com.peltelor.presentation.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelor.presentation.R;
import com.peltelor.presentation.utils.Check;

/**
 * 进度条Dialog
 */
public class LoadingDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener {


    ProgressBar progressBar;
    TextView messageView;
    String message;
    private Context context;


    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal);
        // BaseDialog animates and hides this view, so it must be set here, before onStart runs.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        progressBar = mDialogView.findViewById(R.id.progressBar);
        messageView = mDialogView.findViewById(R.id.tv_message);
        // An empty message leaves the text view as the layout defines it.
        if (Check.isNotEmpty(message)){
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        changeAlertType(true);
    }

    public void setMessage(String message){
        // messageView exists only after onCreate, so this must follow the first show.
        messageView.setText(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }
}
