package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's GridLayoutManager, written from this app's calls
 * (MediaFragmentBase): rows of a fixed number of columns; each item takes the columns its
 * SpanSizeLookup gives (1 by default), and an item that doesn't fit starts the next row.
 */
public class GridLayoutManager extends LinearLayoutManager {
    private final int rvSpanCount;
    private SpanSizeLookup rvLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        rvSpanCount = Math.max(1, spanCount);
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        rvLookup = lookup;
    }

    @Override
    int rvSpans() {
        return rvSpanCount;
    }

    @Override
    int rvSpan(int position) {
        return rvLookup == null ? 1 : rvLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
