/*
 * Shows the current track full screen and drives playback through the MusicService session.
 * onCreate sets the layout, which runs initViews through the base setContentView, shows any
 * description passed in the intent, and connects a media browser. On connection, a controller is
 * attached; the activity finishes if the session has no metadata, and otherwise draws state,
 * title, artwork and duration. While playing, a single-thread scheduler posts updateProgress to
 * the main-thread handler every second, and updateProgress derives the seek position from
 * lastPlaybackState. onDestroy cancels the ticking, disconnects, unregisters the callback and
 * shuts the scheduler down.
 */
package com.belbefen.apps.musicplayer.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.a.l;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.services.MusicService;
import com.belbefen.apps.musicplayer.utils.MediaUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Activity for full screen player.
 *
 * Shows the album art with the current track and playback controls.
 */
public class FullScreenPlayerActivity extends AbstractBaseActivity implements View.OnClickListener {

	/**
	 * Period and first delay of the progress ticks, in milliseconds.
	 */
	private static final long PROGRESS_PERIOD_MS = 1000L;
	private static final long PROGRESS_INITIAL_DELAY_MS = 100L;
	private ImageView backgroundImage;
	private ImageView repeatButton, shuffleButton;
	private Drawable playDrawable;
	private Drawable pauseDrawable;
	private View controllersView;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView previousButton;
	private ProgressBar progressBar;
	private TextView startTimeText;
	private TextView endTimeText;
	private SeekBar seekBar;
	/**
	 * URI of the last artwork requested, so the same image is not loaded twice.
	 */
	private String lastArtworkUri;
	private TextView line1Text, line2Text, line3Text;
	private MediaBrowserCompat mediaBrowser;
	/**
	 * Last state passed to updatePlaybackState; updateProgress extrapolates the seek position from
	 * it.
	 */
	private PlaybackStateCompat lastPlaybackState;
	private ScheduledFuture<?> progressUpdateTask;
	/**
	 * Created on the main thread, so progressRunnable runs there and can touch views.
	 */
	private final Handler handler = new Handler();
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};
	/**
	 * Used only as a timer; all view work is posted back through handler. After onDestroy shuts it
	 * down, scheduleProgressUpdate does nothing.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final MediaControllerCompat.Callback controllerCallback =
			new MediaControllerCompat.Callback() {
				@Override
				public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
					updatePlaybackState(state);
				}

				@Override
				public void onMetadataChanged(MediaMetadataCompat metadata) {
					// Null metadata is ignored, so the last title, artwork and duration stay on
					// screen.
					if (metadata != null) {
						showMediaDescription(metadata.getDescription());
						updateMetadata(metadata);
					}
				}
			};

	private final MediaBrowserCompat.ConnectionCallback browserCallback =
			new MediaBrowserCompat.ConnectionCallback() {
				@Override
				public void onConnected() {
					try {
						// A failure to build the controller is ignored, and the screen keeps
						// whatever the intent showed.
						connectToSession(mediaBrowser.getSessionToken());
					} catch (RemoteException e) {
					}
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the base setContentView, which calls initViews, so every view field is set before
		// anything below uses it.
		setContentView(R.layout.activity_full_player);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		// The intent is read only on first creation; a recreated activity waits for the
		// controller's metadata instead.
		if (savedInstanceState == null) {
			processIntent(getIntent());
		}
		mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), browserCallback, null);
		mediaBrowser.connect();
	}

	@Override
	protected void initViews() {
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		// Multiplying by grey 180 darkens the artwork to about 180/255, roughly 70% of its
		// brightness.
		backgroundImage.setColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.MULTIPLY);

		pauseDrawable = ContextCompat.getDrawable(this, R.drawable.pause_big);
		playDrawable = ContextCompat.getDrawable(this, R.drawable.play_big);

		playPauseButton = (ImageView) findViewById(R.id.playPause);
		nextButton = (ImageView) findViewById(R.id.next);
		previousButton = (ImageView) findViewById(R.id.previous);
		startTimeText = (TextView) findViewById(R.id.startText);
		endTimeText = (TextView) findViewById(R.id.endText);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		line1Text = (TextView) findViewById(R.id.line1);
		line2Text = (TextView) findViewById(R.id.line2);
		line3Text = (TextView) findViewById(R.id.line3);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		shuffleButton = (ImageView) findViewById(R.id.shuffle);
		repeatButton = (ImageView) findViewById(R.id.repeat);

		controllersView = findViewById(R.id.controllers);

		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.rewind).setOnClickListener(this);
		findViewById(R.id.fastForward).setOnClickListener(this);

		shuffleButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				MediaControllerCompat controller = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this);
				if (controller != null) {
					PlaybackStateCompat stateObj = controller.getPlaybackState();
					if (stateObj != null) {
						// Stopped or paused sends play() and starts ticking; playing or buffering
						// sends pause() and stops it. Any other state, or no controller or
						// state, does nothing.
						final int state = stateObj.getState();
						switch (state) {
							case PlaybackStateCompat.STATE_STOPPED:
							case PlaybackStateCompat.STATE_PAUSED:
								controller.getTransportControls().play();

								scheduleProgressUpdate();

								break;
							case PlaybackStateCompat.STATE_PLAYING:
							case PlaybackStateCompat.STATE_BUFFERING:
								controller.getTransportControls().pause();
								stopProgressUpdates();
								break;
						}
					}
				}

			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is in milliseconds, so it is divided by 1000 to give seconds; 95000
				// shows as 01:35.
				startTimeText.setText(DateUtils.formatElapsedTime(progress / 1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Ticks stop while the user drags, so they do not move the thumb under the finger.
				stopProgressUpdates();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Without a controller (not yet connected) there is no session to seek.
				if (MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this) != null) {
					MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls().seekTo(seekBar.getProgress());
				}
				// Ticking restarts after every drag, whatever the playback state.
				scheduleProgressUpdate();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All these buttons do nothing until a controller is set.
		MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this);
		if (controllerCompat != null) {
			switch (v.getId()) {
				case R.id.shuffle:
					// The branch follows the shuffle mode before the change, so the icon shows the new setting:
					// tinted when turned on, plain when turned off.
					if (controllerCompat.isShuffleModeEnabled()) {
						shuffleButton.setImageResource(R.drawable.shuffle_off);
						controllerCompat.getTransportControls().setShuffleModeEnabled(false);
					} else {
						shuffleButton.setImageDrawable(MediaUtils.getTintedDrawable(FullScreenPlayerActivity.this, R.drawable.shuffle_off));
						controllerCompat.getTransportControls().setShuffleModeEnabled(true);
					}

					break;
				case R.id.repeat:
					// Repeat cycles from none to one to all and back to none. The icon is set for
					// the new mode before the request is sent.
					if (controllerCompat.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_NONE) {
						repeatButton.setImageDrawable(MediaUtils.getTintedDrawable(FullScreenPlayerActivity.this, R.drawable.repeat_one));
						controllerCompat.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
					} else if (controllerCompat.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ONE) {
						repeatButton.setImageDrawable(MediaUtils.getTintedDrawable(FullScreenPlayerActivity.this, R.drawable.repeat));
						controllerCompat.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
					} else if (controllerCompat.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ALL) {
						repeatButton.setImageResource(R.drawable.repeat);
						controllerCompat.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
					}
					break;
				case R.id.stop:
					controllerCompat.getTransportControls().stop();
					// Stop also closes this screen.
					finish();
					break;
				case R.id.previous:
					controllerCompat.getTransportControls().skipToPrevious();
					break;
				case R.id.rewind:
					controllerCompat.getTransportControls().rewind();
					break;
				case R.id.fastForward:
					controllerCompat.getTransportControls().fastForward();
					break;
				case R.id.next:
					controllerCompat.getTransportControls().skipToNext();
					break;
			}
		}
	}

	private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
		MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
		MediaControllerCompat.setMediaController(this, mediaController);
		// With no metadata there is nothing to show, so the activity closes at once and no
		// callback is registered.
		if (mediaController.getMetadata() == null) {
			finish();
			return;
		}
		mediaController.registerCallback(controllerCallback);
		PlaybackStateCompat state = mediaController.getPlaybackState();
		updatePlaybackState(state);
		MediaMetadataCompat metadata = mediaController.getMetadata();
		if (metadata != null) {
			showMediaDescription(metadata.getDescription());
			updateMetadata(metadata);
		}
		// The position is drawn once right away. scheduleProgressUpdate cancels any earlier task,
		// so calling it again after updatePlaybackState's playing case still leaves a single task
		// running.
		updateProgress();
		if (state != null) {
			if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
				scheduleProgressUpdate();
			}
		}
	}

	private void processIntent(Intent intent) {
		if (intent != null) {
			// The description arrives as a Parcelable extra, which lets the title and artwork
			// appear before the browser connects.
			MediaDescriptionCompat description = intent.getParcelableExtra(CURRENT_MEDIA_DESCRIPTION_KEY);
			if (description != null) {
				showMediaDescription(description);
			}
		}
	}

	private void scheduleProgressUpdate() {
		// Cancelling first keeps at most one repeating task alive.
		stopProgressUpdates();

		// Scheduling on a shut-down executor throws RejectedExecutionException, so this returns
		// instead.
		if (executor.isShutdown()) {
			return;
		}
		// The first tick comes after 100 ms, then one every 1000 ms; each tick only posts the
		// update to the main thread.
		progressUpdateTask = executor.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						handler.post(progressRunnable);
					}
				}, PROGRESS_INITIAL_DELAY_MS, PROGRESS_PERIOD_MS, TimeUnit.MILLISECONDS
				);
	}

	private void stopProgressUpdates() {
		if (progressUpdateTask != null) {
			// cancel(false) lets a tick that is already running finish, and a runnable already
			// posted to the handler may still run once.
			progressUpdateTask.cancel(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopProgressUpdates();
		if (mediaBrowser != null) {
			mediaBrowser.disconnect();
		}
		MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
		if (controller != null) {
			controller.unregisterCallback(controllerCallback);
		}

		// Shutdown stops any further periodic runs; from then on, scheduleProgressUpdate returns
		// early.
		executor.shutdown();
	}

	private void loadBackground(@NonNull MediaDescriptionCompat description) {
		// Without an icon URI, the current background stays as it is.
		if (description.getIconUri() != null) {
			String artworkUri = description.getIconUri().toString();
			// The image is loaded only when the URI differs from the last one, so repeated
			// metadata for the same track does not reload it.
			if (!TextUtils.equals(artworkUri, lastArtworkUri)) {
				l.a(this).a(description.getIconUri()).j(R.drawable.music).g().h().a(backgroundImage);
				lastArtworkUri = artworkUri;
			}
		}
	}

	private void showMediaDescription(MediaDescriptionCompat description) {
		if (description != null) {
			// getSupportActionBar is relied on to be non-null here; the base class sets up the
			// toolbar that provides it.
			getSupportActionBar().setTitle(description.getTitle());
			loadBackground(description);
		}
	}

	private void updateMetadata(MediaMetadataCompat metadata) {
		if (metadata != null) {
			// Duration is in milliseconds and becomes the seek bar's max, so progress and max
			// share a unit; 215000 shows 03:35 at the end.
			int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
			seekBar.setMax(duration);
			endTimeText.setText(DateUtils.formatElapsedTime(duration / 1000));
		}
	}

	private void updatePlaybackState(PlaybackStateCompat state) {
		if (state != null) {
			// Stored before the switch, so updateProgress always works from the newest state.
			lastPlaybackState = state;
			// States not listed here, such as error, change nothing in this switch, but the skip,
			// shuffle and repeat icons below are still updated.
			switch (state.getState()) {
				case PlaybackStateCompat.STATE_STOPPED:
				case PlaybackStateCompat.STATE_NONE:
					playPauseButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					playPauseButton.setImageDrawable(playDrawable);
					stopProgressUpdates();
					break;
				case PlaybackStateCompat.STATE_PLAYING:
					progressBar.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					playPauseButton.setImageDrawable(pauseDrawable);
					controllersView.setVisibility(View.VISIBLE);
					scheduleProgressUpdate();
					break;
				case PlaybackStateCompat.STATE_PAUSED:
					controllersView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					playPauseButton.setImageDrawable(playDrawable);
					stopProgressUpdates();
					break;
				case PlaybackStateCompat.STATE_BUFFERING:
					// While buffering, a spinner takes the place of the play/pause button and
					// ticking stops.
					playPauseButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					stopProgressUpdates();
					break;
			}

			// Each of next and previous is visible only when the actions mask has its action bit.
			// INVISIBLE keeps their space in the layout.
			nextButton.setVisibility(
					  (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0L
								? View.INVISIBLE : View.VISIBLE);
			previousButton.setVisibility(
					  (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0L
								? View.INVISIBLE : View.VISIBLE);

			// Shuffle and repeat icons are redrawn from the controller on each state change, so
			// they follow the session's current modes.
			MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
			if (controller.isShuffleModeEnabled()) {
				shuffleButton.setImageDrawable(MediaUtils.getTintedDrawable(this, R.drawable.shuffle_off));
			} else {
				shuffleButton.setImageResource(R.drawable.shuffle_off);
			}
			if (controller.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_NONE) {
				repeatButton.setImageResource(R.drawable.repeat);
			} else if (controller.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ONE) {
				repeatButton.setImageDrawable(MediaUtils.getTintedDrawable(this, R.drawable.repeat_one));
			}
			if (controller.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ALL) {
				repeatButton.setImageDrawable(MediaUtils.getTintedDrawable(this, R.drawable.repeat));
			}
		}
	}

	private void updateProgress() {
		// While playing, the time from the last update to now is added to the position. For example,
		// position 30000 and an update 2500 ms ago give 32500.
		if (lastPlaybackState != null) {
			long eventTime = lastPlaybackState.getPosition();

			long currentPosition = eventTime;
			if (lastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
				// getLastPositionUpdateTime is on the elapsedRealtime clock, so the difference is
				// the time played since that update.
				long timeDiff = SystemClock.elapsedRealtime() -
						lastPlaybackState.getLastPositionUpdateTime();
				currentPosition += (int) timeDiff;
			}

			// SeekBar progress is an int in milliseconds, matching the max set in updateMetadata.
			seekBar.setProgress((int) currentPosition);
		}
	}
}
