/*
 * Lets the user style the text in an edit box and then saves that box as a PNG image, returning
 * the file path to the calling activity. The user can change the box's background colour, text
 * colour, text size and typeface. onCreate inflates one colour-picker layout, and both the
 * background and text-colour popups reuse it. Each of those popups re-binds the picker's click
 * listeners, so whichever popup opened last decides what a colour tap changes. The three RGB seek
 * bars report to this activity, which rebuilds currentColor for the custom swatch. Saving draws
 * the edit box onto a bitmap and writes it to a file; the result is set only when a path comes
 * back.
 */
package melvaren.feng.nfctag.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import melvaren.feng.nfctag.R;

public class EditTextActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Both read and write storage are requested together, although only the write permission is
     * checked before asking.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    View[] colorViews;
    TextView typeface1View;
    TextView typeface2View;
    TextView typeface3View;
    TextView typeface4View;
    Typeface anpenTypeface;
    Typeface lantingTypeface;
    Typeface wangpenTypeface;
    Typeface yingpenTypeface;
    LayoutInflater inflater;
    View customView;
    SeekBar redSeekBar;
    SeekBar greenSeekBar;
    SeekBar blueSeekBar;
    TextView redNumView;
    TextView greenNumView;
    TextView blueNumView;
    EditText inputEditText;
    TextView textColorView;
    TextView textSizeView;
    TextView textSizeNumView;
    TextView changeBackgroundView;
    TextView changeTypefaceView;
    TextView saveView;
    ImageView backView;
    ImageView dismissView;
    PopupWindow backgroundPopup;
    PopupWindow typefacePopup;
    PopupWindow textColorPopup;
    PopupWindow textSizePopup;
    SeekBar textSizeSeekBar;
    View colorPickerView;
    RelativeLayout relativeLayout;
    /**
     * Always a "#rrggbb" string built by onProgressChanged, so Color.parseColor in the
     * custom-swatch handlers can read it; it starts as black until a bar moves.
     */
    String currentColor="#000000";
    /**
     * Parallel to colorViews by index, twelve entries each; the popup loops hard-code 12 and rely
     * on both arrays keeping that length.
     */
    int[]colorIds;
    private void showBackgroundPopup(){
        // A new PopupWindow wraps the shared picker view on every call, and the listeners set
        // below replace those left by showTextColorPopup on the same views.
        backgroundPopup=new PopupWindow(colorPickerView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setBackgroundColor(Color.parseColor(currentColor));
                backgroundPopup.dismiss();
            }
        });
        // colorIndex is a per-iteration final copy, so each swatch's listener reads its own entry
        // of colorIds rather than the loop counter.
        for (int i=0;i<12;i++){
            final int colorIndex=i;
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputEditText.setBackgroundColor(getResources().getColor(colorIds[colorIndex]));
                    backgroundPopup.dismiss();
                }
            });
        }
        // dismissView is the picker's close icon, so it must be re-pointed at this popup or it
        // would close a stale text-colour popup.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundPopup.dismiss();
            }
        });
        // Lets a touch outside the popup close it without choosing a colour, leaving the
        // background unchanged.
        backgroundPopup.setOutsideTouchable(true);
        backgroundPopup.setAnimationStyle(R.style.popwin_anim_style);
        backgroundPopup.showAtLocation(relativeLayout, Gravity.BOTTOM,0,0);

    }
    //动态选择字体
    private void showTypefacePopup(){
        // Unlike the colour picker, this layout is inflated fresh on each opening, and the local
        // dismissView shadows the picker's close-icon field.
        View typefaceView=inflater.inflate(R.layout.change_typeface_layout,null);
        ImageView dismissView=typefaceView.findViewById(R.id.iv_dismis);
        typeface1View=typefaceView.findViewById(R.id.tv_typeface1);
        typeface2View=typefaceView.findViewById(R.id.tv_typeface2);
        typeface3View=typefaceView.findViewById(R.id.tv_typeface3);
        typeface4View=typefaceView.findViewById(R.id.tv_typeface4);
        // All four fonts are reloaded from assets each time the popup opens; each one previews
        // itself on its own label.
        anpenTypeface =Typeface.createFromAsset(getAssets(),"font/anpen.ttf");
        lantingTypeface =Typeface.createFromAsset(getAssets(),"font/lanting.ttf");
        wangpenTypeface =Typeface.createFromAsset(getAssets(),"font/wangpen.ttf");
        yingpenTypeface =Typeface.createFromAsset(getAssets(),"font/yingpen.ttf");
        typeface1View.setTypeface(anpenTypeface);
        typeface2View.setTypeface(lantingTypeface);
        typeface3View.setTypeface(wangpenTypeface);
        typeface4View.setTypeface(yingpenTypeface);
        // Choosing a font does not dismiss the popup, so the user can try several before closing
        // it with the icon or an outside touch.
        typeface1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setTypeface(anpenTypeface);

            }
        });
        typeface2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setTypeface(lantingTypeface);
            }
        });
        typeface3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setTypeface(wangpenTypeface);
            }
        });
        typeface4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setTypeface(yingpenTypeface);
            }
        });
        typefacePopup=new PopupWindow(typefaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typefacePopup.dismiss();
            }
        });
        typefacePopup.setOutsideTouchable(true);
        typefacePopup.setAnimationStyle(R.style.popwin_anim_style);
        typefacePopup.showAtLocation(relativeLayout, Gravity.BOTTOM,0,0);
    }
    /**
     * Uses the app-specific external directory when external storage is mounted and that directory
     * is available; otherwise it falls back to internal app storage.
     */
    private static String getSaveDir(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dirFile = context.getExternalFilesDir(null);
            if (dirFile != null)
                return dirFile.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    Bitmap bitmap;
    Canvas canvas;
    private String saveImage() {
        inputEditText.setFocusable(false);
        // The edit box's measured size decides the bitmap size, so this must run after layout,
        // which a button tap guarantees.
        int height=inputEditText.getHeight();
        int width=inputEditText.getWidth();
        // Small inputs are drawn onto a 400x300 canvas
        if (height<300&&width<400) {
            bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        }else {
            // Any box at least 300 high or 400 wide gets a bitmap of exactly its own size; for
            // example, 500x200 stays 500x200, while 350x250 is drawn into the top-left of a
            // 400x300 bitmap.
            bitmap = Bitmap.createBitmap(inputEditText.getWidth(), inputEditText.getHeight(), Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(bitmap);
        // The white fill goes first so transparent parts of the box, and the margin around small
        // inputs, come out white instead of transparent.
        canvas.drawColor(Color.WHITE);
        inputEditText.draw(canvas);
        Log.v("et_input", "width="+inputEditText.getWidth());
        Log.v("et_input", "height="+inputEditText.getHeight());
        FileOutputStream fos = null;
        File dir = new File(getSaveDir(this));
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond would
        // write to the same file.
        File file=new File(dir.getAbsolutePath() + "/" +System.currentTimeMillis()+".png");
        if (!file.exists()){
            try {
                // A creation failure is only logged; the FileOutputStream below then fails too and
                // takes the catch path that returns null.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos=new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG,95,fos);
            fos.flush();
            fos.close();
            // The toast appears only after the stream has closed without error.
            Toast.makeText(this, getString(R.string.Already_saved), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            // No path when creating or writing the file failed, so the caller reports no result.
            return null;
        }
        return file.getAbsolutePath();
    }
    //改变字体大小
    private void showTextSizePopup(){
        View view=inflater.inflate(R.layout.change_textsize_layout,null);
        textSizePopup=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textSizePopup.setOutsideTouchable(true);
        // getTextSize is in pixels, and the cast binds before an integer division: 50 px gives 16.
        // The listener later applies progress through setTextSize(float), which is in sp, so on a
        // density-3 screen 16 sp maps back to 48 px.
        int defaultProgress=(int)inputEditText.getTextSize()/3;
        textSizeSeekBar=view.findViewById(R.id.seekbar_change_textsize);
        textSizeNumView=view.findViewById(R.id.tv_textsize_num);
        // Setting the progress before the listener is attached keeps this initial value from
        // resizing the text.
        textSizeSeekBar.setProgress(defaultProgress);
        textSizeNumView.setText(""+defaultProgress);
        ImageView dismiss=view.findViewById(R.id.iv_dismis);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSizePopup.dismiss();
            }
        });
        //设置seekBar滑动监听事件
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the sp size, so position 0 makes the text
                // zero-sized.
                inputEditText.setTextSize(progress);
                textSizeNumView.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textSizePopup.setAnimationStyle(R.style.popwin_anim_style);
        textSizePopup.showAtLocation(relativeLayout, Gravity.BOTTOM,0,0);
    }

    private void showTextColorPopup(){
        // This is the same shared picker and rebinding as in showBackgroundPopup, but each handler
        // here sets the text colour instead.
        textColorPopup=new PopupWindow(colorPickerView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setTextColor(Color.parseColor(currentColor));
                textColorPopup.dismiss();
            }
        });
        for (int i=0;i<12;i++){
            final int colorIndex=i;
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputEditText.setTextColor(getResources().getColor(colorIds[colorIndex]));
                    textColorPopup.dismiss();
                }
            });
        }
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textColorPopup.dismiss();
            }
        });
        textColorPopup.setOutsideTouchable(true);
        textColorPopup.setAnimationStyle(R.style.popwin_anim_style);
        textColorPopup.showAtLocation(relativeLayout, Gravity.BOTTOM,0,0);
    }
    /**
     * Pads to two hex digits so that each channel fills its slot; for example, 10 gives "0a" and
     * 200 gives "c8". Only values 0–255 yield exactly two digits.
     */
    private String toHex(int n){
        String hex;
        if (n<=15){
            hex="0"+Integer.toHexString(n);
        }else {
            hex=Integer.toHexString(n);
        }
        return hex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        // The permission request does not block; setup and saving continue whether or not it is
        // granted, because getSaveDir targets app-specific directories.
        requestStoragePermission(this);
        inflater=LayoutInflater.from(this);
        // Inflated once here and shared by the background and text-colour popups, so its seek-bar
        // positions and currentColor persist between openings.
        colorPickerView=inflater.inflate(R.layout.choose_color_layout,null);
        saveView=findViewById(R.id.tv_save);
        backView=findViewById(R.id.iv_back);
        textSizeView=findViewById(R.id.tv_change_textSize);
        textColorView=findViewById(R.id.tv_change_textcolor);
        changeBackgroundView=findViewById(R.id.tv_change_background);
        changeTypefaceView=findViewById(R.id.tv_change_typeface);
        // This close icon belongs to the picker layout and is re-bound by whichever colour popup
        // opens.
        dismissView=colorPickerView.findViewById(R.id.iv_dismis);
        redSeekBar=colorPickerView.findViewById(R.id.seekbar_red);
        greenSeekBar=colorPickerView.findViewById(R.id.seekbar_green);
        blueSeekBar=colorPickerView.findViewById(R.id.seekbar_blue);
        redNumView=colorPickerView.findViewById(R.id.tv_red_num);
        greenNumView=colorPickerView.findViewById(R.id.tv_green_num);
        blueNumView=colorPickerView.findViewById(R.id.tv_blue_num);
        customView=colorPickerView.findViewById(R.id.custom_view);
        textSizeView.setOnClickListener(this);
        textColorView.setOnClickListener(this);
        changeBackgroundView.setOnClickListener(this);
        changeTypefaceView.setOnClickListener(this);
        backView.setOnClickListener(this);
        inputEditText=findViewById(R.id.et_input);
        relativeLayout=findViewById(R.id.relayout);
        saveView.setOnClickListener(this);
        // The order of these views must match colorIds, because swatch i applies colorIds[i].
        colorViews=new View[]{colorPickerView.findViewById(R.id.view0),
                colorPickerView.findViewById(R.id.view1),colorPickerView.findViewById(R.id.view2),
                colorPickerView.findViewById(R.id.view3),colorPickerView.findViewById(R.id.view4),
                colorPickerView.findViewById(R.id.view5),colorPickerView.findViewById(R.id.view6),
                colorPickerView.findViewById(R.id.view7),colorPickerView.findViewById(R.id.view8),
                colorPickerView.findViewById(R.id.view9),colorPickerView.findViewById(R.id.view10),
                colorPickerView.findViewById(R.id.view11)};
        colorIds=new int[]{R.color.chooseColor0,R.color.chooseColor1,R.color.chooseColor2,
                R.color.chooseColor3,R.color.chooseColor4,R.color.chooseColor5,R.color.chooseColor6,
                R.color.chooseColor7,R.color.chooseColor8,R.color.chooseColor9,R.color.chooseColor10,
                R.color.chooseColor11};
        // All three bars share this activity as listener; onProgressChanged tells them apart by
        // view id.
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each branch updates its own label, then reads all three bars to rebuild the colour; for
        // example, red 255, green 128, blue 0 gives "#ff8000".
        if (seekBar.getId()==R.id.seekbar_red){
            redNumView.setText(""+progress);
            String redhex=toHex(redSeekBar.getProgress());
            String greenhex=toHex(greenSeekBar.getProgress());
            String bluehex=toHex(blueSeekBar.getProgress());
            currentColor="#"+redhex+greenhex+bluehex;
            customView.setBackgroundColor(Color.parseColor(currentColor));
        }else if (seekBar.getId()==R.id.seekbar_green){
            greenNumView.setText(""+progress);
            String redhex=toHex(redSeekBar.getProgress());
            String greenhex=toHex(greenSeekBar.getProgress());
            String bluehex=toHex(blueSeekBar.getProgress());
            currentColor="#"+redhex+greenhex+bluehex;
            customView.setBackgroundColor(Color.parseColor(currentColor));
        }else if (seekBar.getId()==R.id.seekbar_blue){
            blueNumView.setText(""+progress);
            String redhex=toHex(redSeekBar.getProgress());
            String greenhex=toHex(greenSeekBar.getProgress());
            String bluehex=toHex(blueSeekBar.getProgress());
            currentColor="#"+redhex+greenhex+bluehex;
            customView.setBackgroundColor(Color.parseColor(currentColor));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // Clicks from the toolbar views registered in onCreate are dispatched by view id.
        if (view.getId()==R.id.iv_back){
            finish();
        }else if (view.getId()==R.id.tv_save){
            String galleryImagePath=saveImage();
            // When saving fails, no result is set, so the caller receives the default
            // RESULT_CANCELED; the activity finishes in either case.
            if (galleryImagePath!=null){
                Intent intent=new Intent();
                intent.putExtra("galleryImagePath",galleryImagePath);
                setResult(RESULT_OK,intent);
            }
            Log.v("galleryImagePath", "EditTextActivity="+galleryImagePath);
            finish();
        }else if(view.getId()==R.id.tv_change_textSize){
            showTextSizePopup();
        }else if (view.getId()==R.id.tv_change_textcolor){
            showTextColorPopup();
        }else if (view.getId()==R.id.tv_change_background){
            showBackgroundPopup();
        }else if (view.getId()==R.id.tv_change_typeface){
            showTypefacePopup();
        }
    }
    /**
     * 检查写SD权限
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            // Only the write permission is checked; if it is missing, both permissions are
            // requested with request code 1.
            int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // This call returns at once, and the user's answer arrives later through the
                // activity's permission callback.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
