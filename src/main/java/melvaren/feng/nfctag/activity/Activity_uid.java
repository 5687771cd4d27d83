/*
 * Displays the identifier of each tag handed over by the parent's foreground dispatch, replacing
 * the text on every new intent.
 */
package melvaren.feng.nfctag.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import melvaren.feng.nfctag.R;

/**
 * Shows the UID of each tag touched while the screen is in the foreground, in hex.
 */
public class Activity_uid extends ForegroundTagActivity {
    TextView uidText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uid);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        uidText = findViewById(R.id.tv_uid);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // An intent without a tag, such as a plain relaunch, leaves the last UID on screen.
        if (tag == null) {
            return;
        }
        StringBuilder uid = new StringBuilder();
        for (byte b : tag.getId()) {
            // Two upper-case hex digits per byte: the bytes 0x04 and 0xA1 give "04A1".
            uid.append(String.format("%02X", b));
        }
        uidText.setText(uid.toString());
    }
}
