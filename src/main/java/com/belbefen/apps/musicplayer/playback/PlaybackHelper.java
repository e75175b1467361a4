/*
 * Drives one MediaPlayer for the current track. play either resumes the same media id or resets
 * the player, sets the track's "__SOURCE__" path as its data source and prepares it
 * asynchronously; onPrepared then starts it. state holds a PlaybackStateCompat STATE_ value, and
 * setState reports it to the Callback. onCompletion and onError set the state without reporting it
 * and leave the next step to the callback. setCallback has to come before play, pause or stop,
 * because setState calls the callback without a null check.
 */
package com.belbefen.apps.musicplayer.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belbefen.apps.musicplayer.providers.MusicProvider;

import java.io.IOException;

/**
 * Plays one track at a time with a MediaPlayer: the file named by the track's "__SOURCE__"
 * metadata. Reports every state change, the end of a track and errors to its Callback.
 */
public class PlaybackHelper implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    private final Context context;

    private final MusicProvider musicProvider;

    /**
     * Built on the first load and reset between tracks after that; stop releases it and sets it to
     * null, so the next play builds a fresh one.
     */
    private MediaPlayer mediaPlayer;

    /**
     * True from onPrepared until the next initPlayer, error or stop; while it is false, position
     * and duration read as 0 and seeks are ignored.
     */
    private boolean prepared;

    private String currentMediaId;

    private int state = PlaybackStateCompat.STATE_NONE;

    private Callback callback;

    public interface Callback {
        void onPlaybackStatusChanged(int state);

        void onCompletion();

        void onError(String error);
    }

    public PlaybackHelper(Context context, MusicProvider musicProvider) {
        this.context = context;
        this.musicProvider = musicProvider;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING;
    }

    public int getState() {
        return state;
    }

    public long getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Resumes (or keeps playing) the current track when mediaId is its id, else loads and plays
     * mediaId.
     */
    public void play(String mediaId) {
        // For the same id while paused, playing or buffering, nothing is reloaded. A paused,
        // prepared player starts again; a paused one that is not yet prepared becomes BUFFERING,
        // so onPrepared will start it; playing or buffering keeps its state and only reports it
        // again.
        if (mediaId.equals(currentMediaId) && (state == PlaybackStateCompat.STATE_PAUSED || isPlaying())) {
            if (state == PlaybackStateCompat.STATE_PAUSED && prepared) {
                mediaPlayer.start();
                state = PlaybackStateCompat.STATE_PLAYING;
            } else if (state == PlaybackStateCompat.STATE_PAUSED) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }
            setState(state);
            return;
        }
        currentMediaId = mediaId;
        MediaMetadataCompat track = musicProvider.getMetadata(mediaId);
        try {
            initPlayer();
            mediaPlayer.setDataSource(track.getString("__SOURCE__"));
            mediaPlayer.prepareAsync();
            // BUFFERING is the state in which onPrepared starts the track, so a pause that arrives
            // before preparation finishes keeps the track from starting.
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException | IllegalArgumentException e) {
            // Set directly, without a status report, so the failure reaches the caller only
            // through onError.
            state = PlaybackStateCompat.STATE_ERROR;
            callback.onError(e.getMessage());
        }
    }

    public void pause() {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mediaPlayer.pause();
        }
        // From BUFFERING only the state changes; the player itself is left alone.
        if (isPlaying()) {
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        currentMediaId = null;
        // STOPPED is reported even when no player existed. Clearing currentMediaId makes the next
        // play reload the track rather than resume it.
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    public void seekTo(long position) {
        if (prepared) {
            // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed.
            // onSeekComplete reports the state again once the seek lands.
            mediaPlayer.seekTo((int) position);
        }
    }

    private void initPlayer() {
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // A partial wake lock keeps the CPU running during playback with the screen off;
            // output goes to the music stream.
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            // reset returns a reused player to its idle state, so setDataSource can be called on
            // it again.
            mediaPlayer.reset();
        }
    }

    private void setState(int state) {
        this.state = state;
        callback.onPlaybackStatusChanged(state);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // A pause while buffering keeps the prepared track paused.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            mediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The callback decides what comes next; playing this id again reloads it.
        state = PlaybackStateCompat.STATE_STOPPED;
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        state = PlaybackStateCompat.STATE_ERROR;
        callback.onError("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Reports the unchanged state so listeners pick up the position the seek reached.
        callback.onPlaybackStatusChanged(state);
    }
}
