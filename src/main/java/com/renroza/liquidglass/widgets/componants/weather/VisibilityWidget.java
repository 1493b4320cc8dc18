/*
 * Draws a home-screen widget that shows the current visibility in kilometres over a blurred,
 * tinted copy of the wallpaper. Every redraw starts from buildRemoteViews, which either returns a
 * locked layout or the visibility layout with its background. The other paths add to that base:
 * updateWidget sizes it, shows a loading text and queues a weather request; showVisibilityData
 * draws a parsed response, and showErrorState draws a retry text. All of them read the same
 * default preference flag and the same two sizing thresholds. A repeating 30-minute alarm
 * broadcast triggers redraws, and it is cancelled once no widgets of this provider remain.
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

public class VisibilityWidget extends AppWidgetProvider {
    /**
     * Passed only as the last argument to WidgetHelper.setVisibilityAndGetTintColor in
     * buildRemoteViews.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Returns the base views that every redraw path starts from. When the "VisibilityWidget" flag
     * is off, the result is the locked layout, and each caller re-checks the flag and pushes it
     * unchanged.
     */
    public static RemoteViews buildRemoteViews(int widgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so a missing preference shows the locked layout whose tap
        // target is LicenseGate.recoveryIntent.
        if (!prefs.getBoolean("VisibilityWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_r);

        // Any failure while loading or tinting the blur is only logged, and the widget still
        // renders, just without a background bitmap.
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurredBitmap != null) {
                BlurConfig blurCfg = BlurConfig.load(context);

                int lightDark = blurCfg.getDarkLightColor();
                // A colour of 0 means no overlay. Canvas needs a mutable bitmap, so a mutable copy
                // is drawn on and the loaded bitmap is left as it was.
                if (lightDark != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = new Paint();
                    paint.setColor(lightDark);
                    // SRC_ATOP paints the colour only over pixels that already exist, so
                    // transparent corners of the blur stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColor = blurCfg.getTintColor();
                // A tint of 0 leaves the image with no colour filter.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception blurEx) {
            WidgetHelper.logErrorWithMessage(blurEx, new StringBuilder("applyBlur failed: "), "VisibilityWidget", blurEx);
        }

        // This reverses the hint-only state that updateAllWidgets builds on the same layout: the
        // hint is hidden and the title and value are shown.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.visibility_title, View.VISIBLE);
        views.setViewVisibility(R.id.visibility_value, View.VISIBLE);

        // The returned colour is applied to all three text images, so the title, value and status
        // share one tint.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.visibility_status, DEFAULT_VALUE);
        views.setInt(R.id.visibility_title, "setColorFilter", tint);
        views.setInt(R.id.visibility_value, "setColorFilter", tint);
        views.setInt(R.id.visibility_status, "setColorFilter", tint);
        return views;
    }

    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode. The weather-app intent and its
     * label are passed as extras rather than launched directly.
     */
    public static void bindTapIntent(Context context, RemoteViews views, int widgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, widgetId, VisibilityWidget.class);
        Intent configIntent = WidgetUtils.createConfigureIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed to start an activity from outside an activity context; CLEAR_TOP
        // reuses an existing instance of the configure screen.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        views.setOnClickPendingIntent(R.id.visibility_widget_container,
                WidgetTapIntents.getActivity(context, widgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Order of work: first the theme service is started, then each widget is redrawn, then the
        // periodic alarm is set.
        WidgetHelper.logDebugWithSuffix(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "VisibilityWidget");
        ServiceHelper.startServiceIfNotStarted(context, VisibilityWidget.class, ThemeCheckerService.class);

        // Each widget is redrawn with its own stored options, so the sizing in updateWidget
        // applies.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.newUpdateIntent(context, VisibilityWidget.class, "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE");
        // The action, component and request code 0 must match the PendingIntent built in
        // onDeleted, or the cancel there would not find this alarm. Setting an alarm again with an
        // equal PendingIntent replaces the earlier one, so repeated onUpdate calls do not add more
        // alarms.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Refresh every 30 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1800000L),
                (1800000L), updatePendingIntent);

        // ELAPSED_REALTIME does not wake the device, so a redraw that falls due during sleep runs
        // once the device is awake.
        Log.d("VisibilityWidget", "Scheduled periodic updates for visibility widgets");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass turns the standard widget broadcasts into calls such as onUpdate and
        // onDeleted.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        // An update broadcast with IDs was already handled through onUpdate by the superclass, so
        // returning here skips the extra logging and the switch.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) &&
                appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }
        String action = intent.getAction();
        MiscUtils.logTwoStrings("onReceive called with action: ", action, "VisibilityWidget");

        if (action != null) {
            switch (action) {
                // The two location actions are handled the same way.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                    Log.d("VisibilityWidget", "Location update received");
                    handleLocationUpdate(context, intent);
                    break;
                case "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE":
                    Log.d("VisibilityWidget", "Periodic update received");
                    handlePeriodicUpdate(context);
                    break;
            }
        }
    }

    /**
     * Redraws only the widget IDs carried by the intent. With no IDs, or an empty array, it
     * redraws every widget of this provider.
     */
    private void handleLocationUpdate(Context context, Intent intent) {
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                MiscUtils.logStringInt("Updating widget ID: ", " with new location", appWidgetId, "VisibilityWidget");
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        } else {
            Log.d("VisibilityWidget", "No widget IDs in intent, updating all widgets");
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * Redraws every widget of this provider, each with its own current options.
     */
    private void handlePeriodicUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class)) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Shows a loading state and then requests data. The views are pushed before the request is
     * queued, so "Loading...!" and the tap target are already on screen while the request is
     * pending or if it fails. When the widget is locked, it pushes the locked layout and queues no
     * request.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        Log.d("VisibilityWidget", "updateAppWidget called for widget ID: " + appWidgetId);
        RemoteViews views = buildRemoteViews(appWidgetId, context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("VisibilityWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // These default to 145 dp for the height threshold and 200 dp for the width cap when the
        // preferences are unset.
        int threshold = prefs2.getInt("widget_min_height_threshold", 145);
        int maxScaleDimension = prefs2.getInt("widget_max_width_for_scaling", 200);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String defaultLocation = WeatherIntentHelp.getDefaultWeatherLocation(context);
        // The location is stored per widget under a key built from the widget ID; without one, the
        // default weather location is used.
        String location = widgetPrefs.getString(StringFormatter.formatWidgetKey("location", appWidgetId), defaultLocation);
        Log.d("VisibilityWidget", "Using location: " + location + " for widget ID: " + appWidgetId);

        // With null options nothing is sized and no title or loading bitmaps are drawn, so the
        // layout's own defaults show.
        if (options != null) {
            // For example, at 250 by 120 dp with the default threshold 145, the height is under
            // the threshold, so the size is min(250, 200) = 200. At 250 by 180 dp it is min(250,
            // 180) = 180.
            int minWidth = WidgetSize.width(options);
            int maxHeight = WidgetSize.height(options);
            // Short widgets are sized by width, capped at the configured maximum
            float textSize = maxHeight < threshold ? Math.min(minWidth, maxScaleDimension ) : Math.min(minWidth, maxHeight);

            // The container becomes textSize by textSize dp.
            views.setViewLayoutHeight(R.id.visibility_widget_container, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.visibility_widget_container, textSize, TypedValue.COMPLEX_UNIT_DIP);

            int size = (int) (textSize * 0.1916f);
            int dimension = Math.max(1, size);
            int measureSpec = Math.max(1, size);

            int textLayout = Gravity.CENTER;
            // Text sizes scale with the widget: at 200 the title is 22.6 and the loading text is
            // 16.
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", textSize * 0.113f, 64, textLayout, false);
            views.setImageViewBitmap(R.id.visibility_title, titleBitmap);
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, "Loading...!", textSize * 0.08f, 64, textLayout, false);
            views.setImageViewBitmap(R.id.visibility_value, statusBitmap);
            // At textSize 200 the value gets a 24 dp bottom margin and a 17 dp start margin.
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_BOTTOM, textSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            // At 200 the status gets a 17 dp start margin and a 6 dp bottom margin, and the title
            // gets a 17 dp start margin and a 7 dp top margin.
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, textSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_TOP, textSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tap action is bound even in the loading state, so the widget can be reconfigured
        // before any data arrives.
        bindTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Log.d("VisibilityWidget", "Fetching weather data for location: " + location);
        Uri.encode(location);
        // The URL is built from the raw location string.
        String url = WeatherProxy.weatherUrl(location, 1, false);
        // Callback kinds 12 and 13 handle the response and the error respectively
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                new WeatherWidgetCallback(appWidgetId, 12, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 13, appWidgetManager, context, location)));


        Log.d("VisibilityWidget", "Weather API request queued");
    }

    /**
     * Redraws a widget from a weather response. It reads location and current, and the vis_km
     * value inside current. A missing key or a wrong type throws JSONException, which switches to
     * showErrorState with the location "Unknown".
     */
    public static void showVisibilityData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            Log.d("VisibilityWidget", "Updating widget with visibility data");
            RemoteViews views = buildRemoteViews(appWidgetId, context);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean("VisibilityWidget", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
            int threshold = prefs2.getInt("widget_min_height_threshold", 145);
            int maxScaleDimension = prefs2.getInt("widget_max_width_for_scaling", 200);

            JSONObject locationObj = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            String displayLocation = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationObj);
            // getInt coerces a decimal value to an int by dropping the fraction, so 9.7 km becomes
            // 9.
            int visibility = current.getInt("vis_km");
            // The cut-offs are 20 and up for Excellent, 10–19 for Very Good, 5–9 for Good, 2–4 for
            // Moderate, 1 for Poor, and anything below 1 for Very Poor. For example, 7 km gives
            // "Good now".
            String status = visibility >= 20 ? "Excellent" : (visibility >= 10 ? "Very Good" : (visibility >= 5 ? "Good" : (visibility >= 2 ? "Moderate" : (visibility >= 1 ? "Poor" : "Very Poor"))));
            Log.d("VisibilityWidget", "Got visibility: " + visibility + " km for " + displayLocation);
            // Without options, the parsed values are not drawn; only the base layout and the tap
            // target are pushed.
            if (options == null) {
                bindTapIntent(context, views, appWidgetId);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                Log.d("VisibilityWidget", "Widget updated successfully with visibility data");
                return;
            }

            int minWidth = WidgetSize.width(options);
            int maxHeight = WidgetSize.height(options);
            // This is the same sizing rule as in updateWidget, so loading and loaded states line
            // up.
            float textSize = maxHeight < threshold ? Math.min(minWidth, maxScaleDimension) : Math.min(minWidth, maxHeight);

            views.setViewLayoutHeight(R.id.visibility_widget_container, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.visibility_widget_container, textSize, TypedValue.COMPLEX_UNIT_DIP);

            int size = (int) (textSize * 0.1916f);
            int dimension = Math.max(1, size);
            int measureSpec = Math.max(1, size);

            int textLayout = Gravity.CENTER;
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", textSize * 0.113f, 64, textLayout, false);
            views.setImageViewBitmap(R.id.visibility_title, titleBitmap);
            // The status text is smaller than the title, at 13.4 when the size is 200, and it uses
            // different layout arguments from the other texts.
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, status + " now", textSize * 0.067f, 67, 18, false);
            views.setImageViewBitmap(R.id.visibility_status, statusBitmap);
            // Formatting with the default locale can render the digits in that locale's numerals,
            // for example "7 Km".
            String visibilityText = String.format(Locale.getDefault(), "%d Km", visibility);
            // At 200 the value text is 25, the largest of the three texts.
            Bitmap valueBitmap = TextBitmapCreator.createTextBitmap(context, visibilityText, textSize * 0.125f, 64, textLayout, false);
            views.setImageViewBitmap(R.id.visibility_value, valueBitmap);
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_BOTTOM, textSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, textSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_TOP, textSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            Log.d("VisibilityWidget", "Widget updated successfully with visibility data");
        } catch (JSONException e) {
            // Only parsing errors are caught here; the "Unknown" location passed on is used only
            // in the error-state log line.
            Log.e("VisibilityWidget", "Error parsing weather data", e);
            showErrorState(appWidgetId, appWidgetManager, context, options, "Unknown");
        }
    }

    /**
     * Draws the retry state. Unlike the other paths, it reads the width straight from the
     * "appWidgetMinWidth" option, which is 0 when absent, and that makes every derived size 0. It
     * also sets vertical margins on the container instead of its size.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String location) {
        Log.d("VisibilityWidget", "Updating widget with error state for location: " + location);
        RemoteViews views = buildRemoteViews(appWidgetId, context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("VisibilityWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = prefs2.getInt("widget_min_height_threshold", 145);
        int maxScaleDimension = prefs2.getInt("widget_max_width_for_scaling", 200);

        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = WidgetSize.height(options);
            float textSize = minHeight < threshold ? Math.min(minWidth, maxScaleDimension ) : Math.min(minWidth, minHeight);

            int percentage = prefs2.getInt("widget1_margin_scale", 0);
            // For example, a stored value of 20 with size 200 gives 200 × 0.2 = 40 dp top and
            // bottom; the default of 0 gives no margin.
            float scaleFactor = percentage / 100.0f;
            float marginMultiplier = textSize * scaleFactor;

            views.setViewLayoutMargin(R.id.visibility_widget_container, RemoteViews.MARGIN_TOP, marginMultiplier, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_widget_container, RemoteViews.MARGIN_BOTTOM, marginMultiplier, TypedValue.COMPLEX_UNIT_DIP);

            int size = (int) (textSize * 0.1916f);
            int dimension = Math.max(1, size);
            int measureSpec = Math.max(1, size);

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", textSize * 0.113f, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.visibility_title, titleBitmap);
            // The retry text uses the same size as the title, 22.6 at 200, and it goes into the
            // value image, while the status image is left untouched.
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to retry...!", textSize * 0.113f, 64, Gravity.CENTER, false);
            views.setImageViewBitmap(R.id.visibility_value, statusBitmap);
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_BOTTOM, textSize * 0.12f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, textSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, textSize * 0.085f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_TOP, textSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // A tap here opens the same configure screen as in the other states.
        bindTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        Log.d("VisibilityWidget", "Widget updated with error state");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs first; after it, if no widget of this provider remains, the
        // shared alarm is cancelled.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class).length == 0) {
            // This PendingIntent is built exactly as in onUpdate, so the cancel matches the
            // scheduled alarm.
            Intent updateIntent = StringFormatter.newUpdateIntent(context, VisibilityWidget.class, "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE");
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(updatePendingIntent);
            Log.d("VisibilityWidget", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled with the application context before the widget is redrawn.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redrawing with newOptions applies the new size at once instead of waiting for the next
        // alarm.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = WidgetSize.width(newOptions);
        int maxHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), maxHeight, "VisibilityWidget");
    }

    /**
     * Redraws every widget from the position and size stored for it by WidgetConfigureActivity.
     * With no usable saved geometry it shows the hint layout synchronously; otherwise the work
     * runs on a new background thread.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context applicationContext = context.getApplicationContext();
                // Any negative coordinate, or a width or height of 0 or below, counts as unsaved.
                // For example, a saved width of 0 shows the hint layout.
                if (x < 0 || y < 0 || width <= 0.0f || height <= 0.0f) {
                    // No saved widget position yet: show the hint text instead of the data views
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.visibility_widget_r);
                    views.setViewVisibility(R.id.visibility_title, View.GONE);
                    views.setViewVisibility(R.id.visibility_value, View.GONE);
                    views.setViewVisibility(R.id.visibility_status, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    bindTapIntent(applicationContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, views);
                } else {
                    // One new named thread is started for each widget on every call, and the
                    // thread itself is also handed to WidgetHintUpdater.
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.formatWidgetKey("VisibilityWidgetHintBlur-", appWidgetId));
                    handlerThread.start();
                    // Width and height are truncated to ints here, so 120.9 becomes 120.
                    new Handler(handlerThread.getLooper()).post(new WidgetHintUpdater(applicationContext, x, y, (int) width, (int) height, appWidgetId, handlerThread, 27));
                }
            }
        }
    }
}
