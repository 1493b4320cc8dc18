package unnamed;

import android.app.WallpaperManager;
import android.os.Build;

/** Which screens the glass wallpaper is on (WallpaperManager.FLAG_SYSTEM = home, FLAG_LOCK = lock). */
public final class WindowFlags {
    private WindowFlags() {}

    /** The engine's wallpaper flags; before API 34, which cannot tell, the home screen. */
    public static int currentFlags(GlassWallpaperEngine engine) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return engine.getWallpaperFlags();
        }
        return WallpaperManager.FLAG_SYSTEM;
    }
}
