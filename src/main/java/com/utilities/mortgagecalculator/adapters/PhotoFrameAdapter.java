/*
 * Holds drawable names and turns each one into a resource id with getIdentifier at bind time. The
 * returned id is set on a grid_item_photo_frame cell, and positions serve as ids.
 */
package com.utilities.mortgagecalculator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.utilities.mortgagecalculator.R;

/**
 * One grid cell per drawable name, showing that drawable.
 */
public class PhotoFrameAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;

    public PhotoFrameAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The cast requires the root of grid_item_photo_frame to be an ImageView.
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.grid_item_photo_frame, parent, false);
        }
        // The lookup is by name on every bind, so each name must match a drawable's file name;
        // getIdentifier returns 0 when none matches.
        imageView.setImageResource(context.getResources().getIdentifier(names[position], "drawable",
                context.getPackageName()));
        return imageView;
    }
}
