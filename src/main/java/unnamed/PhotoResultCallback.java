/*
 * Serves one activity's two result launchers, chosen by mode. In mode 0 it reads a permission map
 * and either starts image picking or shows a toast. In any other mode it takes a picked image's
 * URI and opens UCrop on it, writing the crop to the activity's cache directory.
 */
package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityName;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class PhotoResultCallback implements ActivityResultCallback<Object> {
    public final int mode;
    public final PhotoActivityName activity;

    public PhotoResultCallback(PhotoActivityName activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        PhotoActivityName activity = this.activity;
        if (mode == 0) {
            Map permissions = (Map) result;
            int defaultValue = PhotoActivityName.DEFAULT_VALUE;
            boolean allGranted = true;
            Iterator iterator = permissions.values().iterator();
            while (iterator.hasNext()) {
                Boolean value = (Boolean) iterator.next();
                // An empty permission map leaves allGranted true, so picking starts. A null map
                // value would throw when it is unboxed.
                allGranted = allGranted && value;
            }
            if (allGranted) {
                activity.pickImage();
            } else {
                Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
            }
        } else {
            PhotoActivityName activity2 = this.activity;
            ActivityResult activityResult = (ActivityResult) result;
            int defaultValue = PhotoActivityName.DEFAULT_VALUE;
            // Cancelled picks and results without a data URI are ignored.
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                Intent intent = activityResult.getData();
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // The timestamp gives each crop its own file name, so an earlier crop in
                        // the cache is never overwritten.
                        String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                        Uri destUri = Uri.fromFile(new File(activity2.getCacheDir(), fileName));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(100);
                        options.setCircleDimmedLayer(true);
                        options.setShowCropFrame(false);
                        options.setShowCropGrid(false);
                        options.setHideBottomControls(false);
                        options.setToolbarTitle("Edit Photo");

                        // The crop is forced to a 1:1 square of at most 512 x 512 pixels with full
                        // JPEG quality, and its result is delivered back to the same activity.
                        UCrop.of(uri, destUri)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(512, 512)
                                .withOptions(options)
                                .start(activity2);
                    }
                }
            }
        }
    }
}
