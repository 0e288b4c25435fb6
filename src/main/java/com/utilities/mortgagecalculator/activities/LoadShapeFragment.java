/*
 * Lets the user choose a shape mask, border color and border width for an image whose URI arrives
 * in the launching intent's "uri" extra, and returns that choice to the caller. onCreateView loads
 * the image into eighteen shaped previews and wires a click listener on each one, plus two
 * controls. The width control opens a popup menu that rescales every preview's border, and the
 * color control opens a ColorPickerDialog that recolors them all. Tapping any preview calls
 * chooseShape, which packs the shape key, uri, borderColor and borderWidthMutiple into a RESULT_OK
 * intent and finishes the activity, so the result carries whatever the two controls last set.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.colorpicker2.ColorPickerDialog;
import com.utilities.mortgagecalculator.grobas.shapes.StarPolygonShape;
import com.utilities.mortgagecalculator.grobas.view.PolygonImageView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.DiamondImageView;
import com.github.siyamed.shapeimageview.HeartImageView;
import com.github.siyamed.shapeimageview.HexagonImageView;
import com.github.siyamed.shapeimageview.OctogonImageView;
import com.github.siyamed.shapeimageview.PentagonImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.github.siyamed.shapeimageview.StarImageView;

@SuppressWarnings("ALL")
public class LoadShapeFragment extends Fragment {
	private PopupMenu popup;

	private RelativeLayout menuLayout;

	/**
	 * Parsed from the launching intent in onCreateView; used both to load every preview and to
	 * echo the image back in chooseShape.
	 */
	private Uri uri;
	private CircularImageView imgCircle;
	private RoundedImageView imgSquare, imgRectangle, imgRectangleW, imgRectangleH;
	private HeartImageView imgHeart;
	private PentagonImageView imgPentagon;
	private HexagonImageView imgHexagon;
	private PolygonImageView imgVerticesMultiple, imgVerticesMultiple2, imgVerticesMultiple3, imgVerticesMultipleConcave,
			imgVerticesMultipleConcave2, imgVerticesMultipleConcave3, imgHexagonRotate90;
	private OctogonImageView imgOctogon;
	private DiamondImageView imgDiamond;
	private StarImageView imgStar;
	private ImageView imgBorderWidth, imgBorderColor;

	/**
	 * Kept as a "#RRGGBB" string so it can go straight into the result intent; Color.parseColor
	 * turns it into an int whenever it is applied.
	 */
	private String borderColor;
	/**
	 * Multiplier applied to per-shape base border widths in setBorderWidthMutiple; the menu sets
	 * it to 0.0, 0.7, 1.0 or 2.0.
	 */
	private double borderWidthMutiple;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// These defaults are what chooseShape returns if the user never touches the controls; they
		// are not pushed to the previews here, so the previews show their layout borders until a
		// control is used.
		borderColor = "#FFFFFF";
		borderWidthMutiple = 1.0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_load_shape,
				container, false);

		((LoadShapeActivity) getActivity()).disableToolbar();

		// The top bar takes the theme color saved in shared preferences, falling back to the
		// default_top_menu string; Color.parseColor throws IllegalArgumentException if the stored
		// value is not a color it can parse.
		menuLayout = ((RelativeLayout) rootView.findViewById(R.id.menuLayout));
		SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String backgroundColor = prefs.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getActivity().getApplicationContext().getResources().getString(R.string.default_top_menu));
		menuLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		
		// Precondition: the launching intent must carry a "uri" string extra, since both the
		// extras bundle and the string are dereferenced without a check.
		Bundle bundle = getActivity().getIntent().getExtras();
		uri = Uri.parse(bundle.getString("uri"));

		imgBorderWidth = (ImageView)rootView.findViewById(R.id.imgBorderWidth);
		imgBorderColor = (ImageView)rootView.findViewById(R.id.imgBorderColor);
		imgCircle = (CircularImageView) rootView.findViewById(R.id.imgCircle);
		imgSquare = (RoundedImageView) rootView.findViewById(R.id.imgSquare);
		imgHeart = (HeartImageView) rootView.findViewById(R.id.imgHeart);
		imgRectangleH = (RoundedImageView) rootView.findViewById(R.id.imgRectangleH);
		imgRectangleW = (RoundedImageView) rootView.findViewById(R.id.imgRectangleW);
		imgPentagon = (PentagonImageView) rootView.findViewById(R.id.imgPentagon);
		imgStar = (StarImageView) rootView.findViewById(R.id.imgStar);
		imgOctogon = (OctogonImageView) rootView.findViewById(R.id.imgOctogon);
		imgHexagon = (HexagonImageView) rootView.findViewById(R.id.imgHexagon);
		imgDiamond = (DiamondImageView) rootView.findViewById(R.id.imgDiamond);
		imgRectangle = (RoundedImageView) rootView.findViewById(R.id.imgRectangle);

		imgVerticesMultiple = (PolygonImageView) rootView.findViewById(R.id.imgVerticesMultiple);
		imgVerticesMultiple2 = (PolygonImageView) rootView.findViewById(R.id.imgVerticesMultiple2);
		imgVerticesMultiple3 = (PolygonImageView) rootView.findViewById(R.id.imgVerticesMultiple3);
		imgVerticesMultipleConcave =(PolygonImageView) rootView.findViewById(R.id.imgVerticesMultipleConcave);
		imgVerticesMultipleConcave2 =(PolygonImageView) rootView.findViewById(R.id.imgVerticesMultipleConcave2);
		imgVerticesMultipleConcave3 =(PolygonImageView) rootView.findViewById(R.id.imgVerticesMultipleConcave3);
		imgHexagonRotate90 = (PolygonImageView) rootView.findViewById(R.id.imgHexagonRotate90);

		// The same 0.8 ratio goes to all six StarPolygonShape previews; the second argument is
		// false for the three plain ones and true for the three concave ones. imgHexagonRotate90
		// gets no shape set here.
		float matrixRatio = 0.8f;
		imgVerticesMultiple.setPolygonShape(new StarPolygonShape(matrixRatio, false));
		imgVerticesMultiple2.setPolygonShape(new StarPolygonShape(matrixRatio, false));
		imgVerticesMultiple3.setPolygonShape(new StarPolygonShape(matrixRatio, false));
		imgVerticesMultipleConcave.setPolygonShape(new StarPolygonShape(matrixRatio, true));
		imgVerticesMultipleConcave2.setPolygonShape(new StarPolygonShape(matrixRatio, true));
		imgVerticesMultipleConcave3.setPolygonShape(new StarPolygonShape(matrixRatio, true));

		// The full bitmap is decoded only to read its size; each preview is then requested at a
		// third of each side, e.g. 3000x2000 becomes 1000x666 through integer division.
		try{
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					getActivity().getContentResolver(), uri);
			int imgWidth = bitmap.getWidth()/3;
			int imgHeight = bitmap.getHeight()/3;
			// Picasso loads each preview asynchronously, so onCreateView returns before the images
			// appear.
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgCircle);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgSquare);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgHeart);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgRectangleH);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgRectangleW);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgPentagon);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgHexagon);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgOctogon);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgStar);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgDiamond);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgRectangle);

			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultiple);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultiple2);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultiple3);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultipleConcave);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultipleConcave2);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgVerticesMultipleConcave3);
			Picasso.with(getActivity()).load(uri).resize(imgWidth, imgHeight).into(imgHexagonRotate90);

		}catch(Exception e){
			e.printStackTrace();
		}
		// Each preview sends a fixed key string to chooseShape; the caller tells shapes apart by
		// these strings, so changing one changes the result it receives.
		imgCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("circle");
			}
		});

		imgSquare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("square");
			}
		});

		imgHeart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("heart");
			}
		});

		imgRectangleW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("rectangle_w");
			}
		});

		imgRectangleH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("rectangle_h");
			}
		});

		imgPentagon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("pentagon");
			}
		});

		imgStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("star");
			}
		});

		imgHexagon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("hexagon");
			}
		});
		imgOctogon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("octogon");
			}
		});

		imgDiamond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("diamond");
			}
		});

		imgRectangle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("rectangle");
			}
		});

		imgVerticesMultiple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple");
			}
		});
		imgVerticesMultiple2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple2");
			}
		});
		imgVerticesMultiple3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple3");
			}
		});
		imgVerticesMultipleConcave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple_concave");
			}
		});
		imgVerticesMultipleConcave2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple_concave2");
			}
		});
		imgVerticesMultipleConcave3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("vertices_multiple_concave3");
			}
		});
		imgHexagonRotate90.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseShape("hexagon_rotate90");
			}
		});

		imgBorderColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBorderColor();
			}
		});

		imgBorderWidth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh PopupMenu is built on each tap, anchored to the width button.
				PopupMenu popup = new PopupMenu(getActivity(), v);

				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_border_width, popup.getMenu());

				popup
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								// Maps each menu item to a width multiplier; an unknown item
								// leaves the current width unchanged, yet the click still counts
								// as handled.
								switch (item.getItemId()) {
									case R.id.action_no_border:
										setBorderWidthMutiple(0.0);
										break;
									case R.id.action_normal:
										setBorderWidthMutiple(1.0);
										break;
									case R.id.action_thick:
										setBorderWidthMutiple(2.0);
										break;
									case R.id.action_thin:
										setBorderWidthMutiple(0.7);
										break;
									default:
										break;
								}

								// Returning true marks the menu click as handled.
								return true;
							}
						});

				popup.show();
			}
		});

		return rootView;
	}

	/**
	 * Builds the result for the caller: the shape key plus the current uri, border color and width
	 * multiplier.
	 */
	private void chooseShape(String shape){
		Intent data = new Intent();
		data.putExtra("shape", shape);

		data.putExtra("uri", uri.toString());
		data.putExtra("borderColor", borderColor);
		// The extra key is spelled "borderWidthMultiple", unlike the field, and holds a double, so
		// the receiver must read it with that key and type.
		data.putExtra("borderWidthMultiple", borderWidthMutiple);

		// The result must be set before finish() so it reaches the caller.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	/**
	 * Stores the multiplier and rescales every preview from a base width: 16 for the square and
	 * the three rectangles, 8 for the other library shapes, and 6 for the seven polygon views. The
	 * cast truncates, so thin (0.7) gives 11, 5 and 4, thick (2.0) gives 32, 16 and 12, and no
	 * border (0.0) gives 0 for all.
	 */
	private void setBorderWidthMutiple(double borderWidthMutiple){
		this.borderWidthMutiple = borderWidthMutiple;
		int borderWidthNormal = 16;
		int borderWidthSmall = 8;
		int borderWidthLess = 6;

		imgCircle.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgSquare.setBorderWidth((int)(borderWidthNormal*borderWidthMutiple));

		imgRectangleW.setBorderWidth((int)(borderWidthNormal*borderWidthMutiple));
		imgRectangleH.setBorderWidth((int)(borderWidthNormal*borderWidthMutiple));
		imgRectangle.setBorderWidth((int)(borderWidthNormal*borderWidthMutiple));

		imgHeart.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgPentagon.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgStar.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgOctogon.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgHexagon.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgDiamond.setBorderWidth((int)(borderWidthSmall*borderWidthMutiple));
		imgVerticesMultiple.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));

		imgVerticesMultiple2.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
		imgVerticesMultiple3.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
		imgVerticesMultipleConcave.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
		imgVerticesMultipleConcave2.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
		imgVerticesMultipleConcave3.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
		imgHexagonRotate90.setBorderWidth((int)(borderWidthLess*borderWidthMutiple));
	}

	/**
	 * The dialog opens on the current border color; the listener below runs each time the user
	 * picks a color.
	 */
	private void changeBorderColor(){
		ColorPickerDialog colorPickerDialog;
		int color = Color.parseColor(this.borderColor);
		colorPickerDialog = new ColorPickerDialog(getContext(), color);

		colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			public void onColorChanged(int color) {
				// The mask drops the alpha byte and the value is formatted as six uppercase hex
				// digits, e.g. 0xFF3366CC becomes "#3366CC", so later parsing and the caller both
				// get an opaque RGB string.
				borderColor = String.format("#%06X", (0xFFFFFF & color));

				setBorderColor();
			}
		});

		colorPickerDialog.show();
	}

	/**
	 * Re-parses the stored string and applies the same color to all eighteen previews, keeping
	 * them in step with what chooseShape will return.
	 */
	private void setBorderColor(){
		int color = Color.parseColor(this.borderColor);
		imgCircle.setBorderColor(color);
		imgSquare.setBorderColor(color);
		imgRectangleW.setBorderColor(color);
		imgRectangleH.setBorderColor(color);
		imgRectangle.setBorderColor(color);
		imgHeart.setBorderColor(color);
		imgPentagon.setBorderColor(color);
		imgStar.setBorderColor(color);
		imgOctogon.setBorderColor(color);
		imgHexagon.setBorderColor(color);
		imgDiamond.setBorderColor(color);
		imgVerticesMultiple.setBorderColor(color);
		imgVerticesMultiple2.setBorderColor(color);
		imgVerticesMultiple3.setBorderColor(color);
		imgVerticesMultipleConcave.setBorderColor(color);
		imgVerticesMultipleConcave2.setBorderColor(color);
		imgVerticesMultipleConcave3.setBorderColor(color);
		imgHexagonRotate90.setBorderColor(color);
	}
}
