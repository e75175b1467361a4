/*
 * Draws a circular player with four parts: album art in a circle that spins around its center, a
 * translucent overlay on the art, a 250-degree progress arc starting at 145 degrees with a knob at
 * its end, and elapsed and total time labels at the two ends of the arc. Playback code feeds it
 * through setMetadata, setTotalDuration and setCurrentPosition, and the last of these scales
 * position into progress against maxValue. startRotation and stopRotation drive a handler that
 * advances rotationAngle every ROTATE_DELAY_MS. Drags and ring taps are turned back into progress
 * by angleToProgress and reported to a PlayerListener. The sizes, the art shader and the arc
 * bounds only exist after onMeasure, so onDraw draws nothing before the first layout.
 */
package com.belbefen.apps.musicplayer.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belbefen.apps.musicplayer.R;

public class PlayerView extends View implements GestureDetector.OnGestureListener {

    private static final int ONE_SECOND_MS = 1000;

    /**
     * Static, so every PlayerView shares it. The rotation runnable reposts after at least this
     * many milliseconds.
     */
    private static int ROTATE_DELAY_MS = 10;
    private static int ELAPSED_DELAY_MS = ONE_SECOND_MS;
    /**
     * Per view and non-final: setRotationStep writes it.
     */
    private int ROTATION_STEP = 10;
    private static final int OVERLAY_COLOR = 0x26000000;
    private static final int DEFAULT_TRACK_COLOR = 0xAAFFFFFF;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFFF44336;

    /**
     * Progress in units of maxValue, normally 0..maxValue when it comes from a position or a
     * touch. getSweepAngle maps it onto the 250-degree arc.
     */
    private int progress;
    /**
     * Degrees the art is turned, kept in 0..359 by advanceRotation.
     */
    private int rotationAngle;
    /**
     * Set in onMeasure together with radius, knobRadius and textSize.
     */
    private float centerX, centerY;
    private Paint shadowPaint, artPaint, textPaint, trackPaint, progressArcPaint, knobPaint, timePaint;
    private RectF arcBounds;
    private Typeface typeface;
    private Handler countdownHandler;
    private Bitmap artBitmap;
    private BitmapShader artShader;
    /**
     * rotating keeps the rotation runnable reposting. active also stops startRotation from
     * starting a second loop.
     */
    private boolean rotating;
    private Runnable countdownRunnable;
    private PlayerListener seekListener;
    private int trackColor, progressColor;

    private Rect tmpRect , textBounds;
    private long totalDuration, currentPosition, lastUpdateTime;

    private float artScale, radius, knobRadius;
    private int placeholderColor = Color.GRAY;
    private int viewWidth, viewHeight;
    /**
     * Overwritten first by the styled attribute in init, then by a fifth of the height in
     * onMeasure.
     */
    private int textSize = 180;
    private int maxValue = 100;
    private Handler rotationHandler, elapsedHandler;
    private String title = "";

    private boolean active = false;

