/*
 * Keeps Android home-screen battery widgets up to date, showing the charge as a stepped progress
 * drawable and a rendered percentage over a blurred wallpaper background. updateWidgetView is the
 * main rendering path: it reads the level, picks a layout from a boolean preference, applies the
 * background overlay and tint, sizes the views from the widget's reported height, and pushes the
 * result through WidgetCaptureUpdates. onUpdate, onReceive and onAppWidgetOptionsChanged all feed
 * into it. onEnabled and onUpdate register one shared static battery receiver, and onDisabled
 * unregisters it. updateAllWidgets is a separate path that either posts a HintUpdateTask on a new
 * background thread or shows a hint layout that opens the configure activity.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BatteryProgress2R extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process; null means nothing is registered,
     * and the register and unregister paths test it to avoid double registration.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * Registers on the application context so the receiver outlives the short-lived context handed
     * to a broadcast callback; a second call does nothing while the field is set.
     */
    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(10);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // The three-argument overload with an export flag exists from Android 13; older
            // versions only accept the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Not exported; the system battery broadcast is still delivered
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
            }
        }
    }

    /**
     * For each placed widget, chooses between a background hint refresh and a static hint layout,
     * depending on whether a position and size were saved for it.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager, context, BatteryProgress2R.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appCtx = context.getApplicationContext();
                // A widget counts as set up only when x and y are at least 0 and both width and
                // height are above 0; for example, x = -1 or height = 0 sends it to the hint
                // layout instead.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Each widget gets its own new HandlerThread, which is handed to the task
                    // along with a handler on its looper; this method never quits the thread
                    // itself.
                    HandlerThread thread = new HandlerThread(StringFormatter.formatPrefixed("BatteryRHintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // The float sizes are truncated by the casts, so a saved width of 150.7
                    // reaches the task as 150.
                    handler.post(new HintUpdateTask(
                            appCtx, x, y, (int) width, (int) height, widgetId, thread, 11));
                } else {
                    // Hides the progress image and the percentage and shows only the hint text, so
                    // the widget prompts for setup rather than showing a level.
                    RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.battery_progress2_r);
                    views.setViewVisibility(R.id.charging, View.GONE);
                    views.setViewVisibility(R.id.battery_value, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent configIntent = WidgetUtils.createConfigIntent(
                            widgetId, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    WidgetHelper.putBoolAndIntent(
                            configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action"
                    );
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TOP reuses an existing configure screen instead of stacking another.
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pi =WidgetTapIntents.getActivity(
                            appCtx, widgetId, configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.battery_t, pi);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, views);
                }
            }
        }
    }

    /**
     * Builds the full widget view for one id and always finishes by pushing it, whether or not the
     * preference flag is set and whether or not options are given.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        int batteryLevel = 0;

        // BATTERY_PROPERTY_CAPACITY reports a negative value when it is unsupported, which, like a
        // missing BatteryManager, triggers the sticky-broadcast fallback below.
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryLevel < 0) {
            batteryLevel = 0;
            Intent batteryIntent = WidgetHelper.registerActionReceiver(
                    Intent.ACTION_BATTERY_CHANGED,
                    context,
                    null
            );

            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (level >= 0 && scale > 0) {
                    // Scales the raw level to a percentage with float math, then truncates; for
                    // example, level 45 on a scale of 50 gives 90, and level 1 on a scale of 3
                    // gives 33.
                    batteryLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // When the flag stored under this class name is false, a different layout is shown whose
        // tap runs the LicenseGate recovery intent; the blurred background is skipped, but the
        // tint, progress drawable and sizing below still target ids in that layout.
        if (!prefs.getBoolean("BatteryProgress2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.battery_progress2_r);

            // With no stored blur bitmap, the background image is left unset and no overlay or
            // tint is applied.
            Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (original != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();

                if (overlayColor != Color.TRANSPARENT) {
                    // Drawing needs a mutable bitmap, so a mutable copy is made; this also leaves
                    // the loaded original untouched.
                    Bitmap workingCopy = original.copy(original.getConfig(), true);
                    Canvas canvas = new Canvas(workingCopy);
                    Paint overlay = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints the overlay colour only where the bitmap already has pixels,
                    // so transparent areas such as rounded corners stay transparent.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlay);

                    views.setImageViewBitmap(R.id.background_image, workingCopy);
                } else {
                    views.setImageViewBitmap(R.id.background_image, original);
                }

                int tintColor = blurConfig.getTintColor();

                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(
                            R.id.background_image,
                            "setColorFilter",
                            tintColor
                    );
                }
            }

        // Turns the progress image and percentage back on and hides the hint, undoing the hint
        // state that updateAllWidgets may have set.
        views.setViewVisibility(R.id.charging, View.VISIBLE);
        views.setViewVisibility(R.id.battery_value, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        }

        // The colour returned by the helper is reused for the progress and percentage images so
        // all three match.
        int color = WidgetHelper.setTintColorOnView(context, views, R.id.charging_bg, "setColorFilter");
        views.setInt(R.id.charging, "setColorFilter", color);
        views.setInt(R.id.battery_value, "setColorFilter", color);

        int drawableRes;

        // Buckets of ten percent: 0 to 10 gives battery_pro1, 45 gives battery_pro5, and
        // everything above 80, including 100, shares battery_pro9.
        if (batteryLevel <= 10) {
            drawableRes = R.drawable.battery_pro1;
        } else if (batteryLevel <= 20) {
            drawableRes = R.drawable.battery_pro2;
        } else if (batteryLevel <= 30) {
            drawableRes = R.drawable.battery_pro3;
        } else if (batteryLevel <= 40) {
            drawableRes = R.drawable.battery_pro4;
        } else if (batteryLevel <= 50) {
            drawableRes = R.drawable.battery_pro5;
        } else if (batteryLevel <= 60) {
            drawableRes = R.drawable.battery_pro6;
        } else if (batteryLevel <= 70) {
            drawableRes = R.drawable.battery_pro7;
        } else if (batteryLevel <= 80) {
            drawableRes = R.drawable.battery_pro8;
        } else {
            drawableRes = R.drawable.battery_pro9;
        }

        // Set the drawable resource
        views.setImageViewResource(R.id.charging, drawableRes);


        // The sizing, the percentage bitmap and the tap intent are applied only when options are
        // present; with null options the view is pushed without them.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A missing max height defaults to Integer.MAX_VALUE, so the stored preference cap
            // then decides the height.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Integer division truncates before the rounding, so 149 dp gives 1 and 150 dp gives
            // 2; these cell counts are only logged.
            int cellHeight = Math.round(minHeight / 75);
            int cellWidth = Math.round(minWidth / 75
            );

            int defaultMaxHeight = 72;
            int maxHeight1 = prefs.getInt("pref_oval_max_height", defaultMaxHeight);

            Log.d("Check value",String.valueOf(maxHeight1));
            // The drawn height is the smaller of the launcher's max height and the preference cap;
            // for example, a max height of 110 with the default cap of 72 gives 72, and a max
            // height of 60 gives 60.
            int height = maxHeight > maxHeight1 ? maxHeight1 :maxHeight;

            Log.d("BatteryProgress2R", "DIMENSION " + minHeight + "x" + minWidth);
            MiscUtils.logJoined(cellHeight, cellWidth, "ROW_COLUMN ", "x", "BatteryProgress2R");


            views.setViewLayoutHeight(R.id.widget_layout, height, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.charging_bg, height, TypedValue.COMPLEX_UNIT_DIP);

            // Keeps the battery graphic at a fixed aspect ratio; a height of 72 dp gives a width
            // of 78.48 dp.
            float m = (float)height * 1.09f;
            views.setViewLayoutWidth(R.id.charging_bg, m, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.charging, height, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.charging, m, TypedValue.COMPLEX_UNIT_DIP);


            // Margin and text size scale with the height; at 72 dp the margin is 15.84 dp and the
            // text height is 20.16 dp.
            views.setViewLayoutMargin(R.id.battery_value, RemoteViews.MARGIN_START, (float)height * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            float textHeight = height * 0.28f;
            // Renders text such as "45%" into a bitmap that is shown in an ImageView, rather than
            // setting it on a TextView.
            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    MiscUtils.appendAndBuild(new StringBuilder(), batteryLevel, "%"),
                    textHeight,
                    64,
                    Gravity.CENTER,
                    false
            );
            views.setImageViewBitmap(R.id.battery_value, percentageBitmap);

            // The tap opens the configure activity in reconfigure mode for this id and carries a
            // nested power-usage-summary intent and a label for the single-tap action.
            Intent tapIntent = new Intent(context, WidgetConfigureActivity.class);
            tapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            tapIntent.putExtra("reconfigure", true);
            tapIntent.putExtra("single_tap_action", new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            tapIntent.putExtra("action_label", "Battery Settings");
            tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi =WidgetTapIntents.getActivity(
                    context, appWidgetId, tapIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.widget_layout, pi);

        }
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize handling before the view is rebuilt with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base handling runs first, then WidgetCleanup handles the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class already routes APPWIDGET_UPDATE to onUpdate, so that action also renders
        // through the loop below, once per widget id.
        super.onReceive(context, intent);

        // Check if this is a battery change or widget update intent
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ||
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            // Get AppWidgetManager instance
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(
                    appWidgetManager, context, BatteryProgress2R.class);

            // Update each widget
            for (int appWidgetId : appWidgetIds) {
                // Each widget's current options are fetched so the rebuild uses its present size
                // rather than stale values.
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetView(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the battery receiver when the first widget is created
        if (batteryReceiver == null) {
            // onEnabled fires only when the first widget of this provider is added.
            registerBatteryReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the battery receiver when the last widget is removed
        if (batteryReceiver != null) {
            try {
                // The field is cleared only after a successful unregister; if the receiver was not
                // registered, the exception is logged and the field keeps its value.
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryProgress2R", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start service if not already running
        ServiceHelper.startServiceIfNotStarted(context, BatteryProgress2R.class, ThemeCheckerService.class);

        // Register battery receiver if not already registered
        if (batteryReceiver == null) {
            // Static fields are lost when the process restarts, and onEnabled does not fire again
            // then, so each update re-registers the receiver if the field is null.
            registerBatteryReceiver(context);
        }

        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The same rendering path as onReceive, using each widget's current options so the
            // sizing and tap intent get applied.
            updateWidgetView(context, appWidgetManager, appWidgetId, options);
        }
    }
}
