/*
 * Draws a home-screen widget that shows the next alarm time and two rows of weekday dots over a
 * blurred, tinted wallpaper background. `onUpdate`, `onReceive` and `onAppWidgetOptionsChanged`
 * each send every affected widget id through `updateWidget`. `updateWidget` builds a
 * `RemoteViews`, sizes it from one effective height, fills it from `AlarmManager` and the clock
 * apps' alarm providers, and pushes it through `WidgetCaptureUpdates`. The static `clockReceiver`
 * is shared state: it is registered on the application context from `onEnabled` or `onUpdate` and
 * unregistered in `onDisabled`. `refreshWidgets` is a separate entry point that either shows the
 * placement hint or starts a background blur pass for each instance.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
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
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;

public class AlarmClockWidgetBarR extends AppWidgetProvider {

    /**
     * Static because the system may create a new provider instance for each broadcast, so an
     * instance field would not survive between callbacks. Null means no receiver is registered in
     * this process; `registerClockReceiver` sets it and `onDisabled` clears it.
     */
    public static ClockTickReceiver clockReceiver;

    /**
     * Builds the tap target that reopens `WidgetConfigureActivity` for one widget in reconfigure
     * mode. When a clock app intent can be resolved, it is nested as the "single_tap_action" extra
     * with an "Open Clock" label, so the activity can offer it. `updateWidget` builds the same
     * intent inline for the card tap.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent baseClockIntent = ClockIntentHelper.getClockIntent(context);

        Intent configIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        if (baseClockIntent != null) {
            baseClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            configIntent.putExtra("single_tap_action", baseClockIntent);
            configIntent.putExtra("action_label", "Open Clock");
        }
        // The per-widget data URI keeps the intents of different widget ids from comparing equal.
        // Without it, `PendingIntent` matching could hand one widget's extras to another.
        configIntent.setData(Uri.parse("alarmbarglass://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // `FLAG_UPDATE_CURRENT` replaces the extras of a matching existing `PendingIntent`, so a
        // changed clock intent or label takes effect on the next build.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
    }

    /**
     * Registers a single shared receiver for clock and alarm changes; later calls do nothing while
     * `clockReceiver` is non-null. The application context is used because a context handed to a
     * broadcast receiver may not register receivers, and `ACTION_TIME_TICK` only reaches receivers
     * registered at runtime.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockTickReceiver(4);
            
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);   
            filter.addAction(Intent.ACTION_TIME_CHANGED); 
            filter.addAction(Intent.ACTION_DATE_CHANGED); 
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Listening for `ACTION_NEXT_ALARM_CLOCK_CHANGED` lets the alarm time and day dots
            // follow edits made in the clock app, not only the passing of time.
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED); 
            
            // On API 33 and up the receiver is registered as not exported; system broadcasts such
            // as the time tick still reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // RECEIVER_NOT_EXPORTED is only available on API 33+.
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    /**
     * Returns `color` unchanged when it is 0 or when `alpha` is 60 or less, so faint tints are not
     * dimmed further. Otherwise red and green are scaled here by 0.4 and handed, with blue, the
     * factor and the original alpha, to `composeColor`, which builds the result. For example, red
     * 200 becomes 80 and green 100 becomes 40.
     */
    public static int darkenColor(int color, int alpha) {
        if (color == 0 || alpha <= 60) return color;
        float factor = 0.4f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        return WidgetUtils.composeColor(Color.blue(color), factor, a, r, g);
    }

    /**
     * For every widget instance, either starts a background blur pass from the saved
     * position and size, or shows the placement hint when none is saved.
     */
    public static void refreshWidgets(Context context) {
        // `getWidgetIds` may return null here, and the loop is skipped in that case.
        AppWidgetManager m = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(m, context, AlarmClockWidgetBarR.class);
        if (ids != null) {
            for (int id : ids) {
                int xPx = WidgetConfigureActivity.getSavedX(id, context);
                int yPx = WidgetConfigureActivity.getSavedY(id, context);
                float savedWidthDp = WidgetConfigureActivity.getSavedWidth(id, context);
                float savedHeightDp = WidgetConfigureActivity.getSavedHeight(id, context);

                Context appContext = context.getApplicationContext();

                // A position below zero or a size of zero or less means placement was never saved.
                // With any of these, the blur cannot be cut from the wallpaper, so the hint is
                // shown instead.
                final boolean needsPosition = (xPx < 0 || yPx < 0 || savedWidthDp <= 0 || savedHeightDp <= 0);
                if (needsPosition) {
                    // Hint state: the main container is hidden and the hint text opens the
                    // configure screen for this id. `updateWidget` reverses this state once it
                    // renders the full layout.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.alarm_clock_widget_bar_r);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.alarm_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.alarm_hint_text, createConfigureIntent(id, appContext));
                    WidgetCaptureUpdates.update(m, id, views);
                } else {
                    // Each widget gets its own named `HandlerThread`, so a slow blur for one id
                    // does not hold up the others. The saved width and height in dp are truncated
                    // to int; for example, 110.7 becomes 110.
                    String threadName = StringFormatter.appendId("AlarmBarHintBlur-", id);
                    HandlerThread ht = new HandlerThread(threadName);
                    ht.start();
                    Handler h = new Handler(ht.getLooper());
                    // The thread object is passed along with the task, so this method keeps no
                    // reference to it after the loop iteration.
                    h.post(new WidgetHintUpdater2(appContext, xPx, yPx, (int) savedWidthDp, (int) savedHeightDp, id, ht, 18));
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once with the new size bounds, then lets `WidgetConfigureActivity` schedule
        // its own resize work for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Starts the theme checker service only if it is not already running, so frequent updates
        // do not start it repeatedly.
        ServiceHelper.startServiceIfNotStarted(context, AlarmClockWidgetBarR.class, ThemeCheckerService.class);

        // Register for clock changes
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }
        
        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            // Each widget's own options bundle is read so that its host-reported max height drives
            // the sizing in `updateWidget`.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Renders one widget and pushes it to the host. A false value for the "AlarmClockWidgetBarR"
     * preference selects the unlicensed layout, whose tap opens `LicenseGate`'s recovery intent.
     * Otherwise the full layout is built: blurred background, tints, tap target, then, when
     * options are present, sizing, alarm time and weekday dots. The final update call runs for
     * either layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!sharedPrefs.getBoolean("AlarmClockWidgetBarR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_widget_bar_r);

            // The saved blur for this widget id; when it is null, the background image is left as
            // the layout defines it.
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlay = config.getDarkLightColor();
                if (overlay != Color.TRANSPARENT) {
                    // A mutable copy is made before drawing, because a `Canvas` needs a mutable
                    // bitmap and the loaded one may be immutable. `SRC_ATOP` lays the overlay only
                    // over pixels that are already opaque, so transparent areas of the blur stay
                    // transparent.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas c = new Canvas(bgBitmap);
                    Paint p = WidgetHelpers.fillPaint(overlay);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    // The tint is applied as a color filter on the `ImageView` through its
                    // "setColorFilter" setter, on top of the overlay already baked into the
                    // bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }

            views.setViewVisibility(R.id.alarm_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // Set icon colors from BlurConfig
            BlurConfig tintConfig = BlurConfig.load(context);
            int color = tintConfig.getIconTintColor();
            views.setInt(R.id.alarm_icon, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.next_alarm, "setColorFilter", color);
            views.setInt(R.id.am_pm, "setColorFilter", color);
            views.setInt(R.id.icon_bg, "setColorFilter", color);

            // Row 1 dots: brighter (normal intensity)
            views.setInt(R.id.day_sun, "setColorFilter", color);
            views.setInt(R.id.day_mon, "setColorFilter", color);
            views.setInt(R.id.day_tue, "setColorFilter", color);
            views.setInt(R.id.day_wed, "setColorFilter", color);
            views.setInt(R.id.day_thu, "setColorFilter", color);
            views.setInt(R.id.day_fri, "setColorFilter", color);
            views.setInt(R.id.day_sat, "setColorFilter", color);

            // Row 2 dots: darkened
            views.setInt(R.id.day_sun2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_mon2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_tue2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_wed2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_thu2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_fri2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            views.setInt(R.id.day_sat2, "setColorFilter", darkenColor(color, tintConfig.iconTintAlpha));
            
            // Create card click pending intent (configure the widget)
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            if (clockIntent != null) {
                clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                configIntent.putExtra("single_tap_action", clockIntent);
                configIntent.putExtra("action_label", "Open Clock");
            }
            configIntent.setData(Uri.parse("alarmbarglass://widget/" + appWidgetId));
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            
            PendingIntent cardPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, flags);
            views.setOnClickPendingIntent(R.id.digi_oval, cardPendingIntent); 
        }

        // Check if we have size options
        if (newOptions != null) {
            // This is in dp. When the host has not supplied it, the preference value is used.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int userMaxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(userMaxHeight));
            int effectiveHeight = Math.min(maxHeight, userMaxHeight);
            
            boolean is24Hours = prefs.getBoolean("enable_24_hour_clock", false);

            // Every size below is a multiple of `effectiveHeight`, so the widget scales as one
            // piece. The alarm icon is square at that height.
            views.setViewLayoutHeight(R.id.digi_oval, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.alarm_icon, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.alarm_icon, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Each dot is 2.05 times as wide as it is tall. At a height of 72 dp, a dot is 147.6
            // dp wide.
            float dotSize = effectiveHeight * 2.05f;
            views.setViewLayoutWidth(R.id.day_sun, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_mon, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_tue, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_wed, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_thu, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_fri, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sat, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Sunday's end margin is 0.35 times the height and the other days use 0.4. At 72 dp
            // these are 25.2 dp and 28.8 dp. Row 2 repeats the same values so both rows line up.
            float basicMargin = effectiveHeight * 0.35f;
            views.setViewLayoutMargin(R.id.day_sun, RemoteViews.MARGIN_END, basicMargin, TypedValue.COMPLEX_UNIT_DIP);
            float basicMargins = effectiveHeight * 0.4f;
            views.setViewLayoutMargin(R.id.day_mon, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);


            // Set sizes for row 2 dots (day_sun2, day_mon2, etc.)
            views.setViewLayoutWidth(R.id.day_sun2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_mon2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_tue2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_wed2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_thu2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_fri2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sat2, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat2, (float)effectiveHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Apply margins to row 2 dots (same as row 1)
            views.setViewLayoutMargin(R.id.day_sun2, RemoteViews.MARGIN_END, basicMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_mon2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat2, RemoteViews.MARGIN_END, basicMargins, TypedValue.COMPLEX_UNIT_DIP);

            // At 72 dp, the icon background is 51.12 dp square and is inset 11.16 dp from the
            // start edge.
            float iconBgSize = effectiveHeight * 0.71f;
            views.setViewLayoutHeight(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, iconBgSize, TypedValue.COMPLEX_UNIT_DIP);


            float marginLeft = effectiveHeight * 0.155f;
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, marginLeft, TypedValue.COMPLEX_UNIT_DIP);


            // Round background bitmap for icon_bg
            int bitmapSize = WidgetHelper.scaledPixelSize(effectiveHeight, 0.6f, context.getResources().getDisplayMetrics().density);

            Bitmap iconBgBitmap = null;
            if (bitmapSize > 0) {
                iconBgBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(iconBgBitmap);
                RectF rect = new RectF(0, 0, bitmapSize, bitmapSize);
                // A corner radius of half the side turns the rounded rectangle into a full white
                // circle. The color filter set earlier tints it.
                float radius = Math.min(bitmapSize / 2f, bitmapSize / 2f);
                if (radius < 0) radius = 0;
                float rx = radius;
                float ry = radius;
                Paint paint = WidgetHelper.createPaint(Paint.ANTI_ALIAS_FLAG, android.graphics.Color.WHITE);
                canvas.drawRoundRect(rect, rx, ry, paint);

            }

            if (iconBgBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, iconBgBitmap);
            }
            String alarmTimeText = "";
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // `getNextAlarmClock` returns null when no alarm clock is set; the "No Alarm" branch
            // below then handles it.
            AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
            if (nextAlarm != null) {
                Calendar alarmCal = Calendar.getInstance();
                alarmCal.setTimeInMillis(nextAlarm.getTriggerTime());
                new SimpleDateFormat("EEE", Locale.getDefault());
                // The 12-hour pattern carries its own AM/PM marker, because am_pm is hidden in
                // both branches. Only the time is shown, never the
                // day.
                SimpleDateFormat timeSdf = is24Hours
                        ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                        : new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // In 12-hour mode the output may read like "07:30 AM". Uppercasing makes the
                // marker capital even in locales that format it in lower case.
                String timeStr = timeSdf.format(alarmCal.getTime());
                timeStr = timeStr.toUpperCase();
                alarmTimeText = timeStr;
            }

            if (alarmTimeText != null && !alarmTimeText.isEmpty()) {
                // The text size scales with the height; at 72 dp, 72 × 0.325 gives 23.4. The start
                // margin of 0.88 × height and the slight negative bottom margin place the text
                // beside the icon.
                Bitmap nextAlarmBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        alarmTimeText,
                        effectiveHeight * 0.325f,
                        64,
                        Gravity.CENTER,
                        false
                );
                views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, effectiveHeight*0.88f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_BOTTOM, effectiveHeight*-0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewVisibility(R.id.am_pm, View.GONE);
            } else {
                // Show "No Alarm"
                Bitmap noAlarmBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        "No Alarm",
                        basicMargin,
                        64,
                        Gravity.CENTER,
                        false
                );
                views.setImageViewBitmap(R.id.next_alarm, noAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                views.setViewVisibility(R.id.am_pm, View.GONE);
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, effectiveHeight*.995f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Holds `Calendar` day numbers, from 1 (Sunday) to 7 (Saturday), for every enabled
            // repeating alarm. The dot loops below read it.
            java.util.Set<Integer> activeDays = new HashSet<>();
            
            String[] alarmProviders = {
                "content://com.android.deskclock/alarm",
                "content://com.google.android.deskclock/alarm",
                "content://com.android.alarmclock/alarm"
            };
            
            // Providers are tried in order. Once one provider yields any days, the rest are
            // skipped; a provider that has no rows, has no enabled repeating rows, or throws falls
            // through to the next.
            for (String providerUri : alarmProviders) {
                Cursor cursor = null;
                try {
                    Uri alarmUri = Uri.parse(providerUri);
                    cursor = context.getContentResolver().query(alarmUri, null, null, null, null);
                    
                    if (cursor != null && cursor.getCount() > 0) {
                        // A missing column gives -1. A missing "enabled" column turns off the
                        // enabled filter, and a missing "daysofweek" column makes every row
                        // contribute nothing.
                        int daysOfWeekCol = cursor.getColumnIndex("daysofweek");
                        int enabledCol = cursor.getColumnIndex("enabled");
                        
                        while (cursor.moveToNext()) {
                            if (enabledCol != -1 && cursor.getInt(enabledCol) != 1) continue;
                            if (daysOfWeekCol != -1) {
                                int daysMask = cursor.getInt(daysOfWeekCol);
                                // The clock provider's mask is Monday-first: bit n maps to
                                // Calendar day n + 2, and bit 6 to Sunday. For example, a mask of
                                // 3 marks Monday and Tuesday. Bits above 6 are never read. Days
                                // from every enabled row of a provider collect in the same set.
                                if (daysMask > 0) {
                                    // First check as ISO format (Monday first), the clock provider's order
                                    for (int bit = 0; bit < 7; bit++) {
                                        if ((daysMask & (1 << bit)) != 0) {
                                            activeDays.add((bit == 6) ? 1 : (bit + 2)); // Convert ISO to Calendar
                                        }
                                    }
                                    
                                    // If no days found, try as ISO format
                                    if (activeDays.isEmpty()) {
                                        for (int bit = 0; bit < 7; bit++) {
                                            if ((daysMask & (1 << bit)) != 0) {
                                                int calendarDay = (bit == 6) ? 1 : (bit + 2); // Convert ISO to Calendar
                                                activeDays.add(calendarDay);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cursor.close();
                        
                        if (!activeDays.isEmpty()) break;
                    }
                } catch (Exception e) {
                    // Any failure, such as an unknown provider or refused access, is logged and
                    // the loop moves on. The `finally` block then closes a cursor the normal path
                    // did not reach.
                    WidgetHelpers.logError(e, WidgetUtils.concat("Error reading from ", providerUri, ": "), "AlarmWidget");
                } finally {
                    if (cursor != null && !cursor.isClosed()) cursor.close();
                }
            }
            
            Log.d("AlarmWidget", "Found alarm days: " + activeDays.toString());
            
            // If no days found, try to get at least the next alarm day
            if (activeDays.isEmpty()) {
                AlarmManager fallbackAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (fallbackAlarmManager != null) {
                    AlarmManager.AlarmClockInfo fallbackAlarm = fallbackAlarmManager.getNextAlarmClock();
                    if (fallbackAlarm != null) {
                        Calendar alarmCal = Calendar.getInstance();
                        alarmCal.setTimeInMillis(fallbackAlarm.getTriggerTime());
                        int dayOfWeek = alarmCal.get(Calendar.DAY_OF_WEEK);
                        activeDays.add(dayOfWeek);
                        Log.d("AlarmWidget", "Using next alarm day: " + dayOfWeek);
                    }
                }
            }
            
            // Both arrays run Sunday to Saturday, so index i matches `Calendar` day i + 1.
            int[] dotIds = {R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu, R.id.day_fri, R.id.day_sat};
            int[] dotIds2 = {R.id.day_sun2, R.id.day_mon2, R.id.day_tue2, R.id.day_wed2, R.id.day_thu2, R.id.day_fri2, R.id.day_sat2};
            
            // Inactive drawable for every day
            int[] normalDrawables = {R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal};
            // Active drawables for row 1 (dot3)
            int[] activeDrawables = {R.drawable.sunday_dot3, R.drawable.monday_dot3, R.drawable.tuesday_dot3, R.drawable.wednesday_dot3, R.drawable.thursday_dot3, R.drawable.friday_dot3, R.drawable.saturday_dot3};

            // Active drawables for row 2 (dot4)
            int[] activeDrawables2 = {R.drawable.sunday_dot4, R.drawable.monday_dot4, R.drawable.tuesday_dot4, R.drawable.wednesday_dot4, R.drawable.thursday_dot4, R.drawable.friday_dot4, R.drawable.saturday_dot4};
            
            // Update Row 1
            for (int i = 0; i < 7; i++) {
                // For example, Monday is index 1 and maps to `Calendar.MONDAY`, which is 2; if
                // that day is in the set, the Monday active drawable is shown.
                int calendarDay = i + 1;
                int resId = activeDays.contains(calendarDay) ? activeDrawables[i] : normalDrawables[i];
                views.setImageViewResource(dotIds[i], resId);
                views.setViewVisibility(dotIds[i], View.VISIBLE);
            }

            // Update Row 2
            for (int i = 0; i < 7; i++) {
                int calendarDay = i + 1;
                // Row 2 marks the same days with its own dot4 drawables; its tint is the darkened
                // color set earlier.
                int resId = activeDays.contains(calendarDay) ? activeDrawables2[i] : normalDrawables[i];
                views.setImageViewResource(dotIds2[i], resId);
                views.setViewVisibility(dotIds2[i], View.VISIBLE);
            }
        }

        // Apply updates
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call first dispatches the standard widget broadcasts to `onUpdate`,
        // `onDeleted` and the other callbacks. The time and alarm actions below then redraw every
        // instance whenever they reach this provider.
        super.onReceive(context, intent);
        
        // Handle time/alarm changes (manual or automatic)
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
            AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(intent.getAction())) {
            
            // Update all widget instances immediately
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClockWidgetBarR.class);
            
            for (int appWidgetId : appWidgetIds) {
                // Each instance's current options are re-read so that a clock tick keeps the size
                // the host last reported.
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first instance placed on the home screen starts the shared clock receiver.
        registerClockReceiver(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup for removed widgets is delegated to `WidgetCleanup`.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister the clock receiver when the last widget is removed
        if (clockReceiver != null) {
            try {
                // Unregistering uses the application context, the same context the receiver was
                // registered on. `IllegalArgumentException` is thrown when the receiver is not
                // registered with that context, for example after the process was restarted.
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered, ignore
            }
        }
    }
}
