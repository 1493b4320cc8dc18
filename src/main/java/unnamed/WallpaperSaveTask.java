/*
 * Background task that writes the bitmap given at construction as a PNG into a Wallpapers folder
 * under the public Pictures directory and asks the media scanner to index it. Back on the UI
 * thread, onPostExecute hides the activity's progress bar and re-enables the download button. It
 * then either pulses the button with a success snackbar or shows an error snackbar.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WallpaperSaveTask extends AsyncTask<Bitmap, Void, Boolean> {
    public final WallpaperDetailActivity activity;
    public final Bitmap bitmap;

    public WallpaperSaveTask(WallpaperDetailActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final Boolean doInBackground(Bitmap... bitmaps) {
        try {
            File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers");
            // A missing folder that cannot be created ends the task with false.
            if (!pictureDir.exists() && !pictureDir.mkdirs()) {
                return false;
            }
            // File names have one-second resolution, so two saves of the same wallpaperName within
            // one second map to the same file, which FileOutputStream overwrites.
            final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            final String fileName = "IMG_" + timestamp + "_" + activity.wallpaperName + ".png";
            File outputFile = new File(pictureDir, fileName);
            FileOutputStream fos = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            MediaScannerConnection.scanFile(
                    activity,
                    new String[]{outputFile.getAbsolutePath()},
                    new String[]{"image/png"},
                    new ScanCompletionListener()
            );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        activity.progressBar.setVisibility(View.GONE);
        activity.downloadButton.setEnabled(true);
        if (success) {
            // The button pulses to 1.2 scale and back over 500 ms.
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    activity.downloadButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f)
            );
            animator.setDuration(500L);
            animator.setInterpolator(new AnticipateOvershootInterpolator());
            animator.start();
            WallpaperDetailActivity.showSnackbar(this.activity, "Wallpaper saved to gallery");
        } else {
            activity.showErrorSnackbar("Failed to save wallpaper");
        }
    }
}
