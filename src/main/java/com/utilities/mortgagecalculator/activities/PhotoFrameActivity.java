/*
 * Main tabbed screen with a toolbar, a navigation drawer fragment and a ViewPager whose four pages
 * follow a TabLayout both ways. setTheme reads theme colors from the shared preference file and
 * paints the status bar, toolbar, tabs, drawer-layout background and drawer menu. It runs at the
 * end of onCreate, after every view it touches has been looked up. Drawer taps reach displayView
 * by item title. "Themes" opens a color picker whose choice is saved to preferences and then
 * reapplied through setTheme.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.PagerAdapter;
import com.utilities.mortgagecalculator.colorpicker.ColorPickerDialog;
import com.utilities.mortgagecalculator.colorpicker.ColorPickerSwatch;
import com.utilities.mortgagecalculator.helper.AppRater;
import com.utilities.mortgagecalculator.helper.Utilities;

public class PhotoFrameActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener  {

    private FragmentDrawer drawerFragment;
    /**
     * Theme colors as "#RRGGBB" strings, refreshed by setTheme and by the color picker callback;
     * each is later passed to Color.parseColor.
     */
    public String bodyColor;
    public String topMenuColor;
    public boolean enableGradientEffect;
    public boolean enableCustomTopMenuColor;

    private Toolbar mToolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerAdapter adapter;
    private DrawerLayout layout;
    private Window window;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        window = getWindow();

        // setUp depends on views from the layout set just above; registering the listener sends
        // drawer item taps back to onDrawerItemSelected.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.main_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        layout = (DrawerLayout) findViewById(R.id.main_layout);

        // Adding Tabs
        tabLayout.addTab(tabLayout.newTab().setText("Frames"));
        tabLayout.addTab(tabLayout.newTab().setText("Collage"));
        tabLayout.addTab(tabLayout.newTab().setText("Multi Frames"));
        tabLayout.addTab(tabLayout.newTab().setText("My Gallery"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is built with the tab count, so adding or removing a tab above also changes
        // how many pages it is given.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Two listeners keep pager and tabs in step: swiping changes the selected tab, and
        // selecting a tab moves the pager to the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Must stay after mToolbar, tabLayout, window, layout and drawerFragment are assigned,
        // since setTheme uses each of them.
        setTheme();

        AppRater.app_launched(PhotoFrameActivity.this);

    }

    /**
     * Missing preference keys fall back to the default color resources, and both flags default to
     * true. With the custom top menu flag off, the top color is derived from the body color
     * through getBrightness with factor 0.7.
     */
    public void setTheme() {

        SharedPreferences sharedPref =  getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        bodyColor = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_body", getApplicationContext()
                .getResources().getString(R.string.default_body_color));
        topMenuColor = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getApplicationContext()
                .getResources().getString(R.string.default_top_menu));
        enableGradientEffect = sharedPref.getBoolean("com.utilities.mortgagecalculator.theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sharedPref.getBoolean("com.utilities.mortgagecalculator.theme_color_enable_custom_top_menu_color",
                true);

        if (!enableCustomTopMenuColor) {
            // The mask drops the alpha byte so %06X prints six hex digits: a result of 0xFF336699
            // becomes "#336699" instead of "#FF336699".
            topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, 0.7)));
        }

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // change the status bar color
            window.setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.5));
        }
        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));
        tabLayout.setBackgroundColor(Color.parseColor(topMenuColor));
        tabLayout.setSelectedTabIndicatorColor(Utilities.getBrightness(bodyColor, 1.5));

        boolean gradient = sharedPref.getBoolean("com.utilities.mortgagecalculator.theme_color_enable_gradient_effect", true);

        // The gradient runs top to bottom through three stops: the body color, then getBrightness
        // of it at 1.4 and at 1.1.
        if (gradient) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1)});
            // setBackground was added in API 16; below that the older setBackgroundDrawable call
            // is used.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gd);
            }
            else {
                layout.setBackground(gd);
            }
        }
        else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }

        // update menu theme
        drawerFragment.setTheme(bodyColor);
    }


    /**
     * Not persisted: the next setTheme call repaints the layout from preferences.
     */
    protected void changeBackground(Drawable drawable) {
        layout.setBackground(drawable);
    }

    /**
     * Paints the layout a flat body color from preferences, or the default body color resource,
     * with no gradient.
     */
    protected void changeBackgroundColor() {
        SharedPreferences sharedPref =  getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        String theme_color = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getResources()
                .getString(R.string.default_top_menu));
        theme_color = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_body", getApplicationContext()
                .getResources().getString(R.string.default_body_color));
        layout.setBackgroundColor(Color.parseColor(theme_color));
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate (R.menu.menu_main, menu);
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Only the rating item has an action, but every item is reported as handled by returning
        // true.
        switch (item.getItemId ()) {
            case R.id.action_rating:
                Utilities.rateApp(this);
                break;
        }
        return true;
    }

    /**
     * An open drawer is closed first, so back leaves the activity only once the drawer is shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the color picker on the colors_array palette, preselected on the current body color
     * that setTheme loaded during onCreate.
     */
    public void loadColorPopup(){

        int parsedColor = Color.parseColor(bodyColor);
        final int[] colors = getApplicationContext().getResources().getIntArray(R.array.colors_array);

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();

        //Set Callback and show the color picker
        colorPickerDialog.initialize(R.string.title_color_picker, colors, parsedColor, 5,
                colors.length);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            // A pick also overwrites the top menu color with the shade derived at 0.7, so a custom
            // top menu color is replaced. Both values are masked to six hex digits as in setTheme.
            @Override
            public void onColorSelected(int color) {
                // reset bodyColor
                bodyColor = String.format("#%06X", (0xFFFFFF & color));

                // also reset topMenuColor
                topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, 0.7)));

                //Persist to preferences folder
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key),
                        MODE_PRIVATE).edit();
                editor.putString("com.utilities.mortgagecalculator.theme_color_top_menu", topMenuColor);
                editor.putString("com.utilities.mortgagecalculator.theme_color_body", bodyColor);
                editor.commit();

                // commit has already updated the preference file, so setTheme reloads the new
                // colors from it and repaints.
                setTheme();
            }
        });

        // Shown through the framework FragmentManager, not the support one that holds the drawer
        // fragment.
        colorPickerDialog.show(this.getFragmentManager(), "colorpicker");

    }

    /**
     * Handles the selected nav drawer list item
     * */
    private void displayView(String item) {

        final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object

        // Routing uses the drawer item's visible title, so a title with no matching case falls
        // into default and does nothing.
        switch (item) {

            case "Themes":
                loadColorPopup();
                break;
            // Builds a plain-text share intent holding the app name and a store link made from the
            // package name, and lets the user pick the target app in a chooser.
            case "Share App":
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "Hey, check out this beautiful " + getResources()
                        .getString(R.string.app_name) + " app for android. " +
                        "https://play.google.com/store/apps/details?id=" + appPackageName;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Best " + getResources()
                        .getString(R.string.app_name) + " App on Android");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;

            case "Rate App":
                Utilities.rateApp(this);
                break;
            case "About":
                Intent intent = new Intent(PhotoFrameActivity.this, SettingsActivity.class);
                startActivityForResult(intent, 1);
                break;

            case "More Apps...":
                Intent i = new Intent(PhotoFrameActivity.this, OtherAppActivity.class);
                PhotoFrameActivity.this.startActivity(i);
                break;

            default:
                break;
        }
    }

    /**
     * FragmentDrawer calls this with the tapped item's title once onCreate has registered this
     * activity as its listener.
     */
    @Override
    public void onDrawerItemSelected(View view, String menuTitle) {
        displayView(menuTitle);
    }

}
