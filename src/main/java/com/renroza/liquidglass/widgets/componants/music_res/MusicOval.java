/*
 * Shows the current media session on a home-screen widget with play/pause, next, previous and mute
 * buttons over a per-widget blurred wallpaper image. onUpdate, onAppWidgetOptionsChanged and
 * ACTION_MEDIA_UPDATE broadcasts all go through scheduleUpdate, which debounces on the main
 * handler by queuing one WidgetUpdateRunnable built with this provider and the merged widget ids.
 * performUpdate assembles each widget with buildViews, applyDimensions, setupButtons and
 * updateMediaInfo, then pushes it through WidgetCaptureUpdates. Button taps come back as
 * broadcasts to onReceive, which drives the first active MediaController under the shared lock and
 * rebuilds every widget. The nested MediaMonitorService stays in the foreground, registers a
 * session listener, and sends ACTION_MEDIA_UPDATE when a session is active at start.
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import unnamed.MediaSessionListener;
import unnamed.MediaSessionCallback;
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

public class MusicOval extends AppWidgetProvider {
    private static final String TAG = "MusicSimpleNewTest";
    /**
     * The five action strings are matched exactly by the switch in onReceive; setupButtons puts
     * them on button PendingIntents and MediaMonitorService sends the media-update one.
     */
    private static final String ACTION_MEDIA_UPDATE = "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE";
    private static final String ACTION_VOLUME_MUTE = "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_MUTE";
    private static final String ACTION_PLAY_PAUSE = "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.demo.ioswidgets.musicwidget.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS";

    /**
     * Runs the debounced update runnables on the main thread; scheduleUpdate removes a queued
     * runnable by object identity, so it must be this same handler each time.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last successful music-app launch in milliseconds; launchMusicApp refuses a new
     * launch within 5000 ms of it.
     */
    public static long lastLaunchTime = 0;

    /**
     * Per widget id, the progress thread most recently started by performUpdate. It is held weakly
     * so a finished thread can be collected; it is interrupted and removed before a replacement
     * starts.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    /**
     * Per widget id, the media callback most recently registered by performUpdate. It is paired
     * with callbackControllers so the callback can later be unregistered from the controller it
     * was actually registered on.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> sessionCallbacks = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Last playback progress per widget, as a whole percent from 0 to 100. It is written by
     * updateMediaInfo and updateProgress; a missing entry reads as -1 in updateProgress.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    /**
     * Guards onReceive's action handling, scheduleUpdate and the progress-thread swap in
     * performUpdate. Java monitors are reentrant, so scheduleUpdate can take it again from inside
     * onReceive's synchronized block without deadlocking.
     */
    public static final Object lock = new Object();
    /**
     * Set to true whenever scheduleUpdate queues a runnable; while it is true, non-immediate calls
     * are dropped.
     */
    public static volatile boolean updatePending = false;
    /**
     * The runnable currently queued on mainHandler; its payload is read back as the int[] of
     * widget ids so that a replacement can merge them.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    /**
     * Every size and margin is a fixed fraction of info.widgetSize, in dp. Example with widgetSize
     * 100: art views 75.5 dp square with a 13 dp start margin, volume 70 dp with a 16 dp end
     * margin, previous/next 60 dp with 150 dp margins, play/pause areas 100 dp tall by 200 dp
     * wide, and the play/pause action 69 dp.
     */
    public static void applyDimensions(RemoteViews rv, WidgetLayoutTask info) {
        int widgetSize = info.widgetSize;
        int waveWidth = info.waveWidth;
        WidgetHelper.logDebug(new StringBuilder("Applying dimensions: widgetSize=").append(widgetSize).append(", waveWidth="), waveWidth, TAG);

        // Main containers
        rv.setViewLayoutHeight(R.id.music_done, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        // music_image, music_image_bg and album_art_parent share the same 0.755 ratio, so the
        // icon, its background and the art container line up in size.
        rv.setViewLayoutWidth(R.id.music_image, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.music_image, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.music_image_bg, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.music_image_bg, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.album_art_parent, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.album_art_parent, widgetSize * 0.755f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.album_art_parent, RemoteViews.MARGIN_START, widgetSize * 0.13f, TypedValue.COMPLEX_UNIT_DIP);

        // Volume button (70% of widget size)
        rv.setViewLayoutWidth(R.id.volume, widgetSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.volume, widgetSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.volume, RemoteViews.MARGIN_END, widgetSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.volume_bg, widgetSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.volume_bg, widgetSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.volume_bg, RemoteViews.MARGIN_END, widgetSize * 0.16f, TypedValue.COMPLEX_UNIT_DIP);

        // Previous/next buttons (60% of widget size)
        rv.setViewLayoutHeight(R.id.button_previous, widgetSize * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_previous, widgetSize * 0.6f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.button_next, widgetSize * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_next, widgetSize * 0.6f, TypedValue.COMPLEX_UNIT_DIP);

        // Both play/pause image views are twice as wide as they are tall; only play_pause_action,
        // which carries the click, is square.
        rv.setViewLayoutHeight(R.id.button_play_pause, (float) (widgetSize), TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_play_pause, (float) (widgetSize * 2), TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.button_play_pause2, (float) (widgetSize), TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_play_pause2, (float) (widgetSize * 2), TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.play_pause_action, widgetSize * 0.69f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.play_pause_action, widgetSize * 0.69f, TypedValue.COMPLEX_UNIT_DIP);

        // The margins sit on next's start side and previous's end side, so they grow with the
        // widget (1.5 × 100 = 150 dp at size 100).
        rv.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, widgetSize * 1.5f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_END, widgetSize * 1.5f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Integer division truncates toward zero, and minutes do not wrap into hours. For example,
     * 125999 ms gives 125 s and "2:05", and 3723000 ms gives "62:03".
     */
    public static String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is handed to WidgetConfigureActivity first, then an immediate update is
        // queued for this id only. That id is merged with the ids of any update already pending.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        Log.d(TAG, "onAppWidgetOptionsChanged called for widget ID: " + appWidgetId);
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    /**
     * Checks notification-listener access first, because getActiveSessions needs an enabled
     * listener component of this app and otherwise throws SecurityException; that exception is
     * still caught below. When several sessions are active, the first one in the returned list
     * wins; an empty list gives null, just as missing access does.
     */
    public static MediaController findMediaController(Context context) {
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
                    new ComponentName(context, NotificationListener.class));

            if (!controllers.isEmpty()) {
                Log.d(TAG, "Active media controller found");
                return controllers.get(0); // Return the first active controller
            } else {
                Log.d(TAG, "No active media controllers found");
                return null;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Permission denied for media controller", e);
            return null;
        }
    }

    /**
     * A false "MusicOval" flag in the default preferences short-circuits to the unlicensed layout,
     * whose only behaviour is the recovery tap intent. The material_you flag is only logged here.
     * A licensed result carries tints, the blurred background and the tap intent, but no sizes,
     * buttons or media data; callers add those.
     */
    public static RemoteViews buildViews(int widgetId, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isLicensed = sharedPref.getBoolean("MusicOval", false);
        boolean usesMaterialYou = sharedPref.getBoolean("material_you", false);
        Log.d(TAG, "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + usesMaterialYou);

        if (!isLicensed) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d(TAG, "Returning unlicensed layout for widget ID: " + widgetId);
            return rv;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_oval);

        BlurConfig blur = BlurConfig.load(context);
        int iconTint = blur.getIconTintColor();
        rv.setInt(R.id.music_image, "setColorFilter", iconTint);
        rv.setInt(R.id.music_image_bg, "setColorFilter", iconTint);
        rv.setInt(R.id.volume_bg, "setColorFilter", iconTint);
        rv.setInt(R.id.volume, "setColorFilter", iconTint);
        rv.setInt(R.id.button_play_pause2, "setColorFilter", iconTint);

        // Darken the play/pause button color when the icon tint is strong enough
        int buttonColor = iconTint;

        // alpha is the configured iconTintAlpha field, not the alpha channel of iconTint.
        int alpha = blur.iconTintAlpha;

        // Only a non-zero tint with iconTintAlpha above 60 is darkened. Red and green are scaled
        // to 40% here, for example 200 → 80, and blue goes through WidgetUtils.scaledArgb with the
        // same 0.4 factor, while the tint's own alpha channel is kept.
        if (iconTint != 0 && alpha > 60) {
            int a = Color.alpha(iconTint);
            int r = Math.round(Color.red(iconTint) * 0.4f);
            int g = Math.round(Color.green(iconTint) * 0.4f);
            buttonColor = WidgetUtils.scaledArgb(Color.blue(iconTint), 0.4f, a, r, g);
        }

        // Apply the scaled color to button_play_pause
        rv.setInt(R.id.button_play_pause, "setColorFilter", buttonColor);

        // The blur is stored per widget id; when it is null, background_image keeps whatever the
        // layout gives it.
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

        if (blurred == null) {
            WidgetHelpers.logWidgetId(widgetId, "No saved blur for widget ", TAG);
        } else {
            BlurConfig config = BlurConfig.load(context);
            int darkColor = config.getDarkLightColor();

            if (darkColor != 0) {
                // A loaded bitmap may be immutable, so a mutable copy is drawn on instead.
                // getConfig can return null for formats without a public config, so ARGB_8888 is
                // used then. If the copy fails, the undarkened blur is shown.
                Bitmap.Config mutable = blurred.getConfig();
                if (mutable == null) mutable = Bitmap.Config.ARGB_8888;
                Bitmap darkMode = blurred.copy(mutable, true);
                if (darkMode != null) {
                    android.graphics.Canvas c = new android.graphics.Canvas(darkMode);
                    android.graphics.Paint p = WidgetHelpers.createColorPaint(darkColor);
                    // SRC_ATOP paints the colour only where the blur already has pixels, so
                    // transparent areas stay transparent.
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    blurred = darkMode;
                }
            }
            rv.setImageViewBitmap(R.id.background_image, blurred);

            // Overlay the stored tint color from config
            int appliedColor = config.getTintColor();
            // A tint colour of 0 means no overlay, so the colour filter is left unset.
            if (appliedColor != 0) {
                rv.setInt(R.id.background_image, "setColorFilter", appliedColor);
            }
        }

        rv.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        setupTapIntent(context, rv, widgetId);
        return rv;
    }

    /**
     * widgetId is the widget whose views are built first, and the media command is sent once, not
     * once per widget. A null controller or a STOPPED state launches the chosen music app; PLAYING
     * pauses; any other state, such as paused or buffering, calls play. A null playback state
     * sends no command and leaves the views without media info.
     */
    public static void handlePlayPause(Context context, MediaController activeController, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetId, WidgetLayoutTask info) {
        RemoteViews rv = buildViews(widgetId, context);
        setupButtons(context, rv);
        applyDimensions(rv, info);

        if (activeController == null) {
            Log.d(TAG, "No media controller, launching music app");
            launchMusicApp(widgetId, context);
        } else {
            PlaybackState state = activeController.getPlaybackState();
            if (state != null) {
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d(TAG, "Media stopped, launching music app");
                    launchMusicApp(widgetId, context);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d(TAG, "Pausing media");
                    activeController.getTransportControls().pause();
                } else {
                    Log.d(TAG, "Playing media");
                    activeController.getTransportControls().play();
                }
                // Transport commands are delivered to the session asynchronously, so the state
                // read back here may not yet reflect the pause or play just sent.
                updateMediaInfo(context, rv, activeController, info, widgetId);
            }
        }
        // The views already built are reused for widgetId. Every other widget is rebuilt with its
        // own size options and only gets media info when a controller with a playback state
        // exists.
        for (int id : appWidgetIds) {
            RemoteViews idViews = rv;
            if (id != widgetId) {
                WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 2, false);
                idViews = buildViews(id, context);
                setupButtons(context, idViews);
                applyDimensions(idViews, idInfo);
                if (activeController != null && activeController.getPlaybackState() != null) {
                    updateMediaInfo(context, idViews, activeController, idInfo, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Sets the music stream straight to 0 and shows the system volume UI; it is not a toggle, so
     * repeated taps leave it at 0. A SecurityException from the audio service is logged and the
     * volume stays unchanged.
     */
    public static void muteVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Log.w(TAG, "AudioManager is null");
            return;
        }
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            Log.d(TAG, "Volume muted");
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to mute volume: " + e.getMessage());
        }
    }

    /**
     * Placeholder content for when there is no usable metadata or playback state: the title text,
     * a zero duration, the play icon and the default art.
     */
    public static void resetMusicViews(RemoteViews rv) {
        rv.setTextViewText(R.id.text_title, "No music playing");
        rv.setTextViewText(R.id.text_duration, "00:00/00:00");
        rv.setImageViewResource(R.id.button_play_pause, R.drawable.play_7);
        rv.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);
    }

    /**
     * Used when a widget has no saved position or size: the art and controls are hidden and the
     * hint text is shown instead.
     */
    public static void hideMusicControls(RemoteViews rv) {
        rv.setViewVisibility(R.id.album_art_parent, View.GONE);
        rv.setViewVisibility(R.id.album_art_layout, View.GONE);
        rv.setViewVisibility(R.id.button_previous, View.GONE);
        rv.setViewVisibility(R.id.button_next, View.GONE);
        rv.setViewVisibility(R.id.volume, View.GONE);
        rv.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * The secure setting holds the enabled notification-listener components as flattened names
     * separated by colons. A substring match on this package name counts as granted; a missing
     * setting counts as not granted.
     */
    public static boolean isMusicPermissionGranted(Context context) {
        String enabledListeners = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners");
        boolean granted = enabledListeners != null
                && enabledListeners.contains(context.getPackageName());
        Log.d(TAG, "isMusicPermissionGranted: " + granted + ", enabledListeners: " + enabledListeners);
        return granted;
    }

    /**
     * Example of the cooldown: after a launch at 10000 ms, a call at 13000 ms is skipped because
     * 3000 < 5000. lastLaunchTime is set only after startActivity succeeds, so a failed or skipped
     * launch does not start a cooldown.
     */
    public static void launchMusicApp(int widgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d(TAG, "Music app launch prevented - cooldown period");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        // The package name is stored per widget in the separate "music_widget_prefs" file; null
        // means no app was chosen for this widget.
        String musicApp = WidgetUtils.getPrefString("music_app_", widgetId, prefs, null);

        if (musicApp == null) {
            MiscUtils.logWidgetMessage("No music app set for widget ", ", skipping launch", widgetId, TAG);
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. NEW_TASK is required because this is started from a non-activity
        // context.
        Intent intent = packageManager.getLaunchIntentForPackage(musicApp);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                lastLaunchTime = currentTime;
                Log.d(TAG, "Launched music app: " + musicApp);
            } catch (Exception e) {
                Log.e(TAG, "Error launching music app", e);
            }
        } else {
            Log.w(TAG, "No music app intent available");
        }
    }

    /**
     * Both metadata and playback state must be present; otherwise the views are reset to the
     * placeholder. Otherwise it sets the play/pause icon, the album art and the position text, and
     * records the percent in progressByWidget for this widget.
     */
    public static void updateMediaInfo(Context context, RemoteViews rv, MediaController mediaController, WidgetLayoutTask info, int widgetId) {
        MediaMetadata metadata = mediaController.getMetadata();
        PlaybackState state = mediaController.getPlaybackState();

        if (metadata != null && state != null) {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

            if (title == null) title = "Unknown Title";
            if (artist == null) artist = "Unknown Artist";

            Log.d(TAG, "Updated title: " + title + ", artist: " + artist);

            boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
            rv.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause_7 : R.drawable.play_7);
            Log.d(TAG, "Playback state: " + (isPlaying ? "Playing" : "Paused"));

            Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt != null) {
                // info.widgetSize is in dp and is converted to pixels here; for example, 100 dp at
                // density 2.75 gives 275 px as the target square.
                int widgetSize = Math.round(info.widgetSize * context.getResources().getDisplayMetrics().density);
                Bitmap resizedAlbumArt = null;
                // Scales the art to fit inside a widgetSize square, in pixels at the screen
                // density, keeping its aspect ratio. Example: 600x300 art with widgetSize 100 at
                // density 1 gives scale min(0.167, 0.333) = 0.167, so 100x50. A zero dimension
                // makes createScaledBitmap throw; that is caught, and album_art keeps its current
                // image.
                try {
                    int width = albumArt.getWidth();
                    int height = albumArt.getHeight();
                    float widthRatio = (float) widgetSize / width;
                    float heightRatio = (float) widgetSize / height;
                    float scaleFactor = Math.min(widthRatio, heightRatio);
                    int newWidth = Math.round(width * scaleFactor);
                    int newHeight = Math.round(height * scaleFactor);
                    resizedAlbumArt = Bitmap.createScaledBitmap(albumArt, newWidth, newHeight, true);
                } catch (Exception e) {
                    Log.e(TAG, "Error resizing bitmap", e);
                }
                // A failed resize leaves resizedAlbumArt null; in that case album_art is not
                // touched.
                if (resizedAlbumArt != null && !resizedAlbumArt.isRecycled()) {
                    rv.setImageViewBitmap(R.id.album_art, resizedAlbumArt);
                }
            } else {
                rv.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean usesMaterialYou = prefs.getBoolean("material_you", false);
            boolean isDarkTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            int widgetBackgroundColor = usesMaterialYou ? (isDarkTheme ? context.getColor(R.color.bg_color_2_dark_you) : context.getColor(R.color.bg_color_2_light_you)) : (isDarkTheme ? context.getColor(R.color.bg_color_2_dark) : context.getColor(R.color.bg_color_2_light));

            // getLong returns 0 when the duration key is absent, which maps progress to 0. The
            // product is computed in long, so there is no int overflow. Example: position 90000 of
            // 240000 ms gives 9000000 / 240000 = 37, shown as "1:30 / 4:00".
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            long currentPosition = state.getPosition();
            int progress = duration > 0 ? (int) ((currentPosition * 100) / duration) : 0;
            rv.setTextViewText(R.id.text_duration, formatTime(currentPosition) + " / " + formatTime(duration));
            progressByWidget.put(widgetId, progress);
            Log.d(TAG, "Updated progress for widget ID " + widgetId + ": " + progress);
        } else {
            Log.d(TAG, "Metadata or playback state is null, resetting widget");
            resetMusicViews(rv);
        }
    }

    public static void setupButtons(Context context, RemoteViews rv) {
        // One Intent object is passed along the chain: each createActionIntent result has its
        // action changed and is wrapped for the next button. Because getBroadcast captures the
        // Intent when it is called, the pairs are request code 1 with ACTION_NEXT, 2 with
        // ACTION_PREVIOUS and 3 with ACTION_VOLUME_MUTE. The order of the setAction calls
        // therefore decides which button sends which action.
        Intent playPauseIntent = WidgetHelper.createActionIntent(rv, R.id.play_pause_action, PendingIntent.getBroadcast(context, 0, StringFormatter.createBroadcastIntent(context, MusicOval.class, ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicOval.class);
        playPauseIntent.setAction(ACTION_NEXT);
        Intent nextIntent = WidgetHelper.createActionIntent(rv, R.id.button_next, PendingIntent.getBroadcast(context, 1, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicOval.class);
        nextIntent.setAction(ACTION_PREVIOUS);
        Intent previousIntent = WidgetHelper.createActionIntent(rv, R.id.button_previous, PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, MusicOval.class);
        previousIntent.setAction(ACTION_VOLUME_MUTE);
        // Only the volume button's PendingIntent is attached directly here; the other three
        // buttons are handed with their view ids to WidgetHelper.createActionIntent.
        rv.setOnClickPendingIntent(R.id.volume, PendingIntent.getBroadcast(context, 3, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "Buttons set up with PendingIntents");
    }

    /**
     * Taps on music_done and music_image_bg open WidgetConfigureActivity in reconfigure mode. When
     * a music intent exists for this widget, it goes along as the "single_tap_action" extra with
     * its label; otherwise the activity opens without it.
     */
    public static void setupTapIntent(Context context, RemoteViews rv, int widgetId) {
        // One tap: open selected music app if available
        Intent tapIntent = MusicIntentHelp.getMusicIntent(context, widgetId);

        // Single-tap -> configure (and optionally launch selected music app)
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);

        if (tapIntent != null) {
            configureIntent.putExtra("single_tap_action", tapIntent);
            configureIntent.putExtra("action_label",
                    com.renroza.liquidglass.widgets.helper.MusicIntentHelp.getMusicActionLabel(tapIntent));
        } else {
            MiscUtils.logWidgetMessage("No music app set for widget ", ", single-tap action skipped", widgetId, TAG);
        }

        // CLEAR_TOP reuses an existing configure activity instead of stacking another; the
        // PendingIntent is mutable and is built through WidgetTapIntents with the widget id.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configurePending = WidgetTapIntents.getActivity(
                context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        rv.setOnClickPendingIntent(R.id.music_done, configurePending);
        rv.setOnClickPendingIntent(R.id.music_image_bg, configurePending);
    }

    /**
     * For each placed widget, saved geometry decides the path. A negative x or y, or a
     * non-positive width or height, immediately pushes a fresh layout with the controls hidden and
     * only the tap intent set. Otherwise a dedicated HandlerThread is started, and the geometry,
     * truncated to int (120.7 → 120), is handed to BlurRunnable together with that thread.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager m = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(m, context, MusicOval.class);
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context ctx = context.getApplicationContext();
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.music_oval);
                hideMusicControls(rv);
                setupTapIntent(ctx, rv, id);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, rv);
                continue;
            }
            final int fid = id, fx = x, fy = y, fw = (int) w, fh = (int) h;
            HandlerThread ht = new HandlerThread(StringFormatter.appendId("MusicOvalHintBlur-", fid));
            ht.start();
            Handler h2 = new Handler(ht.getLooper());
            h2.post(new BlurRunnable(ctx, fx, fy, fw, fh, fid, ht, 4));
        }
    }

    /**
     * Only the position text is set on a fresh RemoteViews, which is sent with
     * WidgetCaptureUpdates.partial. The stored percent is replaced whenever it differs from the
     * new one, and a missing entry reads as -1, so the first value from 0 to 100 is always stored.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int widgetId, int progress, long position, long duration) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_oval);
        rv.setTextViewText(R.id.text_duration, formatTime(position) + " / " + formatTime(duration));
        int lastProgress = progressByWidget.getOrDefault(widgetId, -1);
        if (progress != lastProgress && Math.abs(progress - lastProgress) >= 1) {
            progressByWidget.put(widgetId, progress);
        }
        WidgetCaptureUpdates.partial(appWidgetManager, widgetId, rv);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so that the standard widget broadcasts reach onUpdate, onDeleted and
        // the other callbacks; those actions match no case below and fall through the switch.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w(TAG, "Received null action in onReceive");
            return;
        }

        Log.d(TAG, "Received action: " + action);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicOval.class);
        // The first placed widget's id and size options are used for play/pause's launch and
        // its views. Each widget of this provider gets views built for it with its own size
        // options. With no widgets placed, the id is -1.
        int widgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        // The controller is looked up once, before the lock is taken, and shared by every action
        // handled in this call.
        MediaController activeController = findMediaController(context);

        Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        WidgetLayoutTask info = new WidgetLayoutTask(newOptions, context, 2, false);

        // The lock serialises button handling against scheduleUpdate and performUpdate's thread
        // swap, so two rapid taps do not interleave their rebuilds.
        synchronized (lock) {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    handlePlayPause(context, activeController, appWidgetManager, appWidgetIds, widgetId, info);
                    break;
                case ACTION_VOLUME_MUTE:
                    muteVolume(context);
                    break;
                // After the skip, every widget is rebuilt with its own size. The metadata read
                // right away may still describe the previous track until the session reports the
                // change.
                case ACTION_NEXT: {
                    if (activeController != null) {
                        Log.d(TAG, "Skipping to next track");
                        activeController.getTransportControls().skipToNext();

                        for (int id : appWidgetIds) {
                            WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 2, false);
                            RemoteViews rv = buildViews(id, context);
                            setupButtons(context, rv);
                            applyDimensions(rv, idInfo);
                            updateMediaInfo(context, rv, activeController, idInfo, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, rv);
                        }
                    } else {
                        // With no active session the tap does nothing and the views are not
                        // refreshed.
                        Log.w(TAG, "No media controller for next action");
                    }
                    break;
                }
                case ACTION_PREVIOUS: {
                    if (activeController != null) {
                        Log.d(TAG, "Skipping to previous track");
                        activeController.getTransportControls().skipToPrevious();

                        for (int id : appWidgetIds) {
                            WidgetLayoutTask idInfo = new WidgetLayoutTask(appWidgetManager.getAppWidgetOptions(id), context, 2, false);
                            RemoteViews rv = buildViews(id, context);
                            setupButtons(context, rv);
                            applyDimensions(rv, idInfo);
                            updateMediaInfo(context, rv, activeController, idInfo, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, rv);
                        }
                    } else {
                        Log.w(TAG, "No media controller for previous action");
                    }
                    break;
                }
                case ACTION_MEDIA_UPDATE:
                    // Media updates take the debounced path: within 500 ms, or while an update is
                    // still pending, repeated broadcasts collapse into one refresh of all widgets.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("onUpdate called for widget IDs: ");
        MiscUtils.logIntArray(appWidgetIds, sb, TAG);
        // ThemeCheckerService is started only if it is not already running, and then every
        // requested id gets an immediate update.
        ServiceHelper.startServiceIfNotStarted(context, MusicOval.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    /**
     * Runs once for each id in the batch: it builds and sizes the views, then branches on
     * notification-listener access. With access it shows the controls, starts MediaMonitorService,
     * and, if a session exists, fills in media info, replaces the progress thread and swaps the
     * session callback. Without access it shows the permission prompt. Either way the views are
     * pushed at the end.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Log.d(TAG, "Performing update for widget ID: " + widgetId);

            // Get dimensions dynamically
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            // Size is read per widget here, as in onReceive.
            WidgetLayoutTask info = new WidgetLayoutTask(newOptions, context, 2, false);


            RemoteViews rv = buildViews(widgetId, context);

            applyDimensions(rv, info);


            // Access is checked for every widget in the batch, so a grant made between two ids in
            // one batch takes effect for the later ids.
            boolean isPermissionGranted = isMusicPermissionGranted(context);

            Log.d(TAG, "Permission status for widget ID " + widgetId + ": " + isPermissionGranted);

            if (isPermissionGranted) {
                rv.setViewVisibility(R.id.music_done, View.VISIBLE);

                rv.setViewVisibility(R.id.text_title, View.GONE);
                rv.setViewVisibility(R.id.text_artist, View.GONE);
                rv.setViewVisibility(R.id.text_duration, View.GONE);

                rv.setViewVisibility(R.id.album_art, View.VISIBLE);
                rv.setViewVisibility(R.id.mainart, View.VISIBLE);
                rv.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d(TAG, "Showing music controls for widget ID: " + widgetId);

                setupButtons(context, rv);

                // Start the media monitor service
                Intent serviceIntent = new Intent(context, MediaMonitorService.class);
                // The service is started again for each widget and each update; it registers its
                // session listener only once, because onStartCommand checks sessionListener.
                SafeService.startForeground(context, serviceIntent);
                Log.d(TAG, "Started MediaMonitorService for widget ID: " + widgetId);

                MediaController activeController = findMediaController(context);
                if (activeController != null) {
                    Log.d(TAG, "Media controller found, updating media info");
                    updateMediaInfo(context, rv, activeController, info, widgetId);

                    // Any live progress thread for this widget is interrupted and dropped under
                    // the lock before a new one starts, so at most one thread per widget is
                    // tracked in updateThreads.
                    synchronized (lock) {
                        WeakReference<Thread> oldThread = updateThreads.get(widgetId);
                        if (oldThread != null) {
                            Thread thread = oldThread.get();
                            if (thread != null && thread.isAlive()) {
                                thread.interrupt();
                            }
                            updateThreads.remove(widgetId);
                        }
                    }

                    // The new thread is given this provider, the controller found above and the
                    // widget id; it is recorded only after it has started.
                    Thread progressThread = new Thread(new MusicProgressTask(this,
                            widgetId, activeController, appWidgetManager, context, 2));
                    progressThread.start();
                    updateThreads.put(widgetId, new WeakReference<>(progressThread));

                    // The callback receives the whole batch of ids, not just widgetId.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 4);
                    // Callbacks are keyed by widget id. The old one is unregistered from the
                    // controller it was registered on before the new one is registered, so
                    // repeated updates do not stack callbacks.
                    MediaController.Callback oldCallback = sessionCallbacks.get(widgetId);
                    MediaController oldController = callbackControllers.get(widgetId);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : activeController).unregisterCallback(oldCallback);
                    }
                    activeController.registerCallback(callback);
                    sessionCallbacks.put(widgetId, callback);
                    callbackControllers.put(widgetId, activeController);
                } else {
                    Log.d(TAG, "No media controller found, resetting widget state");
                    resetMusicViews(rv);
                }
            } else {
                rv.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d(TAG, "Showing permission prompt for widget ID: " + widgetId);

                Intent permIntent = MainActivity.createPermissionIntent(context, MusicOval.class.getName(), "NOTIFICATION_LISTENER");
                // The widget id is used as the request code, so each widget keeps its own
                // permission PendingIntent instead of overwriting the others under
                // FLAG_UPDATE_CURRENT.
                PendingIntent permPendingIntent = PendingIntent.getActivity(context, widgetId, permIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rv.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permPendingIntent);
                Log.d(TAG, "Set permission PendingIntent for widget ID: " + widgetId);
            }

            WidgetCaptureUpdates.update(appWidgetManager, widgetId, rv);
            Log.d(TAG, "Updated widget ID: " + widgetId);
        }
    }

    /**
     * Debounces widget refreshes. A non-immediate call is dropped while an update is pending. An
     * immediate call always replaces the queued runnable, keeping its widget ids, so at most one
     * WidgetUpdateRunnable sits on the main handler at a time.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            // Example: with ids [3, 5] pending, an immediate call for [5, 7] removes the queued
            // runnable, merges the ids into the distinct list [3, 5, 7] and posts it now. A
            // delayed call waits 500 ms.
            if (updatePending && !immediate) {
                Log.d(TAG, "Update already pending, skipping");
                return;
            }
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }
            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 6);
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
     * Runs in the foreground and watches active media sessions through the app's
     * notification-listener component. onCreate posts the notification; each start adds the
     * listener at most once and may broadcast one update. onDestroy removes the listener and the
     * notification.
     */
    public static class MediaMonitorService extends Service {
        public static final int VARIANT = 0;
        /**
         * Null until the first successful start; a non-null value makes later starts skip
         * registration and the initial broadcast.
         */
        public MediaSessionListener sessionListener;

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 6);
                try {
                    // Registration and the initial broadcast share one try block, so a
                    // SecurityException from either one stops the service and returns NOT_STICKY.
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionListener,
                            new ComponentName(this, NotificationListener.class));
                    broadcastIfSessionActive();
                    Log.d(TAG, "Media session listener added");
                } catch (SecurityException e) {
                    Log.e(TAG, "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed; the
            // recreated instance starts with a null listener and registers again.
            return START_STICKY;
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sends ACTION_MEDIA_UPDATE to the provider only when at least one session is active.
         * getActiveSessions can throw SecurityException without listener access, which
         * onStartCommand catches.
         */
        public final void broadcastIfSessionActive() {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = manager.getActiveSessions(new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                // Only broadcast if there is an active session
                Intent broadcastIntent = new Intent(getApplicationContext(), MusicOval.class);
                broadcastIntent.setAction(ACTION_MEDIA_UPDATE);
                sendBroadcast(broadcastIntent);
                Log.d(TAG, "Sent media update broadcast");
                Log.d(TAG, "Active media session found, broadcasting update");
            }
        }

        @Override
        public final void onCreate() {
            // The channel and the foreground notification are set up in onCreate, so the service
            // is already in the foreground before onStartCommand runs. Creating a channel with an
            // id that already exists does not create a duplicate.
            super.onCreate();
            // Create notification channel
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            // Create a basic notification
            NotificationBuilder notificationBuilder = new NotificationBuilder(this, "music_widget_service");
            notificationBuilder.contentTitle = NotificationBuilder.limitLength("Music Widget");
            notificationBuilder.contentText = NotificationBuilder.limitLength("Monitoring media playback");
            notificationBuilder.notification.icon = R.mipmap.ic_launcher;
            notificationBuilder.priority = -1;
            startForeground(1, notificationBuilder.build());
            Log.d(TAG, "MediaMonitorService started in foreground");
        }

        @Override
        public final void onDestroy() {
            // The listener is removed with any exception caught and then cleared, so a new
            // instance registers afresh. stopForeground(true) also removes the notification.
            if (sessionListener != null) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try{
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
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
}
