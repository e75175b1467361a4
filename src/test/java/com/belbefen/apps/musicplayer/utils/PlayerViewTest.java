/*
 * Robolectric tests of the circular PlayerView laid out at 400 by 400, so the centre is (200, 200)
 * and the radius 200. Touches on the outer ring and drags seek; angleToProgress maps a point to
 * progress along the arc; a Canvas subclass records draw calls in order; and the main looper's
 * clock drives the rotation. The listener set in setUp records only user-caused progress changes
 * and ready calls into heard, whose order the tests compare.
 */
package com.belbefen.apps.musicplayer.utils;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private PlayerView view;
    /**
     * Listener events in the order they arrive, compared as one string.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PlayerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setSeekListener(new PlayerListener() {
            @Override
            public void onPlayerReady(PlayerView player) {
                heard.add("ready");
            }

            @Override
            public void onPlayerStateChanged(PlayerView player, int progress, boolean fromUser) {
                if (fromUser) heard.add("seek " + progress);
            }
        });
    }

    /**
     * Down time is now and event time is time later, so one gesture's steps carry rising times;
     * each event is recycled after use.
     */
    private void touch(int action, float x, float y, long time) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down + time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        touch(MotionEvent.ACTION_UP, x, y, 50);
    }

    /**
     * Only rotate, drawArc, drawCircle and drawText are recorded; a circle whose paint has a
     * shader is recorded as that shader, so tests can compare the art disc by identity. Indices
     * depend on the view's draw order.
     */
    private List<Object> draw() {
        final List<Object> drawn = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                drawn.add("rotate " + (int) degrees);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                drawn.add("arc " + (int) start + "+" + (int) sweep);
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                drawn.add(paint.getShader() != null ? paint.getShader() : "circle");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    /**
     * Point on the rim measured from the bottom towards the left: 0 degrees gives (200, 400), 90
     * gives (0, 200), 180 gives (200, 0).
     */
    private int progressAt(double degreesFromBottom) {
        double a = Math.toRadians(degreesFromBottom);
        return view.angleToProgress((float) (200 - 200 * Math.sin(a)), (float) (200 + 200 * Math.cos(a)));
    }

    @Test // job 15: a tap on the outer ring and a drag seek and tell the PlayerListener
    public void ringTapAndDragSeekAndTellListener() {
        // (200, 5) lies 195 from the centre, inside the ring, at the top, 180 degrees from the
        // bottom: (180 - 55) * 100 / 250 = 50.
        tap(200, 5);
        assertEquals(50, view.getProgress());
        // The down at the centre adds no event; both moves lie straight left of the centre, 90
        // degrees from the bottom, so each gives (90 - 55) * 100 / 250 = 14 and reports it, though
        // the first is only 100 from the centre.
        touch(MotionEvent.ACTION_DOWN, 200, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 100, 200, 20);
        touch(MotionEvent.ACTION_MOVE, 5, 200, 40);
        touch(MotionEvent.ACTION_UP, 5, 200, 60);
        assertEquals(14, view.getProgress());
        // Each lift of the finger adds "ready" after the seeks of its gesture.
        assertEquals("[seek 50, ready, seek 14, seek 14, ready]", heard.toString());
    }

    @Test // with another maximum the ring seeks on its scale: half the arc of 200 is 100
    public void ringSeeksOnTheMaxScale() {
        view.setMaxValue(200);
        tap(200, 5);
        // With max 200 the top gives 125 * 200 / 250 = 100.
        assertEquals(100, view.getProgress());
        assertEquals("[seek 100, ready]", heard.toString());
    }

    @Test // a space wider than high still gives a square view on the smaller side
    public void measuresSquare() {
        // The measured side is the smaller of 300 and 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }

    @Test // angleToProgress: 0..100 clockwise over the 250 degrees from 55 past the bottom; the gap keeps the last progress
    public void angleToProgressMapsTheArc() {
        // Left is 90 degrees from the bottom, giving 14; right is 270 degrees, giving (270 - 55) *
        // 100 / 250 = 86.
        assertEquals(14, view.angleToProgress(0, 200));
        assertEquals(86, view.angleToProgress(400, 200));
        // Setting progress to 50 first makes points in the gap visible as leaving 50 unchanged.
        tap(200, 5);
        // 54 degrees is short of the arc's start at 55 and keeps 50; 56 gives 0.4, truncated to 0;
        // 304 gives 99.6, truncated to 99; 306 is past the end at 305 and keeps 50.
        assertEquals(50, progressAt(54));
        assertEquals(0, progressAt(56));
        assertEquals(99, progressAt(304));
        assertEquals(50, progressAt(306));
    }

    @Test // ring tap: only distances in [0.9 r, r) from the centre seek
    public void onlyTheOuterRingSeeks() {
        // 179 from the centre is under 0.9 * 200 = 180, and (200, 0) is exactly 200, the radius,
        // so neither seeks; 181 does.
        tap(200, 200 - 179);
        tap(200, 0);
        assertEquals(0, view.getProgress());
        assertEquals("[]", heard.toString());
        tap(200, 200 - 181);
        assertEquals("[seek 50, ready]", heard.toString());
    }

    @Test // drawing: art disc, 250-degree track, progress arc of the played share (progress * 250 / max, none before a duration), knob, total and elapsed labels
    public void drawsDiscArcsAndTimeLabels() {
        // Before any total duration is set the position leaves progress at 0.
        view.setCurrentPosition(5000);
        assertEquals(0, view.getProgress());
        view.setTotalDuration(215000);
        view.setCurrentPosition(65000);
        // 65000 of 215000 ms is 30.2 percent, truncated to 30.
        assertEquals(30, view.getProgress());
        view.setMaxValue(200);
        view.setTotalDuration(200000);
        view.setCurrentPosition(50000);
        // With max 200, 50000 of 200000 ms is a quarter, so 50.
        assertEquals(50, view.getProgress());
        List<Object> drawn = draw();
        assertTrue(drawn.get(0) instanceof BitmapShader);
        // The track starts at 145, the bottom at 90 on the canvas plus 55, and sweeps 250; the
        // progress arc sweeps 50 * 250 / 200 = 62.5, recorded as 62; the labels are 200000 ms
        // total and 50000 ms elapsed.
        assertEquals("[circle, arc 145+250, arc 145+62, circle, 03:20, 00:50]", drawn.subList(1, 7).toString());
    }

    @Test // rotation runs while started (10 degrees a tick) and stands still once stopped; loadArt swaps the disc art, a failed load keeps a disc
    public void rotationAndLoadArt() {
        // Before rotation starts the first recorded call is the art shader, with no rotate call
        // ahead of it.
        Object art = draw().get(0);
        view.startRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view.getRotating());
        // 100 ms of looper time have turned the disc 100 degrees.
        assertEquals("rotate 100", draw().get(0));
        view.stopRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(view.getRotating());
        // After stopping, the angle reached is kept and still drawn.
        assertEquals("rotate 100", draw().get(0));
        tap(200, 5);
        // Loading art resets the progress set by the tap to 0.
        view.loadArt("src/main/assets/no_name.png");
        assertEquals(0, view.getProgress());
        // Index 1 because "rotate 100" is now recorded first.
        Object loaded = draw().get(1);
        assertTrue(loaded instanceof BitmapShader);
        assertNotSame(art, loaded);
        view.loadArt("missing.png");
        // Even a path that cannot load gives a new shader rather than keeping the previous one.
        assertNotSame(loaded, draw().get(1));
    }
}
