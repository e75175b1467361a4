package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * App bar behavior that turns fling velocity to match the latest pre-scroll direction. For
 * RecyclerView targets, it marks upward flings as consumed once the list has been scrolled far
 * enough.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Adapter position of the first visible child beyond which an upward fling counts as consumed.
     */
    private static final int FLING_CHILD_THRESHOLD = 3;

    /**
     * Default constructor for instantiating FlingBehavior.
     */
    public FlingBehavior() {
    }

    /**
     * Default constructor for inflating FlingBehavior from layout.
     *
     * @param context Context for app or activity
     * @param attrs   The attributes of the XML tag being used to inflate the view.
     */
    public FlingBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Written by onNestedPreScroll and read by the next fling.
     */
    private boolean scrollingDown;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        // Reverse the velocity if it is in the opposite direction to the scroll.
        if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            // For example, velocityY 500 after an upward pre-scroll (dy < 0) becomes -500.
            velocityY = velocityY * -1;
        }

        // For an upward fling on a RecyclerView, report the fling as consumed
        // while the first visible item lies beyond the threshold position.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // For example, a first child at position 4 (greater than 3) gives consumed true, and
            // position 3 or less gives false.
            consumed = childAdapterPosition > FLING_CHILD_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // dy == 0 counts as not scrolling down.
        scrollingDown = dy > 0;
    }
}
