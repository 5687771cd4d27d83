/*
 * Shows the app's saved .png pictures in a grid and lets the user pick, edit or delete one.
 * onCreate and refreshGallery both list the storage folder through loadImagePaths and decode each
 * file, so imagePaths and bitmapList stay index-aligned with grid positions. Tapping a cell
 * records selectedImagePath and switches to a full-size view through zoomImageFromThumb. From
 * there, confirm returns the path to the caller, delete goes through showDeleteDialog, and edit
 * opens EditPicActivity with request code 101. Both delete and a return from the editor end in
 * refreshGallery, which reloads the folder and goes back to the grid.
 */
package melvaren.feng.nfctag.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.GalleryAdapter;
import cn.hzw.doodle.DoodleParams;
import dialog.ConfirmDialog;
import melvaren.feng.nfctag.R;

public class GalleryActivity extends AppCompatActivity {

    GridView gridView;
    ImageView expandedImage;
    TextView galleryText, cancelText, sureText,editText,deleteText;
    ImageView backImage;
    GalleryAdapter adapter;
    /**
     * Filled in the same order as imagePaths, so index i in both lists is the same file and the
     * same grid position.
     */
    List<Bitmap> bitmapList;
    Bitmap lastBitmap;
    RelativeLayout galleryContainer,linearLayout;
    private Animator currentAnimator;

    File directory;
    /**
     * Set in onCreate, while loadImagePaths works out the folder again on each call.
     */
    String storagePath;//记录存储相册路径

    /**
     * Set by a grid tap and read later by the confirm, edit and delete actions, so those act on
     * the last picture tapped.
     */
    String selectedImagePath;//记录单击图片的路径
    List<String> imagePaths;//记录imagePaths相册路径
    List<String> pathList;//记录相册中png图片的路径

    /**
     * Asks before deleting the picture at selectedImagePath; on confirm it deletes the file and
     * calls refreshGallery, which also leaves the full-size view.
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(getString(R.string.tips));
        dialog.setMessageText(getString(R.string.confirm_delete));
        dialog.setOnDialogClickListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                File file = new File(selectedImagePath);
                file.delete();
                refreshGallery();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Puts the screen back into grid mode and reloads the pictures from disk. bitmapList is
     * cleared and refilled in place rather than replaced, and the existing adapter is only told to
     * redraw. imagePaths is replaced, and the grid click handler reads that field at click time,
     * so later taps use the new paths.
     */
    private void refreshGallery() {
        expandedImage.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        galleryText.setVisibility(View.VISIBLE);
        sureText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.INVISIBLE);
        linearLayout.setVisibility(View.GONE);
        imagePaths = loadImagePaths();
        bitmapList.clear();

        if (imagePaths != null) {
            Log.v("REQUEST_TO_ADD_TEXT", "list不为空");
            for (String path: imagePaths) {
                Log.v("REQUEST_TO_ADD_TEXT", "path为" + path);
                // decodeFile yields null for a file it cannot read as an image; the null is still
                // added so that indexes stay aligned with imagePaths.
                lastBitmap = BitmapFactory.decodeFile(path);
                bitmapList.add(lastBitmap);
            }
        }

