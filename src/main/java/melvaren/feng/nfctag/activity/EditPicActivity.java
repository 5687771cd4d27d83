/*
 * Loads a picture into a mutable copy and lets the finger draw round-capped lines on it through a
 * Canvas. The touch handler maps each point from view to picture pixels and joins it to the
 * previous point. save writes the picture as PNG over the same file it was loaded from.
 */
package melvaren.feng.nfctag.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import cn.hzw.doodle.DoodleParams;
import melvaren.feng.nfctag.R;

/**
 * Draws on the picture named by the "key_doodle_params" extra with its pen colour and size. Save
 * writes the picture back to its file and returns RESULT_OK; back leaves the file as it was.
 */
public class EditPicActivity extends AppCompatActivity {
    DoodleParams params;
    Bitmap picture;
    Canvas canvas;
    Paint pen;
    ImageView picView;
    float lastX;
    float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic);
        params = (DoodleParams) getIntent().getSerializableExtra("key_doodle_params");
        // decodeFile gives an immutable bitmap, so a mutable ARGB_8888 copy is made for the Canvas
        // to draw on.
        picture = BitmapFactory.decodeFile(params.b).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(picture);
        pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setColor(params.m);
        pen.setStrokeWidth(params.j);
        pen.setStrokeCap(Paint.Cap.ROUND);
        picView = findViewById(R.id.iv_pic);
        picView.setImageBitmap(picture);
        picView.setOnTouchListener((view, event) -> draw(event));
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_save).setOnClickListener(view -> save());
    }

    /**
     * Touch points are taken back through the view's image matrix to the picture's pixels.
     */
    private boolean draw(MotionEvent event) {
        Matrix toPicture = new Matrix();
        // The inverted image matrix turns view coordinates into picture coordinates. Padding is
        // taken off first because the image matrix starts at the content area. If the picture is
        // shown at half size, a touch 100 px into the content maps to x 200.
        picView.getImageMatrix().invert(toPicture);
        float[] point = {event.getX() - picView.getPaddingLeft(), event.getY() - picView.getPaddingTop()};
        toPicture.mapPoints(point);
        // Only moves draw. A down event just sets the start point, so a new stroke is not joined
        // to the last one.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            canvas.drawLine(lastX, lastY, point[0], point[1], pen);
            picView.invalidate();
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(params.b)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            // RESULT_OK is set only once compress has returned without an IOException. A failed
            // write still finishes, with the default canceled result.
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
