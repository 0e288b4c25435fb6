/*
 * Tests the colour rule in Utilities.getBrightness, how the main screen paints its toolbar and
 * body from saved theme preferences, and when AppRater shows its rating prompt. The launch helper
 * writes the rater's saved state, makes one AppRater.app_launched call and hands back any dialog
 * it shows. The press helper clicks a button and lets the result settle.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.utilities.mortgagecalculator.activities.PhotoFrameActivity;
import com.utilities.mortgagecalculator.helper.AppRater;
import com.utilities.mortgagecalculator.helper.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    /**
     * Milliseconds in one day: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void brightnessScalesEachChannelCapsAt255AndIsOpaque() {
        // Each channel is halved: 0x80, 0x60 and 0x40 become 0x40, 0x30 and 0x20, with alpha 0xFF.
        assertEquals(0xFF403020, Utilities.getBrightness("#806040", 0.5));
        // Scaling by 1.5 gives 128 → 192 (0xC0), 96 → 144 (0x90) and 64 → 96 (0x60).
        assertEquals(0xFFC09060, Utilities.getBrightness("#806040", 1.5));
        // 0xE0 × 1.5 = 336, which is capped at 255 (0xFF); 160 → 240 (0xF0) and 128 → 192 (0xC0).
        assertEquals(0xFFFFF0C0, Utilities.getBrightness("#E0A080", 1.5));
    }

    @Test
    public void mainScreenPaintsFlatBodyAndDerivedTopWhenThoseOptionsAreOff() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the preferences at once, so they are in place before the screen is built.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putString("com.utilities.mortgagecalculator.theme_color_body", "#806040")
                .putBoolean("com.utilities.mortgagecalculator.theme_color_enable_custom_top_menu_color", false)
                .putBoolean("com.utilities.mortgagecalculator.theme_color_enable_gradient_effect", false).commit();
        // For the toolbar check below, each channel rounds to nearest: 89.6 → 90 (0x5A), 67.2 → 67
        // (0x43) and 44.8 → 45 (0x2D).
        PhotoFrameActivity main = MainScreenTest.launch();
        // 0x80, 0x60, 0x40 at 0.7 brightness
        assertEquals(Color.parseColor("#5A432D"), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        // With the gradient off, the body shows the saved colour itself.
        assertEquals(Color.parseColor("#806040"), ((ColorDrawable) main.findViewById(R.id.main_layout).getBackground()).getColor());
    }

    /** Sets the rater's saved state, runs one launch, and returns the rating dialog if it shows. */
    private static AlertDialog launch(Context context, long count, long daysAgo, boolean never) {
        // Clearing earlier dialogs means getLatestDialog below can only find one from this launch.
        ShadowDialog.reset();
        // A negative daysAgo stores 0 as the first-launch date, which the first-launch case then
        // expects to be set to now.
        context.getSharedPreferences("apprater", 0).edit().clear()
                .putLong("launch_count", count).putBoolean("dontshowagain", never)
                .putLong("date_firstlaunch", daysAgo < 0 ? 0 : System.currentTimeMillis() - daysAgo * DAY).commit();
        AppRater.app_launched(context);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null means no dialog was shown, or it was shown and is no longer showing.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void raterAsksAfterEnoughLaunchesAndDaysUntilToldNever() {
        PhotoFrameActivity main = MainScreenTest.launch();
        SharedPreferences prefs = main.getSharedPreferences("apprater", 0);

        // A first launch is counted and dated, and asks nothing.
        assertEquals(null, launch(main, 0, -1, false));
        // The count went from 0 to 1.
        assertEquals(1, prefs.getLong("launch_count", 0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("date_firstlaunch", 0) < DAY);
        // One launch too few, or enough launches a day too soon, asks nothing; enough of both asks.
        int days = AppRater.DAYS_UNTIL_PROMPT;
        // This launch brings the count to one below the threshold, so even 30 days asks nothing.
        assertEquals(null, launch(main, AppRater.LAUNCHES_UNTIL_PROMPT - 2, 30, false));
        // This launch reaches the launch threshold, but one day short of the wait.
        assertEquals(null, launch(main, AppRater.LAUNCHES_UNTIL_PROMPT - 1, days - 1, false));
        // Both the count and the days are met here, so the dialog shows.
        AlertDialog dialog = launch(main, AppRater.LAUNCHES_UNTIL_PROMPT - 1, days, false);

        // Later starts the count again.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Later resets the count to 0 and does not set the never flag.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertFalse(prefs.getBoolean("dontshowagain", false));

        // No thanks stops the asking; so does Rate, which opens the store.
        press(launch(main, 50, 30, false), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        press(launch(main, 50, 30, false), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // Rate opens a market URI carrying the app's package name.
        assertEquals("market://details?id=com.utilities.mortgagecalculator",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Once told never, no launch asks or counts.
        assertEquals(null, launch(main, 50, 30, true));
        // The count stays at the stored 50, so this launch did not count.
        assertEquals(50, prefs.getLong("launch_count", 0));
    }
}
