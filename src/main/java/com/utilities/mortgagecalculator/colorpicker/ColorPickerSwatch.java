/*
 * Builds its background once in the constructor: a filled oval, or for the checked swatch a
 * LayerDrawable with a stroked oval beneath an inset copy of the fill. The swatch is its own click
 * listener and forwards mColor to the listener given at construction; for example,
 * ColorPickerDialog passes itself.
 */
package com.utilities.mortgagecalculator.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * A round colour swatch; the selected one sits in a dark ring. A tap reports its colour.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    private final int mColor;
    private final OnColorSelectedListener mOnColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mOnColorSelectedListener = listener;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (checked) {
            // A dark ring, a gap, then the colour inside it.
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            // The ring is 3 dp wide; at density 2 that is 6 px.
            ring.setStroke((int) (3 * density), Color.DKGRAY);
            LayerDrawable marked = new LayerDrawable(new Drawable[]{ring, circle});
            // The inset is twice the ring width, which leaves roughly a 3 dp gap between the ring
            // and the fill; at density 2 the inset is 12 px.
            int inset = (int) (6 * density);
            // Layer index 1 is circle, the second array entry, so only the fill shrinks and the
            // ring keeps the full bounds.
            marked.setLayerInset(1, inset, inset, inset, inset);
            setBackground(marked);
        } else {
            setBackground(circle);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mOnColorSelectedListener.onColorSelected(mColor);
    }
}
