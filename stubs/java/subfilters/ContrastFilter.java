/*
 * Stand-in for a photo-filter library that can't be had here: scales each channel's distance from
 * 128 by the factor.
 */
package subfilters;

public class ContrastFilter implements SubFilter {
    private final float factor;

    public ContrastFilter(float factor) {
        this.factor = factor;
    }

    @Override
    public float map(int channel) {
        return (channel - 128) * factor + 128;
    }
}
