/*
 * Builds the tap action for weather widgets. It reads a stored action type and target app, then
 * resolves a launchable Intent for that app through several fallback strategies or a list of known
 * weather packages. Whenever nothing resolves or an exception occurs, it falls back to the
 * widget's configuration screen, and setupWeatherIntent wraps the result in an immutable
 * PendingIntent keyed by widget id. It also derives a display city name for a widget from
 * per-widget preferences, app-wide defaults and a response name, discarding coordinate pairs and
 * current-location placeholders.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;

import java.util.List;

import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.WidgetUtils;

public class WeatherIntentHelp {
    /**
     * Default-preference key whose value is "config", "auto" or a package name.
     */
    private static final String PREF_SELECTED_WEATHER_APP = "selected_weather_app";
    /**
     * Default-preference key holding an int action type that is compared with the constants below.
     */
    private static final String PREF_WEATHER_ACTION_TYPE = "weather_action_type";
    private static final String PREF_DEFAULT_WEATHER_LOCATION = "default_weather_location";
    private static final String TAG = "WeatherIntentHelperR";

    // Action types
    private static final int ACTION_OPEN_APP = 0;
    /**
     * This is the default when no action type is stored, so without a saved choice a tap opens the
     * configuration screen.
     */
    private static final int ACTION_OPEN_CONFIG = 1;

    /**
     * On the normal path the returned intent carries NEW_TASK and CLEAR_TOP. If anything throws,
     * the plain config intent from getConfigIntent is returned instead.
     */
    public static Intent getWeatherIntent(Context context, int appWidgetId, Class<?> providerClass) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int actionType = prefs.getInt(PREF_WEATHER_ACTION_TYPE, ACTION_OPEN_CONFIG);

            Log.d(TAG, "Resolving weather intent - actionType: " + actionType);

            Intent intent;

            if (actionType == ACTION_OPEN_APP) {
                // If no app was ever chosen, "config" makes even the open-app action show the
                // configuration screen.
                String selectedPackageName = prefs.getString(PREF_SELECTED_WEATHER_APP, "config");
                Log.d(TAG, "Selected weather app: " + selectedPackageName);

                switch (selectedPackageName) {
                    case "config":
                        intent = getConfigIntent(context, appWidgetId, providerClass);
                        break;
                    case "auto":
                        // This may yield null; the check after the switch turns that into the
                        // config intent.
                        intent = getAutoDetectedWeatherIntent(context);
                        break;
                    default:
                        // Always try to get the app intent first
                        if (isPackageInstalled(context, selectedPackageName)) {
                            intent = getWeatherAppIntent(context, selectedPackageName);
                            // If app intent fails, fallback to auto-detected
                            if (intent == null) {
                                intent = getAutoDetectedWeatherIntent(context);
                            }
                        } else {
                            intent = getAutoDetectedWeatherIntent(context);
                        }
                        break;
                }
            } else {
                // Any action type other than ACTION_OPEN_APP, including unknown stored values,
                // opens configuration.
                intent = getConfigIntent(context, appWidgetId, providerClass);
            }

            // Fall back to the config screen when nothing usable was found
            if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
                intent = getConfigIntent(context, appWidgetId, providerClass);
            }

            // These flags are added after the fallback, so the config intent also starts in a new
            // task and clears activities above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        } catch (Exception e) {
            Log.e(TAG, "Error resolving weather intent", e);
            return getConfigIntent(context, appWidgetId, providerClass);
        }
    }
    /**
     * Adds the provider's fully qualified class name as the "provider_class" extra. providerClass
     * must be non-null, or getName throws, and the catch blocks of the callers also end up here.
     */
    private static Intent getConfigIntent(Context context, int appWidgetId, Class<?> providerClass) {
        Intent intent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WeatherConfigActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("provider_class", providerClass.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Probes the packages in array order and returns the first whose strategies produce a
     * resolvable intent, so earlier entries win when several are installed. Returns null when none
     * do, which the caller replaces with the config screen.
     */
    private static Intent getAutoDetectedWeatherIntent(Context context) {
        String[] weatherPackageNames = {
                "com.google.android.apps.weather",
                "com.weather.Weather",
                "com.accuweather.android",
                "com.weather.forecast",
                "com.sec.android.app.weather",      // Samsung Weather
                "com.sec.android.daemonapp.ap.weather", // Samsung Weather
                "com.sec.android.daemonapp",        // Samsung Daemon App

                // OEM Specific
                "com.miui.weather2",
                "com.oneplus.weather",
                "com.oppo.weather",
                "com.vivo.weather",
                "com.realme.weather",
                "com.htc.weather",
                "com.lge.weather",
                "com.sony.weather"
        };

        for (String packageName : weatherPackageNames) {
            if (isPackageInstalled(context, packageName)) {
                Intent intent = getWeatherAppIntent(context, packageName);
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    MiscUtils.log("Auto-detected weather app: ", packageName, TAG);
                    return intent;
                }
            }
        }

        Log.d(TAG, "No weather apps found in auto-detect");
        return null;  // Return null if no apps found
    }

    /**
     * Tries four ways in turn and returns the first intent that resolves to an activity, always
     * with NEW_TASK added; returns null when all four fail. Strategies 2 to 4 catch their own
     * exceptions, so one failing moves on to the next.
     */
    private static Intent getWeatherAppIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Log.d(TAG, "Getting intent for: " + packageName);

        // STRATEGY 1: Try launch intent
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null && launchIntent.resolveActivity(pm) != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "✅ Strategy 1 SUCCESS: Launch intent for " + packageName);
            return launchIntent;
        }
        MiscUtils.log("❌ Strategy 1 FAILED: No launch intent for ", packageName, TAG);

        // STRATEGY 2: Query for MAIN/LAUNCHER activities
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);

            List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
            if (!activities.isEmpty()) {
                // When several launcher activities match, the first entry of the query result is
                // used.
                ResolveInfo resolveInfo = activities.get(0);
                ComponentName componentName = new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name
                );

                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (intent.resolveActivity(pm) != null) {
                    Log.d(TAG, "✅ Strategy 2 SUCCESS: Found activity " + resolveInfo.activityInfo.name);
                    return intent;
                }
            }
            Log.d(TAG, "❌ Strategy 2 FAILED: No MAIN/LAUNCHER activities");
        } catch (Exception e) {
            Log.e(TAG, "Strategy 2 error", e);
        }

        // STRATEGY 3: Get package activities
        try {
            // Throws NameNotFoundException if the package is gone, which the catch below logs
            // before moving on to strategy 4.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    // Names are lower-cased so the keyword test ignores case. The first declared
                    // activity whose name contains main, weather, launcher or home and that
                    // resolves wins.
                    String className = activityInfo.name.toLowerCase();

                    if (className.contains("main") ||
                            className.contains("weather") ||
                            className.contains("launcher") ||
                            className.contains("home")) {

                        ComponentName componentName = new ComponentName(packageName, activityInfo.name);
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (intent.resolveActivity(pm) != null) {
                            Log.d(TAG, "✅ Strategy 3 SUCCESS: Found activity " + activityInfo.name);
                            return intent;
                        }
                    }
                }

                // Last resort: first activity
                ActivityInfo firstActivity = packageInfo.activities[0];
                // Reached only when no keyword match resolved: the first declared activity is
                // tried regardless of its name.
                ComponentName componentName = new ComponentName(packageName, firstActivity.name);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (intent.resolveActivity(pm) != null) {
                    Log.d(TAG, "✅ Strategy 3 SUCCESS: Using first activity " + firstActivity.name);
                    return intent;
                }
            }
            Log.d(TAG, "❌ Strategy 3 FAILED: No activities found");
        } catch (Exception e) {
            Log.e(TAG, "Strategy 3 error", e);
        }

        // STRATEGY 4: Known activity mappings (including Samsung)
        String activityClass = getKnownWeatherActivityClass(packageName);
        // Only packages listed in getKnownWeatherActivityClass get this last try; any other
        // package goes straight to null.
        if (activityClass != null) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, activityClass));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (intent.resolveActivity(pm) != null) {
                    Log.d(TAG, "✅ Strategy 4 SUCCESS: Known activity " + activityClass);
                    return intent;
                }
                Log.d(TAG, "❌ Strategy 4 FAILED: Known activity not resolved");
            } catch (Exception e) {
                Log.e(TAG, "Strategy 4 error", e);
            }
        }

        Log.e(TAG, "❌ ALL STRATEGIES FAILED for: " + packageName);
        return null;
    }

    /**
     * Maps a package name to one fixed activity class name. Both daemonapp package names map to
     * the same class, and any unlisted package gives null.
     */
    private static String getKnownWeatherActivityClass(String packageName) {
        switch (packageName) {
            case "com.miui.weather2":
                return "com.miui.weather2.ActivityWeatherMain";

            case "com.oneplus.weather":
                return "com.oneplus.weather.WeatherActivity";
            case "com.oppo.weather":
                return "com.oppo.weather.WeatherActivity";
            case "com.vivo.weather":
                return "com.vivo.weather.WeatherActivity";
            case "com.realme.weather":
                return "com.realme.weather.WeatherActivity";
            case "com.htc.weather":
                return "com.htc.Weather.WeatherActivity";
            case "com.lge.weather":
                return "com.lge.weather.WeatherActivity";
            case "com.sony.weather":
                return "com.sony.weather.WeatherActivity";
            case "com.sec.android.daemonapp":
            case "com.sec.android.daemonapp.ap.weather":
                return "com.sec.android.daemonapp.ap.weather.WeatherAppActivity";  // Samsung Weather

            case "com.sec.android.app.weather":
                return "com.sec.android.app.weather.WeatherMainActivity";  // Samsung Weather main

            default:
            {
                return null;
            }
        }
    }

    /**
     * Tests presence by asking for the package info. Only NameNotFoundException counts as absent;
     * other exceptions propagate to the caller's catch.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Using appWidgetId as the request code keeps a separate PendingIntent per widget.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one for that id, and FLAG_IMMUTABLE
     * stops senders from filling in the intent.
     */
    public static void setupWeatherIntent(Context context, RemoteViews views,
                                          int viewId, int appWidgetId, Class<?> providerClass) {
        try {
            Intent intent = getWeatherIntent(context, appWidgetId, providerClass);
            views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.d(TAG, "Weather intent setup complete for widget: " + appWidgetId);
        } catch (Exception e) {
            // If building or attaching fails, the click is bound to the config screen with the
            // same request code and flags.
            Log.e(TAG, "Error setting up weather intent", e);
            Intent configIntent = getConfigIntent(context, appWidgetId, providerClass);
            views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId,
                    configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * Uses the same key and "New York" default that getWeatherLocationName falls back to.
     */
    public static String getDefaultWeatherLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String location = prefs.getString(PREF_DEFAULT_WEATHER_LOCATION, "New York");
        MiscUtils.log("Default weather location: ", location, TAG);
        return location;
    }

    /**
     * The response's "name" field, or null if the response or the key is missing, serves only as
     * the last-resort source.
     */
    public static String getWeatherLocationName(Context context, int appWidgetId, JSONObject response) {
        return getWeatherLocationName(context, appWidgetId,
                response != null ? response.optString("name", null) : null);
    }

    /**
     * Label priority is the stored label, then the stored location, then fallbackLocation, then
     * "Unknown", and each candidate is filtered by cityLabel. The per-widget pair is used when the
     * widget has a non-blank location; otherwise both values come from the app-wide defaults.
     */
    public static String getWeatherLocationName(Context context, int appWidgetId, String fallbackLocation) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = WidgetUtils.getIndexedString("location", appWidgetId, widgetPrefs, null);
        String storedLabel;
        if (location == null || location.trim().isEmpty()) {
            SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
            location = defaults.getString(PREF_DEFAULT_WEATHER_LOCATION, "New York");
            storedLabel = defaults.getString("default_weather_location_label", null);
        } else {
            storedLabel = WidgetUtils.getIndexedString("location_label", appWidgetId, widgetPrefs, null);
        }
        String label = cityLabel(context, storedLabel);
        if (label == null) label = cityLabel(context, location);
        if (label != null) return label;
        label = cityLabel(context, fallbackLocation);
        return label == null ? "Unknown" : label;
    }

    /**
     * Returns the trimmed text before the first comma, so "Paris, FR" gives "Paris". Blanks, the
     * literal "null", the localized current-location string, bare pairs such as "40.7, -74.0", and
     * text starting with a comma all give null, so the caller tries its next source.
     */
    private static String cityLabel(Context context, String value) {
        if (value == null) return null;
        String label = value.trim();
        if (label.isEmpty() || "null".equalsIgnoreCase(label)
                || label.equalsIgnoreCase(context.getString(R.string.weather_current_location))
                || label.matches("[+-]?\\d+(?:\\.\\d+)?\\s*,\\s*[+-]?\\d+(?:\\.\\d+)?"))
            return null;
        label = label.split(",", 2)[0].trim();
        return label.isEmpty() ? null : label;
    }
}
