/*
 * Drives a music-control home-screen widget. A foreground service watches media sessions and sends
 * a media-update broadcast back to this provider. onReceive routes play/pause, next, previous and
 * refresh actions while holding one shared lock. Refresh requests go through scheduleUpdate, which
 * folds them into a single queued WidgetUpdateTask5 on the main handler. updateWidgets builds each
 * widget's RemoteViews from preferences, blur settings, the widget size and the most recently
 * updated media session. For a session with valid metadata it starts a progress thread and
 * registers a media callback, both tracked in static maps keyed by widget id that onDeleted and
 * onDisabled tear down.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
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

import unnamed.CalendarLaunchSpec;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.NotificationBuilder;
import unnamed.SessionRetryTask;
import unnamed.SpeedTestWidgetTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetLayoutTask;
import unnamed.WidgetMediaCallback;
import unnamed.WidgetTaskRunnable;
import unnamed.WidgetUpdateTask5;
import unnamed.WidgetUtils;
import unnamed.DeferredBindTask;

/**
 * The static fields below are shared by every provider instance the system creates for a
 * broadcast. State such as the callback maps, the receiver and the queued task therefore persists
 * across onReceive calls within one process.
 */
public class MusicBarR extends AppWidgetProvider {

    /**
     * Delayed refreshes, registration retries and media callbacks are all posted here, so they run
     * on the main thread in the order they fall due.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wall-clock time in ms of the last successful music-app launch. launchMusicApp refuses
     * another launch within 3000 ms of it, and the initial 0 lets the first launch through.
     */
    public static long lastLaunchTime = 0;
    /**
     * Holds weak references to the per-widget progress threads, so this map alone does not keep a
     * finished thread reachable. cleanupProgressThread interrupts a thread and removes its entry.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> progressThreads = new ConcurrentHashMap<>();
    /**
     * The callback currently registered for each widget id. It is paired with callbackControllers
     * so the callback can be unregistered from the controller it was registered on.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();
    /**
     * The controller each callback in mediaCallbacks was registered on. Entries are written only
     * after registerCallback succeeds, and removed when the callback is unregistered or the widget
     * is deleted.
     */
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Progress percent per widget id, computed in updateWidgets; it is 0 when the track duration
     * is unknown or zero.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressPercents = new ConcurrentHashMap<>();
    /**
     * Monitor that guards updatePending and pendingUpdate, and serializes the actions handled in
     * onReceive with scheduleUpdate.
     */
    public static final Object lock = new Object();
    /**
     * Becomes true once scheduleUpdate queues a task. While it stays true, requests with immediate
     * set to false return without queueing anything.
     */
    public static volatile boolean updatePending = false;
    /**
     * The task most recently queued by scheduleUpdate. It is kept so a newer request can remove it
     * from mainHandler and take over its widget ids.
     */
    public static WidgetUpdateTask5 pendingUpdate = null;
    /**
     * Defaults that updateWidgets falls back to when the widget_icon_color and widget_bg_color
     * preferences are absent.
     */
    public static final int iconColor = Color.parseColor("#000000");
    public static final int bgColor = Color.parseColor("#f5ca00");
    /**
     * Registered once, on the application context, in onUpdate and unregistered in onDisabled;
     * null means no registration is in place.
     */
    public static CalendarLaunchSpec permissionReceiver;

