/*
 * Runs one of many unrelated actions from a single Runnable class, chosen by the integer kind
 * fixed at construction. run() switches on kind, casts target to the type that branch expects and
 * acts on it, while kind 30 uses the drawable, value and frameKind fields and ignores target.
 * Several branches repost this same instance to keep polling or ticking: kind 5 every 300 ms, kind
 * 16 every 120 s and kind 20 every 1 s. Kind 0 never returns, so it needs a thread of its own, and
 * any kind without a case of its own is handled as a Sender timeout.
 */
package unnamed;

import android.view.MotionEvent;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieDrawable;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.DockConfigActivity;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageHelper;
import com.renroza.liquidglass.widgets.helper.AppUsageInfo;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import com.renroza.liquidglass.widgets.services.ScreenMonitorService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import android.view.Menu;
import android.view.Window;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch run() takes. The ResultSink constructor fixes it at 27 and the Lottie
     * constructor at 30.
     */
    public final int kind;
    /**
     * The object run() casts to whatever type the selected kind needs, so a mismatched pair fails
     * with ClassCastException only when run() executes. It is null for kind 30.
     */
    public final Object target;
    /** Kind 30 only: the Lottie drawable, the frame value and which frame setter gets it. */
    public final LottieDrawable drawable;
    public final int value;
    public final int frameKind;

    /**
     * General form: the caller pairs kind with a target of the matching type, and the Lottie
     * fields stay at null and 0.
     */
    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.drawable = null;
        this.value = 0;
        this.frameKind = 0;
    }

    /**
     * Shortcut for kind 27. A null sink fails here rather than later inside run().
     */
    public DispatchRunnable(ResultSink sink) {
        this.kind = 27;
        Objects.requireNonNull(sink);
        this.target = sink;
        this.drawable = null;
        this.value = 0;
        this.frameKind = 0;
    }

    /**
     * This constructor always uses kind 30: a frame change LottieDrawable queues until its
     * composition is loaded.
     */
    public DispatchRunnable(LottieDrawable drawable, int value, int kind) {
        this.kind = 30;
        this.target = null;
        // The parameter called kind feeds frameKind, not this.kind, which stays 30.
        this.frameKind = kind;
        this.drawable = drawable;
        this.value = value;
    }

    /**
     * Each case returns on its own and none falls through into the next. Kind 0 loops without end.
     */
    @Override
    public final void run() {
        int currentKind = this.kind;
        switch (currentKind) {
            case 0:
                Dispatcher2 cleaner = (Dispatcher2) this.target;
                // Drains the reference queue forever; an interrupt only re-flags the thread.
                while (true) {
                    try {
                        // remove() blocks until a cleared reference is enqueued, and that
                        // reference is then handed to handleCleared.
                        cleaner.handleCleared((KeyedWeakReference) cleaner.referenceQueue.remove());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 1: {
                OwnerRef ownerRef = (OwnerRef) this.target;
                ownerRef.removeCallbacks(this);
                MotionEvent motionEvent = ownerRef.D0;
                if (motionEvent != null) {
                    int actionMasked = motionEvent.getActionMasked();
                    // Nothing is resent after ACTION_HOVER_EXIT (10) or ACTION_UP (1). Otherwise
                    // the stored event is dispatched again with 7 when it was a hover move or
                    // hover enter (7 or 9), and with 2 in every other case; for example, a stored
                    // ACTION_DOWN goes out with 2.
                    if (actionMasked != 10 && actionMasked != 1) {
                        ownerRef.dispatchEvent(motionEvent, (actionMasked == 7 || actionMasked == 9) ? 7 : 2, ownerRef.pendingPointer, false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 4:
                androidx.fragment.app.g fragment = (androidx.fragment.app.g) this.target;
                fragment.n.onDismiss(fragment.v);
                return;
            case 5:
                DockConfigActivity dockConfigActivity = (DockConfigActivity) this.target;
                // Polls for the accessibility service only while the activity is waiting for it.
                // Once waitingForAccess is cleared, the chain stops.
                if (dockConfigActivity.waitingForAccess) {
                    // A finishing or destroyed activity ends the chain without reposting and
                    // without touching the flag.
                    if (dockConfigActivity.isFinishing() || dockConfigActivity.isDestroyed()) return;
                    if (GlassAccessibilityService.instance != null) {
                        dockConfigActivity.waitingForAccess = false;
                        dockConfigActivity.startDockControls();
                    } else {
                        // If pollCount starts at 0, runs one to nine repost after 300 ms each and
                        // the tenth gives up with a toast, which is about 2.7 s of waiting.
                        int attempts = dockConfigActivity.pollCount + 1;
                        dockConfigActivity.pollCount = attempts;
                        if (attempts < 10) {
                            dockConfigActivity.handler.postDelayed(this, 300L);
                        } else {
                            dockConfigActivity.waitingForAccess = false;
                            Toast.makeText(dockConfigActivity, R.string.dock_live_access_needed, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
                return;
            case 6:
                DropDownListView popupListView = (DropDownListView) this.target;
                popupListView.pendingHoverUpdate = null;
                popupListView.drawableStateChanged();
                return;
            case 7:
                FadeController fadeController = (FadeController) this.target;
                ValueAnimator valueAnimator = fadeController.animator;
                int fadeState = fadeController.state;
                // In state 1 the running animator is cancelled before the fade, and state 2 fades
                // without cancelling. Any other state leaves the animator alone.
                if (fadeState != 1) {
                    if (fadeState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                fadeController.state = 3;
                // Fades from the current animated value to 0 over 500 ms, for example from 0.6
                // down to 0. The animator must hold Float values or this cast fails.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            case 8:
                ((androidx.fragment.app.f) this.target).d();
                return;
            case 9:
                ((androidx.fragment.app.u) this.target).x(true);
                return;
            case 10:
                PendingFlusher pendingFlusher = (PendingFlusher) this.target;
                // The flag is cleared before flush(), so during and after the flush the flusher no
                // longer reads as pending.
                pendingFlusher.pending = false;
                pendingFlusher.flush();
                return;
            case 11:
                try {
                    Context applicationContext = ((GlassAccessibilityService) this.target).getApplicationContext();
                    WidgetPlacementTracker.removeDeletedWidgets(applicationContext);
                    // A null list means host views are still moving, so positions are kept. An
                    // empty list skips matching and goes straight to the measuring-pass check.
                    ArrayList sightings = GlassAccessibilityService.stableSightings();
                    if (sightings == null) {
                        Log.d("GlassA11yService", "Host views still animating — leaving positions alone");
                        return;
                    }
                    if (!sightings.isEmpty()) {
                        CaptureState reconcileResult = AppUtilsKt.matchHostsToWidgets(applicationContext, sightings, WidgetPlacementTracker.getCachedOffset(applicationContext));
                        if (reconcileResult.changed) Log.d("GlassA11yService", "Positions updated from node tree");
                        // pendingCount counts host views the node tree could not place. Zero means
                        // no measuring pass is needed.
                        if (reconcileResult.pendingCount == 0) return;
                        Log.d("GlassA11yService", reconcileResult.pendingCount + " host view(s) the node tree could not attribute — falling through to a measuring pass");
                    }
                    // Skips a new measuring pass while one is active or when lastPassTime is under
                    // 3000 ms old. For example, lastPassTime 10,000 ms and now 12,500 ms gives
                    // 2,500, so nothing starts.
                    if (WidgetRelocator.passActive || SystemClock.elapsedRealtime() - WidgetRelocator.lastPassTime < 3000) {
                        Log.d("GlassA11yService", "rearrange rescan: a measuring pass just ran for this drop — not starting another");
                        return;
                    } else {
                        // The relocation counters and page are reset so the new pass starts fresh
                        // from page 0.
                        WidgetRelocator.relocateDepth = 0;
                        WidgetRelocator.remeasureCount = 0;
                        WidgetRelocator.currentPage = 0;
                        WidgetRelocator.relocate(applicationContext, 0, false);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("GlassA11yService", "rescanPositions failed", e);
                    return;
                }
            case 12:
                CallerIdCache.dispatchAfterSync((ThemeChanged) this.target);
                return;
            case 14:
                ParentOwner parentOwner = (ParentOwner) this.target;
                Object pendingValue;
                // The pending value is swapped for EMPTY under the lock and delivered after the
                // lock is released, so deliver() runs unlocked and each stored value is taken
                // once. If nothing was stored, deliver() receives EMPTY.
                synchronized (parentOwner.lock) {
                    pendingValue = parentOwner.pending;
                    parentOwner.pending = ParentOwner.EMPTY;
                }
                parentOwner.deliver(pendingValue);
                return;
            case 15:
                OwnedItem ownedItem = (OwnedItem) this.target;
                ownedItem.owner.remove(ownedItem);
                return;
            case 16:
                Log.i("ScreenMonitorService", "HEALTH tick");
                ScreenMonitorService screenMonitorService = (ScreenMonitorService) this.target;
                // Records when this tick ran, then starts the sync in a fresh supervisor scope on
                // the default dispatcher without waiting for it.
                screenMonitorService.lastHealthTickTime = SystemClock.elapsedRealtime();
                List list = HealthSyncWorker.widgetClasses;
                Context appContext = screenMonitorService.getApplicationContext();
                CoroutineDispatcher sharedDispatcher = Dispatchers.getDefault();
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(sharedDispatcher)), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HealthSyncTask(appContext, null, 5));
                // Reposts itself after 120000 ms (two minutes), so ticks continue until the
                // handler drops this runnable.
                screenMonitorService.handler.postDelayed(this, 120000L);
                return;
            case 20:
                TimePickerActivity timePickerActivity = (TimePickerActivity) this.target;
                int pickerState = TimePickerActivity.DEFAULT_RESULT;
                List<AppUsageInfo> appUsageStats = AppUsageHelper.getAppUsageStats(timePickerActivity);
                MultiTypeAdapter usageAdapter = timePickerActivity.usageAdapter;
                List shownStats = (List) usageAdapter.source;
                // The shown list is replaced in place and the adapter notified only when the fresh
                // stats differ by List.equals, so an unchanged second causes no redraw.
                if (!appUsageStats.equals(shownStats)) {
                    shownStats.clear();
                    shownStats.addAll(appUsageStats);
                    usageAdapter.notifyDataSetChanged();
                }
                // Re-runs every 1000 ms until removed from the handler.
                timePickerActivity.handler.postDelayed(this, 1000L);
                return;
            case 21:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 22:
                ToolbarMenuHost toolbarMenuHost = (ToolbarMenuHost) this.target;
                Window.Callback windowCallback = toolbarMenuHost.windowCallback;
                // startUpdating and stopUpdating bracket the rebuild when the menu supports it,
                // and the finally block ends the update even if a callback throws.
                Menu menu = toolbarMenuHost.createMenu();
                UpdatableMenu updatableMenu = menu instanceof UpdatableMenu ? (UpdatableMenu) menu : null;
                if (updatableMenu != null) {
                    updatableMenu.startUpdating();
                }
                try {
                    menu.clear();
                    // onPreparePanel is asked only when onCreatePanelMenu returns true. If either
                    // returns false, the menu is emptied so no half-built menu remains.
                    if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                        return;
                    }
                    return;
                } finally {
                    if (updatableMenu != null) {
                        updatableMenu.stopUpdating();
                    }
                }
            case 24:
                ClientConnection clientConnection = (ClientConnection) this.target;
                GoogleApiAvailabilityLight notificationHelper = clientConnection.notificationHelper;
                Context context = clientConnection.context;
                notificationHelper.getClass();
                // getAndSet(true) lets only the run that finds the flag false cancel the
                // notification. Every later run returns at once.
                if (!NotificationState.cancelled.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                            return;
                        }
                        return;
                    } catch (SecurityException securityException) {
                        Log.d("GooglePlayServicesUtil", "Suppressing Security Exception %s in cancelAvailabilityErrorNotifications.", securityException);
                        return;
                    }
                }
                return;
            case 25:
                ((ClientCallbacks) this.target).flushPending();
                return;
            case 26:
                ClientCallbacks clientCallbacks = (ClientCallbacks) (Object) ((ClientHolder) this.target).client;
                // The disconnect reason names the client class, so a client of class a.B gives
                // "a.B disconnecting because it was signed out."
                String name = clientCallbacks.client.getClass().getName();
                ((Api.Client) clientCallbacks.client).disconnect(name.concat(" disconnecting because it was signed out."));
                return;
            case 27:
                ResultSink resultSink = (ResultSink) this.target;
                // A new ConnectionResult with code 4, no PendingIntent and no message is handed to
                // the sink's callbacks.
                ConnectionResult connectionOutcome = new ConnectionResult(4, null, null);
                resultSink.callbacks.deliver(connectionOutcome);
                return;
            case 28:
                WakeLockHolder wakeLockHolder = (WakeLockHolder) this.target;
                synchronized (wakeLockHolder.monitor) {
                    // Only a lock still held at timeout is force-released. If it is still held
                    // after that, the count is set to 1 and another timed release is scheduled.
                    if (wakeLockHolder.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLockHolder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLockHolder.forceRelease();
                        if (wakeLockHolder.isHeld()) {
                            wakeLockHolder.referenceCount = 1;
                            wakeLockHolder.scheduleRelease();
                        }
                    }
                }
                return;
            case 29:
                // Posted by the LiquidGlassRenderer2 constructor: once the host view is laid out,
                // the backdrop is recorded and the render effect built.
                ((LiquidGlassRenderer2) this.target).applySettings();
                return;
            case 30: {
                // Passes value to the drawable by frameKind: 0 the minimum frame, 1 the maximum
                // frame, anything else the current frame.
                int current = this.value;
                LottieDrawable lottieDrawable = this.drawable;
                switch (this.frameKind) {
                    case 0:
                        lottieDrawable.setMinFrame(current);
                        break;
                    case 1:
                        lottieDrawable.setMaxFrame(current);
                        break;
                    default:
                        lottieDrawable.setFrame(current);
                        break;
                }
                return;
            }
            default:
                Sender sender = (Sender) this.target;
                IOException exc = new IOException("TIMEOUT");
                // Fails the sender with an IOException reading TIMEOUT, and logs only when fail()
                // returns true.
                if (sender.fail(exc)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
        }
    }
}
