/*
 * Shows a given text in a scrolling dialog sized to the full screen width and nearly the full
 * height. A long press copies the whole text to the clipboard and confirms with a toast.
 */
package com.peltelor.live2dlite.features.debugtools;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.peltelor.live2dlite.R;
import com.peltelor.presentation.utils.ViewUtils;
import com.peltelor.presentation.view.toast.ExToast;

public class DebugTextDialog extends Dialog {

    View container;
    TextView crashContent;
    String text = "";
    private Context context;

    public DebugTextDialog(@NonNull Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide a view with id content, because the text view is looked up by
        // that id after the layout is set as the content.
        container = View.inflate(getContext(), R.layout.scroll_text_dialog, null);
        setContentView(container);
        crashContent = findViewById(R.id.content);
        // The window attributes are changed after setContentView, because the window size is
        // applied on top of the inflated layout.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Full screen width, so the dialog's default margins are not kept.
        attributes.width = ViewUtils.screenWidth();
        // Height is kept ViewUtils.dp(64.0F) below the screen height, so the scroll area never fills
        // the full screen.
        attributes.height = ViewUtils.getScreenHeight() - ViewUtils.dp(64.0F);
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        crashContent.setText(text);
        // Tapping outside the window dismisses the dialog, since the layout has no close button of
        // its own.
        setCanceledOnTouchOutside(true);

        // Copies the whole text passed to the constructor, not a selection. Returning true
        // consumes the long press. Returning false when no clipboard service is available lets the
        // event continue.
        crashContent.setOnLongClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null == cm) {
                return false;
            }
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            ExToast.makeText("已复制").show();
            return true;
        });
    }
}
