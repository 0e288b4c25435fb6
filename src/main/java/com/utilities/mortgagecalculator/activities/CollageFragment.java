/*
 * Shows the collage frame names as a grid of drawables and, on a tap, starts CollageMakerActivity
 * with two extras: every name joined into one string and the tapped name. onCreateView fills both
 * photoFrames and frames, so onItemClick depends on the view having been created first.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.PhotoFrameAdapter;

/**
 * Collage tab: grid of collage_frames entries. Tapping one opens the collage maker with every
 * frame name plus the tapped one.
 */
public class CollageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Joined once in onCreateView, so each tap reuses the same string.
     */
    private String frames;
    private String[] photoFrames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_frame, container, false);
        GridView photoFrameListView = (GridView) view.findViewById(R.id.grid_view);
        photoFrameListView.setOnItemClickListener(this);
        photoFrames = getResources().getStringArray(R.array.collage_frames);
        photoFrameListView.setAdapter(new PhotoFrameAdapter(getActivity(), photoFrames));
        // Comma-joined names, e.g. {"a","b"} gives "a,b".
        frames = TextUtils.join(",", photoFrames);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CollageMakerActivity.class);
        intent.putExtra("com.utilities.mortgagecalculator.extra_frames", frames);
        // The tapped position indexes photoFrames directly, because the adapter was built from
        // that same array in the same order.
        intent.putExtra("com.utilities.mortgagecalculator.image_name", photoFrames[position]);
        startActivity(intent);
    }
}
