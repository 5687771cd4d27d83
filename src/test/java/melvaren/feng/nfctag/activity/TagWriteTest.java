package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import epaper.EpaperTag;
import melvaren.feng.nfctag.R;

@RunWith(RobolectricTestRunner.class)
public class TagWriteTest {

    @Before
    public void phone() {
        Phone.nfc(true);
        // Every media source gets an empty MediaInfo, so a sound the activity plays needs no media
        // prepared for Robolectric's player shadow.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
    }

    static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.sticker_StatusText)).getText().toString();
    }

    static boolean ended(MainActivity activity, int message) {
        // endsWith lets the status text carry any prefix before the final message; the write runs
        // on other threads, so the check is polled.
        return Phone.await(() -> status(activity).endsWith(activity.getString(message)));
    }

    /**
     * Whether a write thread, or a thread that it started, still runs.
     */
    static boolean writeThreadsLeft() {
        // Scans every live thread's stack. The trailing .* also matches nested classes such as
        // IsoDepWriteThread$1, so helper threads running their code count too.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().matches(".*\\.(IsoDep|NfcA)WriteThread.*")));
    }

    /**
     * The tag shows the picture that was checked: white where the mean of R, G and B is 128 or
     * more, and on two-colour panels the second colour where red is 128 or more and blue under 128.
     */
    static void assertShows(EpaperTag tag, Bitmap picture, boolean twoColours) {
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                // A mean of R, G and B of 128 or more is the same as a sum of 384 or more. For
                // (200,30,30) on a two-colour panel, red 200 ≥ 128 and blue 30 < 128 give 2. On
                // one colour, the sum 260 < 384 gives 0.
                int expected = twoColours && Color.red(c) >= 128 && Color.blue(c) < 128 ? 2
                        : Color.red(c) + Color.green(c) + Color.blue(c) >= 384 ? 1 : 0;
                // The message "x,y" names the first pixel that differs.
                assertEquals(x + "," + y, expected, tag.pixel(x, y));
            }
        }
    }

    @Test
    public void theCheckedPreviewIsWrittenToAnIsoDepTag() {
        MainActivity activity = Phone.main(3);
        // The test expects size 3 to send a 400x300 one-plane image, since the tag's begin-image
        // command refuses any other width, height or plane count.
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        activity.onNewIntent(Phone.touch(tag.touch(true)));
        assertTrue(status(activity), ended(activity, R.string.txsuccess));
        // An IsoDep touch is expected to set IsoDep mode.
        assertTrue(activity.isoDepMode);
        assertShows(tag, activity.editedBitmap, false);
        assertTrue(Phone.await(() -> !writeThreadsLeft()));
    }

    @Test
    public void theRedPlaneIsWrittenToAnNfcATag() {
        // Size 7 is expected to match a 296x128 panel with a second colour plane.
        MainActivity activity = Phone.main(7);
        EpaperTag tag = new EpaperTag(296, 128, 2, true);
        activity.onNewIntent(Phone.touch(tag.touch(false)));
        assertTrue(status(activity), ended(activity, R.string.txsuccess));
        assertFalse(activity.isoDepMode);
        assertShows(tag, activity.editedBitmap, true);
        // The panel centre must land in the second plane, so the preview is expected to be red
        // there.
        assertEquals(2, tag.pixel(148, 64));
        assertTrue(Phone.await(() -> !writeThreadsLeft()));
    }

    static void enterPassword(MainActivity activity, String password) {
        // The password screen is started on its own. Its result intent is then handed to
        // MainActivity by hand, with 17 as both the request code and the result code.
        InputPasswordActivity input = Phone.start(InputPasswordActivity.class, new Intent()).get();
        ((EditText) input.findViewById(R.id.password_edit)).setText(password);
        input.onSave(null);
        assertEquals(17, shadowOf(input).getResultCode());
        activity.onActivityResult(17, 17, shadowOf(input).getResultIntent());
    }

    @Test
    public void theTypedPasswordOpensALockedTag() {
        MainActivity activity = Phone.main(3);
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        // With a password set, the tag refuses to begin an image until a verify frame matches it.
        tag.password = "abcd1".getBytes();
        enterPassword(activity, "abcd1");
        activity.onNewIntent(Phone.touch(tag.touch(false)));
        assertTrue(status(activity), ended(activity, R.string.txsuccess));
        assertShows(tag, activity.editedBitmap, false);
    }

    /**
     * Each failure, over IsoDep and over NfcA, is told and ends the write thread.
     */
    static void assertFails(MainActivity activity, EpaperTag tag, int message) {
        for (boolean isoDep : new boolean[]{true, false}) {
            // Clearing toasts keeps the previous round's toast from satisfying the wait.
            ShadowToast.reset();
            activity.onNewIntent(Phone.touch(tag.touch(isoDep)));
            assertTrue(Phone.await(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(Phone.await(() -> !writeThreadsLeft()));
            // -1 means the tag never accepted a refresh, so no picture was shown.
            assertEquals(-1, tag.pixel(0, 0));
        }
    }

    @Test
    public void aWrongPasswordWritesNothing() {
        MainActivity activity = Phone.main(3);
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        tag.password = "abcd1".getBytes();
        // The verify frame carries "wxyz", so the tag answers 2 and the activity is expected to
        // report a password error.
        enterPassword(activity, "wxyz");
        assertFails(activity, tag, R.string.password_error);
    }

    @Test
    public void aTagOfAnotherSizeFails() {
        MainActivity activity = Phone.main(3);
        // The tag's size differs from size 3, so its begin-image answer is 0.
        EpaperTag tag = new EpaperTag(296, 128, 1, false);
        assertFails(activity, tag, R.string.txfail);
        assertTrue(status(activity), ended(activity, R.string.txfail));
    }

    @Test
    public void aTagTakenAwayGivesAnIoError() {
        MainActivity activity = Phone.main(3);
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        // Taken away, the tag answers every frame with a tag-lost result, and the activity is
        // expected to report an IO error.
        tag.takenAway = true;
        assertFails(activity, tag, R.string.IO_error);
    }

    @Test
    public void withoutNfcPicturesCanStillBePrepared() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertNull(NfcAdapter.getDefaultAdapter(Phone.app()));
        for (Class<? extends Activity> screen : Arrays.asList(SelSizeActivity.class,
                SwitchPasswordActivity.class, ChangePasswordActivity.class, Activity_uid.class)) {
            // Each screen only has to start, pause and resume without throwing while the NFC
            // adapter is null.
            Phone.start(screen, new Intent()).pause().resume();
        }
        MainActivity activity = Phone.start(MainActivity.class, new Intent().putExtra("size", 3)).pause().resume().get();
        // Size 3 is expected to give four entries in the picture list even without NFC.
        assertEquals(4, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void withNfcOffTheDialogLeadsToTheNfcSettings() {
        Phone.nfc(false);
        MainActivity activity = Phone.main(3);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.nfc_off), dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's posted work run before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
