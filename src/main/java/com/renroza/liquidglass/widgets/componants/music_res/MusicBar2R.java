/*
 * Runs a home-screen music bar widget. It reads the most recently updated media session through
 * the app's notification-listener grant, renders title, artist, album art, the play/pause icon and
 * a themed blurred background into RemoteViews, and turns the widget's button broadcasts into
 * transport commands. onUpdate starts the nested MediaMonitorService, which broadcasts
 * ACTION_MEDIA_UPDATE back to this provider when it sees active sessions. onReceive and the
 * lifecycle callbacks funnel refreshes through scheduleUpdate, which merges widget ids into one
 * WidgetUpdateTask2 on the main-looper handler. Static maps keyed by widget id hold progress
 * threads, registered media callbacks with their controllers, and progress percentages, and
 * onDeleted and onDisabled tear these down.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import unnamed.DeferredBindTask;
import unnamed.MediaMonitorTask;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.NotificationBuilder;
import unnamed.SpeedTestWidgetTask;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetLayoutTask;
import unnamed.WidgetMediaCallback;
import unnamed.WidgetTaskRunnable;
import unnamed.WidgetUpdateTask2;
import unnamed.WidgetUtils;

/**
 * An AppWidgetProvider is a BroadcastReceiver that the system creates afresh for broadcasts, so
 * everything that must outlive one broadcast (handler, debounce state, per-widget maps, receiver)
 * is kept in static fields rather than instance fields.
 */
public class MusicBar2R extends AppWidgetProvider {
    private static final String TAG = "MusicBar2RFixed";
    /**
     * Actions for explicit broadcasts addressed to this class. The play/pause, next and previous
     * actions come from the widget buttons wired in updateWidgets, and the media update action
     * comes from MediaMonitorService.checkActiveSessions. onReceive dispatches on all of these.
     */
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    private static final String ACTION_PERMISSION_CHANGED = "com.demo.ioswidgets.musicwidget.ACTION_PERMISSION_CHANGED";

    /**
     * Shared main-looper handler. It runs the debounced WidgetUpdateTask2, the delayed refreshes
     * after transport commands, the callback registration retries and media callback delivery.
     * Because these all run on one looper, removing and reposting pendingUpdate happens in a fixed
     * order.
     */
    public static final Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Wall-clock millis of the last launch that started without throwing. It is read by
     * launchMusicApp for its 3000 ms cooldown, and the initial 0 lets the first tap through.
     */
    public static long lastLaunchTime = 0;

    // Progress threads, media callbacks and progress per widget
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> progressThreads = new ConcurrentHashMap<>();
    /**
     * Callback currently registered for each widget, written only after registerCallback succeeds.
     * It is read when a newer callback replaces it, and when the widget is deleted or the provider
     * disabled.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    /**
     * Controller that each stored callback was registered on. Unregistering goes to this same
     * controller even if another session has since become the most recent one that
     * findMediaController would return.
     */
    private static final ConcurrentHashMap<Integer, MediaController> sessionControllers = new ConcurrentHashMap<>();
    /**
     * Playback progress in percent, computed in updateWidgets as position * 100 / duration and
     * stored per widget id.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();

    // Debouncing for updates
    public static final Object updateLock = new Object();
    /**
     * Set to true under updateLock by scheduleUpdate. While it is true, non-immediate requests are
     * dropped instead of merged. It is volatile so reads see the latest write.
     */
    public static volatile boolean updatePending = false;
    /**
     * Task currently posted by scheduleUpdate. Its widgetIds are merged into the replacement task
     * before it is removed from the handler.
     */
    public static WidgetUpdateTask2 pendingUpdate = null;

    /**
     * Receiver registered once on the application context in onUpdate and unregistered in
     * onDisabled. Null means it is not registered, so a failed registration resets it to null and
     * the next onUpdate tries again.
     */
    public static CalendarLaunchSpec permissionReceiver;

    private static final int ICON_COLOR = Color.parseColor("#000000");
    private static final int ACTIVE_COLOR = Color.parseColor("#f5ca00");
    
