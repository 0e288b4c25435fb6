/*
 * Reads a string array of image uris from the launching intent and shows each as a square
 * thumbnail loaded by Picasso. When one is tapped, the activity finishes with RESULT_OK, and the
 * caller reads the choice from the result intent. It reuses the frame grid's layout, and grid
 * positions index uris directly because the adapter wraps that same array.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.utilities.mortgagecalculator.R;

/**
 * Grid of the images whose uris come in the "uris" extra. A tap returns that uri under "uri".
 */
public class LoadCropImageUriActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photo_frame);

        uris = getIntent().getStringArrayExtra("uris");
        // 120 dp converted to pixels; for example, a density of 2.0 gives 240 px per side.
        final int size = (int) (120 * getResources().getDisplayMetrics().density);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        // Layout id 0 is never used, because getView is overridden and builds its own ImageView.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, uris) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Recycled cells already have their layout params; only new cells get them here.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                // resize followed by centerCrop fills the square cell and crops the longer side of
                // the image.
                Picasso.with(getContext()).load(getItem(position)).resize(size, size).centerCrop().into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("uri", uris[position]);
        // Leaving without a tap, for example with back, keeps the default RESULT_CANCELED and
        // returns no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