    /**
     * Interrupts the widget's tracked thread and waits up to one second for it to end, so a caller
     * on the main thread can block that long. A cleared reference or a dead thread still has its
     * entry removed, and an id with no entry does nothing.
     */
    public static void cleanupProgressThread(int widgetId) {
        WeakReference<Thread> threadRef = progressThreads.get(widgetId);
        if (threadRef != null) {
            Thread thread = threadRef.get();
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // here for the calling thread's own code to see.
                    Thread.currentThread().interrupt();
                }
            }
            progressThreads.remove(widgetId);
            Log.d("MusicBarRFixed", "Cleaned up progress thread for widget: " + widgetId);
        }
    }

    /**
     * Service that keeps a session-change listener registered and prompts the widget provider
     * whenever active sessions exist. It is started, never bound, and enters the foreground state
     * in onCreate, before onStartCommand adds the listener.
     */
    public static class MediaMonitorService extends Service {
        /**
         * Non-null while a listener is registered with the session manager; startListening and
         * onDestroy both decide what to do by checking it.
         */
        public MediaSessionListener sessionListener;
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Retry posted on handler after a SecurityException. Both startListening and onDestroy
         * remove it, so at most one retry is queued.
         */
        public SessionRetryTask retryTask;
        public static final int UNSET = 0;

        /**
         * Creates a low-importance channel with no badge, sound, lights or vibration, then enters
         * the foreground with notification id 1. Creating a channel that already exists is
         * harmless, so every onCreate can run this.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("MusicBarRFixed", "MediaMonitorService onCreate");

            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Monitors music playback for widget updates");
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            NotificationBuilder builder = new NotificationBuilder(this, "music_widget_service");
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Music Widget Active");
            builder.contentText = NotificationBuilder.limitCharSequenceLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = Notification.PRIORITY_LOW;
            builder.category = Notification.CATEGORY_SERVICE;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.showWhen = false;

            // Id 1 names this ongoing notification, and stopForeground(true) in onDestroy removes
            // it again.
            startForeground(1, builder.build());
            Log.d("MusicBarRFixed", "MediaMonitorService started in foreground");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("MusicBarRFixed", "MediaMonitorService onStartCommand");
            startListening();
            // START_STICKY asks the system to recreate the service after it is killed and call
            // onStartCommand again. That call adds the listener anew, because the new instance
            // starts with a null field.
            return START_STICKY;
        }

        /**
         * Idempotent. It returns early once sessionListener is set. After a SecurityException the
         * field is cleared again, so the retry can add the listener.
         */
        public final void startListening() {
            if (sessionListener != null) {
                Log.d("MusicBarRFixed", "Session listener already exists");
                return;
            }

            // Without a session manager the service has nothing to monitor, so it stops itself
            // instead of keeping its foreground notification up.
            MediaSessionManager manager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            if (manager == null) {
                Log.e("MusicBarRFixed", "MediaSessionManager is null");
                stopSelf();
                return;
            }

            sessionListener = new MediaSessionListener(this, 1);
            try {
                // Sessions are reached through the NotificationListener component because the
                // notification-listener grant gives that access. Without the grant the system
                // throws the SecurityException caught below.
                manager.addOnActiveSessionsChangedListener(sessionListener,
                        new ComponentName(this, NotificationListener.class));
                Log.d("MusicBarRFixed", "Media session listener added successfully");

                // Runs one check right away, so widgets refresh for sessions that were already
                // active before the listener was added.
                checkActiveSessions();

            } catch (SecurityException e) {
                Log.e("MusicBarRFixed", "Permission denied for media session listener", e);
                // Try again later; the listener field is cleared so that the retry adds it
                sessionListener = null;
                // Each failure cancels the queued retry before posting a new one, so retries come
                // 5000 ms after the latest failure.
                if (retryTask != null) handler.removeCallbacks(retryTask);
                retryTask = new SessionRetryTask(this, 1);
                handler.postDelayed(retryTask, 5000);
            }
        }


        /**
         * Sends ACTION_MEDIA_UPDATE without the immediate extra, so onReceive handles it through
         * the non-forced scheduleUpdate path, which is dropped while another update is pending.
         * Nothing is sent when the session list is empty. Any exception, including one from a null
         * manager or a missing grant, is only logged.
         */
        public final void checkActiveSessions() {
            try {
                MediaSessionManager manager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
                List<MediaController> controllers = manager.getActiveSessions(new ComponentName(this, NotificationListener.class));
                Log.d("MusicBarRFixed", "Active controllers found: " + controllers.size());

                if (!controllers.isEmpty()) {
                    // The explicit component delivers the broadcast straight to the MusicBarR
                    // provider's onReceive.
                    Intent updateIntent = new Intent(getApplicationContext(), MusicBarR.class);
                    updateIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                    sendBroadcast(updateIntent);
                    Log.d("MusicBarRFixed", "Sent media update broadcast");
                }
            } catch (Exception e) {
                Log.e("MusicBarRFixed", "Error checking active sessions", e);
            }
        }

        @Override
        public void onDestroy() {
            Log.d("MusicBarRFixed", "MediaMonitorService onDestroy");

            // Cancels a retry that is still queued, so it does not run after the service is gone.
            if (retryTask != null) {
                handler.removeCallbacks(retryTask);
                retryTask = null;
            }

            // A failed removal is only logged, and the field is cleared either way, so shutdown
            // continues regardless.
            if (sessionListener != null) {
                try {
                    MediaSessionManager manager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
                    if (manager != null) {
                        manager.removeOnActiveSessionsChangedListener(sessionListener);
                    }
                    Log.d("MusicBarRFixed", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicBarRFixed", "Error removing session listener", e);
                }
                sessionListener = null;
            }

            // Passing true also removes the notification posted in onCreate.
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so binding is refused; the service is only started.
            return null;
        }
    }

    /**
     * Each call makes sure the monitor service and theme checker are running and the receiver is
     * registered, then queues a forced refresh for the given ids. If the monitor service is
     * already running, its startListening returns early because the listener exists.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("MusicBarRFixed", "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));

        Intent serviceIntent = new Intent(context, MediaMonitorService.class);
        SafeService.startForeground(context , serviceIntent);
        Log.d("MusicBarRFixed", "Ensured MediaMonitorService is running");

        ServiceHelper.startServiceIfNotStarted(context, MusicBarR.class, ThemeCheckerService.class);

        // The field is assigned before registerReceiver and cleared again if registration fails,
        // so a later onUpdate call tries again.
        if (permissionReceiver == null) {
            permissionReceiver = new CalendarLaunchSpec(this, 8);
            IntentFilter filter = WidgetHelper.createFilterWithActions(
                    "android.security.IKeystoreService.PERMISSION_GRANTED",
                    "android.intent.action.CONFIGURATION_CHANGED"
            );
            try {
                // Targeting API 34, non-system broadcasts need an export flag (from API 33).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The application context is used because the short-lived receiver context
                    // cannot register receivers. NOT_EXPORTED still delivers broadcasts sent by
                    // the system or by this app.
                    context.getApplicationContext().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(permissionReceiver, filter);
                }
                Log.d("MusicBarRFixed", "Permission change receiver registered");
            } catch (Exception e) {
                Log.e("MusicBarRFixed", "Error registering permission receiver", e);
                permissionReceiver = null;
            }
        }

        // A forced request, so it replaces any queued task and merges its ids instead of being
        // dropped.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * For each deleted id, stops its progress thread, unregisters its media callback and drops its
     * progress entry. Removal of the last instance is handled in onDisabled.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onDeleted called for widgets: "), "MusicBarRFixed");

        for (int widgetId : appWidgetIds) {
            cleanupProgressThread(widgetId);

            MediaController.Callback callback = mediaCallbacks.get(widgetId);
            if (callback != null) {
                // Prefers the controller the callback was registered on. Only when that is unknown
                // does it fall back to the session that is most recent now.
                MediaController controller = callbackControllers.remove(widgetId);
                if (controller == null) {
                    controller = getActiveController(context);
                }
                if (controller != null) {
                    try {
                        controller.unregisterCallback(callback);
                        Log.d("MusicBarRFixed", "Unregistered callback for deleted widget: " + widgetId);
                    } catch (Exception e) {
                        Log.e("MusicBarRFixed", "Error unregistering callback for widget: " + widgetId, e);
                    }
                }
                // Removed even when unregistering failed or no controller was found, so no entry
                // outlives the deleted id.
                mediaCallbacks.remove(widgetId);
            }

            progressPercents.remove(widgetId);
            Log.d("MusicBarRFixed", "Cleaned up resources for widget: " + widgetId);
        }

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance of this widget is removed. Stops the monitor service, then
     * empties all the static maps, so a later onUpdate starts from empty state.
     */
    @Override
    public final void onDisabled(Context context) {
        Log.d("MusicBarRFixed", "onDisabled called - stopping service");
        Intent serviceIntent = new Intent(context, MediaMonitorService.class);
        context.stopService(serviceIntent);

        // Iterating keySet while cleanupProgressThread removes entries is allowed, because
        // ConcurrentHashMap iterators do not throw ConcurrentModificationException.
        for (Integer widgetId : progressThreads.keySet()) {
            cleanupProgressThread(widgetId);
        }

        // Every callback is unregistered from the single controller getActiveController returns.
        // With no grant or no session this step is skipped, and the maps below are still cleared.
        MediaController controller = getActiveController(context);
        if (controller != null) {
            for (MediaController.Callback callback : mediaCallbacks.values()) {
                try {
                    controller.unregisterCallback(callback);
                } catch (Exception e) {
                    Log.e("MusicBarRFixed", "Error unregistering callback during cleanup", e);
                }
            }
        }
        mediaCallbacks.clear();
        callbackControllers.clear();
        progressPercents.clear();
        progressThreads.clear();
        Log.d("MusicBarRFixed", "All resources cleaned up");

        if (permissionReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(permissionReceiver);
                // The field is cleared only after a successful unregister; if unregistering
                // throws, it keeps the receiver.
                permissionReceiver = null;
                Log.d("MusicBarRFixed", "Permission change receiver unregistered");
            } catch (Exception e) {
                Log.e("MusicBarRFixed", "Error unregistering permission receiver", e);
            }
        }

        super.onDisabled(context);
    }

    /**
     * A resize calls scheduleResize and queues a forced refresh, so updateWidgets recomputes every
     * dimension from the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        Log.d("MusicBarRFixed", "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call dispatches the standard widget actions first. An APPWIDGET_UPDATE
        // broadcast therefore reaches onUpdate and then the case below, and the second forced
        // request replaces the first with the ids merged.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (action == null) {
            Log.w("MusicBarRFixed", "Received null action in onReceive");
            return;
        }

        Log.d("MusicBarRFixed", "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Uses every id of this provider rather than ids in the intent, so each action refreshes
        // every instance.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBarR.class);

        // With no widget placed, nothing is handled, play/pause included. The index-0 reads in the
        // handlers rely on this check.
        if (appWidgetIds.length == 0) {
            Log.w("MusicBarRFixed", "No widgets found for action: " + action);
            return;
        }

        // Only the ACTION_MEDIA_UPDATE case reads this flag.
        boolean isImmediate = intent.getBooleanExtra("immediate" , false);

        // scheduleUpdate takes the same monitor again from inside these cases, which Java allows
        // because monitors are reentrant.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    playPause(context, appWidgetManager, appWidgetIds);
                    break;

                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    skipNext(context, appWidgetManager, appWidgetIds);
                    break;

                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    skipPrevious(context, appWidgetManager, appWidgetIds);
                    break;

                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    Log.d("MusicBarRFixed", "Received widget update action");
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    break;

                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    Log.d("MusicBarRFixed", "Received media update broadcast, immediate: " + isImmediate);
                    // Switches only the play/pause image at once through a partial update, then
                    // queues a WidgetUpdateTask5 to run 300 ms later.
                    if (isImmediate) {
                        immediateUpdate(context, appWidgetManager, appWidgetIds);

                        mainHandler.postDelayed(new WidgetUpdateTask5(this, context, appWidgetManager, appWidgetIds, 0), 300);
                    } else {
                        // A non-forced request, dropped while another update is still pending.
                        scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    }
                    break;

                case "com.demo.ioswidgets.musicwidget.ACTION_PERMISSION_CHANGED":
                    Log.d("MusicBarRFixed", "Permission changed, forcing update");
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    break;
            }
        }
    }

    /**
     * Changes only the play/pause images, through a partial update, leaving text, art and sizes as
     * the last full update set them. The grant check and the controller lookup repeat for every
     * id. When the controller reports no playback state, an empty partial update is still sent.
     */
    public static void immediateUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Performing immediate update for widgets: "), "MusicBarRFixed");

        for (int widgetId : appWidgetIds) {
            try {
                if (!isMusicPermissionGranted(context)) {
                    Log.d("MusicBarRFixed", "No permission for immediate update, skipping widget: " + widgetId);
                    continue;
                }

                MediaController controller = getActiveController(context);
                if (controller != null) {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r);
                    try {
                        PlaybackState playbackState = controller.getPlaybackState();
                        if (playbackState != null) {
                            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;

                            // button_play_pause gets the invisibel drawable, while main_tread
                            // shows the state: pause while playing, and play for every other
                            // state, buffering included.
                            views.setImageViewResource(R.id.button_play_pause, R.drawable.invisibel);
                            views.setImageViewResource(R.id.main_tread,
                                    isPlaying ? R.drawable.music_mix_btn_pause : R.drawable.music_mix_btn_play);
                            Log.d("MusicBarRFixed", "Updated playback state to: " + (isPlaying ? "Playing" : "Paused"));
                        }
                    } catch (Exception e) {
                        Log.e("MusicBarRFixed", "Error updating playback state only", e);
                    }

                    WidgetCaptureUpdates.partial(appWidgetManager, widgetId, views);
                    Log.d("MusicBarRFixed", "Immediate state updated for widget: " + widgetId);
                } else {
                    Log.d("MusicBarRFixed", "No controller available for immediate update, widget: " + widgetId);
                }

            } catch (Exception e) {
                Log.e("MusicBarRFixed", "Error in immediate update for widget: " + widgetId, e);
            }
        }
    }
    /**
     * Toggles playback on the most recently updated session. With no grant, no session, no state,
     * or a STOPPED or NONE state, it opens the music app saved for the first widget instead.
     * PAUSED, BUFFERING and other states send play.
     */
    public final void playPause(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("MusicBarRFixed", "Handling play/pause action");
        MediaController controller = getActiveController(context);
        if (controller == null) {
            Log.d("MusicBarRFixed", "No media controller, launching music app");
            // onReceive calls this only with a non-empty array, so index 0 exists; the app saved
            // for that first widget is used even when several widgets are placed.
            launchMusicApp(appWidgetIds[0], context);
            return;
        }

        PlaybackState playbackState = controller.getPlaybackState();
        if (playbackState == null) {
            Log.d("MusicBarRFixed", "Playback state is null, launching music app");
            launchMusicApp(appWidgetIds[0], context);
            return;
        }

        int state = playbackState.getState();
        WidgetHelpers.logDebugIndexed(state, "Current playback state: ", "MusicBarRFixed");

        if (state == PlaybackState.STATE_STOPPED || state == PlaybackState.STATE_NONE) {
            Log.d("MusicBarRFixed", "Media stopped/none, launching music app");
            launchMusicApp(appWidgetIds[0], context);
        } else if (state == PlaybackState.STATE_PLAYING) {
            Log.d("MusicBarRFixed", "Pausing media");
            controller.getTransportControls().pause();
        } else {
            Log.d("MusicBarRFixed", "Playing media");
            controller.getTransportControls().play();
        }
        // Reached after all three branches above, the app-launch branch included, but not after
        // the early returns. Two follow-up tasks are queued, at 50 ms and 200 ms.
        mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 6), 50);

        mainHandler.postDelayed(new WidgetUpdateTask5(this, context, appWidgetManager, appWidgetIds, 4), 200);

    }

    /**
     * Skips forward on the chosen session and queues the same 50 ms and 200 ms follow-up tasks as
     * playPause, with their own trailing numbers. Without a controller it only logs, while
     * playPause would open the music app.
     */
    public final void skipNext(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MediaController controller = getActiveController(context);
        if (controller != null) {
            Log.d("MusicBarRFixed", "Skipping to next track");
            controller.getTransportControls().skipToNext();
            mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 5), 50);
            mainHandler.postDelayed(new WidgetUpdateTask5(this, context, appWidgetManager, appWidgetIds, 3), 200);
        } else {
            Log.w("MusicBarRFixed", "No media controller for next action");
        }
    }

    /**
     * Mirrors skipNext for the previous track; without a controller it only logs.
     */
    public final void skipPrevious(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MediaController controller = getActiveController(context);
        if (controller != null) {
            Log.d("MusicBarRFixed", "Skipping to previous track");
            controller.getTransportControls().skipToPrevious();
            mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 4), 50);
            mainHandler.postDelayed(new WidgetUpdateTask5(this, context, appWidgetManager, appWidgetIds, 2), 200);

        } else {
            Log.w("MusicBarRFixed", "No media controller for previous action");
        }
    }

    /**
     * Opens the app package stored for the widget under the music_app_ key in music_widget_prefs.
     * Example: a tap at 10000 ms launches the app and stores 10000; a tap at 12500 returns early,
     * since 2500 < 3000; a tap at 13000 launches again. The time is stored only after
     * startActivity succeeds, so a skipped or failed launch does not start a cooldown.
     */
    public static void launchMusicApp(int widgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 3000) {
            Log.d("MusicBarRFixed", "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences widgetPrefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicPackage = WidgetUtils.getPrefForWidget("music_app_", widgetId, widgetPrefs, null);

        if (musicPackage == null) {
            MiscUtils.logDebugWithId("No music app set for widget ", ", skipping launch", widgetId, "MusicBarRFixed");
            return;
        }

        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        if (appIntent != null) {
            // NEW_TASK is required when starting an activity from a context that is not an
            // activity, such as this receiver's.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(appIntent);
                lastLaunchTime = currentTime;
                Log.d("MusicBarRFixed", "Launched music app: " + musicPackage);
            } catch (Exception e) {
                Log.e("MusicBarRFixed", "Error launching music app", e);
            }
        } else {
            Log.w("MusicBarRFixed", "No music app intent available");
        }
    }

    /**
     * Returns null when the grant is missing, when there is no session manager, when no session is
     * active, or when the lookup throws SecurityException.
     */
    public static MediaController getActiveController(Context context) {

        if (!isMusicPermissionGranted(context)) {
            Log.w("MusicBarRFixed", "Permission not granted, cannot access media controller");
            return null;
        }

        MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (sessionManager == null) {
            Log.w("MusicBarRFixed", "MediaSessionManager is null");
            return null;
        }
        try {
            ComponentName componentName = new ComponentName(context, NotificationListener.class);
            List<MediaController> controllers = sessionManager.getActiveSessions(componentName);
            if (!controllers.isEmpty()) {
                // Prefer the session whose position was updated most recently
                MediaController activeController = null;
                long lastPlaybackTime = 0;
                for (MediaController controller : controllers) {
                    PlaybackState state = controller.getPlaybackState();
                    // The comparison is strictly greater, so among equal times the first
                    // controller wins, and a session with a null state or a time of 0 is never
                    // picked in this loop. Example: times 500, 900, 900 select the second
                    // controller.
                    if (state != null && state.getLastPositionUpdateTime() > lastPlaybackTime) {
                        lastPlaybackTime = state.getLastPositionUpdateTime();
                        activeController = controller;
                    }
                }
                // Fallback when no session reported a positive update time: the first controller
                // in the list.
                if (activeController == null && !controllers.isEmpty()) {
                    activeController = controllers.get(0);
                }
                Log.d("MusicBarRFixed", "Active media controller found: " + (activeController != null));
                return activeController;
            }
            Log.d("MusicBarRFixed", "No active media controllers found");
        } catch (SecurityException e) {
            Log.e("MusicBarRFixed", "Permission denied for media controller", e);
        }
        return null;
    }

    /**
     * Debounces refreshes. A non-forced request is dropped while updatePending is true, and a
     * forced request replaces the queued task, keeping its widget ids. Forced tasks run on the
     * next main-loop turn, others after 150 ms. Example: three non-forced requests a few ms
     * apart produce one task, queued by the first request.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d("MusicBarRFixed", "Update already pending, skipping unless forced");
                return;
            }

            // Removing a task that has already run or was never queued does nothing, so this is
            // done unconditionally.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                // Merges the queued and the new ids, keeping first-seen order and dropping
                // duplicates. Example: queued [3, 5] plus new [5, 7] gives [3, 5, 7].
                appWidgetIds = IntStream.concat(Arrays.stream(pendingUpdate.widgetIds), Arrays.stream(appWidgetIds)).distinct().toArray();
            }

            pendingUpdate = new WidgetUpdateTask5(this, appWidgetIds, context, appWidgetManager);
            updatePending = true;

            long delay = immediate ? 0 : 150;
            Log.d("MusicBarRFixed", "Scheduling update with delay: " + delay + "ms, force: " + immediate);

            if (delay == 0) {
                // Even with no delay, post runs the task after the current message finishes, never
                // inline within this call.
                mainHandler.post(pendingUpdate);
            } else {
                mainHandler.postDelayed(pendingUpdate, delay);
            }
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * package name as a substring. A null setting counts as not granted. The full setting is
     * written to the log.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean isEnabled = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicBarRFixed", "isMusicPermissionGranted: " + isEnabled + ", enabledListeners: " + enabledListeners);
        return isEnabled;
    }

    /**
     * Builds and pushes a full RemoteViews for each id. For each widget: pick the layout from the
     * MusicBarR preference, apply the size-derived dimensions, then show either the grant prompt
     * or the media controls, and push the result. When valid metadata is present it also replaces
     * that widget's progress thread and media callback, so every call rebinds them.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicBarRFixed", "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Supplies widgetSize and waveWidth, read further down, from this widget's size
            // options.
            WidgetLayoutTask sizeTask = new WidgetLayoutTask(options, context , 1 , false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final int iconColor = prefs.getInt("widget_icon_color", MusicBarR.iconColor);
            final int bgColor = prefs.getInt("widget_bg_color", MusicBarR.bgColor);
            final boolean blackAndWhiteEnabled = prefs.getBoolean("black_white_mode", false);
            final int blackAndWhiteColor = prefs.getInt("black_white_mode_color", Color.BLACK);

            // When the MusicBarR preference is false or missing, the material_you_for_2 layout is
            // used instead, and its unlicensedLayout view opens LicenseGate's recovery intent. The
            // dimension and control steps below run on whichever layout was chosen.
            boolean isLicensed = prefs.getBoolean("MusicBarR" , false);
            boolean usesMaterialYou = prefs.getBoolean("material_you", false);
            Log.d("MusicBarRFixed", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);
            RemoteViews views;
            if (!isLicensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                Log.d("MusicBarRFixed", "Returning unlicensed layout for widget ID: " + appWidgetId);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r);
                final BlurConfig blurConfig = BlurConfig.load(context);
                final int tint = blurConfig.getIconTintColor();
                // The foreground images get the dimmed tint and the backgrounds get the full tint.
                // dimColor returns the tint unchanged when it is 0 or when iconTintAlpha is 60 or
                // less.
                final int dimmed = dimColor(tint, blurConfig.iconTintAlpha);
                views.setInt(R.id.music_image, "setColorFilter", dimmed);
                views.setInt(R.id.music_image_bg, "setColorFilter", tint);
                views.setInt(R.id.main_tread_bg3, "setColorFilter", tint);
                views.setInt(R.id.main_tread_bg, "setColorFilter", tint);
                views.setInt(R.id.main_tread_bg2, "setColorFilter", tint);
                views.setInt(R.id.main_tread, "setColorFilter", dimmed);
                // Both text colors blend white toward the tint by the tint's own alpha, so a fully
                // transparent tint leaves the white values unchanged.
                final int whiteTitle = blendColor(context.getResources().getColor(R.color.white), tint);
                final int whiteArtist = blendColor(context.getResources().getColor(R.color.white65), tint);
                views.setTextColor(R.id.text_title, whiteTitle);
                views.setTextColor(R.id.text_artist, whiteArtist);
                {
                    // Uses the blurred wallpaper bitmap saved for this widget as the background;
                    // without one, the layout's own background stays.
                    final Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                    if (blur == null) {
                    WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget ", "MusicBarRFixed");
                    } else {
                        final BlurConfig bgConfig = BlurConfig.load(context);
                        Bitmap toSet = blur;
                        int darkLight = bgConfig.getDarkLightColor();
                        // A nonzero dark/light color is painted over a mutable copy with SRC_ATOP,
                        // which colors only where the blur already has pixels and keeps its
                        // transparent areas. The stored bitmap itself is left untouched. A null
                        // getConfig, which some bitmaps report, falls back to ARGB_8888.
                        if (darkLight != 0) {
                            Bitmap.Config cfg = blur.getConfig();
                            if (cfg == null) cfg = Bitmap.Config.ARGB_8888;
                            Bitmap copy = blur.copy(cfg, true);
                            if (copy != null) {
                                Canvas c = new Canvas(copy);
                                Paint p = WidgetHelpers.createColorPaint(darkLight);
                                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                                c.drawPaint(p);
                                toSet = copy;
                            }
                        }
                        views.setImageViewBitmap(R.id.background_image, toSet);
                        int tintBg = bgConfig.getTintColor();
                        // A value of 0 means no tint; any other value is set as a color filter
                        // over the background bitmap.
                        if (tintBg != 0) {
                            views.setInt(R.id.background_image, "setColorFilter", tintBg);
                        }
                    }
                }

                // Hides the hint text that hideControls shows in hint mode.
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

                // Tapping music_done opens reconfiguration; when the grant is present, the button
                // views get their own broadcasts further down.
                setReconfigureClick(context, views, appWidgetId);
            }

            // Every size below is widgetSize times a fixed factor, in dp, using RemoteViews layout
            // setters that exist from API 31. Example: widgetSize 40 gives a 30.2 dp album square
            // (0.755), a 9.6 dp title (0.24), a 7.2 dp artist (0.18), 24 dp side buttons, a 28 dp
            // play button and a 72 dp main_tread.
            int widgetSize = sizeTask.widgetSize;
            WidgetHelper.logDebug(StringFormatter.buildIntMessage(widgetSize, "Applying dimensions: widgetSize=", ", waveWidth="), sizeTask.waveWidth, "MusicBarRFixed");
            views.setViewLayoutHeight(R.id.music_done , widgetSize , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_image , widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_image , widgetSize * 0.755f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.music_image_bg , widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_image_bg , widgetSize * 0.755f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.album_art_parent , widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.album_art_parent , widgetSize * 0.755f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.album_art_parent , RemoteViews.MARGIN_START, widgetSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);


            views.setTextViewTextSize(R.id.text_title , TypedValue.COMPLEX_UNIT_DIP , widgetSize * 0.24f);
            views.setTextViewTextSize(R.id.text_artist , TypedValue.COMPLEX_UNIT_DIP, widgetSize * 0.18f);

            // Title and artist both start widgetSize dp in from the start edge, past the art; the
            // artist sits 0.26 widgetSize lower and the title keeps 0.31 widgetSize below itself.
            views.setViewLayoutMargin(R.id.text_artist , RemoteViews.MARGIN_START, widgetSize * 1f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.text_title , RemoteViews.MARGIN_START, widgetSize * 1f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.text_artist , RemoteViews.MARGIN_TOP, widgetSize * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.text_title , RemoteViews.MARGIN_BOTTOM, widgetSize * 0.31f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.button_previous , widgetSize * 0.6f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_previous , widgetSize * 0.6f , TypedValue.COMPLEX_UNIT_DIP);

            // End margins place the buttons from the end edge: next at 0.1, play/pause at 0.7 and
            // previous at 1.35 times widgetSize.
            views.setViewLayoutMargin(R.id.button_previous , RemoteViews.MARGIN_END, widgetSize * 1.35f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.button_next , RemoteViews.MARGIN_END, widgetSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.button_play_pause , RemoteViews.MARGIN_END, widgetSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_next , widgetSize * 0.6f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_next , widgetSize * 0.6f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.button_play_pause , widgetSize * 0.7f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_play_pause , widgetSize * 0.7f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.main_tread , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_tread , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.main_tread_bg , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_tread_bg , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.main_tread_bg2 , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_tread_bg2 , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.main_tread_bg3 , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_tread_bg3 , widgetSize * 1.8f , TypedValue.COMPLEX_UNIT_DIP);

            // Checked for each widget; true shows the controls, and false shows only the
            // tap-to-grant prompt.
            boolean isPermissionGranted = isMusicPermissionGranted(context);
            Log.d("MusicBarRFixed", "Permission status for widget ID " + appWidgetId + ": " + isPermissionGranted);

            if (isPermissionGranted) {
                views.setViewVisibility(R.id.music_done , View.VISIBLE);
                // text_duration stays hidden even though its text is filled in further down.
                views.setViewVisibility(R.id.text_duration, View.GONE);
                views.setViewVisibility(R.id.album_art, View.VISIBLE);
                views.setViewVisibility(R.id.mainart , View.VISIBLE);

                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d("MusicBarRFixed", "Showing music controls for widget ID: " + appWidgetId);

                // Request codes 0, 1 and 2 and the three actions differ, so each button keeps its
                // own broadcast PendingIntent. The Intent returned by setClickIntent is reused,
                // with a new action set, for the next button.
                Intent playIntent = new Intent(context, MusicBarR.class);
                playIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
                PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                playIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause, pendingPlayIntent, context, MusicBarR.class);

                playIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
                PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                playIntent = WidgetHelper.setClickIntent(views, R.id.button_next, pendingNextIntent, context, MusicBarR.class);

                playIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
                PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button_previous, pendingPrevIntent);
                Log.d("MusicBarRFixed", "Buttons set up with PendingIntents");

                MediaController controller = getActiveController(context);
                if (controller != null) {
                    MediaMetadata metadata = controller.getMetadata();
                    PlaybackState playbackState = controller.getPlaybackState();

                    if (metadata != null && playbackState != null) {
                        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

                        // Valid metadata needs a non-blank title and a non-null artist, with
                        // neither equal to the literal text "null". A blank artist passes this
                        // check and becomes Tap to Play below.
                        if (title != null && !title.trim().isEmpty() && artist != null && !title.equals("null") && !artist.equals("null")) {
                            Log.d("MusicBarRFixed", "Media controller found with valid metadata, updating media info");
                            views.setViewVisibility(R.id.text_title, View.VISIBLE);
                            views.setViewVisibility(R.id.text_artist, View.VISIBLE);

                            // Metadata and state are read from the controller again, and the
                            // checks repeat, because the session can change between the two reads.
                            metadata = controller.getMetadata();
                            playbackState = controller.getPlaybackState();

                            if (metadata != null && playbackState != null) {
                                title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                                artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

                                // Example: if the re-read title is "null" it becomes No Music
                                // Playing, and an artist of three spaces becomes Tap to Play;
                                // other text is cut to 14 words by truncateTitle.
                                if (title == null || title.trim().isEmpty() || title.equals("null")) {
                                    title = "No Music Playing";
                                } else {
                                    title = truncateTitle(title);
                                }

                                if (artist == null || artist.trim().isEmpty() || artist.equals("null")) {
                                    artist = "Tap to Play";
                                } else {
                                    artist = truncateTitle(artist);
                                }

                                // Check if no music is playing
                                boolean isNoMusicPlaying = title.equals("No Music Playing") && artist.equals("Tap to Play");
                                // The full no-music view is shown only when both fallbacks were
                                // used. A single fallback is shown as text, alongside the normal
                                // art and progress.
                                if (isNoMusicPlaying) {
                                    showNoMusic(views);
                                } else {
                                    views.setTextViewText(R.id.text_title, title);
                                    views.setTextViewText(R.id.text_artist, artist);
                                    Log.d("MusicBarRFixed", "Updated title: " + title + ", artist: " + artist);

                                    boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
                                    views.setImageViewResource(R.id.button_play_pause, R.drawable.invisibel);
                                    Log.d("MusicBarRFixed", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

                                    views.setImageViewResource(R.id.main_tread, isPlaying ? R.drawable.music_mix_btn_pause : R.drawable.music_mix_btn_play);

                                    Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                                    if (albumArt != null) {
                                        Bitmap resizedBitmap = null;
                                        // Fits the art inside a widgetSize by widgetSize square,
                                        // keeping its aspect ratio. widgetSize is converted from
                                        // dp to pixels with the screen density. Example: at
                                        // density 1, 512×256 art with widgetSize 40 gives scale
                                        // min(0.078, 0.156) = 0.078 and a 40×20
                                        // bitmap. A widgetSize of 0 gives a 0×0 size, which
                                        // createScaledBitmap rejects; the exception is caught and
                                        // the placeholder is shown.
                                        try {
                                            if (!albumArt.isRecycled()) {
                                                int originalWidth = albumArt.getWidth();
                                                int originalHeight = albumArt.getHeight();
                                                float scaleWidth = widgetSize * context.getResources().getDisplayMetrics().density / originalWidth;
                                                float scaleHeight = widgetSize * context.getResources().getDisplayMetrics().density / originalHeight;
                                                float scale = Math.min(scaleWidth, scaleHeight);
                                                int newWidth = Math.round(originalWidth * scale);
                                                int newHeight = Math.round(originalHeight * scale);
                                                resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                                            }
                                        } catch (Exception e) {
                                            Log.e("MusicBarRFixed", "Error resizing bitmap", e);
                                        }

                                        // Falls back to the placeholder when the art was already
                                        // recycled or the resizing threw.
                                        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                                            views.setImageViewBitmap(R.id.album_art, resizedBitmap);
                                        } else {
                                            views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
                                        }
                                    } else {
                                        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
                                    }

                                    // While playing, the position is extrapolated: the reported
                                    // position plus speed times the time since its last update,
                                    // both on the elapsedRealtime clock. Example: position 60000
                                    // ms, updated 5000 ms ago at speed 1.0, gives 65000. With a
                                    // duration of 200000 the progress is 32 by integer division,
                                    // and the text reads 1:05 / 3:20. A missing duration key reads
                                    // as 0, giving progress 0.
                                    long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                                    long currentPosition = playbackState.getPosition();
                                    if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                                        long lastUpdateTime = playbackState.getLastPositionUpdateTime();
                                        long elapsedTime = SystemClock.elapsedRealtime() - lastUpdateTime;
                                        currentPosition += (long) (playbackState.getPlaybackSpeed() * elapsedTime);
                                    }
                                    int progress = duration > 0 ? (int) ((currentPosition * 100) / duration) : 0;
                                    views.setTextViewText(R.id.text_duration, formatTime(currentPosition) + " / " + formatTime(duration));
                                    progressPercents.put(appWidgetId, progress);
                                    Log.d("MusicBarRFixed", "Updated progress for widget ID " + appWidgetId + ": " + progress);
                                }
                            } else {
                                Log.d("MusicBarRFixed", "Metadata or playback state is null, resetting widget");
                                showNoMusic(views);
                            }

                            // Runs whenever the first metadata check passed, even if the re-read
                            // fell back to the no-music view. The old thread is stopped first,
                            // which may wait up to one second, so at most one thread is tracked
                            // per widget.
                            cleanupProgressThread(appWidgetId);

                            Thread progressThread = new Thread(new WidgetTaskRunnable(this , appWidgetId, controller, appWidgetManager, context, 2), StringFormatter.formatThreadName("ProgressThread-" ,appWidgetId));
                            progressThread.start();
                            // Stored as a weak reference after start(); the thread keeps running
                            // until it finishes or is interrupted.
                            progressThreads.put(appWidgetId, new WeakReference<>(progressThread));

                            // The previous callback is unregistered from the controller it was
                            // registered on. Its entry is removed in finally, so a failed unregister leaves no
                            // entry behind before the new callback is registered.
                            MediaController.Callback oldCallback = mediaCallbacks.get(appWidgetId);
                            if (oldCallback != null) {
                                try {
                                    MediaController oldController = callbackControllers.remove(appWidgetId);
                                    (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                                    Log.d("MusicBarRFixed", "Successfully removed previous callback for widget: " + appWidgetId);
                                } catch (Exception e) {
                                    Log.e("MusicBarRFixed", "Error removing previous callback for widget: " + appWidgetId, e);
                                } finally {
                                    mediaCallbacks.remove(appWidgetId);
                                }
                            }

                            WidgetMediaCallback callback = new WidgetMediaCallback(this, appWidgetId, context, appWidgetManager, appWidgetIds, 1);
                            // Starts at attempt 0; a failed registration is retried on the
                            // schedule in registerCallbackWithRetry.
                            registerCallbackWithRetry(controller, callback, appWidgetId, 0);
                        } else {
                            Log.d("MusicBarRFixed", "Media controller found but no valid metadata, showing 'No Music Playing'");
                            views.setViewVisibility(R.id.text_title, View.VISIBLE);
                            views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                            showNoMusic(views);
                        }
                    } else {
                        Log.d("MusicBarRFixed", "Media controller found but metadata/playback state is null, showing 'No Music Playing'");
                        views.setViewVisibility(R.id.text_title, View.VISIBLE);
                        views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                        showNoMusic(views);
                    }
                } else {
                    Log.d("MusicBarRFixed", "No media controller found, showing 'No Music Playing'");
                    views.setViewVisibility(R.id.text_title, View.VISIBLE);
                    views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                    showNoMusic(views);
                }
            } else {
                // The prompt's PendingIntent uses the widget id as its request code, so each
                // widget keeps a distinct intent.
                views.setViewVisibility(R.id.show_if_permission_not_granted , View.VISIBLE);
                Log.d("MusicBarRFixed", "Showing permission prompt for widget ID: " + appWidgetId);
                Intent intent = MainActivity.createPermissionIntent(context, MusicBarR.class.getName(), "NOTIFICATION_LISTENER");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
                Log.d("MusicBarRFixed", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MusicBarRFixed", "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Minutes are not folded into hours. Example: 3725000 ms is 3725 s, which gives 62:05.
     */
    public static String formatTime(long milliseconds) {
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / 1000) / 60;
        return String.format("%d:%02d", minutes, seconds);
    }


    /**
     * Keeps the first 14 whitespace-separated words and appends "...". Example: a 20-word title
     * keeps words 1 to 14, joined by single spaces; 14 words or fewer return the input unchanged,
     * its spacing included. Leading whitespace produces an empty first element, which counts as a
     * word.
     */
    public static String truncateTitle(String title) {
        String[] words = title.split("\\s+");
        if (words.length > 14) {
            return String.join(" ", Arrays.copyOfRange(words, 0, 14)) + "...";
        }
        return title;
    }

    /**
     * Registers the callback to run on the main handler. On failure, while attempt is below 3, it
     * posts a DeferredBindTask after 1000 times (attempt + 1) ms: 1 s, 2 s and 3 s for attempts 0,
     * 1 and 2. At attempt 3 it only logs.
     */
    public final void registerCallbackWithRetry(MediaController controller, WidgetMediaCallback callback, int widgetId, int attempt) {
        int MAX_RETRY_ATTEMPTS = 3;
        try {
            controller.registerCallback(callback, mainHandler);
            // Both maps are written only after registration succeeds, so onDeleted and later
            // updates find the matching controller and callback.
            callbackControllers.put(widgetId, controller);
            mediaCallbacks.put(widgetId, callback);
            Log.d("MusicBarRFixed", "Successfully registered callback for widget: " + widgetId);
        } catch (Exception e) {
            Log.e("MusicBarRFixed", StringFormatter.buildIntMessage(widgetId, "Failed to register callback for widget: ", ", attempt: ").append(attempt + 1).toString(), e);
            if (attempt < MAX_RETRY_ATTEMPTS) {
                mainHandler.postDelayed(new DeferredBindTask(this , controller, callback, widgetId, attempt, 2), 1000 * (attempt + 1));
            } else {
                Log.e("MusicBarRFixed", "Failed to register callback after " + MAX_RETRY_ATTEMPTS + " attempts for widget: " + widgetId);
            }
        }
    }

    /**
     * Sets only texts and images and never changes visibility, so callers make title and artist
     * visible themselves. The duration uses 00:00/00:00, a format that differs from formatTime.
     */
    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to Play");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewResource(R.id.button_play_pause, R.drawable.invisibel);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale4);
        views.setImageViewResource(R.id.main_tread, R.drawable.music_mix_btn_play);
        Log.d("MusicBarRFixed", "Widget state reset to 'No Music Playing'");
    }

    /* ===================== Hint mode ===================== */

    public static void startHintBlurs(Context context) {
        // For each widget with a saved position and size, hands the geometry and a new
        // HandlerThread to WidgetHintUpdater4, running on that thread.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, MusicBarR.class);
        // A null id array ends the method without touching any widget.
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float ww = WidgetConfigureActivity.getSavedWidth(id, context);
            float wh = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as no saved geometry. That
            // widget instead gets a fresh music_bar_r layout with its controls hidden, the hint
            // text shown and the reconfigure tap attached.
            if (x < 0 || y < 0 || ww <= 0 || wh <= 0) {
                RemoteViews v = new RemoteViews(appCtx.getPackageName(), R.layout.music_bar_r);
                hideControls(v);
                setReconfigureClick(appCtx, v, id);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, v);
                continue;
            }
            // One HandlerThread per widget, named with the widget id. The thread itself is passed
            // to the task, and the saved width and height are truncated to int.
            HandlerThread thread = new HandlerThread(StringFormatter.formatThreadName("MusicBarRHintBlur-", id));
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetHintUpdater4(
                    appCtx, x, y, (int) ww, (int) wh, id, thread, 29));
        }
    }

    /**
     * When widgetAlpha is above 60, scales the color channels toward 40 percent; a color of 0, or
     * an alpha of 60 or less, returns the color unchanged. Example: 0xFFC8A050 with alpha 100
     * gives red 80 and green 64, while blue goes through computeDimmedColor with the same factor.
     */
    public static int dimColor(int color, int widgetAlpha) {
        if (color == 0 || widgetAlpha <= 60) return color;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * 0.40f);
        int g = Math.round(Color.green(color) * 0.40f);
        return WidgetUtils.computeDimmedColor(Color.blue(color), 0.40f, a, r, g);
    }

    /**
     * Moves each channel of base toward tint by the tint's alpha, keeping base's alpha. Example: a
     * white base and tint 0x80000000 give fa of about 0.502, so each channel combines 255 weighted
     * 0.498 with 0 weighted 0.502.
     */
    public static int blendColor(int base, int tint) {
        float fa = Color.alpha(tint) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(base), 1f - fa, Color.red(tint) * fa);
        int g = WidgetUtils.blendChannel(Color.green(base), 1f - fa, Color.green(tint) * fa);
        int b = WidgetUtils.blendChannel(Color.blue(base), 1f - fa, Color.blue(tint) * fa);
        return Color.argb(Color.alpha(base), r, g, b);
    }

    /**
     * Makes music_done open WidgetConfigureActivity for this widget with reconfigure set to true.
     * When a music intent exists for the widget, it is added as single_tap_action together with
     * its label.
     */
    public static void setReconfigureClick(Context context, RemoteViews views, int widgetId) {
        Intent musicIntent = MusicIntentHelp.getMusicIntent(context, widgetId);
        Intent reconfigureIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        if (musicIntent != null) {
            reconfigureIntent.putExtra("single_tap_action", musicIntent);
            reconfigureIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
        } else {
            MiscUtils.logDebugWithId("No music app set for widget ", ", single-tap action skipped", widgetId, "MusicBarRFixed");
        }
        // NEW_TASK is needed because the tap starts an activity from outside any activity.
        // CLEAR_TOP brings an existing instance to the top by clearing the activities above it.
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context, widgetId, reconfigureIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.music_done, pendingIntent);
    }

    /**
     * Hides every media view and the grant prompt, leaving only mobile_data_hint_text visible;
     * updateWidgets hides that hint again on its next full pass.
     */
    public static void hideControls(RemoteViews views) {
        views.setViewVisibility(R.id.album_art_parent, View.GONE);
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.main_tread, View.GONE);
        views.setViewVisibility(R.id.main_tread_bg, View.GONE);
        views.setViewVisibility(R.id.main_tread_bg2, View.GONE);
        views.setViewVisibility(R.id.main_tread_bg3, View.GONE);
        views.setViewVisibility(R.id.button_play_pause, View.GONE);
        views.setViewVisibility(R.id.button_previous, View.GONE);
        views.setViewVisibility(R.id.button_next, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }
}
