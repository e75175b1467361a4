/*
 * RecyclerView that shows a one-row placeholder, with text or a progress bar, in place of an empty
 * adapter, and fires a load-more callback as scrolling nears the end. setAdapter and swapAdapter
 * decide where each adapter goes, and dataObserver installs a held-back empty adapter once it
 * reports items. updateLayoutManager keeps the attached manager in step: a private linear one for
 * the placeholder, the caller's otherwise. The placeholder reads emptyText, showProgress, loading
 * and emptyTextColor each time it binds.
 */
package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class SuperRecyclerView extends RecyclerView {

    // Swaps between the empty view and the real adapter when the data set changes
    @NonNull
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // onItemRangeInserted is not overridden, so only notifyDataSetChanged, range changes
            // and removals reach this swap; inserting into an empty adapter alone keeps the
            // placeholder.
            super.onChanged();
            if (adapter.getItemCount() == 0) {
                SuperRecyclerView.this.setAdapter(emptyAdapter);
            } else {
                // Cleared before the real adapter goes in, so a later placeholder does not keep
                // showing loading text.
                loading = false;
                SuperRecyclerView.this.setAdapter(adapter);
            }
        }

        // Range changes can also empty or fill the adapter, so they swap the same way.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onChanged();
        }
    };
    /**
     * Starts true, so the first scroll that sees any items arms the load check.
     */
    private boolean canLoadMore = true;
    private int loadThreshold = 6;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager emptyLayoutManager;
    /**
     * Item count recorded when the count last grew; it drops with the count when items are
     * removed.
     */
    private int previousLastItem;
    private OnLoadMoreListener loadMoreListener;
    private boolean showProgress;
    /**
     * The last empty adapter kept by storeIfEmpty, which dataObserver installs once it fills. An
     * adapter that has items when first set is installed directly, without being stored or
     * observed.
     */
    private RecyclerView.Adapter adapter;
    private String emptyText;
    /**
     * Opaque white, used until setEmptyState supplies a color.
     */
    private int emptyTextColor = Color.WHITE;
    private RecyclerView.OnScrollListener scrollListener;
    private boolean loading;
    private EmptyViewAdapter emptyAdapter;
    /**
     * The caller's manager, reinstalled whenever a real adapter shows; layoutManager is the same
     * object cast for position lookups.
     */
    private RecyclerView.LayoutManager originalLayoutManager;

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

        // Indices 0 and 1 follow the order of StyleableAttributes.superRecyclerView, and progress
        // defaults to shown; the TypedArray is recycled once both values are read.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttributes.superRecyclerView, defStyle, 0);

        emptyText = array.getString(0);
        showProgress = array.getBoolean(1, true);
        array.recycle();

        // Created before the setAdapter call below, because updateLayoutManager attaches it as
        // soon as the placeholder is set.
        emptyLayoutManager = new LinearLayoutManager(getContext());

        emptyAdapter = new EmptyViewAdapter();

        setAdapter(emptyAdapter);


        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uses the caller's LinearLayoutManager, so setLayoutManager must have been called
                // before any scroll reaches this listener.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // A shrunken list lowers the baseline so the next growth is seen, and an emptied
                // one waits afresh for items.
                if (totalItemCount < previousLastItem) {
                    previousLastItem = totalItemCount;
                    if (totalItemCount == 0) {
                        canLoadMore = true;
                    }
                }

                // Worked example: with 20 items, 10 attached children and first visible position
                // 5, the count has grown past 0, so the check arms with baseline 20. Then 20 - 10
                // = 10 <= 5 + 6 = 11 triggers onLoadMore, and nothing more fires until the count
                // exceeds 20.
                if (canLoadMore && totalItemCount > previousLastItem) {
                    canLoadMore = false;
                    previousLastItem = totalItemCount;
                }

                // Request more items once the end of the list is within the threshold
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set again after the callback, so it waits for the list to grow before it can
                    // fire again.
                    canLoadMore = true;
                }

            }
        };

    }

    /**
     * Scroll tracking is attached only here or through addScrollListener; without either call,
     * onLoadMore is never called.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        addScrollListener();
    }


    /**
     * An adapter that is empty and has no stable ids is not installed. It is kept and observed
     * (once, however often it is set), and the placeholder stays until the observer sees items.
     * Null clears the list.
     */
    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        // Taken before storeIfEmpty replaces this.adapter; this check keeps a repeated set from
        // registering the observer a second time.
        final boolean observed = adapter == this.adapter;
        if (adapter instanceof EmptyViewAdapter) {
            super.setAdapter(adapter);
        } else if (this.storeIfEmpty(adapter) && adapter != null && !adapter.hasStableIds()) {
            if (!observed) adapter.registerAdapterDataObserver(dataObserver);
        } else {
            super.setAdapter(adapter);
        }
        // Runs on every branch, so the placeholder gets emptyLayoutManager and a real adapter gets
        // the caller's manager, which is null if none was set.
        updateLayoutManager();
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        this.originalLayoutManager = layout;
        // The cast accepts only a LinearLayoutManager; anything else throws ClassCastException.
        // Super is not called directly: updateLayoutManager applies the manager unless the
        // placeholder is shown.
        this.layoutManager = (LinearLayoutManager) layout;
        updateLayoutManager();
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        // Same routing as setAdapter, but through swapAdapter so removeAndRecycleExistingViews is
        // honoured.
        final boolean observed = adapter == this.adapter;
        if (adapter instanceof EmptyViewAdapter) {
            super.swapAdapter(adapter, removeAndRecycleExistingViews);
        } else if (this.storeIfEmpty(adapter) && adapter != null && !adapter.hasStableIds()) {
            if (!observed) adapter.registerAdapterDataObserver(dataObserver);
        } else {
            super.swapAdapter(adapter, removeAndRecycleExistingViews);
        }
        updateLayoutManager();
    }

    private void setBaseLayoutManager(RecyclerView.LayoutManager layout) {
        // Calls RecyclerView's own method, so originalLayoutManager is not overwritten with the
        // placeholder's manager.
        super.setLayoutManager(layout);
    }

    private void updateLayoutManager() {
        if (getAdapter() instanceof EmptyViewAdapter) {
            this.setBaseLayoutManager(emptyLayoutManager);
        } else {
            this.setBaseLayoutManager(originalLayoutManager);
        }
    }

    /**
     * Returns true for null or for an adapter whose item count is below 1; only the latter is kept in
     * this.adapter.
     */
    private boolean storeIfEmpty(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            return true;
        }
        if (adapter.getItemCount() < 1) {
            this.adapter = adapter;
            return true;
        }
        return false;
    }

    public void refresh() {
        this.l();
    }


    public void addScrollListener() {
        this.addOnScrollListener(scrollListener);
    }

    /**
     * Like setEmptyText and setEmptyState, this only changes a field; a placeholder already on
     * screen updates on its next bind, for example after setEmptyTextAndNotify.
     */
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
        (adapter != null ? adapter : emptyAdapter).notifyDataSetChanged();
    }

    public void setEmptyState(String string, boolean loading, int color) {
        this.emptyText = string;
        this.loading = loading;
        this.emptyTextColor = color;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    class EmptyViewAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindEmptyView((EmptyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createEmptyView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public EmptyViewHolder createEmptyView(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getContext()).inflate(com.belbefen.apps.musicplayer.R.layout.layout_empty_view, parent, false);
            // Sized to the list's current width and height, so the single row fills the list.
            view.setLayoutParams(new RelativeLayout.LayoutParams(parent.getWidth(), parent.getHeight()));
            return new EmptyViewHolder(view);
        }

        public void bindEmptyView(EmptyViewHolder holder, int position) {
            holder.textView.setTextColor(emptyTextColor);
            // Text shows only when it is non-empty and progress is off; with the default
            // showProgress of true, the row shows just the spinner unless loading is set.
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
            // centered.
            if (loading) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(emptyText);
                // The cast requires the text view's parent in layout_empty_view to be a
                // RelativeLayout. The centering rule is never removed, so a reused holder stays
                // centered after loading ends.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                holder.textView.setLayoutParams(layoutParams);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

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
