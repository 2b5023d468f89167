/*
 * Dialog without a title bar whose content is the progress_dialog_custom layout on a transparent
 * window, created through createDialog. setMessage returns the dialog so calls can be chained, and
 * it hides the message view for null or empty text.
 */
package com.calmeto.mops.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calmeto.mops.R;

/**
 * Loading dialog: a spinner and a message on a transparent window.
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    private CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog_custom);
        // A transparent background means only the layout's own drawing shows, not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = (TextView) findViewById(R.id.progress_dialog_message);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public CustomProgressDialog setMessage(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }
}
