/*
 * Tests the rating prompt that MusicActivity may show on launch, by setting stored values in the
 * "apprater" shared preferences: the launch count and the first-launch time. launch() builds and
 * sets up a new activity and reports whether a new dialog appeared. firstLaunchAgo backdates the
 * first launch, and click presses a button on the latest alert dialog. Each test walks through a
 * sequence of launches against the launch-count and ten-day thresholds.
 */
package com.belbefen.apps.musicplayer.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belbefen.apps.musicplayer.activities.MusicActivity;
import com.belbefen.apps.musicplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * Ten days in milliseconds: 864,000,000.
     */
    private static final long TEN_DAYS = 10L * 24 * 60 * 60 * 1000;
    private SharedPreferences prefs;
    private MusicActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread straight away, so its effects are in place
        // when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Host.install(RuntimeEnvironment.getApplication());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    private boolean launch() {
        // Shown dialogs build up across launches within a test, so the count is compared before
        // and after.
        int shown = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private void firstLaunchAgo(long millis) {
        // commit() writes synchronously, so the next launch reads the backdated time.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - millis).commit();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 11: the prompt comes on the 3rd launch once 10 days have passed; Rate opens the store page.
    @Test
    public void thirdLaunchAfterTenDaysPromptsAndRateOpensStore() {
        assertFalse(launch());
        firstLaunchAgo(TEN_DAYS);
        assertFalse(launch());
        assertTrue(launch());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belbefen.apps.chrome", intent.getDataString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // Rule: enough launches but fewer than 10 days since the first launch: no prompt.
    @Test
    public void noPromptBeforeTenDays() {
        assertFalse(launch());
        assertFalse(launch());
        // Sixty seconds short of ten days: the 3rd and 4th launches give no prompt, and once the
        // date is backdated a full ten days, the 5th launch prompts.
        firstLaunchAgo(TEN_DAYS - 60000);
        assertFalse(launch());
        assertFalse(launch());
        firstLaunchAgo(TEN_DAYS);
        assertTrue(launch());
    }

    // Rule: Remind me later raises the launch threshold to 6, then 9.
    @Test
    public void remindMeLaterRaisesTheLaunchCount() {
        prefs.edit().putLong("launch_count", 2).commit();
        firstLaunchAgo(TEN_DAYS);
        // Starting from a count of 2, the prompt appears on launches 3, 6 and 9, and each time
        // Remind me later is pressed.
        for (int launch = 3; launch <= 9; launch++) {
            assertEquals("launch " + launch, launch % 3 == 0, launch());
            if (launch % 3 == 0) {
                click(AlertDialog.BUTTON_NEGATIVE);
            }
        }
    }

    // Rule: No, thanks ends the prompt and the launch counting.
    @Test
    public void noThanksEndsThePrompt() {
        prefs.edit().putLong("launch_count", 2).commit();
        firstLaunchAgo(TEN_DAYS);
        assertTrue(launch());
        click(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(launch());
        assertFalse(launch());
        // The count stays at 3 because the two launches after No, thanks are not counted.
        assertEquals(3, prefs.getLong("launch_count", 0));
    }
}
