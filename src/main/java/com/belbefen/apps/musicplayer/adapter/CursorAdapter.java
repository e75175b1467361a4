/*
 * Backs a RecyclerView list with a database cursor: row count, item ids and binding all read from
 * the current cursor, and subclasses fill a holder in bindView from the row already positioned.
 * swapCursor moves the content and data-set observers from cursor to cursor, and the dataValid
 * flag gates counting, ids and binding. Filtering goes through CursorFilter, which asks
 * performQuery for a cursor and installs it with changeCursor, closing the old one.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.FilterCursorSource {
    /**
     * False while there is no cursor or after the cursor reports invalidation; while false the
     * count is 0 and binding throws.
     */
    private boolean dataValid;
    private int idColumn;
    private Cursor cursor;
    private CursorContentObserver    changeObserver;
    private DataSetObserver          dataSetObserver;
    private CursorFilter             filter;
    private FilterQueryProvider      filterQueryProvider;

    public CursorAdapter(Cursor cursor) {
        initialize(cursor);
    }

    void initialize(Cursor cursor) {
        boolean cursorPresent = cursor != null;

        this.cursor = cursor;
        this.dataValid = cursorPresent;
        // A non-null cursor must have an "_id" column here, or getColumnIndexOrThrow throws
        // IllegalArgumentException; unlike swapCursor, no other id column is tried.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        // Both observers are created even for a null cursor, so a later swapCursor can register
        // them.
        this.changeObserver = new CursorContentObserver();
        this.dataSetObserver = new CursorDataSetObserver();

        if (cursorPresent) {
            if (changeObserver != null) {
                cursor.registerContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!dataValid) throw new IllegalStateException
                ("this should only be called when the cursor is valid");

        // The cursor is shared, so it is moved to this row right before bindView, which must read
        // only the current row.
        if (!cursor.moveToPosition(position)) throw new
                IllegalStateException("couldn't move cursor to position " + position);

        bindView(viewHolder, cursor);
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the cursor is missing, invalid or can't reach the position; when the move
        // succeeds the cursor is left on that row.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void changeCursor(Cursor newCursor) {
        // Unlike swapCursor, the replaced cursor is closed here; passing the current cursor makes
        // swapCursor return null, so nothing is closed.
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        // Taken before the swap because getItemCount reads the new cursor afterwards; a null new
        // cursor then removes exactly the rows shown before.
        int oldCount = getItemCount();
        if (oldCursor != null) {
            if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
            if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
            if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);

            // Picks the first of _id, bucket_id, album_id that exists; for a cursor with only
            // album_id at index 3, idColumn becomes 3. If none exists, idColumn keeps its previous
            // value.
            if (newCursor.getColumnIndex("_id") != -1) {
                idColumn = newCursor.getColumnIndexOrThrow("_id");
            } else if (newCursor.getColumnIndex("bucket_id") != -1) {
                idColumn = newCursor.getColumnIndexOrThrow("bucket_id");
            } else if (newCursor.getColumnIndex("album_id") != -1) {
                idColumn = newCursor.getColumnIndexOrThrow("album_id");
            }
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            // notify the observers that the rows shown so far are gone
            notifyItemRangeRemoved(0, oldCount);
        }
        return oldCursor;
    }

    public abstract void bindView(VH holder, Cursor cursor);

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Returns Cursor.toString, the object's description rather than row data; null gives an
        // empty string.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor performQuery(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }

        // Without a provider the current cursor comes back, which CursorFilter treats as unchanged
        // and ignores.
        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    public FilterQueryProvider getFilterQueryProvider() {
        return filterQueryProvider;
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    // Called when the cursor's content changes; does nothing by default.
    protected void onContentChanged() {

    }

    private class CursorContentObserver extends ContentObserver {
        public CursorContentObserver() {
            // The Handler uses the Looper of the constructing thread, so the adapter must be built
            // on a thread that has one, such as the main thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class CursorDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // Read before clearing dataValid, since getItemCount returns 0 once the flag is false.
            int oldCount = getItemCount();
            dataValid = false;
            // notify the observers that the rows shown so far are gone
            notifyItemRangeRemoved(0, oldCount);
        }
    }
}
