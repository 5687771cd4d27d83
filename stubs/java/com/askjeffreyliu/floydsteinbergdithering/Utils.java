/*
 * Stand-in for a dithering library that can't be had here: Floyd-Steinberg dither to black and
 * white by the mean of R, G and B.
 */
package com.askjeffreyliu.floydsteinbergdithering;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {
    public Bitmap a(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] grey = new float[w * h];
        for (int i = 0; i < grey.length; i++) {
            grey[i] = (Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i])) / 3f;
        }
        for (int i = 0; i < grey.length; i++) {
            int x = i % w;
            float value = grey[i] >= 128 ? 255 : 0;
            float error = grey[i] - value;
            pixels[i] = value == 255 ? Color.WHITE : Color.BLACK;
            if (x + 1 < w) grey[i + 1] += error * 7 / 16;
            if (i + w < grey.length) {
                if (x > 0) grey[i + w - 1] += error * 3 / 16;
                grey[i + w] += error * 5 / 16;
                if (x + 1 < w) grey[i + w + 1] += error / 16;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
