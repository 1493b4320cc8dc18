/*
 * Renders a home-screen calendar and clock widget: the weekday, the date, the hour and the minute
 * are drawn as text bitmaps over a blurred wallpaper background. updateWidget builds the
 * RemoteViews for one widget id and pushes them. Each update path (onUpdate, onReceive,
 * onAppWidgetOptionsChanged) calls it per widget id with that widget's options bundle. A static
 * time receiver is shared by all instances; onEnabled and onUpdate register it and onDisabled
 * unregisters it. refreshBlurHints either starts a background rebuild of the blur for a saved
 * capture region or shows a hint whose tap opens the configuration screen.
 */
package com.renroza.liquidglass.widgets.componants.calender;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

public class CalenderNTrans10 extends AppWidgetProvider {
    
    /**
     * Process-wide receiver for the four time broadcasts; null means nothing is registered, which
     * registerClockReceiver checks before registering. A new process starts it at null again.
     */
    public static WidgetUpdateReceiver5 clockReceiver = null;

    static {
        Color.parseColor("#4385ff");
    }

    /**
     * Registers at most once while the field is non-null. It uses the application context, so the
     * registration is not tied to the lifetime of the caller's context.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new WidgetUpdateReceiver5(3);
            IntentFilter filter = WidgetUtils.createIntentFilter("android.intent.action.TIME_TICK", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.TIMEZONE_CHANGED");
            // From API 33 the overload with a flag exists, and the receiver is marked as not
            // exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    /**
     * Runs for every instance of this provider. A capture region counts as saved only when x and y
     * are zero or more and width and height are above zero.
     */
    public static void refreshBlurHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, CalenderNTrans10.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int captureX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int captureY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float captureWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float captureHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // The negated "<= 0" tests reject zero and negative sizes.
                if (captureX >= 0 && captureY >= 0 && !(captureWidth <= 0.0f) && !(captureHeight <= 0.0f)) {
                    // Render the blurred background on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("NothingDateTimeRHintBlur-", appWidgetId));
                    thread.start();
                    // Width and height are truncated to int here, so 150.7 becomes 150.
                    new Handler(thread.getLooper()).post(new WidgetHintUpdater6(appContext, captureX, captureY, (int) captureWidth, (int) captureHeight, appWidgetId, thread, 5));
                } else {
                    // No capture region saved: show the hint and open the configuration on tap
                    RemoteViews widget = new RemoteViews(appContext.getPackageName(), R.layout.calender_n_trans10);
                    widget.setViewVisibility(R.id.day, View.GONE);
                    widget.setViewVisibility(R.id.date, View.GONE);
                    widget.setViewVisibility(R.id.hour_bg, View.GONE);
                    widget.setViewVisibility(R.id.minute_bg, View.GONE);
                    widget.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configurationIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    MiscUtils.putReconfigureExtras(configurationIntent, "reconfigure", true, appContext, "single_tap_action");
                    configurationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tap target is the root container, so tapping anywhere opens
                    // configuration in reconfigure mode.
                    widget.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(appContext, appWidgetId, configurationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, widget);
                }
            }
        }
    }

    /**
     * Builds the whole widget in one pass and pushes it. With a null options bundle it still sets
     * the layout, background and tap action, but it skips sizing and leaves the text images unset.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        final RemoteViews widget;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The lock flag is stored under this class's simple name and defaults to false, so the
        // widget shows the locked layout until the flag is set.
        boolean isLicensed = sharedPreferences.getBoolean("CalenderNTrans10", false);
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);



        // The sizing block and the tap intent below run for both layouts, and they address views
        // by the ids of the full layout.
        if (!isLicensed) {
            // Show locked state
            widget = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            widget.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Show normal widget
            widget = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans10);
            // Calendar intent setup logic
            CalendarIntentHelper.setupCalendarIntent(context, widget, R.id.containert);

            // ----- Load blurred wallpaper as background -----
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves the layout's own background in place.
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);

                // Apply dark/light blend if set
                int lightDarkColor = config.getDarkLightColor();
                // Zero, meaning fully transparent, is treated as unset.
                if (lightDarkColor != 0) {
                    // Canvas needs a mutable bitmap, and drawing into a copy leaves the loaded
                    // bitmap untouched.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(lightDarkColor);
                    // SRC_ATOP paints the colour only where the bitmap already has alpha, so
                    // transparent areas such as rounded corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                widget.setImageViewBitmap(R.id.background_image, blurBitmap);

                // Apply tint color overlay if set
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied as an ImageView colour filter on top of the bitmap,
                    // including any blended colour.
                    widget.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            widget.setViewVisibility(R.id.battery_hint_text, View.GONE);
            widget.setViewVisibility(R.id.day, View.VISIBLE);
            widget.setViewVisibility(R.id.date, View.VISIBLE);
            widget.setViewVisibility(R.id.hour_bg, View.VISIBLE);

            // Set visibility and get tint color for minute_bg
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, widget, R.id.minute_bg, View.VISIBLE);


            widget.setInt(R.id.day, "setColorFilter", tintColor);
            widget.setInt(R.id.date, "setColorFilter", tintColor);
            widget.setInt(R.id.hour, "setColorFilter", tintColor);
            widget.setInt(R.id.minute, "setColorFilter", tintColor);
            widget.setInt(R.id.minute_bg2, "setColorFilter", tintColor);
            widget.setInt(R.id.hour_bg2, "setColorFilter", tintColor);
        }
        // Scaling and bitmap creation
        if (newOptions != null) {
            // --- Responsive Scaling Logic ---
            // 1. Get live size from the newOptions bundle
            int currentWidth = WidgetSize.width(newOptions);
            // Worked example with the default thresholds 145 and 200: at 300x120 the height is
            // below 145, so baseSize = min(300, 200) = 200. At 250x180, baseSize = min(250, 180) =
            // 180.
            int currentHeight = WidgetSize.height(newOptions);
            int baseSize = currentHeight < thresholdHeight
                    ? Math.min(currentWidth, maxWidthForScaling) // If it's a short widget, use width up to the max
                    : Math.min(currentWidth, currentHeight);     // Otherwise, use the smallest live dimension

            // 2. Get the saved margin scale preference (or a default value)
            int marginScaleInt = sharedPreferences.getInt("widget1_margin_scale", 0); // Default to 0%
            // The preference is a whole percentage. With 10 and a baseSize of 180, the result is
            // 0.1 × 180 = 18 dp of top and bottom margin.
            float marginScale = marginScaleInt / 100.0f;
            float dynamicMargin = baseSize * marginScale;

            // 3. Apply the dynamic margin to the root container to shrink it
            widget.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_TOP, dynamicMargin, TypedValue.COMPLEX_UNIT_DIP); // marginTop
            widget.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_BOTTOM, dynamicMargin, TypedValue.COMPLEX_UNIT_DIP); // marginBottom

            // The hour and minute squares share one size. At a baseSize of 180 each is 59.4 dp on
            // a side.
            float hourSize = baseSize * 0.33f;

            widget.setViewLayoutHeight(R.id.hour_bg, hourSize, TypedValue.COMPLEX_UNIT_DIP);
            widget.setViewLayoutWidth(R.id.hour_bg, hourSize, TypedValue.COMPLEX_UNIT_DIP);

            widget.setViewLayoutHeight(R.id.minute_bg, hourSize, TypedValue.COMPLEX_UNIT_DIP);
            widget.setViewLayoutWidth(R.id.minute_bg, hourSize, TypedValue.COMPLEX_UNIT_DIP);

            // Scale root layout
            widget.setViewLayoutHeight(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            widget.setViewLayoutWidth(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust margins proportionally
            float marginTop = baseSize * 0.40f; // 40% of the base size

            widget.setViewLayoutMargin(R.id.hour_bg, RemoteViews.MARGIN_END, marginTop, TypedValue.COMPLEX_UNIT_DIP); // marginEnd
            widget.setViewLayoutMargin(R.id.minute_bg, RemoteViews.MARGIN_START, marginTop, TypedValue.COMPLEX_UNIT_DIP); // marginStart

            // Scale day and date bitmaps
            float dayDateMargin = baseSize * 0.04f;

            widget.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, dayDateMargin, TypedValue.COMPLEX_UNIT_DIP); // marginBottom
            widget.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, dayDateMargin, TypedValue.COMPLEX_UNIT_DIP); // marginTop

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            SimpleDateFormat sdf_day = new SimpleDateFormat("EEEE", Locale.getDefault());
            String newDate_day = WidgetUtils.formatNow(sdf_day);

            // Only the three listed patterns are recognised. Each long month pattern is shortened
            // to the abbreviated month, so "yyyy MMMM dd" becomes "yyyy MMM dd". Any other stored
            // value, including "dd MMM yyyy" itself, falls to the default.
            String dateFormatPreference = sharedPreferences.getString("widget_date_format", "dd MMM yyyy");
            String simpleDateFormatPattern;
            switch (dateFormatPreference) {
                case "dd MMMM yyyy":
                    simpleDateFormatPattern = "dd MMM yyyy";
                    break;
                case "MMMM dd yyyy":
                    simpleDateFormatPattern = "MMM dd yyyy";
                    break;
                case "yyyy MMMM dd":
                    simpleDateFormatPattern = "yyyy MMM dd";
                    break;
                default:
                    // Default to dd MMM yyyy if no preference is found
                    simpleDateFormatPattern = "dd MMM yyyy";
                    break;
            }



            SimpleDateFormat sdf_date = new SimpleDateFormat(simpleDateFormatPattern, Locale.getDefault());
            String newDate_date = WidgetUtils.formatNow(sdf_date);

            String hour;
            if (is24HourFormat) {
                // "HH" gives 00–23.
                SimpleDateFormat sdf_hour = new SimpleDateFormat("HH", Locale.getDefault());
                hour = WidgetUtils.formatNow(sdf_hour);
            } else {
                // "hh" gives 01–12 with no AM/PM marker, so 13:05 shows as 01 and 05.
                SimpleDateFormat sdf_hour = new SimpleDateFormat("hh", Locale.getDefault());
                hour = WidgetUtils.formatNow(sdf_hour);
            }

            SimpleDateFormat sdf_minute = new SimpleDateFormat("mm", Locale.getDefault());
            String minute = WidgetUtils.formatNow(sdf_minute);

            // Create bitmaps for text
            float timeTextSize = baseSize * 0.2f;
            // toUpperCase() with no argument uses the default locale, which matches the locale
            // used for formatting.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, newDate_day.toUpperCase(), baseSize * 0.085f, 0x40, Gravity.CENTER, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, newDate_date.toUpperCase(), baseSize * 0.09f, 0x40, Gravity.CENTER, false);
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, timeTextSize, 0x40, Gravity.CENTER, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, timeTextSize, 0x40, Gravity.CENTER, false);

            // Set bitmaps to ImageViews
            widget.setImageViewBitmap(R.id.day, dayBitmap);
            widget.setImageViewBitmap(R.id.date, dateBitmap);
            widget.setImageViewBitmap(R.id.hour, hourBitmap);
            widget.setImageViewBitmap(R.id.minute, minuteBitmap);
        }

        // Click intent pending intent (handles both layouts)
        Intent actionIntent = CalendarIntentHelper.getCalendarIntent(context);
        // The tap opens the configuration activity rather than the calendar directly. The calendar
        // intent and its label travel as extras for that screen to act on.
        Intent configurationIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configurationIntent.putExtra("reconfigure", true);
        configurationIntent.putExtra("single_tap_action", actionIntent);
        configurationIntent.putExtra("action_label", "Open Calendar");
        configurationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activityPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configurationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // RemoteViews applies its actions in order, so this click handler on containert replaces
        // the one set earlier by setupCalendarIntent in the full layout.
        widget.setOnClickPendingIntent(R.id.containert, activityPendingIntent);

        // Push update to appWidgetManager
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widget);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled before the widget is redrawn with the new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup runs after the platform's default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last instance is removed. If unregistering throws
        // IllegalArgumentException, the exception is swallowed and the field keeps its value.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Already unregistered
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers the time receiver when the first instance of this provider appears.
        registerClockReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // ACTION_TIME_CHANGED is the "android.intent.action.TIME_SET" action, so these four match
        // the receiver's filter. Any of them redraws every instance with its current options.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CalenderNTrans10.class);

            for (int appWidgetId : appWidgetIds) {
                // The stored options bundle supplies the live size for the scaling step.
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme-checking service if it is not already running before redrawing.
        ServiceHelper.startServiceIfNotStarted(context, CalenderNTrans10.class, ThemeCheckerService.class);

        // Registers the receiver again after a process restart, which resets the static field to
        // null.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        // Each id is redrawn with its own options bundle, so differently sized instances scale on
        // their own.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }

    }

    
}
