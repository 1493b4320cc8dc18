package com.renroza.liquidglass.widgets.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.CaptureDebt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActionRunnable;
import unnamed.AndroidApiCompat;
import unnamed.BitmapCallback;
import unnamed.BoundedLabel;
import unnamed.DatabaseChanges;
import unnamed.DispatchRunnable;
import unnamed.DockControls;
import unnamed.DockLiveOverlay;
import unnamed.FirstWidgetCoach;
import unnamed.LongHolder;
import unnamed.RefreshTask;
import unnamed.RoundIconJobRunnable;
import unnamed.ScreenshotCallback;
import unnamed.ServiceTaskRunnable;
import unnamed.StackedWidgetNodeCheck;
import unnamed.StringFormatter;
import unnamed.TitledToggle;
import unnamed.WallpaperColorsListener;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetPlacementTracker;
import unnamed.WidgetRelocator;

public class GlassAccessibilityService extends AccessibilityService {
    private static final String TAG = "GlassA11yService";

    private static final String SCROLL_TAG = "GlassScroll";

    private static final String HOME_PACKAGE = "com.renroza.liquidglass.widgets";

    /**
     * Set true by collectSightingsNow after any host node has been refreshed, and set false by
     * resolveLauncherPackage when the home app switches. It is volatile so writes from one thread
     * are seen by readers on others.
     */
    public static volatile boolean sightingsFresh;

    public static volatile float cachedDensity;

    /**
     * Set in onServiceConnected and cleared in onDestroy. The static helpers copy it to a local
     * once and return an empty or default result when it is null.
     */
    public static GlassAccessibilityService instance;

    /**
     * View-id endings that hasEditModeFrame looks for. Matching uses endsWith, so any package
     * prefix before :id/ qualifies.
     */
    public static final String[] HOST_ID_SUFFIXES = {
            ":id/drop_target_bar",
            ":id/widget_resize_frame"};

    /**
     * collectSightingsNow swaps in a newly built array rather than editing the old one, so a
     * reader that took the reference keeps a consistent set; it starts empty.
     */
    public static volatile android.graphics.Rect[] hostRects = new android.graphics.Rect[0];

    /**
     * Zero-based page last given to setCurrentPage. Integer.MIN_VALUE means no page is known yet,
     * so the first real page is treated as a change.
     */
    public int currentPage = Integer.MIN_VALUE;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public final DispatchRunnable dispatchTask = new DispatchRunnable(11, this);

    /**
     * Cached package of the default home activity, with the uptime of its last lookup in
     * launcherLookupTime; resolveLauncherPackage maintains both.
     */
    public String launcherPackage;

    public long launcherLookupTime;

    /**
     * Minimum age of the last lookup before a disagreeing candidate package triggers a fresh
     * lookup.
     */
    private static final long LAUNCHER_RECHECK_MS = 5000;

    /**
     * Only a real change wakes the tracker. Under lock it resets the back-off to 60 ms, stamps
     * lastChangeTime, and bumps changeCount so that waitForChange's version check fails. It then
     * notifies the waiters. While no tracking thread is running, the page is only stored, with no
     * wake-up.
     */
    public final void setCurrentPage(int page) {
        synchronized (lock) {
            if (currentPage != page) {
                currentPage = page;
                if (trackRunning) {
                    backoff.value = BACKOFF_MIN_MS;
                    lastChangeTime = SystemClock.uptimeMillis();
                    changeCount++;
                    lock.notifyAll();
                }
            }
        }
    }

    public volatile long lastCaptureWake;

    /**
     * Monitor guarding currentPage, backoff, changeCount and lastChangeTime. waitForChange sleeps
     * on it, and setCurrentPage and kickTrack call notifyAll on it.
     */
    public final Object lock = new Object();

    /**
     * Current wait step in milliseconds for waitForChange, kept in a mutable holder and read or
     * written under lock; the constructor seeds it with BACKOFF_MIN_MS.
     */
    public final LongHolder backoff;

    public GlassAccessibilityService() {
        LongHolder holder = new LongHolder();
        holder.value = BACKOFF_MIN_MS;
        backoff = holder;
    }

    /**
     * Quiet period measured from the idleSince passed to waitForChange. Once 1800 ms have gone by,
     * waitForChange stops waiting and returns at once.
     */
    private static final long IDLE_QUIET_MS = 1800;

    /**
     * Starting wait step, restored on each wake-up.
     */
    private static final long BACKOFF_MIN_MS = 60;

    // Below this the backoff keeps doubling; above it jumps straight to the maximum.
    private static final long BACKOFF_DOUBLING_LIMIT_MS = 120;

    /**
     * Cap on the wait step. Starting at 60, the steps run 60, 120, 240, 240 and so on: 120 still
     * doubles, but anything above it goes straight to the cap.
     */
    private static final long BACKOFF_MAX_MS = 240;

    /**
     * Version counter bumped on each wake-up. A caller passes the value it last saw to
     * waitForChange, and any difference makes the wait return immediately.
     */
    public long changeCount;

    public long lastChangeTime;

    /**
     * Set by kickTrack when it starts the tracking thread. While it is true, setCurrentPage wakes
     * that thread on page changes, and later kickTrack calls only nudge it.
     */
    public volatile boolean trackRunning;

    public Thread widgetThread;

    /**
     * Handler on the GlassRearrangeScan thread created in onServiceConnected. It runs
     * launcher-event scans, rejectedScrollTask and indicatorTask. onDestroy sets it to null, which
     * is why users copy it to a local and check it first.
     */
    public Handler handler;

    public HandlerThread rearrangeThread;

