/*
 * Prepares a chosen picture for one e-paper panel size and hands it to the NFC write threads.
 * onCreate reads the size index from the launching intent, creates the card handler and calls
 * initViews. initViews loads an image, scales it to pixelWidths and pixelHeights for that index,
 * and has reprocessImage build the threshold, dither, block and sketch previews after brightness
 * and contrast filters. The list adapter records the checked preview in
 * nfcCardHandler.selectedFilter, and the edit handlers copy that preview into editedBitmap and the
 * application object. onNewIntent then starts IsoDepWriteThread or NfcAWriteThread, which write
 * editedBitmap. Seek bar values are stored in preferences under keys that begin with the image's
 * name.
 */
package melvaren.feng.nfctag.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.askjeffreyliu.floydsteinbergdithering.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.NfcSettingsDialog;

import expandable.ButtonEventListener;

import filters.FilterChain;

import app.imaging.PaletteDither;
import app.imaging.ThresholdMask;

import net.alhazmy13.imagefilter.ImageFilter;

import prefs.PrefsHelper;

import subfilters.BrightnessFilter;
import subfilters.ContrastFilter;

import tricolor.TriColorProcessor;

import melvaren.feng.nfctag.R;
import melvaren.feng.nfctag.application.Appcommon;
import melvaren.feng.nfctag.cropper.CropImageView;
import melvaren.feng.nfctag.cropper.ImageCropper;
import melvaren.feng.nfctag.utils.AllAngleExpandableButton;
import melvaren.feng.nfctag.utils.ExpandableMenuItem;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the views of one list row and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    public static class ItemViewHolder {
        TextView titleView;
        TextView infoView;

        ImageView imageView;

        RadioButton radioButton;
    }

    private ListView listView;
    private MediaPlayer player;
    /**
     * Set in onNewIntent from the first entry of the tag's tech list.
     */
    boolean isoDepMode = true;
    /**
     * Becomes true in enableNfcForeground; until then onNewIntent ignores every tag intent.
     */
    private boolean nfcForeground = false;
    /**
     * Source image already scaled to the panel size; each reprocess starts from a copy of it, and
     * the rotate, flip and invert handlers replace it with their result.
     */
    Bitmap currentBitmap;
    /**
     * Filtered version of currentBitmap; the rotate, flip and invert handlers read their pixels
     * from it.
     */
    Bitmap workBitmap;
    /**
     * Threshold preview, shown as row G1; on two-colour panels it carries a red layer as well.
     */
    Bitmap blackRedBitmap;
    /**
     * Block-filter preview, row G3; it is not built for sizeIndex 10.
     */
    Bitmap blockBitmap;
    Bitmap extraBitmap;
    /**
     * Dither preview, row G2.
     */
    Bitmap ditheredBitmap;
    /**
     * Sketch or palette preview, row G4; it is not built for sizeIndex 10.
     */
    Bitmap sketchBitmap;
    /**
     * Copy of the selected preview; the write threads pass it to writeImage.
     */
    Bitmap editedBitmap;
    private List<Map<String, Object>> imageItems;
    SeekBar brightnessSeekBar;
    SeekBar contrastSeekBar;
    SeekBar coloursSeekBar;
    ImageListAdapter listAdapter;
    SharedPreferences prefs;

    /**
     * Seek bar progress divided by 25, so 25 gives 1.0 and 50 gives 2.0.
     */
    float contrastFactor;
    /**
     * Raw seek bar progress; the filter chain receives brightness - 50, so 50 gives an offset of 0
     * and 80 gives +30.
     */
    int brightness;
    NfcAdapter nfcAdapter;
    AlertDialog.Builder alertBuilder;
    PendingIntent pendingIntent;
    AlertDialog.Builder confirmBuilder;
    IntentFilter[] intentFilters;
    Handler handler;
    Tag nfcTag;
    TextView statusText;
    String galleryPath = null;

    NfcSettingsDialog nfcDialog;
    Appcommon appCommon;
    File imageDir;
    File[] imageFiles;

    RelativeLayout brightLayout;
    RelativeLayout contrastLayout;
    ImageView menuLeftButton;
    TextView brightnessText;
    TextView contrastProgressText;

    ImageView brightYesButton;
    ImageView brightNoButton;
    ImageView contrastYesButton;
    ImageView contrastNoButton;
    int colourValue = 60;
    RelativeLayout rootLayout;
    String lastImageName;

    /**
     * Index into the per-panel arrays below, which run from 1 to 10; for example, 3 selects 400 x
     * 300, no second colour, and the 4.2-inch logo and title.
     */
    public int sizeIndex = 0;


    /**
     * For index 1 the table says 250 x 122, but the scaling, cropping and pixel code handles index
     * 1 on its own with 250 x 128.
     */
    int[] pixelWidths = {0, 250, 296, 400, 800, 880, 264, 296, 200, 400, 200};
    int[] pixelHeights = {0, 122, 128, 300, 480, 528, 176, 128, 200, 300, 200};
    // 1 marks the panels with a second colour (red or yellow)
    int[] modeFlags = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
    /**
     * Default image for each panel, used when neither a stored nor a saved picture can be decoded.
     */
    int[] logoIds = {0,
            R.drawable.logo2in13,
            R.drawable.logo2in9,
            R.drawable.logo4in2,
            R.drawable.logo7in5,
            R.drawable.logo7in5hd,
            R.drawable.logo2in7,
            R.drawable.logo2in9,
            R.drawable.logo1in54,
            R.drawable.logo4in2,
            R.drawable.logo1in54};
    /**
     * Toolbar title for each panel size.
     */
    int[] titleIds = {0,
            R.string.E2_13inch,
            R.string.E2_9inch,
            R.string.E4_2inch,
            R.string.E7_5inch,
            R.string.E7_5inch_HD,
            R.string.E2_7inch,
            R.string.E2_9inchB,
            R.string.E1_54inchB,
            R.string.E4_2inchB,
            R.string.E1_54inchY};
    /**
     * Filled from InputPasswordActivity's result; onNewIntent narrows each char to a byte for the
     * write thread.
     */
    char[] password = new char[15];
    /**
     * Number of valid chars in password; it must not exceed 15, the array's size.
     */
    int passwordLength;
    /**
     * Per-image values read from preferences in loadImage and used as the seek bars' starting
     * points.
     */
    int brightProgress;
    int contrastProgress;
    int colourProgress;
    /**
     * Latest brightness and contrast seek bar values; the confirm button saves them under the
     * current image's name.
     */
    int brightnessLevel = 50;
    int contrastLevel = 50;
    LinearLayout brightContrastPanel;
    LinearLayout coloursPanel;
    boolean invertMode = false;
    int colourSetting;
    long startTime;
    PopupWindow popupWindow;
    ImageView addTextButton;
    ActionMenuView menuView;
    NfcCardHandler nfcCardHandler = null;
    /**
     * While 0, the card handler is created and every tag call runs; when nonzero, the write
     * threads skip the handler.
     */
    int simulateFlag = 0;
    /**
     * When 1, reprocessImage returns on two-colour panels before it builds sketchBitmap.
     */
    int skipFlag = 0;

    static {
        // Loads the native library once, when the class is first initialised, before any instance
        // exists.
        System.loadLibrary("NativeImageProcessor");
    }



    /**
     * Does nothing on devices without NFC hardware. If NFC is off, it shows a dialog whose confirm
     * button opens the NFC settings. If NFC is on, it records the first launch time when none is
     * stored yet, where a stored 0 counts as none.
     */
    private void checkNfcState() {

        if (nfcAdapter == null) {

            return;
        }
        if (nfcAdapter.isEnabled() == false) {
            Log.v("NfcCheck", "NFC未打开");

            nfcDialog = new NfcSettingsDialog(MainActivity.this);
            nfcDialog.show();

            nfcDialog.setOnButtonClickListener(new NfcSettingsDialog.OnButtonClickListener() {

                @Override
                public void onCancel() {
                    nfcDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {

            // A value of 0 means no time has been stored yet; only then is the current time
            // written.
            startTime = PrefsHelper.getInstance().getLong(this,"timeStart");

            long timeEnd = System.currentTimeMillis();
            if (0 == startTime) {
                PrefsHelper.getInstance().putLong(this,"timeStart",timeEnd);
                Log.v("LongtimeTest", "第一次打开" + startTime);
            } else {
                Log.v("LongtimeTest", "本地获取版本号=" + getVersionName());
            }
        }
    }



    /**
     * The write threads dismiss this popup from the UI thread when a write ends.
     */
    private void initInfoPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.check_nfc_info,
                null);

        int w = WindowManager.LayoutParams.MATCH_PARENT;
        int h = WindowManager.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, w, h);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.check_popwin);

    }



    /**
     * Sets the flag before registering, so a tag dispatched right after registration is not
     * ignored; the null tech list means every ACTION_TAG_DISCOVERED intent is delivered.
     */
    private void enableNfcForeground() {

        nfcForeground = true;
        intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    /**
     * Builds the rows the adapter reads through imageItems; callers must assign the result and
     * notify the adapter. sizeIndex 10 gets two rows, labelled filters[6] and filters[7]. Every
     * other size gets four rows, and the fourth is labelled filters[5] on two-colour panels and
     * filters[3] otherwise, so the filters array needs at least eight entries.
     */
    private List<Map<String, Object>> buildImageList() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String[] filters = getResources().getStringArray(R.array.filters);
        if (sizeIndex != 10) {
            map.put("title", "G1");
            map.put("info", filters[0]);
            map.put("img", blackRedBitmap);
            result.add(map);
            Map<String, Object> map2 = new HashMap<>();
            map2.put("title", "G2");
            map2.put("info", filters[1]);
            map2.put("img", ditheredBitmap);
            result.add(map2);
            Map<String, Object> map3 = new HashMap<>();
            map3.put("title", "G3");
            map3.put("info", filters[2]);
            map3.put("img", blockBitmap);
            result.add(map3);
            // modeFlags 1 marks panels with a second colour, whose G4 preview comes from the
            // palette dither in reprocessImage.
            if (modeFlags[sizeIndex] == 1) {
                Map<String, Object> map4 = new HashMap<>();
                map4.put("title", "G4");
                map4.put("info", filters[5]);
                map4.put("img", sketchBitmap);
                result.add(map4);
            } else {
                Map<String, Object> map5 = new HashMap<>();
                map5.put("title", "G4");
                map5.put("info", filters[3]);
                map5.put("img", sketchBitmap);
                result.add(map5);
            }
        } else {
            map.put("title", "G1");
            map.put("info", filters[6]);
            map.put("img", blackRedBitmap);
            result.add(map);
            Map<String, Object> map6 = new HashMap<>();
            map6.put("title", "G2");
            map6.put("info", filters[7]);
            map6.put("img", ditheredBitmap);
            result.add(map6);
        }
        return result;
    }




    /**
     * Uses the app's external files directory when storage is mounted and that directory is
     * available; otherwise it uses internal files. Cropped images are saved here and loadImage
     * reads from here, so both must resolve to the same directory.
     */
    private  static  String getStoragePath(Context mcontext){
        String path="";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File dir=mcontext.getExternalFilesDir(null);
            if(dir==null){
                path=mcontext.getFilesDir().getAbsolutePath();
            }else {
                path=dir.getAbsolutePath();
            }
        }else {
            path=mcontext.getFilesDir().getAbsolutePath();
        }
        return path;
    }


