package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

/**
 * Home-screen widget that shows battery level, charge state and the device model in the
 * battery_percentage_with_progress4 layout. It works like BatteryPercentageWithProgress3; its
 * shared battery receiver is WidgetUpdateReceiver2 kind 8.
 */
public final class BatteryPercentageWithProgress4 extends AppWidgetProvider {

    /**
     * Set in onUpdate and cleared in onDisabled. Null means no receiver is registered, and static
     * fields also start null in a fresh process.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;


    /**
     * Builds and pushes the views for one widget id. Sizing, progress and text are applied only
     * when options is non-null. Otherwise only the layout and click targets are sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The preference keyed by this class's simple name picks the layout. If it is false, the
        // unlicensed layout is shown, and its click opens LicenseGate's recovery intent.
        if (!prefs.getBoolean(BatteryPercentageWithProgress4.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_with_progress4);

            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        // Stays 0 if neither source reports a level.
        int batteryPercentage = 0;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryPercentage < 0) {
            batteryPercentage = 0;
            Intent intent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Guards against missing extras (default -1) and a zero scale. For example, level
                // 45 with scale 50 gives 90.
                if (level >= 0 && scale > 0) {
                    batteryPercentage = (int) (level * 100.0f / scale);
                }
            }
        }

            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget id share one PendingIntent.
        // Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.percentageofbuds, pendingIntent);
        views.setOnClickPendingIntent(R.id.main_ear_bat, pendingIntent);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            WidgetHelper.logDebug(StringBuilders.startTwoIntMessage(appWidgetId, minWidth, "Widget resized - ID: ", ", Width: ", ", Height: "), minHeight, "BatteryPercentageWithProgress4");

            int sizeBasedOnHeight;
            // Short widgets scale from width, capped at maxWidthForScaling. Other widgets scale
            // from their smaller side. With the defaults, 250x120 dp gives min(250, 200) = 200,
            // and 180x300 dp gives 180.
            if (minHeight < minHeightThreshold) {
                sizeBasedOnHeight = Math.min(minWidth, maxWidthForScaling);

                WidgetHelpers.logDebugIndexed(sizeBasedOnHeight, "Height too small - using capped width for scaling: ", "BatteryPercentageWithProgress4");
            } else {
                sizeBasedOnHeight = Math.min(minWidth, minHeight);

                WidgetHelpers.logDebugIndexed(sizeBasedOnHeight, "Using standard smaller dimension: ", "BatteryPercentageWithProgress4");
            }

            // Set main battery icon size
            views.setViewLayoutHeight(R.id.main_ear_bat, sizeBasedOnHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_ear_bat, sizeBasedOnHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.battery_text, sizeBasedOnHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.battery_text, sizeBasedOnHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Set device name margin
            float distanceFromProgress2 = sizeBasedOnHeight * 0.19f;
            views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_BOTTOM, distanceFromProgress2, TypedValue.COMPLEX_UNIT_DIP);

            // A maximum of 100 matches the 0 to 100 percentage range.
            views.setProgressBar(R.id.progress_bar, 100, batteryPercentage, false);

            String batteryText = StringBuilders.appendIntAndSuffix(new StringBuilder(), batteryPercentage, "%");
            Intent batteryIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            boolean isCharging = false;

            if (batteryIntent != null) {
                int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                isCharging = (plugged != 0); // If plugged is nonzero (USB, AC, or wireless), device is charging
            }

            if (isCharging) {
                views.setImageViewResource(R.id.ear_buds, R.drawable.charging_mode2);
            } else {
                views.setImageViewResource(R.id.ear_buds, R.drawable.bat_n2);
            }

            // At size 200 the percentage text size is 42 and the model text size is 16.
            float defaultTextSizePx1 = sizeBasedOnHeight * 0.21f;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, defaultTextSizePx1, 15, 17, false);
            views.setImageViewBitmap(R.id.percentageofbuds, textBitmap);

            // Set device name based on min height
            float defaultTextSizePx2 = sizeBasedOnHeight * 0.08f;
            Bitmap textBitmap2 = TextBitmapCreator.createTextBitmap(context, Build.MODEL, defaultTextSizePx2, 15, 17, false);
            views.setImageViewBitmap(R.id.nameofbuds, textBitmap2);

        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Each id uses its own current options, so resized widgets keep their size.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Uses newOptions directly instead of querying the manager again.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. Unregistering throws IllegalArgumentException if the
     * receiver was never registered.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryPercentageWithProgress4", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Super runs first so the standard widget actions still reach onUpdate and the other
        // callbacks. A battery-changed broadcast refreshes every instance.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryPercentageWithProgress4.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BatteryPercentageWithProgress4.class, ThemeCheckerService.class);

        // Registers at most once per process. The application context is used because the context
        // passed to a broadcast receiver cannot register receivers.
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(8);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // RECEIVER_NOT_EXPORTED exists from API 33. System broadcasts such as battery-changed
            // are still delivered with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
