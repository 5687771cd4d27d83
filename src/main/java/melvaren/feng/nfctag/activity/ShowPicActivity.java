/*
 * Opens the image file named by the "path" extra and shows it scaled down to fit inside the view,
 * keeping its proportions.
 */
package melvaren.feng.nfctag.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import melvaren.feng.nfctag.R;

public class ShowPicActivity extends AppCompatActivity {
    ImageView picView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        this.picView = findViewById(R.id.iv_show);
        // If the file cannot be decoded, decodeFile returns null and the view shows no image.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        this.picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.picView.setImageBitmap(bitmap);
    }

}
