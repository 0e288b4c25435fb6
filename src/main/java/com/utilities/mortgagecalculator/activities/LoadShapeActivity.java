/*
 * Hosts a LoadShapeFragment as its single fragment through createFragment.
 */
package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

public class LoadShapeActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new LoadShapeFragment();
	}
}
