package unnamed;

import android.window.OnBackInvokedDispatcher;

/**
 * A dispatcher of back presses (androidx.activity's OnBackPressedDispatcher) that also registers
 * with the window's back-invoked dispatcher once the activity is created.
 */
public interface BackPressDispatcher {
    void setInvokedDispatcher(OnBackInvokedDispatcher dispatcher);
}
