package com.calmeto.mops.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.mops.R;

/**
 * Page indicator dots. The i-th RadioButton gets id i, so callers can check(pageIndex).
 */
public class ViewUtils {

    public static void setIndicator(RadioGroup group, int count, Context context) {
        fillIndicator(group, count, context, R.drawable.viewutils_dot);
    }

    /**
     * Same as setIndicator, with the dots of the guide pages.
     */
    public static void setIndicatorIcon(RadioGroup group, int count, Context context) {
        fillIndicator(group, count, context, R.drawable.viewutils_dot_guide);
    }

    private static void fillIndicator(RadioGroup group, int count, Context context, int dotRes) {
        // clearCheck first, otherwise check(0) is ignored when 0 was checked before the refill.
        group.clearCheck();
        group.removeAllViews();
        group.setOrientation(LinearLayout.HORIZONTAL);
        // 4dp rounded to whole pixels, e.g. 6px at density 1.5.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(context);
            // Ids run 0..count-1, so check(pageIndex) selects the matching dot.
            button.setId(i);
            button.setButtonDrawable(dotRes);
            // Removes the default RadioButton background so only the dot drawable shows.
            button.setBackgroundDrawable(null);
            button.setPadding(0, 0, 0, 0);
            // Dots only show the page; tapping them must not move the selection.
            button.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            group.addView(button, params);
        }
        // With a count of zero or less the group is left empty and nothing is checked.
        if (count > 0) {
            group.check(0);
        }
    }
}
