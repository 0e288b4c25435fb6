package com.utilities.mortgagecalculator.activities;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's grid pages.
 */
public class BaseFragment extends Fragment {
}
