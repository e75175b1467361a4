/*
 * Counts launches in the "apprater" preferences and, once enough launches and ten days since the
 * first recorded one have passed, shows a rating dialog. showRateDialogIfNeeded updates the
 * counters and passes its open editor to showRateDialog, whose buttons write the user's choice
 * through that same editor. Remind later raises a stored multiplier on the launch threshold, and
 * No, thanks sets a flag that ends the checks.
 */
package com.belbefen.apps.musicplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.belbefen.apps.musicplayer.R;

public class AppRater {
    private final static String chromePackage = "com.belbefen.apps.chrome";
    private final static String appName = "All Screen";
    private final static int DAYS_UNTIL_PROMPT = 10;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Cached copy of the stored multiplier; it is reloaded on every check and incremented by the
     * remind-later button.
     */
    private static int launchMultiplier = 1;

    public static void showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

        launchMultiplier = prefs.getInt("multiplier", 1);

        // Checked before counting, so once the flag is set the launch count stops growing too.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Zero means no first launch is recorded yet; the first check stores the current time, and
        // nothing here resets it later.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Worked example: with multiplier 1 the dialog can appear from launch 3, and after one
        // remind-later the multiplier is 2, so from launch 6. Ten days is 864,000,000 ms, which
        // still fits in int arithmetic.
        if (launch_count >= (launchMultiplier * LAUNCHES_UNTIL_PROMPT)) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // show() returns at once, so the counters are applied here first, and a later button press
        // applies its own change through the same editor.
        editor.apply();
    }


    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle("Rate " + appName);
        builder.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");

        builder.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + chromePackage));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The method is public and may get a null editor; the dialog still works but no
                // choice is persisted.
                if (editor != null) {
                    launchMultiplier++;
                    editor.putInt("multiplier", launchMultiplier);
                    editor.apply();

                }
                dialog.cancel();
            }
        });
        builder.setNeutralButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();

                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
