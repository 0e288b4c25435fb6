/*
 * Robolectric tests drive the app's four picker screens: text label, shape, frame grid and crop
 * chooser. Each test checks what its screen shows and what it puts in its result intent. The
 * helpers share one pattern: seekBars gathers a dialog's sliders, shownColour reads them, and
 * pickColour sets them and presses a button. assertBorder checks a shape view's class, border
 * width and border colour, and idle lets posted main-thread work run. Clicks, test images and
 * waiting come from CollageMakerTest's click, png and until.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;
import com.utilities.mortgagecalculator.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {

    /**
     * Walks the tree depth-first, adding each SeekBar in child order and not looking inside it,
     * and returns the same list it was given. The colour helpers take indexes 0, 1 and 2 as red,
     * green and blue, so they rely on the dialog laying its bars out in that order.
     */
    static List<SeekBar> seekBars(View v, List<SeekBar> found) {
        if (v instanceof SeekBar) {
            found.add((SeekBar) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                seekBars(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The open colour dialog's red, green and blue. */
    static int shownColour() {
        // Reads whichever dialog was shown last, so it must be called while the colour dialog is
        // the newest one.
        List<SeekBar> bars = seekBars(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        // Color.rgb sets alpha to 0xFF, so the result is always opaque.
        return Color.rgb(bars.get(0).getProgress(), bars.get(1).getProgress(), bars.get(2).getProgress());
    }

    /** Sets the open colour dialog to rgb and presses OK (or Cancel). */
    static void pickColour(int rgb, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = seekBars(d.getWindow().getDecorView(), new ArrayList<>());
        // The rgb value is given without alpha; for example 0xFF0000 sets red to 255 and green and
        // blue to 0.
        bars.get(0).setProgress(Color.red(rgb));
        bars.get(1).setProgress(Color.green(rgb));
        bars.get(2).setProgress(Color.blue(rgb));
        // The main looper is idled after the click so the dialog's click handling has run before
        // the caller asserts.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickColour(int rgb) {
        pickColour(rgb, AlertDialog.BUTTON_POSITIVE);
    }

    static void assertBorder(View v, String shape, int width, int colour) {
        assertEquals(shape, v.getClass().getSimpleName());
        assertEquals(width, ((ShaderImageView) v).getBorderWidth());
        // getPathHelper is reached by reflection; the border colour is read from the ShaderHelper
        // it returns.
        assertEquals(colour, ((ShaderHelper) ReflectionHelpers.callInstanceMethod(v, "getPathHelper")).getBorderColor());
    }

    static void idle() {
        // Moves the main looper's clock on by 100 ms, so work posted with a short delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void textPickerSizeAndColoursShapeTheLabelItReturns() {
        Activity p = Robolectric.buildActivity(LoadTextActivity.class).setup().get();
        idle();
        EditText label = p.findViewById(R.id.editLabel);
        Spinner size = p.findViewById(R.id.spinnerTextSize);
        // The spinner starts on "30", and the label's text size is 30. Selecting position 11
        // should then give 48.
        assertEquals("30", size.getSelectedItem());
        assertEquals(30, label.getTextSize(), 0.01);
        size.setSelection(11);
        idle();
        assertEquals(48, label.getTextSize(), 0.01);

        int first = label.getCurrentTextColor();
        CollageMakerTest.click(p, R.id.imgTextColor);
        // The label's colour is forced opaque here because shownColour always reports alpha 0xFF.
        assertEquals(first | 0xFF000000, shownColour());
        // Passing 0xFF0000 with OK turns the label opaque red, 0xFFFF0000.
        pickColour(0xFF0000);
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        // The next dialog opens on the colour picked; Cancel keeps it.
        CollageMakerTest.click(p, R.id.imgTextColor);
        assertEquals(0xFFFF0000, shownColour());
        pickColour(0x0000FF, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0xFFFF0000, label.getCurrentTextColor());

        label.setText("Hi");
        idle();
        // The check button returns the label as PNG bytes under "image", and the decoded image is
        // the label's laid-out size.
        CollageMakerTest.click(p, R.id.imgCheck);
        byte[] png = shadowOf(p).getResultIntent().getByteArrayExtra("image");
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(label.getWidth(), image.getWidth());
        assertEquals(label.getHeight(), image.getHeight());
    }

    @Test
    public void shapePickerPreviewsFollowTheBorderChoicesAndReturnThem() {
        // The "uri" extra is expected back unchanged in the result.
        Activity p = Robolectric.buildActivity(LoadShapeActivity.class,
                new Intent().putExtra("uri", "file:///none.png")).setup().get();
        assertBorder(p.findViewById(R.id.imgCircle), "CircularImageView", 8, Color.WHITE);
        assertBorder(p.findViewById(R.id.imgSquare), "RoundedImageView", 16, Color.WHITE);
        // Each row holds a menu item id, the heart's expected border width and the rectangle's
        // expected width. Thick gives 16 and 32, and no border gives 0 for both.
        int[][] widths = {{R.id.action_thick, 16, 32}, {R.id.action_thin, 5, 11}, {R.id.action_no_border, 0, 0}};
        for (int[] w : widths) {
            CollageMakerTest.click(p, R.id.imgBorderWidth);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the menu item, which acts as a tap
            // without the menu being shown.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(w[0]));
            assertEquals(w[1], ((ShaderImageView) p.findViewById(R.id.imgHeart)).getBorderWidth());
            assertEquals(w[2], ((ShaderImageView) p.findViewById(R.id.imgRectangle)).getBorderWidth());
        }
        CollageMakerTest.click(p, R.id.imgBorderColor);
        // The colour dialog opens on the current border colour, white.
        assertEquals(Color.WHITE, shownColour());
        pickColour(0x123456);
        // After the no-border choice the star keeps width 0 but takes the picked colour, made
        // opaque: 0xFF123456.
        assertBorder(p.findViewById(R.id.imgStar), "StarImageView", 0, 0xFF123456);

        CollageMakerTest.click(p, R.id.imgVerticesMultipleConcave2);
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("vertices_multiple_concave2", result.getStringExtra("shape"));
        assertEquals("file:///none.png", result.getStringExtra("uri"));
        // The border colour comes back as a six-digit hex string without alpha. The -1 default on
        // the next line tells a missing width apart from 0.0.
        assertEquals("#123456", result.getStringExtra("borderColor"));
        assertEquals(0.0, result.getDoubleExtra("borderWidthMultiple", -1), 0);
    }

    @Test
    public void framePickerShowsTheNamedFramesAndReturnsTheTappedIndex() {
        // Each case pairs a frames_array extra with the expected name of the grid's last item. A
        // null extra should give a list that ends in "frame_v2".
        String[][] cases = {{"collage", "collage_4"}, {"multiple", "multi_3"}, {null, "frame_v2"}};
        for (String[] c : cases) {
            Activity p = Robolectric.buildActivity(LoadFrameActivity.class,
                    new Intent().putExtra("frames_array", c[0])).setup().get();
            GridView grid = p.findViewById(R.id.grid_view);
            int last = grid.getCount() - 1;
            assertEquals(c[1], grid.getAdapter().getItem(last));
            grid.performItemClick(null, last, last);
            assertTrue(p.isFinishing());
            // The index returned is the tapped position; the default of -1 would show it was
            // missing.
            assertEquals(last, shadowOf(p).getResultIntent().getIntExtra(PhotoCollageFragment.EXTRA_FRAME_INDEX, -1));
        }
    }

    @Test
    public void cropChooserShowsEachPhotoAndReturnsTheTappedUri() throws Exception {
        // A plain Activity serves only as a Context for writing two 90 by 60 PNGs, one red and one
        // blue.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String[] uris = {CollageMakerTest.png(a, "a.png", 90, 60, Color.RED).toString(),
                CollageMakerTest.png(a, "b.png", 90, 60, Color.BLUE).toString()};
        Activity p = Robolectric.buildActivity(LoadCropImageUriActivity.class,
                new Intent().putExtra("uris", uris)).setup().get();
        GridView grid = p.findViewById(R.id.grid_view);
        // The tap waits until both cells exist and the second cell's image has loaded.
        CollageMakerTest.until(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        grid.performItemClick(null, 1, 1);
        assertTrue(p.isFinishing());
        // Tapping position 1 returns the second photo's Uri string.
        assertEquals(uris[1], shadowOf(p).getResultIntent().getStringExtra("uri"));
    }
}
