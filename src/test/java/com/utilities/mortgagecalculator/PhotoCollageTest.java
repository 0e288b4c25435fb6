/*
 * Robolectric tests for the photo collage editor and the pickers it launches, built on static
 * helpers here and in CollageMakerTest. editor() builds the editor on five frames with frame_1
 * shown; pick() and picker() stand in for the gallery and the app's own picker screens by creating
 * their results, which result() feeds back to the request the editor started. Assertions read back
 * pixels, child counts, view transforms and layout params to check that photos, text, icons,
 * shapes, crops, frame changes and saves reach the collage. Images are compared through
 * BitmapDrawable contents, so any other drawable type counts as no image.
 */
package com.utilities.mortgagecalculator;

import static com.utilities.mortgagecalculator.CollageMakerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.utilities.mortgagecalculator.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollageTest {

    /** The editor as a tap on the first Frames cell opens it. */
    static Activity editor() throws Exception {
        // Extras mirror a tap on the first Frames cell: the frame list and the name of the frame
        // to show first.
        Activity a = Robolectric.buildActivity(PhotoCollageActivity.class, new Intent()
                .putExtra(PhotoCollageFragment.EXTRA_FRAMES, "frame_1,frame_2,frame_3,frame_v1,frame_v2")
                .putExtra(PhotoCollageFragment.IMAGE_NAME, "frame_1")).setup().get();
        // The background loads asynchronously, so the editor is returned only once it matches the
        // decoded frame_1 resource.
        until(() -> shows(a, R.id.imgBackground, R.drawable.frame_1));
        return a;
    }

    static Bitmap bitmap(Activity a, int id) {
        ImageView v = a.findViewById(id);
        // Null both when no drawable is set and when it is not a BitmapDrawable.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The centre colour of the image shown, 0 when none. */
    static int colour(Activity a, int id) {
        Bitmap b = bitmap(a, id);
        // For a 300x240 picked photo this reads pixel (150, 120).
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean shows(Activity a, int id, int drawable) {
        Bitmap b = bitmap(a, id);
        // sameAs needs equal size, config and pixels, so a scaled or blurred background does not
        // match its resource.
        return b != null && b.sameAs(BitmapFactory.decodeResource(a.getResources(), drawable));
    }

    /** Gallery click, then the picker returns these photos (300x240 each). */
    static Uri[] pick(Activity a, int count) throws Exception {
        click(a, R.id.imgGallery);
        Intent request = started(a, Intent.ACTION_GET_CONTENT);
        // The gallery request must allow multiple selection; the shape request later checks the
        // opposite.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri[] uris = new Uri[count];
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // Each photo differs by one in the low byte: photo0 is 0xFF102030, photo1 0xFF102031,
            // so slots can be told apart by colour.
            uris[i] = png(a, "photo" + i + ".png", 300, 240, 0xFF102030 + i);
            if (clip == null) {
                // The first URI creates the ClipData with an empty label; later ones are appended
                // in order, so the editor receives them as picked.
                clip = ClipData.newRawUri("", uris[i]);
            } else {
                clip.addItem(new ClipData.Item(uris[i]));
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        result(a, request, data);
        return uris;
    }


    @Test
    public void pickedPhotosFillTheSlotsInOrder() throws Exception {
        Activity a = editor();
        pick(a, 2);
        // The first two slots take the two photos in pick order and the third stays empty.
        until(() -> colour(a, R.id.imgPhoto) == 0xFF102030 && colour(a, R.id.imgPhoto2) == 0xFF102031);
        assertNull(((ImageView) a.findViewById(R.id.imgPhoto3)).getDrawable());
    }

    @Test
    public void photosMoveWithOneFingerAndPinchWithTwo() throws Exception {
        Activity a = editor();
        ImageView photo = a.findViewById(R.id.imgPhoto);
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        // The first pointer keeps the default id 0; only the second is given id 1.
        touch(photo, MotionEvent.ACTION_DOWN, p, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, p, 40, 30);
        // Moving one finger from (10,10) to (40,30) translates the photo by the same 30 and 20 px.
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);
        // Second finger 10 px to the right; then 20 px straight below the first: twice as far, turned 90 degrees.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p, 40, 30, 50, 30);
        touch(photo, MotionEvent.ACTION_MOVE, p, 40, 30, 40, 50);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    /** Sends an event whose pointers are at these places in the parent (the view's untransformed box). */
    private static void touch(ImageView v, int action, MotionEvent.PointerProperties[] p, float... xy) {
        // xy holds x,y pairs, one pair per pointer, so two pairs give a two-pointer event.
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Pointer count, properties and coordinates come from the arrays; x and y precision are 1
        // and the remaining fields are left at 0.
        MotionEvent e = MotionEvent.obtain(0, 0, action, c.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        // What the view receives is in its own coordinates.
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        // After the drag the matrix holds a 30,20 translation, so its inverse maps the parent
        // point (40,30) to (10,10) in the view.
        v.getMatrix().invert(inverse);
        e.transform(inverse);
        // Dispatching straight to the view skips the parent, which would otherwise apply this
        // mapping itself.
        v.dispatchTouchEvent(e);
    }

    /** Runs the picker the editor started, lets the test act on it, and returns its result. */
    static Intent picker(Class<? extends Activity> c, Intent request, java.util.function.Consumer<Activity> act) {
        // The picker runs with the editor's own request intent, so it sees the extras the editor
        // set.
        Activity p = Robolectric.buildActivity(c, request).setup().get();
        // Idling 100 ms lets delayed posts in the picker's setup run before the test acts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        act.accept(p);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails unless the action finished the picker with RESULT_OK, so the returned intent is
        // its real result.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent();
    }

    /**
     * Clicks the grid cell at a position, passing the position as its id and no view.
     */
    static void tap(Activity picker, int position) {
        ((android.widget.GridView) picker.findViewById(R.id.grid_view)).performItemClick(null, position, position);
    }

    @Test
    public void textIconAndShapeFromThePickersLandInTheCollage() throws Exception {
        Activity a = editor();
        ViewGroup layout = a.findViewById(R.id.imageLayout);
        // New items are appended after the existing children, so text, icon and shape are found at
        // before, before+1 and before+2.
        int before = layout.getChildCount();

        click(a, R.id.imgAddText);
        Intent text = started(a, LoadTextActivity.class);
        result(a, text, picker(LoadTextActivity.class, text, p -> {
            ((TextView) p.findViewById(R.id.editLabel)).setText("Hello");
            click(p, R.id.imgFill);
            // The picked colour has no alpha byte; the label pixel read back is opaque green
            // 0xFF00FF00.
            PickersTest.pickColour(0x00FF00);
            click(p, R.id.imgCheck);
        }));
        Bitmap label = shown((ImageView) layout.getChildAt(before));
        assertEquals(0xFF00FF00, label.getPixel(1, 1));

        click(a, R.id.imgAddIcon);
        Intent icon = started(a, LoadIconActivity.class);
        // Grid position 1 in the icon picker is expected to give the star icon.
        result(a, icon, picker(LoadIconActivity.class, icon, p -> tap(p, 1)));
        assertTrue(shown((ImageView) layout.getChildAt(before + 1))
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.icon_star)));

        click(a, R.id.imgShape);
        Intent one = started(a, Intent.ACTION_GET_CONTENT);
        // A shape takes a single photo, so this request must not allow multiple selection.
        assertFalse(one.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri photo = png(a, "shape.png", 300, 300, 0xFF804020);
        result(a, one, new Intent().setData(photo));
        Intent shape = started(a, LoadShapeActivity.class);
        result(a, shape, picker(LoadShapeActivity.class, shape, p -> {
            click(p, R.id.imgBorderColor);
            PickersTest.pickColour(0xFF8800);
            click(p, R.id.imgHeart);
        }));
        // The editor sets its own border width per shape; the colour is the one picked.
        PickersTest.assertBorder(layout.getChildAt(before + 2), "HeartImageView", 20, 0xFFFF8800);
        until(() -> ((ImageView) layout.getChildAt(before + 2)).getDrawable() != null);
    }

    @Test
    public void cropAsksWhichPhotoWhenThereAreTwoAndFillsThatSlot() throws Exception {
        Activity a = editor();
        Uri[] uris = pick(a, 2);
        click(a, R.id.imgCrop);
        Intent chooser = started(a, LoadCropImageUriActivity.class);
        // With two photos the chooser gets both URIs as strings, in pick order.
        assertArrayEquals(new String[] {uris[0].toString(), uris[1].toString()}, chooser.getStringArrayExtra("uris"));
        // Tapping position 1 chooses the second photo, which the crop screen must then receive as
        // its data.
        result(a, chooser, picker(LoadCropImageUriActivity.class, chooser, p -> tap(p, 1)));

        Intent crop = started(a, CropImageActivity.class);
        assertEquals(uris[1], crop.getData());
        // The crop screen writes its square result where it was told to.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a red 150x150 PNG under the file name of the output URI, standing in for the crop
        // screen's result.
        png(a, new File(output.getPath()).getName(), 150, 150, 0xFFFF0000);
        result(a, crop, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Only the second slot turns red; the first keeps photo0's colour.
        until(() -> colour(a, R.id.imgPhoto2) == 0xFFFF0000);
        assertEquals(0xFF102030, colour(a, R.id.imgPhoto));
    }

    @Test
    public void cropAndSaveWithoutAPhotoSayHowThenCropStartsOnTheOnePhoto() throws Exception {
        Activity a = editor();
        click(a, R.id.imgCrop);
        assertEquals("Please load an image before you can crop it.", toast());
        click(a, R.id.imgSave);
        assertEquals("Please load an image before you can save or share.", toast());
        // Neither toast case may start any activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // A shaped photo alone loads no collage photo to crop.
        click(a, R.id.imgShape);
        // Shape photo: a 30x30 PNG filled with colour 0; the shape picker that follows is left
        // unanswered.
        result(a, started(a, Intent.ACTION_GET_CONTENT), new Intent().setData(png(a, "shape.png", 30, 30, 0)));
        started(a, LoadShapeActivity.class);
        click(a, R.id.imgCrop);
        assertEquals("Please load an image before you can crop it.", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Uri[] uris = pick(a, 1);
        click(a, R.id.imgCrop);
        // With one collage photo, crop skips the chooser and opens the crop screen on that photo.
        assertEquals(uris[0], started(a, CropImageActivity.class).getData());
    }

    private static String toast() {
        // Reads the text view inside the toast's custom layout, not a plain toast message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    @Test
    public void frameControlsChangeTheBackgroundAndItsBox() throws Exception {
        Activity a = editor();
        ViewGroup.LayoutParams box = a.findViewById(R.id.imageLayout).getLayoutParams();
        // mdpi: dp are px.
        assertEquals(400, box.width);
        assertEquals(250, box.height);

        click(a, R.id.imgRotate);
        assertEquals(250, bitmap(a, R.id.imgBackground).getWidth());
        // Rotating swaps the box to 340x550 dp and the background bitmap to 250 px wide.
        assertEquals(340, box.width);
        assertEquals(550, box.height);

        Bitmap sharp = bitmap(a, R.id.imgBackground);
        more(a, R.id.action_blur);
        assertFalse(bitmap(a, R.id.imgBackground).sameAs(sharp));
        // Blurring changes the pixels but keeps the rotated width of 250.
        assertEquals(250, bitmap(a, R.id.imgBackground).getWidth());

        click(a, R.id.imgNext);
        until(() -> shows(a, R.id.imgBackground, R.drawable.frame_2));
        // Next shows frame_2 in the unrotated 400 dp box.
        assertEquals(400, box.width);
        more(a, R.id.action_previous);
        // Two previous steps from frame_2 go to frame_1 and then wrap to frame_v2.
        more(a, R.id.action_previous);
        // From the first frame, previous wraps to the last, a vertical one: full screen.
        until(() -> shows(a, R.id.imgBackground, R.drawable.frame_v2));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.width);
        more(a, R.id.action_full_screen);
        // Full screen from the overflow menu narrows the vertical frame to 340 dp; the toolbar
        // button then makes the height MATCH_PARENT.
        assertEquals(340, box.width);
        click(a, R.id.imgFullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.height);

        more(a, R.id.action_frame);
        Intent picker = started(a, LoadFrameActivity.class);
        // The frame picker gets no frames_array extra here, unlike the multi-frame editor which
        // sends "multiple".
        assertNull(picker.getStringExtra("frames_array"));
        // Position 2 in the picker is frame_3, shown back in the 400 dp box.
        result(a, picker, picker(LoadFrameActivity.class, picker, p -> tap(p, 2)));
        until(() -> shows(a, R.id.imgBackground, R.drawable.frame_3));
        assertEquals(400, box.width);
    }

    @Test
    public void saveWritesThePngAndOpensItShareSendsIt() throws Exception {
        Activity a = editor();
        pick(a, 1);
        click(a, R.id.imgSave);
        Intent view = started(a, MyPhotoActivity.class);
        File dir = new File(a.getExternalFilesDir(null), PhotoCollageFragment.SAVE_DIRECTORY);
        String name = view.getStringExtra(MyPhotoFragment.MY_PHOTO);
        // The viewer gets the saved name both as the current photo and as its one-name list.
        assertEquals(name, view.getStringExtra(MyPhotoFragment.EXTRA_PHOTOS));
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, name).getPath());
        // The collage box as drawn (400x250 dp, narrowed to the 320 dp screen).
        assertEquals(a.findViewById(R.id.imageLayout).getWidth(), saved.getWidth());
        // The saved height is the box's 250 dp, which at mdpi is 250 px.
        assertEquals(250, saved.getHeight());
        assertTrue(view.getBooleanExtra(MyPhotoFragment.SHOW_LIKE, false));

        click(a, R.id.imgShare);
        Intent share = started(a, Intent.ACTION_SEND);
        assertEquals("image/png", share.getType());
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // After save and then share, the save directory holds two files.
        assertEquals(2, dir.list().length);
        assertTrue(new File(sent.getPath()).isFile());
        leaveWhileSaving(a);
    }
}
