package unnamed;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedDispatcher;

/**
 * androidx.activity's OnBackPressedDispatcher of the app's newer activity library, here over the
 * real dispatcher of the pinned one: back presses that no callback takes run the fallback, the
 * window's back-invoked dispatcher feeds it once the activity is created (setInvokedDispatcher),
 * and other inputs of back events are added through its navigation-event dispatcher (b()).
 */
public final class LifecycleObserverA implements BackPressDispatcher {
    public final OnBackPressedDispatcher dispatcher;
    private final NavigationEventDispatcher eventDispatcher;

    public LifecycleObserverA(Runnable fallbackOnBackPressed) {
        this.dispatcher = new OnBackPressedDispatcher(fallbackOnBackPressed);
        this.eventDispatcher = new NavigationEventDispatcher(this.dispatcher);
    }

    /** The navigation-event dispatcher whose inputs send back events to this dispatcher. */
    public NavigationEventDispatcher b() {
        return this.eventDispatcher;
    }

    @Override
    public void setInvokedDispatcher(OnBackInvokedDispatcher invokedDispatcher) {
        this.dispatcher.setOnBackInvokedDispatcher(invokedDispatcher);
    }
}
