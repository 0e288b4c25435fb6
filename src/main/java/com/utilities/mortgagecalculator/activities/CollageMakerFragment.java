/*
 * Runs a collage editor: a background frame drawable, picked from a comma-separated list in the
 * launching intent, shows over a gradient built from a stored body colour, and the user drops
 * draggable shaped photos, icons and text images on top. Photo picks go through the Matisse picker
 * and then LoadShapeActivity; each child activity answers through onActivityResult, which
 * dispatches on the request code to methods that build views and add them to imageLayout. init,
 * rotate, blur and redoLayout share the background state (currentIndex, rotateDegree, isBlur,
 * isFullScreen and the cached bitmaps), and init resets that state whenever the frame changes.
 * Saving snapshots imageLayout's drawing cache and writes it on a background task, then opens
 * either the share sheet or the saved-photo list.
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
import java.util.Arrays;
import java.util.List;

public class CollageMakerFragment extends Fragment {
    /**
     * Created in onCreate on the application context; init uses it to show the current frame
     * drawable in imgBackground.
     */
    public ImageLoader imageLoader;
    private RelativeLayout menuLayout;
    private ImageView imgBackground, imgFill, imgAddIcon, imgRotate, imgNext, imgBlur, imgFullScreen, imgSave,
            imgShare, imgShape, imgMore, imgCrop, imgFrame, imgGallery;
    private RelativeLayout imgHolder;
    private RelativeLayout imageLayout;

    /**
     * bodyColor is a colour string that Color.parseColor must accept: first the stored preference,
     * later "#RRGGBB" from the picker. frames is the raw comma-separated list of drawable names
     * from the intent.
     */
    private String bodyColor, frames;
    private List<String> framesList;
    /**
     * Holds every URI from the multi-pick between createShapeMultiple and addMultipleImages. The
     * shape activity's result carries only the shape settings, so the list must outlive that round
     * trip.
     */
    private List<Uri> urisToLoad;
    private View toastView;
    private TextView toastText;
    private BitmapDrawable drawable;
    /**
     * Bitmap from imageLayout's drawing cache, set in save and read by SaveImageTask on its worker
     * thread.
     */
    private Bitmap mergedImage;

    /**
     * Request codes that onActivityResult dispatches on. REQUEST_CODE_CHOOSE is the Matisse
     * picker; results for PICK_IMAGE and PICK_IMAGE_TO_CROP are accepted and ignored.
     */
    public static final int PICK_ICON = 1, REQUEST_CODE_CHOOSE = 23, PICK_TEXT = 2, PICK_FRAME = 3, PICK_IMAGE_TO_CROP = 4,
            PICK_IMAGE_ONE = 5, PICK_SHAPE = 6, PICK_SHAPE_MULTIPLE = 7, PICK_IMAGE = 0;
    /**
     * ROTATE_BACKGROUND_DEGREE is the step for each rotate tap, and redoLayout divides by it to
     * count quarter turns.
     */
    public static final int MAX_SAVED_IMAGE_SIZE = 1000, MAX_LOAD_IMAGE_SIZE = 1000, ROTATE_BACKGROUND_DEGREE = 90;
    /**
     * isBlur records which background bitmap is on screen. isBlurInit and isBitMapInit mark the
     * caches as filled for the current frame, and init clears both. isImageChoosing gates save.
     */
    private boolean isBlur, isBlurInit, isBitMapInit, isImageChoosing, isFullScreen, isRotated, isVerticalBackground;
    private ProgressDialog pDialog;

    /**
     * Both bitmaps stay unrotated; every display path rotates a copy by rotateDegree, so the
     * sources are never turned twice.
     */
    private Bitmap bitmapBackground, bitmapBackgroundBlur;
    /**
     * rotateDegree only grows, by 90 per tap, and never wraps. currentIndex indexes framesList,
     * and length is its size, fixed once onCreateView has run.
     */
    private int rotateDegree, cropCount, iconCount, textCount, imageLayoutDefaultWidth, imageLayoutDefaultHeight,
            imageLayoutDefaultWidthVertical, imageLayoutDefaultHeightVertical, currentIndex, length, imageToCrop;

    /**
     * Extra keys: the frame index comes back from LoadFrameActivity, and EXTRA_FRAMES and
     * IMAGE_NAME are read from the hosting activity's intent.
     */
    public static final String EXTRA_FRAME_INDEX = "com.utilities.mortgagecalculator.extra_frame_index";
    public static final String SAVE_DIRECTORY = "CollageMakerPhotoCollage";
    public static final String EXTRA_FRAMES = "com.utilities.mortgagecalculator.extra_frames";
    public static final String IMAGE_NAME = "com.utilities.mortgagecalculator.image_name";
    private String backgroundName;

    public CollageMakerFragment() {
        // Required empty public constructor
    }

    /**
     * Opens the image picker straight away through loadImage, before any view exists. Its result
     * later arrives as REQUEST_CODE_CHOOSE and goes to createShapeMultiple.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built on the application context rather than the activity.
        imageLoader = new ImageLoader(getActivity().getApplicationContext());
        iconCount = 0;
        textCount = 0;
        imageToCrop = 1;
        loadImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collage_maker, container, false);

        menuLayout = (RelativeLayout) view.findViewById(R.id.menuLayout);
        // Both theme colours come from the private preference file and fall back to string
        // resources when unset. Color.parseColor throws IllegalArgumentException if a stored value
        // is not a valid colour string.
        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        String topMenuColor = preferences.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getActivity()
                .getApplicationContext().getResources().getString(R.string.default_top_menu));
        bodyColor = preferences.getString("com.utilities.mortgagecalculator.theme_color_body", getActivity()
                .getApplicationContext().getResources().getString(R.string.default_body_color));
        menuLayout.setBackgroundColor(Color.parseColor(topMenuColor));
        ((CollageMakerActivity) getActivity()).disableToolbar();
        backgroundName = getActivity().getIntent().getStringExtra(IMAGE_NAME);

        imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
        imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
        // Converts dp to pixels for the non-full-screen sizes that redoLayout uses: 400x250 dp
        // landscape and 340x550 dp portrait. At density 2.0 the landscape box is 800x500 px.
        imageLayoutDefaultWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        imageLayoutDefaultHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        imageLayoutDefaultWidthVertical = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 340, getResources().getDisplayMetrics());
        imageLayoutDefaultHeightVertical = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 550, getResources().getDisplayMetrics());

        imgFill = (ImageView) view.findViewById(R.id.imgFill);
        imgAddIcon = (ImageView) view.findViewById(R.id.imgAddIcon);
        imgRotate = (ImageView) view.findViewById(R.id.imgRotate);
        imgFullScreen = (ImageView) view.findViewById(R.id.imgFullScreen);
        imgSave = (ImageView) view.findViewById(R.id.imgSave);
        imgShape = (ImageView) view.findViewById(R.id.imgShape);
        imgMore = (ImageView) view.findViewById(R.id.imgMore);
        imgCrop = (ImageView) view.findViewById(R.id.imgCrop);
        imgNext = (ImageView) view.findViewById(R.id.imgNext);
        imgBlur = (ImageView) view.findViewById(R.id.imgBlur);
        imgShare = (ImageView) view.findViewById(R.id.imgShare);

        // Stays false until a picker result reaches createShape or createShapeMultiple; until then
        // save shows a message instead of saving.
        isImageChoosing = false;

        // get layout inflater
        LayoutInflater inflater2 = getActivity().getLayoutInflater();
        // get toast layout
        toastView = inflater2.inflate(R.layout.toast, (ViewGroup) view.findViewById(R.id.toast_layout_root));
        // setting text in the text view inside the toast
        toastText = (TextView) toastView.findViewById(R.id.toastText);

        // The EXTRA_FRAMES extra must be present, since split is called on it directly. For
        // "a,b,c" the list holds three names and length is 3; Arrays.asList gives a fixed-size
        // list.
        frames = getActivity().getIntent().getStringExtra(EXTRA_FRAMES);
        framesList = Arrays.asList(frames.split(","));
        length = framesList.size();
        // A missing or empty IMAGE_NAME starts at the first frame; otherwise the editor starts at
        // that name's position in the list.
        if (backgroundName == null || backgroundName.isEmpty()) {
            currentIndex = 0;
        } else {
            currentIndex = framesList.indexOf(backgroundName);
        }

        imgFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackgroundColor();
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
                // Uses the same picker settings as loadImage (images only, up to 10) and the same
                // request code, so these picks also go through createShapeMultiple.
                Matisse.from(CollageMakerFragment.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(false)
                        .maxSelectable(10)
                        .imageEngine(new PicassoEngine())
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped button, and its items call the same handlers
                // as the toolbar. Returning true marks any click as handled, even for an item id
                // with no case.
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.more_options_collage, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_text:
                                loadText();
                                break;
                            case R.id.action_background:
                                loadFrame();
                                break;
                            case R.id.action_full_screen:
                                fullScreenOnOff();
                                break;
                            case R.id.action_previous:
                                previousPhotoFrame();
                                break;
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        // Must run after framesList, currentIndex and imageLayout are set, because init reads all
        // three. setBackgroundColor then paints the gradient behind the frame.
        init();

        setBackgroundColor();

        return view;
    }

    /**
     * Opens the colour picker on the current bodyColor. Each change repaints the gradient at once;
     * the new colour lives only in bodyColor and is not written back to preferences.
     */
    private void changeBackgroundColor() {
        int initialColor = Color.parseColor(bodyColor);
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), initialColor);
        dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // The mask drops the alpha byte and %06X pads to six hex digits: 0x80FF8800
                // becomes "#FF8800", and 0xFF0000FF becomes "#0000FF".
                bodyColor = String.format("#%06X", (0xFFFFFF & color));
                setBackgroundColor();
            }
        });
        dialog.show();
    }

    /**
     * Passes "collage" under frames_array. The chosen index returns as EXTRA_FRAME_INDEX with
     * PICK_FRAME and goes to chooseFrame.
     */
    private void loadFrame() {
        // start activity to load frames for choosing
        Intent loadFrame = new Intent(getActivity(), LoadFrameActivity.class);
        loadFrame.putExtra("frames_array", "collage");
        startActivityForResult(loadFrame, PICK_FRAME);
    }

    private void loadImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .maxSelectable(10)
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Resets all per-frame state. Clearing isBitMapInit and isBlurInit makes the next rotate or
     * blur decode and blur the new frame, and isFullScreen is forced back on. The frame is found
     * by name as a drawable resource id and passed to the loader as a decimal string;
     * getIdentifier gives 0 for an unknown name.
     */
    public void init() {
        isBlur = false;
        isBlurInit = false;
        isBitMapInit = false;
        rotateDegree = 0;
        cropCount = 0;
        isFullScreen = true;
        imageLoader.DisplayImage(String.valueOf(getActivity().getResources().getIdentifier(
                framesList.get(currentIndex),
                "drawable",
                getActivity().getPackageName())), imgBackground);
        redoLayout();
    }

    /**
     * Three colour stops from top to bottom: the body colour, then two adjusted by
     * Utilities.getBrightness with factors 1.4 and 1.1. It is set as the view's background, so it
     * shows through transparent parts of the frame image.
     */
    private void setBackgroundColor() {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(bodyColor),
                        Utilities.getBrightness(bodyColor, 1.4),
                        Utilities.getBrightness(bodyColor, 1.1)});
        // setBackground exists from API 16 on; older devices use the deprecated
        // setBackgroundDrawable, which takes the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imgBackground.setBackgroundDrawable(drawable);
        } else {
            imgBackground.setBackground(drawable);
        }
    }

    /**
     * Decodes the full-size frame bitmap at most once per frame. Before replacing a previous
     * bitmap it recycles it, freeing its pixels rather than waiting for the garbage collector.
     */
    private void bitmapInit() {
        if (!isBitMapInit) {
            if (bitmapBackground != null) {
                bitmapBackground.recycle();
                bitmapBackground = null;
            }
            bitmapBackground = BitmapFactory.decodeResource(getResources(),
                    getActivity().getResources().getIdentifier(
                            framesList.get(currentIndex),
                            "drawable",
                            getActivity().getPackageName()));

            isBitMapInit = true;
        }
    }

    private void redoLayout() {
        // Counts quarter turns and checks parity: 270 / 90 = 3 is odd, so the background lies
        // sideways; 360 / 90 = 4 is even, so it is upright again.
        if ((rotateDegree / ROTATE_BACKGROUND_DEGREE) % 2 == 0) {
            isRotated = false;
        } else {
            isRotated = true;
        }

        // Full screen fills the parent below the menu bar, whatever the orientation.
        if (isFullScreen) {
            imageLayout.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) imageLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.menuLayout);
        } else {
            // This is isVerticalBackground != isRotated: a portrait frame turned sideways, or a
            // landscape one turned upright, gets the landscape box.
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

        // The layout params were changed in place, so nothing re-measures the view until this
        // request.
        imageLayout.requestLayout();
    }

    /**
     * Toggles between the sharp and the blurred background. The blurred copy is built once per
     * frame: for a 1000x800 frame, scale to 200x160, stack-blur with radius 3, then scale back to
     * 1000x800. Blurring the small copy is cheaper than blurring full size, and the upscale
     * softens it further.
     */
    private void blur() {
        bitmapInit();
        if (!isBlurInit) {
            // downscale, blur, then scale back to the original size
            bitmapBackgroundBlur = bitmapBackground;
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackgroundBlur, bitmapBackground.getWidth() / 5, bitmapBackground.getHeight() / 5, true);
            bitmapBackgroundBlur = NativeStackBlur.process(bitmapBackgroundBlur, 3);
            bitmapBackgroundBlur = Bitmap.createScaledBitmap(bitmapBackgroundBlur, bitmapBackground.getWidth(), bitmapBackground.getHeight(), true);
            isBlurInit = true;
        }

        // Both branches rotate by the accumulated rotateDegree, because the cached bitmaps are
        // kept unrotated.
        if (isBlur) {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackground, rotateDegree));
            isBlur = false;
        } else {
            imgBackground.setImageBitmap(Utilities.rotateBitmap(bitmapBackgroundBlur, rotateDegree));
            isBlur = true;
        }
    }

    /**
     * Adds the step to the running total and rotates whichever cached bitmap is on screen from
     * scratch. After three taps rotateDegree is 270, and redoLayout swaps the box size because 270
     * is an odd number of quarter turns.
     */
    private void rotate(int degree) {
        rotateDegree += degree;
        bitmapInit();
        Bitmap rotatedBitmap;

        if (isBlur) {
            rotatedBitmap = Utilities.rotateBitmap(bitmapBackgroundBlur, rotateDegree);
        } else {
            rotatedBitmap = Utilities.rotateBitmap(bitmapBackground, rotateDegree);
        }

        imgBackground.setImageBitmap(rotatedBitmap);

        redoLayout();
    }

    /**
     * Flips the flag, and redoLayout chooses between parent size and the fixed boxes.
     */
    private void fullScreenOnOff() {
        isFullScreen = !isFullScreen;

        redoLayout();
    }

    /**
     * Only RESULT_OK results are handled. A cancelled child activity falls through every branch
     * and leaves the collage unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // nothing to do for this result
        } else if (requestCode == PICK_ICON && resultCode == Activity.RESULT_OK) {
            chooseIcon(data);
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            createShapeMultiple(data);
        } else if (requestCode == PICK_TEXT && resultCode == Activity.RESULT_OK) {
            createText(data);
        } else if (requestCode == PICK_FRAME && resultCode == Activity.RESULT_OK) {
            chooseFrame(data);
        } else if (requestCode == PICK_IMAGE_TO_CROP && resultCode == Activity.RESULT_OK) {
            // nothing to do for this result
        } else if (requestCode == PICK_IMAGE_ONE && resultCode == Activity.RESULT_OK) {
            createShape(data);
        } else if (requestCode == PICK_SHAPE && resultCode == Activity.RESULT_OK) {
            addShape(data);
        } else if (requestCode == PICK_SHAPE_MULTIPLE && resultCode == Activity.RESULT_OK) {
            addMultipleImages(data);
        }
    }

    /**
     * Keeps the whole selection in urisToLoad but sends only the first URI to LoadShapeActivity,
     * which picks one shape. addMultipleImages then applies that shape to every stored URI. An
     * empty selection starts nothing but still enables saving.
     */
    private void createShapeMultiple(Intent data) {
        isImageChoosing = true;
        urisToLoad = Matisse.obtainResult(data);

        if (urisToLoad.size() > 0) {
            Uri uri = urisToLoad.get(0);
            Intent shape = new Intent(getActivity(), LoadShapeActivity.class);
            shape.putExtra("uri", uri.toString());
            startActivityForResult(shape, PICK_SHAPE_MULTIPLE);
        }
    }

    /**
     * Single-image path: the URI goes to LoadShapeActivity, and addShape reads it back from the
     * result, so nothing is kept in fields.
     */
    private void createShape(Intent data) {
        isImageChoosing = true;
        List<Uri> uris = Matisse.obtainResult(data);
        if (uris.size() > 0) {
            Uri uri = uris.get(0);
            Intent shape = new Intent(getActivity(), LoadShapeActivity.class);
            shape.putExtra("uri", uri.toString());
            startActivityForResult(shape, PICK_SHAPE);
        }
    }

    /**
     * The result must carry "shape", "uri" and a parseable "borderColor"; the border width
     * multiplier defaults to 1.0.
     */
    private void addShape(Intent data) {
        String shapeName = data.getStringExtra("shape");
        Uri uri = Uri.parse(data.getStringExtra("uri"));
        String borderColor = data.getStringExtra("borderColor");
        double widthMultiple = data.getDoubleExtra("borderWidthMultiple", 1.0);
        setShape(uri, shapeName, Color.parseColor(borderColor), widthMultiple);
    }

    /**
     * Builds one draggable shaped view per call and adds it to imageLayout before its image loads.
     * The half-screen params set first are overwritten by the dp sizes, so the dp values decide
     * the size; at density 2.0 a 200 dp shape is 400x400 px. An unknown shape name adds nothing.
     */
    private void setShape(Uri uri, String shapeName, int borderColor, double widthMultiple) {
        int defaultWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        int defaultLongWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        int defaultShortWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        int defaultMidWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (shapeName.equalsIgnoreCase("circle")) {
            CircularImageView shape = new CircularImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            // The border is a base width per shape times the multiplier, cut to an int: 16 x 1.5 =
            // 24 px, and 16 x 0.3 = 4.8 becomes 4.
            shape.setBorderWidth((int)(16 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("square")) {
            RoundedImageView shape = new RoundedImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setRadius(25);
            shape.setBorderWidth((int)(24 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setSquare(true);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("heart")) {
            HeartImageView shape = new HeartImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(20 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("rectangle_w")) {
            RoundedImageView shape = new RoundedImageView(getActivity());
            // Landscape rectangle, 240x160 dp, with corner radius 16.
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, (int)((width/2) * 0.75)));
            shape.getLayoutParams().width = defaultLongWidth;
            shape.getLayoutParams().height = defaultShortWidth;
            shape.setRadius(16);
            shape.setBorderWidth((int)(24 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("rectangle_h")) {
            RoundedImageView shape = new RoundedImageView(getActivity());
            // Portrait rectangle, 180x240 dp, with corner radius 16. The plain "rectangle" case
            // below uses the same size but keeps the view's default radius.
            shape.setLayoutParams(new RelativeLayout.LayoutParams((int)((width/2) * 0.75), width/2));
            shape.getLayoutParams().width = defaultMidWidth;
            shape.getLayoutParams().height = defaultLongWidth;
            shape.setRadius(16);
            shape.setBorderWidth((int)(24 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("pentagon")) {
            PentagonImageView shape = new PentagonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(12 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("star")) {
            StarImageView shape = new StarImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(12 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("hexagon")) {
            HexagonImageView shape = new HexagonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(12 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("octogon")) {
            OctogonImageView shape = new OctogonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(12 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("diamond")) {
            DiamondImageView shape = new DiamondImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.setBorderWidth((int)(12 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("rectangle")) {
            RoundedImageView shape = new RoundedImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams((int)((width/2) * 0.75), width/2));
            shape.getLayoutParams().width = defaultMidWidth;
            shape.getLayoutParams().height = defaultLongWidth;
            shape.setBorderWidth((int)(24 * widthMultiple));
            shape.setBorderColor(borderColor);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple")) {
            // The six vertices_multiple variants differ only in vertex count (10, 16 or 24) and in
            // the StarPolygonShape flag, false for the plain names and true for the concave ones;
            // all use 0.80f.
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(10);
            shape.setPolygonShape(new StarPolygonShape(0.80f, false));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple2")) {
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(16);
            shape.setPolygonShape(new StarPolygonShape(0.80f, false));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple3")) {
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(24);
            shape.setPolygonShape(new StarPolygonShape(0.80f, false));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple_concave")) {
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(10);
            shape.setPolygonShape(new StarPolygonShape(0.80f, true));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple_concave2")) {
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(16);
            shape.setPolygonShape(new StarPolygonShape(0.80f, true));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("vertices_multiple_concave3")) {
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(8 * widthMultiple), borderColor);
            shape.setCornerRadius(6);
            shape.setVertices(24);
            shape.setPolygonShape(new StarPolygonShape(0.80f, true));
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        } else if (shapeName.equalsIgnoreCase("hexagon_rotate90")) {
            // Plain six-sided polygon with no star shape, turned 90 degrees.
            PolygonImageView shape = new PolygonImageView(getActivity());
            shape.setLayoutParams(new RelativeLayout.LayoutParams(width/2, height/2));
            shape.getLayoutParams().width = defaultWidth;
            shape.getLayoutParams().height = defaultWidth;
            shape.addBorder((int)(10 * widthMultiple), borderColor);
            shape.setRotationAngle(90.0f);
            shape.setVertices(6);
            shape.setOnTouchListener(new MultiTouchListener());
            imageLayout.addView(shape);

            loadShape(uri, shape);
        }
    }

    /**
     * Decodes the full picture only to read its size, then has Picasso load it again at one fifth:
     * a 4000x3000 photo shows at 800x600. On any failure the trace is printed and the
     * already-added view stays empty.
     */
    private void loadShape(Uri uri, ImageView shape) {
        try {
            Bitmap bitmapImg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            Picasso.with(getActivity()).load(uri).resize(bitmapImg.getWidth() / 5, bitmapImg.getHeight() / 5).into(shape);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing extra gives -1 and is ignored. Otherwise init resets rotation, blur and full
     * screen for the new frame.
     */
    private void chooseFrame(Intent data) {
        int frameIndex = data.getIntExtra(EXTRA_FRAME_INDEX, -1);
        if (frameIndex >= 0) {
            currentIndex = frameIndex;
            init();
        }
    }

    /**
     * The text arrives already drawn, as encoded bitmap bytes under "image". It is decoded and
     * added as a draggable view at its natural size; a missing extra throws.
     */
    private void createText(Intent data) {
        ImageView text = new ImageView(getActivity());
        byte[] byteArray = data.getByteArrayExtra("image");
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        text.setImageBitmap(bmp);
        text.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(text);
    }

    /**
     * Applies the single chosen shape and border to each URI from the earlier multi-pick, up to 20
     * views, while both pickers here allow at most 10.
     */
    private void addMultipleImages(Intent data) {
        String shapeName = data.getStringExtra("shape");
        String borderColor = data.getStringExtra("borderColor");
        double widthMultiple = data.getDoubleExtra("borderWidthMultiple", 1.0);
        for (int i = 0; i < urisToLoad.size(); i++) {
            if (i < 20) {
                setShape(urisToLoad.get(i), shapeName, Color.parseColor(borderColor), widthMultiple);
            }
        }
    }

    /**
     * The result names a drawable resource. It is resolved by name, and getIdentifier returns 0
     * for an unknown name, which leaves the added view empty.
     */
    private void chooseIcon(Intent data) {
        ImageView icon = new ImageView(getActivity());
        String iconName = data.getStringExtra("Icon");
        icon.setImageResource(getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        icon.setOnTouchListener(new MultiTouchListener());
        imageLayout.addView(icon);
    }

    private void loadIcon() {
        Intent loadIcon = new Intent(getActivity(), LoadIconActivity.class);
        startActivityForResult(loadIcon, PICK_ICON);
    }

    private void loadText() {
        Intent loadText = new Intent(getActivity(), LoadTextActivity.class);
        startActivityForResult(loadText, PICK_TEXT);
    }

    /**
     * Steps back through the frames and wraps from the first to the last. framesList.size() equals
     * length here, since the list has a fixed size.
     */
    private void previousPhotoFrame() {
        if (currentIndex == 0) {
            currentIndex = framesList.size() - 1;
        } else {
            currentIndex--;
        }
        init();
    }

    /**
     * Steps forward and wraps: with 3 frames, index 2 goes to 0. init then reloads the frame and
     * resets its state.
     */
    private void nextPhotoFrame() {
        if (currentIndex == (length - 1)) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        init();
    }

    /**
     * Captures the composed layout on the main thread before the task starts. mergedImage is the
     * drawing cache bitmap itself, so it stays valid only until onPostExecute destroys the cache.
     */
    private void save(final boolean isShare) {
        imageLayout.setDrawingCacheEnabled(true);
        imageLayout.buildDrawingCache();
        mergedImage = imageLayout.getDrawingCache();

        if (isImageChoosing) {
            new SaveImageTask(isShare).execute();
        } else {
            // show a message
            showMessage("Please load an image before you can save or share.");
        }
    }

    /**
     * Writes mergedImage on a worker thread and then shares it or opens the photo list. The String
     * parameter and result are unused, and the result is always "".
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {
        private File file;
        private boolean isSharing;

        public SaveImageTask(boolean isShare) {
            isSharing = isShare;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // display progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Saving, please wait...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // The only work done off the main thread. The returned File is kept for the share
            // branch.
            file = Utilities.saveImage(getActivity(), mergedImage, SAVE_DIRECTORY);
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dismiss the progress dialog
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // set cache disabled for imageLayout
            imageLayout.destroyDrawingCache();
            // A fragment left during the save has no activity to go on from; the file is saved.
            if (!isAdded()) {
                return;
            }

            if (isSharing) {
                // Shares the saved file through a file URI, typed as PNG.
                Uri bmpUri = Uri.fromFile(file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(shareIntent);
            } else {
                // Joins the saved file names with commas and trims the trailing one: ["a","b"]
                // builds "a,b," and becomes "a,b".
                List<String> photoList = Utilities.getListFiles(getActivity(), SAVE_DIRECTORY);
                Intent intent = new Intent(getActivity(), MyPhotoActivity.class);
                String photos = "";

                for (int i = 0; i < photoList.size(); i++) {
                    photos = photos + photoList.get(i) + ",";
                }

                if (photos != "" && photos.charAt(photos.length() - 1) == ',') {
                    photos = photos.substring(0, photos.length() - 1);
                }
                intent.putExtra("com.utilities.mortgagecalculator.extra_photos", photos);

                // Opens the list at its first entry, so the save directory must hold at least one
                // file by now.
                intent.putExtra("com.utilities.mortgagecalculator.my_photo", photoList.get(0));
                intent.putExtra("com.utilities.mortgagecalculator.show_like", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the shared custom toast view, centred vertically, for the long duration.
     */
    private void showMessage(String msg) {
        toastText.setText(msg);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Dismisses a progress dialog that is still showing when the fragment is destroyed, and clears
     * the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
