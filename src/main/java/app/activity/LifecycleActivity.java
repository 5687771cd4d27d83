/*
 * Activity base class that serves its own LifecycleRegistry as its Lifecycle and sends key and
 * shortcut events to KeyEventDispatcher before the normal view hierarchy. onCreate adds
 * ReportFragment, which reports the activity's lifecycle events to the registry.
 * onSaveInstanceState marks the registry CREATED before the framework saves state.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;

/**
 * Base {@code Activity} that owns a lifecycle registry and routes key events through
 * {@link KeyEventDispatcher}.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner,KeyEventDispatcher.Component {
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View rootView = getWindow().getDecorView();
        // A true from dispatchBeforeHierarchy means the event was consumed there, so normal
        // dispatch is skipped.
        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event))
            return true;

        // KeyEventDispatcher calls back into superDispatchKeyEvent, which reaches the framework's
        // dispatch without re-entering this override.
        return KeyEventDispatcher.dispatchKeyEvent(this, rootView, this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {

        View rootView = getWindow().getDecorView();
        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event))
            return true;

        // Shortcuts fall back to the framework directly, with no Component callback.
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    private SimpleArrayMap<Class<Object>, Object> extras = new SimpleArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }
}
