/* Stand-in for android.support.v4.widget.DrawerLayout (support-v4 r13+, not in r7): a FrameLayout
 * whose child with layout_gravity start (or left) is the drawer. The drawer is hidden until
 * openDrawer and is shown on top of the content; there is no sliding, dragging or scrim. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(View.GONE);
            // An open drawer takes the touches that land on it, so they do not reach the content.
            child.setClickable(true);
        }
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    /**
     * Takes any view; the support DrawerLayout throws for a non-drawer.
     */
    public void openDrawer(View drawer) {
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
    }

    public void closeDrawer(View drawer) {
        drawer.setVisibility(View.GONE);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                closeDrawer(child);
            }
        }
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return false;
        }
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        // Left only; the support DrawerLayout also has right (end) drawers.
        return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }
}
