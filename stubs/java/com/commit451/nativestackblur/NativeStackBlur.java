/*
 * Small stand-in for the outside library NativeStackBlur (com.commit451.nativestackblur), written
 * for this project; it is not the library's code. It does the real work in plain Java: a stack
 * blur (tent-weighted running sums), run along every row and then every column.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {

    private NativeStackBlur() {
    }

    /** Returns a new blurred bitmap; the input is left untouched. */
    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, rows, y * w, 1, w, radius);
        }
        int[] result = new int[w * h];
        for (int x = 0; x < w; x++) {
            blurLine(rows, result, x, w, h, radius);
        }

        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(result, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs one line of len pixels (start, start + step, ...) from in into out. Each output is the
     * tent-weighted mean of the pixels within radius (weight radius + 1 - distance), edges
     * repeated. Moving one pixel on adds the sum of the next radius + 1 pixels and drops the sum
     * of the radius + 1 pixels up to the current one.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int len, int radius) {
        int div = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = 0;
            int outSum = 0;
            int inSum = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += (radius + 1 - Math.abs(k)) * channel(in, start, step, len, k, shift);
            }
            for (int k = -radius; k <= 0; k++) {
                outSum += channel(in, start, step, len, k, shift);
            }
            for (int k = 1; k <= radius + 1; k++) {
                inSum += channel(in, start, step, len, k, shift);
            }
            for (int x = 0; x < len; x++) {
                out[start + x * step] |= ((sum + div / 2) / div) << shift;
                sum += inSum - outSum;
                outSum += channel(in, start, step, len, x + 1, shift)
                        - channel(in, start, step, len, x - radius, shift);
                inSum += channel(in, start, step, len, x + radius + 2, shift)
                        - channel(in, start, step, len, x + 1, shift);
            }
        }
    }

    private static int channel(int[] in, int start, int step, int len, int i, int shift) {
        int clamped = Math.max(0, Math.min(len - 1, i));
        return (in[start + clamped * step] >>> shift) & 0xff;
    }
}
