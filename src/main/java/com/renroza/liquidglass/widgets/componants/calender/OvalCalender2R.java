/*
 * Drives a home-screen calendar widget that shows the day of month, month and weekday as text
 * bitmaps over an oval background, scaled from the height the host reports. The system callbacks
 * onUpdate and onAppWidgetOptionsChanged, and onReceive for date, time and timezone broadcasts,
 * all lead into updateWidget. updateWidget builds a new RemoteViews for one widget id and
 * publishes it through WidgetCaptureUpdates. The static dateChangeReceiver field is shared by
 * every call, so registration is skipped while a receiver is held and the field is cleared when
 * the last widget goes. refreshAllWidgets is a separate entry point that either shows a
 * reconfigure hint or hands the saved geometry to a background task.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHintUpdater7;

public class OvalCalender2R extends AppWidgetProvider {
    /**
     * Static because the system builds a new provider instance for each broadcast, so an instance
     * field would not persist between callbacks. Null means this class holds no registered
     * receiver. It also resets to null whenever the process restarts.
     */
    public static unnamed.CalendarLaunchSpec dateChangeReceiver;

    /**
     * Registers on the application context so the registration is not tied to the short-lived
     * receiver context. The null check makes repeated calls from onEnabled and onUpdate do nothing
     * once a receiver is held.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new unnamed.CalendarLaunchSpec(24);
            android.content.IntentFilter f = unnamed.WidgetUtils.createIntentFilter(Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // The three-argument registerReceiver with an export flag exists from API 33.
            // RECEIVER_NOT_EXPORTED still lets system broadcasts such as these through.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, f,
                        android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, f);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Auto-register dynamic receiver on first widget placement
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only after unregisterReceiver returns normally. An
        // IllegalArgumentException, which is thrown when the receiver is not registered with that
        // context, is swallowed so removing the last widget never fails.
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is handed to WidgetCleanup after the framework's default handling.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Besides scheduling a resize, the widget is redrawn at once with the new options bundle,
        // so the oval follows the new maximum height without waiting for a periodic update.
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme checker service
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, OvalCalender2R.class, com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);

        // Safety net: auto-register dynamic receiver if not already registered
        if (dateChangeReceiver == null) {
            // After a process restart the static field is null even though widgets are still
            // placed. This re-registers the receiver on the next update.
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            // Each id is redrawn with its own options, so instances of different sizes are sized
            // independently.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super routes the standard widget actions to onUpdate, onDeleted and the other callbacks.
        // The check below redraws every instance of this provider when the date, time or timezone
        // changes, so the shown day rolls over.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender2R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender2R.class);
        // A null id array means there is nothing to refresh.
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            // Geometry saved by WidgetConfigureActivity for this id. Together with the size, it
            // decides which of the two branches below runs.
            final int minX = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int minY = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float widgetWidth = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float widgetHeight = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();

            // Any negative origin or non-positive size counts as unusable geometry. For example, x
            // = -1 with a 180 × 72 size still takes this hint branch.
            if (minX < 0 || minY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.oval_calender2_r);
                // The four oval views are hidden and only the hint text is shown. Tapping the
                // background opens WidgetConfigureActivity in reconfigure mode.
                views.setViewVisibility(R.id.date_bg, View.GONE);
                views.setViewVisibility(R.id.month, View.GONE);
                views.setViewVisibility(R.id.day, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent hintIntent = unnamed.WidgetUtils.createWidgetIntent(appWidgetId, appCtx, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, "appWidgetId");
                unnamed.MiscUtils.putTapActionExtras(hintIntent, "reconfigure", true, appCtx, "single_tap_action");
                // CLEAR_TOP brings an existing configure screen forward instead of stacking
                // another on top of it.
                hintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new
                // extras. FLAG_MUTABLE leaves it open to fill-in by the system.
                views.setOnClickPendingIntent(R.id.date_layout_bg, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(appCtx, appWidgetId, hintIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, views);
            } else {
                // Run the hint update on its own background thread
                HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogDateHintBlur-", appWidgetId));
                thread.start();
                // Width and height are cut to int here, so 180.7f becomes 180.
                new Handler(thread.getLooper())
                        .post(new WidgetHintUpdater7(appCtx, minX, minY, (int) widgetWidth, (int) widgetHeight, appWidgetId, thread, 20));
            }
        }
    }

    /**
     * Always attaches the tap intent and publishes. The sizing and text steps run only when
     * newOptions is non-null; otherwise those views keep their layout defaults.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by the class name. A missing key reads as false, so the unlicensed
        // layout is shown until it is set.
        boolean isLicenseValid = sharedPreferences.getBoolean("OvalCalender2R", false);

        RemoteViews views;
        if (!isLicenseValid) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.oval_calender2_r);
            // Set dynamic blurred background
            Bitmap blur = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur bitmap is available, background_image keeps whatever the layout
            // defines.
            if (blur != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig bc = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int dc = bc.getDarkLightColor();
                // A zero colour means no overlay. Otherwise the blur is copied into a mutable
                // bitmap so the source bitmap is left unchanged, and SRC_ATOP paints the colour
                // only where the blur's pixels are opaque, keeping its alpha.
                if (dc != 0) {
                    Bitmap o = blur.copy(blur.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(o);
                    android.graphics.Paint p = unnamed.WidgetHelpers.createColorPaint(dc);
                    p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    views.setImageViewBitmap(R.id.background_image, o);
                } else {
                    views.setImageViewBitmap(R.id.background_image, blur);
                }
                int tint = bc.getTintColor();
                // The tint is a colour filter on the ImageView and is skipped when zero.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            // Show the oval elements when license is valid
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.month, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            // The colour returned here is set as the filter on all four oval images below, so they
            // share one tint.
            int tintColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
            views.setInt(R.id.date_bg, "setColorFilter", tintColor);
            views.setInt(R.id.month, "setColorFilter", tintColor);
            views.setInt(R.id.day, "setColorFilter", tintColor);
            views.setInt(R.id.date, "setColorFilter", tintColor);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        // Get the current date and format it
        Date now = new Date();
        String formattedDate = dateFormat.format(now);
        String dayofweek = dayFormat.format(now);

        // Null options skip every size-dependent step, including the text bitmaps.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // Both the host height and the preference cap default to 72 dp when absent.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 72);
            int layoutMaxX = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(layoutMaxX));
            // The optimalHeight should not be greater than the layoutMaxX
            float optimalHeight = maxHeight > layoutMaxX ? layoutMaxX : maxHeight;
            // The RemoteViews layout setters used here exist from API 31. Every size below is in
            // dp and scales from optimalHeight.
            views.setViewLayoutHeight(R.id.date_layout_bg, optimalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Month and weekday are pushed outward by 1.2× the height. At 72 that is 86.4 dp, on
            // the start side for month and on the end side for day.
            views.setViewLayoutMargin(R.id.month, RemoteViews.MARGIN_START, optimalHeight * 1.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_END, optimalHeight * 1.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Set the height and width for the date_bg ImageView
            views.setViewLayoutHeight(R.id.date_bg, optimalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The oval is 2.2 times as wide as it is tall: at 72 dp high it is 158.4 dp wide.
            views.setViewLayoutWidth(R.id.date_bg, optimalHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat dayF = new SimpleDateFormat("dd", Locale.getDefault());
            SimpleDateFormat monthF = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat dayNameF = new SimpleDateFormat("EEE", Locale.getDefault());
            // These formatters use the default locale, so month and weekday names follow the
            // device language.
            String dayOfMonth = unnamed.WidgetUtils.formatNow(dayF);
            String month = unnamed.WidgetUtils.formatNow(monthF);
            String dayOfWeek = unnamed.WidgetUtils.formatNow(dayNameF);
            
            // Create text bitmaps
            float textSize = optimalHeight * 0.20f;
            // All three labels use the same size and the same remaining arguments, so they render
            // alike.
            android.graphics.Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, dayOfMonth, textSize, 64, 17, false);
            android.graphics.Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, month, textSize, 64, 17, false);
            android.graphics.Bitmap dayNameBitmap = TextBitmapCreator.createTextBitmap(context, dayOfWeek, textSize, 64, 17, false);
            
            // The day of month goes to the date view and the weekday name to the day view.
            views.setImageViewBitmap(R.id.date, dayBitmap);
            views.setImageViewBitmap(R.id.month, monthBitmap);
            views.setImageViewBitmap(R.id.day, dayNameBitmap);
        }

        // Set up the click intent to launch the calendar
        Intent intent1 = com.renroza.liquidglass.widgets.helper.CalendarIntentHelper.getCalendarIntent(context);
        // A tap opens WidgetConfigureActivity rather than the calendar itself. The calendar intent
        // travels as the single_tap_action extra with a label, alongside the reconfigure flag.
        Intent intent = unnamed.WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", intent1);
        intent.putExtra("action_label", "Open Calendar");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.date_layout_bg, com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));

        // Update the widget with the new RemoteViews
        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


}
