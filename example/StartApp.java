/*
 * Fakes NFC hardware in Robolectric, runs the app's launch intent, and can then click one button
 * and follow the activity it starts. start sets up the shadows and drives the navigation. show
 * takes an activity through its full lifecycle, draws its decor view into a bitmap, writes that as
 * a PNG and prints the action bar title. The size property decides whether the second screen is
 * visited at all.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a phone with NFC on would: the launcher's screen, and with
 * -Dsize=N the model button N (1 to 10, top to bottom) and the screen it opens. Each screen is
 * saved as a PNG in target/screens/ and its title printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The feature is declared before getDefaultAdapter is asked for the adapter, and that
        // adapter is then switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity selSize = show(launch);
        // Integer.getInteger reads a system property. Without -Dsize it is 0, and only the first
        // screen is shown.
        int size = Integer.getInteger("size", 0);
        if (size > 0) {
            // Walks from content to its first child and then to that child's first child, whose
            // children are taken as the buttons in order. A size of 3 clicks child index 2.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) selSize.findViewById(android.R.id.content)).getChildAt(0);
            ((Button) ((ViewGroup) buttons.getChildAt(0)).getChildAt(size - 1)).performClick();
            // The click only records the started intent in the shadow; show turns that intent into
            // a running activity.
            show(shadowOf(selSize).getNextStartedActivity());
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is read from the intent's component, so the intent must name an explicit
        // activity class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view after visible(), so the capture covers the whole
        // window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cast needs every screen shown here to be an AppCompatActivity with a support action
        // bar.
        System.out.println(type.getSimpleName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + " -> " + file);
        return activity;
    }
}
