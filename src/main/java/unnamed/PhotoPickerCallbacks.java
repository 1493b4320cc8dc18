/*
 * Handles two activity results for a photo activity, chosen by kind. Kind 0 receives a
 * permission-request map and opens the image picker only when no permission was refused. Any other
 * kind receives a picked image and launches a square UCrop crop from that activity, writing the
 * output into the app cache directory.
 */
package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class PhotoPickerCallbacks implements ActivityResultCallback<Object> {
    public final int kind;
    public final PhotoActivityName2R activity;

    public PhotoPickerCallbacks(PhotoActivityName2R activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object object) {
        int n;
        switch (this.kind) {
            default: {
                ActivityResult activityResult = (ActivityResult)object;
                int n2 = PhotoActivityName2R.STABLE;
                n = activityResult.getResultCode();
                // A cancelled pick, or a result with no intent or no URI, does nothing.
                if (n == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri source = intent.getData();
                        if (source != null) {
                            // The millisecond timestamp gives each crop its own cache file name,
                            // so earlier crops are not overwritten unless two start in the same
                            // millisecond.
                            String string = "cropped_" + System.currentTimeMillis() + ".jpg";
                            PhotoActivityName2R photoActivityName2R = this.activity;
                            Uri uri = Uri.fromFile(new File(photoActivityName2R.getCacheDir(), string));
                            // Crop settings are full JPEG quality, a circular dimmed overlay with
                            // no frame or grid, bottom controls shown, a 1:1 ratio and output
                            // capped at 512 by 512 pixels.
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(true);
                            options.setShowCropFrame(false);
                            options.setShowCropGrid(false);
                            options.setHideBottomControls(false);
                            options.setToolbarTitle("Edit Photo");
                            UCrop.of(source, uri).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512).withOptions(options).start(photoActivityName2R);
                        }
                    }
                }
                break;
            }
            case 0: {
                Map map = (Map)object;
                int n2 = PhotoActivityName2R.STABLE;
                Iterator iterator = map.values().iterator();
                // The flag starts at 1 (all granted) and drops to 0 at the first false value, then
                // stays 0. An empty map keeps it at 1 and opens the picker. A null value met
                // before any false one throws when unboxed.
                n = 1;
                while (true) {
                    if (!iterator.hasNext()) {
                        if (n != 0) {
                            this.activity.openImagePicker();
                        } else {
                            Toast.makeText(this.activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    Boolean b = (Boolean)iterator.next();
                    boolean bl = n != 0 && b;
                    n = bl ? 1 : 0;
                }
            }
        }
    }
}
