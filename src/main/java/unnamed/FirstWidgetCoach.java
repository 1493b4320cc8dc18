/*
 * Shows a coach-mark overlay over a widget of this app on another package's screen and records in
 * preferences that it was shown. checkCoachTarget drives each attempt: scanWindows walks the
 * accessibility windows through collectWidgetCandidates and collectWidgetBounds, pickTarget
 * narrows the candidates to one rect, and a task carrying the smoothed rect is posted to the main
 * handler. showCoachMark adds the overlay, and dismissCoachMark removes it, either when called or
 * from the delayed dismissTask. The shared statics pendingCoach, coachView and windowManager are
 * written under the class lock, and clearPending only clears the session it is given.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so the class holds one coach session and one overlay for the whole
 * process.
 */
public abstract class FirstWidgetCoach {
    /**
     * Overlay removal and the delayed dismiss run through this main-thread handler, because
     * dismissCoachMark only touches the window on the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One background thread runs the 200 ms rescans from checkCoachTarget, so queued retries run
     * one after another.
     */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(1));
    /**
     * Posted 12000 ms after the overlay appears and removed in dismissCoachMark, so a manual
     * dismiss cancels the timed one.
     */
    public static final RefreshTask dismissTask = new RefreshTask(13);
    /**
     * The session still waiting for a target. It is volatile because checkCoachTarget reads it
     * without the lock from the scheduler thread, while every write happens under the class lock.
     */
    public static volatile CoachSession pendingCoach = null;
    /**
     * Set together with windowManager in showCoachMark and cleared together in dismissCoachMark,
     * so a non-null value marks an overlay that has been added.
     */
    public static volatile AnchoredPopupView coachView = null;
    public static WindowManager windowManager = null;

    public static void showCoachMark(CoachSession session, Rect rect) {
        synchronized (FirstWidgetCoach.class) {
            // Both checks run under the lock, so a cleared or replaced session does nothing, and
            // neither does a second call once the view exists.
            if (pendingCoach == session && coachView == null) {
                // While a relocation pass, a widget capture or an editor is active, the session is
                // dropped rather than deferred.
                if ((!WidgetRelocator.passActive) && (!WidgetCaptureUpdates.isCapturing()) && DockControls.activeEditor == null) {
                    try {
                        Context context = session.context;
                        AnchoredPopupView anchoredPopupView = new AnchoredPopupView(session.service);
                        // A null rect means no widget bounds were found, so the body text without
                        // the ring is used.
                        anchoredPopupView.setTarget(rect, context.getString(R.string.coach_first_widget_title), context.getString(rect != null ? R.string.coach_first_widget_body : R.string.coach_first_widget_body_noring));
                        // Full-screen overlay window added through the accessibility service's
                        // window manager.
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
                        layoutParams.gravity = Gravity.TOP | Gravity.START;
                        // This local shadows the static field, which is why the static is assigned
                        // through the class name below.
                        WindowManager windowManager = (WindowManager) session.service.getSystemService("window");
                        if (windowManager != null) {
                            // If addView throws, the catch below clears the pending session so no
                            // further scans run for it.
                            windowManager.addView(anchoredPopupView, layoutParams);
                            coachView = anchoredPopupView;
                            FirstWidgetCoach.windowManager = windowManager;
                            // Clearing pendingCoach here ends later checkCoachTarget rounds for
                            // this session, since they return once it is no longer pending.
                            pendingCoach = null;
                            SharedPreferences.Editor editor = session.prefs.edit();
                            // The flag is written with apply, so it is persisted asynchronously
                            // after the overlay is already up.
                            editor.putBoolean("coached_first_widget", true);
                            editor.apply();
                            mainHandler.postDelayed(dismissTask, 12000L);
                            Log.i("FirstWidgetCoach", "first-widget coach shown, ring=" + (rect == null ? "none" : rect));
                        } else {
                            clearPending(session);
                        }
                    } catch (Exception e) {
                        clearPending(session);
                        Log.w("FirstWidgetCoach", "could not show the coach mark", e);
                    }
                } else {
                    clearPending(session);
                }
            }
        }
    }

    /**
     * The identity comparison stops an older session that finishes late from clearing a newer one
     * that replaced it.
     */
    public static void clearPending(CoachSession coachSession) {
        synchronized (FirstWidgetCoach.class) {
            if (pendingCoach == coachSession) {
                pendingCoach = null;
            }
        }
    }

    // Unions the bounds of this app's widget root views below the node; true if any node belongs to the app.
    public static boolean collectWidgetBounds(AccessibilityNodeInfo node, String ownPackage, int depth, Rect rect) {
        // The depth cap of 15 bounds the recursion; nodes deeper than that count as not belonging
        // to the app and add no bounds.
        if (depth > 15) {
            return false;
        }
        String viewIdResourceName = node.getViewIdResourceName();
        CharSequence packageName = node.getPackageName();
        // Ownership comes from either the node's package or a view id in this app's namespace, so
        // views reported under the host's package still count through their ids.
        boolean belongsToApp = ownPackage.contentEquals(packageName != null ? packageName : "") || (viewIdResourceName != null && viewIdResourceName.startsWith(ownPackage.concat(":id/")));
        if (viewIdResourceName != null && viewIdResourceName.startsWith(ownPackage.concat(":id/"))) {
            String idName = viewIdResourceName.substring(ownPackage.concat(":id/").length());
            // Only these ids add bounds; other owned views mark ownership but leave rect
            // unchanged. For example, a widget_root at (100,200,500,400) unioned into an empty
            // rect gives exactly that rect.
            if (idName.equals("test_patan") || idName.equals("widget_root") || idName.equals("unlicensedLayout") || idName.equals("app_dialog_target")) {
                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);
                // Empty bounds are skipped, so a collapsed view cannot stretch the union.
                if (!bounds.isEmpty()) {
                    rect.union(bounds);
                }
            }
        }
        // Each child is recycled after its subtree is walked, even if the walk throws; the caller
        // recycles the node it passed in.
        for (int index = 0; index < node.getChildCount(); index++) {
            AccessibilityNodeInfo child = node.getChild(index);
            if (child != null) {
                try {
                    // OR-accumulation lets one owned descendant mark the whole subtree as the
                    // app's, while the walk continues to gather every matching bound.
                    belongsToApp |= collectWidgetBounds(child, ownPackage, depth + 1, rect);
                } finally {
                    child.recycle();
                }
            }
        }
        return belongsToApp;
    }

    public static void collectWidgetCandidates(AccessibilityNodeInfo node, ArrayList<WidgetCandidate> candidates, String ownPackage, int depth) {
        // This walk passes through the host app's own layout before it reaches a widget host, so
        // it allows depth 30.
        if (depth > 30) {
            return;
        }
        CharSequence className = node.getClassName();
        // Any class name containing AppWidgetHostView is treated as a widget host; its subtree
        // goes to collectWidgetBounds and is not searched for nested hosts.
        if (className != null && className.toString().contains("AppWidgetHostView")) {
            // If refresh fails, the host is skipped without adding a candidate.
            if (node.refresh()) {
                Rect rect = new Rect();
                boolean belongsToApp = collectWidgetBounds(node, ownPackage, 0, rect);
                int[] hostCoords = new int[4];
                Rect hostBounds = new Rect();
                node.getBoundsInScreen(hostBounds);
                hostCoords[0] = hostBounds.left;
                hostCoords[1] = hostBounds.top;
                hostCoords[2] = hostBounds.right;
                hostCoords[3] = hostBounds.bottom;
                // When no bounds were collected from the listed ids, the host view's own bounds
                // become the target.
                int[] coords = rect.isEmpty() ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom};
                if (coords == null) {
                    coords = hostCoords.clone();
                } else {
                    coords = coords.clone();
                }
                Rect targetRect = new Rect(coords[0], coords[1], coords[2], coords[3]);
                // intersect clips the target to the host and fails when they do not overlap, and
                // the clipped rect must be at least 50 by 50 px. For example, clipped bounds of
                // (0,0,300,40) are rejected on height.
                if (node.isVisibleToUser() && belongsToApp && targetRect.intersect(hostBounds) && targetRect.width() >= 50 && targetRect.height() >= 50) {
                    candidates.add(new WidgetCandidate(targetRect, node.getContentDescription()));
                    return;
                }
                return;
            }
            return;
        }
        for (int index = 0; index < node.getChildCount(); index++) {
            AccessibilityNodeInfo child = node.getChild(index);
            if (child != null) {
                try {
                    collectWidgetCandidates(child, candidates, ownPackage, depth + 1);
                } finally {
                    child.recycle();
                }
            }
        }
    }

    public static void dismissCoachMark() {
        synchronized (FirstWidgetCoach.class) {
            pendingCoach = null;
        }
        // Off the main looper, this call only clears the pending session and posts a task to the
        // main handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new RefreshTask(12));
            return;
        }
        // Cancels the 12 s auto-dismiss so it cannot fire after this dismiss.
        mainHandler.removeCallbacks(dismissTask);
        // The fields are copied to locals and nulled before removal, so a repeated dismiss finds
        // nothing to remove.
        AnchoredPopupView anchoredPopupView = coachView;
        WindowManager currentWindowManager = windowManager;
        coachView = null;
        windowManager = null;
        if (anchoredPopupView != null && currentWindowManager != null) {
            try {
                currentWindowManager.removeViewImmediate(anchoredPopupView);
            } catch (Exception ignored) {
                // removal failures are ignored
            }
        }
    }

    // Returns null when the expected package is not in the foreground.
    public static ArrayList<WidgetCandidate> scanWindows(CoachSession coachSession) {
        ArrayList<WidgetCandidate> candidates = new ArrayList<>();
        GlassAccessibilityService accessibilityService = coachSession.service;
        Context context = coachSession.context;
        String key = coachSession.key;
        // The active window is tried first. If it belongs to another package, the expected package
        // is not in front, and null tells the caller the scan is not usable.
        AccessibilityNodeInfo rootInActiveWindow = accessibilityService.getRootInActiveWindow();
        if (rootInActiveWindow != null) {
            try {
                CharSequence packageName = rootInActiveWindow.getPackageName();
                if (!key.contentEquals(packageName != null ? packageName : "")) {
                    return null;
                }
                collectWidgetCandidates(rootInActiveWindow, candidates, context.getPackageName(), 0);
            } finally {
                rootInActiveWindow.recycle();
            }
            // Only a non-empty result returns early; otherwise every window is scanned, which may
            // include the active window's root again.
            if (!candidates.isEmpty()) {
                return candidates;
            }
        }
        // Reaching here with a non-null active root means its package matched the key, so the
        // foreground is already established.
        boolean inForeground = rootInActiveWindow != null;
        Iterator<AccessibilityWindowInfo> iterator = accessibilityService.getWindows().iterator();
        while (iterator.hasNext()) {
            AccessibilityWindowInfo windowInfo = iterator.next();
            AccessibilityNodeInfo root = windowInfo.getRoot();
            if (root != null) {
                try {
                    CharSequence windowPackage = root.getPackageName();
                    if (key.contentEquals(windowPackage != null ? windowPackage : "")) {
                        // Without an active root, a matching window counts as foreground only if
                        // it is active or focused, but candidates are collected from every
                        // matching window.
                        if (rootInActiveWindow != null || windowInfo.isActive() || windowInfo.isFocused()) {
                            inForeground = true;
                        }
                        collectWidgetCandidates(root, candidates, context.getPackageName(), 0);
                    }
                } finally {
                    root.recycle();
                }
            }
        }
        // Null rather than an empty list lets checkCoachTarget tell "not in front" apart from "no
        // widget found".
        if (!inForeground) {
            return null;
        }
        return candidates;
    }

    public static void checkCoachTarget(CoachSession coachSession) {
        // This read is unlocked; the state is rechecked under the lock by showCoachMark and
        // clearPending.
        if (pendingCoach != coachSession) {
            return;
        }
        // A replaced service instance, or a running relocation or capture, ends the session.
        if (GlassAccessibilityService.instance != coachSession.service || WidgetRelocator.passActive || WidgetCaptureUpdates.isCapturing()) {
            clearPending(coachSession);
            return;
        }
        try {
            ArrayList<WidgetCandidate> candidates = scanWindows(coachSession);
            Rect target = pickTarget(coachSession, candidates);
            // The picked rect, or null, goes with the current time to the session holder's smooth;
            // when that returns coordinates, a task carrying them as a Rect is posted to the main
            // handler.
            int[] smooth = coachSession.holder.smooth(target == null ? null : new int[]{target.left, target.top, target.right, target.bottom}, SystemClock.elapsedRealtime());
            if (smooth != null) {
                mainHandler.post(new TaskRunner(7, coachSession, new Rect(smooth[0], smooth[1], smooth[2], smooth[3])));
            } else if (SystemClock.elapsedRealtime() - coachSession.startTime < 3000) {
                // keep scanning for a short while before giving up
                scheduler.schedule(new CoachRetry(coachSession, 1), 200L, TimeUnit.MILLISECONDS);
            } else if (candidates == null || target != null) {
                clearPending(coachSession);
            } else {
                mainHandler.post(new CoachRetry(coachSession, 2));
            }
        } catch (Exception e) {
            // Any exception during scanning or picking ends the session instead of retrying.
            Log.w("FirstWidgetCoach", "coach target scan failed", e);
            clearPending(coachSession);
        }
    }

    public static Rect pickTarget(CoachSession coachSession, ArrayList<WidgetCandidate> candidates) {
        int matchedId;
        WidgetCandidate target;
        Context context = coachSession.context;
        ArrayList<Integer> history = coachSession.history;
        // A null list means the expected package was not in front, so no target is picked.
        if (candidates == null) {
            return null;
        }
        // The target is the single candidate that does not sit on a saved widget position.
        int size = candidates.size();
        WidgetCandidate found = null;
        int index = 0;
        // A candidate matches a history widget when that widget's saved position and size are
        // valid and its saved center lies within 24 px of the candidate's center on both axes. For
        // example, a saved x of 100 and width of 200 give a center of 200, which matches a
        // candidate centered at 215. A second unmatched candidate returns null as ambiguous, and
        // matched candidates leave found unchanged.
        while (true) {
            if (index >= size) {
                target = found;
                break;
            }
            WidgetCandidate candidate = candidates.get(index);
            Rect rect = candidate.rect;
            Iterator<Integer> it = history.iterator();
            while (true) {
                if (!it.hasNext()) {
                    matchedId = -1;
                    break;
                }
                matchedId = it.next().intValue();
                int savedX = WidgetConfigureActivity.getSavedX(matchedId, context);
                int savedY = WidgetConfigureActivity.getSavedY(matchedId, context);
                if (savedX >= 0 && savedY >= 0) {
                    float savedWidth = WidgetConfigureActivity.getSavedWidth(matchedId, context);
                    float savedHeight = WidgetConfigureActivity.getSavedHeight(matchedId, context);
                    if (savedWidth > 0.0f && savedHeight > 0.0f && Math.abs((savedWidth / 2.0f) + savedX - rect.exactCenterX()) <= 24.0f && Math.abs((savedHeight / 2.0f) + savedY - rect.exactCenterY()) <= 24.0f) {
                        break;
                    }
                }
            }
            if (matchedId == -1) {
                if (found != null) {
                    return null;
                }
            } else {
                candidate = found;
            }
            index++;
            found = candidate;
        }
        if (target == null) {
            return null;
        }
        // One entry is built per history id, with the flag set when the saved x is negative. A
        // widget without provider info gets a null label.
        ArrayList<TrimmedLabel> labels = new ArrayList<>();
        Iterator<Integer> historyIterator = history.iterator();
        while (historyIterator.hasNext()) {
            int intValue = historyIterator.next().intValue();
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(intValue);
            labels.add(new TrimmedLabel(appWidgetInfo == null ? null : appWidgetInfo.loadLabel(context.getPackageManager()), intValue, WidgetConfigureActivity.getSavedX(intValue, context) < 0));
        }
        String description = target.description;
        if (description == null) {
            description = "";
        } else {
            description = description.trim();
        }
        // Match the candidate's description against the widget labels to find its widget id.
        Iterator<TrimmedLabel> labelIterator = labels.iterator();
        boolean matchedDisabled = false;
        boolean anyMatch = false;
        int soleId = -1;
        int widgetId = -1;
        int matchCount = 0;
        String lastLabel = "";
        while (labelIterator.hasNext()) {
            TrimmedLabel trimmedLabel = labelIterator.next();
            // An empty description never matches, so an unlabeled candidate can only be resolved
            // by the single-widget fallback below.
            boolean matches = !description.isEmpty() && description.equals(trimmedLabel.label);
            if (matches) {
                anyMatch = true;
            }
            int id = trimmedLabel.widgetId;
            // Entries with the flag unset only record whether they match. Flagged entries count
            // matches and feed soleId, which stays -1 for none, holds the id for exactly one, and
            // becomes -2 for more.
            if (!trimmedLabel.enabled) {
                matchedDisabled |= matches;
            } else {
                if (matches) {
                    matchCount++;
                    widgetId = id;
                }
                if (soleId == -1) {
                    soleId = id;
                } else {
                    soleId = -2;
                }
                lastLabel = trimmedLabel.label;
            }
        }
        // A match on an unflagged entry rejects the target, and exactly one flagged match wins.
        // Otherwise a single flagged widget is used: ids 5 unflagged and 8 flagged with an empty
        // description give 8, while two flagged widgets without a match give -2 and so null.
        if (matchedDisabled) {
            widgetId = -1;
        } else if (matchCount != 1) {
            if (soleId > 0 && (!anyMatch || description.equals(lastLabel))) {
                widgetId = soleId;
            } else {
                widgetId = -1;
            }
        }
        // Ids of zero or below, including the -1 fallback, give no target.
        if (widgetId <= 0) {
            return null;
        }
        // A copy of the candidate's rect is passed, so the candidate's own rect is untouched even
        // if fitRectToWidget modifies its argument.
        return WidgetConfigureActivity.fitRectToWidget(context, widgetId, new Rect(target.rect));
    }
}
