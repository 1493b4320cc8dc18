/*
 * Draws a home-screen world clock widget: the local time as a phrase plus two configured locations
 * with three-letter labels and their local times, each rendered as a text bitmap over a tinted,
 * blurred wallpaper background. Control enters through the AppWidgetProvider callbacks and a
 * static TimeTickReceiver registered on the application context. onUpdate, onReceive and
 * onAppWidgetOptionsChanged all call updateWidget, which builds RemoteViews from preferences and
 * the host's size options and passes them to WidgetCaptureUpdates. A preference flag chooses
 * between an unlicensed layout and the clock layout. refreshAllWidgets shows either a
 * configuration hint or a background capture for each instance, depending on its saved crop
 * values.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import android.net.Uri;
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
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.StringFormatter;
import unnamed.TimeTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask3;
import unnamed.WidgetUtils;

public class WorldClockWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means no receiver is registered.
     * registerTimeReceiver sets it and onDisabled clears it after unregistering.
     */
    public static TimeTickReceiver receiver;
    /**
     * Builds the same pair of intents that updateWidget attaches to R.id.digi_oval. The outer
     * intent opens WidgetConfigureActivity in reconfigure mode and carries the clock-settings
     * intent as its "single_tap_action" extra.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockSettingsIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivityR.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Putting the widget id in the data URI keeps each widget's intent distinct under
        // Intent.filterEquals, so FLAG_UPDATE_CURRENT on one widget does not overwrite another
        // widget's extras.
        clockSettingsIntent.setData(Uri.parse("worldclockr://widget/" + appWidgetId));
        clockSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                                     Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        // Intent to launch on a single tap
        configureIntent.putExtra("single_tap_action", clockSettingsIntent);
        configureIntent.putExtra("action_label", "Clock Settings");
        configureIntent.setData(Uri.parse("worldclockrglass://widget/" + appWidgetId));
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                                  Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed, so time broadcasts start arriving before any
        // periodic update.
        registerTimeReceiver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Start theme checker service if not already running
        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidgetR.class, ThemeCheckerService.class);
        
        // Static fields are reset when the process restarts, so a null receiver here means
        // registration has to be done again.
        if (receiver == null) {
            registerTimeReceiver(context);
        }

        // Each id is rendered with its own current options bundle, so text size follows that
        // instance's reported size.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options bundle is passed in directly because the host may not yet return it from
        // getAppWidgetOptions.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // This runs after the resized views are pushed, so the resize follows the new layout.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistration goes through the application context because registration did; a context
        // that never registered it throws IllegalArgumentException, which is caught.
        if (receiver != null) {
            try {
                // Use ApplicationContext for unregistration
                context.getApplicationContext().unregisterReceiver(receiver);
                // Clearing the field lets a later onEnabled or onUpdate register a new receiver.
                receiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver already unregistered
            }
        }
    }

    /**
     * Registers the TimeTickReceiver for time, date and timezone changes.
     *
     * @param context The context or reference used to register the time tick receiver.
     */
    public static void registerTimeReceiver(Context context) {
        // The null check keeps a second call from registering a duplicate receiver that would
        // trigger every update twice. ACTION_TIME_TICK reaches only receivers registered at
        // runtime, which is why this is not declared statically.
        if (receiver == null) {
            receiver = new TimeTickReceiver(29);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            
            // Use ApplicationContext for registration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later require an export flag for runtime registration; the four
                // actions are system broadcasts, which still arrive with RECEIVER_NOT_EXPORTED.
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass first handles the standard widget actions and dispatches them to
        // onUpdate, onDeleted and the other callbacks.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance of this provider is redrawn on each time broadcast, so all clocks
            // change together.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidgetR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in the same units as the widget option sizes and have defaults of
        // 145 and 200.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // The license flag is stored under this class's simple name and defaults to false, so an
        // unset flag shows the unlicensed layout.
        boolean licensed = prefs.getBoolean("WorldClockWidgetR", false);

        RemoteViews views;
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            // Use the world_clock_widget_r layout
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget_r);

            // Load blur bitmap
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            // Load tint
            if (blurBitmap != null) {
                // Tinting happens only when a blur bitmap was found; without one the background
                // image is left as the layout defines it.
                BlurConfig config = BlurConfig.load(context);
                int tintColor = config.getDarkLightColor();
                if (tintColor != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so the tint is drawn on a mutable copy, not
                    // on the loaded bitmap.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint tintPaint = WidgetHelpers.createColorPaint(tintColor);
                    // SRC_ATOP paints the tint only where the destination already has alpha, so
                    // transparent areas of the blur stay transparent.
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int widgetTint = config.getTintColor();
                // A tint of 0 (fully transparent) means no color filter is applied.
                if (widgetTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", widgetTint);
                }
            }

            // The reverse of the hint state that refreshAllWidgets pushes, so a later normal
            // update replaces the hint with the clock.
            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            
            // Loaded again here because the earlier config exists only when a blur bitmap was
            // found.
            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            views.setInt(R.id.time, "setColorFilter", iconTintColor);
            views.setInt(R.id.location1, "setColorFilter", iconTintColor);
            views.setInt(R.id.location2, "setColorFilter", iconTintColor);

            views.setInt(R.id.location1_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.location_time1_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.time_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.location_time2_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.location2_bg, "setColorFilter", iconTintColor);
            // The two time bitmaps get a dimmer shade than the labels when iconTintAlpha is above
            // 60; otherwise darkenColor returns the tint unchanged.
            views.setInt(R.id.location_time1, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.location_time2, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
       
            // Matches createTapIntent, so the clock area and the hint launch the same flow for
            // this widget id.
            Intent deepLinkIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivityR.class,
                    AppWidgetManager.EXTRA_APPWIDGET_ID);
            deepLinkIntent.setData(Uri.parse("worldclockr://widget/" + appWidgetId));
            deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,
                    AppWidgetManager.EXTRA_APPWIDGET_ID);
            configureIntent.putExtra("reconfigure", true);
            // Intent to launch on a single tap
            configureIntent.putExtra("single_tap_action", deepLinkIntent);
            configureIntent.putExtra("action_label", "Clock Settings");
            configureIntent.setData(Uri.parse("worldclockrglass://widget/" + appWidgetId));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
                    configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);
        }
        // With no options bundle the views are pushed without any text bitmaps or height change.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Calculate baseSize based on threshold logic
            int baseSize;
            // Short widgets are sized by width, capped by the max-width setting. Example with the
            // defaults 145 and 200: minWidth 250 and minHeight 110 give min(250, 200) = 200;
            // minHeight 180 gives min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            // Set container height to match widget height
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, WorldClockWidgetR.class.getName());

            // A positive responsive height fixes the oval's height in dp; otherwise it is set to
            // -1 in pixel units, the numeric value of MATCH_PARENT.
            if (heightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, -1.0f, TypedValue.COMPLEX_UNIT_PX);
            }

            // The height used for text is at most baseSize. Example: heightDp 120 with baseSize
            // 200 stays 120, giving a scale of 0.6; heightDp 0 becomes 200, giving a scale of 1
            // and no cropping.
            if (heightDp <= 0 || heightDp >= baseSize) {
                heightDp = baseSize;
            }

            float minSizeForFullScale = baseSize;
            float scaleFactor = 1.0f;
            // Bundle.getInt returns 0 for a missing key, which can make baseSize 0; the scale then
            // stays 1 and the division is skipped.
            if (minSizeForFullScale > 0) {
                scaleFactor = Math.min(1.0f, (float) heightDp / minSizeForFullScale);
            }

            boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Time in Oval
            String timeText;
            // Both patterns put spaces around the colon; "hh" is 12-hour with no AM/PM marker, so
            // 21:41 shows as "09 : 41".
            String timeFormat;
            SimpleDateFormat sdfTime;

            if (use24HourFormat) {
                timeFormat = "HH : mm";
                sdfTime = new SimpleDateFormat(timeFormat, Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdfTime);
            } else {
                timeFormat = "hh : mm";
                sdfTime = new SimpleDateFormat(timeFormat, Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdfTime);
            }

            // Produces, for example, "IT'S 09 : 41 NOW".
            String fullTimeText = WidgetHelpers.concatThreeStrings("IT'S ", timeText, " NOW");
            // Text size is 8.5% of the clamped height: heightDp 120 gives 10.2. The same size is
            // used for all five bitmaps so they line up.
            float textSize = heightDp * 0.085f;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, fullTimeText, textSize, 64,
    Gravity.CENTER, false);
            // Rows are trimmed only when scaleFactor is below 1, that is, when the widget is
            // shorter than its base size.
            Bitmap croppedBitmap = cropTransparentEdges(textBitmap, scaleFactor);
            views.setImageViewBitmap(R.id.time, croppedBitmap);

            // Get location names and timezones from preferences
            String location1Name = WidgetHelper.getPerWidgetString(new StringBuilder("world_clock_location1_name_r_"),
                    appWidgetId, prefs, "London");
            // Each setting is stored per widget as prefix plus widget id and falls back to the
            // London and New York defaults.
            String location1Timezone = WidgetUtils.getPerWidgetString("world_clock_location1_timezone_r_", appWidgetId, prefs, "Europe/London");

            String location2Name = WidgetUtils.getPerWidgetString("world_clock_location2_name_r_", appWidgetId, prefs, "New York");
            String location2Timezone = WidgetUtils.getPerWidgetString("world_clock_location2_timezone_r_", appWidgetId, prefs, "America/New_York");

            // Get times for each location
            String time1 = formatTime(location1Timezone, use24HourFormat);
            // Local time for each location comes from formatTime and does not depend on the device
            // time zone.
            String time2 = formatTime(location2Timezone, use24HourFormat);

            // Format location names: take first 3 characters and convert to uppercase
            String locationName1Display = "";
            // Example: "London" shows as "LON", "NY" stays "NY", and a null or empty name leaves
            // an empty label. toUpperCase uses the default locale.
            if (location1Name != null && !location1Name.isEmpty()) {
                if (location1Name.length() <= 3) {
                    locationName1Display = location1Name.toUpperCase();
                } else {
                    locationName1Display = location1Name.substring(0, 3).toUpperCase();
                }
            }

            String locationName2Display = "";
            if (location2Name != null && !location2Name.isEmpty()) {
                if (location2Name.length() <= 3) {
                    locationName2Display = location2Name.toUpperCase();
                } else {
                    locationName2Display = location2Name.substring(0, 3).toUpperCase();
                }
            }

            // Create text bitmaps
            Bitmap name1Bitmap = TextBitmapCreator.createTextBitmap(context, locationName1Display, textSize, 64,
    Gravity.CENTER, false);
            // Labels are centered, while the times below use CENTER_VERTICAL.
            Bitmap croppedName1 = cropTransparentEdges(name1Bitmap, scaleFactor);

            Bitmap time1Bitmap = TextBitmapCreator.createTextBitmap(context, time1.toUpperCase(), textSize, 64,
    Gravity.CENTER_VERTICAL, false);
            Bitmap croppedTime1 = cropTransparentEdges(time1Bitmap, scaleFactor);

            Bitmap name2Bitmap = TextBitmapCreator.createTextBitmap(context, locationName2Display, textSize, 64,
    Gravity.CENTER, false);
            Bitmap croppedName2 = cropTransparentEdges(name2Bitmap, scaleFactor);

            Bitmap time2Bitmap = TextBitmapCreator.createTextBitmap(context, time2.toUpperCase(), textSize, 64,
    Gravity.CENTER_VERTICAL, false);
            Bitmap croppedTime2 = cropTransparentEdges(time2Bitmap, scaleFactor);

            // Set the bitmaps to the ImageViews
            views.setImageViewBitmap(R.id.location1, croppedName1);
            views.setImageViewBitmap(R.id.location_time1, croppedTime1);
            views.setImageViewBitmap(R.id.location2, croppedName2);
            views.setImageViewBitmap(R.id.location_time2, croppedTime2);
        }

        // Both branches hand their views to WidgetCaptureUpdates.update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Formats the time for the given timezone.
     */
    public  static String formatTime(String timezone, boolean use24HourFormat) {
        try {
            // The calendar only supplies the current instant; the formatter's time zone decides
            // the hour shown. TimeZone.getTimeZone returns GMT for an unknown ID, so a bad ID
            // shows GMT time, not "--:--".
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
            SimpleDateFormat format;

            if (use24HourFormat) {
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                format = new SimpleDateFormat("hh:mm", Locale.getDefault());
            }

            // Example: at 13:05 UTC, "Europe/London" in winter gives "13:05" in 24-hour mode and
            // "01:05" in 12-hour mode, with no AM/PM marker.
            format.setTimeZone(TimeZone.getTimeZone(timezone));
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return "--:--";
        }
    }

    /**
     * Crops transparent edges from a bitmap.
     */
    public static  Bitmap cropTransparentEdges(Bitmap originalBitmap, float scaleFactor) {
        // A scale at or above 1, at or below 0, or a null bitmap returns the input unchanged, so
        // callers may pass the result on directly.
        if (originalBitmap == null || scaleFactor >= 1.0f || scaleFactor <= 0.0f) {
            return originalBitmap;
        }

        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        // A bitmap of two rows or fewer has no rows it can lose while keeping at least one.
        if (originalWidth <= 0 || originalHeight <= 2) {
            return originalBitmap;
        }

        // The inset is the count of fully transparent rows at the thinner edge, so trimming it
        // from both sides cannot remove drawn pixels.
        int transparentInset = findTransparentInset(originalBitmap);

        if (transparentInset <= 0) {
            return originalBitmap;
        }

        // A result of 0 or less means nothing is trimmed.
        int adjustedOffset = WidgetHelper.scaledInset(1.0f, scaleFactor, transparentInset);
        if (adjustedOffset <= 0) {
            return originalBitmap;
        }

        // Remove the same number of rows from top and bottom
        int newHeight = originalHeight - adjustedOffset * 2;
        // Equal rows come off the top and the bottom so the text stays vertically centered.
        // Example: height 40 with an offset of 4 keeps rows 4 through 35, a height of 32.
        if (newHeight < 1) {
            return originalBitmap;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(originalBitmap, 0, adjustedOffset,
                    originalWidth, newHeight);
            // Keeping the source density stops the ImageView from rescaling the cropped bitmap
            // differently from the uncropped ones.
            cropped.setDensity(originalBitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            // Any failure from createBitmap falls back to the uncropped bitmap, so the widget
            // still shows text.
            return originalBitmap;
        }
    }

    /**
     * Returns the smaller of the fully transparent row counts at the top and the bottom,
     * or 0 if the bitmap has no alpha, is fully transparent or cannot be read.
     */
    private static int findTransparentInset(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Without an alpha channel no row can be transparent, so the scan is skipped.
        if (width <= 0 || height <= 0 || !bitmap.hasAlpha()) {
            return 0;
        }
        try {
            // One row buffer is reused for every row read.
            int[] pixelRow = new int[width];
            int fromTop = 0;
            while (fromTop < height && isRowTransparent(bitmap, pixelRow, width, fromTop)) {
                fromTop++;
            }
            // A fully transparent bitmap returns 0, which makes the caller leave it uncropped.
            if (fromTop >= height) {
                return 0;
            }
            int fromBottom = 0;
            // The bottom scan stops above the first opaque row found from the top, so that row is
            // never counted. Example: height 10 and fromTop 3 allow at most 6 bottom rows, rows 9
            // down to 4.
            while (fromBottom < height - fromTop - 1
                    && isRowTransparent(bitmap, pixelRow, width, height - 1 - fromBottom)) {
                fromBottom++;
            }
            // Taking the smaller edge lets the caller trim the same count from each side without
            // reaching content.
            return Math.min(fromTop, fromBottom);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isRowTransparent(Bitmap bitmap, int[] pixelRow, int width, int y) {
        // getPixels writes one row of packed ARGB ints into the buffer.
        bitmap.getPixels(pixelRow, 0, width, 0, y, width, 1);
        for (int x = 0; x < width; x++) {
            // The unsigned shift isolates the alpha byte without sign extension; any nonzero alpha
            // makes the row non-transparent.
            if ((pixelRow[x] >>> 24) != 0) {
                return false;
            }
        }
        return true;
    }

    public static  int darkenColor(int color, int alpha) {
        // A transparent color, or an alpha setting of 60 or less, returns the color unchanged.
        if (color == Color.TRANSPARENT || alpha <= 60) return color;

        float darkenFactor = 0.4f;
        int newAlpha = Color.alpha(color);
        float dimFactor = darkenFactor;
        // Red and green are scaled by 0.4 and alpha is kept: red 200 becomes 80 and green 100
        // becomes 40. Blue goes to argbWithScaledBlue together with the same factor.
        int newRed = Math.round(Color.red(color) * dimFactor);
        int newGreen = Math.round(Color.green(color) * dimFactor);

        return WidgetUtils.argbWithScaledBlue(Color.blue(color), dimFactor, newAlpha, newRed, newGreen);
    }

    /**
     * Refreshes all widgets: widgets with a saved crop get a background capture,
     * the others show the configuration hint.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidgetR.class);
        // A null id array means there is nothing to refresh.
        if (widgetIds == null) return;

        for (int widgetId : widgetIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // The crop values come from WidgetConfigureActivity; a negative position or a
            // non-positive size means this widget has no saved crop yet.
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // With no custom crop yet, push a hint (prompt + tap intent)
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // The hint uses the clock layout with the container hidden, and the next normal
                // update reverses this.
                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.world_clock_widget_r);
                hintViews.setViewVisibility(R.id.widget_container, View.GONE);
                hintViews.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                hintViews.setOnClickPendingIntent(R.id.clock_hint_text, createTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(mgr, widgetId, hintViews);
                continue;
            }
            // Each capture runs on its own HandlerThread named with the widget id, so widgets are
            // processed apart from the caller's thread. The thread is passed to WidgetUpdateTask3
            // with the crop rectangle, whose width and height are truncated to int.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("WorldClockWidgetRHintBlur-", widgetId));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetUpdateTask3(
                    appCtx, x, y, (int)w, (int)h, widgetId, ht, 3));
        }
    }
}
