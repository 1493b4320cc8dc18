/*
 * Keeps a home-screen widget showing the battery charge as a ring image, a percentage and a
 * one-word status label. Redraws come from the widget callbacks, from broadcasts handled in
 * onReceive and from a daily exact alarm at local midnight that re-arms itself each time it fires.
 * Each redraw path ends in updateWidget, which picks a layout from a boolean preference, reads the
 * battery level, sizes the views from the widget's options bundle and pushes the result. The
 * static batteryReceiver is shared by every instance: it is registered on the first update or
 * enable, and onDisabled unregisters it and cancels the midnight alarm. updateAllWidgets is a
 * separate path that re-renders placed widgets from their saved position and size, or shows a
 * setup hint when nothing usable is saved.
 */
package com.renroza.liquidglass.widgets.componants.battery;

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
import android.provider.Settings;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;
import unnamed.HintUpdateTask;

public class Battery5 extends AppWidgetProvider {
    /**
     * Static, so one receiver serves every instance of the widget, and null means it is not
     * registered. It is set in registerBatteryReceiver and cleared in onDisabled only after a
     * successful unregister.
     */
    public static ClockTickReceiver batteryReceiver;

    // Registers a single app-wide receiver for battery and screen-on broadcasts.
    public static void registerBatteryReceiver(Context context) {
        // A second call returns without registering again because the field is already set.
        // Registering on the application context ties the receiver to the process rather than to
        // the short-lived context passed to provider callbacks.
        if (batteryReceiver == null) {
            batteryReceiver = new ClockTickReceiver(26);

            IntentFilter filter = WidgetHelper.createFilter(
                    Intent.ACTION_BATTERY_CHANGED,
                    Intent.ACTION_SCREEN_ON
            );

            // On API 33 and later the flag form is used, marking the receiver as not exported to
            // other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Statics are lost when the process restarts, so onUpdate checks registration again
        // instead of relying on onEnabled alone.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }

        ServiceHelper.startServiceIfNotStarted(
                context,
                Battery5.class,
                ThemeCheckerService.class
        );

        // Re-arming on every update does not stack alarms, because the PendingIntent is built with
        // the same class, action, request code and flags each time and FLAG_UPDATE_CURRENT reuses
        // it.
        scheduleMidnightUpdate(context);
        // Each id's own options bundle is passed so that its size-dependent layout is applied.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // If the receiver was never registered with this context, unregisterReceiver throws
        // IllegalArgumentException. That exception is logged, and the field then stays non-null.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryDataUsageTAG", "Receiver was not registered");
            }
        }
        // The PendingIntent is rebuilt with the same arguments as in scheduleMidnightUpdate so
        // that cancel matches the pending midnight alarm and removes it.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, Battery5.class, "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
        scheduleMidnightUpdate(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Runs before the immediate redraw below, which uses newOptions directly instead of
        // re-reading the stored options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive still routes the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks. The block below reacts only to the three listed actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                Intent.ACTION_SCREEN_ON.equals(action) ||
                "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE".equals(action)) {
            // The midnight alarm is one-shot, so it is re-armed for the next night before the
            // refresh.
            if ("com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE".equals(action)) {
                scheduleMidnightUpdate(context);
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // These broadcasts carry no widget id, so every placed instance of this provider is
            // redrawn.
            int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, Battery5.class);
            for (int widgetId : widgetIds) {
                Bundle options = manager.getAppWidgetOptions(widgetId);
                updateWidget(context, manager, widgetId, options);
            }
        }
    }

    // Sets an exact alarm for the next local midnight.
    public static void scheduleMidnightUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = StringFormatter.createActionIntent(context, Battery5.class, "com.renroza.nothing.widgetspro.MIDNIGHT_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Example: at 14:30 the calendar is moved back to 00:00 of the same day, which is already
        // past, so a day is added and the alarm lands at the coming midnight. Because the check is
        // <=, a call made exactly at midnight also moves forward, so the alarm never fires
        // immediately.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP with allow-while-idle fires at wall-clock time even while the device is idle
        // and wakes it to deliver the broadcast.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    // Refreshes the hint/blur state of every placed widget from its saved position and size.
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Battery5.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // These are the values saved by the configure activity. A negative coordinate or a
                // non-positive size counts as no saved placement.
                final int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                final int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                final float widthDp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                final float heightDp = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                final Context appContext = context.getApplicationContext();

                // Each widget gets its own background thread, named with its id, and the thread is
                // handed to the task together with the truncated sizes. Example: 150.7 dp becomes
                // 150.
                if (x >= 0 && y >= 0 && widthDp > 0 && heightDp > 0) {
                    HandlerThread ht = new HandlerThread(StringFormatter.concatPrefix("BatteryRHintBlur-", widgetId));
                    ht.start();
                    new Handler(ht.getLooper()).post(new HintUpdateTask(appContext, x, y, (int) widthDp, (int) heightDp, widgetId, ht, 0));
                } else {
                    // Without a saved placement, every battery view is hidden and only the hint
                    // text is shown, so tapping leads the user to the configure activity.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.battery5_r);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_status, View.GONE);
                    views.setViewVisibility(R.id.charging_icon, View.GONE);
                    views.setViewVisibility(R.id.progress, View.GONE);
                    views.setViewVisibility(R.id.progress_bg, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent setupIntent = WidgetUtils.createWidgetIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    // These are the same reconfigure flag and power-usage-summary action that
                    // updateWidget stores under the tap-action key. This path adds no action_label
                    // extra.
                    WidgetHelper.putTapActionExtras(setupIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Here the click is bound to battery_t, whereas updateWidget binds it to
                    // widget_layout.
                    views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(appContext, widgetId, setupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                }
            }
        }
    }

    /**
     * Builds and pushes the whole RemoteViews for one widget in a fixed order: layout, background,
     * level, label, ring, sizing, tap intent, push. When options is null, sizing and both text
     * bitmaps are skipped, and only the ring image and click intent are set on top of the layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // When unset these default to 145 dp and 200 dp. They choose between the two scaling rules
        // further down.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // A false or missing preference under the class name gives the unlicensed layout, whose
        // click leads to license recovery. True gives the battery layout.
        if (!prefs.getBoolean("Battery5", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

             views = new RemoteViews(context.getPackageName(), R.layout.battery5_r);
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig bCfg = BlurConfig.load(context);
                int dlc = bCfg.getDarkLightColor();
                // A color of 0 means no overlay. The bitmap is copied into a mutable one before
                // drawing on it. SRC_ATOP paints only where the bitmap already has pixels, so
                // transparent areas stay transparent.
                if (dlc != 0) {
                    // Tint the blurred wallpaper copy with the dark/light overlay color
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint p = WidgetHelpers.fillPaint(dlc);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tc = bCfg.getTintColor();
                // The tint is applied as the image view's color filter over the bitmap, and 0
                // skips it.
                if (tc != 0) views.setInt(R.id.background_image, "setColorFilter", tc);
            }
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views.setViewVisibility(R.id.better_status, View.VISIBLE);
            views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
            views.setViewVisibility(R.id.charging_icon, View.VISIBLE);
            // One resolved color is applied to all five foreground views so they match each other.
            int iconColor = WidgetHelper.resolveIconColor(context, views, R.id.progress, 0);
            views.setInt(R.id.charging_icon, "setColorFilter", iconColor);
            views.setInt(R.id.progress_bg, "setColorFilter", iconColor);
            views.setInt(R.id.progress, "setColorFilter", iconColor);
            views.setInt(R.id.betterypercentage, "setColorFilter", iconColor);
            views.setInt(R.id.better_status, "setColorFilter", iconColor);



        }
        int batteryLevel = 0;
        // The capacity property is a percentage. A negative result, or a missing manager, sends
        // the code to the broadcast fallback below.
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
                batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryLevel < 0) {
            batteryLevel = 0;
            // Fall back to the sticky battery broadcast
            Intent batteryIntent = WidgetHelper.registerSticky(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", -1);
                int scale = batteryIntent.getIntExtra("scale", -1);
                if (level >= 0 && scale > 0) {
                    batteryLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }
        // Each band includes its upper edge: 20 gives Very Low, 21 gives Low, 80 gives Standard
        // and 81 gives Full.
        String mood;
        if (batteryLevel <= 20){
            mood = "Very Low";
        }else if(batteryLevel <= 40){
            mood = "Low";
        }else if(batteryLevel <= 60){
            mood = "Stable";
        }else if(batteryLevel <= 80){
            mood = "Standard";
        }else{
            mood = "Full";
        }

        // Pick the ring drawable in 5% steps
        int batteryLevelRounded;

        // The drawable numbers fall as the level rises. 0–5 maps to icon20 and 96–100 to icon1. A
        // level of 50 gives icon11 and 51 gives icon10.
        if (batteryLevel <= 5) {
            batteryLevelRounded = R.drawable.batteri_pro_icon20;
        } else if (batteryLevel <= 10) {
            batteryLevelRounded = R.drawable.batteri_pro_icon19;
        } else if (batteryLevel <= 15) {
            batteryLevelRounded = R.drawable.batteri_pro_icon18;
        } else if (batteryLevel <= 20) {
            batteryLevelRounded = R.drawable.batteri_pro_icon17;
        } else if (batteryLevel <= 25) {
            batteryLevelRounded = R.drawable.batteri_pro_icon16;
        } else if (batteryLevel <= 30) {
            batteryLevelRounded = R.drawable.batteri_pro_icon15;
        } else if (batteryLevel <= 35) {
            batteryLevelRounded = R.drawable.batteri_pro_icon14;
        } else if (batteryLevel <= 40) {
            batteryLevelRounded = R.drawable.batteri_pro_icon13;
        } else if (batteryLevel <= 45) {
            batteryLevelRounded = R.drawable.batteri_pro_icon12;
        } else if (batteryLevel <= 50) {
            batteryLevelRounded = R.drawable.batteri_pro_icon11;
        } else if (batteryLevel <= 55) {
            batteryLevelRounded = R.drawable.batteri_pro_icon10;
        } else if (batteryLevel <= 60) {
            batteryLevelRounded = R.drawable.batteri_pro_icon9;
        } else if (batteryLevel <= 65) {
            batteryLevelRounded = R.drawable.batteri_pro_icon8;
        } else if (batteryLevel <= 70) {
            batteryLevelRounded = R.drawable.batteri_pro_icon7;
        } else if (batteryLevel <= 75) {
            batteryLevelRounded = R.drawable.batteri_pro_icon6;
        } else if (batteryLevel <= 80) {
            batteryLevelRounded = R.drawable.batteri_pro_icon5;
        } else if (batteryLevel <= 85) {
            batteryLevelRounded = R.drawable.batteri_pro_icon4;
        } else if (batteryLevel <= 90) {
            batteryLevelRounded = R.drawable.batteri_pro_icon3;
        } else if (batteryLevel <= 95) {
            batteryLevelRounded = R.drawable.batteri_pro_icon2;
        } else {
            batteryLevelRounded = R.drawable.batteri_pro_icon1;
        }

        // This is set even when options is null, so the ring always follows the current level.
        views.setImageViewResource(R.id.progress, batteryLevelRounded);



        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            WidgetHelper.appendAndLog(new StringBuilder("DIMENSION ").append(height).append(" x "), width, "BatteryDataUsageTAG");


            int widgetDimension;
            // Example with the default settings: a widget 250 wide and 120 tall is below 145, so
            // it takes min(250, 200) = 200 dp. A 180 × 180 widget takes min(180, 180) = 180 dp.
            if (height < minHeightThreshold) {
                widgetDimension = Math.min(width, maxWidthForScaling);
                WidgetHelpers.logValue(widgetDimension, "Height too small - using capped width for scaling: ", "BatteryDataUsageTAG");
            } else {
                 widgetDimension = Math.min(width, height);
                WidgetHelpers.logValue(widgetDimension, "Using standard smaller dimension: ", "BatteryDataUsageTAG");
            }
            float finalSize = (float)widgetDimension;

            // The root is made square, with finalSize dp on each side.
            views.setViewLayoutHeight(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);


            // The ring and its background take 80% of the side, so a 200 dp widget gives 160 dp.
            float progressBgSize = finalSize * 0.8f;
            views.setViewLayoutHeight(R.id.progress_bg, progressBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressBgSize, TypedValue.COMPLEX_UNIT_DIP);


            // With a 200 dp side the percentage text size is (int) 15.0 = 15, and the status size
            // stays unfloored at 13.6. The max of 1 keeps very small widgets from getting size 0;
            // for example, 10 dp gives 0.75, which truncates to 0 and becomes 1.
            int textSize = Math.max(1, (int)(finalSize * 0.075f));
            String batteryRemaining = StringFormatter.concatSuffix(batteryLevel, "%");
            views.setImageViewBitmap(R.id.betterypercentage, TextBitmapCreator.createTextBitmap(context, batteryRemaining, textSize, 64, Gravity.CENTER, false));
            float statusTextSize = finalSize * 0.068f;
            views.setImageViewBitmap(R.id.better_status, TextBitmapCreator.createTextBitmap(context, mood , statusTextSize, 64, 18, false));
            // The top margin is 23% of the side, 46 dp at 200 dp, which places the status label
            // below the percentage.
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_TOP, finalSize * 0.23f, TypedValue.COMPLEX_UNIT_DIP);



        }



        // The tap intent is built for both layouts and is bound to the whole root view. Unlike the
        // hint path, it also carries an action_label extra.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        WidgetHelper.putTapActionExtras(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // Everything above only stages changes in views, and nothing reaches the launcher until
        // this push.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
