package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/**
 * Lets a screen draw behind the status and navigation bars (transparent bars, icons that follow
 * the light or dark theme). Called before or right after super.onCreate; the screens pad their
 * content with the window insets themselves.
 */
public final class EdgeToEdgeHelper {

    private EdgeToEdgeHelper() {}

    public static void enable(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }

    /** Same as {@link #enable}. */
    public static void apply(ComponentActivity activity) {
        enable(activity);
    }

    /** Same as {@link #enable}. */
    public static void enableEdgeToEdge(ComponentActivity activity) {
        enable(activity);
    }

    /** Same as {@link #enable}. */
    public static void a(ComponentActivity activity) {
        enable(activity);
    }
}
