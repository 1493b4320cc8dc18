package com.renroza.liquidglass.widgets.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.DispatchRunnable3;
import unnamed.WidgetPlacementTracker;

/**
 * The wallpaper "peek": a window that shows nothing but the wallpaper (WallpaperPeekTheme), so the
 * accessibility service can photograph it (DispatchRunnable3 kind 27, ActivityCallback kind 8).
 * The photo becomes the glass wallpaper's photo (glass_wallpaper_photo.jpg and "photo_uri", where
 * the glass wallpaper screen keeps picked photos). The screen finishes with RESULT_OK when the
 * photo is kept, and with RESULT_CANCELED without the accessibility service or when the capture
 * fails.
 */
public class WallpaperPeekActivity extends BaseActivity {
    /** Read by DispatchRunnable3; it carries no state. */
    public static final int DEFAULT_VALUE = 0;

    private static final String TAG = "WallpaperPeek";
    /** Time for the window to show the wallpaper before it is photographed. */
    private static final long SETTLE_MS = 400L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DispatchRunnable3 capture = new DispatchRunnable3(27, this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(capture, SETTLE_MS);
    }

    /** Keeps the photographed wallpaper as the glass photo, then finishes. */
    public final void onWallpaperPhotographed(Bitmap bitmap) {
        File target = new File(getFilesDir(), "glass_wallpaper_photo.jpg");
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(target)) {
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w(TAG, "Could not save the wallpaper photo", e);
            saved = false;
        }
        if (saved) {
            WidgetPlacementTracker.setPhotoUri(this, Uri.fromFile(target).toString());
        }
        finishWithResult(saved);
    }

    public final void finishWithResult(boolean success) {
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(capture);
        super.onDestroy();
    }
}
