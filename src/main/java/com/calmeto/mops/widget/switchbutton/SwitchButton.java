package com.calmeto.mops.widget.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * Debit/credit toggle: shows 借 when checked and 贷 when not; a click toggles it.
 */
public class SwitchButton extends CompoundButton {

    private static final int CHECKED_COLOR = 0xFF1C90D9;
    private static final int UNCHECKED_COLOR = 0xFFF5A623;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super call passes no default style, so clickability is set here; without it taps
        // would not toggle.
        setClickable(true);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        updateLook();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // CompoundButton's constructor calls this too, before this class's constructor body runs,
        // so updateLook uses no fields.
        updateLook();
    }

    /**
     * Builds a new background on every change, so the text and colour always follow isChecked().
     */
    private void updateLook() {
        setText(isChecked() ? "借" : "贷");
        GradientDrawable background = new GradientDrawable();
        // 4 dp corner radius in px; at density 2 that is 8 px.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        background.setColor(isChecked() ? CHECKED_COLOR : UNCHECKED_COLOR);
        setBackground(background);
    }
}
