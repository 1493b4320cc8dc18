/*
 * Produces the per-widget glass images by cutting each widget's saved rectangle out of either the
 * engine's wallpaper photo or the system wallpaper rendered at screen size, running the crop
 * through a blur renderer, and storing the clean crop and the blurred result as PNG files in the
 * app's files directory, keyed by widget id. rebakeAllFromWallpaper debounces requests onto a
 * single worker. A shared generation counter lets a newer request, or a switch to wallpaper-owned
 * glass, stop an older run between widgets. bakeFromEnginePhoto keeps a signature of its inputs
 * and returns the stored blur when nothing changed. loadBlurBitmap returns a 2x2 transparent image
 * instead of the stored file when the wallpaper owns the glass or the blur is flagged stale.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.WidgetHelper;
import unnamed.WidgetRefreshTask;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetPlacementTracker;
import unnamed.WidgetUtils;
import unnamed.GlassLayer;
import unnamed.NamedThreadFactory;

public class WallpaperBlurHelper {

    private static final String TAG       = "WallpaperBlurHelper";
    /**
     * Fraction of the source size that blurBitmap blurs at: a 500x300 crop is blurred at 200x120
     * and then scaled back up, so a given radius spreads about 2.5 times wider in output pixels.
     */
    private static final float  SCALE_FACTOR = 0.4f;
    /**
     * Prefixes of the per-widget PNG names that getBlurFile and getCleanFile build with the widget
     * id; the blur file holds the finished glass and the clean file holds the unblurred crop.
     */
    private static final String BLUR_FILE_PREFIX  = "widget_blur_";
    private static final String CLEAN_FILE_PREFIX = "widget_clean_";

    /** Per-widget signatures of the inputs each saved engine-photo blur was baked from. */
    private static final String BAKE_SIG_PREFS = "GlassBakeSignatures";

    /** Latest scheduled rebake; cancelled when a newer request comes in. */
    private static volatile ScheduledFuture<?> pendingRebake;
    /** Serial worker for rebakes — see {@link #rebakeAllFromWallpaper}. */
    private static final ScheduledExecutorService REBAKE_WORKER =
            Executors.newSingleThreadScheduledExecutor(
                    new NamedThreadFactory(4));
    /** Debounce token — bumped by every rebake request. */
    private static final AtomicInteger REBAKE_GENERATION =
            new AtomicInteger();


    /** Rebakes currently executing. */
    private static final AtomicInteger REBAKES_IN_FLIGHT =
            new AtomicInteger();

    /** Thread factory body for {@link #REBAKE_WORKER}. */
    public static Thread newRebakeThread(Runnable body) {
        // Delegates to createRebakeThread, which names the thread StaticRebake and gives it the
        // lowest priority.
        return createRebakeThread(body);
    }

    /**
     * Masks src to a rounded rectangle of radiusPx, used directly as pixels. It takes ownership of
     * src and recycles it, so callers must not touch src afterwards.
     */
    private static Bitmap applyRoundedCorners(Bitmap src, float radiusPx) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setFilterBitmap(true);
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radiusPx, radiusPx, p);
        // SRC_IN keeps the source only where the round rect was drawn, and the anti-aliased edge
        // pixels give the corners a soft rim.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, p);
        src.recycle();
        return output;
    }

    // ── Engine-photo bake ────────────────────────────────────────────────

    /** Runs one debounced rebake scheduled by {@link #rebakeAllFromWallpaper}. */
    public static void rebakeWithGeneration(int generation, Context appContext) {
        // generation is the token captured when the request was made; runGuardedRebake drops the
        // run if a newer request has bumped REBAKE_GENERATION since.
        runGuardedRebake(generation, appContext);
    }

    /**
     * Bakes one widget's glass from the engine photo. When nothing that feeds
     * the bake has changed since the last one, the saved blur is returned.
     */
    private static Bitmap bakeFromEnginePhoto(Context context, int widgetId) {
        // The saved rect is in screen pixels. A negative origin or a non-positive size means no
        // placement is known, so there is nothing to crop.
        int wx = WidgetConfigureActivity.getSavedX(widgetId, context);
        int wy = WidgetConfigureActivity.getSavedY(widgetId, context);
        int ww = (int) WidgetConfigureActivity.getSavedWidth(widgetId, context);
        int wh = (int) WidgetConfigureActivity.getSavedHeight(widgetId, context);
        if (wx < 0 || wy < 0 || ww <= 0 || wh <= 0) return null;
        // Without the engine photo this path has no source and returns null.
        File photoFile = new File(context.getFilesDir(), "glass_wallpaper_photo.jpg");
        if (!photoFile.exists()) return null;
        BlurConfig config = BlurConfig.load(context);
        float cornerDp = WidgetConfigureActivity.getRadiusForWidget(widgetId, context);
        // A 43dp corner on a portrait widget grows to at least half its width.
        if (cornerDp == 43f && wh > ww) {
            // For example, a 600px-wide widget at density 3 is 200dp wide, so the corner becomes
            // max(43, 100) = 100dp.
            cornerDp = Math.max(cornerDp, ww / context.getResources().getDisplayMetrics().density / 2f);
        }
        // The signature joins the photo's modification time, the rect, the listed BlurConfig
        // fields, the effective corner and the edge settings; a change to any one of them yields a
        // different string and forces a new bake.
        StringBuilder sb = new StringBuilder();
        sb.append(photoFile.lastModified());
        sb.append(":");
        sb.append(wx);
        sb.append(",");
        WidgetHelpers.appendAll(sb, wy, ",", ww, ",");
        String signature = sb.append(wh).append(":").append(config.cornerRadius).append(",").append(config.blurRadius)
                .append(",").append(config.refractionHeight).append(",").append(config.refractionOffset).append(",")
                .append(config.dispersion).append(",").append(config.alpha).append(",").append(config.tintRgb)
                .append(",").append(config.tintAlpha).append(",").append(config.tintHue).append(",")
                .append(config.darkLightMode).append(",").append(config.darkLightIntensity).append(",").append(cornerDp)
                .append(",").append(BlurConfig.getEdgeWidthDp(context)).append(",")
                .append(BlurConfig.getEdgeAlpha(context)).append(",").append(BlurConfig.isBorderCut(context))
                .toString();
        SharedPreferences sigs = context.getSharedPreferences(BAKE_SIG_PREFS, Context.MODE_PRIVATE);
        // A matching signature reuses the saved blur. If that file is missing or cannot be
        // decoded, the bake runs anyway.
        if (signature.equals(sigs.getString("sig_" + widgetId, null))) {
            Bitmap cached = readBlurFile(context, widgetId);
            if (cached != null) return cached;
        }
        try {
            int[] screen = getScreenSize(context);
            // With scrolling on, the photo is decoded wider than the screen by 45% of its width.
            // For example, a 1080px screen gives an excess of 486 and a photo 1566px wide.
            int excess = WidgetPlacementTracker.getPrefs(context).getBoolean("scroll_enabled", true)
                    ? Math.round(screen[0] * 0.45f) : 0;
            Bitmap photo = decodePhotoCover(photoFile, screen[0] + excess, screen[1]);
            if (photo == null) return null;
            float off = WidgetPlacementTracker.getWidgetOffset(widgetId, context);
            // With parallax_source 1 and a known offset, the crop starts at off * excess, so an
            // offset of 0.5 with an excess of 486 starts at 243. Otherwise the crop is centred at
            // excess / 2.
            int sx = WidgetPlacementTracker.getPrefs(context).getInt("parallax_source", 0) == 1 && off >= 0
                    ? Math.round(off * excess)
                    : excess / 2;
            // Clamps the crop so its origin lies inside the photo and its size does not run past
            // the right or bottom edge. A widget that is partly off the photo gets a smaller crop.
            int cx = Math.max(0, Math.min(sx + wx, photo.getWidth() - 1));
            int cy = Math.max(0, Math.min(wy, photo.getHeight() - 1));
            int cw = Math.min(ww, photo.getWidth() - cx);
            int ch = Math.min(wh, photo.getHeight() - cy);
            if (cw > 0 && ch > 0) {
                // createBitmap may hand back the photo itself when the crop covers all of it,
                // hence the identity check before recycling.
                Bitmap crop = Bitmap.createBitmap(photo, cx, cy, cw, ch);
                if (crop != photo) photo.recycle();
                // The unblurred crop is saved before blurring; a successful save also settles the
                // widget's capture debt in saveCleanBitmap.
                saveCleanBitmap(context, widgetId, crop);
                // The blur is asked for the full saved size, so a crop clipped at the photo edge
                // is stretched back to ww x wh.
                Bitmap blurred = blurBitmapFromConfig(context, crop, ww, wh, cornerDp);
                if (blurred != crop) crop.recycle();
                if (blurred == null) return null;
                saveBlurBitmap(context, widgetId, blurred);
                // The signature is recorded only once a blur exists. If the save failed, the
                // missing file makes the next call bake again.
                sigs.edit().putString("sig_" + widgetId, signature).apply();
                Log.d(TAG, "Baked glass from engine photo for widget " + widgetId
                        + " at (" + wx + "," + wy + ") " + ww + "x" + wh);
                return blurred;
            }
            photo.recycle();
            return null;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "bakeFromEnginePhoto failed", e);
            return null;
        }
    }

    /**
     * Re-bakes every widget's glass against the current wallpaper on
     * {@link #REBAKE_WORKER}. Each request bumps the generation and cancels
     * the pending run, so a burst of requests runs only the last one, 120 ms
     * after it.
     */
    public static void rebakeAllFromWallpaper(Context context) {
        // Holding the class lock makes the bump, the cancel and the reschedule a single step, so
        // two racing requests cannot both leave a live pending run.
        synchronized (WallpaperBlurHelper.class) {
            // Only the application context is kept for the delayed task.
            Context appContext = context.getApplicationContext();
            int generation = REBAKE_GENERATION.incrementAndGet();
            if (pendingRebake != null) {
                // cancel(false) does not interrupt a rebake that is already running; that run sees
                // the newer generation at its next check and returns.
                pendingRebake.cancel(false);
            }
            // Requests at 0, 50 and 100 ms leave only the last one scheduled, and it fires at
            // about 220 ms.
            pendingRebake = REBAKE_WORKER.schedule(new WidgetRefreshTask(generation, appContext, 1),
                    120L, TimeUnit.MILLISECONDS);
        }
    }

    /** True while a rebake is executing or still scheduled. */
    public static boolean rebakeRunning() {
        synchronized (WallpaperBlurHelper.class) {
            Future<?> pending = pendingRebake;
            // A body counted in REBAKES_IN_FLIGHT, or a scheduled future that has not completed,
            // counts as running; a cancelled future reports done.
            return REBAKES_IN_FLIGHT.get() > 0 || pending != null && !pending.isDone();
        }
    }

    /**
     * Runs the rebake under {@link WidgetUpdater#STATIC_BAKE_LOCK}, but only
     * if no newer rebake was requested and the wallpaper does not own the glass.
     */
    private static void runGuardedRebake(int generation, Context appContext) {
        // The count is raised before the lock is taken, so rebakeRunning also reports a run that
        // is still waiting on STATIC_BAKE_LOCK; the finally lowers it on every exit.
        REBAKES_IN_FLIGHT.incrementAndGet();
        try {
            // The lock serialises this run with any other holder of
            // WidgetUpdater.STATIC_BAKE_LOCK, and the generation is checked again once the lock is
            // held.
            synchronized (WidgetUpdater.STATIC_BAKE_LOCK) {
                if (generation != REBAKE_GENERATION.get()
                        || WidgetPlacementTracker.isDynamicGlass(appContext)) {
                    return;
                }
                rebakeAllFromWallpaperInner(appContext, generation);
            }
        } finally {
            REBAKES_IN_FLIGHT.decrementAndGet();
        }
    }

    private static Thread createRebakeThread(Runnable body) {
        // The fixed name StaticRebake makes these threads easy to recognise in logs, and they get
        // the lowest scheduling priority.
        Thread t = new Thread(body, "StaticRebake");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    /**
     * Decodes the photo once and then, for each tracked widget id, crops, saves the clean crop,
     * blurs and saves the blur. Generation and dynamic-glass checks run before each widget and
     * again after each blur, so a superseded run stops without writing more blur files. The photo
     * is used only when the engine is active and the file is non-empty; otherwise each widget
     * crops the system wallpaper on its own.
     */
    private static void rebakeAllFromWallpaperInner(Context appContext, int myGeneration) {
        boolean engineActive = WidgetPlacementTracker.isEngineActive(appContext);
        File photoFile = new File(appContext.getFilesDir(),
                "glass_wallpaper_photo.jpg");
        boolean usePhoto = engineActive && photoFile.exists()
                && photoFile.length() > 0;
        int[] screen = getScreenSize(appContext);
        int W = screen[0], H = screen[1];
        // With scrolling on, the photo is decoded 45% wider than the screen.
        int excess = 0;
        if (usePhoto) {
            SharedPreferences p = appContext.getSharedPreferences(
                    "com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE);
            // scroll_enabled defaults to true when it is unset, so the wider decode is the
            // default.
            if (p.getBoolean("scroll_enabled", true)) {
                excess = Math.round(W
                        * 0.45f);
            }
        }
        // parallax_source is read even without the photo, but it only matters in the photo branch.
        boolean sourceSpace = appContext
                .getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                        Context.MODE_PRIVATE)
                .getInt("parallax_source", 0) == 1;
        Bitmap photo = null;
        if (usePhoto) {
            try {
                // A decode failure is only logged: photo stays null and every widget falls back to
                // the system wallpaper.
                photo = decodePhotoCover(photoFile, W + excess, H);
            } catch (Throwable t) {
                Log.w(TAG, "engine photo decode failed: " + t);
            }
        }
        Log.i(TAG, "Static re-bake: source="
                + (photo != null ? "engine photo (" + (W + excess) + "x" + H
                + ", range " + excess + ")" : "WallpaperManager"));
        int baked = 0;
        int skipped = 0;
        try {
            List<Integer> ids = WidgetPlacementTracker.getWidgetIds(appContext);
            for (int id : ids) {
                // An early return here skips scheduleRefresh, and the outer finally still recycles
                // the photo.
                if (myGeneration != REBAKE_GENERATION.get()
                        || WidgetPlacementTracker.isDynamicGlass(appContext)) return;
                int wx = WidgetConfigureActivity.getSavedX(id, appContext);
                int wy = WidgetConfigureActivity.getSavedY(id, appContext);
                int ww = (int) WidgetConfigureActivity.getSavedWidth(id, appContext);
                int wh = (int) WidgetConfigureActivity.getSavedHeight(id, appContext);
                // Widgets without a saved rect count as skipped and keep their old files.
                if (wx < 0 || wy < 0 || ww <= 0 || wh <= 0) { skipped++; continue; }
                Bitmap crop = null, blurred = null;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, appContext);
                    if (photo != null) {
                        float off = WidgetPlacementTracker.getWidgetOffset(id, appContext);
                        // This uses the same start rule as bakeFromEnginePhoto: off * excess in
                        // source space with a known offset, otherwise the centre, excess / 2.
                        int sx = sourceSpace && off >= 0
                                ? Math.round(off * excess)
                                : excess / 2;
                        int cx = Math.max(0, Math.min(wx + sx, photo.getWidth() - 1));
                        int cy = Math.max(0, Math.min(wy, photo.getHeight() - 1));
                        int cw = Math.min(ww, photo.getWidth() - cx);
                        int ch = Math.min(wh, photo.getHeight() - cy);
                        if (cw > 0 && ch > 0) {
                            crop = Bitmap.createBitmap(photo, cx, cy, cw, ch);
                        }
                    } else {
                        // Without the photo, each widget renders the whole system wallpaper again
                        // and crops it; getWallpaperCrop gives null while the wallpaper owns the
                        // glass.
                        crop = getWallpaperCrop(appContext, wx, wy, ww, wh);
                    }
                    if (crop == null) { skipped++; continue; }
                    saveCleanBitmap(appContext, id, crop);
                    // Unlike bakeFromEnginePhoto, the blur is sized to the crop and not to the
                    // saved rect, so a clipped crop is not stretched.
                    blurred = blurBitmapFromConfig(appContext, crop,
                            crop.getWidth(), crop.getHeight(), radius);
                    // Checked again after the slow blur, so a result from a superseded run is not
                    // written over newer files; the finally still frees both bitmaps.
                    if (myGeneration != REBAKE_GENERATION.get()
                            || WidgetPlacementTracker.isDynamicGlass(appContext)) {
                        return;
                    }
                    if (blurred != null) {
                        saveBlurBitmap(appContext, id, blurred);
                        baked++;
                    } else {
                        skipped++;
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "rebake failed for widget " + id + ": " + t);
                    skipped++;
                } finally {
                    // Free the per-widget bitmaps whatever happened above.
                    if (blurred != null && blurred != crop && blurred != photo) blurred.recycle();
                    if (crop != null && crop != photo) crop.recycle();
                }
            }
        } finally {
            // The shared photo is recycled once, whether the loop ends normally or returns early.
            if (photo != null) photo.recycle();
        }
        Log.i(TAG, "Static re-bake: " + baked + " widget(s) baked, "
                + skipped + " skipped (no rect, or the picture could not be read)");
        // Only a rebake that is still current when it finishes triggers the refresh.
        if (!rebakeSuperseded(appContext, myGeneration)) {
            WidgetPlacementTracker.scheduleRefresh(appContext);
        }
    }

    /** True once a newer rebake was requested, or the wallpaper owns the glass. */
    private static boolean rebakeSuperseded(Context ctx, int myGeneration) {
        return myGeneration != REBAKE_GENERATION.get()
                || WidgetPlacementTracker.isDynamicGlass(ctx);
    }

    /**
     * Crops the widget's rect out of the system wallpaper rendered at screen
     * size and turns it into glass.
     */
    public static Bitmap getBlurredWallpaperFromConfig(Context context, int widgetX, int widgetY,
                                                       int widgetWidth, int widgetHeight) {
        // Passing -1 makes the six-argument overload look up the corner of a widget whose saved
        // rect matches exactly.
        return getBlurredWallpaperFromConfig(context, widgetX, widgetY, widgetWidth, widgetHeight, -1f);
    }

    public static Bitmap getBlurredWallpaperFromConfig(Context context, int widgetX, int widgetY,
                                                       int widgetWidth, int widgetHeight, float cornerRadiusDp) {
        // While the wallpaper owns the glass, nothing is rendered and callers get null.
        if (WidgetPlacementTracker.isDynamicGlass(context)) {
            Log.d(TAG, "Wallpaper owns glass — skipping WallpaperManager blur");
            return null;
        }
        int[] screen = getScreenSize(context);
        int screenWidth = screen[0];
        int screenHeight = screen[1];

        StringBuilder sb = MiscUtils.buildStringBuilder(screenWidth, screenHeight, "Screen: ", "x", "  widget: (");
        WidgetHelpers.appendAll(sb, widgetX, ",", widgetY, ") ");
        WidgetUtils.appendAndLog(sb, widgetWidth, "x", widgetHeight, TAG);

        // Despite its name, crop holds the whole screen-sized wallpaper at this point; the widget
        // area is cut from it below.
        Bitmap crop = renderWallpaperAtScreenSize(context, screenWidth, screenHeight);

        if (crop == null) {
            Log.e(TAG, "Could not get wallpaper bitmap");
            return null;
        }

        // For example, on a 1080-wide screen a widget at x 900 that is 300 wide gives a 180-wide
        // crop, while blurBitmapFromConfig is still asked for the full 300 width.
        int cropX = Math.max(0, Math.min(widgetX, crop.getWidth() - 1));
        int cropY = Math.max(0, Math.min(widgetY, crop.getHeight() - 1));
        int cropWidth = Math.min(widgetWidth, crop.getWidth() - cropX);
        int cropHeight = Math.min(widgetHeight, crop.getHeight() - cropY);

        if (cropWidth > 0 && cropHeight > 0) {
            Bitmap widgetArea = Bitmap.createBitmap(crop, cropX, cropY, cropWidth, cropHeight);
            crop.recycle();

            // A negative radius means the caller gave none, so it is looked up by rect. If no
            // widget matches, it stays -1, which blurBitmapFromConfig reads as the configured
            // corner radius.
            if (cornerRadiusDp < 0) cornerRadiusDp = cornerDpForRect(context, widgetX, widgetY, widgetWidth, widgetHeight);
            // A 43dp corner on a portrait widget grows to at least half its width.
            if (cornerRadiusDp == 43f && widgetHeight > widgetWidth) {
                float d = context.getResources().getDisplayMetrics().density;
                cornerRadiusDp = Math.max(cornerRadiusDp, widgetWidth / d / 2f);
            }
            return blurBitmapFromConfig(context, widgetArea, widgetWidth, widgetHeight, cornerRadiusDp);
        }

        Log.e(TAG, "Invalid crop area");
        crop.recycle();
        return null;
    }

    /** Same as the other overload, with the configured corner radius. */
    public static Bitmap blurBitmapFromConfig(Context context, Bitmap bitmap,
                                              int wPx, int hPx) {
        return blurBitmapFromConfig(context, bitmap, wPx, hPx, -1f);
    }

    /**
     * Renders {@code bitmap} into the glass image {@code wPx x hPx}. On API 33+
     * the engine bake pipeline is tried first; otherwise, or when it fails,
     * {@link LiquidGlassRenderer} renders it. A negative {@code cornerRadiusDp}
     * means the configured corner radius.
     */
    public static Bitmap blurBitmapFromConfig(Context context, Bitmap bitmap,
                                              int wPx, int hPx, float cornerRadiusDp) {
        BlurConfig config = BlurConfig.load(context);
        float density = context.getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && bitmap != null && wPx > 0 && hPx > 0) {
            try {
                float cornerDp = cornerRadiusDp >= 0 ? cornerRadiusDp
                        : config.cornerRadius;
                // The input is brought to exactly wPx x hPx before the bake; for example, a
                // 180x300 crop for a 300x300 widget is stretched to 300x300.
                Bitmap fit = (bitmap.getWidth() == wPx && bitmap.getHeight() == hPx)
                        ? bitmap : Bitmap.createScaledBitmap(bitmap, wPx, hPx, true);
                Bitmap out = GlassLayer.bake(context, fit, config,
                        density, cornerDp,
                        LiquidGlassRenderer.loadBakeShaderCode(context),
                        -1f, -1, null, false);
                // The scaled copy is freed unless the bake returned it; this method does not
                // itself recycle the caller's bitmap.
                if (fit != bitmap && fit != out) fit.recycle();
                if (out != null) {
                    Log.d(TAG, "Baked via the engine pipeline: " + wPx + "x" + hPx
                            + " corner=" + cornerDp + "dp");
                    return out;
                }
                Log.w(TAG, "Engine pipeline returned null — falling back to the renderer");
            } catch (Throwable t) {
                Log.w(TAG, "Engine-path bake failed, falling back: " + t);
            }
        }
        // Reached below API 33, with a null bitmap or a non-positive size, or after the engine
        // path failed; cornerRadiusDp is passed on unchanged, including a negative value.
        return LiquidGlassRenderer.render(context, bitmap, wPx, hPx, config, density, cornerRadiusDp);
    }

    /**
     * The corner radius (dp) saved for the widget whose saved rect matches
     * the given one exactly; -1 when none does.
     */
    private static float cornerDpForRect(Context context,
                                         int wx, int wy, int ww, int wh) {
        // Scans every widget id of every provider in this package and compares each saved rect.
        // Width and height are rounded first, so a saved width of 299.6 matches 300. The first
        // match in provider and id order wins.
        try {
            AppWidgetManager awm =
                    AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> providers =
                    awm.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo info : providers) {
                if (info == null || info.provider == null) continue;
                int[] ids = awm.getAppWidgetIds(info.provider);
                if (ids == null) continue;
                for (int id : ids) {
                    if (WidgetConfigureActivity.getSavedX(id, context) == wx
                            && WidgetConfigureActivity.getSavedY(id, context) == wy
                            && Math.round(WidgetConfigureActivity.getSavedWidth(id, context)) == ww
                            && Math.round(WidgetConfigureActivity.getSavedHeight(id, context)) == wh) {
                        return WidgetConfigureActivity.getRadiusForWidget(id, context);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and treated as no match, giving -1.
            WidgetHelper.logWarning(e, "cornerDpForRect failed: ", "WallpaperBlurHelper");
        }
        return -1f;
    }

    /** Decodes the wallpaper photo subsampled near the target, then scales
     * and center-crops it to exactly {@code tw x th}. */
    private static Bitmap decodePhotoCover(File photoFile, int tw, int th) {
        try {
            // The first pass reads only the image size and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            BitmapFactory.Options dec = new BitmapFactory.Options();
            int sample = 1;
            // Doubles the sample size while the next halving still covers the target on both axes.
            // For example, a 6000x8000 photo for a 1566x2400 target gets sample 2 (3000x4000),
            // because a quarter would be only 1500 wide.
            while (bounds.outWidth / (sample * 2) >= tw
                    && bounds.outHeight / (sample * 2) >= th) {
                sample *= 2;
            }
            dec.inSampleSize = sample;
            Bitmap src = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), dec);
            if (src == null) return null;
            // The larger ratio makes both sides reach at least the target. Continuing the example,
            // max(0.522, 0.6) = 0.6 gives 1800x2400, and the centred crop starts at x 117.
            float scale = Math.max((float) tw / src.getWidth(), (float) th / src.getHeight());
            // Math.max keeps rounding from leaving a side one pixel short of the target, which
            // would make the centred createBitmap fail.
            int sw = Math.max(tw, Math.round(src.getWidth() * scale));
            int sh = Math.max(th, Math.round(src.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
            if (scaled != src) src.recycle();
            Bitmap out = Bitmap.createBitmap(scaled, (sw - tw) / 2,
                    (sh - th) / 2, tw, th);
            if (out != scaled) scaled.recycle();
            return out;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "decodePhotoCover failed", e);
            return null;
        }
    }

    // ── Core blur engine ─────────────────────────────────────────────────

    /** A 2×2 fully transparent bitmap. */
    private static Bitmap blankBackground() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // eraseColor(0) fills every pixel with fully transparent black.
        bitmap.eraseColor(0);
        return bitmap;
    }

    /**
     * Blurs at SCALE_FACTOR, resizes to width x height, adds a white veil and rounds the corners.
     * A radius of 0 or less skips the blur and the tint and only resizes. cornerRadiusDp is handed
     * to applyRoundedCorners as is, and on an exception the input is returned unblurred.
     */
    public static Bitmap blurBitmap(Bitmap original, int width, int height, int radius, float cornerRadiusDp) {
        if (original == null) return null;
        try {
            // Step 1: Downscale, then stack blur the small bitmap
            Bitmap downscaled = original;
            if (radius > 0) {
                int sw = Math.max(1, (int) (original.getWidth() * SCALE_FACTOR));
                int sh = Math.max(1, (int) (original.getHeight() * SCALE_FACTOR));
                downscaled = Bitmap.createScaledBitmap(original, sw, sh, true);

                // The radius is clamped to 1..25 on the small image, so a radius of 40 blurs with
                // 25.
                Bitmap blurredSmall = stackBlur(downscaled, Math.max(1, Math.min(radius, 25)));
                if (downscaled != blurredSmall) downscaled.recycle();
                downscaled = blurredSmall;
            }

            // Step 2: Scale back up to widget size
            Bitmap scaled = Bitmap.createScaledBitmap(downscaled, width, height, true);
            // The small bitmap is freed unless it is the caller's original or the very bitmap the
            // scale returned.
            if (downscaled != original && downscaled != scaled) downscaled.recycle();

            // A Canvas needs a mutable bitmap, so an immutable result is copied before the tint.
            if (!scaled.isMutable()) {
                Bitmap mutable = scaled.copy(Bitmap.Config.ARGB_8888, true);
                scaled.recycle();
                scaled = mutable;
            }

            // Step 3: Light white tint over the frost
            if (radius > 0) {
                Canvas c = new Canvas(scaled);
                Paint tint = new Paint();
                // An alpha of 0x33 is 51 of 255, about 20% white over the frost.
                tint.setColor(0x33FFFFFF);
                c.drawRect(0, 0, scaled.getWidth(), scaled.getHeight(), tint);
            }

            // Step 4: Rounded corners
            if (cornerRadiusDp > 0) {
                return applyRoundedCorners(scaled, cornerRadiusDp);
            }

            return scaled;

        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("blurBitmap error: "), TAG, e);
            return original;
        }
    }

    /**
     * Pure-Java stack blur over all four ARGB channels: a horizontal pass
     * followed by a vertical pass.
     */
    public static Bitmap stackBlur(Bitmap src, int radius) {
        // Works on a mutable ARGB copy, so src is left untouched; a radius below 1 returns that
        // copy unblurred.
        Bitmap img = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return img;

        int w = img.getWidth();
        int h = img.getHeight();
        int[] pix = new int[w * h];
        img.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        // div is the window length: a radius of 3 gives 7 samples.
        int div = radius + radius + 1;

        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int[] a = new int[w * h];
        int[] vmin = new int[Math.max(w, h)];

        // divsum is the total kernel weight ((div+1)/2)^2; a radius of 3 gives 16, since the
        // weights are 1,2,3,4,3,2,1. dv maps every weighted sum up to 255*16 straight to its
        // average, so each division becomes a table lookup.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++) dv[i] = i / divsum;

        // kernel is a ring buffer holding the div samples of the current window, each as an ARGB
        // quadruple; the weights rise from 1 at the ends to kernelsum in the middle.
        int[][] kernel = new int[div][4];
        int kernelsum = radius + 1;
        int yw = 0, yi = 0;

        // Horizontal pass
        for (int y = 0; y < h; y++) {
            // sum is the triangle-weighted total, insum holds the samples right of centre and
            // outsum those from the left edge through the centre. Each one-pixel slide updates sum
            // with these running totals instead of re-weighting the whole window.
            int rinsum = 0, ginsum = 0, binsum = 0, ainsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0, aoutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0, asum = 0;

            for (int i = -radius; i <= radius; i++) {
                // Indices left of the row start are clamped to the first pixel, so the edge pixel
                // fills the left part of the first window.
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = kernel[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // The unsigned shift keeps alpha in 0..255 despite the sign bit.
                sir[3] = (p >>> 24);
                int rbs = kernelsum - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                asum += sir[3] * rbs;
                if (i > 0) {
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]; ainsum += sir[3];
                } else {
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]; aoutsum += sir[3];
                }
            }
            int stackpointer = radius;

            for (int x = 0; x < w; x++) {
                // The horizontally blurred channels go into the separate r, g, b and a arrays,
                // which the vertical pass reads.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                a[yi] = dv[asum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                asum -= aoutsum;
                // stackstart points at the oldest sample, which leaves the window and whose slot
                // is refilled with the incoming pixel.
                int stackstart = stackpointer - radius + div;
                int[] sirOut = kernel[stackstart % div];
                routsum -= sirOut[0];
                goutsum -= sirOut[1];
                boutsum -= sirOut[2];
                aoutsum -= sirOut[3];

                // vmin caches the clamped index of the pixel entering the window; it is filled on
                // the first row and reused for every row, because it depends only on x.
                if (y == 0) vmin[x] = Math.min(x + radius + 1, wm);
                int p = pix[yw + vmin[x]];
                sirOut[0] = (p & 0xff0000) >> 16;
                sirOut[1] = (p & 0x00ff00) >> 8;
                sirOut[2] = (p & 0x0000ff);
                sirOut[3] = (p >>> 24);
                rinsum += sirOut[0];
                ginsum += sirOut[1];
                binsum += sirOut[2];
                ainsum += sirOut[3];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                asum += ainsum;
                stackpointer = (stackpointer + 1) % div;
                int[] sir2 = kernel[stackpointer % div];
                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];
                aoutsum += sir2[3];
                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];
                ainsum -= sir2[3];
                yi++;
            }
            yw += w;
        }

        // Vertical pass
        for (int x = 0; x < w; x++) {
            int rinsum = 0, ginsum = 0, binsum = 0, ainsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0, aoutsum = 0;
            int rsum = 0, gsum = 0, bsum = 0, asum = 0;
            // yp starts radius rows above the top, and Math.max below clamps those rows to row 0,
            // repeating the top edge.
            int yp = -radius * w;

            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = kernel[i + radius];
                sir[0] = r[yi]; sir[1] = g[yi]; sir[2] = b[yi]; sir[3] = a[yi];
                int rbs = kernelsum - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                asum += a[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]; ainsum += sir[3];
                } else {
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]; aoutsum += sir[3];
                }
                // yp stops advancing at the last row, so for an image shorter than the window the
                // bottom row is repeated.
                if (i < hm) yp += w;
            }
            yi = x;
            int stackpointer = radius;

            for (int y = 0; y < h; y++) {
                // The vertical pass writes the final pixel, packing the four averaged channels
                // back into ARGB.
                pix[yi] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                asum -= aoutsum;
                int stackstart = stackpointer - radius + div;
                int[] sirOut = kernel[stackstart % div];
                routsum -= sirOut[0];
                goutsum -= sirOut[1];
                boutsum -= sirOut[2];
                aoutsum -= sirOut[3];

                // Cached like the horizontal vmin, but as a row offset already multiplied by w; it
                // is filled during column 0.
                if (x == 0) vmin[y] = Math.min(y + radius + 1, hm) * w;
                int p = x + vmin[y];
                sirOut[0] = r[p]; sirOut[1] = g[p]; sirOut[2] = b[p]; sirOut[3] = a[p];
                rinsum += sirOut[0];
                ginsum += sirOut[1];
                binsum += sirOut[2];
                ainsum += sirOut[3];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                asum += ainsum;
                stackpointer = (stackpointer + 1) % div;
                int[] sir2 = kernel[stackpointer];
                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];
                aoutsum += sir2[3];
                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];
                ainsum -= sir2[3];
                yi += w;
            }
        }

        // The blurred copy is returned, and the caller owns both it and src.
        img.setPixels(pix, 0, w, 0, 0, w, h);
        return img;
    }

    // ── Persistence ──────────────────────────────────────────────────────

    public static void saveBlurBitmap(Context context, int widgetId, Bitmap bitmap) {
        File file = getBlurFile(context, widgetId);
        File tmp;
        try {
            // The temp file sits in the target's directory, so the rename is a move within one
            // file system and a reader sees either the old PNG or the new one; every failure
            // deletes the temp file and keeps the old blur.
            tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        } catch (IOException e) {
            Log.e(TAG, "Save failed: " + e.getMessage());
            return;
        }
        // Write a temp file first, then rename it over the target.
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // PNG is lossless, so the quality argument of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "Save failed: " + e.getMessage());
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            Log.e(TAG, "Save failed: rename for widget " + widgetId);
            tmp.delete();
            return;
        }
        WidgetHelpers.logDebugIndexed(widgetId, "Saved blur for widget ", TAG);
    }

    public static void saveCleanBitmap(Context context, int widgetId, Bitmap bitmap) {
        File file = getCleanFile(context, widgetId);
        // A fixed sibling name ending in .tmp is used. ok becomes true only when compress reported
        // success and the rename then succeeded.
        File tmp = new File(file.getPath() + ".tmp");
        boolean ok = false;
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Save clean failed: "), TAG);
        }
        if (ok && !tmp.renameTo(file)) ok = false;
        if (!ok) tmp.delete();
        else WidgetHelpers.logDebugIndexed(widgetId, "Saved CLEAN crop for widget ", TAG);
        // This log line runs on success and failure alike, with the bitmap's size.
        Log.i(TAG, "CAPTURE crop: widget " + widgetId
                + (ok ? " saved " : " FAILED TO SAVE ")
                + bitmap.getWidth() + "x" + bitmap.getHeight());
        // Only a crop that was actually saved settles the capture debt.
        if (ok) CaptureDebt.settled(context, widgetId);
    }

    /**
     * Removes both the blur and the clean crop. The stored bake signature stays, so
     * bakeFromEnginePhoto finds no file and bakes again.
     */
    public static void deleteBlurBitmap(Context context, int widgetId) {
        File file = getBlurFile(context, widgetId);
        if (file.exists()) file.delete();
        File clean = getCleanFile(context, widgetId);
        if (clean.exists()) clean.delete();
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16dp at density 2.75 is 44px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private static File getBlurFile(Context context, int widgetId) {
        return new File(context.getFilesDir(), MiscUtils.buildIntString(widgetId, BLUR_FILE_PREFIX, ".png"));
    }

    // ── Bitmap helpers ───────────────────────────────────────────────────

    public static Bitmap getBlurredWallpaper(Context context, int widgetX, int widgetY,
                                             int widgetWidth, int widgetHeight, int blurRadius, float cornerRadius) {
        // Like getBlurredWallpaperFromConfig, but it blurs with blurBitmap and an explicit radius.
        // A crop clipped at the screen edge is first stretched back to the full widget size.
        if (WidgetPlacementTracker.isDynamicGlass(context)) return null;
        int[] screen = getScreenSize(context);
        int screenWidth = screen[0];
        int screenHeight = screen[1];

        StringBuilder sb = MiscUtils.buildStringBuilder(screenWidth, screenHeight, "Screen: ", "x", "  widget: (");
        WidgetHelpers.appendAll(sb, widgetX, ",", widgetY, ") ");
        WidgetUtils.appendAndLog(sb, widgetWidth, "x", widgetHeight, TAG);

        Bitmap crop = renderWallpaperAtScreenSize(context, screenWidth, screenHeight);

        if (crop == null) {
            Log.e(TAG, "Could not get wallpaper bitmap");
            return null;
        }

        int cropX = Math.max(0, Math.min(widgetX, crop.getWidth() - 1));
        int cropY = Math.max(0, Math.min(widgetY, crop.getHeight() - 1));
        int cropWidth = Math.min(widgetWidth, crop.getWidth() - cropX);
        int cropHeight = Math.min(widgetHeight, crop.getHeight() - cropY);

        if (cropWidth > 0 && cropHeight > 0) {
            Bitmap widgetArea = Bitmap.createBitmap(crop, cropX, cropY, cropWidth, cropHeight);
            crop.recycle();
            if (cropWidth != widgetWidth || cropHeight != widgetHeight) {
                Bitmap resized = Bitmap.createScaledBitmap(widgetArea, widgetWidth, widgetHeight, true);
                widgetArea.recycle();
                widgetArea = resized;
            }
            return blurBitmap(widgetArea, widgetWidth, widgetHeight, blurRadius, cornerRadius);
        }

        Log.e(TAG, "Invalid crop area");
        crop.recycle();
        return null;
    }

    public static int[] getScreenSize(Context context) {
        // Returns {width, height} in pixels of the largest window bounds; getMaximumWindowMetrics
        // is an API 30 call.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // maximumWindowMetrics reports the largest window the caller
        // can possibly have.
        Rect bounds = wm.getMaximumWindowMetrics().getBounds();

        return new int[]{bounds.width(), bounds.height()};
    }

    /**
     * Returns only the clipped part, without resizing, so a widget running past the screen edge
     * gets a smaller bitmap. It returns null when the wallpaper owns the glass, cannot be
     * rendered, or the clamped area is empty.
     */
    public static Bitmap getWallpaperCrop(Context context, int x, int y, int w, int h) {
        if (WidgetPlacementTracker.isDynamicGlass(context)) return null;
        int[] screen = getScreenSize(context);
        Bitmap full = renderWallpaperAtScreenSize(context, screen[0], screen[1]);
        if (full == null) return null;

        int cx = Math.max(0, Math.min(x, full.getWidth() - 1));
        int cy = Math.max(0, Math.min(y, full.getHeight() - 1));
        int cw = Math.min(w, full.getWidth() - cx);
        int ch = Math.min(h, full.getHeight() - cy);

        if (cw > 0 && ch > 0) {
            Bitmap crop = Bitmap.createBitmap(full, cx, cy, cw, ch);
            full.recycle();
            return crop;
        }
        full.recycle();
        return null;
    }

    public static boolean hasCleanBitmap(Context context, int widgetId) {
        try {
            File f = getCleanFile(context, widgetId);
            // A zero-length file counts as absent, and any exception reads as false.
            return f.exists() && f.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap loadBlurBitmap(Context context, int widgetId) {
        // The two hidden cases return a 2x2 transparent bitmap rather than null, so callers get
        // something that draws nothing. Null comes only from a missing or undecodable blur file.
        if (WidgetPlacementTracker.isDynamicGlass(context)) {
            // Wallpaper owns glass — the widget stays clear.
            MiscUtils.logStringInt("Wallpaper owns glass for widget ",
                    " — staying transparent", widgetId, TAG);
            return blankBackground();
        }
        // In dynamic mode a blur flagged as baked from the previous wallpaper stays hidden.
        if (WidgetPlacementTracker.hasEverRun(context) && GlassMode.isDynamic(context)) {
            SharedPreferences prefs = WidgetPlacementTracker.getPrefs(context);
            if (prefs.getBoolean("blur_stale", false)) {
                Log.d(TAG, "Baked blur is from the previous wallpaper — staying clear");
                return blankBackground();
            }
        }
        return readBlurFile(context, widgetId);
    }

    public static Bitmap loadCleanBitmap(Context context, int widgetId) {
        File f = getCleanFile(context, widgetId);
        if (!f.exists()) return null;
        // Null when the file is missing; BitmapFactory also returns null for a file it cannot
        // decode.
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    private static File getCleanFile(Context context, int widgetId) {
        return new File(context.getFilesDir(), MiscUtils.buildIntString(widgetId, CLEAN_FILE_PREFIX, ".png"));
    }

    /**
     * Renders the current wallpaper into an image of the requested screen
     * size using CenterCrop scaling.
     */
    private static Bitmap renderWallpaperAtScreenSize(Context context, int screenW, int screenH) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            Drawable d = wm.getDrawable();
            if (d == null) {
                Log.w(TAG, "WallpaperManager.getDrawable() returned null");
                return null;
            }

            // Drawables with no intrinsic size, such as plain colours, report -1 here.
            int srcW = d.getIntrinsicWidth();
            int srcH = d.getIntrinsicHeight();
            if (srcW <= 0 || srcH <= 0) {
                // No usable intrinsic size for the CenterCrop math: draw the
                // drawable stretched over the whole screen instead.
                Bitmap result = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                d.setBounds(0, 0, screenW, screenH);
                d.draw(canvas);
                return result;
            }

            // CenterCrop: scale so the source covers the whole screen,
            // then center the overflow.
            float scale;
            float dx = 0f, dy = 0f;
            // Compares aspect ratios by cross-multiplying. For example, a 2000x2000 source on a
            // 1080x2400 screen gives 4,800,000 > 2,160,000, so the scale is 2400/2000 = 1.2, the
            // source becomes 2400 wide, and dx = (1080 - 2400) / 2 = -660.
            if (srcW * screenH > screenW * srcH) {
                // Source wider than screen aspect → scale by height, center-crop width
                scale = screenH / (float) srcH;
                dx = (screenW - srcW * scale) * 0.5f;
            } else {
                // Source taller than screen aspect → scale by width, center-crop height
                scale = screenW / (float) srcW;
                dy = (screenH - srcH * scale) * 0.5f;
            }

            Bitmap result = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Translate by whole pixels.
            canvas.translate(Math.round(dx), Math.round(dy));
            // Applied after the translate, so the drawable's coordinates are scaled first and then
            // shifted by the whole-pixel offset.
            canvas.scale(scale, scale);
            d.setBounds(0, 0, srcW, srcH);
            d.draw(canvas);

            Log.d(TAG, "Wallpaper rendered (CenterCrop): "
                    + srcW + "x" + srcH + " → " + screenW + "x" + screenH);
            return result;

        } catch (SecurityException e) {
            Log.w(TAG, "Wallpaper permission denied: " + e.getMessage());
            return null;
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("renderWallpaperAtScreenSize failed: "), TAG, e);
            return null;
        }
    }

    /**
     * Reads the stored blur without the dynamic-glass or stale checks of loadBlurBitmap;
     * bakeFromEnginePhoto uses it for its cached result.
     */
    private static Bitmap readBlurFile(Context context, int widgetId) {
        File f = getBlurFile(context, widgetId);
        if (!f.exists()) return null;
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        if (b != null) WidgetHelpers.logDebugIndexed(widgetId, "Loaded blur for widget ", TAG);
        return b;
    }
}
