/*
 * Draws a home-screen battery widget that shows the charge level as a stepped level image, a
 * percentage and a status word, over a blurred wallpaper background. Redraws come from the widget
 * host (onUpdate and size changes) and from battery-changed, screen-on and midnight broadcasts
 * handled in onReceive. The midnight broadcast comes from an exact alarm that onReceive re-arms
 * each time it fires. A static receiver for battery-changed and screen-on is registered once on
 * the application context and released in onDisabled together with the alarm. Every redraw goes
 * through updateAppWidget, which builds the RemoteViews from preferences, battery state and the
 * widget's size options. updateAllWidgets is a separate path that either shows a configuration
 * hint or hands blur work to a background thread, depending on saved placement values.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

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
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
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
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.ClockTickReceiver;
import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class Battery5R extends AppWidgetProvider {
    /**
     * Process-wide receiver instance, where null means not registered. registerBatteryReceiver,
     * onUpdate and onEnabled test it so that only one registration exists at a time, and
     * onDisabled clears it after unregistering.
     */
    public static ClockTickReceiver batteryReceiver;

    // Registers the battery-changed / screen-on receiver once on the application context
    public static void registerBatteryReceiver(Context context) {
        // The null check makes repeated calls from onUpdate and onEnabled harmless. Registering on
        // the application context rather than the passed context lets the receiver outlive the
        // short-lived provider callback.
        if (batteryReceiver == null) {
            batteryReceiver = new ClockTickReceiver(27);
            IntentFilter filter = WidgetHelper.createFilterWithActions(
                    Intent.ACTION_BATTERY_CHANGED,
                    Intent.ACTION_SCREEN_ON
            );
            
            // From API 33 the overload with a flags argument exists, and RECEIVER_NOT_EXPORTED
            // keeps other apps from delivering to this receiver; older releases use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext()
                        .registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext()
                        .registerReceiver(batteryReceiver, filter);
            }
        }
    }
    
    /**
     * Arms one exact wake-up alarm for the next local midnight that broadcasts the MIDNIGHT_UPDATE
     * action back to this provider. onReceive calls this again on that action, so the chain
     * continues from day to day.
     */
    public static void scheduleMidnightUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = StringFormatter.buildBroadcastIntent(context, Battery5R.class, "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE");
        
        // Request code 0 with the same component and action yields a matching PendingIntent on
        // every call, so each call replaces the earlier alarm instead of adding another, and
        // onDisabled can rebuild it to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        
        // If today's midnight is already past or exactly now, the alarm moves to tomorrow. For
        // example, at 23:30 the computed 00:00 today lies in the past, so the alarm is set for
        // 00:00 the next day.
        if (midnight.getTimeInMillis() <= System.currentTimeMillis()) {
            midnight.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // RTC_WAKEUP with AllowWhileIdle lets the alarm fire on wall-clock time even while the
        // device sleeps or is in Doze.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                midnight.getTimeInMillis(),
                pendingIntent
        );
    }


    
    // Static method to update all widgets
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Battery5R.class);
        
        // For each widget, the saved placement and size decide the path. Any negative coordinate
        // or non-positive size means placement was never captured, so a hint layout is shown;
        // otherwise the background is rebuilt off the main thread.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int coordinateX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int coordinateY = WidgetConfigureActivity.getSavedY(appWidgetId,context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
    
            Context appContext = context.getApplicationContext();
            // In this branch the battery views are hidden and the hint text is shown. A tap opens
            // the configure activity with reconfigure set and the power-usage summary as the
            // single-tap action.
            if (coordinateX < 0 || coordinateY < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.battery5_r);
                views.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                views.setViewVisibility(R.id.better_status, android.view.View.GONE);
                views.setViewVisibility(R.id.charging_icon, android.view.View.GONE);
                views.setViewVisibility(R.id.progress, android.view.View.GONE);
                views.setViewVisibility(R.id.progress_bg, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                
                Intent intent = WidgetUtils.createConfigIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(intent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(appContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.battery_t, pendingIntent);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
            } else {
                // Each widget gets its own named thread. The thread itself is passed to
                // HintUpdateTask along with the saved rectangle (width and height truncated to
                // int) and the widget id.
                HandlerThread hintThread = new HandlerThread(StringFormatter.concatWithIndex("BatteryRHintBlur-", appWidgetId));
                hintThread.start();
                new Handler(hintThread.getLooper()).post(
                    new HintUpdateTask(appContext, coordinateX, coordinateY, (int) width, (int) height, appWidgetId, hintThread, 1));
            }
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. The license check chooses the layout,
     * then come the background and tint, the battery reading, the status word and level image, the
     * height, size-driven scaling when options are present, and finally the tap intent.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Bundle options) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Get height threshold from SharedPreferences (default: 145dp)
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);

        // Get configurable maximum width constraint from SharedPreferences (default: 200dp)
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        // Check license for this widget
        boolean unlicensed = !sharedPref.getBoolean("Battery5R", false);

        RemoteViews views;
        // The license flag defaults to false, so a widget with no stored flag gets the unlicensed
        // layout, whose tap opens LicenseGate's recovery intent. The later battery, size and tap
        // steps still run against this layout.
        if (unlicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            // Construct the RemoteViews object
            views = new RemoteViews(context.getPackageName(), R.layout.battery5_r);

            // Apply transparent blur background (with dark/light overlay)
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blur bitmap, the background image is left as the layout defines it. The tint
            // below is skipped too, because it sits inside this block.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkOverlay = blurConfig.getDarkLightColor();
                // An overlay colour of 0 means no overlay. Otherwise a mutable copy is painted
                // with SRC_ATOP, so the colour lands only where the bitmap already has pixels and
                // transparent areas stay transparent; the copy is needed because a Canvas draws
                // only into a mutable bitmap.
                if (darkOverlay != 0) {
                    Bitmap mutable = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkOverlay);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurredBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

        // Apply the configured tint color as a color filter
        int intColor = blurConfig.getTintColor();
        // A tint of 0 is treated as unset and leaves the image without a colour filter.
        if (intColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", intColor);
        }
            }

            // Hide hint text
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);

            views.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.better_status, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.progress_bg, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.charging_icon, android.view.View.VISIBLE);
            // The helper shows the level image and returns the colour that the next lines apply as
            // a colour filter to the charging icon, the level background, the level image and both
            // text bitmaps.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.progress, android.view.View.VISIBLE);
            views.setInt(R.id.charging_icon, "setColorFilter", textColor);
            views.setInt(R.id.progress_bg, "setColorFilter", textColor);
            views.setInt(R.id.progress, "setColorFilter", textColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", textColor);
            views.setInt(R.id.better_status, "setColorFilter", textColor);

        }

        // Get battery level and calculate percentage
        int batteryLevel = 0;
        
        // The primary source is BatteryManager's capacity property. A negative result, reported
        // when the property is unsupported, triggers the fallback below.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryLevel < 0) {
            batteryLevel = 0;
            // The fallback reads the battery-changed intent returned by the helper and computes
            // level*100/scale, truncated. For example, level 150 with scale 200 gives 75, while a
            // missing extra (-1) or a zero scale leaves the level at 0.
            Intent batteryStatus = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);

                if (level >= 0 && scale > 0) {
                    float batteryPct = level * 100.0f / scale;
                    batteryLevel = (int) batteryPct;
                }
            }
        }

        // Determine battery status based on level
        String status;
        // Each band includes its upper bound: 20 is "Very Low", 21 is "Low", 80 is "Standard", and
        // 81 upwards is "Full".
        if (batteryLevel <= 20) {
            status = "Very Low";
        } else if (batteryLevel <= 40) {
            status = "Low";
        } else if (batteryLevel <= 60) {
            status = "Stable";
        } else if (batteryLevel <= 80) {
            status = "Standard"; 
        } else {
            status = "Full";
        }

        // Set battery drawable based on level
        int batteryDrawable;
        // Levels map to 20 drawables in 5-point bands, icon20 for 0–5 down to icon1 above 95. For
        // example, 47 falls in the 46–50 band and uses icon11.
        if (batteryLevel <= 5) {
            batteryDrawable = R.drawable.batteri_pro_icon20;
        } else if (batteryLevel <= 10) {
            batteryDrawable = R.drawable.batteri_pro_icon19;
        } else if (batteryLevel <= 15) {
            batteryDrawable = R.drawable.batteri_pro_icon18;
        } else if (batteryLevel <= 20) {
            batteryDrawable = R.drawable.batteri_pro_icon17;
        } else if (batteryLevel <= 25) {
            batteryDrawable = R.drawable.batteri_pro_icon16;
        } else if (batteryLevel <= 30) {
            batteryDrawable = R.drawable.batteri_pro_icon15;
        } else if (batteryLevel <= 35) {
            batteryDrawable = R.drawable.batteri_pro_icon14;
        } else if (batteryLevel <= 40) {
            batteryDrawable = R.drawable.batteri_pro_icon13;
        } else if (batteryLevel <= 45) {
            batteryDrawable = R.drawable.batteri_pro_icon12;
        } else if (batteryLevel <= 50) {
            batteryDrawable = R.drawable.batteri_pro_icon11;
        } else if (batteryLevel <= 55) {
            batteryDrawable = R.drawable.batteri_pro_icon10;
        } else if (batteryLevel <= 60) {
            batteryDrawable = R.drawable.batteri_pro_icon9;
        } else if (batteryLevel <= 65) {
            batteryDrawable = R.drawable.batteri_pro_icon8;
        } else if (batteryLevel <= 70) {
            batteryDrawable = R.drawable.batteri_pro_icon7;
        } else if (batteryLevel <= 75) {
            batteryDrawable = R.drawable.batteri_pro_icon6;
        } else if (batteryLevel <= 80) {
            batteryDrawable = R.drawable.batteri_pro_icon5;
        } else if (batteryLevel <= 85) {
            batteryDrawable = R.drawable.batteri_pro_icon4;
        } else if (batteryLevel <= 90) {
            batteryDrawable = R.drawable.batteri_pro_icon3;
        } else if (batteryLevel <= 95) {
            batteryDrawable = R.drawable.batteri_pro_icon2;
        } else {
            batteryDrawable = R.drawable.batteri_pro_icon1;
        }

        views.setImageViewResource(R.id.progress, batteryDrawable);

        // Use ResponsiveHeights utility for automatic scaling
        String className = Battery5R.class.getName();
        int scaledHeight = ResponsiveHeights.heightDp(context, appWidgetId, className);
        
        // heightDp gives this widget's height in dp. Any non-positive value means none is
        // available, and the layout falls back to match_parent.
        if (scaledHeight > 0) {
            views.setViewLayoutHeight(R.id.widget_layout, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Fallback to match_parent
            views.setViewLayoutHeight(R.id.widget_layout, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // When options are null, sizing, the percentage and status bitmaps, and the gap are all
        // skipped. Keys missing from the Bundle read as 0.
        if (options != null) {
            // Get widget dimensions
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            WidgetHelper.logDebug(new StringBuilder("DIMENSION ").append(minHeight).append(" x "), minWidth, "BatteryDataUsageTAG");

            // Simple smaller-dimension approach with height threshold
            int smallerDimension = (minHeight < minHeightThreshold) ?
                                 Math.min(minWidth, maxWidthForScaling) :
                                 Math.min(minWidth, minHeight);

            // Worked example: minWidth 250, minHeight 110, threshold 145 and cap 200 give min(250,
            // 200) = 200. With minHeight 180, the standard branch gives min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
            WidgetHelpers.logDebugIndexed(smallerDimension, "Height too small - using capped width for scaling: ", "BatteryDataUsageTAG");
            } else {
                WidgetHelpers.logDebugIndexed(smallerDimension, "Using standard smaller dimension: ", "BatteryDataUsageTAG");
            }

            // Apply block-first scaling constraint:
            // Use the scaled height as the primary constraint for UI elements
            float widgetSize = smallerDimension;
            // A positive scaled height caps the size further. Continuing the example, a scaled
            // height of 160 turns 200 into 160.
            if (scaledHeight > 0) {
                float widgetHeightDp = scaledHeight;
                float widgetWidthDp = smallerDimension; // Width from system

                // Don't exceed block height for vertical elements
                widgetSize = Math.min(widgetWidthDp, widgetHeightDp);
            }

            // Calculate sizes - icon size is 80% of the widget size
            float progressSize = widgetSize * .8f;
            // A size of 160 gives a 128dp level image and background, a text size of 12 for the
            // percentage, 10.88 for the status, and a 36.8dp gap before the status.
            float batteryPercentTextSize = widgetSize * 0.075f;

            // Set icon sizes
            views.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);

            // Create and set battery percentage bitmap
            String batteryText = StringFormatter.formatWithSuffix(batteryLevel, "%");
            // After truncation the percentage size is clamped to at least 1, so a very small
            // widget still gets a bitmap. The status size below is passed as an unclamped float.
            Bitmap percentBitmap = TextBitmapCreator.createTextBitmap(context, batteryText, Math.max(1, (int) batteryPercentTextSize), 64, 17, false);
            views.setImageViewBitmap(R.id.betterypercentage, percentBitmap);

            // Create and set battery status bitmap
            float statusTextSize = widgetSize * 0.068f;
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, status, statusTextSize, 64, 18, false);
            views.setImageViewBitmap(R.id.better_status, statusBitmap);
            
            // Gap between percentage and status texts (vertical margin on status)
            float gapMargin = widgetSize * 0.23f;
            // The top margin on the status image spaces it below the percentage and scales with
            // the same size, so the pair keeps its proportions.
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_TOP, gapMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Tap opens the configure activity with battery usage summary as the tap action
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // These are the same reconfigure extras as on the hint path, plus a label. NEW_TASK is
        // needed because the activity is started from outside an activity.
        WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent on each
        // redraw.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, configPendingIntent);

        // Instruct the widget manager to update the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
                                          int appWidgetId, Bundle newOptions) {
        // Resize scheduling is requested first. The widget is then redrawn straight away with
        // newOptions, rather than re-reading them from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        
        // Redraw the RemoteViews using the new sizes
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Register battery receiver if not already registered
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }

        // onUpdate also acts as recovery after a process restart leaves the static receiver null.
        // It re-registers the receiver, starts the theme service if needed, and re-arms the alarm
        // before redrawing each requested id with its current options.
        ServiceHelper.startServiceIfNotStarted(context, Battery5R.class, ThemeCheckerService.class);

        // Schedule midnight updates
        scheduleMidnightUpdate(context);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive first routes standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. Only the three listed actions lead to a redraw here, and each one
        // refreshes every instance of this provider.
        super.onReceive(context, intent);
        
        String action = intent.getAction();
        
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) ||
            Intent.ACTION_SCREEN_ON.equals(action) ||
            "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE".equals(action)) {

            // Re-schedule for next midnight if it's the midnight update
            if ("com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE".equals(action)) {
                // Re-arming happens before the redraw loop, so the daily chain continues even if a
                // redraw throws.
                scheduleMidnightUpdate(context);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Battery5R.class);
            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateAppWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        
        // onEnabled runs when the first instance of this provider is added, and it sets up the
        // shared receiver and the midnight alarm.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
        scheduleMidnightUpdate(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only after a successful unregister. If the receiver was not
        // registered with this context, the exception is logged and the field keeps its value.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryDataUsageTAG", "Receiver was not registered");
            }
        }

        // Cancel any scheduled updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is rebuilt with the same request code, component and action as in
        // scheduleMidnightUpdate, so it matches the armed alarm and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                StringFormatter.buildBroadcastIntent(context, Battery5R.class, "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the deleted ids is delegated after the platform's default
        // handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
