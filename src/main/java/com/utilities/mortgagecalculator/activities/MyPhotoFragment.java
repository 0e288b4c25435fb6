/*
 * Shows saved collage files one at a time, taking the comma-joined file names and the starting
 * name from the launching intent. currentIndex points into photosList; previous, next and delete
 * change it and then call init, which loads the matching file from mainDir through
 * ImageLoaderFromFile or shows a blank image when the index is out of range. Swipes and the
 * options menu both drive navigation, which wraps around at either end. The menu can also share
 * the current file or delete it after confirmation, and a rate button appears only when the
 * SHOW_LIKE extra is true.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.helper.OnSwipeTouchListener;
import com.utilities.mortgagecalculator.lazylist.ImageLoaderFromFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MyPhotoFragment extends Fragment {

    private ImageView imgPhoto;
    private String photos;
    private String myPhoto;
    private ArrayList<String> photosList;
    private int currentIndex;
    private ImageLoaderFromFile imageLoader;
    /**
     * Intent extra keys: the comma-joined file names, the name to show first, and whether to show
     * the rate button.
     */
    public static final String EXTRA_PHOTOS = "com.utilities.mortgagecalculator.extra_photos";
    public static final String MY_PHOTO = "com.utilities.mortgagecalculator.my_photo";
    public static final String SHOW_LIKE = "com.utilities.mortgagecalculator.show_like";
    private String mainDir;
    private Button btnRate;
    private boolean showLike;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Files live in the "CollageMakerPhotoCollage" folder of the app's external files
        // directory; photosList holds only the file names within it.
        mainDir = getActivity().getExternalFilesDir(null) + File.separator + "CollageMakerPhotoCollage";
        imageLoader = new ImageLoaderFromFile(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_photo, container, false);
        imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
        // Swiping right goes to the previous photo and swiping left to the next; plain taps do
        // nothing.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                previousPhoto();
            }

            @Override
            public void onSwipeLeft() {
                nextPhoto();
            }

            @Override
            public void onClick() {

            }
        };
        imgPhoto.setOnTouchListener(onSwipeTouchListener);
        photos = getActivity().getIntent().getStringExtra(EXTRA_PHOTOS);
        myPhoto = getActivity().getIntent().getStringExtra(MY_PHOTO);
        showLike = getActivity().getIntent().getExtras().getBoolean(SHOW_LIKE, false);
        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size and
        // deletePhoto removes entries; "a.png,b.png" gives [a.png, b.png].
        photosList = new ArrayList<>(Arrays.asList(photos.split(",")));
        if (myPhoto == "") {
            currentIndex = 0;
        } else {
            // indexOf returns -1 when the name is not in the list, and init then shows the blank
            // image.
            currentIndex = photosList.indexOf(myPhoto);
        }
        btnRate = (Button) view.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering yes leads to a second dialog that opens the store details page for
                // this app's package; answering no opens FeedbackActivity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Do you like this app?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder ratingDialog = new AlertDialog.Builder(getActivity());
                        ratingDialog.setMessage("Would you like to rate? (5 star is best)");
                        ratingDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    String appPackageName = getActivity().getPackageName();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    startActivity(intent);
                                }catch(Exception exception){
                                    Toast.makeText(getActivity().getApplicationContext(), "An error has occurred, sorry for the inconveniences.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        ratingDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        ratingDialog.create().show();
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(i);
                    }
                });
                alertDialog.create().show();
            }
        });
        if (showLike) {
            btnRate.setVisibility(View.VISIBLE);
        } else {
            btnRate.setVisibility(View.GONE);
        }
        init();
        return view;
    }

    /**
     * Shows the file at currentIndex when the index lies within 0 to size - 1, and the blank
     * drawable otherwise.
     */
    public void init() {
        if (photosList.size() > currentIndex && currentIndex >= 0) {
            imageLoader.DisplayImage(mainDir + File.separator + photosList.get(currentIndex), imgPhoto);
        } else {
            imgPhoto.setImageResource(R.drawable.blank);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_photo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case R.id.action_previous:
                previousPhoto();
                return true;
            case R.id.action_next:
                nextPhoto();
                return true;
            case R.id.action_share:
                sharePhoto();
                return true;
            case R.id.action_delete:
                deletePhoto();
                return true;
            default:
                return super.onOptionsItemSelected(menu);
        }
    }

    private void sharePhoto() {
        // Does nothing when no photo is shown; otherwise sends a file URI of the current file with
        // type image/png to any app that accepts ACTION_SEND.
        if (photosList.size() > currentIndex && currentIndex >= 0) {
            String src = mainDir + File.separator + photosList.get(currentIndex);
            Uri uri = Uri.fromFile(new File(src));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        }
    }

    private void deletePhoto() {
        // With no photo shown (none left, or the name was not found) there is nothing to delete.
        if (photosList.size() <= currentIndex || currentIndex < 0) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Are you sure you want to delete photo");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The file is deleted first, then its name is removed from the list, so the index
                // still points at the right entry while the path is built.
                new File(mainDir + File.separator + photosList.get(currentIndex)).delete();
                photosList.remove(currentIndex);
                // After removing the last entry the index equals the new size and wraps to 0: with
                // 3 photos at index 2, the list drops to 2 and the index becomes 0. When the list
                // empties, the index becomes 0 and init shows the blank image.
                if (photosList.size() == currentIndex) {
                    currentIndex = 0;
                }
                init();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Steps back one photo, wrapping from the first to the last: with 3 photos, index 0 becomes 2.
     */
    private void previousPhoto() {
        if (currentIndex != 0) {
            currentIndex--;
        } else {
            currentIndex = photosList.size() - 1;
        }
        init();
    }

    /**
     * Steps forward one photo, wrapping from the last to the first; an index of -1 from a name
     * that was not found becomes 0, the first photo.
     */
    private void nextPhoto() {
        if (currentIndex != photosList.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        init();
    }
}
