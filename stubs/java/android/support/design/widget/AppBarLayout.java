package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the design library's AppBarLayout, written from this app's calls (FlingBehavior):
 * a vertical bar; its Behavior takes the nested fling and pre-scroll calls and moves nothing
 * (no animation), answering a fling with the consumed flag it was given.
 */
public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static class Behavior {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                float velocityX, float velocityY, boolean consumed) {
            return consumed;
        }

        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                int dx, int dy, int[] consumed) {
        }
    }
}
