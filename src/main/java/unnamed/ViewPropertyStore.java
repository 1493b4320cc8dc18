package unnamed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

/**
 * View helpers of the selection and settings screens: installs window-insets listeners and
 * accessibility delegates through ViewCompat, and holds per-view state that the screens share.
 */
public final class ViewPropertyStore {

    /** Per-view state shared by the screens that use this class. */
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
    public static final WeakHashMap<View, Object> properties = viewMap;
    public static final WeakHashMap<View, Object> propertyMap = viewMap;
    public static final WeakHashMap<View, Object> viewPropertyMap = viewMap;

    private ViewPropertyStore() {}

    /** Installs the insets listener on the view; a null listener removes the one installed before. */
    public static void applyInsets(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #applyInsets}. */
    public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        applyInsets(view, listener);
    }

    /** Sets the accessibility delegate of the view. */
    public static void setDelegate(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    /** Sets the view's window-insets animation callback (ViewCompat.setWindowInsetsAnimationCallback). */
    public static void setDelegate(View view, androidx.core.view.WindowInsetsAnimationCompat.Callback callback) {
        ViewCompat.setWindowInsetsAnimationCallback(view, callback);
    }
}
