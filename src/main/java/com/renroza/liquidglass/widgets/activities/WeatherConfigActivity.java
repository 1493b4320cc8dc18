/*
 * Configuration screen for one home-screen widget instance that records which widget layout the
 * instance uses and which location it should show weather for. onCreate reads the widget id from
 * the launching intent and works out a numeric widget type. It takes that type from the simple
 * name in a "provider_class" extra, or else by asking which provider class owns the id, or else
 * from a value stored earlier. It writes the type to the "WeatherWidgetPrefs" preferences and sets
 * a cancelled result. It then hands the views to a WeatherLocationInput, pre-filled with the saved
 * location, and attaches the click listeners. requestCoordinates serves device-location lookups
 * tagged with a request id, and onDestroy releases the input helper and the worker thread.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.weather.AirQualityWidget;
import com.renroza.liquidglass.widgets.componants.weather.HumidityWidget;
import com.renroza.liquidglass.widgets.componants.weather.SimpleWeatherShape;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather.ThreeDayWeatherWidget;
import com.renroza.liquidglass.widgets.componants.weather.UVWidget;
import com.renroza.liquidglass.widgets.componants.weather.VisibilityWidget;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.AirQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.HumidityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2R;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SimpleWeatherShapeR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.ThreeDayWeatherWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.UVWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.VisibilityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL3;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL4;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLargeR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLong;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOval2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherSimpleProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WindSpeedProviderR;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.PermissionChecker;
import unnamed.PermissionRequestContract;
import unnamed.PreferenceHelper;
import unnamed.ViewPropertyStore;
import unnamed.WeatherClickListener;
import unnamed.WeatherConfigListener;
import unnamed.WeatherLocationCallback;
import unnamed.WeatherWidgetProvider3;
import unnamed.Weather3DayForecastWidget;
import unnamed.WidgetBackCallback;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WindowInsetsListener;

public class WeatherConfigActivity extends BaseActivity {

    /**
     * Created near the end of onCreate and shared by requestCoordinates, which uses it both to
     * drop stale request ids and to report failures. It stays null when onCreate finishes early
     * for an invalid widget id, which is why onDestroy checks it before closing it.
     */
    public WeatherLocationInput locationInput;
    /**
     * A single worker thread, so any tasks handed to it run one at a time in submission order.
     * onDestroy calls shutdownNow on it, after which new submissions are rejected by the executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Along with the view fields below it, assigned in onCreate only after setContentView, and
     * null before that.
     */
    public EditText locationEditText;
    public ListView suggestionsListView;
    public Button saveButton;
    public ImageButton locationButton;
    public ProgressBar progressBar;
    public android.view.View suggestionsCard;
    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed. registerForActivityResult must be called before the activity reaches the
     * STARTED state, and this placement meets that. Results go to the WeatherConfigListener built
     * around this activity.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new PermissionRequestContract(2),
            new WeatherConfigListener(this)
    );
    /**
     * Obtained in onCreate from LocationServices. requestCoordinates reads the last known position
     * through it.
     */
    public FusedLocationProviderClient locationClient;
    public long lastRequestId = -1L;
    public static final int NO_VALUE = 0;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id extra, and onCreate then
     * finishes the activity before touching any view.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Default used for a plain WeatherWidgetProvider, for an unrecognised provider class name, and
     * as the fallback when reading stored preferences. The final value is saved under
     * "widget_type" plus the widget id.
     */
    public int widgetType = 1;

    public WeatherConfigActivity() {
        new ArrayList<>();
    }

    /**
     * Builds the screen and settles appWidgetId and widgetType before any view is bound. The type
     * comes from the first source available: the "provider_class" extra, then probing the
     * providers for the id, then the stored preference. With an invalid id the activity finishes
     * at once. Otherwise the type is persisted, a cancelled result is set, and the location input
     * is wired to the views and the saved location.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge mode is switched on before setContentView, so the inflated layout is
        // already laid out under the system bars. The insets listener applied just below then pads
        // the root view back out of them.
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_weather_config);
        
        View mainView = findViewById(R.id.main);
        WindowInsetsListener insetsListener = new WindowInsetsListener(15);
        WeakHashMap viewMap = ViewPropertyStore.viewMap;
        // Inset handling is attached to the root view with id main, so content is kept clear of
        // the status and navigation bars.
        InsetsHelper.applyInsets(mainView, insetsListener);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras both the id and the type keep their defaults, and the invalid-id check
        // further down ends the activity.
        if (extras != null) {
            // Hosts pass the widget being configured in EXTRA_APPWIDGET_ID. A missing value falls
            // back to INVALID_APPWIDGET_ID, so it is caught by the same check as absent extras.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            
            // When this extra is present it names the provider directly, which skips the provider
            // probing in the else branch.
            String widgetProviderClass = intent.getStringExtra("provider_class");
            if (widgetProviderClass != null) {

                // Keeps only the text after the last dot, turning a qualified name into its simple
                // name. For example, "a.b.weather_res.UVWidgetR" becomes "UVWidgetR", which the
                // switch maps to 34. A name with no dot gives lastIndexOf of -1, so the substring
                // starts at 0 and the whole string is used.
                String className = widgetProviderClass.substring(widgetProviderClass.lastIndexOf('.') + 1);
                Log.d("WeatherConfigActivity", "Provider class name: " + className);
                

                // Each simple class name is matched exactly, case included, to a fixed numeric
                // code. A layout and its R counterpart get different codes, for example UVWidgetR
                // gives 34 and UVWidget gives 35. The codes are the same ones the probing branch
                // assigns, because both branches write the same preference key. In that branch,
                // however, WeatherWidgetProvider3 gets 30 and Weather3DayForecastWidget gets 31,
                // the codes this switch gives to "LocationAndWeatherWidget" and
                // "LocationAndWeatherWidgetR". Any new widget class needs an entry in both places.
                switch (className) {
                    case "SunTimesProviderR": widgetType = 15; break;
                    case "Sunrise": widgetType = 14;break;
                    case "VisibilityWidgetR": widgetType = 13;break;
                    case "VisibilityWidget": widgetType = 12;break;
                    case "WeatherOvalR": widgetType = 27;break;
                    case "MoonPhaseWithName": widgetType = 11; break;
                    case "MoonPhaseIconWidget": widgetType = 10; break;
                    case "HumidityWidget": widgetType = 9; break;
                    case "SimpleWeatherShape": widgetType = 8; break;
                    case "SimpleWeatherShapeR": widgetType = 28; break;
                    case "SunTimesProvider": widgetType = 6; break;
                    case "SunTimesProvider2": widgetType = 24; break;
                    case "MoonTimesProvider": widgetType = 48; break;
                    case "MoonTimesProviderR": widgetType = 47; break;
                    case "WindSpeedProvider": widgetType = 5; break;
                    case "WindSpeedProviderR": widgetType = 22; break;
                    case "WeatherSimpleProvider": widgetType = 3; break;
                    case "WeatherLong": widgetType = 29; break;
                    case "ThreeDayWeatherWidget": widgetType = 46; break;
                    case "ThreeDayWeatherWidgetR": widgetType = 45; break;

                    case "LocationAndWeatherWidget2R": widgetType = 50; break;
                    case "LocationAndWeatherWidget2": widgetType = 51; break;
                    case "SunTimesProvider2R": widgetType = 25; break;

                    case "HumidityWidgetR": widgetType = 21; break;
                    case "WeatherSimpleProviderR": widgetType = 17; break;
                    case "UVWidgetR": widgetType = 34; break;
                    case "UVWidget": widgetType = 35; break;
                    case "AirQualityWidgetR": widgetType = 36; break;
                    case "AirQualityWidget": widgetType = 37; break;
                    case "AllinfoWidget": widgetType = 38; break;
                    case "AllinfoWidgetR": widgetType = 53; break;

                    case "WeatherWidgetProviderR": widgetType = 16; break;
                    case "WeatherWidgetProvider2R": widgetType = 54; break;
                    case "WeatherWidgetProvider2": widgetType = 55; break;
                    case "WeatherOval2R": widgetType = 49; break;

                    case "WeatherLongR": widgetType = 39; break;
                    case "SunriseOvalR": widgetType = 40; break;
                    case "SunsetOvalR": widgetType = 41; break;
                    case "MoonriseOvalR": widgetType = 42; break;
                    case "MoonsetOvalR": widgetType = 43; break;
                    case "WeatherBigL3": widgetType = 44; break;
                    case "WeatherBigL4": widgetType = 52; break;
                    case "WeatherLargeR": widgetType = 23; break;
                    case "LocationAndWeatherWidgetR": widgetType = 31; break;
                    case "LocationAndWeatherWidget":widgetType = 30;break;
                    // An unlisted name is logged as a warning and treated as the standard type 1
                    // rather than ending the activity.
                    default:
                        Log.w("WeatherConfigActivity", "Unknown widget class: " + className + ", using standard widget type");
                        widgetType = 1;
                        break;
                }
                
                Log.d("WeatherConfigActivity", "Detected widget type: " + widgetType + " for class: " + className);
            } else {

                // No provider class given: find the provider that owns this widget id
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

                // Each probe asks WidgetHelper for the ids bound to one provider class and scans
                // them for appWidgetId. The first class in this order whose list contains the id
                // sets widgetType and the flag. Every later probe is guarded by the flag, so it is
                // skipped, and the order of the probes decides the result if an id ever appears
                // under two classes.
                int[] weatherWidgetIds = WidgetHelper.getAppWidgetIds(this, WeatherWidgetProvider.class, appWidgetManager);
                // Set by whichever probe finds the id. If it is still false after the final probe,
                // the stored preference is used instead.
                boolean isWeatherWidget = false;
                for (int id : weatherWidgetIds) {
                    if (id == appWidgetId) {
                        // A plain WeatherWidgetProvider match keeps the default code 1, the same
                        // value used for unknown classes.
                        widgetType = 1;
                        isWeatherWidget = true;
                        break;
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherWidgetRIds = WidgetHelper.getAppWidgetIds(this, WeatherWidgetProviderR.class, appWidgetManager);
                    for (int id : weatherWidgetRIds) {
                        if (id == appWidgetId) {
                            widgetType = 16;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherWidget2RIds = WidgetHelper.getAppWidgetIds(this, WeatherWidgetProvider2R.class, appWidgetManager);
                    for (int id : weatherWidget2RIds) {
                        if (id == appWidgetId) {
                            widgetType = 54;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherWidget2Ids = WidgetHelper.getAppWidgetIds(this, WeatherWidgetProvider2.class, appWidgetManager);
                    for (int id : weatherWidget2Ids) {
                        if (id == appWidgetId) {
                            widgetType = 55;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] simpleWeatherIds = WidgetHelper.getAppWidgetIds(this, WeatherSimpleProvider.class, appWidgetManager);
                    for (int id : simpleWeatherIds) {
                        if (id == appWidgetId) {
                            widgetType = 3;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherSimpleProviderRIds = WidgetHelper.getAppWidgetIds(this, WeatherSimpleProviderR.class, appWidgetManager);
                    for (int id : weatherSimpleProviderRIds) {
                        if (id == appWidgetId) {
                            widgetType = 17;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    // A WeatherWidgetProvider3 id gets code 30, the value the switch above gives
                    // to "LocationAndWeatherWidget".
                    int[] wp3Ids = WidgetHelper.getAppWidgetIds(this, WeatherWidgetProvider3.class, appWidgetManager);
                    for (int id : wp3Ids) {
                        if (id == appWidgetId) {
                            widgetType = 30;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] simpleShapeIds = WidgetHelper.getAppWidgetIds(this, SimpleWeatherShape.class, appWidgetManager);
                    for (int id : simpleShapeIds) {
                        if (id == appWidgetId) {
                            widgetType = 8;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] simpleShapeRIds = WidgetHelper.getAppWidgetIds(this, SimpleWeatherShapeR.class, appWidgetManager);
                    for (int id : simpleShapeRIds) {
                        if (id == appWidgetId) {
                            widgetType = 28;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] windSpeedRIds = WidgetHelper.getAppWidgetIds(this, WindSpeedProviderR.class, appWidgetManager);
                    for (int id : windSpeedRIds) {
                        if (id == appWidgetId) {
                            widgetType = 22;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] windSpeedIds = WidgetHelper.getAppWidgetIds(this, WindSpeedProvider.class, appWidgetManager);
                    for (int id : windSpeedIds) {
                        if (id == appWidgetId) {
                            widgetType = 5;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }

                if (!isWeatherWidget) {
                    int[] weatherLongIds = WidgetHelper.getAppWidgetIds(this, WeatherLong.class, appWidgetManager);
                    for (int id : weatherLongIds) {
                        if (id == appWidgetId) {
                            widgetType = 29;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    // A Weather3DayForecastWidget id gets code 31, the value the switch above
                    // gives to "LocationAndWeatherWidgetR".
                    int[] threeDayIds = WidgetHelper.getAppWidgetIds(this, Weather3DayForecastWidget.class, appWidgetManager);
                    for (int id : threeDayIds) {
                        if (id == appWidgetId) {
                            widgetType = 31;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {

                    int[] legacyAndWeatherWidget2RIds = WidgetHelper.getAppWidgetIds(this, LocationAndWeatherWidget2R.class, appWidgetManager);
                    for (int id : legacyAndWeatherWidget2RIds) {
                        if (id == appWidgetId) {
                            widgetType = 50;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] legacyAndWeatherWidget2Ids = WidgetHelper.getAppWidgetIds(this, LocationAndWeatherWidget2.class, appWidgetManager);
                    for (int id : legacyAndWeatherWidget2Ids) {
                        if (id == appWidgetId) {
                            widgetType = 51;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunTimesIds = WidgetHelper.getAppWidgetIds(this, SunTimesProvider.class, appWidgetManager);
                    for (int id : sunTimesIds) {
                        if (id == appWidgetId) {
                            widgetType = 6;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunTimesIds2 = WidgetHelper.getAppWidgetIds(this, SunTimesProvider2.class, appWidgetManager);
                    for (int id : sunTimesIds2) {
                        if (id == appWidgetId) {
                            widgetType = 24;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunTimesIds2R = WidgetHelper.getAppWidgetIds(this, SunTimesProvider2R.class, appWidgetManager);
                    for (int id : sunTimesIds2R) {
                        if (id == appWidgetId) {
                            widgetType = 25;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] moonTimesIdsR = WidgetHelper.getAppWidgetIds(this, MoonTimesProviderR.class, appWidgetManager);
                    for (int id : moonTimesIdsR) {
                        if (id == appWidgetId) {
                            widgetType = 47;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }

                if (!isWeatherWidget) {
                    int[] moonTimesIds = WidgetHelper.getAppWidgetIds(this, MoonTimesProvider.class, appWidgetManager);
                    for (int id : moonTimesIds) {
                        if (id == appWidgetId) {
                            widgetType = 48;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherOvalIds = WidgetHelper.getAppWidgetIds(this, WeatherOvalR.class, appWidgetManager);
                    for (int id : weatherOvalIds) {
                        if (id == appWidgetId) {
                            widgetType = 27;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherOval2Ids = WidgetHelper.getAppWidgetIds(this, WeatherOval2R.class, appWidgetManager);
                    for (int id : weatherOval2Ids) {
                        if (id == appWidgetId) {
                            widgetType = 49;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherLargeIds = WidgetHelper.getAppWidgetIds(this, WeatherLargeR.class, appWidgetManager);
                    for (int id : weatherLargeIds) {
                        if (id == appWidgetId) {
                            widgetType = 23;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] humidityIds = WidgetHelper.getAppWidgetIds(this, HumidityWidget.class, appWidgetManager);
                    for (int id : humidityIds) {
                        if (id == appWidgetId) {
                            widgetType = 9;

                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] humidityRIds = WidgetHelper.getAppWidgetIds(this, HumidityWidgetR.class, appWidgetManager);
                    for (int id : humidityRIds) {
                        if (id == appWidgetId) {
                            widgetType = 21;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] simpleWeatherRIds = WidgetHelper.getAppWidgetIds(this, WeatherSimpleProviderR.class, appWidgetManager);
                    for (int id : simpleWeatherRIds) {
                        if (id == appWidgetId) {
                            widgetType = 17;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] uvRIds = WidgetHelper.getAppWidgetIds(this, UVWidgetR.class, appWidgetManager);
                    for (int id : uvRIds) {
                        if (id == appWidgetId) {
                            widgetType = 34;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] uvIds = WidgetHelper.getAppWidgetIds(this, UVWidget.class, appWidgetManager);
                    for (int id : uvIds) {
                        if (id == appWidgetId) {
                            widgetType = 35;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] airQualityRIds = WidgetHelper.getAppWidgetIds(this, AirQualityWidgetR.class, appWidgetManager);
                    for (int id : airQualityRIds) {
                        if (id == appWidgetId) {
                            widgetType = 36;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] airQualityIds = WidgetHelper.getAppWidgetIds(this, AirQualityWidget.class, appWidgetManager);
                    for (int id : airQualityIds) {
                        if (id == appWidgetId) {
                            widgetType = 37;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] allinfoIds = WidgetHelper.getAppWidgetIds(this, AllinfoWidget.class, appWidgetManager);
                    for (int id : allinfoIds) {
                        if (id == appWidgetId) {
                            widgetType = 38;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] allinfoRIds = WidgetHelper.getAppWidgetIds(this, AllinfoWidgetR.class, appWidgetManager);
                    for (int id : allinfoRIds) {
                        if (id == appWidgetId) {
                            widgetType = 53;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherLongRIds = WidgetHelper.getAppWidgetIds(this, WeatherLongR.class, appWidgetManager);
                    for (int id : weatherLongRIds) {
                        if (id == appWidgetId) {
                            widgetType = 39;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunriseOvalRIds = WidgetHelper.getAppWidgetIds(this, SunriseOvalR.class, appWidgetManager);
                    for (int id : sunriseOvalRIds) {
                        if (id == appWidgetId) {
                            widgetType = 40;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunsetOvalRIds = WidgetHelper.getAppWidgetIds(this, SunsetOvalR.class, appWidgetManager);
                    for (int id : sunsetOvalRIds) {
                        if (id == appWidgetId) {
                            widgetType = 41;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] moonriseOvalRIds = WidgetHelper.getAppWidgetIds(this, MoonriseOvalR.class, appWidgetManager);
                    for (int id : moonriseOvalRIds) {
                        if (id == appWidgetId) {
                            widgetType = 42;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] moonsetOvalRIds = WidgetHelper.getAppWidgetIds(this, MoonsetOvalR.class, appWidgetManager);
                    for (int id : moonsetOvalRIds) {
                        if (id == appWidgetId) {
                            widgetType = 43;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherBigL3Ids = WidgetHelper.getAppWidgetIds(this, WeatherBigL3.class, appWidgetManager);
                    for (int id : weatherBigL3Ids) {
                        if (id == appWidgetId) {
                            widgetType = 44;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] weatherBigL4Ids = WidgetHelper.getAppWidgetIds(this, WeatherBigL4.class, appWidgetManager);
                    for (int id : weatherBigL4Ids) {
                        if (id == appWidgetId) {
                            widgetType = 52;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] threeDayRIds = WidgetHelper.getAppWidgetIds(this, ThreeDayWeatherWidgetR.class, appWidgetManager);
                    for (int id : threeDayRIds) {
                        if (id == appWidgetId) {
                            widgetType = 45;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] threeDayIds = WidgetHelper.getAppWidgetIds(this, ThreeDayWeatherWidget.class, appWidgetManager);
                    for (int id : threeDayIds) {
                        if (id == appWidgetId) {
                            widgetType = 46;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] visibilityRIds = WidgetHelper.getAppWidgetIds(this, VisibilityWidgetR.class, appWidgetManager);
                    for (int id : visibilityRIds) {
                        if (id == appWidgetId) {
                            widgetType = 13;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] visibilityIds = WidgetHelper.getAppWidgetIds(this, VisibilityWidget.class, appWidgetManager);
                    for (int id : visibilityIds) {
                        if (id == appWidgetId) {
                            widgetType = 12;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }
                if (!isWeatherWidget) {
                    int[] sunTimesRIds = WidgetHelper.getAppWidgetIds(this, SunTimesProviderR.class, appWidgetManager);
                    for (int id : sunTimesRIds) {
                        if (id == appWidgetId) {
                            widgetType = 15;
                            isWeatherWidget = true;
                            break;
                        }
                    }
                }

                // Unknown provider: fall back to the stored widget type
                if (!isWeatherWidget) {
                    SharedPreferences prefs = getSharedPreferences("WeatherWidgetPrefs", MODE_PRIVATE);
                    // The "widget_type" prefix and the id are passed separately, in line with the
                    // key written later in onCreate as "widget_type" followed by the id.
                    widgetType = WidgetHelpers.getIntWithSuffix(new StringBuilder("widget_type"), appWidgetId, prefs, 1);
                }

            }
        }
        
        // An invalid id means there is no widget to configure, so the activity ends right away.
        // The return keeps the following steps from saving preferences or binding views under an
        // invalid id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The back-press callback is registered with this activity as its lifecycle owner, so the
        // dispatcher removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 9));

        SharedPreferences prefs = getSharedPreferences("WeatherWidgetPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites any earlier type for this id on every launch, so the stored type always
        // matches the one detected this time. apply writes to disk asynchronously while the
        // in-memory preferences update at once.
        editor.putInt("widget_type" + appWidgetId, widgetType);
        editor.apply();


        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Under the app widget configuration contract, a host that receives RESULT_CANCELED
        // discards the new widget. Setting this result first means that leaving the screen before
        // anything replaces it does not leave an unconfigured widget behind. The id is included
        // because hosts read EXTRA_APPWIDGET_ID from the result.
        setResult(RESULT_CANCELED, resultValue);
        
        // These lookups only succeed after setContentView has inflated activity_weather_config.
        locationEditText = findViewById(R.id.location_edit_text);
        suggestionsListView = findViewById(R.id.suggestions_list_view);
        saveButton = findViewById(R.id.save_button);
        locationButton = findViewById(R.id.location_button);
        progressBar = findViewById(R.id.progress_bar);
        suggestionsCard = findViewById(R.id.suggestions_card);
        // Created here so it exists before either button can trigger a location request through
        // requestCoordinates.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        
        // Reads the location saved for this widget under the "location" prefix and the widget id,
        // falling back to the given default when none is stored.
        String savedLocation = PreferenceHelper.getIndexedString(new StringBuilder("location"), appWidgetId, prefs, "");
        // When no separate label was stored, the label falls back to the saved location string, so
        // the input always has a display text to go with the value.
        String savedLabel = prefs.getString("location_label" + appWidgetId, savedLocation);
        // The input helper receives every view it manages, including the weather service status
        // text. From here on it owns suggestion display, progress, and the save button's target
        // views.
        locationInput = new WeatherLocationInput(
                this,
                locationEditText,
                suggestionsListView,
                suggestionsCard,
                progressBar,
                saveButton,
                (TextView) findViewById(R.id.weather_service_status)
        );
        // Pre-fills the input with the stored choice, so reopening the configuration shows the
        // current location instead of an empty field.
        locationInput.setLocation(WeatherLocationChoice.saved(savedLocation, savedLabel));
        // The two listeners are separate WeatherClickListener instances around this activity, told
        // apart only by the second argument: 0 for the location button and 1 for the save button.
        locationButton.setOnClickListener(new WeatherClickListener(this, 0));

        saveButton.setOnClickListener(new WeatherClickListener(this, 1));
    }

    /**
     * Looks up the device's last known position for the location request tagged with requestId,
     * reporting the outcome through locationInput. Each stage checks or carries requestId, so a
     * result for a request the input no longer accepts is dropped before any permission check or
     * location call.
     */
    public final void requestCoordinates(long requestId) {
        // The input decides whether this id is still the one it is waiting for. Returning early
        // means a superseded request makes no location call and reports nothing.
        if (!locationInput.acceptsCoordinateResult(requestId)) {
            return;
        }
        // The request fails only when both fine and coarse location are denied, since either grant
        // is enough for getLastLocation. For example, a user who granted only approximate location
        // passes this check.
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The failure is reported against the same request id, so the input can match it to
            // the request that is pending.
            locationInput.coordinateRequestFailed(requestId, getString(R.string.weather_location_permission_denied));
            return;
        }

        try {
            // getLastLocation is asynchronous and returns a cached fix, which can be null on
            // success when the device has no recent position. The callback has to handle that
            // case.
            Task<Location> task = locationClient.getLastLocation();
            // The activity-scoped overload of addOnSuccessListener removes the listener when this
            // activity stops, so a success arriving after onStop is not delivered. Each callback
            // is built with the request id so its result can be checked for staleness when it
            // lands.
            task.addOnSuccessListener(this, new WeatherLocationCallback(this, requestId));
            // The failure listener is added without an activity, so it is not removed when the
            // activity stops. It still carries the request id so a late failure can be matched to
            // its request.
            task.addOnFailureListener(new WeatherLocationCallback(this, requestId));
        } catch (SecurityException securityException) {
            locationInput.coordinateRequestFailed(requestId, getString(R.string.weather_location_permission_denied));
        }
    }

    @Override
    public final void onDestroy() {
        // locationInput is null when onCreate finished early for an invalid widget id, so closing
        // is skipped then.
        if (locationInput != null) {
            locationInput.close();
        }
        // shutdownNow interrupts a running task and discards queued ones, so no background work
        // continues to target this destroyed activity.
        executor.shutdownNow();
        // The superclass call comes after the local cleanup, so the helpers are released while the
        // activity is still fully in place.
        super.onDestroy();
    }



    }
