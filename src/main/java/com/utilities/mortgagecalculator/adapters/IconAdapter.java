package com.utilities.mortgagecalculator.adapters;

import android.content.Context;

/**
 * Grid cells for icons: one image per drawable name, shown as the frame grid shows its frames.
 */
public class IconAdapter extends PhotoFrameAdapter {

    public IconAdapter(Context context, String[] icons) {
        super(context, icons);
    }
}
