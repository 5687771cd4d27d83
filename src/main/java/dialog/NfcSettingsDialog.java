package dialog;

import android.content.Context;

import melvaren.feng.nfctag.R;

/**
 * Says that NFC is off; confirm and cancel go to the OnButtonClickListener.
 */
public class NfcSettingsDialog extends ConfirmDialog {
    public interface OnButtonClickListener extends OnDialogClickListener {
    }

    public NfcSettingsDialog(Context context) {
        super(context);
        setMessageText(context.getString(R.string.nfc_off));
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setOnDialogClickListener(listener);
    }
}
