/*
 * Drives a home-screen media widget that reads the active media session and renders title, artist,
 * album art, a progress bar and ring, and transport and volume buttons into RemoteViews.
 * getActiveController only reaches the session when this app is an enabled notification listener.
 * Standard widget broadcasts and the widget's own button broadcasts arrive in onReceive, and
 * updates go through scheduleUpdate, which debounces them onto the main-thread handler as a
 * WidgetUpdateRunnable. updateWidgets builds each widget with buildLayout, applySizes and
 * bindControlIntents, starts MediaMonitorService, and keeps a MusicProgressTask thread and a
 * media-controller callback per widget in static maps. MediaMonitorService sends
 * ACTION_MEDIA_UPDATE back here when sessions exist, and the shared lock object serializes the
 * thread, callback and pending-update bookkeeping.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import java.util.stream.IntStream;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CommonUtils;
import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.NotificationBuilder;
import unnamed.MusicProgressTask;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetSizeSpec;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * Handles both the standard widget broadcasts and its own button actions. All per-widget state
 * lives in static fields, so it is shared by every receiver instance the system creates to deliver
 * a broadcast.
 */
public class MusicDiskR extends AppWidgetProvider {

    /**
     * Bound to the main looper, so debounced updates posted by scheduleUpdate run on the main
     * thread. removeCallbacks on this handler is what cancels a queued update.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Broadcast actions carried by the button PendingIntents from bindControlIntents and handled
     * in onReceive. ACTION_MEDIA_UPDATE is the exception: MediaMonitorService.broadcastMediaUpdate
     * sends it.
     */
    public static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    public static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    public static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    public static final String ACTION_VOLUME_UP = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP";
    public static final String ACTION_VOLUME_DOWN = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN";
    private static final String TAG = "MusicDiskNewTest";
    /**
     * Time of the last successful music-app launch, in epoch milliseconds. launchMusicApp refuses
     * to launch again within 5000 ms of it. Zero means no launch yet, so the first check always
     * passes.
     */
    public static long lastLaunchTime = 0;
    /**
     * Progress thread for each widget id. The weak reference lets a finished thread be collected
     * while its entry remains. updateWidgets interrupts the live thread before starting a
     * replacement.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    /**
     * Callback currently registered for each widget id, so the next updateWidgets call can
     * unregister it before registering a new one.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    /**
     * Keeps the controller each stored callback was registered on, so it is unregistered there.
     */
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Last progress percentage drawn for each widget. updateMediaInfo records it, and
     * updateProgress compares against it to skip redrawing the ring when the value has not moved.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    /**
     * Single monitor for the static maps and the pending-update fields. onReceive holds it for a
     * whole action. Java monitors are reentrant, so scheduleUpdate can take it again when called
     * from inside onReceive.
     */
    public static final Object lock = new Object();
    /**
     * Becomes true as soon as an update is queued. It is volatile so a write on one thread is seen
     * by reads on others. While it is true, non-forced scheduleUpdate calls are dropped.
     */
    public static volatile boolean updatePending = false;
    /**
     * The runnable currently queued on mainHandler, kept so a later request can cancel it and
     * merge in its widget ids.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    /**
     * Reads the secure setting that lists enabled notification listener components as one string.
     * The check is a substring match on this app's package name, and a missing setting (null)
     * counts as not granted.
     */
    public static boolean isPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(
                context.getContentResolver(), "enabled_notification_listeners");
        boolean isGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + isGranted + ", enabledListeners: " + enabledListeners);
        return isGranted;
    }

    /**
     * Returns the first active media session visible through the NotificationListener component.
     * It returns null when permission is missing, the session service is unavailable, no session
     * is active, or the system throws SecurityException. Callers treat null as no music playing.
     */
    public static MediaController getActiveController(Context context) {
        if (!isPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                // getActiveSessions needs the given notification listener component to be enabled.
                // The permission check above covers the usual case, and the catch still handles a
                // permission revoked in between.
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d(TAG, "Active media controller found");
                    return controllers.get(0);
                }
                Log.d(TAG, "No active media controllers found");
            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media controller", e);
            }
        } else {
            Log.w(TAG, "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * Sets every sized view from one WidgetSizeSpec, in dp, with most sizes scaled from the spec's
     * padding. For example, padding 20 gives album art 90, progress bar 124, side buttons 60 and
     * play/pause 104. A margin of 2 gives 38 dp margins on the four side buttons. It adjusts views
     * of the layout that buildLayout created.
     */
    public static void applySizes(RemoteViews rv, WidgetSizeSpec size) {
        final int spacing = size.spacing;
        final int iconSize = size.iconSize;
        final int margin = size.margin;
        final int minSide = size.minSide;
        final int basePadding = size.padding;


        float mainMinSide = minSide;

        // A positive spacing fixes the height of music_done in dp. Zero or a negative value falls
        // back to MATCH_PARENT, passed with the pixel unit because it is a layout constant, not a
        // size.
        if (spacing > 0) {
            rv.setViewLayoutHeight(R.id.music_done, spacing, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            rv.setViewLayoutHeight(R.id.music_done, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // Both main_thread views are made square, with the spec's minSide as their side.
        rv.setViewLayoutWidth(R.id.main_thread2, mainMinSide, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.main_thread2, mainMinSide, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.main_thread, mainMinSide, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.main_thread, mainMinSide, TypedValue.COMPLEX_UNIT_DIP);


        float albumArtSize = basePadding * 4.5f;
        rv.setViewLayoutWidth(R.id.album_art, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.album_art, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.album_art_parent, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.album_art_parent, albumArtSize, TypedValue.COMPLEX_UNIT_DIP);


        // The bar scales with padding, while the ring's image view takes iconSize, the same size
        // the ring bitmap is drawn at in updateMediaInfo.
        float progressBarSize = basePadding * 6.2f;
        rv.setViewLayoutWidth(R.id.progress_bar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.progress_bar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.circularProgressImageView, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.circularProgressImageView, iconSize, TypedValue.COMPLEX_UNIT_DIP);


        float buttonPadding = basePadding * 3f;
        rv.setViewLayoutHeight(R.id.button_previous, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_previous, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        // All four side buttons get the same margin, 19 times the spec's margin, each on one side:
        // end for previous, top for volume up, bottom for volume down and start for next.
        rv.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, margin * 19f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.volueme_up, RemoteViews.MARGIN_TOP, margin * 19f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.volueme_down, RemoteViews.MARGIN_BOTTOM, margin * 19f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, margin * 19f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.button_next, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_next, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.volueme_up, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.volueme_up, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.volueme_down, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.volueme_down, buttonPadding, TypedValue.COMPLEX_UNIT_DIP);


        float playPausePadding = basePadding * 5.2f;
        rv.setViewLayoutHeight(R.id.button_play_pause, playPausePadding, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_play_pause, playPausePadding, TypedValue.COMPLEX_UNIT_DIP);
    }


    /**
     * Creates the base RemoteViews for one widget. Without the stored license flag it returns the
     * unlicensed layout, whose tap opens LicenseGate's recovery intent. Otherwise it tints icons,
     * paints the saved blurred wallpaper as the background and binds the tap action. The caller
     * fills in text, art and buttons later.
     */
    public static RemoteViews buildLayout(int widgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("MusicDiskR", false);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);
        // The license check comes first, so an unlicensed widget gets no tint, background or tap
        // binding from this method.
        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + widgetId);
            return unlicensedViews;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_disk_r);
        if (usesMaterialYou) {rv = new RemoteViews(context.getPackageName(), R.layout.music_disk_r);}
        BlurConfig userConfig = BlurConfig.load(context);
        // Both main_thread views get the plain tint, and play/pause gets a version that may be
        // darkened below.
        int iconTintColor = userConfig.getIconTintColor();
        rv.setInt(R.id.main_thread2,           "setColorFilter", iconTintColor);
        rv.setInt(R.id.main_thread,           "setColorFilter", iconTintColor);
        int albumTint  = userConfig.iconTintAlpha;
        // Darkening applies only to a non-zero tint whose tint alpha is above 60. A tint of 0 is
        // passed on unchanged.
        if (iconTintColor != 0 && albumTint > 60) {
            // Darken the play/pause tint to 40% of each colour channel
            iconTintColor = WidgetUtils.scaleArgb(Color.blue(iconTintColor), 0.4f, Color.alpha(iconTintColor), Math.round(Color.red(iconTintColor)   * 0.4f),
                    Math.round(Color.green(iconTintColor) * 0.4f));

        }
        rv.setInt(R.id.button_play_pause,      "setColorFilter", iconTintColor);
        // Null when no blurred wallpaper has been saved for this widget id. In that case the
        // background image stays as the layout defines it.
        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (background == null) {
            WidgetHelpers.logForWidget(widgetId, "No saved blur for widget ", TAG);
        } else {
            BlurConfig config = BlurConfig.load(context);
            int overlayColor = config.getDarkLightColor();
            if (overlayColor != 0) {
                Bitmap.Config cfg   = background.getConfig();
                // Drawing needs a mutable bitmap, so the loaded one is copied, and a bitmap with
                // no known config is copied as ARGB_8888. If the copy returns null, the unmodified
                // bitmap is used.
                Bitmap        mutable = background.copy(cfg != null ? cfg : Bitmap.Config.ARGB_8888, true);
                if (mutable != null) {
                    Canvas canvas = new Canvas(mutable);
                    Paint  paint  = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints the overlay colour only over pixels the background already
                    // covers and keeps the background's alpha, so transparent areas stay
                    // transparent.
                    paint.setXfermode(
                            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    background = mutable;
                }
            }
            rv.setImageViewBitmap(R.id.background_image, background);
            // A non-zero tint colour is added as a colour filter on the image view. Zero leaves
            // the bitmap unfiltered.
            int mainColor = config.getTintColor();
            if (mainColor != 0)
                rv.setInt(R.id.background_image, "setColorFilter", mainColor);
        }
        // The mobile-data hint belongs to the hideMusicControls state, so a normal build hides it.
        rv.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        bindTapIntent(context, rv, widgetId);

        return rv;
    }

    /**
     * Binds the five buttons to broadcasts back to this receiver, in the order play/pause, next,
     * previous, volume up, volume down. Each PendingIntent has its own request code from 0 to 4.
     * FLAG_UPDATE_CURRENT refreshes a matching intent in place, so repeated calls reuse the same
     * five intents. The order matters, because each action is set on the intent returned from
     * binding the previous button.
     */
    public static void bindControlIntents(Context context, RemoteViews rv) {
        // Each helper call binds one button and returns a fresh intent that carries the next button's action
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0,
                CommonUtils.createActionIntent(context, MusicDiskR.class, ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent nextActionIntent = WidgetHelper.setClickIntent(rv, R.id.button_play_pause, playPauseIntent, context, MusicDiskR.class);
        nextActionIntent.setAction(ACTION_NEXT);

        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 1,
                nextActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent previousActionIntent = WidgetHelper.setClickIntent(rv, R.id.button_next, nextIntent, context, MusicDiskR.class);
        previousActionIntent.setAction(ACTION_PREVIOUS);

        PendingIntent previousIntent = PendingIntent.getBroadcast(context, 2,
                previousActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent volumeUpActionIntent = WidgetHelper.setClickIntent(rv, R.id.button_previous, previousIntent, context, MusicDiskR.class);
        volumeUpActionIntent.setAction(ACTION_VOLUME_UP);

        PendingIntent volumeUpIntent = PendingIntent.getBroadcast(context, 3,
                volumeUpActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent volumeDownActionIntent = WidgetHelper.setClickIntent(rv, R.id.volueme_up, volumeUpIntent, context, MusicDiskR.class);
        volumeDownActionIntent.setAction(ACTION_VOLUME_DOWN);
        PendingIntent volumeDownIntent = PendingIntent.getBroadcast(context, 4,
                volumeDownActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The last intent in the chain is bound directly, since there is no further button that
        // needs an intent.
        rv.setOnClickPendingIntent(R.id.volueme_down, volumeDownIntent);

        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * Puts the views into the hint state. It hides the main_thread images, the controls whose ids
     * end in 2 and the permission prompt, and shows the mobile-data hint text. showMobileDataHint
     * calls it when a widget has no saved position.
     */
    public static void hideMusicControls(RemoteViews rv) {
        rv.setViewVisibility(R.id.main_thread2, View.GONE);
        rv.setViewVisibility(R.id.main_thread, View.GONE);
        rv.setViewVisibility(R.id.button_play_pause2, View.GONE);
        rv.setViewVisibility(R.id.button_previous2, View.GONE);
        rv.setViewVisibility(R.id.button_next2, View.GONE);
        rv.setViewVisibility(R.id.volueme_up2, View.GONE);
        rv.setViewVisibility(R.id.volueme_down2, View.GONE);
        rv.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

    }

    /**
     * Makes a tap on music_done open WidgetConfigureActivity for this widget in reconfigure mode.
     * When a music app is set, its intent and label are added as extras. Otherwise only the
     * reconfigure request is sent and the skip is logged.
     */
    public static void bindTapIntent(Context context, RemoteViews rv, int id) {
        Intent libTap    = MusicIntentHelp.getMusicIntent(context, id);

        Intent cfgIntent = WidgetUtils.createWidgetIntent(id, context, WidgetConfigureActivity.class, "appWidgetId");
        cfgIntent.putExtra("reconfigure", true);
        if (libTap != null) {
            cfgIntent.putExtra("single_tap_action", libTap);
            cfgIntent.putExtra("action_label",  MusicIntentHelp.getMusicActionLabel(libTap));
        } else {
            MiscUtils.logWithId("No music app set for widget ", ", single-tap action skipped", id, TAG);
        }
        // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TOP
        // brings an existing instance of the activity forward instead of stacking another one.
        cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This intent is mutable, unlike the immutable button intents, and it is created through
        // WidgetTapIntents with the widget id.
        PendingIntent pi =
                WidgetTapIntents.getActivity(context, id, cfgIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        rv.setOnClickPendingIntent(R.id.music_done, pi);
    }

    /**
     * Refreshes every placed widget into the hint state. A widget with a saved on-screen position
     * and positive size gets its blurred background rendered by a BlurRunnable on a new
     * HandlerThread named after the widget id. Any other widget gets the plain layout with music
     * controls hidden and its tap action bound, pushed at once.
     */
    public static void showMobileDataHint(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MusicDiskR.class);
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                int left = WidgetConfigureActivity.getSavedX(widgetId, context);
                int top = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                // The application context is passed to the background work so it does not hold on
                // to a short-lived receiver context.
                Context appContext = context.getApplicationContext();
                // Uses geometry saved by WidgetConfigureActivity. A negative coordinate, or a
                // width or height of zero or less, is treated as no saved position. For example, x
                // 0, y 40, width 300, height 150 qualifies, while width 0 does not.
                if (left >= 0 && top >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Render the blurred hint background off the main thread
                    HandlerThread thread = new HandlerThread(CommonUtils.appendId("MusicDiskRHintBlur-", widgetId));
                    // The thread is started before its looper is read, because getLooper waits for
                    // a started thread to create its looper and the handler needs that looper.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new BlurRunnable(appContext, left, top, (int) width, (int) height, widgetId, thread, 1));
                } else {
                    RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.music_disk_r);
                    hideMusicControls(rv);
                    bindTapIntent(appContext, rv, widgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, rv);
                }
            }
        }
    }


    /**
     * Rebuilds each id in full: layout, sizes, then a permission branch, and finally one full
     * update per widget. With permission it shows all music views, binds buttons and starts
     * MediaMonitorService. When a session exists it also fills media info and replaces the
     * widget's progress thread and media callback. Without permission it shows a prompt whose tap
     * starts MainActivity's notification-listener permission intent.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + widgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // The size comes from each widget's own options bundle, so widgets of different sizes
            // are laid out independently.
            WidgetSizeSpec sizeSpec = new WidgetSizeSpec(options, context, widgetId, 0);
            RemoteViews rv = buildLayout(widgetId, context);
            applySizes(rv, sizeSpec);

            boolean hasPermission = isPermissionGranted(context);
            Log.d(TAG, "Permission status for widget ID " + widgetId + ": " + hasPermission);

            if (hasPermission) {
                // Visibility is set on every permitted update, so the result does not depend on
                // the layout's defaults.
                rv.setViewVisibility(R.id.music_done, View.VISIBLE);
                rv.setViewVisibility(R.id.button_previous, View.VISIBLE);
                rv.setViewVisibility(R.id.button_next, View.VISIBLE);
                rv.setViewVisibility(R.id.volueme_up, View.VISIBLE);
                rv.setViewVisibility(R.id.volueme_down, View.VISIBLE);
                rv.setViewVisibility(R.id.button_play_pause, View.VISIBLE);
                rv.setViewVisibility(R.id.text_title, View.VISIBLE);
                rv.setViewVisibility(R.id.text_artist, View.VISIBLE);
                rv.setViewVisibility(R.id.album_art, View.VISIBLE);
                rv.setViewVisibility(R.id.album_art_parent, View.VISIBLE);
                rv.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                rv.setViewVisibility(R.id.circularProgressImageView, View.VISIBLE);
                rv.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + widgetId);

                bindControlIntents(context, rv);

                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // Requested on every permitted update for each widget. Repeated starts of a
                // running service reach its onStartCommand, which adds its session listener only
                // once.
                SafeService.startForeground(context, serviceIntent);
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController controller = getActiveController(context);
                if (controller != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, rv, controller, sizeSpec, widgetId);

                    // Under the lock, the widget's previous progress thread is interrupted if it
                    // is still alive, and its entry is removed before a new thread starts.
                    synchronized (lock) {
                        WeakReference<Thread> oldThreadRef = widgetThreads.get(widgetId);
                        if (oldThreadRef != null) {
                            Thread oldThread = oldThreadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            widgetThreads.remove(widgetId);
                        }
                    }
                    // The new thread gets this provider, the controller and the widget id. Its
                    // reference is stored after start, outside the lock.
                    Thread newThread = new Thread(new MusicProgressTask(this, widgetId, controller, appWidgetManager, context, 1));
                    newThread.start();
                    widgetThreads.put(widgetId, new WeakReference<>(newThread));

                    // Unregisters the previous callback from the controller it was registered on.
                    // That controller can differ from the current one when the active session has
                    // changed.
                    MediaController.Callback oldCallback = sessionCallbacks.get(widgetId);
                    MediaController oldController = callbackControllers.get(widgetId);
                    if (oldCallback != null && oldController != null) {
                        oldController.unregisterCallback(oldCallback);
                    }
                    // The new callback receives all ids of this update, but it is stored under the
                    // current widget id only, one per widget.
                    MediaController.Callback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 1);
                    controller.registerCallback(callback);
                    sessionCallbacks.put(widgetId, callback);
                    callbackControllers.put(widgetId, controller);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    // A permitted widget with no active session shows the idle state instead of
                    // media info.
                    showNoMusic(rv, context, sizeSpec);
                }
            } else {
                rv.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + widgetId);

                String mapping = "NOTIFICATION_LISTENER";
                Intent permissionIntent = MainActivity.createPermissionIntent(context, MusicDiskR.class.getName(), mapping);
                // Using widgetId as the request code keeps each widget's permission PendingIntent
                // distinct.
                rv.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        PendingIntent.getActivity(context, widgetId, permissionIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + widgetId);
            }

            // The full update replaces everything the widget showed with this RemoteViews.
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, rv);
            Log.d(TAG, "Updated widget ID: " + widgetId);
        }
    }

    /**
     * Fills title, artist, play/pause icon, album art, progress bar and progress ring from the
     * controller, and records the progress for updateProgress. Both metadata and playback state
     * must be present. If either is null, the idle state from showNoMusic is shown instead.
     */
    public static void updateMediaInfo(Context context, RemoteViews rv, MediaController controller, WidgetSizeSpec sizeSpec, int id) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState playbackState = controller.getPlaybackState();
        if (metadata != null && playbackState != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            rv.setTextViewText(R.id.text_title, title != null ? title : "Unknown Title");
            rv.setTextViewText(R.id.text_artist, artist != null ? artist : "Unknown Artist");
            Log.d(TAG, "Updated title: " + (title != null ? title : "Unknown Title") + ", artist: " + (artist != null ? artist : "Unknown Artist"));

            // Only STATE_PLAYING shows the pause icon. Paused, buffering, stopped and every other
            // state show play.
            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
            rv.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause_9 : R.drawable.play_10);
            Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                // Art is scaled to fit inside a square of side minSide with its aspect ratio kept.
                // For example, a 500x400 image with minSide 100 gives scale min(0.2, 0.25) = 0.2,
                // so the result is 100x80.
                int imageSize = sizeSpec.minSide;
                Bitmap resizedAlbumArt = null;
                try {
                    int width = albumArt.getWidth();
                    int height = albumArt.getHeight();
                    float scale = Math.min((float) imageSize / width, (float) imageSize / height);
                    int scaledWidth = Math.round(width * scale);
                    int scaledHeight = Math.round(height * scale);
                    resizedAlbumArt = Bitmap.createScaledBitmap(albumArt, scaledWidth, scaledHeight, true);
                } catch (Exception e) {
                    Log.e(TAG, "Error resizing bitmap", e);
                }
                if (resizedAlbumArt != null && !resizedAlbumArt.isRecycled()) {
                    rv.setImageViewBitmap(R.id.album_art, resizedAlbumArt);
                }
            } else {
                rv.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);

            }

            int bgColor = getBackgroundColor(context);
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long position = playbackState.getPosition();
            // Computes an integer percentage in long arithmetic, multiplying by 100 before
            // dividing so precision is kept. Position 60000 of duration 240000 gives 6000000 /
            // 240000 = 25. A missing or zero duration gives 0.
            int progress = duration > 0 ? (int) (100L * position / duration) : 0;
            rv.setProgressBar(R.id.progress_bar, 100, progress, false);

            // The ring is drawn as a bitmap at the spec's icon size in the theme's background
            // colour. It is set only if the creator returned a bitmap that has not been recycled.
            Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                    context, progress, sizeSpec.iconSize, bgColor);
            if (progressBitmap != null && !progressBitmap.isRecycled()) {
                rv.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
            }

            // Stored every time, so the next updateProgress compares against what was just drawn.
            progressByWidget.put(id, progress);
            Log.d(TAG, "Updated progress for widget ID " + id + ": " + progress);
        } else {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            showNoMusic(rv, context, sizeSpec);
        }
    }

    /**
     * Light update for each tick. It builds new views holding only the elapsed/total text and,
     * when the percentage has moved, the bar and ring. It sends them through
     * WidgetCaptureUpdates.partial rather than a full update.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int widgetId, int progress, long position, long duration, WidgetSizeSpec sizeSpec) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_disk_r);
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false)) {
            rv = new RemoteViews(context.getPackageName(), R.layout.music_disk_r);
        }
        // Converts milliseconds to m:ss. Position 125000 becomes 125 s, shown as 2:05. Minutes are
        // not capped, so 3725000 shows as 62:05.
        long positionSeconds = position / 1000L;
        String positionText = String.format("%d:%02d", positionSeconds / 60L, positionSeconds % 60L);
        long durationSeconds = duration / 1000L;
        rv.setTextViewText(R.id.text_duration, positionText + " / " + String.format("%d:%02d", durationSeconds / 60L, durationSeconds % 60L));

        // Only redraw the progress ring when the percentage actually changed
        Integer lastProgress = progressByWidget.getOrDefault(widgetId, -1);
        // The first tick for a widget with no stored value always redraws, since the default -1
        // differs from any non-negative percentage.
        if (progress != lastProgress.intValue() && Math.abs(progress - lastProgress.intValue()) >= 1) {
            progressByWidget.put(widgetId, progress);
            rv.setProgressBar(R.id.progress_bar, 100, progress, false);
            int bgColor = getBackgroundColor(context);
            Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, progress,
                    sizeSpec.iconSize, bgColor);
            if (progressBitmap != null && !progressBitmap.isRecycled()) {
                rv.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
            }
        }
        WidgetCaptureUpdates.partial(appWidgetManager, widgetId, rv);
    }


    /**
     * Handles a play/pause tap. No controller, or a stopped session, launches the chosen music
     * app. A playing session is paused, and any other state is played. The acting widget's views
     * are then refreshed from the controller, and every other widget is rebuilt at its own size. A
     * null playback state skips the media refresh.
     */
    public static void handlePlayPause(Context context, MediaController controller, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, WidgetSizeSpec sizeSpec) {
        RemoteViews rv = buildLayout(widgetId, context);
        bindControlIntents(context, rv);
        applySizes(rv, sizeSpec);

        if (controller == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(widgetId, context);
        } else {
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(widgetId, context);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    controller.getTransportControls().play();
                }
                // Metadata and state are read right after the command is sent, so the icon shows
                // whatever state the controller reports at that moment.
                updateMediaInfo(context, rv, controller, sizeSpec, widgetId);
            }
        }

        // Each widget id gets views built for that id.
        boolean withMedia = controller != null && controller.getPlaybackState() != null;
        for (int id : appWidgetIds) {
            WidgetCaptureUpdates.update(appWidgetManager, id, id == widgetId ? rv : buildMediaViews(context, appWidgetManager, controller, id, withMedia));
        }
    }

    /**
     * Rebuilds one widget at its own options-based size and adds media info only when withMedia is
     * true. Both callers pass true only when the controller is non-null.
     */
    private static RemoteViews buildMediaViews(Context context, AppWidgetManager appWidgetManager, MediaController controller, int id, boolean withMedia) {
        WidgetSizeSpec spec = new WidgetSizeSpec(appWidgetManager.getAppWidgetOptions(id), context, id, 0);
        RemoteViews rv = buildLayout(id, context);
        bindControlIntents(context, rv);
        applySizes(rv, spec);
        if (withMedia) {
            updateMediaInfo(context, rv, controller, spec, id);
        }
        return rv;
    }

    /**
     * Picks one of four colour resources from two settings: the material_you preference and
     * whether the current configuration is in night mode. For example, material_you on in dark
     * mode gives bg_color_2_dark_you.
     */
    public static int getBackgroundColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean materialYou = prefs.getBoolean("material_you", false);
        boolean isDarkTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        if (materialYou) {
            if (isDarkTheme) {
                return context.getColor(R.color.bg_color_2_dark_you);
            } else {
                return context.getColor(R.color.bg_color_2_light_you);
            }
        } else {
            if (isDarkTheme) {
                return context.getColor(R.color.bg_color_2_dark);
            } else {
                return context.getColor(R.color.bg_color_2_light);
            }
        }
    }

    /**
     * Idle state: the title says no music is playing, the artist is empty, the bar and ring are at
     * 0, and the play icon and default art are shown. Views not listed here are left as the caller
     * set them.
     */
    public static void showNoMusic(RemoteViews rv, Context context, WidgetSizeSpec sizeSpec) {
        rv.setTextViewText(R.id.text_title, "No music playing");
        rv.setTextViewText(R.id.text_artist, "");
        rv.setProgressBar(R.id.progress_bar, 100, 0, false);

        int bgColor = getBackgroundColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(context, 0, sizeSpec.iconSize, bgColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            rv.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        rv.setImageViewResource(R.id.button_play_pause, R.drawable.play_10);
        rv.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);
    }

    /**
     * Starts the music app chosen for this widget, at most once per 5000 ms across all widgets,
     * because the timestamp is static. For example, a launch at 10000 ms blocks calls up to 14999
     * ms, and a call at 15000 ms passes.
     */
    public static void launchMusicApp(int widgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        // The package name is read from the music_widget_prefs file using the "music_app_" prefix
        // and the widget id. Null means no app was chosen.
        String packageName = WidgetUtils.getPrefString("music_app_", widgetId,
                context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE), null);
        if (packageName == null) {
            MiscUtils.logWithId("No music app set for widget ", ", skipping launch", widgetId, TAG);
            return;
        }

        // Null when the package is not installed or has no launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
                // The cooldown starts only after a successful start, so a failed launch can be
                // retried at once.
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + packageName);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Debounces widget updates. A non-forced request posts the update with a 500 ms delay, and
     * while updatePending is set, further non-forced requests are dropped. A forced request
     * cancels any posted runnable and posts a new one at once that keeps its ids too, so at most
     * one pendingUpdate is queued on mainHandler.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean force) {
        synchronized (lock) {
            if (!updatePending || force) {
                if (pendingUpdate != null) {
                    mainHandler.removeCallbacks(pendingUpdate);
                    // Merges the cancelled runnable's ids with the new ones without duplicates, so
                    // cancelling never drops a widget. For example, pending [1, 2] plus new [2, 3]
                    // gives [1, 2, 3].
                    appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
                }
                pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 3);
                updatePending = true;
                if (force) {
                    Log.d(TAG, "Scheduling immediate update");
                    mainHandler.post(pendingUpdate);
                } else {
                    Log.d(TAG, "Scheduling delayed update");
                    mainHandler.postDelayed(pendingUpdate, 500);
                }
            } else {
                Log.d(TAG, "Update already pending, skipping");
            }
        }
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
     * and onAppWidgetOptionsChanged. For the custom actions, each widget id gets views built with
     * its own layout and size.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // An intent without an action has nothing to dispatch, so the method returns after the
        // standard handling.
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }
        Log.d(TAG, "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDiskR.class);
        // The first installed widget is treated as the one the action came from. With no widgets,
        // -1 is used when reading options.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController controller = getActiveController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // One size spec from that first widget sizes the acting widget's views. The other widgets
        // are sized in buildMediaViews.
        WidgetSizeSpec sizeSpec = new WidgetSizeSpec(options, context, appWidgetId, 0);

        // The whole action runs under the lock, so button handling does not interleave with update
        // scheduling or the thread and callback bookkeeping.
        synchronized (lock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, controller, appWidgetManager, appWidgetIds, appWidgetId, sizeSpec);
                    break;

                // Skips the track, refreshes the first widget from the controller at once, and
                // rebuilds the rest with media info. The metadata shown is whatever the controller
                // reports right after the command.
                case ACTION_PREVIOUS: {
                    if (controller != null) {
                        Log.d(TAG, "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        RemoteViews rv = buildLayout(appWidgetIds[0], context);
                        bindControlIntents(context, rv);
                        applySizes(rv, sizeSpec);
                        updateMediaInfo(context, rv, controller, sizeSpec, appWidgetIds[0]);
                        for (int id : appWidgetIds) {
                            WidgetCaptureUpdates.update(appWidgetManager, id, id == appWidgetIds[0] ? rv : buildMediaViews(context, appWidgetManager, controller, id, true));
                        }
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;
                }

                // Same steps as ACTION_PREVIOUS, with skipToNext.
                case ACTION_NEXT: {
                    if (controller != null) {
                        Log.d(TAG, "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        RemoteViews rv = buildLayout(appWidgetIds[0], context);
                        bindControlIntents(context, rv);
                        applySizes(rv, sizeSpec);
                        updateMediaInfo(context, rv, controller, sizeSpec, appWidgetIds[0]);
                        for (int id : appWidgetIds) {
                            WidgetCaptureUpdates.update(appWidgetManager, id, id == appWidgetIds[0] ? rv : buildMediaViews(context, appWidgetManager, controller, id, true));
                        }
                    } else {
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;
                }

                // Adjusts the volume of the stream the system treats as active and plays the
                // feedback sound. The widget is not redrawn.
                case ACTION_VOLUME_UP: {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d(TAG, "Volume increased");
                    } else {
                        Log.w(TAG, "AudioManager is null");
                    }
                    break;
                }

                case ACTION_VOLUME_DOWN: {
                    AudioManager audioManager2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager2 != null) {
                        audioManager2.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d(TAG, "Volume decreased");
                    } else {
                        Log.w(TAG, "AudioManager is null");
                    }
                    break;
                }

                // Session changes reported by MediaMonitorService arrive here and are debounced
                // rather than applied at once.
                case ACTION_MEDIA_UPDATE:
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme-checker service runs, then forces an immediate update, which also
        // merges any ids from a queued delayed update.
        ServiceHelper.startServiceIfNotStarted(context, MusicDiskR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * A resize schedules WidgetConfigureActivity's resize handling for this widget, then forces an
     * immediate rebuild of just this id, plus any ids merged from a queued update.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The standard deletion handling runs first, then WidgetCleanup receives the removed ids.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Foreground service that watches active media sessions. It posts a low-priority notification
     * when created and registers one MediaSessionListener on its first start command. It sends
     * ACTION_MEDIA_UPDATE to the widget when sessions exist. updateWidgets starts it, and it
     * offers no binding.
     */
    public static class MediaMonitorService extends Service {
        public static final int INITIAL_STATE;
        /**
         * Notification id for startForeground, which must be non-zero.
         */
        private static final int SERVICE_ID = 1;
        /**
         * Null until the first successful onStartCommand and again after onDestroy. The null check
         * means registration happens once per service instance.
         */
        public MediaSessionListener sessionListener;

        static {
            INITIAL_STATE = 0;
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Runs before any onStartCommand, so the service is already in the foreground before it
         * does any work. Creating a channel whose id already exists does not make a duplicate, so
         * this can run on every create.
         */
        @Override
        public final void onCreate() {
            super.onCreate();
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            builder.contentTitle = NotificationBuilder.limitLength("Music Widget");
            builder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = Notification.PRIORITY_LOW;
            Notification notification = builder.build();

            startForeground(SERVICE_ID, notification);
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        /**
         * Without the notification-listener permission, registration throws SecurityException. The
         * service then stops and returns START_NOT_STICKY so the system does not recreate it.
         * Otherwise START_STICKY asks for recreation after the process is killed.
         */
        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 3);
                try {
                    mediaSessionManager.addOnActiveSessionsChangedListener(
                            sessionListener, new ComponentName(this, NotificationListener.class));
                    // One update is sent right after registering, since the listener reports only
                    // later changes to the session list.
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
         * Removes the listener before leaving the foreground. A failure there is logged, so the
         * rest of the teardown still runs.
         */
        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true also removes the service's notification.
            stopForeground(true);
            super.onDestroy();
            Log.d(TAG, "MediaMonitorService destroyed");
        }

        /**
         * Sends an explicit broadcast to MusicDiskR only when at least one session is active, so
         * an empty session list leaves the widget untouched. getActiveSessions is called without
         * its own catch, so a SecurityException reaches the caller, as in onStartCommand.
         */
        public final void broadcastMediaUpdate() {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicDiskR.class);
                intent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(intent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d("MusicDiskNewTest", "Active media session found, broadcasting update");
            }
        }
    }
}
