/*
 * Base fragment for the player's screens. onCreate loads the default shared preferences and turns
 * on the options menu. onCreateView inflates the layout named by getLayoutResId() and then calls
 * initViews(), so subclasses find and wire their views only after rootView exists. The remaining
 * methods launch activities, swap fragments in a container and report exceptions through the host
 * activity. Several of them cast the host to AbstractBaseActivity or MusicActivity, so the
 * fragment must live in one of those.
 */
package com.belbefen.apps.musicplayer.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbefen.apps.musicplayer.activities.AbstractBaseActivity;
import com.belbefen.apps.musicplayer.activities.MusicActivity;
import com.belbefen.apps.musicplayer.services.CastServiceCompat;
import com.belbefen.apps.musicplayer.utils.MediaItem;

public abstract class BaseFragment extends Fragment {

    protected SharedPreferences preferences;
    protected View rootView;
    protected MediaItem itemHolder;
    private CastServiceCompat castService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        setHasOptionsMenu(true);
    }

    /**
     * @return the castService
     */
    public CastServiceCompat getCastService() {
        // Reads the host's castService on every call and also stores it in the field. A host that
        // is not an AbstractBaseActivity throws ClassCastException here.
        return this.castService = ((AbstractBaseActivity) getActivity()).castService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Runs after rootView is assigned, so findViewById inside initViews() searches the new
        // layout.
        initViews();

        return rootView;
    }

    abstract int getLayoutResId();

    abstract void initViews();

    public View findViewById(int id) {
        // Before onCreateView, rootView is null and this call throws NullPointerException.
        return rootView.findViewById(id);
    }

    protected void launchActivity(Class<?> activity) {
        startActivity(new Intent(getActivity(), activity));
    }


    protected void launchActivityClearTop(Class<?> activity) {
        Intent intent = new Intent(getActivity(), activity);
        // If the target activity is already in the task, every activity above it is finished and
        // the target comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    protected void replaceFragment(Fragment fragment, int containerId) {
        replaceFragment(fragment, containerId, false);
    }


    protected void replaceFragment(Fragment fragment, int containerId, boolean backstack) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (backstack) {
            // With a null name, Back reverses this replace.
            transaction.addToBackStack(null);
        }

        // commit() runs the transaction later, not at once. Calling it after the host has saved
        // its state throws IllegalStateException.
        transaction.commit();
    }


    protected void onLoad() {
    }


    protected void bindHolder(MediaItem item, View view) {

    }

    protected void showError(Throwable e) {
        // Casting null gives null, so this check also skips reporting while the fragment is
        // detached.
        if (((AbstractBaseActivity) getActivity()) != null) {
            ((AbstractBaseActivity) getActivity()).trackException(e);
        }
    }

    protected void onNotify(String msg, String error) {
    }

    protected MusicActivity getMusicActivity() {
        return (MusicActivity) getActivity();
    }
}
