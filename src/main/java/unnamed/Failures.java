package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The window-insets listener of the photo and personalisation screens and the pomodoro session
 * (kinds 2 to 7, 9 and 10): pads the root view by the system bars. The static methods throw the
 * failures their callers report.
 */
public final class Failures implements OnApplyWindowInsetsListener {

    public final int kind;

    public Failures(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** Throws a NullPointerException with the message. */
    public static void throwNull(String message) {
        throw new NullPointerException(message);
    }

    /** Throws a RuntimeException with the message and its cause. */
    public static void fail(String message, Exception cause) {
        throw new RuntimeException(message, cause);
    }
}
