/*
 * Handles two activity results for PhotoActivityName2, chosen by kind. Kind 0 receives a
 * permission map and opens the image picker only when every entry is granted. Any other kind
 * receives the picker's result and starts a 1:1 UCrop session on the chosen image.
 */
package unnamed;

import android.app.Activity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class PhotoResultHandler implements ActivityResultCallback<Object> {
   public final int kind;
   public final PhotoActivityName2 activity;

   public PhotoResultHandler(PhotoActivityName2 activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onActivityResult(Object result) {
      int kind = this.kind;
      PhotoActivityName2 activity = this.activity;
      switch (kind) {
         case 0:
            // Keys are permissions and values are grant flags. An empty map leaves allGranted
            // true, so the picker opens.
            Map permissions = (Map)result;
            int noResult = PhotoActivityName2.STABLE;
            boolean allGranted = true;
            Iterator iterator = permissions.values().iterator();

            while(iterator.hasNext()) {
               Boolean granted = (Boolean)iterator.next();
               // Once one flag is false, allGranted stays false for all remaining entries.
               if (allGranted && granted) {
                  allGranted = true;
               } else {
                  allGranted = false;
               }
            }

            if (allGranted) {
               activity.openImagePicker();
            } else {
               Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
            }
            break;
         default:
            ActivityResult res = (ActivityResult) result;
            int noResultCode = PhotoActivityName2.STABLE;
            // Any other result code, or missing data or URI, does nothing.
            if (res.getResultCode() == Activity.RESULT_OK) {
               Intent data = res.getData();
               if (data != null) {
                  Uri sourceUri = data.getData();
                  if (sourceUri != null) {
                     // The millisecond timestamp gives each crop its own file name in the cache
                     // directory.
                     String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                     Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), fileName));
                     UCrop.Options uCropOptions = new UCrop.Options();
                     uCropOptions.setCompressionQuality(100);
                     uCropOptions.setCircleDimmedLayer(true);
                     uCropOptions.setShowCropFrame(false);
                     uCropOptions.setShowCropGrid(false);
                     uCropOptions.setHideBottomControls(false);
                     uCropOptions.setToolbarTitle("Edit Photo");
                     // The crop is square, at most 512 by 512 pixels, and saved at quality 100. It
                     // is started so that its result returns to the activity.
                     UCrop.of(sourceUri, destinationUri).withAspectRatio(1.0F, 1.0F).withMaxResultSize(512, 512).withOptions(uCropOptions).start(activity);
                  }
               }
            }
      }

   }
}
