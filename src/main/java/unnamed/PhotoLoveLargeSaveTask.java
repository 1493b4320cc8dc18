/*
 * Runnable with two modes for the large photo activity. Mode 0 reads the two saved image paths
 * from the WidgetPrefss preferences, decodes each file on the calling thread and posts each bitmap
 * to the main handler for display. Any other mode re-enables the Save button and shows a failure
 * toast.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;

public final class PhotoLoveLargeSaveTask implements Runnable {
    public PhotoLoveLargeSaveTask(PhotoLoveLargeActivityR activity, int mode) { this.mode = mode; this.activity = activity; }
    public final int mode;
    public final PhotoLoveLargeActivityR activity;
    @Override
    public final void run() {
        switch (this.mode) {
            default: this.activity.saveButton.setEnabled( true);
            // Re-enable button on failure
                    Toast.makeText(this.activity,"Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // Each key joins a prefix and the widget id, so prefix p with id 7 gives p7. The
                // bound of 2 matches the two image slots.
                for (int i2 = 0; i2 < 2; i2++) { int widgetId = this.activity.widgetId;
                    String prefix = PhotoLoveLargeActivityR.imagePrefixes[i2];
                    SharedPreferences prefs = this.activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(prefix);
                    keyBuilder.append(widgetId);
                    String path = prefs.getString(keyBuilder.toString(), null);
                    // Missing keys are skipped. An unreadable file decodes to null, which the
                    // posted UI step ignores.
                    if (path != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // Update UI with loaded bitmap
                        this.activity.mainHandler.post(new UiUpdateRunnable(this.activity, bitmap, i2, 8));
                    }

                }
                String[] prefixes = PhotoLoveLargeActivityR.imagePrefixes;
                    break;
        }
    }
     }
