/*
 * Renders a wide home-screen weather widget and keeps it refreshed. Each render starts from
 * buildWidgetViews. That method returns a locked layout when the "WeatherLongR" flag in the
 * default preferences is false. Otherwise it returns the weather layout over a blurred, optionally
 * darkened wallpaper. updateWidget first pushes a "loading" or "Tap to Configure" state, then
 * queues a weather request through WeatherProxy. applyWeatherData renders a parsed JSON response
 * and showErrorState renders a failure. onUpdate schedules a 30-minute inexact alarm whose
 * WIDGET_UPDATE broadcast comes back through onReceive. The static timeReceiver is shared by all
 * instances and is registered and cleared by the lifecycle callbacks.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ModifierUtils;
import unnamed.WeatherResponseHandler;
import unnamed.TimeTickReceiver;

public class WeatherLongR extends AppWidgetProvider
{
    /**
     * Maps a condition string to the short label drawn before the city name. A null context
     * returns "Sunny" before condition is read; otherwise condition must be non-null because it is
     * lowercased. Anything not listed also falls to "Sunny". Example: "Patchy light drizzle"
     * lowercases to "patchy light drizzle" and returns "Light Rain".
     */
    public static  String getWeatherLabel(Context context, String condition) {
        if (context == null) return "Sunny";
        // Locale.ROOT keeps lowercasing independent of the device language, so every case label
        // below must be written in lowercase ASCII to match.
        switch (condition.toLowerCase(Locale.ROOT)) {
            case "clear": return "Clear";
            case "sunny": return "Sunny";
            case "mist": return "Mist";
            case "partly cloudy": return "Partly Cloudy";
            case "cloudy": return "Cloudy";
            case "overcast": return "Cloudy";

            // Stacked labels fall through to one shared return, so both thunder-rain variants give
            // "Rain Thunder".
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder": return "Rain Thunder";

            case "torrential rain shower": return "Heavy Rain";
            case "light drizzle": return "Light Rain";
            case "patchy light drizzle": return "Light Rain";
            case "light rain": return "Light Rain";
            case "heavy rain": return "Heavy Rain";
            case "moderate rain": return "Moderate Rain";
            case "moderate rain at times": return "Moderate Rain";
            case "moderate or heavy rain shower": return "Moderate Rain";
            case "thundery outbreaks possible": return "Thunder";
            case "patchy light rain": return "Light Rain";
            case "heavy rain at times": return "Heavy Rain";
            case "light rain shower": return "Light Rain";
            case "patchy rain possible": return "Rain Possible";

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder": return "Snow Thunder";

            case "patchy light snow": return "Light Snow";
            case "blowing snow": return "Light Snow";
            case "patchy moderate snow": return "Snow";
            case "moderate snow": return "Snow";
            case "patchy heavy snow": return "Heavy Snow";
            case "heavy snow": return "Heavy Snow";
            case "light snow": return "Light Snow";
            case "light snow showers": return "Snow Showers";
            case "blizzard": return "Blizzard";
            case "moderate or heavy snow showers": return "Heavy Snow";
            case "patchy snow possible": return "Light Snow";

            // Both freezing-rain intensities share one label; the icon switch in applyWeatherData
            // groups these same strings under the freezing-rain icon.
            case "light freezing rain":
            case "moderate or heavy freezing rain": return "Freezing Rain";

            // "light sleet" alone gets its own label, while the three sleet variants below share
            // "Sleet".
            case "light sleet":  return "light Sleet";
            case "moderate or heavy sleet showers":
            case "moderate or heavy sleet":
            case "light sleet showers":  return "Sleet";

            case "patchy freezing drizzle possible":
            case "heavy freezing drizzle":
            case "freezing drizzle": return "Freezing Drizzle";

            case "patchy sleet possible": return "Sleet possible";
            case "moderate or heavy showers of ice pellets":
            case "light showers of ice pellets":
            case "ice pellets": return "Ice Pellets";

            case "fog":
            case "freezing fog":return "Fog";

            // An unrecognised condition is shown as "Sunny", the same result as a null context.
            default: return "Sunny";
        }
    }


    /**
     * Returns the base views that every render path then fills in. When the preference flag is
     * false, only the locked layout comes back, with a tap that opens LicenseGate's recovery
     * intent. Callers check the same flag right after this call and push these views unchanged.
     * Blur failures are caught and logged, so the widget still renders without a custom
     * background.
     */
    public static RemoteViews buildWidgetViews(int appWidgetId, Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WeatherLongR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_long_r);
        try {
            // A null bitmap leaves the layout's own background in place and skips both colour
            // steps.
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBmp != null) {
                BlurConfig blurCfg = BlurConfig.load(context);
                int darkColor = blurCfg.getDarkLightColor();
                // A dark/light colour of 0 means no overlay; any other value is painted over a
                // copy of the blur.
                if (darkColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // instead of on the bitmap the helper returned.
                    Bitmap canvasBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas canvas = new Canvas(canvasBmp);
                    Paint p = new Paint();
                    p.setColor(darkColor);
                    // SRC_ATOP paints only where the blur already has pixels and keeps their
                    // alpha, so transparent corners stay transparent while the colour's own alpha
                    // sets how strong the darkening is.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                    blurBmp = canvasBmp;
                }
                views.setImageViewBitmap(R.id.background_image, blurBmp);
                int tintColor = blurCfg.getTintColor();
                // A tint of 0 is skipped; any other value is applied as a colour filter on the
                // image view, on top of any overlay already baked into the bitmap.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
        } catch (Exception e) {
            WidgetHelper.logException(e, new StringBuilder("applyBlur failed: "), "WeatherLongR", e);
        }

        // These four calls undo the hint layout that updateAllWidgets pushes when no capture area
        // is saved, bringing back the time, icon and temperature.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
        views.setViewVisibility(R.id.time, View.VISIBLE);
        views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.temperature, View.VISIBLE);

        // The helper makes city_condition visible and returns the theme colour that the next four
        // calls apply.
        int themeColor = WidgetHelper.setVisibilityAndGetTintColor(context,views, R.id.city_condition,View.VISIBLE);

        // All four content views are images (text is drawn into bitmaps), so one colour filter
        // tints text and icon alike.
        views.setInt(R.id.time, "setColorFilter", themeColor);
        views.setInt(R.id.weather_icon, "setColorFilter", themeColor);
        views.setInt(R.id.temperature, "setColorFilter", themeColor);
        views.setInt(R.id.city_condition, "setColorFilter", themeColor);


        return views;
    }



    /**
     * Creates and registers the shared receiver at most once, because the null check blocks a
     * second registration. It is registered on the application context so it outlives the
     * short-lived provider call, and onDisabled unregisters it on that same context.
     * ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why it
     * cannot be declared in the manifest.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(16);
            IntentFilter filter = WidgetUtils.intentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From Android 13 the export flag is passed explicitly; RECEIVER_NOT_EXPORTED blocks
            // broadcasts from other apps while system time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Makes a tap anywhere on the widget open WidgetConfigureActivity in reconfigure mode for this
     * instance. The weather-app intent and the label "Open Weather App" travel with it as extras
     * for that activity to use. Every render path calls this, so the tap target is set again each
     * time the widget is pushed.
     */
    public static void setupTapIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, WeatherLongR.class);
        Intent singleTapIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        singleTapIntent.putExtra("reconfigure", true);
        singleTapIntent.putExtra("single_tap_action", weatherIntent);
        singleTapIntent.putExtra("action_label", "Open Weather App");
        // CLEAR_TOP brings an already-open configure screen to the front instead of stacking a
        // second one, and NEW_TASK lets it start outside an activity.
        singleTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so the
        // most recent weather intent is the one delivered.
        views.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId,
                        singleTapIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Process-wide receiver shared by every instance; null means not registered. It is set in
     * registerTimeReceiver and cleared in onDisabled. Because it is static it is lost when the
     * process dies, which is why onUpdate checks it again.
     */
    public static TimeTickReceiver timeReceiver;

    // Called when a user resizes a widget instance - also trigger updates so bitmaps/settings refresh.

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, then the widget is re-rendered with newOptions rather
        // than stored options, so sizes come from the dimensions just reported.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Width and height are read only for the debug log below.
        int minWidth = WidgetSize.width(newOptions);
        int minHeight = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "WeatherLongR");
    }

    // Cancel repeating alarm when last widget is removed and delegate cleanup to helper
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-instance cleanup runs before the alarm check, so the remaining-count query sees the
        // deleted ids already gone.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLongR.class);
        // Only when no instance of this provider remains is the shared refresh alarm cancelled;
        // removing one of several leaves it running for the others.
        if (remainingWidgets.length == 0) {
            // The intent is built exactly as in onUpdate: same class, same action and request code
            // 0. AlarmManager matches a PendingIntent by these, so this cancel finds the scheduled
            // alarm.
            Intent updateIntent = StringFormatter.actionIntent(context, WeatherLongR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    // Called when the first widget is added; register time receiver

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first instance added registers the time receiver; onUpdate also registers it as a
        // fallback.
        registerTimeReceiver(context);
    }

    // Called when the last widget is removed; unregister time receiver
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The null check allows onDisabled to run when nothing was registered. Clearing the field
        // lets a later onEnabled register a fresh receiver.
        if (timeReceiver != null) {
            context.getApplicationContext().unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    // Handles the periodic widget update and location update broadcasts

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts (update, delete, enable, disable,
        // options) to the callbacks above. This method only adds handling for the custom actions.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A standard update that carries widget ids was already sent to onUpdate by super, so it
        // is skipped here to avoid rendering twice; an update broadcast without ids falls through
        // to the switch and is ignored there.
        boolean isUpdate = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && appWidgetIds != null && appWidgetIds.length > 0;

        if (!isUpdate) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // The 30-minute alarm broadcast refreshes every instance of this provider,
                    // each with its current stored options.
                    case "com.renroza.liquidglass.widgets.WIDGET_UPDATE": {
                        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                        int[] ids = WidgetUtils.getWidgetIds(mgr, context, WeatherLongR.class);
                        for (int id : ids) {
                            Bundle opts = mgr.getAppWidgetOptions(id);
                            updateWidget(context, mgr, id, opts);
                        }
                        break;
                    }
                    // Both action names are accepted and take the same path.
                    case "com.example.weatherwidget.LOCATION_UPDATED":
                    case "com.renroza.liquidglass.widgets.LOCATION_UPDATED": {
                        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                        // Only the ids named in the broadcast are refreshed; a missing or empty id
                        // array does nothing.
                        if (ids != null && ids.length > 0) {
                            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

                            for (int id : ids) {
                                Bundle opts = mgr.getAppWidgetOptions(id);
                                updateWidget(context, mgr, id, opts);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme-checking service is started before any rendering, so theme changes are watched
        // while widgets exist.
        ServiceHelper.startServiceIfNotStarted(context, WeatherLongR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // The alarm is set on every onUpdate. AlarmManager replaces an alarm whose PendingIntent
        // matches, so this reschedules instead of adding a duplicate.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent appIntent = StringFormatter.actionIntent(context, WeatherLongR.class, "com.renroza.liquidglass.widgets.WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 1800000 ms is 30 × 60 × 1000, so the first refresh comes 30 minutes from now and repeats
        // about every 30 minutes. ELAPSED_REALTIME does not wake the device; a refresh due while
        // asleep is delivered once it wakes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1800000L,
                1800000L, pendingIntent);

        // Registers again when the static field is null, for example after the process was
        // restarted without a new onEnabled.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
    }

    /**
     * Refreshes every instance on its capture-based path. An instance with no usable saved capture
     * area gets the hint layout. Otherwise a WidgetHintTask is posted to a HandlerThread of its
     * own, named after the widget id.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLongR.class);

        if (allWidgetIds != null) {
            for (int appWidgetId : allWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();

                // Any negative corner or non-positive size counts as not captured. For example,
                // savedX = -1 with a valid size still takes this branch.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    // Content views are hidden and the hint text is shown. buildWidgetViews
                    // reverses these same visibilities on the next normal render.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.weather_long_r);
                    views.setViewVisibility(R.id.time, View.GONE);
                    views.setViewVisibility(R.id.weather_icon, View.GONE);
                    views.setViewVisibility(R.id.temperature, View.GONE);
                    views.setViewVisibility(R.id.city_condition, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    // The tap target is still set, so a tap opens the configure screen.
                    setupTapIntent(appContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                } else {
                    String threadName = StringFormatter.concat("WeatherLongRHintBlur-", appWidgetId);
                    // Each widget gets its own background thread, so the capture work runs off the
                    // calling thread. The thread object is handed to the task along with its data.
                    HandlerThread handlerThread = new HandlerThread(threadName);
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());

                    int widgetId = appWidgetId;

                    // The saved width and height are cast from float to int by truncation, so
                    // 120.7 becomes 120.
                    handler.post(new WidgetHintTask(
                            appContext,
                            savedX,
                            savedY,
                            (int) savedWidth,
                            (int) savedHeight,
                            widgetId,
                            handlerThread,
                            11
                    ));
                }
            }
        }
    }
    
    /**
     * Main render for one instance. It pushes an early state and then queues the weather request
     * whose callbacks are the two WeatherResponseHandler objects. The locked case pushes the base
     * views and stops. An unconfigured city with minimum mode off shows "Tap to Configure" and
     * stops. Otherwise the time, a "loading" temperature and a "Retry / city" line are pushed
     * before the network call, so something is shown while the request runs.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle options1) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);

        // Guard against license state mid-flight
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherLongR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        boolean minimumModeOn = prefs.getBoolean("WeatherLongR", false);

        // Retrieve data
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The city is stored per widget under "location" followed by the widget id. A widget with
        // nothing stored gets the default location, which the check below treats as unconfigured.
        String city = sharedPreferences.getString(StringFormatter.concat("location", appWidgetId), WeatherIntentHelp.getDefaultWeatherLocation(context));
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, city);

        // If no valid city selected - show placeholder
        if (!minimumModeOn && city.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            // Font size is 18% of the smaller of width and height. For example, 250 × 80 gives 80
            // × 0.18 = 14.4; with no options it falls back to 200 × 0.18 = 36.
            float fontSize = (options1 != null ? Math.min(WidgetSize.width(options1), WidgetSize.height(options1)) : 200) * 0.18f;
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", fontSize, 15, 8, false);
            views.setImageViewBitmap(R.id.temperature, bitmap);
            setupTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Always refresh Tap Intent
        setupTapIntent(context, views,appWidgetId);

        // Date & Time text with formatting
        boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
        String dateTimeText;
        // "HH:mm" gives 15:05 for 3:05 pm, while "hh:mm" gives 03:05 with no AM/PM marker.
        if (use24HourFormat) {
            // Show 24-hour format
            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateTimeText = WidgetUtils.formatNow(sdf24);
        } else {
            // Show 12-hour format
            SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
            dateTimeText = WidgetUtils.formatNow(sdf12);
        }

        if (options1 != null) {
            int minWidth = WidgetSize.width(options1);
            int minHeight = WidgetSize.height(options1);

            // Dynamically assign minimum height
            int updatedHeight = WidgetSize.height(options1,200);
            int maxLimit = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxLimit));
            // Worked example: updatedHeight 110 and maxLimit 72 give finalHeight 72, so the icon
            // is 72 × 0.61 = 43.92 dp with a 14.4 dp start margin. The temperature font is 16.56,
            // the time font 20.16 and the city font 12.24.
            float finalHeight = (updatedHeight > maxLimit) ? maxLimit : updatedHeight; // take whichever is smaller
            views.setViewLayoutHeight(R.id.widget_container, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Dynamically set weather icon size
            float iconSize = finalHeight * 0.61f;
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, finalHeight * 0.20f, TypedValue.COMPLEX_UNIT_DIP);

            // Create bitmap for Temperature

            float tempFont = finalHeight * 0.23f;
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "loading", tempFont, 64, 17, false);
            views.setImageViewBitmap(R.id.temperature, tempBitmap);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, finalHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_TOP, finalHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            // 0.825 of the height is larger than the icon's start margin plus its width (0.20 +
            // 0.61 = 0.81), so temperature and city text start just past the icon's right edge.
            // With finalHeight 72 that is 59.4 dp.
            float margin = finalHeight * 0.825f;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Bitmap for Date & Time
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, finalHeight * 0.265f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, finalHeight * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            float dateTimeFont = finalHeight * 0.28f;

            Bitmap dateTimeBitmap = TextBitmapCreator.createTextBitmap(context, dateTimeText, dateTimeFont, 64, 17, false);

            views.setImageViewBitmap(R.id.time, dateTimeBitmap);
            // Create Bitmap for City Display Name
            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, "Retry / " + WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, city), finalHeight * 0.17f, 67, 18, false);
            views.setImageViewBitmap(R.id.city_condition, cityBitmap);

        }

        // This early push is what makes the loading state visible. The response handlers later
        // replace it with a full render.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Build the request via proxy helper
        final String locationName = city;

        Uri.encode(locationName);
        // The URL is built from the stored city string, and the same string is passed to both
        // handlers below.
        String weatherUrl = WeatherProxy.weatherUrl(locationName, 3, false);

        // Both handlers get the context, widget id, location, manager and the options captured
        // now. A later render from them therefore uses the size current at request time.
        WeatherProxy.queue(context).add(
                WeatherProxy.objectRequest(
                        context,
                        0, // GET
                        weatherUrl,
                        null,
                        new WeatherResponseHandler(context, appWidgetId, locationName, appWidgetManager, options1,14),
                        new WeatherResponseHandler(context, appWidgetId, locationName, appWidgetManager, options1,15)
                )
        );
    }


    /**
     * Error rendering that mirrors updateWidget's layout block, with some differences. It does not
     * make a network call. The temperature shows "__" at 0.25 of the height, and the city line
     * begins with "Error". The icon's start margin is not set in this branch. The result is pushed
     * through WidgetUtils.updateAndDescribe, which also logs it.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options1, String city) {
        RemoteViews views = buildWidgetViews(appWidgetId, context);
        // Guard against license state mid-flight
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("WeatherLongR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200);
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, city);

            // Always refresh Tap Intent
        setupTapIntent(context, views,appWidgetId);

        // Date & Time text with formatting
        boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
        String dateTimeText;
        if (use24HourFormat) {
            // Show 24-hour format
            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateTimeText = WidgetUtils.formatNow(sdf24);
        } else {
            // Show 12-hour format
            SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
            dateTimeText = WidgetUtils.formatNow(sdf12);
        }

        // With null options only the base views, the tap intent and no text bitmaps are pushed.
        if (options1 != null) {
            int minWidth = WidgetSize.width(options1);
            int minHeight = WidgetSize.height(options1);

            // Dynamically assign minimum height
            int updatedHeight = WidgetSize.height(options1,200);
            int maxLimit = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxLimit));
            // Same cap as updateWidget: the smaller of the reported height and the preference
            // value.
            float finalHeight = (updatedHeight > maxLimit) ? maxLimit : updatedHeight; // take whichever is smaller
            views.setViewLayoutHeight(R.id.widget_container, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Dynamically set weather icon size
            float iconSize = finalHeight * 0.61f;
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Create bitmap for Temperature

            float tempFont = finalHeight * 0.25f;
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "__", tempFont, 64, 17, false);
            views.setImageViewBitmap(R.id.temperature, tempBitmap);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, finalHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_TOP, finalHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            // With finalHeight 72 the text start margin is 59.4 dp, matching the loading state in
            // updateWidget.
            float margin = finalHeight * 0.825f;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Bitmap for Date & Time
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, finalHeight * 0.265f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, finalHeight * 0.03f, TypedValue.COMPLEX_UNIT_DIP);
            float dateTimeFont = finalHeight * 0.28f;

            Bitmap dateTimeBitmap = TextBitmapCreator.createTextBitmap(context, dateTimeText, dateTimeFont, 64, 17, false);
            views.setImageViewBitmap(R.id.time, dateTimeBitmap);
            // Create Bitmap for City Display Name
            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, "Error" + WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, city), finalHeight * 0.17f, 67, 18, false);
            views.setImageViewBitmap(R.id.city_condition, cityBitmap);

        }

        // The push happens inside updateAndDescribe. Its returned text is then extended with "
        // updated with error state" and logged under the "WeatherLongR" tag.
        WidgetUtils.appendAndLog(WidgetUtils.updateAndDescribe(appWidgetManager, appWidgetId, views, "Widget ", appWidgetId), " updated with error state", "WeatherLongR");
    }

    /**
     * Renders a parsed weather response. It reads "location", "current" with its "condition", and
     * the "day" object of the first "forecastday" entry. Any missing key or wrong type throws
     * JSONException, which is caught and logged. In that case this method pushes nothing and the
     * widget keeps whatever was shown last. The locked case pushes the base views and returns
     * before any parsing.
     */
    public static void applyWeatherData(Context context,
                                        AppWidgetManager appWidgetManager,
                                        int appId,
                                        JSONObject response,
                                        Bundle options1) {
        try {
            RemoteViews views = buildWidgetViews(appId, context);
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("WeatherLongR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appId, views);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthCap = prefs.getInt("widget_max_width_for_scaling", 200);

            // These lookups run before anything is drawn, so a response without the forecast array
            // fails the whole render, not just the forecast part.
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject conditionObj = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast")
                    .getJSONArray("forecastday").getJSONObject(0);
            JSONObject dayObj = forecast.getJSONObject("day");

            // This overload takes the response's location object instead of the stored city
            // string.
            String displayCityName = WeatherIntentHelp.getWeatherLocationName(context, appId, location);

            // Temperature preference
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useFahrenheit = sharedPreferences.getBoolean("show_temp_fahrenheit", false);
            double tempC = current.getDouble("temp_c");
            // Math.round rounds halves toward positive infinity: 21.5 shows as 22, but -2.5 shows
            // as -2. For the Fahrenheit case, scaleAndOffset gets 9, 5 and 32 with the Celsius
            // value.
            int tempDisplay = useFahrenheit ? (int) Math.round(WidgetHelpers.scaleAndOffset(tempC, 9, 5, 32)) : (int) Math.round(tempC);

            // Condition & icon
            String conditionText = conditionObj.getString("text");
            // Only is_day == 1 picks the day icon; any other value, including 0, picks the night
            // icon.
            int isDay = current.getInt("is_day");
            int weatherIconRes;
            // Icon groups differ from the label groups in getWeatherLabel. For example, "light
            // sleet" and "patchy sleet possible" get the snow icon while their labels mention
            // sleet.
            switch (conditionText.toLowerCase()) {
                case "clear":
                case "sunny":
                    weatherIconRes = (isDay == 1) ? R.drawable.sunny1 : R.drawable.sunny_night;
                    break;
                case "partly cloudy":
                    weatherIconRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.partly_cloudy_night1;
                    break;
                case "mist":
                case "fog":
                case "freezing fog":
                    weatherIconRes = (isDay == 1) ? R.drawable.mist_only_day : R.drawable.mist_only_night;
                    break;
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    weatherIconRes = (isDay == 1) ? R.drawable.thunder_snow_day : R.drawable.thunder_snow_night;
                    break;
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                case "thundery outbreaks possible":
                    weatherIconRes = (isDay == 1) ? R.drawable.thunder_day : R.drawable.thunder_night;
                    break;
                case "blowing snow":
                case "patchy moderate snow":
                case "moderate snow":
                case "patchy light snow":
                case "light snow":
                case "patchy heavy snow":
                case "heavy snow":
                case "patchy snow possible":
                case "light sleet":
                case "patchy sleet possible":
                case "moderate or heavy sleet":
                    // Steady snow and non-shower sleet share one icon; shower, pellet and blizzard
                    // conditions use the snow-shower icon below.
                    weatherIconRes = (isDay == 1) ? R.drawable.snow_day : R.drawable.snow_night;
                    break;
                case "moderate or heavy snow showers":
                case "light snow showers":
                case "light sleet showers":
                case "moderate or heavy sleet showers":
                case "ice pellets":
                case "light showers of ice pellets":
                case "moderate or heavy showers of ice pellets":
                case "blizzard":
                    weatherIconRes = (isDay == 1) ? R.drawable.snow_shower_day : R.drawable.snow_shower_night;
                    break;
                case "moderate or heavy rain shower":
                case "patchy light rain":
                case "light rain":
                case "moderate rain at times":
                case "moderate rain":
                case "heavy rain at times":
                case "heavy rain":
                case "light rain shower":
                case "patchy rain possible":
                case "torrential rain shower":
                case "light drizzle":
                case "patchy light drizzle":
                    // Every rain intensity, from drizzle to torrential, shares the rain icon; only
                    // thunder and freezing variants get their own.
                    weatherIconRes = (isDay == 1) ? R.drawable.rain_day : R.drawable.rain_night;
                    break;
                case "moderate or heavy freezing rain":
                case "light freezing rain":
                case "freezing drizzle":
                case "heavy freezing drizzle":
                case "patchy freezing drizzle possible":
                    weatherIconRes = (isDay == 1) ? R.drawable.freezing_rain_day : R.drawable.freezing_rain_night;
                    break;
                case "cloudy":
                case "overcast":
                    weatherIconRes = (isDay == 1) ? R.drawable.cloudy_day : R.drawable.cloudy_night;
                    break;
                // Conditions not listed above get the partly cloudy icon by day and the clear
                // night icon by night.
                default:
                    weatherIconRes = (isDay == 1) ? R.drawable.partly_cloudy_day1 : R.drawable.sunny_night;
                    break;
            }
            // The icon is set outside the options check, so it is updated even when no sizing
            // options are available.
            views.setImageViewResource(R.id.weather_icon, weatherIconRes);

            // Daily values
            double maxTempC = dayObj.getDouble("maxtemp_c");
            double minTempC = dayObj.getDouble("mintemp_c");
            int maxTempDisplay = (int) Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(maxTempC, 9, 5, 32) : maxTempC);
            int minTempDisplay = (int) Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(minTempC, 9, 5, 32) : minTempC);

            double precip = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");
            double feelsLikeC = ModifierUtils.feelsLike(tempC, humidity, windSpeed);
            int feelsLikeDisplay = (int) Math.round(useFahrenheit ? WidgetHelpers.scaleAndOffset(feelsLikeC, 9, 5, 32) : feelsLikeC);

            // Time display
            String currentTime;
            boolean use24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            if (use24HourFormat) {
                currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            } else {
                currentTime = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());
            }

            // Same sizing as updateWidget, except for two values. The temperature font is 0.25 of
            // the height and the text start margin is 0.845. With finalHeight 72 these give 18 and
            // 60.84 dp.
            if (options1 != null) {
                int minWidth = WidgetSize.width(options1);
                int minHeight = WidgetSize.height(options1);

                // Dynamically assign minimum height
                int updatedHeight = WidgetSize.height(options1,200);
                int maxLimit = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxLimit));
                float finalHeight = (updatedHeight > maxLimit) ? maxLimit : updatedHeight; // take whichever is smaller
                views.setViewLayoutHeight(R.id.widget_container, finalHeight, TypedValue.COMPLEX_UNIT_DIP);

                // Dynamically set weather icon size
                float iconSize = finalHeight * 0.61f;
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, finalHeight * 0.20f, TypedValue.COMPLEX_UNIT_DIP);

                // Bitmap for Date & Time
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_END, finalHeight * 0.265f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_TOP, finalHeight * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

                // Formatting with the default locale can render the digits in the device's own
                // numeral system. For example, 22 becomes "22°".
                String tempText = String.format(Locale.getDefault(), "%d°", tempDisplay);

                // Temperature bitmap
                float tempFont = finalHeight * 0.25f;
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, tempText, tempFont, 64, 17, false);
                views.setImageViewBitmap(R.id.temperature, tempBitmap);


                float dateTimeFont = finalHeight * 0.28f;

                Bitmap dateTimeBitmap = TextBitmapCreator.createTextBitmap(context, currentTime, dateTimeFont, 64, 17, false);
                views.setImageViewBitmap(R.id.time, dateTimeBitmap);

                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, finalHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_TOP, finalHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
                float margin = finalHeight * 0.845f;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_condition, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);



                // City & condition bitmap
                String conditionCityText = getWeatherLabel(context, conditionText) + " / " + displayCityName;
                Bitmap conditionCityBitmap = TextBitmapCreator.createTextBitmap(context, conditionCityText, finalHeight * 0.17f, 67, 18, false);
                views.setImageViewBitmap(R.id.city_condition, conditionCityBitmap);



            }

            // The tap intent is set just before the push, so the full render keeps the same tap
            // behaviour as the loading state.
            setupTapIntent(context, views,appId);
            WidgetCaptureUpdates.update(appWidgetManager, appId, views);


        } catch (JSONException e) {
            // Only parse errors are caught here. Nothing is pushed, so the previous state stays on
            // screen.
            Log.e("WeatherLongR", "Error parsing weather data", e);
        }
    }

}
