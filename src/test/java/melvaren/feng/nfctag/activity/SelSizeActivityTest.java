/*
 * Robolectric tests for the model-choice screen, started as the launcher with NFC on before each
 * test. They expect every button to open MainActivity with its own "size" extra, whose title
 * string matches the button's text. They also expect the first back press only to show a toast
 * while the second finishes the screen, and a tag touched on this screen to bring a toast asking
 * for a model.
 */
package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melvaren.feng.nfctag.R;

@RunWith(RobolectricTestRunner.class)
public class SelSizeActivityTest {
    SelSizeActivity activity;

    @Before
    public void startAsTheLauncher() {
        Phone.nfc(true);
        activity = Phone.start(SelSizeActivity.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void eachModelButtonOpensMainActivityWithItsSize() {
        // A MainActivity made with new, never launched, is used only for its titleIds table, which
        // the size extra indexes.
        int[] titleIds = new MainActivity().titleIds;
        List<Button> buttons = Phone.views(activity.getWindow().getDecorView(), Button.class);
        // The screen is expected to hold exactly ten buttons, and the set of sizes must reach ten
        // too, so no two buttons may share a size.
        assertEquals(10, buttons.size());
        Set<Integer> sizes = new HashSet<>();
        for (Button button : buttons) {
            button.performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click's
            // intent is read once and the next click's intent is not mixed up with it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // A missing extra reads as 0; repeated zeros collapse in the set, so the count check
            // catches them.
            int size = started.getIntExtra("size", 0);
            assertEquals(activity.getString(titleIds[size]), button.getText().toString());
            sizes.add(size);
        }
        assertEquals(10, sizes.size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first press must leave the activity running and only show the exit toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.Exit_presentation), ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTagTouchedHereAsksForTheModel() {
        activity.onNewIntent(Phone.touch(null));
        assertEquals(activity.getString(R.string.Choose_e_Paper_model), ShadowToast.getTextOfLatestToast());
    }
}
