package com.renroza.liquidglass.widgets.wallpaper;

import android.service.wallpaper.WallpaperService;

import java.lang.ref.WeakReference;

import unnamed.GlassWallpaperEngine;

/**
 * The app's live glass wallpaper. It draws the photo chosen on the glass wallpaper screen (saved
 * as "photo_uri" in the glass wallpaper preferences) and follows the launcher's page offset; the
 * widgets' glass is baked from the same photo.
 */
public class GlassWallpaperService extends WallpaperService {

    /**
     * The engine drawing the wallpaper itself (not a preview); it sets this when it is created.
     * WidgetPlacementTracker.isEngineActive asks it whether the glass wallpaper still runs when
     * the system names no wallpaper.
     */
    public static volatile WeakReference<GlassWallpaperEngine> engineRef = new WeakReference<>(null);

    @Override
    public Engine onCreateEngine() {
        return new GlassWallpaperEngine(this);
    }
}