/**
 * Builds five expandable-menu items; only item 0 is created with 15 instead of 0. The listener
 * maps clicks 1 to 4 to rotate, vertical flip, horizontal flip and invert, and index 0 has no
 * action here.
 */
private void initButtonMenu(){
    AllAngleExpandableButton contactMenuButton = findViewById(R.id.button_expandable_90_180);
    final List<ExpandableMenuItem> contactMenuItems = new ArrayList<>();
    int icons[]={R.drawable.plus,R.drawable.ic_rotate,R.drawable.ic_vertical,R.drawable.ic_horizontal,R.drawable.ic_contrast};
    int colors[]={R.color.bt_bg,R.color.bt_bg,R.color.bt_bg,R.color.bt_bg,R.color.bt_bg};
    for(int i = 0;i<5;i++) {
        ExpandableMenuItem item;
        if (i == 0){
            item = ExpandableMenuItem.create(this, icons[i], 15);}
        else{
            item = ExpandableMenuItem.create(this, icons[i], 0);}
        item.setColor(this,colors[i]);
        contactMenuItems.add(item);
    }
    contactMenuButton.setButtonItems(contactMenuItems);

    contactMenuButton.setButtonEventListener(new ButtonEventListener() {

        @Override
        public void onButtonClicked(int index) {
            if(1== index){
                rotate180();
            }
            else if(2== index){
            flipVertical();}
            else if(3 == index){
                flipHorizontal();
            }else if(4 == index){
                invertImage();
            }
        }

        @Override
        public void onExpand() {


        }

        @Override
        public void onCollapse() {

        }
    });
}



    private void onImageChooseClick(View view) {

        openCropper();
    }
    /**
     * Selection is handled by the radio buttons inside each row, so the row click itself has
     * nothing to do.
     */
    private static void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * Saved images are named with a millisecond timestamp plus .png, so the largest number is the
     * newest; for 1000.png and 2000.png it returns 2000.png. Returns null when the directory
     * cannot be listed or holds no .png file. A .png whose base name is not a number makes
     * parseLong throw.
     */
    private String findLatestImage() {
        imageDir=new File(getStoragePath(this)+"/");
        imageFiles = imageDir.listFiles();
        List<Long> files = new ArrayList<>();
        if(null == imageFiles){
            return null;
        }
        for (File file : imageFiles) {
            if (file.getName().endsWith(".png")) {
                files.add(Long.parseLong(file.getName().substring(0, file.getName().lastIndexOf("."))));

            }
        }
        if(0 == files.size()){return null;}
        else {
            return  Collections.max(files) + ".png";
        }
    }
    /**
     * Returns a copy of bitmap1 with bitmap2 drawn over it through a colour matrix; bitmap1 itself
     * is not changed.
     */
    private Bitmap blendBitmaps(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap output = bitmap1.copy(bitmap1.getConfig(), true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        // White pixels of the overlay become transparent, dark ones red
        ColorMatrix whiteToTransparentMatrix = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 255.0f,0.0f, 1.0f, 0.0f, 0.0f, 0.0f,0.0f, 0.0f,1.0f, 0.0f, 0.0f,-1.0f, -1.0f, -1.0f, 0.0f, 765.0f
        });

        // The matrix sets red to R+255, which saturates at 255, keeps green and blue, and sets
        // alpha to 765-R-G-B. White (255,255,255) gets alpha 0 and disappears; black becomes
        // (255,0,0) with alpha 765, clamped to 255, so it is opaque red.
        paint.setColorFilter(new ColorMatrixColorFilter(whiteToTransparentMatrix));
        canvas.drawBitmap(output, 0.0f, 0.0f, null);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        return output;
    }

    /**
     * Starts the crop screen with its aspect ratio locked to the panel, for example 400:300 for
     * index 3; index 1 uses 250:128.
     */
    private void openCropper(){

        int w; int h;

        if(1==sizeIndex){
            w=250;h=128;
            ImageCropper.activity().setGuideMode(CropImageView.CropGuideMode.ON).setFixAspectRatio(true).setAspectRatio(w,h).start(this);

        }else{
            w=pixelWidths[sizeIndex];h=pixelHeights[sizeIndex];
            ImageCropper.activity().setGuideMode(CropImageView.CropGuideMode.ON).setFixAspectRatio(true).setAspectRatio(w,h).start(this);
        }

    }
    void applyFilters() {

                 FilterChain processor = new FilterChain();

                processor.add(new BrightnessFilter(brightness - 50));
                processor.add(new ContrastFilter(contrastFactor));
                // reprocessImage rebuilds every preview from currentBitmap with the current
                // brightness and contrastFactor, and the adapter is then told to redraw.
                reprocessImage();
                listAdapter.notifyDataSetChanged();

    }
    /**
     * Scales to workBitmap's size without smoothing and returns ThresholdMask's bitmap of it, so
     * workBitmap must be set first.
     */
    Bitmap toGrayscale(Bitmap bmpOriginal){
        Bitmap finalBitmap = Bitmap.createScaledBitmap(bmpOriginal, workBitmap.getWidth(), workBitmap.getHeight(), false);
        ThresholdMask  thresholdMask = new ThresholdMask(finalBitmap);
        return     thresholdMask.toBitmap();
    }



    /**
     * Thresholds each pixel on its lowest byte, the blue channel. Below 128 becomes black (white
     * when invertMode is set), and everything else the opposite; for example, 0xFF336699 has blue
     * 0x99 = 153 and becomes white. The input is rewritten in place over the panel's table size
     * and a mutable copy is returned.
     */
    public  Bitmap toBlackWhite(Bitmap bmpOriginal) {

        int[] pixel = new int[bmpOriginal.getWidth()*bmpOriginal.getHeight()];
        bmpOriginal.getPixels(pixel,0,bmpOriginal.getWidth(),0,0,bmpOriginal.getWidth(),bmpOriginal.getHeight());
        int length =bmpOriginal.getWidth()*bmpOriginal.getHeight();
        for (int i=0;i<length;i++){
           if ((pixel[i]&0xFF)<128){
               pixel[i] = invertMode ? 0xFFFFFFFF : 0xFF000000;
           }else {
               pixel[i] = invertMode ? 0xFF000000 : 0xFFFFFFFF;
           }
        }
        // Index 1 is written as 250 x 128, the size every index-1 bitmap is scaled to.
        if (sizeIndex==1){
            bmpOriginal.setPixels(pixel,0,250,0,0,250,128);
        }else{
        bmpOriginal.setPixels(pixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        return bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

    }

    /**
     * With a name, it stores that name and decodes the file from the storage directory. Without
     * one, it tries the stored name, then the newest saved .png, then the panel's logo. It then
     * scales the image to the panel, restores that image's saved brightness, contrast and colour
     * values, and rebuilds the previews.
     */
    public void loadImage(String resultBitmapPath){

        String latestImageName;

        if(null!=resultBitmapPath){
            lastImageName = resultBitmapPath;

            PrefsHelper.getInstance().putString(MainActivity.this,"lastBipmapName",lastImageName);
            currentBitmap=BitmapFactory.decodeFile(getStoragePath(this)+"/"+lastImageName);

        }

        else{
            lastImageName= PrefsHelper.getInstance().getString(this,"lastBipmapName");
            currentBitmap=BitmapFactory.decodeFile(getStoragePath(this)+"/"+lastImageName);
            latestImageName = findLatestImage();

            // A missing bitmap falls back to the newest saved file when there is one; otherwise,
            // or when only the stored name is missing, the panel logo is used under the name
            // "logo".
            if(lastImageName==null || currentBitmap==null ){
                if(currentBitmap==null && null != latestImageName){
                    currentBitmap=BitmapFactory.decodeFile(getStoragePath(this)+"/"+latestImageName);
                    lastImageName= latestImageName;
                }
                else{
                    lastImageName="logo";
                    currentBitmap= BitmapFactory.decodeResource(getResources(),logoIds[sizeIndex]);
                }
            }
        }
        if(1==sizeIndex){
            currentBitmap=Bitmap.createScaledBitmap(currentBitmap,250,128,false);
        }else {currentBitmap= Bitmap.createScaledBitmap(currentBitmap,pixelWidths[sizeIndex],pixelHeights[sizeIndex],false);}

        workBitmap=currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        brightProgress = PrefsHelper.getInstance().getInt(this,lastImageName+"brightProgress");
        contrastProgress =PrefsHelper.getInstance().getInt(this,lastImageName+"contrastProgress");
        colourProgress = PrefsHelper.getInstance().getInt(this,lastImageName+"contrastcolours");
        brightness = brightProgress;
        // Same mapping as the contrast seek bar, so a stored 75 gives a factor of 3.0.
        contrastFactor = (float) (contrastProgress/25d);
        colourSetting = colourProgress;
        Log.v("bitmap_init", "brightProgress=" + brightProgress);
        Log.v("bitmap_init", "contrastProgress=" + contrastProgress);

        applyFilters();

        // Starts from the filtered image rather than a preview, and the application object
        // receives the threshold preview; the list's getView later replaces both with the selected
        // row.
        editedBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        appCommon = ((Appcommon) this.getApplication());
        appCommon.setBitmap(blackRedBitmap);
    }



    /**
     * Rebuilds the rows, sets the three seek bars from the values loadImage restored, and attaches
     * listeners. Each change re-runs the filters and copies the selected preview into editedBitmap
     * and the application object.
     */
    public void initSeekBars() {
        imageItems = buildImageList();
        brightnessLevel = brightProgress;
        contrastLevel = contrastProgress;
        Log.v("click_init", "brightProgress" + brightProgress);
        Log.v("click_init", "contrastProgress" + contrastProgress);

        Log.v("click_init", "contrastProgress" + colourProgress);

        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        // Set before the listener is attached, so restoring the saved value does not trigger a
        // reprocess.
        brightnessSeekBar.setProgress(brightProgress);
        Log.v("click_init", "brightProgressAAA" + brightProgress);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;
                brightnessLevel=progress;
                applyFilters();
                imageItems= buildImageList();
                // Maps the checked row to its preview: 0 threshold, 1 dither, 2 block, 3 sketch, 4
                // extraBitmap.
                switch (nfcCardHandler.selectedFilter){
                    case 0:
                        editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(blackRedBitmap);
                        break;
                    case 1:
                        editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(ditheredBitmap);
                        break;
                    case 2:
                        editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(blockBitmap);
                        break;
                    case 3:
                        editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(sketchBitmap);
                        break;
                    case 4:
                        editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(extraBitmap);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        contrastSeekBar = findViewById(R.id.seekbar_contrast);
        contrastSeekBar.setProgress(contrastProgress);
        Log.v("click_init", "contrastProgressAAA" + contrastProgress);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 75 gives a factor of 3.0 and progress 0 gives 0.0.
                contrastFactor = (float) (progress / 25.0);
                contrastLevel=progress;
                applyFilters();
                imageItems= buildImageList();

                switch (nfcCardHandler.selectedFilter){
                    case 0:
                        editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(blackRedBitmap);
                        break;
                    case 1:
                        editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(ditheredBitmap);
                        break;
                    case 2:
                        editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(blockBitmap);
                        break;
                    case 3:
                        editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(sketchBitmap);
                        break;
                    case 4:
                        editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        appCommon.setBitmap(extraBitmap);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        coloursSeekBar = findViewById(R.id.seekbar_colours);
        coloursSeekBar.setProgress(colourProgress);
        Log.v("click_init", "contrastProgressAAA" + colourProgress);
        coloursSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                  @Override
                  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                      // Only stored here; the saved colour value comes from the seek bar itself in
                      // onClick.
                      colourValue = progress;
                      applyFilters();
                      imageItems= buildImageList();
                      switch (nfcCardHandler.selectedFilter){
                          case 0:
                              editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                              appCommon.setBitmap(blackRedBitmap);
                              break;
                          case 1:
                              editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                              appCommon.setBitmap(ditheredBitmap);
                              break;
                          case 2:
                              editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                              appCommon.setBitmap(blockBitmap);
                              break;
                          case 3:
                              editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                              appCommon.setBitmap(sketchBitmap);
                              break;
                          case 4:
                              editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                              appCommon.setBitmap(extraBitmap);
                              break;
                          default:
                              break;
                      }
                  }

                  @Override
                  public void onStartTrackingTouch(SeekBar seekBar) {}

                  @Override
                  public void onStopTrackingTouch(SeekBar seekBar) {}
              });

        // Runs after all listeners exist, so the previews match the restored seek bar values.
        applyFilters();

        findViewById(R.id.imagechoose).setOnClickListener((View view) -> onImageChooseClick(view));

    }

    /**
     * Returns null when the package lookup throws.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return versionName;
    }
    /**
     * Inverts RGB while forcing full alpha; for example, ~0xFF336699 = 0x00CC9966, and OR-ing
     * 0xFF000000 gives 0xFFCC9966. The previews are inverted directly by invertPixels rather than
     * rebuilt, so pure red pixels keep their colour. currentBitmap takes the inverted image, so
     * later reprocessing keeps the inversion.
     */
    void invertImage(){

        int[] pixel = new int[workBitmap.getWidth()*workBitmap.getHeight()];
        workBitmap.getPixels(pixel,0,workBitmap.getWidth(),0,0,workBitmap.getWidth(),workBitmap.getHeight());
        int length =workBitmap.getWidth()*workBitmap.getHeight();
        int[] imagePixel = new int[length];
        for (int i=0;i<length;i++){

            imagePixel[i] = ~pixel[i]|0xFF000000;
        }
        // Writes back at the panel's size, which matches workBitmap because loadImage scaled
        // currentBitmap to it.
        if (sizeIndex==1){
            workBitmap.setPixels(imagePixel,0,250,0,0,250,128);
        }else{
            workBitmap.setPixels(imagePixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        workBitmap= workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        blackRedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        blackRedBitmap = invertPixels(blackRedBitmap);
        ditheredBitmap=ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ditheredBitmap= invertPixels(ditheredBitmap);
        // sizeIndex 10 has no block or sketch preview; reprocessImage never builds them.
        if (sizeIndex != 10) {
            blockBitmap=blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
            blockBitmap= invertPixels(blockBitmap);
            sketchBitmap=sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
            sketchBitmap = invertPixels(sketchBitmap);
        }
        imageItems = buildImageList();
        listAdapter.notifyDataSetChanged();
        switch (nfcCardHandler.selectedFilter){
            case 0:
                editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blackRedBitmap);
                break;
            case 1:
                editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(ditheredBitmap);
                break;
            case 2:
                editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blockBitmap);
                break;
            case 3:
                editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(sketchBitmap);
                break;
            case 4:
                editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(extraBitmap);
                break;

            default:
                break;
        }
    }


    /**
     * Reversing the row-major pixel array turns the image by 180 degrees: a 2 x 2 image [a b / c
     * d] becomes [d c / b a]. The result replaces currentBitmap and the previews are rebuilt from
     * it.
     */
    void rotate180(){
        int[] pixel = new int[workBitmap.getWidth()*workBitmap.getHeight()];
        workBitmap.getPixels(pixel,0,workBitmap.getWidth(),0,0,workBitmap.getWidth(),workBitmap.getHeight());
        int length =workBitmap.getWidth()*workBitmap.getHeight();
        int[] imagePixel = new int[length];

        for(int i=0;i<length;i++){
            imagePixel[i]= pixel[length-i-1];
        }

        if (sizeIndex==1){
            workBitmap.setPixels(imagePixel,0,250,0,0,250,128);
        }else{
            workBitmap.setPixels(imagePixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        workBitmap= workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);

        reprocessImage();
        imageItems = buildImageList();
        listAdapter.notifyDataSetChanged();

    }
    /**
     * Mirrors each row: (h+1)*W-1-w equals h*W + (W-1-w), so with W = 250, pixel (0,0) takes the
     * value at index 249. The result replaces currentBitmap and the previews and editedBitmap are
     * rebuilt.
     */
    void flipHorizontal(){
        int[] pixel = new int[workBitmap.getWidth()*workBitmap.getHeight()];
        workBitmap.getPixels(pixel,0,workBitmap.getWidth(),0,0,workBitmap.getWidth(),workBitmap.getHeight());
        int length =workBitmap.getWidth()*workBitmap.getHeight();
        int width=workBitmap.getWidth();
        int high=workBitmap.getHeight();
        int[] imagePixel = new int[length];

        for(int h=0;h<high;h++){
            for(int w=0;w<width;w++){
                if (sizeIndex==1){
                    imagePixel[h*250+w]=pixel[(h+1)*250-1-w];
                }else{
                    imagePixel[h*pixelWidths[sizeIndex]+w]=pixel[(h+1)*pixelWidths[sizeIndex]-1-w];
                }

            }
        }
        if (sizeIndex==1){
            workBitmap.setPixels(imagePixel,0,250,0,0,250,128);
        }else{
            workBitmap.setPixels(imagePixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        workBitmap= workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);

        reprocessImage();
        imageItems = buildImageList();
        listAdapter.notifyDataSetChanged();
        switch (nfcCardHandler.selectedFilter){
            case 0:
                editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blackRedBitmap);
                break;
            case 1:
                editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(ditheredBitmap);
                break;
            case 2:
                editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blockBitmap);
                break;
            case 3:
                editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(sketchBitmap);
                break;
            case 4:
                editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(extraBitmap);
                break;

            default:
                break;
        }
    }
    /**
     * Row h takes row H-1-h, so for index 1 (H = 128) row 0 takes row 127. The result replaces
     * currentBitmap and the previews and editedBitmap are rebuilt.
     */
    void flipVertical(){
        int[] pixel = new int[workBitmap.getWidth()*workBitmap.getHeight()];
        workBitmap.getPixels(pixel,0,workBitmap.getWidth(),0,0,workBitmap.getWidth(),workBitmap.getHeight());
        int length =workBitmap.getWidth()*workBitmap.getHeight();
        int width=workBitmap.getWidth();
        int high=workBitmap.getHeight();
        int[] imagePixel = new int[length];

        for(int h=0;h<high;h++){
            for(int w=0;w<width;w++){
                if (sizeIndex==1){
                    imagePixel[h*250+w]=pixel[(127-h)*250+w];
                }else{
                    imagePixel[h*pixelWidths[sizeIndex]+w]=pixel[(pixelHeights[sizeIndex]-1-h)*pixelWidths[sizeIndex]+w];
                }
            } }

        if (sizeIndex==1){
            workBitmap.setPixels(imagePixel,0,250,0,0,250,128);
        }else{
            workBitmap.setPixels(imagePixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        workBitmap= workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);

        reprocessImage();
        imageItems = buildImageList();
        listAdapter.notifyDataSetChanged();
        switch (nfcCardHandler.selectedFilter){
            case 0:
                editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blackRedBitmap);
                break;
            case 1:
                editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(ditheredBitmap);
                break;
            case 2:
                editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(blockBitmap);
                break;
            case 3:
                editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(sketchBitmap);
                break;
            case 4:
                editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                appCommon.setBitmap(extraBitmap);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps opaque pure red (0xFFFF0000) as it is and inverts every other pixel to an opaque
     * colour, so black becomes white and white becomes black. Pixels are read over workBitmap's
     * size and written over the panel's size, so the bitmap must have that size.
     */
    public  Bitmap invertPixels(Bitmap bitmap) {

        int[] pixel = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(pixel,0,bitmap.getWidth(),0,0,workBitmap.getWidth(),workBitmap.getHeight());
        int length =bitmap.getWidth()*bitmap.getHeight();
        int[] imagePixel = new int[length];
        for (int i=0;i<length;i++){
            switch (pixel[i]){
                case 0xFFFF0000:
                    imagePixel[i]=pixel[i];
                    break;

                default:
                    imagePixel[i] = ~pixel[i]|0xFF000000; break;
            }
        }
        if (sizeIndex==1){
            bitmap.setPixels(imagePixel,0,250,0,0,250,128);
        }else{
            bitmap.setPixels(imagePixel,0,pixelWidths[sizeIndex],0,0,pixelWidths[sizeIndex],pixelHeights[sizeIndex]);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The order matters: loadImage reads stored names and settings through PrefsHelper after init,
     * initList needs the rows built from loadImage's previews, and initSeekBars starts from the
     * values loadImage restored.
     */
    public void initViews() {
        PrefsHelper.init(this);
        initNfc();
        loadImage(null);
        initList();
        initSeekBars();
        initInfoPopup();
        reprocessImage();

    }

    /**
     * listAdapter is created in onCreate before initViews runs, so it already exists here.
     */
    public void initList() {
        imageItems = buildImageList();
        listView = findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent,view,position,id);
        });
    }


    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes tag intents reach this running instance through onNewIntent.
     * From Android 12 the PendingIntent must state its mutability, and it is marked
     * mutable so the system can add the tag extras.
     */
    public void initNfc() {
        // On devices without NFC this is null, and checkNfcState then returns at once.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        checkNfcState();
        handler = new Handler();
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        statusText = findViewById(R.id.sticker_StatusText);
    }

    /**
     * Safe to call from any thread, because the text is set on the UI thread; the progress tasks
     * use it for their percentage and final status.
     */
    public void showStatus(String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(str);
            }
        });
    }

    /**
     * Rebuilds workBitmap and every preview from currentBitmap through the brightness and contrast
     * chain. Two-colour panels combine a black layer with a red overlay through blendBitmaps;
     * sizeIndex 10 uses TriColorProcessor for its two previews only. Single-colour panels get
     * threshold, the dither from Utils, and the BLOCK and SKETCH filters.
     */
    void reprocessImage() {
        FilterChain processor = new FilterChain();

        processor.add(new BrightnessFilter(brightness - 50));
        processor.add(new ContrastFilter(contrastFactor));
        Utils utils= new Utils();
        if(1==modeFlags[sizeIndex]){
                // The chain receives a copy, so currentBitmap itself is never passed in.
                workBitmap= processor.apply(currentBitmap.copy(Bitmap.Config.ARGB_8888, true));
                blackRedBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Copied before toBlackWhite runs, because toBlackWhite rewrites its argument in
                // place.
                Bitmap blackAndWhite = workBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (sizeIndex == 10)
        {
            blackRedBitmap = TriColorProcessor.threshold(workBitmap.copy(Bitmap.Config.ARGB_8888, true),2);
            ditheredBitmap = TriColorProcessor.dither(workBitmap.copy(Bitmap.Config.ARGB_8888, true),2);

        }
        else{
            // Black layer from the filtered image, and a second layer from ThresholdMask then
            // thresholding; blending turns the dark pixels of the second layer red over the first.
            Bitmap blackRed = toBlackWhite( blackRedBitmap);
            Bitmap colour = toBlackWhite( toGrayscale(blackAndWhite));
            blackRedBitmap = blendBitmaps(blackRed, colour);
                ditheredBitmap = blendBitmaps(utils.a( workBitmap.copy(Bitmap.Config.ARGB_8888, true)),utils.a( toGrayscale( workBitmap.copy(Bitmap.Config.ARGB_8888, true))));
                blockBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
                blockBitmap  = blendBitmaps(ImageFilter.applyFilter( (  workBitmap), ImageFilter.Filter.BLOCK),ImageFilter.applyFilter( (toGrayscale( workBitmap)), ImageFilter.Filter.BLOCK));


            if (skipFlag == 1){
                return;
            }
            // Index 8 takes TriColorProcessor's dither and the other two-colour panels take
            // PaletteDither, both with argument 1.
            if (sizeIndex != 8)
            {
                sketchBitmap = (new PaletteDither()).dither(workBitmap.copy(Bitmap.Config.ARGB_8888, true),1);
            }else{
                sketchBitmap = TriColorProcessor.dither(workBitmap.copy(Bitmap.Config.ARGB_8888, true),1);
            }
        }
    }


        else{
            workBitmap=processor.apply(currentBitmap.copy(Bitmap.Config.ARGB_8888, true));
            blackRedBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Single-colour threshold preview; toBlackWhite writes into the copy made on the line
            // above.
            blackRedBitmap = toBlackWhite(blackRedBitmap);
            ditheredBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ditheredBitmap = utils.a(ditheredBitmap);
            blockBitmap = ImageFilter.applyFilter( workBitmap, ImageFilter.Filter.BLOCK);
            blockBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
            sketchBitmap = ImageFilter.applyFilter( workBitmap, ImageFilter.Filter.SKETCH);
            sketchBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    }


    /**
     * Handles three results: request 17 carries the password, the crop request carries a new
     * picture, and request 1 carries a path from EditTextActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (17 == requestCode && 17 == resultCode) {
            Bundle bundle = resultData.getExtras();
            // passwordLength must not exceed 15, or the copy below overruns password.
            this.passwordLength = bundle.getInt("password_lenght");
            char[] ch = bundle.getCharArray("password");
            for (int i = 0; i < this.passwordLength; i++) {
                this.password[i] = ch[i];
            }
        }
        // Request 1 is the text editor started from onClick; any other code is checked against the
        // crop request.
        if (requestCode != 1) {
            if (requestCode == ImageCropper.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult cropResult = ImageCropper.getActivityResult(resultData);
                // Named with the current milliseconds so that findLatestImage can pick the newest
                // file by number.
                File file=new File(getStoragePath(MainActivity.this)+"/"+System.currentTimeMillis() + ".png");
                if (resultCode == Activity.RESULT_OK) {
                    lastImageName=file.getName();
                    PrefsHelper.getInstance().putString(this,"lastBipmapName",lastImageName);

                    Uri imageUri=cropResult.getUri();
                    try{
                        currentBitmap =  MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
                        FileOutputStream fileOutputStream=new FileOutputStream(file);
                        // Android ignores the quality argument for PNG, which is lossless.
                        currentBitmap.compress(Bitmap.CompressFormat.PNG, 30,fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        Matrix matrix = new Matrix();
                        if(1==sizeIndex){
                            currentBitmap=Bitmap.createScaledBitmap(currentBitmap,250,128,false);
                        }else {currentBitmap= Bitmap.createScaledBitmap(currentBitmap,pixelWidths[sizeIndex],pixelHeights[sizeIndex],false);}
                        // Holds the scaled image only until applyFilters rebuilds blackRedBitmap
                        // from currentBitmap.
                        blackRedBitmap=currentBitmap;
                        currentBitmap=Bitmap.createBitmap(currentBitmap,0,0,currentBitmap.getWidth(),currentBitmap.getHeight(),matrix,true);
                        applyFilters();
                        // Rebuilds the rows so the list shows the new picture's previews before
                        // editedBitmap is refreshed below.
                        initList();
                        switch (nfcCardHandler.selectedFilter){
                            case 0:
                                editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                appCommon.setBitmap(blackRedBitmap);
                                break;
                            case 1:
                                editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                appCommon.setBitmap(ditheredBitmap);
                                break;
                            case 2:
                                editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                appCommon.setBitmap(blockBitmap);
                                break;
                            case 3:
                                editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                appCommon.setBitmap(sketchBitmap);
                                break;
                            case 4:
                                editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                appCommon.setBitmap(extraBitmap);
                                break;

                            default:
                                break;
                        }

                    }

                    catch (IOException e) {

                        e.printStackTrace();
                    }


                } else if (resultCode == ImageCropper.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    cropResult.getError();
                }
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            galleryPath = resultData.getStringExtra("galleryImagePath");
            Log.v("galleryImagePath", "MainActivity=" + galleryPath);
            if (galleryPath != null) {
                String path = galleryPath.trim();
                // Keeps only the file name; for example, /x/y/123.png gives 123.png. loadImage
                // then decodes that name from the storage directory, so the file must already be
                // there.
                final String resultBitmapPath= path.substring(path.lastIndexOf("/") + 1);
                currentBitmap=BitmapFactory.decodeFile(galleryPath);
                Log.v("resultBitmapPath", "Width="+currentBitmap.getWidth());
                Log.v("resultBitmapPath", "Height="+currentBitmap.getHeight());
                loadImage(resultBitmapPath);
                applyFilters();
                initSeekBars();
                initList();

            }

        }


    }
    /**
     * The confirm button saves the three seek bar values under the current image's name, which
     * loadImage reads back. The left menu button opens the adjustment panel, showing the colours
     * bar only on two-colour panels. The add-text button opens EditTextActivity with request code
     * 1.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_bright_contrast_yes) {
            brightContrastPanel.setVisibility(View.VISIBLE);
            brightLayout.setVisibility(View.INVISIBLE);

            PrefsHelper.getInstance().putInt(this,lastImageName+"brightProgress",brightnessLevel);
            PrefsHelper.getInstance().putInt(this,lastImageName+"contrastProgress",contrastLevel);
            PrefsHelper.getInstance().putInt(this,lastImageName+"contrastcolours",coloursSeekBar.getProgress());
        } else if(view.getId() == R.id.image_menu_left){

            brightContrastPanel.setVisibility(View.GONE);
            contrastLayout.setVisibility(View.GONE);
            brightLayout.setVisibility(View.VISIBLE);
            if(modeFlags[sizeIndex]==1){
                coloursPanel.setVisibility(View.VISIBLE);}
            else{
                coloursPanel.setVisibility(View.GONE);}


        }
        else  if (view.getId()==(R.id.image_add_text)){
            startActivityForResult(new Intent(this,EditTextActivity.class),1);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The launching intent must carry a "size" extra; without extras this throws before any
        // view is set up.
        sizeIndex =getIntent().getExtras().getInt("size");
       initButtonMenu();

        // Besides tag access, the handler holds selectedFilter, which the list and edit handlers
        // read.
        if(0==simulateFlag){
            nfcCardHandler=new NfcCardHandler(this,sizeIndex);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(titleIds[sizeIndex]));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar.setLogo(R.mipmap.melvaren);
        setSupportActionBar(toolbar);
        // Created before initViews, whose initList attaches it to the list view.
        listAdapter= new ImageListAdapter(this);

        // The view fields below are looked up after initViews, so no code that initViews runs
        // reads them.
        initViews();
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        alertBuilder = new AlertDialog.Builder(this);
        confirmBuilder = new AlertDialog.Builder(this);
        brightLayout = findViewById(R.id.rl_bright);
        menuView = findViewById(R.id.menuview);
        contrastLayout =findViewById(R.id.rl_contrast);
        menuLeftButton =findViewById(R.id.image_menu_left);
        brightnessText =findViewById(R.id.bright_tv_progress);
        contrastProgressText =findViewById(R.id.contrast_tv_progress);
        brightContrastPanel =findViewById(R.id.linearLayout);
        coloursPanel = findViewById(R.id.colours);
        brightYesButton=findViewById(R.id.iv_bright_contrast_yes);
        brightNoButton =findViewById(R.id.iv_bright_no);
        contrastYesButton = findViewById(R.id.iv_contrast_yes);
        contrastNoButton = findViewById(R.id.iv_contrast_no);
        addTextButton =findViewById(R.id.image_add_text);
        rootLayout=findViewById(R.id.relayout);
        brightYesButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        contrastYesButton.setOnClickListener(this);
        contrastNoButton.setOnClickListener(this);
        menuLeftButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clicks in menuView go to onOptionsItemSelected, with the item ids set in
        // onPrepareOptionsMenu.
        menuView.setOnMenuItemClickListener(this::onOptionsItemSelected);
        return true;
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        // Fresh arrays for each tag, shared by the write thread and its progress task. progress
        // starts at -1 and the progress task resets it to 0. result starts at 0, which the write
        // thread keeps when simulateFlag is nonzero.
        int[] progress = {-1};
        int[] result = {0};
        byte[] byPassword = new byte[15];
        for (int i = 0; i < this.passwordLength; i++) {
            // Each char keeps only its low 8 bits, and bytes past passwordLength stay 0.
            byPassword[i] = (byte) this.password[i];
        }
        // Starts at 1; the progress task reads writeImage's result once the write thread has ended.
        int[] writeResult = {1};
        // Tags are ignored until onResume has enabled foreground dispatch.
        if (nfcForeground && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = nfcTag.getTechList();
            if (nfcTag != null) {
                // Only the first tech-list entry is checked: IsoDep first selects the IsoDep
                // writer, and anything else uses NfcA.
                if (techList[0].equals("android.nfc.tech.IsoDep")) {
                    this.isoDepMode = true;
                    new IsoDepWriteThread(this, result, byPassword, progress, writeResult).start();
                    return;
                }
                this.isoDepMode = false;
                new NfcAWriteThread(this, result, byPassword, progress, writeResult).start();
            }
        }
    }

    /**
     * Ids 1 to 5 come from onPrepareOptionsMenu. Item 2 returns its password under request 17,
     * which onActivityResult copies into password.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent screenIntent;
        Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
        switch (item.getItemId()) {
            case 1:
                screenIntent = new Intent(this, SwitchPasswordActivity.class);
                startActivity(screenIntent);
                break;
            case 2:
                passwordIntent = new Intent(this, InputPasswordActivity.class);
                startActivityForResult(passwordIntent, 17);
                break;
            case 3:
                passwordIntent.putExtra("Num", 3);
                startActivityForResult(passwordIntent, 51);
                break;
            case 4:
                screenIntent = new Intent(this, HelpActivity.class);
                startActivity(screenIntent);
                break;
            case 5:
                screenIntent = new Intent(this, Activity_uid.class);
                startActivity(screenIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Pairs with the enable in onResume, since foreground dispatch may only stay
            // registered while the activity is resumed.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuView.getMenu().clear();

        String[] optionsItems = getResources().getStringArray(R.array.ptionsMenu);
        menuView.getMenu().add(0, 1, 1, optionsItems[0]);
        menuView.getMenu().add(0, 2, 2, optionsItems[1]);
        menuView.getMenu().add(0, 3, 3, optionsItems[2]);
        menuView.getMenu().add(0, 4, 4, optionsItems[3]);
        menuView.getMenu().add(0, 5, 5, optionsItems[4]);
        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    protected void onResume() {
        super.onResume();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without NFC hardware there is no adapter and no tag to dispatch, as in checkNfcState.
        if (nfcAdapter == null) {
            return;
        }
        // NFC may have been switched on in the settings screen the dialog opened, so the dialog
        // follows the adapter's current state.
        if (nfcDialog != null) {
            if (nfcAdapter.isEnabled()) {
                nfcDialog.dismiss();
            } else {
                nfcDialog.show();
            }
        }
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        enableNfcForeground();
    }




    /**
     * Each row shows one preview with a radio button. selectID holds the checked row, and -1 means
     * none has been checked yet, in which case row 0 is treated as selected. getView writes the
     * selection into nfcCardHandler.selectedFilter and copies that preview into editedBitmap.
     */
    public class ImageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private int selectID = -1;

        /**
         * Acts only on a check, not on an uncheck; redrawing then unchecks every other row.
         */
        private void selectItem(CompoundButton radioButton, boolean isChecked) {

            if (isChecked) {
                selectID = radioButton.getId();
                notifyDataSetChanged();
            }
        }

        ImageListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewTemp;
            ItemViewHolder itemViewHolder;
            if (convertView == null) {

                itemViewHolder = new ItemViewHolder();
                viewTemp = inflater.inflate(R.layout.listview, null);
                itemViewHolder.imageView = viewTemp.findViewById(R.id.img2);
                itemViewHolder.titleView = viewTemp.findViewById(R.id.title2);
                itemViewHolder.infoView = viewTemp.findViewById(R.id.info2);
                itemViewHolder.radioButton = viewTemp.findViewById(R.id.listview2_radiobutton);
                viewTemp.setTag(itemViewHolder);
            } else {
                viewTemp = convertView;
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            itemViewHolder.titleView.setText((String) imageItems.get(position).get("title"));
                itemViewHolder.imageView.setImageBitmap((Bitmap) imageItems.get(position).get("img"));
            itemViewHolder.infoView.setText((String) imageItems.get(position).get("info"));
            // The id is set to the position, so selectItem can read the row index from the
            // button's id.
            itemViewHolder.radioButton.setId(position);
            itemViewHolder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                selectItem(buttonView, isChecked);

            });
            // With no row chosen yet (selectID -1), row 0 is checked and becomes the selected
            // filter.
            if (position == this.selectID || (-1 == this.selectID & 0 == position)) {
                itemViewHolder.radioButton.setChecked(true);
                nfcCardHandler.selectedFilter=position;
            } else {
                itemViewHolder.radioButton.setChecked(false);
            }
            switch (nfcCardHandler.selectedFilter){
                case 0:
                    editedBitmap = blackRedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    appCommon.setBitmap(blackRedBitmap);
                    break;
                case 1:
                    editedBitmap = ditheredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    appCommon.setBitmap(ditheredBitmap);
                    break;
                case 2:
                    editedBitmap = blockBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    appCommon.setBitmap(blockBitmap);
                    break;
                case 3:
                    editedBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    appCommon.setBitmap(sketchBitmap);
                    break;
                case 4:
                    editedBitmap = extraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    appCommon.setBitmap(extraBitmap);
                    break;
                default:
                    break;
            }
            return viewTemp;
        }
    }
    /**
     * Called from the write threads after a successful write. The player is released when playback
     * completes, and the 50 ms sleep blocks the calling thread.
     */
    void playCompletionSound(){
        player = MediaPlayer.create(this, R.raw.test2);
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
            }
        });
        SystemClock.sleep(50);
    }

}
