/*
 * Connects to MusicService through a media browser as soon as it is created. Once connected, it
 * builds a media controller for the session, attaches it to the activity and registers a callback.
 * shouldShowControls decides whether the controls fragment is shown; this is checked on start, on
 * connection and on every playback-state or metadata change. Subclasses override
 * onMediaControllerConnected to act once the controller is ready. onDestroy unregisters the
 * callback and disconnects.
 */
package com.belbefen.apps.musicplayer.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.fragments.PlaybackControlsFragment;
import com.belbefen.apps.musicplayer.providers.MediaBrowserSource;
import com.belbefen.apps.musicplayer.services.MusicService;

/**
 * Base activity that connects to the {@link MusicService} media browser and shows or hides
 * the {@link PlaybackControlsFragment} according to the current playback status.
 */
public abstract class BaseActivity extends AbstractBaseActivity implements MediaBrowserSource {
	private PlaybackControlsFragment playbackControls;
	private MediaBrowserCompat mediaBrowser;
	/**
	 * If building the controller fails, the controls are hidden.
	 */
	private final MediaBrowserCompat.ConnectionCallback mediaBrowserCallback =
			new MediaBrowserCompat.ConnectionCallback() {
				@Override
				public void onConnected() {
					try {
						connectToSession(mediaBrowser.getSessionToken());
					} catch (RemoteException e) {
						hidePlaybackControls();
					}
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the connection starts in onCreate, onConnected may come before or after onStart;
		// both paths apply the same show-or-hide rule.
		mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), mediaBrowserCallback, null);
		mediaBrowser.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Found in onStart, once the layout exists; showPlaybackControls and hidePlaybackControls
		// both act on this field.
		playbackControls = (PlaybackControlsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls);
		if (shouldShowControls()) {
			showPlaybackControls();
		} else {
			hidePlaybackControls();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is null when the browser never connected, so the check avoids
		// unregistering from nothing.
		if (MediaControllerCompat.getMediaController(this) != null) {
			MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
		}
		mediaBrowser.disconnect();
	}

	/**
	 * Empty hook, called last in connectToSession, after the controls are updated and the
	 * fragment's callback is registered.
	 */
	protected void onMediaControllerConnected() {

	}

	@Override
	public MediaBrowserCompat getMediaBrowser() {
		return mediaBrowser;
	}

	private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
		MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
		// Setting the controller on the activity lets getMediaController(this) return it here, in
		// the controls fragment and in subclasses.
		MediaControllerCompat.setMediaController(this, mediaController);
		mediaController.registerCallback(controllerCallback);
		if (shouldShowControls()) {
			showPlaybackControls();
		} else {
			hidePlaybackControls();
		}
		// The fragment registers its own callback only now, because before this point the activity
		// has no controller.
		if (playbackControls != null) {
			playbackControls.registerControllerCallback();
		}
		onMediaControllerConnected();
	}

	/**
	 * Both events reapply the show-or-hide rule, since metadata or an active state can appear or
	 * vanish at any time.
	 */
	private final MediaControllerCompat.Callback controllerCallback =
			new MediaControllerCompat.Callback() {
				@Override
				public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
					if (shouldShowControls()) {
						showPlaybackControls();
					} else {
						hidePlaybackControls();
					}
				}

				@Override
				public void onMetadataChanged(MediaMetadataCompat metadata) {
					if (shouldShowControls()) {
						showPlaybackControls();
					} else {
						hidePlaybackControls();
					}
				}
			};

	/**
	 * Controls show only with a controller that holds both metadata and a playback state, and
	 * whose state is not error, none or stopped.
	 */
	protected boolean shouldShowControls() {
		MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
		if (controller == null || controller.getMetadata() == null || controller.getPlaybackState() == null) {
			return false;
		}
		switch (controller.getPlaybackState().getState()) {
			case PlaybackStateCompat.STATE_ERROR:
			case PlaybackStateCompat.STATE_NONE:
			case PlaybackStateCompat.STATE_STOPPED:
				return false;
			default:
				return true;
		}
	}

	protected void showPlaybackControls() {
		// Slides the controls in from the bottom. commitAllowingStateLoss lets this run from media
		// callbacks even after the activity's state has been saved.
		if (getSupportFragmentManager() != null) {
			getSupportFragmentManager()
					  .beginTransaction()
					  .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom)
					  .show(playbackControls)
					  .commitAllowingStateLoss();
		}
	}

	/**
	 * Hides without animation, also allowing state loss for the same reason.
	 */
	protected void hidePlaybackControls() {
		getSupportFragmentManager()
				  .beginTransaction()
				  .hide(playbackControls)
				  .commitAllowingStateLoss();
	}
}
