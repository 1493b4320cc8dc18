/*
 * Drives a home-screen weather widget drawn as an oval, keeping its look in step with a license
 * flag and a per-widget location. onUpdate starts a theme service, renders each instance through
 * updateWidget and schedules a half-hour repeating WIDGET_UPDATE broadcast, which onReceive turns
 * back into updateWidget calls; onDeleted cancels that alarm once no instance is left.
 * updateWidget builds the base views with buildViews, pushes a "loading" state and queues a
 * weather request whose two WeatherResponseHandler callbacks carry the widget id, location and
 * options onward; applyWeatherData and showErrorState rebuild the same layout with real values or
 * a "__" placeholder. Every render path first reads the "WeatherOvalR" boolean from the default
 * preferences and shows only the unlicensed layout when it is false, and the sizes all derive from
 * the "pref_oval_max_height" preference.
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
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ModifierUtils;
import unnamed.WeatherResponseHandler;

/**
 * Every method is static except the framework callbacks, so other code can re-render a widget from
 * its id alone; each render starts from a fresh RemoteViews, so anything not set again on a path
 * (tap handler, sizes, text bitmaps) falls back to the layout defaults.
 */
public class WeatherOvalR extends AppWidgetProvider {
   public static final int DEFAULT_VALUE = 0;

