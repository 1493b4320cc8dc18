/*
 * Result callback for PhotoActivityCircle that serves two kinds of launcher, chosen by action.
 * Action 0 receives a permission-result map and opens the image picker only if every permission
 * was granted. Any other action receives the picker's ActivityResult and passes each chosen image
 * Uri to startCrop. Multiple picks are capped by the room left under 1000 stored image paths.
 */
package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

import java.util.Iterator;
import java.util.Map;

public final class PhotoPickerCallback implements ActivityResultCallback<Object> {
    public final int action;
    public final PhotoActivityCircle activity;

    public PhotoPickerCallback(PhotoActivityCircle activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        int action = this.action;
        PhotoActivityCircle activity = this.activity;
        switch (action) {
            case 0:
                Map permissionsMap = (Map) result;
                int i = PhotoActivityCircle.UNUSED_ZERO;
                // Continue only if every requested permission was granted.
                boolean allGranted = true;
                // An empty map leaves allGranted true, so the picker opens when no permission
                // appears in the result.
                Iterator it = permissionsMap.values().iterator();
                while (it.hasNext()) {
                    if (!((Boolean) it.next()).booleanValue()) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    activity.openImagePicker();
                } else {
                    Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ActivityResult activityResult = (ActivityResult) result;
                int i2 = PhotoActivityCircle.UNUSED_ZERO;
                int i3 = 0;
                Intent intent = activityResult.getData();
                // A cancelled pick or a missing intent does nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK && intent != null) {
                    if (intent.getClipData() != null) {
                        ClipData clipData = intent.getClipData();
                        // The count is limited to the room left under 1000. For example, with 998
                        // stored paths and 5 picked items, only the first 2 are cropped. At 1000
                        // or more stored paths, count is zero or negative and only the limit toast
                        // shows.
                        int count = Math.min(clipData.getItemCount(), 1000 - activity.imagePaths.size());
                        if (count > 0) {
                            while (i3 < count) {
                                Uri uri = clipData.getItemAt(i3).getUri();
                                // Items are passed to startCrop one at a time, in clip order.
                                activity.startCrop(uri);
                                i3++;
                            }
                        } else {
                            Toast.makeText(activity, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                        }
                    } else if (intent.getData() != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            activity.startCrop(data);
                            break;
                        }
                    }
                }
                break;
        }
    }
}
