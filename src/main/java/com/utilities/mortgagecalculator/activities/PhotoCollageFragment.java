/*
 * Builds a photo collage over a background frame. Frame names arrive as one comma-separated intent
 * extra, and up to five gallery photos fill fixed image slots. Shaped photos, icons and text
 * images are added on top as draggable views. onCreateView wires the toolbar and calls init, which
 * loads the current frame and sizes the collage area. Rotate, blur and full-screen share
 * rotateDegree, isBlur, isFullScreen and a lazily decoded background bitmap. Pickers run as
 * separate activities whose results onActivityResult routes by request code, and saving writes a
 * snapshot of imageLayout on a background task before sharing it or opening the photo list.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.commit451.nativestackblur.NativeStackBlur;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.grobas.shapes.StarPolygonShape;
import com.utilities.mortgagecalculator.grobas.view.PolygonImageView;
import com.utilities.mortgagecalculator.helper.Utilities;
import com.utilities.mortgagecalculator.lazylist.ImageLoader;
import com.utilities.mortgagecalculator.multitouch.MultiTouchListener;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.DiamondImageView;
import com.github.siyamed.shapeimageview.HeartImageView;
import com.github.siyamed.shapeimageview.HexagonImageView;
import com.github.siyamed.shapeimageview.OctogonImageView;
import com.github.siyamed.shapeimageview.PentagonImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.github.siyamed.shapeimageview.StarImageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoCollageFragment extends Fragment {
    /**
     * Intent extra naming the frame to start on; onCreateView looks this name up in framesList to
     * set currentIndex.
     */
    public static final String IMAGE_NAME = "com.utilities.mortgagecalculator.image_name";
    /**
     * Intent extra holding every frame's drawable name as one comma-separated string.
     */
    public static final String EXTRA_FRAMES = "com.utilities.mortgagecalculator.extra_frames";
    /**
     * Result extra from the frame picker carrying the chosen frame's position in framesList;
     * chooseFrame treats a missing value as -1 and ignores it.
     */
    public static final String EXTRA_FRAME_INDEX = "com.utilities.mortgagecalculator.extra_frame_index";
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to pick
     * the result handler.
     */
    public static final int PICK_IMAGE = 0;
    public static final int PICK_ICON = 1;
    public static final int PICK_TEXT = 2;
    public static final int PICK_FRAME = 3;
    public static final int PICK_IMAGE_TO_CROP = 4;
    /**
     * Request code for the multi-select gallery picker started by loadImage, whose result goes to
     * chooseMultipleImages.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int PICK_IMAGE_ONE = 5;
    public static final int PICK_SHAPE = 6;
    public static final int PICK_SHAPE_MULTIPLE = 7;
    /**
     * Size limit handed to Utilities.getResizedImage when chooseImage loads a single photo.
     */
    public static final int MAX_LOAD_IMAGE_SIZE = 1000;
    public static final int MAX_SAVED_IMAGE_SIZE = 1000;
    /**
     * Step added to rotateDegree on each rotate tap; redoLayout divides by it to tell whether the
     * frame currently lies sideways.
     */
    public static final int ROTATE_BACKGROUND_DEGREE = 90;
    /**
     * Folder name passed both to Utilities.saveImage and to Utilities.getListFiles, so the photo
     * list shows what save wrote.
     */
    public static final String SAVE_DIRECTORY = "CollageMakerPhotoCollage";
    /**
     * Drawable names split from EXTRA_FRAMES; currentIndex points into this list and every frame
     * load reads the entry at that index.
     */
    private List<String> framesList;
    RelativeLayout imageLayout;
    /**
     * Collage area sizes in pixels, converted from dp once in onCreateView; the vertical pair is
     * used when the frame shows in portrait.
     */
    private int currentIndex, imageLayoutDefaultWidth, imageLayoutDefaultHeight, imageLayoutDefaultWidthVertical, imageLayoutDefaultHeightVertical;
    /**
     * length caches framesList's size for nextPhotoFrame; cropCount numbers crop output files so
     * each crop gets its own cache file.
     */
    private int length, cropCount;
    private ImageView imgAddText, imgAddIcon, imgRotate, imgNext, imgSave, imgShare, imgFullScreen, imgCrop, imgMore, imgShape;
    private TextView toastText;
    /**
     * bitmapBackground is decoded on demand by bitmapInit, bitmapBackgroundBlur is built from it
     * by blur, and mergedImage holds the collage snapshot that SaveImageTask writes.
     */
    private Bitmap bitmapBackground, bitmapBackgroundBlur, mergedImage;
    /**
     * isImageChoosing turns true once any photo is placed and gates both save and crop; the
     * numbered flags mark which extra photo slots hold a photo.
     */
    private boolean isVerticalBackground, isFullScreen, isBlur, isBlurInit, isRotated, isBitMapInit, isImageChoosing, isImage2Choosing,
            isImage3Choosing, isImage4Choosing, isImage5Choosing;
    /**
     * Running rotation total in steps of 90; init resets it to 0, and otherwise it keeps growing
     * past 360 because only its parity matters to redoLayout.
     */
    private int rotateDegree;
    public ImageLoader imageLoader;
    RelativeLayout menuLayout;
    private int iconCount, textCount;
    /**
     * Full Matisse result list kept by createShapeMultiple.
     */
    private List<Uri> urisToLoad;
    private String frames, backgroundName;
    /**
     * Which photo slot, 1 to 5, handleCrop loads the cropped result into; set by cropImage and
     * starting at 1.
     */
    private int imageToCrop;

   /**
    * Progress dialog shown while SaveImageTask runs; onDestroy also checks it so it can be
    * dismissed if the fragment goes away mid-save.
    */
   private ProgressDialog pDialog;
    private ImageView imgBackground, imgPhoto, imgGallery, imgPhoto2, imgPhoto3, imgPhoto4, imgPhoto5;
    private BitmapDrawable drawable;
    /**
     * Source uris of the photos in each slot, kept so a slot can be cropped again from its
     * original image.
     */
    private Uri imgPhotoUri, imgPhotoUri2, imgPhotoUri3, imgPhotoUri4, imgPhotoUri5;
    /**
     * Toast layout inflated once and reused by every showMessage call.
     */
    private View toastView;

    public PhotoCollageFragment() {
        // Required empty public constructor
    }

    /**
     * Prepares state that does not need the view: the image loader and counters. imageToCrop
     * starts at 1 because the single-photo crop path in the crop button calls beginCrop without
     * going through cropImage, so its result must land in imgPhoto.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built with the application context rather than the activity.
        imageLoader = new ImageLoader(getActivity().getApplicationContext());
        iconCount = 0;
        textCount = 0;
        imageToCrop = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_collage, container, false);
        menuLayout = (RelativeLayout) v.findViewById(R.id.menuLayout);
        // Top bar colour comes from shared preferences, falling back to a string resource;
        // Color.parseColor throws IllegalArgumentException if the stored text is not a valid
        // colour.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String topMenuColor = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getActivity().getApplicationContext().getResources().getString(R.string.default_top_menu));
        menuLayout.setBackgroundColor(Color.parseColor(topMenuColor));
        ((PhotoCollageActivity)getActivity()).disableToolbar();

        // Frame name to start on, resolved against framesList once that list is built a few steps
        // below.
        backgroundName = getActivity().getIntent().getStringExtra(IMAGE_NAME);

        imgBackground = (ImageView) v.findViewById(R.id.imgBackground);
        imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);
        // dp to pixels for the current screen, for example 400 dp at density 2.0 gives 800 px;
        // landscape frames use a 400 by 250 dp box and portrait ones 340 by 550 dp.
        imageLayoutDefaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                400, getResources().getDisplayMetrics()
        );
        imageLayoutDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, getResources().getDisplayMetrics()
        );
        imageLayoutDefaultWidthVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                340, getResources().getDisplayMetrics()
        );
        imageLayoutDefaultHeightVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                550, getResources().getDisplayMetrics()
        );
        imgAddText = (ImageView) v.findViewById(R.id.imgAddText);
        imgAddIcon = (ImageView) v.findViewById(R.id.imgAddIcon);
        imgRotate = (ImageView) v.findViewById(R.id.imgRotate);
        imgNext = (ImageView) v.findViewById(R.id.imgNext);
        imgSave = (ImageView) v.findViewById(R.id.imgSave);
        imgShare = (ImageView) v.findViewById(R.id.imgShare);
        imgMore = (ImageView) v.findViewById(R.id.imgMore);
        imgShape = (ImageView) v.findViewById(R.id.imgShape);
        imgCrop = (ImageView) v.findViewById(R.id.imgCrop);
        imgFullScreen = (ImageView) v.findViewById(R.id.imgFullScreen);
        imgGallery = (ImageView) v.findViewById(R.id.imgGallery);
        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });
        imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
        // Each photo slot gets its own MultiTouchListener instance; no listener is shared between
        // views.
        imgPhoto.setOnTouchListener(new MultiTouchListener());
        imgPhoto2 = (ImageView) v.findViewById(R.id.imgPhoto2);
        imgPhoto2.setOnTouchListener(new MultiTouchListener());
        imgPhoto3 = (ImageView) v.findViewById(R.id.imgPhoto3);
        imgPhoto3.setOnTouchListener(new MultiTouchListener());
        imgPhoto4 = (ImageView) v.findViewById(R.id.imgPhoto4);
        imgPhoto4.setOnTouchListener(new MultiTouchListener());
        imgPhoto5 = (ImageView) v.findViewById(R.id.imgPhoto5);
        imgPhoto5.setOnTouchListener(new MultiTouchListener());
        // Cleared so a newly created view starts with no photos recorded, which keeps save and
        // crop locked until a photo is loaded.
        isImageChoosing = false;
        isImage2Choosing = false;
        isImage3Choosing = false;
        isImage4Choosing = false;
        isImage5Choosing = false;
        LayoutInflater inflater2 = getActivity().getLayoutInflater();
        // Inflated once here and reused for every message.
        toastView = inflater2.inflate(R.layout.toast,
                (ViewGroup) v.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastView.findViewById(R.id.toastText);
        frames = getActivity().getIntent().getStringExtra(EXTRA_FRAMES);
        // The host intent must carry EXTRA_FRAMES, since split runs on it directly; for example
        // "a,b_v,c" yields three frames. Arrays.asList gives a fixed-size list.
        framesList = Arrays.asList(frames.split(","));
        length = framesList.size();
        // Without a start name the first frame is used; a given name must be one of the list
        // entries, because indexOf gives -1 otherwise and init reads framesList at currentIndex.
        if (backgroundName == null || backgroundName.isEmpty()) {
            currentIndex = 0;
        } else {
            currentIndex = framesList.indexOf(backgroundName);
        }

        imgAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadText();
            }
        });

        imgAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadIcon();
            }
        });

        imgShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single-select picker for a shaped photo; its result returns as PICK_IMAGE_ONE to
                // createShape, which then opens the shape chooser.
                Matisse.from(PhotoCollageFragment.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(false)
                        .maxSelectable(1)
                        .imageEngine(new PicassoEngine())
                        .forResult(PICK_IMAGE_ONE);
            }
        });

        imgCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second photo exists only after a multi-select, and in that case the user first
                // picks which photo to crop. With only the first photo loaded, cropping starts on
                // it directly. A shaped photo alone sets isImageChoosing but loads no first photo.
                if (isImage2Choosing) {
                    loadImageToCrop();
                } else if (isImageChoosing && imgPhotoUri != null) {
                    beginCrop(imgPhotoUri);
                } else {
                    showMessage("Please load an image before you can crop it.");
                }

            }
        });

        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds 90 degrees to the running total and redraws the background.
                rotate(ROTATE_BACKGROUND_DEGREE);
            }
        });

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPhotoFrame();
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save(false) writes the collage and opens the photo list; the share button below
                // calls save(true) to send it instead.
                save(false);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(true);
            }
        });

        imgFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullScreenOnOff();
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(getActivity(), view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.more_options, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu items reach the frame picker, the blur toggle, frame navigation and
                        // full screen; an unknown id does nothing, and true is returned either way
                        // to mark the click handled.
                        switch (item.getItemId()) {
                            case R.id.action_frame:
                                loadFrame();
                                break;
                            case R.id.action_blur:
                                blur();
                                break;
                            case R.id.action_next:
                                nextPhotoFrame();
                                break;
                            case R.id.action_previous:
                                previousPhotoFrame();
                                break;
                            case R.id.action_full_screen:
                                fullScreenOnOff();
                                break;
                        }

                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        // Runs last because it reads framesList, currentIndex, imageLayout and menuLayout, all set
        // above.
        init();
        return v;
    }

    /**
     * Crops one photo to a square. cropCount makes each output a distinct cache file, cropped1,
     * cropped2 and so on. The crop is started on the activity, so its result goes to the
     * activity's onActivityResult, and handleCrop takes that result's intent.
     */
    private void beginCrop(Uri source) {
        cropCount++;
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped" + cropCount));
        Crop.of(source, destination).asSquare().start(getActivity());
    }

    /**
     * Loads the cropped image into the slot named by imageToCrop at a third of its size, so a 1200
     * by 1200 crop shows as 400 by 400. A value outside 1 to 5 changes nothing, and any failure is
     * printed and leaves the slot as it was.
     */
    protected void handleCrop(Intent result) {
        try {

            // Full decode only to read the width and height that the resize below divides by
            // three.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(result));
            if (imageToCrop == 1) {
                Picasso.with(getActivity()).load(Crop.getOutput(result)).
                        resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                        .into(imgPhoto);
            } else if (imageToCrop == 2) {
                Picasso.with(getActivity()).load(Crop.getOutput(result)).
                        resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                        .into(imgPhoto2);
            } else if (imageToCrop == 3) {
                Picasso.with(getActivity()).load(Crop.getOutput(result)).
                        resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                        .into(imgPhoto3);
            } else if (imageToCrop == 4) {
                Picasso.with(getActivity()).load(Crop.getOutput(result)).
                        resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                        .into(imgPhoto4);
            } else if (imageToCrop == 5) {
                Picasso.with(getActivity()).load(Crop.getOutput(result)).
                        resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                        .into(imgPhoto5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the uris of the loaded slots to LoadCropImageUriActivity as the "uris" extra; the one
     * the user picks comes back under PICK_IMAGE_TO_CROP to cropImage.
     */
    private void loadImageToCrop() {
        Intent intent = new Intent(getActivity(), LoadCropImageUriActivity.class);
        // Array size follows the highest loaded photo slot
        int arraySize = 1;
        if (isImage5Choosing) {
            arraySize = 5;
        } else if (isImage4Choosing) {
            arraySize = 4;
        } else if (isImage3Choosing) {
            arraySize = 3;
        } else if (isImage2Choosing) {
            arraySize = 2;
        }

        Log.d("arraySize", arraySize + ":");
        String[] urisArray = new String[arraySize];
        int i = 0;
        // Slots are copied in order and only where their flag is set; with three photos loaded,
        // arraySize is 3 and the array holds the uris of slots 1, 2 and 3.
        if (isImageChoosing) {
            urisArray[i++] = imgPhotoUri.toString();
        }

        if (isImage2Choosing) {
            urisArray[i++] = imgPhotoUri2.toString();
        }
        if (isImage3Choosing) {
            urisArray[i++] = imgPhotoUri3.toString();
        }
        if (isImage4Choosing) {
            urisArray[i++] = imgPhotoUri4.toString();
        }
        if (isImage5Choosing) {
            urisArray[i++] = imgPhotoUri5.toString();
        }

        intent.putExtra("uris", urisArray);
        startActivityForResult(intent, PICK_IMAGE_TO_CROP);
    }

    /**
     * The chosen frame returns under PICK_FRAME to chooseFrame.
     */
    private void loadFrame() {
        startActivityForResult(new Intent(getActivity(), LoadFrameActivity.class), PICK_FRAME);
    }

    /**
     * Lets the user pick up to five photos; chooseMultipleImages places them into the slots in the
     * order they are returned.
     */
    private void loadImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .maxSelectable(5)
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Loads the frame at currentIndex and resets per-frame state. Clearing isBitMapInit and
     * isBlurInit makes the next rotate or blur decode and blur the new frame rather than reuse the
     * old bitmaps. rotateDegree goes back to 0, and cropCount restarts the crop file numbering.
     */
    public void init() {
        isBlur = false;
        isBlurInit = false;
        isBitMapInit = false;
        rotateDegree = 0;
        cropCount = 0;
        // The drawable's resource id, turned into decimal text, is what ImageLoader receives as
        // its key; getIdentifier gives 0 when no drawable has that name.
        this.imageLoader.DisplayImage(getActivity().getResources().getIdentifier(framesList.get(currentIndex),
                        "drawable", getActivity().getPackageName()) + "",
                imgBackground);

        // Any frame name with a v in it, in either case, counts as portrait and starts in full
        // screen; for example "frame_v2" is vertical and "frame_2" is landscape in the fixed box.
        if (framesList.get(currentIndex).toLowerCase().contains("v")) {
            isVerticalBackground = true;
            isFullScreen = true;
        } else {
            isVerticalBackground = false;
            isFullScreen = false;
        }
        redoLayout();
    }

    /**
     * Decodes the current frame at most once per frame, recycling the previous bitmap first;
     * rotate and blur call this because they work on a bitmap, while init only shows the frame
     * through ImageLoader.
     */
    private void bitmapInit() {
        if (!isBitMapInit) {
            if (bitmapBackground != null) {
                bitmapBackground.recycle();
                bitmapBackground = null;
            }
            bitmapBackground = BitmapFactory.decodeResource(getResources(), getActivity().getResources().getIdentifier(framesList.get(
                    currentIndex), "drawable", getActivity().getPackageName()));
            isBitMapInit = true;
        }
    }

    /**
     * The parity of rotateDegree / 90 tells whether the frame lies sideways: 0, 180 and 360 are
     * even and upright, while 90 and 270 are odd and rotated.
     */
    private void redoLayout() {
        if ((rotateDegree / ROTATE_BACKGROUND_DEGREE) % 2 == 0) {
            isRotated = false;
        } else {
            isRotated = true;
        }
        if (isFullScreen) {
            imageLayout.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, menuLayout.getId());
        } else if ((isVerticalBackground && !isRotated) || (!isVerticalBackground && isRotated)) {
            // Reached when the frame shows in portrait, either a vertical frame not rotated or a
            // landscape one rotated; a landscape frame at 90 degrees gives 90 / 90 = 1, which is
            // odd, so it gets the 340 by 550 dp box.
            imageLayout.getLayoutParams().width = imageLayoutDefaultWidthVertical;
            imageLayout.getLayoutParams().height = imageLayoutDefaultHeightVertical;
            ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, menuLayout.getId());
        } else {
            // Landscape box; adding BELOW with anchor 0 removes the earlier rule that placed the
            // area under the menu.
            imageLayout.getLayoutParams().width = imageLayoutDefaultWidth;
            imageLayout.getLayoutParams().height = imageLayoutDefaultHeight;
            ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        }
        // Needed because the layout params were changed in place, and nothing else tells the
        // parent to measure again.
        imageLayout.requestLayout();
    }

    /**
     * Toggles the background between sharp and blurred. The blurred copy is built once per frame,
     * and both versions are shown at the current rotateDegree.
     */
    private void blur() {
        bitmapInit();
        if (!isBlurInit) {
            // Blur a downscaled copy, then scale it back to the original size
            bitmapBackgroundBlur = bitmapBackground;
            // For example a 1000 by 800 frame is shrunk to 200 by 160, blurred with radius 3, then
            // stretched back to 1000 by 800, so the blur spreads over roughly 15 pixels of the
            // original at a fifth of the work.
            int scaledWidth = bitmapBackgroundBlur.getWidth() / 5;
            int scaledHeight = bitmapBackgroundBlur.getHeight() / 5;
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackground, scaledWidth, scaledHeight, true);
            bitmapBackgroundBlur = NativeStackBlur.process(bitmapBackgroundBlur, 3);
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackgroundBlur, bitmapBackground.getWidth(), bitmapBackground.getHeight(), true);
            isBlurInit = true;
        }
        // isBlur true means the blurred copy is showing, so this call switches back to the sharp
        // one.
        if (isBlur) {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackground, rotateDegree));
            isBlur = false;

        } else {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackgroundBlur, rotateDegree));
            isBlur = true;
        }
    }

    /**
     * The parameter shadows the field, so the field is written through this. Each call rotates the
     * unrotated source by the full total rather than the shown image, so repeated taps do not
     * stack resampling; three taps give 270 and a rotated layout.
     */
    private void rotate(int rotateDegree) {
        this.rotateDegree += rotateDegree;
        bitmapInit();
        Bitmap bitmapRotated = null;
        // isBlur can only be true after blur has built bitmapBackgroundBlur, so this branch always
        // has a bitmap.
        if (isBlur) {
            bitmapRotated = Utilities.rotateBitmap(bitmapBackgroundBlur, this.rotateDegree);
        } else {
            bitmapRotated = Utilities.rotateBitmap(bitmapBackground, this.rotateDegree);
        }
        imgBackground.setImageBitmap(bitmapRotated);
        redoLayout();
    }

    /**
     * Flips the full-screen flag, whose starting value init sets from the frame's orientation,
     * then lays out again.
     */
    private void fullScreenOnOff() {
        if (isFullScreen) {
            isFullScreen = false;
        } else {
            isFullScreen = true;
        }
        redoLayout();
    }


    /**
     * Each known request code with RESULT_OK goes to its handler; a cancelled result, or any other
     * code, is ignored.
     */
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == getActivity().RESULT_OK) {
            chooseImage(data);
        } else if (requestCode == PICK_ICON && resultCode == getActivity().RESULT_OK) {
            chooseIcon(data);
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == getActivity().RESULT_OK) {
            chooseMultipleImages(data);
        } else if (requestCode == PICK_TEXT && resultCode == getActivity().RESULT_OK) {
            createText(data);
        } else if (requestCode == PICK_FRAME && resultCode == getActivity().RESULT_OK) {
            chooseFrame(data);
        } else if (requestCode == PICK_IMAGE_TO_CROP && resultCode == getActivity().RESULT_OK) {
            cropImage(data);
        } else if (requestCode == PICK_IMAGE_ONE && resultCode == getActivity().RESULT_OK) {
            createShape(data);
        } else if (requestCode == PICK_SHAPE && resultCode == getActivity().RESULT_OK) {
            addShape(data);
        }
    }

    /**
     * Keeps the whole Matisse result in urisToLoad and sends only the first uri to
     * LoadShapeActivity under PICK_SHAPE_MULTIPLE.
     */
    private void createShapeMultiple(Intent data) {
        isImageChoosing = true;
        urisToLoad = Matisse.obtainResult(data);
        if (urisToLoad.size() > 0) {
            Uri uri = urisToLoad.get(0);
            Intent intent = new Intent(getActivity(), LoadShapeActivity.class);
            intent.putExtra("uri", uri.toString());
            startActivityForResult(intent, PICK_SHAPE_MULTIPLE);
        }
    }

    /**
     * Sends the single picked photo to LoadShapeActivity, whose answer comes back as PICK_SHAPE to
     * addShape. isImageChoosing is set so a shaped photo alone is enough to save, and the local
     * urisToLoad shadows the field.
     */
    private void createShape(Intent data) {
        isImageChoosing = true;
        List<Uri> urisToLoad = Matisse.obtainResult(data);

        Intent intent = new Intent(getActivity(), LoadShapeActivity.class);

        if (urisToLoad.size() > 0) {
            Uri uri = urisToLoad.get(0);
            intent.putExtra("uri", uri.toString());
            startActivityForResult(intent, PICK_SHAPE);
        }
    }

    /**
     * Reads the shape name, photo uri and border colour that LoadShapeActivity returns;
     * Color.parseColor accepts forms such as "#RRGGBB" and throws on anything else.
     */
    private void addShape(Intent data) {
        String shape = data.getStringExtra("shape");
        String uriString = data.getStringExtra("uri");
        Uri uri = Uri.parse(uriString);

        String borderColorS = data.getStringExtra("borderColor");
        int color = Color.parseColor(borderColorS);
        setShape(uri, shape, color);

    }

    /**
     * Adds one shaped, draggable photo view on top of imageLayout. Sizes come from dp: a 200 dp
     * square box for most shapes, 240 by 160 dp for wide rectangles and 180 by 240 dp for tall
     * ones. A shape name not listed here adds nothing.
     */
    private void setShape(Uri uri, String shape, int borderColor) {
        int circle = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200, getResources().getDisplayMetrics()
        );
        int rectangle1Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, getResources().getDisplayMetrics()
        );
        int rectangle1Height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                160, getResources().getDisplayMetrics()
        );
        int rectangle2Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                180, getResources().getDisplayMetrics()
        );
        int rectangle2Height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, getResources().getDisplayMetrics()
        );
        // Half the screen size only fills the first layout params, which each branch then replaces
        // with fixed dp sizes, so the final size does not depend on the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int width = screenWidth / 2;
        int height = screenHeight / 2;
        ImageView shapeView = null;
        // Names are matched ignoring case; border widths are passed as plain numbers and differ
        // per shape, 16 for the circle and 24 for the rounded rectangles.
        if (shape.equalsIgnoreCase("circle")) {
            shapeView = new CircularImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((CircularImageView) shapeView).setBorderWidth(16);
            ((CircularImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("square")) {
            shapeView = new RoundedImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((RoundedImageView) shapeView).setRadius(25);
            ((RoundedImageView) shapeView).setBorderWidth(24);
            ((RoundedImageView) shapeView).setBorderColor(borderColor);
            ((RoundedImageView) shapeView).setSquare(true);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("heart")) {
            shapeView = new HeartImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((HeartImageView) shapeView).setBorderWidth(20);
            ((HeartImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("rectangle_w")) {
            shapeView = new RoundedImageView(getActivity());
            // Starting size of width by three quarters of width, replaced at once by the fixed 240
            // by 160 dp.
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, (
                    (int) (width * 0.75))));
            shapeView.getLayoutParams().width = rectangle1Width;
            shapeView.getLayoutParams().height = rectangle1Height;
            ((RoundedImageView) shapeView).setRadius(16);
            ((RoundedImageView) shapeView).setBorderWidth(24);
            ((RoundedImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("rectangle_h")) {
            shapeView = new RoundedImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width *
                    0.75)), width));
            shapeView.getLayoutParams().width = rectangle2Width;
            shapeView.getLayoutParams().height = rectangle2Height;
            ((RoundedImageView) shapeView).setRadius(16);
            ((RoundedImageView) shapeView).setBorderWidth(24);
            ((RoundedImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("pentagon")) {
            shapeView = new PentagonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((PentagonImageView) shapeView).setBorderWidth(12);
            ((PentagonImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("star")) {
            shapeView = new StarImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((StarImageView) shapeView).setBorderWidth(12);
            ((StarImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("hexagon")) {
            shapeView = new HexagonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((HexagonImageView) shapeView).setBorderWidth(12);
            ((HexagonImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("octogon")) {
            shapeView = new OctogonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((OctogonImageView) shapeView).setBorderWidth(12);
            ((OctogonImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("diamond")) {
            shapeView = new DiamondImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            shapeView.getLayoutParams().width = circle;
            shapeView.getLayoutParams().height = circle;
            ((DiamondImageView) shapeView).setBorderWidth(12);
            ((DiamondImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("rectangle")) {
            shapeView = new RoundedImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width *
                    0.75)), width));
            shapeView.getLayoutParams().width = rectangle2Width;
            shapeView.getLayoutParams().height = rectangle2Height;
            ((RoundedImageView) shapeView).setBorderWidth(24);
            ((RoundedImageView) shapeView).setBorderColor(borderColor);
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            loadShape(uri, shapeView);
        } else if (shape.equalsIgnoreCase("vertices_multiple")) {
            // Star-like polygon with 10 vertices; the 16 and 24 variants below differ only in
            // vertex count, and the concave variants pass true instead of false to
            // StarPolygonShape.
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(10);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, false));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);
            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("vertices_multiple2")) {
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(16);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, false));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("vertices_multiple3")) {
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(24);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, false));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("vertices_multiple_concave")) {
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(10);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, true));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("vertices_multiple_concave2")) {
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(16);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, true));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("vertices_multiple_concave3")) {
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(8, borderColor);
            polygonImageView.setCornerRadius(6);
            polygonImageView.setVertices(24);
            polygonImageView.setPolygonShape(new StarPolygonShape(0.8f, true));
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        } else if (shape.equalsIgnoreCase("hexagon_rotate90")) {
            // Six-sided PolygonImageView turned by 90 degrees, with no StarPolygonShape set.
            PolygonImageView polygonImageView = new PolygonImageView(getActivity());
            polygonImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            polygonImageView.getLayoutParams().width = circle;
            polygonImageView.getLayoutParams().height = circle;
            polygonImageView.addBorder(10, borderColor);
            polygonImageView.setRotationAngle(90);
            polygonImageView.setVertices(6);
            polygonImageView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(polygonImageView);

            loadShape(uri, polygonImageView);
        }
    }

    /**
     * Decodes the full photo only to learn its size, then has Picasso load it at a fifth per side,
     * so 3000 by 2000 becomes 600 by 400. On failure the stack trace is printed and the empty view
     * stays in the layout.
     */
    private void loadShape(Uri uri, ImageView imageView) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            Picasso.with(getActivity()).load(uri).
                    resize(bitmap.getWidth() / 5, bitmap.getHeight() / 5)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Finds the slot whose stored uri matches the returned one, ignoring case and taking the first
     * match; if none matches, imageToCrop keeps its last value. Then the crop starts.
     */
    private void cropImage(Intent data) {
        String uriString = data.getStringExtra("uri");
        if (uriString.equalsIgnoreCase(imgPhotoUri.toString())) {
            imageToCrop = 1;
        } else if (uriString.equalsIgnoreCase(imgPhotoUri2.toString())) {
            imageToCrop = 2;
        } else if (uriString.equalsIgnoreCase(imgPhotoUri3.toString())) {
            imageToCrop = 3;
        } else if (uriString.equalsIgnoreCase(imgPhotoUri4.toString())) {
            imageToCrop = 4;
        } else if (uriString.equalsIgnoreCase(imgPhotoUri5.toString())) {
            imageToCrop = 5;
        }
        Uri uri = Uri.parse(data.getStringExtra("uri"));
        beginCrop(uri);
    }

    /**
     * An index of 0 or more switches to that frame, and init reloads it with rotation and blur
     * reset; a missing extra gives -1 and changes nothing.
     */
    private void chooseFrame(Intent data) {
        int imageIndex = data.getIntExtra(EXTRA_FRAME_INDEX, -1);
        if (imageIndex >= 0) {
            currentIndex = imageIndex;
            init();
        }
    }


    /**
     * Text arrives already drawn as encoded image bytes in the "image" extra; it is decoded into a
     * plain draggable ImageView added on top of the collage.
     */
    private void createText(Intent data) {
        ImageView imageView = new ImageView(getActivity());
        byte[] byteArray = data.getByteArrayExtra("image");
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        imageView.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(imageView);
    }

    /**
     * Fills slots in the order Matisse returns uris, at most five, each shown at a third of its
     * size: 4000 by 3000 becomes 1333 by 1000 under integer division. A failed item prints its
     * error and leaves that slot unchanged while the loop goes on. The local list shadows the
     * field.
     */
    private void chooseMultipleImages(Intent data) {
        List<Uri> urisToLoad = Matisse.obtainResult(data);
        Bitmap bitmap = null;
        for (int i = 0; i < urisToLoad.size() && i < 5; i++) {
            Uri uri = urisToLoad.get(i);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                // Slot 1 has no flag of its own; isImageChoosing, set after each successful load,
                // stands for it.
                if (i == 0) {
                    Picasso.with(getActivity()).load(urisToLoad.get(i)).
                            resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                            .into(imgPhoto);
                    imgPhotoUri = urisToLoad.get(i);
                } else if (i == 1) {
                    Picasso.with(getActivity()).load(urisToLoad.get(i)).
                            resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                            .into(imgPhoto2);
                    imgPhotoUri2 = urisToLoad.get(i);
                    isImage2Choosing = true;
                } else if (i == 2) {
                    Picasso.with(getActivity()).load(urisToLoad.get(i)).
                            resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                            .into(imgPhoto3);
                    imgPhotoUri3 = urisToLoad.get(i);
                    isImage3Choosing = true;
                } else if (i == 3) {
                    Picasso.with(getActivity()).load(urisToLoad.get(i)).
                            resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                            .into(imgPhoto4);
                    imgPhotoUri4 = urisToLoad.get(i);
                    isImage4Choosing = true;
                } else if (i == 4) {
                    Picasso.with(getActivity()).load(urisToLoad.get(i)).
                            resize(bitmap.getWidth() / 3, bitmap.getHeight() / 3)
                            .into(imgPhoto5);
                    imgPhotoUri5 = urisToLoad.get(i);
                    isImage5Choosing = true;
                }

                isImageChoosing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one photo, resized by Utilities.getResizedImage, in the first slot and marks that a
     * photo is present; failures are printed and leave the slot unchanged.
     */
    private void chooseImage(Intent data) {
        Uri selectedImage = data.getData();
        try {
            Bitmap resizedImage = Utilities.getResizedImage(getActivity(), selectedImage, MAX_LOAD_IMAGE_SIZE);
            imgPhoto.setImageBitmap(resizedImage);
            isImageChoosing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The icon comes back as a drawable name in the "Icon" extra and is added as a draggable view;
     * getIdentifier gives 0 for a name with no drawable.
     */
    private void chooseIcon(Intent data) {
        ImageView imageView = new ImageView(getActivity());
        String iconName = data.getStringExtra("Icon");
        imageView.setImageResource(getActivity().getResources().getIdentifier(iconName,
                "drawable", getActivity().getPackageName()));

        imageView.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(imageView);
    }

    private void loadIcon() {
        Intent intent = new Intent(getActivity(), LoadIconActivity.class);
        startActivityForResult(intent, PICK_ICON);
    }

    private void loadText() {
        Intent intent = new Intent(getActivity(), LoadTextActivity.class);
        startActivityForResult(intent, PICK_TEXT);
    }


    /**
     * Steps back one frame, wrapping from the first to the last; with four frames, index 0 becomes
     * 3.
     */
    private void previousPhotoFrame() {

        if (currentIndex != 0) {
            currentIndex--;
        } else {
            currentIndex = framesList.size() - 1;
        }
        init();
    }

    /**
     * Steps forward one frame, wrapping from the last to the first; with length 4, index 3 becomes
     * 0.
     */
    private void nextPhotoFrame() {
        if (currentIndex != length - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        init();
    }

    /**
     * Snapshots imageLayout through its drawing cache before checking isImageChoosing. The cache
     * bitmap belongs to the view and onPostExecute destroys it after writing, so mergedImage must
     * not be used once the task ends.
     */
    private void save(boolean isSharing) {
        imageLayout.setDrawingCacheEnabled(true);
        imageLayout.buildDrawingCache();
        mergedImage = imageLayout.getDrawingCache();
        if (isImageChoosing) {
            new SaveImageTask(isSharing).execute();
        } else {
            showMessage("Please load an image before you can save or share.");
        }
    }

    /**
     * Builds a new long, vertically centred Toast each time around the shared toastView.
     */
    private void showMessage(String message) {
        toastText.setText(message);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Dismisses a dialog still showing from an unfinished save so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Writes mergedImage to storage off the main thread. onPreExecute shows the dialog,
     * doInBackground saves the file, and onPostExecute, back on the main thread, dismisses the
     * dialog and then shares the file or opens the photo list.
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {
        private boolean isSharing;
        private File file;

        public SaveImageTask(boolean isSharing) {
            this.isSharing = isSharing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Saving, please wait...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // file is kept on the task so onPostExecute can share it.
            file = Utilities.saveImage(getActivity(), mergedImage, SAVE_DIRECTORY);
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checked because onDestroy may have dismissed the dialog and set it to null already.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            imageLayout.destroyDrawingCache();
            // A fragment left during the save has no activity to go on from; the file is saved.
            if (!isAdded()) {
                return;
            }
            if (isSharing) {
                Uri uri = Uri.fromFile(file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            } else {
                // Joins every saved file name with commas and strips the trailing one, so
                // ["a.png", "b.png"] becomes "a.png,b.png".
                ArrayList<String> listPhotos = Utilities.getListFiles(getActivity(), SAVE_DIRECTORY);
                Intent intent = new Intent(getActivity(), MyPhotoActivity.class);
                String extra = "";
                for (int i = 0; i < listPhotos.size(); i++) {
                    extra += listPhotos.get(i) + ",";
                }
                if (extra != "") {
                    if (extra.charAt(extra.length() - 1) == ',') {
                        extra = extra.substring(0, extra.length() - 1);
                    }
                }
                intent.putExtra("com.utilities.mortgagecalculator.extra_photos", extra);
                // When the folder has any files, the first in the list is passed as the photo to
                // show.
                if (listPhotos != null && listPhotos.size() != 0) {
                    intent.putExtra("com.utilities.mortgagecalculator.my_photo", listPhotos.get(0));
                }
                intent.putExtra("com.utilities.mortgagecalculator.show_like", true);
                startActivity(intent);
            }
        }
    }

}
