/*
 * Drives a home-screen moon-phase widget. Every render path first builds views through
 * createViews, which checks a preference flag, places a blurred and optionally tinted wallpaper
 * bitmap behind the icon, and tints the icon. The caller then sizes the container and icon from
 * the widget's reported dimensions, binds a tap intent and pushes the views. updateWidget pushes a
 * full-moon image at once and queues an astronomy request for the widget's saved location.
 * applyMoonPhase takes a JSON object holding astronomy.astro.moon_phase and swaps in the matching
 * drawable, falling back to updateWidgetWithoutIcon when parsing fails. onUpdate schedules a
 * half-hourly broadcast that onReceive turns back into updateWidget calls, and onDeleted cancels
 * it once no instances remain.
 */
package com.renroza.liquidglass.widgets.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;

/**
 * The render helpers are static and take the context and widget id as arguments, so broadcast
 * handlers can rebuild any instance without a provider object.
 */
public class MoonPhaseIconWidget extends AppWidgetProvider {

    public static final int NO_FLAGS = 0;

    /**
     * Returns a new RemoteViews on each call. Callers add sizes, the image and click handlers on
     * top, so the flag check here decides which layout every path starts from.
     */
    public static RemoteViews createViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the MoonPhaseIconWidget preference is false or unset, the caller gets the
        // material_you_for_2 layout, whose unlicensedLayout view fires LicenseGate.recoveryIntent.
        // No blur or tint is applied to it, and each caller re-checks the same flag so it can push
        // this layout unchanged.
        if (!prefs.getBoolean("MoonPhaseIconWidget", false)) {
            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            v.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return v;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_phase_icon_widget);
        try {
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                // A colour of 0 is fully transparent black and is treated as "no overlay".
                if (darkLight != 0) {
                    // The bitmap is copied as mutable before drawing, so the overlay never lands
                    // on the instance that loadBlurBitmap returned. SRC_ATOP paints the colour
                    // only where the bitmap already has coverage, so transparent pixels stay
                    // transparent.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint darkLightPaint = new Paint();
                    darkLightPaint.setColor(darkLight);
                    darkLightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkLightPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tint = cfg.getTintColor();
                // A tint of 0 is skipped; otherwise the ImageView colour filter is applied on top
                // of the overlaid bitmap.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } catch (Exception e) {
            // Any failure while loading or drawing the background is logged and swallowed. The
            // widget still renders its icon, just without a background bitmap.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "MoonPhaseIconWidget", e);
        }
        // The config is loaded again because the earlier one exists only inside the try block, and
        // only when a blur bitmap was found.
        BlurConfig config = BlurConfig.load(context);
        int userTint = config.getIconTintColor();
        // The icon tint keeps its RGB but caps alpha at 153. For 0xFFAABBCC, alpha 255 becomes
        // 153, giving 0x99AABBCC; a tint with alpha 80 keeps 80.
        int targetAlpha = Math.min(Color.alpha(userTint), 153);
        views.setInt(R.id.moon_phase_icon, "setColorFilter", (targetAlpha << 24) | (userTint & 0xFFFFFF));
        return views;
    }

