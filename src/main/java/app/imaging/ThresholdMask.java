/*
 * Builds a red-region mask from a bitmap. The constructor copies the pixels, splits them into red,
 * green and blue arrays, and runs computeMask, which rewrites the pixel copy in place; toBitmap
 * then wraps that pixel array in a new ARGB_8888 bitmap. A pixel counts as reddish when its red is
 * above 150, its green below 150 and its blue below 200.
 */
package app.imaging;

import android.graphics.Bitmap;

public class ThresholdMask {
    private int[] pixels;
    private int[] mask;
    private int[] red;
    private int[] green;
    private int[] blue;
    private int[] alpha;
    private int width;
    private int height;
    private int[] outlinePixels;

    private Bitmap sourceBitmap;
    private Bitmap outputBitmap;

    public ThresholdMask(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        extractChannels();
        computeMask();
    }
    private void extractChannels() {
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();

        pixels = new int[width * height];
        alpha = new int[width * height];
        outlinePixels = new int[width * height];
        red = new int[width * height];
        green = new int[width * height];
        blue = new int[width * height];
        mask = new int[width * height];

        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                red[y * width + x] = (c & 0xff0000) >> 16;
                green[y * width + x] = (c & 0x00ff00) >> 8;
                blue[y * width + x] = (c & 0x0000ff);
            }
        }
    }
    /**
     * Only rows from 1 and columns 1 to width-2 are visited, since each test looks at the right
     * neighbour and the three pixels above; row 0 and the edge columns keep their original pixels
     * and a mask value of 0.
     */
    public int[] computeMask() {



        for (int y = 1; y < this.height; y++) {
            for (int x = 1; x < this.width - 1; x++) {
                int Rs = 255;

                // Non-reddish pixels become opaque white with mask 255; a reddish pixel with any
                // non-reddish neighbour keeps its original colour.
                if (red[y * width + x] > 150 & green[y * width + x] < 150 & blue[y * width + x] < 200) {

                    // the mask keeps the red value of the last neighbour checked
                    Rs = red[y * width + x + 1];
                    if (red[y * width + x + 1] > 150 & green[y * width + x + 1] < 150 & blue[y * width + x + 1] < 200) {

                        Rs = red[(y - 1) * width + x + 1];
                        if (red[(y - 1) * width + x + 1] > 150 & green[(y - 1) * width + x + 1] < 150 & blue[(y - 1) * width + x + 1] < 200) {

                            Rs = red[(y - 1) * width + x];
                            if (red[(y - 1) * width + x] > 150 & green[(y - 1) * width + x] < 150 & blue[(y - 1) * width + x] < 200) {

                                Rs = red[(y - 1) * width + x - 1];
                                if (red[(y - 1) * width + x - 1] > 150 & green[(y - 1) * width + x - 1] < 150 & blue[(y - 1) * width + x - 1] < 200) {


                                    // Reached only when the pixel and its right, upper-right,
                                    // upper and upper-left neighbours are all reddish; the pixel
                                    // becomes opaque red using the upper-left neighbour's red
                                    // value, so a value of 180 gives 0xffb40000.
                                    pixels[y * width + x] = 0xff000000 | Rs << 16 | 0 << 8 | 0;
                                    outlinePixels[y * width + x] = 0xff000000;
                                    alpha[y * width + x] = pixels[y * width + x];


                                }
                            }

                        }
                    }
                } else {
                    pixels[y * width + x] = 0xffffffff;
                    outlinePixels[y * width + x] = pixels[y * width + x];
                   alpha[y * width + x] = 0xff;
                }

                mask[y * width + x] = Rs;

            }
        }

        return mask;

    }
    public Bitmap toBitmap() {
        outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return outputBitmap;
    }
}
