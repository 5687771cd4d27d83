/*
 * Drives MainActivity through Phone.main with NFC switched on, using the "size" extra to pick a
 * panel. The tests check the loaded logo and its previews, the colour variants for sizes 2, 7 and
 * 10, selecting a preview for writing, the slider levels that are kept for the next start, and the
 * operations of the expandable "+" menu, including where its items are laid out.
 */
package melvaren.feng.nfctag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvaren.feng.nfctag.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void nfcOn() {
        // NFC must be present and on before any activity starts, since every test here starts
        // MainActivity.
        Phone.nfc(true);
    }

    /**
     * Row-major copy of all pixels, so two arrays compare equal only if the bitmaps match pixel
     * for pixel.
     */
    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Exact ARGB comparison, so an opaque colour never matches a partly transparent pixel of the
     * same RGB.
     */
    static boolean holds(Bitmap bitmap, int color) {
        for (int pixel : pixels(bitmap)) {
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view's bounds on the screen, once the main looper has laid the screen out.
     */
    static Rect bounds(View view) {
        // Idling the main looper lets pending layout passes run, so positions and sizes are final
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void theLogoIsScaledToThePanelAndListedAsFourPreviews() {
        // Size 3 yields a 400x300 work bitmap and four preview rows.
        MainActivity activity = Phone.main(3);
        assertEquals("logo", activity.lastImageName);
        assertEquals(400, activity.workBitmap.getWidth());
        assertEquals(300, activity.workBitmap.getHeight());
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(4, list.getAdapter().getCount());
        // The dark logo shape on white: the threshold preview holds both, in black and white only.
        Bitmap threshold = activity.blackRedBitmap;
        assertTrue(holds(threshold, Color.BLACK) && holds(threshold, Color.WHITE));
        for (int pixel : pixels(threshold)) {
            assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
        }
        // Filter 0 is the threshold preview, and editedBitmap holds a copy of whichever preview is
        // selected.
        assertEquals(0, activity.nfcCardHandler.selectedFilter);
        assertArrayEquals(pixels(threshold), pixels(activity.editedBitmap));
    }

    @Test
    public void theYellowPanelListsTwoPreviews() {
        MainActivity activity = Phone.main(10);
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
        assertTrue(holds(activity.blackRedBitmap, Color.BLACK));
        // The corner is read before inverting. Child 0 opens the menu and child 4 inverts, so
        // white (255,255,255) becomes black (0,0,0).
        int corner = activity.blackRedBitmap.getPixel(0, 0);
        ViewGroup menu = activity.findViewById(R.id.button_expandable_90_180);
        menu.getChildAt(0).performClick();
        menu.getChildAt(4).performClick();
        assertEquals(Color.rgb(255 - Color.red(corner), 255 - Color.green(corner), 255 - Color.blue(corner)),
                activity.blackRedBitmap.getPixel(0, 0));
    }

    @Test
    public void aTwoColourPanelKeepsTheRedOfThePicture() {
        MainActivity activity = Phone.main(7);
        assertTrue(holds(activity.blackRedBitmap, Color.RED));
        // Starts a second main screen with size 2 and checks that its preview drops red.
        assertFalse(holds(Phone.main(2).blackRedBitmap, Color.RED));
    }

    @Test
    public void checkingAnotherRowSelectsThatPreviewForWriting() {
        MainActivity activity = Phone.main(3);
        ListView list = activity.findViewById(R.id.list_view);
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // Checks the radio button of the second preview row.
        Phone.views(row, android.widget.RadioButton.class).get(0).setChecked(true);
        // The refiltering finishes off the main thread, so the test waits until the list has been
        // rebuilt and filter 1 is selected.
        Phone.await(() -> list.getChildCount() > 0 && activity.nfcCardHandler.selectedFilter == 1);
        assertEquals(1, activity.nfcCardHandler.selectedFilter);
        assertArrayEquals(pixels(activity.ditheredBitmap), pixels(activity.editedBitmap));
    }

    @Test
    public void slidersRefilterAndConfirmedLevelsComeBackWithThePicture() {
        MainActivity activity = Phone.main(7);
        int[] before = pixels(activity.ditheredBitmap);
        // Opens the slider panel, which has to fit under the preview list.
        activity.findViewById(R.id.image_menu_left).performClick();
        // The previews stay in sight above the sliders, and the "+" button below the toolbar.
        Rect list = bounds(activity.findViewById(R.id.list_view));
        assertTrue(list.height() > 100 && list.bottom <= bounds(activity.findViewById(R.id.rl_bright)).top);
        assertTrue(bounds(activity.findViewById(R.id.button_expandable_90_180)).top >= bounds(activity.findViewById(R.id.toolbar)).bottom);
        ((SeekBar) activity.findViewById(R.id.seekbar_brightness)).setProgress(90);
        ((SeekBar) activity.findViewById(R.id.seekbar_contrast)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.seekbar_colours)).setProgress(20);
        // The sliders act at once: the dithered preview must already differ before the levels are
        // confirmed.
        assertFalse(java.util.Arrays.equals(before, pixels(activity.ditheredBitmap)));
        // Confirming keeps the levels, so a new main screen starts its sliders at 90, 30 and 20.
        activity.findViewById(R.id.iv_bright_contrast_yes).performClick();

        MainActivity again = Phone.main(7);
        assertEquals(90, ((SeekBar) again.findViewById(R.id.seekbar_brightness)).getProgress());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seekbar_contrast)).getProgress());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.seekbar_colours)).getProgress());
        // The same picture and levels must give an identical dithered result.
        assertArrayEquals(pixels(activity.ditheredBitmap), pixels(again.ditheredBitmap));
    }

    @Test
    public void theExpandableButtonRotatesFlipsAndInverts() {
        MainActivity activity = Phone.main(3);
        ViewGroup menu = activity.findViewById(R.id.button_expandable_90_180);
        int w = activity.workBitmap.getWidth();
        int h = activity.workBitmap.getHeight();
        // A mark in the top-left corner shows where each operation moves it.
        Bitmap marked = activity.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        marked.setPixel(0, 0, Color.RED);
        // Both bitmaps are replaced, so the mark is present whichever of them the menu operations
        // start from.
        activity.currentBitmap = marked;
        activity.workBitmap = marked.copy(Bitmap.Config.ARGB_8888, true);
        // Each operation acts on the result of the one before. The mark moves from (0,0) to
        // (w-1,h-1), then to (w-1,0), then back to (0,0).
        int[][] corners = {{w - 1, h - 1}, {w - 1, 0}, {0, 0}};
        for (int item = 1; item <= 3; item++) {
            menu.getChildAt(0).performClick();
            menu.getChildAt(item).performClick();
            int[] at = corners[item - 1];
            assertEquals("item " + item, Color.RED, activity.workBitmap.getPixel(at[0], at[1]));
        }
        int before = activity.workBitmap.getPixel(w / 2, h / 2);
        menu.getChildAt(0).performClick();
        // Every opened item shows whole at its icon's size, on the screen and below the toolbar.
        Rect screen = bounds(activity.findViewById(R.id.relayout));
        // The top is clipped to the toolbar's bottom edge, so an item hidden behind the toolbar
        // fails the contains check.
        screen.top = bounds(activity.findViewById(R.id.toolbar)).bottom;
        for (int item = 1; item <= 4; item++) {
            Rect at = bounds(menu.getChildAt(item));
            // 48x32 is the smallest size this test accepts for an opened item.
            assertTrue("item " + item + " at " + at, screen.contains(at) && at.width() >= 48 && at.height() >= 32);
        }
        menu.getChildAt(4).performClick();
        assertEquals(Color.rgb(255 - Color.red(before), 255 - Color.green(before), 255 - Color.blue(before)),
                activity.workBitmap.getPixel(w / 2, h / 2));
    }
}
