/*
 * Covers the ways a new picture reaches the main screen. The crop path is faked from end to end:
 * the crop activity's gallery request is answered with an in-memory PNG, the crop result is
 * returned to MainActivity, and the test checks the saved file, the work bitmap and the previews.
 * Other tests check that cancelling changes nothing and that text typed in EditTextActivity
 * becomes the current picture.
 */
package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import melvaren.feng.nfctag.R;
import melvaren.feng.nfctag.cropper.CropImageActivity;
import melvaren.feng.nfctag.cropper.ImageCropper;

@RunWith(RobolectricTestRunner.class)
public class PictureSourcesTest {
    MainActivity main;

    @Before
    public void phone() {
        // A size-3 main screen works on a 400x300 panel, which the crop aspect below follows.
        Phone.nfc(true);
        main = Phone.main(3);
    }

    /**
     * The phone's gallery answers the crop activity's request with a 600x600 picture, red on its
     * left half and white on its right.
     */
    CropImageActivity pickPicture() {
        // The pick button starts the crop activity with request code 203, and the cropper at once
        // asks for content.
        main.findViewById(R.id.imagechoose).performClick();
        ShadowActivity.IntentForResult toCropper = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, toCropper.requestCode);
        CropImageActivity cropper = Phone.start(CropImageActivity.class, toCropper.intent).get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, 300, 600, red);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // This URI serves only as a key: the registered stream supplies the PNG bytes when the
        // cropper opens it.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(cropper.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick result to the cropper, which then loads the picture from the URI.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return cropper;
    }

    @Test
    public void aCroppedPictureIsSavedAndFiltered() throws IOException {
        CropImageActivity cropper = pickPicture();
        cropper.findViewById(R.id.tv_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        Uri cropped = ImageCropper.getActivityResult(result).getUri();
        // Main reads the crop through its content resolver, so the cropped file's stream is
        // registered under the result URI.
        shadowOf(main.getContentResolver()).registerInputStream(cropped, new FileInputStream(cropped.getPath()));
        main.onActivityResult(203, Activity.RESULT_OK, result);

        // The saved picture is named with digits and a .png suffix.
        assertTrue(main.lastImageName.matches("\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(new File(main.getFilesDir(), main.lastImageName).getPath());
        // The frame keeps the panel's 400:300 aspect.
        assertEquals(600, saved.getWidth());
        // Full width 600, with height 600 * 300 / 400 = 450.
        assertEquals(450, saved.getHeight());
        // In the 400x300 work bitmap, x = 10 lies in the red half and x = 390 in the white half.
        assertEquals(Color.RED, main.workBitmap.getPixel(10, 150));
        assertEquals(Color.WHITE, main.workBitmap.getPixel(390, 150));
        // The size-3 threshold preview turns the red half black.
        assertEquals(Color.BLACK, main.blackRedBitmap.getPixel(10, 150));
    }

    @Test
    public void cancellingTheCropperChangesNothing() {
        int[] before = MainActivityTest.pixels(main.blackRedBitmap);
        CropImageActivity cropper = pickPicture();
        cropper.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // The cancelled result is still handed to main, which must leave the preview and the name
        // unchanged.
        main.onActivityResult(203, Activity.RESULT_CANCELED, shadowOf(cropper).getResultIntent());
        assertArrayEquals(before, MainActivityTest.pixels(main.blackRedBitmap));
        assertEquals("logo", main.lastImageName);
        // A new main screen also still reports the logo, so no name from the cancelled crop was
        // kept.
        assertEquals("logo", Phone.main(3).lastImageName);
    }

    @Test
    public void typedTextIsSavedAndShown() {
        main.findViewById(R.id.image_add_text).performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(main).getNextStartedActivityForResult();
        // The text editor is started with request code 1.
        assertEquals(1, toEditor.requestCode);
        EditTextActivity editor = Phone.start(EditTextActivity.class, toEditor.intent).get();
        EditText input = editor.findViewById(R.id.et_input);
        input.setText("Hi");
        editor.findViewById(R.id.tv_change_textcolor).performClick();
        // Colour view 2 applies chooseColor2 to the input text.
        editor.colorViews[2].performClick();
        assertEquals(editor.getColor(R.color.chooseColor2), input.getCurrentTextColor());
        editor.findViewById(R.id.tv_change_textSize).performClick();
        editor.textSizeSeekBar.setProgress(80);
        editor.findViewById(R.id.tv_change_typeface).performClick();
        editor.typeface3View.performClick();
        assertEquals(editor.wangpenTypeface, input.getTypeface());
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The result's galleryImagePath names the saved text picture, and main takes that file
        // name as its last image name.
        main.onActivityResult(1, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(new File(shadowOf(editor).getResultIntent().getStringExtra("galleryImagePath")).getName(), main.lastImageName);
        // The work bitmap must contain red pixels once the text picture is loaded.
        assertTrue(MainActivityTest.holds(main.workBitmap, Color.RED));
    }
}
