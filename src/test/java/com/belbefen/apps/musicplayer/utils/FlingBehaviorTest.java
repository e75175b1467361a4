/*
 * Robolectric tests of FlingBehavior against a list that is really measured, laid out and
 * scrolled. Each check sends one nested pre-scroll and then one nested fling to the same behavior,
 * coordinator and bar, and asserts the boolean the fling returns. The inputs varied are the list's
 * first visible position, the pre-scroll's dy, the fling's velocity and the consumed flag; a plain
 * View serves as a target that is no list.
 */
package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbefen.apps.musicplayer.adapter.FolderAdapter;
import com.belbefen.apps.musicplayer.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlingBehaviorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CoordinatorLayout coordinator = new CoordinatorLayout(context, null);
    private final AppBarLayout bar = new AppBarLayout(context, null);
    /**
     * JUnit makes a new test object for each test method, so this behavior and whatever it keeps
     * from a pre-scroll carry over only between calls inside one test.
     */
    private final FlingBehavior behavior = new FlingBehavior();

    private RecyclerView listAt(int firstVisible) {
        ArrayList<Song> folders = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Song song = new Song();
            song.file = new File("/sdcard/Music/folder" + i);
            song.name = "folder" + i;
            folders.add(song);
        }
        RecyclerView list = new SuperRecyclerView(context);
        list.setAdapter(new FolderAdapter(context, folders, null));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
        int rowHeight = list.getChildAt(1).getTop();
        // Scrolling half a row past the row's top keeps that row partly shown as the first child;
        // with rows of 50, firstVisible 4 scrolls to 225.
        list.scrollTo(0, firstVisible * rowHeight + rowHeight / 2);
        assertEquals(firstVisible, list.getChildAdapterPosition(list.getChildAt(0)));
        return list;
    }

    private boolean fling(View target, int preScrollDy, float velocityY, boolean consumed) {
        // The pre-scroll comes first because the fling's answer depends on the dy sent before it;
        // the consumed array is thrown away.
        behavior.onNestedPreScroll(coordinator, bar, target, 0, preScrollDy, new int[2]);
        return behavior.onNestedFling(coordinator, bar, target, 0, velocityY, consumed);
    }

    @Test // job 16: a fling against an upward pre-scroll turns upward and is consumed beyond list position 3
    public void flingReversedAgainstPreScrollConsumedBeyondThree() {
        assertTrue(fling(listAt(4), -5, 500, false));
        assertFalse(fling(listAt(3), -5, 500, true));
    }

    @Test // velocity rule: only an upward fling (after reversal) on a list is judged; dy 0 counts as not scrolling down
    public void onlyUpwardFlingsOnListsAreJudged() {
        RecyclerView list = listAt(4);
        // The same upward, not consumed fling gives false after a downward dy of 5 but true after
        // dy 0 or -5.
        assertFalse(fling(list, 5, -500, false));
        assertTrue(fling(list, 5, -500, true));
        assertFalse(fling(list, 5, 500, false));
        assertTrue(fling(list, 0, -500, false));
        assertTrue(fling(list, -5, -500, false));
        assertFalse(fling(new View(context), -5, -500, false));
    }
}
