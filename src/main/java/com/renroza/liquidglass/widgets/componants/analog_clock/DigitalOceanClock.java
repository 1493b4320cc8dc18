/*
 * Renders a square clock widget whose hour and minute are drawn as text bitmaps beside a hand
 * view. It keeps one static time receiver that is registered on enable or update and unregistered
 * on disable. Its side length, scaledSize, is derived from the widget's options and two thresholds
 * read from preferences. The same side length sizes ana_6 in both updateWidget and refreshHints,
 * and it is passed to the configure activity as square_size_dp. updateWidget shows a locked layout
 * when the preference named after this class is false. Otherwise it draws a blurred, tinted
 * background, tinted hands and the cropped digit bitmaps, spaced by margins that scale with
 * scaledSize. cropTransparentBorders trims near-transparent edges from each digit bitmap, keeping
 * a small margin.
 */
package com.renroza.liquidglass.widgets.componants.analog_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;

public class DigitalOceanClock extends AppWidgetProvider {

    /**
     * A null value means no receiver is registered. The field is static, so one receiver serves
     * all instances in the process.
     */
    public static WidgetUpdateReceiver3 digitalClockReceiver = null;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onUpdate repeats this check because a new process starts with the field null even when
        // onEnabled did not run.
        registerTimeReceiver(context);
    }

    public static void registerTimeReceiver(Context context) {
        // The null guard prevents a second registration for the same broadcasts.
        if (digitalClockReceiver == null) {
            digitalClockReceiver = new WidgetUpdateReceiver3(11);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // Android 13 and later takes an explicit not-exported flag, and system time broadcasts
            // still reach the receiver. The application context is used because a provider
            // callback's context cannot register receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(digitalClockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(digitalClockReceiver, filter);
            }
        }
    }

    /**
     * This matches AnalogClockLargeR's configure intent, plus square_mode and the current side
     * length in dp. The configure screen can then size its preview to match the widget.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context, int squareSizeDp) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        activityIntent.putExtra("reconfigure", true);
        activityIntent.putExtra("square_mode", true);
        activityIntent.putExtra("square_size_dp", squareSizeDp);
        activityIntent.putExtra("single_tap_action", clockIntent);
        activityIntent.putExtra("action_label", "Open Clock");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void refreshHints(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, DigitalOceanClock.class);
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                // Preferences and options are read again for each id, so every widget gets its own
                // scaledSize.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                int widgetMinHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                int widgetMaxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int widgetWidth = WidgetSize.width(options);
                int widgetHeight = WidgetSize.height(options);
                // Short widgets use their width capped at the max preference; others use the
                // smaller side. With defaults 145 and 200: 250x120 gives min(250, 200) = 200, and
                // 160x180 gives min(160, 180) = 160.
                int scaledSize = widgetHeight < widgetMinHeightThreshold ? Math.min(widgetWidth, widgetMaxWidthForScaling) : Math.min(widgetWidth, widgetHeight);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float boundsWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float boundsHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context applicationContext = context.getApplicationContext();
                // Bounds are usable only when x and y are at least 0 and both sizes are above 0.
                // The task also receives scaledSize so it can size the square.
                if (left >= 0 && top >= 0 && !(boundsWidth <= 0.0f) && !(boundsHeight <= 0.0f)) {
                    // Known widget bounds: render the blurred background off the main thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                    // The thread must be started before getLooper can supply the Handler's looper.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask6(applicationContext, left, top, (int) boundsWidth, (int) boundsHeight, scaledSize, appWidgetId, thread, 20));
                } else {
                    // Hint state: the clock and the extra background image are hidden and the hint
                    // text is shown. ana_6 is still sized as a scaledSize dp square so the hint
                    // fills the same area.
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.digi_anolog_cloack);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setViewLayoutWidth(R.id.ana_6, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setOnClickPendingIntent(R.id.ana_6, createConfigurePendingIntent(appWidgetId, applicationContext, scaledSize));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for removed ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs after the last instance is removed. The field is cleared only when
        // unregistering succeeds, so a later onEnabled can register again.
        if (digitalClockReceiver != null) {
            try {
                // IllegalArgumentException here means the receiver was not registered with this
                // context. It is ignored, and the field keeps its value.
                context.getApplicationContext().unregisterReceiver(digitalClockReceiver);
                digitalClockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, DigitalOceanClock.class, ThemeCheckerService.class);
        // This re-registers when the process has no receiver, for example after the process
        // restarted without onEnabled.
        if (digitalClockReceiver == null) registerTimeReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each id is redrawn with its own options bundle, which updateWidget needs for sizing.
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn with the new size first, then a resize pass is scheduled for the
        // configure activity.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Helper method to update a single widget
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The thresholds are read before the gate check but only used when options are present.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get dynamic thresholds from SharedPreferences
        int widgetMinHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The gate is a boolean preference keyed by this class's name. If it is missing or false,
        // the locked layout with a recovery tap replaces the clock.
        boolean isPremiumFeature = preferences.getBoolean("DigitalOceanClock", false);
        if (!isPremiumFeature) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Initialize RemoteViews
            views = new RemoteViews(context.getPackageName(), R.layout.digi_anolog_cloack);

            // Set intent to open clock app
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);

            // Handle Background
            Bitmap wallpaperBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a stored blur bitmap for this id, the layout's own background stays.
            if (wallpaperBlurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                Bitmap blurbmp;
                // A nonzero overlay needs a mutable copy because a Canvas only draws into mutable
                // bitmaps. SRC_ATOP tints only pixels that already have alpha, so transparent
                // corners stay transparent.
                if (darkLightColor != 0) {
                    blurbmp = wallpaperBlurBitmap.copy(wallpaperBlurBitmap.getConfig(), true);
                    Canvas colorCanvas = new Canvas(blurbmp);
                    Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    colorCanvas.drawPaint(colorPaint);
                } else {
                    blurbmp = wallpaperBlurBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurbmp);
                int backgroundTintColor = blurConfig.getTintColor();
                // A background tint of 0 skips the extra color filter.
                if (backgroundTintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", backgroundTintColor);
                }
            }

            BlurConfig blurConfig = BlurConfig.load(context);
            int iconTintColor = blurConfig.getIconTintColor();
            // Derive the clock hand color from the icon tint, white when no tint is set
            int color = -1;
            // The hands default to opaque white (-1). With a tint, each channel call gets white's
            // 255, 1 minus the tint alpha, and the tint channel times its alpha. For 0x80FF0000
            // the red call gets 255, about 0.498 and about 128.0. Alpha stays 255.
            if (iconTintColor != 0) {
                float tintAlpha = Color.alpha(iconTintColor) / 255.0f;
                float weightedRed = Color.red(iconTintColor) * tintAlpha;
                float inverseAlpha = 1.0f - tintAlpha;
                int red = WidgetUtils.blendChannel(Color.red(-1), inverseAlpha, weightedRed);
                int green = WidgetUtils.blendChannel(Color.green(-1), inverseAlpha, Color.green(iconTintColor) * tintAlpha);
                int blue = WidgetUtils.blendChannel(Color.blue(-1), inverseAlpha, Color.blue(iconTintColor) * tintAlpha);
                color = Color.argb(Color.alpha(-1), red, green, blue);
            }
            // The list returned by applyTintList, which was given the hour-hand setter, is applied
            // to the minute hand. The second hand gets a list with this single color for every
            // state.
            views.setColorStateList(R.id.a_second, "setMinuteHandTintList", WidgetUtils.applyTintList(color, views, R.id.a_second, "setHourHandTintList", color));
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", ColorStateList.valueOf(color));
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);
            // setColorFilter(int) composites with SRC_ATOP, so a tint of 0 is fully transparent
            // and leaves the digit bitmaps unchanged.
            views.setInt(R.id.imageHour, "setColorFilter", iconTintColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", iconTintColor);

            // Without options there is no size. The digits and margins are then left untouched,
            // and ana_6 keeps the clock-app tap from setupClockIntent.
            if (options != null) {
                // Compute widget size and scaling
                int widgetWidth = WidgetSize.width(options);
                int widgetHeight = WidgetSize.height(options);
                // Same rule as in refreshHints. With defaults and a 250x120 widget the side is 200
                // dp; a 160x180 widget gets 160 dp.
                int scaledSize = widgetHeight < widgetMinHeightThreshold ? Math.min(widgetWidth, widgetMaxWidthForScaling) : Math.min(widgetWidth, widgetHeight);

                // Update ana_6 size
                views.setViewLayoutHeight(R.id.ana_6, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                activityIntent.putExtra("reconfigure", true);
                activityIntent.putExtra("square_mode", true);
                // The configure screen receives the same side length as ana_6, so both use one
                // square size.
                activityIntent.putExtra("square_size_dp", scaledSize);
                activityIntent.putExtra("single_tap_action", clockIntent);
                activityIntent.putExtra("action_label", "Open Clock");
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                        context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);
                String currentHourStr;
                boolean is24Hour = preferences.getBoolean("enable_24_hour_clock", false);
                SimpleDateFormat sdf_hour = is24Hour ? new SimpleDateFormat("HH", Locale.getDefault()) : new SimpleDateFormat("hh", Locale.getDefault());
                // HH gives 00 to 23 and hh gives 01 to 12. The text is formatted at render time.
                currentHourStr = WidgetUtils.formatCurrentTime(sdf_hour);

                // mm always gives two digits, 00 to 59.
                String currentMinuteStr = WidgetUtils.formatCurrentTime(new SimpleDateFormat("mm", Locale.getDefault()));

                // The text size is 82 percent of the side, truncated and at least 1. A side of 200
                // gives 164.0; a side of 1 gives (int) 0.82 = 0, which is raised to 1.
                float clockTextSize = (float) Math.max(1, (int) (scaledSize * 0.82f));
                Bitmap hourBmp = TextBitmapCreatorL.createTextBitmap(context, currentHourStr, clockTextSize, 72, 35, false, 0.01f);
                Bitmap minuteBmp = TextBitmapCreatorL.createTextBitmap(context, currentMinuteStr, clockTextSize, 72, 35, false, 0.01f);

                // Crop transparent borders from the bitmaps with a dynamic margin of 2% of the smaller image dimension (at least 1 pixel).
                Bitmap croppedHourBmp = cropTransparentBorders(hourBmp);
                Bitmap croppedMinuteBmp = cropTransparentBorders(minuteBmp);

                // The margin is 40 percent of the side, so a side of 200 gives 80 dp. It is
                // applied below the hour image and above the minute image.
                int dynamicMargin = (int) (scaledSize * 0.4f);

                views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, dynamicMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, dynamicMargin, TypedValue.COMPLEX_UNIT_DIP);

                // The cropped bitmaps are set after their margins. Both are sent in the same
                // RemoteViews update.
                views.setImageViewBitmap(R.id.imageHour, croppedHourBmp);
                views.setImageViewBitmap(R.id.imageMinute_t, croppedMinuteBmp);
            }
        }

        // Both the locked and the clock layouts are pushed through WidgetCaptureUpdates.update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Crops transparent borders from the given bitmap, leaving a small dynamic margin.
     * The margin is set to at least 1 pixel or 0.02 * the smaller dimension of the bitmap.
     */
    public static Bitmap cropTransparentBorders(Bitmap srcBmp) {
        // Null passes through as null. A bitmap with no area is returned unchanged and is never
        // scanned.
        if (srcBmp == null) return null;
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        if (width <= 0 || height <= 0) return srcBmp;

        // The array holds one ARGB int per pixel. With the stride equal to width, pixel (x, y) is
        // at index y * width + x.
        int[] pixels = new int[width * height];
        srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // The min bounds start past the far edge and the max bounds at -1, so the first visible
        // pixel sets all four. If no pixel qualifies, each max stays below its min.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        final int alphaThreshold = 10; // threshold to decide if a pixel is nearly transparent

        for (int y = 0; y < height; y++) {
            int rowOffset = y * width;
            for (int x = 0; x < width; x++) {
                // The top byte of an ARGB int is alpha. Alpha values from 0 to 10 count as empty,
                // so faint antialiasing at the edges can be trimmed.
                int alpha = (pixels[rowOffset + x] >>> 24) & 0xFF;
                if (alpha > alphaThreshold) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // If no non-transparent pixel is found, return the original bitmap.
        if (maxX < minX || maxY < minY) return srcBmp;

        // Compute a dynamic margin: at least 1 pixel or 2% of the smallest dimension.
        int margin = Math.max(1, (int) (0.02f * Math.min(width, height)));

        // Adjust the bounds with the margin, ensuring they stay within the bitmap limits.
        int newMinX = Math.max(0, minX - margin);
        // The bounds are widened by the margin and clamped to the bitmap. For a 300x100 bitmap the
        // margin is max(1, (int) (0.02 * 100)) = 2. A minX of 1 then becomes max(0, -1) = 0, and a
        // maxX of 299 becomes min(299, 301) = 299.
        int newMinY = Math.max(0, minY - margin);
        int newMaxX = Math.min(width - 1, maxX + margin);
        int newMaxY = Math.min(height - 1, maxY + margin);

        // The bounds are inclusive, so one is added. Bounds 0 and 299 give a width of 300.
        int newWidth = newMaxX - newMinX + 1;
        int newHeight = newMaxY - newMinY + 1;
        if (newWidth <= 0 || newHeight <= 0) return srcBmp;

        // The result covers only the padded content rectangle of the source.
        return Bitmap.createBitmap(srcBmp, newMinX, newMinY, newWidth, newHeight);
    }
}