    /**
     * On first use this starts the GlassWidgetTrack thread at one above normal priority. Later
     * calls only wake a running thread, and only when forceRecheck is set. Synchronizing on the
     * service makes the check and start atomic, so two racing callers cannot start two threads.
     * The first start bumps changeCount and resets the back-off before the thread exists.
     */
    public final void kickTrack(boolean forceRecheck) {
        synchronized (this) {
            if (!trackRunning) {
                synchronized (lock) {
                    backoff.value = BACKOFF_MIN_MS;
                    lastChangeTime = SystemClock.uptimeMillis();
                    changeCount++;
                    lock.notifyAll();
                }
                // On Android 13 (TIRAMISU) and later, a compat call is tried before the thread
                // starts; any exception from it is ignored, so the thread starts either way.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        AndroidApiCompat.disableServiceCache(this);
                    } catch (Exception ignored) {
                    }
                }
                trackRunning = true;
                widgetThread = new Thread(new ServiceTaskRunnable(this, 0), "GlassWidgetTrack");
                widgetThread.setPriority(Thread.NORM_PRIORITY + 1);
                widgetThread.start();
                return;
            }
            if (forceRecheck) {
                synchronized (lock) {
                    backoff.value = BACKOFF_MIN_MS;
                    lastChangeTime = SystemClock.uptimeMillis();
                    changeCount++;
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Maximum recursion depth for the host-view searches; nodes below it are ignored.
     */
    private static final int HOST_DEPTH_LIMIT = 30;

    /**
     * Depth-first search for the first AppWidgetHostView whose screen bounds contain (x, y),
     * skipping hosts whose view id mentions qsb. A node is tested before its children, and each
     * child is recycled after its subtree has been searched. Errors reading a node are swallowed,
     * so the walk still goes on to that node's children.
     */
    @androidx.annotation.Nullable
    public static android.graphics.Rect hostRectAtPoint(
            android.view.accessibility.AccessibilityNodeInfo node, int x, int y, int depth) {
        if (depth > HOST_DEPTH_LIMIT)
            return null;
        try {
            CharSequence cls = node.getClassName();
            if (cls != null && cls.toString().contains("AppWidgetHostView")) {
                android.graphics.Rect r = new android.graphics.Rect();
                node.getBoundsInScreen(r);
                if (r.contains(x, y)) {
                    CharSequence viewId = node.getViewIdResourceName();
                    if (viewId == null || !viewId.toString().contains("qsb"))
                        return r;
                }
            }
        } catch (Exception ignored) {
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            android.view.accessibility.AccessibilityNodeInfo child = null;
            try {
                child = node.getChild(i);
            } catch (Exception ignored) {
            }
            if (child != null) {
                android.graphics.Rect hit = hostRectAtPoint(child, x, y, depth + 1);
                child.recycle();
                if (hit != null)
                    return hit;
            }
        }
        return null;
    }

    /**
     * Returns the screen bounds of the node itself or of the first descendant, within 20 levels,
     * whose view id ends in :id/background_image. A zero-sized match returns null for that
     * subtree, and the caller's loop moves on to the next sibling. Each child is recycled in
     * finally, including after a match.
     */
    @androidx.annotation.Nullable
    public static android.graphics.Rect findBackgroundBounds(
            android.view.accessibility.AccessibilityNodeInfo node, int depth) {
        if (depth > 20)
            return null;
        CharSequence viewId = node.getViewIdResourceName();
        if (viewId != null && viewId.toString().endsWith(":id/background_image")) {
            android.graphics.Rect bounds = new android.graphics.Rect();
            node.getBoundsInScreen(bounds);
            return (bounds.width() > 0 && bounds.height() > 0) ? bounds : null;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            android.view.accessibility.AccessibilityNodeInfo child = node.getChild(i);
            if (child == null)
                continue;
            try {
                android.graphics.Rect found = findBackgroundBounds(child, depth + 1);
                if (found != null)
                    return found;
            } finally {
                child.recycle();
            }
        }
        return null;
    }

    /** True when the subtree shows the launcher's drop target bar or widget resize frame. */
    public static boolean hasEditModeFrame(AccessibilityNodeInfo node, int depth) {
        // Only eight levels below the given node are searched, so a frame nested deeper is not
        // reported.
        if (depth > 8)
            return false;
        try {
            String viewId = node.getViewIdResourceName();
            if (viewId != null) {
                for (String suffix : HOST_ID_SUFFIXES) {
                    if (viewId.endsWith(suffix))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = null;
            try {
                child = node.getChild(i);
            } catch (Exception ignored) {
            }
            if (child != null) {
                boolean found = hasEditModeFrame(child, depth + 1);
                child.recycle();
                if (found)
                    return true;
            }
        }
        return false;
    }

    /**
     * onServiceConnected forces the service's notification timeout to this value, so events of the
     * same type are delivered without a batching delay.
     */
    private static final long NOTIFICATION_TIMEOUT_MS = 0;

    // Accessibility flag bit that requests motion events.
    private static final int FLAG_MOTION_EVENTS = 0x4000;

    /**
     * Uptime of the previous launcher scroll event. A gap of more than 500 ms makes the next event
     * count as the first of a burst in the scroll log.
     */
    public long lastScrollTime;

    /**
     * Non-null only on the manufacturer and brand names checked in onServiceConnected. When it is
     * set, scroll events are copied and handled on its thread, and onPageChanged is told so. It is
     * volatile because onAccessibilityEvent and handleScrollEvent read it while onDestroy clears
     * it.
     */
    public volatile Handler scrollHandler;

    public HandlerThread scrollThread;

    /**
     * Offset of the previous scroll event; -1 means no scroll has been seen yet.
     */
    public int lastScrollX = -1;

    /**
     * Minimum spacing that captureScreenshot keeps between two screenshots.
     */
    private static final long ATTACH_GRACE_MS = 350;

    /**
     * Starts at minus the grace period, so a first request at any uptime of zero or more computes
     * a wait of 0 or less and fires immediately.
     */
    public long lastScreenshotTime = -ATTACH_GRACE_MS;

    /**
     * Finds the host view of a widget whose saved cell is known. It probes five points inside that
     * cell and returns the first host that passes every check: larger than 40 px each way,
     * covering at least a quarter of the expected cell's area, and within 0.6 to 1.6 times the
     * size the widget's options report. It returns null when no probe qualifies.
     */
    public static Rect findWidgetCellRect(Context context, int widgetId, int cellX, int cellY, int cellWidth, int cellHeight) {
        // The inset keeps the corner probes inside the cell and is at least 8 px. For a 300×200
        // cell at (100, 400), the inset is max(8, 200 / 6 = 33) = 33. The probes are then (133,
        // 433), (175, 450), (250, 500), (133, 567) and (367, 433).
        int inset = Math.max(8, Math.min(cellWidth, cellHeight) / 6);
        int[][] probes = new int[5][];
        probes[0] = new int[]{cellX + inset, cellY + inset};
        probes[1] = new int[]{(cellWidth / 4) + cellX, (cellHeight / 4) + cellY};
        probes[2] = new int[]{(cellWidth / 2) + cellX, (cellHeight / 2) + cellY};
        probes[3] = new int[]{cellX + inset, (cellY + cellHeight) - inset};
        probes[4] = new int[]{(cellX + cellWidth) - inset, cellY + inset};
        Rect expected = new Rect(cellX, cellY, cellX + cellWidth, cellY + cellHeight);
        for (int[] probe : probes) {
            Rect found = hostViewRectAt(probe[0], probe[1]);
            if (found == null || found.width() <= 40 || found.height() <= 40) {
                continue;
            }
            // Rect.intersect changes its receiver, so a copy is trimmed to the part inside the
            // expected cell, while found stays whole for the size check and the return value.
            Rect inbound = new Rect(found);
            if (!inbound.intersect(expected)) {
                Log.d(TAG, "resize probe at " + probe[0] + "," + probe[1] + " found " + found.toShortString() + " which does not overlap " + expected.toShortString() + " — not widget " + widgetId);
                continue;
            }
            long expectedArea = ((long) expected.width()) * ((long) expected.height());
            if (expectedArea > 0) {
                // Percentage of the expected cell that the host covers; long arithmetic keeps
                // large areas from overflowing. Example: a 300×200 cell with a 150×100 overlap
                // gives 15000 × 100 / 60000 = 25, which just passes.
                long overlap = (((long) inbound.width()) * ((long) inbound.height()) * 100) / expectedArea;
                if (overlap < 25) {
                    Log.d(TAG, "resize probe at " + probe[0] + "," + probe[1] + " found " + found.toShortString() + " overlapping only " + overlap + "% of " + expected.toShortString() + " — not widget " + widgetId);
                    continue;
                }
            }
            // When the options are missing, report a non-positive size, or reading them throws,
            // the host is accepted on the earlier checks alone.
            boolean sized;
            try {
                BaseBundle opts = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
                if (opts == null) {
                    sized = true;
                } else {
                    // Orientation 1 is portrait. In portrait the options' minimum width and
                    // maximum height describe the host; in landscape the maximum width and minimum
                    // height do. These values are in dp and are scaled by density below.
                    boolean portrait = context.getResources().getConfiguration().orientation == 1;
                    int optW = portrait ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                    int optH = portrait ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) : opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                    if (optW > 0 && optH > 0) {
                        float density = context.getResources().getDisplayMetrics().density;
                        // Example: options of 110×80 dp at density 2.75 expect about 303×220 px. A
                        // found host of 300×200 gives ratios 0.99 and 0.91, both inside the open
                        // range 0.6 to 1.6, so it is accepted.
                        float wRatio = ((float) found.width()) / (((float) optW) * density);
                        float hRatio = ((float) found.height()) / (((float) optH) * density);
                        sized = wRatio > 0.6f && wRatio < 1.6f && hRatio > 0.6f && hRatio < 1.6f;
                        if (!sized) {
                            Log.d(TAG, "resize probe rejected " + found.width() + "x" + found.height() + " for " + widgetId + " (options say ~" + Math.round(((float) optW) * density) + "x" + Math.round(((float) optH) * density) + ")");
                        }
                    } else {
                        sized = true;
                    }
                }
            } catch (Exception e) {
                sized = true;
            }
            if (sized) {
                WidgetHelper.logDebug(new StringBuilder("resize probe at ").append(probe[0]).append(",").append(probe[1])
                        .append(" -> cell ").append(found.toShortString()).append(" for widget "), widgetId,
                        "GlassA11yService");
                return found;
            }
        }
        return null;
    }

    /**
     * Takes a screenshot of the default display and hands the result to callback through a
     * ScreenshotCallback, but only from the main thread with no dock editor open. An off-main call
     * is reposted to the main thread. An open dock is closed and the request is posted again 50 ms
     * later. A request less than 350 ms after the previous one is delayed by the remaining gap.
     * Each deferral posts a RoundIconJobRunnable with its own mode number and the same callback
     * and awaitingRetry.
     */
    public final void captureScreenshot(final BitmapCallback callback, final boolean awaitingRetry) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new RoundIconJobRunnable(this, callback, awaitingRetry, 0));
        } else if (DockControls.activeEditor != null) {
            DockControls.closeDock("widget_screen_capture", false);
            mainHandler.postDelayed(new RoundIconJobRunnable(this, callback, awaitingRetry, 1), 50);
        } else {
            long now = SystemClock.uptimeMillis();
            // Example: a previous capture at 1000 ms uptime and a request at 1200 ms give wait =
            // 350 − (1200 − 1000) = 150, so the request is posted 150 ms later.
            long wait = ATTACH_GRACE_MS - (now - lastScreenshotTime);
            if (wait > 0) {
                mainHandler.postDelayed(new RoundIconJobRunnable(this, callback, awaitingRetry, 2), wait);
                return;
            }
            // The stamp is set before takeScreenshot, so a request arriving before this
            // screenshot's result is delivered is throttled as well.
            lastScreenshotTime = now;
            // takeScreenshot is the accessibility screenshot call, which needs API 30 or later;
            // its result is delivered on the main executor.
            takeScreenshot(Display.DEFAULT_DISPLAY, getMainExecutor(),
                    new ScreenshotCallback(this, callback, awaitingRetry));
        }
    }

