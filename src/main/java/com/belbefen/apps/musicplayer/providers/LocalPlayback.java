/*
 * Plays tracks from a MusicProvider on one MediaPlayer and reports each start, pause and stop to a
 * PlaybackCallback. Transport commands reach it through the inner MediaSessionCallback, which
 * getSessionCallback exposes so a media session can route its controls here. Playing an id looks
 * the item up in the provider, resets the shared player to idle, sets the item's URI as data
 * source and prepares it asynchronously; onPrepared then starts playback. The stopped flag links
 * onStop and onPlay, because a stopped player needs a fresh prepare before it can start.
 */
package com.belbefen.apps.musicplayer.providers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.belbefen.apps.musicplayer.services.CastServiceCompat;

import java.io.IOException;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI;

public class LocalPlayback implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;

    private MusicProvider musicProvider;

    /**
     * Read and decremented only by onSkipToPrevious, which turns it into a media id string.
     */
    private int queueIndex;

    private CastServiceCompat service;

    private PlaybackCallback callback;

    private MediaSessionCompat.Callback sessionCallback;

    // Set by stop: a stopped player must be prepared again before it can start.
    private boolean stopped;

    public interface PlaybackCallback {
        void onPlayStarted();
        void onPlayPaused();
        void onPlayStopped();

        void onStatusRequested();
    }

    /**
     * The player is created before the session callback, so every callback method can use it at
     * once; the service supplies the application context for the wake lock.
     */
    public LocalPlayback(final CastServiceCompat service, final MusicProvider musicProvider, final PlaybackCallback callback) {
        this.service = service;
        this.musicProvider = musicProvider;
        this.callback = callback;

        initPlayer();

        sessionCallback = new MediaSessionCallback();
    }

    public MediaSessionCompat.Callback getSessionCallback() {
        return sessionCallback;
    }

    /**
     * Creates and wires the player on first use. Later calls reset it to idle, the only state in
     * which MediaPlayer accepts setDataSource again, and this also drops any loaded track.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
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
        callback.onPlayStopped();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion afterwards, which reports
        // onPlayStopped again.
        callback.onPlayStopped();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reached after every prepareAsync, both for a new track and for a replay after stop.
        mediaPlayer.start();

        callback.onPlayStarted();
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        // Custom action: reports a status update request.
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // TextUtils.equals treats null against a string as unequal, so other actions and a
            // null action are ignored.
            if (TextUtils.equals(action, CastServiceCompat.ACTION_STATUS_UPDATE)) {
                callback.onStatusRequested();
            }
        }

        /**
         * Jumps forward by 10 to 30 seconds, depending on the track length.
         */
        @Override
        public void onFastForward() {
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();

            // Duration in ms divided by 100000 is the length in seconds over 100, clamped to
            // 10..30. A 25 minute track (1,500,000 ms) steps 15 s, so from 62,500 ms it seeks to
            // (62 + 15) * 1000 = 77,000 ms, dropping the half second.
            int seekStepSeconds = Math.min(30, Math.max(10, duration / 100000));
            onSeekTo((position / 1000 + seekStepSeconds) * 1000);
        }

        /**
         * Jumps backward by 10 to 30 seconds, depending on the track length.
         */
        @Override
        public void onRewind() {
            int duration = mediaPlayer.getDuration();

            int seekStepSeconds = Math.min(30, Math.max(10, duration / 100000));
            // Same step as onFastForward, taken from a position rounded down to whole seconds:
            // 62,500 ms with a 10 s step seeks to 52,000 ms.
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

        // Starts playback if the player is idle; a stopped player is prepared again and starts once
        // prepared.
        @Override
        public void onPlay() {
            // Checked first because isPlaying is also false on a stopped player, and start is not
            // valid there; prepareAsync leads to onPrepared, which starts and reports.
            if (mediaPlayer != null && stopped) {
                stopped = false;
                mediaPlayer.prepareAsync();
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();

                callback.onPlayStarted();
            }
        }

        // Pauses playback if the player is playing.
        @Override
        public void onPause() {
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

                callback.onPlayPaused();
            }
        }

        @Override
        public void onSkipToNext() {
            // The provider picks the id after its current item, which findItem sets in
            // onPlayFromMediaId.
            onPlayFromMediaId(musicProvider.getNextMediaId(), null);
        }

        @Override
        public void onSkipToPrevious() {
            if (queueIndex > 0) {
                // Pre-decrement: with queueIndex 2 the id "1" is played and queueIndex stays 1.
                final String prevMediaID = String.valueOf(--queueIndex);
                onPlayFromMediaId(prevMediaID, null);
            }
        }

        // Stops playback.
        @Override
        public void onStop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // Makes the next onPlay re-prepare instead of calling start.
                stopped = true;
                callback.onPlayStopped();
            }
        }

        // Plays the item with the given media id.
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Reset comes first, so a playing track stops and the player is idle when the new
            // source is set.
            initPlayer();
            // findItem also records this item as the provider's current item.
            final MediaBrowserCompat.MediaItem item = musicProvider.findItem(mediaId, null);
            final Bundle metaData = item.getDescription().getExtras();

            try {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    // The URI is read from the extras bundle the provider attaches to each
                    // playable item's description.
                    mediaPlayer.setDataSource(metaData.getString(METADATA_KEY_MEDIA_URI));
                    mediaPlayer.prepareAsync();
                } else {
                    onPlay();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
