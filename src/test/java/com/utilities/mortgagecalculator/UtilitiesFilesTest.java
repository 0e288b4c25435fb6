/*
 * Tests Utilities' file and bitmap helpers with native graphics, so saved and decoded pixels are
 * real. The tests cover saving PNGs under the app's external files folder and listing them newest
 * first, rotating clockwise, and bounding the longer side when resizing. The bitmap helper gives a
 * solid ARGB_8888 image of any size and colour.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.utilities.mortgagecalculator.helper.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap bitmap(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    @Test
    public void savesAreNewPngsAndTheListIsNewestFirstFilesOnly() {
        // The folder starts empty, so the list is empty before any save.
        assertTrue(Utilities.getListFiles(context, "Saved").isEmpty());
        File first = Utilities.saveImage(context, bitmap(20, 10, Color.BLUE), "Saved");
        File second = Utilities.saveImage(context, bitmap(20, 10, Color.BLUE), "Saved");
        // Saves go into a subfolder, named by the argument, of the external files directory.
        assertEquals(new File(context.getExternalFilesDir(null), "Saved"), first.getParentFile());
        // Two saves of equal images still get different files.
        assertNotEquals(first, second);
        Bitmap read = BitmapFactory.decodeFile(first.getPath());
        assertEquals(20, read.getWidth());
        assertEquals(Color.BLUE, read.getPixel(5, 5));

        // A subfolder is added to show that directories stay out of the list.
        assertTrue(new File(first.getParentFile(), "folder").mkdir());
        // The first file is given the newer time, so it should be listed first.
        first.setLastModified(2_000_000);
        second.setLastModified(1_000_000);
        assertEquals(Arrays.asList(first.getName(), second.getName()), Utilities.getListFiles(context, "Saved"));
        // Same time: the later name (saved later) comes first.
        first.setLastModified(1_000_000);
        assertEquals(Arrays.asList(second.getName(), first.getName()), Utilities.getListFiles(context, "Saved"));
    }

    @Test
    public void rotateTurnsClockwiseAndAFullTurnChangesNothing() {
        Bitmap b = bitmap(4, 2, Color.BLACK);
        b.setPixel(0, 0, Color.RED);
        // Turning the 4 by 2 image 90° clockwise makes it 2 by 4 and moves the top-left pixel to
        // (1, 0).
        Bitmap quarter = Utilities.rotateBitmap(b, 90);
        assertEquals(2, quarter.getWidth());
        assertEquals(Color.RED, quarter.getPixel(1, 0));
        assertTrue(Utilities.rotateBitmap(b, 360).sameAs(b));
        // A 270° turn moves that pixel to the bottom-left, (0, 3).
        assertEquals(Color.RED, Utilities.rotateBitmap(b, 270).getPixel(0, 3));
    }

    @Test
    public void resizeBoundsTheLongerSideAndLeavesSmallImages() throws Exception {
        // Each row holds the input width and height and the expected output for a limit of 1000.
        // For example, 2400 by 1200 scales by 1000/2400 to 1000 by 500, and 700 by 1400 becomes
        // 500 by 1000. 1000 by 800 sits exactly at the limit and 300 by 200 is under it, so both
        // stay unchanged.
        int[][] cases = {{2400, 1200, 1000, 500}, {700, 1400, 500, 1000}, {1000, 800, 1000, 800}, {300, 200, 300, 200}};
        for (int[] c : cases) {
            // Every case overwrites the same cache file.
            File f = new File(context.getCacheDir(), "in.png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap(c[0], c[1], Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Bitmap resized = Utilities.getResizedImage(context, Uri.fromFile(f), 1000);
            assertEquals(c[2], resized.getWidth());
            assertEquals(c[3], resized.getHeight());
        }
    }
}
