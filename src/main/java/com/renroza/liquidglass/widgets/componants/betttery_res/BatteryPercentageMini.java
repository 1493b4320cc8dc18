/*
 * Renders a home-screen battery widget: the charge as a number inside a partial ring, drawn over a
 * stored blurred wallpaper bitmap and sized from a square side in dp. System update callbacks,
 * option changes and BATTERY_CHANGED intents reaching onReceive all go through updateWidgets or
 * updateWidget, which redraw each instance completely. A single static receiver is registered on
 * the application context at the first update and is unregistered when the last instance is
 * disabled. The BatteryPercentageMini preference decides whether the full widget or an unlicensed
 * layout is shown. refreshAll is a separate path: it hands instances with saved placement to a
 * background HintUpdateTask and shows a hint-only layout for the rest.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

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
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CircularProgressBitmapCreator;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringBuilderUtils;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BatteryPercentageMini extends AppWidgetProvider {
    /**
     * Shared by every instance in the process; onUpdate creates and registers it only while it is
     * null, and onDisabled clears it after unregistering so a later onUpdate registers a fresh
     * one.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * Builds the tap action for one instance: it opens WidgetConfigureActivity in reconfigure mode
     * for that widget id, carrying the square side in dp, the battery usage settings intent as the
     * single-tap action, and its label.
     */
    public static PendingIntent createSettingsIntent(int widgetId, Context context, int sideDp) {
        Intent intent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        IconSquare.putExtras(intent, sideDp);
        intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
        intent.putExtra("action_label", "Battery Settings");
        // NEW_TASK is required to start an activity from a widget's non-activity context;
        // CLEAR_TOP reuses an open configure screen instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the side value
        // from the latest redraw is the one delivered.
        return WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds the hint-only state: the square is sized from the stored side, the icon, number and
     * ring are hidden, only the hint text shows, and the tap action matches the full widget.
     */
    public static RemoteViews buildRemoteViews(int appWidgetId, Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_mini);
        int side = IconSquare.sideDp(context, appWidgetId);
        IconSquare.apply(rv, side);
        rv.setViewVisibility(R.id.battery_icon, View.GONE);
        rv.setViewVisibility(R.id.betterypercentage, View.GONE);
        rv.setViewVisibility(R.id.progress2, View.GONE);
        rv.setViewVisibility(R.id.battery_mini_hint_text, View.VISIBLE);
        rv.setOnClickPendingIntent(R.id.square_box, createSettingsIntent(appWidgetId, context, side));
        return rv;
    }

    /**
     * Re-renders every instance, but only while the BatteryPercentageMini preference is true;
     * otherwise nothing is pushed for any id.
     */
    public static void refreshAll(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BatteryPercentageMini.class);
        if (ids != null) {
            for (int appWidgetId : ids) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isLicensed = prefs.getBoolean("BatteryPercentageMini", false);
                if (isLicensed) {
                    int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    Context appContext = context.getApplicationContext();
                    // All four saved values must be usable, meaning x and y are zero or more and
                    // width and height are above zero. For example x 40, y 300, width 150 and
                    // height 150 take the background path.
                    if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                        // Each qualifying instance gets its own thread named after its id, for
                        // example "BatteryMiniHintBlur-17" for widget 17; the thread is passed to
                        // the task together with the saved bounds cut to whole numbers.
                        HandlerThread ht = new HandlerThread(StringFormatter.concat("BatteryMiniHintBlur-", appWidgetId));
                        ht.start();
                        Handler h = new Handler(ht.getLooper());
                        h.post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, ht, 6));
                    } else {
                        // Without usable saved placement, the hint layout is pushed straight to
                        // the manager on the calling thread.
                        AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, buildRemoteViews(appWidgetId, appContext));
                    }
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once from the new options bundle, whose size drives the side length, then
        // asks the configure activity to schedule its resize work for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregisters from the application context, the same context onUpdate used to register.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // The field is cleared only after a successful unregister; if the receiver is not
                // registered with that context, the framework throws IllegalArgumentException,
                // which is logged and leaves the field unchanged.
                batteryReceiver = null;
            } catch (IllegalArgumentException exception) {
                Log.e("BatteryPercentageMiniTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still routes the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks; a battery change is the only extra action, and it redraws every
        // instance of this provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryPercentageMini.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started first; the receiver is created only while none exists, so
        // repeated updates don't stack registrations.
        ServiceHelper.startServiceIfNotStarted(context, BatteryPercentageMini.class, ThemeCheckerService.class);
        if (batteryReceiver == null && batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(2);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // From Android 13 a runtime registration takes an export flag, passed here as the
            // third argument; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, 4);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Options are read per id so that each instance is sized from its own bounds.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Renders one instance and pushes it through WidgetCaptureUpdates; the options bundle supplies
     * the size used for the square, the text and the ring.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("BatteryPercentageMini", false);
        prefs.getInt("widget_min_height_threshold", 145);
        prefs.getInt("widget_max_width_for_scaling", 200);

        // Unlicensed fallback.
        if (!isLicensed) {
            // Used when the preference is false or absent; a tap fires the licence recovery
            // intent, and the method returns before any battery or bitmap work.
            RemoteViews unlicensedRemoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedRemoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedRemoteViews);
            return;
        }

        RemoteViews finalViews = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_mini);
        int batteryLevel = 0;

        // Load the saved wallpaper blur bitmap
        android.graphics.Bitmap savedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no saved blur bitmap for this id, the background image stays as the layout defines
        // it.
        if (savedBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int colorOverlay = blurConfig.getDarkLightColor();
            // A zero colour means no overlay. Canvas drawing needs a mutable bitmap, so the colour
            // is painted on a mutable copy; SRC_ATOP colours only existing pixels and keeps the
            // bitmap's transparency.
            if (colorOverlay != 0) {
                savedBitmap = savedBitmap.copy(savedBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(savedBitmap);
                android.graphics.Paint colorPaint = MiscUtils.createAntiAliasPaint(colorOverlay);
                colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(colorPaint);
            }
            finalViews.setImageViewBitmap(R.id.background_image, savedBitmap);
            // A non-zero global tint is applied as a colour filter on the image view, on top of
            // any overlay already in the bitmap.
            int globalTint = blurConfig.getTintColor();
            if (globalTint != 0) {
                finalViews.setInt(R.id.background_image, "setColorFilter", globalTint);
            }
        }

        // Reverses the hint state set by buildRemoteViews, because both states share this layout.
        finalViews.setViewVisibility(R.id.battery_mini_hint_text, View.GONE);
        finalViews.setViewVisibility(R.id.battery_icon, View.VISIBLE);
        finalViews.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
        // The helper shows the ring and returns the tint colour; that colour is then applied to
        // the icon, the number bitmap and the ring so all three match.
        int progressColor = WidgetHelper.setVisibilityAndGetTintColor(context, finalViews, R.id.progress2, View.VISIBLE);
        finalViews.setInt(R.id.battery_icon, "setColorFilter", progressColor);
        finalViews.setInt(R.id.betterypercentage, "setColorFilter", progressColor);
        finalViews.setInt(R.id.progress2, "setColorFilter", progressColor);

        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // A negative capacity sends the code to the broadcast fallback below.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryLevel < 0) {
            batteryLevel = 0;
            Intent batteryStatus = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                if (level >= 0 && scale > 0) {
                    // Percentage from the level and scale extras, truncated: level 45 of scale 50
                    // gives 90, level 1 of scale 3 gives 33. A missing level or a non-positive
                    // scale leaves 0.
                    batteryLevel = (int) ((float) level * 100 / (float) scale);
                }
            }
        }

        // A side of zero or less skips the square, the text, the ring and the tap action, but the
        // update is still pushed.
        int widgetSizeDp = IconSquare.sideDp(context, appWidgetId, appWidgetOptions);
        boolean hasValidDimensions = widgetSizeDp > 0;
        if (hasValidDimensions) {
            IconSquare.apply(finalViews, widgetSizeDp);
            IconSquare.applyRingContent(finalViews, widgetSizeDp, R.id.betterypercentage);
            String batteryText = StringBuilderUtils.appendIntAndString(new StringBuilder(), batteryLevel, "");
            float textSizeFactor = 0.16f;
            // Text size scales with the side: a 100 dp square gives 16.
            float textSize = widgetSizeDp * textSizeFactor;
            android.graphics.Bitmap batteryTextBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, textSize, 64, 17, true);
            finalViews.setImageViewBitmap(R.id.betterypercentage, batteryTextBitmap);

            float density = context.getResources().getDisplayMetrics().density;
            // The ring is 85% of the side in pixels: 100 dp at density 2.625 gives 223 px with a
            // 22.3 px stroke. The max guard keeps the bitmap at least 1 px wide for tiny sides.
            int sizeInPx = (int)(widgetSizeDp * 0.85f * density);
            sizeInPx = Math.max(1, sizeInPx);
            float strokeWidth = sizeInPx * 0.1f;
            android.graphics.Bitmap progressBitmap = CircularProgressBitmapCreator.createCircularProgressBitmap(context, batteryLevel, sizeInPx, strokeWidth, context.getColor(R.color.white20), context.getColor(R.color.white), 157f, 225f);
            finalViews.setImageViewBitmap(R.id.progress2, progressBitmap);
        }

        if (hasValidDimensions) {
            // The tap action is rebuilt with the current side so that the configure screen
            // receives it.
            finalViews.setOnClickPendingIntent(R.id.square_box, createSettingsIntent(appWidgetId, context, widgetSizeDp));
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, finalViews);
    }
}
