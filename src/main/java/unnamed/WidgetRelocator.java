/*
 * Locates this app's home-screen widgets by painting each one a solid marker colour, capturing the
 * screen through the accessibility service and finding each colour's blob of pixels. relocate
 * first checks shared static state (passActive, lastPassTime, dragging and scroll state). It then
 * picks colours in collectWidgets, paints the widgets, posts a WidgetRestoreTask after 6000 ms and
 * posts an AccessibilityTask with a WidgetRelocator2 callback after 450 ms. relocateFromScreenshot
 * takes a screenshot bitmap and saves each blob's rect, page offset and scroll position.
 * checkNodeTree and checkUnexplainedHosts use the accessibility node tree to decide whether a
 * marker pass is needed or to schedule one more measurement.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ResizeCaptureBounds;
import com.renroza.liquidglass.widgets.helper.SquareWidgets;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WidgetRelocator {

    private static final String WIDGET_TAG = "WidgetRelocator";
    /**
     * Once movedSinceCached reaches this, relocate logs and gives up instead of posting another
     * DeferredRelocate while a pass is active, a finger is down or the page is scrolling.
     */
    private static final int MAX_RETRIES = 6;
    /**
     * A relocate call arriving sooner than this after lastPassTime is reposted to run 50 ms after
     * the interval ends.
     */
    private static final long MIN_PASS_INTERVAL_MS = 8000L;

    /**
     * Number of 30-degree hue bins (360 / 12), used both for the wallpaper hue histogram and for
     * the fallback hue list.
     */
    private static final int HASH_BINS = 12;

    /** Whether a marker pass is in flight. */
    public static volatile boolean passActive;
    /** The pending restore of the painted widgets, posted when a pass starts. */
    public static WidgetRestoreTask restoreTask;
    public static int relocateDepth;
    public static volatile int currentPage;
    /** Whether the last screenshot showed the page one of the widgets is saved on. */
    public static volatile boolean pageMatched;
    /**
     * Counts missing markers of widgets that are saved on the photographed page or have no saved
     * state. It is zero when no marker at all was found, and is raised to the unstamped count when
     * currentPage is below 1.
     */
    public static volatile int pendingAbsent;
    /** When the last pass ran, so passes cannot run back to back. */
    public static volatile long lastPassTime;
    /** The context the held-back run of {@link #relocate} carries. */
    public static volatile Context pendingContext;
    /** How many times an unexplained host view has triggered a second measurement. */
    public static int remeasureCount;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the marker pass work off the main thread. */
    public static final ExecutorService worker =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(6));

    /** Per widget id, the page position at which its marker was last found missing. */
    public static final HashMap<Integer, Integer> stamps = new HashMap<>();
    /**
     * A single shared runnable, so removeCallbacks before each repost keeps at most one held-back
     * relocate queued.
     */
    public static final RefreshTask deferredRelocate = new RefreshTask(19);

    /**
     * Finds each widget's marker colour in the screenshot and saves the positions it was found at.
     * Returns how many markers were found.
     */
    public static int relocateFromScreenshot(Context context, ArrayList<ProfileComponent> widgets,
                                             Bitmap bitmap, float offset) {
        int n = widgets.size();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Per widget: bounding box, matched pixel count and coordinate sums. Minimums start at w
        // and h and maximums at -1, so the first hit replaces them and maxX stays -1 when nothing
        // matched.
        int[] minX = new int[n], minY = new int[n], maxX = new int[n], maxY = new int[n], count = new int[n];
        long[] sumX = new long[n], sumY = new long[n];
        for (int k = 0; k < n; k++) {
            minX[k] = w; minY[k] = h;
            maxX[k] = -1; maxY[k] = -1;
        }

        // Per-channel distance within which a pixel counts as a marker pixel.
        int tol = 34;
        // The marker colours are split into channels once so the per-pixel loop compares plain
        // ints.
        int[] tr = new int[n], tg = new int[n], tb = new int[n];
        for (int k = 0; k < n; k++) {
            int c = widgets.get(k).markerColor;
            tr[k] = Color.red(c); tg[k] = Color.green(c); tb[k] = Color.blue(c);
        }

        // One row buffer is reused, so pixels are read a row at a time rather than as a full-size
        // array.
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int p = row[x];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;

                // A pixel is credited to the first widget whose colour it matches within tol on
                // all three channels, and the break stops it counting for a second marker.
                // Example: marker (255, 0, 0) accepts red 221 to 255 with green and blue 0 to 34.
                for (int k = 0; k < n; k++) {
                    if (Math.abs(r - tr[k]) <= tol && Math.abs(g - tg[k]) <= tol && Math.abs(b - tb[k]) <= tol) {
                        if (x < minX[k]) minX[k] = x; if (x > maxX[k]) maxX[k] = x;
                        if (y < minY[k]) minY[k] = y; if (y > maxY[k]) maxY[k] = y;
                        sumX[k] += x; sumY[k] += y; count[k]++;
                        break;
                    }
                }
            }
        }

        int matched = 0;
        boolean[] has = new boolean[n];
        for (int k = 0; k < n; k++) {
            // A widget counts as found only with at least 150 matching pixels, so 149 stray
            // matches leave it unfound.
            has[k] = count[k] >= 150 && maxX[k] >= 0;
            if (has[k]) matched++;
        }

        // page is the tracker's current scroll position. pageMatched becomes true if any widget,
        // found or not, is saved on this page by offset or scroll.
        int page = WidgetPlacementTracker.currentPage;
        boolean shot = false;
        for (int k = 0; !shot && k < n; k++) {
            shot = isOnPage(offset, widgets.get(k).widgetId, page, context);
        }
        pageMatched = shot;
        // Unfound widgets already in removedWidgetIds are not counted.
        int absent = 0;
        for (int k = 0; k < n; k++) {
            if (has[k]) continue;
            int widget = widgets.get(k).widgetId;
            if (WidgetPlacementTracker.removedWidgetIds.contains(widget)) continue;
            if (isOnPage(offset, widget, page, context) || !WidgetPlacementTracker.hasWidgetState(widget, context)) {
                absent++;
            }
        }
        // When no marker was found at all, nothing is reported absent.
        pendingAbsent = matched > 0 ? absent : 0;
        int unstamped = 0;
        for (int k = 0; k < n; k++) {
            if (has[k]) continue;
            if (isOnPage(offset, widgets.get(k).widgetId, page, context)) unstamped++;
        }
        // mirror is true when something is missing and this class's currentPage is below 1. In
        // that case the miss bookkeeping below is skipped for all widgets.
        boolean mirror = (pendingAbsent > 0 || unstamped > 0) && currentPage < 1;
        if (unstamped > 0 && currentPage < 1) pendingAbsent = Math.max(pendingAbsent, unstamped);

        boolean updated = false;
        for (int k = 0; k < n; k++) {
            if (!has[k]) {
                LogHelper.logWithInt(new StringBuilder("widget ").append(widgets.get(k).widgetId)
                        .append(" marker not found in screenshot ("), count[k], " px) \u2014 skipped", WIDGET_TAG);
                // Misses are recorded only when at least one other marker was found in the same
                // screenshot.
                if (matched > 0 && !mirror) {
                    int deletedId = widgets.get(k).widgetId;
                    // quantizeOffset can return Integer.MIN_VALUE, in which case no last-seen
                    // position is stored.
                    int seenKey = WidgetPlacementTracker.quantizeOffset(page, offset);
                    if (seenKey != Integer.MIN_VALUE) {
                        // put returns the previous key, so the log line appears only when the
                        // position is new or has changed.
                        Integer prev = WidgetPlacementTracker.lastSeenPositions.put(deletedId, seenKey);
                        if (prev == null || prev != seenKey) {
                            Log.d("GlassWallpaperPrefs", MiscUtils.formatIntPair(deletedId, seenKey, "widget ",
                                    " proved absent from page key ",
                                    " by its own marker colour \u2014 geometry may not put it back"));
                        }
                    }
                    // A widget saved on this page whose marker is missing twice at the same position
                    // has moved away; the first miss only stamps it.
                    if (isOnPage(offset, deletedId, page, context)) {
                        Integer stamp = stamps.get(deletedId);
                        // The stamp key is the page when it is non-negative, otherwise the offset
                        // scaled by 1000. For example, page -1 with offset 0.5 gives 500.
                        int round = Math.round(page >= 0 ? page : 1000.0f * offset);
                        // A second miss at the same key drops the stamp. It removes the saved
                        // offset, offset basis and scrollX preferences, forgets the widget and
                        // takes it out of excludedWidgets.
                        if (stamp != null && stamp == round) {
                            stamps.remove(Integer.valueOf(deletedId));
                            Log.d(WIDGET_TAG, "widget " + deletedId + " is stamped on the page just photographed but its marker is not on it — the widget has moved away; dropping the stamp");
                            WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(context
                                                    .getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE)
                                                    .edit(), "widget_offset_", deletedId),
                                            "widget_offsetbasis_", deletedId)
                                    .remove("widget_scrollx_" + deletedId).apply();
                            WidgetPlacementTracker.forgetWidget(deletedId, context);
                            WidgetPlacementTracker.excludedWidgets.remove(Integer.valueOf(deletedId));
                        } else {
                            // A first miss, or a miss at a different key, only records the key.
                            stamps.put(deletedId, round);
                            WidgetUtils.logAppended(new StringBuilder("widget ").append(deletedId),
                                    " is stamped here but its marker is absent — awaiting a second pass before dropping the stamp",
                                    WIDGET_TAG);
                        }
                    }
                }
                continue;
            }

            int left = minX[k];
            int right = maxX[k];
            int top = minY[k];
            int bottom = maxY[k];

            int width = right - left + 1;
            int height = bottom - top + 1;

            // Blobs narrower or shorter than 50 px are ignored without a log line.
            if (width < 50 || height < 50) continue;

            // A blob touching the first or last pixel column may continue past the screenshot, so
            // its width cannot be trusted.
            if (left <= 0 || right >= w - 1) {
                LogHelper.logWithInt(new StringBuilder("widget "), widgets.get(k).widgetId,
                        " blob clipped at screen edge \u2014 skipped", WIDGET_TAG);
                continue;
            }

            // fill is matched pixels over bounding-box area. For example, 7000 pixels in a 100 by
            // 100 box gives 0.7, which is skipped as below 0.75.
            float fill = (float) count[k] / (width * height);
            if (fill < 0.75f) {
                Log.w(WIDGET_TAG, "widget " + widgets.get(k).widgetId + " blob not solid (fill=" + fill + ") — skipped");
                continue;
            }

            // The blob is centred on the centroid of its pixels, sized from its bounding box.
            int centerX = (int) (sumX[k] / count[k]);
            int centerY = (int) (sumY[k] / count[k]);

            // For example, width 101 and centerX 200 give left 150 and right 251, because integer
            // halving drops the odd pixel from the left side.
            Rect blobRect = new Rect(centerX - width / 2, centerY - height / 2,
                    centerX - width / 2 + width, centerY - height / 2 + height);

            int widgetId = widgets.get(k).widgetId;

            blobRect = WidgetConfigureActivity.fitRectToWidget(context, widgetId, blobRect);

            ComponentName provider = widgets.get(k).provider;
            // The square side is in dp and becomes pixels through display density. For example,
            // 100 dp at density 2.75 gives a 275 px square.
            int side = SquareWidgets.sideDp(context, widgetId, provider == null ? "" : provider.getClassName());
            if (side > 0) {
                int[] sq = ResizeCaptureBounds.square(blobRect.left, blobRect.top, blobRect.width(), blobRect.height(),
                        Math.round(context.getResources().getDisplayMetrics().density * side));
                blobRect = new Rect(sq[0], sq[1], sq[0] + sq[2], sq[1] + sq[3]);
            }

            // Finding the marker clears any pending miss stamp, so a later miss starts counting
            // from one again.
            stamps.remove(Integer.valueOf(widgetId));

            WidgetPlacementTracker.markWidgetRemoved(widgetId);

            int cachedX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int cachedY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float cachedW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float cachedH = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // Any of x, y, width or height differing from the saved value by more than 4 px counts
            // as a move. Only then is the widget forgotten and the new rect saved, so small jitter
            // rewrites nothing.
            boolean positionDiverged = Math.abs(cachedX - blobRect.left) > 4 || Math.abs(cachedY - blobRect.top) > 4
                    || Math.abs(cachedW - blobRect.width()) > 4.0f || Math.abs(cachedH - blobRect.height()) > 4.0f;

            if (positionDiverged) {
                WidgetPlacementTracker.forgetWidget(widgetId, context);
                WidgetConfigureActivity.saveWidgetRect(context, widgetId, blobRect);
                Log.d(WIDGET_TAG, "widget " + widgetId + " -> " + blobRect);
            }

            // An offset of -1.0f is never saved.
            if (offset != -1.0f && WidgetPlacementTracker.getWidgetOffset(widgetId, context) != offset) {
                WidgetPlacementTracker.saveWidgetOffset(context, widgetId, offset);
                Log.d(WIDGET_TAG, "widget " + widgetId + " page -> " + offset);
                updated = true;
            }

            int newScroll = WidgetPlacementTracker.currentPage;
            // The scroll position is saved only when the tracker's current page is non-negative.
            if (newScroll >= 0 && WidgetPlacementTracker.getWidgetScroll(widgetId, context) != newScroll) {
                WidgetPlacementTracker.saveWidgetScroll(widgetId, context, newScroll);
                Log.d(WIDGET_TAG, "widget " + widgetId + " workspace scrollX -> " + newScroll);
                updated = true;
            }

            if (positionDiverged) {
                updated = true;
            }
        }

        Log.d(WIDGET_TAG, updated ? "Positions updated" : "Positions unchanged");
        // This count includes widgets later skipped for size, edge clipping or fill, because it is
        // taken before those checks.
        return matched;
    }

    /** Fallback marker hues, spread around the colour wheel by the golden angle. */
    public static float[] markerHues() {
        float[] hues = new float[HASH_BINS];
        for (int i = 0; i < HASH_BINS; i++) {
            // For example, i = 0 gives 300, i = 1 gives 437.508 mod 360 = 77.508, and i = 2 gives
            // 215.016.
            hues[i] = (300.0f + i * 137.508f) % 360.0f;
        }
        return hues;
    }

    /**
     * Asks the accessibility node tree whether a marker pass is needed: 0 when it is not, 1 when it
     * is, 2 when the host views are still animating and the question should be asked again.
     */
    public static int checkNodeTree(Context context) {
        // A null list means the host views are not settled; an empty list asks for a pass.
        ArrayList<BoundedLabel> hosts = GlassAccessibilityService.stableSightings();
        if (hosts == null) {
            Log.d(WIDGET_TAG, "Host views still animating \u2014 asking again shortly");
            return 2;
        }
        if (hosts.isEmpty()) {
            return 1;
        }
        StringBuilder seen = new StringBuilder();
        for (BoundedLabel host : hosts) {
            seen.append(" [");
            seen.append(host.label);
            seen.append(' ');
            seen.append(host.sourceBounds);
            seen.append(']');
        }
        Log.d(WIDGET_TAG, "tree check sees:" + seen);
        // Any host view that matchHostsToWidgets leaves unattributed (pendingCount above 0) asks
        // for a pass. Otherwise no pass is needed, and changed only selects the log message.
        CaptureState result = AppUtilsKt.matchHostsToWidgets(context, hosts,
                WidgetPlacementTracker.getCachedOffset(context));
        if (result.pendingCount > 0) {
            StringBuilder saw = new StringBuilder();
            for (BoundedLabel host : hosts) {
                saw.append(" [");
                saw.append(host.label);
                saw.append(' ');
                saw.append(host.sourceBounds);
                saw.append(']');
            }
            Log.d(WIDGET_TAG,
                    new StringBuilder("Node tree could not attribute ").append(result.pendingCount).append(" of ")
                            .append(hosts.size()).append(" host view(s)")
                            .append(result.resizedCount > 0
                                    ? MiscUtils.appendIntAndString(new StringBuilder(" ("), result.resizedCount, " resized)") : "")
                            .append(" \u2014 a marker pass is warranted; saw:").append((Object) saw).toString());
            return 1;
        }
        Log.d(WIDGET_TAG,
                result.changed ? "Widget moved \u2014 placed from the node tree, no marker pass"
                        : "Nothing of ours moved \u2014 no marker pass");
        return 0;
    }

    public static void relocate(Context context, int movedSinceCached, boolean useCapture) {
        // While a pass is in flight, the call is retried every 500 ms through DeferredRelocate.
        if (passActive) {
            if (movedSinceCached < MAX_RETRIES)
                mainHandler.postDelayed(new DeferredRelocate(context, movedSinceCached, 4, useCapture), 500);
            else
                Log.d(WIDGET_TAG, "A pass never finished — skipping relocate");
            return;
        }
        // A pass that follows the last one too closely is held back until the interval has passed.
        long sinceLast = SystemClock.elapsedRealtime() - lastPassTime;
        // A lastPassTime of 0 skips the hold. For example, a pass 3000 ms ago reposts
        // deferredRelocate after 8000 + 50 - 3000 = 5050 ms, carrying the application context in
        // pendingContext.
        if (lastPassTime != 0 && sinceLast < MIN_PASS_INTERVAL_MS) {
            Context app = context.getApplicationContext();
            mainHandler.removeCallbacks(deferredRelocate);
            pendingContext = app;
            mainHandler.postDelayed(deferredRelocate, MIN_PASS_INTERVAL_MS + 50 - sinceLast);
            Log.d(WIDGET_TAG, "A pass ran " + sinceLast + "ms ago — holding this one for "
                    + (MIN_PASS_INTERVAL_MS - sinceLast) + "ms");
            return;
        }
        // An inactive engine or a missing accessibility service ends the call without a retry.
        if (!WidgetPlacementTracker.isEngineActive(context)) return;
        FirstWidgetCoach.dismissCoachMark();
        GlassAccessibilityService service = GlassAccessibilityService.instance;
        if (service == null) {
            return;
        }
        if (WidgetPlacementTracker.dragging) {
            if (movedSinceCached < MAX_RETRIES) {
                Log.d(WIDGET_TAG, "A finger is down — deferring relocate until the rearrange ends");
                mainHandler.postDelayed(
                        new DeferredRelocate(context, movedSinceCached, 5, useCapture), 500L);
            } else {
                Log.d(WIDGET_TAG, "Finger still down — skipping relocate");
            }
            return;
        }
        if (!WidgetPlacementTracker.isScrollIdle()) {
            if (movedSinceCached < MAX_RETRIES) {
                Log.d(WIDGET_TAG, "Page still scrolling — deferring relocate");
                mainHandler.postDelayed(
                        new DeferredRelocate(context, movedSinceCached, 6, useCapture), 500L);
            } else {
                Log.d(WIDGET_TAG, "Page never settled — skipping relocate");
            }
            return;
        }
        // Without capture, the work goes to WidgetRefreshTask on the worker thread and nothing is
        // painted.
        if (!useCapture) {
            worker.execute(new WidgetRefreshTask(context, movedSinceCached, 4));
            return;
        }
        ArrayList<ProfileComponent> widgets = collectWidgets(context);
        // passActive is set only after a non-empty widget list, so an empty list returns without
        // blocking later calls.
        if (widgets.isEmpty()) return;
        passActive = true;

        Log.d(WIDGET_TAG, "Relocating " + widgets.size() + " widgets");

        // The offset is read before painting and handed to the screenshot callback, so the
        // positions found are saved against it.
        float offset = WidgetPlacementTracker.getCachedOffset(context);
        AppWidgetManager awm = AppWidgetManager.getInstance(context);

        // Paint every widget in its own marker colour.
        for (ProfileComponent w : widgets) {
            // Each widget is painted in its own try, so one failing update does not stop the rest.
            try {
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
                rv.setInt(R.id.widget_root, "setBackgroundColor", w.markerColor);
                rv.setViewVisibility(R.id.widget_blur_background, View.GONE);
                rv.setViewVisibility(R.id.widget_hint_text, View.GONE);

                // A square side sets both width and height. Otherwise only a positive rendered
                // height is applied.
                int sideDp = SquareWidgets.sideDp(context, w.widgetId,
                        w.provider != null ? w.provider.getClassName() : null);
                if (sideDp > 0) {
                    rv.setViewLayoutWidth(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
                    rv.setViewLayoutHeight(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    int rh = WidgetConfigureActivity.getRenderedHeightDp(context, w.widgetId,
                            w.provider != null ? w.provider.getClassName() : null);
                    if (rh > 0) rv.setViewLayoutHeight(R.id.widget_root, rh, TypedValue.COMPLEX_UNIT_DIP);
                }

                WidgetCaptureUpdates.update(awm, w.widgetId, rv);
            } catch (Exception e) {
                Log.e(WIDGET_TAG, "paintMarker " + w.widgetId + " failed", e);
            }
        }

        // Any earlier pending restore is cancelled, so only the latest one is queued, 6000 ms
        // after this paint.
        if (restoreTask != null) mainHandler.removeCallbacks(restoreTask);
        restoreTask = new WidgetRestoreTask(0, context, widgets);
        mainHandler.postDelayed(restoreTask, 6000);

        // The single-slot array is handed both to the callback and to the AccessibilityTask, so
        // both refer to the same callback reference.
        BitmapCallback[] callbacks = new BitmapCallback[1];
        callbacks[0] = new WidgetRelocator2(context, offset, widgets, service, callbacks);
        mainHandler.postDelayed(new AccessibilityTask(service, callbacks, 0), 450L);
    }

    /** Runs a relocate task on the worker thread. */
    public static void runOnWorker(Context context, int movedSinceCached, String where) {
        worker.execute(new WidgetRelocatorTask(context, movedSinceCached, 1, where));
    }

    /** Asks every painted widget's provider to redraw it. */
    public static void restoreWidgets(Context context, ArrayList<ProfileComponent> widgets) {
        // Each widget gets its own ACTION_APPWIDGET_UPDATE broadcast, aimed at its provider and
        // carrying only its id.
        for (ProfileComponent w : widgets) {
            try {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(w.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{w.widgetId});
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(WIDGET_TAG, "restore " + w.widgetId + " failed", e);
            }
        }
    }

    /** Whether the widget is saved on the page given by the offset or by the workspace scrollX. */
    public static boolean isOnPage(float nv, int wid, int ax, Context context) {
        // Offsets match when both are not -1 and differ by under 0.05. Otherwise scroll positions
        // match within half a page. For example, a page width of 1080 with sx 1080 and ax 1500
        // differs by 420, under 540, so the result is true.
        float wo = WidgetPlacementTracker.getWidgetOffset(wid, context);
        if (nv != -1.0f && wo != -1.0f && Math.abs(wo - nv) < 0.05f) return true;

        int sx = WidgetPlacementTracker.getWidgetScroll(wid, context);
        int pw = WidgetPlacementTracker.pageWidth;

        if (ax >= 0 && sx >= 0 && pw > 0) {
            if (Math.abs(sx - ax) < (float) pw / 2) return true;
        }
        return false;
    }

    /**
     * Lists this app's widgets, each with a marker colour taken from the hues least present in the
     * captured wallpaper.
     */
    public static ArrayList<ProfileComponent> collectWidgets(Context context) {
        ArrayList<ProfileComponent> list = new ArrayList<>();
        float[] hues;
        try {
            File src = CaptureFiles.getCaptureFile(context);
            if (!src.exists()) {
                hues = markerHues();
            } else {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The capture is decoded at one eighth of each side, so one sixty-fourth of the
                // pixels, and only every second of those is sampled.
                o.inSampleSize = 8;
                Bitmap b = BitmapFactory.decodeFile(src.getAbsolutePath(), o);
                if (b == null) {
                    hues = markerHues();
                } else {
                    int[] hist = new int[HASH_BINS];
                    float[] hsv = new float[3];
                    int w = b.getWidth(), h = b.getHeight();
                    // Every second pixel in both directions; greyish pixels are not counted.
                    for (int y = 0; y < h; y += 2) {
                        for (int x = 0; x < w; x += 2) {
                            Color.colorToHSV(b.getPixel(x, y), hsv);
                            if (hsv[1] < 0.15f) continue;
                            // For example, hue 95 falls in bin 95 / 30 = 3.
                            int bin = ((int) (hsv[0] / (360.0f / HASH_BINS))) % HASH_BINS;
                            hist[bin]++;
                        }
                    }
                    b.recycle();

                    Integer[] order = new Integer[HASH_BINS];
                    for (int i = 0; i < HASH_BINS; i++) order[i] = i;
                    // The bin indices are sorted with CandidateComparator over the histogram. The
                    // log line below labels the result emptiest first.
                    Arrays.sort(order, new CandidateComparator(4, hist));

                    hues = new float[HASH_BINS];
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < HASH_BINS; i++) {
                        // Each hue is the centre of its bin. For example, bin 3 gives 3.5 * 30 =
                        // 105 degrees.
                        hues[i] = (order[i] + 0.5f) * (360.0f / HASH_BINS);
                        if (i < 4) sb.append(Math.round(hues[i])).append(' ');
                    }
                    Log.d(WIDGET_TAG, "Marker hues, emptiest first: " + sb);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.w(WIDGET_TAG, "quietHueOrder failed, using fallback", e);
            hues = markerHues();
        }
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> infos =
                    widgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            if (infos != null) {
                for (AppWidgetProviderInfo info : infos) {
                    // Providers whose package is not this app's are skipped.
                    if (info == null || info.provider == null
                            || !context.getPackageName().equals(info.provider.getPackageName())) {
                        continue;
                    }
                    int[] ids = widgetManager.getAppWidgetIds(info.provider);
                    if (ids == null) continue;
                    for (int id : ids) {
                        ComponentName provider = info.provider;
                        int idx = list.size();
                        // Colours follow the order of providers and ids. For example, index 13
                        // with 12 hues uses hues[1] shifted by 13 / 12 * 10 = 10 degrees, at full
                        // saturation and value.
                        float hue = hues[idx % hues.length];
                        // Past the last hue, each further round is shifted by 10 degrees.
                        int c = Color.HSVToColor(new float[]{(idx / hues.length * 10.0f + hue) % 360.0f, 1.0f, 1.0f});
                        list.add(new ProfileComponent(id, provider, c));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(WIDGET_TAG, "targets failed", e);
        }
        return list;
    }

    /**
     * Looks for a host view that contains none of the measured widgets and, if the node tree cannot
     * place it either, schedules one more measurement.
     */
    public static void checkUnexplainedHosts(Context context) {
        // A null or empty node-tree list does nothing.
        ArrayList<BoundedLabel> hosts = GlassAccessibilityService.stableSightings();
        if (hosts != null && !hosts.isEmpty()) {
            ArrayList<Rect> hostRects = new ArrayList<>();
            for (BoundedLabel host : hosts) {
                hostRects.add(host.sourceBounds);
            }
            ArrayList<Rect> savedRects = new ArrayList<>();
            for (ProfileComponent widget : collectWidgets(context)) {
                int id = widget.widgetId;
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float width = WidgetConfigureActivity.getSavedWidth(id, context);
                float height = WidgetConfigureActivity.getSavedHeight(id, context);
                // Only widgets with a non-negative saved position and a positive saved size take
                // part.
                if (x >= 0 && y >= 0 && width > 0.0f && height > 0.0f) {
                    savedRects.add(new Rect(x, y, (int) width + x, (int) height + y));
                }
            }
            hostLoop:
            for (Rect rect : hostRects) {
                for (Rect saved : savedRects) {
                    // A host view is explained when it contains the centre of any saved widget
                    // rect.
                    if (rect.contains(saved.centerX(), saved.centerY())) {
                        continue hostLoop;
                    }
                }
                // Only the first unexplained host is handled; each branch below returns.
                if (AppUtilsKt.matchHostsToWidgets(context, hosts, WidgetPlacementTracker.getCachedOffset(context)).changed) {
                    Log.d(WIDGET_TAG,
                            "Host at " + rect
                                    + " was unexplained \u2014 node tree placed it with the resize frame still up");
                    return;
                }
                // Once remeasureCount reaches 1, no further measurement is scheduled from here.
                if (remeasureCount >= 1) {
                    return;
                }
                remeasureCount++;
                Log.d(WIDGET_TAG,
                        "Host at " + rect
                                + " has no measured widget in it \u2014 the pass raced the launcher's own layout; measuring once more");
                // The extra measurement runs as WidgetUpdateTask9 1500 ms later.
                mainHandler.postDelayed(new WidgetUpdateTask9(context, 15), 1500L);
                return;
            }
        }
    }
}
