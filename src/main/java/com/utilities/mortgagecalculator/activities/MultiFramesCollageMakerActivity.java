/*
 * Supplies a new MultiFramesCollageMakerFragment each time createFragment is called.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

/**
 * Hosts MultiFramesCollageMakerFragment as its only fragment.
 */
public class MultiFramesCollageMakerActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MultiFramesCollageMakerFragment();
    }
}
