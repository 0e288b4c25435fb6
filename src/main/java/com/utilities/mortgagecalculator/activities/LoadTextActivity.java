/*
 * Hosts a LoadTextFragment as its single fragment through createFragment.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

public class LoadTextActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new LoadTextFragment();
	}
}
