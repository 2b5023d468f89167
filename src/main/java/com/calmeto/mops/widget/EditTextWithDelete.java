/*
 * Shows a clear drawable as the right compound drawable while the field has text, and empties the
 * field when a touch ends over that drawable. A TextWatcher calls updateClearIcon after every
 * change, so the icon follows the text whether it was typed or set in code. onTouchEvent checks
 * that the icon is present before clearing.
 */
package com.calmeto.mops.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calmeto.mops.R;

/**
 * EditText with a clear icon on the right while it holds text; tapping the icon empties the text.
 */
public class EditTextWithDelete extends EditText {

    private Drawable mClearDrawable;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.drawable.edittextwithdelete_clear);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a
        // drawable without bounds, so the bounds are set once here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the icon for any text already present from the XML attributes.
        updateClearIcon();
    }

    /** Shows the icon only when there is text, keeping the other compound drawables. */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? mClearDrawable : null;
        // Index 2 is the right drawable. The left, top and bottom drawables are passed back, so
        // icons set in the layout stay.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // setText fires the TextWatcher, which removes the icon again. The event still goes to
            // super, so focus and cursor handling continue.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
