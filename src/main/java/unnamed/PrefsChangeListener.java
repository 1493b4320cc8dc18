/*
 * Reacts to shared-preference changes by flagging a GlassWallpaperEngine for rebuild and
 * scheduling a display refresh, with listenerType choosing which keys matter and what extra state
 * to reset. Type 0 handles photo, glass-mode and scroll keys. Type 1 bumps the engine's visibility
 * generation, and type 2 also requests a redraw. Any other type refreshes only for the three lic_
 * keys or a null key.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int listenerType;
    public final GlassWallpaperEngine target;

    public PrefsChangeListener(GlassWallpaperEngine target, int type) {
        this.listenerType = type;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (this.listenerType) {
            case 0:
                float scale = WidgetPlacementTracker.scaleFactor;
                // Any key outside this set returns without touching the engine; per-widget keys
                // pass by prefix, e.g. "widget_offset_7" or "widget_scrollx_7".
                if (!"photo_uri".equals(key) && !"photo_rev".equals(key)
                        && !"glass_mode_rev".equals(key) && !"glass_refresh_rev".equals(key)
                        && !"scroll_enabled".equals(key)
                        && (key == null || !key.startsWith("widget_offset_"))
                        && (key == null || !key.startsWith("widget_scrollx_"))) {
                    return;
                }
                if ("glass_mode_rev".equals(key) || "glass_refresh_rev".equals(key)) {
                    GlassWallpaperEngine e = this.target;
                    // Bumping scrollGeneration, clearing placement, fling and freeze fields and
                    // removing the pending scroll and resume callbacks drops the cached scroll and
                    // placement state before the rebuild.
                    e.scrollGeneration++;
                    e.placedWidgets = null;
                    e.frozenPlacement = null;
                    e.lastFlingTime = 0L;
                    e.flingVelocity = -1.0f;
                    e.flinging = -1;
                    e.freezeTime = 0L;
                    e.placedSet.clear();
                    e.scrollLocked = 0;
                    e.mainHandler.removeCallbacks(e.scrollTask);
                    e.mainHandler.removeCallbacks(e.resumeTask);
                    e.widgetStamps.clear();
                    Handler dh = e.decodeHandler;
                    // With a decode handler, the remaining reset runs as a HandlerPost posted on
                    // that handler's thread; without one, placementByWidget is cleared here
                    // directly.
                    if (dh != null) {
                        dh.post(new HandlerPost(e, 13));
                    } else {
                        e.placementByWidget.clear();
                    }
                }
                if ("photo_uri".equals(key) || "photo_rev".equals(key)) {
                    this.target.needsReload = true;
                }
                if ("scroll_enabled".equals(key)) {
                    this.target.needsReload = true;
                }
                // Every key that got past the filter, including the widget_ prefixes, ends in a
                // rebuild and a refresh.
                this.target.rebuildNeeded = true;
                this.target.scheduleDisplayRefresh();
                return;
            case 1:
                GlassWallpaperEngine engine = this.target;
                engine.lastVisibilityGen++;
                this.target.rebuildNeeded = true;
                this.target.scheduleDisplayRefresh();
                return;
            case 2:
                this.target.rebuildNeeded = true;
                this.target.needsRedraw = true;
                this.target.scheduleDisplayRefresh();
                return;
            default:
                if (key != null) {
                    if ("lic_state".equals(key)
                            || "lic_first_run_at".equals(key)
                            || "lic_last_ok_at".equals(key)) {
                        this.target.scheduleDisplayRefresh();
                        return;
                    }
                    return;
                }
                this.target.scheduleDisplayRefresh();
                return;
        }
    }
}
