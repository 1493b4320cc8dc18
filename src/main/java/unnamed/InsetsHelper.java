package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.WeakHashMap;

/**
 * Window-insets plumbing for the edge-to-edge screens. The static methods install a listener on a
 * view (through ViewCompat, so it also works before API 30); an instance is the listener the
 * settings screens install on their root: it pads the view by the system bars, so content clears
 * the status and navigation bars.
 */
public final class InsetsHelper implements OnApplyWindowInsetsListener {

    /** Per-view state shared by the screens that use this class. */
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    /** Which screen installed the listener; every screen gets the same system-bar padding. */
    public final int kind;

    public InsetsHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** Installs the listener on the view; a null listener removes the one installed before. */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #setOnApplyWindowInsetsListener}. */
    public static void apply(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #setOnApplyWindowInsetsListener}. */
    public static void applyInsets(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #setOnApplyWindowInsetsListener}. */
    public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #setOnApplyWindowInsetsListener}. */
    public static void setWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }

    /** Same as {@link #setOnApplyWindowInsetsListener}. */
    public static void b(View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(view, listener);
    }
}
