/*
 * Drives a home-screen music widget: it reads the first active media session, renders title,
 * artist, album art, a progress bar and transport and volume buttons into RemoteViews, and turns
 * button taps into broadcasts that act on that session. Renders reach the host in two ways.
 * scheduleUpdate coalesces requests under stateLock and posts one runnable to the main handler,
 * while the button handlers rebuild and push views for every placed instance. Views are built with
 * buildRemoteViews, sized with applyDimensions and filled with updateMediaInfo in that order, so
 * size-dependent bitmaps and margins come from each instance's own options. The nested foreground
 * service watches for session changes and broadcasts ACTION_MEDIA_UPDATE back to the provider.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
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

import unnamed.WidgetTaskRunnable;
import unnamed.WidgetHelper;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.NotificationBuilder;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateRunnable;
import unnamed.BlurRunnable;
import unnamed.MediaSessionCallback;
import unnamed.WidgetDimensions;

public class MusicLarge2R extends AppWidgetProvider {

    /**
     * Every update runnable in this class is posted here, so renders run on the main thread
     * whichever thread asked for them; removeCallbacks in scheduleUpdate relies on this being the
     * handler the runnable was posted to.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "MusicLarge2RNewasdasdTest";
    /**
     * These action strings are matched in onReceive, put on the button intents in
     * setupButtonIntents and on the service's broadcast, so all three sides stay in step as long
     * as they use these constants.
     */
    public static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
        public static final String ACTION_VOLUME_UP = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP";
    public static final String ACTION_VOLUME_DOWN = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN";
    public static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    /**
     * Time in milliseconds of the last successful music-app launch, shared by all instances;
     * launchMusicApp compares against it for its five-second cooldown.
     */
    public static long lastLaunchTime = 0L;

    /**
     * Per-widget render threads, held weakly so a finished thread can be collected; updateWidgets
     * interrupts the live one before starting a replacement, so one thread per ID is tracked.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    /**
     * The media callback last registered for each widget ID, paired by key with the controller it
     * was registered on in sessionControllers; updateWidgets uses the pair to unregister from the
     * right session before registering a new callback.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> sessionControllers = new ConcurrentHashMap<>();
    /**
     * Guards updatePending, pendingUpdate and the thread map swap; onReceive holds it across its
     * whole action switch, which can call scheduleUpdate, so the lock is then taken reentrantly.
     */
    public static final Object stateLock = new Object();
    /**
     * While set, scheduleUpdate drops non-immediate requests; volatile so a write from one thread
     * is visible to the others.
     */
    public static volatile boolean updatePending = false;
    /**
     * The runnable most recently posted to mainHandler; scheduleUpdate removes it and folds its
     * IDs into the next request, and this class never resets it to null.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    @Override
public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // The resize is handed off first, then an immediate update redraws the one resized instance
    // from its new options instead of waiting out the 200 ms delay.
    WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
    scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
        android.util.Log.d(TAG, "2x2 Min tesfsdf - Width: " + newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));

}
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removal work for these IDs is delegated to the shared cleanup helper after the base
        // class has run.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, MusicLarge2R.class, ThemeCheckerService.class);
        // Always immediate: a host-driven update cancels any queued runnable and merges the IDs it
        // carried.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts (update, delete, options
        // changed) to the overrides above; such a broadcast then falls through the switch below
        // without matching a case.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // With no placed instances the ID stays -1. Otherwise the first instance's options size
        // its own views on play/pause; button handlers size every other instance from its own.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLarge2R.class);
        int appWidgetId = -1;
        if (appWidgetIds.length > 0) {
            appWidgetId = appWidgetIds[0];
        }
        // Looked up once per broadcast; null when the permission is missing or no session is
        // active, and each handler copes with null on its own.
        MediaController mediaController = getActiveMediaController(context);
        Bundle c = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Holding the lock across the switch keeps a tap's redraw from interleaving with
        // scheduling bookkeeping done on another thread.
        synchronized (stateLock) {
                                    switch (action) {
                    case ACTION_PLAY_PAUSE:
                        handlePlayPauseAction(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, c);
                        break;
                    case ACTION_NEXT:
                        handleNextAction(context, mediaController, appWidgetManager, appWidgetIds, c);
                        break;
                    case ACTION_PREVIOUS:
                        handlePreviousAction(context, mediaController, appWidgetManager, appWidgetIds, c);
                        break;
                    case ACTION_VOLUME_UP:
                        // Increase system volume
                        AudioManager audioManagerUp = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManagerUp != null) {
                            // FLAG_PLAY_SOUND plays the system feedback tone; the volume cases
                            // push no views, so the widget is not redrawn.
                            audioManagerUp.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                            Log.d(TAG, "Volume increased");
                        } else {
                            Log.w(TAG, "AudioManager is null");
                        }
                        break;
                    case ACTION_VOLUME_DOWN:
                        // Decrease system volume
                        AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManagerDown != null) {
                            audioManagerDown.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                            Log.d(TAG, "Volume decreased");
                        } else {
                            Log.w(TAG, "AudioManager is null");
                        }
                        break;
                    case ACTION_MEDIA_UPDATE:
                        // Session-change broadcasts use the delayed path, so a burst of them
                        // within 200 ms collapses into one render.
                        scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                        break;
                }
        }
    }

    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (stateLock) {
            // A request goes ahead when nothing is queued or when it is immediate; a delayed
            // request arriving while one is pending is dropped, and its IDs are not added to the
            // queued one.
            if (!updatePending || immediate) {
                if (pendingUpdate != null) {
                    // Dropping the queued runnable keeps an immediate request from rendering
                    // twice. Its IDs are kept in the new request.
                    mainHandler.removeCallbacks(pendingUpdate);
                    // Example: a queued request for [3, 5] and a new one for [5, 7] become a
                    // single request for [3, 5, 7]; distinct keeps an ID present in both from
                    // rendering twice.
                    appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
                }
                // pendingUpdate is replaced before posting, so a later call can still find and
                // cancel this runnable.
                pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 4);
                updatePending = true;
                if (immediate) {
                    Log.d(TAG, "Scheduling immediate update");
                    mainHandler.post(pendingUpdate);
                } else {
                    Log.d(TAG, "Scheduling delayed update");
                    // The 200 ms window lets further delayed requests be absorbed by the pending
                    // check above.
                    mainHandler.postDelayed(pendingUpdate, 200);
                }
            } else {
                Log.d(TAG, "Update already pending, skipping");
            }
        }
    }

    /**
     * Full render for each ID: views are built, sized from that instance's options, filled with
     * music content or the permission prompt, then pushed. With permission granted it also asks
     * for the monitoring service and, when a session exists, replaces the instance's render thread
     * and media callback.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Views are rebuilt from scratch on each pass, so every visibility, intent and color
            // below has to be set again here or it is lost.
            RemoteViews views = buildRemoteViews(appWidgetId, context);
            WidgetDimensions dims = new WidgetDimensions(context, appWidgetId, options);
            applyDimensions(views, dims);
            boolean granted = isMusicPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + granted);
            if (granted) {
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                views.setViewVisibility(R.id.content_container, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                views.setViewVisibility(R.id.text_title, View.VISIBLE);
                views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                views.setViewVisibility(R.id.button_previous, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause_bg, View.VISIBLE);
                views.setViewVisibility(R.id.button_next, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                views.setViewVisibility(R.id.volumn_plus, View.VISIBLE);
                views.setViewVisibility(R.id.volumn_minus, View.VISIBLE);
                Log.d(TAG, "Showing music controls for widget ID: " + appWidgetId);
                setupButtonIntents(context, views);
                // Requested on each granted pass; the service's onStartCommand registers its
                // session listener only while none is held, so repeated starts add no second
                // listener.
                SafeService.startForeground(context, new Intent(context, MediaMonitorService.class));
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + appWidgetId);
                MediaController mediaController = getActiveMediaController(context);
                if (mediaController != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    // Album art and the progress bar are drawn at this instance's size before the
                    // views are pushed at the end of the loop.
                    updateMediaInfo(context, views, dims, mediaController);
                    // Stop the previous update thread of this widget
                    synchronized (stateLock) {
                        // Interrupting and removing the old entry before starting the new thread
                        // keeps one tracked render thread per widget; an entry whose thread was
                        // collected or has finished is just removed.
                        WeakReference<Thread> threadRef = updateThreads.get(appWidgetId);
                        if (threadRef != null) {
                            Thread oldThread = threadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            updateThreads.remove(appWidgetId);
                        }
                    }
                    Thread updateThread = new Thread(new WidgetTaskRunnable(this, mediaController, context, appWidgetManager, appWidgetId, 4));
                    updateThread.start();
                    updateThreads.put(appWidgetId, new WeakReference<>(updateThread));
                    // Replace the previously registered media callback
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 2);
                    MediaController.Callback previousCallback = sessionCallbacks.get(appWidgetId);
                    MediaController previousController = sessionControllers.get(appWidgetId);
                    if (previousCallback != null) {
                        (previousController != null ? previousController : mediaController).unregisterCallback(previousCallback);
                    }
                    mediaController.registerCallback(callback);
                    sessionCallbacks.put(appWidgetId, callback);
                    sessionControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // Without an active session the controls stay visible, with placeholder art,
                    // an empty bar and the play icon.
                    showNoMusicState(views, context, dims);
                }
            } else {
                views.setViewVisibility(R.id.music_done, View.GONE);
                views.setViewVisibility(R.id.content_container, View.GONE);
                views.setViewVisibility(R.id.progress_bar, View.GONE);
                views.setViewVisibility(R.id.text_title, View.GONE);
                views.setViewVisibility(R.id.text_artist, View.GONE);
                views.setViewVisibility(R.id.button_previous, View.GONE);
                views.setViewVisibility(R.id.button_play_pause, View.GONE);
                views.setViewVisibility(R.id.button_play_pause_bg, View.GONE);
                views.setViewVisibility(R.id.button_next, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                views.setViewVisibility(R.id.volumn_plus, View.GONE);
                views.setViewVisibility(R.id.volumn_minus, View.GONE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                // The request code is the widget ID, so each instance keeps its own permission
                // PendingIntent instead of FLAG_UPDATE_CURRENT overwriting a shared one.
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createPermissionIntent(context, MusicLarge2R.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }
            // The push happens on both branches, so the next update after a permission change
            // swaps between prompt and controls.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Returns the first controller in the list the system reports, or null on missing permission,
     * missing service, an empty list or a SecurityException; every caller must null-check it.
     */
    public static MediaController getActiveMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                // getActiveSessions needs an enabled notification listener component of this app,
                // which is why the listener's ComponentName is passed and the permission is
                // checked first.
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    return controllers.get(0);
                } else {
                    Log.d(TAG, "No active media controllers found");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media controller", e);
            }
        } else {
            Log.w(TAG, "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * appWidgetId and bundle describe the instance whose views are built first; every ID in
     * appWidgetIds is then pushed.
     */
    public static void handlePlayPauseAction(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId, Bundle bundle) {
        RemoteViews views = buildRemoteViews(appWidgetId, context);
        setupButtonIntents(context, views);
            WidgetDimensions dims = new WidgetDimensions(context, appWidgetId, bundle);
            applyDimensions(views, dims);
        // A null controller or a stopped session opens the chosen music app instead of sending a
        // command.
        if (mediaController == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState state = mediaController.getPlaybackState();
            if (state != null) {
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
                updateMediaInfo(context, views, dims, mediaController);
            }
        }
        // Each ID gets views built for it, sized from its own options.
        for (int id : appWidgetIds) {
            // The first instance reuses the views built above; any other ID gets views and sizes
            // of its own, filled only when a playback state exists.
            RemoteViews idViews = views;
            if (id != appWidgetId) {
                WidgetDimensions idDims = new WidgetDimensions(context, id, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildRemoteViews(id, context);
                setupButtonIntents(context, idViews);
                applyDimensions(idViews, idDims);
                if (mediaController != null && mediaController.getPlaybackState() != null) {
                    updateMediaInfo(context, idViews, idDims, mediaController);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Sends skip-to-next, then rebuilds and pushes every instance from the same controller; with
     * no controller nothing is sent or pushed.
     */
    public static void handleNextAction(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle b) {
        if (mediaController != null) {
            Log.d(TAG, "Skipping to next track");
            mediaController.getTransportControls().skipToNext();
            for (int id : appWidgetIds) {
                RemoteViews views = buildRemoteViews(id, context);
                WidgetDimensions dims = new WidgetDimensions(context, id, appWidgetManager.getAppWidgetOptions(id));
                setupButtonIntents(context, views);
                applyDimensions(views, dims);
                            updateMediaInfo(context, views, dims, mediaController);
                WidgetCaptureUpdates.update(appWidgetManager, id, views);
            }
        } else {
            Log.w(TAG, "No media controller for next action");
        }
    }

    /**
     * Same shape as handleNextAction, for skip-to-previous, with the same per-instance rebuild.
     */
    public static void handlePreviousAction(Context context, MediaController mediaController, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle b) {
        if (mediaController != null) {
            Log.d(TAG, "Skipping to previous track");
            mediaController.getTransportControls().skipToPrevious();
            for (int id : appWidgetIds) {
                RemoteViews views = buildRemoteViews(id, context);
                setupButtonIntents(context, views);
                            WidgetDimensions dims = new WidgetDimensions(context, id, appWidgetManager.getAppWidgetOptions(id));
                applyDimensions(views, dims);
                            updateMediaInfo(context, views, dims, mediaController);
                WidgetCaptureUpdates.update(appWidgetManager, id, views);
            }
        } else {
            Log.w(TAG, "No media controller for previous action");
        }
    }

    public static void launchMusicApp(int appWidgetId, Context context) {
        // Add debounce mechanism
        long currentTime = System.currentTimeMillis();
        // Example: a launch at time T blocks launches until T + 5000 ms; a tap at T + 3000 returns
        // here.
        if (currentTime - lastLaunchTime < 5000) { // 5 second cooldown
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
                        // The package saved for this widget under the music_app_ prefix; with none
                        // saved there is nothing to launch.
                        String musicPackage = WidgetUtils.getWidgetPref("music_app_", appWidgetId, prefs, null);
        if (musicPackage == null) {
            MiscUtils.logDebugIndexedWithSuffix("No music app set for widget ", ", skipping launch", appWidgetId, TAG);
            return;
        }
        // A null launch intent covers a package that is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(musicPackage);
        if (intent != null) {
            // NEW_TASK is required because the start comes from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                // The cooldown only starts after a successful start, so a failed launch can be
                // retried at once.
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicPackage);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

/**
 * Builds the base views for one instance: the layout chosen by the license flag, the saved blur
 * background and tap intent for licensed widgets, and icon and text colors for both cases. Music
 * content, sizes and button intents are added by the callers afterwards.
 */
public static RemoteViews buildRemoteViews(
        int appWidgetId, Context context) {
    // Read saved flags from prefs
    SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
    // The license flag is keyed by this class name in default preferences; unset reads as false
    // and selects the unlicensed layout.
    boolean licensed   = prefs.getBoolean("MusicLarge2R", false);
    boolean materialYou= prefs.getBoolean("material_you", false);


    RemoteViews views;
    // Unlicensed widgets get a layout whose tap opens the license recovery flow; no blur, hint
    // change or configure tap is applied to them below.
    if (!licensed) {
        views = new RemoteViews(context.getPackageName(),
                R.layout.material_you_for_2);
        views.setOnClickPendingIntent(
                R.id.unlicensedLayout,
                LicenseGate.recoveryIntent(context));
        Log.d(TAG, "Returning unlicensed layout for widget ID: " + appWidgetId);
    } else if (materialYou) {
        views = new RemoteViews(context.getPackageName(),
                R.layout.music_large2_r);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Using Material You layout for widget ID: ", TAG);
    } else {
        views = new RemoteViews(context.getPackageName(),
                R.layout.music_large2_r);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Using default layout for widget ID: ", TAG);
    }

    // Apply saved wallpaper-blur bitmap
    if (licensed) {
        Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bg != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLightColor = cfg.getDarkLightColor();
            // A color of 0 is fully transparent and is skipped; otherwise the bitmap is copied to
            // a mutable one before drawing, falling back to ARGB_8888 because getConfig can return
            // null.
            if (darkLightColor != 0) {
                Bitmap.Config config = bg.getConfig();
                Bitmap mutableBg = bg.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
                if (mutableBg != null) {
                    Canvas canvas = new Canvas(mutableBg);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the overlay only where the blurred bitmap already has
                    // pixels, so its transparent areas stay transparent.
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    bg = mutableBg;
                }
            }
            // If the copy failed, the unmodified blur is shown.
            views.setImageViewBitmap(R.id.background_image, bg);
            int tint = cfg.getTintColor();
            // A zero tint means no color filter is set on the background.
            if (tint != 0)
                views.setInt(R.id.background_image,
                             "setColorFilter", tint);
        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId,
                    "No saved blur for widget ", TAG);
        }

        // Handle mobile data hint visibility
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        // Add tap intent so clicking the widget opens configure
        setupTapIntent(context, views, appWidgetId);
    }

    // Recolor buttons and text
    BlurConfig cfg = BlurConfig.load(context);
    // These colors apply to both layouts; next and previous get the dimmed variant from dimTint,
    // while play, its background, the bar and the button backgrounds get the full icon color.
    int iconHue = cfg.getIconTintColor();
    views.setInt(R.id.button_play_pause,  "setColorFilter", iconHue);
    views.setInt(R.id.button_play_pause_bg, "setColorFilter", iconHue);
    views.setInt(R.id.button_next,        "setColorFilter", dimTint(iconHue, cfg.iconTintAlpha));
    views.setInt(R.id.button_previous,    "setColorFilter", dimTint(iconHue, cfg.iconTintAlpha));
    views.setInt(R.id.progressBar,        "setColorFilter", iconHue);
    views.setInt(R.id.button_next_bg, "setColorFilter", iconHue);
    views.setInt(R.id.button_previous_bg, "setColorFilter", iconHue);

    int titleHue = context.getResources()
                          .getColor(R.color.white);
    int hue65     = context.getResources()
                          .getColor(R.color.white65);
    // Text colors start from the white and 65% white resources and are pulled toward the icon
    // color in proportion to its alpha, keeping each resource's own alpha.
    int finalTitleHue    = blendColor(titleHue,    iconHue);
    int finalArtistHue   = blendColor(hue65,       iconHue);
    views.setTextColor(R.id.text_title,  finalTitleHue);
    views.setTextColor(R.id.text_artist, finalArtistHue);

    return views;
}

    /**
     * Fills one set of views from the controller's metadata and playback state: text, album art,
     * progress bar and play/pause icon. Missing metadata or state switches to the no-music look
     * instead.
     */
    public static void updateMediaInfo(Context context, RemoteViews views, WidgetDimensions widgetDimensions, MediaController mediaController) {
        MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState state = mediaController.getPlaybackState();
        if (metadata != null && state != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            // Limit the length of title
            if (title != null && title.length() > 15) {
                // Example: a 22-character title keeps its first 15 characters plus "...", 18 in
                // all; titles of 15 or fewer characters are left as they are.
                title = title.substring(0, 15) + "...";
            }
            // Limit the length of artist
            if (artist != null && artist.length() > 20) {
                artist = artist.substring(0, 20) + "...";
            }
            // Missing or blank strings fall back to fixed prompts, so neither line is ever left
            // empty.
            views.setTextViewText(R.id.text_title, title != null && !title.trim().isEmpty() ? title : "No music playing");
            views.setTextViewText(R.id.text_artist, artist != null && !artist.trim().isEmpty() ? artist : "Tap to play");

            // --- Color logic ---
            BlurConfig cfg = BlurConfig.load(context);
            int iconHue = cfg.getIconTintColor();
            int dimmedIconHue = dimTint(iconHue, cfg.iconTintAlpha);

            // --- Album art logic ---
            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                // Art is fitted inside a minSize square keeping its aspect ratio; example: 640×480
                // art with minSize 100 gives scale min(0.156, 0.208) = 0.156 and a 100×75 bitmap.
                int targetSize = widgetDimensions.minSize;
                Bitmap resizedBitmap = null;
                try {
                    int originalWidth = albumArt.getWidth();
                    int originalHeight = albumArt.getHeight();
                    float scale = Math.min((float) targetSize / originalWidth, (float) targetSize / originalHeight);
                    int newWidth = Math.round(originalWidth * scale);
                    int newHeight = Math.round(originalHeight * scale);
                    resizedBitmap = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e(TAG, "Error resizing bitmap", e);
                    resizedBitmap = null;
                }
                // A failure while scaling leaves resizedBitmap null, and that case, like missing
                // art, shows the placeholder.
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
                    boolean blackAndWhite = prefs.getBoolean("bw_album_art", false);
                    // The black-and-white key carries no widget ID, so the setting affects every
                    // instance.
                    if (blackAndWhite) {
                        Bitmap bwBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bwBitmap);
                        Paint paint = new Paint();
                        float saturation = 0f; // fully desaturated to black and white
                        android.graphics.ColorMatrix ichi = WidgetHelper.createSaturationMatrix(saturation);
                        paint.setColorFilter(new ColorMatrixColorFilter(ichi));
                        canvas.drawBitmap(resizedBitmap, 0, 0, paint);
                        resizedBitmap = bwBitmap;
                    }
                    Bitmap finalBitmap = resizedBitmap;
                    if (finalBitmap != null) {
                        BlurConfig colorCfg = BlurConfig.load(context);
                        // The tint alpha is clamped to 0–100 and used as a blend factor; at 0 the
                        // art is drawn untouched.
                        int iconTintPercentage = Math.max(0, Math.min(100, colorCfg.iconTintAlpha));
                        float tintFactor = iconTintPercentage / 100f;
                        if (tintFactor > 0f) {
                            // The hue becomes a fully saturated, full-value color; for hue 0,
                            // HSVToColor gives pure red, so r = 1 and g = b = 0.
                            float hue = com.renroza.liquidglass.widgets.helper.BlurConfig.getEffectiveIconHue(context, colorCfg);
                            float[] hsv = new float[3];
                            hsv[0] = hue;
                            hsv[1] = 1.0f; // Full saturation
                            hsv[2] = 1.0f; // Full value
                            int fullColor = Color.HSVToColor(hsv);
                            float r = Color.red(fullColor) / 255f;
                            float g = Color.green(fullColor) / 255f;
                            float b = Color.blue(fullColor) / 255f;
                            
                            // Create identity matrix (original colors)
                            float[] identityMatrix = {
                                1, 0, 0, 0, 0,
                                0, 1, 0, 0, 0,
                                0, 0, 1, 0, 0,
                                0, 0, 0, 1, 0
                            };
                            
                            // Create target color matrix
                            final float rLum = 0.299f;
                            final float gLum = 0.587f;
                            final float bLum = 0.114f;
                            
                            // Each output row takes the pixel's luminance (0.299R + 0.587G +
                            // 0.114B) and scales it by one channel of the tint color, so at full
                            // factor the art becomes a single-hue image; with pure red the green
                            // and blue rows are all zero.
                            float[] targetColorMatrix = {
                                r * rLum, r * gLum, r * bLum, 0, 0,
                                g * rLum, g * gLum, g * bLum, 0, 0,
                                b * rLum, b * gLum, b * bLum, 0, 0,
                                0, 0, 0, 1, 0
                            };
                            
                            // Blend between identity and target based on the tint factor
                            float[] finalColorMatrix = new float[20];
                            // Linear blend per entry; example with factor 0.5 and red tint: the
                            // red-from-red entry is 1·0.5 + 0.299·0.5 ≈ 0.65 and the
                            // green-from-green entry is 1·0.5 + 0 = 0.5, while the alpha row stays
                            // identity.
                            for (int i = 0; i < 20; i++) {
                                finalColorMatrix[i] = identityMatrix[i] * (1 - tintFactor) + targetColorMatrix[i] * tintFactor;
                            }
                            
                            ColorMatrix colorMatrix = new ColorMatrix(finalColorMatrix);
                            Bitmap tinted = Bitmap.createBitmap(finalBitmap.getWidth(), finalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tinted);
                            Paint paint = MiscUtils.createAntiAliasPaint(true);
                            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                            tintCanvas.drawBitmap(finalBitmap, 0, 0, paint);
                            views.setImageViewBitmap(R.id.album_art, tinted);
                        } else {
                            views.setImageViewBitmap(R.id.album_art, finalBitmap);
                        }
                    } else {
                        views.setImageViewBitmap(R.id.album_art, null);
                    }
                    // Real art is shown with no color filter and without the placeholder's dark
                    // overlay.
                    views.setInt(R.id.album_art, "setColorFilter", 0);
                    views.setViewVisibility(R.id.album_art_dark_overlay, View.GONE);
                } else {
                    setAlbumArtPlaceholder(views, iconHue, dimmedIconHue);
                }
            } else {
                setAlbumArtPlaceholder(views, iconHue, dimmedIconHue);
            }

            // Progress bar and other logic
            int progressBarWidth = (int) ((widgetDimensions.width * 1.0f));
            int progressBarHeight = widgetDimensions.padding;
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = state.getPosition();
            // Percent is computed in integers with the multiply first; example: position 45000 ms
            // of 180000 ms gives 4500000 / 180000 = 25, then 0.25. A missing duration reads as 0
            // and gives an empty bar.
            int value = (duration > 0) ? (int) ((position * 100) / duration) : 0;
            float progress = value / 100.0f;

            // The bar spans the full width from WidgetDimensions and uses its padding value as
            // height.
            Bitmap progressBitmap = createRoundedBarBitmap(progress, progressBarWidth, progressBarHeight, context);
            views.setImageViewBitmap(R.id.progressBar, progressBitmap);

            // applyDimensions only sets layout values, so running it again here after the callers'
            // call gives the same result.
            applyDimensions(views, widgetDimensions);
            boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
            views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.ic_pause_s2 : R.drawable.ic_play_s2);
        } else {
            showNoMusicState(views, context, widgetDimensions);
        }
    }

    /**
     * Shows the two-layer placeholder face: the light layer tinted with the full icon color and
     * the dark layer with the dimmed one, with the dark overlay made visible.
     */
    public static void setAlbumArtPlaceholder(RemoteViews views, int iconHue, int dimmedIconHue) {
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_5_light);
        views.setInt(R.id.album_art, "setColorFilter", iconHue);
        views.setImageViewResource(R.id.album_art_dark_overlay, R.drawable.music_face_5_dark);
        views.setInt(R.id.album_art_dark_overlay, "setColorFilter", dimmedIconHue);
        views.setViewVisibility(R.id.album_art_dark_overlay, View.VISIBLE);
    }

    /**
     * Resets the text, draws an empty bar (which createRoundedBarBitmap still fills to a
     * height-wide pill), shows the placeholder and sets the play icon.
     */
    public static void showNoMusicState(RemoteViews views, Context context, WidgetDimensions widgetDimensions) {
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        int progressBarWidth = (int) ((widgetDimensions.width * 1.0f));
        int progressBarHeight = widgetDimensions.padding;
        Bitmap emptyProgressBitmap = createRoundedBarBitmap(0.0f, progressBarWidth, progressBarHeight, context);
        views.setImageViewBitmap(R.id.progressBar, emptyProgressBitmap);
        BlurConfig cfg = BlurConfig.load(context);
        int iconHue = cfg.getIconTintColor();
        int dimmedIconHue = dimTint(iconHue, cfg.iconTintAlpha);
        setAlbumArtPlaceholder(views, iconHue, dimmedIconHue);
        applyDimensions(views, widgetDimensions);
        views.setImageViewResource(R.id.button_play_pause, R.drawable.ic_play_s2);
    }

    /**
     * Checks whether the secure enabled_notification_listeners setting contains this package name
     * as a substring; a null setting counts as not granted.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean granted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + granted + ", enabledListeners: " + enabledListeners);
        return granted;
    }

    /**
     * All sizes scale from minSize in dp; example with minSize 160: text top margin 20.8, buttons
     * 32.8 square, play/pause start 45, next 87, previous 1, volume plus 104, volume minus 139,
     * control bottom margin 25.
     */
    public static void applyDimensions(RemoteViews views, WidgetDimensions dimensions) {
        int defaultHeight = dimensions.maxHeight;
        int size = dimensions.minSize;
        // A non-positive maxHeight falls back to MATCH_PARENT, whose negative constant is passed
        // in pixel units so it is not scaled.
        if (defaultHeight > 0) {
            views.setViewLayoutHeight(R.id.music_done, defaultHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.music_done, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
                        float textMarginTop = 0.130f * size;
        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, textMarginTop, TypedValue.COMPLEX_UNIT_DIP);
        float buttonSize = 0.205f * size;
        views.setViewLayoutHeight(R.id.button_play_pause, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next_bg, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
        // The int casts truncate these margins, while the text margin and button size keep their
        // fractions.
        int playPauseStartMargin = (int) (size * 0.283f);
        views.setViewLayoutMargin(R.id.button_play_pause, RemoteViews.MARGIN_START, playPauseStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_play_pause_bg, RemoteViews.MARGIN_START, playPauseStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        int previousStartMargin = (int) (size * 0.01f);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_START, previousStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        int nextStartMargin = (int) (size * 0.549f);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_START, nextStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, nextStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_START, previousStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        // Volume buttons
        int volumePlusStartMargin = (int) (size * 0.655f);
        views.setViewLayoutMargin(R.id.volumn_plus, RemoteViews.MARGIN_START, volumePlusStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        int volumeMinusStartMargin = (int) (size * 0.870f);
        views.setViewLayoutMargin(R.id.volumn_minus, RemoteViews.MARGIN_START, volumeMinusStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_plus2, RemoteViews.MARGIN_START, volumePlusStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_minus2, RemoteViews.MARGIN_START, volumeMinusStartMargin, TypedValue.COMPLEX_UNIT_DIP);
        // Bottom margin of the control row
        int controlsBottomMargin = (int) (size * 0.160f);
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_play_pause_bg, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_up, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_down, RemoteViews.MARGIN_BOTTOM, controlsBottomMargin, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Request codes 0 to 4 keep the five broadcast PendingIntents distinct, and
     * FLAG_UPDATE_CURRENT refreshes them; the codes are fixed, so every instance's buttons send
     * the same five broadcasts.
     */
    public static void setupButtonIntents(Context context, RemoteViews views) {
        // Each call wires one button and returns a fresh intent for the next one
        Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause,
                PendingIntent.getBroadcast(context, 0,
                        StringFormatter.createActionIntent(context, MusicLarge2R.class, ACTION_PLAY_PAUSE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicLarge2R.class);
        // The returned intent is given the action of the button wired in the following call, so
        // each action must match the view that call attaches it to.
        nextIntent.setAction(ACTION_NEXT);
        Intent previousIntent = WidgetHelper.setClickIntent(views, R.id.button_next,
                PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicLarge2R.class);
        previousIntent.setAction(ACTION_PREVIOUS);
        Intent volumeUpIntent = WidgetHelper.setClickIntent(views, R.id.button_previous,
                PendingIntent.getBroadcast(context, 2, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicLarge2R.class);
        volumeUpIntent.setAction(ACTION_VOLUME_UP);
        Intent volumeDownIntent = WidgetHelper.setClickIntent(views, R.id.volumn_plus,
                PendingIntent.getBroadcast(context, 3, volumeUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context, MusicLarge2R.class);
        volumeDownIntent.setAction(ACTION_VOLUME_DOWN);
        PendingIntent volumeDownPendingIntent = PendingIntent.getBroadcast(
                context, 4, volumeDownIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Volume down is the last button, so its intent is wired directly without the helper.
        views.setOnClickPendingIntent(R.id.volumn_minus, volumeDownPendingIntent);

        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * Moves each RGB channel of originalColor toward iconHue by the icon color's alpha and keeps
     * originalColor's alpha; with a fully opaque icon color the original channels get weight 0,
     * with a transparent one weight 1.
     */
    public static int blendColor(int originalColor, int iconHue) {
        float alpha = Color.alpha(iconHue) / 255f;
        int finalRed = WidgetUtils.mixChannel(Color.red(originalColor), 1 - alpha, Color.red(iconHue) * alpha);
        int finalGreen = WidgetUtils.mixChannel(Color.green(originalColor), 1 - alpha, Color.green(iconHue) * alpha);
        int finalBlue = WidgetUtils.mixChannel(Color.blue(originalColor), 1 - alpha, Color.blue(iconHue) * alpha);
        return Color.argb(Color.alpha(originalColor), finalRed, finalGreen, finalBlue);
    }

    /** Darkens a non-zero color by a factor of 0.4 when the tint alpha is above 60. */
    public static int dimTint(int baseColor, int alpha) {
        // A zero color or a tint alpha of 60 or less is returned unchanged; otherwise red and
        // green are scaled and rounded before the call, e.g. red 200 becomes 80, and blue is
        // passed with the factor.
        if (baseColor == 0 || alpha <= 60) return baseColor;
        float dimFactor = 0.4f;
        return WidgetUtils.buildColor(
                Color.blue(baseColor),
                dimFactor,
                Color.alpha(baseColor),
                Math.round(Color.red(baseColor) * dimFactor),
                Math.round(Color.green(baseColor) * dimFactor)
        );
    }

/**
 * Makes a tap on the widget body open the configure screen in reconfigure mode for this ID,
 * carrying the widget's music intent and its label as extras when one is set.
 */
public static void setupTapIntent(Context context,
                                    RemoteViews views,
                                    int appWidgetId) {
    // 1) Load the widget's music-intent
    Intent musicIntent = com.renroza.liquidglass.widgets.helper.MusicIntentHelp.getMusicIntent(context, appWidgetId);

    // 2) Build the intent that opens WidgetConfigureActivity
    Intent baseIntent = WidgetUtils.createWidgetExtraIntent(
            appWidgetId,
            context,
            WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID
    );
    baseIntent.putExtra("reconfigure", true);

    // 3) Attach the music-intent if one is set
    if (musicIntent != null) {
        baseIntent.putExtra("single_tap_action", musicIntent);
        baseIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
    } else {
        MiscUtils.logDebugIndexedWithSuffix("No music app set for widget ", ", single-tap action skipped", appWidgetId, TAG);
    }

    // CLEAR_TOP brings an existing configure screen on the task to the front instead of stacking
    // another; NEW_TASK is needed to start it from a widget.
    baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // 4) Wire the single PendingIntent to the music_done view
    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
            context,
            appWidgetId,
            baseIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
          | PendingIntent.FLAG_MUTABLE
    );
    // music_done is the same view whose height applyDimensions sets, so the tap covers that area.
    views.setOnClickPendingIntent(R.id.music_done, pendingIntent);
}

/**
 * Send a fresh hint bitmap to every active MusicLarge2R instance.
 */
public static void refreshHintBlur(Context context) {
    AppWidgetManager wm = AppWidgetManager.getInstance(context);
    int[] ids = WidgetUtils.getWidgetIds(wm, context, MusicLarge2R.class);
    if (ids == null) return;
    for (int id : ids) {
        // 1) Grab rect
        int x = WidgetConfigureActivity.getSavedX(id, context);
        int y = WidgetConfigureActivity.getSavedY(id, context);
        float w = WidgetConfigureActivity.getSavedWidth(id, context);
        float h = WidgetConfigureActivity.getSavedHeight(id, context);
        Context appCtx = context.getApplicationContext();
        // A missing or invalid saved rect (negative origin or non-positive size) gets a stripped
        // layout with only the hint text and the configure tap; valid ones blur on a thread of
        // their own.
        if (x < 0 || y < 0 || w <= 0 || h <= 0) {
            RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.music_large2_r);
            hideAllControls(views);
            setupTapIntent(appCtx, views, id);
            // Fresh views are pushed here directly, replacing what the instance showed, without
            // going through scheduleUpdate.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            continue;
        }
        // Each widget gets its own named HandlerThread so one slow blur does not hold up the
        // others; the thread is handed to the runnable together with the rect, its size truncated
        // to ints.
        String hintThreadTag = StringFormatter.buildWidgetTag("MusicLarge2RHintBlur-", id);
        HandlerThread ht = new HandlerThread(hintThreadTag);
        ht.start();
        Handler h2 = new Handler(ht.getLooper());
        h2.post(new BlurRunnable(appCtx, x, y, (int)w, (int)h, id, ht, 2));
    }
}

    /**
     * Hides the music views and shows only the mobile data hint; buildRemoteViews sets that hint
     * back to GONE on licensed renders.
     */
    public static void hideAllControls(RemoteViews views) {
        views.setViewVisibility(R.id.album_art, View.GONE);
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.button_previous, View.GONE);
        views.setViewVisibility(R.id.button_play_pause, View.GONE);
        views.setViewVisibility(R.id.button_play_pause_bg, View.GONE);
        views.setViewVisibility(R.id.button_next, View.GONE);
        views.setViewVisibility(R.id.volumn_plus, View.GONE);
        views.setViewVisibility(R.id.volumn_minus, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    // Helper function to create a Bitmap with a rounded rectangle
    public static Bitmap createRoundedBarBitmap(float progress, int width, int height, Context context) {
        // Draws a pill-shaped bar: a 30% white track across the full width and a fill in the icon
        // color. Example: width 200, height 8, progress 0.02 gives 4 px, raised to 8 so the fill
        // is at least a circle; corner radius is 4.
        BlurConfig cfg = BlurConfig.load(context);
        int iconHue = cfg.getIconTintColor();
        // A zero icon color would draw nothing, so white is used instead.
        if (iconHue == 0) iconHue = Color.WHITE;
        int backgroundColor = context.getColor(R.color.white30);
        // Zero or negative sizes are raised to 1 because createBitmap rejects them; progress is
        // then clamped to 0–1.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        if (progress < 0.0f) progress = 0.0f;
        if (progress > 1.0f) progress = 1.0f;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float rx = height * 0.5f;
        float ry = height * 0.5f;
        paint.setColor(backgroundColor);
        RectF backgroundRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(backgroundRect, rx, ry, paint);
        float progressWidth = width * progress;
        if (progressWidth < height) progressWidth = height;
        if (progressWidth > width) progressWidth = width;
        paint.setColor(iconHue);
        RectF progressRect = new RectF(0, 0, progressWidth, height);
        canvas.drawRoundRect(progressRect, rx, ry, paint);
        return bitmap;
    }

    /**
     * Foreground service that keeps a session listener registered while it runs and, on its first
     * start, broadcasts ACTION_MEDIA_UPDATE if a session is already active.
     */
    public static class MediaMonitorService extends Service {
        public static final int FOREGROUND_SERVICE_TYPE_NONE = 0;
        /**
         * Fixed notification ID, so every start of the service reuses one notification.
         */
        private static final int NOTIFICATION_ID = 1;
        /**
         * Set on first start and cleared in onDestroy; while it is set, onStartCommand does not
         * register again.
         */
        public MediaSessionListener mediaSessionListener;

        @Override
        public final IBinder onBind(Intent intent) {
            // The service is started, not bound, so no binder is offered.
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();
            // The channel has to exist before startForeground posts a notification on it; creating
            // a channel that already exists again is allowed, and low importance keeps it silent.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            NotificationBuilder builder = new NotificationBuilder(this, "music_widget_service");
            builder.contentTitle = NotificationBuilder.styledText("Music Widget");
            builder.contentText = NotificationBuilder.styledText("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = Notification.PRIORITY_LOW;
            Notification notification = builder.build();
            // Called in onCreate so the service enters the foreground right after being started.
            startForeground(NOTIFICATION_ID, notification);
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (mediaSessionListener == null) {
                mediaSessionListener = new MediaSessionListener(this, 4);
                try {
                    // Registration needs the notification listener component, like
                    // getActiveSessions; a SecurityException stops the service and asks the system
                    // not to restart it.
                    mediaSessionManager.addOnActiveSessionsChangedListener(
                            mediaSessionListener,
                            new ComponentName(this, NotificationListener.class)
                    );
                    sendMediaUpdateIfActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY asks the system to recreate the service if its process is killed.
            return START_STICKY;
        }

        @Override
        public final void onDestroy() {
            if (mediaSessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(mediaSessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                mediaSessionListener = null;
            }
            // true removes the foreground notification as the service ends.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        /**
         * Broadcasts ACTION_MEDIA_UPDATE to the provider when any session is active, which leads
         * to a delayed, coalesced render through scheduleUpdate; nothing is sent when none is
         * active.
         */
        public final void sendMediaUpdateIfActive() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                // The explicit component makes the broadcast reach only this provider.
                Intent updateIntent = new Intent(getApplicationContext(), MusicLarge2R.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }
    }
}
