package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Clock widget provider. It redraws every instance on minute ticks and on time or time zone
 * changes, and draws the time as a bitmap rather than as text.
 */
public class TimeWidgetOvalR extends AppWidgetProvider {
    /**
     * Kept static because the system creates a new provider object for each broadcast, so an
     * instance field would be lost. One registration serves all instances in this process, and
     * null means not registered.
     */
    public static TimeTickReceiver timeReceiver;

    @Override
    public void onEnabled(Context context) {
        // Register receiver for time updates when first widget is added
        registerTimeReceiver(context);
    }

    @Override
    public void onDisabled(Context context) {
        if (timeReceiver != null) {
            try {
                // This must be the same application context that registerTimeReceiver used.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // The field is cleared only when unregistering succeeds. If it throws, the field
                // keeps its value and onUpdate will not register again.
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Start the service if not already running
        ServiceHelper.startServiceIfNotStarted(context, TimeWidgetOvalR.class, ThemeCheckerService.class);

        // Register receiver only if not already registered
        if (timeReceiver == null) {
            // ACTION_TIME_TICK reaches only receivers registered at runtime, never manifest ones.
            // This runtime receiver is what drives per-minute redraws, and it is registered again
            // here after a process restart resets the static field.
            registerTimeReceiver(context);
        }

        // Update the widgets initially
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(6);
            IntentFilter filter = WidgetUtils.filterOfThree(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);

            // RECEIVER_NOT_EXPORTED exists only from API 33. System time broadcasts still arrive
            // with it, and older versions fall back to the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }



    /**
     * Builds the full view set for one widget and pushes it. When options is null, the time
     * bitmap, height and reconfigure tap are not set in this call; only the layout and colors are.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        // Get licensing preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by this class name, and a missing key counts as unlicensed.
        boolean isLicensed = prefs.getBoolean("TimeWidgetOvalR", false);

        RemoteViews views;
        // Check if widget is licensed
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.time_widget_oval_r);

            // Use the dynamic background system
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                // Load adjustment config
                BlurConfig adjustConfig = BlurConfig.load(context);

                // Apply brightness overlay first
                int brightnessColor = adjustConfig.getDarkLightColor();
                // 0 means no overlay is configured, which also skips the bitmap copy.
                if (brightnessColor != 0) {
                    // Create a mutable copy for brightness adjustment
                    Bitmap mutableBlur = blurBitmap.copy(blurBitmap.getConfig(), true);
                    // Canvas needs a mutable bitmap, so it draws on the copy and never on the
                    // loaded bitmap.
                    android.graphics.Canvas brightnessCanvas = new android.graphics.Canvas(mutableBlur);

                    // Apply brightness overlay
                    android.graphics.Paint brightnessPaint = WidgetHelpers.createColorPaint(brightnessColor);
                    // SRC_ATOP paints only where the blur already has alpha. Transparent areas
                    // stay transparent, and the overlay color blends over the existing pixels.
                    brightnessPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    brightnessCanvas.drawPaint(brightnessPaint);

                    blurBitmap = mutableBlur;
                }

                // Set the processed blur bitmap
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // Apply color tint
                int tintColor = adjustConfig.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied by the ImageView on the launcher side, on top of the
                    // overlay already baked into the pixels.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Hides the hint that updateAllWidgets shows when no crop was saved.
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);

            // Resolve text color
            int textColor = WidgetHelper.resolveTextColor(context, views, R.id.timeDisplay, 0);

            // Apply text color
            views.setInt(R.id.timeDisplay, "setColorFilter", textColor);
        }

        // Get preference for 24-hour clock
        boolean is24HourClock = prefs.getBoolean("enable_24_hour_clock", false);

        // Format time according to clock preference
        String timeFormat = is24HourClock ? "HH:mm" : "hh:mm a";
        // The default locale makes the AM/PM marker follow the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        String formattedTime = WidgetUtils.formatNow(dateFormat);

        // Only update the time display if size options are provided
        if (options != null) {
            // Get widget dimensions from options
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int maxHeightPreference = prefs.getInt("pref_oval_max_height", 72); // Default 72
            Log.d("Check value", String.valueOf(maxHeightPreference));

            // Compare the actual calculated width with the preference
            if (width > maxHeightPreference) {
                // The one capped value drives both font size and layout height. Example: a
                // reported 110 with the default cap of 72 gives 72, so the font is 14.4 and the
                // height is 72dp.
                width = maxHeightPreference; // Use the lower value
            }
            // Calculate font size based on actual widget dimensions
            float fontSize = width * 0.2f;

            // Set click handler on the parent layout
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);

            // Create PendingIntent that opens WidgetConfigureActivity in reconfigure mode
            Intent reconfigureIntent = WidgetUtils.createWidgetIntent(
                    appWidgetId,
                    context,
                    WidgetConfigureActivity.class,
                    AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The clock intent travels as an extra, so the configure activity can run it as the
            // single-tap action.
            reconfigureIntent.putExtra("reconfigure", true);
            reconfigureIntent.putExtra("single_tap_action", clockIntent);
            reconfigureIntent.putExtra("action_label", "Open Clock");
            // CLEAR_TOP brings an existing configure activity to the front instead of stacking
            // another.
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
            // changed clock intent takes effect.
            PendingIntent reconfigurePendingIntent = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    reconfigureIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            views.setOnClickPendingIntent(R.id.widget_layout, reconfigurePendingIntent);
            // Set responsive height
            views.setViewLayoutHeight(R.id.widget_layout, width, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context,
                    formattedTime.toUpperCase(),  // Make uppercase
                    fontSize,
                    64,
                    17,
                    false
            );


            views.setImageViewBitmap(R.id.timeDisplay, textBitmap);
            // Set the image to the timeDisplay instead of text

        }

        // Reached for both licensed and unlicensed layouts.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Update the widget when its size changes
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        // Clean up SharedPreferences for all deleted widgets
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the widget lifecycle actions. The time actions are not among
        // them, so they are handled below.
        super.onReceive(context, intent);

        // Only these three actions redraw every instance.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeWidgetOvalR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    // Click intent that opens WidgetConfigureActivity in reconfigure mode with the clock as tap action
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", clockIntent);
        reconfigureIntent.putExtra("action_label", "Open Clock");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For each instance, shows the hint layout when no crop is saved. Otherwise it hands the blur
     * work to a new background thread.
     */
    public static void refreshAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, TimeWidgetOvalR.class);
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Bundle.getInt gives 0 for a missing key. Example: 180 by 110 gives 110.
                int minWidth = Math.min(
                        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                );
                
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
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.time_widget_oval_r);
                    // A negative offset or a non-positive size means no crop has been saved. Only
                    // the hint is visible then, and tapping opens reconfiguration.
                    views.setViewVisibility(R.id.timeDisplay, android.view.View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                    
                    // Reconfigure intent for widget click
                    views.setOnClickPendingIntent(R.id.widget_layout, createTapIntent(appWidgetId, appContext));
                    
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                } else {
                    // Update widget with hint blur in background thread
                    android.os.HandlerThread widgetThread = new android.os.HandlerThread(StringFormatter.concat("TimeOvalRHintBlur-", appWidgetId));
                    widgetThread.start();
                    android.os.Handler widgetHandler = new android.os.Handler(widgetThread.getLooper());
                    // The crop size is truncated to whole pixels.
                    widgetHandler.post(new WidgetHintUpdater(appContext, cropX, cropY, (int)cropWidth, (int)cropHeight, appWidgetId, minWidth, widgetThread));
                }
            }
        }
    }




}