    public PlayerView(Context context) {
        super(context);
        init(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private GestureDetector gestureDetector;

    public void init(Context context, AttributeSet attributeSet) {
        // Attributes are read by position: 0 is the artwork drawable, 1 the text size, 2 the track
        // color and 3 the progress color. Any that are missing keep the defaults passed here.
        TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedCounts);

        Drawable prevDrawable = styledAttrs.getDrawable(0);
        if (prevDrawable != null) {
            // Layout art is kept as a bitmap so that rebuildShader can scale it once the view has
            // a size.
            artBitmap = drawableToBitmap(prevDrawable);
        }
        textSize = styledAttrs.getDimensionPixelSize(1, textSize);
        trackColor = styledAttrs.getColor(2, DEFAULT_TRACK_COLOR);
        progressColor = styledAttrs.getColor(3, DEFAULT_PROGRESS_COLOR);

        // The TypedArray goes back to the system right after the four reads and must not be read
        // after recycle.
        styledAttrs.recycle();

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The overlay paint is drawn over the art in the same circle, so it rotates with the art.
        shadowPaint.setColor(OVERLAY_COLOR);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Both arcs use a 10 px stroke, which fits inside the 20 px inset of arcBounds.
        trackPaint.setStrokeWidth(10.f);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setColor(progressColor);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(10.f);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(progressColor);
        knobPaint.setStyle(Paint.Style.FILL);

        timePaint = new Paint();
        // Time labels take the track color here. setTrackColor later changes only trackPaint, so
        // the labels keep this color.
        timePaint.setColor(trackColor);
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(32);


        tmpRect = new Rect();
        arcBounds = new RectF();
        textBounds = new Rect();

        rotationHandler = new Handler();

        // The view acts as its own gesture listener, and onTouchEvent gives each event to this
        // detector first.
        gestureDetector =new GestureDetector(getContext(), this);

        initHandlers();
    }

    public void advanceRotation() {
        // For example, an angle of 355 with step 10 becomes 365 and wraps to 5. postInvalidate
        // lets this run off the UI thread.
        rotationAngle += ROTATION_STEP;
        rotationAngle %= 360;
        postInvalidate();
    }

    public boolean getRotating() {
        return rotating;
    }

    public void startRotation() {
        // The active flag stops a second call from queueing another runnable, and
        // removeCallbacksAndMessages clears any leftover one before posting.
        if (active == false) {
            active = true;
            rotating = true;
            setRotationStep(10);
            rotationHandler.removeCallbacksAndMessages(null);
            rotationHandler.postDelayed(rotationRunnable, ROTATE_DELAY_MS);
            invalidate();
            postInvalidate();
        }
    }

    /**
     * Stop rotation
     */
    public void stopRotation() {
        // Nothing is removed from the handler. The runnable stops reposting on its next run
        // because rotating is false, and a step of 0 freezes the angle until then.
        active = false;
        rotating = false;
        setRotationStep(0);
        postInvalidate();
    }

    /**
     * Sets rotation step (angle difference for each rotation interval)
     */
    public void setRotationStep(int step) {
        ROTATION_STEP = step;
    }

    private void initHandlers() {
        countdownHandler = new Handler();
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (active && maxValue > progress) {
                    progress ++;
                    countdownHandler.postDelayed(countdownRunnable, ONE_SECOND_MS);
                    postInvalidate();
                } else if (progress == maxValue) {
                    progress = 0;
                    active = false;
                    postInvalidate();
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure goes first, so the square set below is the one that stays.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions take their spec sizes and are then cut to the smaller one, so the view
        // is always square.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(viewWidth, viewHeight);
        viewWidth = size;
        viewHeight = size;

        setMeasuredDimension(viewWidth, viewHeight);
        centerX = viewWidth / 2.f;
        centerY = viewHeight / 2.f;
        // Example for a 460 px square: center 230, art radius 200, knob radius 11.5 and text size
        // 92. The arc, inset 20 px, has radius 210, just outside the art.
        radius = size / 2.3f;
        knobRadius = viewWidth / 40f;
        textSize = viewHeight / 5;
        textPaint.setTextSize(textSize);
        // The shader depends on the new width, so it is rebuilt on every measure pass.
        rebuildShader();

        arcBounds.set(20, 20, viewWidth - 20, viewHeight - 20);
    }

    private final Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while rotating is true, so stopRotation ends the loop at the
            // next tick.
            if (rotating) {
                if (progress > maxValue) {
                    progress = 0;
                    // stopRotation sets the step to 0, so the advance below adds nothing. The
                    // repost then runs once more only to find rotating false.
                    stopRotation();
                }
                advanceRotation();
                rotationHandler.postDelayed(rotationRunnable, ROTATE_DELAY_MS);
            }
        }
    };

