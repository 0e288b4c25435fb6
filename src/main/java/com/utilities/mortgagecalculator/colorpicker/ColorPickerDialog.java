package com.utilities.mortgagecalculator.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.utilities.mortgagecalculator.R;

/**
 * A dialog with a grid of colour swatches, the selected colour marked. A tap reports the colour
 * to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * Keeps the settings in the arguments, so a dialog the system recreates still has them.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt("title_id", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray("colors");
        int selectedColor = args.getInt("selected_color");
        int swatchSize = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = swatchSize / 8;

        View view = getActivity().getLayoutInflater().inflate(R.layout.color_picker_dialog, null);
        GridLayout grid = (GridLayout) view.findViewById(R.id.color_picker);
        grid.setColumnCount(args.getInt("columns"));
        // "size" is how many of the colours are offered.
        for (int i = 0; i < args.getInt("size"); i++) {
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor, this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatchSize;
            params.height = swatchSize;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_id"))
                .setView(view)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        mListener.onColorSelected(color);
        dismiss();
    }
}
