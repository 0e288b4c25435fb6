/*
 * Inflates the about layout, reads this package's versionName from PackageManager for the version
 * label, and starts OpenSourceLibrariesActivity when the libraries button is pressed. All the work
 * happens in onCreateView, and the fragment keeps no fields.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;

/**
 * About screen: app name, version, and the way to the open source libraries page.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        try {
            // Flags 0 asks for no extra package details. For example, a versionName of "1.2" shows
            // as "Version 1.2".
            txtVersion.setText("Version " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        view.findViewById(R.id.btnOpenSourceLibraries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OpenSourceLibrariesActivity.class));
            }
        });
        return view;
    }
}
