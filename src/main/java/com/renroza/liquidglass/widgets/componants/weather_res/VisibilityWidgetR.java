/*
 * Runs a home-screen widget that shows the current visibility distance for each widget's saved
 * location, drawn as text bitmaps over a blurred, optionally tinted wallpaper background. Every
 * refresh path (system updates, a half-hour alarm, location-changed broadcasts and resizes) goes
 * through updateWidget. updateWidget pushes a "Loading...!" layout at once, then queues a weather
 * request carrying two WeatherWidgetCallback instances. showVisibilityData renders a parsed
 * weather result and showErrorState renders a retry message, and both start from buildRemoteViews.
 * When the "VisibilityWidgetR" default preference is false, buildRemoteViews returns a different
 * layout, and each render method pushes that layout unchanged and returns early. onUpdate
 * registers the repeating alarm and onDeleted cancels it once no widgets of this provider remain.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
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

import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

public class VisibilityWidgetR extends AppWidgetProvider {
    /**
     * Passed as the state argument to WidgetHelper.setVisibilityAndGetTintColor for the status
     * view whenever the data layout is built.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Refreshes every widget's background hint from its saved position and size, without fetching
     * weather data. Each widget with usable geometry gets its own HandlerThread, and the thread is
     * handed to the WidgetHintUpdater it runs.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // Re-blur using the wallpaper currently behind the widget
                int widgetX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int widgetY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float widgetWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float widgetHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();
                // A negative saved x or y, or a zero or negative saved width or height, sends the
                // widget to the hint-text branch, because no wallpaper region can be located for
                // it.
                if (widgetX >= 0 && widgetY >= 0 && widgetWidth > 0 && widgetHeight > 0) {
                    android.os.HandlerThread wt = new android.os.HandlerThread("VisibilityWidgetRHintBlur-" + widgetId);
                    wt.start();
                    // The HandlerThread name carries the widget id so that concurrent blur jobs
                    // for different widgets can be told apart.
                    new android.os.Handler(wt.getLooper()).post(new WidgetHintUpdater(appContext, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, widgetId, wt, 28));
                } else {
                    // This layout is inflated directly rather than through buildRemoteViews, so it
                    // gets no blurred background and no preference check; only the hint text is
                    // left visible.
                    RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.visibility_widget_r);
                    hint.setViewVisibility(R.id.visibility_title, View.GONE);
                    hint.setViewVisibility(R.id.visibility_value, View.GONE);
                    hint.setViewVisibility(R.id.visibility_status, View.GONE);
                    hint.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // Even the hint layout gets the tap intent, so tapping it still opens the
                    // configure screen where the widget's placement can be set.
                    applyTapIntent(appContext, hint, widgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, hint);
                }
            }
        }
    }

    /**
     * Shows a loading state sized to the widget, then starts a network fetch for the widget's
     * saved location. The placeholder is pushed before the request is queued so the widget never
     * sits empty while the request is pending.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                           int appWidgetId, Bundle newOptions) {
        android.util.Log.d("VisibilityWidget", "updateAppWidget called for widget ID: " + appWidgetId);

        RemoteViews views = buildRemoteViews(appWidgetId, context);

        // When the preference is false, views already holds the alternate layout with its recovery
        // click, so it is pushed as it is and no weather request is made.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VisibilityWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Get settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults of 145 and 200 apply when the user has never saved these settings; the same
        // pair is read in all three render methods.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Get saved location for this widget with a default fallback
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Locations are kept per widget under the key "location" plus the widget id, so two
        // widgets can track different places.
        String location = widgetPrefs.getString("location" + appWidgetId, WeatherIntentHelp.getDefaultWeatherLocation(context));
        android.util.Log.d("VisibilityWidget", "Using location: " + location + " for widget ID: " + appWidgetId);

        if (newOptions != null) {
            // Get widget dimensions
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);

            // Determine which dimension to use as the base for scaling
            int baseDimension;
            // Short widgets are scaled by width capped at maxWidthForScaling. For example, width
            // 250 and height 110 (below 145) give min(250, 200) = 200, while width 180 and height
            // 180 give min(180, 180) = 180.
            if (height < minHeightThreshold) {
                baseDimension = Math.min(width, maxWidthForScaling);
            } else {
                baseDimension = Math.min(width, height);
            }

            // Calculate text scale factor based on the base dimension
            int scaleW = baseDimension;
            // The height used for scaling comes from applyResponsiveHeight, which is also given
            // the views and the container id.
            int scaleH = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.visibility_widget_container, VisibilityWidgetR.class);
            float textScale = ResultUtils.computeTextScale(scaleW, scaleH);

            // Get base size and calculate padding with minimum bounds
            float baseSize = (scaleH > 0) ? Math.min(scaleW, scaleH) : scaleW;
            int topPadding = (int)(baseSize * 0.1916f);
            int bottomPadding = (int)(baseSize * 0.1916f);

            // Ensure minimum padding of 1px
            topPadding = Math.max(1, topPadding);
            bottomPadding = Math.max(1, bottomPadding);

            // Calculate responsive text sizes

            int marginTop = 3 ;
            float valueText = baseSize * 0.113f;
            float closure = baseSize * 0.085f;

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", valueText, 64, 17, false);

            // Sets the title and returns the text size for the loading text
            float statusText = WidgetUtils.applyScaledText(titleBitmap, textScale, views, R.id.visibility_title, baseSize, 0.08f);

            views.setViewLayoutMargin(
                    R.id.visibility_value,
                    marginTop,
                    WidgetUtils.applyScaledText( TextBitmapCreator.createTextBitmap(context, "Loading...!", statusText, 64, 17, false), textScale, views, R.id.visibility_value, baseSize, 0.12f),
                    TypedValue.COMPLEX_UNIT_DIP
            );


            // The value, status and title views all share the same start margin (closure), which
            // keeps their left edges aligned as the widget scales.
            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
            // The status margin (0.03) and the title top margin (0.035) scale with baseSize, so
            // the block keeps its proportions at every size.
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, baseSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_TOP, baseSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);


        }

        // The click intent must be attached before each update, because each push replaces the
        // widget's whole RemoteViews, including earlier click handlers.
        applyTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Fetch the weather data for this specific location
        android.util.Log.d("VisibilityWidget", "Fetching weather data for location: " + location);
        Uri.encode(location);
        String url = WeatherProxy.weatherUrl(location, 1, false);
        // The two callback objects differ only in their second argument, 14 and 15, and both carry
        // the widget id and location so their result can be routed back to this widget.
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, url, null,
                new WeatherWidgetCallback(appWidgetId, 14, appWidgetManager, context, location),
                new WeatherWidgetCallback(appWidgetId, 15, appWidgetManager, context, location)));
        android.util.Log.d("VisibilityWidget", "Weather API request queued");
    }

    /**
     * Builds the base RemoteViews for a widget, either the alternate layout with a recovery click
     * (when the preference is false) or the data layout with its background and colours applied.
     * Any exception while loading or painting the blur is logged, and the layout is still returned
     * without the background image.
     */
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VisibilityWidgetR", false)) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return rv;
        }
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_r);
        try {
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dlAlpha = cfg.getDarkLightColor();
                if (dlAlpha != 0) {
                    // Canvas can only draw into a mutable bitmap, so the loaded blur is first
                    // copied with isMutable set to true.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas c = new Canvas(blur);
                    Paint p = new Paint();
                    p.setColor(dlAlpha);
                    // SRC_ATOP paints the colour only where the blur already has pixels and keeps
                    // the blur's own alpha, so transparent corners stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                v.setImageViewBitmap(R.id.background_image, blur);
                int tint = cfg.getTintColor();
                // A tint colour of 0 means no colour filter is set on the background image.
                if (tint != 0) v.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } catch (Exception e) {
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "VisibilityWidget", e);
        }
        // These calls undo the hint state that updateAllWidgets may have left, so the data views
        // reappear on the next real render.
        v.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        v.setViewVisibility(R.id.visibility_title, View.VISIBLE);
        v.setViewVisibility(R.id.visibility_value, View.VISIBLE);
        // The returned colour is applied as a colour filter to the title, value and status image
        // views, so all three text bitmaps are recoloured to match.
        int vColor = WidgetHelper.setVisibilityAndGetTintColor(context, v, R.id.visibility_status, DEFAULT_STATE);
        v.setInt(R.id.visibility_title,  "setColorFilter", vColor);
        v.setInt(R.id.visibility_value,  "setColorFilter", vColor);
        v.setInt(R.id.visibility_status, "setColorFilter", vColor);
        return v;
    }

    /**
     * Makes a tap open WidgetConfigureActivity in reconfigure mode for this widget. The
     * weather-app intent travels inside it as the "single_tap_action" extra, with a label for that
     * action.
     */
    public static void applyTapIntent(Context ctx, RemoteViews views, int appWidgetId) {
        Intent footerApp = WeatherIntentHelp.getWeatherIntent(ctx, appWidgetId, VisibilityWidgetR.class);
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, ctx, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", footerApp);
        configureIntent.putExtra("action_label", "Open Weather App");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, so the nested
        // weather intent stays current across updates.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(ctx, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.visibility_widget_container, pendingIntent);
    }

    /**
     * Renders a weather result that must contain "location" and "current" objects, with an
     * integer-readable "vis_km" inside "current". A missing key or wrong type throws
     * JSONException, which leads to showErrorState.
     */
    public static void showVisibilityData(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId, JSONObject result, Bundle options) {
        try {
            android.util.Log.d("VisibilityWidget", "Updating widget with visibility data");

            // Initialize RemoteViews inside this method to ensure it has access to correct resources
            RemoteViews views = buildRemoteViews(appWidgetId, context);

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VisibilityWidgetR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }

            // Get settings
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject location = result.getJSONObject("location");
            JSONObject current = result.getJSONObject("current");

            // locationName is used only in the log line below; no view in this layout shows it.
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            // org.json's getInt truncates fractional values, so 9.8 km becomes 9, which then falls
            // in the "Good" band.
            int visibilityKm = current.getInt("vis_km");

            // Determine visibility description
            String visibilityDescription;
            // Bands in whole kilometres: 20 and above is Excellent, 10–19 is Very Good, 5–9 is
            // Good, 2–4 is Moderate, 1 is Poor, and 0 or a negative value is Very Poor. For
            // example, 7 gives "Good now" and "7 Km".
            if (visibilityKm >= 20) {
                visibilityDescription = "Excellent";
            } else if (visibilityKm >= 10) {
                visibilityDescription = "Very Good";
            } else if (visibilityKm >= 5) {
                visibilityDescription = "Good";
            } else if (visibilityKm >= 2) {
                visibilityDescription = "Moderate";
            } else if (visibilityKm >= 1) {
                visibilityDescription = "Poor";
            } else {
                visibilityDescription = "Very Poor";
            }

            android.util.Log.d("VisibilityWidget", "Got visibility: " + visibilityKm + " km for " + locationName);

            // Only apply scaling if options is not null
            if (options != null) {
                // Get widget dimensions
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);

                // Determine which dimension to use as the base for scaling
                int baseDimension;
                if (height < minHeightThreshold) {
                    baseDimension = Math.min(width, maxWidthForScaling);
                } else {
                    baseDimension = Math.min(width, height);
                }

                // Calculate text scale factor based on the base dimension
                int scaleW = baseDimension;
                // Here the height comes from ResponsiveHeights and is applied to the container
                // through ResultUtils.applyHeight, rather than through applyResponsiveHeight as in
                // the loading and error paths.
                int scaleH = ResponsiveHeights.heightDp(context, appWidgetId, VisibilityWidgetR.class.getName());
                ResultUtils.applyHeight(views, R.id.visibility_widget_container, scaleH);
                float textScale = ResultUtils.computeTextScale(scaleW, scaleH);

                // Get base size and calculate padding with minimum bounds
                float baseSize = (scaleH > 0) ? Math.min(scaleW, scaleH) : scaleW;
                int topPadding = (int)(baseSize * 0.1916f);
                int bottomPadding = (int)(baseSize * 0.1916f);

                // Ensure minimum padding of 1px
                topPadding = Math.max(1, topPadding);
                bottomPadding = Math.max(1, bottomPadding);

                // Calculate responsive text sizes

                int marginTop = 3 ;
                // Three text sizes come from baseSize. With baseSize 160, the title is about 18.1,
                // the status about 10.7 and the value 20.0.
                float valueText = baseSize * 0.113f;
                float statusText = baseSize * 0.067f;
                float valueTextSize = baseSize * 0.125f;
                float closure = baseSize * 0.085f;


                Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", valueText, 64, 17, false);
                // Each text bitmap is drawn at its base size and then resized by textScale before
                // it is set on its ImageView.
                views.setImageViewBitmap(R.id.visibility_title, ResultUtils.scaleBitmap(titleBitmap, textScale));

                String statusValueInfo = visibilityDescription + " now";
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, statusValueInfo, statusText, 67, 18, false);
                views.setImageViewBitmap(R.id.visibility_status, ResultUtils.scaleBitmap(tempBitmap, textScale));

                // Formatting with the default locale means the digits follow the device's locale.
                String visibilityText = String.format(Locale.getDefault(), "%d Km", visibilityKm);
                tempBitmap = TextBitmapCreator.createTextBitmap(context, visibilityText, valueTextSize, 64, 17, false);
                views.setImageViewBitmap(R.id.visibility_value, ResultUtils.scaleBitmap(tempBitmap, textScale));

                // On this path the bottom margin of the value view is fixed at baseSize × 0.12,
                // rather than taken from applyScaledText's return value.
                views.setViewLayoutMargin(
                        R.id.visibility_value,
                        marginTop,
                        baseSize * 0.12f,
                        TypedValue.COMPLEX_UNIT_DIP
                );

                views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, baseSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.visibility_title,RemoteViews.MARGIN_TOP, baseSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            }

            applyTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            android.util.Log.d("VisibilityWidget", "Widget updated successfully with visibility data");
        } catch (org.json.JSONException e) {
            android.util.Log.e("VisibilityWidget", "Error parsing weather data", e);
            // "Unknown" is used only in showErrorState's log message.
            showErrorState(appWidgetId, appWidgetManager, context, options, "Unknown");
        }
    }

    /**
     * Renders the failure layout with a "Tap to retry...!" message in place of the value. It
     * reuses the loading path's scaling, and the tap intent leads to the configure screen.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                               Context context, Bundle options, String locationName) {
        android.util.Log.d("VisibilityWidget", "Updating widget with error state for location: " + locationName);

        // Initialize RemoteViews inside this method to ensure it has access to correct resources
        RemoteViews views = buildRemoteViews(appWidgetId, context);

        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VisibilityWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Get settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Only apply scaling if options is not null
        if (options != null) {
            // Get widget dimensions
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = WidgetSize.height(options);

            // Determine which dimension to use as the base for scaling
            int baseDimension;
            if (height < minHeightThreshold) {
                baseDimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseDimension = Math.min(minWidth, height);
            }

            // Calculate text scale factor based on the base dimension
            int scaleW = baseDimension;
            int scaleH = WidgetUtils.applyResponsiveHeight(context, views, appWidgetId, R.id.visibility_widget_container, VisibilityWidgetR.class);
            float textScale = ResultUtils.computeTextScale(scaleW, scaleH);

            // Get base size and calculate padding with minimum bounds
            float baseSize = (scaleH > 0) ? Math.min(scaleW, scaleH) : scaleW;
            int topPadding = (int)(baseSize * 0.1916f);
            int bottomPadding = (int)(baseSize * 0.1916f);

            // Ensure minimum padding of 1px
            topPadding = Math.max(1, topPadding);
            bottomPadding = Math.max(1, bottomPadding);

            // Calculate responsive text sizes

            int marginTop = 3 ;
            float valueText = baseSize * 0.113f;
            float closure = baseSize * 0.085f;

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", valueText, 64, 17, false);
            // The title is scaled with ResultUtils.scaleBitmap and set directly, while the retry
            // text below goes through applyScaledText, whose return value becomes the bottom
            // margin.
            titleBitmap = ResultUtils.scaleBitmap(titleBitmap, textScale);
            views.setImageViewBitmap(R.id.visibility_title, titleBitmap);


            views.setViewLayoutMargin(
                    R.id.visibility_value,
                    marginTop,
                    WidgetUtils.applyScaledText(TextBitmapCreator.createTextBitmap(context, "Tap to retry...!", valueText, 64, 17, false), textScale, views, R.id.visibility_value, baseSize, 0.12f),

                    TypedValue.COMPLEX_UNIT_DIP
            );


            views.setViewLayoutMargin(R.id.visibility_value, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_status, RemoteViews.MARGIN_BOTTOM, baseSize * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.visibility_title, RemoteViews.MARGIN_START, closure, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.visibility_title,RemoteViews.MARGIN_TOP, baseSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
        }

        applyTapIntent(context, views, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        android.util.Log.d("VisibilityWidget", "Widget updated with error state");
    }

    /**
     * Runs on every resize. It schedules the configure activity's resize handling, then re-renders
     * with the new options, which also queues a fresh weather request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);

        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ",
                " - Width: ", ", Height: "), height, "VisibilityWidget");
    }

    /**
     * Renders every widget the system lists and starts the theme service if it is not already
     * running. It then registers the repeating refresh alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.logDebugWithIndex(new StringBuilder("onUpdate called for "), appWidgetIds.length, " widgets", "VisibilityWidget");

        // Use ServiceHelper instead of direct service start
        ServiceHelper.startServiceIfNotStarted(context, VisibilityWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // Set up periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = StringFormatter.createBroadcastIntent(context, VisibilityWidgetR.class, "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE");
        // Request code 0 and a fixed action make this the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Update every 30 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
        android.util.Log.d("VisibilityWidget", "Scheduled periodic updates for visibility widgets");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already routes the standard widget actions, such as update and delete,
        // to onUpdate and onDeleted.
        super.onReceive(context, intent);
        int[] resetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // An update broadcast that carries ids has already been handled by onUpdate through super,
        // so returning here stops the same widgets from being rendered twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && resetIds != null && resetIds.length > 0) {
            return;
        }
        String action = intent.getAction();
        android.util.Log.d("VisibilityWidget", "onReceive called with action: " + action);

        if (action != null) {
            switch (action) {
                // Fired by the half-hour alarm registered in onUpdate; every current widget of
                // this provider is re-rendered, which refetches its weather.
                case "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE":
                    android.util.Log.d("VisibilityWidget", "Periodic update received");
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);

                    for (int appWidgetId : appWidgetIds) {
                        updateWidget(context, appWidgetManager, appWidgetId,
                                appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    break;

                // Both action strings lead to the same handling.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    android.util.Log.d("VisibilityWidget", "Location update received");
                    int[] updatedWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // When the broadcast names specific widgets, only those are refreshed;
                    // otherwise every widget of this provider is refreshed.
                    if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                        for (int widgetId : updatedWidgetIds) {
                            android.util.Log.d("VisibilityWidget", "Updating widget ID: " +
                                    widgetId + " with new location");
                            updateWidget(context, mgr, widgetId,
                                    mgr.getAppWidgetOptions(widgetId));
                        }
                    } else {
                        android.util.Log.d("VisibilityWidget", "No widget IDs in intent, updating all widgets");
                        AppWidgetManager m = AppWidgetManager.getInstance(context);
                        int[] ids = WidgetUtils.getWidgetIds(m, context, VisibilityWidgetR.class);
                        for (int id : ids) {
                            updateWidget(context, m, id,
                                    m.getAppWidgetOptions(id));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs WidgetCleanup on the removed ids before the base handling. It then stops the refresh
     * alarm once no widget of this provider is left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Cancel periodic updates if this is the last widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);

        if (remainingWidgetIds.length == 0) {
            // No more widgets of this type, cancel the periodic update
            Intent intent = StringFormatter.createBroadcastIntent(context, VisibilityWidgetR.class,
                    "com.renroza.liquidglass.widgets.VISIBILITY_WIDGET_UPDATE");
            // This is built with the same action, class and request code 0 as in onUpdate, so that
            // cancel targets the alarm registered there.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            android.util.Log.d("VisibilityWidget", "Cancelled all periodic updates - no widgets remaining");
        }
    }
}
