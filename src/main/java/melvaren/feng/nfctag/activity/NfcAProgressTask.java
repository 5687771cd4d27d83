package melvaren.feng.nfctag.activity;

import android.os.SystemClock;

import melvaren.feng.nfctag.R;

/**
 * Polls write progress every 10 ms and posts it as a percentage. It stops on -1, 100 or a write
 * state of 0. writeState keeps its initial 1 until writeImage returns, so reaching 100 first
 * reports success.
 */
class NfcAProgressTask implements Runnable{
    final NfcAWriteThread writeThread;

    NfcAProgressTask(NfcAWriteThread nfcAWriteThread) {
        this.writeThread = nfcAWriteThread;
    }

    @Override
    public void run() {
        writeThread.progress[0] = 0;
        while (true) {
            this.writeThread.progress[0] = this.writeThread.host.nfcCardHandler.getProgress();

            if (-1 == this.writeThread.progress[0] || 0 == this.writeThread.writeState[0]) {
                break;
            }
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txing) + this.writeThread.progress[0] + "%");
            if (this.writeThread.progress[0] == 100) {
                break;
            }
            SystemClock.sleep(10);
        }
        if (-1 == this.writeThread.progress[0] || 1 != this.writeThread.writeState[0]) {
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txfail));
        } else {
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txsuccess));
        }
    }
}
