/*
 * Stand-in for a photo-filter library that can't be had here: the type FilterChain.add takes. A
 * filter maps each of R, G and B on its own; the result is clamped to 0..255.
 */
package subfilters;

import android.graphics.Bitmap;
import android.graphics.Color;

public interface SubFilter {
    float map(int channel);

    default int mapClamped(int channel) {
        return Math.max(0, Math.min(255, Math.round(map(channel))));
    }

    default Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), mapClamped(Color.red(c)), mapClamped(Color.green(c)),
                    mapClamped(Color.blue(c)));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
