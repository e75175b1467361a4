/*
 * Lists Song entries in one folder-style row layout, choosing per row between a track look and a
 * folder look from the MIME type of the entry's file path. Tracks show a music drawable and a
 * title read from the file; other entries show the folder drawable and the Song name. Taps are
 * passed to an item-click listener with the adapter position.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.l;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.model.Song;
import com.belbefen.apps.musicplayer.utils.MediaUtils;
import com.belbefen.apps.musicplayer.utils.OnItemClickListener;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM  = 1,
                            TYPE_FOLDER = 2;
    private Context context;
    private ArrayList<Song> items;
    private OnItemClickListener listener;

    public FolderAdapter(Context context, ArrayList<Song> items, OnItemClickListener listener) {
        this.context = context;
        // The list is kept by reference, not copied, and must not be null since getItemCount reads
        // its size directly.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses layout_folder_item and FolderListViewHolder,
        // which keeps the casts in onBindViewHolder valid.
        return new FolderListViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_folder_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String mime = MediaUtils.getMimeType(items.get(position).file.getPath());

        // A null or empty type, or one without "audio", takes the folder branch; for example
        // "audio/mpeg" shows as a track and "image/png" as a folder.
        if (!TextUtils.isEmpty(mime) && mime.contains("audio")) {
            l.c(context).a("")
                    .j().d(R.drawable.music).f()
                    .a(((FolderListViewHolder) holder).albumArt);

            ((FolderListViewHolder) holder).title.setText(MediaUtils.getTrackTitle(context, items.get(position).file.getPath()));
        } else {
            ((FolderListViewHolder) holder).title.setText(items.get(position).name);
            l.c(context).a(Integer.valueOf(R.drawable.folder))
                    .j().f().a(((FolderListViewHolder) holder).albumArt);
        }
    }

    public class FolderListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView albumArt;
        public TextView title;

        public FolderListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            albumArt = itemView.findViewById(R.id.placeHolder);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position. Clicks are dropped if no listener is set.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
