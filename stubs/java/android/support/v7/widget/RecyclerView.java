/*
 * Any adapter notification, whatever positions it names, only marks the whole list stale; the next
 * layout, or a measure that wraps its content, then rebuilds every holder. The library instead
 * updates just the affected items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView, written from this app's calls (SuperRecyclerView,
 * MediaFragmentBase, the adapters, FlingBehavior): a plain ViewGroup that makes and binds one
 * holder per item whenever the adapter changes (no recycling, no animation), lays the item views
 * out as its layout manager says (a list, or rows of span-sized grid cells), applies item
 * decorations, scrolls vertically by drag and tells its scroll listeners. As in the library,
 * only the items in view are its children, so getChildAt(0) is the first visible item.
 * Internal members carry an "rv" prefix so they never hide names of the app's subclasses.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ViewGroup {
    private Adapter rvAdapter;
    private LayoutManager rvLayout;
    private boolean rvStale = true;
    private int rvContentHeight;
    private float rvLastY;
    private boolean rvDragging;
    private final List<ViewHolder> rvHolders = new ArrayList<>();
    private final List<ItemDecoration> rvDecorations = new ArrayList<>();
    private final List<OnScrollListener> rvScrollListeners = new ArrayList<>();
    private final AdapterDataObserver rvObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rvRefresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rvRefresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rvRefresh();
        }
    };

    /** Calls none of the setters: SuperRecyclerView's overrides need fields set after this returns. */
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        rvSwap(adapter);
    }

    /** Without recycling this is the same as setAdapter. */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        rvSwap(adapter);
    }

    public Adapter getAdapter() {
        return rvAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (rvLayout != null) rvLayout.rvOwner = null;
        rvLayout = layout;
        if (layout != null) layout.rvOwner = this;
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        rvScrollListeners.add(listener);
    }

    /** Adapter position of a child view, -1 when it is not an item of this list. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : rvHolders) {
            if (holder.rvView == child) return holder.rvPosition;
        }
        return -1;
    }

    /** Refresh: re-creates and re-binds every item. */
    public void l() {
        rvRefresh();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        rvDecorations.add(decoration);
        requestLayout();
    }

    private void rvSwap(Adapter adapter) {
        if (rvAdapter != null) ((Adapter) rvAdapter).rvObservers.remove(rvObserver);
        rvAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(rvObserver);
        rvRefresh();
    }

    private void rvRefresh() {
        rvStale = true;
        requestLayout();
        invalidate();
    }

    private void rvBuild() {
        if (!rvStale) return;
        rvStale = false;
        for (ViewHolder holder : rvHolders) {
            if (holder.rvView.getParent() == null) removeDetachedView(holder.rvView, false);
        }
        removeAllViewsInLayout();
        rvHolders.clear();
        int count = rvAdapter == null ? 0 : rvAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = rvAdapter.onCreateViewHolder(this, rvAdapter.getItemViewType(i));
            holder.rvPosition = i;
            rvAdapter.onBindViewHolder(holder, i);
            rvHolders.add(holder);
            LayoutParams lp = holder.rvView.getLayoutParams();
            addViewInLayout(holder.rvView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
    }

    /** Measures (and with place, positions) the items in rows; returns the content height. */
    private int rvArrange(int width, boolean place) {
        int spans = rvLayout == null ? 1 : rvLayout.rvSpans();
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int top = getPaddingTop(), used = 0, rowHeight = 0;
        Rect offsets = new Rect(), one = new Rect();
        for (ViewHolder holder : rvHolders) {
            int span = Math.max(1, Math.min(spans, rvLayout == null ? 1 : rvLayout.rvSpan(holder.rvPosition)));
            if (used + span > spans) {
                top += rowHeight;
                used = 0;
                rowHeight = 0;
            }
            View child = holder.rvView;
            offsets.setEmpty();
            for (ItemDecoration decoration : rvDecorations) {
                one.setEmpty();
                decoration.getItemOffsets(one, child, this);
                offsets.left += one.left;
                offsets.top += one.top;
                offsets.right += one.right;
                offsets.bottom += one.bottom;
            }
            int left = getPaddingLeft() + inner * used / spans;
            int cellWidth = getPaddingLeft() + inner * (used + span) / spans - left;
            LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                            offsets.left + offsets.right, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            offsets.top + offsets.bottom, lp.height));
            if (place) {
                int x = left + offsets.left, y = top + offsets.top;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + offsets.top + offsets.bottom);
            used += span;
        }
        return top + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            // Wrapping its content: the items are made now, before this view has a size.
            rvBuild();
            int content = rvArrange(width, false);
            height = MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST ? Math.min(content, height) : content;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        rvBuild();
        rvContentHeight = rvArrange(right - left, true);
        int max = Math.max(0, rvContentHeight - (bottom - top));
        if (getScrollY() > max) scrollTo(0, max);
        rvShowVisible();
    }

    /** Only the items inside the visible band are children (the others stay made, detached). */
    private void rvShowVisible() {
        int top = getScrollY(), bottom = top + getHeight();
        detachAllViewsFromParent();
        for (ViewHolder holder : rvHolders) {
            View child = holder.rvView;
            if (child.getBottom() > top && child.getTop() < bottom) {
                attachViewToParent(child, -1, child.getLayoutParams());
            }
        }
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return rvDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rvDrag(event);
        return true;
    }

    /** Follows a vertical drag once it passes the touch slop; taps go on to the items. */
    private boolean rvDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rvLastY = event.getY();
                rvDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = rvLastY - event.getY();
                if (!rvDragging && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    rvDragging = true;
                }
                if (rvDragging) {
                    int max = Math.max(0, rvContentHeight - getHeight());
                    // This moves the view's own scrollY, whereas the library's RecyclerView
                    // ignores scrollTo, keeps scrollY at 0 and offsets its children instead.
                    scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) dy)));
                    rvLastY = event.getY();
                }
                break;
        }
        return rvDragging;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        rvShowVisible();
        for (OnScrollListener listener : new ArrayList<>(rvScrollListeners)) {
            listener.onScrolled(this, x - oldX, y - oldY);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> rvObservers = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public boolean hasStableIds() {
            return false;
        }

        public void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(rvObservers)) observer.onChanged();
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver observer : new ArrayList<>(rvObservers)) observer.onItemRangeRemoved(positionStart, itemCount);
        }

        /**
         * A second registration of the same observer is silently ignored, where the library throws
         * IllegalStateException.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (!rvObservers.contains(observer)) rvObservers.add(observer);
        }
    }


    public static class ViewHolder {
        private final View rvView;
        private int rvPosition = -1;

        /**
         * A null itemView is accepted here, whereas the library's ViewHolder throws
         * IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            rvView = itemView;
        }

        public int getAdapterPosition() {
            return rvPosition;
        }
    }

    public static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    public static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Layout manager: how many columns a row has and how many of them a position takes. */
    public abstract static class LayoutManager {
        RecyclerView rvOwner;

        int rvSpans() {
            return 1;
        }

        int rvSpan(int position) {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
            outRect.setEmpty();
        }
    }
}
