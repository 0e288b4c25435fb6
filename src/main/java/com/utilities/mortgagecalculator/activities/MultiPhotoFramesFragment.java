/*
 * Shows the frame names from the multi_photo_frames string array in a grid through
 * PhotoFrameAdapter. Tapping a cell opens MultiFramesCollageMakerActivity with every frame name
 * joined by commas plus the tapped name.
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

public class MultiPhotoFramesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

    private GridView photoFrameListView;
    private PhotoFrameAdapter listAdapter;
    private String frames;
    private String[] photoFrames;

    public MultiPhotoFramesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_frame, container, false);
        photoFrameListView = (GridView) view.findViewById(R.id.grid_view);
        photoFrameListView.setOnItemClickListener(this);
        photoFrames = getResources().getStringArray(R.array.multi_photo_frames);
        listAdapter = new PhotoFrameAdapter(getActivity(), photoFrames);
        photoFrameListView.setAdapter(listAdapter);
        frames = "";
        // Joins the names with commas, then drops the trailing comma: {"a", "b"} becomes "a,b,"
        // and then "a,b"; with no names frames stays empty.
        for (int i = 0; i < photoFrames.length; i++) {
            frames += photoFrames[i] + ",";
        }
        if (frames != "" && frames.charAt(frames.length() - 1) == ',') {
            frames = frames.substring(0, frames.length() - 1);
        }
        return view;
    }

    /**
     * Clicks are not handled; only grid item clicks act.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MultiFramesCollageMakerActivity.class);
        intent.putExtra("com.utilities.mortgagecalculator.extra_frames", frames);
        // The position indexes photoFrames directly, which matches the grid because the adapter
        // was built from the same array.
        intent.putExtra("com.utilities.mortgagecalculator.image_name", photoFrames[position]);
        startActivity(intent);
    }
}
