package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout, written from this app's calls
 * (AbstractBaseActivity): a frame whose children with a horizontal layout_gravity are drawers,
 * hidden until opened; openDrawer(gravity) opens, closeDrawer(gravity) closes the drawer at that edge. No sliding.
 */
public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerEdge(child) != 0) child.setVisibility(GONE);
    }

    /** Open the drawer at this edge. */
    public void openDrawer(int gravity) {
        showDrawer(gravity, VISIBLE);
    }

    /** Close the drawer at this edge. */
    public void closeDrawer(int gravity) {
        showDrawer(gravity, GONE);
    }

    private void showDrawer(int gravity, int visibility) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (edge != 0 && drawerEdge(child) == edge) child.setVisibility(visibility);
        }
    }

    private int drawerEdge(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
