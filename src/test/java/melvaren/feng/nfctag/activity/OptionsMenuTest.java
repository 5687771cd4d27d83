/*
 * Opens the screens behind the main screen's options menu, namely switch password, change
 * password, tag UID and help. Tag touches are simulated by handing each screen a tag-discovered
 * intent for an EpaperTag. Assertions read the tag's stored password, the latest toast text and
 * the shown views.
 */
package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import epaper.EpaperTag;
import melvaren.feng.nfctag.R;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    MainActivity main;

    @Before
    public void phone() {
        // Every test opens its screen from a size-3 main screen with NFC on.
        Phone.nfc(true);
        main = Phone.main(3);
    }

    /**
     * Taps the menu item and starts the screen it asks for.
     */
    <T extends Activity> T open(int item, Class<T> type) {
        // The item id is the menu identifier, not its position. The started intent is read back
        // and the activity is built from it.
        ActionMenuView menu = main.findViewById(R.id.menuview);
        // The handler answers false, as Activity's does, after it started the screen.
        menu.getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The component is checked before the screen is started, so a wrong menu target fails here
        // rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Phone.start(type, intent).get();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static void assertToast(Activity activity, int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchPasswordLocksAndUnlocksTagsOfBothKinds() {
        // Both tag transports, ISO-DEP and the other one, go through the same lock and unlock
        // steps, each time on a fresh screen and a new unlocked tag.
        for (boolean isoDep : new boolean[]{true, false}) {
            SwitchPasswordActivity screen = open(1, SwitchPasswordActivity.class);
            EpaperTag tag = new EpaperTag(400, 300, 1, true);
            // Four characters are accepted. The three-character case below is refused with the
            // password_check toast.
            type(screen, R.id.password_edit, "abcd");
            ((Switch) screen.findViewById(R.id.password_switch)).setChecked(true);
            screen.onNewIntent(Phone.touch(tag.touch(isoDep)));
            assertArrayEquals("abcd".getBytes(), tag.password);
            assertToast(screen, R.string.encryption_on);

            ((Switch) screen.findViewById(R.id.password_switch)).setChecked(false);
            screen.onNewIntent(Phone.touch(tag.touch(isoDep)));
            // Turning the switch off removes the password, which then reads as null.
            assertNull(tag.password);
            assertToast(screen, R.string.encryption_off);
        }
    }

    @Test
    public void aShortPasswordLeavesTheTagAlone() {
        SwitchPasswordActivity screen = open(1, SwitchPasswordActivity.class);
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        type(screen, R.id.password_edit, "abc");
        ((Switch) screen.findViewById(R.id.password_switch)).setChecked(true);
        screen.onNewIntent(Phone.touch(tag.touch(false)));
        assertNull(tag.password);
        assertToast(screen, R.string.password_check);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        EpaperTag tag = new EpaperTag(400, 300, 1, true);
        // The tag starts locked with "abcd". A wrong old password must leave it unchanged.
        tag.password = "abcd".getBytes();
        ChangePasswordActivity screen = open(3, ChangePasswordActivity.class);
        type(screen, R.id.old_password_edit, "zzzz");
        type(screen, R.id.new_password_edit, "efgh");
        screen.onNewIntent(Phone.touch(tag.touch(true)));
        assertArrayEquals("abcd".getBytes(), tag.password);
        assertToast(screen, R.string.old_password_error_prompt);

        type(screen, R.id.old_password_edit, "abcd");
        // This touch uses the other transport. With the right old password the tag switches to
        // "efgh".
        screen.onNewIntent(Phone.touch(tag.touch(false)));
        assertArrayEquals("efgh".getBytes(), tag.password);
        assertToast(screen, R.string.encryption_on);

        // The old field still says "abcd" while the tag now holds "efgh", yet the expected toast
        // is the length prompt. So a short new password is refused before the old one is compared.
        type(screen, R.id.new_password_edit, "ef");
        screen.onNewIntent(Phone.touch(tag.touch(false)));
        assertArrayEquals("efgh".getBytes(), tag.password);
        assertToast(screen, R.string.password_check);
    }

    @Test
    public void theUidOfATouchedTagIsShown() {
        Activity_uid screen = open(5, Activity_uid.class);
        // Tag UID bytes 04, A1 and 2F must appear as uppercase hex with no separators.
        screen.onNewIntent(Phone.touch(new EpaperTag(400, 300, 1, true, (byte) 0x04, (byte) 0xA1, (byte) 0x2F).touch(false)));
        assertEquals("04A12F", ((TextView) screen.findViewById(R.id.tv_uid)).getText().toString());
    }

    @Test
    public void helpShowsHowToUseTheApp() {
        HelpActivity screen = open(4, HelpActivity.class);
        assertEquals(screen.getString(R.string.help_text), ((TextView) screen.findViewById(R.id.tv_help)).getText().toString());
        // The back arrow finishes the help screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
