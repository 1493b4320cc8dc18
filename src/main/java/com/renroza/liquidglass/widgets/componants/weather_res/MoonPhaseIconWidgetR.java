/*
 * Shows a home-screen widget with a moon-phase icon drawn over a blurred, tinted copy of the
 * wallpaper. Everything depends on the boolean "MoonPhaseIconWidgetR" in default shared
 * preferences; when it is false, each builder pushes a separate layout whose tap opens a recovery
 * intent. The entry points are onUpdate, onAppWidgetOptionsChanged and onReceive, and all of them
 * call refreshWidget. It pushes a sized full-moon placeholder at once and then queues an astronomy
 * request for the widget's saved city. applyMoonPhase turns a parsed response into the matching
 * icon, and applyFallbackLayout handles data that cannot be read. A repeating 30-minute alarm
 * broadcast keeps every instance current, and onDeleted cancels it once the last instance is
 * removed.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;

public class MoonPhaseIconWidgetR extends AppWidgetProvider {
    public static final int INITIAL_VALUE = 0;

    /**
     * Every other builder starts from these views. Callers must re-check the preference
     * themselves, because the returned views may be the recovery layout, which has no moon views.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean moonEnabled = prefs.getBoolean("MoonPhaseIconWidgetR", false);
        if (!moonEnabled) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // With the feature off, the only interaction is this tap on the recovery layout. No
            // blur or tint is applied.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.moon_phase_icon_widget_r);

        // Apply the blurred wallpaper background
        try {
            // A null bitmap skips the whole background step and leaves the layout's default
            // background. The icon tint below still runs.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig state = BlurConfig.load(context);
                int overlayColor = state.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap. Drawing on a copy also leaves the bitmap
                    // returned by the helper untouched.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint paint = new android.graphics.Paint();
                    paint.setColor(overlayColor);
                    // SRC_ATOP paints only over pixels that already have alpha. Transparent
                    // regions of the blur, such as rounded corners, stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // The tint is a color filter on the ImageView, separate from the overlay baked
                // into the bitmap. Both can apply at once.
                int tintColor = state.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. The method still returns views that carry the icon
            // tint but no blurred background.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "MoonPhaseIconWidget", e);
        }

        // Apply user-configured icon tint, capped at 60% opacity.
        int iconTintColor = BlurConfig.load(context).getIconTintColor();
        // 153 is 60% of 255. For example, tint 0xFF336699 has alpha 255, which is capped to 153
        // (0x99), giving 0x99336699. A tint with alpha 0x40 keeps its alpha.
        int cappedAlpha = Math.min(android.graphics.Color.alpha(iconTintColor), 153);
        int moonIconTintColor = (cappedAlpha << 24) | (iconTintColor & 0x00FFFFFF);
        views.setInt(R.id.moon_phase_icon, "setColorFilter", moonIconTintColor);

        return views;
    }

    /**
     * Tapping opens the configure activity in reconfigure mode. The weather-app intent rides along
     * as the "single_tap_action" extra, labelled for the user, and is not launched directly.
     */
    public static void applyWeatherTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent nativeInstance = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonPhaseIconWidgetR.class);
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", nativeInstance);
        configIntent.putExtra("action_label", "Open Weather App");
        // CLEAR_TOP reuses an activity already on the stack instead of stacking a second configure
        // screen.
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of any equal pending intent already registered,
        // so the latest weather intent is the one delivered.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.moon_widget_container, pendingIntent);
    }

    /**
     * Refreshes the hint state of every instance. Widgets with a saved position and size get an
     * asynchronous blurred hint. Widgets without one are switched to a text hint with the icon
     * hidden.
     */
    public static void refreshHintViews(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context,
                MoonPhaseIconWidgetR.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Saved geometry counts as usable only when the x and y offsets are non-negative and
            // neither saved dimension is zero or negative.
            if (left >= 0 && top >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                // Blur the hint background off the main thread
                HandlerThread thread = new HandlerThread(StringFormatter.concat("MoonPhaseIconWidgetRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper())
                        .post(new WidgetHintUpdater4(appContext, left, top, (int) width, (int) height, appWidgetId, thread, 23));
            } else {
                // This view set is built from the bare layout, not from buildWidgetViews, so it
                // carries no blur background or icon tint.
                RemoteViews views = new RemoteViews(appContext.getPackageName(),
                        R.layout.moon_phase_icon_widget_r);
                views.setViewVisibility(R.id.moon_phase_icon, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                applyWeatherTapIntent(appContext, views, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
            }
        }
    }

    /**
     * Runs in two phases. It pushes the placeholder views synchronously, then starts a network
     * fetch whose callbacks deliver the real phase later.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean moonEnabled = prefs.getBoolean("MoonPhaseIconWidgetR", false);
        // With the feature off, the recovery layout is pushed and no request is made.
        if (!moonEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        // These two preference values decide the icon size. The defaults are 145 for the height
        // threshold and 200 for the width cap.
        int resizeMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int resizeMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        String defaultValue2 = WeatherIntentHelp.getDefaultWeatherLocation(context);
        // The city is stored per widget under "location" plus the widget id, and falls back to the
        // helper's default location when none has been saved.
        String city = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString("location" + appWidgetId, defaultValue2);

        if (moonEnabled) {
            // With no options bundle, both dimensions default to 100, giving an icon of 100.
            int widgetWidth = (newOptions != null ? WidgetSize.width(newOptions) : 100);
            int widgetHeight = (newOptions != null ? WidgetSize.height(newOptions) : 100);
            // A short widget is sized by width, capped at the maximum. A taller one uses its
            // smaller side. For example, 250 by 110 with threshold 145 gives min(250, 200) = 200,
            // while 180 by 180 gives 180.
            int imageSize = (widgetHeight < resizeMinHeightThreshold)
                    ? Math.min(widgetWidth, resizeMaxWidth)
                    : Math.min(widgetWidth, widgetHeight);

            int cfgHeight = WidgetUtils.applyConfiguredHeight(context, views, appWidgetId,
                    R.id.moon_widget_container,
                    MoonPhaseIconWidgetR.class);
            // A configured height above zero also caps the icon. For example, a 200 icon in a 120
            // container becomes 120. A value of zero or less leaves the size unchanged.
            if (cfgHeight > 0) imageSize = Math.min(imageSize, cfgHeight);

            views.setViewLayoutWidth(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            // The full moon stays as a placeholder until the astronomy response replaces it.
            views.setImageViewResource(R.id.moon_phase_icon, R.drawable.full_moon);
        }

        applyWeatherTapIntent(context, views, appWidgetId);
        // The placeholder is pushed before the request so the widget shows something even if the
        // fetch never returns.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        if (moonEnabled) {
            Uri.encode(city);

            String url = WeatherProxy.astronomyUrl(city);

            // The request is queued with two WidgetUpdateCallback objects that share the widget
            // id, manager, context and city and differ only in their second argument.
            WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                    new WidgetUpdateCallback(appWidgetId, 12, appWidgetManager, context, city),
                    new WidgetUpdateCallback(appWidgetId, 13, appWidgetManager, context, city)));
        }
    }

    /**
     * Repeats the sizing from refreshWidget but leaves the icon invisible and makes no request.
     * applyMoonPhase falls back to it when the response cannot be parsed.
     */
    public static void applyFallbackLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean moonEnabled = prefs.getBoolean("MoonPhaseIconWidgetR", false);
        if (!moonEnabled) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            return;
        }

        int resizeMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int resizeMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        if (moonEnabled) {
            int widgetWidth = (options != null ? WidgetSize.width(options) : 100);
            int widgetHeight = (options != null ? WidgetSize.height(options) : 100);
            int imageSize = (widgetHeight < resizeMinHeightThreshold)
                    ? Math.min(widgetWidth, resizeMaxWidth)
                    : Math.min(widgetWidth, widgetHeight);

            int cfgHeight = WidgetUtils.applyConfiguredHeight(context, views, appWidgetId,
                    R.id.moon_widget_container,
                    MoonPhaseIconWidgetR.class);
            if (cfgHeight > 0) imageSize = Math.min(imageSize, cfgHeight);

            views.setViewLayoutWidth(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            // The later INVISIBLE call wins. Unlike GONE, it keeps the icon's computed size, so
            // the container layout does not collapse.
            views.setViewVisibility(R.id.moon_phase_icon, View.INVISIBLE);
        }

        applyWeatherTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * The JSON must contain astronomy.astro.moon_phase. A missing key or wrong type throws a
     * JSONException and leads to the fallback layout.
     */
    public static void applyMoonPhase(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject json, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean moonEnabled = prefs.getBoolean("MoonPhaseIconWidgetR", false);
            if (!moonEnabled) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

                return;
            }

            int resizeMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int resizeMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            String phaseRaw = json.getJSONObject("astronomy")
                    .getJSONObject("astro")
                    .getString("moon_phase");

            int phaseIconRes;
            // Matching ignores case, so "Waxing Crescent" and "waxing crescent" pick the same
            // drawable. "Full Moon" and any unlisted text both show full_moon.
            switch (phaseRaw.toLowerCase()) {
                case "new moon": phaseIconRes = R.drawable.new_moon; break;
                case "waxing crescent": phaseIconRes = R.drawable.waxing_crescent_moon; break;
                case "first quarter": phaseIconRes = R.drawable.first_quarter_moon; break;
                case "waxing gibbous": phaseIconRes = R.drawable.waxing_gibbous_moon; break;
                case "waning gibbous": phaseIconRes = R.drawable.waning_gibbous_moon; break;
                case "last quarter": phaseIconRes = R.drawable.third_quarter_moon; break;
                case "waning crescent": phaseIconRes = R.drawable.waning_crescent_moon; break;
                default: phaseIconRes = R.drawable.full_moon; break;
            }

            if (moonEnabled) {
                int widgetWidth = (options != null ? WidgetSize.width(options) : 100);
                int widgetHeight = (options != null ? WidgetSize.height(options) : 100);
                int imageSize = (widgetHeight < resizeMinHeightThreshold)
                        ? Math.min(widgetWidth, resizeMaxWidth)
                        : Math.min(widgetWidth, widgetHeight);

                // Here the height comes from ResponsiveHeights and is applied through ResultUtils,
                // rather than through the WidgetUtils call the other two builders use.
                int cfgHeight = ResponsiveHeights.heightDp(context, appWidgetId,
                        MoonPhaseIconWidgetR.class.getName());
                ResultUtils.setContainerHeight(views, R.id.moon_widget_container, cfgHeight);
                if (cfgHeight > 0) imageSize = Math.min(imageSize, cfgHeight);

                views.setViewLayoutWidth(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.moon_phase_icon, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
                views.setImageViewResource(R.id.moon_phase_icon, phaseIconRes);
            }

            // Each push rebuilds the views from scratch, so the tap intent has to be attached
            // again or the widget would lose it.
            applyWeatherTapIntent(context, views, appWidgetId);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            // Only JSONException is caught here. The fallback keeps the size and tap action but
            // hides the icon.
            Log.e("MoonPhaseIconWidget", "Error parsing moon data", e);

            applyFallbackLayout(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure service is running (only starts if not already started)
        ServiceHelper.startServiceIfNotStarted(context, MoonPhaseIconWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Current options are read per widget so the icon size follows each instance's present
            // dimensions.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule auto-refresh every 30 mins
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and this action must match the intent in onDeleted, or the later cancel
        // would not find this alarm.
        Intent updateIntent = StringFormatter.actionIntent(context, MoonPhaseIconWidgetR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Setting a repeating alarm with an equal pending intent replaces the previous one, so
        // repeated onUpdate calls keep a single schedule. ELAPSED_REALTIME does not wake the
        // device; a missed alarm fires when it is next awake.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1_800_000L, // 30 minutes = 1,800,000 ms
                1_800_000L, // 30 minutes
                pendingIntent
        );
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, then the superclass handler runs, then the widget is
        // rebuilt at the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
        // The new width and height are read again only for the debug log, after the refresh.
        int w = WidgetSize.width(newOptions);
        int h = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, w, "Widget resized: ID=", ", Width=", ", Height="), h, "MoonPhaseIconWidget");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs before the superclass handler and the alarm check.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, MoonPhaseIconWidgetR.class);
        // The alarm is cancelled only when no instance of this provider remains. Other instances
        // keep refreshing.
        if (ids.length == 0) {
            Intent alarmIntent = StringFormatter.actionIntent(context, MoonPhaseIconWidgetR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE");
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pending);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        // APPWIDGET_UPDATE with widget ids is handled by super.onReceive
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update that carries ids has already gone through onUpdate inside super.onReceive.
        // Returning here stops a second refresh and request per widget.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) &&
            appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // Handle location changes and the scheduled refresh
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // Only the ids listed in the broadcast are refreshed. A missing or empty list does
                // nothing.
                case "com.example.moonwidget.LOCATION_UPDATED":
                    int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (ids != null && ids.length > 0) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        for (int id : ids) {
                            refreshWidget(context, manager, id, manager.getAppWidgetOptions(id));
                        }
                    }
                    break;

                // The alarm intent carries no ids, so every current instance is looked up and
                // refreshed.
                case "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE":
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] allIds = WidgetUtils.getAppWidgetIds(manager, context, MoonPhaseIconWidgetR.class);
                    for (int id : allIds) {
                        refreshWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                    break;
            }
        }
    }
}