        // The adapter is built here only when onCreate never made one, which is the case when the
        // folder listing failed at startup.
        if (adapter == null) {
            adapter = new GalleryAdapter(this, bitmapList);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the app-specific external files folder when external storage is mounted and that folder
     * is available, and otherwise the internal files folder.
     */
    private static String getStoragePath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns null when the folder cannot be listed, and an empty list when it holds no .png
     * files. Only names ending exactly in lower-case ".png" are kept, so "a.PNG" is skipped.
     */
    private List<String> loadImagePaths() {

        directory = new File(getStoragePath(this));
        File[] files = directory.listFiles();
        pathList = new ArrayList<>();

        if (files == null) {
            return null;
        }

        for (File file: files) {
            if (file.getName().endsWith(".png")) {
                String path = file.getPath();
                pathList.add(path);
                Log.v("file.getName()", "file.getName()" + file.getName());
            }
        }

        // Reverses the order that listFiles returned; grid positions follow this reversed order.
        Collections.reverse(pathList);
        return pathList;
    }

    /**
     * Shows the tapped picture full size and switches the toolbar from back/title to
     * cancel/confirm. It also rebinds the cancel and confirm handlers on each call.
     */
    private void zoomImageFromThumb(final View thumbView, Bitmap bitmap) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        expandedImage.setImageBitmap(bitmap);
        Log.v("imageResId", "imageResId" + bitmap);
        // 计算将绽放到的矩形图像的起始边界和最终边界
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // 缩放的起点是缩略图边界。确定缩略图和容器视图的边界
        thumbView.getGlobalVisibleRect(startBounds);
        // globalOffset receives the container's top-left corner on screen; subtracting it makes
        // both rectangles relative to the container. For example, with the container at (0,120)
        // and a thumbnail at (40,300), the thumbnail's corner becomes (40,180).
        galleryContainer.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        Log.v("zoomImageFromThumb", "startBounds.offset" + -globalOffset.x + "," + -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        Log.v("zoomImageFromThumb", "finalBounds.width()=" + finalBounds.width());
        Log.v("zoomImageFromThumb", "finalBounds.height()=" + finalBounds.height());
        Log.v("zoomImageFromThumb", "startBounds.width()=" + startBounds.width());
        Log.v("zoomImageFromThumb", "startBounds.height()=" + startBounds.height());

        // 将起始边界向中心收缩
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            float deltaWidth = (finalBounds.width() * 0f - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            float deltaHeight = (finalBounds.height() * 0f - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // 显示放大的视图，隐藏返回按钮和标题
        expandedImage.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        sureText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        galleryText.setVisibility(View.INVISIBLE);


        // Cancel restores grid mode the same way refreshGallery does, but without reloading files
        // from disk.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedImage.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                galleryText.setVisibility(View.VISIBLE);
                sureText.setVisibility(View.INVISIBLE);
                cancelText.setVisibility(View.INVISIBLE);
                linearLayout.setVisibility(View.GONE);
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                // Hands the chosen file's path back to the launching activity under
                // "galleryImagePath" and closes the gallery.
                Intent intent = new Intent();
                intent.putExtra("galleryImagePath", selectedImagePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any return from the editor, whatever its result code, reloads the grid so that saved
        // edits or new files appear.
        if (requestCode == 101) {
            refreshGallery();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        gridView = findViewById(R.id.grid_view);
        expandedImage = findViewById(R.id.expanded_image);
        galleryText = findViewById(R.id.gallery);
        galleryContainer = findViewById(R.id.gallery_reLayoutLayout);
        backImage = findViewById(R.id.iv_back);
        cancelText = findViewById(R.id.tv_cancel);
        sureText = findViewById(R.id.tv_sure);
        editText = findViewById(R.id.tv_edit);
        deleteText = findViewById(R.id.tv_delete);
        linearLayout = findViewById(R.id.linearLayout);

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除
                showDeleteDialog();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回
                finish();
                setResult(RESULT_CANCELED);
            }
        });


        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //启动编辑图片
                DoodleParams params = new DoodleParams();
                params.h = true;
                params.b = selectedImagePath; // 设置图片的路径
                params.j = 6.0f;
                params.m = Color.RED;
                params.n = false;
                Intent intent = new Intent(GalleryActivity.this, EditPicActivity.class);
                intent.putExtra("key_doodle_params", params);
                // Request code 101 is what onActivityResult matches to trigger the reload.
                startActivityForResult(intent,101);
            }
        });

        storagePath = getStoragePath(this);
        bitmapList = new ArrayList<>();
        // When the listing fails, no adapter or click handler is set up here.
        imagePaths = loadImagePaths();

        if (imagePaths != null) {
            Log.v("GalleryActivity_list", "list不为空");

            for (String path: imagePaths) {
                Log.v("GalleryActivity_list", "path为" + path);
                lastBitmap = BitmapFactory.decodeFile(path);
                bitmapList.add(lastBitmap);
            }

            adapter = new GalleryAdapter(this, bitmapList);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A file that decodes to no picture stays in the grid, unopened.
                    if (bitmapList.get(position) == null) {
                        return;
                    }
                    gridView.setVisibility(View.INVISIBLE);
                    // 图像缩放的开始视图。
                    final View thumbView = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
                    selectedImagePath = imagePaths.get(position);
                    Log.v("galleryImagePath", "galleryImagePath" + selectedImagePath);
                    Log.v("galleryImagePath", "bitmapList" + bitmapList.get(position));
                    zoomImageFromThumb(thumbView,bitmapList.get(position));
                    linearLayout.setVisibility(View.VISIBLE);
                }
            });

        } else {
            Log.v("GalleryActivity_list", "list为空");
        }


    }
}
