package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

/**
 * Hosts CollageMakerFragment as its only fragment.
 */
public class CollageMakerActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new CollageMakerFragment();
    }
}
