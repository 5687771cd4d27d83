package melvaren.feng.nfctag.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

/**
 * Talks to the e-paper tag over the technology it was handed last (IsoDep or NfcA); the command
 * set is in the project's tag protocol notes. Each call answers the tag's status byte, or -1 when
 * the tag is lost.
 */
public class NfcCardHandler {
    private static final int VERIFY = 0x01;
    private static final int LOCK = 0x02;
    private static final int UNLOCK = 0x03;
    private static final int BEGIN_IMAGE = 0x10;
    private static final int DATA = 0x11;
    private static final int REFRESH = 0x12;
    private static final int CHUNK = 240;

    /**
     * The checked row of MainActivity's preview list.
     */
    public int selectedFilter = 0;
    private MainActivity host;
    private TagTechnology technology;
    private volatile int progress = 0;

    public NfcCardHandler() {
    }

    public NfcCardHandler(MainActivity host, int size) {
        this.host = host;
    }

    public void setIsoDep(IsoDep isoDep) {
        technology = isoDep;
        progress = 0;
    }

    public void setNfcA(NfcA nfcA) {
        technology = nfcA;
        progress = 0;
    }

    /**
     * The tag is reached through the technology handed with it; handing it over starts a new
     * write's progress.
     */
    public void setTag(Tag tag) {
        progress = 0;
    }

    public int getProgress() {
        return progress;
    }

    private byte[] transceive(byte[] frame) throws IOException {
        if (!technology.isConnected()) {
            technology.connect();
        }
        return technology instanceof IsoDep ? ((IsoDep) technology).transceive(frame) : ((NfcA) technology).transceive(frame);
    }

    /**
     * Sends a password command; the zero bytes that pad the caller's buffer are left off.
     */
    private int passwordCommand(int command, byte[] password) {
        int length = password.length;
        while (length > 0 && password[length - 1] == 0) {
            length--;
        }
        byte[] frame = new byte[length + 1];
        frame[0] = (byte) command;
        System.arraycopy(password, 0, frame, 1, length);
        try {
            return transceive(frame)[0];
        } catch (IOException e) {
            progress = -1;
            return -1;
        }
    }

    public int verifyIsoDepPassword(byte[] password) {
        return passwordCommand(VERIFY, password);
    }

    public int verifyNfcAPassword(byte[] password) {
        return passwordCommand(VERIFY, password);
    }

    public int openPasswordIsoDep(byte[] password) {
        return passwordCommand(LOCK, password);
    }

    public int closePasswordIsoDep(byte[] password) {
        return passwordCommand(UNLOCK, password);
    }

    public int openPasswordNfcA(byte[] password) {
        return passwordCommand(LOCK, password);
    }

    public int closePasswordNfcA(byte[] password) {
        return passwordCommand(UNLOCK, password);
    }

    /**
     * Plane 1 holds 1 for white, plane 2 (panels with a second colour) 1 for red or yellow, one bit
     * a pixel, rows padded to whole bytes. Answers 1 once the tag shows the picture, else 0.
     */
    public int writeImage(int size, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int planes = host != null && host.modeFlags[size] == 1 ? 2 : 1;
        int rowBytes = (width + 7) / 8;
        int planeBytes = rowBytes * height;
        byte[] data = new byte[planeBytes * planes];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                boolean second = planes == 2 && Color.red(c) >= 128 && Color.blue(c) < 128;
                boolean white = second || Color.red(c) + Color.green(c) + Color.blue(c) >= 3 * 128;
                int index = y * rowBytes + x / 8;
                int bit = 0x80 >> (x % 8);
                if (white) {
                    data[index] |= bit;
                }
                if (second) {
                    data[planeBytes + index] |= bit;
                }
            }
        }
        try {
            byte[] begin = {BEGIN_IMAGE, (byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height, (byte) planes};
            if (transceive(begin)[0] != 1) {
                return 0;
            }
            for (int offset = 0; offset < data.length; offset += CHUNK) {
                int count = Math.min(CHUNK, data.length - offset);
                byte[] frame = new byte[4 + count];
                frame[0] = DATA;
                frame[1] = (byte) (offset >> 16);
                frame[2] = (byte) (offset >> 8);
                frame[3] = (byte) offset;
                System.arraycopy(data, offset, frame, 4, count);
                if (transceive(frame)[0] != 1) {
                    return 0;
                }
                progress = (offset + count) * 100 / data.length;
            }
            return transceive(new byte[]{REFRESH})[0] == 1 ? 1 : 0;
        } catch (IOException e) {
            progress = -1;
            return 0;
        }
    }
}
