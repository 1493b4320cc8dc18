/*
 * Drives a home-screen music widget that mirrors the device's active media session and sends play,
 * pause, next and previous commands to it. System widget callbacks and the monitor service's
 * update broadcast all end in scheduleUpdate, which queues a WidgetUpdateRunnable on the main
 * handler. performUpdate builds each instance's views through getAppropriateLayout, sizes them,
 * fills track data through updateFromMedia and pushes the result. Button taps come back to
 * onReceive as custom broadcast actions, which command the first active controller and redraw
 * every instance. Static maps keyed by widget id hold each instance's progress thread, its
 * registered controller callback with that controller, and its last progress percent, with one
 * shared lock object.
 */
package com.renroza.liquidglass.widgets.componants.music;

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
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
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

import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.MusicProgressTask;
import unnamed.NotificationBuilder;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetLayoutTask;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * Every helper below is static, so the nested service, runnables and threads can call them without
 * a provider instance; scheduleUpdate and performUpdate are instance methods because they hand
 * this provider to the runnables and tasks they create.
 */
public class MusicSimple2 extends AppWidgetProvider {

    private static final String TAG = "MusicSimple2NewTest";
    /**
     * Channel id for the monitor service's foreground notification; creating a channel that
     * already exists has no effect, so onCreate can run it on every service start.
     */
    private static final String CHANNEL_ID = "music_widget_service";

    /**
     * Custom broadcast actions: setupButtons attaches the first three to buttons and the service
     * sends the fourth; onReceive matches them by exact string, so a change must be made in both
     * places.
     */
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    private static final String KEY_MATERIAL_YOU = "material_you";
    /**
     * The music app chosen for a widget is stored in the private preferences file named below,
     * under this prefix combined with the widget id by WidgetUtils.getStringForWidget.
     */
    private static final String PREF_MUSIC_APP_PREFIX = "music_app_";
    private static final String PREF_MUSIC_WIDGET = "music_widget_prefs";

    /**
     * Runs queued widget updates on the main thread; removeCallbacks in scheduleUpdate only
     * cancels a queued update because every update is posted through this one handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last successful music-app launch, shared by all instances in the process and
     * back to zero after a process restart.
     */
    public static long lastLaunchTime = 0;
    /**
     * Progress thread per widget id, held weakly so a finished thread can be collected while its
     * entry remains; performUpdate interrupts a live one before starting its replacement.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    /**
     * The callback each widget id last registered, paired in callbackControllers with the
     * controller it went to, so it can later be removed from that same controller even after the
     * active session has changed.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Last recorded playback percent, 0 to 100, per widget id, written by updateFromMedia and
     * updateProgress.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    /**
     * Guards pendingUpdate, updatePending and the updateThreads check; Java monitors are
     * reentrant, so onReceive can hold it while calling scheduleUpdate, which locks it again.
     */
    public static final Object lock = new Object();
    public static volatile boolean updatePending = false;
    public static WidgetUpdateRunnable pendingUpdate = null;

    /**
     * Foreground service whose job is to keep an active-sessions listener registered with
     * MediaSessionManager; performUpdate starts it whenever notification access is granted.
     */
    public static class MediaMonitorService extends Service {
        public MediaSessionListener sessionListener;

