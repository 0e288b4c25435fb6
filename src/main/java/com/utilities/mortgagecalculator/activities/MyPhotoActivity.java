/*
 * Hosts MyPhotoFragment as the single fragment of a SingleFragmentActivity.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

public class MyPhotoActivity extends SingleFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return new MyPhotoFragment();
    }
}
