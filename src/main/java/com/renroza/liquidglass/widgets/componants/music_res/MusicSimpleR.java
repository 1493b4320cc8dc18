/*
 * Drives a home-screen music widget: it reads the first active media session, shows its title,
 * artist, album art and a progress pill, and turns button taps into play, pause and skip commands.
 * System callbacks and the widget's own broadcasts arrive in onReceive and onUpdate; skip and
 * play/pause redraw every instance at once, while refreshes go through scheduleWidgetUpdate, which
 * debounces them onto the main looper. updateWidgets builds each instance's views with
 * buildWidgetViews then applyDimensions, checks notification-listener access, starts
 * MediaMonitorService and attaches a progress thread and a controller callback per widget id.
 * Static maps and stateLock hold that per-id state across broadcasts, and the nested service sends
 * a media-update broadcast back here when a session is active.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressCreator;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.MusicIntentHelp;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import unnamed.LogHelper;
import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.MusicProgressTask;
import unnamed.NotificationBuilder;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetSizer;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

public class MusicSimpleR extends AppWidgetProvider {
    /**
     * One main-thread Handler for the whole process; scheduleWidgetUpdate both posts and cancels
     * pendingUpdate through it, and removeCallbacks only finds runnables queued on this same
     * Handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress thread started by updateWidgets for each widget id. Held weakly so a finished
     * thread can be collected; before a new one starts for an id, the old one is interrupted if
     * still alive and its entry removed.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    /**
     * Media controller callback last registered for each widget id, kept so the next updateWidgets
     * pass can unregister it before registering a fresh one, instead of callbacks piling up on the
     * controller.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    /**
     * Maps each widget id to the controller its callback is registered on.
     */
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();
    /**
     * Last progress percentage computed by updateNowPlaying for each widget id: position * 100 /
     * duration, or 0 when the duration is unknown.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    /**
     * Single monitor for onReceive's dispatch, the debounce fields and the progress-thread swap.
     * onReceive holds it while its handlers call scheduleWidgetUpdate, which locks it again; this
     * works because Java monitors are reentrant on the same thread.
     */
    public static final Object stateLock = new Object();
    /**
     * Set true whenever scheduleWidgetUpdate queues a runnable; while it stays true, non-immediate
     * requests return without queuing anything. Being volatile, a write here is seen by reads on
     * other threads.
     */
    public static volatile boolean updatePending = false;
    /**
     * The runnable most recently queued; its payload is the int[] of widget ids it will refresh,
     * which the next request reads so it can merge those ids before cancelling it.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    /**
     * Wall-clock time in milliseconds of the last launch that startActivity accepted;
     * launchMusicApp ignores requests within 5000 ms of it. Starting at 0 lets the first request
     * through.
     */
    public static long lastLaunchTime = 0;
    /**
     * Defaults for the widget_icon_color and widget_bg_color preferences read in buildWidgetViews.
     */
    public static final int blackColor = Color.parseColor("#000000");
    public static final int yellowColor = Color.parseColor("#f5ca00");

    /**
     * Ensures ThemeCheckerService is running, then asks for an immediate refresh so it replaces
     * any delayed update already queued instead of being dropped by the debounce.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicSimpleR.class, ThemeCheckerService.class);
        scheduleWidgetUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * A resize reschedules the stored geometry for this id and refreshes this instance at once;
     * being immediate, it cancels a pending update and carries that update's ids along with this
     * one.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        scheduleWidgetUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    /**
     * The base call runs first, then WidgetCleanup handles the removed ids.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * The base call dispatches the standard app-widget broadcasts to onUpdate, onDeleted and
     * onAppWidgetOptionsChanged; the widget's own actions are handled by the switch below, and any
     * other action does nothing after the lookups.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Broadcasts without an action stop here, before any widget or session lookup.
        if (action == null) {
            Log.w("MusicSimpleRNewTest", "Received null action in onReceive");
            return;
        }

        Log.d("MusicSimpleRNewTest", "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimpleR.class);
        // All instances of this widget share one set of controls. Play/pause acts for the first
        // widget, and -1 is used when none exist. Each id then gets views built for it at its
        // own size.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        // Looked up once per broadcast and shared by every branch; null when listener access is
        // missing or no session is active.
        MediaController mediaController = findActiveMediaController(context);
        // The options of the first widget, for its own views on play/pause.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetSizer sizer = new WidgetSizer(context, appWidgetId, options);

        // Held across the whole dispatch, so a tap's handling cannot interleave with
        // scheduleWidgetUpdate, which takes the same lock.
        synchronized (stateLock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, sizer);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    // Sends the skip, then redraws every instance right away from whatever the
                    // controller reports at that moment. Each id gets a sizer from its own
                    // options, so instances of different sizes are laid out separately.
                    if (mediaController != null) {
                        Log.d("MusicSimpleRNewTest", "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        for (int id : appWidgetIds) {
                            WidgetSizer idSizer = new WidgetSizer(context, id, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildWidgetViews(id, context);
                            bindControlIntents(context, views);
                            applyDimensions(views, idSizer);
                            updateNowPlaying(context, views, mediaController, idSizer, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSimpleRNewTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    // Same flow as the next-track branch, with skipToPrevious.
                    if (mediaController != null) {
                        Log.d("MusicSimpleRNewTest", "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        for (int id : appWidgetIds) {
                            WidgetSizer idSizer = new WidgetSizer(context, id, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildWidgetViews(id, context);
                            bindControlIntents(context, views);
                            applyDimensions(views, idSizer);
                            updateNowPlaying(context, views, mediaController, idSizer, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSimpleRNewTest", "No media controller for previous action");
                    }
                    break;
                // Sent by MediaMonitorService.notifyIfSessionActive. The non-immediate path means
                // a burst of these within 500 ms collapses into one delayed refresh, and any
                // arriving while an update is pending are dropped.
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    scheduleWidgetUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    /**
     * Debounces refreshes. While an update is pending, non-immediate requests are dropped. An
     * immediate request always cancels the queued runnable and posts a fresh one that keeps its
     * ids, either now or after 500 ms.
     */
    public final void scheduleWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (stateLock) {
            // Example: two media-update broadcasts 100 ms apart; the first queues a run for 500 ms
            // later and the second returns here, so one refresh covers both. Immediate callers
            // skip this check.
            if (updatePending && !immediate) {
                Log.d("MusicSimpleRNewTest", "Update already pending, skipping");
                return;
            }
            // The older runnable is cancelled and its ids merged with the new ones, so no id
            // waiting in it is lost. For pending [3, 5] and new [5, 7] the merged list is [3, 5,
            // 7]; distinct keeps first-seen order. If that runnable has already run,
            // removeCallbacks does nothing but its ids are still merged in.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }
            // The replacement runnable carries this provider, context, manager and the merged ids;
            // setting updatePending then blocks later non-immediate requests.
            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 10);
            updatePending = true;
            // Even an immediate update is queued rather than run inline, so when called on the
            // main thread it executes after the current callback returns.
            if (immediate) {
                Log.d("MusicSimpleRNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicSimpleRNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Refreshes each given id in turn: sizes and builds its views, then shows either the
     * permission prompt or the full controls with live content, and pushes the result. For a
     * permitted id with a controller it also replaces that id's progress thread and controller
     * callback.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicSimpleRNewTest", "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetSizer sizer = new WidgetSizer(context, appWidgetId, options);
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            applyDimensions(views, sizer);

            // Checked per id, each check reading the secure setting again.
            boolean isPermissionGranted = isNotificationAccessGranted(context);
            Log.d("MusicSimpleRNewTest", "Permission status for widget ID " + appWidgetId + ": " + isPermissionGranted);

            // Without listener access the prompt view opens MainActivity's permission flow. The
            // widget id is the PendingIntent request code, so each instance gets a separate
            // PendingIntent.
            if (!isPermissionGranted) {
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d("MusicSimpleRNewTest", "Showing permission prompt for widget ID: " + appWidgetId);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createPermissionIntent(context, MusicSimpleR.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d("MusicSimpleRNewTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            } else {
                // With access, every control view is made visible and the prompt hidden, so a
                // widget that showed the prompt earlier switches back once access is granted.
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                views.setViewVisibility(R.id.content_container, View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressImageView, View.VISIBLE);
                views.setViewVisibility(R.id.text_title, View.VISIBLE);
                views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                views.setViewVisibility(R.id.button_previous, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause_bg, View.VISIBLE);
                views.setViewVisibility(R.id.button_next, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d("MusicSimpleRNewTest", "Showing music controls for widget ID: " + appWidgetId);

                // The monitor service is requested for each permitted id; its onStartCommand
                // attaches the session listener only while none is attached.
                bindControlIntents(context, views);
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                SafeService.startForeground(context, serviceIntent);
                Log.d("MusicSimpleRNewTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // Queried again for each id rather than reusing one result.
                MediaController mediaController = findActiveMediaController(context);
                if (mediaController != null) {
                    Log.d("MusicSimpleRNewTest", "Media controller found, updating media info");
                    updateNowPlaying(context, views, mediaController, sizer, appWidgetId);

                    // A live previous thread for this id is interrupted and its entry removed
                    // before the replacement starts.
                    synchronized (stateLock) {
                        WeakReference<Thread> threadRef = widgetThreads.get(appWidgetId);
                        if (threadRef != null) {
                            Thread existingThread = threadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            widgetThreads.remove(appWidgetId);
                        }
                    }

                    // The new task gets this controller and id; a weak reference to its thread is
                    // stored so the next pass can interrupt it.
                    Thread thread = new Thread(new MusicProgressTask(mediaController, appWidgetId, appWidgetManager, context, 6));
                    thread.start();
                    widgetThreads.put(appWidgetId, new WeakReference<>(thread));

                    // The callback is given the full id list of this pass, not just the current
                    // id.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 8);
                    // An earlier callback is unregistered from the controller it was registered
                    // on, falling back to the current controller when none was recorded;
                    // registering the new one and recording both afterwards lets the next pass
                    // undo exactly this registration.
                    MediaController.Callback oldCallback = widgetCallbacks.get(appWidgetId);
                    if (oldCallback != null) {
                        MediaController oldController = widgetControllers.get(appWidgetId);
                        (oldController != null ? oldController : mediaController).unregisterCallback(oldCallback);
                    }
                    mediaController.registerCallback(callback);
                    widgetCallbacks.put(appWidgetId, callback);
                    widgetControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d("MusicSimpleRNewTest", "No media controller found, resetting widget state");
                    showNoMusicState(views, context, sizer);
                }
            }
            // Pushed in every branch, including the permission prompt, so each id is redrawn once
            // per pass.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MusicSimpleRNewTest", "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Scales every element from sizer.minDimension in dp, so the layout keeps its proportions at
     * any widget size; album_art alone uses sizer.controlSize. With minSize 160: the bg strip is
     * 48 dp high with 16 dp side and bottom margins, the title sits 38.4 dp down at 10.72 dp text,
     * skip buttons are 30.4 dp with 80.8 dp inner margins, play/pause is 38.4 dp, and the album
     * frame is 49.6 dp. These RemoteViews layout setters need API 31 or later.
     */
    public static void applyDimensions(RemoteViews views, WidgetSizer sizer) {
        int iconSize = sizer.controlSize;
        int heightDp = sizer.heightDp;
        int minSize = sizer.minDimension;

        // A positive heightDp fixes the root height in dp; otherwise MATCH_PARENT is passed as a
        // raw layout-param value in px units.
        if (heightDp > 0) {
            views.setViewLayoutHeight(R.id.music_done, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.music_done, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        views.setViewLayoutHeight(R.id.bg, minSize * 0.3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_START, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_END, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_BOTTOM, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.music_icon, minSize * 1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_icon, minSize * 1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_DIP, minSize * 0.067f);
        views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_DIP, minSize * 0.060f);
        // Each visible button and its second layer (the ids ending in 2) get the same margins and
        // sizes here and below, so a change to one id of a pair must be made to both.
        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous2, RemoteViews.MARGIN_END, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next2, RemoteViews.MARGIN_START, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.previouse2, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next2, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, minSize * 0.134f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause_bg, RemoteViews.MARGIN_BOTTOM, minSize * 0.134f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous2, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous2, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next2, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next2, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause_bg, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause_bg, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.album_art_parent, RemoteViews.MARGIN_TOP, minSize * 0.084f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.album_art_parent, minSize * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.album_art_parent, minSize * 0.31f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.album_art, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.album_art, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, minSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, minSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * The secure setting holds the enabled notification listeners as a colon-separated list of
     * component names; access counts as granted when the package name appears anywhere in it, and
     * a null setting counts as not granted.
     */
    public static boolean isNotificationAccessGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean granted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicSimpleRNewTest", "isMusicPermissionGranted: " + granted + ", enabledListeners: " + enabledListeners);
        return granted;
    }

    /**
     * Returns the first controller in the system's active-session list. getActiveSessions requires
     * the given NotificationListener component to be an enabled listener; the early check avoids
     * the call when it is not, and a SecurityException still maps to null.
     */
    public static MediaController findActiveMediaController(Context context) {
        if (!isNotificationAccessGranted(context)) {
            Log.w("MusicSimpleRNewTest", "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (sessionManager == null) {
            Log.w("MusicSimpleRNewTest", "MediaSessionManager is null");
            return null;
        }
        try {
            List<MediaController> controllers = sessionManager.getActiveSessions(
                    new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d("MusicSimpleRNewTest", "Active media controller found");
                return controllers.get(0);
            } else {
                Log.d("MusicSimpleRNewTest", "No active media controllers found");
                return null;
            }
        } catch (SecurityException e) {
            Log.e("MusicSimpleRNewTest", "Permission denied for media controller", e);
            return null;
        }
    }

    /**
     * Puts a layout into its hint state: every control, label and the permission prompt gone, with
     * only mobile_data_hint_text visible. updateHintWidgets uses it when no saved geometry exists.
     */
    public static void hideAllControls(RemoteViews views) {
        views.setViewVisibility(R.id.music_icon, View.GONE);
        views.setViewVisibility(R.id.bg, View.GONE);
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.previouse, View.GONE);
        views.setViewVisibility(R.id.previouse2, View.GONE);
        views.setViewVisibility(R.id.play_pause, View.GONE);
        views.setViewVisibility(R.id.play_pause_bg, View.GONE);
        views.setViewVisibility(R.id.next, View.GONE);
        views.setViewVisibility(R.id.next2, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    // Darkens a non-transparent tint to 40% when its alpha setting is above 60
    public static int adjustTintForAlpha(int tintColor, int alphaPct) {
        if (tintColor == 0) return tintColor;
        if (alphaPct <= 60) return tintColor;
        int a = Color.alpha(tintColor);
        float r = Color.red(tintColor) * 0.4f;
        float g = Color.green(tintColor) * 0.4f;
        return WidgetUtils.argbScaledBlue(Color.blue(tintColor), 0.4f, a, Math.round(r), Math.round(g));
    }

    /**
     * The background's alpha sets the mix: alpha = bgAlpha / 255, and each channel passes the text
     * channel, its weight 1 - alpha and the weighted background channel to
     * WidgetUtils.blendChannel. For a background alpha of 255 the text weight is 0; the result
     * always keeps the text colour's alpha.
     */
    public static int blendWithBackground(int textColor, int bgColor) {
        float alpha = Color.alpha(bgColor) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(textColor), 1 - alpha, Color.red(bgColor) * alpha);
        int g = WidgetUtils.blendChannel(Color.green(textColor), 1 - alpha, Color.green(bgColor) * alpha);
        int b = WidgetUtils.blendChannel(Color.blue(textColor), 1 - alpha, Color.blue(bgColor) * alpha);
        return Color.argb(Color.alpha(textColor), r, g, b);
    }

    /**
     * Builds one instance's base views from shared preferences and BlurConfig: picks the layout by
     * the licence flag stored under this class's name, tints the icons, colours the labels and,
     * when licensed, draws the saved blurred wallpaper behind and binds the tap action. It sets no
     * media content; callers add that afterwards.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int widgetIconColor = prefs.getInt("widget_icon_color", blackColor);
        int widgetBgColor = prefs.getInt("widget_bg_color", yellowColor);
        int blackWhiteColor = prefs.getInt("black_white_mode_color", Color.BLACK);
        boolean isLicensed = prefs.getBoolean("MusicSimpleR", false);
        boolean useMaterialYou = prefs.getBoolean("material_you", false);

        Log.d("MusicSimpleRNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + useMaterialYou);

        RemoteViews returnViews;
        // When unlicensed, a different layout is used whose unlicensedLayout view opens
        // LicenseGate.recoveryIntent; the tint and text-colour calls below still run on it.
        if (!isLicensed) {
            returnViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            returnViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d("MusicSimpleRNewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
        } else {
            int layoutResId = useMaterialYou ? R.layout.music_simple_r : R.layout.music_simple_r;
            returnViews = new RemoteViews(context.getPackageName(), layoutResId);
            WidgetHelpers.logDebugIndexed(appWidgetId, useMaterialYou ? "Using Material You layout for widget ID: " : "Using default layout for widget ID: ", "MusicSimpleRNewTest");
        }

        // Icon tint for all drawable widgets
        BlurConfig cfg = BlurConfig.load(context);
        int iconColor = cfg.getIconTintColor();
        returnViews.setInt(R.id.music_icon, "setColorFilter", iconColor);
        returnViews.setInt(R.id.bg, "setColorFilter", iconColor);
        returnViews.setInt(R.id.progressBar,"setColorFilter", iconColor);
        returnViews.setInt(R.id.button_previous2, "setColorFilter", iconColor);
        // The three glyph views get the darkened tint from adjustTintForAlpha, while their second
        // layers and the other icons get the plain tint.
        returnViews.setInt(R.id.button_previous, "setColorFilter",adjustTintForAlpha(iconColor, cfg.iconTintAlpha));
        returnViews.setInt(R.id.button_play_pause_bg, "setColorFilter", iconColor);
        returnViews.setInt(R.id.button_play_pause, "setColorFilter", adjustTintForAlpha(iconColor, cfg.iconTintAlpha));
        returnViews.setInt(R.id.button_next2, "setColorFilter", iconColor);
        returnViews.setInt(R.id.button_next,"setColorFilter",adjustTintForAlpha(iconColor, cfg.iconTintAlpha));

        // Text colors blended with the icon tint
        int titleColor  = blendWithBackground(context.getResources().getColor(R.color.white), iconColor);
        int artistColor = blendWithBackground(context.getResources().getColor(R.color.white65), iconColor);
        returnViews.setTextColor(R.id.text_title,  titleColor);
        returnViews.setTextColor(R.id.text_artist, artistColor);


        if (isLicensed) {

            // Load the single blur bitmap (or null if not yet set)
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur == null) {
                WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget ", "MusicSimpleRNewTest");
            } else {
                // Dark/Light overlay drawn with SRC_ATOP
                BlurConfig cfg2 = BlurConfig.load(context);
                int darkColor = cfg2.getDarkLightColor();
                // An overlay colour of 0 skips the overlay. Otherwise the bitmap is copied as
                // mutable, because a Canvas needs a mutable bitmap; getConfig can return null,
                // hence the ARGB_8888 fallback. SRC_ATOP paints only where the blur already has
                // pixels, so its transparent areas stay transparent. If the copy fails, the
                // unmodified blur is shown.
                if (darkColor != 0) {
                    Bitmap.Config c = blur.getConfig();
                    Bitmap mutable = blur.copy(c != null ? c : Bitmap.Config.ARGB_8888, true);
                    if (mutable != null) {
                        Canvas canvas = new Canvas(mutable);
                        Paint p = WidgetHelpers.createColorPaint(darkColor);
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(p);
                        blur = mutable;
                    }
                }
                // Show the blurred bitmap
                returnViews.setImageViewBitmap(R.id.background_image, blur);

                // Apply the tint color over the background image
                int url = cfg2.getTintColor();
                // A tint of 0 means none; otherwise ImageView.setColorFilter(int) applies it over
                // the image in SRC_ATOP mode.
                if (url != 0) {
                    returnViews.setInt(R.id.background_image,
                            "setColorFilter",
                            url);
                }
            }
            // Licensed instances hide the hint text and get the tap action; unlicensed ones keep
            // only the recovery click.
            returnViews.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            bindTapIntent(context, returnViews, appWidgetId);
        }

        return returnViews;
    }

    /**
     * Binds previous, play/pause and next to broadcasts back to this provider. The intents carry
     * no widget id, so every instance sends the same broadcasts and onReceive handles them as
     * shared controls. Request codes 0, 1 and 2 keep the three PendingIntents separate; each
     * Intent returned by WidgetHelper.setClickIntent is reused as the base for the next button and
     * given that button's action.
     */
    public static void bindControlIntents(Context context, RemoteViews views) {
        Intent playPauseIntent = MiscUtils.createActionIntent(context, MusicSimpleR.class,
                "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause, playPausePendingIntent, context, MusicSimpleR.class);

        nextIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent prevIntent = WidgetHelper.setClickIntent(views, R.id.button_next, nextPendingIntent, context, MusicSimpleR.class);

        prevIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 2, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_previous, prevPendingIntent);
        Log.d("MusicSimpleRNewTest", "Buttons set up with PendingIntents");
    }

    /**
     * Tapping the root opens WidgetConfigureActivity for this id in reconfigure mode, with the
     * chosen music app's launch intent and its label as extras when one is saved. New-task and
     * clear-top let it open from the home screen and bring an existing instance forward by
     * clearing what sits above it.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent musicIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);
        Intent tapIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        tapIntent.putExtra("reconfigure", true);
        if (musicIntent != null) {
            tapIntent.putExtra("single_tap_action", musicIntent);
            tapIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
        } else {
            LogHelper.logStringInt("No music app set for widget ", ", single-tap action skipped", appWidgetId, "MusicSimpleRNewTest");
        }
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.music_done, tapPendingIntent);
    }

    // Shows the hint layout on every widget, blurring the saved wallpaper area in the background when available
    public static void updateHintWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MusicSimpleR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int offsetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int offsetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Saved geometry must have non-negative offsets and positive width and height
                // before a blur is attempted.
                if (offsetX >= 0 && offsetY >= 0 && !(width <= 0f) && !(height <= 0f)) {
                    // Each qualifying id gets its own HandlerThread, handed to BlurRunnable with
                    // the crop rectangle and id, so the blur runs off the main thread.
                    HandlerThread thread = new HandlerThread(MiscUtils.appendInt("MusicSimpleRHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new BlurRunnable(appContext, offsetX, offsetY, (int) width, (int) height, appWidgetId, thread, 8));
                } else {
                    // Without usable geometry a plain hint layout is pushed at once; the base
                    // layout here is always music_simple_r, whatever the licence flag.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.music_simple_r);
                    hideAllControls(views);
                    bindTapIntent(appContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    /**
     * Fills the now-playing parts of views from the controller: labels, play/pause icon, album art
     * and the progress pill, and records the percentage in progressByWidget. Missing metadata or
     * playback state falls back to showNoMusicState.
     */
    public static void updateNowPlaying(Context context, RemoteViews views, MediaController controller, WidgetSizer sizer, int appWidgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();

        if (metadata == null || state == null) {
            Log.d("MusicSimpleRNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusicState(views, context, sizer);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

        // Long names are cut and given an ellipsis: a 20-character title keeps its first 15
        // characters plus "...", 18 in all; artists are cut after 25. Null or blank values get
        // placeholder text below.
        if (title != null && title.length() > 15) title = title.substring(0, 15) + "...";
        if (artist != null && artist.length() > 25) artist = artist.substring(0, 25) + "...";

        views.setTextViewText(R.id.text_title, title != null && !title.trim().isEmpty() ? title : "No music playing");
        views.setTextViewText(R.id.text_artist, artist != null && !artist.trim().isEmpty() ? artist : "Tap to play");
        Log.d("MusicSimpleRNewTest", "Updated title: " + (title != null ? title : "Unknown Title") +
                ", artist: " + (artist != null ? artist : "Unknown Artist"));

        // Only STATE_PLAYING shows the pause icon; paused, buffering and every other state show
        // play.
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.ic_pause_s : R.drawable.ic_play_s);
        Log.d("MusicSimpleRNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        // Art is scaled to fit a square of sizer.textSafePadding while keeping its aspect ratio.
        // For 600 × 400 art and a size of 120, scale = min(0.2, 0.3) = 0.2, giving 120 × 80. A
        // size of 0 gives a 0 × 0 target, which createScaledBitmap rejects with an exception; it
        // is caught and album_art is then not set here.
        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            int iconSize = sizer.textSafePadding;
            Bitmap resizedBitmap;
            try {
                int width = albumArt.getWidth();
                int height = albumArt.getHeight();
                float scale = Math.min((float) iconSize / width, (float) iconSize / height);
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
            } catch (Exception e) {
                Log.e("MusicSimpleRNewTest", "Error resizing bitmap", e);
                resizedBitmap = null;
            }
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, resizedBitmap);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
        }

        int cardBgColor = getCardColor(context);

        // getLong returns 0 when no duration is set, giving progress 0. The math is in long:
        // 90,000 ms into a 240,000 ms track gives 9,000,000 / 240,000 = 37, truncated from 37.5.
        // getPosition is the position at the state's last update, not advanced by elapsed time.
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = state.getPosition();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        // The 0–100 percentage becomes a 0–1 fraction, and padding is used as the pill's
        // height.
        Bitmap pillBitmap = createPillBitmap(progress / 100f, sizer.contentWidth, sizer.padding, context);
        views.setImageViewBitmap(R.id.progressBar, pillBitmap);
        progressByWidget.put(appWidgetId, progress);
        Log.d("MusicSimpleRNewTest", "Updated progress for widget ID " + appWidgetId + ": " + progress);
    }

    /**
     * Resets the labels, draws an empty circular progress in the card colour at controlSize, an
     * empty pill, the play icon and the placeholder art; visibility is left unchanged.
     */
    public static void showNoMusicState(RemoteViews views, Context context, WidgetSizer sizer) {
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        int cardBgColor = getCardColor(context);
        Bitmap circularProgressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, sizer.controlSize, cardBgColor);
        if (circularProgressBitmap != null && !circularProgressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, circularProgressBitmap);
        }
        views.setImageViewBitmap(R.id.progressBar, createPillBitmap(0f, sizer.contentWidth, sizer.padding, context));
        views.setImageViewResource(R.id.button_play_pause, R.drawable.ic_play_s);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale3);
    }

    /**
     * Handles the shared play/pause button: builds views for the first instance, then acts on the
     * session. With no controller or a stopped session it tries to open the saved music app; a
     * playing session is paused and any other state is played. Every instance is then redrawn.
     */
    public static void handlePlayPause(Context context, MediaController mediaController, AppWidgetManager appWidgetManager,
                                        int[] appWidgetIds, int appWidgetId, WidgetSizer sizer) {

        RemoteViews views = buildWidgetViews(appWidgetId, context);
        bindControlIntents(context, views);
        applyDimensions(views, sizer);

        if (mediaController == null) {
            Log.d("MusicSimpleRNewTest", "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState playbackState = mediaController.getPlaybackState();
            // A null playback state sends no command and skips the content update; the freshly
            // built views are still pushed below.
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicSimpleRNewTest", "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicSimpleRNewTest", "Pausing media");
                    mediaController.getTransportControls().pause();
                } else {
                    Log.d("MusicSimpleRNewTest", "Playing media");
                    mediaController.getTransportControls().play();
                }
                // The content is read right after the command, from whatever state the controller
                // reports at that moment.
                updateNowPlaying(context, views, mediaController, sizer, appWidgetId);
            }
        }

        // Every widget gets views built for it, because the controls are shared.
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            if (id != appWidgetId) {
                WidgetSizer idSizer = new WidgetSizer(context, id, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildWidgetViews(id, context);
                bindControlIntents(context, idViews);
                applyDimensions(idViews, idSizer);
                if (mediaController != null && mediaController.getPlaybackState() != null) {
                    updateNowPlaying(context, idViews, mediaController, idSizer, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Opens the music app saved for this widget, with a 5000 ms cooldown. Example: a launch at
     * 10,000 ms blocks a request at 13,000 ms, while one at 15,000 ms goes through. lastLaunchTime
     * moves only after startActivity returns, so a failed launch does not start the cooldown.
     */
    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicSimpleRNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        Intent musicIntent;
        String savedMusicApp = WidgetUtils.getPrefString("music_app_", appWidgetId, context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE), null);
        if (savedMusicApp != null) {
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
            // non-activity context.
            musicIntent = context.getPackageManager().getLaunchIntentForPackage(savedMusicApp);
            if (musicIntent != null) {
                musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(musicIntent);
                    lastLaunchTime = currentTime;
                    Log.d("MusicSimpleRNewTest", "Launched music app: " + savedMusicApp);
                } catch (Exception e) {
                    Log.e("MusicSimpleRNewTest", "Error launching music app", e);
                }
            } else {
                Log.w("MusicSimpleRNewTest", "No music app intent available");
            }
        } else {
            LogHelper.logStringInt("No music app set for widget ", ", skipping launch", appWidgetId, "MusicSimpleRNewTest");
        }
    }

    /**
     * Picks one of four colours from the material_you preference and the night bit of the current
     * uiMode; an undefined night mode counts as light.
     */
    public static int getCardColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useMaterialYou = prefs.getBoolean("material_you", false);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        if (useMaterialYou) {
            return context.getColor(isNightMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you);
        } else {
            return context.getColor(isNightMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
        }
    }

    // Draws a rounded progress pill: translucent track with a white filled part
    public static Bitmap createPillBitmap(float progress, int width, int height, Context context) {
        int backgroundColor = context.getColor(R.color.white30);
        int foregroundColor = Color.WHITE;
        int heightInt = Math.max(1, height);
        int widthInt = Math.max(1, width);
        progress = Math.max(0, Math.min(1, progress));

        Bitmap pillBitmap = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pillBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = heightInt / 2f;

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, widthInt, heightInt), radius, radius, paint);

        // The filled part is never narrower than the pill's height, so its rounded ends stay
        // whole, and never wider than the track.
        float progressWidth = Math.max(heightInt, progress * widthInt);
        if (progressWidth > widthInt) {
            progressWidth = widthInt;
        }
        paint.setColor(foregroundColor);
        canvas.drawRoundRect(new RectF(0, 0, progressWidth, heightInt), radius, radius, paint);

        return pillBitmap;
    }

    /**
     * Foreground service that watches active media sessions. onCreate sets up the notification
     * channel and enters the foreground before any command is handled; onStartCommand attaches the
     * session listener once and sends an update if a session is already active; onDestroy detaches
     * it.
     */
    public static class MediaMonitorService extends Service {
        /**
         * Non-null means the listener is attached; it stops repeated start commands from adding it
         * again.
         */
        public MediaSessionListener sessionListener;
        /**
         * Notification id for startForeground, which rejects an id of 0.
         */
        private static final int FOREGROUND_ID = 1;

        @Override
        public void onCreate() {
            super.onCreate();
            // Creating a channel with an id that already exists does not duplicate it; low
            // importance keeps the notification silent.
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            builder.contentTitle = NotificationBuilder.limitLength("Music Widget");
            builder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            // Low priority
            builder.priority = -1;

            startForeground(FOREGROUND_ID, builder.build());
            Log.d("MusicSimpleRNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 10);
                try {
                    // Registering needs the NotificationListener component to be an enabled
                    // listener. On SecurityException the service stops itself and returns
                    // START_NOT_STICKY so the system does not recreate it.
                    sessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    // Covers a session already active when the listener is attached, since the
                    // listener is called on later changes to the active sessions.
                    notifyIfSessionActive();
                    Log.d("MusicSimpleRNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicSimpleRNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY lets the system recreate the service after it is killed; the intent,
            // which may then be null, is not read.
            return START_STICKY;
        }

        /**
         * Started only, never bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            // Removal failures are caught and logged, and the field is cleared either way.
            if (sessionListener != null) {
                MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicSimpleRNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicSimpleRNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // stopForeground(true) also removes the notification.
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicSimpleRNewTest", "MediaMonitorService destroyed");
        }

        /**
         * Sends an explicit broadcast to MusicSimpleR with the media-update action when any
         * session is active, which onReceive turns into a delayed, debounced refresh.
         * getActiveSessions is not guarded here; when this is called from onStartCommand, its
         * SecurityException is caught there.
         */
        public final void notifyIfSessionActive() {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = sessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSimpleR.class);
                updateIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(updateIntent);
                Log.d("MusicSimpleRNewTest", "Sent media update broadcast");
                Log.d("MusicSimpleRNewTest", "Active media session found, broadcasting update");
            }
        }
    }
}
