/*
 * Reuses the parent's scaled background decoding, memory cache and stale-view check; only the
 * image source changes.
 */
package com.utilities.mortgagecalculator.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ImageLoader whose key is an image file path.
 */
public class ImageLoaderFromFile extends ImageLoader {

    public ImageLoaderFromFile(Context context) {
        super(context);
    }

    @Override
    protected Bitmap decode(String filePath, BitmapFactory.Options options) {
        // Called twice per load, bounds first and then pixels.
        return BitmapFactory.decodeFile(filePath, options);
    }
}
