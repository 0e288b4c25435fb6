package com.utilities.mortgagecalculator.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Colour, store, bitmap and file helpers shared by the screens.
 */
public class Utilities {

    /**
     * Scales each channel of an "#RRGGBB" colour by factor, capped at 255; e.g. "#806040" at 0.5
     * gives #403020. The result is opaque.
     */
    public static int getBrightness(String color, double factor) {
        int parsed = Color.parseColor(color);
        return Color.rgb(scale(Color.red(parsed), factor), scale(Color.green(parsed), factor),
                scale(Color.blue(parsed), factor));
    }

    private static int scale(int channel, double factor) {
        return (int) Math.min(255, Math.round(channel * factor));
    }

    /**
     * Opens this app's store page, in the market app when one is there, else in the browser.
     */
    public static void rateApp(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException exception) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Names of the files in the app's external files folder dir, newest first, so the first one is
     * the photo saved last. An absent folder gives an empty list.
     */
    public static ArrayList<String> getListFiles(Context context, String dir) {
        File[] files = new File(context.getExternalFilesDir(null), dir).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files == null) {
            return names;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                if (first.lastModified() != second.lastModified()) {
                    return first.lastModified() < second.lastModified() ? 1 : -1;
                }
                // Saved names carry the save time, so the name breaks a tie between equal times.
                return second.getName().compareTo(first.getName());
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return names;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a PNG under a new name in the app's external files folder dir, making
     * the folder when needed, and returns the file.
     */
    public static File saveImage(Context context, Bitmap bitmap, String dir) {
        File folder = new File(context.getExternalFilesDir(null), dir);
        folder.mkdirs();
        long time = System.currentTimeMillis();
        File file = new File(folder, "Collage_" + time + ".png");
        while (file.exists()) {
            file = new File(folder, "Collage_" + (++time) + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Decodes the image at uri so that neither side is longer than maxSize, keeping its aspect
     * ratio; e.g. 4000x3000 with 1000 gives 1000x750. Smaller images keep their size.
     */
    public static Bitmap getResizedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
