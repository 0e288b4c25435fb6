package com.utilities.mortgagecalculator.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.soundcloud.android.crop.Crop;
import com.utilities.mortgagecalculator.R;

/**
 * Hosts PhotoCollageFragment. Crop is started from this activity, so its result arrives here and
 * is handed to the fragment.
 */
public class PhotoCollageActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new PhotoCollageFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            ((PhotoCollageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                    .handleCrop(result);
        }
    }
}
