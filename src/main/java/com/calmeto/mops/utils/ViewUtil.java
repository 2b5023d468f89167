package com.calmeto.mops.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class ViewUtil {

    /**
     * Inflates the layout without a parent and returns its root.
     */
    public static View inflatetView(Context context, int layoutId) {
        // With a null parent the root's layout_width, layout_height and margins from XML are not
        // applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Enables the button only while every field holds non-blank text.
     */
    public static void setClickable(View button, EditText... fields) {
        boolean enabled = true;
        // With no fields the button is enabled.
        for (EditText field : fields) {
            if (field.getText().toString().trim().length() == 0) {
                enabled = false;
                break;
            }
        }
        button.setEnabled(enabled);
    }
}
