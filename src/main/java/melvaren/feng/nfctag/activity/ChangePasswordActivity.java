/*
 * Each time a tag arrives, reads the old and new passwords from two fields and unlocks the tag
 * with the old one. Only if that answers 1 does it lock the tag with the new one, then it toasts
 * the last status. The first entry of the tag's tech list picks the IsoDep or NfcA calls on a
 * fresh NfcCardHandler.
 */
package melvaren.feng.nfctag.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import melvaren.feng.nfctag.R;

/**
 * Changes a tag's password: a touched tag is unlocked with the old password and locked with the
 * new one.
 */
public class ChangePasswordActivity extends ForegroundTagActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    private static byte[] toBytes(String password) {
        // Like SwitchPasswordActivity, each char keeps its low 8 bits.
        byte[] bytes = new byte[password.length()];
        for (int i = 0; i < bytes.length; i++) {
            // For example, char 0x0141 becomes byte 0x41.
            bytes[i] = (byte) password.charAt(i);
        }
        return bytes;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String oldPassword = ((EditText) findViewById(R.id.old_password_edit)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.new_password_edit)).getText().toString();
        // The passwords are checked before the tag, so a short password shows the prompt even when
        // no tag came.
        if (oldPassword.length() < 4 || newPassword.length() < 4) {
            Toast.makeText(this, R.string.password_check, Toast.LENGTH_LONG).show();
            return;
        }
        if (tag == null) {
            return;
        }
        NfcCardHandler handler = new NfcCardHandler();
        int result;
        // Only the first entry of the tech list is compared; any other first entry takes the NfcA
        // path.
        if (tag.getTechList()[0].equals("android.nfc.tech.IsoDep")) {
            handler.setIsoDep(IsoDep.get(tag));
            result = handler.closePasswordIsoDep(toBytes(oldPassword));
            // The lock step runs only on status 1; any other value skips it and is reported as it
            // is.
            if (result == 1) {
                result = handler.openPasswordIsoDep(toBytes(newPassword));
            }
        } else {
            handler.setNfcA(NfcA.get(tag));
            result = handler.closePasswordNfcA(toBytes(oldPassword));
            if (result == 1) {
                result = handler.openPasswordNfcA(toBytes(newPassword));
            }
        }
        int[] messages = {R.string.nopassword, R.string.encryption_on, R.string.old_password_error_prompt, R.string.Passwordless_firmware};
        // A -1 from a lost tag has its own message, and 0 to 3 index the array, so a status of 2
        // shows old_password_error_prompt.
        Toast.makeText(this, result == -1 ? R.string.IO_error : messages[result], Toast.LENGTH_LONG).show();
    }
}