    /**
     * Shows a data hint on every placed instance. Instances with a saved position and a positive
     * saved size get the hint rendered by WidgetHintUpdater4 on a dedicated HandlerThread per
     * widget. The rest get the plain layout with the icon hidden and the hint text shown.
     */
    public static void showDataHint(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, MoonPhaseIconWidget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0f) && !(savedHeight <= 0f)) {
                    // Render the hint with the blurred background on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("MoonPhaseIconWidgetHintBlur-", appWidgetId));
                    // getLooper returns null for a thread that has not started, so start must come
                    // first. The thread object itself is passed into the runnable, together with
                    // the saved geometry truncated to int.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater4(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, thread, 22));
                } else {
                    // This fallback builds the layout directly rather than through createViews, so
                    // no preference flag, blur or icon tint is applied. GONE removes the icon from
                    // the layout entirely while the hint text becomes visible.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.moon_phase_icon_widget);
                    views.setViewVisibility(R.id.moon_phase_icon, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    bindWeatherTapIntent(appContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }


    /**
     * Starts ThemeCheckerService through ServiceHelper, rebuilds each requested id with its
     * current options, then schedules the periodic broadcast.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MoonPhaseIconWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.intentForAction(context, MoonPhaseIconWidget.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_CLASSIC_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT means every onUpdate reuses one PendingIntent
        // for this action. setRepeating therefore replaces the earlier alarm instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Schedule the periodic update alarm
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1800000L,
                1800000L,
                pendingIntent
        );
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules a resize with WidgetConfigureActivity, then rebuilds with newOptions so sizing
        // uses the new bounds. Width and height are read again below only for the debug log.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);

        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ID=", ", Width=", ", Height="), height, "MoonPhaseIconWidget");
    }

    /**
     * Renders immediately without waiting for the network, then asks for astronomy data for the
     * widget's location.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonPhaseIconWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Read preferences
        boolean showMoonIcon = sharedPreferences.getBoolean("MoonPhaseIconWidget", false);
        // Both size thresholds are in dp, defaulting to 145 for height and 200 for width.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);



        SharedPreferences prefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        // The location is read from WeatherWidgetPrefs under "location" plus the id, for example
        // location42. It falls back to WeatherIntentHelp's default when unset.
        String weatherLocation = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context));


        // Size the container and the icon from the widget's dimensions

            if (showMoonIcon) {
            // Without an options bundle the widget is treated as 100 by 100.
            int width = options != null ? WidgetSize.width(options) : 100;
            int height = options != null ? WidgetSize.height(options) : 100;

            // Short widgets use their width capped by maxWidthForScaling; taller ones use the
            // smaller side. With the defaults, 250x110 gives min(250, 200) = 200 and 250x180 gives
            // min(250, 180) = 180. The container and icon are then both set square to that size.
            float finalSize = (height < minHeightThreshold)
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);

                views.setViewLayoutHeight(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);

                int margin = sharedPreferences.getInt("widget1_margin_scale", 0);
                // widget1_margin_scale is a percentage of finalSize, applied in dp to the top and
                // bottom margins. A value of 10 on a 180 square gives 18.
                float marginPx = (margin / 100f) * finalSize;
                views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_TOP, marginPx, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_BOTTOM, marginPx, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
                // full_moon is also applyMoonPhase's default, so an unrecognised phase looks the
                // same as this initial state.
                views.setImageViewResource(R.id.moon_phase_icon, R.drawable.full_moon);
            }

        // The tap intent must be bound before pushing, because these views replace the widget's
        // content and would otherwise reach the host without a click handler on the container.
        bindWeatherTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            if (showMoonIcon) {
                Uri.encode(weatherLocation);
                // The request is queued only after the views are pushed, so the widget shows
                // something even if the request fails. The two WidgetUpdateCallback objects differ
                // only in their second argument; both carry the id, manager, context and location.
                String astronomyUrl = WeatherProxy.astronomyUrl(weatherLocation);
                WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, astronomyUrl, null,
                        new WidgetUpdateCallback(appWidgetId, 10, appWidgetManager, context, weatherLocation),
                        new WidgetUpdateCallback(appWidgetId, 11, appWidgetManager, context, weatherLocation)));
            }

    }

    /**
     * Builds the same sized layout as updateWidget but with no phase image and no network request.
     * applyMoonPhase calls it when the JSON cannot be parsed.
     */
    public static void updateWidgetWithoutIcon(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonPhaseIconWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Read preferences
        boolean showMoonIcon = sharedPreferences.getBoolean("MoonPhaseIconWidget", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        // Size the container and the icon from the widget's dimensions
        if (showMoonIcon) {
            int width = options != null ? WidgetSize.width(options) : 100;
            int height = options != null ? WidgetSize.height(options) : 100;

            float finalSize = (height < minHeightThreshold)
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);

            views.setViewLayoutHeight(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);

            int margin = sharedPreferences.getInt("widget1_margin_scale", 0);
            float marginPx = (margin / 100f) * finalSize;
            views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_TOP, marginPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_BOTTOM, marginPx, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutWidth(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            // This INVISIBLE overrides the VISIBLE just above. Unlike GONE, it keeps the icon's
            // square space, so the container keeps the same size as in the normal state.
            views.setViewVisibility(R.id.moon_phase_icon, View.INVISIBLE);
        }

        bindWeatherTapIntent(context, views, appWidgetId);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Maps data.astronomy.astro.moon_phase to a drawable and renders it, sized the same way as
     * updateWidget. A missing object or key raises JSONException and lands in the catch; other
     * exceptions propagate to the caller.
     */
    public static void applyMoonPhase(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, JSONObject data, Bundle options) {
        final RemoteViews views;
        try {
            views = createViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MoonPhaseIconWidget", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Read preferences
            boolean showMoonIcon = sharedPreferences.getBoolean("MoonPhaseIconWidget", false);
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            JSONObject astronomy = data.getJSONObject("astronomy");
            JSONObject astro = astronomy.getJSONObject("astro");
            String phase = astro.getString("moon_phase");
            // The phase is lowercased before matching, so "Waxing Crescent" and "WAXING CRESCENT"
            // both select waxing_crescent_moon. "last quarter" maps to third_quarter_moon, and
            // "full moon" or any unmatched text takes the default full_moon.
            int resId = switch (phase.toLowerCase()) {
                case "new moon" -> R.drawable.new_moon;
                case "waxing crescent" -> R.drawable.waxing_crescent_moon;
                case "first quarter" -> R.drawable.first_quarter_moon;
                case "waxing gibbous" -> R.drawable.waxing_gibbous_moon;
                case "waning gibbous" -> R.drawable.waning_gibbous_moon;
                case "last quarter" -> R.drawable.third_quarter_moon;
                case "waning crescent" -> R.drawable.waning_crescent_moon;
                default -> R.drawable.full_moon;
            };
             if (showMoonIcon) {
                 int width = options != null ? WidgetSize.width(options) : 100;
                 int height = options != null ? WidgetSize.height(options) : 100;

                 float finalSize = (height < minHeightThreshold)
                         ? Math.min(width, maxWidthForScaling)
                         : Math.min(width, height);

                 views.setViewLayoutHeight(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                 views.setViewLayoutWidth(R.id.moon_widget_container, finalSize, TypedValue.COMPLEX_UNIT_DIP);

                 int margin = sharedPreferences.getInt("widget1_margin_scale", 0);
                 float marginPx = (margin / 100f) * finalSize;
                 views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_TOP, marginPx, TypedValue.COMPLEX_UNIT_DIP);
                 views.setViewLayoutMargin(R.id.moon_widget_container, RemoteViews.MARGIN_BOTTOM, marginPx, TypedValue.COMPLEX_UNIT_DIP);

                 views.setViewLayoutWidth(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                 views.setViewLayoutHeight(R.id.moon_phase_icon, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                 views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
                 views.setImageViewResource(R.id.moon_phase_icon, resId);
             }

            bindWeatherTapIntent(context, views, appWidgetId);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (JSONException ex) {
            Log.e("MoonPhaseIconWidget", "Error parsing moon data", ex);
            // On a parse failure the widget is redrawn with the icon hidden. Options are passed
            // through so the sizing stays the same.
            updateWidgetWithoutIcon(context, appWidgetManager, appWidgetId, options);

        }

    }

    /**
     * updateWidget, updateWidgetWithoutIcon, applyMoonPhase and the plain hint path call this.
     * Tapping the container opens WidgetConfigureActivity in reconfigure mode, with the weather
     * intent as single_tap_action and the label as extras.
     */
    public static void bindWeatherTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent singleTap = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonPhaseIconWidget.class);

        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP brings
        // an existing configure activity to the front instead of stacking another copy.
        Intent configIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId").putExtra("reconfigure", true).putExtra("single_tap_action", singleTap).putExtra("action_label", "Open Weather App").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent tapPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);

        views.setOnClickPendingIntent(R.id.moon_widget_container, tapPending);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // WidgetCleanup runs first for the removed ids. The remaining instances are then queried
        // again, and the alarm is cancelled only when none are left.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonPhaseIconWidget.class);

        if (remainingWidgetIds.length == 0) {
            // Cancel the alarm when no widgets are left
            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // The PendingIntent is rebuilt with the same request code, action and target class as
            // in onUpdate, so cancel matches the alarm that was scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.intentForAction(context, MoonPhaseIconWidget.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_CLASSIC_UPDATE"),
                    flag);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. The code below handles only the custom actions.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        // An update broadcast carrying ids has already reached onUpdate through super, so
        // returning here avoids a second rebuild. An update without ids falls through and matches
        // no case.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return; // onUpdate() will handle this
        }
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // The half-hourly alarm refreshes every current instance of this provider, not a
                // chosen subset.
                case "com.renroza.liquidglass.widgets.MOON_WIDGET_CLASSIC_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonPhaseIconWidget.class);

                    for (int id : ids) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(id);
                        updateWidget(context, appWidgetManager, id, options);
                    }
                    break;
                }

                case "com.example.moonwidget.LOCATION_UPDATED": {
                    // Only the ids listed in the intent's appWidgetIds extra are refreshed; a
                    // missing or empty array does nothing.
                    int[] appWidgetIdsUpdated = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIdsUpdated != null && appWidgetIdsUpdated.length > 0) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        for (int id : appWidgetIdsUpdated) {
                            Bundle options = manager.getAppWidgetOptions(id);
                            updateWidget(context, manager, id, options);
                        }
                    }
                    break;
                }
            }
        }
    }

}
