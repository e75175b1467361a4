/*
 * Hosts tabs for all songs, albums, artists and playlists in a view pager linked to a tab strip.
 * onCreate asks the music activity to build one media fragment per content uri. The pager adapter
 * hands out those same instances by position and takes titles from its tabTitles array. initViews
 * relies on onCreate having built the fragments before the pager first asks for a page.
 */
package com.belbefen.apps.musicplayer.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belbefen.apps.musicplayer.R;

public class MusicTabsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private SearchableMediaFragment allSongsFragment;
    private  SearchableMediaFragment albumsFragment;
    private  SearchableMediaFragment artistsFragment;
    private  SearchableMediaFragment playlistsFragment;

    @Override
    int getLayoutResId() {
        return R.layout.fragment_music;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four fragments get the same title and the same last argument, so only the uri
        // differs between tabs.
        allSongsFragment = getMusicActivity().createMediaFragment(getString(R.string.audio),
                Uri.parse("content://com.belbefen.apps.chrome.providers.local.allAudio"), getString(R.string.audio));
        albumsFragment = getMusicActivity().createMediaFragment(getString(R.string.audio),
                Uri.parse("content://com.belbefen.apps.chrome.providers.local.audioAlbum"), getString(R.string.audio));
        artistsFragment = getMusicActivity().createMediaFragment(getString(R.string.audio),
                Uri.parse("content://com.belbefen.apps.chrome.providers.local.audioArtist"), getString(R.string.audio));
        playlistsFragment = getMusicActivity().createMediaFragment(getString(R.string.audio),
                Uri.parse("content://com.belbefen.apps.chrome.providers.local.audioPlaylist"), getString(R.string.audio));
    }

    /**
     * Hands out the fragments built in onCreate instead of making new ones, so each page is always
     * the same instance.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return allSongsFragment;
                case 1:
                    return albumsFragment;
                case 2:
                    return artistsFragment;
                case 3:
                    return playlistsFragment;
            }
            // Only positions above 3 get here, and the pager never asks for them because getCount
            // returns 4.
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  getString(tabTitles[position]);
        }

        /**
         * Order sets both the tab order and the title for each getItem case, and the length sets
         * the page count, so the array and the switch must stay in step.
         */
        private int[] tabTitles = new int[] {
                R.string.allSongs, R.string.albums, R.string.artist, R.string.playlist
        };
    }

    @Override
    void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The child fragment manager makes the page fragments belong to this fragment instead of
        // the activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // Runs after the adapter is set, so the tab strip builds one tab per page with the text
        // from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
}
