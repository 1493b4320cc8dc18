/*
 * Draws a square calendar widget showing a fixed caption, the current time and the date as bitmaps
 * over a blurred wallpaper background, sized from the widget's dimensions. A static receiver for
 * date, time and timezone broadcasts is registered on the application context while any instance
 * exists. onUpdate, onReceive and onAppWidgetOptionsChanged feed each widget id into updateWidget,
 * which rebuilds a RemoteViews and hands it to WidgetCaptureUpdates. updateAllWidgets takes
 * another route for each widget: a hint layout when WidgetConfigureActivity saved no crop,
 * otherwise a blur job on its own HandlerThread. Size limits, clock style and date style come from
 * default SharedPreferences.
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUtils;

/**
 * Calendar widget showing the current time and date.
 * Uses the calander01_widget_r layout.
 */
public class Calander01Widget extends AppWidgetProvider {
    /**
     * Static because each broadcast gets a new provider instance. Null means no receiver is
     * registered, and both registerDateReceiver and onDisabled rely on that.
     */
    public static WidgetUpdateReceiver2 dateReceiver;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Fires when the first instance is placed; the super call does nothing, so registration is
        // the real work.
        registerDateReceiver(context);
    }

    /**
     * Runs after the last instance is removed. The field is cleared only when unregisterReceiver
     * does not throw.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    /**
     * Starts ThemeCheckerService via ServiceHelper, registers the receiver if needed, then redraws
     * each id with its own options bundle.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, Calander01Widget.class, ThemeCheckerService.class);

        if (dateReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * After super dispatches the standard widget actions, any of the four time-related actions
     * redraws every instance. ACTION_DATE_CHANGED is what rolls the date over.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
            Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander01Widget.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Schedules the resize handling first, then redraws with newOptions so the square size follows
     * the new dimensions.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Clean up SharedPreferences for all deleted widgets
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Registers once on the application context while dateReceiver is null. ACTION_TIME_TICK can
     * only reach receivers registered at runtime, which is why this cannot be left to the
     * manifest. From API 33 the RECEIVER_NOT_EXPORTED flag is required, and it still receives
     * system broadcasts.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver2(27);
            IntentFilter filter = WidgetUtils.filterOfFour(
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    /**
     * Neither checks the licence flag nor draws text. For each widget it chooses between a hint
     * layout and a background blur job, according to the crop WidgetConfigureActivity saved.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander01Widget.class);
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                // Get crop dimensions
                int cropX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int cropY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float cropWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float cropHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                
                // Use application context for blur bitmap creation
                Context appContext = context.getApplicationContext();
                
                // Check if crop data is valid
                if (cropX < 0 || cropY < 0 || cropWidth <= 0 || cropHeight <= 0) {
                    // Show mobile data hint text when no crop data
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.calander01_widget_r);
                    // Any negative origin or non-positive size means no crop; for example, a saved
                    // height of 0. The caption, time and date are hidden and the hint text shown;
                    // a licensed updateWidget later hides the hint and shows time and date again.
                    views.setViewVisibility(R.id.time, android.view.View.GONE);
                    views.setViewVisibility(R.id.date, android.view.View.GONE);
                    views.setViewVisibility(R.id.time_text, android.view.View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                    
                    // Create reconfigure intent for widget click
                    Intent reconfigureIntent = WidgetUtils.createWidgetIntent(
                            appWidgetId,
                            appContext,
                            WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // MiscUtils.putCalendarExtras receives the reconfigure key and its value, the
                    // context and the single-tap key; updateWidget sets these extras itself with
                    // putExtra.
                    MiscUtils.putCalendarExtras(
                            reconfigureIntent,
                            "reconfigure",
                            true,
                            appContext,
                            "single_tap_action");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent reconfigurePendingIntent2 = WidgetTapIntents.getActivity(
                            appContext,
                            appWidgetId,
                            reconfigureIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The tap target is the cal_0 container, the same view updateWidget uses.
                    views.setOnClickPendingIntent(R.id.cal_0, reconfigurePendingIntent2);
                    
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                } else {
                    // Update widget with hint blur in background thread
                    android.os.HandlerThread widgetThread = new android.os.HandlerThread(StringFormatter.concat("Calander01RHintBlur-", appWidgetId));
                    // Each widget gets its own started HandlerThread named with its id. The thread
                    // is passed to WidgetHintUpdater6, so the blur work runs off the caller's
                    // thread.
                    widgetThread.start();
                    android.os.Handler widgetHandler = new android.os.Handler(widgetThread.getLooper());
                    // The int casts truncate the crop sizes; for example, 99.9 becomes 99.
                    widgetHandler.post(new WidgetHintUpdater6(appContext, cropX, cropY, (int)cropWidth, (int)cropHeight, appWidgetId, widgetThread, 0));
                }
            }
        }
    }

    /**
     * Rebuilds the whole view on each call. The licence flag picks the layout, and a non-null
     * options bundle drives the sizing and the three text bitmaps. The reconfigure click is
     * attached in every case.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get height threshold and maximum width for scaling from preferences
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        // When the keys are absent, the height threshold defaults to 145 and the width cap to 200.
        int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // Keyed by this class's simple name and false by default. An unset flag therefore shows
        // the unlicensed layout, whose tap runs LicenseGate's recovery intent.
        boolean isLicensed = prefs.getBoolean("Calander01Widget", false);

        // Check if widget is licensed
        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calander01_widget_r);

            // Setup calendar intent for widget click
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.cal_0);

            // Use the dynamic background system
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap, the layout's own background stays and no brightness or tint
            // is applied.
            if (blurBitmap != null) {
                // Load adjustment config
                BlurConfig adjustConfig = BlurConfig.load(context);

                // Apply brightness overlay first
                int brightnessColor = adjustConfig.getDarkLightColor();
                // Zero means no overlay and skips the copy.
                if (brightnessColor != 0) {
                    // Create a mutable copy for brightness adjustment
                    Bitmap mutableBlur = blurBitmap.copy(blurBitmap.getConfig(), true);
                    // A Canvas needs a mutable bitmap, hence the mutable copy; nothing is drawn
                    // into the loaded bitmap itself.
                    android.graphics.Canvas brightnessCanvas = new android.graphics.Canvas(mutableBlur);

                    // Apply brightness overlay
                    android.graphics.Paint brightnessPaint = WidgetHelpers.createColorPaint(brightnessColor);
                    // SRC_ATOP draws the colour only over existing coverage and keeps the bitmap's
                    // alpha, so transparent areas stay clear.
                    brightnessPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    brightnessCanvas.drawPaint(brightnessPaint);

                    blurBitmap = mutableBlur;
                }

                // Set the processed blur bitmap
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // Apply color tint
                int tintColor = adjustConfig.getTintColor();
                if (tintColor != 0) {
                    // The tint is a colour filter the ImageView applies at draw time, layered over
                    // the baked-in brightness; zero skips it.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
            // Restores the time and date that the no-crop branch of updateAllWidgets hid, and
            // hides its hint.
            views.setViewVisibility(R.id.time, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.date, android.view.View.VISIBLE);

            // Set text color
            int textColor = WidgetHelper.resolveTextColor(context, views, R.id.time_text, 0);
            // All three texts are ImageViews showing bitmaps, so the colour is applied as a colour
            // filter. resolveTextColor is given time_text as its reference view.
            views.setInt(R.id.time, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            views.setInt(R.id.time_text, "setColorFilter", textColor);
        }

        if (options != null) {
            int widgetWidth = WidgetSize.width(options);
            int widgetHeight = WidgetSize.height(options);

            // Handle responsive sizing
            int finalSize;

            // Example with the defaults: 250 wide and 120 high is below 145, giving min(250, 200)
            // = 200. 180 wide and 160 high gives min(180, 160) = 160. A short, wide widget is
            // therefore capped at the width limit rather than shrunk to its height.
            if (widgetHeight < heightThreshold) {
                // Case 1: Height is below threshold, use width but limit it to maxWidth
                finalSize = Math.min(widgetWidth, maxWidth);
            } else {
                // Case 2: Height is above or equal to threshold, use the smaller dimension
                finalSize = Math.min(widgetWidth, widgetHeight);
            }

            // Log values for debugging
            Log.d("CalendarWidget", widgetWidth + " " + widgetHeight);

            // Get user preferences
            boolean is24HourClock = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            // Format time using WidgetUtils
            String timeFormat = is24HourClock ? "HH:mm" : "hh:mm";
            // The 12-hour pattern has no AM/PM marker, so 21:05 shows as 09:05; the 24-hour
            // pattern shows 21:05.
            SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
            String formattedTime = WidgetUtils.formatNow(timeSdf);

            String dateFormatPreference = sharedPreferences.getString("widget_date_format", "EEE, dd MMM");

            // Format date using selected preference
            String actualDateFormat;
            // The stored value selects a pattern rather than being used as one. Each named key
            // maps to a shorter pattern; for example, "MMMM dd yyyy" gives day number, short
            // month, then weekday. Any other value, including "dd MMMM yyyy", falls back to "EEE,
            // dd MMM".
            switch (dateFormatPreference) {
                case "MMMM dd yyyy":
                    actualDateFormat = "dd MMM, EEE";
                    break;
                case "yyyy MMMM dd":
                    actualDateFormat = "MMM, dd EEE";
                    break;
                case "dd MMMM yyyy":
                default:
                    actualDateFormat = "EEE, dd MMM";
                    break;
            }

            SimpleDateFormat dateSdf = new SimpleDateFormat(actualDateFormat, Locale.getDefault());
            String formattedDate = WidgetUtils.formatNow(dateSdf);

            // Create text bitmaps with responsive sizing
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "CURRENT TIME", finalSize * 0.074f, 67, 18, false);
            // Font sizes scale with finalSize: at 200 the caption is 14.8, the time 48 and the
            // date 18.8. The date is drawn by TextBitmapCreatorL, which takes an extra 0.02f
            // argument.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, formattedTime.toUpperCase(), finalSize * 0.24f, 64, 17, false);
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(context, formattedDate.toUpperCase(), finalSize * 0.094f, 64, 17, false, 0.02f);

            // Set text bitmaps
            views.setImageViewBitmap(R.id.time_text, textBitmap);
            views.setImageViewBitmap(R.id.time, timeBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);

            // Apply responsive margins
            views.setViewLayoutMargin(R.id.time_text, RemoteViews.MARGIN_START, finalSize * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            // Margins are fractions of finalSize in dp. At 200 the caption gets 16 start and 7.6
            // bottom, the date 16 start and 7 top, and the time 14 start and 20 bottom.
            views.setViewLayoutMargin(R.id.time_text, RemoteViews.MARGIN_BOTTOM, finalSize * 0.038f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, finalSize * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, finalSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, finalSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, finalSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            // cal_0 is forced to a finalSize square in dp, so the content stays square whatever
            // shape the widget's cells give it.
            views.setViewLayoutHeight(R.id.cal_0, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.cal_0, finalSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Setup click listener
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        // Create PendingIntent that opens WidgetConfigureActivity in reconfigure mode
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        // This click is attached even when options is null. cal_0 may already have a click from
        // setupCalendarIntent; RemoteViews applies its actions in order, so this later one is the
        // one that takes effect.
        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", calendarIntent);
        reconfigureIntent.putExtra("action_label", "Open Calendar");
        // NEW_TASK is needed to start an activity from a widget tap, and CLEAR_TOP reuses an
        // existing configure activity. FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // PendingIntent on each redraw.
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.cal_0, pendingIntent);

        // Every call ends by handing the finished views to WidgetCaptureUpdates with the manager
        // and widget id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
