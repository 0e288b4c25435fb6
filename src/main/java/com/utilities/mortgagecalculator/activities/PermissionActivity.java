/*
 * Gates entry to PhotoFrameActivity on the WRITE_EXTERNAL_STORAGE permission. onCreate opens
 * PhotoFrameActivity at once when the permission is already granted and otherwise asks for it. The
 * result callback opens PhotoFrameActivity only when the first result is a grant, so a denial
 * leaves this activity on screen.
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

public class PermissionActivity extends AppCompatActivity {

    /**
     * The request code is passed to requestPermissions and checked in the callback so that only
     * this request's result is acted on.
     */
    private final static int REQUEST_PERMISSION = 1337;
    private boolean gotPermission = false;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty results array, which can happen when the request is interrupted, counts as
            // not granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(PermissionActivity.this, PhotoFrameActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            Intent intent = new Intent(PermissionActivity.this, PhotoFrameActivity.class);
            startActivity(intent);
        }
    }
}
