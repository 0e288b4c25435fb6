/*
 * Shows a SettingsFragment inside SingleFragmentActivity's themed toolbar-and-background
 * container.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

public class SettingsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

}
