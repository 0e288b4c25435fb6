/*
 * Tests the My Gallery tab against PNG files written straight into the app's external files
 * folder. Each test builds the activity controller first, so savePhoto can use its context before
 * setup. openGallery then completes setup, moves the pager to page 3 and keeps the gallery
 * fragment's view in page. The tests check the empty text, the number of grid cells, newest-first
 * ordering by modification time and the reload on resume.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.utilities.mortgagecalculator.activities.MyGalleryFragment;
import com.utilities.mortgagecalculator.activities.MyPhotoActivity;
import com.utilities.mortgagecalculator.activities.MyPhotoFragment;
import com.utilities.mortgagecalculator.activities.PhotoFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private ActivityController<PhotoFrameActivity> controller;
    private View page;

    private void savePhoto(String name, long modified) throws Exception {
        // The folder name must match the one the gallery reads, or the file is not listed.
        File dir = new File(controller.get().getExternalFilesDir(null), "CollageMakerPhotoCollage");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Times are in milliseconds since the epoch; the larger value is the newer file and is
        // listed first.
        file.setLastModified(modified);
    }

    /** Opens the main screen on its My Gallery tab (pager page 3). */
    private void openGallery() {
        controller.setup();
        PhotoFrameActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If no gallery fragment is found, page stays null and grid() then throws.
            if (f instanceof MyGalleryFragment) page = f.getView();
        }
    }

    private GridView grid() {
        return page.findViewById(R.id.grid_view);
    }

    @Test
    public void showsOneCellPerFileAndTapOpensViewer() throws Exception {
        controller = Robolectric.buildActivity(PhotoFrameActivity.class);
        savePhoto("old.png", 1000000000L);
        savePhoto("new.png", 2000000000L);
        openGallery();
        assertEquals(View.GONE, page.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(2, grid().getChildCount());

        // Position 1 is old.png, because new.png has the later time and comes first.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MyPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets every name, newest first and joined by commas, plus the name that was
        // tapped.
        assertEquals("new.png,old.png", intent.getStringExtra(MyPhotoFragment.EXTRA_PHOTOS));
        assertEquals("old.png", intent.getStringExtra(MyPhotoFragment.MY_PHOTO));
    }

    @Test
    public void emptyTextWithoutFilesAndRefreshOnResume() throws Exception {
        controller = Robolectric.buildActivity(PhotoFrameActivity.class);
        openGallery();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(0, grid().getAdapter().getCount());

        // Stopping and then resuming the activity makes the tab list the folder again, so the file
        // saved in between appears.
        controller.pause().stop();
        savePhoto("saved.png", 1000000000L);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(1, grid().getChildCount());
    }
}
