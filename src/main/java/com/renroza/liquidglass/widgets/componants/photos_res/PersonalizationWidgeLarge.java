/*
 * Renders a home-screen widget that shows a user-chosen photo, a name, a line of text, the clock,
 * the date with weather, and up to four app shortcuts over a background bitmap from
 * WallpaperBlurHelper. onUpdate, onAppWidgetOptionsChanged and the TIME_TICK branch of onReceive
 * all lead into updateWidget. updateWidget reads per-widget settings keyed by widget id from the
 * "WidgetPrefsPD" preferences, builds a RemoteViews, pushes it, and then calls refreshWeather.
 * Weather is cached per widget id in "PersonalizationWeatherCache": refreshWeather throttles
 * requests with timestamp and location keys, saveWeatherData writes parsed results there, and
 * later renders read them back. A static TIME_TICK receiver is registered once in onUpdate and
 * dropped in onDisabled, while updateAllWidgets either posts a background hint task or shows a
 * placeholder for each widget.
 */
package com.renroza.liquidglass.widgets.componants.photos_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherCachePolicy;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WeatherRequest;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WeatherResponseListener;
import unnamed.PersonalizationSpec;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.WidgetHintUpdater7;

public class PersonalizationWidgeLarge extends AppWidgetProvider {
    /**
     * Single receiver registered on the application context and shared by every provider instance
     * in the process. Null means none is registered, which makes onUpdate register one and lets
     * onDisabled skip unregistering.
     */
    public static PersonalizationSpec timeTickReceiver;
    /**
     * View ids of the four shortcut slots in order. Slot i is paired with the i-th saved app key
     * in updateWidget, and the index also feeds that slot's PendingIntent request code.
     */
    public static final int[] app = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};

    /**
     * Puts the layout into placeholder state: photo, name, text, time, weather and all four
     * shortcut slots are hidden and only the hint text stays visible. updateWidget makes the six
     * content views visible again and hides the hint, but decides shortcut visibility slot by
     * slot.
     */
    public static void hideContent(RemoteViews views) {
        for(int id : new int[]{R.id.mar, R.id.widgetImage, R.id.name_text, R.id.text, R.id.time, R.id.weather}) {
            views.setViewVisibility(id, View.GONE);
        }

        for(int appId : app) {
            views.setViewVisibility(appId, View.GONE);
        }

        views.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action for editing. The PendingIntent opens WidgetConfigureActivity in
     * reconfigure mode for this widget id, with the intent for PersonalizationActvityLarge carried
     * as the "single_tap_action" extra and "Edit Photo" as its label. Both the hint text in the
     * placeholder path and update_widget_name in the full render use it.
     */
    public static PendingIntent buildEditPhotoIntent(int appWidgetId, Context context) {
        // The same flags as set on the outer intent below.
        Intent preview = WidgetHelper.createFlaggedIntent(context, PersonalizationActvityLarge.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The outer intent carries the same widget id as the inner one, so both activities act on
        // the same widget.
        Intent reconfigure = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        reconfigure.putExtra("reconfigure", true);
        reconfigure.putExtra("single_tap_action", preview);
        reconfigure.putExtra("action_label", "Edit Photo");
        reconfigure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, reconfigure, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Reads the saved key string "appsPD_<id>" and splits it through SocialAppCatalog. When the
     * split yields an empty list, the catalog's default keys are returned instead, so callers
     * never see an empty list from here.
     */
    public static List<String> loadAppKeys(int appWidgetId, Context context) {
        List<String> keys = SocialAppCatalog.splitKeys(context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE).getString("appsPD_" + appWidgetId, null));
        return keys.isEmpty() ? SocialAppCatalog.defaultKeys() : keys;
    }

    /**
     * The stored location, or the default location from WeatherIntentHelp when none is saved.
     * refreshWeather, retryWeather and updateWidget compare this value with the cached "wquery_"
     * entry, so a changed location makes the cached weather count as stale.
     */
    public static String loadWeatherLocation(int appWidgetId, Context context) {
        return context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString(StringFormatter.withId("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
    }

    /**
     * For a non-zero colour with alpha above 60, red and green are scaled by 0.4 and passed to
     * WidgetUtils.scaledArgb together with the raw blue, the same factor and the original alpha.
     * For example, red 200 becomes 80 and green 100 becomes 40. A zero colour, or an alpha of 60
     * or below, returns the colour unchanged. updateWidget passes the icon tint alpha percentage
     * as the alpha argument.
     */
    public static int darkenColor(int color, int alpha) {
        if (color != 0 && alpha > 60) {
            int alphaComponent = Color.alpha(color);
            float darkenFactor = 0.4F;
            int red = Math.round((float)Color.red(color) * darkenFactor);
            int green = Math.round((float)Color.green(color) * darkenFactor);
            return WidgetUtils.scaledArgb(Color.blue(color), darkenFactor, alphaComponent, red, green);
        } else {
            return color;
        }
    }

    /**
     * Decides whether to fetch weather. The cache counts as expired when the cached query differs
     * from the current location, when the clock is earlier than the cached time, or when the data
     * is over 30 minutes (1,800,000 ms) old. A missing timestamp reads as 0, so it always expires.
     * A retry is allowed when the last attempt was for another location, lies in the future, or is
     * over 5 minutes (300,000 ms) old. For example, data 40 minutes old with an attempt 2 minutes
     * ago for the same location sends nothing.
     */
    public static void refreshWeather(final int appWidgetId, final AppWidgetManager appWidgetManager, final Context context, Bundle options, boolean force) {
        final SharedPreferences cache = context.getSharedPreferences("PersonalizationWeatherCache", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long cachedAt = WidgetHelpers.getIndexedLong("wok_", appWidgetId, cache, 0L);
        final long lastAttempt = WidgetHelpers.getIndexedLong("wtry_", appWidgetId, cache, 0L);
        final String location = loadWeatherLocation(appWidgetId, context);
        boolean cacheExpired = !location.equals(cache.getString("wquery_" + appWidgetId, "")) || now < cachedAt || now - cachedAt > 1800000L;
        boolean retryAllowed = !location.equals(cache.getString("wtry_query_" + appWidgetId, "")) || now < lastAttempt || now - lastAttempt > 300000L;
        // force skips both checks; otherwise the cache must be expired and a retry must be
        // allowed.
        if (force || cacheExpired && retryAllowed) {
            // The attempt is recorded before the request is sent, so repeated renders within five
            // minutes don't queue duplicate requests while one is in flight or after it fails.
            cache.edit().putString("wtry_query_" + appWidgetId, location).putLong("wtry_" + appWidgetId, now).apply();
            // Uses the caller's options when given and otherwise the manager's current options for
            // this id, so the listeners always get a bundle.
            final Bundle safeOptions = options != null ? options : appWidgetManager.getAppWidgetOptions(appWidgetId);
            final String queryLocation = loadWeatherLocation(appWidgetId, context);
            final Context appContext = context.getApplicationContext();
            // Method 0 is a Volley GET. Separate WeatherResponseListener instances built from the
            // same arguments serve as the success and error listeners.
            JsonObjectRequest request = WeatherProxy.objectRequest(
                    context,
                    0,
                    WeatherProxy.weatherUrl(queryLocation, 1, false),
                    null,
                    new WeatherResponseListener(context, appWidgetId, queryLocation, appContext, safeOptions),
                    new WeatherResponseListener(context, appWidgetId, queryLocation, appContext, safeOptions)
            );
            // Queued on the queue obtained from the application context. This method returns at
            // once, and the result arrives later through the listeners.
            WeatherRequest.queue(appContext).add(request);
        }
    }

    /**
     * Shows "Tap to Retry" only when there is no usable cache. A usable cache needs a stored
     * "wcond_" entry, a stored query matching the current location, and a timestamp that
     * WeatherCachePolicy accepts. With a usable cache it does nothing. Otherwise it stores the
     * status and redraws; that redraw ends with a non-forced refreshWeather, so the five-minute
     * retry throttle still applies.
     */
    public static void retryWeather(Context context, int appWidgetId, Bundle options) {
        SharedPreferences cache = context.getSharedPreferences("PersonalizationWeatherCache", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long cachedAt = WidgetHelpers.getIndexedLong("wok_", appWidgetId, cache, 0L);
        String location = loadWeatherLocation(appWidgetId, context);
        boolean hasUsableCache = cache.contains("wcond_" + appWidgetId) && location.equals(cache.getString("wquery_" + appWidgetId, "")) && WeatherCachePolicy.usable(cachedAt, now);
        if (!hasUsableCache) {
            // updateWidget shows this "wstatus_" text in place of the weather whenever the cached
            // data is missing or not usable.
            cache.edit().putString("wstatus_" + appWidgetId, "Tap to Retry").apply();
            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, options);
        }

    }

    /**
     * Parses the "current" block of a weather response and caches a short condition label plus the
     * Celsius temperature for this widget. The label comes from matching the lowercased condition
     * text; for example, "Light rain shower" lowercases to "light rain shower" and maps to "Light
     * Rain". Any text not listed, "sunny" included, keeps the default "Sunny". A missing
     * "current", "condition", "text" or "temp_c" field throws JSONException before anything is
     * written.
     */
    public static void saveWeatherData(Context context, int appWidgetId, JSONObject weatherJson) throws JSONException {
        JSONObject current = weatherJson.getJSONObject("current");
        String condition = current.getJSONObject("condition").getString("text");
        current.getInt("is_day");
        String formattedCondition = "Sunny";
        if (context != null && condition != null) {
            // Locale.ROOT keeps the lowercasing independent of the device language, so the case
            // labels match on any locale.
            switch (condition.toLowerCase(Locale.ROOT)) {
                case "moderate or heavy snow with thunder":
                case "patchy light snow with thunder":
                    formattedCondition = "Snow Thunder";
                    break;
                case "heavy rain at times":
                case "heavy rain":
                case "torrential rain shower":
                    formattedCondition = "Heavy Rain";
                    break;
                case "moderate rain at times":
                case "moderate or heavy rain shower":
                case "moderate rain":
                    formattedCondition = "Moderate Rain";
                    break;
                case "blowing snow":
                case "patchy light snow":
                case "light snow":
                case "patchy snow possible":
                    formattedCondition = "Light Snow";
                    break;
                case "moderate or heavy freezing rain":
                case "light freezing rain":
                    formattedCondition = "Freezing Rain";
                    break;
                case "cloudy":
                    formattedCondition = "Cloudy";
                    break;
                case "moderate or heavy rain with thunder":
                case "patchy light rain with thunder":
                    formattedCondition = "Rain Thunder";
                    break;
                case "patchy rain possible":
                    formattedCondition = "Rain Possible";
                    break;
                case "patchy light rain":
                case "light rain":
                case "light rain shower":
                    formattedCondition = "Light Rain";
                    break;
                case "mist":
                    formattedCondition = "Mist";
                    break;
                case "clear":
                    formattedCondition = "Clear";
                    break;
                case "light snow showers":
                    formattedCondition = "Snow Showers";
                    break;
                case "partly cloudy":
                    formattedCondition = "Partly Cloudy";
                    break;
                case "thundery outbreaks possible":
                    formattedCondition = "Thunder";
                    break;
                case "patchy heavy snow":
                case "moderate or heavy snow showers":
                case "heavy snow":
                    formattedCondition = "Heavy Snow";
                    break;
                case "patchy moderate snow":
                case "moderate snow":
                    formattedCondition = "Snow";
                    break;
                default:
                    break;
            }
        }

        // Only Celsius is stored; updateWidget converts to Fahrenheit at display time.
        double tempCelsius = current.getDouble("temp_c");
        JSONObject meta = weatherJson.optJSONObject("_weathercon");
        // "generated_at" is read in seconds and converted to milliseconds. A missing block or
        // field gives 0, which refreshWeather always treats as expired because now minus 0 exceeds
        // 30 minutes.
        long weatherTimestamp = meta != null ? meta.optLong("generated_at", 0L) * 1000L : 0L;
        // A single editor writes the condition, the temperature, the "wstatus_" entry through
        // StringFormatter.editIndexed, the query location and the timestamp, and applies them
        // together. Storing the current location as "wquery_" is what lets updateWidget's location
        // match succeed on the next render.
        StringFormatter.editIndexed(context.getSharedPreferences("PersonalizationWeatherCache", Context.MODE_PRIVATE).edit().putString("wcond_" + appWidgetId, formattedCondition).putFloat(StringFormatter.withId("wtempc_", appWidgetId), (float)tempCelsius), "wstatus_", appWidgetId).putString(StringFormatter.withId("wquery_", appWidgetId), loadWeatherLocation(appWidgetId, context)).putLong("wok_" + appWidgetId, weatherTimestamp).apply();
    }

    /**
     * For each placed widget, reads the position and size saved by WidgetConfigureActivity.
     * Complete geometry posts a WidgetHintUpdater7 task; otherwise the widget gets the placeholder
     * layout with a tap-to-edit hint.
     */
    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, PersonalizationWidgeLarge.class);
        if (appWidgetIds != null) {
            for(int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthInDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightInDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Any negative coordinate or non-positive size means no saved geometry, so the
                // placeholder branch is taken.
                if (x >= 0 && y >= 0 && !(widthInDp <= 0.0F) && !(heightInDp <= 0.0F)) {
                    // Each widget gets its own thread named with its id. The thread object is
                    // passed into WidgetHintUpdater7 together with the truncated dp sizes and the
                    // widget id.
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.withId("PersonalizationWidgeLargeHintBlur-", appWidgetId));
                    handlerThread.start();
                    (new Handler(handlerThread.getLooper())).post(new WidgetHintUpdater7(appContext, x, y, (int)widthInDp, (int)heightInDp, appWidgetId, handlerThread, 24));
                } else {
                    // A fresh placeholder RemoteViews: hideContent leaves only the hint visible,
                    // and tapping the hint opens the edit flow.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.personalization_widge_large);
                    hideContent(views);
                    views.setOnClickPendingIntent(R.id.photo_name_hint_text, buildEditPhotoIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }

    }

    // Trims fully transparent rows from the top and bottom, scaled by the given factor.
    public static Bitmap cropTransparentEdges(Bitmap source, float transparentMargin) {
        // Returns the source untouched when it is null, when the factor is not strictly between 0
        // and 1, or when the bitmap has no width or is at most 2 rows tall. updateWidget passes
        // 1.0 when the content width is not reduced, so in that case nothing is cropped.
        if (source == null || transparentMargin >= 1.0F || transparentMargin <= 0.0F) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= 0 || height <= 2) {
            return source;
        }

        // Stays 0 for bitmaps without an alpha channel, since those cannot have transparent rows.
        int transparentRows = 0;
        if (source.hasAlpha()) {
            try {
                int[] row = new int[width];
                int top = 0;
                while (top < height) {
                    source.getPixels(row, 0, width, 0, top, width, 1);
                    boolean clear = true;
                    for (int pixel : row) {
                        // The top 8 bits of an ARGB int are the alpha, so any pixel with non-zero
                        // alpha marks the row as content.
                        if (pixel >>> 24 != 0) {
                            clear = false;
                            break;
                        }
                    }
                    if (!clear) {
                        break;
                    }
                    top++;
                }

                // When top reaches height the whole bitmap is transparent, and no crop is made.
                if (top < height) {
                    int bottom = 0;
                    // The bottom scan stops short of the rows already counted from the top, so the
                    // two runs never overlap. For example, with height 40 and top 5, at most 34
                    // rows are checked from the bottom.
                    while (bottom < height - top - 1) {
                        source.getPixels(row, 0, width, 0, height - 1 - bottom, width, 1);
                        boolean clear = true;
                        for (int pixel : row) {
                            if (pixel >>> 24 != 0) {
                                clear = false;
                                break;
                            }
                        }
                        if (!clear) {
                            break;
                        }
                        bottom++;
                    }
                    // The smaller run is used so the same amount can be cut from both ends; top 6
                    // and bottom 4 give 4.
                    transparentRows = Math.min(top, bottom);
                }
            } catch (Exception e) {
                transparentRows = 0;
            }
        }

        if (transparentRows > 0) {
            int crop = WidgetHelper.scaledRows(1.0F, transparentMargin, transparentRows);
            if (crop > 0) {
                // The same number of rows is removed from the top and the bottom, keeping the
                // content centred vertically, and at least one row must remain.
                int croppedHeight = height - crop * 2;
                if (croppedHeight >= 1) {
                    try {
                        Bitmap cropped = Bitmap.createBitmap(source, 0, crop, width, croppedHeight);
                        // The density is copied so the cropped bitmap scales the same way as the
                        // source when drawn.
                        cropped.setDensity(source.getDensity());
                        return cropped;
                    } catch (Exception e) {
                        return source;
                    }
                }
            }
        }
        return source;
    }

    /**
     * Builds and pushes the complete view for one widget, then asks for fresh weather. options
     * carries the current widget size; when it is null, sizing and all text bitmaps are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences defaultPrefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        // The activation flag is stored under this class's simple name. When it is false, the
        // widget shows the material_you_for_2 layout with a recovery tap action and returns
        // without touching weather.
        boolean isActivated = defaultPrefs.getBoolean("PersonalizationWidgeLarge", false);
        if (!isActivated) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.personalization_widge_large);
            // When no background bitmap is available, background_image keeps whatever the layout
            // defines.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkColor = blurConfig.getDarkLightColor();
                // Canvas needs a mutable bitmap, so the loaded bitmap is copied first. SRC_ATOP
                // paints the colour only where the bitmap already has pixels, which preserves its
                // transparent areas.
                if (darkColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.colorPaint(darkColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is a colour filter on the ImageView, applied on top of the overlay that
                // was painted into the pixels.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Undoes hideContent for the hint and the six content views; shortcut visibility is
            // set per slot further down.
            views.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
            views.setViewVisibility(R.id.mar, View.VISIBLE);
            views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            views.setViewVisibility(R.id.name_text, View.VISIBLE);
            views.setViewVisibility(R.id.text, View.VISIBLE);
            views.setViewVisibility(R.id.time, View.VISIBLE);
            views.setViewVisibility(R.id.weather, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.update_widget_name, buildEditPhotoIntent(appWidgetId, context));
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather, appWidgetId, PersonalizationWidgeLarge.class);
            BlurConfig blurConfig = BlurConfig.load(context);
            // This icon tint colours the fallback image, the text views and the shortcut
            // backgrounds, and a darkened form of it colours the shortcut icons.
            int iconTint = blurConfig.getIconTintColor();
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            // Without a saved image path, the rounded fallback drawable is shown instead of a
            // photo.
            String imagePath = WidgetUtils.getIndexedString("imagePD_", appWidgetId, prefs, null);
            int height;
            int width;
            if (imagePath != null) {
                Bitmap bitmap;
                BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                // The bounds-only pass reads the image size without allocating pixels, so the
                // sample size can be chosen before the real decode.
                imageOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, imageOptions);
                height = imageOptions.outHeight;
                width = imageOptions.outWidth;
                int sampleSize = 1;
                // The sample size doubles while half the height and half the width, divided by it,
                // both stay at or above 300. For a 4000×3000 image the halves are 2000 and 1500,
                // giving 2, 4 and then 8, so the decode yields about 500×375. A file that cannot
                // be read leaves sample 1, the second decode returns null, and the fallback
                // drawable is used.
                if (height > 300 || width > 300) {
                    for(int halfHeight = height / 2; halfHeight / sampleSize >= 300 && width / 2 / sampleSize >= 300; sampleSize *= 2) {
                    }
                }

                imageOptions.inSampleSize = sampleSize;
                imageOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath, imageOptions);
                if (bitmap != null) {
                    Bitmap finalBitmap = null;
                    // With "bwPD_" set, the photo is redrawn into a new ARGB bitmap through a
                    // zero-saturation colour matrix, producing grayscale.
                    boolean blackAndWhite = WidgetHelper.getIndexedBoolean("bwPD_", appWidgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), false);
                    Bitmap processedBitmap;
                    if (blackAndWhite) {
                        processedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas grayscaleCanvas = new Canvas(processedBitmap);
                        Paint grayscalePaint = new Paint();
                        ColorMatrix colorMatrix = WidgetHelper.createSaturationMatrix(0.0F);
                        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                        grayscalePaint.setColorFilter(colorFilter);
                        grayscaleCanvas.drawBitmap(bitmap, 0.0F, 0.0F, grayscalePaint);
                        bitmap = processedBitmap;
                    }

                    // The width variable is reused here to hold the "opacityPD_" percentage,
                    // clamped to 50–100. It is reused again later for the darkened tint and the
                    // widget width.
                    width = WidgetHelpers.getIndexedInt("opacityPD_", appWidgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), 100);
                    if (width < 50) {
                        width = 50;
                    }
                    if (width > 100) {
                        width = 100;
                    }
                    float opacityPercent = (float)width;
                    // The percentage is converted to 0–255; for example, 75 gives round(191.25) =
                    // 191.
                    int opacityAlpha = Math.round(opacityPercent * 255.0F / 100.0F);
                    int bitmapWidth = bitmap.getWidth();
                    height = bitmap.getHeight();
                    // Builds a rounded mask: a round rect with a 30 px corner radius is drawn at
                    // the opacity alpha, then the photo is drawn with SRC_IN at full alpha. The
                    // photo only appears inside the rect, and the mask's alpha sets its opacity.
                    processedBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(processedBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setAlpha(opacityAlpha);
                    RectF rect = new RectF(0.0F, 0.0F, (float)bitmapWidth, (float)height);
                    float cornerRadius = 30.0F;
                    maskCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAlpha(255);
                    maskCanvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                    finalBitmap = processedBitmap;
                    if (processedBitmap != null) {
                        BlurConfig colorConfig = BlurConfig.load(context);
                        // iconTintAlpha is clamped to 0–100 and used as the blend factor; 0 leaves
                        // the photo's colours untouched.
                        int alphaPercent = Math.max(0, Math.min(100, colorConfig.iconTintAlpha));
                        float blendFactor = (float)alphaPercent / 100.0F;
                        if (blendFactor <= 0.0F) {
                            finalBitmap = processedBitmap;
                        } else {
                            // The hue becomes a fully saturated colour. The tint matrix maps each
                            // pixel's luma (weights 0.299, 0.587, 0.114) onto that colour and
                            // keeps alpha unchanged. At hue 0 the colour is pure red, so the
                            // output red equals the luma and green and blue become 0.
                            float hue = BlurConfig.getEffectiveIconHue(context, colorConfig);
                            int hsvColor = android.graphics.Color.HSVToColor(new float[]{hue, 1.0F, 1.0F});
                            float r = (float)android.graphics.Color.red(hsvColor) / 255.0F;
                            float g = (float)android.graphics.Color.green(hsvColor) / 255.0F;
                            float b = (float)android.graphics.Color.blue(hsvColor) / 255.0F;
                            float[] identity = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
                            float[] tintMatrix = new float[]{r * 0.299F, r * 0.587F, r * 0.114F, 0.0F, 0.0F, g * 0.299F, g * 0.587F, g * 0.114F, 0.0F, 0.0F, b * 0.299F, b * 0.587F, b * 0.114F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
                            float[] blended = new float[20];

                            // Each matrix entry is interpolated between identity and tint. At
                            // blend 0.5 with r = 1, the first entry is 1×0.5 + 0.299×0.5 = 0.6495.
                            for(int i = 0; i < 20; ++i) {
                                blended[i] = identity[i] * (1.0F - blendFactor) + tintMatrix[i] * blendFactor;
                            }

                            Bitmap tintedBitmap = Bitmap.createBitmap(processedBitmap.getWidth(), processedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tintedBitmap);
                            Paint tintPaint = MiscUtils.createPaint(true);
                            ColorMatrixColorFilter tintFilter = new ColorMatrixColorFilter(new ColorMatrix(blended));
                            tintPaint.setColorFilter(tintFilter);
                            tintCanvas.drawBitmap(processedBitmap, 0.0F, 0.0F, tintPaint);
                            // The intermediate rounded bitmap is recycled once the tinted copy
                            // exists, so only the tinted bitmap is handed to the views.
                            if (tintedBitmap != processedBitmap) {
                                processedBitmap.recycle();
                            }

                            finalBitmap = tintedBitmap;
                        }
                    }

                    // Clears the colour filter so the photo keeps its own colours, unlike the
                    // fallback branches, which apply the icon tint.
                    views.setInt(R.id.widgetImage, "setColorFilter", 0);
                    views.setImageViewBitmap(R.id.widgetImage, finalBitmap);
                } else {
                    // The path is saved but the file could not be decoded, so the same fallback as
                    // having no path is shown.
                    views.setImageViewResource(R.id.widgetImage, R.drawable.rounded_bg_s);
                    if (iconTint != 0) {
                        views.setInt(R.id.widgetImage, "setColorFilter", iconTint);
                    }
                }
            } else {
                views.setImageViewResource(R.id.widgetImage, R.drawable.rounded_bg_s);
                if (iconTint != 0) {
                    views.setInt(R.id.widgetImage, "setColorFilter", iconTint);
                }
            }

            // name_text, text, time and weather hold bitmaps, so they are coloured through a
            // colour filter rather than a text colour.
            views.setInt(R.id.name_text, "setColorFilter", iconTint);
            views.setInt(R.id.text, "setColorFilter", iconTint);
            views.setInt(R.id.weather, "setColorFilter", iconTint);
            views.setInt(R.id.time, "setColorFilter", iconTint);
            // Shortcut icons get the darkened tint, which differs from the plain tint only when
            // the colour is non-zero and the alpha is above 60. Their background views get the
            // plain tint.
            width = darkenColor(iconTint, blurConfig.iconTintAlpha);
            views.setInt(R.id.app1, "setColorFilter", width);
            views.setInt(R.id.app2, "setColorFilter", width);
            views.setInt(R.id.app3, "setColorFilter", width);
            views.setInt(R.id.app4, "setColorFilter", width);
            views.setInt(R.id.app1_bg, "setColorFilter", iconTint);
            views.setInt(R.id.app2_bg, "setColorFilter", iconTint);
            views.setInt(R.id.app3_bg, "setColorFilter", iconTint);
            views.setInt(R.id.app4_bg, "setColorFilter", iconTint);
            List<String> keys = loadAppKeys(appWidgetId, context);

            SocialAppCatalog.SocialApp matchedApp;
            Intent launchIntent;
            int requestCode;
            // Slot i uses the i-th key. A slot beyond the key list, or whose key is not found in
            // the catalog, is hidden.
            for(int appIndex = 0; appIndex < 4; ++appIndex) {
                int viewId = app[appIndex];
                matchedApp = appIndex < keys.size() ? SocialAppCatalog.findByKey(keys.get(appIndex)) : null;
                if (matchedApp == null) {
                    views.setViewVisibility(viewId, View.GONE);
                } else {
                    views.setViewVisibility(viewId, View.VISIBLE);
                    views.setImageViewResource(viewId, matchedApp.iconRes);

                    try {
                        // A lookup failure is logged and treated the same as a missing launch
                        // intent.
                        launchIntent = context.getPackageManager().getLaunchIntentForPackage(matchedApp.packageName);
                    } catch (Exception e) {
                        Log.w("PersonalizationWidgeLargeTikdi", "Launch intent lookup failed for " + matchedApp.packageName + ": " + e.getMessage());
                        launchIntent = null;
                    }

                    if (launchIntent == null) {
                        launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + matchedApp.packageName));
                    }

                    // NEW_TASK is needed because the activity is started from outside an activity
                    // context.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Each widget and slot gets its own request code, so each slot's PendingIntent
                    // stays separate; widget 7, slot 2 gives 742.
                    requestCode = appWidgetId * 100 + 40 + appIndex;
                    views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }

            // A positive dp value from ResponsiveHeights fixes the container height. Otherwise -1
            // px sets it to MATCH_PARENT.
            int dimensionLimit = ResponsiveHeights.heightDp(context, appWidgetId, PersonalizationWidgeLarge.class.getName());
            if (dimensionLimit > 0) {
                views.setViewLayoutHeight(R.id.update_widget_name, (float)dimensionLimit, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.update_widget_name, -1.0F, TypedValue.COMPLEX_UNIT_PX);
            }

            if (options != null) {
                width = WidgetSize.width(options);
                int heightDp = WidgetSize.height(options);
                // The widget's dp width is capped at 178 when it is taller than 167 dp and at 164
                // otherwise; for example, 250×180 gives 178 and 250×150 gives 164. The responsive
                // height can cap it further.
                int boundedWidth = heightDp > 167 ? Math.min(width, 178) : Math.min(width, 164);
                int contentWidth = boundedWidth;
                if (dimensionLimit > 0) {
                    contentWidth = Math.min(boundedWidth, dimensionLimit);
                }

                // The ratio of the capped content width to the bounded width, used as the text
                // crop factor. With bounded 178 and a limit of 150 it is about 0.843; when no
                // limit applies it is 1.0, and cropTransparentEdges then leaves the bitmaps
                // uncropped.
                float baseContentWidth = boundedWidth > 0 ? Math.min(1.0F, (float)contentWidth / (float)boundedWidth) : 1.0F;
                // Every size and margin below is a fraction of this dp width. At 178 dp the
                // shortcut backgrounds are 28.48 dp square, with start margins of 8.9, 42.72,
                // 76.54 and 110.36 dp, spaced 0.19 of the width apart.
                float ratio = (float)contentWidth;
                views.setViewLayoutMargin(R.id.widgetImage, RemoteViews.MARGIN_END, 0.066F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                float bgSize = ratio * 0.16F;
                views.setViewLayoutHeight(R.id.app1_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app1_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app2_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app2_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app3_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app3_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app4_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app4_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_BOTTOM, 0.155F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_BOTTOM, 0.155F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_BOTTOM, 0.155F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_BOTTOM, 0.155F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_START, 0.05F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_START, 0.24F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_START, 0.43F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_START, 0.62F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.name_text, RemoteViews.MARGIN_TOP, 0.05F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.text, RemoteViews.MARGIN_TOP, 0.175F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                // requestCode is reused as the number of configured keys, capped at 4. The count
                // includes keys the catalog does not know, whose slots were hidden above. When it
                // is zero, the icon sizes keep their layout defaults.
                requestCode = Math.min(loadAppKeys(appWidgetId, context).size(), 4);
                if (requestCode > 0) {
                    // Icons take 0.2 of the width, for example 35.6 dp at 178 dp.
                    float appIconSize = ratio * 0.2F;

                    for(int layoutIndex = 0; layoutIndex < requestCode; ++layoutIndex) {
                        int appViewId = app[layoutIndex];
                        views.setViewLayoutHeight(appViewId, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(appViewId, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(appViewId, RemoteViews.MARGIN_BOTTOM, 0.133F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app1, RemoteViews.MARGIN_START, 0.033F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app2, RemoteViews.MARGIN_START, 0.225F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app3, RemoteViews.MARGIN_START, 0.413F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app4, RemoteViews.MARGIN_START, 0.6F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                    }
                }

                prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // A blank or missing name falls back to "Your Name". Names longer than 12
                // characters are cut to their first 12 characters plus "..".
                String name = WidgetUtils.getIndexedString("namePD_", appWidgetId, prefs, "Your Name");
                if (name == null || name.trim().isEmpty()) {
                    name = "Your Name";
                }

                Log.d("Taihaasd", name);
                if (name.length() > 12) {
                    name = name.substring(0, 12).concat("..");
                }

                // Name and time text size is 0.086 of the width, for example about 15.3 at 178 dp.
                float smallTextSize = ratio * 0.086F;
                Bitmap cropped = TextBitmapCreatorL.createTextBitmap(context, name, smallTextSize, 64, 17, false, 0.02F);
                views.setImageViewBitmap(R.id.name_text, cropTransparentEdges(cropped, baseContentWidth));
                // A blank text falls back to a prompt. Anything over 23 characters keeps its first
                // 23 characters plus "..".
                String title = WidgetHelper.getIndexedString(new StringBuilder("textPD_"), appWidgetId, prefs, "");
                if (title == null || title.trim().isEmpty()) {
                    title = "Write Your Text Here";
                }

                if (title.length() > 23) {
                    title = title.substring(0, 23).concat("..");
                }

                // The text line and the weather line use 0.062 of the width, about 11 at 178 dp.
                float tinyTextSize = ratio * 0.062F;
                Bitmap titleBitmap = TextBitmapCreatorL.createTextBitmap(context, title, tinyTextSize, 64, 18, false, 0.02F);
                views.setImageViewBitmap(R.id.text, cropTransparentEdges(titleBitmap, baseContentWidth));
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
                String dateString = dateFormat.format(calendar.getTime());
                boolean use24Hour = defaultPrefs.getBoolean("enable_24_hour_clock", false);
                // The 24-hour setting comes from the default preferences. The 12-hour form
                // includes the AM/PM marker, and the string is uppercased before rendering.
                String time = use24Hour ? (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(calendar.getTime()) : (new SimpleDateFormat("hh:mm a", Locale.getDefault())).format(calendar.getTime());
                time = time.toUpperCase();
                Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, time, smallTextSize, 64, 17, false);
                views.setImageViewBitmap(R.id.time, cropTransparentEdges(timeBitmap, baseContentWidth));
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, 0.07F * ratio, TypedValue.COMPLEX_UNIT_DIP);
                SharedPreferences weatherCache = context.getSharedPreferences("PersonalizationWeatherCache", Context.MODE_PRIVATE);
                String weatherText;
                // Real weather is shown only when a condition is cached for the current location
                // and WeatherCachePolicy accepts its timestamp. Otherwise the "wstatus_" text, or
                // "Loading..", takes its place.
                if (weatherCache.contains("wcond_" + appWidgetId) && loadWeatherLocation(appWidgetId, context).equals(weatherCache.getString("wquery_" + appWidgetId, ""))) {
                    long generatedAt = WidgetHelpers.getIndexedLong("wok_", appWidgetId, weatherCache, 0L);
                    boolean weatherUsable = WeatherCachePolicy.usable(generatedAt, System.currentTimeMillis());
                    if (!weatherUsable) {
                        weatherText = WidgetUtils.getIndexedString("wstatus_", appWidgetId, weatherCache, "Loading..");
                    } else {
                        String weatherCondition = WidgetUtils.getIndexedString("wcond_", appWidgetId, weatherCache, "Sunny");
                        float storedTemp = weatherCache.getFloat("wtempc_" + appWidgetId, 0.0F);
                        SharedPreferences weatherPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        boolean showFahrenheit = weatherPrefs.getBoolean("show_temp_fahrenheit", false);
                        // Math.round rounds halves up: a stored 21.5 shows as 22°C, or as 70.7 →
                        // 71°F when Fahrenheit is on.
                        int displayTemp = showFahrenheit ? Math.round(storedTemp * 9.0F / 5.0F + 32.0F) : Math.round(storedTemp);
                        String unitLabel = showFahrenheit ? "F" : "C";
                        weatherText = String.format(Locale.getDefault(), "%s %d°%s", weatherCondition, displayTemp, unitLabel);
                    }
                } else {
                    weatherText = WidgetUtils.getIndexedString("wstatus_", appWidgetId, weatherCache, "Loading..");
                }

                // The date is always prefixed, followed by " | ", so the date still appears while
                // weather is loading or failed.
                weatherText = dateString + " | " + weatherText;
                Bitmap weatherBitmap = TextBitmapCreatorL.createTextBitmap(context, weatherText, tinyTextSize, 64, 18, false, 0.02F);
                views.setImageViewBitmap(R.id.weather, cropTransparentEdges(weatherBitmap, baseContentWidth));
                views.setViewLayoutMargin(R.id.weather, RemoteViews.MARGIN_TOP, ratio * 0.17F, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The views are pushed first, then a non-forced weather refresh runs. This render
            // therefore shows whatever was cached at the time it was built.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            refreshWeather(appWidgetId, appWidgetManager, context, options, false);
        }
    }

    /**
     * A resize redraws at once with newOptions, which carry the new size, then hands the widget id
     * to WidgetConfigureActivity.scheduleResize.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is handled by WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered in this process; the next onUpdate registers it anew.
            }
            // Reset to null so the next onUpdate registers a fresh receiver.
            timeTickReceiver = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, including APPWIDGET_UPDATE to onUpdate.
        // The checks below only add handling for other actions.
        super.onReceive(context, intent);
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        // An update broadcast carrying ids is already fully handled by super; only other actions,
        // or an update without ids, fall through to the checks below.
        if (!"android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction()) || appWidgetIds == null || appWidgetIds.length <= 0) {
            if ("com.example.weatherwidget.LOCATION_UPDATED".equals(intent.getAction())) {
                AppWidgetManager weatherAppWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                if (appWidgetIds == null || appWidgetIds.length == 0) {
                    // Without ids in the broadcast, every widget of this provider is refreshed.
                    appWidgetIds = WidgetUtils.getWidgetIds(weatherAppWidgetManager, context, PersonalizationWidgeLarge.class);
                }

                if (appWidgetIds != null) {
                    for(int weatherWidgetId : appWidgetIds) {
                        // force is true so a location change fetches at once, skipping the
                        // five-minute retry throttle.
                        refreshWeather(weatherWidgetId, weatherAppWidgetManager, context, weatherAppWidgetManager.getAppWidgetOptions(weatherWidgetId), true);
                    }
                }

            } else if ("android.intent.action.TIME_TICK".equals(intent.getAction())) {
                AppWidgetManager updateAppWidgetManager = AppWidgetManager.getInstance(context);
                // A tick redraws every widget with its current options, which moves the clock text
                // forward.
                appWidgetIds = WidgetUtils.getWidgetIds(updateAppWidgetManager, context, PersonalizationWidgeLarge.class);

                for(int widgetId : appWidgetIds) {
                    updateWidget(context, updateAppWidgetManager, widgetId, updateAppWidgetManager.getAppWidgetOptions(widgetId));
                }
            }

        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The TIME_TICK receiver is registered at runtime on the application context because
        // TIME_TICK cannot be delivered to manifest-declared receivers. The null check ensures
        // only one receiver is registered per process.
        ServiceHelper.startServiceIfNotStarted(context, PersonalizationWidgeLarge.class, ThemeCheckerService.class);
        if (timeTickReceiver == null) {
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 0);
            context.getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        }

        // Each id is redrawn with its current options so sizing is applied from the first render.
        for(int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

    }
}
