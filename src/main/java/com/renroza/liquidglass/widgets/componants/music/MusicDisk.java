/*
 * Drives a home-screen music widget: it builds RemoteViews from saved blur and tint settings,
 * sizes them from each widget's options, fills them from the first active media session, and
 * routes button taps back into this provider as broadcasts. onUpdate and size changes call
 * scheduleUpdate, which posts a WidgetUpdateRunnable on the main looper. Play/pause, skip and
 * volume broadcasts are handled in onReceive under the shared lock. performUpdate starts
 * MediaMonitorService, which broadcasts ACTION_MEDIA_UPDATE while sessions exist, and keeps one
 * progress thread and one controller callback per widget. Static maps keyed by widget id hold that
 * per-widget state across provider instances.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import unnamed.MediaSessionCallback;
import unnamed.MediaSessionListener;
import unnamed.MiscUtils;
import unnamed.MusicProgressTask;
import unnamed.NotificationBuilder;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetSizeBundle;
import unnamed.BlurRunnable;
import unnamed.WidgetUpdateRunnable;
import unnamed.WidgetUtils;

/**
 * All shared state is static because the system creates a fresh provider instance for each
 * broadcast.
 */
public class MusicDisk extends AppWidgetProvider {

    /**
     * Runs scheduled updates on the main thread. scheduleUpdate removes a pending runnable from
     * this same handler before posting a new one, so both steps must use this instance.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in ms of the last successful music-app launch, shared by every widget. launchMusicApp
     * refuses another launch within 5000 ms of it, and the starting value of 0 never blocks the
     * first launch.
     */
    public static long lastLaunchTime = 0;
    /**
     * Progress thread per widget id, held weakly so a finished thread can be collected.
     * performUpdate interrupts the recorded thread before starting another.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> updateThreads = new ConcurrentHashMap<>();
    /**
     * Callback registered for each widget id. It is paired with callbackControllers so it can be
     * unregistered from the controller it was actually registered on.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> mediaCallbacks = new ConcurrentHashMap<>();
    /**
     * Last progress percent drawn per widget, 0 to 100. updateProgress skips redrawing the ring
     * when the new value matches it, and applyPlaybackState overwrites it after every full draw.
     */
    public static final ConcurrentHashMap<Integer, Integer> progressByWidget = new ConcurrentHashMap<>();
    /**
     * Controller that each mediaCallbacks entry was registered with, since a later performUpdate
     * may find a different active controller.
     */
    private static final ConcurrentHashMap<Integer, MediaController> callbackControllers = new ConcurrentHashMap<>();
    /**
     * Guards pendingUpdate, updatePending, the onReceive switch and the thread bookkeeping. Java
     * monitors are reentrant, so scheduleUpdate can take this lock again while onReceive already
     * holds it.
     */
    public static final Object lock = new Object();

    // Pending update management
    public static volatile boolean updatePending = false;
    /**
     * Runnable currently posted on mainHandler, or null. Its payload holds the widget ids it will
     * update, and the next scheduleUpdate merges those ids with its own.
     */
    public static WidgetUpdateRunnable pendingUpdate = null;

