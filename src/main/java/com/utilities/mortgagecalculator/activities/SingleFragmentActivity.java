/*
 * Base activity that shows a themed toolbar over one fragment. onCreate inflates the shared
 * layout, makes the toolbar the action bar, and applies the saved theme colors to the status bar,
 * toolbar and background. It then adds the fragment from createFragment only if the container is
 * empty. Subclasses supply that fragment and can hide or retitle the toolbar through the protected
 * helpers, which need onCreate to have run first.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.helper.Utilities;

public abstract class SingleFragmentActivity extends AppCompatActivity {

    private FragmentDrawer drawerFragment;
    public String bodyColor;
    public String topMenuColor;
    public boolean enableGradientEffect;
    public boolean enableCustomTopMenuColor;
    private Toolbar mToolbar;
    private RelativeLayout layout;
    private ShareActionProvider provider;
    private Window window;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        window = getWindow();
        layout = (RelativeLayout) findViewById(R.id.main_layout);

        // setTheme uses window, layout and mToolbar, so it must stay after these assignments.
        setTheme();


        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // After recreation the fragment manager restores the earlier fragment into the container,
        // so a new one is made only when none is found, which avoids adding a second copy.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        }

    }

    /**
     * Hides the action bar title and also blanks the toolbar's own title and subtitle text.
     */
    protected void disableToolbarTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitle("");
        mToolbar.setSubtitle("");
    }

    protected void disableBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    protected void changeToolbarTitle(String menuTitle) {
        mToolbar.setTitle(menuTitle);
    }

    protected void disableToolbar() {
        getSupportActionBar().hide();
    }

    /**
     * Called at most once per onCreate, only when the container holds no fragment; it must return
     * a new fragment to add.
     */
    abstract protected Fragment createFragment();

    /**
     * Same color rules as the main tabbed screen: missing keys fall back to the default resources,
     * and with the custom top menu flag off the top color comes from the body color at factor 0.7,
     * with alpha masked off. Only the status bar, toolbar and background are painted here.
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
            topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, 0.7)));
        }

        // Status bar color can be set only from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // change the status bar color
            window.setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.5));
        }
        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));

        boolean gradient = sharedPref.getBoolean("com.utilities.mortgagecalculator.theme_color_enable_gradient_effect", true);

        if (gradient) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1)});
            // setBackground needs API 16; older devices use setBackgroundDrawable.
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
    }

    /**
     * Not persisted: the next setTheme call repaints the layout from preferences.
     */
    protected void changeBackground(Drawable drawable) {
        layout.setBackground(drawable);
    }

    /**
     * Flat body color from preferences, or the default body color resource, with no gradient.
     */
    protected void changeBackgroundColor() {
        SharedPreferences sharedPref =  getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        String theme_color = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getResources()
                .getString(R.string.default_top_menu));
        theme_color = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_body", getApplicationContext()
                .getResources().getString(R.string.default_body_color));
        layout.setBackgroundColor(Color.parseColor(theme_color));
    }

    /**
     * The home (up) button finishes this activity and returns to the screen that started it; the
     * returned value comes from the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else {
            super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
