/*
 * Creates a new fragment for a page each time the pager asks, leaving saving and dropping of
 * fragments to FragmentStatePagerAdapter. The page count comes from the caller rather than from
 * the cases below.
 */
package com.utilities.mortgagecalculator.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.utilities.mortgagecalculator.activities.CollageFragment;
import com.utilities.mortgagecalculator.activities.MultiPhotoFramesFragment;
import com.utilities.mortgagecalculator.activities.MyGalleryFragment;
import com.utilities.mortgagecalculator.activities.PhotoFrameFragment;

/**
 * The main screen's pages, in tab order: Frames, Collage, Multi Frames, My Gallery.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to fixed fragments. Every other position gets a MyGalleryFragment,
        // including any past 3 if numOfTabs is larger than 4.
        switch (position) {
            case 0:
                return new PhotoFrameFragment();
            case 1:
                return new CollageFragment();
            case 2:
                return new MultiPhotoFramesFragment();
            default:
                return new MyGalleryFragment();
        }
    }

    @Override
    public int getCount() {
        // For example, passing 3 hides the gallery page, because position 3 is never requested.
        return mNumOfTabs;
    }
}
