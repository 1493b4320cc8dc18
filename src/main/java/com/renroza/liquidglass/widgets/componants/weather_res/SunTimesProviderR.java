/*
 * Drives a home-screen widget that shows today's sunrise and sunset times over a blurred copy of
 * the wallpaper. Every render starts from createBaseViews, which returns either a licence-recovery
 * layout or the themed sun layout. requestWeather pushes a "--:--" placeholder at once and then
 * queues a weather request. applySunData renders a parsed response and showErrorState renders the
 * failure look, and all three share the same size math, taken from the widget's options bundle and
 * two tunable preferences. onUpdate, the hourly alarm it schedules, location broadcasts and
 * resizes all lead into requestWeather, and onDeleted cancels the alarm once no widget of this
 * provider remains.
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherWidgetCallback;

/**
 * Every helper is public static, so the provider callbacks below and other classes can render a
 * widget without holding a provider instance.
 */
public class SunTimesProviderR extends AppWidgetProvider {
    /**
     * Equals the value of View.VISIBLE, so passing it to setViewVisibility in createBaseViews
     * shows the six sun views that the unplaced branch of refreshWidgets hides.
     */
    public static final int ZERO = 0;
    
    // Converts a "hh:mm a" time to 24-hour or 12-hour form without AM/PM
    public static String formatTime(String time, boolean use24HourFormat) {
        // A null time renders as an empty string instead of throwing inside the parser.
        if (time == null) return "";
        
        // For example, "08:42 PM" becomes "20:42" with the 24-hour setting and "08:42" without it,
        // and "05:15 AM" becomes "05:15" either way.
        try {
            // Parse the time string (e.g., "05:15 AM")
            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            // The pattern and Locale.ENGLISH together mean only English "AM"/"PM" markers parse,
            // whatever the device locale.
            Date date = inputFormat.parse(time);
            
            if (use24HourFormat) {
                // Convert to 24-hour format (e.g., "05:15")
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                return outputFormat.format(date);
            } else {
                // Keep 12-hour format but remove AM/PM (e.g., "05:15")
                SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
                return outputFormat.format(date);
            }
        } catch (Exception e) {
            // Any parse failure is logged, and the raw text is returned with any AM/PM marker and
            // the whitespace before it removed, case-insensitively, so the widget still shows
            // something.
            Log.e("SunTimesProvider", "Error formatting time: " + time, e);
            // Fallback: just remove AM/PM if parsing fails
            return time.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }
    
    public static RemoteViews createBaseViews(int widgetId, Context context) {
        // The licence flag is a default-preferences boolean stored under this class's name, and it
        // is false when the key is absent. The three renderers read the same key again.
        boolean isLicenseValid = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProviderR", false);
        
        // An unlicensed widget gets a separate layout whose only behaviour is a tap that opens the
        // licence recovery intent. No blur, tint or sun views are set up.
        if (!isLicenseValid) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider_r);
        // The blur step is wrapped so that any failure leaves the sun layout usable, only without
        // its background image.
        try {
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light colour of 0 means no overlay, and the blurred bitmap is used as
                // loaded.
                if (darkLightColor != 0) {
                    // Overlay the dark/light color on a mutable copy of the blurred wallpaper
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    // Canvas needs a mutable bitmap, which is why the copy above requests one
                    // before drawing.
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has alpha, so
                    // transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                int tintColor = blurConfig.getTintColor();
                // A tint of 0 is skipped. Otherwise the whole background image gets a colour
                // filter on top of any overlay drawn into the pixels.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "SunTimesProvider", e);
        }
        
        // The "not placed" hint is hidden on every normal render. Only the unplaced branch of
        // refreshWidgets turns it on.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        views.setViewVisibility(R.id.sunrise_icon1, ZERO);
        views.setViewVisibility(R.id.sunset_icon1, ZERO);
        views.setViewVisibility(R.id.sunrise_text, ZERO);
        views.setViewVisibility(R.id.sunset_text, ZERO);
        views.setViewVisibility(R.id.sunrise_time1, ZERO);
        views.setViewVisibility(R.id.sunset_time1, ZERO);
        
        // The icon tint is applied unchanged to both icon backgrounds, both labels, both time
        // images and the centre line. The two sun icons get a darkened version, so they stand out
        // against their own backgrounds.
        BlurConfig config = BlurConfig.load(context);
        int iconTintColor = config.getIconTintColor();
        views.setInt(R.id.sunset_icon_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunrise_icon_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunrise_text, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunset_text, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunrise_time1, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunset_time1, "setColorFilter", iconTintColor);
        views.setInt(R.id.center_line, "setColorFilter", iconTintColor);
        views.setInt(R.id.sunset_icon1, "setColorFilter", darkenForAlpha(iconTintColor, config.iconTintAlpha));
        views.setInt(R.id.sunrise_icon1, "setColorFilter", darkenForAlpha(iconTintColor, config.iconTintAlpha));
        return views;
    }
    
    // Darkens the icon color to 40% when the tint alpha is above 60
    public static int darkenForAlpha(int iconColor, int icontintalpha) {
        // A colour of 0 or a tint alpha of 60 or less is returned unchanged. Otherwise alpha is
        // kept and red and green are scaled by 0.4, for example red 200 becoming 80 and green 100
        // becoming 40. Blue, the same factor and the other channels are handed to WidgetUtils to
        // build the result.
        if (iconColor != 0 && icontintalpha > 60) {
            int a = Color.alpha(iconColor);
            int r = Math.round(Color.red(iconColor) * 0.4f);
            int g = Math.round(Color.green(iconColor) * 0.4f);
            return WidgetUtils.argbWithScaledBlue(Color.blue(iconColor), 0.4f, a, r, g);
        }
        return iconColor;
    }
    
    public static void bindTapIntent(Context context, RemoteViews views, int widgetId) {
        // The weather-app intent is not launched directly. It rides inside the configure intent as
        // the "single_tap_action" extra.
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, widgetId, SunTimesProviderR.class);
        // Tapping the widget opens the configure screen for this widget id, marked as a
        // reconfigure, with a label for the nested action.
        Intent intent = WidgetUtils.intentWithWidgetId(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", weatherIntent);
        intent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is required to start an activity from a widget's PendingIntent context, and
        // CLEAR_TOP reuses an existing configure screen instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each
        // rebind carries the current nested intent.
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }
    
    /** Re-renders every widget: placed ones get a background blur, unplaced ones show the hint. */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProviderR.class);
        // A null id list means there is nothing to refresh. An empty array simply skips the loop.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float wDp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float hDp = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context app = context.getApplicationContext();

