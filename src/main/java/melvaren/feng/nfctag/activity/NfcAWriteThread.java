/*
 * Writes the host's edited bitmap to an NfcA tag on a background thread. run binds the NfcA
 * connection and the tag to the host's card handler and checks the password. For status 0, 1 or 3
 * it starts an NfcAProgressTask and then calls writeImage, so that task polls progress while this
 * thread is blocked in the write. Status -1 and 2 only show a toast and close the connection.
 * statusCode, progress and writeState are one-element arrays created in onNewIntent and shared
 * with the progress task, which joins this thread before it reads writeState.
 */
package melvaren.feng.nfctag.activity;

import android.nfc.tech.NfcA;
import android.widget.Toast;

import java.io.IOException;

import melvaren.feng.nfctag.R;

class NfcAWriteThread extends Thread{
    final MainActivity host;
    final int[] statusCode;
    final byte[] password;
    final int[] progress;
    /**
     * Receives writeImage's result, where 1 means success. NfcAProgressTask reads it only after
     * joining this thread.
     */
    final int[] writeState;

    NfcAWriteThread(MainActivity mainActivity, int[] result, byte[] byPassword,  int[] progress, int[] writeState) {
        this.host = mainActivity;
        this.statusCode = result;
        this.password = byPassword;
        this.progress = progress;
        this.writeState = writeState;
    }

    private void showNoPasswordToast() {
        host.runOnUiThread(() -> Toast.makeText(this.host, R.string.nopassword, Toast.LENGTH_SHORT).show());
    }

    private void dismissDialog() {
        host.popupWindow.dismiss();
    }

    @Override
    public void run() {
        boolean succeed = false;
        NfcA nfcA = NfcA.get(host.nfcTag);
        if (0 == this.host.simulateFlag) {
            this.host.nfcCardHandler.setNfcA(nfcA);
        // The handler gets the raw tag as well as the NfcA connection, unlike the IsoDep path.
        this.host.nfcCardHandler.setTag(this.host.nfcTag);

        }

        // When simulateFlag is nonzero, statusCode keeps the caller's 0. The no-password toast
        // then shows and the finally block closes the connection.
        if (0 == this.host.simulateFlag) {
            this.statusCode[0] = this.host.nfcCardHandler.verifyNfcAPassword(this.password);
        }

        // Toasts are shown on the UI thread, so this thread always runs to its end.
        if (-1 == this.statusCode[0]) {
            host.runOnUiThread(() -> Toast.makeText(this.host, R.string.IO_error, Toast.LENGTH_LONG).show());
            try { nfcA.close(); } catch (IOException e) { e.printStackTrace(); }
        } else if (0 == this.statusCode[0]||1 == this.statusCode[0] || 3 == this.statusCode[0]) {
            if (this.statusCode[0] == 0) {
                new Thread(() -> showNoPasswordToast()).start();
            }

            try {
                if (0 == this.host.simulateFlag) {
                    // Started before writeImage so it can poll the handler's progress while the
                    // write blocks this thread.
                    new Thread(new NfcAProgressTask(this)).start();
                    this.writeState[0] = this.host.nfcCardHandler.writeImage( this.host.sizeIndex, this.host.editedBitmap);
                    if ( 1 == this.writeState[0] ) {
                        succeed = true;
                        this.host.runOnUiThread(() -> {
                            this.dismissDialog();
                        });
                        host.playCompletionSound();
                    } else {
                        host.runOnUiThread(() -> Toast.makeText( this.host, R.string.txfail, Toast.LENGTH_LONG).show());
                    }
                }
            } finally {
                try {
                    if (!succeed) {
                        // Also reached when writeImage throws, so the popup is dismissed and the
                        // connection closed on every exit from this branch.
                        this.host.runOnUiThread(() -> {this.dismissDialogLater();});

                    }
                    nfcA.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (2 == this.statusCode[0]) {
            host.runOnUiThread(() -> Toast.makeText(this.host, R.string.password_error, Toast.LENGTH_LONG).show());
            try { nfcA.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    private void dismissDialogLater() {
        host.popupWindow.dismiss();
    }
}
