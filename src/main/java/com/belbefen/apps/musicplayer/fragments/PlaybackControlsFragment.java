/*
 * Bar of playback controls for the current media session, driven by the activity's
 * MediaControllerCompat. initViews() finds the views and points every control at one click
 * listener, while a tap on the bar itself opens FullScreenPlayerActivity. onStart calls
 * registerControllerCallback() when a controller exists. That method first syncs the title, art
 * and buttons with the current state and then registers controllerCallback to get later changes.
 * onStop unregisters the callback. Taps on the controls are turned into transport control calls.
 */
package com.belbefen.apps.musicplayer.fragments;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.l;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.activities.FullScreenPlayerActivity;

/**
 * A fragment that shows the playback controls and the title and art of the current media.
 */
public class PlaybackControlsFragment extends BaseFragment {

    private TextView titleView;
    private ImageView albumArt;

    private ImageView fastForwardButton;
    private ImageView rewindButton;
    private ImageView playPauseButton;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Last icon URI passed to updateMetadata; it decides when the art is requested again.
     */
    private String currentArtUri;

    // Receive callbacks from the MediaController. Here we update the title, the art and the
    // controls from the metadata and the PlaybackState.
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            // The error handling runs before the buttons are refreshed, so an error toast shows
            // even if updateControls() fails.
            handlePlaybackState(state);
            updateControls();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata leaves the title, art and buttons as they were.
            if (metadata != null) {
                updateMetadata(metadata);
                updateControls();

            }
        }
    };
    private final View.OnClickListener controlsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Before the browser connects, or once the controller is gone, a tap does nothing.
            if (MediaControllerCompat.getMediaController(getActivity()) == null) {
                return;
            }
            PlaybackStateCompat result = MediaControllerCompat.getMediaController(getActivity()).getPlaybackState();
            // A controller with no state yet counts as STATE_NONE, so the first tap on play/pause
            // starts playback.
            int pbState = result == null ?
                    PlaybackStateCompat.STATE_NONE : result.getState();
            switch (view.getId()) {
                case R.id.playPause:
                    // The decision uses the state at the time of the tap. For example,
                    // STATE_BUFFERING pauses and STATE_STOPPED plays. States not listed, such as
                    // error or skipping, make the tap do nothing.
                    switch (pbState) {
                        case PlaybackStateCompat.STATE_PLAYING:
                        case PlaybackStateCompat.STATE_BUFFERING:
                        case PlaybackStateCompat.STATE_CONNECTING:
                            pause();
                            break;
                        case PlaybackStateCompat.STATE_PAUSED:
                        case PlaybackStateCompat.STATE_STOPPED:
                        case PlaybackStateCompat.STATE_NONE:
                            play();
                            break;
                    }
                    break;
                case R.id.next:
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().skipToNext();
                    break;
                case R.id.previous:
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().skipToPrevious();
                    break;
                case R.id.fastForward:
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().fastForward();
                    break;
                case R.id.rewind:
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().rewind();
                    break;
                case R.id.currentMedia:
                    // The art is part of the bar, so a tap on it opens the full-screen player too.
                    rootView.performClick();
                    break;
            }
        }
    };

    /**
     * Rewind and fast-forward are always hidden here, although their click handlers are wired. The
     * icon changes only for playing and paused; any other state keeps the last icon. An exception
     * leaves the remaining view changes unapplied.
     */
    private void updateControls() {
        try {
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
            playPauseButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.GONE);
            fastForwardButton.setVisibility(View.GONE);
            // The visibility changes above happen before this state lookup. So a missing
            // controller or state still leaves play/pause, next and previous visible and rewind
            // and fast-forward gone.
            if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                playPauseButton.setImageResource(R.drawable.pause);
            } else if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                playPauseButton.setImageResource(R.drawable.play);
            }
        } catch (Exception e) {
        }
    }

    private void handlePlaybackState(PlaybackStateCompat state) {
        /*
         * Shows the error message of an error state and reports a possible media change.
         */
        if (getActivity() == null) {
            return;
        }
        if (state == null) {
            return;
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_ERROR:
                Toast.makeText(getActivity(), state.getErrorMessage(), Toast.LENGTH_LONG).show();

                break;
        }
        // Called for every non-null state once the checks above pass, not only on errors, with a
        // null id. Here onMediaChanged is empty, so only subclasses that override it react.
        onMediaChanged(null);

    }

    private void updateMetadata(MediaMetadataCompat metadata) {
        if (getActivity() == null) {
            return;
        }
        if (metadata == null) {
            return;
        }

        // Unlike the icon, the title is set on every metadata update.
        titleView.setText(metadata.getDescription().getTitle());
        String artUrl = null;
        if (metadata.getDescription().getIconUri() != null) {
            artUrl = metadata.getDescription().getIconUri().toString();
        }
        // The art is requested only when the icon URI string differs from the cached one. Repeated
        // metadata for the same item therefore skips the load, while a change to or from null
        // counts as a change.
        if (!TextUtils.equals(artUrl, currentArtUri)) {
            currentArtUri = artUrl;
            // The value loaded is the metadata's "android.media.metadata.ART_URI" string, not the
            // icon URI compared above.
            l.a(getActivity()).a(metadata.getString(
                    "android.media.metadata.ART_URI")).j(R.drawable.music).a(albumArt);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playback_controls;
    }

    @Override
    void initViews() {
        titleView = (TextView) findViewById(R.id.mediaTitle);
        albumArt = (ImageView) findViewById(R.id.currentMedia);
        fastForwardButton = (ImageView) findViewById(R.id.fastForward);
        rewindButton = (ImageView) findViewById(R.id.rewind);
        playPauseButton = (ImageView) findViewById(R.id.playPause);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);
        fastForwardButton.setOnClickListener(controlsClickListener);
        rewindButton.setOnClickListener(controlsClickListener);
        playPauseButton.setOnClickListener(controlsClickListener);
        // The art shares the controls listener; its R.id.currentMedia case forwards the tap to the
        // root view.
        albumArt.setOnClickListener(controlsClickListener);
        previousButton.setOnClickListener(controlsClickListener);
        nextButton.setOnClickListener(controlsClickListener);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FullScreenPlayerActivity.class);
                // SINGLE_TOP reuses the player activity if it is already on top instead of
                // starting a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MediaMetadataCompat metadata =
                        MediaControllerCompat.getMediaController(getActivity()).getMetadata();
                // Without metadata, the intent carries no description extra.
                if (metadata != null) {
                    intent.putExtra(FullScreenPlayerActivity.CURRENT_MEDIA_DESCRIPTION_KEY, metadata.getDescription());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a controller, no callback is registered here. registerControllerCallback() is
        // public and can be called again once the controller exists.
        if (MediaControllerCompat.getMediaController(getActivity()) != null) {
            registerControllerCallback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
    }

    public void registerControllerCallback() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            // Syncs the views with the current metadata and state first, because the callback only
            // reports changes made after registration.
            updateMetadata(controller.getMetadata());
            handlePlaybackState(controller.getPlaybackState());
            updateControls();
            // The matching unregisterCallback is in onStop.
            controller.registerCallback(controllerCallback);
        }
    }

    /**
     * Checks if a media change might have occurred and informs subclasses if that may be the case.
     *
     * @param currentMediaId The current media id.
     */
    public void onMediaChanged(String currentMediaId) {
    }

    /**
     * The null check covers a controller that has gone away after the tap handler fetched the
     * state.
     */
    private void play() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.getTransportControls().play();
        }
    }

    private void pause() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.getTransportControls().pause();
        }
    }
}
