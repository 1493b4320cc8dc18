package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RenderNode;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renroza.liquidglass.widgets.wallpaper.GlassWallpaperService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The glass wallpaper's engine. It draws the glass photo (the file the glass wallpaper screen
 * saves, named by "photo_uri" in the glass wallpaper preferences) on the wallpaper surface through
 * its SurfaceHolder canvas. The photo is decoded wider than the screen, by the same 45% that
 * WallpaperBlurHelper bakes the widgets' glass with, and the launcher's page offset picks the part
 * shown: offset 0 shows its left edge, 1 its right edge. A change of the photo ("photo_uri",
 * "photo_rev", "scroll_enabled") reloads it; the offset is saved for the widgets' glass.
 *
 * <p>The fields after the drawing state are the placement state of the glass panels and the dock
 * that FrameDriver, RestScanTask, PanelRefreshTask, DockPreparationTask and their helpers read and
 * write; this engine draws the photo alone and starts none of those.
 */
public final class GlassWallpaperEngine extends WallpaperService.Engine implements Choreographer.FrameCallback {
    private static final String TAG = "GlassWallpaperService";

    /** Provider labels by widget id, looked up by the rest scans and shared by every engine. */
    public static final HashMap<Integer, String> sharedSnapshots = new HashMap<>();

    public final GlassWallpaperService service;
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Runs the photo decodes; null before onCreate and after onDestroy. */
    public Handler decodeHandler;
    private HandlerThread decodeThread;
    private SurfaceHolder holder;
    private boolean visible;
    private SharedPreferences prefs;
    /** Held here: SharedPreferences keeps its listeners only weakly. */
    private final PrefsChangeListener prefsListener = new PrefsChangeListener(this, 0);
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // --- drawing state ---------------------------------------------------------------------------

    public boolean destroyed;
    public boolean frameScheduled;
    /** The photo must be decoded again (a new photo, surface size or scroll setting). */
    public boolean needsReload = true;
    public boolean rebuildNeeded;
    /** A decode is running. */
    public boolean rendering;
    /** Decodes that came back empty in a row (WallpaperDecodeTask retries up to four). */
    public int idleFrames;
    public int surfaceWidth;
    public int surfaceHeight;
    /** The photo, decoded at the surface height and up to pendingFrames wider than the surface. */
    public Bitmap wallpaperBitmap;
    /** How many pixels wider than the surface the photo is: the range the offset pans across. */
    public int pendingFrames;
    /** The launcher's wallpaper offset (0 first page, 1 last) and its page step (0 unknown). */
    public float offset = 0.5f;
    public float offsetStep;
    /** Offset reports received, and those that moved the offset. */
    public int offsetEvents;
    public int offsetChanges;
    public boolean everMoved;
    /** Offset change per second while the launcher reports motion. */
    public float offsetVelocity;
    public boolean hasOffsetVelocity;
    private long lastOffsetTime;
    public long lastFrameNanos;
    /** Where the photo was drawn last: its x on the surface. */
    public float currentOffset;
    /** Frames drawn since the dock settings last changed. */
    public int frameCounter;
    /** Goes up with every photo loaded. */
    public int frameGeneration;
    /** Seconds per display frame, and how many frames restartFrames still asks for. */
    public float framePeriod = 1f / 60f;
    public int framesLeft;

    // --- glass panels and dock (FrameDriver, PanelRefreshTask, DockPreparationTask) ---------------

