/*
 * Keeps a home-screen weather widget that shows current conditions and four daily forecast
 * columns, with most text drawn into bitmaps and set on image views. System callbacks and the
 * custom refresh and location broadcasts all lead to updateWidget, which builds the base views
 * with buildRemoteViews, pushes placeholder labels at once and then queues an asynchronous
 * forecast request. applyForecast and showErrorState each rebuild the views from scratch, lay them
 * out and push the result. A boolean under the key "ThreeDayWeatherWidgetR" in the default
 * preferences gates every path: while it is false only a placeholder layout is shown, and a
 * location update sets it to true. Each widget's location is stored in "WeatherWidgetPrefs", and a
 * repeating 30-minute alarm drives the periodic refresh until the last instance is removed.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherForecastLabel;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.ResultUtils;
import unnamed.WidgetUtils;
import unnamed.WeatherResponseHandler;

/**
 * Every helper below is static, so it needs only a Context and a widget id, not a provider
 * instance.
 */
public class ThreeDayWeatherWidgetR extends AppWidgetProvider {

  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

    // APPWIDGET_UPDATE carrying widget IDs is already dispatched to onUpdate by super.onReceive
    if ((!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
            || widgetIds == null
            || widgetIds.length <= 0)
        && intent.getAction() != null) {
      String action = intent.getAction();

      // Handle LOCATION_UPDATED action for the widget IDs carried by the intent
      if ("com.example.weatherwidget.LOCATION_UPDATED".equals(action)
          || "com.renroza.liquidglass.widgets.LOCATION_UPDATED".equals(action)) {
        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (allWidgetIds != null && allWidgetIds.length > 0) {
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

          // Mark location as configured when location is updated
          SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
          // This is the same key that buildRemoteViews reads as isMaterialYou and updateWidget
          // reads as isConfigured. Setting it therefore switches every instance from the
          // placeholder layout to the full one, and it must happen before the loop below.
          defaultPrefs.edit().putBoolean("ThreeDayWeatherWidgetR", true).apply();

          for (int appWidgetId : allWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
          }
        }
      } else if ("com.renroza.liquidglass.widgets.WIDGET_UPDATE".equals(action)) {
        // Periodic update - refresh all widgets
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This action comes from the alarm set in onUpdate. It refreshes every instance of this
        // provider, not only the ids in the intent.
        int[] allWidgets =
            WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDayWeatherWidgetR.class);
        for (int appWidgetId : allWidgets) {
          Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
          updateWidget(context, appWidgetManager, appWidgetId, options);
        }
      }
    }
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    // Unified cleanup for all widgets
    WidgetCleanup.onDeleted(context, appWidgetIds);
    super.onDeleted(context, appWidgetIds);

    // Cancel the alarm if this is the last widget being removed
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] remainingWidgets =
        WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDayWeatherWidgetR.class);

    // The alarm is cancelled only when no instance of this provider is left.
    if (remainingWidgets.length == 0) {
      // No more widgets, cancel the alarm
      Intent intent =
          StringFormatter.actionIntent(
              context, ThreeDayWeatherWidgetR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
      // The intent and the PendingIntent use the same arguments and request code 0 as in onUpdate.
      // AlarmManager.cancel matches PendingIntents by Intent.filterEquals, so this finds the alarm
      // scheduled there.
      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(
              context,
              0,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
    }
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    // The theme checker service is started before the views are built. The helper's name indicates
    // that repeated updates do not start a second copy.
    ServiceHelper.startServiceIfNotStarted(
        context, ThreeDayWeatherWidgetR.class, ThemeCheckerService.class);

    // Each id is updated with its own current options bundle, so sizes come from that instance,
    // not from the batch.
    for (int appWidgetId : appWidgetIds) {
      Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
      updateWidget(context, appWidgetManager, appWidgetId, options);
    }

    // Schedule a refresh every 30 minutes
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent =
        StringFormatter.actionIntent(
            context, ThreeDayWeatherWidgetR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
    // FLAG_UPDATE_CURRENT with the same request code gives an equal PendingIntent, and
    // setRepeating replaces an existing alarm that has an equal PendingIntent. Repeated onUpdate
    // calls therefore restart one 30-minute timer and do not stack alarms.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // ELAPSED_REALTIME does not wake the device; a refresh that falls due during sleep fires at
    // the next wake. 1800000 ms is 30 minutes, used both as the first delay and as the interval.
    alarmManager.setRepeating(
        AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + 1800000L,
        1800000L,
        pendingIntent);
  }

  @Override
  public final void onAppWidgetOptionsChanged(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // The resize is scheduled before the rebuild. updateWidget receives newOptions directly, so
    // layout scaling uses the new size rather than re-reading the options.
    WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    int width = WidgetSize.width(newOptions);
    int height = WidgetSize.height(newOptions);
    WidgetHelper.logWithInt(
        MiscUtils.buildMessage(appWidgetId, width, "Widget resized: ", " - Width: ", ", Height: "),
        height,
        "WeatherWidgetProvider");
  }

  /**
   * Returns one of two layouts. When the flag is false it returns the placeholder layout, whose
   * unlicensed area opens the license recovery flow. Otherwise it returns the full layout with the
   * blurred wallpaper background and the tint colour applied. Every caller checks the same flag
   * again afterwards to decide whether to stop at this placeholder.
   */
  public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean isMaterialYou = defaultPrefs.getBoolean("ThreeDayWeatherWidgetR", false);
    Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);
    if (!isMaterialYou) {
      RemoteViews views =
          new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
      // Tapping the placeholder opens the license recovery flow
      views.setOnClickPendingIntent(
          R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
      return views;
    }

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.three_day_weather_widget_r);

    // Apply blur to the wallpaper background bitmap if available
    try {
      // When no blurred bitmap is available, the background image view keeps whatever the layout
      // defines and no colour overlay or filter is set.
      Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
      if (background != null) {
        BlurConfig blurcfg = BlurConfig.load(context);
        // Apply per-widget color overlay via PorterDuff.Mode.SRC_ATOP
        int overlayColor = blurcfg.getDarkLightColor();
        // An overlay colour of 0 means no overlay, so the bitmap is used without copying.
        if (overlayColor != 0) {
          // Canvas needs a mutable bitmap, and copy with true returns one. Painting on the copy
          // leaves the loaded bitmap unchanged.
          background = background.copy(background.getConfig(), true);
          Canvas tintCanvas = new Canvas(background);
          Paint tintPaint = new Paint();
          tintPaint.setColor(overlayColor);
          // SRC_ATOP paints only where the background already has alpha and keeps that alpha.
          // Transparent or rounded areas of the blurred image stay transparent while the rest is
          // recoloured.
          tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
          tintCanvas.drawPaint(tintPaint);
        }
        views.setImageViewBitmap(R.id.background_image, background);

        int tintColor = blurcfg.getTintColor();
        // The tint is applied as a colour filter on the image view, on top of any overlay already
        // painted into the bitmap. A value of 0 skips it.
        if (tintColor != 0) {
          views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }
      }
    } catch (Exception e) {
      // A failure anywhere in the blur step is logged and the method continues. The widget is then
      // drawn without a background bitmap rather than not drawn at all.
      WidgetHelper.logError(e, new StringBuilder("applyBlur failed: "), "WeatherWidgetProvider", e);
    }

    // Set dynamic colors
    int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.mobile_data_hint_text, View.GONE);
    views.setInt(R.id.day_night_icon, "setColorFilter", textColor);
    views.setInt(R.id.temperature, "setColorFilter", textColor);
    views.setInt(R.id.condition_feel, "setColorFilter", textColor);
    views.setInt(R.id.city_name, "setColorFilter", textColor);
    views.setInt(R.id.weather_icon_0, "setColorFilter", textColor);
    views.setInt(R.id.weather_icon_1, "setColorFilter", textColor);
    views.setInt(R.id.weather_icon_2, "setColorFilter", textColor);
    views.setInt(R.id.weather_icon_3, "setColorFilter", textColor);
    views.setInt(R.id.day_0, "setColorFilter", textColor);
    views.setInt(R.id.day_1, "setColorFilter", textColor);
    views.setInt(R.id.day_2, "setColorFilter", textColor);
    views.setInt(R.id.day_3, "setColorFilter", textColor);
    views.setInt(R.id.temp_range_0, "setColorFilter", textColor);
    views.setInt(R.id.temp_range_1, "setColorFilter", textColor);
    views.setInt(R.id.temp_range_2, "setColorFilter", textColor);
    views.setInt(R.id.temp_range_3, "setColorFilter", textColor);
    views.setInt(R.id.line1, "setColorFilter", textColor);
    views.setInt(R.id.line2, "setColorFilter", textColor);
    views.setInt(R.id.line3, "setColorFilter", textColor);

    return views;
  }

  /**
   * A tap opens WidgetConfigureActivity in reconfigure mode. The intent that would open a weather
   * app travels as the "single_tap_action" extra, together with a label, so the activity decides
   * what a single tap does. NEW_TASK is added because the start comes from outside an activity.
   */
  public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
    final Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, ThreeDayWeatherWidgetR.class);
    final Intent fillInIntent = WidgetUtils.intentForWidget(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
    fillInIntent.putExtra("reconfigure", true);
    fillInIntent.putExtra("single_tap_action", weatherIntent);
    fillInIntent.putExtra("action_label", "Open Weather App");
    fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
    views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(context, appWidgetId, fillInIntent, piFlags));
  }

  /**
   * Redraws every instance in one of two ways. When a saved position and size exist, a blurred
   * hint is rendered off the main thread. When they do not, a bare layout with the hint text shown
   * and the tap intent bound is pushed.
   */
  public static void updateAll(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDayWeatherWidgetR.class);
    if (widgetIds == null) return;
    for (int widgetId : widgetIds) {
      int x = WidgetConfigureActivity.getSavedX(widgetId, context);
      int y = WidgetConfigureActivity.getSavedY(widgetId, context);
      float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
      float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
      Context appContext = context.getApplicationContext();
      // All four saved values must be usable: x and y zero or more, and width and height above
      // zero. For example, a saved x of -1 or a height of 0 takes the else branch.
      if (x >= 0 && y >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
        // Render the blurred hint on a background thread
        HandlerThread ht = new HandlerThread(StringFormatter.indexedName("ThreeDayWeatherWidgetRHintBlur-", widgetId));
        ht.start();
        new Handler(ht.getLooper()).post(new WidgetHintUpdater(appContext, x, y, (int) width, (int) height, widgetId, ht, 19));
      } else {
        // This layout is built directly rather than through buildRemoteViews, so it carries no
        // background bitmap or tint. It shows only the hint and the tap target.
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.three_day_weather_widget_r);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
        bindTapIntent(appContext, views, widgetId);
        WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
      }
    }
  }

  /**
   * Pushes placeholder content first, then requests the forecast. The request's callbacks do the
   * final rendering, so this method returns before any weather data arrives.
   */
  public static void updateWidget(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
    RemoteViews views = buildRemoteViews(appWidgetId, context);

    // Without Material You styling only the placeholder views are pushed
    if (!PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("ThreeDayWeatherWidgetR", false)) {
      // When the flag is false the placeholder layout is pushed as it is, and no location lookup
      // or network request is made.
      WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      return;
    }

    // Reads the flag through WidgetHelper.getDefaultPrefs, which is also given the two sizing keys
    // with their defaults of 145 and 200.
    SharedPreferences defaultPrefs =
        WidgetHelper.getDefaultPrefs(
            context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
    boolean isConfigured = defaultPrefs.getBoolean("ThreeDayWeatherWidgetR", false);
    SharedPreferences prefs =
            context.getSharedPreferences(
                    "WeatherWidgetPrefs", Context.MODE_PRIVATE);
    // The per-widget location key is built from "location" and the widget id. A widget that never
    // stored a location gets the default location, which is also what the check below compares
    // against.
    String location =
            prefs.getString(
                    StringFormatter.indexedName("location", appWidgetId),
                    WeatherIntentHelp.getDefaultWeatherLocation(context));

    // Check if this is an unconfigured widget
    if (!isConfigured && location.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
      // Show "Tap to Configure" message in the temperature field
      float minDimension = options != null
              ? Math.min(WidgetSize.width(options), WidgetSize.height(options))
              : 200;

      // Example: options with width 250 and height 110 give 110 × 0.18 = 19.8 as the text size.
      // Null options use 200, giving 36.
      float textSize = minDimension * 0.18f;

      Bitmap textBitmap =
              TextBitmapCreator.createTextBitmap(
                      context,
                      "Tap to Configure",
                      textSize,
                      23,
                      2,
                      false
              );

      views.setImageViewBitmap(R.id.temperature, textBitmap);
      bindTapIntent(context, views, appWidgetId);
      WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      return;
    }

    bindTapIntent(context, views, appWidgetId);

    // Without options, no sizing or placeholder labels are applied and the layout's own content is
    // pushed.
    if (options != null) {
      int width = WidgetSize.width(options);
      int height = WidgetSize.height(options);
      // The width is capped at 178 for heights above 167 and at 164 otherwise. For example, width
      // 250 and height 180 give 178; width 120 and height 150 give 120.
      int minDimension = (height > 167) ? Math.min(width, 178) : Math.min(width, 164);

      int targetHeightPx =
          WidgetUtils.getLayoutHeight(context, views, appWidgetId, R.id.widget_container, ThreeDayWeatherWidgetR.class);
      // The scale is computed before minDimension is capped by the measured container height. When
      // that height is positive it becomes an upper bound: 178 with a target of 140 gives 140. A
      // target of 0 or less leaves minDimension unchanged.
      float finalScale = ResultUtils.computeScale(minDimension, targetHeightPx);
      minDimension = targetHeightPx > 0 ? Math.min(minDimension, targetHeightPx) : minDimension;

      // weather_icon_size = 0.105f (minDimension * 0.105f)
      float iconSize = minDimension * 0.105f;
      // With minDimension 140 the icon is 14.7dp square and its start margin is 17.5dp.
      views.setViewLayoutHeight(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutWidth(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
      // weather_icon_margin_start = 0.125f (minDimension * 0.125f)
      float iconMarginStart = minDimension * 0.125f;
      views.setViewLayoutMargin(
          R.id.weather_icon_3, RemoteViews.MARGIN_START, iconMarginStart, TypedValue.COMPLEX_UNIT_DIP);

      String day_0 = getDayName(0);

      float textSize = minDimension * 0.08f;
      // The same three values, 64, 18 and 17, are used in showErrorState and applyForecast. This
      // keeps placeholder, error and forecast labels drawn alike.
      int hAlign = 64;
      int vAlign = 18;
      int tempPadding = 17;

      Bitmap bmp_1 = TextBitmapCreator.createTextBitmap(context, day_0,
              textSize, hAlign, vAlign, false);

      bmp_1 = ResultUtils.fitBitmap(bmp_1, finalScale);
      views.setImageViewBitmap(R.id.day_0, bmp_1);

      Bitmap bmp_2 = TextBitmapCreator.createTextBitmap(context, getDayName(1),
              textSize, hAlign, vAlign, false);
      bmp_2 = ResultUtils.fitBitmap(bmp_2, finalScale);
      views.setImageViewBitmap(R.id.day_1, bmp_2);

      Bitmap bmp_3 = TextBitmapCreator.createTextBitmap(context, getDayName(2),
              textSize, hAlign, vAlign, false);
      bmp_3 = ResultUtils.fitBitmap(bmp_3, finalScale);
      views.setImageViewBitmap(R.id.day_2, bmp_3);

      Bitmap bmp_4 = TextBitmapCreator.createTextBitmap(context, getDayName(3),
              textSize, hAlign, vAlign, false);
      // day_3 is not set with fitBitmap like the other three labels. fitTextSize receives the
      // views and the day_3 id, and its returned size, not textSize, is used for all four range
      // placeholders below.
      float textSizePx = WidgetUtils.fitTextSize(bmp_4, finalScale, views, R.id.day_3, minDimension, 0.085f);

      // The dotted ranges mark values still loading. applyForecast replaces them when data
      // arrives.
      String temp_range_0 = "..° ..°";
      Bitmap bmp_5 = TextBitmapCreator.createTextBitmap(context,temp_range_0,
              textSizePx, hAlign, tempPadding, false);
      bmp_5 = ResultUtils.fitBitmap(bmp_5, finalScale);
      views.setImageViewBitmap(R.id.temp_range_0, bmp_5);

      String temp_range_1 = "..° ..°";
      Bitmap bmp_6 = TextBitmapCreator.createTextBitmap(context,temp_range_1,
              textSizePx, hAlign, tempPadding, false);
      bmp_6 = ResultUtils.fitBitmap(bmp_6, finalScale);
      views.setImageViewBitmap(R.id.temp_range_1, bmp_6);

      String temp_range_2 = "..° ..°";
      Bitmap bmp_7 = TextBitmapCreator.createTextBitmap(context,temp_range_2,
              textSizePx, hAlign, tempPadding, false);
      bmp_7 = ResultUtils.fitBitmap(bmp_7, finalScale);
      views.setImageViewBitmap(R.id.temp_range_2, bmp_7);

      String temp_range_3 = "..° ..°";
      Bitmap bmp_8 = TextBitmapCreator.createTextBitmap(context,temp_range_3,
              textSizePx, hAlign, tempPadding, false);
      bmp_8 = ResultUtils.fitBitmap(bmp_8, finalScale);
      views.setImageViewBitmap(R.id.temp_range_3, bmp_8);
    }

    // Update the widget immediately with placeholder values
    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    Uri.encode(location);
    // Get forecast data
    String forecastUrl = WeatherProxy.weatherUrl(location, 5, false);

    // The URL asks for 5 days, but applyForecast uses at most the first four entries. The two
    // WeatherResponseHandler instances differ only in their final code, 8 or 9, and are the two
    // callbacks handed to objectRequest. Both receive the options, so the later rendering uses the
    // same size as this call.
    WeatherProxy.queue(context).add(
            WeatherProxy.objectRequest(
                    context,
                    0,
                    forecastUrl,
                    null,
                    new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, options, 8),
                    new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, options, 9)));
  }

  /** Shows error state in the widget when weather data can't be loaded */
  public static void showErrorState(
      int appWidgetId,
      AppWidgetManager appWidgetManager,
      Context context,
      Bundle options,
      String location) {
    // Draws the error state. It shows the location name, today's and the next three weekday names
    // from the device clock, and "-- --" in each range column, and it applies the same column
    // margins that applyForecast uses.
    RemoteViews views = buildRemoteViews(appWidgetId, context);

    // Without Material You styling only the placeholder views are pushed
    if (!PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("ThreeDayWeatherWidgetR", false)) {
      WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      return;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // These two settings are used only by the fallback sizing after the options block. Heights
    // below the threshold are scaled from the width, capped at the maximum width.
    int WIDGET_HEIGHT_THRESHOLD =
        prefs.getInt(
            "widget_min_height_threshold",
            145);
    int MAX_WIDTH_FOR_SCALING =
        prefs.getInt(
            "widget_max_width_for_scaling",
            200);

    bindTapIntent(context, views, appWidgetId);

    if (options != null) {
      int width = WidgetSize.width(options);
      int height = WidgetSize.height(options);
      // The options block uses the same width caps as updateWidget. Example: width 300 and height
      // 120 give 164, and a measured container height of 150 lowers it to 150.
      int minDimension = (height > 167) ? Math.min(width, 178) : Math.min(width, 164);

      int targetHeightPx =
          WidgetUtils.getLayoutHeight(context, views, appWidgetId, R.id.widget_container, ThreeDayWeatherWidgetR.class);
      float finalScale = ResultUtils.computeScale(minDimension, targetHeightPx);
      minDimension = targetHeightPx > 0 ? Math.min(minDimension, targetHeightPx) : minDimension;

      String locationName =
              WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
      float textSize = minDimension * 0.07f;
      int hAlign = 64;
      int vAlign = 18;

      Bitmap city_name_bmp = TextBitmapCreator.createTextBitmap(
              context, locationName, textSize, hAlign, vAlign, false
      );
      // fitTextSize receives the views and the city_name id, and returns a size. That size is then
      // used as the main icon's edge, so the icon follows the fitted city name rather than the
      // 0.105 ratio used elsewhere.
      float finalSize = WidgetUtils.fitTextSize(
              city_name_bmp,
              finalScale,
              views,
              R.id.city_name,
              minDimension,
              0.105f
      );

      // 1. Main Weather Icon, sized like the fitted city name
      views.setViewLayoutHeight(R.id.weather_icon_3, finalSize, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutWidth(R.id.weather_icon_3, finalSize, TypedValue.COMPLEX_UNIT_DIP);

      float iconMarginStart = minDimension * 0.125f;
      views.setViewLayoutMargin(
              R.id.weather_icon_3,
              RemoteViews.MARGIN_START,
              iconMarginStart,
              TypedValue.COMPLEX_UNIT_DIP
      );

      // 2. Daily Forecast Columns
      float colEnd = minDimension * 0.18f;
      // The negative offset shrinks the gap between rows. With minDimension 150 it is -4.5dp, and
      // the columns' end margin is 27dp. The first two day rows take it as a bottom margin and the
      // last two as a top margin.
      float colOffset = minDimension * -0.03f;

      views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      // 3. Temperature Range Columns
      float tempColEnd = minDimension * 0.08f;

      // The range columns use a smaller end margin than the day labels, for example 12dp at
      // minDimension 150. Their bottom and top offsets follow the same pattern as the day labels.
      views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);

      views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);
    }

    // Set different fallback dimensions based on options availability
    int width = 200;
    int height = 200;

    // Try to use options if available
    if (options != null) {
      // With options present the measured size replaces the 200 × 200 fallback. Without options,
      // this sizing is the only one applied in this method.
      width = WidgetSize.width(options);
      height = WidgetSize.height(options);
    }

    // Special handling for very small heights
    int minDimension;

    // Example with the defaults: width 300 and height 120 fall below 145, so min(300, 200) = 200
    // is used. Width 300 and height 160 give min(300, 160) = 160.
    if (height < WIDGET_HEIGHT_THRESHOLD) {
      // For very small heights, use width but cap it
      minDimension = Math.min(width, MAX_WIDTH_FOR_SCALING);

      // Log this special case
      WidgetHelpers.logValue(
          minDimension, "Height too small - using capped width for scaling: ", "WeatherWidgetProvider");
    } else {
      // Normal case - use smaller of width and height
      minDimension = Math.min(width, height);
      WidgetHelpers.logValue(
          minDimension, "Using standard smaller dimension: ", "WeatherWidgetProvider");
    }

    // As in the options block, minDimension is further capped by a positive measured container
    // height after the scale is taken.
    int targetHeightPx =
        WidgetUtils.getLayoutHeight(context, views, appWidgetId, R.id.widget_container, ThreeDayWeatherWidgetR.class);
    float finalScale = ResultUtils.computeScale(minDimension, targetHeightPx);
    minDimension = targetHeightPx > 0 ? Math.min(minDimension, targetHeightPx) : minDimension;

    // Day names here come from the device clock, offset 0 to 3 from today, not from any response.
    float textSize = minDimension * 0.075f;

    int hAlign = 64;
    int vAlign = 18;
    int tempPadding = 17;

    String day_0 = getDayName(0);
    Bitmap bmp_1 = TextBitmapCreator.createTextBitmap(context,day_0,
            textSize,hAlign, vAlign,false);
    bmp_1 = ResultUtils.fitBitmap(bmp_1, finalScale);
    views.setImageViewBitmap(R.id.day_0, bmp_1);

    Bitmap bmp_2 = TextBitmapCreator.createTextBitmap(context, getDayName(1),
            textSize,hAlign, vAlign,false);
    bmp_2 = ResultUtils.fitBitmap(bmp_2, finalScale);
    views.setImageViewBitmap(R.id.day_1, bmp_2);

    Bitmap bmp_3 = TextBitmapCreator.createTextBitmap(context, getDayName(2),
            textSize,hAlign, vAlign,false);
    bmp_3 = ResultUtils.fitBitmap(bmp_3, finalScale);
    views.setImageViewBitmap(R.id.day_2, bmp_3);

    Bitmap bmp_4 = TextBitmapCreator.createTextBitmap(context, getDayName(3),
            textSize,hAlign, vAlign,false);
    bmp_4 = ResultUtils.fitBitmap(bmp_4, finalScale);
    views.setImageViewBitmap(R.id.day_3, bmp_4);

    // The dashes mark values that could not be loaded, as opposed to the dotted placeholders shown
    // while loading.
    String temp_range_0 = "--" + " " + "--";
    Bitmap bmp_5 = TextBitmapCreator.createTextBitmap(context,temp_range_0,
            textSize,hAlign, tempPadding,false);
    bmp_5 = ResultUtils.fitBitmap(bmp_5, finalScale);
    views.setImageViewBitmap(R.id.temp_range_0, bmp_5);

    String temp_range_1 = "--" + " " + "--";
    Bitmap bmp_6 = TextBitmapCreator.createTextBitmap(context,temp_range_1,
            textSize,hAlign, tempPadding,false);
    bmp_6 = ResultUtils.fitBitmap(bmp_6, finalScale);
    views.setImageViewBitmap(R.id.temp_range_1, bmp_6);

    String temp_range_2 = "--" + " " + "--";
    Bitmap bmp_7 = TextBitmapCreator.createTextBitmap(context,temp_range_2,
            textSize,hAlign, tempPadding,false);
    bmp_7 = ResultUtils.fitBitmap(bmp_7, finalScale);
    views.setImageViewBitmap(R.id.temp_range_2, bmp_7);

    String temp_range_3= "--" + " " + "--";
    Bitmap bmp_8 = TextBitmapCreator.createTextBitmap(context,temp_range_3,
            textSize,hAlign, tempPadding,false);
    bmp_8 = ResultUtils.fitBitmap(bmp_8, finalScale);
    views.setImageViewBitmap(R.id.temp_range_3, bmp_8);

    // The manager, the widget id and the finished views go to WidgetUtils.describeWidget, and its
    // result is logged with the error suffix.
    WidgetUtils.logWithSuffix(
            WidgetUtils.describeWidget(
                    appWidgetManager,
                    appWidgetId,
                    views,
                    "Widget ",
                    appWidgetId),
            " updated with error state",
            "WeatherWidgetProvider");
  }

  /** Applies forecast data to the widget - can be called from either handler */
  public static void applyForecast(
      Context context,
      AppWidgetManager appWidgetManager,
      int appWidgetId,
      JSONObject forecastResponse,
      Bundle options) {
    // Any missing key or wrong type in the response throws JSONException. That is caught at the
    // end, nothing is pushed, and the widget keeps the placeholder that updateWidget already
    // showed.
    try {
      RemoteViews views = buildRemoteViews(appWidgetId, context);

      // Without Material You styling only the placeholder views are pushed
      if (!PreferenceManager.getDefaultSharedPreferences(context)
          .getBoolean("ThreeDayWeatherWidgetR", false)) {
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        return;
      }

      SharedPreferences allCustomPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      allCustomPrefs.getInt("widget_min_height_threshold", 145);
      allCustomPrefs.getInt("widget_max_width_for_scaling", 200);

      // Get location data
      JSONObject location = forecastResponse.getJSONObject("location");

      // Get current weather data
      JSONObject currentCondition = forecastResponse.getJSONObject("current");
      // The response must hold "location", "current" with a "condition" object, and "forecast"
      // with a "forecastday" array.
      JSONObject condition = currentCondition.getJSONObject("condition");

      // Get forecast data
      JSONObject forecastData =
              forecastResponse.getJSONObject("forecast");
      // An empty forecastday array fails when today's entry at index 0 is read, so a response
      // without days renders nothing.
      JSONArray forecastDays = forecastData.getJSONArray("forecastday");

      // Get today's forecast
      JSONObject todayForecast = forecastDays.getJSONObject(0).getJSONObject("day");

      WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

      boolean showFahrenheit =
              PreferenceManager.getDefaultSharedPreferences(context)
                      .getBoolean("show_temp_fahrenheit", false);
      double tempCelsius = currentCondition.getDouble("temp_c");
      Math.round(showFahrenheit ? WidgetHelpers.scaleAndOffset(tempCelsius, 9.0, 5.0, 32.0) : tempCelsius);

      // Weather description
      String weatherDesc = condition.getString("text");
      // is_day decides day or night only for the current-conditions icon. Forecast icons always
      // request the day variant by passing 1.
      int isDay = currentCondition.getInt("is_day");

      int currentWeatherResId = getWeatherIcon(context, isDay, weatherDesc);
      // weather_icon_3 first shows today's condition. The loop's case 3 replaces it when the
      // response holds a fourth day.
      int weatherIconResId = getWeatherIcon(context, 1, weatherDesc);

      // Set the initial weather icon
      views.setImageViewResource(R.id.weather_icon_3, weatherIconResId);
      // Set the day/night icon
      views.setImageViewResource(R.id.day_night_icon, currentWeatherResId);

      double maxCelsiusToday = todayForecast.getDouble("maxtemp_c");
      double minCelsiusToday = todayForecast.getDouble("mintemp_c");
      // Math.round rounds halves toward positive infinity before the cast, so 18.5 becomes 19 and
      // -2.5 becomes -2. Fahrenheit goes through scaleAndOffset with 9, 5 and 32 before rounding.
      int maxTemp =
              (int)
                      (showFahrenheit
                              ? Math.round(WidgetHelpers.scaleAndOffset(maxCelsiusToday, 9.0, 5.0, 32.0))
                              : Math.round(maxCelsiusToday));
      int minTemp =
              (int)
                      (showFahrenheit
                              ? Math.round(WidgetHelpers.scaleAndOffset(minCelsiusToday, 9.0, 5.0, 32.0))
                              : Math.round(minCelsiusToday));

      currentCondition.getDouble("precip_mm");
      currentCondition.getInt("humidity");
      double feelsLikeTemp = currentCondition.getInt("feelslike_c");
      currentCondition.getDouble("wind_kph");

      if (showFahrenheit) {
        Math.round(WidgetHelpers.scaleAndOffset(feelsLikeTemp, 9.0, 5.0, 32.0));
      } else {
        Math.round(feelsLikeTemp);
      }

      // Unlike the other two methods, the height bound here comes from ResponsiveHeights. It is
      // also applied to the container as its layout height before the scale is computed.
      if (options != null) {
        int width = WidgetSize.width(options);
        int height = WidgetSize.height(options);
        int minDimension = (height > 167) ? Math.min(width, 178) : Math.min(width, 164);

        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, ThreeDayWeatherWidgetR.class.getName());
        ResultUtils.applyLayoutHeight(views, R.id.widget_container, heightDp);
        float finalScale = ResultUtils.computeScale(minDimension, heightDp);
        minDimension = heightDp > 0 ? Math.min(minDimension, heightDp) : minDimension;

        // Only weather_icon_3 is sized here. The loop sizes icons 0 to 2 itself, and case 3 leaves
        // this size in place.
        float iconSize = minDimension * 0.105f;
        views.setViewLayoutHeight(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.weather_icon_3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon_3, RemoteViews.MARGIN_START, minDimension * 0.125f, TypedValue.COMPLEX_UNIT_DIP);

        float colEnd = 0.18f * minDimension;
        float colOffset = minDimension * -0.03f;
        views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_0, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_1, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_2, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_END, colEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day_3, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);

        float tempColEnd = 0.08f * minDimension;
        views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_0, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_1, RemoteViews.MARGIN_BOTTOM, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_2, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_END, tempColEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp_range_3, RemoteViews.MARGIN_TOP, colOffset, TypedValue.COMPLEX_UNIT_DIP);

        // Fourth column shows a range derived from today's forecast, three days ahead
        String lastRange = String.format(Locale.getDefault(), "%d°/%d°", minTemp + 2, maxTemp + 2);
        // Example: a minimum of 10 and a maximum of 18 give "12°/20°", minimum first. Both come
        // from today's entry.
        float textSize = minDimension * 0.075f;
        views.setImageViewBitmap(R.id.temp_range_3,
                ResultUtils.fitBitmap(TextBitmapCreator.createTextBitmap(context, lastRange,
                        textSize, 64, 17, false), finalScale));
        // The loop's case for index 3 replaces day_3 and temp_range_3 when the response holds a
        // fourth day. Otherwise they keep what is set here, or without options the layout's own content.
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the next month or year, so three days after the 30th of a
        // 31-day month is the 2nd.
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        views.setImageViewBitmap(R.id.day_3,
                ResultUtils.fitBitmap(TextBitmapCreator.createTextBitmap(context,
                        new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime()),
                        textSize, 64, 18, false), finalScale));
      }

      // Fewer than four entries leave the later columns with the values set above. Entries past
      // the fourth, such as the fifth of the five requested days, are ignored.
      for (int i = 0; i < Math.min(forecastDays.length(), 4); i++) {
        JSONObject dayForecast = forecastDays.getJSONObject(i);
        JSONObject dayInfo = dayForecast.getJSONObject("day");
        JSONObject dayCondition = dayInfo.getJSONObject("condition");

        int minTempDay;
        int maxTempDay;

        // Each day needs "mintemp_c", "maxtemp_c" and a "condition" with "text"; a missing key
        // aborts the whole update.
        double minCelsius = dayInfo.getDouble("mintemp_c");
        double maxCelsius = dayInfo.getDouble("maxtemp_c");
        if (showFahrenheit) {
          minTempDay =
              (int)
                  (Math.round(
                      WidgetHelpers.scaleAndOffset(
                          minCelsius, 9.0, 5.0, 32.0)));
          maxTempDay =
              (int)
                  (Math.round(
                      WidgetHelpers.scaleAndOffset(maxCelsius, 9.0, 5.0, 32.0)));
        } else {
          minTempDay = (int) Math.round(minCelsius);
          maxTempDay = (int) Math.round(maxCelsius);
        }

        String dayCondition_0 = dayCondition.getString("text");
        int dayWeatherIconResId = getWeatherIcon(context, 1, dayCondition_0);

        String temperatureRange = String.format(Locale.getDefault(), "%d°/%d°", minTempDay, maxTempDay);

        // Without options the loop still renders at a 200 × 200 fallback, which gives minDimension
        // 164 before the height bound.
        int width = options != null ? WidgetSize.width(options) : 200;
        int height = options != null ? WidgetSize.height(options) : 200;
        int minDimension = (height > 167) ? Math.min(width, 178) : Math.min(width, 164);

        // The height is looked up and applied again on every pass, with the same widget id and
        // class name each time.
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, ThreeDayWeatherWidgetR.class.getName());
        ResultUtils.applyLayoutHeight(views, R.id.widget_container, heightDp);
        float finalScale = ResultUtils.computeScale(minDimension, heightDp);
        if (heightDp > 0) {
          minDimension = Math.min(minDimension, heightDp);
        }

        float textSize = minDimension * 0.075f;

        Bitmap bmp = TextBitmapCreator.createTextBitmap(context, temperatureRange,
                textSize, 64, 17, false);
        bmp = ResultUtils.fitBitmap(bmp, finalScale);

        // Calculate day name from the forecast date
        String dayName = WeatherForecastLabel.dayName(dayForecast.optString("date", ""));
        Bitmap dayBmp = TextBitmapCreator.createTextBitmap(context, dayName,
                textSize, 64, 18, false);
        dayBmp = ResultUtils.fitBitmap(dayBmp, finalScale);

        // Apply to correct view based on position
        switch (i) {
          // Cases 0 to 2 size and place their icon with the same 0.105 and 0.125 ratios used for
          // weather_icon_3 above.
          case 0:
            views.setImageViewResource(R.id.weather_icon_0, dayWeatherIconResId);
            views.setImageViewBitmap(R.id.temp_range_0, bmp);
            views.setImageViewBitmap(R.id.day_0, dayBmp);

            views.setViewLayoutMargin(R.id.weather_icon_0, RemoteViews.MARGIN_START, minDimension * .125f,TypedValue.COMPLEX_UNIT_DIP);
            float iconSize = minDimension * .105f;
            views.setViewLayoutHeight(R.id.weather_icon_0, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_0, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            break;
          case 1:
            views.setImageViewResource(R.id.weather_icon_1, dayWeatherIconResId);
            views.setImageViewBitmap(R.id.temp_range_1, bmp);
            views.setImageViewBitmap(R.id.day_1, dayBmp);

            views.setViewLayoutMargin(R.id.weather_icon_1, RemoteViews.MARGIN_START, minDimension * .125f,TypedValue.COMPLEX_UNIT_DIP);
            iconSize = minDimension * .105f;
            views.setViewLayoutHeight(R.id.weather_icon_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_1, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            break;
          case 2:
            views.setImageViewResource(R.id.weather_icon_2, dayWeatherIconResId);
            views.setImageViewBitmap(R.id.temp_range_2, bmp);
            views.setImageViewBitmap(R.id.day_2, dayBmp);
            views.setViewLayoutMargin(R.id.weather_icon_2, RemoteViews.MARGIN_START, minDimension * .125f,TypedValue.COMPLEX_UNIT_DIP);
            iconSize = minDimension * .105f;
            views.setViewLayoutHeight(R.id.weather_icon_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon_2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            break;
          // Case 3 sets only the image and the two bitmaps. Without options, weather_icon_3 keeps
          // the layout's size and margin.
          case 3:
            views.setImageViewResource(R.id.weather_icon_3, dayWeatherIconResId);
            views.setImageViewBitmap(R.id.temp_range_3, bmp);
            views.setImageViewBitmap(R.id.day_3, dayBmp);
            break;
          default:
            break;
        }
      }

      // The tap intent is bound after all bitmaps are set, just before the single push, because
      // every call here starts from fresh views.
      bindTapIntent(context, views, appWidgetId);

      // Now update the widget
      WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    } catch (JSONException e) {
      // Only JSONException is caught. Other runtime failures, such as from bitmap creation,
      // propagate to the caller.
      Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
    }
  }

  /**
   * Returns the locale's short weekday name for today plus offset days. Offset 0 is today, and
   * adding DAY_OF_YEAR carries across year ends.
   */
  public static String getDayName(int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_YEAR, offset);
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    return dateFormat.format(calendar.getTime());
  }

  public static int getWeatherIcon(Context context, int dayState, String weatherCondition) {
    // A null context returns the sunny day drawable without reading weatherCondition. With a
    // non-null context, a null condition throws at toLowerCase.
    if (context == null) {
      return R.drawable.sunny1;
    }

    // Convert to lowercase for case-insensitive matching
    String condition = weatherCondition.toLowerCase(Locale.ROOT);

    // Matching is exact after lowercasing with the root locale, so extra spaces or other
    // wording fall through to the default case.
    switch (condition) {
      case "moderate or heavy snow with thunder":
      case "patchy light snow with thunder":
        // Only a dayState of exactly 1 picks the day drawable. Any other value, such as 0 from
        // is_day, picks the night one.
        return dayState == 1 ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;

      case "moderate or heavy showers of ice pellets":
      case "moderate or heavy sleet showers":
      case "light sleet showers":
      case "blizzard":
      case "ice pellets":
      case "light snow showers":
      case "moderate or heavy snow showers":
      case "light showers of ice pellets":
        return dayState == 1 ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;

      case "light drizzle":
      case "heavy rain at times":
      case "moderate rain at times":
      case "moderate or heavy rain shower":
      case "patchy rain possible":
      case "patchy light rain":
      case "light rain":
      case "light rain shower":
      case "heavy rain":
      case "torrential rain shower":
      case "patchy light drizzle":
      case "moderate rain":
        return dayState == 1 ? R.drawable.rain_day : R.drawable.rain_night;

      case "blowing snow":
      case "patchy light snow":
      case "light snow":
      case "light sleet":
      case "patchy snow possible":
      case "patchy heavy snow":
      case "heavy snow":
      case "patchy moderate snow":
      case "moderate or heavy sleet":
      case "patchy sleet possible":
      case "moderate snow":
        return dayState == 1 ? R.drawable.snow_day : R.drawable.snow_night;

      case "moderate or heavy freezing rain":
      case "light freezing rain":
      case "patchy freezing drizzle possible":
      case "freezing drizzle":
      case "heavy freezing drizzle":
        return dayState == 1 ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;

      case "cloudy":
      case "overcast":
        return dayState == 1 ? R.drawable.cloudy_day : R.drawable.cloudy_night;

      case "moderate or heavy rain with thunder":
      case "patchy light rain with thunder":
      case "thundery outbreaks possible":
        return dayState == 1 ? R.drawable.thunder_day : R.drawable.thunder_night;

      case "fog":
      case "mist":
      case "freezing fog":
        return dayState == 1 ? R.drawable.mist_only_day : R.drawable.mist_only_night;

      case "clear":
      case "sunny":
        return dayState == 1 ? R.drawable.sunny1 : R.drawable.sunny_night;

      case "partly cloudy":
        return dayState == 1
                ? R.drawable.partly_cloudy_day1
                : R.drawable.partly_cloudy_night1;

      // Unmatched text falls back unevenly: the day fallback is partly cloudy, but the night
      // fallback is the clear-night drawable. For example, "thunder" with dayState 0 returns
      // sunny_night.
      default:
        // Default fallbacks based on day/night state
        return dayState == 1 ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
    }
  }
}
