package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.WallpaperPeekActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Callbacks of the glass screen. 0 and 1: the "own icon colour" switch shows or hides its
 * section. 2: the control sheet keeps clear of the navigation bar. 3: the close button keeps
 * clear of the status bar. 4: a photo picked for the preview background is copied to the pending
 * file and shown; saving commits it. 8: the wallpaper peek's screen capture (DispatchRunnable3
 * kind 27) goes to the peek screen.
 */
public final class ActivityCallback implements CheckedChangeListener, OnApplyWindowInsetsListener,
        ActivityResultCallback<Uri>, BitmapCallback {
    public final BlurConfigActivity activity;
    public final int kind;
    /** Kind 8 only; null for the glass screen's kinds. */
    public final WallpaperPeekActivity peek;

    public ActivityCallback(BlurConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.peek = null;
    }

    public ActivityCallback(int kind, WallpaperPeekActivity peek) {
        this.activity = null;
        this.kind = kind;
        this.peek = peek;
    }

    /** Kind 8: the wallpaper was photographed. */
    @Override
    public void onBitmap(Bitmap bitmap) {
        peek.onWallpaperPhotographed(bitmap);
    }

    /** Kind 8: the capture failed, so the peek ends without a photo. */
    @Override
    public void onError(String message) {
        Log.w("WallpaperPeek", "capture failed: " + message);
        peek.finishWithResult(false);
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        activity.setOwnColorSectionVisible(checked);
        activity.updateIconTint();
        activity.scheduleFrame();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (kind == 2) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
            activity.updateSheetReservedHeight();
        } else if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The top margin is the status bar plus a fixed 12 dp.
            int top = bars.top + Math.round(activity.dpToPx(12f));
            if (lp.topMargin != top) {
                lp.topMargin = top;
                view.setLayoutParams(lp);
            }
        }
        return insets;
    }

    @Override
    public void onActivityResult(Uri uri) {
        // Null when the picker was closed without a choice.
        if (uri == null) return;
        BlurConfigActivity a = this.activity;
        File pending = new File(a.getCacheDir(), "blur_config_background.pending");
        try (InputStream in = a.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(pending, false)) {
            if (in == null) throw new java.io.FileNotFoundException(uri.toString());
            byte[] buffer = new byte[32768];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.w("BlurConfigActivity", "Could not read the picked photo", e);
            pending.delete();
            Toast.makeText(a, "Could not open that photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = a.decodeSampledBitmap(pending);
        if (bitmap == null) {
            pending.delete();
            Toast.makeText(a, "Could not open that photo", Toast.LENGTH_SHORT).show();
            return;
        }
        a.bgImage.setImageBitmap(bitmap);
        a.unusedFlag = true;
        a.refreshBackground();
    }
}
