/*
 * Keeps the user on a permission screen until write access to external storage is held, then opens
 * PhotoFrameActivity. onCreate checks the permission and either starts PhotoFrameActivity at once
 * or asks the system for it. onRequestPermissionsResult then starts the same activity only if the
 * first grant result is granted. A denial leaves the user on this layout with no further action.
 */
package com.utilities.mortgagecalculator.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.utilities.mortgagecalculator.R;

public class PermissionReadActivity extends AppCompatActivity {
    private boolean gotPermission = false;
    /**
     * Request code sent with requestPermissions; the result callback acts only when this same code
     * comes back.
     */
    private static final int REQUEST_PERMISSION = 1337;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted.
                    Intent mainIntent = new Intent(PermissionReadActivity.this, PhotoFrameActivity.class);
                    PermissionReadActivity.this.startActivity(mainIntent);

                } else {
                    // if user deny permission, nothing happen.
                }
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // If the permission is already held, no dialog is shown and no result callback happens, so
        // this branch itself has to start the next screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
        else {
            Intent mainIntent = new Intent(PermissionReadActivity.this, PhotoFrameActivity.class);
            PermissionReadActivity.this.startActivity(mainIntent);
        }
    }

}