    /**
     * Interrupts the widget's progress thread, waits for it, and removes its map entry. If the
     * weak reference has been cleared or the thread has already finished, only the entry is
     * removed. Callers include updateWidgets and onDeleted, so the join can hold up the calling
     * thread for up to a second.
     */
    public static void stopProgressThread(int widgetId) {
        WeakReference<Thread> threadRef = progressThreads.get(widgetId);
        if (threadRef != null) {
            Thread thread = threadRef.get();
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
                try {
                    // The bounded wait keeps a thread that ignores the interrupt from blocking the
                    // caller indefinitely. After the timeout, the entry is removed anyway.
                    thread.join(1000);
                } catch (InterruptedException e) {
                    // Restores the caller's interrupt flag, which catching InterruptedException
                    // cleared, so code higher up can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            progressThreads.remove(widgetId);
            Log.d(TAG, "Cleaned up progress thread for widget: " + widgetId);
        }
    }

    /**
     * Integer division drops sub-second parts, and minutes are not rolled into hours. For example,
     * 125000 ms gives 125 s, which is 2 min 5 s, shown as "2:05". 3725000 ms gives 62 min 5 s,
     * shown as "62:05".
     */
    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

   

    /**
     * Returns null without the listener grant, with no session service, with no active sessions,
     * or when access is refused. Otherwise it scans the sessions and keeps the one whose
     * PlaybackState has the latest last-position-update time. For example, sessions updated at
     * 5000 and 8000 give the second one.
     */
    public static MediaController findMediaController(Context context) {
        if (!isMusicPermissionGranted(context)) {
            Log.w(TAG, "Permission not granted, cannot access media controller");
            return null;
        }

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);

        if (mediaSessionManager != null) {
            try {
                // getActiveSessions needs the component of a notification listener the user has
                // enabled. The grant is checked first, and a SecurityException is still caught in
                // case access is refused anyway.
                List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));

                if (!controllers.isEmpty()) {
                    // Prioritize the most recent
                    MediaController best = null;
                    // Starting at 0 with a strict greater-than means that sessions with a null
                    // state or an update time of 0 or less never win, and on equal times the
                    // earlier session in the list is kept.
                    long mostRecent = 0;
                    for (MediaController controller : controllers) {
                        PlaybackState playbackState = controller.getPlaybackState();
                        if (playbackState != null && playbackState.getLastPositionUpdateTime() > mostRecent) {
                            mostRecent = playbackState.getLastPositionUpdateTime();
                            best = controller;
                        }
                    }

                    // Reached when no session qualified in the scan. The first session in the list
                    // order returned by getActiveSessions is then used.
                    if (best == null && !controllers.isEmpty()) {
                        best = controllers.get(0); // fallback
                    }

                    Log.d(TAG, "Active media controller found: " + (best != null));
                    return best;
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
     * Started service that keeps a media session listener alive while widgets exist. onCreate puts
     * it in the foreground with a quiet notification, and onStartCommand attaches the listener at
     * most once. If attaching is refused, a MediaMonitorTask is posted 5 s later. onDestroy
     * cancels that retry and detaches the listener.
     */
    public static class MediaMonitorService extends Service {
        public static final int DEFAULT_STATE = 0;
        private static final String CHANNEL_ID = "music_widget_service";
        /**
         * Non-zero id for the foreground notification, since startForeground does not accept an id
         * of 0.
         */
        private static final int NOTIFICATION_ID = 1;
        /**
         * This service's own main-looper handler, used only to post and cancel pendingRetry.
         */
        public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        /**
         * Non-null only while registered with MediaSessionManager. startSessionListener uses it as
         * the guard against adding a second listener.
         */
        public MediaSessionListener sessionListener;
        /**
         * Delayed retry posted after a refused registration. It is kept so that a newer retry can
         * replace it, and so onDestroy can cancel it.
         */
        public MediaMonitorTask pendingRetry;

        /**
         * Binding is not supported, so the service runs only through start requests.
         */
        @Override
        public final android.os.IBinder onBind(android.content.Intent intent) {
            return null;
        }

        /**
         * The channel must exist before a notification that uses its id is posted. startForeground
         * is called here so that the service is in the foreground before any onStartCommand work
         * runs.
         */
        @Override
        public final void onCreate() {
            super.onCreate();
            Log.d(TAG, "MediaMonitorService onCreate");

            // Create notification channel
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW);
            // Low importance with no badge, sound, lights or vibration, so the ongoing
            // notification stays silent.
            channel.setDescription("Monitors music playback for widget updates");
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            android.app.NotificationManager nm = getSystemService(android.app.NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }

            // Create foreground notification

            NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
            builder.contentTitle = NotificationBuilder.limitLength("Music Widget Active");
            builder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = Notification.PRIORITY_LOW;
            builder.category = Notification.CATEGORY_SERVICE;
            // The ongoing-event flag marks the notification as one that the user cannot swipe away
            // while the service runs.
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.showWhen = false;

            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID, notification);
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        /**
         * Every start request goes through startSessionListener, which returns early once a
         * listener exists, so repeated starts from onUpdate do not stack listeners. With
         * START_STICKY the system recreates the service after a kill, and the intent is not used
         * here, so a null redelivery does no harm.
         */
        @Override
        public final int onStartCommand(android.content.Intent intent, int flags, int startId) {
            Log.d(TAG, "MediaMonitorService onStartCommand");
            startSessionListener();
            return START_STICKY;
        }

        /**
         * Without a session service the service stops itself. On a SecurityException, which
         * happens when the notification listener is not enabled, the field is reset so the guard
         * lets the next attempt through, and any earlier retry is cancelled before a new one is
         * posted 5000 ms out.
         */
        public final void startSessionListener() {
            if (sessionListener != null) {
                Log.d(TAG, "Session listener already exists");
                return;
            }

            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (msm == null) {
                Log.e(TAG, "MediaSessionManager is null");
                stopSelf();
                return;
            }

            sessionListener = new MediaSessionListener(this, 0);

            try {
                msm.addOnActiveSessionsChangedListener(sessionListener,
                        new ComponentName(this, NotificationListener.class));
                Log.d(TAG, "Media session listener added successfully");
                // Sessions that are already active are checked once right away, instead of waiting
                // for the next change of the active-session list.
                checkActiveSessions();

            } catch (SecurityException e) {
                Log.e(TAG, "Permission denied for media session listener", e);
                sessionListener = null;
                if (pendingRetry != null) mainHandler.removeCallbacks(pendingRetry);
                pendingRetry = new MediaMonitorTask(this, 1);
                mainHandler.postDelayed(pendingRetry, 5000);

            }
        }

        /**
         * Sends an explicit ACTION_MEDIA_UPDATE to the provider only when at least one session is
         * active. There is no "immediate" extra, so onReceive takes the debounced scheduleUpdate
         * path. The broad catch also covers a refused query and a missing session service.
         */
        public final void checkActiveSessions() {
            try {
                List<MediaController> controllers = ((MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE))
                        .getActiveSessions(new ComponentName(this, NotificationListener.class));

                Log.d(TAG, "Active controllers found: " + controllers.size());

                if (!controllers.isEmpty()) {
                    Intent updateIntent = new Intent(getApplicationContext(), MusicBar2R.class);
                    updateIntent.setAction(ACTION_MEDIA_UPDATE);
                    sendBroadcast(updateIntent);
                    Log.d(TAG, "Sent media update broadcast");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking active sessions", e);
            }
        }

        /**
         * The retry is cancelled first so that a pending MediaMonitorTask cannot run after
         * teardown. The listener is then removed, and stopForeground(true) also takes down the
         * notification.
         */
        @Override
        public final void onDestroy() {
            Log.d(TAG, "MediaMonitorService onDestroy");

            // Clean up pending runnables
            if (pendingRetry != null) {
                mainHandler.removeCallbacks(pendingRetry);
                pendingRetry = null;
            }

            // Remove listener
            if (sessionListener != null) {
                try {
                    MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                    if (msm != null) {
                        msm.removeOnActiveSessionsChangedListener(sessionListener);
                    }
                    Log.d(TAG, "Media session listener removed");
                } catch (Exception e) {
                    Log.e(TAG, "Error removing session listener", e);
                }
                sessionListener = null;
            }

            stopForeground(true);
            super.onDestroy();
        }
    }

    // Helper method to hide all media views when no session
    public static void hideMediaViews(RemoteViews views) {
        // Used by refreshHintWidgets when a widget has no saved position or size. The media views
        // and the permission prompt are hidden and only the hint text is shown, which is the
        // opposite of updateWidgets, where the licensed layout hides the hint.
        views.setViewVisibility(R.id.album_art_parent, View.GONE);
        views.setViewVisibility(R.id.text_title, View.GONE);
        views.setViewVisibility(R.id.text_artist, View.GONE);
        views.setViewVisibility(R.id.button_next_main, View.GONE);
        views.setViewVisibility(R.id.button_play_pause, View.GONE);
        views.setViewVisibility(R.id.button_play_pause_bg, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * The secure setting lists enabled notification listeners as colon-separated component names,
     * for example "pkg/pkg.Listener:other/other.Svc". The grant counts as present when that text
     * contains this app's package name. A null setting means nothing is enabled.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        boolean granted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + granted + ", enabledListeners: " + enabledListeners);
        return granted;
    }

    /**
     * Opens the music app for a widget, with a 3000 ms cooldown. For example, after a launch at t
     * = 10000, a tap at 12500 is ignored and one at 13000 goes through. The app saved for the
     * widget is looked up through WidgetUtils.getWidgetString with the prefix "music_app_". With
     * no saved app, a generic app-music main intent is used.
     */
    public static void launchMusicApp(int widgetId, Context context) {
        // Prevent rapid multiple launches
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 3000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String musicApp = WidgetUtils.getWidgetString("music_app_", widgetId, prefs, null);
        Intent launchIntent;

        if (musicApp != null) {
            PackageManager pm = context.getPackageManager();
            // This returns null when the package is not installed or has no launcher activity. In
            // that case only the log line below runs, and there is no generic fallback.
            launchIntent = pm.getLaunchIntentForPackage(musicApp);
        } else {
            launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        }

        if (launchIntent != null) {
            // NEW_TASK is required because the context here is not an Activity. CLEAR_TOP brings
            // an existing instance of the target activity to the top instead of stacking another
            // one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                context.startActivity(launchIntent);
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicApp);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
                // Fallback
                try {
                    // The fallback goes to the generic music category. Even if it succeeds,
                    // lastLaunchTime is left unchanged, so the cooldown does not apply after it.
                    Intent fallback = new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_APP_MUSIC)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(fallback);
                } catch (Exception ex) {
                    Log.e(TAG, "Error launching fallback music app", ex);
                }
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Fast path for an immediate ACTION_MEDIA_UPDATE. Only the play/pause icon is set, and it is
     * pushed through WidgetCaptureUpdates.partial instead of a full rebuild. The grant and the
     * controller are looked up again for each id, and each widget's errors are caught separately,
     * so one failure does not stop the rest.
     */
    public static void updatePlaybackStateNow(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("Performing immediate update for widgets: "), TAG);

        for (int appWidgetId : appWidgetIds) {
            try {
                if (!isMusicPermissionGranted(context)) {
                    Log.d(TAG, "No permission for immediate update, skipping widget: " + appWidgetId);
                    continue;
                }

                MediaController controller = findMediaController(context);
                if (controller != null) {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_bar2_r);

                    try {
                        PlaybackState playbackState = controller.getPlaybackState();
                        if (playbackState != null) {
                            boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
                            // As in showNoMusic and updateWidgets, the transparent drawable is set
                            // first and then replaced by the state icon within the same
                            // RemoteViews. Paused, buffering and every other non-playing state
                            // show the play icon.
                            views.setImageViewResource(R.id.button_play_pause, R.drawable.btn_transparent);
                            views.setImageViewResource(R.id.button_play_pause,
                                    isPlaying ? R.drawable.pause_6 : R.drawable.play_6);
                            Log.d(TAG, "Updated playback state to: " + (isPlaying ? "Playing" : "Paused"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error updating playback state only", e);
                    }

                    WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
                    Log.d(TAG, "Immediate state updated for widget: " + appWidgetId);
                } else {
                    Log.d(TAG, "No controller available for immediate update, widget: " + appWidgetId);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in immediate update for widget: " + appWidgetId, e);
            }
        }
    }

    /**
     * Resets the texts, album art and play icon to placeholders. Visibility is not changed, so
     * callers make the title and artist views visible themselves. The duration placeholder uses a
     * different layout from formatTime's "m:ss / m:ss".
     */
    public static void showNoMusic(RemoteViews views) {
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to Play");
        views.setTextViewText(R.id.text_duration, "00:00/00:00");
        views.setImageViewResource(R.id.button_play_pause, R.drawable.btn_transparent);
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_5); // Default thumbnail
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play_6);// Play icon
        Log.d(TAG, "Widget state reset to 'No Music Playing'");
    }

    /**
     * A tap on music_done opens WidgetConfigureActivity in reconfigure mode. When a music intent
     * exists for the widget, it is passed along as "single_tap_action" together with its label.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a changed
     * music app takes effect on the next bind.
     */
    public static void bindConfigureIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent musicIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);

        Intent intent =  WidgetUtils.createWidgetIntent(appWidgetId,
                context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);

        if (musicIntent != null) {
            intent.putExtra("single_tap_action", musicIntent);
            intent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(musicIntent));
        } else {
            Log.d(TAG, "No music app set for widget " + appWidgetId + ", single-tap action skipped");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.music_done, pendingIntent);

    }


