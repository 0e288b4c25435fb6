/*
 * Lets the user type a label, choose its text size, text color and fill color, then renders the
 * label into PNG bytes that are returned as the hosting activity's result. onCreateView wires the
 * toolbar images: the keyboard image focuses the label and toggles the soft keyboard, and the two
 * color images close the keyboard and open showDialog. The color picker's listener writes the
 * chosen color both into a current-color field and onto the label, so the next picker opens on
 * that color. The check image captures the label's drawing cache, compresses it to PNG and
 * finishes the activity with RESULT_OK and the bytes under the "image" extra.
 */
package com.utilities.mortgagecalculator.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.colorpicker2.ColorPickerDialog;

import java.io.ByteArrayOutputStream;

public class LoadTextFragment extends Fragment  {

    private RelativeLayout layout;
    private EditText editLabel;
    private ImageView imgKeyboard;
    private ImageView imgTextColor;
    private ImageView imgFill;
    private ImageView imgCheck;
    private Spinner spinnerTextSize;
    /**
     * Last color applied to the label text, passed to the picker as its starting color.
     */
    private int currentTextColor;
    /**
     * Last fill color; it starts from the label's text color, so the fill picker opens on that
     * color until a fill is picked.
     */
    private int currentBackgroundColor;
    @SuppressWarnings("unused")
    private int textSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_text, container, false);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        // The top bar color is a color string from the app's private preferences, with a resource
        // default when none is stored; Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String themeColorTopMenu = sharedPreferences.getString("com.utilities.mortgagecalculator.theme_color_top_menu", getActivity().getApplicationContext().getResources().getString(R.string.default_top_menu));
        layout.setBackgroundColor(Color.parseColor(themeColorTopMenu));
        editLabel = (EditText)view.findViewById(R.id.editLabel);
        currentBackgroundColor = editLabel.getCurrentTextColor();
        currentTextColor = editLabel.getCurrentTextColor();
        // Must come after editLabel is assigned, because loadKeyboard requests focus on the label.
        loadKeyboard();
        imgKeyboard = (ImageView)view.findViewById(R.id.imgKeyboard);
        imgTextColor = (ImageView)view.findViewById(R.id.imgTextColor);
        imgFill = (ImageView)view.findViewById(R.id.imgFill);
        imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
        spinnerTextSize = (Spinner) view.findViewById(R.id.spinnerTextSize);
        imgKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadKeyboard();
            }
        });
        imgTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDialog(false);
            }
        });
        imgFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDialog(true);
            }
        });
        imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Focus moves off the label and its caret is hidden so the caret does not appear
                // in the captured bitmap.
                imgFill.requestFocus();
                editLabel.setCursorVisible(false);
                editLabel.buildDrawingCache();
                // The drawing cache holds the label as drawn, with its current fill, text color
                // and size; createBitmap takes a copy of it for compression.
                Bitmap labelBitmap = Bitmap.createBitmap(editLabel.getDrawingCache());
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                labelBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] byteArray = bs.toByteArray();
                Intent data = new Intent();
                data.putExtra("image", byteArray);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        // Starting size of 30 sp, used until the spinner reports a selection.
        editLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,30f);
        String[] text_sizes = getResources().getStringArray(R.array.font_size);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, text_sizes);
        spinnerTextSize.setAdapter(dataAdapter);
        // Preselects the ninth entry of the font_size array, so that array needs at least nine
        // entries.
        spinnerTextSize.setSelection(8);
        spinnerTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Each spinner entry is parsed as a float size in sp; an entry that is not a
                // number throws NumberFormatException.
                editLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(spinnerTextSize.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        return view;
    }

    /**
     * Only acts when some view in the activity has focus, since the keyboard is closed through
     * that view's window token.
     */
    private void hideKeyboard() {
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so tapping the keyboard image while the keyboard
     * is open can close it again.
     */
    private void loadKeyboard() {
        editLabel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * The flag picks both which stored color seeds the picker and which property the listener
     * changes: true for the label fill, false for the text color.
     */
    private void showDialog(final boolean isBackgroundColor){
        int color = isBackgroundColor ? currentBackgroundColor : currentTextColor;
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), color);
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if(isBackgroundColor) {
                    currentBackgroundColor = color;
                    editLabel.setBackgroundColor(color);
                } else {
                    currentTextColor = color;
                    editLabel.setTextColor(color);
                }
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Closes the keyboard when the fragment leaves the foreground, so it does not stay open over
     * the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
