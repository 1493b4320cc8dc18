/*
 * Drives a home-screen music widget: it draws a saved blurred background, tints the icons and
 * text, scales the controls to the widget size, and fills in title, artist, album art and a drawn
 * progress bar from the top active media session. Button taps arrive as broadcasts in onReceive,
 * which sends transport commands, changes volume, or asks for a refresh. onUpdate, size changes
 * and refresh requests go through scheduleUpdate. It merges them on the main handler under the
 * shared lock, then calls updateWidgets. updateWidgets checks notification-listener access and
 * registers a session callback that feeds further non-forced updates back into scheduleUpdate.
 * Static maps keyed by widget id hold each widget's worker thread, callback and controller between
 * broadcasts.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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

import unnamed.BlurRunnable;
import unnamed.LogHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetSizeBundle;
import unnamed.WidgetUtils;

/**
 * All shared state is static because the system creates a new receiver instance for each
 * broadcast. Instance methods such as scheduleUpdate and updateWidgets only pass `this` along
 * inside weak references.
 */
public final class MusicLargeR extends AppWidgetProvider
{
    /**
     * Every WidgetUpdateRunnable is posted here, so updateWidgets runs on the main thread
     * whichever thread asked for the update.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock milliseconds of the last successful launch. The starting value 0 lets the first
     * launch pass the 5000 ms check in launchMusicApp.
     */
    public static long lastLaunchTime = 0;

    /**
     * Holds the worker started by the latest updateWidgets pass for each widget id. Weak
     * references let finished threads be collected without removing their entries.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Thread>> widgetThreads = new ConcurrentHashMap<>();
    /**
     * The callback currently registered for each widget id. It is replaced, and the old one
     * unregistered, on every updateWidgets pass that finds a controller.
     */
    public static final ConcurrentHashMap<Integer, MediaController.Callback> widgetCallbacks = new ConcurrentHashMap<>();
    /**
     * The controller each stored callback was registered on, so the old callback is unregistered
     * from its own session even when the active session has changed since.
     */
    private static final ConcurrentHashMap<Integer, MediaController> widgetControllers = new ConcurrentHashMap<>();

    /**
     * Guards updatePending, pendingUpdateTask and the widgetThreads checks. onReceive holds it for
     * a whole action, and scheduleUpdate can still take it from inside because Java monitors are
     * reentrant.
     */
    public static final Object lock = new Object();
    /**
     * Read and written under lock. volatile also makes a write by WidgetUpdateRunnable on the main
     * thread visible to any later reader.
     */
    public static volatile boolean updatePending = false;
    /**
     * The one queued update task, or null. scheduleUpdate unposts it and folds its ids into the
     * replacement.
     */
    public static WidgetUpdateRunnable pendingUpdateTask = null;

