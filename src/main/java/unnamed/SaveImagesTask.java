/*
 * Runnable posted for a photo widget's configure activity, with the work chosen by taskType. Type
 * 0 reports a failed save by re-enabling the save button and showing a toast. Any other type reads
 * a stored file path for each image slot from the "WidgetPrefss" preferences and decodes it. Each
 * decoded bitmap is handed to the activity's main handler as a UiUpdateRunnable, so views change
 * only on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;

public final class SaveImagesTask implements Runnable {
    /**
     * 0 selects the save-failure path; every other value reloads the stored images.
     */
    public final int taskType;
    public final PhotoLoveActivityR activity;

    public SaveImagesTask(PhotoLoveActivityR photoLoveActivityR, int taskType) {
        this.taskType = taskType;
        this.activity = photoLoveActivityR;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhotoLoveActivityR photoLoveActivityR = this.activity;
        switch (this.taskType) {
            case 0:
                // Re-enabling the button lets the user retry after a failed save.
                photoLoveActivityR.saveButton.setEnabled(true);
                Toast.makeText(photoLoveActivityR, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Reload the four saved images for this widget and post them to the UI thread.
                for (int i = 0; i < 4; i++) {
                    int widgetId = photoLoveActivityR.widgetId;
                    // The key is the slot's prefix followed by the widget id, so each widget keeps
                    // its own paths. For example, slot 2 of widget 42 reads imagePrefixes[2] +
                    // "42".
                    String key = PhotoLoveActivityR.imagePrefixes[i] + widgetId;
                    SharedPreferences sharedPreferences = photoLoveActivityR.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                    // A slot that was never saved returns null and is skipped, leaving its view
                    // untouched.
                    String path = sharedPreferences.getString(key, null);
                    if (path != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // The slot index i tells the UI runnable which view gets the bitmap.
                        // decodeFile may return null for a missing or unreadable file, and that
                        // null is passed on as is.
                        photoLoveActivityR.mainHandler.post(new UiUpdateRunnable(photoLoveActivityR, bitmap, i, 7));
                    }
                }
                String[] prefixes = PhotoLoveActivityR.imagePrefixes;
                return;
        }
    }
}