    // ------------ applyLayoutSizes: সেন্ট্রালাইজড জেনারেল লেভেলে সাইজ অ্যাপ্লাই করার হেল্পার
    public static void applyLayoutSizes(RemoteViews rv, WidgetSizeBundle sizeBundle) {
        // মূল আকার
        int widgetSize = sizeBundle.widgetSize;

        // music_done, main_thread2 and main_thread all get the full widgetSize in dp as a square.
        rv.setViewLayoutWidth(R.id.music_done, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.music_done, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.main_thread2, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.main_thread2, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.main_thread, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.main_thread, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

        // The remaining sizes are multiples of the bundle's unit. With unit 20, the album art and
        // its parent are 90 dp, the progress bar 124 dp, the side buttons 60 dp and play/pause 104
        // dp; the ring image uses progressSize directly.
        float progBarSize = sizeBundle.unit * 4.5f;
        rv.setViewLayoutWidth(R.id.album_art, progBarSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.album_art, progBarSize, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.album_art_parent, progBarSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.album_art_parent, progBarSize, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutWidth(R.id.progress_bar, sizeBundle.unit * 6.2f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.progress_bar, sizeBundle.unit * 6.2f, TypedValue.COMPLEX_UNIT_DIP);

        // সার্কুলার প্রোগ্রেস ইমেজ
        rv.setViewLayoutWidth(R.id.circularProgressImageView, sizeBundle.progressSize, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.circularProgressImageView, sizeBundle.progressSize, TypedValue.COMPLEX_UNIT_DIP);

        // কন্ট্রোল বাটন
        rv.setViewLayoutHeight(R.id.button_previous, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_previous, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.button_next, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_next, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.volueme_up, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.volueme_up, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.volueme_down, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.volueme_down, sizeBundle.unit * 3f, TypedValue.COMPLEX_UNIT_DIP);

        rv.setViewLayoutHeight(R.id.button_play_pause, sizeBundle.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutWidth(R.id.button_play_pause, sizeBundle.unit * 5.2f, TypedValue.COMPLEX_UNIT_DIP);


    }

    // ------------ যে কোনো জায়গা থেকে Active media session নেওয়ার জেনারেল ফাংশন
    public static MediaController getActiveController(Context context) {
        // Checking the listener setting first lets the common no-access case return null without
        // calling getActiveSessions.
        if (!isMusicPermissionGranted(context)) {
            Log.w("MusicDiskNewTest", "Permission not granted, cannot access media controller");
            return null;
        }

        MediaSessionManager msm = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (msm == null) {
            Log.w("MusicDiskNewTest", "MediaSessionManager is null");
            return null;
        }

        try {
            // getActiveSessions needs this app's NotificationListener component to be enabled and
            // otherwise throws SecurityException, which is caught below. Only the first returned
            // controller is used, and an empty list also gives null.
            List<MediaController> controllers = msm.getActiveSessions(
                    new ComponentName(context, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Log.d("MusicDiskNewTest", "Active media controller found");
                return controllers.get(0);
            } else {
                Log.d("MusicDiskNewTest", "No active media controllers found");
                return null;
            }
        } catch (SecurityException e) {
            Log.e("MusicDiskNewTest", "Permission denied for media controller", e);
            return null;
        }
    }

    /**
     * Builds the base views for one widget. This is either an unlicensed layout whose tap opens
     * the license recovery intent, or the music layout with icon tints, the widget's saved blur
     * and the configure tap. Callers add buttons, sizes and playback data.
     */
    public static RemoteViews buildLayout(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The license flag is read from default preferences under the key MusicDisk. It is false
        // when the key is absent, which selects the unlicensed layout.
        boolean isLicensed = prefs.getBoolean("MusicDisk", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        Log.d("MusicDiskNewTest", "getAppropriateLayout: isLicensed=" + isLicensed + ", usesMaterialYou=" + isMaterialYou);

        if (!isLicensed) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            Log.d("MusicDiskNewTest", "Returning unlicensed layout for widget ID: " + appWidgetId);
            return unlicensedViews;
        }

        // Load the default layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_disk);

        // Read blur/tint/darkLight config.
        BlurConfig config = BlurConfig.load(context);
        int iconColor = config.getIconTintColor();
        views.setInt(R.id.main_thread2, "setColorFilter", iconColor);

        int alpha = config.iconTintAlpha;
        int playPauseColor;
        // Darkening applies only to a non-zero tint whose configured alpha is above 60; otherwise
        // play/pause uses the icon color unchanged. For example, red 200 and green 150 become 80
        // and 60, and blue and alpha go to the helper along with the same 0.4 factor.
        if (iconColor != 0 && alpha > 60) {
            // Darken the play/pause tint to 40% of each color channel
            int colorAlpha = Color.alpha(iconColor);
            int red = Math.round(Color.red(iconColor) * 0.4f);
            int green = Math.round(Color.green(iconColor) * 0.4f);
            playPauseColor = WidgetUtils.argbWithScaledBlue(Color.blue(iconColor), 0.4f, colorAlpha, red, green);
        } else {
            playPauseColor = iconColor;
        }

        views.setInt(R.id.button_play_pause, "setColorFilter", playPauseColor);
        views.setInt(R.id.main_thread, "setColorFilter", iconColor);

        // Material You starts again from a fresh layout
        if (isMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_disk);
        }

        // Load and apply blur bitmap
        Bitmap blurSection = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // Without a saved bitmap, the background keeps whatever the layout defines and only a
        // debug line is logged.
        if (blurSection != null) {
            BlurConfig freshConfig = BlurConfig.load(context);

            int darkLightColor = freshConfig.getDarkLightColor();
            if (darkLightColor != 0) {
                // getConfig can return null for bitmaps with no matching config, so ARGB_8888 is
                // used for the copy in that case. The copy must be mutable for the Canvas below.
                Bitmap.Config blurColorConfig = blurSection.getConfig();
                if (blurColorConfig == null) {
                    blurColorConfig = Bitmap.Config.ARGB_8888;
                }
                // If the copy fails and returns null, the original uncolored blur is used.
                Bitmap colorBlurSection = blurSection.copy(blurColorConfig, true);
                if (colorBlurSection != null) {
                    Canvas blurcanvas = new Canvas(colorBlurSection);
                    Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the blur already has alpha, so
                    // transparent areas stay transparent.
                    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                    colorPaint.setXfermode(xfermode);
                    blurcanvas.drawPaint(colorPaint);
                    blurSection = colorBlurSection; // Use the colored version
                }
            }

            views.setImageViewBitmap(R.id.background_image, blurSection);
            // A zero tint is treated as no tint, so no color filter is set.
            int tintColor = freshConfig.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "No saved blur for widget ", "MusicDiskNewTest");
        }

        // The hint is hidden here. hideControls is the only path shown that makes it visible.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        setTapIntent(context, views, appWidgetId);

        return views;
    }

    /**
     * Returns the dark-mode-aware background color for progress overlays.
     */
    public static int getBackgroundColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usesMaterialYou = prefs.getBoolean("material_you", false);
        // Masks uiMode down to the night bits. Only UI_MODE_NIGHT_YES counts as dark, so an
        // undefined night mode picks the light color.
        int nightMode = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightModeActive = nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        if (usesMaterialYou) {
            return isNightModeActive
                    ? context.getColor(R.color.bg_color_2_dark_you)
                    : context.getColor(R.color.bg_color_2_light_you);
        } else {
            return isNightModeActive
                    ? context.getColor(R.color.bg_color_2_dark)
                    : context.getColor(R.color.bg_color_2_light);
        }
    }

    /**
     * Updates the widget for a given app widget ID, handling playback state and
     * launching the music app if needed. This method is called from onReceive.
     *
     * @param context The application context
     * @param controller The active MediaController (may be null)
     * @param appWidgetManager The AppWidgetManager instance
     * @param appWidgetIds Array of app widget IDs
     * @param appWidgetId The specific widget ID to update
     * @param sizeBundle Widget size bundle for layout calculations
     */
    public static void updateWidget(Context context, MediaController controller,
            AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId, WidgetSizeBundle sizeBundle) {
        // Views for the tapped widget are built once here and reused for that id in the loop
        // below.
        RemoteViews views = buildLayout(appWidgetId, context);
        setupButtons(context, views);

        applyLayoutSizes(views, sizeBundle);

        // With no controller or a stopped session, the tap launches the configured music app
        // instead of toggling. PLAYING pauses, and every other state, such as paused or buffering,
        // calls play.
        if (controller == null) {
            Log.d("MusicDiskNewTest", "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState playbackState = controller.getPlaybackState();
            // A controller with no playback state gets no transport action, and its views keep the
            // layout defaults.
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicDiskNewTest", "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicDiskNewTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicDiskNewTest", "Playing media");
                    controller.getTransportControls().play();
                }

                applyPlaybackState(context, views, controller, sizeBundle, appWidgetId);
            }
        }

        // Every placed widget is pushed. Other ids get their own layout and their sizes from their
        // own options, but they share the controller state just read. With an empty id array
        // nothing is pushed, even though the transport action above has already run.
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            if (id != appWidgetId) {
                WidgetSizeBundle idSizes = new WidgetSizeBundle(context, 3, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildLayout(id, context);
                setupButtons(context, idViews);
                applyLayoutSizes(idViews, idSizes);
                if (controller != null && controller.getPlaybackState() != null) {
                    applyPlaybackState(context, idViews, controller, idSizes, id);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    /**
     * Hides every control and the permission prompt and shows mobile_data_hint_text, the reverse
     * of what buildLayout sets for that hint. refreshHintBlurs uses this for widgets without a
     * saved position.
     */
    public static void hideControls(RemoteViews views) {
        views.setViewVisibility(R.id.main_thread2, View.GONE);
        views.setViewVisibility(R.id.main_thread, View.GONE);
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.button_play_pause, View.GONE);
        views.setViewVisibility(R.id.button_previous, View.GONE);
        views.setViewVisibility(R.id.button_next, View.GONE);
        views.setViewVisibility(R.id.volueme_up, View.GONE);
        views.setViewVisibility(R.id.volueme_down, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    public static boolean isMusicPermissionGranted(Context context) {
        // The secure setting lists enabled notification listeners as component names joined by
        // colons. It is null when none are enabled, and any text containing this package name
        // counts as granted.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean isGranted = enabledListeners != null && enabledListeners.contains(context.getPackageName());
        Log.d("MusicDiskNewTest", "isMusicPermissionGranted: " + isGranted + ", enabledListeners: " + enabledListeners);
        return isGranted;
    }

    public static void launchMusicApp(int appWidgetId, Context context) {
        long currentTime = System.currentTimeMillis();
        // The cooldown is shared by all widgets. A launch at 10000 ms blocks one at 13000 ms (3000
        // < 5000) but allows one at 15000 ms.
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicDiskNewTest", "Music app launch prevented - cooldown period");
            return;
        }

        // The package name is stored per widget in music_widget_prefs under music_app_ plus the
        // id. Null means none was chosen, and the launch is skipped.
        String musicApp = WidgetUtils.getStringForId(
                "music_app_", appWidgetId, context.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE), null);
        if (musicApp == null) {
            MiscUtils.logStringInt(
                    "No music app set for widget ", ", skipping launch", appWidgetId, "MusicDiskNewTest");
            return;
        }

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(musicApp);
        if (launchAppIntent != null) {
            // NEW_TASK is required because the activity is started from a non-activity context.
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchAppIntent);
                // The cooldown is armed only after startActivity succeeds, so a failed launch can
                // be retried at once.
                lastLaunchTime = currentTime;
                Log.d("MusicDiskNewTest", "Launched music app: " + musicApp);
            } catch (Exception e) {
                Log.e("MusicDiskNewTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicDiskNewTest", "No music app intent available");
        }
    }

    /**
     * Puts the views into the idle state: placeholder title, empty artist, both progress displays
     * at 0, the play icon and default album art. It is used when there is no controller, or when
     * the controller lacks metadata or playback state.
     */
    public static void showNoMusic(RemoteViews views, Context context, WidgetSizeBundle sizeBundle) {
        views.setTextViewText(R.id.text_title, "No music playing");
        views.setTextViewText(R.id.text_artist, "");
        views.setProgressBar(R.id.progress_bar, 100, 0, false);
        int backgroundColor = getBackgroundColor(context);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, 0, sizeBundle.progressSize, backgroundColor);
        // The ring bitmap is set only when it exists and is not recycled; otherwise the layout's
        // own image stays.
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        views.setImageViewResource(R.id.button_play_pause, R.drawable.play_10);
        views.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);
    }

