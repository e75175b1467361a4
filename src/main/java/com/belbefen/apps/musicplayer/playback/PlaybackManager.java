/*
 * Links the media session to playback. SessionCallback turns transport controls into calls on
 * MetadataLoader, which owns the queue and position, and on PlaybackHelper, which plays the
 * current item. As PlaybackHelper's Callback, this class rebuilds a PlaybackStateCompat on every
 * status change and hands it to the service callback. The state carries the allowed actions,
 * position, error and active queue id. A non-null errorMessage turns the published state into
 * STATE_ERROR. setMediaSession must be called before the shuffle or repeat controls are used.
 */
package com.belbefen.apps.musicplayer.playback;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belbefen.apps.musicplayer.providers.MusicProvider;

/**
 * Carries out the session's transport controls on the queue (MetadataLoader) and the player
 * (PlaybackHelper), and publishes the resulting playback state through its PlaybackCallback.
 */
public class PlaybackManager implements PlaybackHelper.Callback {

    private final PlaybackCallback serviceCallback;

    private final MusicProvider musicProvider;

    private final MetadataLoader metadataLoader;

    private final PlaybackHelper playback;

    private final MediaSessionCompat.Callback sessionCallback = new SessionCallback();

    private MediaSessionCompat mediaSession;

    /**
     * Cleared by a successful play, by clearError and by stop(null).
     */
    private String errorMessage;

    /**
     * Kept so that later queues loaded by onPlayFromMediaId start shuffled as well.
     */
    private boolean shuffle;

    private int repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;

    public interface PlaybackCallback {
        void onPlaybackStart();

        void onPlaybackStop();

        void updateNotification();

        void updatePlaybackState(PlaybackStateCompat state);
    }

    public PlaybackManager(PlaybackCallback serviceCallback, Resources resources, MusicProvider musicProvider,
                           MetadataLoader metadataLoader, PlaybackHelper playback) {
        this.serviceCallback = serviceCallback;
        this.musicProvider = musicProvider;
        this.metadataLoader = metadataLoader;
        this.playback = playback;
        // From here on the helper reports its status changes, completions and errors to this
        // manager.
        playback.setCallback(this);
    }

    public MediaSessionCompat.Callback getSessionCallback() {
        return sessionCallback;
    }

    public void setMediaSession(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public PlaybackHelper getPlayback() {
        return playback;
    }

    /**
     * Publishes the current state, as STATE_ERROR with this message unless it is null.
     */
    public void showError(String error) {
        errorMessage = error;
        updatePlaybackState();
    }

    public void clearError() {
        // Publishes nothing; the cleared message shows up with the next state update.
        errorMessage = null;
    }

    public void pause() {
        // The service hears of the stop first; the player's PAUSED report then publishes the new
        // state.
        serviceCallback.onPlaybackStop();
        playback.pause();
    }

    public void stop(String error) {
        errorMessage = error;
        serviceCallback.onPlaybackStop();
        playback.stop();
    }

    private void play() {
        MediaSessionCompat.QueueItem item = metadataLoader.getCurrentItem();
        if (item != null && musicProvider.getMetadata(item.getDescription().getMediaId()) != null) {
            errorMessage = null;
            serviceCallback.onPlaybackStart();
            playback.play(item.getDescription().getMediaId());
        } else {
            // The loader has reported the missing metadata, so errorMessage holds it.
            stop(errorMessage);
        }
    }

    private void skip(int amount) {
        // Skips never wrap: past either end nothing happens and the current track keeps playing.
        if (metadataLoader.skip(amount, false)) {
            play();
        }
    }

    private void updatePlaybackState() {
        // PLAY_PAUSE and STOP are always offered, with PAUSE while playing or buffering and PLAY
        // otherwise. A skip action is added only where the loader can move one step that way.
        int state = errorMessage == null ? playback.getState() : PlaybackStateCompat.STATE_ERROR;
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | (playback.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
        if (metadataLoader.canSkip(-1)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (metadataLoader.canSkip(1)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(actions);
        builder.setState(state, playback.getPosition(), 1.0f);
        builder.setErrorMessage(errorMessage);
        MediaSessionCompat.QueueItem item = metadataLoader.getCurrentItem();
        if (item != null) {
            builder.setActiveQueueItemId(item.getQueueId());
        }
        serviceCallback.updatePlaybackState(builder.build());

        // The notification is refreshed for PLAYING only, not for pause, stop or error.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            serviceCallback.updateNotification();
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState();
    }

    /**
     * Repeat one plays the track again, repeat all wraps at the end of the queue, none stops there.
     */
    @Override
    public void onCompletion() {
        if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE
                || metadataLoader.skip(1, repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL)) {
            play();
        } else {
            stop(null);
        }
    }

    @Override
    public void onError(String error) {
        showError(error);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            if (!metadataLoader.hasQueue()) {
                // Play with nothing queued first loads a random queue, so a play from an idle
                // session still has a track.
                metadataLoader.loadRandomQueue();
            }
            play();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            metadataLoader.loadQueue(mediaId, shuffle);
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stop(null);
        }

        @Override
        public void onSeekTo(long position) {
            playback.seekTo(position);
        }

        /**
         * Jumps forward by 10 to 30 seconds, depending on the track length.
         */
        @Override
        public void onFastForward() {
            // The step is the duration in ms divided by 100000, held to 10..30 seconds. A 242000
            // ms track gives 2, raised to 10; a 2400000 ms track gives 24; 5000000 ms caps at 30.
            int step = Math.min(30, Math.max(10, playback.getDuration() / 100000));
            // The position is cut to whole seconds first: at 61500 ms with a 10 s step, the seek
            // goes to 71000.
            onSeekTo((playback.getPosition() / 1000 + step) * 1000);
        }

        /**
         * Jumps backward by 10 to 30 seconds, depending on the track length.
         */
        @Override
        public void onRewind() {
            int step = Math.min(30, Math.max(10, playback.getDuration() / 100000));
            // Clamped at 0, so 5000 ms minus 10 s seeks to 0.
            onSeekTo(Math.max(0, playback.getPosition() / 1000 - step) * 1000);
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        @Override
        public void onSetShuffleModeEnabled(boolean shuffle) {
            PlaybackManager.this.shuffle = shuffle;
            mediaSession.setShuffleModeEnabled(shuffle);
            // Reorders the live queue around the current track, then republishes the state, since
            // the skip actions may change.
            metadataLoader.shuffle(shuffle);
            updatePlaybackState();
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            PlaybackManager.this.repeatMode = repeatMode;
            // Only stored and mirrored to the session; it takes effect at the next completion.
            mediaSession.setRepeatMode(repeatMode);
        }
    }
}
