/*
 * Picks one of three frame-name arrays from the launching intent, shows it with PhotoFrameAdapter,
 * and returns only the tapped position. The caller must map that index back to the same array it
 * asked for.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.PhotoFrameAdapter;

/**
 * Grid of the frames named by the "frames_array" extra ("collage", "multiple", or none for the
 * photo frames). A tap returns the frame's index under PhotoCollageFragment.EXTRA_FRAME_INDEX.
 */
public class LoadFrameActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photo_frame);

        String framesArray = getIntent().getStringExtra("frames_array");
        // Any value other than the two checked below, not only a missing extra, falls back to
        // photo_frames.
        int frames = R.array.photo_frames;
        if ("collage".equals(framesArray)) {
            frames = R.array.collage_frames;
        } else if ("multiple".equals(framesArray)) {
            frames = R.array.multi_photo_frames;
        }

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new PhotoFrameAdapter(this, getResources().getStringArray(frames)));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The frame's name is not returned. The index is meaningful only against the array chosen
        // in onCreate; for example, 2 under "collage" is the third collage_frames entry.
        data.putExtra(PhotoCollageFragment.EXTRA_FRAME_INDEX, position);
        setResult(RESULT_OK, data);
        finish();
    }
}
