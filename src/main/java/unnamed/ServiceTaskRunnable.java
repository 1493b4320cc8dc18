/*
 * Carries out jobs for the glass accessibility service, chosen by the id given at construction. Id
 * 0 follows host nodes until change reports go quiet, and 1 may start first-widget coaching. Id 2
 * throttles a log line, 3 matches stable sightings or retries, and 4 checks windows for an
 * edit-mode frame to decide on the dispatch task. Any other id follows the workspace page
 * indicator. The jobs share the service's fields, reading changeCount under its lock, and clear
 * the running flags they own when they stop.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// Runs one of several accessibility-service tasks, selected by taskId.
public final class ServiceTaskRunnable implements Runnable {
  public final GlassAccessibilityService service;
  /**
   * 0 to 4 select the listed tasks; every other value runs the page-indicator loop.
   */
  public final int taskId;

  public ServiceTaskRunnable(GlassAccessibilityService service, int taskId) {
    this.service = service;
    this.taskId = taskId;
  }

  @Override
  public final void run() {
    switch (taskId) {
      // Tracks the host nodes until nothing has changed for a while
case 0:
    {

        GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;
        HashMap nodeStates = new HashMap<>();
        HashMap<AccessibilityNodeInfo, Integer> lastResults = new HashMap<>();
        // quietSince marks the last moment anything changed; the loop ends once 1800 ms pass after
        // it with no new change.
        long quietSince = SystemClock.uptimeMillis();
        ArrayList<AccessibilityNodeInfo> hostNodes;
        long seenChangeCount;
        // Starts from the change count as of now, so only later changes move quietSince.
        synchronized (service.lock) {
            seenChangeCount = service.changeCount;
            hostNodes = null;
        }
        try {
            while (service.trackRunning) {
                long now = SystemClock.uptimeMillis();
                synchronized (service.lock) {
                    long changeCount = service.changeCount;
                    // A new change count moves quietSince forward to lastChangeTime and never
                    // back; e.g. quietSince 1000 and lastChangeTime 900 keep 1000.
                    if (seenChangeCount != changeCount) {
                        quietSince = Math.max(quietSince, service.lastChangeTime);
                        seenChangeCount = changeCount;
                    }
                }

                long quietTime = now - quietSince;
                if (quietTime >= 1800) {
                    break;
                }

                // An empty or missing node list forces a new search, after the old nodes are
                // recycled and their per-node state is forgotten. If no hosts are found, the loop
                // waits for a change and tries again.
                boolean fresh = hostNodes == null || hostNodes.isEmpty();
                if (fresh) {
                    GlassAccessibilityService.recycleNodes(hostNodes);
                    nodeStates.clear();
                    lastResults.clear();
                    hostNodes = service.findHostNodes();
                    if (hostNodes.isEmpty()) {
                        service.waitForChange(seenChangeCount, quietSince);
                        continue;
                    }
                }

                boolean anyResult = false;
                for (AccessibilityNodeInfo node : hostNodes) {
                    boolean alive = false;
                    try {
                        // refresh() returning false or throwing means the node is gone, so it is
                        // skipped.
                        alive = node.refresh();
                    } catch (Exception ignored) {
                    }
                    if (!alive) continue;

                    int result = service.reportPageWidth(node, nodeStates, SystemClock.uptimeMillis());
                    // Integer.MIN_VALUE counts as no reading. A reading that differs from the
                    // node's previous one, or is the first for that node, restarts the quiet
                    // period.
                    if (result != Integer.MIN_VALUE) {
                        Integer previousValue = lastResults.put(node, result);
                        if (previousValue == null || previousValue != result) {
                            quietSince = SystemClock.uptimeMillis();
                        }
                    }
                    // This is set for every live node even without a reading, so only a list of
                    // dead nodes leads to the reset below.
                    anyResult = true;
                }

                // All nodes are gone: drop them and wait for the next change before searching
                // again.
                if (!anyResult) {
                    GlassAccessibilityService.recycleNodes(hostNodes);
                    hostNodes = null;
                    nodeStates.clear();
                    lastResults.clear();
                    service.waitForChange(seenChangeCount, quietSince);
                    continue;
                }
                // After a fresh successful search, the backoff is reset to 60 under the lock.
                if (fresh) {
                    synchronized (service.lock) {
                        service.backoff.value = 60L;
                    }
                }
                // Polls about every 12 ms while nodes stay alive.
                SystemClock.sleep(12);
            }
        } catch (Exception e) {
            Log.w("GlassA11yService", "widget tracking stopped: " + e);
        } finally  {
            GlassAccessibilityService.recycleNodes(hostNodes);
            // trackRunning is cleared under the service monitor. If changes arrived after the last
            // seen count while this service is still the active instance, tracking restarts with
            // kickTrack(false), so those late changes are still followed.
            synchronized (service) {
                service.trackRunning = false;
                float f = WidgetPlacementTracker.cachedOffset;
                boolean changedDuringTail;
                synchronized (service.lock) {
                    changedDuringTail = seenChangeCount != service.changeCount;
                }
                if (changedDuringTail) {
                    if (GlassAccessibilityService.instance == service) {
                        service.kickTrack(false);
                    }
                }
            }
        }
        return;

    }
      case 1: maybeShowFirstWidgetCoach(); return;
      // Logs declined capture-debt drains at most every 20 seconds
case 2:
    {
        GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;

        {

            long currentTimeMillis = System.currentTimeMillis();
            // Logs only when at least 20000 ms have passed since lastCaptureWake, then stamps the
            // new time; e.g. a call 5 s after the last log returns silently.
            if (currentTimeMillis - service.lastCaptureWake >= 20000) {
                service.lastCaptureWake = System.currentTimeMillis();
                Log.i("GlassA11yService", "capture-debt drain declined: no automatic passes");
                return;
            }
            return;
        }
    }
case 3:
    {

        ArrayList arrayList = GlassAccessibilityService.stableSightings();
        // With no stable sightings yet, the rejected-scroll task is retried after 350 ms when a
        // handler exists; otherwise nothing happens.
        if (arrayList == null) {
            Handler handler = service.handler;
            if (handler != null) {
                handler.postDelayed(service.rejectedScrollTask, 350);
                return;
            }
            return;
        }
        // Matches the sightings to hosts by label, using the cached offset for the application
        // context.
        AppUtilsKt.matchHostsByLabel(service.getApplicationContext(), arrayList, WidgetPlacementTracker.getCachedOffset(service.getApplicationContext()));
        return;

    }
case 4:
    {

        {

            // The dispatch task and handler are read once, so the checks below use the values from
            // the start of the run.
            Runnable runnable = service.dispatchTask;
            Handler handler = service.handler;
            if (handler == null) {
                return;
            }
            boolean hasFrame = false;
            try {
                Iterator it = service.getWindows().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AccessibilityWindowInfo accessibilityWindowInfo = (AccessibilityWindowInfo) it.next();
                    AccessibilityNodeInfo root = accessibilityWindowInfo.getRoot();
                    if (root == null) continue;

                    CharSequence packageName = root.getPackageName();
                    // Only windows whose root belongs to the resolved launcher package are checked
                    // for an edit-mode frame.
                    boolean isHost = packageName != null && packageName.toString().equals(service.resolveLauncherPackage(null));
                    boolean hasBackground = false;
                    if (isHost) {
                        hasBackground = GlassAccessibilityService.hasEditModeFrame(root, 0);
                    }
                    // Each root is recycled after its check, whether or not it matched.
                    root.recycle();
                    if (hasBackground) {
                        hasFrame = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w("GlassA11yService", "rearrangeUiOnScreen failed", e);
            }
            // Acts only if the service still holds the same handler; a replaced or cleared handler
            // leaves the task alone.
            if (handler == service.handler) {
                // While a frame is shown, pending dispatch is cancelled and a recheck is marked.
                // Once the frame is gone, that mark makes the dispatch task run after 500 ms, once
                // per mark.
                if (hasFrame) {
                    service.pendingRecheck = true;
                    handler.removeCallbacks(runnable);
                    return;
                } else {
                    if (service.pendingRecheck) {
                        service.pendingRecheck = false;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 500L);
                        return;
                    }
                    return;
                }
            }
            return;
        }
    }
      // Reads workspace page indicators to track page movement
default:
    {

        GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;

        {
            AccessibilityNodeInfo indicator = null;
            // Tries up to 12 times, 120 ms apart, to find the indicator, about 1.4 s at most.
            for (int i = 0; i < 12 && indicator == null; i++) {

                try {
                    indicator = service.findWorkspaceIndicator();
                    if (indicator == null) {
                        Thread.sleep(120L);
                    }
                } catch (Throwable error) {
                    Log.w("GlassA11yService", "indicator loop died", error);
                    service.indicatorRunning = false;
                    return;
                }
            }
            // If the indicator is still missing after all tries, the job gives up and clears
            // indicatorRunning.
            if (indicator == null) {
                service.indicatorRunning = false;
                return;
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
                    // Passes the shorter side of the largest window bounds as page width, e.g.
                    // 1080 for a 1080 by 2400 window.
                    WidgetPlacementTracker.fixPageWidth(Math.min(bounds.width(), bounds.height()));
                }
                long startTime = SystemClock.uptimeMillis();
                long lastActivity = startTime;
                String lastDesc = null;
                int[] lastPageInfo = null;
                boolean firedFallback = false;
                while (service.indicatorRunning) {
                    long now = SystemClock.uptimeMillis();
                    // The loop stops after 12 s in total, or after 1600 ms with neither a drag nor
                    // a new indicator reading.
                    if (now - startTime > 12000) {
                        break;
                    }
                    if (WidgetPlacementTracker.dragging) {
                        lastActivity = now;
                    } else if (now - lastActivity > 1600) {
                        break;
                    }
                    // A stale indicator is looked up again. If it is gone, the loop ends unless a
                    // drag is in progress; in that case it waits 120 ms and retries.
                    if (indicator == null || !indicator.refresh()) {
                        indicator = service.findWorkspaceIndicator();
                        if (indicator == null) {
                            if (!WidgetPlacementTracker.dragging) {
                                break;
                            }
                            Thread.sleep(120L);
                            continue;
                        }
                    }

                    CharSequence contentDescription = indicator.getContentDescription();
                    String desc = contentDescription != null ? contentDescription.toString() : null;
                    if (desc == null || desc.equals(lastDesc)) {
                        // The description is unchanged or empty. Once 450 ms pass without a drag
                        // after a changed reading, the last page is reported again with the flag
                        // set to true, at most once until the next change.
                        if (lastPageInfo != null && !firedFallback && !WidgetPlacementTracker.dragging && now - lastActivity > 450) {
                            WidgetPlacementTracker.onPageScroll(true, lastPageInfo[0] - 1, lastPageInfo[1], now);
                            firedFallback = true;
                        }
                    } else {
                        boolean initial = lastDesc == null;
                        // Element 0 is used as a page number minus one and element 1 as the page
                        // count, e.g. {2, 5} reports page index 1 of 5.
                        int[] freshPageInfo = GlassAccessibilityService.parsePageIndicator(desc);
                        // The page count changed from a known nonzero count: forget it, find the
                        // indicator again and treat the next reading as initial, which records it.
                        if (freshPageInfo != null && (WidgetPlacementTracker.pageCount > 0 && freshPageInfo[1] != WidgetPlacementTracker.pageCount)) {
                            Log.d("GlassA11yService", "indicator: count changed to " + freshPageInfo[1] + ", re-acquiring");
                            WidgetPlacementTracker.pageCount = 0;
                            indicator = service.findWorkspaceIndicator();
                            if (indicator == null) {
                                break;
                            }
                            lastActivity = now;
                            lastDesc = null;
                            continue;
                        } else {
                            // An unparsable description still counts as activity and becomes
                            // lastDesc, so it is not parsed again until it changes.
                            if (freshPageInfo != null) {
                                WidgetPlacementTracker.onPageScroll(initial, freshPageInfo[0] - 1, freshPageInfo[1], now);
                                service.setCurrentPage(freshPageInfo[0] - 1);
                                // Only non-initial readings arm the fallback, so a first reading
                                // alone never triggers it.
                                if (!initial) {
                                    lastPageInfo = freshPageInfo;
                                    firedFallback = false;
                                }
                            }
                            lastActivity = now;
                            lastDesc = desc;
                        }

                    }
                    Thread.sleep(24L);
                }
            } catch (Throwable error) {
                Log.w("GlassA11yService", "indicator loop died", error);
                service.indicatorRunning = false;
                return;
            }
            // A normal exit also clears indicatorRunning, as the error path does.
            service.indicatorRunning = false;
            return;
        }
    }
    }
  }

  // Starts the first-widget coach when the user has placed a widget that has no saved position yet.
  private final void maybeShowFirstWidgetCoach() {
    GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;

    {

        if (DockControls.activeEditor != null) return;

        // Returns if a coach is shown or pending, a capture is running or an editor is open.
        if (FirstWidgetCoach.coachView != null ||
                FirstWidgetCoach.pendingCoach != null ||
                WidgetCaptureUpdates.isCapturing() ||
                DockControls.activeEditor != null) return;

        Context context = service.getApplicationContext();

        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.renroza.glass.widgets.WidgetPrefs",
                    Context.MODE_PRIVATE
            );

            // Once this flag is true in the preferences, no coaching starts.
            if (prefs.getBoolean("coached_first_widget", false)) return;

            PackageManager pm = context.getPackageManager();
            ResolveInfo ri = pm.resolveActivity(
                    new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME),
                    PackageManager.MATCH_DEFAULT_ONLY
            );

            // A default home activity is required, because its package is handed to each session.
            if (ri == null || ri.activityInfo == null) return;

            ArrayList<Integer> placed = WidgetPlacementTracker.getWidgetIds(context);
            // With no known widget ids, windows are scanned with a probe session. Only if targets
            // are found is the id cache dropped and reread, and an empty reread ends the attempt.
            if (placed.isEmpty()) {
                CoachSession wake = new CoachSession(
                        service,
                        prefs,
                        placed,
                        ri.activityInfo.packageName
                );

                ArrayList targets = FirstWidgetCoach.scanWindows(wake);

                if (targets == null || targets.isEmpty()) return;

                WidgetPlacementTracker.invalidateWidgetCache();
                placed = WidgetPlacementTracker.getWidgetIds(context);
                if (placed.isEmpty()) return;
            }

            for (int id : placed) {
                int x = WidgetConfigureActivity.getSavedX(id, context);
                // A non-negative saved X means the widget already has a position, so it is
                // skipped; the first widget with a negative X starts a session.
                if (x >= 0) continue;

                CoachSession session = new CoachSession(
                        service,
                        prefs,
                        placed,
                        ri.activityInfo.packageName
                );

                // pendingCoach is checked and claimed under the FirstWidgetCoach class lock, so
                // two runs of this method cannot both register a session.
                synchronized (FirstWidgetCoach.class) {
                    if (FirstWidgetCoach.coachView != null ||
                            FirstWidgetCoach.pendingCoach != null) return;

                    FirstWidgetCoach.pendingCoach = session;
                }

                // Hands the claimed session to the coach scheduler through CoachRetry and stops
                // after the first unplaced widget.
                FirstWidgetCoach.scheduler.execute(
                        new CoachRetry(session, 0)
                );
                return;
            }

        } catch (Exception e) {
            Log.w("FirstWidgetCoach", "maybeShow failed", e);
        }
    }
  }
}