        /**
         * The channel is created before startForeground because the foreground notification must
         * be posted on an existing channel; IMPORTANCE_LOW and priority -1 keep it quiet.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Music Widget");
            builder.contentText = NotificationBuilder.limitCharSequenceLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = -1;
            // Notification id 1 names the foreground notification; stopForeground(true) in
            // onDestroy takes it down again.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        /**
         * Returning null refuses binding; the service is only ever started.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Called for each start request, but the listener is created and registered only once per
         * service instance, so the repeated starts from performUpdate just return START_STICKY.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 8);
                try {
                    // Registering through the NotificationListener component works only while
                    // notification access is granted; otherwise the SecurityException is caught,
                    // the service stops itself, and START_NOT_STICKY keeps the system from
                    // restarting it.
                    sessionManager.addOnActiveSessionsChangedListener(
                            sessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );
                    // One refresh right after registration, so a session that was already active
                    // before the listener existed reaches the widgets.
                    broadcastMediaUpdate();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        /**
         * Unregisters the same listener object held in sessionListener; a failure is logged and
         * ignored so the foreground notification is still removed.
         */
        @Override
        public void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        /**
         * Sends an explicit broadcast to MusicSimple2 only when at least one session is active;
         * onReceive turns it into a delayed, coalescing update.
         */
        public void broadcastMediaUpdate() {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<android.media.session.MediaController> controllers = sessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class)
            );
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicSimple2.class);
                intent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(intent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
     * onAppWidgetOptionsChanged; those actions match no case in the switch below, so only the four
     * custom actions do extra work here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple2.class);
        // Only the first placed instance supplies the widget id and options for play/pause. Each
        // instance gets views built for it below, at its own size.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;

        // Looked up once and shared by every case; null when notification access is missing or no
        // session is active.
        MediaController mediaController = getActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Sizes the first instance's views in handlePlayPause; next and previous build a
        // WidgetLayoutTask for each instance inside their loops.
        WidgetLayoutTask layoutInfo = new WidgetLayoutTask(options, context, 3, false);

        // The whole action runs under lock, serialising button handling with scheduleUpdate and
        // with performUpdate's thread-map check on other threads.
        synchronized (lock) {
            switch (action) {
                case ACTION_MEDIA_UPDATE:
                    // Service-sent refreshes are not immediate, so a burst of them within the 500
                    // ms window collapses into a single update.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                case ACTION_NEXT:
                    // The skip is sent first, then every instance is rebuilt from a fresh layout
                    // at its own size; with no placed instance the loop does nothing.
                    if (mediaController != null) {
                        Log.d(TAG, "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        for (int id : appWidgetIds) {
                            WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 3, false);
                            RemoteViews views = getAppropriateLayout(id, context);
                            setupButtons(context, views);
                            applyWidgetSize(views, idInfo);
                            updateFromMedia(context, views, mediaController, idInfo, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;
                // Same as the next-track case but with skipToPrevious; with no controller it only
                // logs, and the widgets are left unchanged.
                case ACTION_PREVIOUS:
                    if (mediaController != null) {
                        Log.d(TAG, "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        for (int id : appWidgetIds) {
                            WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 3, false);
                            RemoteViews views = getAppropriateLayout(id, context);
                            setupButtons(context, views);
                            applyWidgetSize(views, idInfo);
                            updateFromMedia(context, views, mediaController, idInfo, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;
                case ACTION_PLAY_PAUSE:
                    // Play/pause also redraws every instance, but it reuses the first instance's
                    // views for that instance's id.
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, layoutInfo);
                    break;
            }
        }
    }

    /**
     * Makes sure ThemeCheckerService is running, then queues an immediate update for the ids the
     * system passed.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), TAG);
        ServiceHelper.startServiceIfNotStarted(context, MusicSimple2.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * The resize is handed to WidgetConfigureActivity.scheduleResize, then an immediate update for
     * just this id runs, and performUpdate reads the new size from its options.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        Log.d(TAG, "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    /**
     * super runs first, then WidgetCleanup handles the stored per-widget state of the removed ids.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Queues one update runnable for the given ids on mainHandler. Example: a queued update for
     * [3, 5] followed by a call for [5, 7] cancels the first runnable and posts one for [3, 5, 7].
     */
    public void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            // Delayed requests coalesce while an update is pending. Immediate requests (system
            // updates, resizes) always go through and replace whatever is queued, keeping its ids.
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                // The earlier payload is read as int[]; distinct() keeps each id once so no
                // instance is updated twice in one run.
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }
            // Setting updatePending makes later non-immediate calls return early while it stays
            // true.
            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 8);
            updatePending = true;
            if (immediate) {
                Log.d(TAG, "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d(TAG, "Scheduling delayed update");
                // Delayed updates wait 500 ms; non-immediate calls made during that time return
                // early instead of queuing another runnable.
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Builds and pushes full views for each id in turn. With notification access it also starts
     * the monitor service and replaces this id's progress thread and controller callback; without
     * it, the permission prompt is shown and nothing is started.
     */
    public void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetLayoutTask layoutInfo = new WidgetLayoutTask(options, context, 3, false);
            RemoteViews views = getAppropriateLayout(appWidgetId, context);
            // Sizing is applied before the permission branch, so both the music views and the
            // prompt views get the square music_done size.
            applyWidgetSize(views, layoutInfo);

            // Check permission status
            boolean permissionGranted = isMusicPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + permissionGranted);

            if (permissionGranted) {
                // Permission granted: Show music layout
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                // The three text rows are hidden in this state; only the art and controls area is
                // visible.
                views.setViewVisibility(R.id.text_title, View.GONE);
                views.setViewVisibility(R.id.text_artist, View.GONE);
                views.setViewVisibility(R.id.text_duration, View.GONE);
                views.setViewVisibility(R.id.album_art, View.VISIBLE);
                views.setViewVisibility(R.id.mainart, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + appWidgetId);
                setupButtons(context, views);

                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // Started on every update; once its listener exists, onStartCommand ignores the
                // extra starts.
                SafeService.startForeground(context, serviceIntent);
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + appWidgetId);

                MediaController mediaController = getActiveMediaController(context);
                if (mediaController != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateFromMedia(context, views, mediaController, layoutInfo, appWidgetId);

                    // Interrupts and drops any earlier progress thread for this id, so at most one
                    // tracked thread serves each widget; interruption is cooperative, so the old
                    // task ends only if it reacts to it.
                    synchronized (lock) {
                        WeakReference<Thread> existingRef = updateThreads.get(appWidgetId);
                        if (existingRef != null) {
                            Thread existingThread = existingRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            updateThreads.remove(appWidgetId);
                        }
                    }

                    // One MusicProgressTask per widget, run on its own thread and stored weakly.
                    Thread updateThread = new Thread(new MusicProgressTask(this, appWidgetId, mediaController, appWidgetManager, context, 4));
                    updateThread.start();
                    updateThreads.put(appWidgetId, new WeakReference<>(updateThread));

                    // The callback is built with the full id array passed to performUpdate, not
                    // only this id.
                    MediaController.Callback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 6);
                    MediaController.Callback existingCallback = sessionCallbacks.get(appWidgetId);
                    MediaController existingController = callbackControllers.get(appWidgetId);
                    // The old callback is removed from the controller it was registered on, with
                    // the current controller as fallback; without this, callbacks left on a
                    // replaced session's controller would keep firing.
                    if (existingCallback != null) {
                        (existingController != null ? existingController : mediaController).unregisterCallback(existingCallback);
                    }
                    mediaController.registerCallback(callback);
                    sessionCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // No active session: fixed texts, the play icon and placeholder art.
                    showNoMusic(views);
                }
            } else {
                // Permission not granted: Show permission prompt
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                // The widget id is the request code, so each instance keeps its own PendingIntent
                // under FLAG_UPDATE_CURRENT.
                Intent permissionIntent = MainActivity.createPermissionIntent(context, MusicSimple2.class.getName(), "NOTIFICATION_LISTENER");
                views.setOnClickPendingIntent(
                        R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                );
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            // Pushed once per id, after every change to views has been made.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Builds the base views for one instance. When the MusicSimple2 licence flag is not set, the
     * result is the unlicensed layout, whose tap opens LicenseGate's recovery intent; otherwise it
     * is the music layout with tinted controls, the widget's saved blurred wallpaper and the
     * reconfigure tap.
     */
    public static RemoteViews getAppropriateLayout(int appWidgetId, Context context) {
        int layoutRes = R.layout.music_simple2;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int backgroundColor = prefs.getInt("black_white_mode_color", Color.BLACK);
        // A missing key counts as unlicensed.
        boolean isLicensed = prefs.getBoolean("MusicSimple2", false);
        boolean usesMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);

        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
            unlicensedViews.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + appWidgetId);
            return unlicensedViews;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);
        BlurConfig cfg = BlurConfig.load(context);
        // Backgrounds get the plain tint; previous, next and the music icon get dimColor of it,
        // which depends on cfg.iconTintAlpha.
        int tintColor = cfg.getIconTintColor();
        views.setInt(R.id.bg, "setColorFilter", tintColor);
        views.setInt(R.id.music_image_bg, "setColorFilter", tintColor);
        views.setInt(R.id.music_image, "setColorFilter", dimColor(tintColor, cfg.iconTintAlpha));
        views.setInt(R.id.button_play_pause_bg, "setColorFilter", tintColor);
        views.setInt(R.id.button_play_pause, "setColorFilter", tintColor);
        views.setInt(R.id.button_previous_bg, "setColorFilter", tintColor);
        views.setInt(R.id.button_previous, "setColorFilter", dimColor(tintColor, cfg.iconTintAlpha));
        views.setInt(R.id.button_next_bg, "setColorFilter", tintColor);
        views.setInt(R.id.button_next, "setColorFilter", dimColor(tintColor, cfg.iconTintAlpha));

        // Blur is saved per widget id; when none exists, background_image keeps the layout's
        // default.
        Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blur == null) {
            WidgetHelpers.logWithId(appWidgetId, "No saved blur for widget ", TAG);
        } else {
            BlurConfig blurCfg = BlurConfig.load(context);
            int dlColor = blurCfg.getDarkLightColor();
            if (dlColor != Color.TRANSPARENT) {
                Bitmap.Config bc = blur.getConfig();
                // getConfig can return null, so ARGB_8888 is used then; the copy is made mutable
                // because drawing into an immutable bitmap through a Canvas throws.
                if (bc == null) bc = Bitmap.Config.ARGB_8888;
                Bitmap mutable = blur.copy(bc, true);
                if (mutable != null) {
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(dlColor);
                    // SRC_ATOP paints the color only over pixels the blur already has and keeps
                    // their alpha, so transparent corners stay transparent. If the copy returns
                    // null, the unmodified blur is shown.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blur = mutable;
                }
            }
            views.setImageViewBitmap(R.id.background_image, blur);
            // A non-transparent pane tint is added as a color filter, on top of any overlay
            // painted above.
            int paneTint = blurCfg.getTintColor();
            if (paneTint != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", paneTint);
            }
        }

        // Only hideControls shows the hint text, so the normal music views hide it.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        setupTapIntent(context, views, appWidgetId);
        return views;
    }

    /**
     * Sets the play/pause icon, album art and duration text, and records progress for the id; if
     * metadata or playback state is null, the no-music state is shown instead.
     */
    public static void updateFromMedia(Context context, RemoteViews views, MediaController mediaController, WidgetLayoutTask layoutInfo, int appWidgetId) {
        android.media.MediaMetadata metadata = mediaController.getMetadata();
        android.media.session.PlaybackState state = mediaController.getPlaybackState();

        if (metadata != null && state != null) {
            String title = metadata.getString(android.media.MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(android.media.MediaMetadata.METADATA_KEY_ARTIST);
            Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

            boolean isPlaying = state.getState() == android.media.session.PlaybackState.STATE_PLAYING;
            views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause_6 : R.drawable.play_6);
            Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                int targetSize = layoutInfo.widgetSize;
                Bitmap resizedBitmap = null;
                try {
                    int width = albumArt.getWidth();
                    int height = albumArt.getHeight();
                    // Fits the art inside a targetSize square and keeps its shape: 600x300 with
                    // target 150 gives scale min(0.25, 0.5) = 0.25, so 150x75. A target of zero
                    // makes createScaledBitmap throw; that is caught and album_art is left unset.
                    float scale = Math.min((float) targetSize / width, (float) targetSize / height);
                    int newWidth = Math.round(width * scale);
                    int newHeight = Math.round(height * scale);
                    resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e(TAG, "Error resizing bitmap", e);
                }
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    views.setImageViewBitmap(R.id.album_art, resizedBitmap);
                }
            } else {
                // No art bitmap in the metadata: a fixed drawable is used.
                views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean usesMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);
            boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            int backgroundColor;
            if (usesMaterialYou) {
                backgroundColor = isNightMode ?
                        context.getColor(R.color.bg_color_2_dark_you) :
                        context.getColor(R.color.bg_color_2_light_you);
            } else {
                backgroundColor = isNightMode ?
                        context.getColor(R.color.bg_color_2_dark) :
                        context.getColor(R.color.bg_color_2_light);
            }

            long duration = metadata.getLong(android.media.MediaMetadata.METADATA_KEY_DURATION);
            long position = state.getPosition();
            // Computed in long arithmetic: position 90,000 ms of duration 180,000 ms gives 50; an
            // unknown duration of 0 gives 0 instead of dividing by zero.
            int percentCompleted = duration > 0 ? (int) ((position * 100) / duration) : 0;
            // Example: position 65,000 ms of 200,000 ms reads "1:05 / 3:20".
            String formattedDuration = formatTime(position) + " / " + formatTime(duration);
            views.setTextViewText(R.id.text_duration, formattedDuration);
            progressByWidget.put(appWidgetId, percentCompleted);
            Log.d(TAG, "Updated progress for widget ID " + appWidgetId + ": " + percentCompleted);
        } else {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showNoMusic(views);
        }
    }

    /**
     * Notification-listener access counts as the music permission, because getActiveSessions with
     * the NotificationListener component needs it. The secure setting lists enabled listener
     * components, and access counts as granted when the package name appears anywhere in that
     * string; an unset setting gives false.
     */
    public static boolean isMusicPermissionGranted(Context activity) {
        String enabledListeners = Settings.Secure.getString(
                activity.getContentResolver(),
                "enabled_notification_listeners"
        );
        boolean isGranted = enabledListeners != null && enabledListeners.contains(activity.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + isGranted + ", enabledListeners: " + enabledListeners);
        return isGranted;
    }

    /**
     * Wires play/pause, next and previous to broadcasts back to this provider. Request codes 0, 1
     * and 2 plus distinct actions keep three separate PendingIntents, and the same three serve
     * every instance.
     */
    public static void setupButtons(Context context, RemoteViews views) {
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(
                context, 0,
                StringFormatter.createActionIntent(context, MusicSimple2.class, ACTION_PLAY_PAUSE),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // WidgetHelper.setClickIntent attaches the play/pause PendingIntent to its button and
        // returns an Intent, which gets ACTION_NEXT for the next button; the same pattern then
        // yields the intent for previous.
        Intent nextIntent = WidgetHelper.setClickIntent(
                views, R.id.button_play_pause,
                playPausePendingIntent,
                context, MusicSimple2.class
        );

        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
                context, 1,
                nextIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        Intent previousIntent = WidgetHelper.setClickIntent(
                views, R.id.button_next,
                nextPendingIntent,
                context, MusicSimple2.class
        );

        previousIntent.setAction(ACTION_PREVIOUS);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(
                context, 2,
                previousIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.button_previous, previousPendingIntent);
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * Returns the first controller getActiveSessions lists, which is its highest-priority session.
     * Returns null when access is missing, the session service is unavailable, no session is
     * active or a SecurityException is raised.
     */
    public static MediaController getActiveMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class)
                );
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    return controllers.get(0);
                } else {
                    Log.d(TAG, "No active media controllers found");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media controller", e);
                return null;
            }
        } else {
            Log.w(TAG, "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * Acts through the first instance's views: no controller or a STOPPED state opens the chosen
     * music app, PLAYING pauses, and any other state plays; a null state sends no command. Then
     * every instance is pushed, the first with these views and the rest rebuilt at their own size.
     */
    public static void handlePlayPause(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId, WidgetLayoutTask layoutInfo) {
        RemoteViews views = getAppropriateLayout(appWidgetId, context);
        setupButtons(context, views);
        applyWidgetSize(views, layoutInfo);
        if (mediaController == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            android.media.session.PlaybackState state = mediaController.getPlaybackState();
            if (state != null) {
                if (state.getState() == android.media.session.PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (state.getState() == android.media.session.PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    mediaController.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    mediaController.getTransportControls().play();
                }
                // State is read again straight after the transport call, so the icon shows
                // whatever the controller reports at that moment.
                updateFromMedia(context, views, mediaController, layoutInfo, appWidgetId);
            }
        }
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            // Other instances skip the media fields when there is no controller or no state, and
            // show only the base layout.
            if (id != appWidgetId) {
                WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 3, false);
                idViews = getAppropriateLayout(id, context);
                setupButtons(context, idViews);
                applyWidgetSize(idViews, idInfo);
                if (mediaController != null && mediaController.getPlaybackState() != null) {
                    updateFromMedia(context, idViews, mediaController, idInfo, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Opens the app saved for this widget, at most once per five seconds across all instances.
     * Example: a launch at t = 10,000 ms blocks further launches until t = 15,000 ms. The
     * timestamp changes only after startActivity succeeds, so a failed launch starts no cooldown.
     */
    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }
        String selectedPackage = WidgetUtils.getStringForWidget(
                PREF_MUSIC_APP_PREFIX,
                appWidgetId,
                context.getSharedPreferences(PREF_MUSIC_WIDGET, Context.MODE_PRIVATE),
                null
        );
        if (selectedPackage == null) {
            MiscUtils.logStringInt("No music app set for widget ", ", skipping launch", appWidgetId, TAG);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(selectedPackage);
        if (intent != null) {
            // NEW_TASK is needed because the context here is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + selectedPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Resets the views to the idle look: a fixed title, zero duration, the play icon and
     * placeholder art.
     */
    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play_6);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale4);
    }

    /**
     * Makes music_done a square of widgetSize dp on each side; waveWidth is only logged.
     */
    public static void applyWidgetSize(RemoteViews views, WidgetLayoutTask layoutInfo) {
        WidgetHelper.appendAndLog((new StringBuilder()).append("Applying dimensions: widgetSize=").append(layoutInfo.widgetSize).append(", waveWidth="), layoutInfo.waveWidth, TAG);
        views.setViewLayoutWidth(R.id.music_done, (float) layoutInfo.widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_done, (float) layoutInfo.widgetSize, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Formats as minutes and seconds with no hour field: 125,000 ms gives 2:05 and 3,725,000 ms
     * gives 62:05. Leftover milliseconds are dropped.
     */
    public static String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);

    }

    /**
     * Tapping music_done opens WidgetConfigureActivity in reconfigure mode; when the widget has a
     * music intent, that intent and its label go along as extras.
     */
    public static void setupTapIntent(Context context, RemoteViews views, int appWidgetId) {

        Intent musicIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);

        // Configure-on-tap (reconfigure)
        Intent configIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        configIntent.putExtra("reconfigure", true);

        if (musicIntent != null) {
            configIntent.putExtra("single_tap_action", musicIntent);
            configIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
        } else {
            MiscUtils.logStringInt("No music app set for widget ", ", single-tap action skipped", appWidgetId, TAG);
        }

        // NEW_TASK is required to start an activity from outside an Activity; with CLEAR_TOP, a
        // configure activity already in the task is brought forward by clearing the activities
        // above it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.music_done, tapPi);
    }

    /**
     * Returns the color unchanged when it is transparent or when alpha is 60 or less. Otherwise
     * red and green are scaled by 0.4 and rounded, then passed with blue, the factor and the
     * color's own alpha to WidgetUtils.argbWithScaledBlue. Example: red 200 and green 100 become
     * 80 and 40.
     */
    public static int dimColor(int color, int alpha) {
        if (color == Color.TRANSPARENT || alpha <= 60) return color;
        final float factor = 0.4f;
        return WidgetUtils.argbWithScaledBlue(
                Color.blue(color),
                factor,
                Color.alpha(color),
                Math.round(Color.red(color)   * factor),
                Math.round(Color.green(color) * factor)
        );
    }

    /**
     * Refreshes the background of every placed instance. Instances without a valid saved position
     * and size get a bare layout with the controls hidden and the hint shown. Each of the others
     * gets its own HandlerThread, named with the widget id, running a BlurRunnable for that screen
     * region.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds= WidgetUtils.getWidgetIds(manager,context,MusicSimple2.class);
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                int left = WidgetConfigureActivity.getSavedX(widgetId, context);
                int top = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appCtx = context.getApplicationContext();

                // Any negative coordinate or non-positive size means no usable region has been
                // saved for this widget.
                if (left < 0 || top < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.music_simple2);

                    hideControls(views);

                    setupTapIntent(appCtx, views, widgetId);

                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(appCtx);
                    WidgetCaptureUpdates.update(widgetManager, widgetId, views);

                } else {
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("MusicSimple2HintBlur-", widgetId));
                    ht.start();
                    Handler handler = new Handler(ht.getLooper());
                    // Width and height are truncated to int; the HandlerThread itself is passed in
                    // along with the region.
                    handler.post(new BlurRunnable(
                            appCtx,
                            left,
                            top,
                            (int) width,
                            (int) height,
                            widgetId,
                            ht,
                            6
                    ));
                }
            }
        }
    }

    /**
     * Applied only to instances without a saved region: art, buttons and the permission prompt are
     * removed so the hint text stands alone.
     */
    public static void hideControls(RemoteViews views) {
        views.setViewVisibility(R.id.album_art_parent, View.GONE);
        views.setViewVisibility(R.id.button_play_pause_only, View.GONE);
        views.setViewVisibility(R.id.button_previous_only, View.GONE);
        views.setViewVisibility(R.id.button_next_only, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Sends only the duration text, built on a bare RemoteViews, through
     * WidgetCaptureUpdates.partial, so no other view of the widget is rebuilt, and records the new
     * percent when it has changed.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int percentCompleted, long position, long duration) {
        RemoteViews progressViews = new RemoteViews(context.getPackageName(), R.layout.music_simple2);
        String formattedDuration = formatTime(position) + " / " + formatTime(duration);
        progressViews.setTextViewText(R.id.text_duration, formattedDuration);

        // With the default of -1, the first call for an id always records its percent.
        int lastPercent = progressByWidget.getOrDefault(appWidgetId, -1);
        if (percentCompleted != lastPercent && Math.abs(percentCompleted - lastPercent) >= 1) {
            progressByWidget.put(appWidgetId, percentCompleted);
        }
        WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, progressViews);
    }



}
