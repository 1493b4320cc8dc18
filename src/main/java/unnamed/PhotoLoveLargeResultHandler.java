package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * mode 0 handles a multi-permission result. Any other value handles a picked image.
 */
public final class PhotoLoveLargeResultHandler implements ActivityResultCallback<Object> {
    public final int mode;
    public final PhotoLoveLargeActivityR activity;

    public PhotoLoveLargeResultHandler(PhotoLoveLargeActivityR photoLoveLargeActivityR, int mode) {
        this.mode = mode;
        this.activity = photoLoveLargeActivityR;
    }

    @Override
    public final void onActivityResult(Object result) {
        int mode = this.mode;
        PhotoLoveLargeActivityR photoLoveLargeActivityR = this.activity;
        switch (mode) {
            case 0:
                Map<String, Boolean> map = (Map) result;
                String[] prefixes = PhotoLoveLargeActivityR.imagePrefixes;
                boolean allGranted = true;
                // Every permission must be granted. An empty map counts as granted.
                Iterator<Boolean> iterator = map.values().iterator();
                while (iterator.hasNext()) {
                    Boolean granted = iterator.next();
                    allGranted = allGranted && granted;
                }
                if (allGranted) {
                    photoLoveLargeActivityR.launchImagePicker();
                    return;
                } else {
                    Toast.makeText(photoLoveLargeActivityR, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                ActivityResult activityResult = (ActivityResult) result;
                String[] resultPrefixes = PhotoLoveLargeActivityR.imagePrefixes;
                // Cancelling or picking with no data URI does nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            // The timestamp gives each crop its own cache file per millisecond, so
                            // earlier outputs are not overwritten.
                            Uri fromFile = Uri.fromFile(new File(photoLoveLargeActivityR.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(false);
                            options.setShowCropFrame(true);
                            options.setShowCropGrid(true);
                            options.setHideBottomControls(true);
                            options.setToolbarTitle("Edit Photo");
                            // Forces a square crop at full quality, capped at 512 by 512. The crop
                            // result returns to this activity.
                            UCrop.of(data, fromFile).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512).withOptions(options).start(photoLoveLargeActivityR);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
