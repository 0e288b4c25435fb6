/*
 * Grid page listing the photo frame names from the photo_frames string array. onCreateView fills
 * the grid and also joins every name into one comma-separated string. Tapping a cell starts
 * PhotoCollageActivity with that joined list and the name at the tapped position.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.PhotoFrameAdapter;

public class PhotoFrameFragment extends BaseFragment implements View.OnClickListener, AdapterView
        .OnItemClickListener {

    private GridView photoFrameListView;
    private PhotoFrameAdapter listAdapter;
    private String[] photoFrames;
    private String frames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_frame, container, false);

        photoFrameListView = (GridView) view.findViewById(R.id.grid_view);
        photoFrameListView.setOnItemClickListener(this);

        photoFrames = getResources().getStringArray(R.array.photo_frames);
        listAdapter = new PhotoFrameAdapter(getActivity(), photoFrames);
        photoFrameListView.setAdapter(listAdapter);

        // Each name is appended with a trailing comma and the last comma is then trimmed, e.g.
        // {"a","b"} gives "a,b," and then "a,b"; an empty array leaves frames empty.
        frames = "";
        for (int i = 0; i < photoFrames.length; i++) {
            frames += photoFrames[i] + ",";
        }

        // remove the last comma
        if (frames != "" && frames.charAt(frames.length() - 1) == ',') {
            frames = frames.substring(0, frames.length() - 1);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // open photo collage page
        Intent intent = new Intent(getActivity(), PhotoCollageActivity.class);
        intent.putExtra("com.utilities.mortgagecalculator.extra_frames", frames);
        // position is looked up in the same array the adapter was built from.
        intent.putExtra("com.utilities.mortgagecalculator.image_name", photoFrames[position]);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }
}
