package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands a wallpaper the user set over to the glass: the still image becomes the photo under the
 * glass wallpaper, so restoring the glass keeps the user's picture.
 */
public final class WallpaperHandoff {

    private static final String TAG = "WallpaperHandoff";

    private WallpaperHandoff() {}

    /**
     * Copies the current still wallpaper into the app's files as the glass photo (the file the
     * glass wallpaper screen saves picked photos to) and tells the engine it changed. Returns
     * false when the wallpaper can't be read or written.
     */
    public static boolean adoptStillWallpaper(Context context) {
        Bitmap bitmap;
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable == null) return false;
            bitmap = toBitmap(drawable);
        } catch (RuntimeException e) {
            // Reading the wallpaper needs storage access on some versions.
            Log.w(TAG, "Could not read the wallpaper", e);
            return false;
        }
        if (bitmap == null) return false;
        File target = new File(context.getFilesDir(), "glass_wallpaper_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) return false;
        } catch (IOException e) {
            Log.w(TAG, "Could not save the wallpaper", e);
            return false;
        }
        WidgetPlacementTracker.setPhotoUri(context, Uri.fromFile(target).toString());
        return true;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
