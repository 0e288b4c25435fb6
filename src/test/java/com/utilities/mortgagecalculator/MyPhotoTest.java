/*
 * Robolectric tests for the photo viewer activity, run against three real PNG files written before
 * each test. Setup fills a folder with a red a.png, green b.png and blue c.png, and open() starts
 * the viewer on that list with one name as the current photo. Menu clicks, synthetic swipes and
 * dialog buttons drive it, and each step idles the main looper so posted work runs. Because images
 * load off the main thread, assertShows polls the ImageView's top-left pixel until the expected
 * colour appears.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import com.utilities.mortgagecalculator.activities.FeedbackActivity;
import com.utilities.mortgagecalculator.activities.MyPhotoActivity;
import com.utilities.mortgagecalculator.activities.MyPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
// LEGACY: under NATIVE, BitmapFactory.decodeFile needs java.io opened to the test JVM.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MyPhotoTest {

    /**
     * Folder under the app's external files dir holding the photos; the delete test checks files
     * leaving it.
     */
    private File dir;
    private MyPhotoActivity activity;
    private ImageView img;

    @Before
    public void writePhotos() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        dir = new File(ctx.getExternalFilesDir(null), "CollageMakerPhotoCollage");
        dir.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            // Adding a char to a String concatenates, so the names are a.png, b.png and c.png,
            // matching the list open() passes.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "abc".charAt(i) + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Reassigns activity and img, so a second call in one test works on a fresh activity.
     */
    private void open(String photo, boolean showLike) {
        Intent intent = new Intent().putExtra(MyPhotoFragment.EXTRA_PHOTOS, "a.png,b.png,c.png")
                .putExtra(MyPhotoFragment.MY_PHOTO, photo);
        // The extra is added only when true, so the false case tests the viewer with the extra
        // absent.
        if (showLike) {
            intent.putExtra(MyPhotoFragment.SHOW_LIKE, true);
        }
        activity = Robolectric.buildActivity(MyPhotoActivity.class, intent).setup().get();
        img = activity.findViewById(R.id.imgPhoto);
    }

    /** Waits for the off-thread loader to show the photo of the given colour. */
    private void assertShows(int color) throws Exception {
        // Starts at 0, which no opaque colour equals, so the loop runs at least once.
        int shown = 0;
        // At most 200 tries with 20 ms sleeps, about four seconds before failing.
        for (int i = 0; i < 200 && shown != color; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = img.getDrawable();
            // Anything but a BitmapDrawable counts as 0 and keeps the loop going.
            shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
            if (shown != color) Thread.sleep(20);
        }
        // Compared as hex strings so a failure shows readable ARGB values such as ffff0000.
        assertEquals(Integer.toHexString(color), Integer.toHexString(shown));
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // Idling runs whatever the menu handler posted before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A three-event gesture at y=100 over 20 ms: down at fromX, a move through the midpoint, up at
     * toX; 400 to 50 passes 225 and moves left by 350 px.
     */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private void answerDelete(int button) {
        menu(R.id.action_delete);
        // The dialog button is clicked on the latest dialog, so menu() must have shown it first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previousAndNextWrapByMenuAndSwipe() throws Exception {
        open("a.png", false);
        assertShows(Color.RED);
        menu(R.id.action_previous);      // first -> last
        assertShows(Color.BLUE);
        menu(R.id.action_next);          // last -> first
        assertShows(Color.RED);
        swipe(400, 50);                  // swipe left: next
        assertShows(Color.GREEN);
        swipe(50, 400);                  // swipe right: previous
        assertShows(Color.RED);
        swipe(50, 400);                  // previous wraps on swipe too
        assertShows(Color.BLUE);
    }

    @Test
    public void shareSendsTheShownFile() {
        open("b.png", false);
        menu(R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream is a file URI built from the folder and the shown name, not a content URI.
        assertEquals(Uri.fromFile(new File(dir, "b.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        open("x.png", false);                        // a name not in the list: nothing to share
        menu(R.id.action_share);
        // getNextStartedActivity removes what it returns, so null here means the second open
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAsksRemovesAndShowsNextThenBlank() throws Exception {
        open("c.png", false);
        answerDelete(AlertDialog.BUTTON_NEGATIVE);   // NO keeps the file
        assertTrue(new File(dir, "c.png").exists());
        answerDelete(AlertDialog.BUTTON_POSITIVE);   // last deleted: wraps to first
        assertFalse(new File(dir, "c.png").exists());
        assertShows(Color.RED);
        answerDelete(AlertDialog.BUTTON_POSITIVE);   // first deleted: the next slides in
        assertFalse(new File(dir, "a.png").exists());
        assertShows(Color.GREEN);
        answerDelete(AlertDialog.BUTTON_POSITIVE);   // none left: blank
        // All three files are gone once each has been confirmed.
        assertEquals(0, dir.list().length);
        // Constant states are compared because two drawables loaded from one resource share it
        // while being different objects.
        assertEquals(activity.getDrawable(R.drawable.blank).getConstantState(), img.getDrawable().getConstantState());
        menu(R.id.action_delete);                    // nothing left to delete: no question
        // The latest dialog is still the one the last YES dismissed; a new question would be
        // showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rateButtonShowsOnlyWithShowLike() {
        open("a.png", false);
        assertEquals(View.GONE, activity.findViewById(R.id.btnRate).getVisibility());
        open("a.png", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRate).getVisibility());
    }

    @Test
    public void rateLeadsToStoreOnYesYesAndFeedbackOnNo() {
        open("a.png", true);
        View rate = activity.findViewById(R.id.btnRate);
        rate.performClick();
        // The first YES answers the opening question and leads to a second dialog, whose YES opens
        // the store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.utilities.mortgagecalculator"), store.getData());

        rate.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The NO path starts the feedback screen, matched by its component's class name.
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
