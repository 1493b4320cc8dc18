/*
 * Implements a home-screen music widget that shows the first active media session's play state,
 * album art and elapsed/total time over a tinted, blurred wallpaper background, and turns its
 * button taps into transport commands. Broadcasts from the buttons and from MediaMonitorService
 * arrive in onReceive, and onUpdate and option changes call scheduleUpdate; these either act on
 * the controller directly or queue a WidgetUpdateRunnable on mainHandler, which leads to
 * performUpdate. performUpdate builds views through getAppropriateLayout, setupButtons and
 * updateMediaInfo, starts a progress thread and registers a session callback for each widget id.
 * Static maps keyed by widget id hold the threads, callbacks, controllers and progress percentages
 * across provider instances. updateLock serialises action handling with update scheduling.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_MUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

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
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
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

import unnamed.WidgetHelper;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.NotificationBuilder;
import unnamed.WidgetLayoutTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateRunnable;
import unnamed.BlurRunnable;
import unnamed.MusicProgressTask;
import unnamed.MediaSessionCallback;

/**
 * Extends AppWidgetProvider, a broadcast receiver, so it keeps no per-instance state: everything
 * that must outlive one broadcast lives in the static fields below.
 */
public class MusicSimple2R extends AppWidgetProvider {

    // constants
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "MusicSimple2RNewTest";

    /**
     * Actions of the explicit broadcasts this provider handles in onReceive; setupButtons and
     * MediaMonitorService set these same strings.
     */
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";

    // threads
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> hintThreads = new ConcurrentHashMap<>();

    /**
     * Keyed by widget id: the callback last registered for that widget, unregistered and replaced
     * on each performUpdate with a controller.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();

    /**
     * Keyed by widget id. Holds the controller each callback in mediaCallbacks was registered on.
     */
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();

    /**
     * Keyed by widget id: playback progress as a whole percentage, written by updateMediaInfo and
     * updateProgress.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetProgress = new ConcurrentHashMap<>();

    // music app launch cooldown
    public static long lastLaunchTime = 0;

    // update debouncing
    public static final Object updateLock = new Object();
    public static volatile boolean updatePending = false;
    public static WidgetUpdateRunnable pendingUpdate = null;


    /**
     * Content height comes from the widget's own size options, so each instance is sized on its
     * own. For example, contentHeight 120 gives a 120 dp music_done. Zero or a negative value
     * falls back to MATCH_PARENT, where the unit argument has no effect.
     */
    public static void applyLayoutHeight(RemoteViews views, WidgetLayoutTask layout) {
        if (layout.contentHeight > 0) {
            views.setViewLayoutHeight(R.id.music_done, layout.contentHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.music_done, MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

    }



    /**
     * Foreground service that keeps an active-sessions listener registered while the widget is in
     * use; performUpdate starts it whenever the notification listener permission is present.
     */
    public static class MediaMonitorService extends Service {

        public static final int INITIAL_STATE = 0;

        public MediaSessionListener sessionListener;

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();

            // Low importance keeps the ongoing notification this service needs quiet; creating a
            // channel that already exists has no effect, so repeat starts are harmless.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            NotificationBuilder builder = new NotificationBuilder(this, "music_widget_service");
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Music Widget");
            builder.contentText = NotificationBuilder.limitCharSequenceLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            // Matches the low channel importance for devices that read the builder priority.
            builder.priority = -1;
            Notification notification = builder.build();

            // The notification id must be non-zero for startForeground.
            startForeground(1, notification);
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {

            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The null check keeps repeated start commands from registering a second listener.
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 9);
                try {
                    manager.addOnActiveSessionsChangedListener(
                            sessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );

                    // Pushes one refresh right away, so a session already playing when the service
                    // starts is shown without waiting for a session change.
                    broadcastIfActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }


            // Sticky so that the listener comes back if the system kills the service.
            return START_STICKY;
        }


        /**
         * Broadcasts only when at least one session is active. The broadcast leads to onReceive
         * and then a delayed scheduleUpdate, so bursts collapse into one redraw.
         */
        public final void broadcastIfActive() {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (!manager.getActiveSessions(new ComponentName(this, NotificationListener.class)).isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSimple2R.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }


        @Override
        public final void onDestroy() {

            // Unregisters before dropping the reference. Errors are only logged so that
            // stopForeground and super.onDestroy still run.
            if (sessionListener != null) {
                MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    manager.removeOnActiveSessionsChangedListener(sessionListener);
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
    }



    /**
     * Builds the base views for one widget: an unlicensed placeholder, or the music layout with
     * background, tap action and tints applied. It leaves playback content to the caller. It is
     * called for every id on every update and action, so preference and blur loading happen each
     * time.
     */
    public static RemoteViews getAppropriateLayout(int appWidgetId, Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        prefs.getInt("black_white_mode_color", Color.BLACK);
        final boolean isLicensed = prefs.getBoolean("MusicSimple2R", false);
        final boolean materialYou = prefs.getBoolean("material_you", false);
        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + materialYou);

        // Without the licence flag, none of the music layout is built; tapping the placeholder
        // opens the licence recovery intent.
        if (!isLicensed) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2 );
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + appWidgetId);
            return unlicensed;
        }
       final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_simple2_r);

