/* Stand-in for android.support.design.widget.TabLayout (design library), which is not on the classpath:
 * the app only declares a field of this type, so this is the type alone. */
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The design library's TabLayout extends HorizontalScrollView, not FrameLayout.
 */
public class TabLayout extends FrameLayout {

    public TabLayout(Context context) {
        super(context);
    }
}
