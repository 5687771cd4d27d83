/*
 * Checks that a LifecycleActivity subclass, started through Robolectric, reports RESUMED as its
 * lifecycle state, routes key presses to its onKeyDown, and falls back to CREATED after it is
 * paused and stopped.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleActivityTest {
    /**
     * Records the last key code it receives and consumes every key, so dispatchKeyEvent can return
     * true.
     */
    public static class Screen extends LifecycleActivity {
        int keyDown;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keyDown = keyCode;
            return true;
        }
    }

    @Test
    public void reportsItsLifecycleAndReceivesKeys() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(KeyEvent.KEYCODE_A, screen.keyDown);
        // Stop moves the lifecycle state back down to CREATED, not to DESTROYED.
        controller.pause().stop();
        assertEquals(Lifecycle.State.CREATED, screen.getLifecycle().getCurrentState());
    }
}
