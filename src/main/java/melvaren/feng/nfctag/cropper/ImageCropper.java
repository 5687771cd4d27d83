/*
 * Connects callers to CropImageActivity. A builder collects crop options as intent extras and
 * starts the activity with request code 203, and getActivityResult reads back the CropResult the
 * activity stored. The extra keys are package-private and shared with CropImageActivity, so both
 * sides use the same names.
 */
package melvaren.feng.nfctag.cropper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts CropImageActivity for request 203 and reads its result back.
 */
public class ImageCropper {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * Returned by CropImageActivity when the image can't be read or the crop can't be written.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_GUIDE_MODE = "guide_mode";
    static final String EXTRA_FIX_ASPECT_RATIO = "fix_aspect_ratio";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_RESULT = "crop_result";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Null when the intent carries no result, as after a cancel.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        return data == null ? null : (CropImageView.CropResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    public static class ActivityBuilder {
        private final Intent options = new Intent();

        public ActivityBuilder setGuideMode(CropImageView.CropGuideMode guideMode) {
            options.putExtra(EXTRA_GUIDE_MODE, guideMode);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            options.putExtra(EXTRA_ASPECT_X, aspectX);
            options.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        public void start(Activity activity) {
            // The options are copied into a new intent on each call, so the same builder can start
            // the activity again.
            Intent intent = new Intent(options).setClass(activity, CropImageActivity.class);
            // The caller's onActivityResult has to check for request code 203 before reading the
            // result.
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
