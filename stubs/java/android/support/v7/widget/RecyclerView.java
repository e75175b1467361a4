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
    private a rvAdapter;
    private h rvLayout;
    private boolean rvStale = true;
    private int rvContentHeight;
    private float rvLastY;
    private boolean rvDragging;
    private final List<v> rvHolders = new ArrayList<>();
    private final List<ItemDecoration> rvDecorations = new ArrayList<>();
    private final List<l> rvScrollListeners = new ArrayList<>();
    private final c rvObserver = new c() {
        @Override
        public void a() {
            rvRefresh();
        }

        @Override
        public void b(int positionStart, int itemCount) {
            rvRefresh();
        }

        @Override
        public void c(int positionStart, int itemCount) {
            rvRefresh();
        }
    };

    /** Calls none of the setters: SuperRecyclerView's overrides need fields set after this returns. */
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Set adapter. */
    public void a(a adapter) {
        rvSwap(adapter);
    }

    /** Swap adapter; without recycling this is the same as setting it. */
    public void a(a adapter, boolean removeAndRecycleExistingViews) {
        rvSwap(adapter);
    }

    public void setAdapter(Adapter adapter) {
        a((a) adapter);
    }

    /** The adapter shown. */
    public a f() {
        return rvAdapter;
    }

    /** Set layout manager. */
    public void a(h layout) {
        if (rvLayout != null) rvLayout.rvOwner = null;
        rvLayout = layout;
        if (layout != null) layout.rvOwner = this;
        requestLayout();
    }

    public void setLayoutManager(h layout) {
        a(layout);
    }

    /** Add scroll listener. */
    public void b(l listener) {
        rvScrollListeners.add(listener);
    }

    /** Adapter position of a child view, -1 when it is not an item of this list. */
    public int g(View child) {
        for (v holder : rvHolders) {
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

    private void rvSwap(a adapter) {
        if (rvAdapter != null) ((Adapter) rvAdapter).rvObservers.remove(rvObserver);
        rvAdapter = adapter;
        if (adapter != null) adapter.a(rvObserver);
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
        for (v holder : rvHolders) {
            if (holder.rvView.getParent() == null) removeDetachedView(holder.rvView, false);
        }
        removeAllViewsInLayout();
        rvHolders.clear();
        int count = rvAdapter == null ? 0 : rvAdapter.a();
        for (int i = 0; i < count; i++) {
            v holder = rvAdapter.b(this, rvAdapter.b(i));
            holder.rvPosition = i;
            rvAdapter.a(holder, i);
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
        for (v holder : rvHolders) {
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
        for (v holder : rvHolders) {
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
        for (l listener : new ArrayList<>(rvScrollListeners)) {
            listener.a(this, x - oldX, y - oldY);
        }
    }

    /** Adapter: a() item count, b(ViewGroup, int) create holder, a(VH, int) bind. */
    public abstract static class Adapter<VH extends v> {
        private final List<c> rvObservers = new ArrayList<>();

        public abstract int a();

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        /** View type of a position. */
        public int b(int position) {
            return 0;
        }

        public int getItemViewType(int position) {
            return b(position);
        }

        /** Item id. */
        public long a(int position) {
            return -1;
        }

        /** Has stable ids. */
        public boolean e() {
            return false;
        }

        /** Data set changed. */
        public void f() {
            for (c observer : new ArrayList<>(rvObservers)) observer.a();
        }

        public void notifyChanged() {
            f();
        }

        /** Item range removed. */
        public void d(int positionStart, int itemCount) {
            for (c observer : new ArrayList<>(rvObservers)) observer.c(positionStart, itemCount);
        }

        /** Register observer. */
        public void a(c observer) {
            if (!rvObservers.contains(observer)) rvObservers.add(observer);
        }
    }

    /** The short twin of Adapter. */
    public abstract static class a<VH extends v> extends Adapter<VH> {
    }

    /** View holder: h() its adapter position. */
    public static class v {
        private final View rvView;
        private int rvPosition = -1;

        public v(View itemView) {
            rvView = itemView;
        }

        public int h() {
            return rvPosition;
        }
    }

    /** Adapter observer: a() changed, b(int, int) range changed, c(int, int) range removed. */
    public static class c {
        public void a() {
        }

        public void b(int positionStart, int itemCount) {
        }

        public void c(int positionStart, int itemCount) {
        }
    }

    /** Scroll listener. */
    public static class l {
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Layout manager: how many columns a row has and how many of them a position takes. */
    public abstract static class h {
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
