/*
 * Click listener that flips an EditText between masked password text and visible text. It reads
 * the current state from the field's transformation method instead of keeping a flag. After each
 * toggle it moves the cursor to the end and sets the button image to match. The constructor sets
 * the image once so it matches the field's starting state.
 */
package com.calmeto.mops.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calmeto.mops.R;

/**
 * Toggles an EditText between hidden (password) and plain text, and shows the matching image on
 * the button.
 */
public class PsdVisibleChangeListener implements View.OnClickListener {

    private final ImageButton visibleBtn;
    private final EditText editText;

    public PsdVisibleChangeListener(ImageButton visibleBtn, EditText editText) {
        this.visibleBtn = visibleBtn;
        this.editText = editText;
        updateImage();
    }

    @Override
    public void onClick(View v) {
        if (isHidden()) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Setting the transformation method can move the cursor, so it is put back after the last
        // character.
        editText.setSelection(editText.getText().length());
        updateImage();
    }

    private boolean isHidden() {
        return editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private void updateImage() {
        visibleBtn.setImageResource(isHidden()
                ? R.drawable.psdvisiblechangelistener_hidden
                : R.drawable.psdvisiblechangelistener_visible);
    }
}