    /**
     * For each widget of this provider, it reads the saved screen position and size. Any negative
     * coordinate or non-positive size, for example x = -1 or a width of 0, takes the hint path:
     * media hidden, the configure tap bound, and a full update. Otherwise a WidgetHintUpdater4
     * runs on a new HandlerThread.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBar2R.class);
        if (widgetIds == null) return;

        for (int appWidgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();

            if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.music_bar2_r);
                hideMediaViews(views);
                bindConfigureIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                continue;
            }

            // One HandlerThread is created per widget and started before its looper is used. The
            // thread is handed to WidgetHintUpdater4 along with the saved geometry. Sizes are
            // truncated to whole dp, so 72.9 becomes 72.
            HandlerThread bt = new HandlerThread("MusicBar2RHintBlur-" + appWidgetId);
            bt.start();
            new android.os.Handler(bt.getLooper()).post(
                    new WidgetHintUpdater4(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, bt, 28));
        }
    }

    // Helper to blend colour
    public static int blendColor(int base, int overlay) {
        // The overlay's alpha sets the weights. WidgetUtils.blendChannel receives each base
        // channel, the weight 1 - alpha and the overlay channel pre-multiplied by alpha, so an
        // overlay alpha of 0 gives weights of 1 and 0, and 255 gives 0 and the full overlay. The
        // result keeps the base's alpha, not the overlay's.
        float alpha = Color.alpha(overlay) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(base), (1f - alpha), alpha * Color.red(overlay));
        int g = WidgetUtils.blendChannel(Color.green(base), (1f - alpha), alpha * Color.green(overlay));
        int b = WidgetUtils.blendChannel(Color.blue(base), (1f - alpha), alpha * Color.blue(overlay));
        return Color.argb(Color.alpha(base), r, g, b);
    }

    // Helper method to truncate long titles/artists
    public static String truncateTitle(String text) {
        // Splits on runs of whitespace. More than 14 words keeps the first 14, joined by single
        // spaces, followed by "...", so a 20-word title loses 6 words. Texts of 14 words or fewer
        // come back unchanged, spacing included. A single very long word is never shortened.
        // Callers check for null before calling.
        String[] words = text.split("\\s+");
        if (words.length > 14) {
            return WidgetHelper.concatBuilderStrings(
                    new StringBuilder(), String.join(" ", Arrays.copyOfRange(words, 0, 14)),
                    "..."
            );
        }
        return text;
    }

    /**
     * Applies the command to the session that findMediaController picks. Stopped or none launches
     * the music app, playing pauses, and any other state, such as paused or buffering, plays. The
     * id passed to launchMusicApp is appWidgetIds[0], which onReceive guarantees exists.
     */
    public final void handlePlayPause(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "Handling play/pause action");
        MediaController controller = findMediaController(context);

