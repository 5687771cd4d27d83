/*
 * Turns password protection on a tag on or off. The user types a password of at least four
 * characters and sets the switch. The tag is written only when a tag is tapped while this screen
 * is in front: foreground dispatch delivers it to onNewIntent, which stores it and calls
 * applyPassword. applyPassword picks IsoDep or NfcA access from the tag's first listed technology,
 * calls the matching NfcCardHandler open or close method, and shows a toast for the result code it
 * gets back.
 */
package melvaren.feng.nfctag.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melvaren.feng.nfctag.R;

public class SwitchPasswordActivity extends AppCompatActivity {

    private long lastBackPressTime = 0;
    private long previousBackPressTime = 0;
    private ImageView backImage;

    public static String[][] techLists = new String[][]{new String[]{NfcA.class.getName()}};
    public static IntentFilter[] techFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    NfcA nfcA;
    IsoDep isoDep;
    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    private Switch passwordSwitch;
    Tag tag;

    Bundle bundle = new Bundle();

    public void onBack(View view) {
        finish();
    }

    //action:0 is close, action:1 is open
    int passwordAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_password);

        backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

        passwordSwitch = findViewById(R.id.password_switch);
        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordAction = 1;
                } else {
                    passwordAction = 0;
                }
            }
        });

    }

    /**
     * Runs once per tapped tag. With a password shorter than four characters it only shows a toast
     * and does not touch the tag.
     */
    private void applyPassword() {
        NfcCardHandler cardHandler = new NfcCardHandler();
        EditText passwordText = findViewById(R.id.password_edit);
        String passwordStr = passwordText.getText().toString();
        if ("".equals(passwordStr) || passwordStr.length() < 4) {
            Toast.makeText(this, R.string.password_check, Toast.LENGTH_LONG).show();
            return;
        }

        int len = passwordStr.length();
        char[] input = passwordStr.toCharArray();

        if (tag == null) {
            return;
        }
        byte[] password = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each char keeps only its low 8 bits, so for example '1' (0x31) becomes the byte
            // 0x31.
            password[i] = (byte) input[i];
        }
        String[] techList = tag.getTechList();
        int result;

        if (tag == null) {
            return;
        }

        // Only the first entry of the tech list is checked: a tag listing IsoDep first goes
        // through IsoDep, and every other tag goes through NfcA.
        String nfcType = techList[0];
        if (nfcType.equals("android.nfc.tech.IsoDep")) {
            isoDep = IsoDep.get(tag);
            cardHandler.setIsoDep(isoDep);
            // Switch open setting password
            if (passwordAction == 1) {
                result = cardHandler.openPasswordIsoDep(password);
                // -1 is only logged, 2 shows the old-password error and 3 shows the
                // passwordless-firmware message.
                switch (result) {
                    case -1:
                        Log.e("NFC ", " IO错误");
                        return;
                    case 0:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_on, Toast.LENGTH_LONG).show();
                        Log.e("prompt ", " 未设置密码");
                        return;
                    case 1:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_on, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.old_password_error_prompt, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.Passwordless_firmware, Toast.LENGTH_LONG).show();
                        Log.e("prompt", " 无密码版本");
                        break;
                }
            } else if (passwordAction == 0) {
                // Switch close setting password
                result = cardHandler.closePasswordIsoDep(password);
                // When disabling, result 0 shows the no-password message and 1 shows the
                // encryption-off message.
                switch (result) {
                    case -1:
                        Log.e("NFC ", " IO错误");
                        return;
                    case 0:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.nopassword, Toast.LENGTH_LONG).show();
                        Log.e("prompt ", " 未设置密码");
                        return;
                    case 1:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_off, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.old_password_error_prompt, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.Passwordless_firmware, Toast.LENGTH_LONG).show();
                        Log.e("prompt", " 无密码版本");
                        break;
                }
            }

        } else {
            nfcA = NfcA.get(tag);
            cardHandler.setNfcA(nfcA);
            // Switch open setting password
            if (passwordAction == 1) {
                // These are the same result codes and messages as the IsoDep branch, but sent
                // through NfcA.
                result = cardHandler.openPasswordNfcA(password);
                switch (result) {
                    case -1:
                        Log.e("NFC ", " IO错误");
                        return;
                    case 0:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_on, Toast.LENGTH_LONG).show();
                        Log.e("prompt ", " 未设置密码");
                        return;
                    case 1:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_on, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.old_password_error_prompt, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.Passwordless_firmware, Toast.LENGTH_LONG).show();
                        Log.e("prompt", " 无密码版本");
                        break;
                }
            } else if (passwordAction == 0) {
                // Switch close setting password
                result = cardHandler.closePasswordNfcA(password);
                switch (result) {
                    case -1:
                        Log.e("NFC ", " IO错误");
                        return;
                    case 0:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.nopassword, Toast.LENGTH_LONG).show();
                        Log.e("prompt ", " 未设置密码");
                        return;
                    case 1:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.encryption_off, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.old_password_error_prompt, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(SwitchPasswordActivity.this, R.string.Passwordless_firmware, Toast.LENGTH_LONG).show();
                        Log.e("prompt", " 无密码版本");
                        break;
                }
            }
        }
    }

    //Used to obtain NFC device information
    @Override
    protected void onResume() {
        super.onResume();
        if (this.nfcAdapter != null) {
            // Routes NfcA tag discoveries to this activity while it is in front, so they arrive in
            // onNewIntent instead of going to other apps.
            this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, techFilters, techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new tag replaces the stored one, and the password action runs at once with whatever
        // text and switch state are on screen.
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        applyPassword();
    }
}
