/*
 * Lets the user choose a display size and opens MainActivity with that choice. Each button handler
 * stores a fixed integer code under "size" and starts MainActivity. The screen also claims NfcA
 * tag discovery while it is in the foreground, so a tag tapped here only produces a prompt to
 * choose a model first. Back must be pressed twice within two seconds to leave.
 */
package melvaren.feng.nfctag.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melvaren.feng.nfctag.R;

public class SelSizeActivity extends AppCompatActivity {
    static {
        // Loads the native library when the class is first initialized; if it is missing, an
        // UnsatisfiedLinkError is thrown before the activity can be used.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Together with techFilters, limits foreground dispatch to tags that expose NfcA.
     */
    public static String[][] techLists = new String[][]{new String[]{NfcA.class.getName()}};
    public static IntentFilter[] techFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    public int selectedSize = 0;
    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    private long lastBackPressTime = 0;
    private long currentTime = 0;
    /**
     * A single bundle is reused for every button, so each tap overwrites the "size" key with the
     * new code.
     */
    Bundle sizeBundle = new Bundle();

    /**
     * The codes by button are 154B→8, 154Y→10, 213→1, 27→6, 29→2, 29B→7, 42→3, 42B→9, 75→4 and
     * 75HD→5.
     */
    public void onClick_btn154B(View v) {
        selectedSize = 8;
        sizeBundle.putInt("size",8);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn154Y(View v) {
        selectedSize = 10;
        sizeBundle.putInt("size",10);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn213(View v) {
        selectedSize = 1;
        sizeBundle.putInt("size",1);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn27(View v) {
        selectedSize = 6;
        sizeBundle.putInt("size",6);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn29(View v) {
        selectedSize = 2;
        sizeBundle.putInt("size",2);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn29B(View v) {
        selectedSize = 7;
        sizeBundle.putInt("size",7);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn42(View v) {
        selectedSize = 3;
        sizeBundle.putInt("size",3);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn42B(View v) {
        selectedSize = 9;
        sizeBundle.putInt("size",9);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn75(View v) {
        selectedSize = 4;
        sizeBundle.putInt("size",4);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    public void onClick_btn75HD(View v) {
        selectedSize = 5;
        sizeBundle.putInt("size",5);
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtras(sizeBundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_size);
        setTitle(R.string.select_size);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, a PendingIntent must declare whether it is mutable; it is
            // mutable here so the system can add the tag extras. SINGLE_TOP delivers the tag to
            // onNewIntent on this same instance.
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With lastBackPressTime starting at 0, the first press always shows the toast. A second
        // press 1500 ms later finishes the activity, while one 2500 ms later only shows the toast
        // again and restarts the window.
        currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, getText(R.string.Exit_presentation), Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.nfcAdapter != null) {
            // Dispatch is released when the activity leaves the foreground, which Android requires
            // before onPause returns.
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.nfcAdapter != null) {
            this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, techFilters, techLists);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag is read but not used; the only response is a prompt to choose a model.
        intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Toast.makeText(this, R.string.Choose_e_Paper_model, Toast.LENGTH_SHORT).show();
    }

}
