package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.aa;
import android.support.annotation.z;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbefen.apps.musicplayer.resources.StyleableAttributes;

/**
 * RecyclerView that keeps a one-row placeholder adapter installed while the given adapter has no
 * items, and calls OnLoadMoreListener as scrolling nears the end.
 */
public class SuperRecyclerView extends RecyclerView {

    // Swaps between the empty view and the real adapter when the data set changes
    @z
    private final RecyclerView.c dataObserver = new RecyclerView.c() {
        @Override
        public void a() {
            super.a();
            // Only adapters kept by storeIfEmpty are observed, so this.adapter is the one that was
            // empty when it was set.
            if (adapter.a() == 0) {
                SuperRecyclerView.this.a(emptyAdapter);
            } else {
                // The placeholder is being replaced, so its loading flag no longer applies.
                loading = false;
                SuperRecyclerView.this.a(adapter);
            }
        }

        // Range changes can also empty or fill the adapter, so they swap the same way.
        @Override
        public void b(int positionStart, int itemCount) {
            super.b(positionStart, itemCount);
            a();
        }

        @Override
        public void c(int positionStart, int itemCount) {
            super.c(positionStart, itemCount);
            a();
        }
    };
    private boolean canLoadMore = true;
    /**
     * Load-more fires when totalItemCount - visibleItemCount <= firstVisibleItem + 6. With 50
     * items and 10 visible, that is from firstVisibleItem 34 on.
     */
    private int loadThreshold = 6;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager emptyLayoutManager;
    private int previousLastItem;
    private OnLoadMoreListener loadMoreListener;
    private boolean showProgress;
    private RecyclerView.a adapter;
    private String emptyText;
    /**
     * -1 is 0xFFFFFFFF, opaque white, used until setEmptyState supplies a color.
     */
    private int emptyTextColor = -1;
    private RecyclerView.l scrollListener;
    private boolean loading;
    private EmptyViewAdapter emptyAdapter;
    private h originalLayoutManager;

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void init(Context context, AttributeSet attrs, int defStyle) {

        // Attribute index 0 holds the empty text and index 1 whether the progress bar shows,
        // defaulting to true.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttributes.superRecyclerView, defStyle, 0);

        emptyText = array.getString(0);
        showProgress = array.getBoolean(1, true);
        array.recycle();

        emptyLayoutManager = new LinearLayoutManager(getContext());

        emptyAdapter = new EmptyViewAdapter();

        // The placeholder goes in at construction, so the list starts in its empty state.
        a(emptyAdapter);


        scrollListener = new RecyclerView.l() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                super.a(recyclerView, dx, dy);

                int firstVisibleItem = layoutManager.t();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.V();

                // The item count dropped, so the baseline is rebased to it; only a fully emptied
                // list re-arms canLoadMore.
                if (totalItemCount < previousLastItem) {
                    previousLastItem = totalItemCount;
                    if (totalItemCount == 0) {
                        canLoadMore = true;
                    }
                }

                // Growth in the count clears canLoadMore, which lets the threshold check below
                // fire. After firing it is set back to true, so no further request is made until
                // the count grows again.
                if (canLoadMore && totalItemCount > previousLastItem) {
                    canLoadMore = false;
                    previousLastItem = totalItemCount;
                }

                // Request more items once the end of the list is within the threshold
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    canLoadMore = true;
                }

            }
        };

    }

    /**
     * Each call also registers the scroll listener through addScrollListener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        addScrollListener();
    }


    /**
     * An adapter that is empty and whose e() is false is not installed. It is kept and observed
     * (once, however often it is set), and the placeholder stays until the observer sees items.
     * Null clears the list.
     */
    @Override
    public void a(@aa RecyclerView.a adapter) {
        final boolean observed = adapter == this.adapter;
        if (adapter instanceof EmptyViewAdapter) {
            super.a(adapter);
        } else if (this.storeIfEmpty(adapter) && adapter != null && !adapter.e()) {
            if (!observed) adapter.a(dataObserver);
        } else {
            super.a(adapter);
        }
        updateLayoutManager();
    }

    @Override
    public void a(h layout) {
        this.originalLayoutManager = layout;
        // The cast accepts only a LinearLayoutManager; anything else throws ClassCastException.
        // Super is not called directly: updateLayoutManager applies the manager unless the
        // placeholder is shown.
        this.layoutManager = (LinearLayoutManager) layout;
        updateLayoutManager();
    }

    @Override
    public void a(RecyclerView.a adapter, boolean removeAndRecycleExistingViews) {
        final boolean observed = adapter == this.adapter;
        if (adapter instanceof EmptyViewAdapter) {
            super.a(adapter, removeAndRecycleExistingViews);
        } else if (this.storeIfEmpty(adapter) && adapter != null && !adapter.e()) {
            if (!observed) adapter.a(dataObserver);
        } else {
            super.a(adapter, removeAndRecycleExistingViews);
        }
        updateLayoutManager();
    }

    private void setBaseLayoutManager(h layout) {
        // Calls super directly, so the override above does not replace the stored managers with
        // emptyLayoutManager.
        super.a(layout);
    }

    private void updateLayoutManager() {
        // The placeholder always uses its own LinearLayoutManager, which leaves the caller's
        // manager untouched for when real data arrives.
        if (f() instanceof EmptyViewAdapter) {
            this.setBaseLayoutManager(emptyLayoutManager);
        } else {
            this.setBaseLayoutManager(originalLayoutManager);
        }
    }

    /**
     * Returns true for null or for an adapter whose a() is below 1; only the latter is kept in
     * this.adapter.
     */
    private boolean storeIfEmpty(RecyclerView.a adapter) {
        if (adapter == null) {
            return true;
        }
        if (adapter.a() < 1) {
            this.adapter = adapter;
            return true;
        }
        return false;
    }

    public void refresh() {
        this.l();
    }


    public void addScrollListener() {
        this.b(scrollListener);
    }

    public void setLoadingMore() {
        loading = true;
    }


    public void setEmptyText(String string) {
        this.emptyText = string;
    }

    public void setEmptyTextAndNotify(String string, boolean loading) {
        this.emptyText = string;
        this.loading = loading;
        // Before any empty adapter was kept, the placeholder itself is refreshed.
        (adapter != null ? adapter : emptyAdapter).f();
    }

    /**
     * Only stores the values; they appear the next time the placeholder row is bound.
     */
    public void setEmptyState(String string, boolean loading, int color) {
        this.emptyText = string;
        this.loading = loading;
        this.emptyTextColor = color;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Fixed single-row adapter whose row shows a message or a progress bar.
     */
    class EmptyViewAdapter extends RecyclerView.a {

        @Override
        public void a(RecyclerView.v holder, int position) {
            this.bindEmptyView((EmptyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.v b(ViewGroup parent, int viewType) {
            return this.createEmptyView(parent, viewType);
        }

        @Override
        public int a() {
            return 1;
        }

        public EmptyViewHolder createEmptyView(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getContext()).inflate(com.belbefen.apps.musicplayer.R.layout.layout_empty_view, parent, false);
            // Sized to the parent's current width and height so the row fills the list. Before the
            // parent is laid out, both are 0.
            view.setLayoutParams(new RelativeLayout.LayoutParams(parent.getWidth(), parent.getHeight()));
            return new EmptyViewHolder(view);
        }

        public void bindEmptyView(EmptyViewHolder holder, int position) {
            holder.textView.setTextColor(emptyTextColor);
            // Text shows only when it is non-empty and the progress bar is off.
            if (!TextUtils.isEmpty(emptyText) && !showProgress) {

                holder.textView.setText(emptyText);
                holder.textView.setVisibility(View.VISIBLE);

            } else {
                holder.textView.setVisibility(View.GONE);
            }

            if (showProgress) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // Loading overrides the settings above: the text shows, progress hides and the text is
            // centered. -1 is RelativeLayout.TRUE.
            if (loading) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(emptyText);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                holder.textView.setLayoutParams(layoutParams);
            }
        }

        public class EmptyViewHolder extends RecyclerView.v {

            public TextView textView;
            public ProgressBar progressBar;

            public EmptyViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(com.belbefen.apps.musicplayer.R.id.textView);
                progressBar = (ProgressBar) view.findViewById(com.belbefen.apps.musicplayer.R.id.progress);
            }
        }


    }
}
