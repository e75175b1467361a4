package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the support library's LinearLayoutManager, written from this app's calls
 * (SuperRecyclerView): a vertical list, one item per row.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** Adapter position of the first item still visible at the top, -1 when none. */
    public int findFirstVisibleItemPosition() {
        RecyclerView owner = rvOwner;
        if (owner == null) return -1;
        for (int i = 0; i < owner.getChildCount(); i++) {
            View child = owner.getChildAt(i);
            if (child.getBottom() > owner.getScrollY()) return owner.getChildAdapterPosition(child);
        }
        return -1;
    }

    /** Item count of the attached list's adapter. */
    public int getItemCount() {
        return rvOwner == null || rvOwner.getAdapter() == null ? 0 : rvOwner.getAdapter().getItemCount();
    }
}
