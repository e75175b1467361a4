package com.belbefen.apps.musicplayer.fragments;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.belbefen.apps.musicplayer.adapter.MediaItemAdapter;
import com.belbefen.apps.musicplayer.utils.SpacingItemDecoration;
import com.belbefen.apps.musicplayer.utils.SuperRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MediaFragmentBase extends BaseFragment {
    /**
     * Handler() binds to the looper of the thread that creates the fragment, and the content
     * observers deliver onChange through it.
     */
    protected Handler handler = new Handler();
    /**
     * Held weakly, so this list does not keep an observer alive; an entry that has been cleared is
     * skipped in onDestroy.
     */
    ArrayList<WeakReference<ContentObserver>> observers = new ArrayList<>();

    /**
     * Must run while the fragment is attached, because getActivity() is used right away to
     * register the observer. Each reload unregisters the old observer and registers a new one, so
     * one observer per call chain is active between changes.
     */
    public void loadCursor(final MediaItemAdapter adapter, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadItems(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showItems((ArrayList<MediaBrowserCompat.MediaItem>) o);
            }

            // Returns null when the query gives no cursor, gives no rows or throws anywhere,
            // including partway through the rows; otherwise it returns a list with at least one
            // item. The cursor is closed on every path.
            protected ArrayList<MediaBrowserCompat.MediaItem> loadItems(Object...params) {
                Cursor cursor = null;
                try {
                    ArrayList<MediaBrowserCompat.MediaItem> mMediaItems = new ArrayList<>();
                    // getActivity() is read on the background thread; if the fragment has detached
                    // by then, it is null and the exception is caught, giving null.
                    cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Every column goes into the extras; the duration is kept as a long
                            Bundle bundle = new Bundle();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // Only the column named exactly like the duration key is read as a
                                // long; every other column, numeric ones included, is stored as a
                                // string.
                                if (cursor.getColumnName(i).equals(MediaMetadataCompat.METADATA_KEY_DURATION)) {
                                    bundle.putLong(cursor.getColumnName(i), cursor.getLong(i));
                                } else {
                                    bundle.putString(cursor.getColumnName(i), cursor.getString(i));
                                }
                            }
                            // Title, media uri and media id are read back from the extras by key,
                            // so the projection must name its columns after these metadata keys; a
                            // row with no media uri value makes Uri.parse throw and discards the
                            // whole list.
                            MediaDescriptionCompat mediaDescriptionCompat = new MediaDescriptionCompat.Builder().setExtras(bundle)
                                    .setTitle(bundle.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                                    .setMediaUri(Uri.parse(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                                    .setMediaId(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)).build();
                            if (mediaDescriptionCompat.getMediaUri().toString().startsWith("content://")) {
                                mMediaItems.add(new MediaBrowserCompat.MediaItem(mediaDescriptionCompat, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                            } else {
                                mMediaItems.add(new MediaBrowserCompat.MediaItem(mediaDescriptionCompat, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        return  mMediaItems;
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception ignored) {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return  null;
            }

            // Runs on the main thread. Items are set only while the fragment is attached, but
            // notifyDataSetChanged runs for any non-null result.
            protected void showItems(ArrayList<MediaBrowserCompat.MediaItem> mMediaItems) {
                if (mMediaItems != null) {
                    if (mMediaItems.size() == 0) {
                        // An empty list switches the recycler view to its loading-more state and
                        // leaves the adapter's items as they were; a null result skips everything,
                        // including the notify.
                        getRecyclerView().setLoadingMore();
                    } else {
                        if (getActivity() != null) {
                            adapter.setItems(mMediaItems);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();

        // Reload the list whenever the content behind the uri changes
        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // While detached, the change is ignored and the observer stays registered until
                // onDestroy.
                if (getActivity() != null) {
                    // Unregistering before reloading matters because loadCursor registers a fresh
                    // observer; without it, every change would leave one more live observer on the
                    // same uri.
                    getActivity().getContentResolver().unregisterContentObserver(this);
                    loadCursor(adapter, uri, projection, selection, selectionArgs, sortOrder);
                }
            }
        };
        // notifyForDescendants is false, so only changes reported for this exact uri trigger a
        // reload.
        getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
        observers.add(new WeakReference<>(contentObserver));
        Log.e("hello", "loadcursor");
    }

    @Override
    public void onDestroy() {
        for (WeakReference<ContentObserver> observerWeakReference : observers) {
            ContentObserver contentObserver = observerWeakReference.get();
            if (contentObserver != null) {
                // Relies on the activity still being attached, which holds in onDestroy because
                // detach comes later in the fragment lifecycle.
                getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            }
        }
        super.onDestroy();
    }

    @Override
    void initViews() {
        // The span count of 3 must match the default span returned below, so that a non-gallery
        // row fills a whole line and three gallery cells share one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Gallery items take a single column, every other type spans the whole row
            @Override
            public int getSpanSize(int position) {
                switch (getAdapter().getItemViewType(position)) {
                    case MediaItemAdapter.TYPE_GALLERY:
                        return 1;

                    default:
                        return 3;
                }
            }
        });
        SuperRecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(4));
        // The span lookup also calls getAdapter(), so it must return this same adapter each time
        // or spans will not line up with the items shown.
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * Used by initViews and by showItems after each load, so it must be ready by then.
     */
    public abstract SuperRecyclerView getRecyclerView();

    protected abstract RecyclerView.Adapter getAdapter();
}
