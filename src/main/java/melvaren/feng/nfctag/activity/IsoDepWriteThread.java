/*
 * Writes the host's edited bitmap to an IsoDep tag on a background thread. run binds the tag to
 * the host's card handler and checks the password. For status 0, 1 or 3 it starts an
 * IsoDepProgressTask and then calls writeImage, so that task polls progress while this thread is
 * blocked in the write. Status -1 and 2 only show a toast and close the connection. statusCode,
 * progress and writeState are one-element arrays created in onNewIntent and shared with the
 * progress task, which joins this thread before it reads writeState.
 */
package melvaren.feng.nfctag.activity;

import android.nfc.tech.IsoDep;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import melvaren.feng.nfctag.R;

class IsoDepWriteThread extends Thread{
    final MainActivity host;
    final int[] statusCode;
    final byte[] password;
    final int[] progress;
    /**
     * Receives writeImage's result, where 1 means success. The progress task reads it only after
     * joining this thread.
     */
    final int[] writeState;

    IsoDepWriteThread(MainActivity mainActivity, int[] result, byte[] byPassword, int[] progress, int[] writeState) {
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
        IsoDep iso = IsoDep.get(  this.host.nfcTag);
        // When simulateFlag is nonzero, no handler call runs and statusCode keeps the caller's 0.
        // The no-password toast then shows and the finally block closes the tag.
        if (0 == this.host.simulateFlag) {
            this.host.nfcCardHandler.setIsoDep(iso);
        }
        if (0 == this.host.simulateFlag) {
            this.statusCode[0] = this.host.nfcCardHandler.verifyIsoDepPassword(this.password);
        }

        // Toasts are shown on the UI thread, so this thread always runs to its end.
        if (-1 == this.statusCode[0]) {
            host.runOnUiThread(() -> Toast.makeText(this.host, R.string.IO_error, Toast.LENGTH_LONG).show());
            try { iso.close(); } catch (IOException e) { e.printStackTrace(); }
        } else if (1 == this.statusCode[0] || 0 == this.statusCode[0] || 3 == this.statusCode[0]) {
            if (this.statusCode[0] == 0) {
                new Thread(() -> showNoPasswordToast()).start();
            }

                try {
                    if (0 == this.host.simulateFlag) {
                        // Started before writeImage so it can poll the handler's progress while
                        // the write blocks this thread.
                        new Thread(new IsoDepProgressTask(this)).start();
                        this.writeState[0] = this.host.nfcCardHandler.writeImage( this.host.sizeIndex, this.host.editedBitmap);

                        if ( 1 == this.writeState[0] ) {
                            succeed = true;
                            host.runOnUiThread(() -> dismissDialog());
                            host.playCompletionSound();
                        } else {
                            host.runOnUiThread(() -> Toast.makeText( this.host, R.string.txfail, Toast.LENGTH_LONG).show());
                        }

                    }
                } finally {
                    try {
                        if (!succeed) {
                            // Also reached when writeImage throws, so the popup is dismissed and
                            // the tag closed on every exit from this branch.
                            host.runOnUiThread(() -> dismissDialogLater());
                        }
                        iso.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


        } else if (2 == this.statusCode[0]) {
            host.runOnUiThread(() -> Toast.makeText(this.host, R.string.password_error, Toast.LENGTH_LONG).show());
            try { iso.close(); } catch (IOException e) { e.printStackTrace(); }
            Log.e(" NFC", " 密码错误");
        }
    }
    private void dismissDialogLater() {
        host.popupWindow.dismiss();
    }


}
