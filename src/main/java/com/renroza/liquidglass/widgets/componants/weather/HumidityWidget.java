/*
 * Renders a home-screen widget that shows relative humidity as a percentage, a rounded fill bar
 * and a dew-point line over a blurred wallpaper background. Every refresh starts from
 * buildWidgetViews, which returns either a locked layout or the styled base views. updateWidget
 * then sizes and pushes a placeholder layout and queues a weather request through WeatherProxy.
 * applyWeatherData rebuilds the same layout from a weather JSON response, this time with real
 * values. Both paths derive all sizes from one square side length, actualSize in dp, computed the
 * same way from the widget options and two preference thresholds, while onUpdate,
 * onAppWidgetOptionsChanged and onReceive each call updateWidget for every affected id.
 */
package com.renroza.liquidglass.widgets.componants.weather;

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
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateCallback;
import unnamed.RetryAction;

public class HumidityWidget extends AppWidgetProvider {

    /**
     * Humidity used when the response value is missing, non-numeric or outside 0..100; in that
     * case the text reads "--%" rather than this number.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Draws a pill-shaped bar: a full-width rounded rectangle in bgColor with a white rounded
     * rectangle over its left part, using a corner radius of half the height so both ends are
     * semicircles. Non-positive sizes become 1 and progress is clamped to 0..1. The white fill is
     * kept at least h wide so it stays round: w=200, h=32 and progress 0.1 give 20, which is
     * raised to 32, and progress 0 still draws a 32-wide fill. If h exceeds w, the fill is capped
     * back to w.
     */
    public static Bitmap createRoundedProgressBitmap(int w, int h, float progress, int bgColor) {
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;
        progress = Math.max(0f, Math.min(1f, progress));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float cornerRadius = h * 0.5f;
        paint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);
        float progressWidth = w * progress;
        if (progressWidth < h) {
            progressWidth = h;
        }
        if (progressWidth > w) {
            progressWidth = w;
        }
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, progressWidth, h), cornerRadius, cornerRadius, paint);
        return bitmap;
    }

    /**
     * Returns the base RemoteViews that every update path starts from, so anything not set here or
     * by the caller reverts to the layout defaults on each push. When the boolean preference
     * "HumidityWidget" is false, it returns only the material_you_for_2 layout with the
     * LicenseGate recovery intent on unlicensedLayout. Callers test the same preference and push
     * that view unchanged.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        android.content.SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.getBoolean("HumidityWidget", false)) {
            RemoteViews locked = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            locked.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return locked;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.humidity_widget_r);
        // Background styling failures are logged and swallowed, so the text and bar still render,
        // just without the blurred image.
        try {
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no stored blur bitmap for this id, the background image and its tint stay as
            // the layout defines them.
            if (blurred != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig config =
                        com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A colour of 0 means no overlay. Otherwise a mutable copy is painted, because
                // Canvas needs a mutable target, and this also leaves the loaded bitmap itself
                // unaltered.
                if (darkLightColor != 0) {
                    Bitmap overlay = blurred.copy(blurred.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(overlay);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setColor(darkLightColor);
                    android.graphics.PorterDuffXfermode mode =
                            new android.graphics.PorterDuffXfermode(
                                    android.graphics.PorterDuff.Mode.SRC_ATOP);
                    // SRC_ATOP lays the colour only over pixels that already have alpha, so
                    // transparent areas of the blur stay transparent while opaque areas take the
                    // shade.
                    overlayPaint.setXfermode(mode);
                    overlayCanvas.drawPaint(overlayPaint);
                    blurred = overlay;
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tintColor = config.getTintColor();
                // A zero tint skips the colour filter, leaving the image as drawn.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception error) {
            android.util.Log.e("HumidityWidget", "applyBlur failed: " + error.getMessage(), error);
        }
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        views.setViewVisibility(R.id.humidity, View.VISIBLE);
        views.setViewVisibility(R.id.humidity_per, View.VISIBLE);

        views.setViewVisibility(R.id.dew_point, View.VISIBLE);
        // The helper returns one tint colour, which is then set as the colour filter on every
        // image view holding drawn text or the bar, so all of them follow the same colour.
        int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progressBar, 0);
        views.setInt(R.id.humidity, "setColorFilter", textColor);
        views.setInt(R.id.humidity_per, "setColorFilter", textColor);
        views.setInt(R.id.dew_point, "setColorFilter", textColor);
        views.setInt(R.id.progressBar,"setColorFilter",textColor);
        return views;
    }

    /**
     * Makes a tap on the widget body open WidgetConfigureActivity in reconfigure mode, carrying
     * the weather-app intent from WeatherIntentHelp as the "single_tap_action" extra along with
     * its label. NEW_TASK is needed because the activity is started from outside an activity.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and
     * FLAG_IMMUTABLE stops senders from altering them.
     */
    public static void attachTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(
                context, appWidgetId, HumidityWidget.class);
        Intent intent = WidgetUtils.createConfigureIntent(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", weatherIntent);
        intent.putExtra("action_label", "Open Weather App");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.humidity_container,
                WidgetTapIntents.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Makes sure ThemeCheckerService is running before refreshing, then rebuilds each requested id
     * using its current size options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HumidityWidget.class,
                ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Called on resize: schedules WidgetConfigureActivity's resize work for the id, then redraws
     * at the new size, taking newOptions directly instead of reading them again.
     */
    @Override
    public final void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(
                context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Refreshes in two phases. It first pushes a sized placeholder (empty bar, "__" value, no
     * dew-point bitmap), then queues a network request for the stored location, whose success and
     * failure go to WidgetUpdateCallback and RetryAction with this id and location. The method
     * returns right away and the request completes later.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // Locked state: push the locked layout and skip both sizing and the network request.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HumidityWidget", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The sizing thresholds are preferences, defaulting to 145 dp for height and 200 dp for
        // width.
        int minHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Location is stored per widget under a key built from "location" and the id, falling back
        // to the app's default location.
        String location = weatherPrefs.getString(StringFormatter.formatIndexedKey("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("HumidityWidget", "Updating widget id: " + appWidgetId + " with location: " + location);
        attachTapIntent(context, views, appWidgetId);
        // Without options, only the base views and tap intent are pushed, and layout sizes stay as
        // the XML defines them.
        if (options != null) {
            int widthdp = WidgetSize.width(options, 200);
            int heightdp = WidgetSize.height(options, 200);

            // A short widget (below minHeight) is sized by its width capped at maxWidth; otherwise
            // the smaller side is used so the square fits. With the defaults, 250x100 dp gives 100
            // < 145, so min(250, 200) = 200, while 180x160 dp gives min(180, 160) = 160.
            int actualSize = (heightdp < minHeight) ? Math.min(widthdp, maxWidth) : Math.min(widthdp, heightdp);

            int trackColor = context.getColor(R.color.white30);

            float densinty = context.getResources().getDisplayMetrics().density;

            // Bar bitmap in pixels is 80% of the side wide and 16.2% of it tall, times density. A
            // side of 160 dp at density 2.75 gives 352 x 71 px, and max(1, …) keeps either size
            // from reaching zero.
            int pbWidth = Math.max(1, (int) (0.80F * actualSize * densinty));
            int pbHeight = Math.max(1, (int) (0.162F * actualSize * densinty));

            // The placeholder bar is empty, yet createRoundedProgressBitmap still draws a white
            // round cap as wide as the bar is tall.
            float progress = 0.00f;
            Bitmap pb = createRoundedProgressBitmap(pbWidth, pbHeight, progress, trackColor);
            views.setImageViewBitmap(R.id.progressBar, pb);

            // Margins are fractions of actualSize in dp, so the whole layout scales with the
            // widget.
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.humidity_container, actualSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.humidity_container, actualSize, TypedValue.COMPLEX_UNIT_DIP);

            // The placeholder value is drawn with TextBitmapCreator at 0.115 of the side, while
            // applyWeatherData draws the real value with TextBitmapWithOutPadding at 0.125.
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, "__", actualSize * 0.115f, 64, 17, false);
            views.setImageViewBitmap(R.id.humidity_per, bitmap);
            views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_START, 0.13f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_BOTTOM, 0.395f * actualSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.humidity, TextBitmapCreator.createTextBitmap(context,
                    "Humidity", 0.12f * actualSize, 64, 17, false));
            views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_START, 0.09f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_TOP, 0.04f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The placeholder is pushed before the request is queued, so a slow or failed request
        // still leaves a sized layout.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        String encodedLocation = Uri.encode(location);
        String url = WeatherProxy.weatherUrl(location, 1, false);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = WeatherProxy.objectRequest(
                context, com.android.volley.Request.Method.GET, url, null,
                new WidgetUpdateCallback(appWidgetId, 4, appWidgetManager, context, location),
                new RetryAction(context, appWidgetId, 2, location));
        // Volley runs the request off the main thread and delivers the result to the listeners on
        // the main thread.
        WeatherProxy.queue(context).add(jsonObjectRequest);
    }

    /**
     * Redraws the widget from a weather response, rebuilding the views from scratch and repeating
     * updateWidget's sizing so the layout lines up with the placeholder. It expects the objects
     * "current" and "location". If either is missing, getJSONObject throws, the error is logged
     * and the widget keeps its previous views.
     */
    public static void applyWeatherData(
            Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HumidityWidget", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeight = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject current = response.getJSONObject("current");

            JSONObject location = response.getJSONObject("location");
            // opt returns null for an absent key, which becomes NaN, and only a finite number in
            // 0..100 is accepted. For example, 67.6 rounds to 68, while 105 or a string gives
            // DEFAULT_VALUE and "--%".
            Object hValObj = current.opt("humidity");
            double humidityDouble = (hValObj instanceof Number) ? ((Number) hValObj).doubleValue() : Double.NaN;
            boolean humidityValid = Double.isFinite(humidityDouble) && humidityDouble >= 0 && humidityDouble <= 100;
            int humidity = humidityValid ? (int) Math.round(humidityDouble) : DEFAULT_VALUE;

            // The resolved name labels the container for accessibility.
            String locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
            views.setContentDescription(R.id.humidity_container, "Humidity for " + locationName);


            Log.d("HumidityWidget", "Updating widget with location: " + locationName + " | Humidity: " + humidity);

            boolean show_temp_fahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double dewPointNumber;
            String rawDewPoint;
            // Reads dewpoint_f or dewpoint_c to match the unit preference; a missing or
            // non-numeric value becomes NaN and shows as "-- Dew Point".
            dewPointNumber = show_temp_fahrenheit ? current.optDouble("dewpoint_f", Double.NaN) : current.optDouble("dewpoint_c", Double.NaN);
            if (Double.isFinite(dewPointNumber)) {
                // Formatted with the default locale, so 12.5 can appear as "12,5°C Dew Point"
                // where a comma is the decimal separator.
                rawDewPoint = String.format(Locale.getDefault(), "%.1f°%s Dew Point", dewPointNumber, show_temp_fahrenheit ? "F" : "C");
            } else {
                rawDewPoint = "-- Dew Point";
            }
            // The spoken description mirrors the visible text, with the unit written out in full.
            views.setContentDescription(R.id.dew_point, Double.isFinite(dewPointNumber)? String.format(Locale.getDefault(), "Dew point %.1f degrees %s", dewPointNumber, (show_temp_fahrenheit ? "Fahrenheit" : "Celsius")): "Dew point unavailable");

            attachTapIntent(context, views, appWidgetId);
            if (options != null) {
                int widthdp = WidgetSize.width(options, 200);
                int heightdp = WidgetSize.height(options, 200);

                int actualSize = (heightdp < minHeight) ? Math.min(widthdp, maxWidth) : Math.min(widthdp, heightdp);

                int trackColor = context.getColor(R.color.white30);

                float densinty = context.getResources().getDisplayMetrics().density;

                int pbWidth = Math.max(1, (int) (0.80F * actualSize * densinty));
                int pbHeight = Math.max(1, (int) (0.162F * actualSize * densinty));

                // Humidity 68 fills 0.68 of the bar width. On the invalid path humidity is 0, so
                // only the minimum round cap shows.
                float progress = humidity / 100.0f;

                Bitmap pb = createRoundedProgressBitmap(pbWidth, pbHeight, progress, trackColor);


                views.setImageViewBitmap(R.id.progressBar, pb);

                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, 0.12f * actualSize, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutHeight(R.id.humidity_container, actualSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.humidity_container, actualSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setImageViewBitmap(R.id.humidity, TextBitmapCreator.createTextBitmap(context,
                        "Humidity", 0.12f * actualSize, 64, 17, false));
                // The dew-point line gets a bitmap only here; the placeholder path leaves this
                // view with whatever the layout provides.
                views.setImageViewBitmap(R.id.dew_point, TextBitmapWithOutPadding.createTextBitmap(context,
                        rawDewPoint, 0.067f * actualSize, 67, 18, false));
                views.setImageViewBitmap( R.id.humidity_per,
                        TextBitmapWithOutPadding.createTextBitmap( context,
                                humidityValid ? humidity + "%" : "--%",
                                0.125f * actualSize, 64, 17, false));
                views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_START, 0.09f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_TOP, 0.04f * actualSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.dew_point, RemoteViews.MARGIN_START, 0.13f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
                // Elements are placed by margin fractions of the side: dew point 0.315 from the
                // bottom, value 0.395 from the bottom, bar 0.12 from the bottom, and title 0.04
                // from the top.
                views.setViewLayoutMargin(R.id.dew_point, RemoteViews.MARGIN_BOTTOM, 0.315f * actualSize, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_START, 0.13f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity_per, RemoteViews.MARGIN_BOTTOM, 0.395f * actualSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        } catch (JSONException e) {
            Log.e("HumidityWidget", "Error parsing weather data", e);
        }
    }

    /**
     * super.onReceive handles the standard actions first, so an update broadcast that carries ids
     * has already run onUpdate and returns here to avoid a second refresh.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        boolean isUpdateIntent = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction());
        if (isUpdateIntent && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }

        // An APPWIDGET_UPDATE that reaches this point carries no ids, so it refreshes every
        // instance. The two LOCATION_UPDATED actions refresh the listed ids, or every instance
        // when no list is given.
        if (intent.getAction() != null &&
                (intent.getAction().equals("com.renroza.liquidglass.widgets.LOCATION_UPDATED") ||
                        intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                        intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE"))) {
            // "appWidgetIds" is the same key as AppWidgetManager.EXTRA_APPWIDGET_IDS, read again
            // here for the actions above.
            int[] ids = intent.getIntArrayExtra("appWidgetIds");
            if (ids != null && ids.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int id : ids) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HumidityWidget.class);
                for (int id : allIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            }
        }
    }

    /**
     * Runs the base handling, then passes the removed ids to WidgetCleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
