/*
 * Shows media browser items in two layouts, picked per row from the type
 * MediaUtils.getMediaItemType reports: non-audio typed items become gallery tiles with an icon
 * image, while audio or untyped items become folder-style rows. Both holder kinds forward taps to
 * an item-click listener with the adapter position.
 */
package com.belbefen.apps.musicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.l;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.fragments.MediaGridFragment;
import com.belbefen.apps.musicplayer.utils.MediaUtils;
import com.belbefen.apps.musicplayer.utils.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These double as the view type ids returned by getItemViewType and switched on in
     * onCreateViewHolder.
     */
    public static final int TYPE_GALLERY = 1,
                            TYPE_FOLDER = 2;
    private Context context;
    private List<MediaItem> items;
    private OnItemClickListener listener;

    public MediaItemAdapter(Context context, List<MediaItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<MediaItem> list) {
        // List.hashCode is built from the elements, so a list with equal content keeps the current
        // one; otherwise a copy is stored. No notify call is made, so the caller must refresh the
        // view, and list must not be null.
        if (items == null || items.hashCode() != list.hashCode()) {
            this.items = new ArrayList<>(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (items.size()>0) {
            String type = MediaUtils.getMediaItemType(items.get(position));
            // For example "image/jpeg" gives TYPE_GALLERY, while "audio/mpeg", null or an empty
            // type gives TYPE_FOLDER.
            if (!TextUtils.isEmpty(type) && !type.contains("audio")) {
                viewType = TYPE_GALLERY;
            } else {
                viewType = TYPE_FOLDER;
            }
        } else {
            // With an empty list the default view type from RecyclerView.Adapter is returned.
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled.
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case TYPE_GALLERY:
                vh = new GalleryViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_gallery_item, null));
                break;
            case TYPE_FOLDER:
                vh = new FolderItemViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_folder_item, null));
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaDescriptionCompat desc = items.get(position).getDescription();
        // Only the folder branch reads this; the gallery branch decides from the icon URI instead.
        String mime = MediaUtils.getMediaItemType(items.get(position));

        // The case repeats getItemViewType(position), so each cast matches the holder type created for that view
        // type.
        switch (getItemViewType(position)) {
            case TYPE_GALLERY:
                // Icon URIs matching Patterns.WEB_URL are loaded as URIs; the null check comes
                // first because toString would throw on null.
                if (desc.getIconUri()!=null && Patterns.WEB_URL.matcher(desc.getIconUri().toString()).matches()) {
                    l.c(context)
                            .a(desc.getIconUri())
                            .j(R.drawable.album_placeholder)
                            .d()
                            .a(((GalleryViewHolder) holder).albumArt);
                } else if (desc.getIconUri()!=null && new File(desc.getIconUri().getPath()).exists()) {
                    // A URI whose path names an existing local file is loaded through a File
                    // object instead.
                    l.c(context)
                            .a(new File(desc.getIconUri().getPath()))
                            .j(R.drawable.album_placeholder)
                            .d()
                            .a(((GalleryViewHolder) holder).albumArt);
                } else {
                    // Any remaining case, including a null icon URI, passes the URI as it is.
                    l.c(context)
                            .a(desc.getIconUri())
                            .j(R.drawable.album_placeholder)
                            .d()
                            .a(((GalleryViewHolder) holder).albumArt);
                }
                ((GalleryViewHolder) holder).title.setText(desc.getTitle());
                break;
            case TYPE_FOLDER:
                // Same MIME test as getItemViewType, here picking the music or folder drawable for
                // the row.
                if (!TextUtils.isEmpty(mime) && mime.contains("audio")) {
                    l.c(context).a(desc.getIconUri())
                            .j(R.drawable.music)
                            .d()
                            .a(((FolderItemViewHolder) holder).albumArt);
                    ((FolderItemViewHolder) holder).title.setText(desc.getTitle());
                } else {
                    ((FolderItemViewHolder) holder).title.setText(desc.getTitle());
                    l.c(context).a(desc.getIconUri())
                            .j(R.drawable.folder)
                            .d()
                            .a(((FolderItemViewHolder) holder).albumArt);
                }
                break;
        }
    }

    public List<MediaItem> getItems() {
        return items;
    }
    @Override
    public int getItemCount() {
        // Unlike getItem and getItemViewType, this tolerates a null list and reports 0 rows.
        return items==null?0:items.size();
    }

    public MediaItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, such as NO_POSITION.
        return items.get(position);
    }

    public void setListener(MediaGridFragment listener) {
        // The field's type is OnItemClickListener, so MediaGridFragment must implement it for this
        // assignment to compile.
        this.listener = listener;
    }

    public void queryMedia(FragmentActivity activity, Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView albumArt, playIndicator;
        public TextView title;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            albumArt = itemView.findViewById(R.id.imageView);
            playIndicator = itemView.findViewById(R.id.playIndicator);
            title = itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped without a listener; NO_POSITION (-1) can reach the listener for a
            // row being removed.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public class FolderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView albumArt;
        public TextView title;

        public FolderItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Uses the placeHolder and title ids from layout_folder_item, unlike the imageView and
            // textView ids of the gallery layout.
            albumArt = itemView.findViewById(R.id.placeHolder);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
