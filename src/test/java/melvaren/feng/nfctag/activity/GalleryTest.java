/*
 * Covers the picture gallery end to end: two PNGs are saved in the app's files directory before
 * each test and a fresh GalleryActivity lists them. Tests tap a cell through the tap helper, which
 * also asserts that the enlarged view shows, and then confirm, delete through a dialog, or edit in
 * EditPicActivity and feed the result back. A last test opens ShowPicActivity directly with a path
 * extra.
 */
package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import melvaren.feng.nfctag.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    File first;
    File second;
    GalleryActivity gallery;

    /**
     * Writes a solid 200x100 lossless PNG into the files directory, the same place the gallery
     * lists from, since the setup expects exactly these two entries.
     */
    static File savePicture(String name, int color) throws IOException {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(Phone.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void savedPictures() throws IOException {
        first = savePicture("1000.png", Color.WHITE);
        second = savePicture("2000.png", Color.BLUE);
        gallery = Phone.start(GalleryActivity.class, new Intent()).get();
    }

    GridView grid() {
        return gallery.findViewById(R.id.grid_view);
    }

    void tap(File picture) {
        // The cell index comes from the activity's own path list because the listing order belongs
        // to the activity. getChildAt(position) assumes every cell is laid out at its adapter
        // index, which holds for a short list.
        int position = gallery.imagePaths.indexOf(picture.getPath());
        grid().performItemClick(grid().getChildAt(position), position, position);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.expanded_image).getVisibility());
    }

    void answerDelete(int button) {
        gallery.findViewById(R.id.tv_delete).performClick();
        // The dialog is found as the most recent one shown. Idling the main looper runs any work
        // the button posts before the caller checks the files and the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedPictureIsEnlargedAndConfirmReturnsItsPath() {
        assertEquals(2, grid().getAdapter().getCount());
        tap(second);
        gallery.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(second.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("galleryImagePath"));
    }

    @Test
    public void aFileThatIsNoPictureIsNotOpened() throws IOException {
        // A zero-byte file with a picture name, added after setup, so the gallery is restarted to
        // pick it up.
        File empty = new File(Phone.app().getFilesDir(), "3000.png");
        empty.createNewFile();
        gallery = Phone.start(GalleryActivity.class, new Intent()).get();
        int position = gallery.imagePaths.indexOf(empty.getPath());
        grid().performItemClick(grid().getChildAt(position), position, position);
        // Tapping the bad entry must leave the grid in front. Tapping a real picture afterwards
        // shows the screen still works.
        assertEquals(View.VISIBLE, grid().getVisibility());
        tap(second);
    }

    @Test
    public void deleteAsksFirst() {
        tap(first);
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void aStrokeDrawnInTheEditorIsSavedToThePicture() {
        tap(first);
        gallery.findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(gallery).getNextStartedActivityForResult();
        // The gallery starts the editor with request code 101. The same code is fed back to
        // onActivityResult below.
        assertEquals(101, toEditor.requestCode);
        EditPicActivity editor = Phone.start(EditPicActivity.class, toEditor.intent).get();
        View picture = editor.findViewById(R.id.iv_pic);
        // The stroke runs horizontally across the middle of the picture view, from its left edge
        // to its right edge.
        float y = picture.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, picture.getWidth(), y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, picture.getWidth(), y, 0));
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        // (100, 50) is the centre of the 200x100 picture and lies on the stroke. (100, 10) lies
        // far above it and must keep the original white.
        assertEquals(Color.RED, saved.getPixel(100, 50));
        assertEquals(Color.WHITE, saved.getPixel(100, 10));
        // The editor ran under its own controller, so its result is delivered to the gallery by
        // hand. The gallery's cached bitmap must then show the edit.
        gallery.onActivityResult(101, Activity.RESULT_OK, null);
        assertEquals(Color.RED, gallery.bitmapList.get(gallery.imagePaths.indexOf(first.getPath())).getPixel(100, 50));
    }

    @Test
    public void showPicShowsThePictureOfItsPath() {
        ShowPicActivity viewer = Phone.start(ShowPicActivity.class, new Intent().putExtra("path", second.getPath())).get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_show)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
    }
}