        if (controller != null) {
            PlaybackState playbackState = controller.getPlaybackState();
            if (playbackState != null) {
                int state = playbackState.getState();
                WidgetHelpers.logDebugIndexed(
                        state,
                        "Current playback state: ",
                        TAG);

                if (state == PlaybackState.STATE_STOPPED || state == PlaybackState.STATE_NONE) {
                    Log.d(TAG, "Media stopped/none, launching music app");
                    launchMusicApp(appWidgetIds[0], context);
                } else if (state == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    controller.getTransportControls().play();
                }

                // Immediate visual feedback
                mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 2), 50);
                mainHandler.postDelayed(new WidgetUpdateTask2(this, context, appWidgetManager, appWidgetIds, 3), 200);
            } else {
                Log.d(TAG, "Playback state is null, launching music app");
                launchMusicApp(appWidgetIds[0], context);
            }
        } else {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(appWidgetIds[0], context);
        }
    }

    /**
     * Unlike play/pause, having no controller here only logs, because there is no app-launch
     * fallback. The delayed refresh pair is posted only after the skip was sent.
     */
    public final void handleNext(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MediaController controller = findMediaController(context);
        if (controller != null) {
            Log.d(TAG, "Skipping to next track");
            controller.getTransportControls().skipToNext();

            mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 3), 50);
            mainHandler.postDelayed(new WidgetUpdateTask2(this, context, appWidgetManager, appWidgetIds, 4), 200);
        } else {
            Log.w(TAG, "No media controller for next action");
        }
    }

    /**
     * Mirrors handleNext with skipToPrevious. The task variants differ only in the integer passed
     * to them.
     */
    public final void handlePrevious(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MediaController controller = findMediaController(context);
        if (controller != null) {
            Log.d(TAG, "Skipping to previous track");
            controller.getTransportControls().skipToPrevious();

            mainHandler.postDelayed(new SpeedTestWidgetTask(this, context, appWidgetManager, appWidgetIds, 1), 50);
            mainHandler.postDelayed(new WidgetUpdateTask2(this, context, appWidgetManager, appWidgetIds, 2), 200);
        } else {
            Log.w(TAG, "No media controller for previous action");
        }
    }

    /**
     * Rebuilds the full widget for each id. It chooses the licensed or unlicensed layout, paints
     * the blurred and tinted background and themed colours, scales every view from
     * task.widgetSize, and then fills in either the media controls and current track or a
     * permission prompt. Each widget ends with a full update that replaces its previous views.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            Log.d(TAG, "Performing update for widget ID: " + appWidgetId);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // WidgetLayoutTask is built from the widget's options. Its widgetSize is the dp unit
            // that every size and text size below is scaled from.
            WidgetLayoutTask task = new WidgetLayoutTask(options, context, 0, false);

            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The license is a boolean stored under the key "MusicBar2R" in the default
            // preferences. usesMaterialYou is read only for the log line. Both are read again for
            // each widget.
            boolean isLicensed = appPrefs.getBoolean("MusicBar2R", false);
            boolean usesMaterialYou = appPrefs.getBoolean("material_you", false);

            Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

            RemoteViews views;
            // The unlicensed layout still goes through the sizing and permission steps below, and
            // its tap area opens the intent from LicenseGate.recoveryIntent.
            if (!isLicensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
                Log.d(TAG, "Returning unlicensed layout for widget ID: " + appWidgetId);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.music_bar2_r);
                Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                // With no saved blur, the layout's default background is left as it is.
                if (blurred == null) {
                    WidgetHelpers.logDebugIndexed(
                            appWidgetId,
                            "No saved blur for widget ",
                            TAG);
                } else {
                    BlurConfig cfg = BlurConfig.load(context);
                    int darkLight = cfg.getDarkLightColor();

                    // A darkLight value of 0 means no overlay. Otherwise a mutable copy is painted
                    // with SRC_ATOP, which puts the colour only where the blur has coverage, so
                    // transparent pixels stay transparent. If getConfig is null, the copy falls
                    // back to ARGB_8888. If the copy fails, the unpainted blur is used.
                    if (darkLight != 0) {
                        Bitmap.Config bitmapConfig =
                                blurred.getConfig() != null ? blurred.getConfig() : Bitmap.Config.ARGB_8888;
                        Bitmap overlay = blurred.copy(bitmapConfig, true);
                        if (overlay != null) {
                            android.graphics.Canvas canvas = new android.graphics.Canvas(overlay);
                            android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLight);
                            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                            canvas.drawPaint(paint);
                            blurred = overlay;
                        }
                    }

                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int tint = cfg.getTintColor();
                    // A tint of 0 is treated as no tint, so a colour filter is applied only for a
                    // non-zero value.
                    if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
                }
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
                bindConfigureIntent(context, views, appWidgetId);

                // Music bar theme colouring
                BlurConfig cfg = BlurConfig.load(context);
                // The icon tint colours the art frame, the next-button background and both
                // play/pause layers. The next icon itself may get a scaled colour.
                int iconColor   = cfg.getIconTintColor();
                views.setInt(R.id.music_image, "setColorFilter", iconColor);
                views.setInt(R.id.music_image_bg, "setColorFilter", iconColor);

                // next button — 40 % darker at same alpha
                views.setInt(R.id.button_next_bg, "setColorFilter", iconColor);

                int nextColor = iconColor;
                // With a non-zero tint and iconTintAlpha above 60, red and green are scaled to 0.4
                // and rounded, and blue is passed to composeScaledColor with the same factor and
                // the original alpha. For example, red 200 becomes 80 and green 100 becomes 40.
                // Otherwise the next icon uses the tint unchanged.
                if (iconColor != 0 && cfg.iconTintAlpha > 60) {
                    int a = Color.alpha(iconColor);
                    int r = Math.round(Color.red(iconColor) * 0.4f);
                    int g = Math.round(Color.green(iconColor) * 0.4f);
                    nextColor = WidgetUtils.composeScaledColor(Color.blue(iconColor), 0.4f, a, r, g);
                }
                views.setInt(R.id.button_next, "setColorFilter", nextColor);

                views.setInt(R.id.button_play_pause_bg, "setColorFilter", iconColor);
                views.setInt(R.id.button_play_pause, "setColorFilter", iconColor);

                // text colours — blend with tint
                int titleColor  = blendColor(context.getResources().getColor(R.color.white),     iconColor);
                // Both text colours start from their resource colours and take the icon tint,
                // weighted by the tint's own alpha. They keep the resource colours' alpha.
                int artistColor = blendColor(context.getResources().getColor(R.color.white65),   iconColor);
                views.setTextColor(R.id.text_title,  titleColor);
                views.setTextColor(R.id.text_artist, artistColor);
            }

            // Apply dimensions
            Log.d(TAG, "Applying dimensions: widgetSize=" + task.widgetSize + ", waveWidth=" + task.waveWidth);

            // All sizes are in dp as fixed multiples of widgetSize. With widgetSize 60, the art
            // and buttons are 40.2, the title text is 14.4, the artist text is 10.8, the text
            // start margin is 60, the play/pause end margin is 58.8, and the art and next-button
            // side margins are 11.7.
            views.setViewLayoutHeight(R.id.music_done, task.widgetSize * 1.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_image, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_image, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.music_image_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.music_image_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.album_art_parent, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.album_art_parent, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.album_art_parent, RemoteViews.MARGIN_START, task.widgetSize * 0.195f, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_DIP, task.widgetSize * 0.24f);
            views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_DIP, task.widgetSize * 0.18f);
            views.setViewLayoutMargin(R.id.text_artist, RemoteViews.MARGIN_START, task.widgetSize * 1.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_START, task.widgetSize * 1.0f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text_artist, RemoteViews.MARGIN_TOP, task.widgetSize * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_BOTTOM, task.widgetSize * 0.31f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.button_next, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_next, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_next_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_next_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_next_main, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_next_main, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.button_next_main, RemoteViews.MARGIN_END, task.widgetSize * 0.195f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_play_pause, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_play_pause, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.button_play_pause_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.button_play_pause_bg, task.widgetSize * 0.67f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.button_play_pause, RemoteViews.MARGIN_END, task.widgetSize * 0.98f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.button_play_pause_bg, RemoteViews.MARGIN_END, task.widgetSize * 0.98f, TypedValue.COMPLEX_UNIT_DIP);

            // Check permission for music controls
            boolean hasPermission = isMusicPermissionGranted(context);
            // The grant decides between the media controls and a tap-to-grant prompt. In both
            // cases the layout built above is kept.
            Log.d(TAG, "Permission status for widget ID " + appWidgetId + ": " + hasPermission);

            if (hasPermission) {
                // Show music controls
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                // The duration text is hidden here, even though a value is written to it further
                // down.
                views.setViewVisibility(R.id.text_duration, View.GONE);
                views.setViewVisibility(R.id.album_art, View.VISIBLE);
                views.setViewVisibility(R.id.mainart, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + appWidgetId);

                // Set button click listeners with proper PendingIntents
                Intent playPauseIntent = new Intent(context, MusicBar2R.class);
                // Request codes 0, 1 and 2 together with the actions are shared by every widget
                // instance. Whichever widget is tapped, onReceive applies the command to the
                // current session and refreshes all widgets.
                playPauseIntent.setAction(ACTION_PLAY_PAUSE);
                PendingIntent playPausePending = PendingIntent.getBroadcast(
                        context, 0, playPauseIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button_play_pause, playPausePending);

                Intent nextIntent = new Intent(context, MusicBar2R.class);
                nextIntent.setAction(ACTION_NEXT);
                PendingIntent nextPending = PendingIntent.getBroadcast(
                        context, 1, nextIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button_next, nextPending);

                Intent previousIntent = new Intent(context, MusicBar2R.class);
                previousIntent.setAction(ACTION_PREVIOUS);
                PendingIntent previousPending = PendingIntent.getBroadcast(
                        context, 2, previousIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button_previous, previousPending);

                Log.d(TAG, "Buttons set up with PendingIntents");

                // Update media info if available
                MediaController controller = findMediaController(context);
                // The controller is looked up once for this widget. It is then used for the
                // metadata, the progress thread and callback registration.
                if (controller != null) {
                    MediaMetadata metadata = controller.getMetadata();
                    PlaybackState playbackState = controller.getPlaybackState();
                    if (metadata != null && playbackState != null) {
                        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                        // Title and artist must be non-null and not the literal text "null". The
                        // title must also be non-blank, but a blank artist passes this check. When
                        // the check fails, the placeholder state is shown instead, and no thread
                        // or callback is set up.
                        if (title != null && !title.trim().isEmpty() && artist != null &&
                                !title.equals("null") && !artist.equals("null")) {
                            Log.d(TAG, "Media controller found with valid metadata, updating media info");
                            views.setViewVisibility(R.id.text_title, View.VISIBLE);
                            views.setViewVisibility(R.id.text_artist, View.VISIBLE);

                            // Metadata and state are read again from the controller, so they can
                            // differ from the values just checked. The display strings below are
                            // therefore re-validated and fall back to placeholders.
                            MediaMetadata currentMetadata = controller.getMetadata();
                            PlaybackState currentPlaybackState = controller.getPlaybackState();
                            if (currentMetadata != null && currentPlaybackState != null) {
                                String currentTitle = currentMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                                String currentArtist = currentMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

                                String displayTitle = (currentTitle != null && !currentTitle.trim().isEmpty() &&
                                        !currentTitle.equals("null"))
                                        ? truncateTitle(currentTitle)
                                        : "No Music Playing";
                                String displayArtist = (currentArtist != null && !currentArtist.trim().isEmpty() &&
                                        !currentArtist.equals("null"))
                                        ? truncateTitle(currentArtist)
                                        : "Tap to Play";

                                // Only when both fields fall back is the whole placeholder state
                                // shown, including art and duration. For example, title "Song"
                                // with a blank artist shows "Song" over "Tap to Play".
                                if (displayTitle.equals("No Music Playing") && displayArtist.equals("Tap to Play")) {
                                    showNoMusic(views);
                                } else {
                                    views.setTextViewText(R.id.text_title, displayTitle);
                                    views.setTextViewText(R.id.text_artist, displayArtist);
                                    Log.d(TAG, "Updated title: " + displayTitle + ", artist: " + displayArtist);

                                    boolean isPlaying = currentPlaybackState.getState() == PlaybackState.STATE_PLAYING;
                                    views.setImageViewResource(R.id.button_play_pause, R.drawable.btn_transparent);
                                    Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));
                                    views.setImageViewResource(R.id.button_play_pause,
                                            isPlaying ? R.drawable.pause_6 : R.drawable.play_6);

                                    // Album art, scaled to fit the widget size
                                    Bitmap artBitmap = currentMetadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                                    // Missing art, recycled art, or art that cannot be scaled all
                                    // show music_face_fimale, which is a different drawable from
                                    // the music_face_5 that showNoMusic uses.
                                    Bitmap resizedBitmap = null;
                                    if (artBitmap != null) {
                                        try {
                                            if (!artBitmap.isRecycled()) {
                                                int maxWidth = (int) (task.widgetSize * context.getResources().getDisplayMetrics().density);
                                                int maxHeight = (int) (task.widgetSize * context.getResources().getDisplayMetrics().density);
                                                // The art is scaled to fit a widgetSize square, in
                                                // pixels at the screen density, while keeping its
                                                // aspect ratio. Example: 512x256 with widgetSize 60
                                                // at density 1 uses scale min(0.117, 0.234) = 0.117
                                                // and gives 60x30. A size that truncates to 0 makes
                                                // createScaledBitmap throw. That exception is
                                                // caught, and the default face is shown instead.
                                                float scale = Math.min(
                                                        (float) maxWidth / artBitmap.getWidth(),
                                                        (float) maxHeight / artBitmap.getHeight());
                                                int newWidth = Math.round(artBitmap.getWidth() * scale);
                                                int newHeight = Math.round(artBitmap.getHeight() * scale);
                                                resizedBitmap = Bitmap.createScaledBitmap(artBitmap, newWidth, newHeight,
                                                        true);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error resizing bitmap", e);
                                            resizedBitmap = null;
                                        }
                                        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                                            views.setImageViewBitmap(R.id.album_art, resizedBitmap);
                                        } else {
                                            views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
                                        }
                                    } else {
                                        views.setImageViewResource(R.id.album_art, R.drawable.music_face_fimale);
                                    }

                                    // getLong returns 0 when the duration key is missing, which
                                    // makes the progress 0. While playing, the position is
                                    // advanced by speed times the time since the last update. For
                                    // example, 30000 ms plus 5000 ms elapsed at speed 1.0 gives
                                    // 35000, shown as "0:35", and with a duration of 180000 the
                                    // progress is 3500000 / 180000 = 19.
                                    long duration = currentMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                                    long position = currentPlaybackState.getPosition();
                                    if (currentPlaybackState.getState() == PlaybackState.STATE_PLAYING) {
                                        long timeElapsed = SystemClock.elapsedRealtime()
                                                - currentPlaybackState.getLastPositionUpdateTime();
                                        position += (long) (currentPlaybackState.getPlaybackSpeed() * timeElapsed);
                                    }

                                    int progress = (duration > 0) ? (int) ((position * 100) / duration) : 0;

                                    views.setTextViewText(R.id.text_duration,
                                            formatTime(position) + " / " + formatTime(duration));
                                    progressByWidget.put(appWidgetId, progress);
                                    Log.d(TAG, "Updated progress for widget ID " + appWidgetId + ": " + progress);
                                }
                            } else {
                                Log.d(TAG, "Metadata or playback state is null, resetting widget");
                                showNoMusic(views);
                            }

                            // Start progress thread with proper cleanup
                            stopProgressThread(appWidgetId); // Clean up any existing thread

                            // Any earlier thread for this widget was stopped just above, so at
                            // most one tracked progress thread exists per widget. The map holds
                            // only a weak reference, so a finished thread is not kept reachable
                            // through it.
                            Thread thread = new Thread(new WidgetTaskRunnable(this, appWidgetId, controller, appWidgetManager, context, 0), "ProgressThread-" + appWidgetId);
                            thread.start();
                            progressThreads.put(appWidgetId, new WeakReference<>(thread));

                            // Clean up old callback
                            MediaController.Callback oldCallback = sessionCallbacks.get(appWidgetId);
                            // The old callback is removed from the controller it was registered
                            // on, or from the controller found now if none is stored. The map entry
                            // is dropped in finally even when unregistering throws, so no stale
                            // entry survives.
                            if (oldCallback != null) {
                                // The controller entry is taken out before unregistering, so the
                                // new registration below starts with an empty slot.
                                MediaController oldController = sessionControllers.remove(appWidgetId);
                                try {
                                    (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                                    Log.d(TAG, "Successfully removed previous callback for widget: " + appWidgetId);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error removing previous callback for widget: " + appWidgetId, e);
                                } finally {
                                    sessionCallbacks.remove(appWidgetId);
                                }
                            }

                            // Register new callback with proper error handling
                            WidgetMediaCallback callback = new WidgetMediaCallback(this, appWidgetId, context, appWidgetManager, appWidgetIds, 0);

                            // Use a separate method for callback registration with retry logic
                            registerCallbackWithRetry(controller, callback, appWidgetId, 0);

                        } else {
                            // Reached when a controller has metadata and a state but the title or
                            // artist fails the validity check. The text views are made visible
                            // before the placeholders are set.
                            Log.d(TAG,
                                    "Media controller found but no valid metadata, showing 'No Music Playing'");
                            views.setViewVisibility(R.id.text_title, View.VISIBLE);
                            views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                            showNoMusic(views);
                        }
                    } else {
                        Log.d(TAG,
                                "Media controller found but metadata/playback state is null, showing 'No Music Playing'");
                        views.setViewVisibility(R.id.text_title, View.VISIBLE);
                        views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                        showNoMusic(views);
                    }
                } else {
                    Log.d(TAG, "No media controller found, showing 'No Music Playing'");
                    views.setViewVisibility(R.id.text_title, View.VISIBLE);
                    views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                    showNoMusic(views);
                }
            } else {
                // Without the grant, the prompt opens MainActivity's permission flow for the
                // notification listener. The request code is the widget id, which keeps each
                // widget's PendingIntent separate.
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + appWidgetId);
                Intent permissionIntent = MainActivity.createPermissionIntent(context, MusicBar2R.class.getName(),
                        "NOTIFICATION_LISTENER");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            // This full update replaces everything previously shown for the widget with the views
            // built in this pass.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d(TAG, "Updated widget ID: " + appWidgetId);
        }
    }

    /**
     * The maps are written only after registration succeeds, so teardown only unregisters
     * callbacks that were actually registered. On failure with retryCount below 3, a
     * DeferredBindTask is posted after (retryCount + 1) * 1000 ms, which is 1000 ms at 0 and 3000
     * ms at 2. At 3 or more it only logs.
     */
    public final void registerCallbackWithRetry(final MediaController controller,
                                           final WidgetMediaCallback callback,
                                           final int appWidgetId,
                                           final int retryCount) {
        try {
            controller.registerCallback(callback, mainHandler);
            sessionCallbacks.put(appWidgetId, callback);
            sessionControllers.put(appWidgetId, controller);
            Log.d(TAG, "Successfully registered callback for widget: " + appWidgetId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to register callback for widget: " + appWidgetId + ", attempt: " + (retryCount + 1), e);
            if (retryCount < 3) {
                mainHandler.postDelayed(new DeferredBindTask(this, controller, callback, appWidgetId, retryCount, 1), (retryCount + 1) * 1000);
            } else {
                Log.e(TAG, "Failed to register callback after 3 attempts for widget: " + appWidgetId);
            }
        }
    }

    /**
     * Debounces refreshes under updateLock. A non-immediate request while updatePending is true is
     * dropped. Otherwise any posted task is removed and its ids are merged with the new ones
     * without duplicates, so [3, 5] followed by [5, 7] gives [3, 5, 7]. Immediate requests post at
     * once, and others after 150 ms.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (updateLock) {
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping unless forced");
                return;
            }
            updatePending = true;

            // The previous task is cancelled, and its widget ids are added to the new one.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream(pendingUpdate.widgetIds), Arrays.stream(appWidgetIds)).distinct().toArray();
            }

            pendingUpdate = new WidgetUpdateTask2(this, appWidgetIds, context, appWidgetManager);

            long delay = immediate ? 0 : 150;
            Log.d(TAG, "Scheduling update with delay: " + delay + "ms, force: " + immediate);

            if (immediate) {
                mainHandler.post(pendingUpdate);
            } else {
                mainHandler.postDelayed(pendingUpdate, delay);
            }
        }
    }

    /**
     * super.onReceive already routes the standard widget broadcasts to onUpdate, onDeleted and the
     * other callbacks. The switch below then acts on every widget of this provider, not on the ids
     * in the intent. For the standard update action, onUpdate has already scheduled an immediate
     * task, and the second schedule replaces it with the merged ids.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }

        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBar2R.class);

        // With no widgets placed there is nothing to refresh or command. This also keeps the
        // appWidgetIds[0] reads in the handlers within bounds.
        if (appWidgetIds.length == 0) {
            Log.w(TAG, "No widgets found for action: " + action);
            return;
        }

        boolean immediate = intent.getBooleanExtra("immediate", false);

        // The handlers run under updateLock. scheduleUpdate takes the same lock again from this
        // thread, which Java monitors allow.
        synchronized (updateLock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, appWidgetManager, appWidgetIds);
                    break;

                case ACTION_NEXT:
                    handleNext(context, appWidgetManager, appWidgetIds);
                    break;

                case ACTION_PREVIOUS:
                    handlePrevious(context, appWidgetManager, appWidgetIds);
                    break;

                case ACTION_MEDIA_UPDATE:
                    Log.d(TAG, "Received media update broadcast, immediate: " + immediate);
                    // An immediate media update first sets the play/pause icon, then posts a full
                    // WidgetUpdateTask2 300 ms later, bypassing the debounce in scheduleUpdate.
                    if (immediate) {
                        updatePlaybackStateNow(context, appWidgetManager, appWidgetIds);
                        mainHandler.postDelayed(new WidgetUpdateTask2(this, context, appWidgetManager, appWidgetIds, 0), 300);
                    } else {
                        scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    }
                    break;

                case ACTION_PERMISSION_CHANGED:
                    Log.d(TAG, "Permission changed, forcing update");
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    break;

                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    Log.d(TAG, "Received widget update action");
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
                    break;
            }
        }
    }

    /**
     * Makes sure the monitor service and ThemeCheckerService are running, registers the shared
     * receiver the first time it is needed, and then requests an immediate full refresh for the
     * ids given.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));
        SafeService.startForeground(context, new Intent(context, MediaMonitorService.class));
        Log.d(TAG, "Ensured MediaMonitorService is running");

        // Start services
        ServiceHelper.startServiceIfNotStarted(context, MusicBar2R.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        // Register permission receiver
        if (permissionReceiver == null) {
            // The receiver is created with this provider instance and registered on the
            // application context, so its registration is not tied to this short-lived receiver's
            // context.
            permissionReceiver = new CalendarLaunchSpec(MusicBar2R.this, 7);
            android.content.IntentFilter filter = WidgetHelper.createFilterWithActions("android.security.IKeystoreService.PERMISSION_GRANTED", android.content.Intent.ACTION_CONFIGURATION_CHANGED);
            try {
                // Targeting API 34, non-system broadcasts need an export flag (from API 33).
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the
                    // system.
                    context.getApplicationContext().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(permissionReceiver, filter);
                }
                Log.d(TAG, "Permission change receiver registered");
            } catch (Exception e) {
                Log.e(TAG, "Error registering permission receiver", e);
                permissionReceiver = null;
            }
        }

        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);

    }

    /**
     * Per-widget teardown: thread, then callback, then progress. Callbacks are removed from
     * the controller they were registered on.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // WidgetCleanup runs first for the deleted ids. Each widget's progress thread is then
        // stopped before its callback is removed, and its map entries are dropped last.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onDeleted called for widgets: "), TAG);

        for (int appWidgetId : appWidgetIds) {
            // Clean up thread
            stopProgressThread(appWidgetId);

            // Clean up callback
            MediaController.Callback callback = sessionCallbacks.get(appWidgetId);
            // The stored controller is preferred. Without one, the controller found now is used.
            // If neither exists, the callback is not unregistered, but its entry is still removed.
            if (callback != null) {
                MediaController controller = sessionControllers.remove(appWidgetId);
                if (controller == null) {
                    controller = findMediaController(context);
                }
                if (controller != null) {
                    try {
                        controller.unregisterCallback(callback);
                        Log.d(TAG, "Unregistered callback for deleted widget: " + appWidgetId);
                    } catch (Exception e) {
                        Log.e(TAG, "Error unregistering callback for widget: " + appWidgetId, e);
                    }
                }
                sessionCallbacks.remove(appWidgetId);
            }
            // Removes a controller entry even when no callback was stored for the widget.
            sessionControllers.remove(appWidgetId);

            progressByWidget.remove(appWidgetId);
            Log.d(TAG, "Cleaned up resources for widget: " + appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * A resize is scheduled for the widget, then an immediate refresh is requested for just this
     * id. Any ids still pending are merged into it.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        Log.d(TAG, "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        scheduleUpdate(context, appWidgetManager, new int[] { appWidgetId }, true);
    }

    /**
     * Called when the last widget of this provider is removed. It stops the monitor service and
     * every tracked progress thread, unregisters callbacks, clears all four maps and unregisters
     * the shared receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        Log.d(TAG, "onDisabled called - stopping service");
        context.stopService(new Intent(context, MediaMonitorService.class));

        // Clean up all resources
        for (Integer appWidgetId : progressThreads.keySet()) {
            // Iterating a ConcurrentHashMap key set while stopProgressThread removes entries does
            // not throw, because its iterators are weakly consistent.
            stopProgressThread(appWidgetId);
        }

        // Callbacks are unregistered only from the controller that findMediaController returns
        // now. Without the grant or an active session, none are unregistered, and the maps are
        // cleared either way.
        MediaController controller = findMediaController(context);
        if (controller != null) {
            for (MediaController.Callback callback : sessionCallbacks.values()) {
                try {
                    controller.unregisterCallback(callback);
                } catch (Exception e) {
                    Log.e(TAG, "Error unregistering callback during cleanup", e);
                }
            }
        }

        sessionCallbacks.clear();
        sessionControllers.clear();
        progressByWidget.clear();
        progressThreads.clear();
        Log.d(TAG, "All resources cleaned up");

        if (permissionReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(permissionReceiver);
                // The field is cleared only after a successful unregister. If unregistering
                // throws, the field stays set, and a later onUpdate will not register the receiver
                // again.
                permissionReceiver = null;
                Log.d(TAG, "Permission change receiver unregistered");
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering permission receiver", e);
            }
        }

        super.onDisabled(context);
    }
}
