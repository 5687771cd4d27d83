/*
 * Stand-in for a photo-filter library that can't be had here: adds an offset to R, G and B.
 */
package subfilters;

public class BrightnessFilter implements SubFilter {
    private final int offset;

    public BrightnessFilter(int offset) {
        this.offset = offset;
    }

    @Override
    public float map(int channel) {
        return channel + offset;
    }
}