    public static void setupButtons(Context context, RemoteViews views) {
        // Each button's broadcast targets this provider with its own action and a distinct request
        // code from 0 to 4. This keeps the five PendingIntents separate, so FLAG_UPDATE_CURRENT
        // refreshes each one instead of merging them.
        Intent playPauseIntent = new Intent(context, MusicDisk.class);
        playPauseIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE");
        PendingIntent playPausePending = PendingIntent.getBroadcast(
                context,
                0,
                playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // WidgetHelper.setClickIntent attaches the PendingIntent to the button and returns an
        // Intent. The next step gives that Intent a new action for the following button, and this
        // chain continues through volume up.
        Intent setClickIntent = WidgetHelper.setClickIntent(views, R.id.button_play_pause,
                playPausePending,
                context,
                MusicDisk.class);
        setClickIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");
        PendingIntent nextPending = PendingIntent.getBroadcast(
                context,
                1,
                setClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent setClickIntent1 = WidgetHelper.setClickIntent(views, R.id.button_next,
                nextPending,
                context,
                MusicDisk.class);
                setClickIntent1.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");
        PendingIntent prevPending = PendingIntent.getBroadcast(
                context,
                2,
                setClickIntent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent setClickIntent11 = WidgetHelper.setClickIntent(views, R.id.button_previous,
                prevPending,
                context,
                MusicDisk.class);
                setClickIntent11.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");
        PendingIntent volumeUpPending = PendingIntent.getBroadcast(
                context,
                3,
                setClickIntent11,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent setClickIntent2 = WidgetHelper.setClickIntent(views, R.id.volueme_up,
                volumeUpPending,
                context,
                MusicDisk.class);
                setClickIntent2.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");
        PendingIntent volumeDownPending = PendingIntent.getBroadcast(
                context,
                4,
                setClickIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Volume down is the last button, so it is attached directly instead of through the
        // helper.
        views.setOnClickPendingIntent(R.id.volueme_down, volumeDownPending);
        Log.d("MusicDiskNewTest", "Buttons set up with PendingIntents");
    }

    // Widget tap opens WidgetConfigureActivity, passing the music app's intent
    // as the single-tap action when one is set.
    public static void setTapIntent(
            Context context,
            RemoteViews views,
            int appWidgetId) {
        // A null intent means no music app is set for this widget.
        Intent tapIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);

        // Widget-click → WidgetConfigureActivity always
        Intent configIntent = WidgetUtils.createIntentWithId(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);

        if (tapIntent != null) {
            configIntent.putExtra("single_tap_action", tapIntent);
            configIntent.putExtra("action_label", MusicIntentHelp.getMusicActionLabel(tapIntent));
        } else {
            MiscUtils.logStringInt("No music app set for widget ", ", single-tap action skipped", appWidgetId, "MusicDiskNewTest");
        }
        // CLEAR_TOP with NEW_TASK clears activities above an existing configure activity in its
        // task instead of stacking another copy on top.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(
                R.id.music_done,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, 0x0A000000));
    }

    /**
     * Refreshes the hint layout of every widget: on a background thread when a
     * saved position and size exist, otherwise directly without a blur.
     */
    public static void refreshHintBlurs(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(
                mgr, context, MusicDisk.class);
        // getWidgetIds may return null, in which case nothing is refreshed.
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            // A negative saved coordinate or a non-positive size means there is no usable
            // position, so the fallback below runs without a blur.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each widget with a saved position gets its own HandlerThread named after its id.
                // The thread is passed to BlurRunnable together with the saved rectangle, with
                // width and height truncated to int.
                HandlerThread t = new HandlerThread("MusicDiskHintBlur-" + id);
                t.start();
                new Handler(t.getLooper()).post(
                        new BlurRunnable(appContext, x, y, (int) w, (int) h, id, t, 0));
            } else {
                // The fallback builds a bare layout rather than calling buildLayout, so no license
                // check, tint or saved blur is applied; only the hint and the configure tap are
                // set.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.music_disk);
                hideControls(views);
                setTapIntent(appContext, views, id);
                AppWidgetManager freshMgr = AppWidgetManager.getInstance(appContext);
                WidgetCaptureUpdates.update(freshMgr, id, views);
            }
        }
    }

