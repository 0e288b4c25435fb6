/*
 * A smoke run that asserts nothing and writes the main screen's class, toolbar title, tab labels
 * and frame grid items to standard output. It fails only when a step throws, such as a missing
 * launch intent or a screen that is not an AppCompatActivity.
 */
package com.utilities.mortgagecalculator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=StartApp`. Opens the manifest's
 * launcher as a person would, grants the storage permission it asks for, follows it to the main
 * screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any activity is built, so the first screen already
        // holds it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity gate = open(launch);
        // The launcher's setup started the next screen; its intent is taken from the shadow and
        // opened in turn.
        AppCompatActivity main = (AppCompatActivity) open(shadowOf(gate).getNextStartedActivity());
        // Work posted during setup runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        GridView grid = main.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("Frames grid: " + grid.getItemAtPosition(i));
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit; asSubclass
        // throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed to the activity so its extras reach it, and setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
