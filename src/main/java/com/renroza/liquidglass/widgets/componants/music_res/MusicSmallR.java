/*
 * Drives a small home-screen music widget: for each instance it builds RemoteViews showing the
 * active media session's title, artist, play state, album art and a drawn progress bar over a
 * saved wallpaper blur, or a permission prompt when notification-listener access is missing.
 * Update requests arrive through onUpdate, option changes and an ACTION_MEDIA_UPDATE broadcast,
 * and pass through scheduleUpdate, which keeps a single queued runnable on the main handler under
 * the shared lock. Button taps come back as broadcasts that onReceive turns into transport
 * commands and repaints. The nested MediaMonitorService runs in the foreground, watches for
 * active-session changes and sends the update broadcast. Per-widget progress threads, controller
 * callbacks and the controllers those callbacks sit on are tracked in static maps keyed by widget
 * id.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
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
import unnamed.WidgetSizeSpec;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * The system creates a fresh provider object for each broadcast it delivers, so anything that must
 * outlive one broadcast is kept in the static fields below and shared by every instance.
 */
public class MusicSmallR extends AppWidgetProvider {

    /**
     * These strings serve as the actions on the button PendingIntents and on the service's update
     * broadcast, and also as the case labels in onReceive, so each one must stay identical on both
     * sides.
     */
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    /**
     * Fallback values used when reading the widget_icon_color and widget_bg_color preferences.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBgColor = Color.parseColor("#f5ca00");
    /**
     * Main-looper handler that scheduleUpdate posts to, which lets a queued update be removed and
     * replaced before it runs.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last successful music-app launch in epoch milliseconds. Because it is static,
     * the 5000 ms cooldown in launchMusicApp covers all widgets together rather than each id
     * separately.
     */
    public static long lastLaunchTime = 0;
    /**
     * Progress thread per widget id. performUpdate interrupts the previous thread before starting
     * a new one, and holding only a weak reference lets a finished thread be collected even while
     * its entry remains.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    /**
     * This map and the next one are written in pairs: the callback registered for an id, and the
     * controller it was registered on. That pairing lets performUpdate unregister an old callback
     * from the session that actually holds it after the active session has changed.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> sessionControllers = new ConcurrentHashMap<>();
    /**
     * Last progress percentage (0 to 100) that updateMediaInfo computed for each widget id.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    public static final Object lock = new Object(); // Guards update scheduling and progress threads
    /**
     * True once a runnable is queued. While it is true, delayed requests in scheduleUpdate are
     * dropped. It is volatile so threads see its latest value.
     */
    public static volatile boolean updatePending = false;
    /**
     * The most recently queued update runnable. Its payload is the int[] of widget ids it will
     * refresh, and scheduleUpdate reads that array to merge ids.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    /**
     * Makes sure the theme-checker service is running, then requests an immediate update so the
     * system's update broadcast repaints without the 500 ms delay.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicSmallR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * The check, the removal of the old runnable and the posting of the new one all happen inside
     * the lock, so two callers cannot each queue a runnable and leave one stranded on the handler.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            // A delayed request is dropped while any update is pending. An immediate one always
            // goes through and replaces whatever is queued, keeping its ids.
            if (updatePending && !immediate) {
                Log.d("MusicSmallRNewTest", "Update already pending, skipping");
                return;
            }

            // Removing the queued runnable and carrying its ids forward leaves one runnable
            // waiting on the handler. For example, a queued [3, 5] plus a new [5, 7] becomes a
            // single runnable for [3, 5, 7], with distinct dropping the repeated 5.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }
            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 12);
            updatePending = true;
            // An immediate request runs on the next main-loop turn. A delayed one waits 500 ms, so
            // a burst of media broadcasts collapses into one repaint.
            if (immediate) {
                Log.d("MusicSmallRNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicSmallRNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }


        /**
         * Starts from an empty layout on every call, which is why callers add media content,
         * sizing and button intents afterwards. It chooses the licensed or unlicensed layout,
         * tints buttons, progress bar and text from BlurConfig, and only for licensed widgets adds
         * the saved blur background and the single-tap intent.
         */
        public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.getInt("widget_icon_color", defaultIconColor);
            prefs.getInt("widget_bg_color", defaultBgColor);
            RemoteViews views;

            // Check license status
            boolean isLicensed = prefs.getBoolean("MusicSmallR", false);
            boolean usesMaterialYou = prefs.getBoolean("material_you", false);

