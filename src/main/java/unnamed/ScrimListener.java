package unnamed;

import android.graphics.RectF;

import androidx.core.graphics.Insets;

/**
 * Told by a ScrimController (androidx.core's SystemBarStateMonitor.Callback) when the system-bar
 * insets or the colour behind the bars change, and as the bars animate: the alpha of each side
 * runs from 1 while its bar animates.
 */
public interface ScrimListener {
    void onInsetsChanged(Insets insets, Insets insetsIgnoringVisibility);

    void onColorHintChanged(int color);

    void onAnimationStart();

    void onAnimationProgress(Insets insets, RectF alpha);

    void onAnimationEnd();
}
