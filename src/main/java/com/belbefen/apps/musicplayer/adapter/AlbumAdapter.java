/*
 * Shows album rows from a cursor held by CursorAdapter, which positions the cursor before bindView
 * runs. Each row loads its image from one string column and its title from another. Tapping a row
 * only moves the shared cursor to that position and reports nothing further.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.l;
import com.belbefen.apps.musicplayer.R;

public class AlbumAdapter extends CursorAdapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;

    public AlbumAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_item, null);
        AlbumViewHolder vh = new AlbumViewHolder(v);
        return vh;
    }

    @Override
    public void bindView(AlbumViewHolder viewHolder, Cursor cursor) {
        bindViewHolder(viewHolder, cursor);
    }

    public void bindViewHolder(AlbumViewHolder holder, Cursor cursor) {
        // Column 2 is read as the image source and column 1 as the title, both by index, so the
        // cursor's projection must keep that order.
        l.c(context)
                .a(cursor.getString(2))
                .j().d(R.drawable.ic_launcher).f()
                .a(holder.albumArt);

        holder.title.setText(cursor.getString(1));
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView albumArt;
        public TextView title;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            albumArt = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View v) {
            // CursorAdapter moves this same cursor on each bind and on getItemId, so the position
            // set here holds only until the next of those calls.
            getCursor().moveToPosition(getAdapterPosition());
        }
    }
}
