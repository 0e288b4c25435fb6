/*
 * Drives the collage editor end to end under Robolectric with native graphics: each test starts
 * CollageMakerActivity with a comma-separated frame list and an optional frame name, then answers
 * each screen the editor launches (photo picker, shape, text, icon and frame choosers) by feeding
 * a result back. The static helpers all work on the paused main looper: click and result idle it
 * after acting, and until polls a condition while advancing its clock. Each started call removes
 * one queued intent, so a test must call it in the order the editor launches screens. Scenario
 * helpers such as saveAndShare and leaveWhileSaving bundle checks that several tests can reuse.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.StarImageView;
import com.utilities.mortgagecalculator.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMakerTest {

    /**
     * setup runs create, start and resume; the frame list and the frame name travel as extras, and
     * a null name leaves that extra null.
     */
    static <T extends Activity> T start(Class<T> c, String frames, String name) {
        Intent i = new Intent().putExtra(CollageMakerFragment.EXTRA_FRAMES, frames)
                .putExtra(CollageMakerFragment.IMAGE_NAME, name);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The next started activity, checked to be the given one (a class, or an action string). */
    static Intent started(Activity a, Object what) throws Exception {
        // Waits because some launches only happen after background work posts back; peek leaves
        // the queue alone, so the get below takes exactly that intent.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        // A Class is matched against the component class name and anything else against the
        // action, so passing Intent.ACTION_SEND checks getAction().
        assertEquals(what instanceof Class ? ((Class<?>) what).getName() : what,
                what instanceof Class ? i.getComponent().getClassName() : i.getAction());
        return i;
    }

    static void result(Activity a, Intent request, Intent data) {
        // Sent as RESULT_OK for the original request so the activity can match it to its request
        // code; idling then runs whatever the result posts.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(Callable<Boolean> c) throws Exception {
        // At most 1500 rounds, each moving the main looper's clock 50 ms and sleeping 10 ms of
        // real time so executor threads such as the image loader's can finish; that allows up to
        // 75 s of simulated time.
        for (int i = 0; i < 1500 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked again after the loop so that a timeout fails the test rather than passing
        // silently.
        assertTrue(c.call());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picker result holding n new PNG photos. */
    static Intent photos(Activity a, int n) throws Exception {
        // Stays null when n is zero, which gives an intent with no clip data.
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            // Each photo is a 50x40 image filled with color 0 and gets its own file name, so
            // earlier photos are not overwritten.
            ClipData.Item item = new ClipData.Item(png(a, "p" + i + ".png", 50, 40, 0));
            // The first item creates the ClipData and later ones are appended, so item order
            // follows i.
            if (clip == null) clip = new ClipData("photos", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    /** A new w x h PNG in the cache folder, filled with color. */
    static Uri png(Activity a, String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    static Bitmap shown(Activity a, int id) {
        return shown((ImageView) a.findViewById(id));
    }

    static int frameColor(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "drawable", a.getPackageName());
        // Returns the top-left pixel of the named frame drawable, which tests compare with the
        // shown background to tell which frame is displayed.
        return BitmapFactory.decodeResource(a.getResources(), id).getPixel(0, 0);
    }

    static int dp(Activity a, int dp) {
        // The cast truncates; for example, 340 dp at density 1.5 gives 510.
        return (int) (dp * a.getResources().getDisplayMetrics().density);
    }

    static <T extends View> T last(Activity a, Class<T> c) {
        ViewGroup g = a.findViewById(R.id.imageLayout);
        // Returns the most recently added child; if that child is of another type the cast throws
        // ClassCastException.
        return c.cast(g.getChildAt(g.getChildCount() - 1));
    }

    static long count(Activity a, Class<?> c) {
        ViewGroup g = a.findViewById(R.id.imageLayout);
        long n = 0;
        // Uses isInstance, so subclasses of c are counted as well.
        for (int i = 0; i < g.getChildCount(); i++) n += c.isInstance(g.getChildAt(i)) ? 1 : 0;
        return n;
    }

    static void more(Activity a, int item) {
        click(a, R.id.imgMore);
        // Takes the popup that the overflow button just opened and calls its listener directly
        // instead of tapping a menu row.
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void textAndIconLand(Activity a, Intent textRequest) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 70x20 PNG stands in for the text editor's rendered text, passed under the
        // "image" extra.
        Bitmap.createBitmap(70, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        result(a, textRequest, new Intent().putExtra("image", png.toByteArray()));
        // The text image is shown at its own width of 70 pixels.
        assertEquals(70, shown(last(a, ImageView.class)).getWidth());
        click(a, R.id.imgAddIcon);
        // The icon is requested by drawable name, and the image shown for it must then be 96
        // pixels wide.
        result(a, started(a, LoadIconActivity.class), new Intent().putExtra("Icon", "icon_star"));
        assertEquals(96, shown(last(a, ImageView.class)).getWidth());
    }

    static Bitmap shown(ImageView v) {
        // Throws ClassCastException when the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** Fill paints the background in the colour picked. */
    static void fillLands(Activity a) {
        click(a, R.id.imgFill);
        // Passes a 24-bit RGB value; the assertion below expects the same colour with full alpha
        // added.
        PickersTest.pickColour(0x3366CC);
        GradientDrawable g = (GradientDrawable) a.findViewById(R.id.imgBackground).getBackground();
        assertEquals(0xFF3366CC, g.getColors()[0]);
    }

    /** Blur blurs the background; a second tap brings the sharp one back. */
    static void blurToggles(Activity a, Bitmap sharp) {
        click(a, R.id.imgBlur);
        // sameAs compares dimensions, config and every pixel, so any change to the blurred image
        // fails the equality.
        assertFalse(shown(a, R.id.imgBackground).sameAs(sharp));
        click(a, R.id.imgBlur);
        assertTrue(shown(a, R.id.imgBackground).sameAs(sharp));
    }

    /** The screen goes (as on a rotation) while its save runs: nothing starts from it, no crash. */
    static void leaveWhileSaving(Activity a) {
        // The save runs at once; its result waits on the main looper until the fragment is gone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Because the executor runs inline, the save's background work has finished before
        // performClick returns.
        a.findViewById(R.id.imgSave).performClick();
        FragmentManager m = ((FragmentActivity) a).getSupportFragmentManager();
        // commitNow removes the fragment at once, so it is already gone when idle runs the posted
        // save result.
        m.beginTransaction().remove(m.findFragmentById(R.id.fragmentContainer)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity shows that the late result was dropped rather than opening the photo
        // screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Save opens MyPhotoActivity on a new PNG; share sends the PNG it writes. */
    static void saveAndShare(Activity a) throws Exception {
        // Saved collages are expected in this folder, under the name that the started intent
        // carries.
        File dir = new File(a.getExternalFilesDir(null), CollageMakerFragment.SAVE_DIRECTORY);
        click(a, R.id.imgSave);
        String name = started(a, MyPhotoActivity.class).getStringExtra("com.utilities.mortgagecalculator.my_photo");
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding fills outMimeType from the file's actual content, so the format check does not
        // depend on the file extension.
        BitmapFactory.decodeStream(new FileInputStream(new File(dir, name)), null, o);
        assertEquals("image/png", o.outMimeType);
        click(a, R.id.imgShare);
        Intent send = started(a, Intent.ACTION_SEND);
        assertEquals("image/png", send.getType());
        // EXTRA_STREAM is expected to be a file URI, and getPath gives the path on disk.
        File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(dir, sent.getParentFile());
        assertTrue(sent.length() > 0);
    }

    @Test
    public void picksPhotosThenShapesEachWithChosenBorderUpToTwenty() throws Exception {
        // No frame name is passed; the editor opens the photo picker as soon as it starts.
        CollageMakerActivity a = start(CollageMakerActivity.class, "collage_1,collage_2", null);
        Intent picker = started(a, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", picker.getType());

        // Saving before any photo is loaded shows a custom toast, and its text view is read.
        click(a, R.id.imgSave);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Please load an image before you can save or share.",
                ((TextView) toast.findViewById(R.id.toastText)).getText().toString());

        // Picks 21 photos, one more than the 20 views the editor is expected to add.
        Intent picked = photos(a, 21);
        result(a, picker, picked);
        Intent shape = started(a, LoadShapeActivity.class);
        // The shape chooser receives the first photo's URI as a string.
        assertEquals(picked.getClipData().getItemAt(0).getUri().toString(), shape.getStringExtra("uri"));
        result(a, shape, new Intent().putExtra("shape", "Circle").putExtra("borderColor", "#FF0000")
                .putExtra("borderWidthMultiple", 2.0));
        // Only 20 circular views are added, even though 21 photos were picked.
        assertEquals(20, count(a, CircularImageView.class));
        CircularImageView c = last(a, CircularImageView.class);
        // With a multiple of 2.0 the border is 32 pixels; without the extra, the star test below
        // sees 12.
        assertEquals(32, c.getBorderWidth());
        // The photo loads asynchronously, and the view needs a laid-out size before it can be
        // drawn.
        until(() -> c.getDrawable() != null && c.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(drawn));
        // The middle column, 4 pixels below the top edge, lies inside the red border ring.
        assertEquals(0xFFFF0000, drawn.getPixel(c.getWidth() / 2, 4));
        saveAndShare(a);
        // Runs on the same activity after saveAndShare has emptied its queue of started
        // activities.
        leaveWhileSaving(a);
    }

    @Test
    public void fillShapeTextAndIconLand() throws Exception {
        CollageMakerActivity a = start(CollageMakerActivity.class, "collage_1", "collage_1");
        // The picker also opens at start when a frame name is given, so its intent is taken off
        // the queue here.
        started(a, Intent.ACTION_GET_CONTENT);

        fillLands(a);

        click(a, R.id.imgShape);
        Intent picker = started(a, Intent.ACTION_GET_CONTENT);
        // A single photo comes back through setData rather than ClipData, which covers the other
        // result path.
        result(a, picker, new Intent().setData(photos(a, 1).getClipData().getItemAt(0).getUri()));
        result(a, started(a, LoadShapeActivity.class),
                new Intent().putExtra("shape", "star").putExtra("borderColor", "#00FF00"));
        assertEquals(1, count(a, StarImageView.class));
        // Without a borderWidthMultiple extra the border width is 12.
        assertEquals(12, last(a, StarImageView.class).getBorderWidth());

        more(a, R.id.action_text);
        textAndIconLand(a, started(a, LoadTextActivity.class));
    }

    @Test
    public void rotateNextPreviousBackgroundBlurAndFullScreenAct() throws Exception {
        // Starts on collage_2, the middle of the three frames.
        CollageMakerActivity a = start(CollageMakerActivity.class, "collage_1,collage_2,collage_3", "collage_2");
        started(a, Intent.ACTION_GET_CONTENT);
        // The same LayoutParams object is read after each click, so the assertions see the
        // editor's changes in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.findViewById(R.id.imageLayout).getLayoutParams();
        Bitmap sharp = BitmapFactory.decodeResource(a.getResources(), R.drawable.collage_2);
        // The background comes through the asynchronous loader, so the test waits until it is set.
        until(() -> ((ImageView) a.findViewById(R.id.imgBackground)).getDrawable() != null);
        assertTrue(shown(a, R.id.imgBackground).sameAs(sharp));

        blurToggles(a, sharp);

        click(a, R.id.imgRotate);
        // After a quarter turn the width of the shown image equals the original height.
        assertEquals(sharp.getHeight(), shown(a, R.id.imgBackground).getWidth());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        click(a, R.id.imgFullScreen);
        // Full screen sets a fixed width of 340 dp; rotating then makes it 400 dp and drops the
        // BELOW rule, for which getRule returns 0 when unset.
        assertEquals(dp(a, 340), lp.width);
        click(a, R.id.imgRotate);
        assertEquals(dp(a, 400), lp.width);
        assertEquals(0, lp.getRule(RelativeLayout.BELOW));

        // Each frame change goes back to full screen; next and previous wrap around.
        String[] seen = {"collage_3", "collage_1", "collage_3"};
        // Starting from collage_2, next moves to collage_3 and then wraps to collage_1; previous
        // wraps back to collage_3.
        for (int i = 0; i < 3; i++) {
            if (i < 2) click(a, R.id.imgNext); else more(a, R.id.action_previous);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
            click(a, R.id.imgRotate);
            assertEquals(frameColor(a, seen[i]), shown(a, R.id.imgBackground).getPixel(0, 0));
        }

        more(a, R.id.action_background);
        Intent frames = started(a, LoadFrameActivity.class);
        assertEquals("collage", frames.getStringExtra("frames_array"));
        // Frame index 1 selects collage_2, which is confirmed below by its top-left pixel.
        result(a, frames, new Intent().putExtra(CollageMakerFragment.EXTRA_FRAME_INDEX, 1));
        click(a, R.id.imgRotate);
        assertEquals(frameColor(a, "collage_2"), shown(a, R.id.imgBackground).getPixel(0, 0));
    }
}
