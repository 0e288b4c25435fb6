/*
 * Builds a photo collage on screen: the user picks images, each is placed as a movable view inside
 * imageLayout, and the finished layout can be saved or shared. onCreate opens the Matisse image
 * picker at once, and every result from that picker or from the icon, text, frame and shape
 * activities comes back through onActivityResult, which hands it to a builder method that adds
 * views to imageLayout. The frame drawable names come from a comma-separated intent extra;
 * currentIndex selects one of them, both for the frame laid over each new photo and for the
 * background bitmap that blur and rotate change. redoLayout sizes imageLayout from the full-screen
 * flag, the accumulated rotation and the orientation flag. Saving captures imageLayout's drawing
 * cache into mergedImage and passes it to SaveImageTask, which writes the file off the UI thread
 * and then either shares it or opens MyPhotoActivity.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.commit451.nativestackblur.NativeStackBlur;
import com.squareup.picasso.Picasso;
import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.colorpicker2.ColorPickerDialog;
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

/**
 * All collage state lives in the fields below, and the views those fields hold must exist before
 * any button or activity result touches them, so everything past onCreate depends on onCreateView
 * having run.
 */
public class MultiFramesCollageMakerFragment extends Fragment {
    /**
     * Intent extra that holds the comma-separated frame drawable names; onCreateView splits it
     * into framesList.
     */
    public static final String EXTRA_FRAMES = "com.utilities.mortgagecalculator.extra_frames";
    /**
     * Extra returned by the frame picker, read in chooseFrame; a missing value reads as -1 and is
     * ignored there.
     */
    public static final String EXTRA_FRAME_INDEX = "com.utilities.mortgagecalculator.extra_frame_index";
    /**
     * Intent extra naming the frame to start on; onCreateView looks it up in framesList to set
     * currentIndex.
     */
    public static final String IMAGE_NAME = "com.utilities.mortgagecalculator.image_name";
    /**
     * Folder name given to Utilities.saveImage when writing and to Utilities.getListFiles when
     * listing saved photos afterwards.
     */
    public static final String SAVE_DIRECTORY = "CollageMakerPhotoCollage";
    /**
     * Created in onCreate from the application context and used in setFrameImage to show the frame
     * drawable over each photo.
     */
    public ImageLoader imageLoader;
    public static final int MAX_LOAD_IMAGE_SIZE = 1000;
    public static final int MAX_SAVED_IMAGE_SIZE = 1000;
    /**
     * Request codes that onActivityResult switches on; PICK_IMAGE and PICK_IMAGE_TO_CROP have
     * cases that do nothing.
     */
    public static final int PICK_ICON = 1;
    public static final int PICK_IMAGE = 0;
    public static final int PICK_TEXT = 2;
    public static final int PICK_FRAME = 3;
    public static final int PICK_IMAGE_TO_CROP = 4;
    public static final int PICK_IMAGE_ONE = 5;
    public static final int PICK_SHAPE = 6;
    public static final int PICK_SHAPE_MULTIPLE = 7;
    /**
     * Degrees added on each rotate tap; redoLayout also divides rotateDegree by this to count
     * quarter turns.
     */
    public static final int ROTATE_BACKGROUND_DEGREE = 90;
    /**
     * Request code passed to Matisse in loadImage; the picked images arrive in
     * setMultipleImageFrames.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Running total of rotation that is never wrapped, so five taps give 450; only the parity of
     * the quarter-turn count matters to redoLayout, and the full value goes to the bitmap
     * rotation.
     */
    private int rotateDegree;
    /**
     * True while the blurred bitmap is the one shown; blur toggles it and rotate reads it to
     * rotate the matching bitmap.
     */
    private boolean isBlur;
    /**
     * Set once any photo view has been added; save refuses to run until then.
     */
    private boolean isImageChoosing;
    /**
     * The blurred copy is computed once per frame; init clears this so a new frame gets a new
     * blur.
     */
    private boolean isBlurInit;
    /**
     * Guards bitmapInit so the frame drawable is decoded only once until init clears the flag.
     */
    private boolean isBitMapInit;
    /**
     * Combined in redoLayout with isRotated to choose between the portrait and landscape box
     * sizes.
     */
    private boolean isVerticalBackground;
    private String backgroundName;
    /**
     * init sets this to true, so each frame starts with imageLayout filling the screen below the
     * menu.
     */
    private boolean isFullScreen;
    private boolean isRotated;
    /**
     * Pixel sizes of the non-full-screen box, converted from dp in onCreateView and read by
     * redoLayout.
     */
    private int imageLayoutDefaultWidth;
    private int imageLayoutDefaultHeight;
    private int imageLayoutDefaultWidthVertical;
    private int imageLayoutDefaultHeightVertical;
    /**
     * Bitmap from imageLayout's drawing cache, set in save and written by SaveImageTask on a
     * background thread.
     */
    private Bitmap mergedImage;
    /**
     * Custom toast layout inflated once in onCreateView and reused by every showMessage call.
     */
    private View toastView;
    private TextView toastText;
    /**
     * Decoded drawable for framesList[currentIndex]; bitmapInit recycles the previous one before
     * decoding again.
     */
    private Bitmap bitmapBackground;
    /**
     * Blurred version of bitmapBackground at the same size, built in blur.
     */
    private Bitmap bitmapBackgroundBlur;
    private RelativeLayout imgHolder;
    private RelativeLayout menuLayout;
    /**
     * Progress dialog created in SaveImageTask.onPreExecute and dismissed in onPostExecute, or in
     * onDestroy if the fragment goes first.
     */
    private ProgressDialog pDialog;
    private ImageView imgBackground;
    /**
     * Container for every photo, frame, shape, icon and text view; its drawing cache is what gets
     * saved.
     */
    private RelativeLayout imageLayout;
    private ImageView imgShape;
    private ImageView imgFill;
    private ImageView imgAddIcon;
    private ImageView imgRotate;
    private ImageView imgFullScreen;
    private ImageView imgSave;
    private ImageView imgMore;
    private ImageView imgAddText;
    private ImageView imgBlur;
    /**
     * Position in framesList of the active frame, used for the background bitmap and for the frame
     * over newly added photos.
     */
    private int currentIndex;
    private BitmapDrawable drawable;
    /**
     * Fixed-size list from Arrays.asList; it can be read and indexed but not added to or removed
     * from.
     */
    private List<String> framesList;
    private String frames;
    /**
     * Number of frames, cached after splitting; nextPhotoFrame wraps at this count.
     */
    private int length;
    /**
     * Background color as a "#RRGGBB" string, first read from preferences and later replaced by
     * the color picker.
     */
    private String bodyColor;
    private ImageView imgFrame;
    private int textCount;
    private  int iconCount;
    private int cropCount;
    private ImageView imgNext;
    private int imageToCrop;
    private ImageView imgCrop;
    /**
     * Uris from the most recent Matisse result; addMultipleImages reuses them, so a Matisse result
     * must come before a PICK_SHAPE_MULTIPLE result.
     */
    private List<Uri> urisToLoad;
    private ImageView imgShare;

