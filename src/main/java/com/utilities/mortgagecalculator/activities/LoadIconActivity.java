package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

/**
 * Hosts LoadIconFragment as its only fragment.
 */
public class LoadIconActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new LoadIconFragment();
	}
}