   /**
    * Binds the whole oval to open WidgetConfigureActivity in reconfigure mode rather than the
    * weather app directly; the weather app intent travels as the "single_tap_action" extra with
    * its "Open Weather App" label, and the activity decides what a tap does.
    */
   public static void bindTapIntent(Context context, RemoteViews views, int appWidgetId) {
      Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherOvalR.class);
      Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
      configIntent.putExtra("reconfigure", true);
      configIntent.putExtra("single_tap_action", weatherIntent);
      configIntent.putExtra("action_label", "Open Weather App");
      // NEW_TASK is needed because the activity is started from the launcher rather than from an
      // activity of this app; CLEAR_TOP reuses an open configure screen instead of stacking
      // another.
      configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for the same widget,
      // so a reconfigured weather intent takes effect on the next bind.
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
      PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
      views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
   }

   /**
    * Returns either the license-gate layout or the oval layout with its blurred background and
    * tinted content; callers check the same preference again to decide whether to go on filling
    * the oval views.
    */
   public static RemoteViews buildViews(int appWidgetId, Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      boolean licensed = prefs.getBoolean("WeatherOvalR", false);
      RemoteViews views;
      if (!licensed) {
         // Unlicensed widgets get a different layout whose only action is the recovery intent, so
         // none of the oval's view ids exist in it.
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.weather_oval_r);

         try {
            // A null bitmap leaves the layout's own background in place; no other fallback image
            // is set.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
               BlurConfig config = BlurConfig.load(context);
               int darkLightColor = config.getDarkLightColor();
               // A color of 0 is fully transparent, so it is treated as "no overlay" and the copy
               // is skipped.
               if (darkLightColor != 0) {
                  // The loaded bitmap is copied as mutable because a Canvas can only draw into a
                  // mutable bitmap.
                  bitmap = bitmap.copy(bitmap.getConfig(), true);
                  Canvas canvas = new Canvas(bitmap);
                  Paint paint = new Paint();
                  paint.setColor(darkLightColor);
                  // SRC_ATOP paints the color only over pixels the bitmap already covers, so
                  // transparent corners around the oval stay transparent while the visible area is
                  // darkened or lightened.
                  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                  canvas.drawPaint(paint);
               }

               views.setImageViewBitmap(R.id.background_image, bitmap);
               int tintColor = config.getTintColor();
               if (tintColor != 0) {
                  views.setInt(R.id.background_image, "setColorFilter", tintColor);
               }
            }
         } catch (Exception e) {
            // Any failure while blurring is logged and swallowed, so the widget still renders,
            // just without the custom background.
            WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "WeatherOvalR", e);
         }

         // The hint text is hidden and the content shown here because updateAllWidgets may have
         // left them the other way round.
         views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
         views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
         views.setViewVisibility(R.id.temperature, View.VISIBLE);
         // The returned tint is applied as a color filter to all three image views, which hold
         // text and icon bitmaps, so text and icon share one color.
         int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.city, 0);
         views.setInt(R.id.weather_icon, "setColorFilter", tintColor);
         views.setInt(R.id.temperature, "setColorFilter", tintColor);
         views.setInt(R.id.city, "setColorFilter", tintColor);
      }

      return views;
   }

   /**
    * Refreshes every instance of this provider: widgets whose screen position and size were saved
    * get a hint rendered off the main thread, the rest show the mobile-data hint text instead of
    * weather content.
    */
   public static void updateAllWidgets(Context context) {
      int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherOvalR.class);
      if (appWidgetIds != null) {
         for (int appWidgetId : appWidgetIds) {
            int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The application context is passed on because the task runs later on another thread
            // and should not keep the broadcast's context alive.
            final Context appContext = context.getApplicationContext();
            // All four saved values must be known: a negative position or a non-positive width or
            // height sends the widget to the text-only branch.
            if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0.0F) && !(widgetHeight <= 0.0F)) {
               // Known widget bounds: render the hint on a background thread
               String threadName = StringFormatter.concat("WeatherOvalRHintBlur-", appWidgetId);
               // One HandlerThread per widget, named with its id, and the thread itself is handed
               // to the task along with the integer sizes (floats truncated).
               final HandlerThread thread = new HandlerThread(threadName);
               thread.start();
               Handler handler = new Handler(thread.getLooper());
               Runnable task = new WidgetHintTask(appContext, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, appWidgetId, thread, 13);
               handler.post(task);
            } else {
               RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_oval_r);
               // 8 is the value of View.GONE, so the icon, temperature and city take no space
               // while the hint text is visible.
               int hidden = 8;
               views.setViewVisibility(R.id.weather_icon, hidden);
               views.setViewVisibility(R.id.temperature, hidden);
               views.setViewVisibility(R.id.city, hidden);
               views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
               // The tap handler is bound here too so a hint-only widget can still open the
               // configure screen.
               bindTapIntent(appContext, views, appWidgetId);
               AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
               WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
         }
      }

   }

   /* Builds the widget from the saved settings, shows a loading state
      and requests fresh weather data for the stored location.
 */
   public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
      RemoteViews views = buildViews(appWidgetId, context);
      // Unlicensed widgets stop after pushing the gate layout; no location is read and no request
      // is made.
      if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOvalR", false)) {
         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
         return;
      }
      // Reads the "WeatherOvalR" key through the preferences WidgetHelper returns; together with
      // the location test below it decides between fetching weather and showing "Tap to
      // Configure".
      boolean hasClickHandlersRegistered = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200).getBoolean("WeatherOvalR", false);
      SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
      // Each widget keeps its own location under "location" plus its id in the private
      // "WeatherWidgetPrefs" file, falling back to the app's default location.
      String storedLocation = weatherPrefs.getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
      WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, storedLocation);
      // "Tap to Configure" is shown only when that flag is false and the location is still exactly
      // the default string; any other saved location goes straight to fetching.
      boolean shouldShowTapToConfigure = !hasClickHandlersRegistered && storedLocation.equals(WeatherIntentHelp.getDefaultWeatherLocation(context));

      if (!shouldShowTapToConfigure) {
         bindTapIntent(context, views, appWidgetId);
         if (options != null) {
            WidgetSize.width(options);
            WidgetSize.height(options);
            // The oval's height is the widget height (200 passed as the second argument) capped by
            // "pref_oval_max_height". Example: height 150 and cap 72 give maxD = 72, an icon of
            // 43.92 dp with a 14.4 dp start margin, loading text sized 18.72, and temperature and
            // city starting at 59.4 dp.
            int maxH = WidgetSize.height(options, 200);

            // This cap is read from the default preferences, like showErrorState and
            // applyWeatherData.
            int maxDimension = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxDimension));
            // Every size below is a fixed fraction of this one value, and showErrorState and
            // applyWeatherData use the same fractions, so the three states line up.
            float maxD = Math.min(maxH, maxDimension);
            views.setViewLayoutHeight(R.id.widget_container, maxD, TypedValue.COMPLEX_UNIT_DIP);
            float iconSize = maxD * 0.61F;
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, maxD * 0.2F, TypedValue.COMPLEX_UNIT_DIP);
            // "loading" stands in for the temperature until the response arrives; the city line
            // already shows the stored location's name.
            Bitmap temperatureText = TextBitmapCreator.createTextBitmap(context, "loading", maxD * 0.26F, 64, 17, true);
            views.setImageViewBitmap(R.id.temperature, temperatureText);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, maxD * 0.22F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, maxD * 0.33F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, maxD * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, maxD * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
            String weatherloadingname = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, storedLocation);
            Bitmap cityText = TextBitmapCreator.createTextBitmap(context, weatherloadingname, maxD * 0.173F, 64, 18, true);
            views.setImageViewBitmap(R.id.city, cityText);
         }

         // The loading state is pushed before the request is queued, so the user sees it even if
         // the response is slow or never comes.
         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
         Uri.encode(storedLocation);
         String weatherUrl = WeatherProxy.weatherUrl(storedLocation, 3, false);
         // The request goes onto the queue WeatherProxy returns; two WeatherResponseHandler
         // instances built from the same widget data, differing only in their last argument (18
         // and 19), fill the request's two callback slots.
         WeatherProxy.queue(context).add(WeatherProxy.objectRequest(
                 context,
                 0,
                 weatherUrl,
                 null,
                 new WeatherResponseHandler(context, appWidgetId, storedLocation, appWidgetManager, options, 18),
                 new WeatherResponseHandler(context, appWidgetId, storedLocation, appWidgetManager, options, 19)
         ));
         return;
      }
      // The label size follows the smaller widget dimension; with no options it is 200 × 0.18 =
      // 36. For a 110 × 180 widget it is 110 × 0.18 = 19.8.
      Bitmap tapToConfBtmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", (options != null ? Math.min(WidgetSize.width(options), WidgetSize.height(options)) : 200) * 0.18F, 27, 4, false);
      views.setImageViewBitmap(R.id.temperature, tapToConfBtmap);
      bindTapIntent(context, views, appWidgetId);
      WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
   }

   /**
    * Renders the same oval as a successful update but with "__" for the temperature and the
    * location's name for the city, used when no weather data can be shown.
    */
   public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String locationStr) {
      RemoteViews views = buildViews(appWidgetId, context);
      if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOvalR", false)) {
         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      } else {
         // Unlike updateWidget, the size cap here is read from the preferences WidgetHelper
         // returns.
         SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
         WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationStr);
         bindTapIntent(context, views, appWidgetId);
            if (options != null) {
               WidgetSize.width(options);
               WidgetSize.height(options);
               int maxHeight = WidgetSize.height(options, 200);
               int maxOvalHeight = prefs.getInt("pref_oval_max_height", 72);
               Log.d("Check value", String.valueOf(maxOvalHeight));
               float maxOvalHeightF = (float)maxOvalHeight;
               float size;
               // Same capping as updateWidget: height 60 with cap 72 gives size 60, height 90
               // gives 72.
               if ((float)maxHeight > maxOvalHeightF) {
                  size = maxOvalHeightF;
               } else {
                  size = (float)maxHeight;
               }

               views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
               float iconSize = size * 0.61F;
               views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
               views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
               views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, size * 0.2F, TypedValue.COMPLEX_UNIT_DIP);
               Bitmap temperatureText = TextBitmapCreator.createTextBitmap(context, "__", size * 0.28F, 64, 17, false);
              views.setImageViewBitmap(R.id.temperature, temperatureText);
              views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, size * 0.22F, TypedValue.COMPLEX_UNIT_DIP);
              views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, size * 0.33F, TypedValue.COMPLEX_UNIT_DIP);
              views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, size * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
              views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, size * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
              // Only this path positions the time view, with an end margin of 0.265 × size and a
              // small top margin.
              views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, size * 0.265F, TypedValue.COMPLEX_UNIT_DIP);
              views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, size * 0.03F, TypedValue.COMPLEX_UNIT_DIP);
              Bitmap cityText = TextBitmapCreator.createTextBitmap(context, WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, locationStr), size * 0.173F, 64, 18, false);
              views.setImageViewBitmap(R.id.city, cityText);
            }

         // Pushes the views and logs "Widget <id> updated with error state" under the
         // "WeatherOvalR" tag.
         WidgetUtils.logWithSuffix(WidgetUtils.updateWithMessage(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherOvalR");

      }
   }

   /**
    * Turns one weather JSON response into the oval's icon, temperature and city, using the
    * "location", "current" and "forecast.forecastday[0].day" objects; any missing field aborts the
    * update and leaves the widget as it was.
    */
   public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject jSONOBJECT, Bundle bundle) {
      RemoteViews views;
      SharedPreferences prefs;
      JSONObject current;
      JSONObject day;
      String locationName;
      double tempC;
      boolean useFahrenheit;
      String conditionText;
      int isDay;
      String condition;
      int temperature;
      try {
         // Built inside the try because every value the icon and text steps need must be set
         // before the switch, and a parse failure returns before any of it is used.
         views = buildViews(appWidgetId, context);

         if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherOvalR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;

         }

         prefs = PreferenceManager.getDefaultSharedPreferences(context);

         prefs.getInt("widget_min_height_threshold", 145);
         prefs.getInt("widget_max_width_for_scaling", 200);

         // The chain of getJSONObject calls throws JSONException as soon as any level is missing,
         // including an empty forecastday array.
         JSONObject location = jSONOBJECT.getJSONObject("location");
         current = jSONOBJECT.getJSONObject("current");
         JSONObject conditionJson = current.getJSONObject("condition");
         day = jSONOBJECT.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0).getJSONObject("day");
         locationName = WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
         // The unit choice is a global preference, not a per-widget one.
         useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
         tempC = current.getDouble("temp_c");

         if (useFahrenheit) {
          // Scale 9/5 and offset 32 is the Celsius-to-Fahrenheit formula: 21.4 °C gives 70.52,
          // rounded to 71. Math.round returns a long, hence the cast.
          temperature = (int) Math.round(WidgetHelpers.scaleAndOffset(tempC, 9.0D, 5.0D, 32.0D));
         } else {
          temperature = (int) Math.round(tempC);
         }

         conditionText = conditionJson.getString("text");
         isDay = current.getInt("is_day");
         // Lowercasing lets the lowercase case labels below match the condition text whatever its
         // capitalisation.
         condition = conditionText.toLowerCase();
      } catch (JSONException e) {
         Log.e("WeatherOvalR", "Error parsing weather data", e);
         return;
      }

      // Map the condition text to an icon group
      int conditionIndex;
      // The condition text is mapped first to an index and then, in the next switch, to one of
      // several icon groups; text that matches no label gets -1 and falls to the default icon.
      switch(condition) {
      case "moderate or heavy snow with thunder":
       conditionIndex = 0;
       break;
      case "patchy light snow with thunder":
       conditionIndex = 1;
       break;
      case "heavy rain at times":
       conditionIndex = 2;
       break;
      case "moderate rain at times":
       conditionIndex = 3;
       break;
      case "blowing snow":
       conditionIndex = 4;
       break;
      case "moderate or heavy rain shower":
       conditionIndex = 5;
       break;
      case "moderate or heavy freezing rain":
       conditionIndex = 6;
       break;
      case "cloudy":
       conditionIndex = 7;
       break;
      case "light freezing rain":
       conditionIndex = 8;
       break;
      case "moderate or heavy rain with thunder":
       conditionIndex = 9;
       break;
      case "patchy light rain with thunder":
       conditionIndex = 10;
       break;
      case "patchy rain possible":
       conditionIndex = 11;
       break;
      case "patchy light rain":
       conditionIndex = 12;
       break;
      case "patchy light snow":
       conditionIndex = 13;
       break;
      case "light rain":
       conditionIndex = 14;
       break;
      case "light snow":
       conditionIndex = 15;
       break;
      case "mist":
       conditionIndex = 16;
       break;
      case "clear":
       conditionIndex = 17;
       break;
      case "sunny":
       conditionIndex = 18;
       break;
      case "patchy snow possible":
       conditionIndex = 19;
       break;
      case "light snow showers":
       conditionIndex = 20;
       break;
      case "partly cloudy":
       conditionIndex = 21;
       break;
      case "light rain shower":
       conditionIndex = 22;
       break;
      case "thundery outbreaks possible":
       conditionIndex = 23;
       break;
      case "patchy heavy snow":
       conditionIndex = 24;
       break;
      case "moderate or heavy snow showers":
       conditionIndex = 25;
       break;
      case "heavy rain":
       conditionIndex = 26;
       break;
      case "heavy snow":
       conditionIndex = 27;
       break;
      case "torrential rain shower":
       conditionIndex = 28;
       break;
      case "patchy moderate snow":
       conditionIndex = 29;
       break;
      case "moderate rain":
       conditionIndex = 30;
       break;
      case "moderate snow":
       conditionIndex = 31;
       break;
      default:
       conditionIndex = -1;
      }

      // sunny_night stays in effect for "clear" or "sunny" at night and for unknown conditions at
      // night, since those branches only assign a day icon.
      int iconRes = R.drawable.sunny_night;
      switch(conditionIndex) {
      case 0:
      case 1:
       // Only is_day == 1 counts as day; any other value picks the night variant.
       if (isDay == 1) {
        iconRes = R.drawable.thunder_snow_day;
       } else {
        iconRes = R.drawable.thunder_snow_night;
       }
       break;
      case 2:
      case 3:
      case 5:
      case 11:
      case 12:
      case 14:
      case 22:
      case 26:
      case 28:
      case 30:
       if (isDay == 1) {
        iconRes = R.drawable.rain_day;
       } else {
        iconRes = R.drawable.rain_night;
       }
       break;
      case 4:
      case 13:
      case 15:
      case 19:
      case 24:
      case 27:
      case 29:
      case 31:
       if (isDay == 1) {
        iconRes = R.drawable.snow_day;
       } else {
        iconRes = R.drawable.snow_night;
       }
       break;
      case 6:
      case 8:
       if (isDay == 1) {
        iconRes = R.drawable.freezing_rain_day;
       } else {
        iconRes = R.drawable.freezing_rain_night;
       }
       break;
      case 7:
       if (isDay == 1) {
        iconRes = R.drawable.cloudy_day;
       } else {
        iconRes = R.drawable.cloudy_night;
       }
       break;
      case 9:
      case 10:
      case 23:
       if (isDay == 1) {
        iconRes = R.drawable.thunder_day;
       } else {
        iconRes = R.drawable.thunder_night;
       }
       break;
      case 16:
       if (isDay == 1) {
        iconRes = R.drawable.mist_only_day;
       } else {
        iconRes = R.drawable.mist_only_night;
       }
       break;
      case 17:
      case 18:
       if (isDay == 1) {
        iconRes = R.drawable.sunny1;
       }
       break;
      case 20:
      case 25:
       if (isDay == 1) {
        iconRes = R.drawable.snow_shower_day;
       } else {
        iconRes = R.drawable.snow_shower_night;
       }
       break;
      case 21:
       if (isDay == 1) {
        iconRes = R.drawable.partly_cloudy_day1;
       } else {
        iconRes = R.drawable.partly_cloudy_night1;
       }
       break;
      // Unknown conditions show partly cloudy by day and the sunny night icon by night.
      default:
       if (isDay == 1) {
        iconRes = R.drawable.partly_cloudy_day1;
       }
      }

      // Every getDouble and getInt in this block can throw, so a response lacking maxtemp_c,
      // mintemp_c, precip_mm, humidity or wind_kph skips the update even though the icon was
      // already set on the views.
      try {
         views.setImageViewResource(R.id.weather_icon, iconRes);
         double maxTempC = day.getDouble("maxtemp_c");
         double minTempC = day.getDouble("mintemp_c");
         Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(maxTempC, 9.0D, 5.0D, 32.0D) : maxTempC);
         if (useFahrenheit) {
          Math.round(WidgetHelpers.scaleAndOffset(minTempC, 9.0D, 5.0D, 32.0D));
         } else {
          Math.round(minTempC);
         }

         current.getDouble("precip_mm");
         double feelsLike = ModifierUtils.computeFeelsLike(tempC, current.getInt("humidity"), current.getDouble("wind_kph"));
         if (useFahrenheit) {
          Math.round(WidgetHelpers.scaleAndOffset(feelsLike, 9.0D, 5.0D, 32.0D));
         } else {
          Math.round(feelsLike);
         }

         // Without an options bundle no temperature or city bitmap is drawn and no sizes are
         // applied, so those views keep the layout defaults.
         if (bundle != null) {
          WidgetSize.width(bundle);
          WidgetSize.height(bundle);
          int maxHeight = WidgetSize.height(bundle, 200);
          int maxOvalHeight = prefs.getInt("pref_oval_max_height", 72);
          Log.d("Check value", String.valueOf(maxOvalHeight));
          float size;
          // Same cap as the other paths: the widget height, limited to "pref_oval_max_height".
          if (maxHeight > maxOvalHeight) {
              size = (float)maxOvalHeight;
          } else {
              size = (float)maxHeight;
          }

          views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
          float iconSize = size * 0.61F;
          views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
          views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
          views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, size * 0.2F, TypedValue.COMPLEX_UNIT_DIP);
          // Formats the rounded temperature with a degree sign in the device locale, e.g. 71
          // becomes "71°".
          String temperatureLabel = String.format(Locale.getDefault(), "%d\u00b0", Integer.valueOf(temperature));
          Bitmap temperatureText = TextBitmapCreator.createTextBitmap(context, temperatureLabel, size * 0.28F, 64, 17, false);
          views.setImageViewBitmap(R.id.temperature, temperatureText);
          views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, size * 0.22F, TypedValue.COMPLEX_UNIT_DIP);
          views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, size * 0.33F, TypedValue.COMPLEX_UNIT_DIP);
          views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, size * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
          views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, size * 0.825F, TypedValue.COMPLEX_UNIT_DIP);
          conditionText.toLowerCase();
          Bitmap cityText = TextBitmapCreator.createTextBitmap(context, locationName, size * 0.173F, 64, 18, false);
          views.setImageViewBitmap(R.id.city, cityText);
         }

         // views came fresh from buildViews, so the tap handler has to be bound again or taps
         // would do nothing after this update.
         bindTapIntent(context, views, appWidgetId);
         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      } catch (JSONException e) {
         Log.e("WeatherOvalR", "Error parsing weather data", e);
      }
   }

   /**
    * On a resize, schedules the configure activity's resize handling, re-renders with the new
    * options so the oval's sizes follow the new height, and logs the reported width and height.
    */
   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
      Context appContext = context.getApplicationContext();
      WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      updateWidget(context, appWidgetManager, appWidgetId, newOptions);

      int minWidth = WidgetSize.width(newOptions);
      int minHeight = WidgetSize.height(newOptions);
      WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "WeatherOvalR");
   }

   /**
    * Cleans up data for the removed widgets, and once the last instance of this provider is gone
    * cancels the repeating refresh alarm.
    */
   @Override
   public final void onDeleted(Context context, int[] appWidgetIds) {
      WidgetCleanup.onDeleted(context, appWidgetIds);
      super.onDeleted(context, appWidgetIds);

      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      if (WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherOvalR.class).length == 0) {
         // The intent and request code 0 must match the ones used in onUpdate for cancel to find
         // the same alarm; the flags do not take part in that match.
         Intent intent = StringFormatter.createActionIntent(context, WeatherOvalR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
         int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         alarmManager.cancel(pendingIntent);
      }
   }

   /**
    * Handles the app's own broadcasts after the base class has dispatched the standard widget
    * actions.
    */
   @Override
   public final void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);

      int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");

      // A standard update carrying widget ids was already routed by super.onReceive to onUpdate,
      // so it is not handled twice; a null action is dropped here because the switch below cannot
      // take null.
      if ((AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && appWidgetIds != null && appWidgetIds.length > 0) || intent.getAction() == null) {
         return;
      }

      String action = intent.getAction();
      switch (action) {
         // Both location actions are treated alike and refresh only the widgets listed in the
         // intent's ids; no ids means nothing is refreshed.
         case "com.example.weatherwidget.LOCATION_UPDATED":
         case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
            int[] ids = intent.getIntArrayExtra("appWidgetIds");
            if (ids != null && ids.length > 0) {
               AppWidgetManager mgr = AppWidgetManager.getInstance(context);
               for (int appWidgetId : ids) {
                  updateWidget(context, mgr, appWidgetId, mgr.getAppWidgetOptions(appWidgetId));
               }
            }
            break;
         }
         // The periodic alarm carries no ids, so every current instance of this provider is
         // refreshed.
         case "com.renroza.liquidglass.widgets.WIDGET_UPDATE": {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIdsOuter = WidgetUtils.getWidgetIds(mgr, context, WeatherOvalR.class);
            for (int appWidgetId : appWidgetIdsOuter) {
               updateWidget(context, mgr, appWidgetId, mgr.getAppWidgetOptions(appWidgetId));
            }
            break;
         }
      }
   }

   /**
    * Starts the theme checker service if needed, renders each requested widget and (re)schedules
    * the refresh alarm.
    */
   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      ServiceHelper.startServiceIfNotStarted(context, WeatherOvalR.class, ThemeCheckerService.class);

      for (int appWidgetId : appWidgetIds) {
         updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
      }
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = StringFormatter.createActionIntent(context, WeatherOvalR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");

      // Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent for all instances, so
      // scheduling again replaces the earlier alarm instead of adding another.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(
              context,
              0,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );

      // 30 × 60 × 1000 = 1,800,000 ms between refreshes.
      final long HALF_HOUR_IN_MILLIS = 30 * 60 * 1000;
      // ELAPSED_REALTIME does not wake a sleeping device, so a refresh due during sleep fires on
      // the next wake; the first one comes half an hour after this call, and every onUpdate
      // restarts that countdown.
      alarmManager.setRepeating(
              AlarmManager.ELAPSED_REALTIME,
              SystemClock.elapsedRealtime() + HALF_HOUR_IN_MILLIS,
              HALF_HOUR_IN_MILLIS,
              pendingIntent
      );
   }
}
