package unnamed;

import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

/**
 * Failure toasts of PhotoActivityCircleRounded, posted to its main handler. Kind 0 means saving
 * failed and re-enables the save button; any other kind means a cropped image could not be
 * processed.
 */
public final class RoundedErrorTask implements Runnable {
    public final PhotoActivityCircleRounded activity;
    public final int kind;

    public RoundedErrorTask(PhotoActivityCircleRounded activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.saveButton.setEnabled(true);
            Toast.makeText(activity, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Failed to process image", Toast.LENGTH_SHORT).show();
        }
    }
}