    public HardwareRenderer hardwareRenderer;
    public RenderNode renderNode;
    public Surface surface;
    public final SurfaceRecovery surfaceRecovery = new SurfaceRecovery();
    public final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float[] frameBuffer = new float[0];
    /** The widgets' glass panels (GlassLayer). */
    public final ArrayList<GlassLayer> widgets = new ArrayList<>();
    /** The dock panel and the dock settings it follows; needsRedraw asks to place it again. */
    public ProfilePanel blurCache;
    public StabilityInfo blurConfig;
    public boolean needsRedraw;
    /** The refraction shader's source, null where the platform has none. */
    public String shaderSource;
    public boolean showsOnLockScreen = true;
    public boolean lockScreenOnly;
    public boolean keyguardLocked;
    public int keyguardCheckBudget;
    public int keyguardRetryBudget;
    private final HandlerPost keyguardPoll = new HandlerPost(this, 16);
    public boolean dynamicRunning;
    public int rebaseCount;
    public Map prevBlurPrefs;
    public float lastSpeed = Float.NaN;
    /** Panel shifts: the last one logged and the measured one seeded, by widget id. */
    public final HashMap<Integer, Float> lastPlacements = new HashMap<>();
    public final HashMap<Integer, Float> anchors = new HashMap<>();
    public final HashSet<Integer> pendingSet = new HashSet<>();
    public final ConcurrentHashMap<Integer, Object> placementByWidget = new ConcurrentHashMap<>();
    public HashSet<Integer> contradictedWidgets;
    public boolean contradictionCheck;
    public final HashSet<Integer> deferredShift = new HashSet<>();
    public final HashSet<Integer> dockWidgets = new HashSet<>();
    public final HashSet<Integer> visibleWidgets = new HashSet<>();
    /** Panels withheld after a rest scan, and the page they were withheld at. */
    public HashSet placedWidgets;
    public final HashSet<Integer> placedSet = new HashSet<>();
    public long lastFlingTime;
    /** The offset (paged) or launcher scroll (otherwise) at which placedWidgets was judged. */
    public float flingVelocity = -1f;
    public int flinging = -1;
    /** Panels held in place while a widget is dragged. */
    public HashSet<Integer> frozenPlacement;
    public long freezeTime;
    public int scrollLocked;

    // --- rest scans (RestScanTask, RestScanUpdater) -----------------------------------------------

    /** Goes up whenever placements start over; scans of an older generation are dropped. */
    public int scrollGeneration;
    public final ConcurrentHashMap<Integer, Integer> widgetStamps = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, Float> proposedStamps = new ConcurrentHashMap<>();
    public int placementGen;
    public long lastScrollTime;
    public int settledPageCount;
    public long lastRenderTime;
    public int lastLaunchScroll;
    public long lastStaleRemeasureTime;
    public boolean restampPending;
    private String lastRefreshKey;
    private long lastRefreshKeyTime;

    // --- placement probes and the signal log (WallpaperTask) --------------------------------------

    public boolean ownsMotion;
    /** Silent re-verifications left, until placementHoldUntil; idleSince is the last one. */
    public int touchPhase;
    public long placementHoldUntil;
    public long idleSince;
    public long gestureStartTime;
    public int touchMoveCount;
    public int touchFrames;
    public boolean blurScheduled;
    public int lastVisibilityGen;

    /** Saves the offset (WallpaperTask 0), a while after the launcher stops moving it. */
    public final Runnable scrollTask = new WallpaperTask(this, 0);
    public final Runnable measureTask = new HandlerPost(this, 14);
    public final Runnable resumeTask = new HandlerPost(this, 15);
    private final Runnable frameLoop = new WallpaperTask(this, 2);
    private final Runnable displayRefresh = new HandlerPost(this, 4);

    public GlassWallpaperEngine(GlassWallpaperService service) {
        service.super();
        this.service = service;
        this.context = service;
    }

    // --- lifecycle ---------------------------------------------------------------------------------

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        holder = surfaceHolder;
        decodeThread = new HandlerThread("GlassWallpaperDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        Context app = context.getApplicationContext();
        prefs = WidgetPlacementTracker.getPrefs(app);
        float savedOffset = prefs.getFloat("current_offset", -1f);
        if (savedOffset >= 0f) offset = savedOffset;
        offsetStep = prefs.getFloat("offset_step", 0f);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        refreshFrameRate();
        if (!isPreview()) {
            GlassWallpaperService.engineRef = new WeakReference<>(this);
            WidgetPlacementTracker.changeListener = new HandlerPost(this, 0);
            // The glass wallpaper has run for this user: a later wallpaper change offers it back.
            prefs.edit().putBoolean("ever_run", true).apply();
            // The widgets redraw for the live glass.
            WidgetPlacementTracker.scheduleRefresh(app);
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        super.onSurfaceCreated(surfaceHolder);
        holder = surfaceHolder;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        super.onSurfaceChanged(surfaceHolder, format, width, height);
        holder = surfaceHolder;
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            needsReload = true;
        }
        maybeRender();
    }

