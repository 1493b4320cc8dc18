/*
 * Handles two kinds of activity result for the personalization activity, chosen by id. Id 0
 * receives a permission-request map and opens the image picker only if no result is false. Any
 * other id receives a picked image. For an OK result with a URI, it starts a UCrop session that
 * crops to a square with a circle overlay and writes into the app cache directory.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class ImagePickResultCallback implements ActivityResultCallback<Object> {
    public final PersonalizationActvityLarge activity;

    public final int id;

    public ImagePickResultCallback(PersonalizationActvityLarge activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        int id = this.id;
        PersonalizationActvityLarge instance = this.activity;
        switch (id) {
            case 0:
                // Only the map's values are read, each cast to Boolean; the permission names are
                // ignored.
                Map permissions = (Map) result;
                // Stays true only while every permission result is granted.
                boolean allGranted = true;
                // An empty map leaves allGranted true, so the picker opens even with no results at all.
                Iterator iterator = permissions.values().iterator();
                while (iterator.hasNext()) {
                    Boolean granted = (Boolean) iterator.next();
                    // Once a false result is seen, allGranted stays false for the rest of the
                    // loop.
                    if (!allGranted || !granted) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    instance.openImagePicker();
                } else {
                    Toast.makeText(instance, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ActivityResult activityResult = (ActivityResult) result;
                // A cancelled pick, or one with no data or no URI, does
                // nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri source = data.getData();
                        if (source != null) {
                            // The current time in milliseconds makes the name differ between
                            // picks, so a new crop does not reuse an earlier cache file name.
                            String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                            Uri uri = Uri.fromFile(new File(instance.getCacheDir(), fileName));
                            UCrop.Options options = new UCrop.Options();
                            // Quality 100 is the highest JPEG setting. The dimmed circle replaces
                            // the frame and grid, and the bottom controls stay visible.
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(true);
                            options.setShowCropFrame(false);
                            options.setShowCropGrid(false);
                            options.setHideBottomControls(false);
                            options.setToolbarTitle("Edit Photo");
                            // The 1:1 ratio and the 512 by 512 cap bound the output size.
                            // start(instance) launches the crop screen from the activity, so the
                            // cropped result returns to that activity.
                            UCrop.of(source, uri).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512)
                                    .withOptions(options).start(instance);
                        }
                    }
                }
                break;
        }
    }
}
