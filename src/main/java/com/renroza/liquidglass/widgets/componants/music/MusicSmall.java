/*
 * Runs a home-screen music widget. For each widget id it builds RemoteViews from preferences and a
 * blur configuration, then fills them with the first active media session's title, artist,
 * artwork, elapsed time and a drawn progress bar. The widget's play/pause, next and previous
 * buttons send broadcasts back to this provider. onReceive handles them under updateLock and
 * rebuilds the views for every widget id. onUpdate and size changes go through scheduleUpdate,
 * which posts a WidgetUpdateRunnable built from this provider to the main looper. performUpdate
 * starts MediaMonitorService, which broadcasts ACTION_MEDIA_UPDATE back here. Static maps keyed by
 * widget id hold each widget's progress thread, registered media callback, that callback's
 * controller and last progress percentage.
 */
package com.renroza.liquidglass.widgets.componants.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.MusicProgressTask;
import unnamed.NotificationBuilder;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetDimensions;
import unnamed.WidgetUtils;

public class MusicSmall extends AppWidgetProvider {
    /**
     * Main-looper handler that scheduleUpdate posts refresh tasks to. Because removeCallbacks is
     * called on this same handler, a queued delayed task can still be cancelled before it runs.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last successful music-app launch. launchMusicApp refuses another launch within
     * 5000 ms of it. It starts at 0, so the first launch always passes the cooldown check.
     */
    public static long lastLaunchTimeMillis = 0;
    /**
     * Progress thread started by performUpdate for each widget id. It is held weakly, so get() may
     * return null once the thread object has been collected. performUpdate interrupts a live entry
     * before starting a replacement.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetUpdateThreads = new ConcurrentHashMap<>();
    /**
     * Callback that performUpdate registered for each widget id. Before a new callback is
     * registered, the previous one is unregistered, so through this map each widget id keeps at
     * most one registered callback.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();
    /**
     * The controller each entry in mediaCallbacks was registered on.
     */
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Last progress percentage that updateMediaInfo computed for each widget id. It is written
     * only when both metadata and playback state were present.
     */
    public static final ConcurrentHashMap<Integer, Integer> widgetProgressMap = new ConcurrentHashMap<>();
    /**
     * Monitor shared by scheduleUpdate, the thread-map check in performUpdate and the whole action
     * switch in onReceive. Java monitors are reentrant, so onReceive can call scheduleUpdate while
     * it already holds this lock.
     */
    public static final Object updateLock = new Object();
    /**
     * In the shown code this is written only under updateLock. Because it is volatile, any thread
     * that reads it without the lock still sees the latest write.
     */
    public static volatile boolean updatePending = false;
    /**
     * Most recent runnable created by scheduleUpdate. It is kept so that a later non-immediate
     * request can remove it from mainHandler before it runs.
     */
    public static WidgetUpdateRunnable pendingUpdateTask = null;

    /**
     * Fallbacks for the widget_icon_color and widget_bg_color preferences that buildWidgetViews
     * reads.
     */
    public static final int defaultIconColor = Color.parseColor("#000000"); // Black
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00"); // Yellow

    /**
     * Makes a tap on music_done open WidgetConfigureActivity with the reconfigure extra set. When
     * the widget has a stored music-app intent, that intent and its label are added as extras.
     */
    public static void bindSingleTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent baseMusicIntent =
                MusicIntentHelp.getMusicIntent(context, appWidgetId);

        Intent configureIntent =
                WidgetUtils.createConfigIntent(appWidgetId,context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);

