/*
 * On any preference change, reloads the wallpaper engine's blur configuration and restarts its
 * frames. The key is ignored, so every change triggers the same reload.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final GlassWallpaperEngine engine;
    public final Context context;

    public PrefsChangeListener2(GlassWallpaperEngine engine, Context context) {
        this.engine = engine;
        this.context = context;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        GlassWallpaperEngine engine = this.engine;
        Context context = this.context;
        StabilityInfo stabilityInfo = DockSettings.cached;
        // Cached DockSettings are used when present; otherwise they are loaded from the context.
        engine.blurConfig = stabilityInfo == null ? DockSettings.loadSettings(context) : stabilityInfo;
        engine.needsRedraw = true;
        // The counter is reset before restartFrames runs.
        engine.frameCounter = 0;
        engine.restartFrames();
    }
}
