/*
 * Shows album rows from a cursor like AlbumAdapter, but builds each image URI from a numeric
 * column and forwards taps to an item-click listener. CursorAdapter positions the cursor before
 * bindView, which reads the row by column index.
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
import com.belbefen.apps.musicplayer.utils.MediaUtils;
import com.belbefen.apps.musicplayer.utils.OnItemClickListener;

public class ClickableAlbumAdapter extends CursorAdapter<ClickableAlbumAdapter.ClickableAlbumViewHolder> {
    private Context context;
    /**
     * May be null; the holders check it on each tap.
     */
    private OnItemClickListener listener;

    public ClickableAlbumAdapter(Context context, Cursor cursor, OnItemClickListener listener) {
        super(cursor);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ClickableAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ClickableAlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_item, null);
        ClickableAlbumViewHolder vh = new ClickableAlbumViewHolder(v);
        return vh;
    }

    @Override
    public void bindView(ClickableAlbumViewHolder viewHolder, Cursor cursor) {
        bindViewHolder(viewHolder, cursor);
    }

    public void bindViewHolder(ClickableAlbumViewHolder holder, Cursor cursor) {
        // Column 0 is read as a long and turned into the image URI by MediaUtils.getAlbumArtUri,
        // with album_placeholder as the drawable; column 1 is the title.
        l.c(context)
                .a(MediaUtils.getAlbumArtUri(cursor.getLong(0)))
                .j().d(R.drawable.album_placeholder).f()
                .a(holder.albumArt);

        holder.title.setText(cursor.getString(1));
    }

    public class ClickableAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView albumArt;
        public TextView title;

        public ClickableAlbumViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            albumArt = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps are dropped; getAdapterPosition can give
            // RecyclerView.NO_POSITION (-1) for a row being removed, and that value is passed on
            // unchanged.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
