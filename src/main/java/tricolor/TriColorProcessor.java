/*
 * Reduces a bitmap to three opaque colours, black, white and an accent, either by plain
 * nearest-colour mapping or by Floyd-Steinberg error diffusion. Both public methods build the
 * palette, copy the source pixels into an array, map each one through nearest and write the result
 * into a new ARGB_8888 bitmap of the same size. The source bitmap is only read, never changed.
 */
package tricolor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Maps a picture onto a three-colour panel's palette: black, white and red for 1, black, white and
 * yellow for 2.
 */
public class TriColorProcessor {

    private static int[] palette(int colors) {
        // Any value other than 2 selects red, not just 1.
        return new int[]{Color.BLACK, Color.WHITE, colors == 2 ? Color.YELLOW : Color.RED};
    }

    /**
     * Uses squared RGB distance and ignores alpha. Because the test is strict, a tie keeps the
     * earlier entry in black, white, accent order. Example: grey (128,128,128) is 49152 from black
     * and 48387 from white, so it becomes white.
     */
    private static int nearest(int[] palette, float r, float g, float b) {
        int best = palette[0];
        float bestDistance = Float.MAX_VALUE;
        for (int c : palette) {
            float dr = r - Color.red(c);
            float dg = g - Color.green(c);
            float db = b - Color.blue(c);
            float distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        return best;
    }

    /**
     * Each pixel becomes the nearest palette colour.
     */
    public static Bitmap threshold(Bitmap bitmap, int colors) {
        int[] palette = palette(colors);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Reads the whole bitmap row by row with stride w, so pixel (x, y) sits at index y*w + x.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = nearest(palette, Color.red(c), Color.green(c), Color.blue(c));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Floyd-Steinberg: each pixel's error to its palette colour goes 7/16 to the right, 3/16 down
     * left, 5/16 down and 1/16 down right.
     */
    public static Bitmap dither(Bitmap bitmap, int colors) {
        int[] palette = palette(colors);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Channels are held as floats so that diffused error adds up without rounding or clamping.
        // An accumulated value can go below 0 or above 255 before it is mapped.
        float[][] rgb = new float[3][w * h];
        for (int i = 0; i < pixels.length; i++) {
            rgb[0][i] = Color.red(pixels[i]);
            rgb[1][i] = Color.green(pixels[i]);
            rgb[2][i] = Color.blue(pixels[i]);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are visited in row-major order, and error is pushed only to pixels not
                // yet visited, so each pixel is mapped once and only after all of its error has
                // arrived.
                int i = y * w + x;
                int c = nearest(palette, rgb[0][i], rgb[1][i], rgb[2][i]);
                pixels[i] = c;
                // The error is measured from the accumulated value, not from the original pixel.
                // Example: a value of 100 maps to black with error 100, so the right neighbour
                // gains 43.75 and the pixel below gains 31.25.
                float[] error = {rgb[0][i] - Color.red(c), rgb[1][i] - Color.green(c), rgb[2][i] - Color.blue(c)};
                for (int k = 0; k < 3; k++) {
                    if (x + 1 < w) rgb[k][i + 1] += error[k] * 7 / 16;
                    if (y + 1 < h) {
                        // At the left, right and bottom edges the share for a missing neighbour is
                        // dropped rather than passed on.
                        if (x > 0) rgb[k][i + w - 1] += error[k] * 3 / 16;
                        rgb[k][i + w] += error[k] * 5 / 16;
                        if (x + 1 < w) rgb[k][i + w + 1] += error[k] / 16;
                    }
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
