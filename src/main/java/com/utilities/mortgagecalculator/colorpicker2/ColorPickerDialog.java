/*
 * Builds its whole layout in code in the constructor: a preview strip above three 0 to 255 seek
 * bars for red, green and blue, each started at the matching channel of initialColor. Every
 * progress change, whether from the user or from code, recolours the preview from the three bars.
 * OK passes that same colour to the listener, and Cancel only closes the dialog.
 * setOnColorChangedListener must be called before OK is pressed, because the positive handler
 * calls listener directly.
 */
package com.utilities.mortgagecalculator.colorpicker2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog with red, green and blue sliders over a preview of the colour they make. It opens on
 * the given colour and reports the opaque colour picked when OK is pressed.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final View preview;
    private final SeekBar red, green, blue;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        // Padding is 16 dp, and the preview is three paddings tall, so 48 dp.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        // Bars are added top to bottom in the order red, green, blue. For example, initialColor
        // 0xFF336699 gives progress values 51, 102 and 153.
        red = addSeekBar(layout, Color.red(initialColor));
        green = addSeekBar(layout, Color.green(initialColor));
        blue = addSeekBar(layout, Color.blue(initialColor));
        // Runs only after all three bars exist, because getColor reads every one of them.
        updatePreview();
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorChanged(getColor());
            }
        });
        // A null listener means Cancel just dismisses the dialog, as AlertDialog buttons do.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private SeekBar addSeekBar(LinearLayout layout, int value) {
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(255);
        // setProgress runs before the listener is attached, so building one bar never calls
        // updatePreview while the later bars are still null.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);
        return seekBar;
    }

    private int getColor() {
        // For example, progress values 255, 128 and 0 give 0xFFFF8000.
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    private void updatePreview() {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
