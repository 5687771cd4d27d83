/*
 * Draws a bitmap scaled to fit and centred, darkens everything outside a crop rectangle kept in
 * picture pixels, and moves that rectangle with drags. toView builds the picture-to-view matrix
 * afresh from the current sizes. Drawing and dragging both go through it, so the frame stays right
 * when the view is resized. Setting the bitmap or the ratio resets the frame, and getCroppedImage
 * cuts the framed pixels out of the source bitmap.
 */
package melvaren.feng.nfctag.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

/**
 * Shows a picture with a crop frame, locked to an aspect ratio when that is fixed, with guidelines
 * in mode ON. Dragging moves the frame; getCroppedImage gives the part inside it.
 */
public class CropImageView extends View {
    public enum CropGuideMode {OFF, ON}

    /**
     * The crop activity's outcome: the cropped picture's Uri, or the error that stopped it.
     */
    public static class CropResult implements Serializable {
        /**
         * Kept as a String because Uri is not Serializable, and the result travels as a
         * Serializable extra.
         */
        private final String uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    /**
     * The frame, in the picture's pixels.
     */
    private final RectF frame = new RectF();
    private CropGuideMode guideMode = CropGuideMode.ON;
    private boolean fixAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        // An alpha of 0x99 on black darkens the area outside the frame by about 60%.
        shadePaint.setColor(0x99000000);
    }

    public void setGuideMode(CropGuideMode guideMode) {
        this.guideMode = guideMode;
        invalidate();
    }

    public void setAspectRatio(boolean fixAspectRatio, int aspectX, int aspectY) {
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetFrame();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /**
     * The largest frame of the ratio, centred; the whole picture when the ratio is free.
     */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // A picture wider than the ratio keeps its full height and has its width cut;
            // otherwise the full width is kept and the height cut. A 400x300 picture at 1:1 gives
            // a 300x300 frame starting at x 50.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    private Matrix toView() {
        // Fit-centre scale: the smaller of the two ratios, so the whole picture shows. A 1000x500
        // picture in an 800x800 view gets 0.8, is drawn at 800x400 and is moved down 200.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = toView();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF box = new RectF();
        // image and box are now in view pixels. The four shade rectangles are the bands above,
        // below, left and right of the box, inside the image.
        matrix.mapRect(image);
        matrix.mapRect(box, frame);
        canvas.drawRect(image.left, image.top, image.right, box.top, shadePaint);
        canvas.drawRect(image.left, box.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, image.right, box.bottom, shadePaint);
        canvas.drawRect(box, framePaint);
        if (guideMode == CropGuideMode.ON) {
            // Lines at one third and two thirds of the box split it into a 3x3 grid.
            for (int i = 1; i < 3; i++) {
                float x = box.left + box.width() * i / 3;
                float y = box.top + box.height() * i / 3;
                canvas.drawLine(x, box.top, x, box.bottom, framePaint);
                canvas.drawLine(box.left, y, box.right, y, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // mapRadius(1) gives view pixels per picture pixel. The finger's movement is divided
            // by it so the frame moves in picture pixels.
            float scale = toView().mapRadius(1);
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            // The frame stays inside the picture.
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            // With frame.right at 390 on a 400 px picture, a dx of 25 is cut to 10. Vertically,
            // frame.top at 5 and a dy of -20 gives -5, so the top lands on 0.
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        // Set on every event, so the first move after a down is measured from the down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public Bitmap getCroppedImage() {
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        // Rounding can push left plus width one pixel past the picture edge; the min keeps the
        // bounds valid for createBitmap.
        int width = Math.min(Math.round(frame.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(frame.height()), bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