        // A null intent means no music app is stored for this id. The configure tap is still bound
        // in that case, just without the single_tap_action and action_label extras.
        if (baseMusicIntent != null) {
            configureIntent.putExtra(
                    "single_tap_action",
                    baseMusicIntent
            );
            configureIntent.putExtra("action_label",
                    MusicIntentHelp.getMusicActionLabel(baseMusicIntent));
        } else {
            MiscUtils.logStringInt("No music app set for widget ",", single-tap action skipped",
                    appWidgetId, "MusicSmallNewTest");
        }
        // NEW_TASK lets the activity start from this non-activity context. CLEAR_TOP closes any
        // activities above an existing instance of the target in its task.
        configureIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // UPDATE_CURRENT replaces the extras of an already-existing matching PendingIntent, so a
        // re-bind carries the current music intent and label rather than stale ones.
        int flags =
                PendingIntent.FLAG_MUTABLE |
                        PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent configurePendingIntent =
                WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, flags);
        views.setOnClickPendingIntent(R.id.music_done, configurePendingIntent);
    }

    // Refresh and redraw all clear music widgets
    public static void refreshHintBlurWidgets(Context context) {
        // Each widget of this provider is handled on its own. A widget either gets a hint-only
        // layout at once or gets a background blur job.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(widgetManager, context, MusicSmall.class);
        // A null id array ends the method without touching any widget.
        if (widgetIds == null) return;
        for (final int id : widgetIds) {
            final int wallpaperX = WidgetConfigureActivity.getSavedX(id, context);
            final int wallpaperY = WidgetConfigureActivity.getSavedY(id, context);
            final float widgetW = WidgetConfigureActivity.getSavedWidth(id, context);
            final float widgetH = WidgetConfigureActivity.getSavedHeight(id, context);

            final Context appContext = context.getApplicationContext();
            // A negative saved position or a non-positive saved size means there is no usable
            // saved geometry. Such a widget is drawn with every control hidden and the hint text
            // shown, gets its tap intent, and starts no blur thread.
            if (wallpaperX < 0 || wallpaperY < 0
                    || widgetW <= 0 || widgetH <= 0) {
                RemoteViews clearViews =
                        new RemoteViews(appContext.getPackageName(), R.layout.music_small_you);
                hideAllControls(clearViews);
                bindSingleTapIntent(appContext, clearViews, id);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, clearViews);
                continue;
            }
            String threadName = StringFormatter.formatThreadName("MusicSmallHintBlur-", id);
            // Each widget with geometry gets its own HandlerThread, named after its id. The loop
            // never quits that thread itself; the thread is handed to BlurRunnable together with
            // the widget's geometry and id.
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            final int finalWallpaperX = wallpaperX;
            final int finalWallpaperY = wallpaperY;
            // The cast truncates the saved float size, so for example a width of 150.8 becomes
            // 150.
            final int finalWidgetW = (int) widgetW;
            final int finalWidgetH = (int) widgetH;
            final int finalId = id;
            final HandlerThread finalThread = thread;
            handler.post(new BlurRunnable(appContext,finalWallpaperX,
                    finalWallpaperY,finalWidgetW,
                    finalWidgetH,finalId, finalThread, 9));
        }
    }

    /**
     * Used for the foreground glyphs of the three buttons. A color of 0 or an iconTintAlpha of 60
     * or less returns the color unchanged. Otherwise red and green are scaled by 0.4, so red 200
     * becomes 80 and green 100 becomes 40. Those values are passed to WidgetUtils.dimColor
     * together with blue, the ratio and the alpha.
     */
    public static int dimTintColor(int color, int iconTintAlpha) {
        if (color == 0 || iconTintAlpha <= 60) return color;
        final float ICON_BLEND_RATIO = 0.4f; // blend 40%
        return WidgetUtils.dimColor(Color.blue(color), ICON_BLEND_RATIO, Color.alpha(color),
                Math.round(Color.red(color) * ICON_BLEND_RATIO),
                Math.round(Color.green(color) * ICON_BLEND_RATIO));
    }

    /**
     * Draws a rounded track in the white30 color and then a white rounded fill from the left edge.
     * The fill covers the clamped progress fraction of the width.
     */
    public static Bitmap createProgressBitmap(float progress, int progressBarWidth,
                                               int progressBarHeight, Context context) {


        int backgroundColor = context.getColor(R.color.white30);


        // Non-positive sizes become 1, because Bitmap.createBitmap throws on a zero or negative
        // dimension.
        int width = progressBarWidth > 0 ? progressBarWidth : 1;
        int height = progressBarHeight > 0 ? progressBarHeight : 1;


        // Clamps progress into the range 0 to 1, so for example 1.3 draws as a full bar and -0.2
        // draws as an empty one.
        float clampedProgress = progress < 0 ? 0 : (progress > 1 ? 1 : progress);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        // A radius of half the height makes both ends of the track and of the fill fully round.
        float cornerRadius = height * 0.5f;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);


        // The fill is never narrower than the bar height, so zero progress still shows a round
        // dot. With width 200 and height 10, a progress of 0.02 gives 4, which is raised to 10,
        // while 0.5 gives 100.
        float progressWidth = Math.max(height, width * clampedProgress);
        // Caps the fill when the height exceeds the width. For example, with width 5 and height 10
        // the fill would be 10 wide and is cut back to 5.
        if (progressWidth > width) {
            progressWidth = width;
        }


        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, progressWidth, height), cornerRadius, cornerRadius, paint);

        return bitmap;
    }

    /**
     * enabled_notification_listeners holds the enabled listener component names. The check is a
     * substring match on this package name, so any listed component of this package counts as
     * access. A null setting means no access.
     */
    public static boolean hasNotificationAccess(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
        boolean isEnabled = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicSmallNewTest", "isMusicPermissionGranted: " + isEnabled + ", enabledListeners: " + enabledListeners);
        return isEnabled;
    }

    /**
     * Returns null when notification access is missing, when the session service is unavailable,
     * when there are no active sessions, or when the lookup throws SecurityException. Otherwise it
     * returns the first controller in the list.
     */
    public static MediaController getActiveMediaController(Context context) {
        if (!hasNotificationAccess(context)) {
            Log.w("MusicSmallNewTest", "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            try {
                // The session list is requested on behalf of this app's NotificationListener
                // component. Without that listener enabled, the call throws SecurityException,
                // which is caught below.
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d("MusicSmallNewTest", "Active media controller found");
                    // Only the first entry is used; any other active sessions are ignored by every
                    // caller of this method.
                    return controllers.get(0);
                }
                Log.d("MusicSmallNewTest", "No active media controllers found");
            } catch (SecurityException e) {
                Log.e("MusicSmallNewTest", "Permission denied for media controller", e);
            }
        } else {
            Log.w("MusicSmallNewTest", "MediaSessionManager is null");
        }
        return null;
    }

    /**
     * Binds three broadcasts that target this provider, with request codes 0, 1 and 2. onReceive
     * handles them by their action strings. Each glyph and its background view share one
     * PendingIntent, so a tap on either does the same thing.
     */
    public static void bindButtonIntents(Context context, RemoteViews views) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Play/Pause
        Intent playPauseIntent = StringFormatter.buildActionIntent(context, MusicSmall.class,
                "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        // IMMUTABLE is enough here because these intents need no fill-in. UPDATE_CURRENT keeps a
        // single PendingIntent per request code across rebuilds.
        PendingIntent playPausePendingIntent =
                PendingIntent.getBroadcast(context, 0, playPauseIntent, flags);
        views.setOnClickPendingIntent(R.id.button_play_pause, playPausePendingIntent);
        views.setOnClickPendingIntent(R.id.button_play_pause_bg, playPausePendingIntent);

        // Next
        Intent nextIntent = StringFormatter.buildActionIntent(context, MusicSmall.class,
                "com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPendingIntent =
                PendingIntent.getBroadcast(context, 1, nextIntent, flags);
        views.setOnClickPendingIntent(R.id.button_next, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.button_next_bg, nextPendingIntent);

        // Previous
        Intent previousIntent =
                StringFormatter.buildActionIntent(context,MusicSmall.class,
                        "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS"
                );
        PendingIntent previousPendingIntent =
                PendingIntent.getBroadcast(context, 2, previousIntent, flags);
        views.setOnClickPendingIntent(R.id.button_previous, previousPendingIntent);
        views.setOnClickPendingIntent(R.id.button_previous_bg, previousPendingIntent);

        Log.d("MusicSmallNewTest", "Buttons set up with PendingIntents");
    }

    /**
     * Foreground service that performUpdate starts for every widget id when access is granted. It
     * registers an active-sessions listener once per service instance.
     */
    public static class MediaMonitorService extends Service {
        public static final int INITIAL_STATE = 0;
        /**
         * Stays null until the first onStartCommand. It acts as the guard that keeps repeated
         * start commands from registering the listener again.
         */
        public MediaSessionListener sessionListener;

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this,11);
                try {
                    // broadcastActiveSessionUpdate is called inside this try, so a
                    // SecurityException from its own getActiveSessions call is also caught here.
                    msm.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    broadcastActiveSessionUpdate();
                    Log.d("MusicSmallNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicSmallNewTest", "Permission denied for media session listener", e);
                    // Without permission the service stops itself. START_NOT_STICKY tells the
                    // system not to recreate it after that.
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY asks the system to recreate the service if it is killed. A recreated
            // instance has a null listener field, so it registers again.
            return START_STICKY;
        }

        /**
         * Sends ACTION_MEDIA_UPDATE explicitly to MusicSmall only when at least one session is
         * active. onReceive turns that broadcast into a delayed scheduleUpdate.
         */
        public final void broadcastActiveSessionUpdate() {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = msm.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent updateIntent = new Intent(getApplicationContext(), MusicSmall.class);
                updateIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(updateIntent);
                Log.d("MusicSmallNewTest", "Sent media update broadcast");
                Log.d("MusicSmallNewTest", "Active media session found, broadcasting update");
            }
        }

        @Override
        public final IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, not bound.
            return null;
        }

        @Override
        public final void onCreate() {
            // startForeground runs in onCreate, before any onStartCommand, so the service is
            // already in the foreground from its first start. Creating a channel whose id already
            // exists does not make a second channel.
            super.onCreate();
            String channelId = "music_widget_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Music Widget Service", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Music Widget");
            builder.contentText = NotificationBuilder.limitCharSequenceLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = -1;
            startForeground(1, builder.build());
            Log.d("MusicSmallNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final void onDestroy() {
            // Removes the listener so that session changes no longer reach a destroyed service.
            // Any failure is logged, and the field is cleared either way.
            if (sessionListener != null) {
                MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    msm.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicSmallNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicSmallNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true removes the foreground notification along with the foreground state.
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicSmallNewTest", "MediaMonitorService destroyed");
        }
    }

    /**
     * Sizes every element in dp in proportion to dimens.width, except music_done, which is a
     * square with a side of dimens.minSize. For a width of 160, title text is 11.2, artist text is
     * 10.08, the side glyphs are 28.8 square, the play glyph is 36.8, and the play background is
     * 43.2. Because dp units are used for text sizes, the text scales with the widget rather than
     * with the user's font size. These RemoteViews layout setters exist from API 31.
     */
    public static void applyScaledLayout(RemoteViews views, WidgetDimensions dimens) {
        views.setViewLayoutWidth(R.id.music_done, dimens.minSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.music_done, dimens.minSize, TypedValue.COMPLEX_UNIT_DIP);

        // Text sizes and margins
        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, dimens.width * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_DIP, dimens.width * 0.07f);
        views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_DIP, dimens.width * 0.063f);
        views.setTextViewTextSize(R.id.text_duration, TypedValue.COMPLEX_UNIT_DIP, dimens.width * 0.07f);
        views.setViewLayoutMargin(R.id.text_duration, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.1f, TypedValue.COMPLEX_UNIT_DIP);

        // Button bg
        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, dimens.width * 0.555f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_END, dimens.width * 0.555f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, dimens.width * 0.555f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_START, dimens.width * 0.555f, TypedValue.COMPLEX_UNIT_DIP);


        // previouse, next and play_pause are separate views from the button_ ids. hideAllControls
        // toggles these same ids.
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.105f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.105f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause_bg, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.08f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_previous, dimens.width * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, dimens.width * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, dimens.width * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, dimens.width * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next_bg, dimens.width * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next_bg, dimens.width * 0.275f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous_bg, dimens.width * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous_bg, dimens.width * 0.275f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutWidth(R.id.button_play_pause, dimens.width * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause, dimens.width * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause_bg, dimens.width * 0.27f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause_bg, dimens.width * 0.27f, TypedValue.COMPLEX_UNIT_DIP);

        // Side margins of 0.15 of the width narrow the progress bar symmetrically, and it sits
        // 0.255 of the width above the bottom.
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, dimens.width * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, dimens.width * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, dimens.width * 0.255f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Used for widgets that have no saved geometry. It hides the texts, the progress bar, the
     * button groups and the permission prompt, and leaves only mobile_data_hint_text visible.
     */
    public static void hideAllControls(RemoteViews views){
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
     * Placeholder content for when there is no session or its data is missing. The progress bitmap
     * is drawn at 0, so it shows just the round dot, sized dimens.padding by dimens.maxHeight.
     */
    public static void showNoMusicState(RemoteViews views, Context context, WidgetDimensions dimens) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(0, dimens.padding, dimens.maxHeight, context));
        views.setImageViewResource(R.id.button_play_pause, R.drawable.ic_play_s);
    }

    /**
     * Views are rebuilt from scratch for widgetId and for each other widget id. With no
     * controller, or when playback is stopped, the music app is launched instead, subject to the 5
     * s cooldown. Playing pauses; any other state, such as paused or buffering, plays.
     */
    public static void handlePlayPause(Context context, MediaController controller, AppWidgetManager appWidgetManager,
                                        int[] appWidgetIds, int widgetId, WidgetDimensions dimens) {
        // The tapped widget's views are built before the transport action is sent, so the loop
        // below can push them without rebuilding.
        RemoteViews views = buildWidgetViews(widgetId, context);
        bindButtonIntents(context, views);
        applyScaledLayout(views, dimens);

        if (controller == null) {
            Log.d("MusicSmallNewTest", "No media controller, launching music app");
            launchMusicApp(widgetId, context);
        } else {
            // A null playback state triggers neither a transport action nor updateMediaInfo, so
            // the tapped widget keeps only its layout and bindings.
            PlaybackState state = controller.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicSmallNewTest", "Media stopped, launching music app");
                    launchMusicApp(widgetId, context);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicSmallNewTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicSmallNewTest", "Playing media");
                    controller.getTransportControls().play();
                }
                updateMediaInfo(context, views, controller, dimens, widgetId);
            }
        }
        // The tapped id reuses the views built above. Each other id is rebuilt with its own
        // dimensions and filled only when a playback state exists. If appWidgetIds is empty,
        // nothing is pushed.
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            if (id != widgetId) {
                WidgetDimensions idDimens = new WidgetDimensions(context, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildWidgetViews(id, context);
                bindButtonIntents(context, idViews);
                applyScaledLayout(idViews, idDimens);
                if (controller != null && controller.getPlaybackState() != null) {
                    updateMediaInfo(context, idViews, controller, idDimens, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Blends the overlay onto the base one channel at a time, weighted by the overlay alpha. With
     * an overlay alpha of 51 the weight is 0.2 and the base weight is 0.8, so an overlay red of
     * 100 contributes 20. An alpha of 0 passes a base weight of 1 and an overlay term of 0.
     */
    public static int blendColors(int base, int overlay) {
        float alpha = Color.alpha(overlay) / 255f;
        float inverseAlpha = 1f - alpha;

        // Blend each channel
        int r = WidgetUtils.blendChannel(Color.red(base), inverseAlpha, Color.red(overlay) * alpha);
        int g = WidgetUtils.blendChannel(Color.green(base), inverseAlpha, Color.green(overlay) * alpha);
        int b = WidgetUtils.blendChannel(Color.blue(base), inverseAlpha, Color.blue(overlay) * alpha);

        // Preserve original alpha
        return Color.argb(Color.alpha(base), r, g, b);
    }

    /**
     * Returns a copy whose alpha fades from fully opaque at the top row to transparent at the
     * bottom row, about half opacity at mid-height. It returns null for a recycled input and
     * returns the original if an exception occurs.
     */
    public static Bitmap applyBottomFadeGradient(Bitmap original) {
        try {
            if (original.isRecycled()) return null;

            int width = original.getWidth();
            int height = original.getHeight();

            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            canvas.drawBitmap(original, 0, 0, null);

            Paint maskPaint = new Paint();
            // The gradient runs from transparent at the bottom edge to opaque black at the top.
            // CLAMP holds the end colors outside that range.
            LinearGradient gradient = new LinearGradient(
                    0, height,
                    0, 0,
                    0x00000000,
                    0xFF000000,
                    Shader.TileMode.CLAMP
            );
            maskPaint.setShader(gradient);
            // DST_IN keeps the copied image's pixels and multiplies their alpha by the gradient's
            // alpha. The gradient's own color is never drawn.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawRect(0, 0, width, height, maskPaint);

            return resultBitmap;
        } catch (Exception e) {
            Log.e("MusicSmallNewTest", "Error applying bottom to top gradient transparency", e);
            return original;
        }
    }

    /**
     * Scales uniformly so the image fits inside the target box, which can also enlarge it. For
     * example, 600 by 300 into 150 by 150 gives factors 0.25 and 0.5, takes 0.25, and produces 150
     * by 75. A zero target gives a zero size, which createScaledBitmap rejects, and that case
     * returns null.
     */
    public static Bitmap scaleBitmapToFit(Bitmap source, int targetWidth, int targetHeight) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();

            float scaleWidth = (float) targetWidth / width;
            float scaleHeight = (float) targetHeight / height;
            float scale = Math.min(scaleWidth, scaleHeight);

            int newWidth = Math.round(width * scale);
            int newHeight = Math.round(height * scale);

            return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        } catch (Exception e) {
            Log.e("MusicSmallNewTest", "Error resizing bitmap", e);
            return null;
        }
    }

    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        // For example, with a last launch at 10,000 ms and a current time of 13,000 ms, the 3,000
        // ms gap is under 5000, so the launch is skipped.
        if (currentTime - lastLaunchTimeMillis < 5000) {
            Log.d("MusicSmallNewTest", "Music app launch prevented - cooldown period");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The package name is stored per widget in the music_widget_prefs file. A null value means
        // no app has been chosen for this widget.
        String pkg = WidgetUtils.getIndexedPrefString("music_app_",appWidgetId,prefs,null);
        if (pkg == null) {
            MiscUtils.logStringInt("No music app set for widget ",", skipping launch",
                    appWidgetId,"MusicSmallNewTest");
            return;
        }
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launch = pm.getLaunchIntentForPackage(pkg);
        if (launch != null) {
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // widget provider.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launch);
                // The timestamp is updated only after a successful start, so a failed launch does
                // not begin the cooldown.
                lastLaunchTimeMillis = currentTime;
                Log.d("MusicSmallNewTest", "Launched music app: " + pkg);
            } catch (Exception e) {
                Log.e("MusicSmallNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicSmallNewTest", "No music app intent available");
        }
    }

    public static void updateMediaInfo(Context context, RemoteViews views, MediaController controller,
                                        WidgetDimensions dimens, int widgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState state = controller.getPlaybackState();

        // If either piece is missing, the placeholder is shown and widgetProgressMap keeps its
        // previous value for this id.
        if (metadata == null || state == null) {
            Log.d("MusicSmallNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusicState(views, context, dimens);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Long strings are cut and given an ellipsis. A 20-character title becomes its first 15
        // characters plus "...". Artists are cut at 25 characters.
        if (title != null && title.length() > 15) title = title.substring(0, 15) + "...";
        if (artist != null && artist.length() > 25) artist = artist.substring(0, 25) + "...";
        views.setTextViewText(R.id.text_title, title != null ? title : "No music playing");
        views.setTextViewText(R.id.text_artist, artist != null ? artist : "Tap to play");
        Log.d("MusicSmallNewTest", "Updated title: " + (title != null ? title : "Unknown Title") +
                ", artist: " + (artist != null ? artist : "Unknown Artist"));

        // Any state other than STATE_PLAYING, including paused, buffering or stopped, shows the
        // play icon.
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.ic_pause_s : R.drawable.ic_play_s);
        Log.d("MusicSmallNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        // The artwork is fitted into a square with a side of dimens.minSize.
        int targetSize = dimens.minSize;
        Bitmap finalArt = null;
        // With real artwork, the faded version is used when available and the plain scaled one
        // otherwise. If scaling itself fails, album_art is not set by this call.
        if (albumArt != null) {
            Bitmap scaledArt = scaleBitmapToFit(albumArt, targetSize, targetSize);
            if (scaledArt != null && !scaledArt.isRecycled()) {
                Bitmap gradientApplied = applyBottomFadeGradient(scaledArt);
                if (gradientApplied != null && !gradientApplied.isRecycled()) {
                    views.setImageViewBitmap(R.id.album_art, gradientApplied);
                } else {
                    views.setImageViewBitmap(R.id.album_art, scaledArt);
                }
            }
        } else {
            // Fallback to a default resource bitmap and apply gradient to it too
            try {
                Bitmap defaultArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.rounded_for_all_music);
                if (defaultArt != null) {
                    Bitmap scaledDefault = scaleBitmapToFit(defaultArt, targetSize, targetSize);
                    if (scaledDefault != null) {
                        Bitmap gradientApplied = applyBottomFadeGradient(scaledDefault);
                        finalArt = gradientApplied;
                    }
                }
            } catch (Exception e) {
                Log.e("MusicSmallNewTest", "Error applying gradient to resource bitmap", e);
            }
            // finalArt stays null when decoding or scaling the default resource fails, and null is
            // what gets passed to album_art in that case.
            views.setImageViewBitmap(R.id.album_art, finalArt);
        }

        // The color is chosen from four resources, using the material_you preference and whether
        // the night bit of uiMode is set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useYouLayout = prefs.getBoolean("material_you", false);
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int bgColor = useYouLayout
                ? (isDarkMode ? context.getColor(R.color.bg_color_2_dark_you) : context.getColor(R.color.bg_color_2_light_you))
                : (isDarkMode ? context.getColor(R.color.bg_color_2_dark) : context.getColor(R.color.bg_color_2_light));

        // getLong gives 0 when the duration key is absent. That falls into the zero-duration
        // branch, so progress is 0.
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = state.getPosition();
        // Progress is an integer percentage. For example, a position of 90,000 ms and a duration
        // of 240,000 ms gives 9,000,000 / 240,000, which is 37.
        int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
        // Shows minutes and zero-padded seconds, so 90,000 ms and 240,000 ms render as "1:30 /
        // 4:00". The position is the one stored in the last reported PlaybackState.
        views.setTextViewText(R.id.text_duration,
                String.format("%d:%02d", position / 1000 / 60, (position / 1000) % 60) + " / " +
                        String.format("%d:%02d", duration / 1000 / 60, (duration / 1000) % 60));
        // The integer percentage is turned back into a fraction for drawing, so 37 becomes 0.37.
        views.setImageViewBitmap(R.id.progressBar, createProgressBitmap(progress / 100f, dimens.padding, dimens.maxHeight, context));
        widgetProgressMap.put(widgetId, progress);
        Log.d("MusicSmallNewTest", "Updated progress for widget ID " + widgetId + ": " + progress);
    }

    /**
     * Picks the layout from the boolean preference keyed MusicSmall. When it is false, the
     * recovery layout is used and LicenseGate's intent is bound to it. Both licensed branches
     * inflate music_small_you and differ only in their log line. The tinting that follows is
     * applied to whichever layout was chosen.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int iconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int bgColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);
        boolean isLicensed = prefs.getBoolean("MusicSmall", false);
        boolean useYouLayout = prefs.getBoolean("material_you", false);
        Log.d("MusicSmallNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + useYouLayout);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
            Log.d("MusicSmallNewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
        } else if (useYouLayout) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_small_you);
            WidgetHelpers.logDebugIndexed(appWidgetId,"Using Material You layout for widget ID: "
                    , "MusicSmallNewTest");
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.music_small_you);
            WidgetHelpers.logDebugIndexed(appWidgetId,"Using default layout for widget ID: "
                    , "MusicSmallNewTest");
        }

        // The icon tint is applied unchanged to the progress bar and the button backgrounds. The
        // glyphs get the version from dimTintColor.
        BlurConfig config = BlurConfig.load(context);
        int iconTintColor = config.getIconTintColor();

        // Progress bar + side buttons use iconTintColor directly
        views.setInt(R.id.progressBar, "setColorFilter", iconTintColor);

        views.setInt(R.id.button_previous_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.button_previous, "setColorFilter",
                dimTintColor(iconTintColor,config.iconTintAlpha));

        views.setInt(R.id.button_play_pause_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.button_play_pause, "setColorFilter",
                dimTintColor(iconTintColor,config.iconTintAlpha));

        views.setInt(R.id.button_next_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.button_next, "setColorFilter",
                dimTintColor(iconTintColor,config.iconTintAlpha));

        // Blend with iconTintColor
        int textColorRgb = blendColors(context.getResources().getColor(R.color.white), iconTintColor);
        int secondTextColorRgb = blendColors(context.getResources().getColor(R.color.white65), iconTintColor);
        views.setTextColor(R.id.text_title, textColorRgb);
        views.setTextColor(R.id.text_artist, secondTextColorRgb);
        views.setTextColor(R.id.text_duration, textColorRgb);

        // Only licensed widgets get the saved blur background, the hidden hint and the configure
        // tap. Unlicensed views keep just the recovery tap.
        if (isLicensed) {
            Bitmap saved = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (saved == null) {
                WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget "
                        , "MusicSmallNewTest");
            } else {
                BlurConfig config1 = BlurConfig.load(context);

                int darkLightColor = config1.getDarkLightColor();
                if (darkLightColor != 0) {
                    // getConfig can return null for some bitmaps, so ARGB_8888 is used as the
                    // fallback. The loaded bitmap is copied to a mutable one so it can be drawn
                    // onto.
                    Bitmap.Config cfg = saved.getConfig() != null
                            ? saved.getConfig()
                            : Bitmap.Config.ARGB_8888;
                    Bitmap mutable = saved.copy(cfg, true);
                    if (mutable != null) {
                        Canvas canvas = new Canvas(mutable);
                        Paint tintPaint = WidgetHelpers.createColorPaint(darkLightColor);
                        // SRC_ATOP paints the tint only where the blur already has alpha, so
                        // transparent areas stay transparent. If the copy fails, the untinted
                        // bitmap is used.
                        tintPaint.setXfermode(
                                new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(tintPaint);
                        saved = mutable;
                    }
                }
                views.setImageViewBitmap(R.id.background_image, saved);

                // A nonzero tint color is applied as a color filter on the background view, on top
                // of any tint already painted into the bitmap.
                int tintColorTop = config1.getTintColor();
                if (tintColorTop != 0) {
                    views.setInt(R.id.background_image,
                            "setColorFilter", tintColorTop);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            bindSingleTapIntent(context, views, appWidgetId);
        }
        return views;
    }

    /**
     * Rebuilds each id in turn. With notification access it shows the controls, starts the monitor
     * service and, when a session exists, fills the media data and attaches a progress thread and
     * a callback for that id. Without access it shows only the permission prompt.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicSmallNewTest", "Performing update for widget ID: " + appWidgetId);

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            WidgetDimensions dimens = new WidgetDimensions(context, options);
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            applyScaledLayout(views, dimens);
            boolean permissionGranted = hasNotificationAccess(context);
            Log.d("MusicSmallNewTest", "Permission status for widget ID " + appWidgetId + ": " + permissionGranted);

            if (permissionGranted) {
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
                Log.d("MusicSmallNewTest", "Showing music controls for widget ID: " + appWidgetId);

                bindButtonIntents(context, views);


                // The service is started once per id in the loop. Repeated starts reach
                // onStartCommand, which registers its listener only once per instance.
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                SafeService.startForeground(context, serviceIntent);
                Log.d("MusicSmallNewTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // The same first active controller is used for every id in this call.
                MediaController controller = getActiveMediaController(context);
                if (controller != null) {

                    Log.d("MusicSmallNewTest", "Media controller found, updating media info");
                    updateMediaInfo(context, views, controller, dimens, appWidgetId);

                    // interrupt only signals the old thread. Its map entry is removed whether or
                    // not the thread was still alive.
                    synchronized (updateLock) {
                        WeakReference<Thread> existingThreadRef = widgetUpdateThreads.get(appWidgetId);
                        if (existingThreadRef != null) {
                            Thread threadToInterrupt = existingThreadRef.get();
                            if (threadToInterrupt != null && threadToInterrupt.isAlive()) {
                                threadToInterrupt.interrupt();
                            }
                            widgetUpdateThreads.remove(appWidgetId);
                        }
                    }

                    // The new progress task gets the controller and this id, and the map keeps
                    // only a weak reference to its thread.
                    Thread progressThread = new Thread(new MusicProgressTask(controller, appWidgetId, appWidgetManager, context,7));
                    progressThread.start();
                    widgetUpdateThreads.put(appWidgetId, new WeakReference<>(progressThread));

                    // The callback receives every id from this call. The previous callback is
                    // unregistered from the controller it was recorded with, or from the current
                    // controller if none was recorded. Then both maps point to the new pair.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds,9);
                    MediaController.Callback existingCallback = mediaCallbacks.get(appWidgetId);
                    MediaController existingController = callbackControllers.get(appWidgetId);
                    if (existingCallback != null) {
                        (existingController != null ? existingController : controller).unregisterCallback(existingCallback);
                    }
                    controller.registerCallback(callback);
                    mediaCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, controller);
                } else {
                    Log.d("MusicSmallNewTest", "No media controller found, resetting widget state");
                    showNoMusicState(views, context, dimens);
                }
            } else {
                // Without access, only the prompt is switched on. It opens MainActivity's
                // notification-listener permission flow, and using appWidgetId as the request code
                // gives each widget its own PendingIntent.
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d("MusicSmallNewTest", "Showing permission prompt for widget ID: " + appWidgetId);
                Intent permissionIntent = MainActivity.createPermissionIntent(context, MusicSmall.class.getName(), "NOTIFICATION_LISTENER");
                PendingIntent permissionPendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPendingIntent);
                Log.d("MusicSmallNewTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            // The views are passed on for each id, whichever branch built them.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MusicSmallNewTest", "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * Debounces refreshes onto the main looper. While updatePending is true, non-immediate
     * requests return without scheduling anything. An immediate request posts a new task at once
     * and leaves any queued task in place. A non-immediate request that gets through waits 500 ms.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (updateLock) {
            if (updatePending && !immediate) {
                Log.d("MusicSmallNewTest", "Update already pending, skipping");
                return;
            }

            // A non-immediate request that gets past the pending check cancels the previously
            // queued task before replacing it.
            if (pendingUpdateTask != null && !immediate) {
                mainHandler.removeCallbacks(pendingUpdateTask);
            }

            pendingUpdateTask = new WidgetUpdateRunnable(this,context, appWidgetManager, appWidgetIds,11);
            // The flag is set before posting, so later non-immediate calls are dropped by the
            // first check until something clears it.
            updatePending = true;

            if (immediate) {
                Log.d("MusicSmallNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdateTask);
            } else {
                Log.d("MusicSmallNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdateTask, 500);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup after the
        // platform's own handling.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so that standard widget broadcasts reach onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. Those actions then match no case in the switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (action == null) {
            Log.w("MusicSmallNewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicSmallNewTest", "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmall.class);
        // Play/pause acts on the first widget id only. With no widgets this is -1.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        // The controller and the first widget's dimensions are looked up for every non-null
        // action, even for actions the switch does not handle.
        MediaController controller = getActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetDimensions dimens = new WidgetDimensions(context, options);

        // The whole switch holds updateLock, so two taps cannot rebuild the widgets at the same
        // time. scheduleUpdate takes the same lock again on this thread.
        synchronized (updateLock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    handlePlayPause(context, controller, appWidgetManager, appWidgetIds, appWidgetId, dimens);
                    break;
                // The track is skipped and then every widget is rebuilt at once from the same
                // controller's current metadata and state.
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    if (controller != null) {
                        Log.d("MusicSmallNewTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        // Next and previous rebuild the views for each widget id.
                        for (int id : appWidgetIds) {
                            WidgetDimensions idDimens = new WidgetDimensions(context, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildWidgetViews(id, context);
                            bindButtonIntents(context, views);
                            applyScaledLayout(views, idDimens);
                            updateMediaInfo(context, views, controller, idDimens, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSmallNewTest", "No media controller for next action");
                    }
                    break;
                // Mirrors the next-track case, using skipToPrevious.
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (controller != null) {
                        Log.d("MusicSmallNewTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        for (int id : appWidgetIds) {
                            WidgetDimensions idDimens = new WidgetDimensions(context, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildWidgetViews(id, context);
                            bindButtonIntents(context, views);
                            applyScaledLayout(views, idDimens);
                            updateMediaInfo(context, views, controller, idDimens, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicSmallNewTest", "No media controller for previous action");
                    }
                    break;
                // Media updates use the delayed path, so a burst of these broadcasts collapses
                // into one refresh 500 ms after the first is accepted.
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;

            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Auto-start theme checker
        ServiceHelper.startServiceIfNotStarted(
                context,
                MusicSmall.class,
                ThemeCheckerService.class
        );
        // onUpdate asks for an immediate refresh, after ThemeCheckerService is started through
        // ServiceHelper.
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // Recompute saved width/height from new size and store
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        // Only the resized widget is refreshed, and it is refreshed immediately, after its saved
        // size has been rescheduled.
        scheduleUpdate(
                context,
                appWidgetManager,
                new int[]{appWidgetId},
                true
        );
    }
}
