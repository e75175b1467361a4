package com.belbefen.apps.musicplayer.activities;

import android.net.Uri;
import android.os.Bundle;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.fragments.MusicTabsFragment;
import com.belbefen.apps.musicplayer.fragments.SearchableMediaFragment;
import com.belbefen.apps.musicplayer.utils.AppRater;
import com.belbefen.apps.musicplayer.utils.PlayerConstants;

/**
 * The launcher: shows the music tabs in dummyLayout above the playback controls, and opens a
 * browsable item's list in their place on the back stack. There is no drawer, so the toolbar's
 * home button acts as Back.
 */
public class MusicActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // On recreation the fragment manager restores the shown fragment; the rate prompt is
        // considered once per launch.
        if (savedInstanceState == null) {
            replaceFragment(new MusicTabsFragment(), R.id.dummyLayout);
            AppRater.showRateDialogIfNeeded(this);
        }
    }

    @Override
    protected void initViews() {
    }

    public SearchableMediaFragment createMediaFragment(String title, Uri uri, String type) {
        Bundle args = new Bundle();
        args.putString(PlayerConstants.EXTRA_TITLE, title);
        args.putParcelable(PlayerConstants.EXTRA_URI, uri);
        args.putString(PlayerConstants.EXTRA_TYPE, type);
        SearchableMediaFragment fragment = new SearchableMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void openMedia(String title, Uri uri, String type) {
        replaceFragmentWithBackStack(createMediaFragment(title, uri, type), title).commit();
    }
}
