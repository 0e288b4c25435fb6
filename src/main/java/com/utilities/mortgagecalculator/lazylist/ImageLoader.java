package com.utilities.mortgagecalculator.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows drawables in image views without blocking the UI thread: each image is decoded scaled
 * down on a background thread, kept in a memory cache and set on the UI thread. The key is a
 * drawable resource id in decimal; ImageLoaderFromFile reads file paths instead.
 */
public class ImageLoader {

    /** Images are decoded at the largest power-of-two reduction that keeps both sides at least this. */
    private static final int REQUIRED_SIZE = 1000;

    /** One small pool for every loader; daemon threads so an idle pool never keeps the process alive. */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /** The last key asked for each view, so a slow earlier load does not replace a newer image. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void DisplayImage(final String key, final ImageView imageView) {
        imageViews.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeScaled(key);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decodeScaled(String key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(key, options);
        int scale = 1;
        while (options.outWidth / (scale * 2) >= REQUIRED_SIZE && options.outHeight / (scale * 2) >= REQUIRED_SIZE) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return decode(key, options);
    }

    /**
     * Decodes the image the key names with the given options; null when it cannot be read.
     */
    protected Bitmap decode(String key, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(key), options);
    }
}
