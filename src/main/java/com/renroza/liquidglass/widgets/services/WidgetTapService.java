/*
 * Turns relayed widget taps into either a delayed single-tap action or an immediate double-tap
 * launch. onStartCommand accepts only a tap intent aimed at WidgetConfigureActivity in this
 * package. It compares the tap time with the last request stored for the same widget id in
 * pendingTaps. A tap inside that request's window starts the activity at once with "force_blur".
 * Otherwise a new request is stored and a DispatchTask is posted for the end of its window, which
 * leads to dispatchSingleTap. pendingRunnables and pendingFutures, keyed by request, let a later
 * tap or onDestroy cancel that pending work.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.MusicIntentHelp;
import com.renroza.liquidglass.widgets.helper.WidgetTapAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ChainedBitSet;
import unnamed.DispatchTask;
import unnamed.NamedThreadFactory;
import unnamed.PrepareTask;
import unnamed.TapDecision;
import unnamed.TapRequest;

public final class WidgetTapService extends Service {

    /**
     * Shared by every instance of the service. With no core threads and at most one worker,
     * preparations run one at a time, and an idle worker ends after 15 seconds. Once 16 tasks are
     * waiting, submit throws RejectedExecutionException, which onStartCommand catches.
     */
    public static final ThreadPoolExecutor tapExecutor = new ThreadPoolExecutor(
            0, 1, 15L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(16),
            new NamedThreadFactory(7));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its next field is used as the map from widget id to that widget's latest TapRequest, and its
     * bits go into each new request.
     */
    public final ChainedBitSet pendingTaps = new ChainedBitSet(1);
    public final HashMap pendingRunnables = new HashMap();
    public final HashMap pendingFutures = new HashMap();
    public int startId;

    public final void dispatchSingleTap(TapRequest request) {
        int widgetId = request.widgetId;
        Intent intent = request.intent;
        Log.d("WidgetTapService", "Single tap relayed: widget=" + widgetId + " wait=" + (SystemClock.uptimeMillis() - request.timeMillis) + "ms");
        // The future is taken out of the map so neither a later tap nor onDestroy acts on it
        // again.
        Future<WidgetTapAction.Prepared> future = (Future) this.pendingFutures.remove(request);
        WidgetTapAction.Prepared prepared = null;
        if (future != null) {
            boolean ready = false;
            try {
                // Only a result that has already finished is used, so get never blocks the main
                // thread. A preparation still running is cancelled in the finally block, and
                // prepared stays null.
                if (future.isDone() && !future.isCancelled()) {
                    prepared = future.get();
                    ready = true;
                }
            } catch (Exception e) {
                // A failed preparation also leaves prepared null, so the branch below falls back
                // to runTapAction.
                Log.w("WidgetTapService", "Action preparation failed", e);
            } finally {
                if (!future.isDone()) {
                    future.cancel(true);
                }

            }

            // Cancelled or unused preparations are dropped from the queue
            if (!ready) {
                // purge drops cancelled tasks still waiting in the executor queue, so they stop
                // taking up its 16 slots.
                tapExecutor.purge();
            }
        }

        Intent action = intent.<Intent>getParcelableExtra("single_tap_action");
        if (action != null && WidgetConfigureActivity.isDirectSingleTap(this)) {
            if (prepared != null) {
                prepared.dispatch(this);
            } else {
                WidgetConfigureActivity.runTapAction(this, action);
            }
        } else {
            intent.putExtra("confirmed_single_tap", true);

            try {
                this.startActivity(intent);
            } catch (RuntimeException e) {
                Log.e("WidgetTapService", "Widget tap launch failed", e);
            }
        }

    }

    public final void stopIfIdle() {
        // Stops only when no widget has a stored request. Because stopSelfResult is given the
        // latest startId, the service keeps running if a newer start command arrived since.
        if (((HashMap) this.pendingTaps.next).isEmpty()) {
            this.stopSelfResult(this.startId);
        }

    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null rules out binding, so the service is reached only through start commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        for (Runnable runnable : (Collection<Runnable>) this.pendingRunnables.values()) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.pendingRunnables.clear();
        for (Future future : (Collection<Future>) this.pendingFutures.values()) {
            future.cancel(true);
        }
        this.pendingFutures.clear();
        tapExecutor.purge();
        ((HashMap) this.pendingTaps.next).clear();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        Intent tapActivity;
        if (intent == null) {
            tapActivity = null;
        } else {
            tapActivity = intent.<Intent>getParcelableExtra("widget_tap_activity");
        }

        // Anything else, including the null intent that onStartCommand can receive, only ends with
        // a stop check. Every exit returns 2, START_NOT_STICKY.
        if (tapActivity != null && tapActivity.getComponent() != null && this.getPackageName().equals(tapActivity.getComponent().getPackageName()) && WidgetConfigureActivity.class.getName().equals(tapActivity.getComponent().getClassName())) {
            int widgetId = tapActivity.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.stopIfIdle();
                return 2;
            } else {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                Intent launchIntent = (new Intent(tapActivity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // intent cannot be null here, because tapActivity was read from it.
                if (intent.getSourceBounds() != null) {
                    launchIntent.setSourceBounds(intent.getSourceBounds());
                }

                MusicIntentHelp.normalizeWidgetTap(this, launchIntent);
                long now = SystemClock.uptimeMillis();
                ChainedBitSet taps = pendingTaps;
                HashMap requests = (HashMap) taps.next;
                // The stored request is removed whatever the decision. A tap outside the window
                // stores its own request again below.
                TapRequest last = (TapRequest) requests.remove(widgetId);
                long gap;
                if (last == null) {
                    // With no earlier request, gap is Long.MAX_VALUE, so the window check below
                    // fails.
                    gap = Long.MAX_VALUE;
                } else {
                    gap = now - last.timeMillis;
                }

                // A second tap inside the previous tap's window counts as a double tap
                TapDecision decision;
                // Example: a previous tap at 1000 ms with a 300 ms window. A tap at 1200 ms has
                // gap 200 and counts as a double tap. A tap at 1400 ms has gap 400 and starts a
                // new request. A negative gap never counts.
                if (last != null && gap >= 0L && gap < last.windowMillis) {
                    decision = new TapDecision(last, null, true);
                } else {
                    TapRequest request = new TapRequest(widgetId, now, launchIntent, taps.bits);
                    requests.put(widgetId, request);
                    decision = new TapDecision(last, request, false);
                }

                TapRequest previous = decision.previous;
                Handler handler = this.mainHandler;
                HashMap runnables = this.pendingRunnables;
                // The previous request's posted runnable is removed so it cannot fire after this
                // tap has already handled that request.
                if (previous != null) {
                    Runnable runnable = (Runnable) runnables.remove(previous);
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                }

                if (decision.doubleTap) {
                    Future future = (Future) this.pendingFutures.remove(previous);
                    if (future != null) {
                        future.cancel(true);
                    }

                    tapExecutor.purge();
                    Log.d("WidgetTapService", "Double tap relayed: widget=" + widgetId + " gap=" + (now - previous.timeMillis) + "ms");
                    launchIntent.putExtra("force_blur", true);

                    try {
                        this.startActivity(launchIntent);
                    } catch (RuntimeException e) {
                        Log.e("WidgetTapService", "Widget tap launch failed", e);
                    }

                    this.stopIfIdle();
                    return 2;
                }

                if (previous != null) {
                    // Since its runnable was just removed, an earlier request that was still
                    // stored is dispatched now as a single tap.
                    dispatchSingleTap(previous);
                }

                TapRequest current = decision.current;
                Intent action = launchIntent.<Intent>getParcelableExtra("single_tap_action");
                if (action != null && WidgetConfigureActivity.isDirectSingleTap(this)) {
                    Context appContext = this.getApplicationContext();

                    try {
                        // Preparation starts at once on the executor so it can finish during the
                        // window, in time for dispatchSingleTap to pick it up.
                        this.pendingFutures.put(current, tapExecutor.submit(new PrepareTask(appContext, action, 1)));
                    } catch (RejectedExecutionException e) {
                        Log.w("WidgetTapService", "Action preparation busy; using normal dispatch");
                    }
                }

                // Fires the single tap once the double-tap window has passed
                Runnable dispatch = new DispatchTask(5, this, current);
                runnables.put(current, dispatch);
                // postAtTime uses uptimeMillis, the same clock as timeMillis, so the single tap
                // fires when the double-tap window ends.
                handler.postAtTime(dispatch, current.timeMillis + current.windowMillis);
                return 2;
            }
        } else {
            this.stopIfIdle();
            return 2;
        }
    }
}
