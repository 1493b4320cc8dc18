/*
 * Turns an accessibility screenshot result into a mutable software bitmap for a BitmapCallback, or
 * reports an error string. On a too-frequent refusal it can post a retry task to the service's
 * main handler instead of failing. Other failures, and any exception while converting, go to
 * onError.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
    public final GlassAccessibilityService service;
    public final BitmapCallback callback;
    /**
     * When false, an interval refusal is reported as an error like any other code.
     */
    public final boolean retryOnRefusal;

    public ScreenshotCallback(GlassAccessibilityService service, BitmapCallback callback, boolean retryOnRefusal) {
        this.service = service;
        this.callback = callback;
        this.retryOnRefusal = retryOnRefusal;
    }

    @Override
    public void onFailure(int errorCode) {
        // error code 3: screenshot requested too soon after the previous one
        if (retryOnRefusal && errorCode == 3) {
            Log.d("GlassA11yService", "screenshot interval refused — retrying at the next boundary");
            service.mainHandler.post(new TaskRunner(11, this, callback));
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("code ");
        builder.append(errorCode);
        // Other codes become a message such as "code 2".
        callback.onError(builder.toString());
    }

    @Override
    public void onSuccess(AccessibilityService.ScreenshotResult result) {
        try {
            Bitmap bitmap = Bitmap.wrapHardwareBuffer(
                    result.getHardwareBuffer(),
                    result.getColorSpace()
            );
            result.getHardwareBuffer().close();
            if (bitmap == null) {
                callback.onError("null bitmap");
                return;
            }
            // The wrapped bitmap is a hardware bitmap, so it is copied to a mutable ARGB_8888
            // bitmap and the wrapper is recycled; the callback receives only the copy.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            if (copy != null) {
                callback.onBitmap(copy);
                return;
            }
            callback.onError("copy failed");
            return;
        } catch (Exception e) {
            // The exception message may be null, so onError can receive null.
            callback.onError(e.getMessage());
            return;
        }
    }
}
