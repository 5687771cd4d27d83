/*
 * Stand-in for an image-filter library that can't be had here: a black-and-white block print and a
 * pencil sketch.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageFilter {
    /**
     * This stub's Filter has only BLOCK and SKETCH, while the library's Filter has many more, such
     * as GRAY, RELIEF, INVERT and OIL.
     */
    public enum Filter {BLOCK, SKETCH}

    private static int brightness(int c) {
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    public static Bitmap applyFilter(Bitmap bitmap, Filter filter) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int value;
                if (filter == Filter.BLOCK) {
                    value = brightness(pixels[i]) >= 128 ? 255 : 0;
                } else {
                    // Dark where the brightness changes towards the right or downwards.
                    int here = brightness(pixels[i]);
                    int right = x + 1 < w ? brightness(pixels[i + 1]) : here;
                    int down = y + 1 < h ? brightness(pixels[i + w]) : here;
                    value = Math.max(0, 255 - 2 * (Math.abs(here - right) + Math.abs(here - down)));
                }
                out[i] = Color.rgb(value, value, value);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