    /**
     * Resets the counters and starts the image picker before any view exists; the picked images
     * come back later through onActivityResult under REQUEST_CODE_CHOOSE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        imageLoader = new ImageLoader(getActivity().getApplicationContext());
        iconCount = 0;
        textCount = 0;
        imageToCrop  = 1;
        // Starting the picker here means the user chooses photos as soon as the screen opens,
        // before touching any button.
        loadImage();
    }

    /**
     * Reads the theme colors, finds the views, parses the frame list, wires each button to its
     * method, then calls init and setBackgroundColor, which both need imageLayout and
     * imgBackground to be found first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_multi_frames_collage_maker, container, false);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.menuLayout);
        // Retrieve saved preferences
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Preference values fall back to string resources; Color.parseColor throws
        // IllegalArgumentException if either stored string is not a valid color.
        String topMenuColor = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getActivity().getApplicationContext().getResources().getString(R.string.default_top_menu));
        bodyColor = sharedPref.getString("com.utilities.mortgagecalculator.theme_color_body", getActivity().getApplicationContext().getResources().getString(R.string.default_body_color));
        // Initialize
        menuLayout.setBackgroundColor(Color.parseColor(topMenuColor));
        // Disable toolbar
        ((MultiFramesCollageMakerActivity) getActivity()).disableToolbar();
        // Retrieve value from intent
        backgroundName = getActivity().getIntent().getStringExtra(IMAGE_NAME);
        // Create image holder
        imgBackground = (ImageView) rootView.findViewById(R.id.imgBackground);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
        // Set layout parameters
        imageLayoutDefaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,getResources().getDisplayMetrics());
        imageLayoutDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,getResources().getDisplayMetrics());
        imageLayoutDefaultWidthVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340,getResources().getDisplayMetrics());
        imageLayoutDefaultHeightVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 550,getResources().getDisplayMetrics());
        // Create buttons
        imgFill = (ImageView) rootView.findViewById(R.id.imgFill);
        imgAddIcon = (ImageView) rootView.findViewById(R.id.imgAddIcon);
        imgRotate = (ImageView) rootView.findViewById(R.id.imgRotate);
        imgFullScreen = (ImageView) rootView.findViewById(R.id.imgFullScreen);
        imgSave = (ImageView) rootView.findViewById(R.id.imgSave);
        imgShape = (ImageView) rootView.findViewById(R.id.imgShape);
        imgMore = (ImageView) rootView.findViewById(R.id.imgMore);
        imgCrop = (ImageView) rootView.findViewById(R.id.imgCrop);
        imgNext = (ImageView) rootView.findViewById(R.id.imgNext);
        imgBlur = (ImageView) rootView.findViewById(R.id.imgBlur);
        imgShare = (ImageView) rootView.findViewById(R.id.imgShare);
        imgAddText = (ImageView) rootView.findViewById(R.id.imgAddText);
        isImageChoosing = false;

        // Custom toast view
        LayoutInflater inflater1 = getActivity().getLayoutInflater();
        // The toast layout uses the toast_layout_root view from rootView as its parent, and the
        // result is kept for showMessage.
        toastView = inflater1.inflate(R.layout.toast, (ViewGroup) rootView.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastView.findViewById(R.id.toastText);

        // Comma separated list of frame names
        frames = getActivity().getIntent().getStringExtra(EXTRA_FRAMES);

        // Splitting "a,b,c" gives three names; a null extra makes split throw
        // NullPointerException.
        framesList = Arrays.asList(frames.split(","));
        length = framesList.size();

        // Start with the chosen frame, or the first one when none is given
        if (backgroundName == null || backgroundName.isEmpty()) {
            currentIndex = 0;
        } else {
            // indexOf returns the first match, so "b" in [a, b, c] gives 1, and a name that is not
            // in the list gives -1.
            currentIndex = framesList.indexOf(backgroundName);
        }

        // Each toolbar button only delegates to a method below; save and share both go to save,
        // differing only in the flag.
        imgFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundColor();
            }
        });

        imgAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadText();
            }
        });

        imgAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIcon();
            }
        });

        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(ROTATE_BACKGROUND_DEGREE);
            }
        });

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPhotoFrame();
            }
        });

        imgBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blur();
            }
        });

        imgFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenOnOff();
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(false);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(true);
            }
        });

        imgShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFrame();
            }
        });


        // Initialization
        init();

        // Set
        setBackgroundColor();


        return rootView;
    }

    /**
     * Opens a color picker that starts at the current bodyColor and repaints the gradient on each
     * change.
     */
    private void changeBackgroundColor() {
        int initialColor = Color.parseColor(bodyColor);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), initialColor);
        // The callback masks off alpha before formatting, so 0xFF3366CC becomes "#3366CC", the
        // form Color.parseColor and setBackgroundColor expect.
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Change body color
                bodyColor = String.format("#%06X", (0xFFFFFF & color));
                // Update the background with new color
                setBackgroundColor();
            }
        });
        // Show color picker
        colorPickerDialog.show();
    }

    /**
     * Opens LoadFrameActivity with "frames_array" set to "multiple"; its result returns under
     * PICK_FRAME and goes to chooseFrame followed by loadImage.
     */
    private void loadFrame(){
        Intent pickIntent = new Intent(getActivity(), LoadFrameActivity.class);
        pickIntent.putExtra("frames_array", "multiple");
        // Launch frame picker
        startActivityForResult(pickIntent, PICK_FRAME);
    }

    /**
     * Lets the user select up to ten images, with no selection numbers and Picasso as the
     * thumbnail engine; the list comes back under request code 23.
     */
    private void loadImage(){
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .maxSelectable(10)
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Resets the per-frame state so the next blur or rotate decodes the current frame afresh and
     * starts unrotated in full screen; called from onCreateView and by frame navigation.
     */
    public void init() {
        // Variable
        isBlur = false;
        isBlurInit = false;
        isBitMapInit = false;
        rotateDegree = 0;
        cropCount = 0;
        isFullScreen = true;
        // Layout
        redoLayout();
    }

    /**
     * Draws a three-stop top-to-bottom gradient from bodyColor followed by the values
     * Utilities.getBrightness returns for factors 1.4 and 1.1; it is set as the background, so any
     * bitmap set as the image draws over it.
     */
    private void setBackgroundColor() {
        GradientDrawable backgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.parseColor(bodyColor),
                        Utilities.getBrightness(bodyColor, 1.4),
                        Utilities.getBrightness(bodyColor, 1.1)
                }
        );

        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imgBackground.setBackgroundDrawable(backgroundGradient);
        } else {
            imgBackground.setBackground(backgroundGradient);
        }
    }

    /**
     * Decodes the drawable named by framesList[currentIndex], looked up by name, only when no
     * bitmap is marked current, so blur and rotate share one decode per frame.
     */
    private void bitmapInit() {
        if (!isBitMapInit) {
            if (bitmapBackground != null) {
                // Frees the old bitmap's pixels before replacing it, so only one decoded frame
                // background is held at a time.
                bitmapBackground.recycle();
                bitmapBackground = null;
            }
            bitmapBackground = BitmapFactory.decodeResource(getResources(), getActivity().getResources().getIdentifier(framesList.get(currentIndex), "drawable", getActivity().getPackageName()));
            isBitMapInit = true;
        }
    }

    /**
     * Sets isRotated from the quarter-turn parity, e.g. 270 / 90 = 3 is odd, so rotated, while 180
     * / 90 = 2 is not; it then resizes imageLayout.
     */
    private void redoLayout() {
        if ((rotateDegree / ROTATE_BACKGROUND_DEGREE) % 2 == 0) {
            isRotated = false;
        } else {
            isRotated = true;
        }

        // Full screen fills the parent below the menu and ignores orientation.
        if (isFullScreen) {
            imageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.menuLayout);
        } else {
            // Effectively an exclusive or: a vertical background that is not rotated, or a
            // horizontal one turned a quarter, uses the tall 340dp by 550dp box.
            if ((isVerticalBackground && !isRotated) || (!isVerticalBackground && isRotated)) {
                imageLayout.getLayoutParams().width = imageLayoutDefaultWidthVertical;
                imageLayout.getLayoutParams().height = imageLayoutDefaultHeightVertical;
                ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.menuLayout);
            } else {
                imageLayout.getLayoutParams().width = imageLayoutDefaultWidth;
                imageLayout.getLayoutParams().height = imageLayoutDefaultHeight;
                ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }
        }
        // The layout params are changed in place, so a new layout pass has to be requested for the
        // change to show.
        imageLayout.requestLayout();
    }

    /**
     * Toggles the background between the plain and blurred frame bitmap, keeping the current
     * rotation; the blurred copy is made on the first call after init.
     */
    private void blur() {
        bitmapInit();
        if (!isBlurInit) {
            // Blur a downscaled copy, then scale it back up
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackground, bitmapBackground.getWidth() / 5, bitmapBackground.getHeight() / 5, true);
            bitmapBackgroundBlur = NativeStackBlur.process(bitmapBackgroundBlur, 3);
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackgroundBlur, bitmapBackground.getWidth(), bitmapBackground.getHeight(), true);
            isBlurInit = true;
        }
        // Both branches rotate by the running total, so toggling blur never undoes a rotation
        // already applied.
        if (isBlur) {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackground, rotateDegree));
            isBlur = false;
        } else {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackgroundBlur, rotateDegree));
            isBlur = true;
        }
    }

    /**
     * Adds the step to the running angle, rotates whichever bitmap is showing by the full total,
     * not just the new step, and then resizes the box for the new orientation.
     */
    private void rotate(int degree) {
        rotateDegree += degree;
        bitmapInit();
        Bitmap bitmapRotate;
        if (isBlur) {
            bitmapRotate = Utilities.rotateBitmap(bitmapBackgroundBlur, rotateDegree);
        } else {
            bitmapRotate = Utilities.rotateBitmap(bitmapBackground, rotateDegree);
        }
        imgBackground.setImageBitmap(bitmapRotate);
        // Layout
        redoLayout();
    }

    /**
     * Flips between full screen and the fixed-size box; redoLayout applies the change.
     */
    private void fullScreenOnOff() {
        isFullScreen = !isFullScreen;
        // Layout
        redoLayout();
    }

    /**
     * Routes each returned result to its builder method; apart from the two empty cases, a result
     * that is not RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturned) {
        super.onActivityResult(requestCode, resultCode, imageReturned);

        switch (requestCode) {
            // Add imageview icon
            case PICK_ICON:
                if (resultCode == Activity.RESULT_OK) {
                    chooseIcon(imageReturned);
                }
                break;

            // Nothing to do
            case PICK_IMAGE:
                break;

            // Create text on imageview
            case PICK_TEXT:
                if (resultCode == Activity.RESULT_OK) {
                    createText(imageReturned);
                }
                break;

            // Choose photo frame
            case PICK_FRAME:
                if (resultCode == Activity.RESULT_OK) {
                    chooseFrame(imageReturned);
                    // After a new frame is chosen the picker reopens, so the photos chosen next
                    // get that frame; views already added keep theirs.
                    loadImage();
                }
                break;

            // Nothing to do
            case PICK_IMAGE_TO_CROP:
                break;

            case PICK_IMAGE_ONE:
                if (resultCode == Activity.RESULT_OK) {
                    createShape(imageReturned);
                }
                break;

            case PICK_SHAPE:
                if (resultCode == Activity.RESULT_OK) {
                    addShape(imageReturned);
                }
                break;

            case PICK_SHAPE_MULTIPLE:
                if (resultCode == Activity.RESULT_OK) {
                    addMultipleImages(imageReturned);
                }
                break;

            case REQUEST_CODE_CHOOSE:
                if (resultCode == Activity.RESULT_OK) {
                    setMultipleImageFrames(imageReturned);
                }
                break;

        }
    }

    /**
     * Saves the picked uris for later reuse by addMultipleImages, then adds a photo and frame pair
     * for each, all using the current frame.
     */
    private void setMultipleImageFrames(Intent data) {
        urisToLoad = Matisse.obtainResult(data);

        // At most 20 images are placed
        for (int i = 0; i < urisToLoad.size() && i < 20; ++i){
            setFrameImage(urisToLoad.get(i), currentIndex);
        }
    }

    /**
     * Adds two separate views for one image: the photo first and then the frame, so the frame is
     * added later and drawn above the photo; each view gets its own MultiTouchListener.
     */
    public void setFrameImage(Uri imageReturnedUri, int frameIndex){

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,getResources().getDisplayMetrics());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthParent = outMetrics.widthPixels;
        int heightParent = outMetrics.heightPixels;

        // Add selected photo
        ImageView photoView = new ImageView(getActivity());
        // The half-screen size set here is overwritten just below by the 200dp square, e.g. 600 by
        // 600 pixels at density 3.0.
        photoView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
        photoView.getLayoutParams().width = width;
        photoView.getLayoutParams().height = width;
        // Set listener
        photoView.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(photoView);
        // Load image
        loadShape(imageReturnedUri, photoView);

        // Add frame on top of the photo
        ImageView frameView = new ImageView(getActivity());
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
        frameView.getLayoutParams().width = width;
        frameView.getLayoutParams().height = width;
        // Set listener
        frameView.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(frameView);
        // Load frame
        imageLoader.DisplayImage(String.valueOf(getActivity().getResources().getIdentifier(framesList.get(frameIndex), "drawable", getActivity().getPackageName())), frameView);


        // Marks that the collage now has content, which save checks.
        isImageChoosing = true;

    }

    /**
     * Takes only the first uri from a Matisse result and sends it as a string to
     * LoadShapeActivity; an empty result opens nothing, though the save flag is already set.
     */
    private void createShape(Intent data) {
        isImageChoosing = true;
        List<Uri> uris = Matisse.obtainResult(data);

        if(uris.size() > 0){
            Uri uri = uris.get(0);
            Intent pickShapeIntent = new Intent(getActivity(), LoadShapeActivity.class);
            pickShapeIntent.putExtra("uri", uri.toString());
            // Launch shape picker
            startActivityForResult(pickShapeIntent, PICK_SHAPE);

        }
    }

    /**
     * Reads the shape name, image uri and border color string returned by the shape picker;
     * Color.parseColor throws if the color string is malformed.
     */
    private void addShape(Intent data){
        String shape = data.getStringExtra("shape");
        Uri imageReturnUri = Uri.parse(data.getStringExtra("uri"));
        int borderColor = Color.parseColor(data.getStringExtra("borderColor"));
        setShape(imageReturnUri, shape, borderColor);
    }

    /**
     * Compares the shape name case-insensitively against a fixed set and builds the matching view
     * with its own border, radius and size; a name that matches none adds nothing.
     */
    private void setShape(Uri imageReturnedUri, String shape, int borderColor){

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,getResources().getDisplayMetrics());

        int widthLandscape = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,getResources().getDisplayMetrics());
        int heightLandscape = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,getResources().getDisplayMetrics());
        int widthPortrait = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,getResources().getDisplayMetrics());
        int heightPortrait = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,getResources().getDisplayMetrics());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthParent = outMetrics.widthPixels;
        int heightParent = outMetrics.heightPixels;

        // Circle, square, heart, pentagon, star, hexagon, octogon and diamond views are all 200dp
        // squares and differ only in class and border width.
        if (shape.equalsIgnoreCase("circle"))
        {
            // Add circular frame
            CircularImageView shapeView = new CircularImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(16);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("square"))
        {
            // Add square frame
            RoundedImageView shapeView = new RoundedImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setRadius(25);
            shapeView.setBorderWidth(24);
            shapeView.setBorderColor(borderColor);
            shapeView.setSquare(true);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);


        }
        else if (shape.equalsIgnoreCase("heart"))
        {
            // Add heart frame
            HeartImageView shapeView = new HeartImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(20);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("rectangle_w"))
        {
            // Add landscape rectangle frame
            RoundedImageView shapeView = new RoundedImageView(getActivity());
            // The initial 4:3 params are replaced by a 240dp by 160dp landscape box, e.g. 480 by
            // 320 pixels at density 2.0.
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, (int) (0.75 * (widthParent / 2))));
            shapeView.getLayoutParams().width = widthLandscape;
            shapeView.getLayoutParams().height = heightLandscape;
            shapeView.setRadius(16);
            shapeView.setBorderWidth(24);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("rectangle_h"))
        {
            // Add portrait rectangle frame
            RoundedImageView shapeView = new RoundedImageView(getActivity());
            // Portrait variant: 180dp wide and 240dp tall with the same rounding and border as the
            // landscape one.
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams((int) (0.75 * (widthParent / 2)), widthParent / 2));
            shapeView.getLayoutParams().width = widthPortrait;
            shapeView.getLayoutParams().height = heightPortrait;
            shapeView.setRadius(16);
            shapeView.setBorderWidth(24);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("pentagon"))
        {
            // Add pentagon frame
            PentagonImageView shapeView = new PentagonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(12);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("star"))
        {
            // Add star frame
            StarImageView shapeView = new StarImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(12);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("hexagon"))
        {
            // Add hexagon frame
            HexagonImageView shapeView = new HexagonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(12);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("octogon"))
        {
            // Add octagon frame
            OctogonImageView shapeView = new OctogonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(12);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);

        }
        else if (shape.equalsIgnoreCase("diamond"))
        {
            // Add diamond frame
            DiamondImageView shapeView = new DiamondImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.setBorderWidth(12);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("rectangle"))
        {
            // Add rectangle frame without rounded corners
            RoundedImageView shapeView = new RoundedImageView(getActivity());
            // Same 180dp by 240dp size as rectangle_h but with no setRadius call, so the corner
            // radius stays at the view's default.
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams((int) (0.75 * (widthParent / 2)), widthParent / 2));
            shapeView.getLayoutParams().width = widthPortrait;
            shapeView.getLayoutParams().height = heightPortrait;
            shapeView.setBorderWidth(24);
            shapeView.setBorderColor(borderColor);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("vertices_multiple"))
        {
            // Star polygon with 10 vertices and a 0.8 shape ratio; the next two branches differ
            // only in having 16 and 24 vertices.
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(10);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, false));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("vertices_multiple2"))
        {
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(16);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, false));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("vertices_multiple3"))
        {
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(24);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, false));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
        else if (shape.equalsIgnoreCase("vertices_multiple_concave"))
        {
            // Same three vertex counts as above, but StarPolygonShape gets true as its second
            // argument.
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(10);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, true));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);

        }
        else if (shape.equalsIgnoreCase("vertices_multiple_concave2"))
        {
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(16);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, true));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);

        }
        else if (shape.equalsIgnoreCase("vertices_multiple_concave3"))
        {
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(8, borderColor);
            shapeView.setCornerRadius(6);
            shapeView.setVertices(24);
            shapeView.setPolygonShape(new StarPolygonShape(0.8f, true));
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);

        }
        else if (shape.equalsIgnoreCase("hexagon_rotate90"))
        {
            // A plain six-vertex polygon turned 90 degrees, with a 10 pixel border and no corner
            // radius.
            PolygonImageView shapeView = new PolygonImageView(getActivity());
            shapeView.setLayoutParams(new RelativeLayout.LayoutParams(widthParent / 2, heightParent / 2));
            shapeView.getLayoutParams().width = width;
            shapeView.getLayoutParams().height = width;
            shapeView.addBorder(10, borderColor);
            shapeView.setRotationAngle(90f);
            shapeView.setVertices(6);
            // Set listener
            shapeView.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shapeView);
            // Load image
            loadShape(imageReturnedUri, shapeView);
        }
    }

    /**
     * Decodes the whole image once, on the calling thread, only to learn its size, then has
     * Picasso load it at a fifth of each side, e.g. 4000x3000 becomes 800x600.
     */
    private void loadShape(Uri imageReturnedUri, ImageView imageView){
        try
        {
            // Decode once to know the original size, then load at a fifth of it
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageReturnedUri);
            Picasso.with(getActivity())
                    .load(imageReturnedUri)
                    .resize(bitmap.getWidth() / 5, bitmap.getHeight() / 5)
                    .into(imageView);
        }
        catch (Exception e)
        {
            // Any failure, such as an unreadable uri, is only printed, and the view that was
            // already added stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Only a non-negative index replaces currentIndex; the background bitmap and existing views
     * are left as they are.
     */
    private void chooseFrame(Intent data){
        int frameIndex = data.getIntExtra(EXTRA_FRAME_INDEX, -1);

        if (frameIndex >= 0) {
            currentIndex = frameIndex;
        }
    }

    /**
     * Decodes the PNG or other bitmap bytes sent back under "image" into a new view that takes its
     * intrinsic size; the extra must be present or byteArray.length throws.
     */
    private void createText(Intent imageReturnedIntent) {
        ImageView textHolder = new ImageView(getActivity());
        byte[] byteArray = imageReturnedIntent.getByteArrayExtra("image");
        textHolder.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        // Set listener
        textHolder.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(textHolder);
    }

    /**
     * Applies the one shape and border color from the picker to every uri from the last Matisse
     * result, up to 20 of them.
     */
    private void addMultipleImages(Intent imageReturnedIntent) {

        String shape = imageReturnedIntent.getStringExtra("shape");
        String borderColor = imageReturnedIntent.getStringExtra("borderColor");

        // At most 20 images are placed
        for (int i = 0; i < urisToLoad.size() && i < 20; ++i){
            setShape(urisToLoad.get(i), shape, Color.parseColor(borderColor));
        }
    }

    /**
     * Looks up the drawable named in the "Icon" extra by name and adds it as a new view.
     */
    private void chooseIcon(Intent imageReturnedIntent) {
        ImageView iconHolder = new ImageView(getActivity());
        String iconName = imageReturnedIntent.getStringExtra("Icon");

        iconHolder.setImageResource(getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        // Set listener
        iconHolder.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(iconHolder);
    }

    /**
     * Opens the icon picker; the chosen icon name returns under PICK_ICON.
     */
    private void loadIcon() {
        Intent pickIntent = new Intent(getActivity(), LoadIconActivity.class);
        // Launch icon picker
        startActivityForResult(pickIntent, PICK_ICON);
    }

    /**
     * Opens the text editor, which returns the rendered text as image bytes under PICK_TEXT.
     */
    private void loadText() {
        Intent pickIntent = new Intent(getActivity(), LoadTextActivity.class);
        // Launch text editor
        startActivityForResult(pickIntent, PICK_TEXT);
    }
    
    /**
     * Steps back one frame and wraps, e.g. index 0 in a list of 3 becomes 2, then resets state
     * through init.
     */
    private void previousPhotoFrame() {
        // Update index
        if (currentIndex == 0) currentIndex = framesList.size() - 1;
        else currentIndex--;
        // Initialization
        init();
    }

    /**
     * Steps forward and wraps, e.g. index 2 with length 3 becomes 0; init then clears the cached
     * bitmaps so the new frame is decoded on the next use.
     */
    private void nextPhotoFrame() {
        // Update index
        if (currentIndex == length - 1) currentIndex = 0;
        else currentIndex++;
        // Initialization
        init();
    }

    /**
     * Captures imageLayout's drawing cache before checking the flag; the cache bitmap stays owned
     * by the view until onPostExecute destroys it, so it has to stay alive while the background
     * save reads it.
     */
    private void save(boolean isSharing) {
        imageLayout.setDrawingCacheEnabled(true);
        imageLayout.buildDrawingCache();
        mergedImage = imageLayout.getDrawingCache();

        if(isImageChoosing){
            new SaveImageTask(isSharing).execute();
        } else{
            showMessage("Please load an image before you can save or share.");
        }
    }

    /**
     * Shows a long, vertically centered toast using the shared custom view with its text replaced.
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
     * Dismisses a save dialog that is still showing, so its window is not left attached after the
     * fragment is destroyed.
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
     * onPreExecute shows the dialog on the UI thread, doInBackground writes mergedImage through
     * Utilities.saveImage, and onPostExecute closes the dialog, frees the cache and continues to
     * sharing or the gallery screen.
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {

        /**
         * Chooses between the share intent and MyPhotoActivity once the file has been written.
         */
        private boolean isSharing;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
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
        protected String doInBackground(String... aurl) {
            // Writes the captured bitmap into SAVE_DIRECTORY and keeps the returned file for the
            // sharing branch.
            file = Utilities.saveImage(getActivity(), mergedImage, SAVE_DIRECTORY);
            // The result string is not used by onPostExecute.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Releases the drawing cache built in save, now that the file has been written.
            imageLayout.destroyDrawingCache();
            // A fragment left during the save has no activity to go on from; the file is saved.
            if (!isAdded()) {
                return;
            }
            if(isSharing){
                Uri screenshotUri = Uri.fromFile(file);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(sharingIntent);
            }
            else{

                // Lists the saved files and joins them with commas, e.g. [a, b] builds "a,b," and
                // the trailing comma is then cut to give "a,b".
                ArrayList<String> photos = Utilities.getListFiles(getActivity(), SAVE_DIRECTORY);

                Intent myPhotoIntent = new Intent(getActivity(), MyPhotoActivity.class);
                // Join saved photo paths with commas
                String photoList = "";
                for (int i = 0; i < photos.size(); i++) {
                    photoList += photos.get(i) + ",";
                }
                if (photoList != "") {
                    // Drop the trailing comma
                    if (photoList.charAt(photoList.length() - 1) == ','){
                        photoList = photoList.substring(0, photoList.length() - 1);
                    }
                }
                myPhotoIntent.putExtra("com.utilities.mortgagecalculator.extra_photos", photoList);
                // The first listed file is sent as the photo to open; get(0) throws
                // IndexOutOfBoundsException if the list is empty.
                myPhotoIntent.putExtra("com.utilities.mortgagecalculator.my_photo", photos.get(0));
                myPhotoIntent.putExtra("com.utilities.mortgagecalculator.show_like", true);
                startActivity(myPhotoIntent);
            }


        }
    }

}
