/*
 * onCreateView fills the list from nav_drawer_labels, but setUp must run with the drawer's
 * container id, the DrawerLayout and the toolbar before any tap or setTheme. The tap handler
 * closes containerView through mDrawerLayout, and setTheme paints containerView. setDrawerListener
 * must also be called before the first tap, because the handler calls drawerListener directly.
 */
package com.utilities.mortgagecalculator.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;

/**
 * Navigation drawer: a list of the nav_drawer_labels titles. A tap closes the drawer and hands
 * the tapped title to the listener.
 */
public class FragmentDrawer extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private String[] titles;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, String menuTitle);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        titles = getResources().getStringArray(R.array.nav_drawer_labels);
        // ArrayAdapter given only a layout id needs nav_drawer_row to be a TextView, into which
        // each title is placed as text.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.nav_drawer_row, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the listener runs, so the listener acts with the
                // drawer already closing.
                mDrawerLayout.closeDrawer(containerView);
                drawerListener.onDrawerItemSelected(view, titles[position]);
            }
        });
        return listView;
    }

    /**
     * Joins the drawer to its layout and lets the toolbar's home button open and close it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId is looked up in the activity's layout, not in this fragment's view. The view
        // found is what closeDrawer and setTheme act on.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState makes the toolbar icon match whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    /**
     * Paints the drawer in the body colour, e.g. "#3F51B5".
     */
    public void setTheme(String bodyColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. setUp
        // must have run first so containerView is set.
        containerView.setBackgroundColor(Color.parseColor(bodyColor));
    }
}