            // A widget counts as placed only when its saved x and y are non-negative and its saved
            // width and height in dp are above zero. Any other case falls to the hint branch.
            if (x >= 0 && y >= 0 && !(wDp <= 0) && !(hDp <= 0)) {
                // Widget is placed — render the blur on a background thread
                HandlerThread bg = new HandlerThread(
                        StringFormatter.withId("SunTimesProviderRHintBlur-", widgetId));

                // The thread must be started before getLooper, which returns null for a thread
                // that is not yet alive. Each placed widget gets its own named thread.
                bg.start();
                // The blur work runs off the caller's thread. The runnable receives the
                // application context, the saved position, the size truncated to whole dp, the
                // widget id and the thread itself.
                new Handler(bg.getLooper()).post(new WidgetHintUpdater(
                        app, x, y,
                        (int) wDp, (int) hDp, widgetId, bg,
                        10));
            } else {
                // Not placed — hide all data, show hint
                RemoteViews views = new RemoteViews(app.getPackageName(),
                        R.layout.sun_times_provider_r);

                // The unplaced look hides all six sun views and shows the hint text. It is built
                // from a fresh layout, not from createBaseViews, so no blur or licence check
                // applies here.
                views.setViewVisibility(R.id.sunrise_icon1, View.GONE);
                views.setViewVisibility(R.id.sunset_icon1, View.GONE);
                views.setViewVisibility(R.id.sunrise_text, View.GONE);
                views.setViewVisibility(R.id.sunset_text, View.GONE);
                views.setViewVisibility(R.id.sunrise_time1, View.GONE);
                views.setViewVisibility(R.id.sunset_time1, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                // The tap is still bound, so an unplaced widget can be opened for configuration.
                bindTapIntent(app, views, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), widgetId, views);
            }
        }
    }

    public static void requestWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The base views are built first because the licence result decides what is pushed. An
        // unlicensed widget receives only the recovery layout and the method stops before any
        // network work.
        RemoteViews views = createBaseViews(appWidgetId, context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences appPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Both size thresholds can be overridden in preferences and default to 145 and 200 dp.
        int MIN_HEIGHT_THRESHOLD =
                appPrefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING =
                appPrefs.getInt("widget_max_width_for_scaling", 200);
        // The tap intent is bound before the first push, so the placeholder state is already
        // tappable.
        bindTapIntent(context, views, appWidgetId);
        
        // Without an options bundle no sizing is applied, and the layout's own sizes and the empty
        // time images stay as defined in XML.
        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            int textBitmapWidth;
            // For width 300 and height 120 (under 145) the width is capped at 200. For width 300
            // and height 160 it becomes min(300, 160) = 160.
            if(height < MIN_HEIGHT_THRESHOLD) {
                textBitmapWidth = Math.min(width, MAX_WIDTH_FOR_SCALING);
            } else {
                textBitmapWidth = Math.min(width, height);
            }
            // This height comes from WidgetUtils and may be 0 or less. The next lines then fall
            // back to the width alone.
            int textBitmapHeight = WidgetUtils.responsiveHeight(context, views, appWidgetId, R.id.widget_container, SunTimesProviderR.class);
            float renderScale = ResultUtils.scaleFor(textBitmapWidth, textBitmapHeight);
            
            // With width 160 and height 150, maxDimension is 150, which gives a title size of
            // 16.5, a top margin of 12 and a side margin of 15 dp.
            int maxDimension = textBitmapHeight > 0 ? Math.min(textBitmapWidth, textBitmapHeight) : textBitmapWidth;
            float dynamicTitleSize = maxDimension * 0.11f;
            
            // Each time slot needs its own bitmap instance, so the placeholder text is drawn
            // twice.
            Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(context, "--:--", dynamicTitleSize, 64, Gravity.CENTER, true);
            views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(loadingBitmap, renderScale));
            Bitmap loadingBitmap1 = TextBitmapCreator.createTextBitmap(context, "--:--", dynamicTitleSize, 64, Gravity.CENTER, true);
            views.setImageViewBitmap(R.id.sunset_time1, ResultUtils.scaleBitmap(loadingBitmap1, renderScale));
            
            // The icons, labels and icon backgrounds are all forced to the same square of
            // maxDimension dp, so they grow and shrink together.
            views.setViewLayoutWidth(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            float dynamicPadding = maxDimension * 0.08f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, maxDimension * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, maxDimension * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        }
        
        // The placeholder state is pushed before the request is queued, so the widget shows
        // "--:--" while the network call is pending.
        MiscUtils.appendAndLogDebug(WidgetUtils.updateWidget(appWidgetManager, appWidgetId, views, "Loading widget ", appWidgetId), " with initial state", "SunTimesProvider");
        
        // The location is stored per widget in "WeatherWidgetPrefs". Widgets with no stored
        // location use the helper's default.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
            .getString(StringFormatter.withId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        
        Log.d("SunTimesProvider", "Fetching weather data for location: " + location);
        
        Uri.encode(location);
        // The URL is built from the raw location string. The encoded copy on the line above is not
        // what gets passed here.
        String url = WeatherProxy.weatherUrl(location, 1, false);
        
        RequestQueue queue = WeatherProxy.queue(context);
        WeatherWidgetCallback successCallback;
        // The two callbacks differ only in their second argument, 2 for the success slot and 3 for
        // the error slot of the request. Both carry the widget id, manager, context and location.
        successCallback = new WeatherWidgetCallback(appWidgetId, 2, appWidgetManager, context, location);
        WeatherWidgetCallback errorCallback;
        errorCallback = new WeatherWidgetCallback(appWidgetId, 3, appWidgetManager, context, location);
        queue.add(WeatherProxy.objectRequest(context, 0, url, null, successCallback, errorCallback));
    }
    
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = createBaseViews(appWidgetId, context);
        // Same licence gate as requestWeather: an unlicensed widget gets the recovery layout and
        // nothing else.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProviderR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences appPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        int MIN_HEIGHT_THRESHOLD =
                appPrefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING =
                appPrefs.getInt("widget_max_width_for_scaling", 200);
        bindTapIntent(context, views, appWidgetId);
        
        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            int textBitmapWidth;
            if(height < MIN_HEIGHT_THRESHOLD) {
                textBitmapWidth = Math.min(width, MAX_WIDTH_FOR_SCALING);
            } else {
                textBitmapWidth = Math.min(width, height);
            }
            int textBitmapHeight = WidgetUtils.responsiveHeight(context, views, appWidgetId, R.id.widget_container, SunTimesProviderR.class);
            float renderScale = ResultUtils.scaleFor(textBitmapWidth, textBitmapHeight);
            
            int maxDimension = textBitmapHeight > 0 ? Math.min(textBitmapWidth, textBitmapHeight) : textBitmapWidth;
            float dynamicTitleSize = maxDimension * 0.11f;
            // The error look reuses the placeholder sizing exactly and differs only in the drawn
            // text "Error".
            Bitmap errorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", dynamicTitleSize, 64, Gravity.CENTER, true);
            views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(errorBitmap, renderScale));
            Bitmap errorBitmap1 = TextBitmapCreator.createTextBitmap(context, "Error", dynamicTitleSize, 64, Gravity.CENTER, true);
            views.setImageViewBitmap(R.id.sunset_time1, ResultUtils.scaleBitmap(errorBitmap1, renderScale));
            
            views.setViewLayoutWidth(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
            float dynamicPadding = maxDimension * 0.08f;
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, maxDimension * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, maxDimension * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        }
        
        // Unlike applySunData, this push goes through WidgetUtils.updateWidget and logs the
        // result.
        WidgetUtils.appendAndLog(WidgetUtils.updateWidget(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "SunTimesProvider");
    }
    
    public static void applySunData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject summary, Bundle newOptions) {
        try {
            // The whole render sits inside the try, so any missing or mistyped JSON field turns
            // into the error state instead of a crash.
            RemoteViews views = createBaseViews(appWidgetId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SunTimesProviderR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                return;
            }
            SharedPreferences appPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            int MIN_HEIGHT_THRESHOLD =
                    appPrefs.getInt("widget_min_height_threshold", 145);
            int MAX_WIDTH_FOR_SCALING =
                    appPrefs.getInt("widget_max_width_for_scaling", 200);
            // Expects a shape like {"forecast":{"forecastday":[{"astro":{"sunrise":"05:15
            // AM","sunset":"08:42 PM"}}]}}. Only the first day is read, and an empty forecastday
            // array throws JSONException.
            JSONObject forecast = summary.getJSONObject("forecast");
            JSONArray forecastday = forecast.getJSONArray("forecastday");
            JSONObject today = forecastday.getJSONObject(0);
            JSONObject astro = today.getJSONObject("astro");
            
            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");
            
            // Get 24-hour clock setting from SharedPreferences
            boolean use24Hour = appPrefs.getBoolean("enable_24_hour_clock", false);
            
            // Format times based on 24-hour clock setting
            String sunriseText = formatTime(sunrise, use24Hour);
            String sunsetText = formatTime(sunset, use24Hour);
            
            if (newOptions != null) {
                int width = WidgetSize.width(newOptions);
                int height = WidgetSize.height(newOptions);
                int textBitmapWidth;
                if(height < MIN_HEIGHT_THRESHOLD) {
                    textBitmapWidth = Math.min(width, MAX_WIDTH_FOR_SCALING);
                } else {
                    textBitmapWidth = Math.min(width, height);
                }
                
                // Here the height comes from ResponsiveHeights by class name and is also written
                // onto the container. The loading and error renderers do not set the container
                // height this way.
                int textBitmapHeight = ResponsiveHeights.heightDp(context, appWidgetId, SunTimesProviderR.class.getName());
                ResultUtils.applyHeight(views, R.id.widget_container, textBitmapHeight);
                float renderScale = ResultUtils.scaleFor(textBitmapWidth, textBitmapHeight);
                
                int maxDimension = textBitmapHeight > 0 ? Math.min(textBitmapWidth, textBitmapHeight) : textBitmapWidth;
                // The times are drawn at 10% of maxDimension, slightly smaller than the 11% used
                // for "--:--" and "Error".
                float dynamicTitleSize = maxDimension * 0.10f;
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, sunriseText, dynamicTitleSize, 64, Gravity.CENTER, true);
                views.setImageViewBitmap(R.id.sunrise_time1, ResultUtils.scaleBitmap(sunriseBitmap, renderScale));
                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, sunsetText, dynamicTitleSize, 64, Gravity.CENTER, true);
                views.setImageViewBitmap(R.id.sunset_time1, ResultUtils.scaleBitmap(sunsetBitmap, renderScale));
                
                views.setViewLayoutWidth(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon1, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_text, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon_bg, (float)maxDimension, TypedValue.COMPLEX_UNIT_DIP);
                float dynamicPadding = maxDimension * 0.08f;
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
                // The side margins reuse the title size, which equals the 10% margin the other two
                // renderers compute directly.
                views.setViewLayoutMargin(R.id.sunrise_time1, RemoteViews.MARGIN_START, dynamicTitleSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_TOP, dynamicPadding, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_time1, RemoteViews.MARGIN_END, dynamicTitleSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            
            // The tap is bound after sizing, and only then is the finished view pushed, replacing
            // the placeholder.
            bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + sunriseText + ", sunset: " + sunsetText);
        } catch (JSONException e) {
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            // The error state is drawn with the same options bundle, so it keeps the same sizing
            // as the failed render.
            showErrorState(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
    
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Context safe = context.getApplicationContext();
        // The resize is scheduled against the application context, so the work does not keep the
        // short-lived receiver context alive.
        WidgetConfigureActivity.scheduleResize(appWidgetId, safe);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Every resize triggers a fresh request, so the placeholder and the later result are drawn
        // at the new size.
        requestWeather(context, appWidgetManager, appWidgetId, newOptions);
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "), height, "SunTimesProvider");
    }
    
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup runs for the deleted ids before the alarm check below.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProviderR.class);
        // When the last widget of this provider is gone, the hourly alarm is cancelled. The
        // PendingIntent is rebuilt with the same request code and action used in onUpdate, so it
        // matches the scheduled one.
        if (remainingWidgetIds.length == 0) {
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, SunTimesProviderR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(updatePendingIntent);
        }
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions, calling onUpdate for APPWIDGET_UPDATE.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        // An update broadcast that carries ids has already been handled through onUpdate by super,
        // so handling it again here would start a second round of requests.
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) {
            return;
        }
        String action = intent.getAction();
        MiscUtils.logConcat("Received action: ", action, "SunTimesProvider");
        if (action != null) {
            switch(action) {
                // The hourly alarm refreshes every widget of this provider, each with its current
                // options bundle so sizing stays correct.
                case "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProviderR.class);
                    int[] ids = allWidgetIds;
                    int count = allWidgetIds.length;
                    MiscUtils.logIds(allWidgetIds, new StringBuilder("Updating all widgets from periodic update: "), "SunTimesProvider");
                    for(int index = 0; index < count; ++index) {
                        int widgetId = ids[index];
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        requestWeather(context, appWidgetManager, widgetId, options);
                    }
                    return;
                // Either location action refreshes only the widget ids listed in the broadcast.
                case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] appWidgetIds1 = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIds1 != null && appWidgetIds1.length > 0) {
                        Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIds1));
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                        int[] locationIds = appWidgetIds1;
                        int locationCount = appWidgetIds1.length;
                        int locationIndex = 0;
                        while(locationIndex < locationCount) {
                            int appWidgetId = locationIds[locationIndex];
                            Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);
                            requestWeather(context, appWidgetManager1, appWidgetId, options);
                            ++locationIndex;
                        }
                        return;
                    }
                    // A location broadcast without ids is logged and ignored, and control leaves
                    // the switch without refreshing anything.
                    Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
            }
        }
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme-checking service is started alongside the widget, if it is not already
        // running.
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProviderR.class, ThemeCheckerService.class);
        int[] ids = appWidgetIds;
        int count = appWidgetIds.length;
        // Only the ids passed in are refreshed, each with its own options bundle.
        for(int index = 0; index < count; ++index) {
            int appWidgetId = ids[index];
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            requestWeather(context, appWidgetManager, appWidgetId, options);
        }
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, StringFormatter.actionIntent(context, SunTimesProviderR.class, "com.renroza.liquidglass.widgets.SUNTIMES_WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 3600000 ms is one hour. The first alarm fires one interval from now, not immediately,
        // because this call already refreshed the widgets.
        long interval = 3600000L;
        // Scheduling again with an equal PendingIntent replaces the earlier alarm instead of
        // adding another. ELAPSED_REALTIME does not wake a sleeping device, so a missed alarm is
        // delivered on the next wake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, updatePendingIntent);
    }
}
