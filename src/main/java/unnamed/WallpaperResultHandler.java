/*
 * Serves two activity-result callbacks, chosen by kind, for the wallpaper activity. Kind 0 handles
 * the Uri returned by the photo picker, and any other kind handles an ActivityResult from the peek
 * step. On failure, that second path relaunches the image picker. Separately, the checked-change
 * listener stores the scroll_enabled preference, whatever the kind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;

public final class WallpaperResultHandler implements ActivityResultCallback<Object>, CheckedChangeListener {
    public final int kind;
    public final GlassWallpaperActivity wallpaperActivity;

    public WallpaperResultHandler(GlassWallpaperActivity glassWallpaperActivity, int kind) {
        this.kind = kind;
        this.wallpaperActivity = glassWallpaperActivity;
    }

    /**
     * Uses apply, so the preference is written asynchronously and the UI thread is not blocked.
     */
    @Override public void onCheckedChanged(boolean isChecked) {
        this.wallpaperActivity.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE).edit().putBoolean("scroll_enabled", isChecked).apply();
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                Uri pickedUri = (Uri) result;
                // A null Uri means nothing was picked; the saved photo is reapplied only when the
                // activity was waiting on the picker and a photo_uri is already stored.
                if (pickedUri != null) {
                    this.wallpaperActivity.onPhotoPicked(pickedUri);
                } else if (this.wallpaperActivity.pickerPending) {
                    // Clears the pending flag first, so a second null result does not reapply the
                    // saved photo again.
                    this.wallpaperActivity.pickerPending = false;
                    if (WidgetPlacementTracker.getPrefs(this.wallpaperActivity).getString("photo_uri", null) != null) {
                        this.wallpaperActivity.applySavedPhoto();
                    }
                }
                return;
            default:
                // Only Activity.RESULT_OK counts as success; anything else
                // shows a toast and reopens the picker for images.
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    this.wallpaperActivity.onPeekSucceeded();
                    this.wallpaperActivity.applySavedPhoto();
                } else {
                    Toast.makeText(this.wallpaperActivity, R.string.glass_wallpaper_peek_failed, Toast.LENGTH_LONG).show();
                    this.wallpaperActivity.photoPickerLauncher.launch("image/*");
                }
                return;
        }
    }
}
