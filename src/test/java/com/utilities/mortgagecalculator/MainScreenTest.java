/*
 * Exercises the main screen, PhotoFrameActivity, as reached through the permission gate. launch
 * grants storage, runs the read gate and builds the main screen from the intent that gate started.
 * The tests cover the tab names and the page each tab shows, grid taps that open editors with
 * frame extras, the drawer and a theme pick that is saved to shared preferences and repainted,
 * share and rate, the about and libraries screens, and the more-apps buttons. Robolectric's main
 * looper is paused, so helpers idle it after each action, and settle steps the drawer's slide.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.utilities.mortgagecalculator.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * App ids are appended to this store page prefix.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** The launcher with storage granted, then the main screen it starts. */
    static PhotoFrameActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gate = Robolectric.buildActivity(PermissionReadActivity.class).setup().get();
        // Built from the gate's own intent, so any extras it set pass through.
        return Robolectric.buildActivity(PhotoFrameActivity.class, next(gate, PhotoFrameActivity.class)).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Removes the intent from the queue, so the next call sees the one after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as frames would. */
    private static void settle(DrawerLayout drawer) {
        // Thirty steps of 20 ms, or 600 ms of simulated time, each followed by computeScroll to
        // advance the slide.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static ListView drawerList(PhotoFrameActivity main) {
        // The drawer fragment's root view is the ListView itself.
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
    }

    private static void tapDrawer(PhotoFrameActivity main, String title) {
        ListView list = drawerList(main);
        // indexOf returns -1 for a missing title; getChildAt then gives null and the next line
        // fails.
        int i = Arrays.asList(main.getResources().getStringArray(R.array.nav_drawer_labels)).indexOf(title);
        // Also confirms that the list rows follow the order of the labels array.
        assertEquals(title, ((TextView) list.getChildAt(i)).getText().toString());
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }

    @Test
    public void launcherShowsToolbarTabsAndFramesGrid() {
        PhotoFrameActivity main = launch();
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        String[] names = new String[tabs.getTabCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("Frames", "Collage", "Multi Frames", "My Gallery"), Arrays.asList(names));
        GridView grid = main.findViewById(R.id.grid_view);
        assertTrue(grid.isShown());
        // The first tab's grid lists 5 frames.
        assertEquals(5, grid.getCount());
        assertTrue(grid.getChildAt(0).isShown());
    }

    @Test
    public void eachTabShowsItsPageAndGridTapOpensItsEditor() {
        PhotoFrameActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        Class<?>[] pages = {PhotoFrameFragment.class, CollageFragment.class, MultiPhotoFramesFragment.class, MyGalleryFragment.class};
        Class<?>[] editors = {PhotoCollageActivity.class, CollageMakerActivity.class, MultiFramesCollageMakerActivity.class};
        int[] arrays = {R.array.photo_frames, R.array.collage_frames, R.array.multi_photo_frames};
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            idle();
            // instantiateItem returns the existing fragment for the current page instead of
            // creating a new one.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            assertEquals(pages[i], page.getClass());
            assertTrue(page.getView().isShown());
            // On a fresh install the gallery tab shows only its empty text, so the loop stops
            // there; only the first three tabs have editors.
            if (i == 3) {
                assertTrue(page.getView().findViewById(R.id.txtEmpty).isShown());
                break;
            }
            String[] frames = main.getResources().getStringArray(arrays[i]);
            GridView grid = page.getView().findViewById(R.id.grid_view);
            // Tapping position 1 must send the whole array joined by commas, plus the name of the
            // tapped frame.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Intent editor = next(main, editors[i]);
            assertEquals(TextUtils.join(",", frames), editor.getStringExtra("com.utilities.mortgagecalculator.extra_frames"));
            assertEquals(frames[1], editor.getStringExtra("com.utilities.mortgagecalculator.image_name"));
        }
    }

    @Test
    public void toolbarTogglesDrawerAndThemesSavesAndRepaints() {
        PhotoFrameActivity main = launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.main_layout);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button has no id, so it is found by matching the toolbar's navigation
            // content description.
            if (toolbar.getNavigationContentDescription().equals(toolbar.getChildAt(i).getContentDescription())) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(drawerList(main)));

        tapDrawer(main, "Themes");
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridLayout swatches = dialog.findViewById(R.id.color_picker);
        // The picker offers 15 swatches; index 3 is chosen.
        assertEquals(15, swatches.getChildCount());
        swatches.getChildAt(3).performClick();
        // Picking closes both the dialog and the drawer, and settle lets the drawer's slide
        // finish.
        settle(drawer);
        assertFalse(dialog.isShowing());
        assertFalse(drawer.isDrawerOpen(drawerList(main)));
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preference_file_key), 0);
        assertEquals("#4CAF50", prefs.getString("com.utilities.mortgagecalculator.theme_color_body", null));
        // 0x4C, 0xAF, 0x50 at 0.7 brightness
        assertEquals("#357A38", prefs.getString("com.utilities.mortgagecalculator.theme_color_top_menu", null));
        // The toolbar is repainted with the darker top colour, and the drawer list with the body
        // colour.
        assertEquals(Color.parseColor("#357A38"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) drawerList(main).getBackground()).getColor());
    }

    @Test
    public void shareRateAndMenuRate() {
        PhotoFrameActivity main = launch();
        tapDrawer(main, "Share App");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "com.utilities.mortgagecalculator"));

        tapDrawer(main, "Rate App");
        assertEquals("market://details?id=com.utilities.mortgagecalculator",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The overflow menu's rate item must give the same market URI as the drawer item.
        shadowOf(main).clickMenuItem(R.id.action_rating);
        assertEquals("market://details?id=com.utilities.mortgagecalculator",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutLeadsToOpenSourceLibraries() {
        PhotoFrameActivity main = launch();
        tapDrawer(main, "About");
        Activity about = Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup().get();
        // The version text only has to contain "1.0".
        assertTrue(((TextView) about.findViewById(R.id.txtVersion)).getText().toString().contains("1.0"));
        about.findViewById(R.id.btnOpenSourceLibraries).performClick();
        OpenSourceLibrariesActivity libraries = Robolectric.buildActivity(OpenSourceLibrariesActivity.class,
                next(about, OpenSourceLibrariesActivity.class)).setup().get();
        View page = libraries.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ArrayList<View> found = new ArrayList<>();
        // The libraries page must mention Picasso exactly once.
        page.findViewsWithText(found, "Picasso", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void moreAppsButtonsOpenStoreOrToast() {
        PhotoFrameActivity main = launch();
        tapDrawer(main, "More Apps...");
        Activity other = Robolectric.buildActivity(OtherAppActivity.class, next(main, OtherAppActivity.class)).setup().get();
        // Both buttons must open the same store page.
        for (int id : new int[]{R.id.btnMp3Player, R.id.btnGetMp3Player}) {
            other.findViewById(id).performClick();
            Intent store = shadowOf(other).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE + "com.musicplayer.mp3player.bestmusicplayer", store.getDataString());
        }
        // No app on the device takes the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, nothing resolves the link, so nothing is started and a toast
        // reports the error.
        other.findViewById(R.id.btnGetMp3Player).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals("An error has occurred, sorry for the inconveniences.", ShadowToast.getTextOfLatestToast());
    }
}
