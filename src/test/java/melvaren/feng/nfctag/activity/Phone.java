/*
 * Test helpers for the activity tests: they declare NFC present with a chosen on/off state, build
 * activities through Robolectric's full setup, make tag-discovered intents and search view trees.
 * They also provide a polling wait that keeps running the main looper until work from other
 * threads has posted back.
 */
package melvaren.feng.nfctag.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import melvaren.feng.nfctag.application.Appcommon;

/**
 * The phone's part in the tests: NFC present and on or off, screens started as the app starts
 * them, tags touched.
 */
class Phone {
    static Appcommon app() {
        return (Appcommon) RuntimeEnvironment.getApplication();
    }

    static NfcAdapter nfc(boolean on) {
        // The feature must be declared first, so that getDefaultAdapter returns an adapter whose
        // enabled state can then be set.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app());
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setClass overwrites any component in the intent, so intents captured from started
        // activities can be reused. setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
    }

    static MainActivity main(int size) {
        return start(MainActivity.class, new Intent().putExtra("size", size)).get();
    }

    static Intent touch(Tag tag) {
        // Builds an intent shaped like a system tag discovery, with the tag in EXTRA_TAG, ready
        // for onNewIntent.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /**
     * Runs the main looper until the condition holds, for work on other threads.
     */
    static boolean await(BooleanSupplier condition) {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds. It returns the condition's
        // last value, so callers must check the result themselves.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Pre-order depth-first search: the root comes first, then each child's subtree in child
     * order.
     */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
