/*
 * Receives activity results for the photo name screen. kind 0 reads a permission map and opens the
 * image picker only if every permission is granted. Any other kind takes the picked image and
 * starts a square crop, whose output goes to the app cache.
 */
package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class PhotoPickResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    public final PhotoActivityNameR activity;

    public PhotoPickResultHandler(PhotoActivityNameR photoActivityNameR, int kind) {
        this.kind = kind;
        this.activity = photoActivityNameR;
    }

    @Override
    public final void onActivityResult(Object result) {
        int kind = this.kind;
        PhotoActivityNameR photoActivityNameR = this.activity;
        switch (kind) {
            case 0:
                Map permissions = (Map) result;
                int permissionDefault = PhotoActivityNameR.STABLE;
                // Each value is a permission's grant result. One false makes allGranted false for
                // good, because later true values can't restore it.
                Iterator it = permissions.values().iterator();
                boolean allGranted = true;
                while (it.hasNext()) {
                    Boolean granted = (Boolean) it.next();
                    if (allGranted && granted) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                }
                // An empty map leaves allGranted true, so the picker opens. With results {read:
                // true, camera: false}, the toast shows instead.
                if (allGranted) {
                    photoActivityNameR.openImagePicker();
                    return;
                } else {
                    Toast.makeText(photoActivityNameR, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                ActivityResult activityResult = (ActivityResult) result;
                int pickDefault = PhotoActivityNameR.STABLE;
                Intent intent = activityResult.getData();
                // A cancelled pick, or one with no intent, is ignored without feedback.
                if (activityResult.getResultCode() == Activity.RESULT_OK && intent != null) {
                    Uri data = intent.getData();
                    // A result without a URI is also dropped silently.
                    if (data != null) {
                        // The millisecond timestamp gives each crop a new file name, so an earlier
                        // crop in the cache isn't overwritten unless two start in the same
                        // millisecond.
                        String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                        Uri fromFile = Uri.fromFile(new File(photoActivityNameR.getCacheDir(), fileName));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(100);
                        options.setCircleDimmedLayer(true);
                        options.setShowCropFrame(false);
                        options.setShowCropGrid(false);
                        options.setHideBottomControls(false);
                        options.setToolbarTitle("Edit Photo");
                        // A 1:1 ratio with at most 512 by 512 pixels and quality 100 gives a
                        // square photo for the circular frame that setCircleDimmedLayer draws. The
                        // result returns to the activity.
                        UCrop.of(data, fromFile).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512).withOptions(options).start(photoActivityNameR);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
