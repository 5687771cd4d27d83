/*
 * Reduces a bitmap to a fixed palette by error diffusion: each pixel is matched to its nearest
 * palette colour, and the colour error is spread to the pixel on its right and to three pixels
 * below. dither stores the palette in the static palette field that nearestPaletteIndex reads, so
 * the field must be set before any matching. Two row buffers of per-column RGB error swap roles
 * from one row to the next.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PaletteDither {
    private static double colorDistanceSq(double r, double g, double b, int c) {
        double dr = r - Color.red(c);
        double dg = g - Color.green(c);
        double db = b - Color.blue(c);
        return dr*dr + dg*dg + db*db;
    }
    /**
     * Linear search by squared RGB distance, in which ties keep the lower index. Example:
     * (200,60,60) scores 10225 against red, 47200 against black and 79075 against white, so red
     * wins.
     */
    private static int nearestPaletteIndex(double r, double g, double b) {
        int bestIdx = 0;
        double bestD = colorDistanceSq(r, g, b, palette[0]);
        for (int i = 1; i < palette.length; i++) {
            double d = colorDistanceSq(r, g, b, palette[i]);
            if (d < bestD) { bestD = d; bestIdx = i; }
        }
        return bestIdx;
    }
    private static int[] palette ;
    /**
     * Adds factor/16 of each channel error to column col, whose RGB values sit at col*3 through
     * col*3+2; an errR of 32 with factor 7 adds 14.
     */
    private static void diffuseError(double[] nextErr, int col, double errR, double errG, double errB, double factor) {
        nextErr[col * 3] += errR * factor / 16.0;
        nextErr[col * 3 + 1] += errG * factor / 16.0;
        nextErr[col * 3 + 2] += errB * factor / 16.0;
    }

    public Bitmap dither(Bitmap original, int colors) {
        Bitmap out = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());

        // A colors value of 1 gives black, white and red; any other value also adds yellow.
        if (colors==1) {
            palette = new int[]{
                    Color.BLACK,
                    Color.WHITE,
                    Color.RED
            };
        }else {
            palette = new int[]{
                    Color.BLACK,
                    Color.WHITE,
                    Color.RED,
                    Color.YELLOW
            };

        }
        int w = out.getWidth();
        int h = out.getHeight();
        int srcW = original.getWidth();
        int srcH = original.getHeight();

        int[] srcPixels = new int[srcW * srcH];
        int[] outPixels = new int[w * h];

        original.getPixels(srcPixels, 0, srcW, 0, 0, srcW, srcH);

        double[][] errors = new double[2][w * 3];
        for (int x = 0; x < w; x++) {
            errors[1][x * 3] = 0;
            errors[1][x * 3 + 1] = 0;
            errors[1][x * 3 + 2] = 0;
        }

        int curRow = 0, nextRow = 1;
        int outIdx = 0;

        for (int y = 0; y < h; y++) {
            if (y >= srcH) {
                for (int x = 0; x < w; x++) {
                    // Pixels outside the source get a checkerboard, white where x+y is even and
                    // black where it is odd.
                    int fallback = (((x + y) & 1) == 0) ? 1 : 0;
                    outPixels[outIdx++] = palette[fallback];
                }
                continue;
            }

            // errors[nextRow] holds the error for this row and also takes the right neighbour's
            // share; errors[curRow] collects the share for the row below and becomes the read
            // buffer after the swap at the end of the row.
            nextRow = (curRow + 1) & 1;

            for (int x = 0; x < w; x++) {
                // This buffer was read during the previous row, so its leftover values must be
                // zeroed before it gathers error for the next row.
                errors[curRow][x * 3] = 0;
                errors[curRow][x * 3 + 1] = 0;
                errors[curRow][x * 3 + 2] = 0;
            }

            for (int x = 0; x < w; x++) {
                if (x >= srcW) {
                    int fallback = (((x + y) & 1) == 0) ? 1 : 0;
                    outPixels[outIdx++] = palette[fallback];
                    continue;
                }

                int srcIdx = y * srcW + x;
                int c = srcPixels[srcIdx];

                // accumulated error is read from the other row buffer
                double r = Color.red(c) + errors[nextRow][x * 3];
                double g = Color.green(c) + errors[nextRow][x * 3 + 1];
                double b = Color.blue(c) + errors[nextRow][x * 3 + 2];

                int pi = nearestPaletteIndex(r, g, b);
                int match = palette[pi];

                outPixels[outIdx++] = match;

                // Errors are not clamped, so accumulated values may push r, g and b outside 0..255
                // before matching.
                double errR = r - Color.red(match);
                double errG = g - Color.green(match);
                double errB = b - Color.blue(match);

                // Edge weights add up to 16 (7+2+7 and 7+9), as do the interior ones (3+5+1+7).
                if (x == 0) {
                    diffuseError(errors[curRow], x, errR, errG, errB, 7);
                    diffuseError(errors[curRow], x + 1, errR, errG, errB, 2);
                    diffuseError(errors[nextRow], x + 1, errR, errG, errB, 7);
                } else if (x == w - 1) {
                    diffuseError(errors[curRow], x - 1, errR, errG, errB, 7);
                    diffuseError(errors[curRow], x, errR, errG, errB, 9);
                } else {
                    // Relative to the pixel, the weights are below-left 3, below 5, below-right 1
                    // and right 7.
                    diffuseError(errors[curRow], x - 1, errR, errG, errB, 3);
                    diffuseError(errors[curRow], x, errR, errG, errB, 5);
                    diffuseError(errors[curRow], x + 1, errR, errG, errB, 1);
                    diffuseError(errors[nextRow], x + 1, errR, errG, errB, 7);
                }
            }

            curRow = nextRow;
        }

        out.setPixels(outPixels, 0, w, 0, 0, w, h);
        return out;
    }
}
