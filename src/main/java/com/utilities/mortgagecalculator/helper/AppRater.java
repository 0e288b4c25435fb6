/*
 * Unless dontshowagain is set, each call increments launch_count in the "apprater" preferences and
 * records the first-launch time once. The prompt appears only when both the launch threshold and
 * the day threshold are met. The dialog's buttons write back to the same preferences, and
 * dontshowagain makes every later call return at once.
 */
package com.utilities.mortgagecalculator.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks for a
 * rating. Rate and No thanks stop the asking; Later starts the count again.
 */
public class AppRater {

    public static final int DAYS_UNTIL_PROMPT = 3;
    public static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // Missing keys read as 0, so the first call stores 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means not yet recorded; the first call stores the current time, and later calls keep
        // that value.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // commit writes synchronously, so the new count is stored before the check below.
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

        // For example, with a first launch at time T, a seventh launch on day one shows nothing.
        // The next launch after T plus 259,200,000 ms with a count of at least 7 shows the dialog.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Closing the dialog without a button writes nothing, so the next launch asks again.
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("dontshowagain", true).commit();
                            Utilities.rateApp(context);
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Later resets only the count, not date_firstlaunch, so once the days
                            // have passed the prompt returns after seven more launches.
                            prefs.edit().putLong("launch_count", 0).commit();
                        }
                    })
                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("dontshowagain", true).commit();
                        }
                    })
                    .show();
        }
    }
}
