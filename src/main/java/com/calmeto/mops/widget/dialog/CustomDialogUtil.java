package com.calmeto.mops.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calmeto.mops.R;

/**
 * Builds the app's dialogs: a body view over a row of one or two buttons. The buttons only run
 * their listeners; the listeners close the dialog themselves. The caller shows the dialog.
 */
public class CustomDialogUtil {

    private AlertDialog listDialog;

    public interface onListSelectListener {
        void onSelect(int position);
    }

    /**
     * An empty label hides that button; a listener may be null.
     */
    public AlertDialog showDialog(Context context, View content, String btn1, String btn2,
                                  View.OnClickListener l1, View.OnClickListener l2) {
        View view = LayoutInflater.from(context).inflate(R.layout.customdialog_layout, null);
        ((ViewGroup) view.findViewById(R.id.customdialog_content)).addView(content);
        setButton((TextView) view.findViewById(R.id.customdialog_btn1), btn1, l1);
        setButton((TextView) view.findViewById(R.id.customdialog_btn2), btn2, l2);
        return new AlertDialog.Builder(context).setView(view).create();
    }

    public AlertDialog showDialog(Context context, View content, String btn, View.OnClickListener l) {
        // The empty second label hides that button.
        return showDialog(context, content, btn, "", l, null);
    }

    /**
     * Text-message variant.
     */
    public AlertDialog showDialog(Context context, String message, String btn1, String btn2,
                                  View.OnClickListener l1) {
        TextView content = (TextView) LayoutInflater.from(context).inflate(R.layout.customdialog_message, null);
        content.setText(message);
        // Only the first button gets a listener; l2 is always null here.
        return showDialog(context, content, btn1, btn2, l1, null);
    }

    /**
     * Builds a list dialog; tapping a row closes it and reports the position. show() shows it.
     */
    public void showListDialog(Activity activity, String title, ListAdapter adapter,
                               final onListSelectListener listener) {
        // Each call replaces the previous list dialog; show() uses the latest one.
        listDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must not be null; which is the row position in the adapter.
                        listener.onSelect(which);
                    }
                })
                .create();
    }

    public void show() {
        // showListDialog must run first; listDialog is null until then.
        listDialog.show();
    }

    private void setButton(TextView button, String label, View.OnClickListener listener) {
        // null and "" both hide the button; GONE also frees its space in the row.
        if (label == null || label.length() == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(label);
            button.setOnClickListener(listener);
        }
    }
}
