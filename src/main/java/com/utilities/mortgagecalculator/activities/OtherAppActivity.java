/*
 * Hosts OtherAppFragment as the single fragment of a SingleFragmentActivity.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

public class OtherAppActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new OtherAppFragment();
    }
}