        // Load blur bitmap
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no saved blur, the layout's own background stays in place and only the icon tints
        // below are applied.
        if (blurBitmap == null) {
            WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget ", TAG);
        } else {
            // Apply color overlay
            BlurConfig blurConfig = BlurConfig.load(context);
            int lightColor = blurConfig.getDarkLightColor();

            if (lightColor != Color.TRANSPARENT) {
                // getConfig can return null for formats with no public config; ARGB_8888 is used
                // in that case so the copy can still be made.
                Bitmap.Config config = blurBitmap.getConfig();
                if (config == null) config = Bitmap.Config.ARGB_8888;
                // The loaded bitmap may be immutable, and a Canvas needs a mutable one, so a
                // mutable copy is drawn on. If the copy fails, the unshaded original is used.
                Bitmap mutableBitmap = blurBitmap.copy(config, true);

                if (mutableBitmap != null) {
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(lightColor);
                    // SRC_ATOP paints the colour only over pixels the bitmap already covers, so
                    // fully transparent areas such as rounded corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutableBitmap;
                }
            }

            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            // A transparent tint is skipped, leaving no colour filter on the image rather than one
            // that does nothing.
            int bgColor = blurConfig.getTintColor();
            if (bgColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", bgColor);
            }
        }

        // The hint is hidden on every normal build; only refreshHintWidgets shows it, on
        // separately built views.
        views.setViewVisibility(R.id.mobile_data_hint_text, GONE);

        setupTapAction(context, views, appWidgetId);

        BlurConfig config = BlurConfig.load(context);
        // The play/pause icon and all backgrounds get the tint as is. The music image and the
        // previous and next icons get darkenColor's result, which darkens only when iconTintAlpha
        // is above 60.
        int baseColor = config.getIconTintColor();

        views.setInt(R.id.bg, "setColorFilter", baseColor);
        views.setInt(R.id.music_image_bg, "setColorFilter", baseColor);
        int imageColor = darkenColor(baseColor, config.iconTintAlpha);
        views.setInt(R.id.music_image, "setColorFilter", imageColor);

        views.setInt(R.id.button_play_pause_bg, "setColorFilter", baseColor);
        views.setInt(R.id.button_play_pause, "setColorFilter", baseColor);

        views.setInt(R.id.button_previous_bg, "setColorFilter", baseColor);
        int previousColor = darkenColor(baseColor, config.iconTintAlpha);
        views.setInt(R.id.button_previous, "setColorFilter", previousColor);

        views.setInt(R.id.button_next_bg, "setColorFilter", baseColor);
        int nextColor = darkenColor(baseColor, config.iconTintAlpha);
        views.setInt(R.id.button_next, "setColorFilter", nextColor);