    /**
     * Looks for the home app's page-indicator node in the active window root and in every window
     * root. A cheap id lookup runs first in each root, using the root's own package id and then
     * two fixed launcher ids. Only when every lookup fails does the slower content-description
     * walk in findIndicatorNodeIn run over the same roots. Errors while gathering roots, or while
     * searching one root, are ignored.
     */
    @androidx.annotation.Nullable
    public final android.view.accessibility.AccessibilityNodeInfo findWorkspaceIndicator() {
        java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> roots = new java.util.ArrayList<>();
        try {
            android.view.accessibility.AccessibilityNodeInfo active = getRootInActiveWindow();
            if (active != null)
                roots.add(active);
            java.util.List<android.view.accessibility.AccessibilityWindowInfo> windows = getWindows();
            for (android.view.accessibility.AccessibilityWindowInfo window : windows) {
                if (window == null)
                    continue;
                android.view.accessibility.AccessibilityNodeInfo root = window.getRoot();
                if (root != null)
                    roots.add(root);
            }
        } catch (Throwable ignored) {
        }
        if (roots.isEmpty()) {
            Log.d(TAG, "indicator: no window roots visible");
            return null;
        }
        for (android.view.accessibility.AccessibilityNodeInfo root : roots) {
            try {
                String pkg = root.getPackageName() != null ? root.getPackageName().toString() : null;
                java.util.ArrayList<String> ids = new java.util.ArrayList<>();
                if (pkg != null)
                    ids.add(pkg + ":id/workspace_indicator");
                ids.add("com.android.launcher3:id/workspace_indicator");
                ids.add("com.bbk.launcher2:id/workspace_indicator");
                for (String id : ids) {
                    java.util.List<android.view.accessibility.AccessibilityNodeInfo> matches = root.findAccessibilityNodeInfosByViewId(id);
                    if (matches != null && !matches.isEmpty())
                        return matches.get(0);
                }
            } catch (Throwable ignored) {
            }
        }
        for (android.view.accessibility.AccessibilityNodeInfo root : roots) {
            android.view.accessibility.AccessibilityNodeInfo found = findIndicatorNodeIn(root, 0);
            if (found != null)
                return found;
        }
        Log.d(TAG, "indicator: not found in " + roots.size() + " window(s)");
        return null;
    }

    /**
     * Highest page count that parsePageIndicator accepts.
     */
    private static final int INDICATOR_PARSE_MAX = 64;

    /** Reads "page X of Y" style text into {X, Y}; null unless exactly two plausible numbers are present. */
    @androidx.annotation.Nullable
    public static int[] parsePageIndicator(@androidx.annotation.Nullable String desc) {
        if (desc == null)
            return null;
        Matcher m = Pattern.compile("\\d+").matcher(desc);
        int first = -1;
        int last = -1;
        int numbers = 0;
        while (m.find()) {
            try {
                // Each match overwrites last, so after the loop first holds the earliest number
                // and last the final one.
                last = Integer.parseInt(m.group());
            } catch (NumberFormatException overflow) {
                return null;
            }
            if (first < 0)
                first = last;
            numbers++;
        }
        // Examples: "Page 2 of 5" gives {2, 5}. "Page 5 of 2", "Page 0 of 3", "1 of 65", text with
        // one or with three numbers, and a digit run too long for an int all give null.
        if (numbers != 2 || first < 1 || last < first || last > INDICATOR_PARSE_MAX)
            return null;
        return new int[] { first, last };
    }

    /** Opaque colour close to pure magenta. */
    public static boolean isOpaqueMagenta(int color) {
        // Alpha must be at least 180 of 255. Then red and blue must each be within 50 of 255, and
        // green within 50 of 0. Example: 0xFFF010E0 passes with red 240, green 16 and blue 224,
        // while 0x80FF00FF fails on alpha.
        if ((color >> 24 & 0xff) < 180)
            return false;
        return Math.abs((color >> 16 & 0xff) - 255) <= 50
                && Math.abs(color >> 8 & 0xff) <= 50
                && Math.abs((color & 0xff) - 255) <= 50;
    }

    /**
     * elapsedRealtime of the last indicatorTask post. onAccessibilityEvent drops polls that come
     * closer than INDICATOR_POLL_MIN_MS after it.
     */
    public long lastIndicatorPoll;

    private static final long INDICATOR_POLL_MIN_MS = 350;

    public boolean pendingRecheck;

    /**
     * Delay before delayedTask runs after a window-state change. Each new state change pushes the
     * task back by this amount.
     */
    private static final long NOTIFICATION_RECYCLE_MS = 1500;

    public final Handler delayedHandler = new Handler(Looper.getMainLooper());

    /**
     * One debounced task shared by window-state changes and accepted scrolls. removeCallbacks runs
     * before each post, so at most one run is pending at a time.
     */
    public final ServiceTaskRunnable delayedTask = new ServiceTaskRunnable(this, 2);

    private static final long FIRST_SCROLL_SETTLE_MS = 1500;

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // Any content left in the StackWidgetGlass preferences is wiped, and the placement tracker
        // is then initialized from preferences. When the file is already empty, neither step runs.
        android.content.SharedPreferences prefs = getSharedPreferences("StackWidgetGlass", MODE_PRIVATE);
        if (!prefs.getAll().isEmpty()) {
            prefs.edit().clear().apply();
            WidgetPlacementTracker.initFromPrefs(getApplicationContext());
        }
        Log.d(TAG, "Service connected");
        try {
            android.accessibilityservice.AccessibilityServiceInfo info = getServiceInfo();
            if (info != null) {
                int sdk = android.os.Build.VERSION.SDK_INT;
                boolean declaredKeyFlags = true;
                // On API 34 and later, either the motion-event flag bit or any non-zero
                // motion-event source counts as a setting that must be stripped.
                if (sdk >= 34 && ((info.flags & FLAG_MOTION_EVENTS) != 0
                        || info.getMotionEventSources() != 0)) {
                    declaredKeyFlags = false;
                }
                int needed = android.view.accessibility.AccessibilityEvent.TYPE_VIEW_SCROLLED
                        | android.view.accessibility.AccessibilityEvent.TYPE_WINDOWS_CHANGED
                        | android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                        | android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                // The service info is rewritten only when something is off: one of the four event
                // types is missing, the notification timeout is not zero, the
                // include-not-important-views flag is absent (without it, layout-only nodes such
                // as widget hosts are left out of the tree), or motion events are requested.
                // Existing bits are kept and the needed ones are OR-ed in. The applied result is
                // read back and logged.
                if ((info.eventTypes & needed) != needed
                        || info.notificationTimeout != NOTIFICATION_TIMEOUT_MS
                        || (info.flags & android.accessibilityservice.AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS) == 0
                        || !declaredKeyFlags) {
                    int i = android.accessibilityservice.AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
                    info.flags |= i;
                    if (sdk >= 34) {
                        info.flags &= ~FLAG_MOTION_EVENTS;
                        info.setMotionEventSources(0);
                    }
                    info.eventTypes |= needed;
                    info.notificationTimeout = NOTIFICATION_TIMEOUT_MS;
                    setServiceInfo(info);
                    android.accessibilityservice.AccessibilityServiceInfo after = getServiceInfo();
                    Log.w(TAG, "service info applied: eventTypes=0x" + Integer
                            .toHexString(after != null ? after.eventTypes : 0)
                            + " flags=0x" + Integer
                            .toHexString(after != null ? after.flags : 0)
                            + " motionSources=0x" + Integer
                            .toHexString(after != null && sdk >= 34 ? after.getMotionEventSources() : 0)
                            + " wantedFlag=0x" + Integer
                            .toHexString(FLAG_MOTION_EVENTS));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "ensureEventTypes failed", e);
        }
        // A RefreshTask runs on the main thread 1.5 s after connecting, and the placement tracker
        // schedules its own refresh.
        new Handler(Looper.getMainLooper()).postDelayed(new RefreshTask(14), 1500);
        WidgetPlacementTracker.scheduleRefresh(getApplicationContext());
        // Launcher-event scans, rejected-scroll handling and indicator polls run on this
        // background thread instead of the main thread that delivers events.
        rearrangeThread = new HandlerThread("GlassRearrangeScan");
        rearrangeThread.start();
        handler = new Handler(rearrangeThread.getLooper());
        // On a fixed set of manufacturer and brand names, scroll events are handled on a dedicated
        // thread. Any thread left from an earlier connect is quit before the new one starts.
        boolean sourceUnreliable = android.os.Build.MANUFACTURER.equalsIgnoreCase("vivo")
                || android.os.Build.BRAND.equalsIgnoreCase("vivo")
                || android.os.Build.BRAND.equalsIgnoreCase("iQOO");
        if (sourceUnreliable) {
            if (scrollThread != null)
                scrollThread.quitSafely();
            scrollThread = new HandlerThread("GlassScrollSource");
            scrollThread.start();
            scrollHandler = new Handler(scrollThread.getLooper());
        }

        try {
            // The wallpaper-colors listener is called on the main thread. A registration failure
            // is logged and does not abort the connect.
            WallpaperManager manager = WallpaperManager.getInstance(this);
            wallpaperListener = new WallpaperColorsListener(this);
            manager.addOnColorsChangedListener(
                    wallpaperListener, new Handler(Looper.getMainLooper()));
            Log.d(TAG, "Wallpaper colors listener registered");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Failed to register wallpaper listener: "), "GlassA11yService");
        }
    }

