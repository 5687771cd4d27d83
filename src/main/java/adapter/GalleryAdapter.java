/*
 * Feeds a list of bitmaps to a grid, one ImageView cell per bitmap, with count, item and id all
 * taken from the list position.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells for GalleryActivity, one picture each.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> bitmaps;

    public GalleryAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell recycled by the grid is reused as it is; only a new cell gets its layout and
        // scale type set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 100 dp in pixels: at a density of 2.0 the cell is 200 px tall and as wide as its
            // column.
            int height = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageBitmap(bitmaps.get(position));
        return imageView;
    }
}
