package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;

/**
 * The two launchers of PersonlizationActivityOval or of PhotoActivityCircleDuplicate. Kind 0 takes
 * the storage permission result and opens the picker when everything was granted; any other kind
 * takes the picker's result: the oval screen crops its one photo, the multi-photo screen crops
 * every picked photo (up to 1000 in all).
 */
public final class ActivityResultHandler implements ActivityResultCallback<Object> {
    public final int kind;
    /** A PersonlizationActivityOval or a PhotoActivityCircleDuplicate. */
    public final Object activity;

    public ActivityResultHandler(PersonlizationActivityOval activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public ActivityResultHandler(PhotoActivityCircleDuplicate activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        if (kind == 0) {
            boolean allGranted = true;
            // An empty map counts as granted.
            for (Object granted : ((Map<?, ?>) result).values()) {
                allGranted = allGranted && (Boolean) granted;
            }
            if (activity instanceof PersonlizationActivityOval) {
                PersonlizationActivityOval oval = (PersonlizationActivityOval) activity;
                if (allGranted) {
                    oval.openImagePicker();
                } else {
                    Toast.makeText(oval, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
            } else {
                PhotoActivityCircleDuplicate screen = (PhotoActivityCircleDuplicate) activity;
                if (allGranted) {
                    screen.launchImagePicker();
                } else {
                    Toast.makeText(screen, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        // A cancelled pick or one without data does nothing.
        if (activityResult.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        if (activity instanceof PersonlizationActivityOval) {
            Uri source = data.getData();
            if (source != null) {
                cropSquare((PersonlizationActivityOval) activity, source);
            }
            return;
        }
        PhotoActivityCircleDuplicate screen = (PhotoActivityCircleDuplicate) activity;
        // Several photos arrive in ClipData, a single one in getData().
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            int count = Math.min(clipData.getItemCount(), 1000 - screen.imagePaths.size());
            if (count <= 0) {
                Toast.makeText(screen, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < count; i++) {
                screen.startCrop(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            screen.startCrop(data.getData());
        }
    }

    /** Square crop of at most 512 x 512 with the round guide; the result returns to the screen. */
    private static void cropSquare(PersonlizationActivityOval oval, Uri source) {
        Uri destination = Uri.fromFile(new File(oval.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setHideBottomControls(false);
        options.setToolbarTitle("Edit Photo");
        UCrop.of(source, destination).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512).withOptions(options).start(oval);
    }
}
