package melvaren.feng.nfctag.application;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object; MainActivity hands it the preview that is checked for writing.
 */
public class Appcommon extends Application {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