    public WallpaperColorsListener wallpaperListener;

    /**
     * Tears down roughly in reverse order of onServiceConnected. It closes the dock editor only if
     * this service owns it, clears scrollHandler before quitting its thread so that new scroll
     * events are handled inline, and cancels a pending indicator poll. It then quits the rearrange
     * thread and drops its handler, unregisters the wallpaper listener and clears the static
     * instance.
     */
    @Override
    public final void onDestroy() {
        DockLiveOverlay dock = DockControls.activeEditor;
        if (dock != null && dock.service == this) {
            DockControls.closeDock("service_destroyed", false);
        }
        scrollHandler = null;
        if (scrollThread != null) {
            scrollThread.quitSafely();
            scrollThread = null;
        }
        Handler h = handler;
        if (h != null) {
            h.removeCallbacks(indicatorTask);
        }
        if (rearrangeThread != null) {
            rearrangeThread.quitSafely();
            rearrangeThread = null;
            handler = null;
        }
        if (wallpaperListener != null) {
            try {
                android.app.WallpaperManager.getInstance(this)
                        .removeOnColorsChangedListener(wallpaperListener);
            } catch (Exception ignored) {
            }
            wallpaperListener = null;
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Returns the cached home-activity package. It resolves the package through the package
     * manager when nothing is cached, or when a non-null candidate disagrees and the last lookup
     * is more than 5 s old. Example: with "a" cached after a lookup at 10000 ms, a candidate "b"
     * at 13000 ms returns "a" untouched, while the same candidate at 15500 ms triggers a fresh
     * lookup. Once something is cached, a null candidate never forces a lookup.
     */
    public final String resolveLauncherPackage(@androidx.annotation.Nullable String candidate) {
        long now = SystemClock.uptimeMillis();
        boolean candidateDisagrees = candidate != null
                && !candidate.equals(launcherPackage)
                && now - launcherLookupTime > LAUNCHER_RECHECK_MS;
        if (launcherPackage == null || candidateDisagrees) {
            try {
                android.content.Intent home = new android.content.Intent(
                        android.content.Intent.ACTION_MAIN).addCategory(
                                android.content.Intent.CATEGORY_HOME);
                ResolveInfo resolved = getPackageManager()
                        .resolveActivity(home, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                if (resolved != null) {
                    ActivityInfo activityInfo = resolved.activityInfo;
                    if (activityInfo != null) {
                        String fresh = activityInfo.packageName;
                        if (!fresh.equals(launcherPackage)) {
                            Log.w(TAG, "launcher package: " + launcherPackage + " -> " + fresh);
                            // A switch between two known home apps, as opposed to the first
                            // discovery, invalidates state learned from the old one: narration is
                            // reset and sightings are marked stale.
                            if (launcherPackage != null) {
                                WidgetPlacementTracker.resetNarration();
                                sightingsFresh = false;
                            }
                        }
                        launcherPackage = fresh;
                    }
                }
                // The lookup time is stamped even when nothing resolves, so a disagreeing
                // candidate is retried at most once every 5 s.
                launcherLookupTime = now;
            } catch (Exception e) {
                Log.w(TAG, "launcherPackage lookup failed", e);
            }
        }
        return launcherPackage;
    }

    /**
     * Depth limit for findSelectedPage's walk below an indicator node.
     */
    private static final int PAGE_INDICATOR_DEPTH = 4;

    /**
     * Depth-first search, at most 12 levels deep, for a node whose content description parses as
     * "page X of Y". When the tracker already knows a page count, Y must equal it, which filters
     * out unrelated "x of y" texts. When no count is known (zero or less), any successful parse is
     * accepted.
     */
    @androidx.annotation.Nullable
    public static android.view.accessibility.AccessibilityNodeInfo findIndicatorNodeIn(
            android.view.accessibility.AccessibilityNodeInfo node, int depth) {
        if (node == null || depth > 12)
            return null;
        try {
            CharSequence desc = node.getContentDescription();
            if (desc != null) {
                int[] parsed = parsePageIndicator(desc.toString());
                if (parsed != null) {
                    int total = parsed[1];
                    int known = WidgetPlacementTracker.pageCount;
                    boolean plausible = known <= 0 || total == known;
                    if (plausible)
                        return node;
                }
            }
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                android.view.accessibility.AccessibilityNodeInfo found = findIndicatorNodeIn(node.getChild(i), depth + 1);
                if (found != null)
                    return found;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Blocks until a change arrives, the current back-off step elapses, or the quiet period since
     * idleSince ends. It returns at once if changeCount already differs from seenVersion, which
     * covers a change that lands between the caller reading the version and entering the wait.
     * Example: with idleSince 1000 ms ago, toIdle is 800, so it waits min(60, 800) = 60 ms and
     * raises the step to 120. From 1800 ms onward it does not wait at all.
     */
    public final void waitForChange(long seenVersion, long idleSince) throws InterruptedException {
        synchronized (lock) {
            if (seenVersion != changeCount)
                return;
            long toIdle = IDLE_QUIET_MS - (SystemClock.uptimeMillis() - idleSince);
            long waitMs;
            if (toIdle <= 0) {
                waitMs = 0;
            } else {
                waitMs = Math.min(backoff.value, toIdle);
                // The step grows only on calls that are still inside the quiet period.
                // setCurrentPage and kickTrack put it back to 60 ms.
                backoff.value = backoff.value <= BACKOFF_DOUBLING_LIMIT_MS
                        ? Math.min(BACKOFF_MAX_MS, backoff.value * 2)
                        : BACKOFF_MAX_MS;
            }
            if (waitMs > 0)
                lock.wait(waitMs);
        }
    }

    /**
     * True when the node, or any descendant within 8 levels, reports this app's package name.
     * collectHostViews uses it to prefer hosts whose contents carry that package. Each child is
     * recycled after its check.
     */
    public static boolean containsOwnPackage(
            android.view.accessibility.AccessibilityNodeInfo node, int depth) {
        if (depth > 8)
            return false;
        try {
            CharSequence pkg = node.getPackageName();
            if (pkg != null && HOME_PACKAGE.equals(pkg.toString()))
                return true;
            for (int i = 0; i < node.getChildCount(); i++) {
                android.view.accessibility.AccessibilityNodeInfo child = null;
                try {
                    child = node.getChild(i);
                } catch (Exception ignored) {
                }
                if (child != null) {
                    boolean found = containsOwnPackage(child, depth + 1);
                    child.recycle();
                    if (found)
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Reads what handleScrollEvent needs from the source node before that node is recycled. It
     * returns TitledToggle(relevant, viewId, className), where relevant is
     * DatabaseChanges.acceptsScroll's verdict on the event's package, view id, offsets and source.
     * The source is recycled in finally, even after the early return. With no source, or when
     * reading it throws, relevance is judged from the offsets alone, and any id or class already
     * read is kept.
     */
    public static TitledToggle snapshotEvent(android.view.accessibility.AccessibilityEvent event) {
        String className = null;
        String viewId = null;
        android.view.accessibility.AccessibilityNodeInfo source = null;
        try {
            source = event.getSource();
            if (source != null) {
                viewId = source.getViewIdResourceName();
                try {
                    CharSequence cls = source.getClassName();
                    className = cls != null ? cls.toString() : null;
                } catch (Exception ignored) {
                    className = null;
                }
                CharSequence p = event.getPackageName();
                String pkg = p != null ? p.toString() : null;
                boolean relevant = DatabaseChanges.acceptsScroll(
                        pkg, viewId, event.getScrollX(), event.getScrollY(),
                        new StackedWidgetNodeCheck(source));
                return new TitledToggle(relevant, viewId, className);
            }
        } catch (Exception ignored) {
        } finally {
            if (source != null) {
                try {
                    source.recycle();
                } catch (Exception ignored) {
                }
            }
        }
        // No usable source node: judge the scroll without one.
        return new TitledToggle(DatabaseChanges.acceptsScroll(null, null, event.getScrollX(), event.getScrollY(), null),
                viewId, className);
    }

    /**
     * Handles one launcher scroll event on the thread onAccessibilityEvent chose. A rejected
     * scroll only re-arms rejectedScrollTask. An accepted scroll marks the page as settled, lets
     * the first real scroll replace the guessed page model, feeds the offset to the placement
     * tracker and the tracking thread, and pushes delayedTask back by 1.5 s.
     */
    public final void handleScrollEvent(android.view.accessibility.AccessibilityEvent event, TitledToggle snap) {
        try {
            int x = event.getScrollX();
            long nowUp = SystemClock.uptimeMillis();
            int page = WidgetPlacementTracker.pageWidth;
            int last = lastScrollX;
            // These flags only shape the log line. Whether the event is handled depends on
            // snap.isEnabled alone. lastScrollX starts at -1, so a first event at x = 0 is
            // tagged zero but never jump. Example: a page of 1080, last 0 and x 2200 is tagged
            // jump.
            boolean rejectZero = x == 0 && last != 0;
            boolean rejectTruncated = last >= 0 && page > 0 && Math.abs(x - last) > page;
            boolean firstInBurst = nowUp - lastScrollTime > 500;
            lastScrollX = x;
            lastScrollTime = nowUp;
            if (rejectZero || rejectTruncated || firstInBurst) {
                Log.i(SCROLL_TAG, (snap.isEnabled ? "ACCEPT" : "reject")
                        + (rejectZero ? " zero" : "") + (rejectTruncated ? " jump" : "") +
                        (firstInBurst ? " first" : "") + " x=" + x + " y=" + event.getScrollY()
                        + " dx=" + event.getScrollDeltaX() + " maxX=" + event.getMaxScrollX()
                        + " from=" + event.getFromIndex() + " to=" + event.getToIndex() +
                        " n=" + event.getItemCount() + " cls=" + event.getClassName() +
                        " src=" + snap.primaryText + "#" + snap.secondaryText + " model="
                        + WidgetPlacementTracker.currentPage);
            }
        } catch (Exception ignored) {
        }
        // Each rejected scroll pushes the task back, so it runs once, 350 ms after a run of
        // rejected scrolls ends. Nothing is scheduled once onDestroy has cleared handler.
        if (!snap.isEnabled) {
            if (handler != null) {
                handler.removeCallbacks(rejectedScrollTask);
                handler.postDelayed(rejectedScrollTask, 350);
            }
        }
        if (!snap.isEnabled)
            return;
        WidgetPlacementTracker.pageSettled = true;
        // The first accepted scroll switches paging from guesses to measured offsets, and the flag
        // is persisted as launcher_scroll_seen when an app context exists. The previous-page
        // record is cleared. A page width locked from a screen-size guess is dropped along with
        // its boundaries and saved value so it can be learned again. A page count read from the
        // indicator is discarded. From then on, readIndicatorOnDemand and startIndicatorTrack
        // return without doing anything.
        if (!WidgetPlacementTracker.scrollSeen) {
            WidgetPlacementTracker.scrollSeen = true;
            Context appContext = WidgetPlacementTracker.appContext;
            if (appContext != null) {
                StringFormatter.putPrefBoolean(appContext,
                        "com.renroza.glass.widgets.GlassWallpaperPrefs", Context.MODE_PRIVATE, "launcher_scroll_seen", true);
            }
            WidgetPlacementTracker.previousPage = -1;
            WidgetPlacementTracker.previousPageChangeMs = 0;
            if (WidgetPlacementTracker.pageWidthLocked) {
                WidgetPlacementTracker.pageWidthLocked = false;
                WidgetPlacementTracker.pageWidth = 0;
                ArrayList boundaries = WidgetPlacementTracker.pageBoundaries;
                synchronized (boundaries) {
                    boundaries.clear();
                }
                Context prefsContext = WidgetPlacementTracker.appContext;
                if (prefsContext != null) {
                    prefsContext
                            .getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                                    Context.MODE_PRIVATE)
                            .edit().remove("launcher_page_width").apply();
                }
                Log.d("GlassWallpaperPrefs",
                        "Real scroll events — dropping the screen-width guess to relearn");
            }
            if (WidgetPlacementTracker.pageCount > 0) {
                WidgetHelper.logDebugWithIndex(
                        new StringBuilder("Real scroll events — discarding the indicator's page count ("),
                        WidgetPlacementTracker.pageCount, ")",
                        "GlassWallpaperPrefs");
                WidgetPlacementTracker.pageCount = 0;
            }
        }
        // The last argument tells the tracker whether scroll events are currently routed through
        // the dedicated scroll thread.
        if (scrollHandler != null) {
            WidgetPlacementTracker.onPageChanged(event.getScrollX(), event.getEventTime(), true);
        } else {
            WidgetPlacementTracker.onPageChanged(event.getScrollX(), event.getEventTime(), false);
        }
        // The page index is the offset divided by the page width, rounded. Example: with a width
        // of 1080, scrollX 2200 gives 2.04 and page 2, and scrollX 1700 gives 1.57, also page 2.
        // Negative offsets and an unknown width leave the page unchanged.
        int pageWidth = WidgetPlacementTracker.pageWidth;
        if (pageWidth > 0 && event.getScrollX() >= 0) {
            setCurrentPage(Math.round((float) event.getScrollX() / pageWidth));
        }
        // Removing before posting keeps a single pending run, so delayedTask fires 1.5 s after the
        // last accepted scroll.
        delayedHandler.removeCallbacks(delayedTask);
        delayedHandler.postDelayed(delayedTask, FIRST_SCROLL_SETTLE_MS);
    }

    /**
     * Main-looper handler that captureScreenshot uses for its reposts and delayed retries.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Background bounds of a widget that sits inside a launcher widget stack, else null. */
    @androidx.annotation.Nullable
    public static android.graphics.Rect stackedWidgetBounds(
            android.view.accessibility.AccessibilityNodeInfo node) {
        android.view.accessibility.AccessibilityNodeInfo ancestor = node.getParent();
        boolean inStack = false;
        int depth = 0;
        // Climbs up to 30 ancestors looking for a view id containing stacked_widget, recycling
        // each ancestor it moves past. On an exception, the current ancestor is recycled before
        // the exception is rethrown. The starting node belongs to the caller and is not recycled
        // here.
        while (ancestor != null && depth < 30) {
            try {
                String id = ancestor.getViewIdResourceName();
                boolean isStack = id != null && id.contains("stacked_widget");
                if (isStack) {
                    inStack = true;
                    break;
                }
                android.view.accessibility.AccessibilityNodeInfo next = ancestor.getParent();
                ancestor.recycle();
                ancestor = next;
                depth++;
            } catch (Throwable e) {
                ancestor.recycle();
                throw e;
            }
        }
        if (ancestor != null) {
            ancestor.recycle();
        }
        if (!inStack)
            return null;
        // For a stacked widget, the background image bounds are searched from the node itself
        // downward.
        return findBackgroundBounds(node, 0);
    }

    /**
     * Snapshot of the widget hosts now on screen. It finds the host nodes and refreshes each so
     * its bounds are current. It keeps those lying wholly inside the screen width as
     * BoundedLabel(bounds, trimmed content description or an empty string, stack background bounds
     * or null). It then republishes hostRects. With no service connected it returns an empty list
     * and leaves hostRects alone.
     */
    public static java.util.ArrayList<BoundedLabel> collectSightingsNow() {
        java.util.ArrayList<BoundedLabel> out = new java.util.ArrayList<>();
        GlassAccessibilityService svc = instance;
        if (svc == null)
            return out;
        java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> nodes = null;
        try {
            nodes = svc.findHostNodes();
            DisplayMetrics dm = svc.getResources().getDisplayMetrics();
            for (android.view.accessibility.AccessibilityNodeInfo node : nodes) {
                if (node == null)
                    continue;
                try {
                    node.refresh();
                    android.graphics.Rect r = new android.graphics.Rect();
                    node.getBoundsInScreen(r);
                    // A host touching either screen edge counts as off screen. On a 1080 px wide
                    // display, bounds from 40 to 1040 pass, while bounds from 0 to 1040 or from 40
                    // to 1080 fail.
                    boolean offScreen = r.left <= 0 || r.right >= dm.widthPixels;
                    int visible = Math.min(r.right, dm.widthPixels) - Math.max(r.left, 0);
                    if (r.width() > 0 && !offScreen && visible > r.width() * 0.75f) {
                        CharSequence desc = node.getContentDescription();
                        String label = desc == null ? "" : desc.toString().trim();
                        out.add(new BoundedLabel(r, label, stackedWidgetBounds(node)));
                    }
                    // Set after each node that refreshed without error, including nodes that were
                    // filtered out, so it records that a fresh tree read happened.
                    sightingsFresh = true;
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "hostSightingsOnScreenNow failed: " + e);
        } finally {
            // The host nodes are obtained copies; they are released here even when the loop
            // throws.
            recycleNodes(nodes);
        }
        // hostRects keeps only sightings that carry stack background bounds, and copies their host
        // bounds so that later edits to a sighting do not reach the published array.
        java.util.ArrayList<android.graphics.Rect> rects = new java.util.ArrayList<>();
        for (BoundedLabel s : out) {
            if (s.clipBounds != null)
                rects.add(new android.graphics.Rect(s.sourceBounds));
        }
        hostRects = rects.toArray(new android.graphics.Rect[0]);
        return out;
    }

    /**
     * True when neither the active window nor any listed window has a root node, or when reading
     * them throws. It returns false when the service is not connected, so a missing service is not
     * taken for an empty screen.
     */
    public static boolean noWindowsVisible() {
        GlassAccessibilityService svc = instance;
        if (svc == null)
            return false;
        try {
            if (svc.getRootInActiveWindow() != null)
                return false;
            java.util.List<android.view.accessibility.AccessibilityWindowInfo> windows
                    = svc.getWindows();
            if (windows != null) {
                for (android.view.accessibility.AccessibilityWindowInfo w : windows) {
                    android.view.accessibility.AccessibilityNodeInfo root = w.getRoot();
                    if (root != null) {
                        root.recycle();
                        return false;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Collects widget host nodes from the first window that yields any. It tries the active window
     * first, then each listed window in order, and skips windows of this app. In each root it
     * first looks for hosts containing this app's package, and only if none turn up accepts any
     * host. The returned nodes are obtained copies to be released with recycleNodes; an empty list
     * means nothing matched or every attempt failed.
     */
    @androidx.annotation.NonNull
    public final java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> findHostNodes() {
        java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> matches = new java.util.ArrayList<>();
        try {
            android.view.accessibility.AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null) {
                CharSequence pkg = root.getPackageName();
                boolean isSelf = pkg != null && pkg.toString().contains(HOME_PACKAGE);
                if (!isSelf) {
                    collectHostViews(root, matches, 0, true);
                    if (matches.isEmpty())
                        collectHostViews(root, matches, 0, false);
                }
                root.recycle();
                if (!matches.isEmpty())
                    return matches;
            }
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "active-window host search failed: ", "GlassA11yService");
        }
        try {
            java.util.List<android.view.accessibility.AccessibilityWindowInfo> windows = getWindows();
            for (android.view.accessibility.AccessibilityWindowInfo window : windows) {
                android.view.accessibility.AccessibilityNodeInfo root = window.getRoot();
                if (root == null)
                    continue;
                CharSequence pkg = root.getPackageName();
                boolean isSelf = pkg != null && pkg.toString().contains(HOME_PACKAGE);
                if (isSelf) {
                    root.recycle();
                    continue;
                }
                collectHostViews(root, matches, 0, true);
                if (matches.isEmpty())
                    collectHostViews(root, matches, 0, false);
                root.recycle();
                if (!matches.isEmpty())
                    return matches;
            }
            return matches;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "findOurHostViewNodes failed: ", "GlassA11yService");
        }
        return matches;
    }

    /**
     * Depth-first search, up to 30 levels, that adds an obtained copy of each qualifying
     * AppWidgetHostView and does not descend into it, so a host is never listed together with
     * hosts nested inside it. Search-bar hosts (view ids containing qsb) are not added, but their
     * children are still searched. With requireOwnPackage set, a host also needs this app's
     * package within 8 levels. Each fetched child is recycled after its walk.
     */
    public static void collectHostViews(
            android.view.accessibility.AccessibilityNodeInfo node,
            java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> out,
            int depth, boolean requireOwnPackage) {
        if (depth > HOST_DEPTH_LIMIT)
            return;
        try {
            CharSequence cls = node.getClassName();
            if (cls != null && cls.toString().contains("AppWidgetHostView")) {
                CharSequence id = node.getViewIdResourceName();
                boolean isSearchBar = id != null && id.toString().contains("qsb");
                if (!isSearchBar && (!requireOwnPackage || containsOwnPackage(node, 0))) {
                    out.add(android.view.accessibility.AccessibilityNodeInfo.obtain(node));
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            android.view.accessibility.AccessibilityNodeInfo child = null;
            try {
                child = node.getChild(i);
            } catch (Exception ignored) {
            }
            if (child == null)
                continue;
            collectHostViews(child, out, depth + 1, requireOwnPackage);
            child.recycle();
        }
    }

    /**
     * Screen bounds of the first host view under (x, y), searching windows in list order and
     * ignoring this app's windows. It returns null when the service is not connected, nothing is
     * hit, or the window query throws. Each root is recycled after its search.
     */
    @androidx.annotation.Nullable
    public static Rect hostViewRectAt(int x, int y) {
        AccessibilityService service = instance;
        if (service == null)
            return null;
        try {
            for (AccessibilityWindowInfo window : service.getWindows()) {
                AccessibilityNodeInfo root = window.getRoot();
                if (root == null)
                    continue;
                CharSequence packageName = root.getPackageName();
                if (packageName != null && packageName.toString().contains(HOME_PACKAGE)) {
                    root.recycle();
                } else {
                    Rect rect = hostRectAtPoint(root, x, y, 0);
                    root.recycle();
                    if (rect != null) {
                        return rect;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.w(TAG, "hostViewRectAt failed", e);
            return null;
        }
    }

    /** Two sightings 180 ms apart; null when the widgets moved or changed in between. */
    @androidx.annotation.Nullable
    public static java.util.ArrayList<BoundedLabel> stableSightings() {
        // The two reads are 180 ms apart, and the calling thread is blocked for that time.
        java.util.ArrayList<BoundedLabel> first = collectSightingsNow();
        // An empty first read returns that empty list rather than null, which lets a caller tell
        // "nothing on screen" apart from "not yet stable".
        if (first.isEmpty())
            return first;
        android.os.SystemClock.sleep(180);
        java.util.ArrayList<BoundedLabel> second = collectSightingsNow();
        if (second.size() != first.size())
            return null;
        // Sightings are compared by position, so a reordering also counts as a change. Labels and
        // stack bounds must match exactly, and each host edge may move by at most 2 px. A left
        // edge going from 100 to 103 makes the result null.
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).label.equals(second.get(i).label)
                    || !Objects.equals(first.get(i).clipBounds, second.get(i).clipBounds)) {
                return null;
            }
            android.graphics.Rect a = first.get(i).sourceBounds;
            android.graphics.Rect b = second.get(i).sourceBounds;
            if (Math.abs(a.left - b.left) > 2 || Math.abs(a.top - b.top) > 2
                    || Math.abs(a.right - b.right) > 2 || Math.abs(a.bottom - b.bottom) > 2) {
                return null;
            }
        }
        return second;
    }

    /**
     * These tasks are kept as fields so that removeCallbacks can cancel the pending instance
     * before a repost.
     */
    public final ServiceTaskRunnable rejectedScrollTask = new ServiceTaskRunnable(this, 3);

    public final ServiceTaskRunnable indicatorTask = new ServiceTaskRunnable(this, 4);

    /**
     * Accepts null, and ignores a failure on one node so the remaining nodes are still released.
     */
    public static void recycleNodes(
            @androidx.annotation.Nullable java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> nodes) {
        if (nodes == null)
            return;
        for (android.view.accessibility.AccessibilityNodeInfo node : nodes) {
            try {
                node.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the page indicator once, and only while no real scroll has been seen. It first fixes
     * the page width to the shorter side of the largest window bounds, for example 1080 on a
     * 1080×2400 screen. It then turns the 1-based indicator text into a zero-based page for both
     * the tracker and setCurrentPage, so "Page 3 of 4" becomes page 2 of 4. Any failure is
     * swallowed.
     */
    public static void readIndicatorOnDemand() {
        GlassAccessibilityService service = instance;
        if (service == null || WidgetPlacementTracker.scrollSeen)
            return;
        try {
            android.view.accessibility.AccessibilityNodeInfo indicator = service.findWorkspaceIndicator();
            if (indicator != null) {
                try {
                    WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        android.graphics.Rect screen = wm.getMaximumWindowMetrics().getBounds();
                        WidgetPlacementTracker.fixPageWidth(Math.min(screen.width(), screen.height()));
                    }
                } catch (Throwable ignored) {
                }
                CharSequence description = indicator.getContentDescription();
                int[] pages = description != null ? parsePageIndicator(description.toString()) : null;
                if (pages != null) {
                    WidgetPlacementTracker.onPageScroll(true, pages[0] - 1, pages[1], SystemClock.uptimeMillis());
                    service.setCurrentPage(pages[0] - 1);
                    Log.d(TAG, "indicator read on demand: page " + pages[0] + "/" + pages[1]);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Zero-based selected page and page count from a page indicator's children. */
    public static int[] findSelectedPage(
            android.view.accessibility.AccessibilityNodeInfo node, int depth) {
        if (depth > PAGE_INDICATOR_DEPTH)
            return null;
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            android.view.accessibility.AccessibilityNodeInfo child = node.getChild(i);
            if (child == null)
                continue;
            try {
                // Only a selected child with a parsable description counts, and "2 of 5" yields
                // {1, 5}. Otherwise that child's own children are searched, up to
                // PAGE_INDICATOR_DEPTH levels. Each child is recycled in finally, whether or not
                // it matched.
                if (child.isSelected()) {
                    CharSequence desc = child.getContentDescription();
                    int[] parsed = desc != null ? parsePageIndicator(desc.toString()) : null;
                    if (parsed != null)
                        return new int[] { parsed[0] - 1, parsed[1] };
                }
                int[] found = findSelectedPage(child, depth + 1);
                if (found != null)
                    return found;
            } finally {
                try {
                    child.recycle();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Reports one node's placement to the placement tracker and returns its effective left edge,
     * or Integer.MIN_VALUE when the node has no area or reading it fails. largestSeen remembers
     * the widest width seen for each node across calls, so a node partly scrolled past the left
     * edge keeps its full width. Example: with a largest width of 1000 and current bounds from 0
     * to 600, left becomes 600 − 1000 = −400 and scale becomes 600 / 1000 = 0.6.
     */
    public final int reportPageWidth(android.view.accessibility.AccessibilityNodeInfo node,
            java.util.HashMap<android.view.accessibility.AccessibilityNodeInfo, Integer> largestSeen,
            long windowChangeTime) {
        try {
            android.graphics.Rect bounds = new android.graphics.Rect();
            node.getBoundsInScreen(bounds);
            if (bounds.width() <= 0 || bounds.height() <= 0)
                return Integer.MIN_VALUE;
            Integer seen = largestSeen.get(node);
            int largest = seen == null ? 0 : seen;
            if (bounds.width() > largest) {
                largest = bounds.width();
                largestSeen.put(node, largest);
            }
            int left = bounds.left;
            // A node clipped at the left edge is anchored by its right side.
            if (largest > 0 && bounds.width() < largest && bounds.left <= 0) {
                left = bounds.right - largest;
            }
            float scale = 0f;
            // Scale stays 0 for a node that is 2 px wide or less.
            if (largest > 0 && bounds.width() > 2) {
                scale = (float) bounds.width() / largest;
            }
            CharSequence slotDesc = node.getContentDescription();
            String slotLabel = slotDesc == null ? null : slotDesc.toString().trim();
            WidgetPlacementTracker.matchWidgetToTouch(left, bounds.top,
                    largest, bounds.height(), windowChangeTime, scale, slotLabel);
            return left;
        } catch (Exception ignored) {
        }
        return Integer.MIN_VALUE;
    }

    public Thread indicatorThread;

    /**
     * indicatorRunning is checked and set under the service's monitor in startIndicatorTrack, so
     * only one indicator thread is started while it stays true.
     */
    public volatile boolean indicatorRunning;

    /**
     * Starts the GlassIndicatorTrack daemon thread unless one is already marked as running, or a
     * real scroll has already been seen. It does nothing when the service is not connected.
     */
    public static void startIndicatorTrack() {
        GlassAccessibilityService service = instance;
        if (service == null)
            return;
        synchronized (service) {
            if (service.indicatorRunning)
                return;
            if (WidgetPlacementTracker.scrollSeen)
                return;
            service.indicatorRunning = true;
            service.indicatorThread = new Thread(
                    new ServiceTaskRunnable(service, 5), "GlassIndicatorTrack");
            service.indicatorThread.setDaemon(true);
            service.indicatorThread.start();
        }
    }

    /**
     * Each event passes through two independent stages. First, the labelled dockCheck block
     * decides whether an open dock editor closes, waits or updates its layout. A break leaves only
     * that block, so the event still reaches the second stage. There, scroll events from the home
     * app go to handleScrollEvent, and other events queue launcher scans, coach-mark dismissal and
     * throttled indicator polls.
     */
    @Override
    public final void onAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        DockLiveOverlay dock = DockControls.activeEditor;
        dockCheck:
        {
            // Events stamped before the dock was created are stale and skip the dock stage. An
            // event time of 0 or less is treated as current.
            if (dock == null || (event.getEventTime() > 0 && event.getEventTime() < dock.creationTime)) {
                break dockCheck;
            }
            int type = event.getEventType();
            String owner = dock.ownerTag;
            CharSequence eventPackage = event.getPackageName();
            // Inside the owner's package, a class name mentioning recents, overview, allapps or
            // appdrawer closes the dock, whatever the event type.
            if (owner.contentEquals(eventPackage == null ? "" : event.getPackageName())) {
                CharSequence className = event.getClassName();
                if (className != null) {
                    String name = className.toString().toLowerCase(Locale.ROOT);
                    if (name.contains("recents") || name.contains("overview")
                            || name.contains("allapps") || name.contains("appdrawer")) {
                        DockControls.closeDock("launcher_left_workspace", false);
                        break dockCheck;
                    }
                }
            }
            // From here on, only window-state and windows-changed events can affect the dock.
            if (type != android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    && type != android.view.accessibility.AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                break dockCheck;
            }
            // A locked device closes the dock before any window inspection.
            if (DockControls.isDeviceLocked(dock.service)) {
                DockControls.closeDock("screen_locked", false);
                break dockCheck;
            }
            // The window list is fetched once and reused for the overlay check and for
            // snapshotWindows. A failed fetch leaves it null, which skips the overlay check.
            List<AccessibilityWindowInfo> identityWindows = null;
            try {
                identityWindows = dock.service.getWindows();
            } catch (Exception ignored) {
            }
            if (dock.rootView != null) {
                // Events from the dock's own window or an accessibility overlay leave the dock alone.
                if (dock.rootView.isAttachedToWindow() && event.getWindowId() >= 0) {
                    try {
                        AccessibilityNodeInfo rootNode = dock.rootView.createAccessibilityNodeInfo();
                        if (rootNode != null) {
                            boolean sameWindow;
                            try {
                                sameWindow = rootNode.getWindowId() == event.getWindowId();
                            } finally {
                                rootNode.recycle();
                            }
                            if (sameWindow) {
                                break dockCheck;
                            }
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
                if (identityWindows != null) {
                    try {
                        for (AccessibilityWindowInfo window : identityWindows) {
                            if (window.getId() == event.getWindowId()
                                    && window.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                                break dockCheck;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Without a root view the editor is not shown yet: its start (collapseRunnable) is
            // debounced to 80 ms after the last qualifying event.
            if (dock.rootView == null) {
                Handler dockHandler = DockControls.mainHandler;
                dockHandler.removeCallbacks(dock.collapseRunnable);
                dockHandler.postDelayed(dock.collapseRunnable, 80);
            } else {
                // The dock closes when snapshotWindows reports a focused package that differs from
                // ownerTag. A null result is handled separately below.
                String focusedOwner = DockLiveOverlay.snapshotWindows(identityWindows);
                CharSequence eventPackageChange = event.getPackageName();
                CharSequence eventClassChange = event.getClassName();
                if (type == android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    String ownerForChange = dock.ownerTag;
                    String packageForChange = eventPackageChange == null ? "" : eventPackageChange.toString();
                    String classForChange = eventClassChange == null ? "" : eventClassChange.toString();
                    if (focusedOwner != null
                            && !Objects.equals(ownerForChange, focusedOwner)) {
                        DockControls.closeDock("window_state_left_home", false);
                        break dockCheck;
                    }
                    // For a state change from another package, the dock closes if the change looks
                    // like a system popup or a call screen: a system UI or telecom package, a
                    // dialer or in-call package or class, a class ending in callactivity, or any
                    // other named package while no focused owner is known. Example: a state change
                    // from com.android.systemui closes the dock, while one from the owner's own
                    // package skips this check.
                    if (!packageForChange.equals(ownerForChange)) {
                        String packageLower = packageForChange.toLowerCase(Locale.ROOT);
                        boolean systemPopup = packageLower.equals("com.android.systemui")
                                || packageLower.equals("com.android.server.telecom")
                                || packageLower.equals("com.android.telecom")
                                || packageLower.endsWith(".dialer")
                                || packageLower.endsWith(".incallui")
                                || packageLower.contains(".incallui.");
                        if (!systemPopup) {
                            String classLower = classForChange.toLowerCase(Locale.ROOT);
                            systemPopup = classLower.contains("incall")
                                    || classLower.endsWith("callactivity")
                                    || (!packageForChange.isEmpty()
                                    && !packageForChange.equals(ownerForChange)
                                    && focusedOwner == null);
                        }
                        if (systemPopup) {
                            DockControls.closeDock("window_state_left_home", false);
                            break dockCheck;
                        }
                    }
                }
                // Both event types end here: the dock closes if focus moved to another package,
                // otherwise its layout is updated.
                if (focusedOwner != null && !dock.ownerTag.equals(focusedOwner)) {
                    DockControls.closeDock("focused_window_left_home", false);
                } else {
                    dock.updateLayout();
                }
            }
        }
        // Scroll events count only when their package matches the home app. Passing the package as
        // the candidate lets a switch of home app be picked up once the 5 s recheck window has
        // passed.
        if (event.getEventType() == android.view.accessibility.AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            CharSequence scrollPkg = event.getPackageName();
            if (scrollPkg != null && scrollPkg.toString().equals(resolveLauncherPackage(scrollPkg.toString()))) {
                Handler scroll = scrollHandler;
                if (scroll == null) {
                    handleScrollEvent(event, snapshotEvent(event));
                } else {
                    // The event is copied because the platform may reuse the original once this
                    // callback returns. The copy is recycled here only when the post fails, as it
                    // does when the looper is quitting.
                    android.view.accessibility.AccessibilityEvent copy
                            = android.view.accessibility.AccessibilityEvent.obtain(event);
                    if (!scroll.post(new ActionRunnable(14, this, scroll, copy))) {
                        copy.recycle();
                    }
                }
            }
        } else {
            // Each window-state change pushes delayedTask back, so it runs 1.5 s after the last
            // one.
            if (event.getEventType() == android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                delayedHandler.removeCallbacks(delayedTask);
                delayedHandler.postDelayed(delayedTask, NOTIFICATION_RECYCLE_MS);
            }
            boolean notificationWork = false;
            // While no dock is open, each event from the home app queues a new scan runnable on
            // the rearrange thread. These are not debounced, so a burst of events queues several.
            if (DockControls.activeEditor == null) {
                boolean fromLauncher = false;
                try {
                    CharSequence digestPackage = event.getPackageName();
                    fromLauncher = digestPackage != null && digestPackage.toString()
                            .equals(resolveLauncherPackage(null));
                } catch (Exception ignored) {
                }
                if (fromLauncher) {
                    Handler h = handler;
                    if (h != null) {
                        h.post(new ServiceTaskRunnable(this, 1));
                    }
                    notificationWork = true;
                }
            }
            // A window-state change from any package other than this app dismisses the
            // first-widget coach mark, unless a launcher scan was just queued for the event.
            if (!notificationWork
                    && event.getEventType() == android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                CharSequence windowPkg = null;
                try {
                    windowPkg = event.getPackageName();
                } catch (Exception ignored) {
                }
                if (windowPkg == null || !windowPkg.toString().equals(getPackageName())) {
                    FirstWidgetCoach.dismissCoachMark();
                }
            }
            // Indicator polling runs only when no relocation pass is active and the engine is on.
            // It is limited to one post per 350 ms of elapsed realtime, and a poll still pending
            // is replaced rather than doubled.
            if (!WidgetRelocator.passActive
                    && WidgetPlacementTracker.isEngineActive(getApplicationContext())) {
                int type = event.getEventType();
                if (type == android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        || type == android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                        || type == android.view.accessibility.AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                    CharSequence indicatorPkg = event.getPackageName();
                    if (indicatorPkg != null
                            && indicatorPkg.toString().equals(resolveLauncherPackage(null))) {
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastIndicatorPoll >= INDICATOR_POLL_MIN_MS) {
                            lastIndicatorPoll = now;
                            Handler h = handler;
                            if (h != null) {
                                h.removeCallbacks(indicatorTask);
                                h.post(indicatorTask);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With dynamic glass (the live wallpaper draws the glass, so only the rect matters), measuring
     * from the accessibility tree is tried first. It needs a non-negative saved position and a
     * positive saved size. Otherwise the configure activity is launched with force_blur for
     * a capture, and if that launch is refused, a capture debt is recorded.
     */
    public final void recaptureWidget(int widgetId) {
        try {
            Context appContext = getApplicationContext();
            if (WidgetPlacementTracker.isDynamicGlass(appContext)) {
                int left = WidgetConfigureActivity.getSavedX(widgetId, appContext);
                int top = WidgetConfigureActivity.getSavedY(widgetId, appContext);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, appContext);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, appContext);
                // Saved width and height are truncated to ints for the probe. A negative saved
                // position, or a saved size of zero or less, skips straight to launching a
                // capture.
                if (left >= 0 && top >= 0 && width > 0f && height > 0f) {
                    Rect cell = findWidgetCellRect(appContext, widgetId, left, top, (int) width, (int) height);
                    // A found cell updates the stored host size and applies the measured rect, and
                    // no capture is launched.
                    if (cell != null) {
                        WidgetPlacementTracker.updateHostSize(appContext, widgetId, cell.width(), cell.height());
                        WidgetConfigureActivity.applyMeasuredRect(appContext, widgetId, cell);
                        return;
                    }
                    Log.d(TAG, "recaptureWidget: tree had no host cell for " + widgetId
                            + " — falling back to a photographed capture");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "recaptureWidget tree read failed for " + widgetId, e);
        }
        try {
            Intent intent = new Intent(this, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("force_blur", true);
            intent.setFlags(268500992);
            startActivity(intent);
            Log.d(TAG, "recaptureWidget: launched fast capture for widget " + widgetId);
        } catch (Throwable e) {
            Log.w(TAG, StringFormatter.buildWithInt(widgetId, "recaptureWidget could not launch for ", ": ")
                    .append(e.getClass().getName()).append(": ").append(e.getMessage()).toString());
            // Recording the debt is the last resort when the launch is refused; any error from it
            // is ignored.
            try {
                CaptureDebt.everyoneOwes(getApplicationContext(), "resize capture was refused a launch");
            } catch (Throwable ignored) {
            }
        }
    }

}
