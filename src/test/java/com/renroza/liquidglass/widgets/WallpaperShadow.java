package com.renroza.liquidglass.widgets;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The home-screen wallpaper for every test (robolectric.properties names this shadow): a plain
 * blue-grey picture, no live wallpaper. Robolectric 4.18.1's own wallpaper shadow names an API 36
 * class (WallpaperDescription) and cannot load under SDK 35.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 120, 160));
        return new BitmapDrawable(null, bitmap);
    }
}
