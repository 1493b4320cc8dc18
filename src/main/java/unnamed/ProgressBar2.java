package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;

/**
 * A progress bar (a copy of the platform ProgressBar) whose drawable's layers show the visual
 * progress; access$1201 is the accessor through which its helpers set it.
 */
public class ProgressBar2 extends ProgressBar {

    public ProgressBar2(Context context) {
        super(context);
    }

    /** Sets the visual progress of the layer with the given id (0 to 1). */
    public static void access$1201(ProgressBar2 progressBar, int id, float progress) {
        progressBar.setVisualProgress(id, progress);
    }

    /**
     * The layer with the given id of the current drawable (or the whole drawable when it has no
     * such layer) gets the level of the progress, out of 10000.
     */
    private void setVisualProgress(int id, float progress) {
        Drawable drawable = getCurrentDrawable();
        if (drawable instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) drawable).findDrawableByLayerId(id);
            if (layer != null) {
                drawable = layer;
            }
        }
        if (drawable != null) {
            drawable.setLevel((int) (progress * 10000.0f));
        }
    }
}
