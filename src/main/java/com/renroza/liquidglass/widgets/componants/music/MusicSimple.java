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
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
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

import unnamed.BlurRunnable;
import unnamed.LogHelper;
import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.MusicProgressTask;
import unnamed.NotificationBuilder;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetSizeSpec;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * The simple music widget: album art, title, artist, a progress pill and previous, play/pause and
 * next buttons over the blurred wallpaper. It is MusicSimpleR without the responsive height: it
 * sizes from the launcher's options alone. Transport buttons send broadcasts back to this class,
 * and a foreground service watches media sessions to trigger redraws. The system creates a new
 * provider for each broadcast, so shared state lives in static fields.
 */
public class MusicSimple extends AppWidgetProvider {

    private static final String TAG = "MusicSimpleNewTest";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-widget state keyed by app widget id: the progress thread (weakly held, so a finished
     * thread can be collected), the registered session callback and the last progress, 0 to 100.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, Integer> lastProgress = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();
    public static final Object lock = new Object();
    /**
     * Read and written together with pendingUpdate under lock in scheduleUpdate.
     */
    public static volatile boolean updatePending = false;
    public static WidgetUpdateRunnable pendingUpdate = null;
    public static long lastLaunchTime = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicSimple.class, ThemeCheckerService.class);
        // Updates on the system's schedule run right away, not after the 500 ms delay.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        // Sizes come from the options, so the widget is rebuilt at once.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. Only the custom actions reach the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple.class);
        // All instances share one set of controls. Play/pause acts for the first widget, -1 when
        // none is placed, and each id gets views built for it at its own size.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController mediaController = getActiveMediaController(context);
        WidgetSizeSpec spec = new WidgetSizeSpec(context, appWidgetManager.getAppWidgetOptions(appWidgetId));

        // scheduleUpdate takes the same lock again; Java monitors are reentrant.
        synchronized (lock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, mediaController, appWidgetManager, appWidgetIds, appWidgetId, spec);
                    break;
                case ACTION_NEXT:
                case ACTION_PREVIOUS:
                    if (mediaController != null && appWidgetIds.length > 0) {
                        if (ACTION_NEXT.equals(action)) {
                            Log.d(TAG, "Skipping to next track");
                            mediaController.getTransportControls().skipToNext();
                        } else {
                            Log.d(TAG, "Skipping to previous track");
                            mediaController.getTransportControls().skipToPrevious();
                        }
                        // The session answers asynchronously, so the metadata read here may still
                        // be the old track's; the session callback schedules a later redraw.
                        for (int id : appWidgetIds) {
                            WidgetSizeSpec idSpec = new WidgetSizeSpec(context, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildWidgetViews(id, context);
                            bindControlIntents(context, views);
                            applyDimensions(views, idSpec);
                            updateNowPlaying(context, views, mediaController, idSpec, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w(TAG, "No media controller for " + action);
                    }
                    break;
                case ACTION_MEDIA_UPDATE:
                    // Media-change events take the delayed, coalescing path.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    /**
     * While an update is pending, requests that are not immediate are dropped. An immediate request
     * cancels the queued runnable and posts a fresh one at once that keeps its ids; others wait
     * 500 ms.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }
            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 7);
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
     * Each widget is rebuilt with its own options. Without notification access the permission
     * prompt shows; with it the controls show, the session monitor starts, and the widget shows
     * the active session or its idle state.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            WidgetSizeSpec spec = new WidgetSizeSpec(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            applyDimensions(views, spec);

            boolean isPermissionGranted = isMusicPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + isPermissionGranted);

            if (!isPermissionGranted) {
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                // The widget id as request code gives each widget its own PendingIntent.
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, appWidgetId,
                                MainActivity.createPermissionIntent(context, MusicSimple.class.getName(), "NOTIFICATION_LISTENER"),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
            } else {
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

                bindControlIntents(context, views);
                // The service registers its session listener once, so repeated starts add none.
                SafeService.startForeground(context, new Intent(context, MediaMonitorService.class));

                MediaController mediaController = getActiveMediaController(context);
                if (mediaController != null) {
                    updateNowPlaying(context, views, mediaController, spec, appWidgetId);

                    // At most one progress thread runs per widget.
                    synchronized (lock) {
                        WeakReference<Thread> threadRef = widgetThreads.remove(appWidgetId);
                        Thread existingThread = threadRef != null ? threadRef.get() : null;
                        if (existingThread != null && existingThread.isAlive()) {
                            existingThread.interrupt();
                        }
                    }
                    Thread thread = new Thread(new MusicProgressTask(this, appWidgetId, mediaController, appWidgetManager, context, 3));
                    thread.start();
                    widgetThreads.put(appWidgetId, new WeakReference<>(thread));

                    // Replaces this widget's earlier callback so the session does not notify twice.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 5);
                    MediaController.Callback oldCallback = widgetCallbacks.get(appWidgetId);
                    MediaController oldController = widgetControllers.get(appWidgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : mediaController).unregisterCallback(oldCallback);
                    }
                    mediaController.registerCallback(callback);
                    widgetCallbacks.put(appWidgetId, callback);
                    widgetControllers.put(appWidgetId, mediaController);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    showNoMusicState(views, context, spec);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Every size scales from minSide in dp, except the album art, which uses iconSize. These
     * RemoteViews layout setters need API 31.
     */
    public static void applyDimensions(RemoteViews views, WidgetSizeSpec spec) {
        int minSize = spec.minSide;
        int iconSize = spec.iconSize;
        views.setViewLayoutHeight(R.id.music_done, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        views.setViewLayoutHeight(R.id.bg, minSize * 0.3f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_START, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_END, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.bg, RemoteViews.MARGIN_BOTTOM, minSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.music_icon, minSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_icon, minSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, minSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_DIP, minSize * 0.067f);
        views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_DIP, minSize * 0.060f);
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, minSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, minSize * 0.134f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, minSize * 0.505f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, minSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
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

    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // A substring test on the list of enabled listener components: any listener of this
        // package counts, and a null setting means none is enabled.
        boolean granted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + granted + ", enabledListeners: " + enabledListeners);
        return granted;
    }

    /**
     * Null without notification access, without a session manager, with no active session or on
     * SecurityException. Index 0 is the highest-priority active session.
     */
    public static MediaController getActiveMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (sessionManager == null) {
            Log.w(TAG, "MediaSessionManager is null");
            return null;
        }
        try {
            List<MediaController> controllers = sessionManager.getActiveSessions(
                    new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d(TAG, "Active media controller found");
                return controllers.get(0);
            }
            Log.d(TAG, "No active media controllers found");
            return null;
        } catch (SecurityException e) {
            Log.e(TAG, "Permission denied for media controller", e);
            return null;
        }
    }

    /**
     * Leaves only mobile_data_hint_text visible: the hint layout of a widget without a saved
     * capture region.
     */
    public static void hideAllControls(RemoteViews views) {
        views.setViewVisibility(R.id.music_icon, View.GONE);
        views.setViewVisibility(R.id.bg, View.GONE);
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.previouse, View.GONE);
        views.setViewVisibility(R.id.play_pause, View.GONE);
        views.setViewVisibility(R.id.next, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Unlicensed widgets get the shared unlicensed layout, whose tap opens licence recovery, and
     * nothing else. Licensed widgets get the tinted controls, the saved blur and the configure
     * tap.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicSimple", false);
        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed);

        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + appWidgetId);
            return unlicensedViews;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_simple);
        BlurConfig cfg = BlurConfig.load(context);
        int iconColor = cfg.getIconTintColor();
        // The glyphs are darkened when the tint is strong; their backing shapes keep the raw tint.
        int glyphColor = MusicSimpleR.adjustTintForAlpha(iconColor, cfg.iconTintAlpha);
        views.setInt(R.id.music_icon, "setColorFilter", iconColor);
        views.setInt(R.id.bg, "setColorFilter", iconColor);
        views.setInt(R.id.progressBar, "setColorFilter", iconColor);
        views.setInt(R.id.button_previous, "setColorFilter", glyphColor);
        views.setInt(R.id.button_play_pause_bg, "setColorFilter", iconColor);
        views.setInt(R.id.button_play_pause, "setColorFilter", glyphColor);
        views.setInt(R.id.button_next, "setColorFilter", glyphColor);
        views.setTextColor(R.id.text_title,
                MusicSimpleR.blendWithBackground(context.getResources().getColor(R.color.white), iconColor));
        views.setTextColor(R.id.text_artist,
                MusicSimpleR.blendWithBackground(context.getResources().getColor(R.color.white65), iconColor));

        Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blur == null) {
            WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget ", TAG);
        } else {
            BlurConfig blurCfg = BlurConfig.load(context);
            int darkColor = blurCfg.getDarkLightColor();
            if (darkColor != 0) {
                // Canvas needs a mutable copy; getConfig may be null. If the copy fails, the blur
                // is shown without the overlay.
                Bitmap.Config config = blur.getConfig();
                Bitmap mutable = blur.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
                if (mutable != null) {
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkColor);
                    // SRC_ATOP paints only where the blur has pixels, so transparent corners stay
                    // transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blur = mutable;
                }
            }
            views.setImageViewBitmap(R.id.background_image, blur);
            int tintColor = blurCfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        setupSingleTapAction(context, views, appWidgetId);
        return views;
    }

    /**
     * Request codes 0, 1 and 2 with distinct actions give one PendingIntent per button, shared by
     * every instance, which matches onReceive acting on all of them.
     */
    public static void bindControlIntents(Context context, RemoteViews views) {
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0,
                MiscUtils.createActionIntent(context, MusicSimple.class, ACTION_PLAY_PAUSE),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The Intent returned for one button is the base of the next one's.
        Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause, playPausePendingIntent, context, MusicSimple.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent previousIntent = WidgetHelper.setClickIntent(views, R.id.button_next, nextPendingIntent, context, MusicSimple.class);
        previousIntent.setAction(ACTION_PREVIOUS);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 2, previousIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_previous, previousPendingIntent);
    }

    /**
     * The widget tap opens the configure screen in reconfigure mode, carrying this widget's music
     * app intent as the single-tap action when one is set.
     */
    public static void setupSingleTapAction(Context context, RemoteViews views, int appWidgetId) {
        Intent musicIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);
        Intent tapIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        tapIntent.putExtra("reconfigure", true);
        if (musicIntent != null) {
            tapIntent.putExtra("single_tap_action", musicIntent);
            tapIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
        } else {
            LogHelper.logStringInt("No music app set for widget ", ", single-tap action skipped", appWidgetId, TAG);
        }
        // CLEAR_TOP reuses an open configure screen instead of stacking a new one.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.music_done, WidgetTapIntents.getActivity(context, appWidgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Refreshes the hint layout of every widget: blurred on a background thread when a position
     * and size are saved, otherwise plain with the controls hidden.
     */
    public static void updateHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MusicSimple.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                // Each widget gets its own named HandlerThread, handed to the task.
                HandlerThread thread = new HandlerThread(MiscUtils.appendInt("MusicSimpleHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper())
                        .post(new BlurRunnable(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 5));
            } else {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.music_simple);
                hideAllControls(views);
                setupSingleTapAction(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
            }
        }
    }

    public static void updateNowPlaying(Context context, RemoteViews views, MediaController controller, WidgetSizeSpec spec, int appWidgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();
        // Both are required; a session missing either shows the idle state.
        if (metadata == null || state == null) {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showNoMusicState(views, context, spec);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Overlong text is cut to 15 (title) or 25 (artist) characters plus "...".
        if (title != null && title.length() > 15) title = title.substring(0, 15) + "...";
        if (artist != null && artist.length() > 25) artist = artist.substring(0, 25) + "...";
        views.setTextViewText(R.id.text_title, title != null && !title.trim().isEmpty() ? title : "No music playing");
        views.setTextViewText(R.id.text_artist, artist != null && !artist.trim().isEmpty() ? artist : "Tap to play");

        // Only STATE_PLAYING shows the pause icon; every other state shows play.
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.ic_pause_s : R.drawable.ic_play_s);

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            int target = spec.padding;
            Bitmap resized = null;
            try {
                // Fits the art inside a target square, keeping its aspect ratio.
                float scale = Math.min((float) target / albumArt.getWidth(), (float) target / albumArt.getHeight());
                resized = Bitmap.createScaledBitmap(albumArt,
                        Math.max(1, Math.round(albumArt.getWidth() * scale)),
                        Math.max(1, Math.round(albumArt.getHeight() * scale)), true);
            } catch (Exception e) {
                Log.e(TAG, "Error resizing bitmap", e);
            }
            if (resized != null && !resized.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, resized);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
        }

        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = state.getPosition();
        // A whole percentage of the last reported position; a missing duration gives 0.
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        views.setImageViewBitmap(R.id.progressBar, MusicSimpleR.createPillBitmap(progress / 100f, spec.margin, spec.spacing, context));
        lastProgress.put(appWidgetId, progress);
        Log.d(TAG, "Updated progress for widget ID " + appWidgetId + ": " + progress);
    }

    /**
     * The idle state: placeholder text, 0% progress, the play icon and the default art.
     */
    public static void showNoMusicState(RemoteViews views, Context context, WidgetSizeSpec spec) {
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        Bitmap circular = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, spec.iconSize, MusicSimpleR.getCardColor(context));
        if (circular != null && !circular.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, circular);
        }
        views.setImageViewBitmap(R.id.progressBar, MusicSimpleR.createPillBitmap(0f, spec.margin, spec.spacing, context));
        views.setImageViewResource(R.id.button_play_pause, R.drawable.ic_play_s);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale3);
    }

    /**
     * With no session, or a stopped one, the chosen music app is opened. A playing session is
     * paused, any other is played. Every widget gets views built for it, as the controls are
     * shared.
     */
    public static void handlePlayPause(Context context, MediaController mediaController, AppWidgetManager appWidgetManager,
                                       int[] appWidgetIds, int appWidgetId, WidgetSizeSpec spec) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        bindControlIntents(context, views);
        applyDimensions(views, spec);
        if (mediaController == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    mediaController.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    mediaController.getTransportControls().play();
                }
                updateNowPlaying(context, views, mediaController, spec, appWidgetId);
            }
        }
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            if (id != appWidgetId) {
                WidgetSizeSpec idSpec = new WidgetSizeSpec(context, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildWidgetViews(id, context);
                bindControlIntents(context, idViews);
                applyDimensions(idViews, idSpec);
                if (mediaController != null && mediaController.getPlaybackState() != null) {
                    updateNowPlaying(context, idViews, mediaController, idSpec, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Opens the music app saved for this widget, at most once in 5 s across all widgets. The
     * cooldown starts only after a successful launch.
     */
    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }
        String savedMusicApp = WidgetUtils.getPrefString("music_app_", appWidgetId,
                context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE), null);
        if (savedMusicApp == null) {
            LogHelper.logStringInt("No music app set for widget ", ", skipping launch", appWidgetId, TAG);
            return;
        }
        Intent musicIntent = context.getPackageManager().getLaunchIntentForPackage(savedMusicApp);
        if (musicIntent == null) {
            Log.w(TAG, "No music app intent available");
            return;
        }
        musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(musicIntent);
            lastLaunchTime = currentTime;
            Log.d(TAG, "Launched music app: " + savedMusicApp);
        } catch (Exception e) {
            Log.e(TAG, "Error launching music app", e);
        }
    }

    /**
     * Foreground service that watches the active media sessions and asks the widget to redraw by
     * broadcast.
     */
    public static class MediaMonitorService extends Service {
        public MediaSessionListener sessionListener;

        @Override
        public void onCreate() {
            super.onCreate();
            String channelId = "music_widget_service";
            // Creating an existing channel again adds no second one.
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);

            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            builder.contentTitle = NotificationBuilder.limitLength("Music Widget");
            builder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = -1;
            // The foreground notification id must be non-zero.
            startForeground(1, builder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The listener is registered once per service instance.
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 7);
                try {
                    sessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    // The listener reports changes only, so a session already playing is
                    // reported once now.
                    notifyIfSessionActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            if (sessionListener != null) {
                try {
                    ((MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE))
                            .removeOnActiveSessionsChangedListener(sessionListener);
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Also removes the foreground notification.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        public final void notifyIfSessionActive() {
            MediaSessionManager sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = sessionManager.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSimple.class);
                updateIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(updateIntent);
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }
    }
}
