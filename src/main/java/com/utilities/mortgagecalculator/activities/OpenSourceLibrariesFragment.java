/*
 * Shows the open-source libraries screen by inflating its layout; the fragment has no behavior of
 * its own.
 */
package com.utilities.mortgagecalculator.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;

public class OpenSourceLibrariesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_source_libraries, container, false);
    }
}
