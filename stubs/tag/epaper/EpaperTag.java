/*
 * Stand-in for the NFC-powered e-paper tag, a device that can't be had here. It answers the
 * project's tag command set (shared notes, tag protocol) for a panel of a given width, height and
 * plane count, with or without password support, and keeps the picture it was sent.
 */
package epaper;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.util.Arrays;
import java.util.BitSet;

public class EpaperTag extends INfcTag.Default {
    private static final int TECH_NFC_A = 1;
    private static final int TECH_ISO_DEP = 3;

    private final int width;
    private final int height;
    private final int planes;
    private final boolean passwordSupport;
    private final byte[] uid;
    public byte[] password;
    public boolean takenAway;
    private boolean verified;
    private byte[] image;
    private BitSet received;
    private byte[] shown;

    public EpaperTag(int width, int height, int planes, boolean passwordSupport, byte... uid) {
        this.width = width;
        this.height = height;
        this.planes = planes;
        this.passwordSupport = passwordSupport;
        this.uid = uid;
    }

    /**
     * A new touch of the tag, as IsoDep (with NfcA behind it) or as NfcA alone.
     */
    public Tag touch(boolean isoDep) {
        verified = false;
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        int[] techs = isoDep ? new int[]{TECH_ISO_DEP, TECH_NFC_A} : new int[]{TECH_NFC_A};
        Bundle[] extras = isoDep ? new Bundle[]{new Bundle(), nfcA} : new Bundle[]{nfcA};
        Tag tag = new Tag(uid, techs, extras, 1, 0, this);
        // Robolectric's connect() leaves the tag unconnected, which NfcA's transceive checks.
        tag.setConnectedTechnology(TECH_NFC_A);
        return tag;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return !takenAway;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] frame, boolean raw) {
        if (takenAway) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{(byte) answer(frame)});
    }

    private int answer(byte[] frame) {
        byte[] body = Arrays.copyOfRange(frame, 1, frame.length);
        switch (frame[0]) {
            case 0x01: // verify
                if (!passwordSupport) return 3;
                if (password == null) return 0;
                verified = Arrays.equals(password, body);
                return verified ? 1 : 2;
            case 0x02: // lock
                if (!passwordSupport) return 3;
                if (password != null && !Arrays.equals(password, body)) return 2;
                password = body;
                return 1;
            case 0x03: // unlock
                if (!passwordSupport) return 3;
                if (password == null) return 0;
                if (!Arrays.equals(password, body)) return 2;
                password = null;
                return 1;
            case 0x10: // begin image
                int w = (body[0] & 0xff) << 8 | (body[1] & 0xff);
                int h = (body[2] & 0xff) << 8 | (body[3] & 0xff);
                if (w != width || h != height || body[4] != planes || (password != null && !verified)) return 0;
                image = new byte[(w + 7) / 8 * h * planes];
                received = new BitSet(image.length);
                return 1;
            case 0x11: // data
                int offset = (body[0] & 0xff) << 16 | (body[1] & 0xff) << 8 | (body[2] & 0xff);
                int count = body.length - 3;
                if (image == null || offset + count > image.length) return 0;
                System.arraycopy(body, 3, image, offset, count);
                received.set(offset, offset + count);
                return 1;
            case 0x12: // refresh
                if (image == null || received.cardinality() != image.length) return 0;
                shown = image.clone();
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The shown picture's pixel: 0 black, 1 white, 2 the second colour; -1 when nothing is shown.
     */
    public int pixel(int x, int y) {
        if (shown == null) return -1;
        int rowBytes = (width + 7) / 8;
        int index = y * rowBytes + x / 8;
        int bit = 0x80 >> (x % 8);
        if (planes == 2 && (shown[rowBytes * height + index] & bit) != 0) return 2;
        return (shown[index] & bit) != 0 ? 1 : 0;
    }
}
