/*
 * Drives an analog clock home-screen widget. updateWidget shows a locked layout when a per-class
 * preference flag is false; otherwise it draws a blurred wallpaper background, rotates the hour
 * and minute hand images to the current time, tints them, and routes taps to the configure
 * activity with a clock-app intent. onUpdate gives each widget its own one-minute repeating RTC
 * alarm keyed by the widget id, then renders it. cancelPeriodicUpdates rebuilds that same
 * PendingIntent so the alarm can be cancelled on delete or disable. refreshAllWidgets uses the
 * geometry saved by WidgetConfigureActivity: valid positions go to a background thread, and
 * anything else builds a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class ClockWidgetsR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Checks with the package manager first. The show-alarms action is returned when some activity
     * handles it; otherwise the Google clock package's launch intent is returned with NEW_TASK
     * added. When neither exists, the unresolved show-alarms intent is still returned, so callers
     * never receive null.
     */
    public static Intent getClockAppIntent(Context context) {
        Intent clockIntent = StringFormatter.buildActionIntent(Intent.FLAG_ACTIVITY_NEW_TASK, AlarmClock.ACTION_SHOW_ALARMS);
        if (clockIntent.resolveActivity(context.getPackageManager()) != null) {
            return clockIntent;
        }

        Intent googleClock = context.getPackageManager().getLaunchIntentForPackage("com.google.android.deskclock");
        if (googleClock != null) {
            googleClock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return googleClock;
        }
        return clockIntent;
    }

    /**
     * Rebuilds exactly the broadcast that onUpdate registers: same helper, action and component,
     * with the request code equal to the widget id. AlarmManager.cancel matches PendingIntents by
     * intent equality and request code and ignores extras, so a different request code would leave
     * the alarm firing.
     */
    public static void cancelPeriodicUpdates(int widgetId, Context context) {
        Intent updateWidget = StringFormatter.buildUpdateIntent(context, ClockWidgetsR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, updateWidget,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null; in that case nothing is cancelled and nothing is
        // logged.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Log.d("ClockWidgetsR", "Cancelled periodic updates for widget ID: " + widgetId);
        }
    }

    /**
     * For each placed widget, reads the position and size saved by WidgetConfigureActivity and
     * takes one of two paths; a null id array means no work at all.
     */
    public static void refreshAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, ClockWidgetsR.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int xPosition = WidgetConfigureActivity.getSavedX(widgetId, context);
                int yPosition = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                // All four values must be valid: x and y zero or more, width and height above
                // zero. For example, x=40, y=120, w=300.5, h=300 takes the background path with
                // the size truncated to 300x300, while x=-1 falls through to the hint layout.
                if (xPosition >= 0 && yPosition >= 0 && !(width <= 0) && !(height <= 0)) {
                    // A new HandlerThread is started for every widget on every call, named with
                    // the prefix plus the widget id. The posted runnable receives that thread
                    // together with the geometry and the id.
                    HandlerThread hintExtraction = new HandlerThread(StringFormatter.formatWithIndex("ClockRHintBlur-", widgetId));
                    hintExtraction.start();

                    Handler handler = new Handler(hintExtraction.getLooper());
                    handler.post(new WidgetHintUpdater6(
                        appContext,
                        xPosition,
                        yPosition,
                        (int) width,
                        (int) height,
                        widgetId,
                        hintExtraction,
                        23
                    ));
                } else {
                    // Without usable geometry, this view hides the blurred background and both
                    // hands and shows the hint text. It still uses the same tap target as a full
                    // render.
                    RemoteViews layoutRemoteView = new RemoteViews(appContext.getPackageName(), R.layout.clock_widgets_r);
                    layoutRemoteView.setViewVisibility(R.id.background_image, View.GONE);

                    layoutRemoteView.setViewVisibility(R.id.custom_hour_hand, View.GONE);
                    layoutRemoteView.setViewVisibility(R.id.custom_minute_hand, View.GONE);

                    layoutRemoteView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // A tap opens the configure activity in reconfigure mode, carrying the clock
                    // intent as the single-tap action along with its label. NEW_TASK is required
                    // because the start comes from a non-activity context; CLEAR_TOP brings an
                    // existing configure screen forward by clearing whatever sits above it.
                    Intent configureIntent = WidgetUtils.buildWidgetIntent(widgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", getClockAppIntent(appContext));
                    configureIntent.putExtra("action_label", "Open Clock");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent fallbackIntent = WidgetTapIntents.getActivity(appContext, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    layoutRemoteView.setOnClickPendingIntent(R.id.real_work, fallbackIntent);
                    WidgetHelpers.bindWidgetActions(layoutRemoteView, fallbackIntent, appContext, widgetId, layoutRemoteView);
                }
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. Order matters: the flag check returns
     * before any drawing, the background is settled before the hands, and the push through
     * WidgetCaptureUpdates comes last so that every queued setter is included.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences preferences = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The background index is stored under the class name plus the widget id, defaults to 8,
        // and is only logged here.
        int bgIndex = preferences.getInt(ClockWidgetsR.class.getName() + "_background_" + widgetId, 8);
        MiscUtils.logPair(widgetId, bgIndex, "Updating widget ID: ", " with background index: ", "ClockWidgetsR");

        // The flag lives in default shared preferences under the class's simple name and defaults
        // to false. A widget therefore shows the locked layout until true is stored; tapping that
        // layout fires LicenseGate's recovery intent.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ClockWidgetsR", false)) {
            RemoteViews lockedRemoteView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lockedRemoteView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, lockedRemoteView);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widgets_r);

        BlurConfig config = BlurConfig.load(context);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBitmap != null) {
            int darkColor = config.getDarkLightColor();
            if (darkColor != Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap, so the loaded bitmap is first copied as mutable.
                // Drawing with SRC_ATOP then lays the dark/light colour only where pixels already
                // exist, leaving the bitmap's alpha and transparent areas unchanged.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkColor);
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = config.getTintColor();
            // A transparent value (0) means no tint; only a non-zero colour is applied as an
            // ImageView colour filter.
            if (tintColor != Color.TRANSPARENT) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            remoteViews.setViewVisibility(R.id.background_image, View.GONE);
        }

        // The reverse of the hint path: the hint text is hidden and both hands become visible.
        remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);

        remoteViews.setViewVisibility(R.id.custom_hour_hand, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.custom_minute_hand, View.VISIBLE);

        java.util.Calendar hourCalendar = java.util.Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so the hour hand sweeps 360 degrees every 12 hours. At
        // 3:30 the angle is 3*30 + 30*0.5 = 105 degrees, and at 12:00 it reads 0.
        int hour = hourCalendar.get(java.util.Calendar.HOUR);
        int minute = hourCalendar.get(java.util.Calendar.MINUTE);

        // Calculate hour hand angle (30 degrees per hour + 0.5 degrees per minute)
        float hourAngle = (hour * 30) + (minute * 0.5f);

        Log.d("ClockWidgetsR", MiscUtils.buildPairMessage(hour, minute, "Current time: ", ":", ", Hour angle: ").append(hourAngle).toString());

        try {
            remoteViews.setFloat(R.id.custom_hour_hand, "setRotation", hourAngle);
            Log.d("ClockWidgetsR", "Hour hand rotated to: " + hourAngle + " degrees");
        } catch (Exception e) {
            Log.e("ClockWidgetsR", "Error rotating hour hand", e);
        }

        java.util.Calendar minuteCalendar = java.util.Calendar.getInstance();
        // A separate Calendar read supplies the minute and second for the minute hand. At 15 min
        // 30 s the angle is 15*6 + 30*0.1 = 93 degrees. The seconds add at most 59*0.1 = 5.9
        // degrees, which stays short of the next minute mark.
        int currentMinute = minuteCalendar.get(java.util.Calendar.MINUTE);
        int currentSecond = minuteCalendar.get(java.util.Calendar.SECOND);

        // Calculate minute hand angle (6 degrees per minute + 0.1 degrees per second)
        float minuteAngle = (currentMinute * 6) + (currentSecond * 0.1f);

        Log.d("ClockWidgetsR", MiscUtils.buildPairMessage(currentMinute, currentSecond, "Current minute: ", ":", ", Minute angle: ").append(minuteAngle).toString());

        try {
            remoteViews.setFloat(R.id.custom_minute_hand, "setRotation", minuteAngle);
            Log.d("ClockWidgetsR", "Minute hand rotated to: " + minuteAngle + " degrees");
        } catch (Exception e) {
            Log.e("ClockWidgetsR", "Error rotating minute hand", e);
        }

        // One icon tint colour is applied to both hands and the bg view, so all three always
        // match.
        int iconTintColor = config.getIconTintColor();
        remoteViews.setInt(R.id.custom_hour_hand, "setColorFilter", iconTintColor);
        remoteViews.setInt(R.id.custom_minute_hand, "setColorFilter", iconTintColor);
        remoteViews.setInt(R.id.bg, "setColorFilter", iconTintColor);

        // Set up click behavior
        Intent clockIntent = getClockAppIntent(context);
        Intent configureIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", clockIntent);
        configureIntent.putExtra("action_label", "Open Clock");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.real_work, clickIntent);
        // Additional click targets are bound using both the PendingIntent and the raw configure
        // intent, while R.id.real_work already carries the primary tap.
        AppWidgetClickTargets.bind(remoteViews, context, widgetId, clickIntent, configureIntent);

        WidgetCaptureUpdates.update(appWidgetManager, widgetId, remoteViews);
    }

    /**
     * A resize or options change redraws the widget immediately, then asks WidgetConfigureActivity
     * to schedule a resize for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "ClockWidgetsR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Shared cleanup runs first. Each deleted id's minute alarm is then cancelled so it stops
     * broadcasting for a widget that no longer exists.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            cancelPeriodicUpdates(widgetId, context);
        }
        Log.d("ClockWidgetsR", "Widgets deleted, periodic updates cancelled");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("ClockWidgetsR", "Widget disabled, cleaning up");

        // When the last instance is removed, the alarm is cancelled for every id the helper still
        // reports for this provider.
        int[] widgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, ClockWidgetsR.class);

        for (int widgetId : widgetIds) {
            cancelPeriodicUpdates(widgetId, context);
        }
    }

    /**
     * Starts ThemeCheckerService through the helper, then schedules and renders each id in the
     * batch. Because every call cancels and re-registers the alarm, the next tick always falls one
     * full minute after the most recent onUpdate, whatever triggered it.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.appendAndLog(new StringBuilder("onUpdate called with "), appWidgetIds.length, " widgets", "ClockWidgetsR");
        ServiceHelper.startServiceIfNotStarted(context, ClockWidgetsR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            int[] singleWidgetId = new int[]{appWidgetId};
            Intent updateWidget = StringFormatter.buildUpdateIntent(context, ClockWidgetsR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, singleWidgetId);

            // Using the widget id as the request code gives every widget its own distinct alarm.
            // cancelPeriodicUpdates relies on this same value.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateWidget,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                long updatePeriod = 60000; // Update every minute

                // First update after 60 seconds
                long firstUpdate = System.currentTimeMillis() + updatePeriod;

                alarmManager.cancel(pendingIntent);
                // RTC does not wake the device, so ticks that fall during sleep arrive at the next
                // wake. The system may also batch repeating alarms, so the hands can lag by part
                // of a minute; the seconds term in the minute angle makes this visible.
                alarmManager.setRepeating(AlarmManager.RTC, firstUpdate, updatePeriod, pendingIntent);

                WidgetHelpers.logWithId(appWidgetId, "Periodic updates setup for widget ID: ", "ClockWidgetsR");
            }

            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
