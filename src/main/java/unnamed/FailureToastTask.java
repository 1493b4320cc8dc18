/*
 * A Runnable that shows a failure toast on a photo activity, choosing the message by kind.
 */
package unnamed;

import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

public final class FailureToastTask implements Runnable
{
    public final int kind;
    public final PhotoActivityCircle activity;

    public FailureToastTask(PhotoActivityCircle activity, int n) {
        this.kind = n;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 reports a failed save and enables the save button again so the user can retry.
        // Every other kind only reports that processing the image failed.
        switch (this.kind) {
            default: {
                PhotoActivityCircle photoActivityCircle = this.activity;
                int n = PhotoActivityCircle.UNUSED_ZERO;
                Toast.makeText(photoActivityCircle, "Failed to process image", Toast.LENGTH_SHORT).show();
                break;
            }
            case 0: {
                PhotoActivityCircle photoActivityCircle = this.activity;
                photoActivityCircle.saveButton.setEnabled(true);
                Toast.makeText(photoActivityCircle, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
