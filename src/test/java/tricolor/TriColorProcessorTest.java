/*
 * Robolectric tests of TriColorProcessor on solid bitmaps, where the second argument picks the
 * palette. The assertions show that palette 1 holds black, white and red, while palette 2 holds
 * black, white and yellow. threshold must map each pixel to its palette's nearest colour; dither
 * must keep the bitmap's size and use only palette colours, with mid grey coming out roughly half
 * white.
 */
package tricolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriColorProcessorTest {

    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void thresholdTakesTheNearestColourOfEachPalette() {
        int darkRed = Color.rgb(200, 30, 30);
        int paleYellow = Color.rgb(230, 220, 60);
        assertEquals(Color.RED, TriColorProcessor.threshold(filled(2, 2, darkRed), 1).getPixel(1, 1));
        // Palette 2 has no red, so dark red (200,30,30) is expected to fall to black.
        assertEquals(Color.BLACK, TriColorProcessor.threshold(filled(2, 2, darkRed), 2).getPixel(1, 1));
        assertEquals(Color.YELLOW, TriColorProcessor.threshold(filled(2, 2, paleYellow), 2).getPixel(0, 0));
        // Light grey (192,192,192) is nearer white than black or red.
        assertEquals(Color.WHITE, TriColorProcessor.threshold(filled(2, 2, Color.LTGRAY), 1).getPixel(0, 0));
    }

    @Test
    public void ditherSpreadsTheErrorSoGreyBecomesHalfWhite() {
        Bitmap dithered = TriColorProcessor.dither(filled(40, 30, Color.rgb(128, 128, 128)), 2);
        assertEquals(40, dithered.getWidth());
        assertEquals(30, dithered.getHeight());
        int white = 0;
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                int pixel = dithered.getPixel(x, y);
                // Every pixel must be one of palette 2's three colours.
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE || pixel == Color.YELLOW);
                if (pixel == Color.WHITE) white++;
            }
        }
        // Of 40×30 = 1200 pixels, half is 600; the test accepts 40% to 60% white, strictly between
        // 480 and 720.
        assertTrue("white " + white, white > 480 && white < 720);
    }
}
