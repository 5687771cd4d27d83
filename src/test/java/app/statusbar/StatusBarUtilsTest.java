/*
 * Checks that StatusBarUtils.setActivityStatusBarDark sets the translucent-status window flag for
 * (true, true) and clears it again for (false, false) on a plain Activity.
 */
package app.statusbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {
    @Test
    public void darkSetsAndClearsTheTranslucentStatusFlag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StatusBarUtils.setActivityStatusBarDark(activity, true, true);
        int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The mask isolates this one flag, so other window flags do not affect the comparison.
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        StatusBarUtils.setActivityStatusBarDark(activity, false, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }
}
