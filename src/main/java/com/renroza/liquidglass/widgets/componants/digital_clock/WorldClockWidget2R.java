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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.WidgetHelper;
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

/**
 * Three cities in one row: each city's name under its current time, taken from the time zones
 * WorldClockConfigActivity2R saved for this widget id (London, New York and Tokyo by default).
 */
public class WorldClockWidget2R extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // "android.intent.action.TIME_SET" is the value of Intent.ACTION_TIME_CHANGED, so this
        // list matches the filter in registerTimeReceiver.
        if ("android.intent.action.TIME_SET".equals(intent.getAction()) ||
            "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) ||
            "android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
            "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget2R.class);

            for (int appWidgetId : appWidgetIds) {
                // The current options are passed so the sized layout is rebuilt; null options skip
                // that part.
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This runs on every update so the service is running again after the process has been
        // restarted.
        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidget2R.class, ThemeCheckerService.class);

        // Register the time receiver once per process, before updating the widgets.
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);

        registerTimeReceiver(context);
}

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        
        if (clockReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        }
    }

    /**
     * This field is per process and is null again after the process dies, which is why onUpdate
     * checks it before updating.
     */
    public static TimeTickReceiver clockReceiver;
    
    public static void registerTimeReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new TimeTickReceiver(23);
            IntentFilter filter = WidgetUtils.createFilter(
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED
            );
            // RECEIVER_NOT_EXPORTED exists from API 33; older releases only have the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registering on the application context ties the receiver to the process, not to
                // this short-lived provider call. onDisabled must unregister on the same context.
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    public static String formatTimeForZone(String timezone, boolean is24Hour) {
        try {
            // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad id shows GMT time
            // rather than the placeholder.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));

            SimpleDateFormat formatter;
            if (is24Hour) {
                formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                // The 12-hour form adds the day-period marker in the default locale. Example:
                // 15:05 in Tokyo shows "03:05 PM" in English.
                formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }

            formatter.setTimeZone(TimeZone.getTimeZone(timezone));

            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "--:--";
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Rendering with the new options happens before the resize is scheduled.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Shared widget update logic.
     * Used by onReceive(), onUpdate() and onAppWidgetOptionsChanged().
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = WidgetHelper.getDefaultPrefsWithValues(
            context,
            "widget_min_height_threshold", 145,
            "widget_max_width_for_scaling", 200
        );

        RemoteViews views;
        // License gate: unlicensed widgets show the upsell layout, whose tap
        // opens the license recovery flow.
        if (!sharedPreferences.getBoolean("WorldClockWidget2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget2_r);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int tintColor = blurConfig.getTintColor();
                // A tint of 0 means no tint, so no filter is set.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
                // Supplementary dark/light SRC_ATOP overlay
                int dlColor = blurConfig.getDarkLightColor();
                Bitmap finalBitmap = blurredBitmap;
                // The bitmap is copied before drawing so the loaded one stays unchanged. SRC_ATOP
                // colours only pixels that are already non-transparent.
                if (dlColor != 0) {
                    finalBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas dlCanvas = new Canvas(finalBitmap);
                    Paint dlPaint = WidgetHelpers.createColorPaint(dlColor);
                    dlPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    dlCanvas.drawPaint(dlPaint);
                }
                views.setImageViewBitmap(R.id.background_image, finalBitmap);
            }

            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // Two-stage tap action
            Intent primaryIntent = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WorldClockConfigActivity2R.class, "appWidgetId");
            // The widget id in the data URI keeps each widget's intent distinct, so
            // FLAG_UPDATE_CURRENT does not make widgets share one PendingIntent.
            primaryIntent.setData(Uri.parse("appwidget://worldclock2r/" + appWidgetId));
            primaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent secondaryIntent = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            secondaryIntent.putExtra("reconfigure", true);
            secondaryIntent.putExtra("single_tap_action", primaryIntent);
            secondaryIntent.putExtra("action_label", "Clock Settings");
            secondaryIntent.setData(Uri.parse("worldclock2rglass://widget/" + appWidgetId));
            secondaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Android 12 and later require a mutability flag on every PendingIntent.
            views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, secondaryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            int globalTintColor = BlurConfig.load(context).getIconTintColor();
            // The location labels take the raw icon tint, alpha included.
            views.setInt(R.id.location1, "setColorFilter", globalTintColor);
            views.setInt(R.id.location_time1, "setColorFilter", globalTintColor);
            views.setInt(R.id.location2, "setColorFilter", globalTintColor);
            views.setInt(R.id.location_time2, "setColorFilter", globalTintColor);
            views.setInt(R.id.location3, "setColorFilter", globalTintColor);
            views.setInt(R.id.location_time3, "setColorFilter", globalTintColor);
        }

        // Without options no size is known, so the labels and margins are left as the layout
        // defines them.
        if(newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The width is capped at 178 for heights above 167, and at 164 otherwise. Example:
            // minWidth 250 with minHeight 150 gives 164.
            int coercedW = (minHeight > 167) ? Math.min(minWidth, 178) : Math.min(minWidth, 164);

            // Constrain the clock container to the responsive height, if any
            int maxClockSize = ResponsiveHeights.heightDp(context, appWidgetId, WorldClockWidget2R.class.getName());
            // clockSize never exceeds coercedW, so lowestScale below stays in (0, 1]. Example:
            // coercedW 178 with a responsive height of 120 gives clockSize 120 and a scale of
            // about 0.674. With no responsive height the scale is 1 and no label is cropped.
            int clockSize = (maxClockSize > 0 && maxClockSize < coercedW) ? maxClockSize : coercedW;
            if (maxClockSize > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, (float) maxClockSize, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // A value of -1 with the pixel unit is MATCH_PARENT, which undoes a height set on
                // an earlier update.
                views.setViewLayoutHeight(R.id.digi_oval, -1, TypedValue.COMPLEX_UNIT_PX);
            }

            float lowestScale = coercedW > 0 ? Math.min(1.0f, (float) clockSize / coercedW) : 1.0f;

            String t1 = WidgetUtils.getIndexedString("world_clock_location1_name2_r_", appWidgetId, sharedPreferences, "London");
            // The keys match what WorldClockConfigActivity2R saves for this widget id.
            String tz1 = WidgetUtils.getIndexedString("world_clock_location1_timezone2_r_", appWidgetId, sharedPreferences, "Europe/London");

            String t2 = WidgetUtils.getIndexedString("world_clock_location2_name2_r_", appWidgetId, sharedPreferences, "New York");
            String tz2 = WidgetUtils.getIndexedString("world_clock_location2_timezone2_r_", appWidgetId, sharedPreferences, "America/New_York");

            String t3 = WidgetUtils.getIndexedString("world_clock_location3_name2_r_", appWidgetId, sharedPreferences, "Tokyo");
            String tz3 = WidgetUtils.getIndexedString("world_clock_location3_timezone2_r_", appWidgetId, sharedPreferences, "Asia/Tokyo");

            boolean is24h = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            String tm1 = formatTimeForZone(tz1, is24h);
            String tm2 = formatTimeForZone(tz2, is24h);
            String tm3 = formatTimeForZone(tz3, is24h);

            // Times are drawn larger than place names. Example: clockSize 178 gives 16.02 for
            // times and 12.46 for names.
            float size1 = (float)clockSize * 0.09f;
            float size2 = (float)clockSize * 0.07f;

            Bitmap b1 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, t1.toUpperCase(), size2, 67, 17, false), lowestScale);
            Bitmap b2 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, tm1.toUpperCase(), size1, 64, 17, false), lowestScale);
            Bitmap b3 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, t2.toUpperCase(), size2, 67, 17, false), lowestScale);
            Bitmap b4 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, tm2.toUpperCase(), size1, 64, 17, false), lowestScale);
            Bitmap b5 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, t3.toUpperCase(), size2, 67, 17, false), lowestScale);
            Bitmap b6 = cropTransparentBitmap(TextBitmapWithOutPadding.createTextBitmap(context, tm3.toUpperCase(), size1, 64, 17, false), lowestScale);

            views.setImageViewBitmap(R.id.location1, b1);
            views.setImageViewBitmap(R.id.location_time1, b2);
            views.setImageViewBitmap(R.id.location2, b3);
            views.setImageViewBitmap(R.id.location_time2, b4);
            views.setImageViewBitmap(R.id.location3, b5);
            views.setImageViewBitmap(R.id.location_time3, b6);

            // The three rows split the height: each name sits 12% of clockSize below its time.
            // Example: clockSize 164 gives a 19.68dp top margin for the names.
            float nameMargin = 0.12f * (float) clockSize;
            views.setViewLayoutMargin(R.id.location1, RemoteViews.MARGIN_TOP, nameMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location2, RemoteViews.MARGIN_TOP, nameMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location3, RemoteViews.MARGIN_TOP, nameMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Crops transparent rows from the top and bottom of the bitmap to prevent scaling artifacts.
     * Only crops if the scale is between 0 and 1 (exclusive).
     */
    public static Bitmap cropTransparentBitmap(Bitmap bitmap, float scale) {
        // The same instance is returned whenever nothing is cropped, so callers must not assume a
        // copy.
        if (bitmap == null || scale >= 1.0f || scale <= 0) return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two rows or fewer cannot lose a row from each side and still keep one.
        if (width <= 0 || height <= 2) return bitmap;

        // Count fully transparent rows at the top and bottom; the trim is the smaller of both
        int verticalTrim = 0;
        // Rows count as transparent only when every pixel's alpha byte is 0; the unsigned shift
        // isolates that byte from the ARGB int. A bitmap without alpha cannot have such rows, so
        // it is never trimmed.
        if (bitmap.hasAlpha()) {
            try {
                int[] row = new int[width];
                int top = 0;
                topScan:
                while (top < height) {
                    bitmap.getPixels(row, 0, width, 0, top, width, 1);
                    for (int x = 0; x < width; x++) {
                        if (row[x] >>> 24 != 0) break topScan;
                    }
                    top++;
                }
                // A fully transparent bitmap leaves top == height and is returned untrimmed.
                if (top < height) {
                    int bottom = 0;
                    bottomScan:
                    while (bottom < height - top - 1) {
                        bitmap.getPixels(row, 0, width, 0, height - 1 - bottom, width, 1);
                        for (int x = 0; x < width; x++) {
                            if (row[x] >>> 24 != 0) break bottomScan;
                        }
                        bottom++;
                    }
                    // Only the smaller margin is trimmed, and it is trimmed from both sides. The
                    // content then keeps its vertical position about the centre. Example: 5 clear
                    // rows on top and 3 below give a trim of 3.
                    verticalTrim = Math.min(top, bottom);
                }
            } catch (Exception e) {
                verticalTrim = 0;
            }
        }

        if (verticalTrim > 0) {
            // The rows removed per side come from the scale and the measured trim. At a scale of 1
            // there is nothing to remove, which matches the early return above.
            int cropThisSide = WidgetHelper.roundScaledDifference(1.0f, scale, verticalTrim);
            // At least one row must survive the crop from both sides; otherwise the original
            // bitmap is returned.
            if (cropThisSide > 0 && (height - cropThisSide * 2) >= 1) {
                try {
                    Bitmap cropped = Bitmap.createBitmap(bitmap, 0, cropThisSide, width, height - cropThisSide * 2);
                    // The cropped bitmap keeps the source density so it is drawn at the same size
                    // as uncropped labels.
                    cropped.setDensity(bitmap.getDensity());
                    return cropped;
                } catch (Exception e) { return bitmap; }
            }
        }
        return bitmap;
    }

    /**
     * Refreshes the background or the tap-to-configure hint of all widget instances of this type.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget2R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int sx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int sy = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float sw = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float sh = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();

                // A crop region is saved: build the blurred background on a worker thread
                if (sx >= 0 && sy >= 0 && sw > 0 && sh > 0) {
                    // Each widget gets its own thread, and the thread is handed to the task.
                    HandlerThread bt = new HandlerThread(StringFormatter.concat("WorldClockWidget3RHintBlur-", appWidgetId));
                    bt.start();
                    new Handler(bt.getLooper()).post(new WidgetHintTask(appContext, sx, sy, (int) sw, (int) sh, appWidgetId, bt, 27));
                } else {
                    // Show tap-to-configure hint when no crop region has been saved yet
                    RemoteViews hintView = new RemoteViews(appContext.getPackageName(), R.layout.world_clock_widget2_r);
                    hintView.setViewVisibility(R.id.widget_container, View.GONE);
                    hintView.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    hintView.setOnClickPendingIntent(R.id.clock_hint_text,
                            buildTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, hintView);
                }
            }
        }
    }

    /**
     * This builds the same two-stage intent as updateWidget. Change both together, or the hint and
     * the clock will open different screens.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent primary = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WorldClockConfigActivity2R.class, "appWidgetId");
        primary.setData(Uri.parse("appwidget://worldclock2r/" + appWidgetId));
        primary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", primary);
        intent.putExtra("action_label", "Clock Settings");
        intent.setData(Uri.parse("worldclock2rglass://widget/" + appWidgetId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
