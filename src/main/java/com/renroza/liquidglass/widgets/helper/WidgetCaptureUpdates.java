/*
 * Routes widget RemoteViews writes through one lock, GATE, so they can be held back while a
 * capture session is active. Writes skip any id in RESTORE. Sessions from begin() add ids to
 * RESTORE, and closing one clears the set and sends ACTION_APPWIDGET_UPDATE broadcasts per
 * provider so those widgets redraw: prioritized ids at once, the rest staggered on the main
 * thread. Work wrapped by withFreshCaptureState records the gate's generation in a thread-local,
 * and writes from that thread are dropped once it no longer matches. Full updates are nested in an
 * outline host layout, except through updateWithCollection.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.ActionRunnable;
import unnamed.DispatchTask;

public final class WidgetCaptureUpdates {
    /**
     * Used as the lock around every write and every change to RESTORE in this class; Session locks
     * the same object through getGate().
     */
    private static final CaptureUpdateGate GATE = new CaptureUpdateGate();
    /**
     * Widget ids whose writes are withheld until a session closes and broadcasts a refresh for
     * them.
     */
    private static final Set<Integer> RESTORE = new HashSet<>();
    /**
     * Generation captured by withFreshCaptureState on the current thread; null means the thread is
     * not inside such a call.
     */
    private static final ThreadLocal<Long> ASYNC_CAPTURE_GENERATION = new ThreadLocal<>();

    private WidgetCaptureUpdates() {
    }

    public static boolean isCapturing() {
        return GATE.isActive();
    }

    public static boolean isNotRestored(int appWidgetId) {
        return !RESTORE.contains(appWidgetId);
    }

    private static boolean asyncRenderIsCurrent() {
        Long asyncGeneration = ASYNC_CAPTURE_GENERATION.get();
        // A null value skips the check. For example, a recorded 5 against a gate generation of 6
        // returns false, and the caller drops its write.
        return asyncGeneration == null || asyncGeneration == GATE.generation();
    }

    public static void update(AppWidgetManager manager,
                              int appWidgetId,
                              RemoteViews views) {
        write(manager, new int[]{appWidgetId}, views, false, true);
    }

    public static void update(AppWidgetManager manager,
                              int[] appWidgetIds,
                              RemoteViews views) {
        write(manager, appWidgetIds, views, false, true);
    }

    public static void updateIfCurrent(AppWidgetManager manager,
                                       int appWidgetId,
                                       RemoteViews views,
                                       BooleanSupplier stillCurrent) {
        // stillCurrent is evaluated while holding GATE, so no other write or session change can
        // slip in between the check and the write.
        synchronized (GATE) {
            if (stillCurrent.getAsBoolean()) {
                write(manager, new int[]{appWidgetId}, views, false, true);
            }
        }
    }

    public static void update(AppWidgetManager manager,
                              ComponentName provider,
                              RemoteViews views) {
        synchronized (GATE) {
            if (!asyncRenderIsCurrent()) return;
            // The gate gets the first chance to take the update; only when it returns false are
            // the views written to every id the provider currently has.
            if (!GATE.update(new ActionRunnable(28, manager, provider, views))) {
                write(manager, manager.getAppWidgetIds(provider), views, false, true);
            }
        }
    }

    /**
     * Passes false for useStableCallback, so the views are sent without the outline wrapper.
     */
    public static void updateWithCollection(AppWidgetManager manager,
                                            int appWidgetId,
                                            RemoteViews views) {
        write(manager, new int[]{appWidgetId}, views, false, false);
    }

    public static void partial(AppWidgetManager manager,
                               int appWidgetId,
                               RemoteViews views) {
        write(manager, new int[]{appWidgetId}, views, true, true);
    }

    public static void partial(AppWidgetManager manager,
                               int[] appWidgetIds,
                               RemoteViews views) {
        write(manager, appWidgetIds, views, true, true);
    }

    private static void write(AppWidgetManager manager,
                              int[] appWidgetIds,
                              RemoteViews views,
                              boolean partial,
                              boolean useStableCallback) {
        synchronized (GATE) {
            if (!asyncRenderIsCurrent()) return;
            // Ids waiting to be restored are left out. If none remain, including for an
            // empty array, nothing is sent.
            int[] visibleWidgets = Arrays.stream(appWidgetIds)
                    .filter(WidgetCaptureUpdates::isNotRestored)
                    .toArray();
            if (visibleWidgets.length == 0) return;
            // Partial updates go straight to the manager; the outline wrapper applies only to full
            // updates.
            if (partial) {
                manager.partiallyUpdateAppWidget(visibleWidgets, views);
            } else {
                manager.updateAppWidget(visibleWidgets, useStableCallback ? ownOutline(views) : views);
            }
        }
    }

    private static RemoteViews ownOutline(RemoteViews views) {
        // The host layout comes from the same package as the views. Its background container is
        // emptied before the views are nested, so it holds only this one child.
        RemoteViews wrapper = new RemoteViews(views.getPackage(), R.layout.widget_glass_outline_host);
        wrapper.removeAllViews(android.R.id.background);
        wrapper.addView(android.R.id.background, views);
        return wrapper;
    }

    /**
     * Skips the gate, the RESTORE filter and the generation check, writing to every widget of the
     * provider directly.
     */
    public static void updateOutlinedWidget(AppWidgetManager manager,
                                            ComponentName provider,
                                            RemoteViews views) {
        manager.updateAppWidget(provider, ownOutline(views));
    }

    /**
     * The previous value is put back in finally so nested calls keep the outer generation. When
     * there was none, remove() is used so a reused worker thread carries no stale generation into
     * its next task.
     */
    public static void withFreshCaptureState(Runnable work) {
        ThreadLocal<Long> capture = ASYNC_CAPTURE_GENERATION;
        Long previousGeneration = capture.get();
        capture.set(GATE.generation());
        try {
            work.run();
        } finally {
            if (previousGeneration == null) {
                ASYNC_CAPTURE_GENERATION.remove();
            } else {
                ASYNC_CAPTURE_GENERATION.set(previousGeneration);
            }
        }
    }

    /**
     * Returns null when the gate hands out no token, so callers must check before using the
     * session; the session keeps only the application context.
     */
    public static Session begin(Context context) {
        Object token = GATE.begin();
        if (token == null) {
            return null;
        }
        return new Session(context.getApplicationContext(), token);
    }

    public static CaptureUpdateGate getGate() {
        return GATE;
    }

    /**
     * Returns the live shared set, not a copy; callers touching it should hold the GATE lock, as
     * Session does.
     */
    public static Set getRestore() {
        return RESTORE;
    }

    /**
     * Meant for try-with-resources. Only the close whose end(token) call succeeds restores
     * anything, so a second close does nothing.
     */
    public static final class Session implements AutoCloseable {
        private final Context context;
        private final Object token;
        /**
         * Ids this session marked for immediate restore, kept in the order they were added.
         */
        private final Set<Integer> pendingRestore = new LinkedHashSet<>();
        private boolean closed;

        private Session(Context context, Object token) {
            this.context = context;
            this.token = token;
        }

        /**
         * Ignored after close. The id is held back from writes and later restored with the
         * staggered group.
         */
        public void restoreOnClose(int appWidgetId) {
            synchronized (getGate()) {
                if (closed) return;
                getRestore().add(appWidgetId);
            }
        }
        public void prioritizeOnClose(int appWidgetId) {
            synchronized (getGate()) {
                if (closed) return;
                getRestore().add(appWidgetId);
                pendingRestore.add(appWidgetId);
            }
        }

        @Override
        public void close() {
            Set<Integer> restoreIds;
            synchronized (getGate()) {
                // When the gate refuses to end this token, nothing is cleared. Otherwise RESTORE
                // is copied and emptied under the lock, and the broadcasts are sent outside it.
                if (!getGate().end(token)) return;
                closed = true;
                restoreIds = new HashSet<>(getRestore());
                getRestore().clear();
            }
            // Prioritized widgets are restored at once, the rest are staggered.
            Set<Integer> priority = new LinkedHashSet<>(pendingRestore);
            // For example, pending {3, 7} against restore ids {3, 9} gives priority {3} and
            // staggered {9}; 7 is dropped because it is no longer waiting.
            priority.retainAll(restoreIds);
            restoreIds.removeAll(priority);
            Log.i("WidgetCaptureUpdates", "Restore visible=" + priority.size() + ", off-screen cleanup=" + restoreIds.size());
            restore(priority, false);
            restore(restoreIds, true);
        }

        /**
         * Groups the ids by provider so each provider gets one broadcast. Ids with no provider
         * info are skipped, and a lookup that throws skips only that id.
         */
        private void restore(Set<Integer> widgetIds, boolean staggered) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            Map<ComponentName, List<Integer>> providers = new HashMap<>();
            for (Integer id : widgetIds) {
                try {
                    AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
                    if (info != null && info.provider != null) {
                        providers.computeIfAbsent(info.provider, provider -> new ArrayList<>()).add(id);
                    }
                } catch (RuntimeException e) {
                    Log.w("WidgetCaptureUpdates", "Resolve failed: " + id, e);
                }
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // The first staggered broadcast goes out after 1000 ms and each later provider 80 ms
            // after the previous one, for example 1000, 1080, 1160. Provider order follows the
            // HashMap and is not fixed.
            long delay = 1000L;
            for (Map.Entry<ComponentName, List<Integer>> entry : providers.entrySet()) {
                try {
                    int[] ids = new int[entry.getValue().size()];
                    for (int i = 0; i < ids.length; i++) ids[i] = entry.getValue().get(i);
                    Intent refresh = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(entry.getKey())
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    if (staggered) {
                        handler.postDelayed(new DispatchTask(4, this, refresh), delay);
                        delay += 80L;
                    } else {
                        context.sendBroadcast(refresh);
                    }
                } catch (RuntimeException e) {
                    Log.w("WidgetCaptureUpdates", "Restore failed: " + entry.getKey(), e);
                }
            }
        }

        /**
         * Sends the refresh through the session's application context; a failure is logged rather
         * than thrown.
         */
        public static void sendDeferredRestore(Session session, Intent refresh) {
            try {
                session.context.sendBroadcast(refresh);
            } catch (RuntimeException e) {
                Log.w("WidgetCaptureUpdates", "Deferred restore failed", e);
            }
        }

        /**
         * The provider argument is not read; each call returns a new empty mutable list.
         */
        public static List<Integer> createEmptyList(ComponentName provider) {
            return new ArrayList<>();
        }
    }
}