        return views;
    }
    /**
     * Transport actions act on the first active session and then redraw every instance of this
     * widget, while ACTION_MEDIA_UPDATE only queues a debounced redraw.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Lets the base class dispatch the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks first. Those actions then match no case in the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple2R.class);
        // Media actions use the first placed instance's settings; -1 stands for no instance placed.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;

        // Fetched for every action, including ACTION_MEDIA_UPDATE, which does not use it; it is
        // null without the permission or when no session is active.
        MediaController mediaController = getMediaController(context);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetLayoutTask layout = new WidgetLayoutTask(context, appWidgetId, options);

        // Java monitors are reentrant, so scheduleUpdate taking updateLock again inside this block
        // does not deadlock.
        synchronized (updateLock) {
            switch (action) {
                case ACTION_MEDIA_UPDATE:
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, layout);
                    break;
                case ACTION_NEXT:
                    // The views are built from the controller straight after the skip command.
                    // Transport commands are delivered to the session asynchronously, so this
                    // redraw may still show the previous track's details.
                    if (mediaController != null) {
                        Log.d(TAG, "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        RemoteViews views = getAppropriateLayout(appWidgetIds[0], context);
                        setupButtons(context, views);
                        applyLayoutHeight(views, layout);
                        updateMediaInfo(context, views, mediaController, layout, appWidgetIds[0]);
                        for (int id : appWidgetIds) {
                            // The first id reuses the views just built; each other id gets views
                            // built with its own size options.
                            WidgetCaptureUpdates.update(appWidgetManager, id, id == appWidgetIds[0] ? views : buildMediaViews(context, appWidgetManager, mediaController, id, true));
                        }
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;
                case ACTION_PREVIOUS:
                    if (mediaController != null) {
                        Log.d(TAG, "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        RemoteViews views = getAppropriateLayout(appWidgetIds[0], context);
                        setupButtons(context, views);
                        applyLayoutHeight(views, layout);
                        updateMediaInfo(context, views, mediaController, layout, appWidgetIds[0]);
                        for (int id : appWidgetIds) {
                            WidgetCaptureUpdates.update(appWidgetManager, id, id == appWidgetIds[0] ? views : buildMediaViews(context, appWidgetManager, mediaController, id, true));
                        }
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;
            }
        }
    }




    /**
     * Decides between launching the music app and sending pause or play, based on the current
     * playback state, then redraws every id. A null playback state sends no command and leaves the
     * media fields as the layout has them.
     */
    public static void handlePlayPause(Context context, MediaController mediaController,
                                       AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId,
                                       WidgetLayoutTask layout) {
        RemoteViews views = getAppropriateLayout(appWidgetId, context);
        setupButtons(context, views);
        applyLayoutHeight(views, layout);

        if (mediaController == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState state = mediaController.getPlaybackState();
            if (state != null) {
                // Stopped launches the music app rather than sending play. Playing sends pause.
                // Every other state, such as paused, buffering or none, sends play.
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    mediaController.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    mediaController.getTransportControls().play();
                }
                // This runs straight after the command, so the icon chosen here reflects the state
                // read before the command took effect.
                updateMediaInfo(context, views, mediaController, layout, appWidgetId);
            }
        }

        // Pushed even without a controller, so the buttons stay wired. Each other id gets views
        // built for it.
        boolean withMedia = mediaController != null && mediaController.getPlaybackState() != null;
        for (int id : appWidgetIds) {
            WidgetCaptureUpdates.update(appWidgetManager, id, id == appWidgetId ? views : buildMediaViews(context, appWidgetManager, mediaController, id, withMedia));
        }
    }

    /**
     * Builds complete views for one id from that id's own size options; withMedia false leaves out
     * the media info, for when there is no controller or no playback state.
     */
    private static RemoteViews buildMediaViews(Context context, AppWidgetManager appWidgetManager, MediaController mediaController, int id, boolean withMedia) {
        WidgetLayoutTask layout = new WidgetLayoutTask(context, id, appWidgetManager.getAppWidgetOptions(id));
        RemoteViews views = getAppropriateLayout(id, context);
        setupButtons(context, views);
        applyLayoutHeight(views, layout);
        if (withMedia) {
            updateMediaInfo(context, views, mediaController, layout, id);
        }
        return views;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A size change also asks the configure activity to re-capture the widget area. The
        // immediate update redraws this id at once, even while a delayed update is pending.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        Log.d(TAG, "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Debounces redraws: a delayed request waits 500 ms on mainHandler, and an immediate one is
     * posted at once. While an update is pending, any further delayed request is dropped with its
     * ids, and only an immediate one gets through.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (updateLock) {
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }

            // At most one queued update exists at a time. An immediate request cancels a delayed
            // one and replaces it with a runnable carrying its ids and the newest id set.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                // The old runnable's ids, read back from its payload, are joined with the new ones
                // without duplicates. For example, pending {3, 5} plus new {5, 8} gives {3, 5, 8}.
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }

            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 9);
            updatePending = true;

            if (immediate) {
                Log.d(TAG, "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d(TAG, "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Fully rebuilds each widget. With the permission, it also starts the monitor service,
     * restarts the per-widget progress thread and swaps the session callback. Without it, the
     * widget shows a prompt that opens the permission screen.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetLayoutTask layout = new WidgetLayoutTask(context, appWidgetId, options);

            RemoteViews views = getAppropriateLayout(appWidgetId, context);
            applyLayoutHeight(views, layout);

            boolean hasPermission = isMusicPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + hasPermission);

            // The title, artist and duration texts are hidden, so only the art and the buttons are
            // visible; updateMediaInfo still fills the texts.
            if (hasPermission) {
                views.setViewVisibility(R.id.music_done, VISIBLE);
                views.setViewVisibility(R.id.text_title, GONE);
                views.setViewVisibility(R.id.text_artist, GONE);
                views.setViewVisibility(R.id.text_duration, GONE);
                views.setViewVisibility(R.id.album_art, VISIBLE);
                views.setViewVisibility(R.id.mainart, VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + appWidgetId);
                setupButtons(context, views);

                // Started on each permitted update; the service's own null check keeps the session
                // listener from being registered twice.
                SafeService.startForeground(context, new Intent(context, MediaMonitorService.class));
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + appWidgetId);

                MediaController mediaController = getMediaController(context);
                if (mediaController != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, views, mediaController, layout, appWidgetId);


                    // Any earlier progress thread for this widget is interrupted before another
                    // starts, so each widget has at most one being driven from here.
                    synchronized (updateLock) {
                        WeakReference<Thread> oldHintThreadRef = hintThreads.get(appWidgetId);
                        if (oldHintThreadRef != null) {
                            Thread oldHintThread = oldHintThreadRef.get();
                            if (oldHintThread != null && oldHintThread.isAlive()) {
                                oldHintThread.interrupt();
                            }
                            hintThreads.remove(appWidgetId);
                        }
                    }

                    Thread progressThread = new Thread(new MusicProgressTask(this, appWidgetId, mediaController, appWidgetManager, context, 5));
                    progressThread.start();
                    // Held weakly, so the map does not keep a finished thread object reachable.
                    hintThreads.put(appWidgetId, new WeakReference<>(progressThread));


                    // The callback gets the whole id array of this call, not just the current id.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 7);
                    MediaController.Callback oldCallback = mediaCallbacks.get(appWidgetId);
                    // The old callback is unregistered from the controller it was registered on,
                    // which may belong to a session that is no longer first. The current
                    // controller is only the fallback when none is recorded.
                    MediaController oldController = callbackControllers.getOrDefault(appWidgetId, mediaController);
                    if (oldCallback != null) {
                        oldController.unregisterCallback(oldCallback);
                    }
                    mediaController.registerCallback(callback);
                    mediaCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // With the permission but no active session, the widget shows the placeholder
                    // texts and the play icon.
                    showNoMusic(views);
                }
            } else {
                views.setViewVisibility(R.id.show_if_permission_not_granted, VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                Intent permissionIntent = MainActivity.createPermissionIntent(context, MusicSimple2R.class.getName(), "NOTIFICATION_LISTENER");
                // The widget id is the request code, so each widget gets its own PendingIntent
                // rather than sharing one that FLAG_UPDATE_CURRENT would overwrite.
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPendingIntent);
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            // Every id gets a full update pushed, whichever branch ran.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "),TAG);
        // Makes sure the theme checker service is running before the immediate redraw.
        ServiceHelper.startServiceIfNotStarted(context, MusicSimple2R.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * Placeholder for when there is no session or no metadata or state; the album art falls back
     * to a default drawable.
     */
    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play_6);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale4);

    }

    /**
     * Fills one widget's views from the controller: play/pause icon, scaled album art and time
     * text. It also records the progress percentage in widgetProgress; the percentage itself is
     * not drawn here.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, MediaController mediaController, WidgetLayoutTask layout, int appWidgetId) {
        MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState state = mediaController.getPlaybackState();

        // Either value missing means there is nothing consistent to show, so the placeholder is
        // used and widgetProgress is left unchanged.
        if (metadata == null || state == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showNoMusic(views);
            return;
        }

        // Title and artist are only logged; this method does not put them into the views.
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

        Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") +
                ", artist: " + (artist != null ? artist : "Unknown Artist"));

        // Only STATE_PLAYING shows the pause icon. Buffering, paused or stopped all show play,
        // matching handlePlayPause, which sends play in those states.
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause,
                isPlaying ? R.drawable.pause_6 : R.drawable.play_6);
        Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            // The art is scaled to fit a square box while keeping its aspect ratio. For example,
            // 600x400 art in a 150 box gives scale min(0.25, 0.375) = 0.25, so 150x100.
            int containerSize = layout.albumArtSize;
            Bitmap scaledBitmap = null;
            try {
                int width = albumArt.getWidth();
                int height = albumArt.getHeight();
                float scale = Math.min((float) containerSize / width, (float) containerSize / height);
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                scaledBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
            } catch (Exception e) {
                Log.e(TAG, "Error resizing bitmap", e);
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, scaledBitmap);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean materialYou = prefs.getBoolean("material_you", false);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        context.getColor(
                materialYou
                        ? (isDarkTheme ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you)
                        : (isDarkTheme ? R.color.bg_color_2_dark : R.color.bg_color_2_light)
        );




        // A missing duration key reads as 0, which gives 0 progress instead of a division by zero.
        // For example, position 90000 with duration 180000 gives 50, and the text 1:30 / 3:00.
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        // This is the position at the session's last state update, not extrapolated to now.
        long position = state.getPosition();
        int progress = duration > 0 ? (int)(position * 100 / duration) : 0;

        views.setTextViewText(R.id.text_duration, formatTime(position) + " / " + formatTime(duration));
        widgetProgress.put(appWidgetId, progress);
        Log.d(TAG, "Updated progress for widget ID " + appWidgetId + ": " + progress);

    }

    /**
     * Changes only the time text. The RemoteViews holds just that change, and applying it as a
     * partial update leaves the rest of the widget as it was.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, int progress, long elapsedTime, long totalTime) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_simple2_r);
        views.setTextViewText(R.id.text_duration, formatTime(elapsedTime) + " / " + formatTime(totalTime));

        // The default of -1 lies below any real percentage, so the first value for a widget is
        // always stored.
        Integer oldProgress = widgetProgress.getOrDefault(appWidgetId, -1);
        if (progress != oldProgress && Math.abs(progress - oldProgress) >= 1) {
            widgetProgress.put(appWidgetId, progress);
        }

        WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
    }

    /**
     * Truncates to whole seconds and does not roll minutes into hours. For example, 125000 ms
     * gives 2:05, and 3725000 ms gives 62:05.
     */
    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Returns null when the permission is missing, the manager is unavailable, access is refused,
     * or no session is active.
     */
    public static MediaController getMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            Log.w(TAG, "MediaSessionManager is null");
            return null;
        }

        try {
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(context, NotificationListener.class)
            );
            if (!controllers.isEmpty()) {
                Log.d(TAG, "Active media controller found");
                // Only the first controller is used; getActiveSessions lists sessions by priority,
                // highest first.
                return controllers.get(0);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Permission denied for media controller", e);
            return null;
        }

        Log.d(TAG, "No active media controllers found");
        return null;
    }

    /**
     * The permission counts as granted when the package name appears anywhere in the secure
     * setting that lists enabled notification listeners. A null setting means no listener is
     * enabled.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        boolean isEnabled = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + isEnabled + ", enabledListeners: " + enabledListeners);
        return isEnabled;
    }

    /**
     * Opens the music app chosen for this widget, with the shared 5 s cooldown. Nothing happens
     * when no package is stored or the package has no launch intent.
     */
    public static void launchMusicApp(int appWidgetId, Context context) {
        long now = System.currentTimeMillis();
        // The cooldown is static, so a launch from any widget blocks launches from all widgets for
        // 5000 ms.
        if (now - lastLaunchTime < 5000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The package name is looked up with the music_app_ prefix and the widget id, in the
        // separate music_widget_prefs file.
        String defPackage = WidgetUtils.getPrefString(
                "music_app_", appWidgetId, prefs, null);
        if (defPackage == null) {
            MiscUtils.logStringInt("No music app set for widget ", ", skipping launch", appWidgetId, TAG);
            return;
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(defPackage);
        if (launchIntent != null) {
            // Needed because the context here is not an activity, such as the receiver's context
            // in onReceive.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
                // Set only after a successful start, so a failed launch does not start the
                // cooldown.
                lastLaunchTime = now;
                Log.d(TAG, "Launched music app: " + defPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Wires the three transport buttons to broadcasts back to this provider. The intent returned
     * for each button is reused with a new action for the next one. Request codes 0, 1 and 2,
     * together with the different actions, keep the three PendingIntents separate.
     */
    public static void setupButtons(Context context, RemoteViews views) {
        final Intent playIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause,
                PendingIntent.getBroadcast(context, 0, StringFormatter.createActionIntent(context, MusicSimple2R.class, ACTION_PLAY_PAUSE), FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT), context, MusicSimple2R.class);
        playIntent.setAction(ACTION_NEXT);
        final Intent nextIntent =  WidgetHelper.setClickIntent(views, R.id.button_next,
                PendingIntent.getBroadcast(context, 1, playIntent, FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT), context, MusicSimple2R.class);
        nextIntent.setAction(ACTION_PREVIOUS);
        views.setOnClickPendingIntent(R.id.button_previous,
                PendingIntent.getBroadcast(context, 2, nextIntent, FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT));
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * Replaces the album art and all controls with the hint text; refreshHintWidgets uses it when
     * a widget has no usable saved position or size.
     */
    public static void showMobileDataHint(RemoteViews views) {

        views.setViewVisibility(R.id.album_art_parent, GONE);
        views.setViewVisibility(R.id.button_play_pause_only, GONE);
        views.setViewVisibility(R.id.button_previous_only, GONE);
        views.setViewVisibility(R.id.button_next_only, GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

    }

    /**
     * A tap on the content area opens the configure activity in reconfigure mode. When this widget
     * has a music intent, that intent and its label travel as extras; when it has none, the
     * activity still opens without them.
     */
    public static void setupTapAction(Context context, RemoteViews views, int appWidgetId) {
        Intent launchIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, EXTRA_APPWIDGET_ID);

        configIntent.putExtra("reconfigure", true);
        if (launchIntent != null) {
            configIntent.putExtra("single_tap_action", launchIntent);
            String actionLabel = MusicIntentHelp.getMusicActionLabel(launchIntent);
            configIntent.putExtra("action_label", actionLabel);
        } else {
            MiscUtils.logStringInt("No music app set for widget ", ", single-tap action skipped", appWidgetId, TAG);
        }

        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Mutable, unlike the button intents.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, FLAG_MUTABLE | FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.music_done, pendingIntent);
    }



    /**
     * Transparent, or an iconAlpha of 60 or below, returns the colour unchanged. Otherwise alpha
     * is kept and red and green are scaled by 0.4. For example, red 128 becomes 51 and green 64
     * becomes 26; blue goes through the same factor in WidgetUtils.argbWithScaledBlue.
     */
    public static int darkenColor(int color, int iconAlpha) {
        if (color == Color.TRANSPARENT) return color;
        if (iconAlpha > 60) {
            float brightnessFactor = 0.4f;
            int alpha = Color.alpha(color);
            int red = Math.round(Color.red(color) * brightnessFactor);
            int green = Math.round(Color.green(color) * brightnessFactor);
            return WidgetUtils.argbWithScaledBlue(Color.blue(color), brightnessFactor, alpha, red, green);
        } else {
            return color;
        }
    }

    /**
     * Redraws every instance using its saved placement. A widget with an unusable placement gets
     * the hint layout at once. Any other widget gets its own background thread, which runs a
     * BlurRunnable for its saved region.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple2R.class);
        if (widgetIds == null) return;
        for (int id : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as no usable placement, so no
            // wallpaper region can be blurred for that widget.
            boolean needsNonBlurHint = (x < 0) || (y < 0) || (w <= 0) || (h <= 0);
            if (needsNonBlurHint) {
                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.music_simple2_r);
                showMobileDataHint(hintViews);
                setupTapAction(appCtx, hintViews, id);
                AppWidgetManager m = AppWidgetManager.getInstance(appCtx);
                WidgetCaptureUpdates.update(m, id, hintViews);
            } else {
                // Each widget gets a new HandlerThread named after its id. The thread is passed to
                // the runnable together with the rounded-down region.
                HandlerThread bg = new HandlerThread(StringFormatter.appendInt("MusicSimple2RHintBlur-", id));
                bg.start();
                Handler h2 = new Handler(bg.getLooper());
                h2.post(new BlurRunnable(appCtx, x, y, (int) w, (int) h, id, bg, 7));
            }
        }
    }

}
