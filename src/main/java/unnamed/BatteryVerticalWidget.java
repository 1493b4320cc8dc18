package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * App widget showing battery level, capacity, voltage, health and device model, each drawn as a
 * bitmap and scaled to the widget's size.
 */
public final class BatteryVerticalWidget extends AppWidgetProvider {
    /**
     * Shared by every instance of this widget. Null means no battery receiver is registered. It is
     * set in onUpdate and cleared in onDisabled.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * Builds and pushes the views for one widget. When bundle is null, only the base layout and
     * the tap intent are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews views;

        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        var minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        var maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The boolean preference keyed by this class's simple name picks the layout. When it is
        // false, material_you_for_2 is shown and its unlicensedLayout opens LicenseGate's recovery
        // intent.
        if (!prefs.getBoolean(BatteryVerticalWidget.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_vertical_you);
            boolean improveVisibility = prefs.getBoolean("improve_visibility", false);

            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        if (bundle != null) {
            int appWidgetMinWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int mOldHeightCell = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Widgets shorter than minHeightThreshold are sized by width, capped at
            // maxWidthForScaling. Taller ones use the smaller of width and height. With the
            // defaults, 300x120 gives 200 and 300x180 gives 180.
            int finalWidth = mOldHeightCell < minHeightThreshold
                    ? Math.min(appWidgetMinWidth, maxWidthForScaling)
                    : Math.min(appWidgetMinWidth, mOldHeightCell);

            String manufacturer = Build.MODEL;

            Intent batteryIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED,
                    context, null);

            // These defaults are shown when the battery intent is null or lacks the matching
            // extras.
            int level = 0;
            String voltage = "0.0";
            String health = "Unknown";
            String capacityMah = "Unknown";

            if (batteryIntent != null) {
                int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // This skips the -1 defaults for missing extras and avoids dividing by a zero
                // scale. The cast truncates: 45 of 50 gives 90, and 2 of 3 gives 66.
                if (rawLevel >= 0 && scale > 0) {
                    level = (int) ((rawLevel * 100.0f) / scale);
                }

                // Get health
                int healthInt = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_UNKNOWN);
                switch (healthInt) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        health = "Good";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        health = "Overheat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        health = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        health = "Over Voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        health = "Cold";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        health = "Failure";
                        break;
                    default:
                        health = "Unknown";
                }

                // Voltage
                int voltageRaw = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // The extra is in millivolts, so 4123 becomes "4.123". The decimal separator
                // follows the default locale.
                voltage = String.format("%.3f", voltageRaw / 1000.0f);

                // Capacity
                BatteryManager mBatteryManager =
                        (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                // If the battery service is unavailable, or neither source below gives a
                // capacity, it stays "Unknown".
                if (mBatteryManager != null) {
                    int batteryCapacity = 0;

                    // PowerProfile is an internal platform class reached by reflection. Any
                    // failure, such as a missing class or a blocked hidden API, falls through to
                    // the sysfs read.
                    try {
                        // Try using reflection to get capacity
                        Class<?> powerProfile = Class.forName("com.android.internal.os.PowerProfile");
                        Object powerProfileInstance =
                                powerProfile.getConstructor(Context.class).newInstance(context);
                        Method getBatteryCapacity = powerProfile.getMethod("getBatteryCapacity");
                        Double capacity = (Double) getBatteryCapacity.invoke(powerProfileInstance);
                        batteryCapacity = capacity.intValue();
                    } catch (Exception e) {
                        // Fallback to reading from file system
                        try {
                            BufferedReader reader = new BufferedReader(
                                    new FileReader("/sys/class/power_supply/battery/charge_full_design"));
                            // An empty file yields null, and parseInt then throws, which leaves
                            // the capacity unknown.
                            String capacityStr = reader.readLine();
                            reader.close();
                            batteryCapacity = Integer.parseInt(capacityStr) / 1000; // Convert µAh to mAh
                        } catch (Exception ex) {
                            // Leave the capacity unknown if both methods fail
                            Log.w("BatteryVerticalTAG", "Battery capacity unavailable", ex);
                        }
                    }

                    if (batteryCapacity > 0) {
                        capacityMah = String.valueOf(batteryCapacity);
                    }
                }
            }

            // Text scales with the widget: a finalWidth of 200 gives a 22px title and 12.4px rows.
            float textSizeTitle = finalWidth * 0.11f;
            float textSizeOthers = finalWidth * 0.062f;

            // The layout is forced square, with both sides set to finalWidth pixels.
            views.setViewLayoutHeight(R.id.widget_layout, finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutWidth(R.id.widget_layout, finalWidth, TypedValue.COMPLEX_UNIT_PX);

            views.setImageViewBitmap(R.id.titleTextView,
                    TextBitmapCreator.createTextBitmap(context, "Battery Info", textSizeTitle, 15, 17,
                            false));
            views.setViewLayoutMargin(R.id.titleTextView, RemoteViews.MARGIN_START,
                    0.07f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.titleTextView, RemoteViews.MARGIN_TOP,
                    0.03f * finalWidth, TypedValue.COMPLEX_UNIT_PX);

            views.setViewLayoutMargin(R.id.capacityTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.voltageTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.healthTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.deviceTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);

            // Rows are placed by top margins given as fractions of finalWidth: level 0.26,
            // capacity 0.37, voltage 0.485, health 0.60, device 0.72. Reordering the rows means
            // reordering these values too.
            views.setViewLayoutMargin(R.id.levelTextView, RemoteViews.MARGIN_TOP,
                    0.26f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.levelTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.capacityTextView, RemoteViews.MARGIN_TOP,
                    0.37f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.capacityTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.voltageTextView, RemoteViews.MARGIN_TOP,
                    0.485f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.voltageTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.healthTextView, RemoteViews.MARGIN_TOP, 0.60f * finalWidth,
                    TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.healthTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.deviceTextView, RemoteViews.MARGIN_TOP,
                    0.72f * finalWidth, TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutMargin(R.id.deviceTextView, RemoteViews.MARGIN_START,
                    0.075f * finalWidth, TypedValue.COMPLEX_UNIT_PX);

            views.setImageViewBitmap(R.id.levelTextView,
                    TextBitmapCreator.createTextBitmap(context,
                            MiscUtils.buildIntString(level, "Level ", "%"), textSizeOthers,
                            15, 17, false));

            views.setImageViewBitmap(R.id.capacityTextView,
                    TextBitmapCreator.createTextBitmap(context,
                            "Capacity : " + capacityMah + " mAh", textSizeOthers, 15, 17,
                            false));

            views.setImageViewBitmap(R.id.voltageTextView,
                    TextBitmapCreator.createTextBitmap(context,
                            "Voltage : " + voltage + " V", textSizeOthers, 15, 17, false));

            views.setImageViewBitmap(R.id.healthTextView,
                    TextBitmapCreator.createTextBitmap(context,
                            "Health : " + health, textSizeOthers, 15, 17,
                            false));

            views.setImageViewBitmap(R.id.deviceTextView,
                    TextBitmapCreator.createTextBitmap(context,
                            "Device " + manufacturer, textSizeOthers, 15, 17, false));
        }

        // Tapping opens the system battery usage screen. FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same intent makes every instance share one PendingIntent.
        // Android 12 and later require a mutability flag.
        PendingIntent intent2 = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, intent2);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reads each widget's current options so every instance is sized on its own.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                                     int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, bundle);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager, int appWidgetId,
                                                Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are used directly instead of being re-read from the manager.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. It unregisters through the application context,
        // the same context used to register.
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException ignored) {
                Log.e("BatteryVerticalTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super handles the standard widget actions. A battery-changed intent that reaches this
        // provider refreshes every instance of it.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, BatteryVerticalWidget.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,
                BatteryVerticalWidget.class, ThemeCheckerService.class);
        // Registers at most once per process. The application context is used so the registration
        // outlives this callback.
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(11);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Android 13 and later take an explicit export flag. System broadcasts such as
            // ACTION_BATTERY_CHANGED still arrive when not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
