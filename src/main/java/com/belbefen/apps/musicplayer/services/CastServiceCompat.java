/*
 * Runs the media browser service that owns one media session and one MediaPlayer and plays the
 * items MusicProvider loads. onCreate builds the session with sessionCallback as its transport
 * controls, then the provider; browse requests go to MusicProvider.queryMedia. Each control
 * changes the player and calls updatePlaybackState, which publishes the state and allowed actions,
 * rebuilds session metadata from the provider's current item and hands off to updateNotification.
 * That method shows or drops the foreground notification once album art is loaded, fetches the art
 * through albumArtTarget otherwise, and moves to the next track after one ends when auto play or
 * repeat all is on.
 */
package com.belbefen.apps.musicplayer.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.a.a.h.b.m;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.activities.FullScreenPlayerActivity;
import com.belbefen.apps.musicplayer.providers.LocalPlayback;
import com.belbefen.apps.musicplayer.providers.MusicProvider;
import com.belbefen.apps.musicplayer.utils.MediaNotificationBuilder;

import java.util.List;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ART;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ART_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;

public class CastServiceCompat extends MediaBrowserServiceCompat implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Root id returned to every client by onGetRoot.
     */
    public static final String MEDIA_ROOT_ID                = "__ROOT__";
    /**
     * Custom action that makes the session republish its current state.
     */
    public static final String ACTION_STATUS_UPDATE         = "com.belbefen.cast.STATUS_UPDATE";
    public static final String ACTION_PLAY_FROM_INTENT      = "com.belbefen.cast.PLAY_FROM_INTENT";
    public static final String ACTION_VOLUME_UP             = "com.belbefen.cast.ACTION_VOLUME_UP";
    public static final String ACTION_SUBTITLE_TRACK        = "com.belbefen.cast.ACTION_SUBTITLE_TRACK";
    public static final String ACTION_SHUFFLE               = "com.belbefen.cast.ACTION_SHUFFLE";
    public static final String ACTION_REPLAY                = "com.belbefen.cast.ACTION_REPLAY";
    public static final String ACTION_JUMP                  = "com.belbefen.cast.ACTION_JUMP";
    public static final String ACTION_REMOVE                = "com.belbefen.cast.ACTION_REMOVE";


    private static final int SEEK_STEP_MS = 30000;

    /**
     * Created in initMediaSession and released in onDestroy; every state, metadata and
     * notification update goes through it.
     */
    protected MediaSessionCompat mediaSession;

    protected SharedPreferences preferences;

    protected PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

    private AudioManager audioManager;

    private LocalPlayback playback;

    private MusicProvider musicProvider;

    /**
     * Null until the first onPlayFromMediaId; later tracks reuse it through reset.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Cleared on each onPrepared; updateNotification builds a notification only while this holds a
     * bitmap that is not recycled, and otherwise starts a fetch.
     */
    private Bitmap albumArt;

    // Set by stop: a stopped player must be prepared again before it can start.
    private boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();

        // Supplies INCOMING_CALL_PAUSE and AUTO_PLAY, read by the focus listener and
        // updateNotification.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        initState();
        // The session must exist before the provider, which takes it in its constructor.
        // setCallback works here because sessionCallback is a field set when the service object is
        // built.
        initMediaSession();

        musicProvider = new MusicProvider(this, mediaSession);
    }

    private void initState() {

    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);

        albumArt = null;

        if(audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaSession.release();
    }

    private void initMediaPlayer() {
        // Later calls reset the player to idle, the only state in which setDataSource is accepted,
        // which also stops whatever was playing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // A reset player is idle, no longer stopped.
            mediaPlayer.reset();
            stopped = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // STATE_NONE marks the end of a track; updateNotification reacts by skipping to the next
        // item when auto play or repeat all is set.
        updatePlaybackState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        // Returning false makes MediaPlayer call onCompletion next, so an error publishes
        // STATE_ERROR and then STATE_NONE, which can move on to the next track.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Dropping the old art makes the coming updateNotification load the new track's art
        // instead of reusing the last one.
        albumArt = null;

        mediaSession.setActive(true);

        mediaPlayer.start();

        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    protected void initMediaSession() {
        // Media buttons are delivered through the support library's MediaButtonReceiver.
        ComponentName mbrName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

        mediaSession = new MediaSessionCompat(this, CastServiceCompat.class.getSimpleName(), mbrName, null);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // sessionCallback is already initialized at this point.
        mediaSession.setCallback(sessionCallback);

        // Browser clients can connect only after the session token is set.
        setSessionToken(mediaSession.getSessionToken());

        Intent intent = new Intent(this, FullScreenPlayerActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings back an existing player screen instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);
        mediaSession.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // MediaButtonReceiver.handleIntent turns a media button intent into a call on
        // sessionCallback; intents without an action are skipped.
        handleMediaButton(intent);

        // START_STICKY has the system recreate the service after it is killed, with a null intent,
        // which handleMediaButton skips.
        return START_STICKY;
    }

    private void handleMediaButton(Intent intent) {

        if (intent != null && intent.getAction() != null) {

            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }

    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every caller gets the same root, with its own hints passed back.
        return new BrowserRoot(MEDIA_ROOT_ID, rootHints);
    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        super.onLoadItem(itemId, result);
    }

    @Override
    public void onLoadChildren(@NonNull String uri,
                  @NonNull Result<List<MediaBrowserCompat.MediaItem>> result,
                  @NonNull Bundle extras) {

        // uri is the content URI the provider queries; extras must hold the query keys the
        // provider reads.
        musicProvider.queryMedia(uri, result, extras);
    }

    @Override
    public void onLoadChildren(@NonNull String uri, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Uses the hints the client sent when connecting, so those must carry the query keys as
        // well.
        onLoadChildren(uri, result, getBrowserRootHints());
    }

    private void updatePlaybackState(int state) {

        // A fresh local builder, so nothing from earlier states carries over.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // The full action set, kept for states other than playing and paused, such as stopped,
        // none and error.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

        // Playing drops ACTION_PLAY and paused drops ACTION_PAUSE, so controllers offer only the
        // opposite command.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        }

        // -1 marks an unknown position while no player exists.
        long position = -1L;

        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }

        // Speed 1.0 only while playing, so clients advance the position only then.
        stateBuilder.setState(state, position, state == PlaybackStateCompat.STATE_PLAYING ? 1.0f : 0.0f);
        mediaSession.setPlaybackState(stateBuilder.build());

        // Metadata comes first because the notification is built from the session's metadata.
        updateMetadata();

        updateNotification(getApplicationContext(), mediaSession);
    }

    private void updateMetadata() {
        // Without a current item, before any track was looked up, the session metadata stays as it
        // was.
        if (musicProvider.getCurrentItem() != null) {
            final Bundle metaData = musicProvider.getCurrentItem().getDescription().getExtras();

            MediaMetadataCompat.Builder mediaMetaDataBuilder = new MediaMetadataCompat.Builder();

            mediaMetaDataBuilder.putString(METADATA_KEY_TITLE, metaData.getString(METADATA_KEY_TITLE));
            mediaMetaDataBuilder.putString(METADATA_KEY_MEDIA_URI, metaData.getString(METADATA_KEY_MEDIA_URI));
            mediaMetaDataBuilder.putString(METADATA_KEY_ART_URI, metaData.getString(METADATA_KEY_ART_URI));
            mediaMetaDataBuilder.putString(METADATA_KEY_DISPLAY_SUBTITLE, metaData.getString(METADATA_KEY_DISPLAY_SUBTITLE));
            mediaMetaDataBuilder.putLong(METADATA_KEY_DURATION, metaData.getLong(METADATA_KEY_DURATION));

            // The same bitmap, possibly null, fills all three art keys.
            mediaMetaDataBuilder.putBitmap(METADATA_KEY_ALBUM_ART, albumArt);
            mediaMetaDataBuilder.putBitmap(METADATA_KEY_DISPLAY_ICON, albumArt);
            mediaMetaDataBuilder.putBitmap(METADATA_KEY_ART, albumArt);

            mediaSession.setMetadata(mediaMetaDataBuilder.build());
        }
    }


    MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        // Custom action: republishes the current playback state.
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Republishes the state already on the session, for example to refresh a client's
            // view; the player is not touched.
            if (TextUtils.equals(action, ACTION_STATUS_UPDATE)) {
                if (mediaSession != null) {
                    updatePlaybackState(mediaSession.getController().getPlaybackState().getState());
                }
            }
        }

        /**
         * Jumps forward by 10 to 30 seconds, depending on the track length. Before any track was
         * played there is no player, and nothing happens.
         */
        @Override
        public void onFastForward() {
            if (mediaPlayer == null) {
                return;
            }
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();

            // A 45 minute track (2,700,000 ms) gives 27, so the step is 27 s; an 8 minute track
            // gives 4, which is raised to 10.
            int seekStepSeconds = Math.min(30, Math.max(10, duration / 100000));
            onSeekTo((position / 1000 + seekStepSeconds) * 1000);
        }

        /**
         * Jumps backward by 10 to 30 seconds, depending on the track length. Before any track was
         * played there is no player, and nothing happens.
         */
        @Override
        public void onRewind() {
            if (mediaPlayer == null) {
                return;
            }
            int duration = mediaPlayer.getDuration();

            int seekStepSeconds = Math.min(30, Math.max(10, duration / 100000));
            // With a 20 s step and the player at 95,800 ms, this gives 95 - 20 = 75 and seeks to
            // 75,000 ms.
            int position = mediaPlayer.getCurrentPosition() / 1000 - seekStepSeconds;
            onSeekTo(position * 1000);
        }

        /**
         * Seeks to the given position in milliseconds.
         */
        @Override
        public void onSeekTo(long pos) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) pos);
            }
        }

        // Activates the session and starts playback if the player is idle. A stopped player is
        // prepared again; onPrepared starts it.
        @Override
        public void onPlay() {
            // Activated before any check, even when nothing will play.
            mediaSession.setActive(true);

            // Checked first: start is not valid on a stopped player, which needs prepareAsync; the
            // data source set earlier is kept.
            if (mediaPlayer != null && stopped) {
                stopped = false;
                mediaPlayer.prepareAsync();
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        // Pauses playback if the player is playing.
        @Override
        public void onPause() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onSkipToNext() {
            // isEmpty also covers the null the provider returns for an empty queue.
            String nextMediaID = musicProvider.getNextMediaId();
            if (!TextUtils.isEmpty(nextMediaID)) {
                onPlayFromMediaId(nextMediaID, null);
            }
        }

        @Override
        public void onSkipToPrevious() {
            // The provider gives null at the first track, so previous does nothing there.
            String prevMediaID = musicProvider.getPreviousMediaId();
            if (!TextUtils.isEmpty(prevMediaID)) {
                onPlayFromMediaId(prevMediaID, null);
            }
        }

        // Stops playback and clears the queue.
        @Override
        public void onStop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                stopped = true;
                // Empties the provider's plain queue, so without shuffle later skips find no next
                // item.
                musicProvider.clearQueue();

                // STATE_STOPPED makes updateNotification drop the foreground notification.
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSetShuffleModeEnabled(boolean shuffle) {
            // The provider rebuilds or clears its shuffled copy; the session then reports the mode
            // to clients.
            musicProvider.setShuffleMode(shuffle);
            mediaSession.setShuffleModeEnabled(shuffle);
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // Only stored on the session; updateNotification reads it so REPEAT_MODE_ALL keeps
            // advancing after a track ends.
            mediaSession.setRepeatMode(repeatMode);
        }

        // Plays the item with the given media id after requesting audio focus.
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            try {
                // findItem also makes this the provider's current item, used for metadata and
                // skipping; an unknown id yields null and ends in the catch below.
                final Bundle metaData = musicProvider.findItem(mediaId, extras).getDescription().getExtras();

                // Reset comes after the lookup, so a failed lookup leaves the current track
                // playing.
                initMediaPlayer();

                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // Focus is requested for every track, with the listener below.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    // prepareAsync returns at once; onPrepared later starts playback and publishes
                    // STATE_PLAYING.
                    mediaPlayer.setDataSource(metaData.getString(METADATA_KEY_MEDIA_URI));
                    mediaPlayer.prepareAsync();
                } else {
                    onPlay();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Both permanent and transient loss pause only when INCOMING_CALL_PAUSE is true (false
            // when unset); other focus changes are ignored. Pausing goes through the transport
            // controls, so sessionCallback.onPause updates the state and notification.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (preferences.getBoolean("INCOMING_CALL_PAUSE", false)) {
                    mediaSession.getController().getTransportControls().pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (preferences.getBoolean("INCOMING_CALL_PAUSE", false)) {
                    mediaSession.getController().getTransportControls().pause();
                }
            }
        }
    };

    /**
     * Receiver for the album art requested in updateNotification, built with 120, 120. Both
     * callbacks assign albumArt and, with a current item, call updateNotification again, which
     * then takes the notification path instead of fetching.
     */
    private m albumArtTarget = new com.a.a.h.b.j(120, 120) {
        @Override
        public void a(Object resource, com.a.a.h.a.c transition) {
            try {
                // Any failure while taking the bitmap from the resource falls back to the bundled
                // compact_disc drawable.
                albumArt = ((com.a.a.d.d.a.k) resource).b();
            } catch (Exception e) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;

                // inSampleSize 2 decodes at half width and height, a quarter of the pixels.
                options.inSampleSize = 2;
                albumArt = BitmapFactory.decodeResource(getResources(),
                        R.drawable.compact_disc, options);

                e.printStackTrace();
            }

            // Without a current item there is no track to show.
            if (musicProvider.getCurrentItem() != null) {

                updateNotification(CastServiceCompat.this, mediaSession);
            }
        }

        @Override
        public void a(Exception e, Drawable errorDrawable) {
            super.a(e, errorDrawable);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            options.inSampleSize = 2;
            // A failed load uses the music drawable instead.
            albumArt = BitmapFactory.decodeResource(getResources(),
                    R.drawable.music, options);

            if (musicProvider.getCurrentItem() != null) {

                updateNotification(CastServiceCompat.this, mediaSession);
            }
        }
    };

    private void updateNotification(Context context, MediaSessionCompat session) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();

        // A notification is built only once art is present; otherwise the else branch starts a
        // fetch whose callback comes back here.
        if (albumArt != null && !albumArt.isRecycled()) {
            // Refreshes the session metadata so it holds the art just loaded before the
            // notification reads it.
            updateMetadata();

            NotificationCompat.Builder builder = MediaNotificationBuilder.buildNotification(getApplicationContext(), mediaSession);

            // STOPPED removes the notification, NONE (a finished track) may advance, PAUSED keeps
            // a dismissible notification, and every other state stays in the foreground.
            if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED) {
                stopForeground(true);
            } else if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
                // AUTO_PLAY defaults to true, so a finished track advances unless it is turned
                // off; repeat all advances even when it is off.
                if (preferences.getBoolean("AUTO_PLAY", true) || (controller.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ALL)) {
                    // Goes to sessionCallback.onSkipToNext; the next track's onPrepared starts it
                    // and clears albumArt.
                    controller.getTransportControls().skipToNext();
                } else {
                    stopForeground(true);
            }
            } else if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                // Notification id 31
                startForeground(31, builder.build());

                // Leaves the foreground state but keeps the notification, so it can be dismissed while paused.
                stopForeground(false);
            } else {
                // Playing, error and other states keep the service in the foreground under id 31,
                // replacing the previous notification.
                startForeground(31, builder.build());
            }

        } else {
            // Requests the art at the session metadata's ART_URI, with albumArtTarget as the
            // receiver.
            com.a.a.l.c(this).a(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)).b(albumArtTarget);
        }
    }

    protected enum MediaKind {
        ART, MEDIA, SUBTITLE
    }
}
