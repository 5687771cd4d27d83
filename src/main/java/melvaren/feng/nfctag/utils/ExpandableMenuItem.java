/*
 * Holds the drawable id, padding and colour for one entry of an expandable menu. The colour starts
 * at 0 and stays so until setColor resolves a colour resource through the given context.
 */
package melvaren.feng.nfctag.utils;

import android.content.Context;

/**
 * One item of an AllAngleExpandableButton: its icon, padding and background colour.
 */
public class ExpandableMenuItem {
    final int iconRes;
    final int padding;
    int color;

    private ExpandableMenuItem(int iconRes, int padding) {
        this.iconRes = iconRes;
        this.padding = padding;
    }

    public static ExpandableMenuItem create(Context context, int iconRes, int padding) {
        return new ExpandableMenuItem(iconRes, padding);
    }

    public void setColor(Context context, int colorRes) {
        color = context.getResources().getColor(colorRes);
    }
}
