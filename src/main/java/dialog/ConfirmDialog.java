/*
 * Wraps an AlertDialog whose two buttons forward to one listener held in a field. Callers set the
 * title, message and listener, then call show.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import melvaren.feng.nfctag.R;

/**
 * A dialog with a title, a message, and confirm and cancel buttons that call the listener.
 */
public class ConfirmDialog {
    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog dialog;
    private OnDialogClickListener listener;

    public ConfirmDialog(Context context) {
        // The button lambdas read the listener field only when tapped. It may be set after
        // construction but must be set before a tap.
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.confirm, (d, which) -> listener.onConfirm())
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .setCancelable(false)
                .create();
    }

    public void setTitleText(String title) {
        dialog.setTitle(title);
    }

    public void setMessageText(String message) {
        dialog.setMessage(message);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
