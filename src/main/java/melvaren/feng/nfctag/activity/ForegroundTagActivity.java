/*
 * Gives subclasses NFC foreground dispatch. The adapter and a pending intent back to the same
 * activity are made in onCreate, and dispatch is switched on in onResume and off in onPause, as
 * the platform allows it only while the screen is resumed.
 */
package melvaren.feng.nfctag.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that takes each tag touched while it is in the foreground, in onNewIntent, with
 * SwitchPasswordActivity's filters.
 */
public abstract class ForegroundTagActivity extends AppCompatActivity {
    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP delivers the tag to onNewIntent of this instance. The intent must be mutable
        // so the system can add the tag extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a device without NFC the adapter is null, and the screen then never receives tags.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, SwitchPasswordActivity.techFilters, SwitchPasswordActivity.techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
