/*
 * Stand-in for a photo-filter library that can't be had here: runs the added filters in order.
 */
package filters;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import subfilters.SubFilter;

public class FilterChain {
    private final List<SubFilter> filters = new ArrayList<>();

    public void add(SubFilter filter) {
        filters.add(filter);
    }

    public Bitmap apply(Bitmap bitmap) {
        for (SubFilter filter : filters) {
            bitmap = filter.process(bitmap);
        }
        return bitmap;
    }
}