    @Override
    public void onSurfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        super.onSurfaceRedrawNeeded(surfaceHolder);
        holder = surfaceHolder;
        drawFrame();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.onSurfaceDestroyed(surfaceHolder);
        holder = null;
        Choreographer.getInstance().removeFrameCallback(this);
        frameScheduled = false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.visible = visible;
        if (visible) maybeRender();
    }

    /** The last value given to onVisibilityChanged. */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Whether the system shows this engine as a preview. An engine the system has not attached
     * (driven directly, as the tests do) counts as the real wallpaper.
     */
    @Override
    public boolean isPreview() {
        try {
            return super.isPreview();
        } catch (NullPointerException notAttached) {
            return false;
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        long now = SystemClock.uptimeMillis();
        offsetEvents++;
        if (xOffsetStep > 0f) offsetStep = xOffsetStep;
        if (Float.compare(xOffset, offset) != 0) {
            offsetChanges++;
            everMoved = true;
            if (lastOffsetTime > 0L && now > lastOffsetTime) {
                offsetVelocity = (xOffset - offset) * 1000f / (now - lastOffsetTime);
                hasOffsetVelocity = true;
            }
            offset = xOffset;
        }
        lastOffsetTime = now;
        if (!isPreview()) {
            WidgetPlacementTracker.cachedOffset = offset;
            if (offsetStep > 0f) WidgetPlacementTracker.offsetStep = offsetStep;
            mainHandler.removeCallbacks(scrollTask);
            mainHandler.postDelayed(scrollTask, 300L);
        }
        requestFrame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        Choreographer.getInstance().removeFrameCallback(this);
        frameScheduled = false;
        holder = null;
        if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        HandlerPost listener = WidgetPlacementTracker.changeListener;
        if (listener != null && listener.engine == this) WidgetPlacementTracker.changeListener = null;
        if (GlassWallpaperService.engineRef.get() == this) {
            GlassWallpaperService.engineRef = new WeakReference<>(null);
            WidgetPlacementTracker.scheduleRefresh(context.getApplicationContext());
        }
        if (decodeThread != null) decodeThread.quitSafely();
        decodeHandler = null;
        for (GlassLayer layer : widgets) layer.release();
        widgets.clear();
        if (blurCache != null) {
            blurCache.release();
            blurCache = null;
        }
        Bitmap photo = wallpaperBitmap;
        wallpaperBitmap = null;
        if (photo != null && !photo.isRecycled()) photo.recycle();
    }

    // --- drawing -----------------------------------------------------------------------------------

    /** Draws a frame at the next vsync (once, however often it is asked before then). */
    public void requestFrame() {
        if (destroyed || frameScheduled) return;
        frameScheduled = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        frameScheduled = false;
        // A hidden wallpaper is drawn again when it shows (onVisibilityChanged).
        if (visible) drawFrame();
    }

    /**
     * Draws the photo at the launcher's offset, or black while there is none. Without paged
     * offsets the photo stays centred. "parallax_source" tells the widgets' glass bake which of
     * the two the wallpaper shows (1 offsets, 2 launcher scroll known, 0 centred).
     */
    private void drawFrame() {
        SurfaceHolder h = holder;
        if (destroyed || h == null || surfaceWidth <= 0 || surfaceHeight <= 0) return;
        boolean paged = isPagedScroll();
        int source = paged && pendingFrames > 0 ? 1
                : (WidgetPlacementTracker.currentPage >= 0 && WidgetPlacementTracker.pageWidth > 0) ? 2 : 0;
        if (!isPreview() && prefs.getInt("parallax_source", -1) != source) {
            prefs.edit().putInt("parallax_source", source).apply();
            WidgetPlacementTracker.scheduleRefresh(context.getApplicationContext());
        }
        float x = paged ? -offset * pendingFrames : -(pendingFrames / 2.0f);
        Canvas canvas;
        try {
            canvas = h.lockCanvas();
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "Wallpaper surface not ready", e);
            return;
        }
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.BLACK);
            Bitmap photo = wallpaperBitmap;
            if (photo != null && !photo.isRecycled()) {
                canvas.drawBitmap(photo, x, 0f, photoPaint);
            }
        } finally {
            h.unlockCanvasAndPost(canvas);
        }
        currentOffset = x;
        frameCounter++;
    }

    /**
     * Starts a photo decode when the photo must be loaded again, else redraws. Without a photo the
     * wallpaper is black. Placements have nothing to rebuild here, so rebuildNeeded is cleared.
     */
    public void maybeRender() {
        if (destroyed || rendering || decodeHandler == null || surfaceWidth <= 0 || surfaceHeight <= 0) return;
        rebuildNeeded = false;
        if (needsReload) {
            needsReload = false;
            String path = photoPath();
            if (path != null) {
                rendering = true;
                // The same range WallpaperBlurHelper crops the widgets' glass from.
                int range = prefs.getBoolean("scroll_enabled", true) ? Math.round(surfaceWidth * 0.45f) : 0;
                decodeHandler.post(new WallpaperDecodeTask(this, range, path, surfaceHeight, surfaceWidth));
                return;
            }
            Bitmap old = wallpaperBitmap;
            wallpaperBitmap = null;
            pendingFrames = 0;
            if (old != null && !old.isRecycled()) old.recycle();
        }
        requestFrame();
    }

    /** The glass photo's file: the one "photo_uri" names, else the one the glass wallpaper screen writes. */
    private String photoPath() {
        String uri = prefs.getString("photo_uri", null);
        if (uri != null) {
            Uri parsed = Uri.parse(uri);
            if ("file".equals(parsed.getScheme()) && parsed.getPath() != null) return parsed.getPath();
        }
        File file = CaptureFiles.getCaptureFile(context);
        return file.exists() ? file.getPath() : null;
    }

    /** A decoded photo has replaced the old one. */
    public void onWallpaperLoaded() {
        frameGeneration++;
        Bitmap photo = wallpaperBitmap;
        if (photo != null) {
            Log.d(TAG, "Photo loaded: " + photo.getWidth() + "x" + photo.getHeight() + ", offset range " + pendingFrames + " px");
        }
    }

    /** Scales bitmap to cover width x height and cuts the middle; the bitmap itself when it fits. */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int width, int height) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw == width && bh == height) return bitmap;
        float scale = Math.max((float) width / bw, (float) height / bh);
        float scaledW = bw * scale;
        float scaledH = bh * scale;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate((width - scaledW) / 2f, (height - scaledH) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Reloads and redraws once the current burst of preference changes has been handled. */
    public void scheduleDisplayRefresh() {
        mainHandler.removeCallbacks(displayRefresh);
        mainHandler.post(displayRefresh);
    }

    /** Draws three frames, one a display frame apart (the dock settings changed). */
    public void restartFrames() {
        mainHandler.removeCallbacks(frameLoop);
        framesLeft = 3;
        mainHandler.post(frameLoop);
    }

    /** The display's frame period; power saving caps it at 30 frames a second. */
    public void refreshFrameRate() {
        float rate = 60f;
        DisplayManager displays = (DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displays != null ? displays.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display != null && display.getRefreshRate() > 1f) rate = display.getRefreshRate();
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        if (power != null && power.isPowerSaveMode()) rate = Math.min(rate, 30f);
        framePeriod = 1f / rate;
    }

    /** The dock follows blurConfig: a dock turned off is dropped. */
    public void updateBlurRect() {
        needsRedraw = false;
        if (blurCache != null && (blurConfig == null || !blurConfig.enabled)) {
            blurCache.release();
            blurCache = null;
        }
        requestFrame();
    }

    // --- keyguard ----------------------------------------------------------------------------------

    /** Reads whether the keyguard is up and redraws when that changed. */
    public void checkKeyguard() {
        KeyguardManager keyguard = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null) return;
        boolean locked = keyguard.isKeyguardLocked();
        if (locked != keyguardLocked) {
            keyguardLocked = locked;
            requestFrame();
        }
    }

    /** The keyguard's state lags the screen turning on: check now, five times quickly, three slowly. */
    public void scheduleKeyguardCheck() {
        keyguardCheckBudget = 5;
        keyguardRetryBudget = 3;
        mainHandler.removeCallbacks(keyguardPoll);
        mainHandler.post(keyguardPoll);
    }

    // --- offsets -----------------------------------------------------------------------------------

    /** Whether the launcher reports page offsets (a step between 0 and 1: two pages or more). */
    public boolean isPagedScroll() {
        return offsetStep > 0f && offsetStep < 1f;
    }

    /** Whether the launcher's scroll position is known (from the accessibility service). */
    public boolean isScrollActive() {
        return WidgetPlacementTracker.currentPage >= 0 && WidgetPlacementTracker.pageWidth > 0;
    }

    /** Whether the launcher's own scroll reports carry its motion. */
    public boolean isScrollOrOffsetDriven() {
        return WidgetPlacementTracker.launcherNarrates && isScrollActive();
    }

    /** The offset one frame ahead while the launcher moves it; else the offset. */
    public float predictedOffset() {
        if (!hasOffsetVelocity || SystemClock.uptimeMillis() - lastOffsetTime > 100L) return offset;
        return Math.max(0f, Math.min(1f, offset + offsetVelocity * framePeriod));
    }

    /**
     * Carries the offset on with its last velocity, slowing down, once the launcher stops
     * reporting; returns whether it still moves.
     */
    public boolean advanceScroll(long frameTimeNanos) {
        long last = lastFrameNanos;
        lastFrameNanos = frameTimeNanos;
        if (!hasOffsetVelocity) return false;
        if (last == 0L || SystemClock.uptimeMillis() - lastOffsetTime <= 100L) return true;
        float dt = (frameTimeNanos - last) / 1_000_000_000f;
        offset = Math.max(0f, Math.min(1f, offset + offsetVelocity * dt));
        offsetVelocity *= (float) Math.pow(0.02, dt);
        if (Math.abs(offsetVelocity) < 0.01f || offset == 0f || offset == 1f) {
            offsetVelocity = 0f;
            hasOffsetVelocity = false;
        }
        return hasOffsetVelocity;
    }

    /**
     * Moves every widget offset saved under another page step to the same page under the current
     * step ("widget_offsetbasis_" holds the step each was saved with).
     */
    public void migrateOffsetBasis() {
        float step = offsetStep;
        if (step <= 0f) return;
        Context app = context.getApplicationContext();
        SharedPreferences store = WidgetPlacementTracker.getPrefs(app);
        SharedPreferences.Editor editor = null;
        for (int widgetId : WidgetPlacementTracker.getWidgetIds(app)) {
            float basis = store.getFloat("widget_offsetbasis_" + widgetId, 0f);
            float saved = store.getFloat("widget_offset_" + widgetId, -1f);
            if (basis <= 0f || saved < 0f || Float.compare(basis, step) == 0) continue;
            float moved = Math.min(1f, Math.round(saved / basis) * step);
            if (editor == null) editor = store.edit();
            editor.putFloat("widget_offset_" + widgetId, moved).putFloat("widget_offsetbasis_" + widgetId, step);
        }
        if (editor != null) editor.apply();
    }

    // --- panel placement ---------------------------------------------------------------------------

    /**
     * The horizontal shift of a widget's panel: with paged offsets, whole pages between the page
     * it is stamped on (its scale) and the offset; otherwise the measured shift seeded for it, or
     * the launcher scroll between its stamp (windowX) and now. NaN when neither is known.
     */
    public float resolveWidgetShift(GlassLayer widget) {
        if (isPagedScroll()) {
            if (widget.scale < 0f) return Float.NaN;
            return (WidgetPlacementTracker.roundToStep(widget.scale, offsetStep) - predictedOffset())
                    / offsetStep * surfaceWidth;
        }
        Float anchor = anchors.get(widget.windowY);
        if (anchor != null) return anchor;
        int scroll = WidgetPlacementTracker.currentPage;
        if (widget.windowX >= 0 && scroll >= 0) return widget.windowX - scroll;
        return Float.NaN;
    }

    /** Keeps a measured shift for a panel whose host does not move. */
    public void seedPlacement(GlassLayer widget, float shift) {
        anchors.put(widget.windowY, shift);
    }

    /** Logs where a panel was placed and why, once per change. */
    public void logPlacement(GlassLayer widget, String source, float shift) {
        Float previous = lastPlacements.put(widget.windowY, shift);
        if (previous == null || Math.abs(previous - shift) >= 1f) {
            Log.d(TAG, "Widget " + widget.windowY + " placed by " + source + " at " + Math.round(shift) + " px");
        }
    }

    /** Holds the panels shown now in place (a widget is being dragged). */
    public void freezePlacement(String reason) {
        frozenPlacement = new HashSet<>(visibleWidgets);
        freezeTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "Placement frozen: " + reason);
    }

    public void thawPlacement(String reason) {
        if (frozenPlacement == null) return;
        frozenPlacement = null;
        Log.d(TAG, "Placement thawed: " + reason);
        requestFrame();
    }

    /** Gives the placement parks more silent re-verifications over the next two minutes. */
    public void extendHold(int parks) {
        long now = SystemClock.elapsedRealtime();
        touchPhase = Math.max(touchPhase, parks);
        placementHoldUntil = Math.max(placementHoldUntil, now + 120_000L);
        idleSince = now;
    }

    /** Starts the 20 s in which withheld panels stay hidden, at the page shown now. */
    public void settleCountdown() {
        flingVelocity = offset;
        flinging = WidgetPlacementTracker.currentPage;
        lastFlingTime = SystemClock.elapsedRealtime();
    }

    /**
     * Whether a re-measure for this reason is due: only when the scan before saw the same reason
     * (two scans agree) within a minute.
     */
    public boolean shouldRefreshFor(long now, String key) {
        boolean repeated = key.equals(lastRefreshKey) && now - lastRefreshKeyTime <= 60_000L;
        lastRefreshKey = key;
        lastRefreshKeyTime = now;
        return repeated;
    }

    /**
     * Whether a host view the accessibility service saw is this panel's widget: labels agree (or
     * either is blank) and the rects agree within a tenth of the panel's size (at least 24 px).
     */
    public static boolean matchesWidgetBounds(Rect host, String hostLabel, PanelInfo panel) {
        if (hostLabel != null && !hostLabel.isEmpty() && panel.label != null && !panel.label.isEmpty()
                && !hostLabel.equalsIgnoreCase(panel.label)) {
            return false;
        }
        int toleranceX = Math.max(24, panel.width / 10);
        int toleranceY = Math.max(24, panel.height / 10);
        return Math.abs(host.left - panel.left) <= toleranceX
                && Math.abs(host.width() - panel.width) <= toleranceX
                && Math.abs(host.top - panel.top) <= toleranceY
                && Math.abs(host.height() - panel.height) <= toleranceY;
    }

    /**
     * Whether the panel is stamped on the page shown: with offsets (settled), its offset within
     * half a page of the shown one; otherwise its launcher scroll within half a page width.
     */
    public static boolean isSamePlacement(PanelInfo panel, float offset, float pageSpan, boolean settled,
                                          int scrollPx, int pageWidth) {
        if (settled) {
            return panel.stampOffset >= 0f && pageSpan > 0f
                    && Math.abs(WidgetPlacementTracker.roundToStep(panel.stampOffset, pageSpan)
                    - WidgetPlacementTracker.roundToStep(offset, pageSpan)) < pageSpan / 2f;
        }
        return panel.stampScroll >= 0 && scrollPx >= 0 && pageWidth > 0
                && Math.abs(panel.stampScroll - scrollPx) < pageWidth / 2f;
    }
}
