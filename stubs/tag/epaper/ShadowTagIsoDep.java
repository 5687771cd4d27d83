/*
 * Part of the tag stand-in: Robolectric's own IsoDep shadow answers canned bytes, so this one sends
 * IsoDep's frames to the tag's service, as NfcA's already go.
 */
package epaper;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowTagIsoDep extends ShadowIsoDep {
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return tag.getTagService().transceive(tag.getServiceHandle(), data, false).getResponseOrThrow();
        } catch (android.os.RemoteException e) {
            throw new IOException(e);
        }
    }
}
