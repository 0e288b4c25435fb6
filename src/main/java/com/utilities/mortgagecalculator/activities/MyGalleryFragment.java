/*
 * Lists the saved collage files of the "CollageMakerPhotoCollage" folder, read through
 * Utilities.getListFiles, in a grid backed by MyGalleryAdapter, and shows an empty-state text when
 * there are none. Tapping a file opens MyPhotoActivity with the whole list as one comma-joined
 * string and the tapped name, under the extra keys defined in MyPhotoFragment. On resume the
 * folder is read again and the grid is rebuilt only when the file count has changed.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.adapters.MyGalleryAdapter;
import com.utilities.mortgagecalculator.helper.Utilities;

import java.util.ArrayList;

public class MyGalleryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView myGalleryListView;
    private MyGalleryAdapter listAdapter;
    private String photos;
    private ArrayList<String> myPhotos;
    private TextView txtEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_gallery, container, false);
        myGalleryListView = (GridView) view.findViewById(R.id.grid_view);
        myGalleryListView.setOnItemClickListener(this);
        myPhotos = Utilities.getListFiles(getActivity(), "CollageMakerPhotoCollage");
        // txtEmpty has to be assigned before init runs, because init sets its visibility.
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        init();
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MyPhotoActivity.class);
        intent.putExtra(MyPhotoFragment.EXTRA_PHOTOS, photos);
        intent.putExtra(MyPhotoFragment.MY_PHOTO, myPhotos.get(position));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> photos = Utilities.getListFiles(getActivity(), "CollageMakerPhotoCollage");
        // Only the counts are compared, so deleting one file and adding another between visits
        // leaves the old list on screen.
        if (photos.size() != myPhotos.size()) {
            myPhotos = photos;
            init();
        }
    }

    /**
     * Rebuilds the adapter and the joined name string from myPhotos: ["x.png", "y.png"] gives
     * "x.png,y.png".
     */
    private void init() {
        listAdapter = new MyGalleryAdapter(getActivity(), myPhotos);
        myGalleryListView.setAdapter(listAdapter);
        photos = "";
        for (int i = 0; i < myPhotos.size(); i++) {
            photos += myPhotos.get(i) + ",";
        }
        if (photos != "" && photos.charAt(photos.length() - 1) == ',') {
            photos = photos.substring(0, photos.length() - 1);
        }
        if (listAdapter.isEmpty()) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
    }
}