            Log.d("MusicSmallRNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        // Only the blur and the tap intent are limited to licensed widgets; the tint and
        // text-color calls below run for both layouts.
        if (!isLicensed) {
            // Use unlicensed layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tapping the unlicensed layout opens license recovery
			 views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            Log.d("MusicSmallRNewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
        } else{
            // Use default layout
                 views = new RemoteViews(context.getPackageName(), R.layout.music_small_you);
                Log.d("MusicSmallRNewTest", "Using default layout for widget ID: " + appWidgetId);
            }

            BlurConfig config = BlurConfig.load(context);
            // Each background circle gets the full tint. The glyph on top of it gets
            // adjustTintColor's darkened variant once the tint alpha is above 60, so the glyph
            // comes out darker than its own circle.
            int tintColor = config.getIconTintColor();
            int tintAlpha = config.iconTintAlpha;
            views.setInt(R.id.progressBar, "setColorFilter", tintColor);
            views.setInt(R.id.button_previous_bg, "setColorFilter", tintColor);
            views.setInt(R.id.button_previous, "setColorFilter", adjustTintColor(tintColor, tintAlpha));
            views.setInt(R.id.button_play_pause_bg, "setColorFilter", tintColor);
            views.setInt(R.id.button_play_pause, "setColorFilter", adjustTintColor(tintColor, tintAlpha));
            views.setInt(R.id.button_next_bg, "setColorFilter", tintColor);
            views.setInt(R.id.button_next, "setColorFilter", adjustTintColor(tintColor, tintAlpha));

            int titleColor = context.getResources().getColor(R.color.white);
            int artistColor = context.getResources().getColor(R.color.white65);
            // Text colors start from the white and white65 resources and are mixed toward the tint
            // in proportion to the tint's alpha. A fully transparent tint leaves them unchanged.
            int blendedTitleColor = blendColors(titleColor, tintColor);
            int blendedArtistColor = blendColors(artistColor, tintColor);

            views.setTextColor(R.id.text_title, blendedTitleColor);
            views.setTextColor(R.id.text_artist, blendedArtistColor);
            views.setTextColor(R.id.text_duration, blendedTitleColor);


        if (isLicensed) {
            Bitmap savedBlur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (savedBlur != null) {

                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLight = blurConfig.getDarkLightColor();
                Bitmap blurToApply = savedBlur;
                // A nonzero dark/light color is painted onto a mutable copy with SRC_ATOP, which
                // draws only where the blur already has pixels, so transparent areas such as
                // rounded corners stay transparent. The saved bitmap itself is not modified. A
                // null config falls back to ARGB_8888.
                if (darkLight != 0) {
                     blurToApply = savedBlur.copy(
                            savedBlur.getConfig() != null ? savedBlur.getConfig() : Bitmap.Config.ARGB_8888,
                            true
                    );

                    if (blurToApply != null) {
                        Canvas canvas = new Canvas(blurToApply);
                        Paint paint = new Paint();
                        paint.setColor(darkLight);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    } else {
                        blurToApply = savedBlur;
                    }
                }
                views.setImageViewBitmap(R.id.background_image, blurToApply);

                // Apply wallpaper color tint if available
                int wallpaperColor = blurConfig.getTintColor();
                // The wallpaper tint is applied as a color filter on the view, on top of whichever
                // bitmap was set, rather than being drawn into the bitmap.
                if (wallpaperColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", wallpaperColor);
                }
            } else {
                Log.d("MusicSmallRNewTest", "No saved blur for widget " + appWidgetId);
            }


            // Licensed widgets hide the hint text that hideControls shows in the placeholder views
            // built by refreshAllWidgets. Only licensed widgets get the single-tap intent.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // Set single tap intent using WidgetTapIntents
            setTapIntent(context, views, appWidgetId);
        }
        return views;
    }

    /**
     * A size change schedules a resize through the configure activity and forces an immediate
     * repaint of just this id, so sizes derived from the new options are applied.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
       WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }


    /**
     * Repaints each id in turn: it builds and scales the views, then either shows the controls,
     * starts the monitor service and wires up the current session, or shows the permission prompt.
     * Each id's views are pushed at the end of its own loop pass.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d("MusicSmallRNewTest", "Performing update for widget ID: " + widgetId);

            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            WidgetSizeSpec widgetSizeSpec = new WidgetSizeSpec(options, context, widgetId, 2);
            RemoteViews views = buildRemoteViews(widgetId, context);
            applyLayoutScale(views, widgetSizeSpec);

            // Check notification listener permission
            boolean hasPermission = isMusicPermissionGranted(context);
            Log.d("MusicSmallRNewTest", "Permission status for widget ID " + widgetId + ": " + hasPermission);

            // Visibility is set explicitly on every pass because buildRemoteViews starts from the
            // layout defaults, and the prompt must be hidden whenever access exists.
            if (hasPermission) {
                // Show widget controls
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
                Log.d("MusicSmallRNewTest", "Showing music controls for widget ID: " + widgetId);

                // Set button intents
                setButtonIntents(context, views);

                // Start media monitoring service
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // The service is started once per id on every pass. Repeated starts reach
                // onStartCommand, which registers its session listener only the first time.
                SafeService.startForeground(context, serviceIntent);
                Log.d("MusicSmallRNewTest", "Started MediaMonitorService for widget ID: " + widgetId);

                // Update with current media info
                MediaController mediaController = getMediaController(context);
                // getMediaController checks the permission again and returns the first active
                // session, or null when there is none.
                if (mediaController != null) {
                    Log.d("MusicSmallRNewTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, mediaController, widgetSizeSpec, widgetId);

                    // Manage progress updater thread
                    synchronized (lock) {
                        // The earlier thread for this id is interrupted and its entry removed
                        // before a replacement starts. Interrupt only signals the thread, so the
                        // old task stops only if it reacts to interruption.
                        WeakReference<Thread> existingThreadRef = updateThreads.get(widgetId);
                        if (existingThreadRef != null) {
                            Thread existingThread = existingThreadRef.get();
                            if (existingThread != null && existingThread.isAlive()) {
                                existingThread.interrupt();
                            }
                            updateThreads.remove(widgetId);
                        }
                    }
                    Thread progressThread = new Thread(new MusicProgressTask(mediaController, widgetId, appWidgetManager, context, 8));
                    progressThread.start();
                    // Storing only a weak reference means the map never keeps a finished thread
                    // alive.
                    updateThreads.put(widgetId, new WeakReference<>(progressThread));

                    // Manage media session callback
                    MediaController.Callback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 10);
                    // The new callback is built with the whole batch of ids, not just this one.
                    // The old callback is unregistered from the controller it was registered on,
                    // or from the current controller when none was recorded, before the new one is
                    // registered and both maps are updated.
                    MediaController.Callback oldCallback = sessionCallbacks.get(widgetId);
                    MediaController oldController = sessionControllers.get(widgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : mediaController).unregisterCallback(oldCallback);
                    }
                    mediaController.registerCallback(callback);
                    sessionCallbacks.put(widgetId, callback);
                    sessionControllers.put(widgetId, mediaController);
                } else {
                    Log.d("MusicSmallRNewTest", "No media controller found, resetting widget state");
                    // With access granted but no active session, the controls stay visible and
                    // show placeholder text, an empty bar and the play icon.
                    showNoMusic(views, context, widgetSizeSpec);
                }
            } else {
                // Show permission prompt
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                // Tapping the prompt opens MainActivity's notification-listener permission intent.
                // The widget id is the request code, so each instance gets its own PendingIntent.
                Log.d("MusicSmallRNewTest", "Showing permission prompt for widget ID: " + widgetId);

                // Set permission intent
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(
                                context,
                                widgetId,
                                MainActivity.createPermissionIntent(context, MusicSmallR.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        ));
                Log.d("MusicSmallRNewTest", "Set permission PendingIntent for widget ID: " + widgetId);
            }

            // Apply the updated views
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            Log.d("MusicSmallRNewTest", "Updated widget ID: " + widgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
     * and onAppWidgetOptionsChanged. After that, only the four custom actions match the switch,
     * and any other action falls through without effect.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicSmallRNewTest", "Received null action in onReceive");
            return;
        }

        Log.d("MusicSmallRNewTest", "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Button broadcasts carry no widget id, so the first installed id is used as the
        // play/pause target and for the size spec. With no instances installed the id is -1.
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MusicSmallR.class);
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;

        MediaController mediaController = getMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetSizeSpec widgetSizeSpec = new WidgetSizeSpec(options, context, appWidgetId, 2);

        // Commands and repaints run under the same lock as scheduleUpdate and the progress-thread
        // bookkeeping.
        synchronized (lock) {
            switch (action) {
                case ACTION_PLAY_PAUSE: {
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, widgetSizeSpec);
                    break;
                }
                case ACTION_NEXT: {
                    // Next and previous do nothing without an active session. Otherwise the
                    // command is sent first, then every instance is rebuilt from the controller
                    // state read immediately afterwards.
                    if (mediaController != null) {
                        Log.d("MusicSmallRNewTest", "Skipping to next track");
                        mediaController.getTransportControls().skipToNext();
                        // The views are sized and built, with their own blur, for every id in
                        // the array.
                        for (int id : appWidgetIds) {
                            WidgetSizeSpec idSizeSpec = new WidgetSizeSpec(appWidgetManager.getAppWidgetOptions(id), context, id, 2);
                            RemoteViews views = buildRemoteViews(id, context);
                            setButtonIntents(context, views);
                            applyLayoutScale(views, idSizeSpec);
                            updateMediaInfo(context, views, mediaController, idSizeSpec, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSmallRNewTest", "No media controller for next action");
                    }
                    break;
                }
                case ACTION_PREVIOUS: {
                    if (mediaController != null) {
                        Log.d("MusicSmallRNewTest", "Skipping to previous track");
                        mediaController.getTransportControls().skipToPrevious();
                        for (int id : appWidgetIds) {
                            WidgetSizeSpec idSizeSpec = new WidgetSizeSpec(appWidgetManager.getAppWidgetOptions(id), context, id, 2);
                            RemoteViews views = buildRemoteViews(id, context);
                            setButtonIntents(context, views);
                            applyLayoutScale(views, idSizeSpec);
                            updateMediaInfo(context, views, mediaController, idSizeSpec, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSmallRNewTest", "No media controller for previous action");
                    }
                    break;
                }
                // The service's broadcast takes the delayed path, so several session changes
                // within 500 ms, or while an update is already queued, lead to one repaint.
                case ACTION_MEDIA_UPDATE: {
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                }
            }
        }
    }

    /**
     * Sends play or pause to the session, or launches the widget's chosen music app when there is
     * no session or it is stopped, then repaints every instance. For example, STATE_PLAYING sends
     * pause, while PAUSED, BUFFERING or NONE send play. The views built for appWidgetId are reused
     * for that id; other ids get views and sizing of their own.
     */
    public static void handlePlayPause(Context context, MediaController mediaController,
                                        AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                        int appWidgetId, WidgetSizeSpec widgetSizeSpec) {
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        setButtonIntents(context, views);
        applyLayoutScale(views, widgetSizeSpec);
        if (mediaController == null) {
            Log.d("MusicSmallRNewTest", "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState playbackState = mediaController.getPlaybackState();
            // A null playback state sends no command and skips the media update, so the target id
            // is pushed without media text filled in.
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicSmallRNewTest", "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else {
                    if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                        Log.d("MusicSmallRNewTest", "Pausing media");
                        mediaController.getTransportControls().pause();
                    } else {
                        Log.d("MusicSmallRNewTest", "Playing media");
                        mediaController.getTransportControls().play();
                    }
                }
                updateMediaInfo(context, views, mediaController, widgetSizeSpec, appWidgetId);
            }
        }
        // Every instance receives views built for it, even when no command was sent.
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            if (id != appWidgetId) {
                WidgetSizeSpec idSizeSpec = new WidgetSizeSpec(appWidgetManager.getAppWidgetOptions(id), context, id, 2);
                idViews = buildRemoteViews(id, context);
                setButtonIntents(context, idViews);
                applyLayoutScale(idViews, idSizeSpec);
                // Other ids get media info only when a playback state exists, which is the same
                // rule the target id follows above.
                if (mediaController != null && mediaController.getPlaybackState() != null) {
                    updateMediaInfo(context, idViews, mediaController, idSizeSpec, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Launches the package stored for this widget under the music_app_ prefix in
     * music_widget_prefs. Calls within 5000 ms of the last successful launch are ignored, so a
     * launch at t=10000 blocks calls until t=15000. lastLaunchTime is set only after startActivity
     * returns, so a failed launch does not start the cooldown.
     */
    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicSmallRNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String packageName = WidgetUtils.getPrefString("music_app_", appWidgetId, prefs, null);
        if (packageName == null) {
            Log.w("MusicSmallRNewTest", "No music app set for widget " + appWidgetId + ", skipping launch");
            return;
        }

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. NEW_TASK is required because a receiver context is not an activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = currentTime;
                Log.d("MusicSmallRNewTest", "Launched music app: " + packageName);
            } catch (Exception e) {
                Log.e("MusicSmallRNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicSmallRNewTest", "No music app intent available");
        }
    }

    /**
     * Request codes 0, 1 and 2 keep the three broadcasts as separate PendingIntents. They carry no
     * widget id, so every instance shares the same three and onReceive decides what to repaint.
     * Each glyph and its background circle share one PendingIntent, so tapping either works.
     */
    public static void setButtonIntents(Context context, RemoteViews views) {
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(
                context,
                0,
                MiscUtils.createActionIntent(context, MusicSmallR.class, ACTION_PLAY_PAUSE),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.button_play_pause, playPauseIntent);
        views.setOnClickPendingIntent(R.id.button_play_pause_bg, playPauseIntent);

        PendingIntent nextIntent = PendingIntent.getBroadcast(
                context,
                1,
                MiscUtils.createActionIntent(context, MusicSmallR.class, ACTION_NEXT),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.button_next, nextIntent);
        views.setOnClickPendingIntent(R.id.button_next_bg, nextIntent);

        PendingIntent previousIntent = PendingIntent.getBroadcast(
                context,
                2,
                MiscUtils.createActionIntent(context, MusicSmallR.class, ACTION_PREVIOUS),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.button_previous, previousIntent);
        views.setOnClickPendingIntent(R.id.button_previous_bg, previousIntent);

        Log.d("MusicSmallRNewTest", "Buttons set up with PendingIntents");
    }


    /**
     * Builds the tap intent for the widget body. It always launches WidgetConfigureActivity in
     * reconfigure mode for this id, and when MusicIntentHelp finds a music intent, that intent and
     * its label ride along as extras. The widget id is the request code, so instances do not
     * overwrite each other, and FLAG_UPDATE_CURRENT refreshes the extras on every call.
     */
    public static void setTapIntent(Context context, RemoteViews views, int appWidgetId) {

        Intent tapIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);
        Intent fallback = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        fallback.putExtra("reconfigure", true);
        if (tapIntent != null) {
            fallback.putExtra("single_tap_action", tapIntent);
            String actionLabel = MusicIntentHelp.getMusicActionLabel(tapIntent);
            fallback.putExtra("action_label", actionLabel);
        } else {
            Log.w("MusicSmallRNewTest", "No music app set for widget " + appWidgetId + ", single-tap action skipped");
        }

        fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                fallback,
                flags
        );


        views.setOnClickPendingIntent(R.id.music_done, tapPendingIntent);
    }


