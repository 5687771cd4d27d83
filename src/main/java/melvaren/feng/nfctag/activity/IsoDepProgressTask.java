package melvaren.feng.nfctag.activity;

import android.os.SystemClock;

import melvaren.feng.nfctag.R;

/**
 * Polls write progress every 10 ms and posts it as a percentage. It stops on -1, 100 or the end
 * of the write thread, then waits for that thread, so the final status follows writeImage's
 * answer even when the tag fails after its last data chunk.
 */
class IsoDepProgressTask implements Runnable{
    final IsoDepWriteThread writeThread;

    IsoDepProgressTask(IsoDepWriteThread isoDepWriteThread) {
        this.writeThread = isoDepWriteThread;
    }

    @Override
    public void run() {
        writeThread.progress[0] = 0;
        while (true) {
            this.writeThread.progress[0] = this.writeThread.host.nfcCardHandler.getProgress();
            if (-1 == this.writeThread.progress[0]  || !this.writeThread.isAlive()) {
                break;
            }
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txing) + this.writeThread.progress[0] + "%");
            if (this.writeThread.progress[0] == 100) {
                break;
            }
            SystemClock.sleep(10);
        }
        try {
            this.writeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (-1 == this.writeThread.progress[0] || 1 != this.writeThread.writeState[0] ) {
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txfail));
        } else {
            this.writeThread.host.showStatus(this.writeThread.host.getString(R.string.txsuccess));
        }
    }
}
