/*
 * Grid screen that shows the children of getUri() from the host's MediaBrowserCompat in a
 * MediaItemAdapter. loadContent() is called from setUserVisibleHint, onResume and reload. It
 * subscribes to the URI string with the fragment's argument bundle plus paging extras. The
 * subscription callback puts the loaded children into the adapter, and onStop unsubscribes from
 * the same string. Subclasses supply getUri() and may override the selection, sort and projection
 * hooks.
 */
package com.belbefen.apps.musicplayer.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.adapter.MediaItemAdapter;
import com.belbefen.apps.musicplayer.activities.MusicApplication;
import com.belbefen.apps.musicplayer.utils.OnItemClickListener;
import com.belbefen.apps.musicplayer.utils.SuperRecyclerView;

import java.util.List;

/**
 * Base class for all sub-fragments UI
 */
@SuppressWarnings("ALL")
public abstract class MediaGridFragment extends MediaFragmentBase implements OnItemClickListener {
    /**
     * The page size sent with every request.
     */
    private int pageSize = 30;
    protected static final String MEDIA_ID_ARG = "ARG_MEDIA_ID";
    protected SuperRecyclerView recycler;
    protected MediaItemAdapter adapter;
    private int page;

    @Override
    int getLayoutResId() {
        return R.layout.fragment_grid;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return getMediaAdapter();
    }

    /**
     * The adapter is created on first use with a null item list and this fragment as its click
     * listener. getAdapter() and loadContent() both go through this method, so they share one
     * instance.
     */
    public MediaItemAdapter getMediaAdapter() {
        if (adapter == null) {
            adapter = new MediaItemAdapter(getActivity(), null, this);
        }

        return adapter;
    }

    @Override
    public SuperRecyclerView getRecyclerView() {
        // Looks the view up again on every call. It returns null until the layout is inflated.
        return (SuperRecyclerView) findViewById(R.id.recyclerView);
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        // Needs non-null arguments. A missing "SELECTION_ARGS" key gives null.
        return getArguments().getStringArray("SELECTION_ARGS");
    }

    protected String getSortOrder() {
        return null;
    }

    protected String[] getProjection() {
        return null;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onStop() {
        super.onStop();

        MediaBrowserCompat browser = getMusicActivity().getMediaBrowser();
        // The subscription id is getUri().toString(), the same string loadCursor subscribes with.
        // Nothing is unsubscribed while the browser is disconnected.
        if (browser != null && browser.isConnected() && getUri() != null) {
            browser.unsubscribe(getUri().toString());
        }

    }

    /**
     * Loads only while the browser is connected and the fragment is visible to the user, so
     * off-screen pages of a pager do not load. This runs from setUserVisibleHint, onResume and
     * reload, so one screen can issue several requests.
     */
    private void loadContent() {
        if (getMusicActivity() != null && getMusicActivity().getMediaBrowser().isConnected()) {
            String title = getArguments().getString("TITLE");
            // The title is set whenever the browser is connected, before the visibility check.
            getActivity().setTitle(title);
            if (getUserVisibleHint()) {
                MediaItemAdapter adapter = getMediaAdapter();
                adapter.setListener(this);
                loadCursor(adapter, getUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
            }
        }
    }


    @Override
    public void loadCursor(final MediaItemAdapter adapter, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This is the fragment's own arguments bundle, not a copy. The page keys written here stay
        // in it and go out with every later subscription.
        Bundle bundle = getArguments();
        // The page key is added only when page is above zero. For page 0 the request carries only
        // the page size, 30 by default.
        if (page > 0) {
            bundle.putInt("android.media.browse.extra.PAGE", page);
        }
        bundle.putInt("android.media.browse.extra.PAGE_SIZE", pageSize);


        // Of the query parts, only the URI and the bundle reach the browser. The selection args
        // travel inside the bundle, while projection, selection and sort order are not used here.
        getMusicActivity().getMediaBrowser().subscribe(uri.toString(), bundle, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, List<MediaBrowserCompat.MediaItem> children, @NonNull Bundle extras) {
                // A null list leaves the adapter unchanged and does not notify it.
                if (children != null) {
                    if (children.size() == 0) {
                        // An empty page puts the list into its load-more state.
                        getRecyclerView().setLoadingMore();
                    } else if (getActivity() != null) {
                        // An empty list skips this, and so does a detached fragment, so old items
                        // stay in place.
                        getMediaAdapter().setItems(children);
                    }
                    getMediaAdapter().notifyDataSetChanged();
                }
            }


        });
    }


    protected void reload() {
        loadContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Tracker mTracker = ((MusicApplication) getActivity().getApplication()).getTracker(MusicApplication.TrackerId.APP_TRACKER);
            // A screen view is sent only when the tracker exists and the URI has an empty path.
            // Any exception, for example from a null URI, is swallowed so loadContent() below
            // still runs.
            if (mTracker != null && TextUtils.isEmpty(getUri().getPath())) {
                mTracker.setScreenName(getUri().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception ignore) {

        }

        loadContent();
    }

    /**
     * Redraws every row on a metadata change, but ignores null metadata, and on every playback
     * state change.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    if (metadata != null) {
                        getMediaAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    getMediaAdapter().notifyDataSetChanged();
                }
            };


    protected abstract Uri getUri();
}
