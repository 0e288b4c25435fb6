/*
 * Adapts a list of file names to grid cells. Each cell's path is the folder computed once in the
 * constructor joined with the name, and ImageLoaderFromFile loads that file into the cell's image.
 * Positions also serve as ids. The list is held by reference, so changes the owner makes show
 * after notifyDataSetChanged.
 */
package com.utilities.mortgagecalculator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.lazylist.ImageLoaderFromFile;

import java.io.File;
import java.util.ArrayList;

/**
 * One thumbnail cell per saved collage; names are resolved under the same folder MyPhotoFragment
 * reads.
 */
public class MyGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> fileNames;
    private final String mainDir;
    private final ImageLoaderFromFile imageLoader;

    public MyGalleryAdapter(Context context, ArrayList<String> fileNames) {
        this.context = context;
        this.fileNames = fileNames;
        // Names are relative to this folder; for example, "a.png" resolves to the external files
        // folder, then CollageMakerPhotoCollage, then a.png.
        mainDir = context.getExternalFilesDir(null) + File.separator + "CollageMakerPhotoCollage";
        imageLoader = new ImageLoaderFromFile(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new cells are inflated; recycled cells are rebound below with a new path.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_gallery, parent, false);
        }
        ImageView imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
        // The view is recycled, so every bind must request its own image rather than rely on what
        // the cell showed before.
        imageLoader.DisplayImage(mainDir + File.separator + fileNames.get(position), imgThumb);
        return convertView;
    }
}