    /**
     * Fallbacks used when the widget_icon_color and widget_bg_color preferences are missing.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    static {
        new WeakReference<>(null);
        new ConcurrentHashMap<>();
    }


    // Build the themed widget views with the saved blurred background
    public static RemoteViews buildWidgetViews(int widgetID, Context context)
    {
        // Colors come from the default preferences. The licence flag and the material_you switch
        // below decide which layout the views are built from.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int box_bg = preferences.getInt("black_white_mode_color", Color.BLACK);
        int iconColor = preferences.getInt("widget_icon_color", defaultIconColor);
        int bgColor = preferences.getInt("widget_bg_color", defaultBgColor);
        String provider = MusicLargeR.class.getSimpleName();

        // The licence flag is stored under the class's simple name. A missing key counts as
        // unlicensed, so a widget shows the unlicensed layout until that key is set to true.
        boolean unlicensed = !preferences.getBoolean(provider, false);
        boolean isMaterialYou = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (unlicensed)
        {
            // The whole unlicensed layout is bound to LicenseGate.recoveryIntent, so any tap goes
            // there instead of the music controls.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            Log.d("MusicLargeRNewasdasdTest", "Returning unlicensed layout for widget ID: " + widgetID);
        }
        else if (isMaterialYou)
        {
            // Both licensed branches load music_large_r and differ only in what they log.
            views = new RemoteViews(context.getPackageName(), R.layout.music_large_r);
            WidgetHelpers.logDebugIndexed(widgetID, "Using Material You layout for widget ID: ",
                    "MusicLargeRNewasdasdTest");
        }
        else
        {
            views = new RemoteViews(context.getPackageName(), R.layout.music_large_r);
            WidgetHelpers.logDebugIndexed(widgetID, "Using default layout for widget ID: ",
                    "MusicLargeRNewasdasdTest");
        }

        BlurConfig config = BlurConfig.load(context);
        int iconBase = config.getIconTintColor();
        // Icon glyphs get darkenColor's shade, while their _bg circles and the other icons keep
        // iconBase. Above the alpha threshold the glyph therefore stands out against its own
        // background.
        int iconColorST = darkenColor(iconBase, config.iconTintAlpha);

        views.setInt(R.id.button_play_pause, "setColorFilter", iconColorST);
        views.setInt(R.id.button_play_pause_bg, "setColorFilter", iconBase);
        views.setInt(R.id.button_next, "setColorFilter", iconColorST);
        views.setInt(R.id.button_previous, "setColorFilter", iconColorST);
        views.setInt(R.id.album_art, "setColorFilter", iconBase);
        views.setInt(R.id.progressBar, "setColorFilter", iconBase);
        views.setInt(R.id.volumn_minus2, "setColorFilter", iconBase);
        views.setInt(R.id.volumn_minus, "setColorFilter", iconBase);
        views.setInt(R.id.volumn_plus2, "setColorFilter", iconBase);
        views.setInt(R.id.volumn_plus, "setColorFilter", iconBase);

        views.setInt(R.id.button_next_bg, "setColorFilter", iconBase);
        views.setInt(R.id.button_previous_bg, "setColorFilter", iconBase);

        int whiteColor = context.getResources().getColor(R.color.white);
        // alpha is the icon color's alpha as a fraction. For example, alpha 0x80 gives 128/255 ≈
        // 0.502 and inverseAlpha ≈ 0.498. Both are passed to WidgetUtils.blendChannel together
        // with white's and the icon's channel values.
        float alpha = Color.alpha(iconBase) / 255f;
        float inverseAlpha = 1f - alpha;
        int red = WidgetUtils.blendChannel(Color.red(whiteColor), inverseAlpha, Color.red(iconBase) * alpha);
        int green = WidgetUtils.blendChannel(Color.green(whiteColor), inverseAlpha, Color.green(iconBase) * alpha);
        int blue = WidgetUtils.blendChannel(Color.blue(whiteColor), inverseAlpha, Color.blue(iconBase) * alpha);
        // The text keeps white's alpha and takes the three blended channels, so title and artist
        // follow the icon tint.
        int textColor = Color.argb(Color.alpha(whiteColor), red, green, blue);
        views.setTextColor(R.id.text_title, textColor);
        views.setTextColor(R.id.text_artist, textColor);


        // Apply the saved blurred background for licensed widgets
        if (!unlicensed) {
            // Blurs are saved per widget id. When none is saved, the background image keeps
            // whatever the layout defines, and the configure tap below is still bound.
            Bitmap blurredBitmapOk = WallpaperBlurHelper.loadBlurBitmap(context, widgetID);
            if (blurredBitmapOk == null) {
                WidgetHelpers.logDebugIndexed(widgetID, "No saved blur for widget ",
                        "MusicLargeRNewasdasdTest");
            } else {
                BlurConfig c = BlurConfig.load(context);

                // Apply dark/light overlay
                int darkLight = c.getDarkLightColor();
                // 0 is fully transparent black, so a zero setting skips the overlay work entirely.
                if (darkLight != 0) {
                    // The loaded bitmap may be immutable, and a Canvas needs a mutable one, so a
                    // copy is drawn on. getConfig can return null, hence the ARGB_8888 fallback.
                    // If the copy fails, the unshaded blur is used.
                    Bitmap mutable = blurredBitmapOk.copy(blurredBitmapOk.getConfig() != null ? blurredBitmapOk.getConfig() : Bitmap.Config.ARGB_8888, true);
                    if (mutable != null) {
                        Canvas canvas = new Canvas(mutable);
                        Paint p = WidgetHelpers.createColorPaint(darkLight);
                        // SRC_ATOP paints the color only where the bitmap already has pixels and
                        // keeps their alpha, so transparent corners of the blur stay transparent.
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(p);
                        blurredBitmapOk = mutable;
                    }
                }
                // A bitmap set on RemoteViews is serialized with the views, so each update carries
                // the whole background image again.
                views.setImageViewBitmap(R.id.background_image, blurredBitmapOk);

                // Apply tint overlay
                int bgTint = c.getTintColor();
                // The tint is a color filter on the ImageView rather than being baked into the
                // bitmap. A value of 0 leaves any filter from the layout untouched.
                if (bgTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            // Hide the hint and bind the configure tap
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // Only licensed widgets get the configure tap. The unlicensed layout keeps the
            // recovery intent bound above.
            bindConfigureIntent(context, views, widgetID);
        }

        return views;
    }

    /**
     * Returns the color unchanged when it is 0 or the threshold is 60 or less. Otherwise red and
     * green are scaled to 40 % here, and blue, the factor, alpha, red and green go to
     * WidgetUtils.composeArgb. Example: red 200 and green 100 become 80 and 40.
     */
    public static int darkenColor(int color, int threshold) {
        if (color == 0 || threshold <= 60) return color;
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * 0.4f);
        int green = Math.round(Color.green(color) * 0.4f);
        return WidgetUtils.composeArgb(Color.blue(color), 0.4f, alpha, red, green);
    }

    /**
     * Positions every control as a fraction of s.size. Callers run it after buildWidgetViews
     * because these setters add to the actions already recorded on the views.
     */
    public static void applyLayoutSizes(RemoteViews views, WidgetSizeBundle s) {
        int sz = s.size;
        float h = sz * 0.17f;
        // Every size is in dp and proportional to s.size. These RemoteViews layout setters need
        // API 31. With size 160, the text top
        // margin is 20.8 and the buttons are 27.2 square.
        views.setViewLayoutMargin(R.id.text_title, RemoteViews.MARGIN_TOP, sz * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_play_pause_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_play_pause_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next_bg, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_previous, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_previous, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.button_next, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.button_next, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_plus, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.volumn_plus, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_minus, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.volumn_minus, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_plus2, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.volumn_plus2, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.volumn_minus2, h, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.volumn_minus2, h, TypedValue.COMPLEX_UNIT_DIP);

        // Margins are cast to int, which truncates: with size 160, 0.23 gives 36.8 → 36, 0.445
        // gives 71.2 → 71, 0.655 gives 104.8 → 104, 0.870 gives 139.2 → 139 and 0.015 gives 2.4 →
        // 2.
        int r1 = (int) (sz * 0.230f);
        views.setViewLayoutMargin(R.id.button_play_pause, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_play_pause_bg, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.015f);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.445f);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        // Next and its background share one start margin, so the glyph stays centered on its
        // circle. The same holds for play/pause and its background above.
        views.setViewLayoutMargin(R.id.button_next, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.015f);
        views.setViewLayoutMargin(R.id.button_previous, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.655f);
        views.setViewLayoutMargin(R.id.volumn_plus, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.870f);
        views.setViewLayoutMargin(R.id.volumn_minus, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.655f);
        views.setViewLayoutMargin(R.id.volumn_plus2, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);
        r1 = (int) (sz * 0.870f);
        views.setViewLayoutMargin(R.id.volumn_minus2, RemoteViews.MARGIN_START, r1, TypedValue.COMPLEX_UNIT_DIP);

        // The bottom margin is shared by the container views previouse, play_pause, next,
        // volumn_up and volumn_down and by the background circles. With size 160 it is 0.16 × 160
        // = 25.6 → 25 dp.
        r1 = (int) (sz * 0.160f);
        views.setViewLayoutMargin(R.id.previouse, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.play_pause, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_play_pause_bg, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_previous_bg, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.button_next_bg, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_up, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.volumn_down, RemoteViews.MARGIN_BOTTOM, r1, TypedValue.COMPLEX_UNIT_DIP);
    }

    // Check if notification listener permission is granted
    public static boolean isPermissionGranted(Context context) {
        // The secure setting lists the enabled notification listener components. It is null when
        // none are enabled, which yields false here.
        String enabledListeners = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners"
        );
        // This is a substring test on the package name against that list, so any enabled listener
        // component from this package counts as granted.
        boolean isGranted = enabledListeners != null &&
                enabledListeners.contains(context.getPackageName());
        Log.d("MusicLargeRNewasdasdTest", "isMusicPermissionGranted: " + isGranted +
                ", enabledListeners: " + enabledListeners);
        return isGranted;
    }

    // Toggle playback, or launch the chosen music app when nothing is playing
    public static void handlePlayPause(Context context, MediaController controller,
                                       AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                       int appWidgetId, Bundle options) {
        // The tapped widget's views are built and sized before the transport command, so they can
        // be published even when no command is sent.
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        bindButtonIntents(context, views);

        WidgetSizeBundle s = new WidgetSizeBundle(context, 4, options);
        int size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        applyLayoutSizes(views, s);

        // With no readable session, for example with listener access missing or no player open,
        // the tap launches the stored music app instead.
        if (controller == null) {
            Log.d("MusicLargeRNewasdasdTest", "No media controller, launching music app");
            launchMusicApp(appWidgetId, context);
        } else {
            PlaybackState state = controller.getPlaybackState();
            // With a controller but a null playback state, no command is sent and the views are
            // published without track data.
            if (state != null) {
                // Only STOPPED launches the app. PAUSED, BUFFERING, NONE, ERROR and every other
                // non-playing state send play().
                if (state.getState() == PlaybackState.STATE_STOPPED) {
                    Log.d("MusicLargeRNewasdasdTest", "Media stopped, launching music app");
                    launchMusicApp(appWidgetId, context);
                } else if (state.getState() == PlaybackState.STATE_PLAYING) {
                    Log.d("MusicLargeRNewasdasdTest", "Pausing media");
                    controller.getTransportControls().pause();
                } else {
                    Log.d("MusicLargeRNewasdasdTest", "Playing media");
                    controller.getTransportControls().play();
                }
                size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
                // Metadata read right after pause() or play() can still show the old state. The
                // session callback registered in updateWidgets schedules the follow-up refresh.
                applyMediaMetadata(context, views, s, controller);
            }
        }

        // Each id gets views built with its own blur, configure intent and size.
        for (int id : appWidgetIds) {
            RemoteViews idViews = views;
            // Only the tapped id reuses the views built above. Every other id is rebuilt so it
            // gets its own blur, configure intent and size.
            if (id != appWidgetId) {
                WidgetSizeBundle idS = new WidgetSizeBundle(context, 4, appWidgetManager.getAppWidgetOptions(id));
                idViews = buildWidgetViews(id, context);
                bindButtonIntents(context, idViews);
                applyLayoutSizes(idViews, idS);
                // This matches the tapped widget's path: track data is only filled in when a
                // playback state exists.
                if (controller != null && controller.getPlaybackState() != null) {
                    applyMediaMetadata(context, idViews, idS, controller);
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, id, idViews);
        }
    }

    public static void launchMusicApp(int appWidgetId, Context context) {
        // The cooldown blocks a second launch within 5000 ms. Example: after a launch at t = 0, a
        // tap at t = 3000 returns early, and one at t = 5000 goes ahead.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaunchTime < 5000) {
            Log.d("MusicLargeRNewasdasdTest", "Music app launch prevented - cooldown period");
            return;
        }

        // The chosen app is stored in a private preferences file named music_widget_prefs and read
        // with the prefix music_app_ and the widget id. Without it nothing launches and the
        // cooldown is not started.
        SharedPreferences prefs = context.getSharedPreferences("music_widget_prefs",
                Context.MODE_PRIVATE);
        String musicAppPkg = WidgetUtils.getPrefString("music_app_", appWidgetId, prefs, null);

        if (musicAppPkg == null) {
            LogHelper.logWithId("No music app set for widget ", ", skipping launch", appWidgetId,
                    "MusicLargeRNewasdasdTest");
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(musicAppPkg);

        if (launchIntent != null) {
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. setFlags
            // replaces any flags the launch intent already had.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
                // The timestamp is only recorded after startActivity returns, so failed launches
                // do not start the cooldown.
                lastLaunchTime = currentTime;
                Log.d("MusicLargeRNewasdasdTest", "Launched music app: " + musicAppPkg);
            } catch (Exception e) {
                Log.e("MusicLargeRNewasdasdTest", "Error launching music app", e);
            }
        } else {
            Log.w("MusicLargeRNewasdasdTest", "No music app intent available");
        }
    }

    // ===== MediaSessionCallback Inner Class =====
    private static class MediaSessionCallback extends MediaController.Callback {
        /**
         * Every field is a weak reference, so a session holding this callback does not keep the
         * context, manager or provider alive. Once any of them is collected, both callbacks do
         * nothing.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<AppWidgetManager> appWidgetManagerRef;
        private final WeakReference<int[]> appWidgetIdsRef;
        private final WeakReference<MusicLargeR> providerRef;

        MediaSessionCallback(Context context, AppWidgetManager manager,
                             int[] appWidgetIds, MusicLargeR provider) {
            this.contextRef = new WeakReference<>(context);
            this.appWidgetManagerRef = new WeakReference<>(manager);
            this.appWidgetIdsRef = new WeakReference<>(appWidgetIds);
            this.providerRef = new WeakReference<>(provider);
        }

        /**
         * Both events lead to a non-forced scheduleUpdate. A burst of state and metadata changes
         * within the 200 ms delay collapses into one refresh of all ids the callback was created
         * with.
         */
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            Context context = contextRef.get();
            AppWidgetManager manager = appWidgetManagerRef.get();
            MusicLargeR provider = providerRef.get();
            if (context != null && manager != null && provider != null) {
                Log.d("MusicLargeRNewasdasdTest", "Playback state changed: " +
                        (state != null ? state.getState() : "null"));
                provider.scheduleUpdate(context, manager, appWidgetIdsRef.get(), false);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            Context context = contextRef.get();
            AppWidgetManager manager = appWidgetManagerRef.get();
            MusicLargeR provider = providerRef.get();
            if (context != null && manager != null && provider != null) {
                Log.d("MusicLargeRNewasdasdTest", "Metadata changed: " + (metadata != null ?
                        metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : "null"));
                provider.scheduleUpdate(context, manager, appWidgetIdsRef.get(), false);
            }
        }
    }

    // ===== WidgetUpdateRunnable Inner Class =====
    private static class WidgetUpdateRunnable implements Runnable {
        /**
         * Context, manager and provider are held weakly, but the id array is strong, because
         * scheduleUpdate reads pendingUpdateTask.appWidgetIds to merge it into a replacement task.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<AppWidgetManager> managerRef;
        private final int[] appWidgetIds;
        private final WeakReference<MusicLargeR> providerRef;

        WidgetUpdateRunnable(Context context, AppWidgetManager manager, int[] ids,
                             MusicLargeR prov) {
            this.contextRef = new WeakReference<>(context);
            this.managerRef = new WeakReference<>(manager);
            this.appWidgetIds = ids;
            this.providerRef = new WeakReference<>(prov);
        }

        /**
         * Runs on mainHandler, so the per-widget update work in updateWidgets happens on the main
         * thread.
         */
        @Override
        public void run() {
            Context context = contextRef.get();
            AppWidgetManager manager = managerRef.get();
            MusicLargeR provider = providerRef.get();
            // The pending flags are cleared after updateWidgets returns, or at once when any of
            // the three references was collected, so later non-forced calls are not skipped.
            if (context != null && manager != null && provider != null) {
                provider.updateWidgets(context, manager, appWidgetIds);
            }
            synchronized (lock) {
                updatePending = false;
                pendingUpdateTask = null;
            }
        }
    }

    // ===== WidgetTaskRunnable Inner Class =====
    private static class WidgetTaskRunnable implements Runnable {
        /**
         * Started as a plain thread by updateWidgets, one per widget, with weak references so a
         * lingering thread does not pin the controller or context.
         */
        private final WeakReference<MediaController> controllerRef;
        private final WeakReference<Context> contextRef;
        private final WeakReference<AppWidgetManager> managerRef;
        private final WeakReference<MusicLargeR> providerRef;
        private final int widgetId;

        WidgetTaskRunnable(MediaController controller, Context context,
                           AppWidgetManager manager, int appWidgetId,
                           MusicLargeR provider) {
            this.controllerRef = new WeakReference<>(controller);
            this.contextRef = new WeakReference<>(context);
            this.managerRef = new WeakReference<>(manager);
            this.widgetId = appWidgetId;
            this.providerRef = new WeakReference<>(provider);
        }

        /**
         * It runs once and exits. If it reaches scheduleUpdate while the update that started it is
         * still running, updatePending is still true and its non-forced request is dropped.
         * Otherwise it queues a delayed update for this one widget.
         */
        @Override
        public void run() {
            MediaController controller = controllerRef.get();
            Context context = contextRef.get();
            AppWidgetManager manager = managerRef.get();
            MusicLargeR provider = providerRef.get();
            if (controller != null && context != null && manager != null && provider != null) {
                // The null-state check runs under lock so it does not interleave with
                // updateWidgets swapping this widget's entry in widgetThreads.
                synchronized (lock) {
                    if (controller.getPlaybackState() == null) {
                        Log.d("MusicLargeRNewasdasdTest", "Controller unavailable for widget " +
                                widgetId);
                        WeakReference<Thread> ref = widgetThreads.get(widgetId);
                        Thread t = ref != null ? ref.get() : null;
                        // The stored thread can be this one. interrupt then only sets its flag,
                        // and the return ends the thread anyway.
                        if (t != null) t.interrupt();
                        return;
                    }
                }
                provider.scheduleUpdate(context, manager, new int[]{widgetId}, false);
            }
        }
    }

    // ===== Widget Update Methods =====
    public final void scheduleUpdate(Context context, AppWidgetManager appWidgetManager,
                                     int[] appWidgetIds, boolean forceUpdate) {
        // Updates are coalesced here. A non-forced call made while an update is pending is
        // dropped, along with its widget ids, and the queued task keeps the ids it was created
        // with. A forced call always removes the queued task and posts a new one with the removed
        // task's ids added, so only the newest task can run.
        synchronized (lock) {
            // Only updatePending decides skipping. A forced call always goes through, even when
            // nothing is pending.
            if (updatePending && !forceUpdate) {
                Log.d("MusicLargeRNewasdasdTest", "Update already pending, skipping");
                return;
            }

            if (pendingUpdateTask != null) {
                mainHandler.removeCallbacks(pendingUpdateTask);
                // The queued task's ids come first and duplicates are removed. Example: pending
                // {3, 7} merged with forced {7, 9} gives {3, 7, 9}.
                appWidgetIds = IntStream.concat(Arrays.stream(pendingUpdateTask.appWidgetIds), Arrays.stream(appWidgetIds)).distinct().toArray();
            }

            pendingUpdateTask = new WidgetUpdateRunnable(context, appWidgetManager,
                    appWidgetIds, this);
            updatePending = true;

            if (forceUpdate) {
                Log.d("MusicLargeRNewasdasdTest", "Scheduling immediate update");
                // post appends to the main queue, so a forced update runs after messages already
                // queued but without the 200 ms wait.
                mainHandler.post(pendingUpdateTask);
            } else {
                Log.d("MusicLargeRNewasdasdTest", "Scheduling delayed update");
                // The 200 ms delay is the window in which further non-forced calls are dropped. It
                // ends when the task clears updatePending in its run.
                mainHandler.postDelayed(pendingUpdateTask, 200);
            }
        }
    }

    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The returned preferences supply widget1_margin_scale below. The two named values are
        // handed to WidgetHelper alongside the context.
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);

        for (int appWidgetId : appWidgetIds)
        {
            Log.d("MusicLargeRNewasdasdTest", "Performing update for widget ID: " + appWidgetId);

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Views are rebuilt from scratch for every id on every pass, so nothing from an
            // earlier update carries over except what buildWidgetViews reads from storage.
            RemoteViews views = buildWidgetViews(appWidgetId, context);

            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // The width used for margins is capped at 178 when the widget is taller than 167 dp
            // and at 164 otherwise. Examples: width 250 and height 180 give 178, height 150 gives
            // 164, and width 120 stays 120.
            int scalingWidth = widgetHeight > 167 ?
                Math.min(widgetWidth, 178) :
                Math.min(widgetWidth, 164);

            int scaleFactor = prefs.getInt("widget1_margin_scale", 0);
            // The scale is a percentage of that width, and the default 0 gives no margin. Example:
            // 164 × 10 / 100 = 16.4 dp, applied to both top and bottom of music_done.
            float newMargin = scalingWidth * (scaleFactor / 100f);

            views.setViewLayoutMargin(R.id.music_done, RemoteViews.MARGIN_TOP, newMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.music_done, RemoteViews.MARGIN_BOTTOM, newMargin, TypedValue.COMPLEX_UNIT_DIP);

            WidgetSizeBundle s = new WidgetSizeBundle(context, 4, options);
            applyLayoutSizes(views, s);

            // Checked per widget. When access is missing, every music view is hidden and only the
            // permission prompt stays.
            boolean isPermissionGranted = isPermissionGranted(context);
            Log.d("MusicLargeRNewasdasdTest", "Permission status for widget ID " + appWidgetId
                    + ": " + isPermissionGranted);

            if (isPermissionGranted)
            {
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
                Log.d("MusicLargeRNewasdasdTest", "Showing music controls for widget ID: " + appWidgetId);

                // Button intents are bound only in this branch. In the denied branch the controls
                // are hidden and the prompt gets its own intent.
                bindButtonIntents(context, views);

                // This runs on every update of every permitted widget. Starting a running service
                // only delivers another start command.
                Intent serviceIntent = new Intent(context, MusicLargeR$MediaMonitorService.class);
                SafeService.startForeground(context, serviceIntent);
                Log.d("MusicLargeRNewasdasdTest", "Started MediaMonitorService for widget ID: " + appWidgetId);

                // The first active session is used, and the worker thread and callback below are
                // tied to that controller.
                MediaController controller = getActiveMediaController(context);
                if (controller != null) {
                    Log.d("MusicLargeRNewasdasdTest", "Media controller found, updating media info");
                    // Track data is written before the callbacks are swapped, so these views
                    // reflect the session as read in this pass.
                    applyMediaMetadata(context, views, s, controller);

                    synchronized (lock) {
                        // The previous worker for this widget is taken out of the map and
                        // interrupted before a new one is started, so only the latest one is
                        // recorded.
                        WeakReference<Thread> oldThreadRef = widgetThreads.remove(appWidgetId);
                        if (oldThreadRef != null) {
                            Thread oldThread = oldThreadRef.get();
                            if (oldThread != null && oldThread.isAlive()) {
                                oldThread.interrupt();
                            }
                        }
                    }

                    WidgetTaskRunnable runnable = new WidgetTaskRunnable(controller, context,
                            appWidgetManager, appWidgetId, this);
                    Thread thread = new Thread(runnable);
                    thread.start();
                    widgetThreads.put(appWidgetId, new WeakReference<>(thread));

                    // The callback gets the whole id batch of this pass, so its events refresh
                    // every widget that was updated together with this one.
                    MediaSessionCallback newCallback = new MediaSessionCallback(context,
                            appWidgetManager, appWidgetIds, this);
                    // At most one callback per widget is kept in widgetCallbacks. The previous one
                    // is unregistered from the controller it was registered on before the new one
                    // is registered.
                    MediaController.Callback oldCallback = widgetCallbacks.get(appWidgetId);
                    MediaController oldController = widgetControllers.put(appWidgetId, controller);
                    if (oldCallback != null) {
                        (oldController != null ? oldController : controller).unregisterCallback(oldCallback);
                    }
                    controller.registerCallback(newCallback);
                    widgetCallbacks.put(appWidgetId, newCallback);
                } else {
                    Log.d("MusicLargeRNewasdasdTest", "No media controller found, resetting widget state");
                    // With access granted but no session, placeholder text, an empty progress bar
                    // and a play icon are shown. The callbacks stored from earlier passes are left
                    // as they are.
                    showEmptyState(views, context, s);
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
                Log.d("MusicLargeRNewasdasdTest", "Showing permission prompt for widget ID: "
                        + appWidgetId);
                // The intent carries this provider's class name and the NOTIFICATION_LISTENER
                // request type to MainActivity.
                Intent pendingIntent = MainActivity.createPermissionIntent(
                        context,
                        MusicLargeR.class.getName(),
                        "NOTIFICATION_LISTENER"
                );
                // The widget id is the request code, so each widget keeps a distinct
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras on every pass.
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted,
                        android.app.PendingIntent.getActivity(
                                context,
                                appWidgetId,
                                pendingIntent,
                                android.app.PendingIntent.FLAG_IMMUTABLE
                                        | android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        ));
                Log.d("MusicLargeRNewasdasdTest", "Set permission PendingIntent for widget ID: " + appWidgetId);
            }

            // Every path in this class hands finished views to WidgetCaptureUpdates.update, one
            // widget id at a time.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("MusicLargeRNewasdasdTest", "Updated widget ID: " + appWidgetId);
        }
    }

    public static void showEmptyState(RemoteViews views, Context context,
                                      WidgetSizeBundle s) {
        // These strings differ in case from the "No music playing" fallback that
        // applyMediaMetadata uses for a blank title.
        views.setTextViewText(R.id.text_title, "No Music Playing");
        views.setTextViewText(R.id.text_artist, "Tap to play");
        // Progress 0 still draws a white dot one bar-height wide, because createProgressBitmap
        // never fills less than the height.
        views.setImageViewBitmap(R.id.progressBar,
                createProgressBitmap(0f, s.progressWidth, s.progressHeight, context));
        views.setImageViewResource(R.id.album_art, R.drawable.music_face_5);
        applyLayoutSizes(views, s);
        views.setImageViewResource(R.id.button_play_pause,
                R.drawable.ic_play_s1);
    }

    /**
     * A system update is forced, so it replaces any pending delayed task and takes over its ids.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MusicLargeR.class, ThemeCheckerService.class);
        scheduleUpdate(context, appWidgetManager, appWidgetIds, true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // The resize job gets the application context, which outlives this broadcast's context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        // Forced so the new size is applied at once. The ids of any pending task are merged in
        // rather than lost.
        scheduleUpdate(context, appWidgetManager, new int[]{appWidgetId}, true);
        Log.d("MusicLargeRNewasdasdTest", "2x2 Min tesfsdf - Width: " + newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // WidgetCleanup.onDeleted handles this class's per-id cleanup.
        super.onDeleted(context, appWidgetIds);
        
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. The switch below only matches this widget's own action
        // strings, so those broadcasts fall through it doing nothing.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            Log.w("MusicLargeRNewasdasdTest", "Received null action in onReceive");
            return;
        }
        Log.d("MusicLargeRNewasdasdTest", "Received action: " + action);

        // The ids and controller are looked up fresh on each broadcast, because the button intents
        // carry no widget id.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLargeR.class);
        // Play/pause targets only the first widget id, and its options size that widget's views.
        // Next and previous size each widget from its own. With no widgets the id is -1.
        int appWidgetId = appWidgetIds.length > 0 ? appWidgetIds[0] : -1;
        MediaController controller = getActiveMediaController(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);


        // The whole action runs under lock, including session calls and view rebuilding, so it
        // serializes with scheduleUpdate and the worker threads' checks.
        synchronized (lock) {
            switch (action) {
                case "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE":
                    handlePlayPause(context, controller, appWidgetManager, appWidgetIds,
                            appWidgetId, options);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_NEXT":
                    handleNext(context, controller, appWidgetManager, appWidgetIds, options);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS":
                    handlePrevious(context, controller, appWidgetManager, appWidgetIds, options);
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP":
                    // adjustVolume lets the system choose which stream to change rather than
                    // naming one. FLAG_PLAY_SOUND plays the feedback tone.
                    AudioManager volUpManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (volUpManager != null) {
                        volUpManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicLargeRNewasdasdTest", "Volume increased");
                    } else {
                        Log.w("MusicLargeRNewasdasdTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN":
                    AudioManager volDownManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (volDownManager != null) {
                        volDownManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        Log.d("MusicLargeRNewasdasdTest", "Volume decreased");
                    } else {
                        Log.w("MusicLargeRNewasdasdTest", "AudioManager is null");
                    }
                    break;
                case "com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE":
                    // Non-forced, so it is dropped if an update is already pending.
                    scheduleUpdate(context, appWidgetManager, appWidgetIds, false);
                    break;
            }
        }
    }

    public static void handleNext(Context context, MediaController controller,
                                  AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                  Bundle options) {
        // Without a controller the tap only logs, and no widget is redrawn.
        if (controller != null) {
            Log.d("MusicLargeRNewasdasdTest", "Skipping to next track");
            controller.getTransportControls().skipToNext();
            // Each id gets a view set built from its own blur. The
            // metadata read right after the skip can still show the previous track, and the
            // session callbacks schedule a later refresh.
            for (int id : appWidgetIds) {
                RemoteViews views = buildWidgetViews(id, context);
                // Each widget is sized from its own options rather than from the first widget's
                // options passed in.
                WidgetSizeBundle s = new WidgetSizeBundle(context, 4, appWidgetManager.getAppWidgetOptions(id));
                bindButtonIntents(context, views);
                int size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
                applyLayoutSizes(views, s);
                applyMediaMetadata(context, views, s, controller);
                WidgetCaptureUpdates.update(appWidgetManager, id, views);
            }
        } else {
            Log.w("MusicLargeRNewasdasdTest", "No media controller for next action");
        }
    }

    public static void handlePrevious(Context context, MediaController controller,
                                      AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                      Bundle options) {
        // Mirrors handleNext: the skip is sent once, then every id is rebuilt and published.
        if (controller != null) {
            Log.d("MusicLargeRNewasdasdTest", "Skipping to previous track");
            controller.getTransportControls().skipToPrevious();
            for (int id : appWidgetIds) {
                RemoteViews views = buildWidgetViews(id, context);
                bindButtonIntents(context, views);
                // 0b0100 is 4, the same value the other WidgetSizeBundle calls pass.
                WidgetSizeBundle s = new WidgetSizeBundle(context, 0b0100, appWidgetManager.getAppWidgetOptions(id));
                int size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
                applyLayoutSizes(views, s);
                applyMediaMetadata(context, views, s, controller);
                WidgetCaptureUpdates.update(appWidgetManager, id, views);
            }
        } else {
            Log.w("MusicLargeRNewasdasdTest", "No media controller for previous action");
        }
    }

    // Each click helper returns a fresh explicit intent that receives the next action
    public static void bindButtonIntents(Context context, RemoteViews views)
    {
        // The intents carry no widget id, so every instance of the widget shares these five
        // PendingIntents, and onReceive decides which widgets to touch.
        Class<?> cls = MusicLargeR.class;

        // Request codes 0 to 4 are distinct per button. With FLAG_UPDATE_CURRENT, each rebind
        // refreshes the same five system-held PendingIntents instead of creating new ones.
        PendingIntent p1 = PendingIntent.getBroadcast(
                context,
                0,
                StringFormatter.buildActionIntent(context, cls,
                        "com.demo.ioswidgets.musicwidget.ACTION_PLAY_PAUSE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Intent i2 = WidgetHelper.setClickIntent(views,  R.id.button_play_pause,
                p1,  context,  cls);
        i2.setAction("com.demo.ioswidgets.musicwidget.ACTION_NEXT");

        PendingIntent p2 = PendingIntent.getBroadcast(
                context,
                1,
                i2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Intent i3 = WidgetHelper.setClickIntent(views,  R.id.button_next, p2, context, cls);
        i3.setAction("com.demo.ioswidgets.musicwidget.ACTION_PREVIOUS");

        PendingIntent p3 = PendingIntent.getBroadcast(
                context,
                2,
                i3,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Intent i4 = WidgetHelper.setClickIntent(views,  R.id.button_previous,p3, context, cls);
        i4.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_UP");

        PendingIntent p4 = PendingIntent.getBroadcast(
                context,
                3,
                i4,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Intent i5 = WidgetHelper.setClickIntent(views, R.id.volumn_plus, p4, context, cls);
        i5.setAction("com.demo.ioswidgets.musicwidget.ACTION_VOLUME_DOWN");


        PendingIntent p5 = PendingIntent.getBroadcast(
                context,
                4,
                i5,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The last intent in the chain is bound directly, since no further button follows it.
        views.setOnClickPendingIntent(R.id.volumn_minus, p5);

        Log.d("MusicLargeRNewasdasdTest", "Buttons set up with PendingIntents");
    }

    public static MediaController getActiveMediaController(Context context) {
        // Checking the setting first avoids the SecurityException that getActiveSessions throws
        // when this package's listener is not enabled.
        if (!isPermissionGranted(context)) {
            Log.w("MusicLargeRNewasdasdTest",
                "Permission not granted, cannot access media controller");
            return null;
        }
        MediaSessionManager msm = (MediaSessionManager) context.getSystemService(
                Context.MEDIA_SESSION_SERVICE);
        if (msm != null) {
            try {
                // The listener component is passed so the system can verify access. The list comes
                // in priority order, with the most important session at index 0.
                List<MediaController> controllers = msm.getActiveSessions(
                        new ComponentName(context, NotificationListener.class));
                if (!controllers.isEmpty()) {
                    Log.d("MusicLargeRNewasdasdTest", "Active media controller found");
                    return controllers.get(0);
                } else {
                    Log.d("MusicLargeRNewasdasdTest", "No active media controllers found");
                    return null;
                }
            } catch (SecurityException e) {
                Log.e("MusicLargeRNewasdasdTest", "Permission denied for media controller", e);
                return null;
            }
        }
        Log.w("MusicLargeRNewasdasdTest", "MediaSessionManager is null");
        return null;
    }

    // Apply media metadata
    public static void applyMediaMetadata(Context context, RemoteViews views,
                                          WidgetSizeBundle s, MediaController controller) {
        // Both metadata and a playback state are required. If either is null, the empty state is
        // shown.
        MediaMetadata metadata = controller.getMetadata();
        PlaybackState playbackState = controller.getPlaybackState();

        if (metadata != null && playbackState != null) {
            String t = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String a = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

            // Long text is cut and marked. Example: a 20-character title becomes its first 15
            // characters plus "...", 18 in all. Artists are cut after 20.
            if (t != null && t.length() > 15) {
                t = t.substring(0, 15) + "...";
            }
            if (a != null && a.length() > 20) {
                a = a.substring(0, 20) + "...";
            }

            views.setTextViewText(R.id.text_title, t != null && !t.trim().isEmpty() ? t : "No music playing");
            views.setTextViewText(R.id.text_artist, a != null && !a.trim().isEmpty() ? a : "Tap to play");

            // Album art is fitted inside an s.size square with its aspect ratio kept. Example: 512
            // × 256 at size 160 gives min(0.3125, 0.625) = 0.3125, which scales it to 160 × 80.
            Bitmap album = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (album != null) {
                int size = s.size;
                Bitmap resizedBitmap = null;
                try {
                    int originalWidth = album.getWidth();
                    int originalHeight = album.getHeight();
                    float scaleX = size / (float) originalWidth;
                    float scaleY = size / (float) originalHeight;
                    float scale = Math.min(scaleX, scaleY);
                    int scaledWidth = Math.round(originalWidth * scale);
                    int scaledHeight = Math.round(originalHeight * scale);
                    resizedBitmap = Bitmap.createScaledBitmap(album, scaledWidth, scaledHeight, true);
                } catch (Exception e) {
                    Log.e("MusicLargeRNewasdasdTest", "Error resizing bitmap", e);
                }
                // If scaling threw or the result is recycled, the default face drawable is shown.
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    views.setImageViewBitmap(R.id.album_art, resizedBitmap);
                } else {
                    views.setImageViewResource(R.id.album_art, R.drawable.music_face_5);
                }
            } else {
                views.setImageViewResource(R.id.album_art, R.drawable.music_face_5);
            }

            // getLong returns 0 when no duration is set, which makes the bar empty. Example:
            // position 90000 ms of 240000 ms gives 9000000 / 240000 = 37, drawn as 0.37.
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            // getPosition returns the position at the session's last state update, so the bar does
            // not advance between refreshes.
            long position = playbackState.getPosition();
            int progress = duration > 0 ? (int) ((position * 100) / duration) : 0;
            Bitmap progressBitmap = createProgressBitmap(progress / 100f, s.progressWidth, s.progressHeight, context);
            views.setImageViewBitmap(R.id.progressBar, progressBitmap);

            applyLayoutSizes(views, s);
            views.setImageViewResource(R.id.button_play_pause, playbackState.getState() ==
                    PlaybackState.STATE_PLAYING ? R.drawable.ic_pause_s1 :
                    R.drawable.ic_play_s1);
        } else {
            showEmptyState(views, context, s);
        }
    }

    // Draws a rounded track with the played part filled in white
    public static Bitmap createProgressBitmap(float progress, int wd, int ht, Context cx) {
        // The unplayed track uses the white30 color resource, and the played part is drawn over it
        // in solid white.
        int n = cx.getColor(R.color.white30);

        // Bitmap.createBitmap rejects zero or negative sizes, so they are raised to 1.
        wd = wd > 0 ? wd : 1;
        ht = ht > 0 ? ht : 1;
        float clamped = Math.min(1f, Math.max(0f, progress));

        Bitmap bitmap = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float height = ht;
        // A radius of half the height makes both ends fully round.
        float radius = 0.5f * height;
        paint.setColor(n);
        float width = wd;
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        // The fill is at least one height wide so its rounded end stays visible, and never wider
        // than the track. Example: width 200, height 8 and progress 0.02 give 4, raised to 8,
        // while progress 0.37 gives 74.
        float filled = Math.max(height, clamped * width);
        filled = filled > width ? width : filled;
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0f, 0f, filled, height), radius, radius, paint);
        return bitmap;
    }

    public static void bindConfigureIntent(
            Context context, RemoteViews views, int appWidgetId) {
        // When MusicIntentHelp yields an intent for this widget, it travels as an extra to the
        // configure screen with its label.
        Intent actionIntent = MusicIntentHelp.getMusicIntent(context, appWidgetId);
        Intent pi = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The reconfigure flag is set on every tap, so the configure screen is always opened for
        // an existing widget.
        pi.putExtra("reconfigure", true);
        if (actionIntent != null) {
            pi.putExtra("single_tap_action", actionIntent);
            pi.putExtra("action_label",
                    com.renroza.liquidglass.widgets.helper.MusicIntentHelp
                            .getMusicActionLabel(actionIntent));
        } else {
            LogHelper.logWithId("No music app set for widget ", ", single-tap action skipped",
                    appWidgetId, "MusicLargeRNewasdasdTest");
        }
        // NEW_TASK is needed to start from a widget. CLEAR_TOP brings an existing configure task
        // to this intent.
        pi.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id goes to WidgetTapIntents.getActivity together with FLAG_UPDATE_CURRENT and
        // FLAG_MUTABLE, and the result is bound to music_done.
        views.setOnClickPendingIntent(R.id.music_done,
                WidgetTapIntents.getActivity(context,
                        appWidgetId, pi, android.app.PendingIntent.FLAG_UPDATE_CURRENT
                                | android.app.PendingIntent.FLAG_MUTABLE));
    }

    public static void startBlurRefresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, MusicLargeR.class);
        // Returns when the lookup gives no array. An empty array simply skips the loop.
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);

            final Context appCtx = context.getApplicationContext();

            // A negative saved position or a non-positive size means no usable geometry. That
            // widget shows the hint layout with its configure tap instead of being blurred.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // These views are built directly rather than through buildWidgetViews, so they
                // carry no blur, tint or licence handling.
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.music_large_r);
                hideAllControls(hint);
                bindConfigureIntent(appCtx, hint, id);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, hint);
                continue;
            }

            // Each widget gets its own named HandlerThread, so blurs for several widgets run side
            // by side. The thread object is handed to BlurRunnable along with the geometry and id.
            HandlerThread thread = new HandlerThread(StringFormatter.appendNumber("MusicLargeRHintBlur-", id));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new BlurRunnable(appCtx, x, y, (int) w, (int) h, id, thread, 3));
        }
    }

    /**
     * The reverse of the licensed path in buildWidgetViews: every music view is hidden and
     * mobile_data_hint_text is shown, which buildWidgetViews hides again on the next full build.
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
}
