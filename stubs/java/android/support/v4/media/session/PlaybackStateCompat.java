package android.support.v4.media.session;

import android.os.SystemClock;

/**
 * Stand-in for the support library's PlaybackStateCompat, written from this app's calls: an
 * immutable playback state (state, position, actions, error message, update time, active queue
 * item) and its builder {@link Builder}.
 */
public class PlaybackStateCompat {
    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_CONNECTING = 8;
    public static final int STATE_ERROR = 7;

    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ONE = 1;
    public static final int REPEAT_MODE_ALL = 2;

    public static final long ACTION_STOP = 1L;
    public static final long ACTION_PAUSE = 2L;
    public static final long ACTION_PLAY = 4L;
    public static final long ACTION_SKIP_TO_PREVIOUS = 16L;
    public static final long ACTION_SKIP_TO_NEXT = 32L;
    public static final long ACTION_PLAY_PAUSE = 512L;

    private final int state;
    private final long position;
    private final float speed;
    private final long actions;
    private final CharSequence errorMessage;
    private final long updateTime;
    private final long activeQueueItemId;

    private PlaybackStateCompat(Builder builder) {
        state = builder.state;
        position = builder.position;
        speed = builder.speed;
        actions = builder.actions;
        errorMessage = builder.errorMessage;
        updateTime = builder.updateTime;
        activeQueueItemId = builder.activeQueueItemId;
    }

    /** State, one of STATE_*. */
    public int getState() {
        return state;
    }

    /** Position in ms at {@link #getLastPositionUpdateTime()}. */
    public long getPosition() {
        return position;
    }

    /** Mask of the available ACTION_*. */
    public long getActions() {
        return actions;
    }

    /** Error message. */
    public CharSequence getErrorMessage() {
        return errorMessage;
    }

    /** Time of the last position update, SystemClock.elapsedRealtime(). */
    public long getLastPositionUpdateTime() {
        return updateTime;
    }

    /** Id of the active queue item, -1 if none. */
    public long getActiveQueueItemId() {
        return activeQueueItemId;
    }

    @Override
    public String toString() {
        return "PlaybackState{state=" + state + ", position=" + position + ", speed=" + speed
                + ", actions=" + actions + ", error=" + errorMessage + ", activeItem=" + activeQueueItemId + "}";
    }

    /** Builder. */
    public static class Builder {
        private int state;
        private long position;
        private float speed;
        private long actions;
        private CharSequence errorMessage;
        private long updateTime;
        private long activeQueueItemId = -1;

        public Builder() {
        }

        /** Sets the available actions. */
        public Builder setActions(long actions) {
            this.actions = actions;
            return this;
        }

        /** Sets state, position and speed, stamping the update time. */
        public Builder setState(int state, long position, float speed) {
            this.state = state;
            this.position = position;
            this.speed = speed;
            this.updateTime = SystemClock.elapsedRealtime();
            return this;
        }

        public Builder setErrorMessage(CharSequence errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setActiveQueueItemId(long id) {
            this.activeQueueItemId = id;
            return this;
        }

        /** Builds the state. */
        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(this);
        }
    }
}