    private int getSweepAngle() {
        int val;
        if (progress > 0) {
            // Integer maths: a progress of 40 with maxValue 100 gives 100 degrees of the 250.
            val = (progress * 250) / maxValue;
            if (seekListener != null) {
                // onDraw calls this three times per frame, so the listener hears the progress
                // that often.
                seekListener.onPlayerStateChanged(this, progress, false);
            }
        } else {val = 1;}
        // Zero progress returns 1 degree rather than 0, so a sliver of the progress arc is still
        // drawn.
        return val;
    }

    private Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotating) {
                progress++;
                elapsedHandler.postDelayed(elapsedRunnable, ELAPSED_DELAY_MS);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // artShader is built only after measure, so nothing at all is drawn before the first
        // layout.
        if (artShader == null) {
            return;
        }

        // Rotate and draw artwork
        canvas.rotate(rotationAngle, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, artPaint);
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        // Rotating back restores the canvas, so the arcs, knob and labels stay still while the art
        // turns.
        canvas.rotate(-rotationAngle, centerX, centerY);
        if (currentPosition > 0) {
            // Once a playback position arrives, the spin slows to one degree per tick; setMetadata
            // sets the step back to 10.
            setRotationStep(1);
        }

        // The track runs clockwise from 145 to 395 degrees, measured from the right, which leaves
        // a 110-degree gap at the bottom where the time labels sit.
        canvas.drawArc(arcBounds, 145, 250, false, trackPaint);
        canvas.drawArc(arcBounds, 145, getSweepAngle(), false, progressArcPaint);

        // The knob uses the radius centerX - 20, the same radius as the arc inside its 20 px
        // inset, so it sits on the arc at the end of the sweep.
        float knobX = (float) (centerX + (centerX - 20) * Math.cos(Math.toRadians(getSweepAngle() + 145)));
        float knobY = (float) (centerY + (centerX - 20) * Math.sin(Math.toRadians(getSweepAngle() + 145)));
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);

        String label = DateUtils.formatElapsedTime(totalDuration / 1000);
        timePaint.getTextBounds(label, 0, label.length(), textBounds);
        // Total duration is placed 35 degrees below the right horizontal, near the arc's end, and
        // pulled left by two thirds of its text width.
        float x = (float) (centerX * Math.cos(Math.toRadians(35f))) + (viewWidth / 2f) - textBounds.width() / 1.5f;
        float y = (float) (centerX * Math.sin(Math.toRadians(35f))) + (viewHeight / 2f) + textBounds.height() + 15;
        canvas.drawText(label, x, y, timePaint);

        label = DateUtils.formatElapsedTime(currentPosition /1000);
        timePaint.getTextBounds(label, 0, label.length(), textBounds);
        // Elapsed time mirrors it on the left, near the arc's start, and is shifted left by a
        // third of its text width.
        x = (float) (centerX * -Math.cos(Math.toRadians(35f))) + (viewWidth / 2f) - textBounds.width() / 3f;
        y = (float) (centerX * Math.sin(Math.toRadians(35f))) + (viewHeight / 2f) + textBounds.height() + 15;
        canvas.drawText(label, x, y, timePaint);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp;

        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // A drawable with no intrinsic size reports zero or a negative value, and createBitmap
            // rejects non-positive sizes, so each dimension is raised to 1.
            if (intrinsicWidth <= 0 ) {
                intrinsicWidth = 1;
            }

            if (intrinsicHeight <= 0 ) {
                intrinsicHeight = 1;
            }

            bmp = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bmp;
    }

    private Bitmap scaleBitmap(Bitmap prevBitmap, int aWidth, int aHeight) {
        return Bitmap.createScaledBitmap(prevBitmap, aWidth, aHeight, false);
    }

    private void rebuildShader() {
        // Before the first measure the width is 0 and nothing is built; onMeasure calls this again
        // once sizes exist.
        if (viewWidth == 0) return;
        if (artBitmap == null) {
            // With no art at all, a bitmap of the view size is filled with placeholderColor so the
            // circle still draws.
            artBitmap = Bitmap.createBitmap(
                viewWidth, viewHeight, Bitmap.Config.ARGB_8888
            );
            artBitmap.eraseColor(placeholderColor);
        }

        // Scales the bitmap to the view width and keeps the aspect ratio: a 160×160 bitmap in a
        // 480 px view scales by 3 to 480×480. The field then holds the scaled copy, so a later
        // rebuild at the same size scales by 1.
        artScale = (float) viewWidth / artBitmap.getWidth();
        artBitmap = Bitmap.createScaledBitmap(
            artBitmap,
            (int) (artBitmap.getWidth() * artScale),
            (int) (artBitmap.getHeight() * artScale),
            true
        );

        // CLAMP repeats the edge pixels wherever the circle reaches past the bitmap, such as below
        // art that is wider than it is tall.
        artShader = new BitmapShader(artBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        artPaint = new Paint();
        artPaint.setAntiAlias(true);
        artPaint.setShader(artShader);
    }

    public void loadArt(String artUrl) {
        com.a.a.l.c(getContext()).a(artUrl).b(artTarget);
    }

    private void loadDefaultArt() {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = false;
        // Decodes the pixels at half their width and height. This only replaces artBitmap, so
        // callers follow it with rebuildShader and postInvalidate.
        bfo.inSampleSize = 2;

        artBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compact_disc, bfo);
    }

    private com.a.a.h.b.m artTarget = new com.a.a.h.b.j(160, 160) {
        @Override
        public void a(Object obj, com.a.a.h.a.c animation) {
            try {
                // The delivered object is cast and its bitmap is taken, progress is reset and the
                // shader is rebuilt. Any exception, including a failed cast, falls back to the
                // bundled disc art.
                artBitmap = (((com.a.a.d.d.a.k) obj).b());
                progress = 0;
                rebuildShader();
                postInvalidate();
            } catch (Exception exEx) {
                loadDefaultArt();
                rebuildShader();
                postInvalidate();
                exEx.printStackTrace();
            }
        }

        @Override
        public void a(Exception e, Drawable errorDrawable) {
            super.a(e, errorDrawable);
            // A load error shows the bundled disc art in the same way.
            loadDefaultArt();
            rebuildShader();
            postInvalidate();
        }
    };

    /**
     * Set the maximum value for this seek bar
     */
    public void setMaxValue(int max) {
        // getSweepAngle divides by this value in integer maths, so a zero maximum with nonzero
        // progress throws.
        this.maxValue = max;
        postInvalidate();
    }


    private String formatTime(int count) {
        String minutes = String.valueOf(count / 60);
        if (minutes.length() == 1) {
            minutes = '0' + minutes;
        }
        String seconds = String.valueOf(count % 60);
        if (seconds.length() == 1) {
            seconds = '0' + seconds;
        }

        return minutes + ':' + seconds;
    }

    public boolean getActive() {
        return active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        distanceFromCenter(x, y);
        getRadius();

        // The detector sees every event first. Because onDown returns false, it claims nothing on
        // ACTION_DOWN, so the switch returns true there and the view keeps receiving the gesture.
        // onSingleTapUp claims a tap's ACTION_UP, so onPlayerReady is not sent a second time
        // below.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:

                return true;

            case MotionEvent.ACTION_MOVE:
                // Dragging anywhere maps the finger's angle to progress, and the listener hears
                // each move with fromUser true.
                updateProgress(x, y, true);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger after a drag calls onPlayerReady once.
                if (seekListener != null) {
                    seekListener.onPlayerReady(this);
                }
                break;
        }

        return super.onTouchEvent(e);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // This local radius comes from the current layout size, not from the field set in
        // onMeasure, and it hides that field here.
        float distance = distanceFromCenter(x, y);
        float radius = getRadius();

        // Only taps on the outer ring (the last 10% of the radius) seek
        if (distance >= radius - 10f * radius / 100f && distance < radius) {
            updateProgress(x, y, true);
            invalidate();
            if (seekListener != null) {
                seekListener.onPlayerReady(this);
            }
        }

        // Returns true even for taps outside the ring, so the detector claims every tap's
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Updates the progress from a touch point and notifies the listener.
     *
     * @param x        - Horizontal touch coordinate
     * @param y        - Vertical touch coordinate
     * @param fromUser - Whether the change was made by the user
     */
    private void updateProgress(final float x, final float y, final boolean fromUser){
        // A point outside the arc leaves progress unchanged, but the listener is still called with
        // that old value.
        progress = angleToProgress(x, y);
        final int value = maxValue * progress / 360;

        if (seekListener != null) {
            seekListener.onPlayerStateChanged(this, progress, fromUser);
        }
    }

    public int angleToProgress(float x, float y){
        PointF center = getCenter();
        double dx = x - center.x;
        double dy = y - center.y;
        // acos of dy over the distance gives the angle from straight down, 0 to 180 on either
        // side. Points right of center are mirrored into 180..360, so the angle runs clockwise:
        // left is 90, up is 180 and right is 270.
        float angle = (float) Math.toDegrees(Math.acos(dy / Math.sqrt(dx * dx + dy * dy)));
        if (x > center.x) {
            angle = 360 - angle;
        }
        angle -= 55;// the arc covers 250 degrees starting here

        // The ranges 0..55 and 305..360 form the gap at the bottom. For example, a point straight
        // left measures 90, becomes 35, and maps to 14 of 100.
        if (angle < 0 || angle > 250){
            // The point is not on the arc line
            // OR there is a dead angle
            return progress; // Do nothing and return the last progress.
        }

        // Returns 0..maxValue. For example, 125 degrees past the start gives 50 of 100.
        return (int) (angle * maxValue / 250f);
    }

    public float distanceFromCenter(final float x, final float y) {
        PointF center = getCenter();

        float newX = x > center.x ? x - center.x : center.x - x;
        float newY = y > center.y ? y - center.y : center.y - y;

        return (float) Math.sqrt(Math.pow(newX, 2) + Math.pow(newY, 2));
    }

    public PointF getCenter() {
        // Integer division floors odd sizes: a 481 px wide view has its center at x 240, while
        // onMeasure's centerX is 240.5.
        return new PointF(getWidth()/2, getHeight()/2);
    }

    public float getDiameter() {
        return Math.min(getWidth(), getHeight());
    }

    public float getRadius() {
        return getDiameter() / (float)2;
    }

    public void setSeekListener(PlayerListener l) {
        seekListener = l;
    }

    /**
     * For example, position 90000 ms in a 180000 ms track with maxValue 100 gives progress 50. The
     * product is a long, so large positions do not overflow int.
     */
    public void setCurrentPosition(long ms) {
        currentPosition = ms;
        // Without a duration yet there is no played share.
        progress = totalDuration > 0 ? Long.valueOf(currentPosition * maxValue / totalDuration).intValue() : 0;
        postInvalidate();
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        // New metadata resets the spin step to 10 and starts loading art from the ART_URI string.
        // onDraw lowers the step to 1 again while a position is set.
        setRotationStep(10);
        loadArt(metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI));
        invalidate();
    }

    public void setPlaybackState(PlaybackStateCompat state) {

    }

    public void setTotalDuration(long ms){
        // Only stored, with no invalidate here, so the label changes on the next redraw.
        totalDuration = ms;
    }

    public long getCurrentPosition(){
        return this.currentPosition;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        // The arc and the knob share the progress color, so both paints change together.
        this.progressColor = color;
        progressArcPaint.setColor(color);
        knobPaint.setColor(color);
        postInvalidate();
    }

    public void setTrackColor(int color) {
        this.trackColor = color;
        trackPaint.setColor(color);
        postInvalidate();
    }
}
