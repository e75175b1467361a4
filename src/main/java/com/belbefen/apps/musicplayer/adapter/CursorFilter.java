/*
 * Connects android.widget.Filter to a cursor-backed host: performFiltering, run on the filter's
 * worker thread, asks the host for a cursor matching the constraint, and publishResults, run on
 * the UI thread, hands that cursor back to the host to replace its current one.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
    interface FilterCursorSource {
        CharSequence convertToString(Cursor cursor);

        Cursor performQuery(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    FilterCursorSource host;

    CursorFilter(FilterCursorSource host) {
        this.host = host;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return host.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = host.performQuery(constraint);

        FilterResults results = new FilterResults();

        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = host.getCursor();

        // A null result or the same cursor leaves the host untouched; otherwise changeCursor
        // installs the new one, which in CursorAdapter also closes the old cursor.
        if (results.values != null && results.values != oldCursor) {
            host.changeCursor((Cursor) results.values);
        }
    }
}
