package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Files of the glass capture. getCaptureFile is the photo the glass wallpaper shows
 * (GlassWallpaperActivity writes it, WallpaperBlurHelper bakes the widgets from it);
 * WidgetRelocator picks marker hues that photo hardly uses.
 */
public final class CaptureFiles {
    private CaptureFiles() {}

    public static File getCaptureFile(Context context) {
        return new File(context.getFilesDir(), "glass_wallpaper_photo.jpg");
    }
}