    /**
     * Reads the enabled_notification_listeners secure setting, a string of enabled listener
     * component names. A substring match on this package name counts as granted; a null setting
     * counts as not granted.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners"
        );
        boolean hasPermission = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicSmallRNewTest", "isMusicPermissionGranted: " + hasPermission + ", enabledListeners: " + enabledListeners);
        return hasPermission;
    }

    /**
     * Returns the first entry of the active-session list. It returns null when access is missing,
     * the session service is unavailable, the list is empty or the query throws SecurityException.
     */
    public static MediaController getMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w("MusicSmallRNewTest", "Permission not granted, cannot access media controller");
            return null;
        }

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            Log.w("MusicSmallRNewTest", "MediaSessionManager is null");
            return null;
        }

        try {
            // Querying active sessions requires naming this app's notification listener component.
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d("MusicSmallRNewTest", "Active media controller found");
                return controllers.get(0);
            } else {
                Log.d("MusicSmallRNewTest", "No active media controllers found");
                return null;
            }
        } catch (SecurityException e) {
            Log.e("MusicSmallRNewTest", "Permission denied for media controller", e);
            return null;
        }
    }

    /**
     * Fills in the text, play/pause icon, album art and progress from the controller, and records
     * the percentage in progressByWidget. If metadata or playback state is missing, it falls back
     * to showNoMusic and leaves the album art untouched.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, MediaController mediaController, WidgetSizeSpec widgetSizeSpec, int appWidgetId) {
        MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState playbackState = mediaController.getPlaybackState();

        if (metadata == null || playbackState == null) {
            Log.d("MusicSmallRNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusic(views, context, widgetSizeSpec);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

        // Titles over 15 characters and artists over 25 are cut and suffixed. A 20-character title
        // becomes its first 15 characters plus "...", 18 characters in all.
        if (title != null && title.length() > 15) {
            title = title.substring(0, 15) + "...";
        }
        if (artist != null && artist.length() > 25) {
            artist = artist.substring(0, 25) + "...";
        }

        // Set default text if title or artist is empty
        views.setTextViewText(R.id.text_title, (title == null || title.trim().isEmpty()) ? "No music playing" : title);
        views.setTextViewText(R.id.text_artist, (artist == null || artist.trim().isEmpty()) ? "Tap to play" : artist);
        Log.d("MusicSmallRNewTest", "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

        // Only STATE_PLAYING shows the pause icon; paused, buffering and every other state show
        // play.
        boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.ic_pause_s : R.drawable.ic_play_s);
        Log.d("MusicSmallRNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        // Art is scaled to fit a square of the spec's minSide, keeping its aspect ratio, then
        // faded out toward the bottom. If the fade fails the plain scaled art is used; if scaling
        // fails nothing is set.
        int size = widgetSizeSpec.minSide;
        if (albumArt != null) {
            Bitmap scaledBitmap = scaleBitmap(albumArt, size, size);
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                Bitmap finalAlbumArt = applyBottomFade(scaledBitmap);
                if (finalAlbumArt != null && !finalAlbumArt.isRecycled()) {
                    views.setImageViewBitmap(R.id.album_art, finalAlbumArt);
                } else {
                    views.setImageViewBitmap(R.id.album_art, scaledBitmap);
                }
            }
        } else {
            // Without session art, the bundled rounded_for_all_music drawable goes through the
            // same scale and fade. If decoding or scaling fails, null is set, which clears the
            // image.
            Bitmap defaultArt = null;
            try {
                Resources resources = context.getResources();
                defaultArt = BitmapFactory.decodeResource(resources, R.drawable.rounded_for_all_music);
                if (defaultArt != null) {
                    Bitmap resized = scaleBitmap(defaultArt, size, size);
                    defaultArt = resized != null ? applyBottomFade(resized) : null;
                }
            } catch (Exception e) {
                Log.e("MusicSmallRNewTest", "Error applying gradient to resource bitmap", e);
            }
            views.setImageViewBitmap(R.id.album_art, defaultArt);
        }

        boolean materialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        boolean isDark = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int bgColor = materialYou ?
                (isDark ? context.getColor(R.color.bg_color_2_dark_you) : context.getColor(R.color.bg_color_2_light_you)) :
                (isDark ? context.getColor(R.color.bg_color_2_dark) : context.getColor(R.color.bg_color_2_light));

        // The percentage multiplies by 100 before the integer division: 90000 ms of 180000 ms
        // gives 50 and the text "1:30 / 3:00". A missing or zero duration gives 0 percent and a
        // total of "0:00".
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = playbackState.getPosition();
        int progressPercent = duration > 0 ? (int) ((position * 100) / duration) : 0;
        String currentTime = String.format("%d:%02d", (position / 1000) / 60, (position / 1000) % 60);
        String totalTime = String.format("%d:%02d", (duration / 1000) / 60, (duration / 1000) % 60);
        views.setTextViewText(R.id.text_duration, currentTime + " / " + totalTime);
        // The spec's padding and margin become the bitmap's width and height. A position past the
        // duration gives more than 100 percent, which createProgressBitmap clamps to a full bar.
        views.setImageViewBitmap(R.id.progressBar, createProgressBitmap((float) progressPercent / 100, widgetSizeSpec.padding, widgetSizeSpec.margin, context));
        progressByWidget.put(appWidgetId, progressPercent);
        Log.d("MusicSmallRNewTest", "duration"+ duration+ ": "+ progressPercent);
    }

    /**
     * Foreground service that keeps a listener on active media sessions so that session changes
     * can lead to widget updates. It offers no binding.
     */
    public static class MediaMonitorService extends Service {
        public MediaSessionListener sessionListener;

        @Override
        public final void onCreate() {
            super.onCreate();
            // The channel is created before startForeground because a foreground notification
            // needs an existing channel. IMPORTANCE_LOW keeps the notification silent.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            NotificationBuilder builder = new NotificationBuilder(this, "music_widget_service");
            builder.contentTitle = NotificationBuilder.limitLength("Music Widget");
            builder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            // -1 as an ARGB int is opaque white.
            builder.color = -1;
            startForeground(1, builder.build());
            Log.d("MusicSmallRNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

            // The listener is registered only once per service instance; later start commands,
            // such as those performUpdate sends on every repaint, simply return START_STICKY. If
            // registration throws SecurityException, the service stops itself and asks not to be
            // restarted.
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 12);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(
                            sessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );
                    // This first broadcast lets the widgets repaint for a session that was already
                    // active before the listener was added.
                    broadcastMediaUpdate(); // Send initial update
                    Log.d("MusicSmallRNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicSmallRNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public final void onDestroy() {
            // The listener is removed so the session manager no longer holds it after the service
            // ends, and stopForeground(true) also removes the notification.
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicSmallRNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicSmallRNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicSmallRNewTest", "MediaMonitorService destroyed");
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sends ACTION_MEDIA_UPDATE explicitly to this provider, and onReceive turns it into a
         * delayed scheduleUpdate. Nothing is sent when no session is active. The session query can
         * throw SecurityException; onStartCommand catches that around its own call.
         */
        public final void broadcastMediaUpdate() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSmallR.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d("MusicSmallRNewTest", "Sent media update broadcast");
                Log.d("MusicSmallRNewTest", "Active media session found, broadcasting update");
            }
        }
    }

    /**
     * Reads each instance's saved position and size from WidgetConfigureActivity. A negative
     * position or a non-positive size leads to a placeholder music_small_you layout with the
     * controls hidden and the hint shown. A valid frame instead starts a HandlerThread for that
     * widget and posts a BlurRunnable with the frame and the thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MusicSmallR.class);
        if (widgetIds == null) return;

        for (final int widgetId : widgetIds) {
             int left = WidgetConfigureActivity.getSavedX(widgetId, context);
            int top = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();

            if (left < 0 || top < 0 || width <= 0 || height <= 0) {

                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.music_small_you);
                hideControls(views);
                setTapIntent(appContext, views, widgetId);

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
            }else {
                // Each widget gets its own thread named after its id, and the thread object is
                // handed to the runnable.
                HandlerThread thread = new HandlerThread("MusicSmallRHintBlur-" + widgetId);
                thread.start();
                new Handler(thread.getLooper()).post(
                        new BlurRunnable(appContext, left, top, (int) width, (int) height, widgetId, thread, 10));
            }
        }
    }


    /**
     * Hides the text, the progress bar, the previouse, play_pause and next views with their
     * backgrounds, and the permission prompt, and shows mobile_data_hint_text. buildRemoteViews
     * hides that hint again for licensed widgets.
     */
    public static void hideControls(RemoteViews views) {
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.text_duration, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.previouse, View.GONE);
        views.setViewVisibility(R.id.previouse_bg, View.GONE);
        views.setViewVisibility(R.id.play_pause, View.GONE);
        views.setViewVisibility(R.id.play_pause_bg, View.GONE);
        views.setViewVisibility(R.id.next, View.GONE);
        views.setViewVisibility(R.id.next_bg, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Sizes text, buttons and margins as fixed fractions of the spec's iconSize in dp. For
     * iconSize 100: title 7 dp, artist 6.3 dp, play/pause 23 dp inside a 27 dp circle, side
     * buttons 18 dp set 55.5 dp off the center, and the progress bar inset 15 dp on each side and
     * raised 25.5 dp.
     */
    public static void applyLayoutScale(RemoteViews views, WidgetSizeSpec spec) {
        int h = spec.spacing;
        int size = spec.iconSize;

        // A positive spacing sets the height of music_done in dp. Otherwise -1 px, the value of
        // MATCH_PARENT, makes it fill its parent.
        if (h > 0) {
            views.setViewLayoutHeight(R.id.music_done, h, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.music_done, -1, TypedValue.COMPLEX_UNIT_PX);
        }

        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_DIP, size * 0.07f);
        views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_DIP, size * 0.063f);

        views.setTextViewTextSize(R.id.text_duration, TypedValue.COMPLEX_UNIT_DIP, size * 0.07f);
        views.setViewLayoutMargin(R.id.text_duration, RemoteViews.MARGIN_BOTTOM, size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);


        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, size * 0.555f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_END, size * 0.555f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, size * 0.555f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_START, size * 0.555f, TypedValue.COMPLEX_UNIT_DIP);


        // These margins apply to the previouse, next and play_pause ids, which are separate from
        // the button_ ids sized elsewhere in this method.
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, size * 0.105f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, size * 0.105f, TypedValue.COMPLEX_UNIT_DIP);


        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, size * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause_bg, RemoteViews.MARGIN_BOTTOM, size * 0.08f, TypedValue.COMPLEX_UNIT_DIP);


        views.setViewLayoutWidth(R.id.button_previous, size * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, size * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, size * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, size * 0.18f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_next_bg, size * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next_bg, size * 0.275f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous_bg, size * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous_bg, size * 0.275f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_play_pause, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_play_pause_bg, size * 0.27f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause_bg, size * 0.27f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, size * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, size * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, size * 0.255f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Resets the text to placeholders, draws an empty progress bar and shows the play icon; album
     * art is left as it was.
     */
    public static void showNoMusic(RemoteViews views, Context ctx, WidgetSizeSpec spec) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(
                0f,
                spec.padding,  // Bitmap width
                spec.margin,  // Bitmap height
                ctx
        ));
        views.setImageViewResource(R.id.button_play_pause, R.drawable.ic_play_s);
    }
    /**
     * Mixes base into overlay weighted by base's alpha and keeps overlay's own alpha. For example,
     * white overlay with red base at alpha 128 gives a weight of about 0.502, so r = 255, g = b ≈
     * 127 and alpha 255. The int casts truncate each channel.
     */
    public static int blendColors(int overlay, int base) {
        float alpha = Color.alpha(base) / 255f;
        float r = Color.red(base) * alpha + Color.red(overlay) * (1 - alpha);
        float g = Color.green(base) * alpha + Color.green(overlay) * (1 - alpha);
        float b = Color.blue(base) * alpha + Color.blue(overlay) * (1 - alpha);
        return Color.argb(Color.alpha(overlay), (int) r, (int) g, (int) b);
    }


    /**
     * Returns the tint unchanged when it is 0 or tintAlpha is 60 or less. Otherwise each RGB
     * channel is scaled to 40% with alpha kept, so (200, 100, 50) with tintAlpha 80 becomes (80,
     * 40, 20).
     */
    public static int adjustTintColor(int baseTint, int tintAlpha) {
        if (baseTint == 0 || tintAlpha <= 60) return baseTint;

        float scaleFactor = 0.4f; // Less white, more black
        int r = Math.round(Color.red(baseTint) * scaleFactor);
        int g = Math.round(Color.green(baseTint) * scaleFactor);
        int b = Math.round(Color.blue(baseTint) * scaleFactor);
        int alpha = Color.alpha(baseTint);

        return Color.argb(alpha, r, g, b);
    }

    /**
     * Returns a new ARGB_8888 bitmap whose alpha ramps from zero at the bottom edge to full at the
     * top. A null or recycled source gives null. On any exception the source itself is returned,
     * so a caller may get back the bitmap it passed in.
     */
    public static Bitmap applyBottomFade(Bitmap src) {
        try {
            if (src == null || src.isRecycled()) return null;

            int width = src.getWidth();
            int height = src.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(src, 0, 0, null);

            Paint paint = new Paint();
            LinearGradient gradient = new LinearGradient(
                    0, height, 0, 0,  // bottom to top
                    0x00000000, 0xFF000000, // transparent to opaque
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            // DST_IN keeps the art already drawn only in proportion to the gradient's alpha at
            // each row, so the colors stay the same while the bottom fades out.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, height, paint);

            return output;
        } catch (Exception e) {
            Log.e("MusicSmallRNewTest", "Error applying bottom to top gradient transparency", e);
            return src;
        }
    }


    /**
     * Fits the source inside maxW by maxH, keeping its aspect ratio and scaling up or down. For
     * 400x200 into 100x100 the scale is min(0.25, 0.5) = 0.25, giving 100x50. A zero target or a
     * null source throws inside the try, so the method returns null.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxW, int maxH) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            float scale = Math.min((float) maxW / w, (float) maxH / h);
            int outW = Math.round(w * scale);
            int outH = Math.round(h * scale);
            return Bitmap.createScaledBitmap(src, outW, outH, true);
        } catch (Exception e) {
            Log.e("MusicSmallRNewTest", "Error resizing bitmap", e);
            return null;
        }
    }



    /**
     * Draws a pill-shaped track in white30 with a white fill from the left edge. Width and height
     * are forced to at least 1 and progress is clamped to 0..1, so any size or percentage yields a
     * valid bitmap.
     */
    public static Bitmap createProgressBitmap(float progress, int progressWidth, int progressHeight, Context context) {
        int wht = context.getColor(R.color.white30);
        int width = Math.max(1, progressWidth);
        int height = Math.max(1, progressHeight);
        progress = progress < 0 ? 0 : (progress > 1 ? 1 : progress);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float cornerRadius = height / 2f;

        // Draw background
        paint.setColor(wht);
        RectF bgRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        // Draw current progress
        float currentRight = Math.max(height, progress * width);
        if (currentRight > width) currentRight = width;

        paint.setColor(Color.WHITE);
        RectF currentRect = new RectF(0, 0, currentRight, height);
        canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, paint);

        return bmp;
    }
}
