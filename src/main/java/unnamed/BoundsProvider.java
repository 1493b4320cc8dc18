package unnamed;

import android.content.ContextWrapper;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.util.DensityCompatHelper;

/**
 * Computes the bounds and density of the window a context shows in (androidx.window's window
 * metrics helper); WindowBoundsProvider reads them from the WindowManager.
 */
public interface BoundsProvider {
    WindowMetrics computeBounds(ContextWrapper context, DensityCompatHelper densityHelper);
}
