/*
 * Media grid whose arguments bundle supplies the URI, projection, selection and sort order. Search
 * text is written into the same bundle as "SELECTION_ARGS", and reload() then subscribes again
 * with it. A tapped playable item is played through the transport controls; a browsable one is
 * opened by MusicActivity.
 */
package com.belbefen.apps.musicplayer.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.belbefen.apps.musicplayer.R;

/**
 * A media grid whose content can be filtered with a search query.
 */
public class SearchableMediaFragment extends MediaGridFragment implements SearchView.OnQueryTextListener {

    protected String selection;
    private String defaultSortOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the "SELECTION" argument when the fragment is created.
        selection = getSelection();
    }


    @Override
    public void onItemClick(View view, int position) {
        MediaBrowserCompat.MediaItem item = adapter.getItem(position);
        // An item that is both playable and browsable is played. One that is neither does nothing.
        if (item.isPlayable()) {
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromMediaId(item.getDescription().getMediaId(), null);
        } else if (item.isBrowsable()) {
            // The child's media id is parsed as the URI of the next screen, and its title becomes
            // that screen's title.
            getMusicActivity().openMedia(item.getDescription().getTitle().toString(), Uri.parse(item.getMediaId()), "media");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The sort and search menu is added only when the URI string contains "local", so other
        // sources get no search box.
        if (getUri().toString().contains("local")) {
            inflater.inflate(R.menu.menu_sort_audio, menu);

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
            searchView.setOnQueryTextListener(this);
        }
    }
    
    @Override
    protected Uri getUri() {
        return getArguments().getParcelable("URI");
    }

    @Override
    protected String[] getProjection() {
        return getArguments().getStringArray("PROJECTION");
    }

    @Override
    protected String getSelection() {
        return getArguments().getString("SELECTION");
    }


    @Override
    protected String getSortOrder() {
        // Uses defaultSortOrder when "SORT_ORDER" is null or empty.
        return TextUtils.isEmpty(getArguments().getString("SORT_ORDER")) ? defaultSortOrder : getArguments().getString("SORT_ORDER");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle submit itself; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (TextUtils.isEmpty(query)) {
            // Clearing the text removes the filter. Typing "ab" instead stores {"ab"}, which
            // getSelectionArgs() returns and the next subscription carries.
            getArguments().putStringArray("SELECTION_ARGS",null);
        } else {
            getArguments().putStringArray("SELECTION_ARGS", new String[]{query});
        }
        // Each change of the text triggers a new load, so fast typing sends one request per
        // keystroke.
        reload();
        return true;
    }

}