    /**
     * Coalesces update requests into one WidgetUpdateRunnable on mainHandler. Immediate requests
     * post at once, and delayed ones post after 500 ms.
     */
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager,
                                       int[] appWidgetIds, boolean immediate) {
        synchronized (lock) {
            // While an update is pending, delayed requests return here, so a burst of
            // ACTION_MEDIA_UPDATE broadcasts collapses into one run. An immediate request still
            // goes through and replaces the pending runnable, keeping its widget ids.
            if (updatePending && !immediate) {
                Log.d("MusicDiskNewTest", "Update already pending, skipping");
                return;
            }

            // A runnable that is already posted is cancelled, and its ids are merged with the new
            // ones without duplicates. For example, pending [3, 5] plus new [5, 7] becomes [3, 5,
            // 7], so no widget loses its update.
            if (pendingUpdate != null) {
                mainHandler.removeCallbacks(pendingUpdate);
                appWidgetIds = IntStream.concat(Arrays.stream((int[]) pendingUpdate.payload), Arrays.stream(appWidgetIds)).distinct().toArray();
            }

            pendingUpdate = new WidgetUpdateRunnable(this, context, appWidgetManager, appWidgetIds, 2);
            // This method never clears updatePending or pendingUpdate. While the flag is set,
            // delayed requests return at the check above.
            updatePending = true;

            if (immediate) {
                Log.d("MusicDiskNewTest", "Scheduling immediate update");
                mainHandler.post(pendingUpdate);
            } else {
                Log.d("MusicDiskNewTest", "Scheduling delayed update");
                mainHandler.postDelayed(pendingUpdate, 500);
            }
        }
    }

    /**
     * Pushes the elapsed and total time for one widget, and redraws the progress bar and ring only
     * when the percent has changed.
     */
    public static void updateProgress(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int progress,
            long position, long duration, WidgetSizeBundle sizeBundle) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_disk);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        if (isMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_disk);
        }

        // Milliseconds become m:ss: position 125000 gives 2:05 and duration 240000 gives 4:00.
        // Minutes are not capped, so 3725000 gives 62:05.
        String currentTime = String.format("%d:%02d", position / 1000 / 60, (position / 1000) % 60);
        String totalTime = String.format("%d:%02d", duration / 1000 / 60, (duration / 1000) % 60);
        views.setTextViewText(R.id.text_duration, currentTime + " / " + totalTime);

        // The default is -1 when the widget has no entry, so the first call always draws, even at
        // 0 percent. With 41 stored and 41 passed, only the time text is sent.
        Integer lastProgress = progressByWidget.getOrDefault(appWidgetId, -1);
        if (progress != lastProgress && Math.abs(progress - lastProgress) >= 1) {
            progressByWidget.put(appWidgetId, progress);
            views.setProgressBar(R.id.progress_bar, 100, progress, false);
            int backgroundColor = getBackgroundColor(context);
            Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                    context, progress, sizeBundle.progressSize, backgroundColor);
            if (progressBitmap != null && !progressBitmap.isRecycled()) {
                views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
            }
        }

        WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, views);
    }

    /**
     * Fills title, artist, play/pause icon, album art and progress from the controller. It records
     * the percent in progressByWidget so updateProgress does not redraw the same value.
     */
    public static void applyPlaybackState(Context context, RemoteViews views,
            MediaController controller, WidgetSizeBundle sizeBundle, int appWidgetId) {
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState playbackState = controller.getPlaybackState();

        // If either part is missing, the views reset to the idle state and progressByWidget is
        // left unchanged.
        if (metadata == null || playbackState == null) {
            Log.d("MusicDiskNewTest", "Metadata or playback state is null, resetting widget");
            showNoMusic(views, context, sizeBundle);
            return;
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        views.setTextViewText(R.id.text_title, title != null ? title : "Unknown Title");
        views.setTextViewText(R.id.text_artist, artist != null ? artist : "Unknown Artist");
        Log.d("MusicDiskNewTest", "Updated title: " + (title != null ? title : "Unknown Title") +
                ", artist: " + (artist != null ? artist : "Unknown Artist"));

        // Only STATE_PLAYING shows the pause icon; paused, buffering and every other state show
        // play.
        boolean isPlaying = playbackState.getState() == PlaybackState.STATE_PLAYING;
        views.setImageViewResource(R.id.button_play_pause, isPlaying ? R.drawable.pause_9 : R.drawable.play_10);
        Log.d("MusicDiskNewTest", "Playback state: " + (isPlaying ? "Playing" : "Paused"));

        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (albumArt != null) {
            Bitmap scaledAlbumArt = null;
            int maxSize = sizeBundle.widgetSize;
            try {
                int originalWidth = albumArt.getWidth();
                int originalHeight = albumArt.getHeight();

                // Scales the art to fit inside a widgetSize square while keeping its aspect ratio.
                // For example, 500x300 art with widgetSize 150 gives scale min(0.3, 0.5) = 0.3 and
                // a 150x90 bitmap. Smaller art is scaled up the same way.
                float scale = Math.min(
                        (float) maxSize / originalWidth,
                        (float) maxSize / originalHeight);

                int newWidth = Math.round(originalWidth * scale);
                int newHeight = Math.round(originalHeight * scale);

                scaledAlbumArt = Bitmap.createScaledBitmap(
                        albumArt,
                        newWidth,
                        newHeight,
                        true);
            } catch (Exception e) {
                Log.e("MusicDiskNewTest", "Error resizing bitmap", e);
            }

            // If resizing failed, the album art view keeps its previous image.
            if (scaledAlbumArt != null && !scaledAlbumArt.isRecycled()) {
                views.setImageViewBitmap(R.id.album_art, scaledAlbumArt);
            }
        } else {
            views.setImageViewResource(R.id.album_art, R.drawable.music_main_bg);
        }

        int backgroundColor = getBackgroundColor(context);
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        long position = playbackState.getPosition();
        int progress = 0;
        // A zero duration, which is also what getLong returns for a missing key, leaves progress
        // at 0. Otherwise integer division truncates, so position 90000 of 240000 gives 37.
        if (duration > 0) {
            progress = (int) ((position * 100) / duration);
        }
        views.setProgressBar(R.id.progress_bar, 100, progress, false);
        Bitmap progressBitmap = CircularProgressCreator.getSolidCircularProgressBitmap(
                context, progress, sizeBundle.progressSize, backgroundColor);
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.circularProgressImageView, progressBitmap);
        }
        progressByWidget.put(appWidgetId, progress);
        Log.d("MusicDiskNewTest", "Updated progress for widget ID " + appWidgetId + ": " + progress);
    }

    /**
     * A foreground service that watches active media session changes through MediaSessionListener
     * and asks the provider to refresh by broadcasting ACTION_MEDIA_UPDATE.
     */
    public static class MediaMonitorService extends Service {
        public static final int DEFAULT_VALUE = 0;
        public MediaSessionListener sessionListener;

        @Override
        public final IBinder onBind(Intent intent) {
            // Returning null means the service cannot be bound and is only started.
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();
            // The channel is created on every onCreate; creating a channel with an existing id
            // does not add a second one. IMPORTANCE_LOW keeps the ongoing notification silent.
            NotificationChannel channel = new NotificationChannel(
                    "music_widget_service",
                    "Music Widget Service",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationBuilder builder = new NotificationBuilder(this, "music_widget_service");
            builder.contentTitle = NotificationBuilder.prepareText("Music Widget");
            builder.contentText = NotificationBuilder.prepareText("Monitoring media playback");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = -1;

            // Entering the foreground in onCreate, before any start command is handled, keeps the
            // service running with notification id 1.
            startForeground(1, builder.build());
            Log.d("MusicDiskNewTest", "MediaMonitorService started in foreground");
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            // The listener is registered once per service instance, so repeated start commands
            // only return START_STICKY.
            if (sessionListener == null) {
                sessionListener = new MediaSessionListener(this, 2);
                try {
                    msm.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(this, NotificationListener.class));
                    checkActiveSessions();
                    Log.d("MusicDiskNewTest", "Media session listener added");
                } catch (SecurityException e) {
                    Log.e("MusicDiskNewTest", "Permission denied for media session listener", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            return START_STICKY;
        }

        /**
         * When at least one session is active, sends ACTION_MEDIA_UPDATE to this provider, and
         * onReceive turns it into a delayed scheduleUpdate. With no sessions, nothing is sent.
         */
        public final void checkActiveSessions() {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = msm.getActiveSessions(
                    new ComponentName(this, NotificationListener.class));
            if (!controllers.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), MusicDisk.class);
                intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                sendBroadcast(intent);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                Log.d("MusicDiskNewTest", "Active media session found, broadcasting update");
            }
        }

        @Override
        public final void onDestroy() {
            if (sessionListener != null) {
                MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                try {
                    msm.removeOnActiveSessionsChangedListener(sessionListener);
                    Log.d("MusicDiskNewTest", "Media session listener removed");
                } catch (Exception e) {
                    Log.e("MusicDiskNewTest", "Error removing session listener", e);
                }
                sessionListener = null;
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
            super.onDestroy();
            Log.d("MusicDiskNewTest", "MediaMonitorService destroyed");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running, then schedules an immediate update so new
        // widgets are drawn without the 500 ms delay.
        ServiceHelper.startServiceIfNotStarted(context, MusicDisk.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. Those actions then match no case in the switch below, which handles
        // only this provider's own actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicDiskNewTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicDiskNewTest", "Received action: " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager, context, MusicDisk.class);

        // With no placed widgets this falls back to -1. The size options of the first widget are
        // used for its own views on play/pause; every other widget is sized from its own.
        int safeAppWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;

        // Get active media controller
        MediaController controller = getActiveController(context);

        Bundle options = appWidgetManager.getAppWidgetOptions(safeAppWidgetId);
        WidgetSizeBundle sizeBundle = new WidgetSizeBundle(context, 3, options);

        // The switch runs under lock, so it never overlaps with scheduleUpdate or the
        // progress-thread bookkeeping in performUpdate.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":

                    // Play/pause either toggles playback or launches the app, and then redraws
                    // every widget through updateWidget.
                    updateWidget(context, controller, appWidgetManager, appWidgetIds, safeAppWidgetId, sizeBundle);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    // Sends the skip and then rebuilds every widget from the controller's current
                    // metadata. With no controller, nothing is sent and nothing is redrawn.
                    if (controller != null) {
                        Log.d("MusicDiskNewTest", "Skipping to next track");
                        controller.getTransportControls().skipToNext();
                        for (int id : appWidgetIds) {
                            WidgetSizeBundle idSizes = new WidgetSizeBundle(context, 3, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildLayout(id, context);
                            setupButtons(context, views);
                            applyLayoutSizes(views, idSizes);
                            applyPlaybackState(context, views, controller, idSizes, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicDiskNewTest", "No media controller for next action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    if (controller != null) {
                        Log.d("MusicDiskNewTest", "Skipping to previous track");
                        controller.getTransportControls().skipToPrevious();
                        for (int id : appWidgetIds) {
                            WidgetSizeBundle idSizes = new WidgetSizeBundle(context, 3, appWidgetManager.getAppWidgetOptions(id));
                            RemoteViews views = buildLayout(id, context);
                            setupButtons(context, views);
                            applyLayoutSizes(views, idSizes);
                            applyPlaybackState(context, views, controller, idSizes, id);
                            WidgetCaptureUpdates.update(appWidgetManager, id, views);
                        }
                    } else {
                        Log.w("MusicDiskNewTest", "No media controller for previous action");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP":
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // adjustVolume changes the stream the system treats as most relevant, and
                        // FLAG_PLAY_SOUND plays the volume-change sound. No widget is redrawn for
                        // volume actions.
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicDiskNewTest", "Volume increased");
                    } else {
                        Log.w("MusicDiskNewTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN":
                    AudioManager audioManager4 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager4 != null) {
                        audioManager4.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicDiskNewTest", "Volume decreased");
                    } else {
                        Log.w("MusicDiskNewTest", "AudioManager is null");
                    }
                    break;
            }
        }
    }

    /**
     * Fully redraws each listed widget: layout and sizes first, then either live controls with a
     * progress thread and a controller callback, or a permission prompt.
     */
    public final void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("MusicDiskNewTest", "Performing update for widget ID: " + appWidgetId);

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            WidgetSizeBundle sizeBundle = new WidgetSizeBundle(context, 3, options);

            RemoteViews views = buildLayout(appWidgetId, context);

            applyLayoutSizes(views, sizeBundle);

            // The permission is checked once per widget, but the answer does not depend on the id.
            boolean isPermissionGranted = isMusicPermissionGranted(context);
            Log.d("MusicDiskNewTest", "Permission status for widget ID " + appWidgetId + ": " + isPermissionGranted);

            if (isPermissionGranted) {
                // Every control is made visible explicitly, which undoes hideControls from the
                // hint path.
                views.setViewVisibility(R.id.music_done, View.VISIBLE);
                views.setViewVisibility(R.id.button_previous, View.VISIBLE);
                views.setViewVisibility(R.id.button_next, View.VISIBLE);
                views.setViewVisibility(R.id.volueme_up, View.VISIBLE);
                views.setViewVisibility(R.id.volueme_down, View.VISIBLE);
                views.setViewVisibility(R.id.button_play_pause, View.VISIBLE);
                views.setViewVisibility(R.id.text_title, View.VISIBLE);
                views.setViewVisibility(R.id.text_artist, View.VISIBLE);
                views.setViewVisibility(R.id.album_art, View.VISIBLE);
                views.setViewVisibility(R.id.album_art_parent, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressImageView, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                Log.d("MusicDiskNewTest", "Showing music controls for widget ID: " + appWidgetId);

                setupButtons(context, views);
                // The service is started on every update of a permitted widget; its onStartCommand
                // registers the session listener only once per instance.
                SafeService.startForeground(context, new Intent(context, MediaMonitorService.class));
                Log.d("MusicDiskNewTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // Use helper to get active controller
                MediaController controller = getActiveController(context);
                if (controller != null) {
                    Log.d("MusicDiskNewTest", "Media controller found, updating media info");
                    applyPlaybackState(context, views, controller, sizeBundle, appWidgetId);

                    // The old progress thread for this id is interrupted and dropped under lock
                    // before a new one starts, so at most one thread is recorded per widget.
                    synchronized (lock) {
                        WeakReference<Thread> oldThreadRef = updateThreads.get(appWidgetId);
                        if (oldThreadRef != null) {
                            Thread oldThread = oldThreadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                            updateThreads.remove(appWidgetId);
                        }
                    }
                    Thread thread = new Thread(new MusicProgressTask(this, appWidgetId, controller, appWidgetManager, context, 0));
                    thread.start();
                    updateThreads.put(appWidgetId, new WeakReference<>(thread));

                    // Each widget's callback receives the whole id array, not just its own id.
                    MediaSessionCallback callback = new MediaSessionCallback(this, context, appWidgetManager, appWidgetIds, 0);
                    MediaController.Callback oldCallback = mediaCallbacks.get(appWidgetId);
                    MediaController oldController = callbackControllers.get(appWidgetId);
                    // The old callback is unregistered from the controller it was registered with,
                    // falling back to the current controller when that one is unknown. This stops
                    // one widget from keeping two callbacks on the same session.
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(callback);
                    mediaCallbacks.put(appWidgetId, callback);
                    callbackControllers.put(appWidgetId, controller);
                } else {
                    Log.d("MusicDiskNewTest", "No media controller found, resetting widget state");
                    showNoMusic(views, context, sizeBundle);
                }
            } else {
                // The prompt is shown, but the control views keep the layout's own visibility.
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
                Log.d("MusicDiskNewTest", "Showing permission prompt for widget ID: " + appWidgetId);

                Intent permissionIntent = MainActivity.createPermissionIntent(
                        context,
                        MusicDisk.class.getName(),
                        "NOTIFICATION_LISTENER");

                // Using the widget id as the request code keeps a separate permission
                // PendingIntent for each widget.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                        permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
                Log.d("MusicDiskNewTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MusicDiskNewTest", "Updated widget ID: " + appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Hands resize handling to the configure activity with the application context, then
        // redraws this widget alone, immediately, with its new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
    }
}
