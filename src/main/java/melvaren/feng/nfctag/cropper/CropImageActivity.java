/*
 * Runs the crop flow in three steps. onCreate applies the options from ImageCropper's extras and
 * asks the system picker for an image. onActivityResult decodes the chosen image into the
 * CropImageView. The crop button writes the framed part to a new cache file. Every outcome except
 * a cancel leaves through finishWith, which puts a CropResult under ImageCropper's result key.
 */
package melvaren.feng.nfctag.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import melvaren.feng.nfctag.R;

/**
 * Asks the system for a picture, shows it in a CropImageView and returns the cropped part as a PNG
 * in the cache folder. Back returns RESULT_CANCELED; a picture that can't be read returns 204.
 */
public class CropImageActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;
    CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent options = getIntent();
        cropView = findViewById(R.id.crop_view);
        // Without a guide mode extra the view keeps its default; the aspect ratio defaults to 1:1
        // and not fixed.
        CropImageView.CropGuideMode guideMode = (CropImageView.CropGuideMode) options.getSerializableExtra(ImageCropper.EXTRA_GUIDE_MODE);
        if (guideMode != null) {
            cropView.setGuideMode(guideMode);
        }
        cropView.setAspectRatio(options.getBooleanExtra(ImageCropper.EXTRA_FIX_ASPECT_RATIO, false),
                options.getIntExtra(ImageCropper.EXTRA_ASPECT_X, 1), options.getIntExtra(ImageCropper.EXTRA_ASPECT_Y, 1));
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_crop).setOnClickListener(view -> crop());
        // The picker is asked for only on a first start, so a recreated activity does not open a
        // second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        // If the picker is cancelled or nothing is picked, the activity finishes without setting a
        // result of its own.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Bitmap picture = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        if (picture == null) {
            // 204 tells the caller the image failed, and the error inside the CropResult names the
            // Uri.
            finishWith(ImageCropper.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new CropImageView.CropResult(null, new IOException("Can't read " + data.getData())));
            return;
        }
        cropView.setImageBitmap(picture);
    }

    private void crop() {
        // The time in milliseconds keeps the file names of separate crops apart.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            finishWith(RESULT_OK, new CropImageView.CropResult(Uri.fromFile(file), null));
        } catch (IOException e) {
            // A failed write returns the exception in place of a Uri.
            finishWith(ImageCropper.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImageView.CropResult(null, e));
        }
    }

    private void finishWith(int resultCode, CropImageView.CropResult result) {
        setResult(resultCode, new Intent().putExtra(ImageCropper.EXTRA_RESULT, result));
        finish();
    }
}
