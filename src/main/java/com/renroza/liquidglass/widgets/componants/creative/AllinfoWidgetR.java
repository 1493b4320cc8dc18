/*
 * Renders a home-screen widget that shows the weekday, day of month, time, battery percentage and
 * current temperature as text bitmaps over a blurred, tinted crop of the wallpaper. A full refresh
 * draws the text with a "..." weather placeholder and pushes it. It then queues a weather request
 * served by two WeatherResponseHandler instances, and updateFromWeatherJson turns a parsed weather
 * response into the temperature image. Time broadcasts drive a lighter refresh that uses a partial
 * update and leaves the weather image alone. A half-hour repeating alarm sends a custom action
 * that triggers full refreshes. The four update methods check the "AllinfoWidgetR" default
 * preference first and push the material_you_for_2 layout when it is false; applyBlurAndTint does
 * nothing in that case.
 */
package com.renroza.liquidglass.widgets.componants.creative;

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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WeatherResponseHandler;
import unnamed.ClockTickReceiver;

/**
 * Every helper here is static and takes the context, manager and widget id as arguments, so
 * callers can run it without a provider instance. The static timeReceiver is the only mutable
 * field.
 */
public class AllinfoWidgetR extends AppWidgetProvider {
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * Process-wide clock receiver; null means it is not registered. registerTimeReceiver fills it
     * once and onDisabled unregisters and clears it. The null check is what prevents a second
     * registration, and it also means a restarted process starts unregistered until onUpdate or
     * onEnabled runs.
     */
    public static ClockTickReceiver timeReceiver;

    /**
     * Styles views that already hold their text bitmaps, so callers run it after setting images
     * and before pushing to the manager. It applies the per-widget blurred background, gives every
     * text and background view the icon tint with date and battery dimmed, sizes the oval
     * container and sets its click.
     */
    public static void applyBlurAndTint(Context context, RemoteViews views, int appWidgetId) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidgetR", false)) return;

        // When no blurred bitmap is available, the layout's own background stays, but the tint,
        // sizing and click steps below still run.
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bgBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int color = cfg.getDarkLightColor();
            if (color != Color.TRANSPARENT) {
                // A Canvas can only draw into a mutable bitmap. Drawing into a copy also leaves
                // the loaded bitmap unchanged.
                bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bgBitmap);
                Paint tintPaint = WidgetHelpers.createColorPaint(color);
                // SRC_ATOP paints the colour only where the blurred image already has coverage, so
                // transparent corners stay transparent. The colour's own alpha decides how
                // strongly it covers the blur.
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int bgTintColor = cfg.getTintColor();
            if (bgTintColor != Color.TRANSPARENT) {
                // This second tint is a colour filter applied at display time on top of the
                // bitmap, and it is only set for a non-transparent colour.
                views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
            }
        }
        // Hides the hint that refreshHintBlur shows when no crop area is saved, so a normal render
        // always removes it.
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

        // Loaded again because the earlier cfg only exists inside the bitmap branch, and this part
        // runs even without a background bitmap.
        BlurConfig cfg = BlurConfig.load(context);
        int iconTint = cfg.getIconTintColor();
        views.setInt(R.id.time, "setColorFilter", iconTint);
        views.setInt(R.id.day, "setColorFilter", iconTint);
        views.setInt(R.id.weather, "setColorFilter", iconTint);
        views.setInt(R.id.time_bg, "setColorFilter", iconTint);
        views.setInt(R.id.date_bg, "setColorFilter", iconTint);
        views.setInt(R.id.day_bg, "setColorFilter", iconTint);
        views.setInt(R.id.date_month_bg, "setColorFilter", iconTint);
        views.setInt(R.id.weather_bg, "setColorFilter", iconTint);

        // Date and battery get a darker variant of the same tint once iconTintAlpha passes 60; see
        // dimTintColor.
        views.setInt(R.id.date, "setColorFilter", dimTintColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.battery, "setColorFilter", dimTintColor(iconTint, cfg.iconTintAlpha));

        // A positive stored height fixes the oval's height in dp. Otherwise -1 in pixel units is
        // the MATCH_PARENT value, which returns the oval to filling its parent.
        int h = ResponsiveHeights.heightDp(context, appWidgetId,
                AllinfoWidgetR.class.getName());
        if (h > 0) views.setViewLayoutHeight(R.id.digi_oval, h, TypedValue.COMPLEX_UNIT_DIP);
        else views.setViewLayoutHeight(R.id.digi_oval, -1f, TypedValue.COMPLEX_UNIT_PX);
        // Every update path calls setupWeatherIntent before applyBlurAndTint, so this is the last
        // click handler these methods set on the oval.
        setWeatherClickIntent(context, views, appWidgetId);
    }

    /**
     * Prefers BatteryManager's capacity property; an unsupported one reads negative. The fallback
     * reads the battery broadcast: level 45 out of scale 50 gives 90. Returns 0 when neither
     * source gives a usable value.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (capacity >= 0) return capacity;
        }
        Intent b = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (b != null) {
            int level = b.getIntExtra("level", -1);
            int scale = b.getIntExtra("scale", -1);
            if (level >= 0 && scale > 0) return (int) (level * 100f / scale);
        }
        return 0;
    }

    /**
     * Returns the material_you_for_2 layout, whose unlicensedLayout click runs
     * LicenseGate.recoveryIntent, while the "AllinfoWidgetR" preference is false; otherwise it
     * returns a fresh allinfo_widget layout. Each call builds new RemoteViews, so nothing from an
     * earlier update carries over unless a partial update merges it.
     */
    public static RemoteViews createRemoteViews(Context context) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.getInt("black_white_mode_color", Color.BLACK);
        if (!prefs.getBoolean("AllinfoWidgetR", false)) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }
        return new RemoteViews(context.getPackageName(), R.layout.allinfo_widget);
    }

    /**
     * Hides the ten text and background image views. refreshHintBlur uses it so that only the hint
     * text remains when a widget has no saved crop.
     */
    public static void hideAllViews(RemoteViews views) {
        views.setViewVisibility(R.id.time, View.GONE);
        views.setViewVisibility(R.id.time_bg, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.date_bg, View.GONE);
        views.setViewVisibility(R.id.day, View.GONE);
        views.setViewVisibility(R.id.day_bg, View.GONE);
        views.setViewVisibility(R.id.battery, View.GONE);
        views.setViewVisibility(R.id.date_month_bg, View.GONE);
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setViewVisibility(R.id.weather_bg, View.GONE);
    }

    /**
     * The alpha argument is only a threshold: it is not written into the result, and the colour
     * keeps its own alpha. For example, opaque white with alpha 80 keeps alpha 255, and red and
     * green become round(255 * 0.4) = 102. Blue goes through argbWithScaledBlue with the same 0.4
     * scale.
     */
    public static int dimTintColor(int color, int alpha) {
        // Transparent colours and thresholds of 60 or less pass through unchanged, so a low
        // iconTintAlpha leaves date and battery the same colour as the other items.
        if (color == Color.TRANSPARENT || alpha <= 60) return color;
        float scale = 0.4f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * scale);
        int g = Math.round(Color.green(color) * scale);
        return WidgetUtils.argbWithScaledBlue(Color.blue(color), scale, a, r, g);
    }

    /**
     * Registers on the application context because a manifest receiver's own context refuses
     * registerReceiver, and because ACTION_TIME_TICK only reaches receivers registered at runtime.
     * The registration lives as long as the process or until onDisabled removes it.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(8);
            IntentFilter filter = WidgetUtils.buildIntentFilter(
                    Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 the flag-taking overload is used, and the receiver is marked not
            // exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    /**
     * Returns the stored responsive height only when it is positive and smaller than pixelSize;
     * otherwise it returns pixelSize. For example, with pixelSize 180, a stored 120 gives 120,
     * while a stored 0 or 200 gives 180.
     */
    public static int clampHeight(int appWidgetId, Context context, int pixelSize) {
        int h = ResponsiveHeights.heightDp(context, appWidgetId,
                AllinfoWidgetR.class.getName());
        if (h > 0 && h < pixelSize) return h;
        return pixelSize;
    }

    /**
     * Crops the same number of rows from the top and the bottom of a text bitmap. The callers'
     * scaleRatio is 1 unless clampHeight shrank the size, so trimming only happens for clamped
     * widgets. Any failure returns the input bitmap unchanged rather than throwing.
     */
    public static Bitmap trimTransparentEdges(Bitmap bitmap, float forceRatio) {
        // A null bitmap, or a ratio outside the open range 0 to 1, leaves the bitmap untouched.
        if (bitmap == null || forceRatio >= 1f || forceRatio <= 0f) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // With two rows or fewer there is nothing to cut from both sides and still leave content.
        if (w <= 0 || h <= 2) return bitmap;

        int top = 0;
        try {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // A bitmap without alpha can't contain a fully transparent row, so no rows are
            // trimmed.
            if (width <= 0 || height <= 0 || !bitmap.hasAlpha()) {
                top = 0;
            } else {
                int[] row = new int[width];
                // Scan from the top for the first row with any opaque pixel.
                int topRow = 0;
                while (topRow < height) {
                    // Reads one row at a time into a reused buffer, which keeps memory at one
                    // row's width however tall the bitmap is.
                    bitmap.getPixels(row, 0, width, 0, topRow, width, 1);
                    boolean rowClear = true;
                    for (int i = 0; i < width; i++) {
                        // The unsigned shift leaves the 0-255 alpha of the packed ARGB value. Any
                        // non-zero alpha, even a faint one, counts as content.
                        if ((row[i] >>> 24) != 0) {
                            rowClear = false;
                            break;
                        }
                    }
                    if (!rowClear) break;
                    topRow++;
                }
                if (topRow >= height) {
                    top = 0; // entirely transparent: no meaningful trim
                } else {
                    // Count how many fully-transparent rows exist from the bottom,
                    // mirroring the top-side logic (stopping once content is hit).
                    int bottomRows = 0;
                    // The bound stops the bottom scan before it reaches the first content row
                    // found from the top. For example, with height 100 and topRow 20, at most 79
                    // rows are checked, so that row is never counted twice.
                    while (bottomRows < height - topRow - 1) {
                        bitmap.getPixels(row, 0, width, 0, height - 1 - bottomRows, width, 1);
                        boolean rowClear = true;
                        for (int i = 0; i < width; i++) {
                            if ((row[i] >>> 24) != 0) {
                                rowClear = false;
                                break;
                            }
                        }
                        if (!rowClear) break;
                        bottomRows++;
                    }
                    // Only trim the band count that is transparent at both top and bottom,
                    // so the trim is symmetric around the actual content.
                    top = Math.min(topRow, bottomRows);
                }
            }
        } catch (Exception e) {
            top = 0; // guard against bitmap recycled / getPixels failure -> no trim
        }
        // Nothing to trim when either side has no transparent band, or when the scan failed.
        if (top <= 0) return bitmap;
        // The helper turns the shared transparent band count and the ratio into the number of rows
        // cut from each side. A result of zero or less means no cut.
        int candidateH = WidgetHelper.roundScaledDifference(1.0f, forceRatio, top);
        if (candidateH <= 0) return bitmap;

        // Both sides lose candidateH rows. For example, if the helper gives 5 for a 100-row
        // bitmap, the result is rows 5 to 94, a 90-row bitmap.
        int newH = h - candidateH * 2;
        if (newH < 1) return bitmap;
        try {
            Bitmap trimmed = Bitmap.createBitmap(bitmap, 0, candidateH, w, newH);
            // Keeps the source density so the cropped bitmap is drawn at the same scale as an
            // untrimmed one.
            trimmed.setDensity(bitmap.getDensity());
            return trimmed;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Schedules the half-hourly WIDGET_UPDATE broadcast that onReceive turns into full refreshes.
     */
    public static void scheduleUpdates(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action and target makes an equal PendingIntent on every
        // call. That equality lets setRepeating replace the earlier alarm instead of adding one,
        // and lets onDeleted cancel it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                StringFormatter.createBroadcastIntent(context, AllinfoWidgetR.class,
                        "com.renroza.liquidglass.widgets.WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME doesn't wake a sleeping device, so a due update waits until the device
        // is awake. The first run comes half an hour after scheduling, not immediately.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    /**
     * Makes a tap on the oval open WidgetConfigureActivity for this widget in reconfigure mode.
     * The weather intent travels as the "single_tap_action" extra with an "Open Weather" label.
     * The PendingIntent is built per widget id through WidgetTapIntents and is mutable.
     */
    public static void setWeatherClickIntent(Context context, RemoteViews views,
                                             int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(
                context, appWidgetId, AllinfoWidgetR.class);

        Intent configIntent = WidgetUtils.createIntentForWidget(
                appWidgetId,
                context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", weatherIntent);
        configIntent.putExtra("action_label", "Open Weather");
        // NEW_TASK lets the activity start from the widget host. CLEAR_TOP reuses an already open
        // configure screen instead of stacking another one.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);
    }

    /**
     * Refreshes the blurred background of every instance of this widget using each widget's saved
     * crop rectangle. Widgets without a usable crop get a hint-only layout pushed at once. The
     * others get their own background thread running WidgetHintUpdater2.
     */
    public static void refreshHintBlur(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AllinfoWidgetR.class);
        // A null id list means there is nothing to refresh.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int cropX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int cropY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float cropW = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float cropH = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // Any negative origin, or a width or height that isn't positive, counts as no saved
            // crop.
            if (cropX < 0 || cropY < 0
                    || cropW <= 0f || cropH <= 0f) {
                // This path skips the preference check and always builds the main layout with
                // every item hidden and only the hint and oval click left.
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.allinfo_widget);
                hideAllViews(rv);
                rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                setWeatherClickIntent(appCtx, rv, widgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, rv);
                continue;
            }
            // One thread per widget, named with the widget id, so several widgets can blur in
            // parallel. The thread is handed to the task together with the crop.
            HandlerThread thread = new HandlerThread(
                    StringFormatter.formatIdKey("AllinfoWidgetRHintBlur-", widgetId));
            thread.start();
            // The width and height are cut to whole pixels when passed to the task.
            new Handler(thread.getLooper()).post(new WidgetHintUpdater2(
                    appCtx, cropX, cropY, (int) cropW, (int) cropH,
                    widgetId, thread, 22));
        }
    }


    /**
     * Full refresh of one widget, in this order: preference check, text rendering with a "..."
     * weather placeholder, styling, a full push, and then a weather request. Pushing before the
     * request means the widget shows current time and battery while the weather loads. A null
     * options bundle skips all text bitmaps, so the layout's own images stay.
     */
    public static void updateWidget(final Context context,
                                    final AppWidgetManager appWidgetManager,
                                    final int appWidgetId, Bundle appWidgetOptions) {
        RemoteViews remoteViews = createRemoteViews(context);
        // When the preference is false, the views from createRemoteViews are the
        // material_you_for_2 layout, and they are pushed as they are.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        android.content.SharedPreferences appPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // dateTextSize holds the height threshold, default 145, that decides which rule sizes the
        // text below. maxWidth caps the width used for short widgets, default 200.
        final int dateTextSize = appPrefs.getInt("widget_min_height_threshold", 145);
        final int maxWidth = appPrefs.getInt("widget_max_width_for_scaling", 200);
        appPrefs.getInt("widget_icon_color", defaultIconColor);
        appPrefs.getInt("widget_bg_color", defaultBgColor);

        boolean isWidgetConfigured = appPrefs.getBoolean("AllinfoWidgetR", false);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget under a key built from "location" and the id. The
        // default location is used when none is saved.
        String location = prefs.getString(StringFormatter.formatIdKey("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

        if (!isWidgetConfigured) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        WeatherIntentHelp.setupWeatherIntent(context, remoteViews, R.id.digi_oval, appWidgetId, AllinfoWidgetR.class);
        String dayOfWeek = WidgetUtils.formatDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
        String dateOfMonth = WidgetUtils.formatDate(new SimpleDateFormat("dd", Locale.getDefault()));
        // Lowercase hh gives a 12-hour clock without an AM/PM marker, so 14:05 shows as 02:05
        // unless the 24-hour preference is on.
        String timeFormat = appPrefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        String currentTime = WidgetUtils.formatDate(new SimpleDateFormat(timeFormat, Locale.getDefault()));
        int batteryLevel = getBatteryLevel(context);
        String batteryInfo = StringFormatter.formatWithSuffix(batteryLevel, "%");

        if (appWidgetOptions != null) {
            int widgetWidth = WidgetSize.width(appWidgetOptions);
            int widgetHeight = WidgetSize.height(appWidgetOptions);
            // Short widgets are sized by width alone, capped at maxWidth; others by their smaller
            // side. For example, 250x120 gives min(250, 200) = 200, and 250x180 gives min(250,
            // 180) = 180.
            int effectiveHeight = widgetHeight < dateTextSize
                    ? Math.min(widgetWidth, maxWidth)
                    : Math.min(widgetWidth, widgetHeight);
            // clampHeight can only lower the size. A stored height of 150 with effectiveHeight 200
            // gives textSize 150.
            int textSize = clampHeight(appWidgetId, context, effectiveHeight);

            // Continuing the example, 150 / 200 gives a ratio of 0.75 for trimming. An unclamped
            // size gives 1, which means no trim. A zero effectiveHeight also gives 1, which avoids
            // a division by zero.
            float scaleRatio = effectiveHeight > 0 ? Math.min(1f, textSize / (float) effectiveHeight) : 1f;
            // Each item's font size is 9% of textSize, so 150 gives 13.5. The weekday uses the
            // TextBitmapCreatorL variant, which takes one extra argument, 0.12.
            Bitmap dayOfWeekBitmap = trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context,
                            dayOfWeek.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false, 0.12f), scaleRatio);

            Bitmap dateBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            dateOfMonth, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);

            Bitmap timeBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            currentTime.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false), scaleRatio);

            Bitmap batteryBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            batteryInfo, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);

            // Placeholder shown until a weather response replaces the image.
            Bitmap weatherBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            "...", textSize * 0.09f,
                            64, Gravity.CENTER,
                            false), scaleRatio);

            remoteViews.setImageViewBitmap(R.id.day, dayOfWeekBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
            remoteViews.setImageViewBitmap(R.id.time, timeBitmap);
            remoteViews.setImageViewBitmap(R.id.battery, batteryBitmap);
            remoteViews.setImageViewBitmap(R.id.weather, weatherBitmap);
        }
        // Styling is applied to the same views just before the full push, so background, tint and
        // click are part of this update.
        applyBlurAndTint(context, remoteViews, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        Uri.encode(location);
        // The request is queued on WeatherProxy's queue and completes later through the two
        // handler objects, which differ only in their last argument. Nothing here waits for it.
        String apiUrl = WeatherProxy.weatherUrl(location, 3, false);
        WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0, apiUrl, null,
                new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, appWidgetOptions,0),
                new WeatherResponseHandler(context, appWidgetId, location, appWidgetManager, appWidgetOptions,1)));
    }




    /**
     * Minute-level refresh that renders weekday, date, time and battery but never the weather
     * image. It finishes with a partial update, so the host keeps whatever temperature image it
     * already has. It does not queue a weather request.
     */
    public static void updateTimeOnly(final Context context,
                                      final AppWidgetManager appWidgetManager,
                                      final int appWidgetId, Bundle appWidgetOptions) {
        // Time broadcasts may pass no options; the stored options are fetched so the size rules
        // below still apply.
        if (appWidgetOptions == null)
            appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // The fallback path pushes a full update, so a widget whose preference was switched off
        // loses its old layout completely.
        RemoteViews remoteViews = createRemoteViews(context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        android.content.SharedPreferences appPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final int dateTextSize = appPrefs.getInt("widget_min_height_threshold", 145);
        final int maxWidth = appPrefs.getInt("widget_max_width_for_scaling", 200);
        appPrefs.getInt("widget_icon_color", defaultIconColor);
        appPrefs.getInt("widget_bg_color", defaultBgColor);

        boolean isWidgetConfigured = appPrefs.getBoolean("AllinfoWidgetR", false);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = prefs.getString(StringFormatter.formatIdKey("location", appWidgetId),
                WeatherIntentHelp.getDefaultWeatherLocation(context));
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);

        if (!isWidgetConfigured) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }

        WeatherIntentHelp.setupWeatherIntent(context, remoteViews, R.id.digi_oval, appWidgetId, AllinfoWidgetR.class);
        String dayOfWeek = WidgetUtils.formatDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
        String dateOfMonth = WidgetUtils.formatDate(new SimpleDateFormat("dd", Locale.getDefault()));
        String timeFormat = appPrefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        String currentTime = WidgetUtils.formatDate(new SimpleDateFormat(timeFormat, Locale.getDefault()));
        int batteryLevel = getBatteryLevel(context);
        String batteryInfo = StringFormatter.formatWithSuffix(batteryLevel, "%");

        // Without options nothing is rendered, and the partial update then only reapplies styling
        // and the click.
        if (appWidgetOptions != null) {
            int widgetWidth = WidgetSize.width(appWidgetOptions);
            int widgetHeight = WidgetSize.height(appWidgetOptions);
            int effectiveHeight = widgetHeight < dateTextSize
                    ? Math.min(widgetWidth, maxWidth)
                    : Math.min(widgetWidth, widgetHeight);
            int textSize = clampHeight(appWidgetId, context, effectiveHeight);

            float scaleRatio = effectiveHeight > 0 ? Math.min(1f, textSize / (float) effectiveHeight) : 1f;


            Bitmap dayOfWeekBitmap = trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context,
                            dayOfWeek.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false, 0.12f), scaleRatio);

            Bitmap dateBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            dateOfMonth, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);

            Bitmap timeBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            currentTime.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false), scaleRatio);

            Bitmap batteryBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            batteryInfo, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);


            remoteViews.setImageViewBitmap(R.id.day, dayOfWeekBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
            remoteViews.setImageViewBitmap(R.id.time, timeBitmap);
            remoteViews.setImageViewBitmap(R.id.battery, batteryBitmap);
        }
        applyBlurAndTint(context, remoteViews, appWidgetId);
        // Use partial update to retain existing weather data for the minute refresh.
        WidgetCaptureUpdates.partial(appWidgetManager, appWidgetId, remoteViews);

    }

    /**
     * Renders the widget like updateWidget, but with a blank weather image and the location passed
     * in instead of the stored one. It queues no request. The finished views, manager and id are
     * handed to WidgetUtils.buildWidgetLabel, and the result is logged.
     */
    public static void updateErrorState(int appWidgetId, final AppWidgetManager appWidgetManager, Context context, Bundle appWidgetOptions, String location) {
        RemoteViews remoteViews = createRemoteViews(context);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidgetR", false)) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            return;
        }
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final int dateTextSize = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        prefs.getInt("widget_icon_color",
                defaultIconColor);
        prefs.getInt("widget_bg_color",
                defaultBgColor);
        // Uses the caller's location rather than reading it from WeatherWidgetPrefs.
        WeatherIntentHelp.getWeatherLocationName(context, appWidgetId, location);
        WeatherIntentHelp.setupWeatherIntent(context, remoteViews,
                R.id.digi_oval, appWidgetId, AllinfoWidgetR.class);
        String dayOfWeek = WidgetUtils.formatDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
        String dateOfMonth = WidgetUtils.formatDate(new SimpleDateFormat("dd", Locale.getDefault()));
        String timeFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
        String currentTime = WidgetUtils.formatDate(new SimpleDateFormat(timeFormat, Locale.getDefault()));
        int batteryLevel = getBatteryLevel(context);
        String batteryInfo = StringFormatter.formatWithSuffix(batteryLevel, "%");
        if (appWidgetOptions != null) {
            int widgetWidth = WidgetSize.width(appWidgetOptions);
            int widgetHeight = WidgetSize.height(appWidgetOptions);
            int effectiveHeight = widgetHeight < dateTextSize
                    ? Math.min(widgetWidth, maxWidth)
                    : Math.min(widgetWidth, widgetHeight);
            int textSize = clampHeight(appWidgetId, context, effectiveHeight);

            float scaleRatio = effectiveHeight > 0 ? Math.min(1f, textSize / (float) effectiveHeight) : 1f;
            Bitmap dayOfWeekBitmap = trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context,
                            dayOfWeek.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false, 0.12f), scaleRatio);

            Bitmap dateBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            dateOfMonth, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);

            Bitmap timeBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            currentTime.toUpperCase(), textSize * 0.09f,
                            64, Gravity.CENTER,
                            false), scaleRatio);

            Bitmap batteryBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            batteryInfo, textSize * 0.09f,
                            64, Gravity.CENTER_VERTICAL,
                            false), scaleRatio);

            // A single space renders an empty-looking weather slot, so an error doesn't leave the
            // "..." placeholder.
            Bitmap weatherBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                            " ", textSize * 0.09f,
                            64, Gravity.CENTER,
                            false), scaleRatio);

            remoteViews.setImageViewBitmap(R.id.day, dayOfWeekBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
            remoteViews.setImageViewBitmap(R.id.time, timeBitmap);
            remoteViews.setImageViewBitmap(R.id.battery, batteryBitmap);
            remoteViews.setImageViewBitmap(R.id.weather, weatherBitmap);
        }
        applyBlurAndTint(context, remoteViews, appWidgetId);
        WidgetUtils.logInfo(WidgetUtils.buildWidgetLabel(appWidgetManager, appWidgetId,
                remoteViews, "Widget ", appWidgetId), " updated with error state", "AllinfoWidgetR");
    }

    /**
     * Redraws the whole widget with the current temperature taken from a weather JSON response,
     * then pushes a full update. Any JSONException, including a missing section, is logged and the
     * method returns before pushing, so the widget keeps what was last pushed, usually the
     * placeholder.
     */
    public static void updateFromWeatherJson(Context context, final AppWidgetManager appWidgetManager, int appWidgetId,
                                             JSONObject response, Bundle appWidgetOptions) {
        try {
            RemoteViews remoteViews = createRemoteViews(context);
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AllinfoWidgetR", false)) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
                return;
            }
            android.content.SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            final int dateTextSize = prefs.getInt("widget_min_height_threshold", 145);
            final int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            // These lookups keep no result, but each one throws when its section is missing. A
            // response without location, current.condition, or the first forecast day's "day"
            // object therefore ends in the catch before anything is drawn.
            response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            current.getJSONObject("condition");
            response.getJSONObject("forecast").getJSONArray("forecastday")
                    .getJSONObject(0).getJSONObject("day");

            final SharedPreferences weatherPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useFahrenheit = weatherPrefs.getBoolean("show_temp_fahrenheit", false);
            // A missing or non-numeric temp_c also throws and ends in the catch.
            double tempC = current.getDouble("temp_c");
            // Celsius is rounded half up: 21.5 gives 22. For Fahrenheit, the helper's result is
            // rounded instead. Math.round returns a long, hence the cast.
            int currentTemp = (int) (useFahrenheit ? Math.round(WidgetHelpers.scaleAndOffset(tempC, 9.0, 5.0, 32.0)) : Math.round(tempC));

            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
            String dateOfMonth = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());
            String timeFormat = weatherPrefs.getBoolean("enable_24_hour_clock", false) ? "HH:mm" : "hh:mm";
            String currentTime = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date());
            int batteryLevel = getBatteryLevel(context);
            // Plain concatenation here, where the other paths use formatWithSuffix; 87 gives
            // "87%".
            String batteryInfo = batteryLevel + "%";



            if (appWidgetOptions != null) {
                int widgetWidth = WidgetSize.width(appWidgetOptions);
                int widgetHeight = WidgetSize.height(appWidgetOptions);
                int effectiveHeight = widgetHeight < dateTextSize
                        ? Math.min(widgetWidth, maxWidth)
                        : Math.min(widgetWidth, widgetHeight);
                int textSize = clampHeight(appWidgetId, context, effectiveHeight);

                float scaleRatio = effectiveHeight > 0 ? Math.min(1f, textSize / (float) effectiveHeight) : 1f;


                Bitmap dayOfWeekBitmap = trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context,
                                dayOfWeek.toUpperCase(), textSize * 0.09f,
                                64, Gravity.CENTER,
                                false, 0.12f), scaleRatio);

                Bitmap dateBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                                dateOfMonth, textSize * 0.09f,
                                64, Gravity.CENTER_VERTICAL,
                                false), scaleRatio);

                Bitmap timeBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                                currentTime.toUpperCase(), textSize * 0.09f,
                                64, Gravity.CENTER,
                                false), scaleRatio);

                Bitmap batteryBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                                batteryInfo, textSize * 0.09f,
                                64, Gravity.CENTER_VERTICAL,
                                false), scaleRatio);


                // Follows the Fahrenheit preference, for example "22°C" or "72°F", formatted with
                // the default locale.
                Bitmap weatherBitmap = trimTransparentEdges(TextBitmapCreator.createTextBitmap(context,
                                String.format(Locale.getDefault(), useFahrenheit ? "%d\u00b0F" : "%d\u00b0C", currentTemp), textSize * 0.09f,
                                64, Gravity.CENTER,
                                false), scaleRatio);
                remoteViews.setImageViewBitmap(R.id.day, dayOfWeekBitmap);
                remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
                remoteViews.setImageViewBitmap(R.id.time, timeBitmap);
                remoteViews.setImageViewBitmap(R.id.battery, batteryBitmap);
                remoteViews.setImageViewBitmap(R.id.weather, weatherBitmap);

            }

            WeatherIntentHelp.setupWeatherIntent(context, remoteViews,
                    R.id.digi_oval, appWidgetId, AllinfoWidgetR.class);
            applyBlurAndTint(context, remoteViews, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        } catch (JSONException e) {
            Log.e("AllinfoWidgetR", "Error parsing weather data", e);
        }
    }

    /**
     * Starts ThemeCheckerService if it isn't running and fully refreshes every id the host passes,
     * each with its own stored options.
     */
    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AllinfoWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        // The static receiver is null after a process restart, so registering here restores minute
        // ticks without waiting for onEnabled.
        if (timeReceiver == null) registerTimeReceiver(context);
        // Safe to repeat on every update, because the equal PendingIntent replaces the existing
        // alarm.
        scheduleUpdates(context);
    }

    /**
     * super runs first so the standard widget broadcasts reach onUpdate, onDeleted and the other
     * callbacks. The checks below then handle this widget's own actions, and one intent can match
     * more than one of them.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The half-hour alarm action: every instance gets a full refresh, including a new weather
        // request.
        if ("com.renroza.liquidglass.widgets.WIDGET_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AllinfoWidgetR.class)) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
        // Clock changes only redraw the time-related images through the partial update.
        // ACTION_DATE_CHANGED is in the receiver's filter but isn't handled here.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AllinfoWidgetR.class))
                updateTimeOnly(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        // A switch on a null String throws, so a missing action is mapped to "" and matches no
        // case.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            case "com.renroza.liquidglass.widgets.LOCATION_UPDATED":
            case "com.example.weatherwidget.LOCATION_UPDATED":
                // Two action names are accepted. Only the ids listed in the extra are refreshed,
                // and a missing or empty list does nothing.
                int[] widgetIdsToUpdate = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (widgetIdsToUpdate != null && widgetIdsToUpdate.length > 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : widgetIdsToUpdate) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                }
                break;
        }
    }

    /**
     * Runs when the first instance is placed. It registers the clock receiver and schedules the
     * alarm when at least one instance exists.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);

        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context),
                context, AllinfoWidgetR.class);
        if (widgetIds.length > 0) scheduleUpdates(context);
    }

    /**
     * Runs when the last instance is removed. unregisterReceiver throws IllegalArgumentException
     * for a receiver that isn't registered, for example after a process restart, and that case is
     * ignored. The alarm is cancelled in onDeleted, not here.
     */
    @Override
    public final void onDisabled(Context context) {
        if (timeReceiver != null) try {
            context.getApplicationContext().unregisterReceiver(timeReceiver);
            // Cleared only after a successful unregister, so registerTimeReceiver can register
            // again later.
            timeReceiver = null;
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget data is cleaned up before the remaining count is checked.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        int[] remaining = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context),
                context, AllinfoWidgetR.class);
        // Only when no instance is left is the repeating alarm stopped.
        if (remaining.length == 0) {
            // Must be built exactly like scheduleUpdates, with the same request code, action and
            // target, or cancel won't find the alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createBroadcastIntent(context, AllinfoWidgetR.class,
                            "com.renroza.liquidglass.widgets.WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }

    /**
     * Handles a resize: schedules a resize for the configure screen, runs a full refresh with the
     * new options, and logs the new size. Each resize therefore also queues a weather request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(final Context context,
                                                final AppWidgetManager appWidgetManager,
                                                final int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        final Bundle options = newOptions;
        updateWidget(context, appWidgetManager, appWidgetId, options);
        final int width = WidgetSize.width(newOptions);
        final int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(
                MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ", " - Width: ",
                        ", Height: "), height, "AllinfoWidgetR");

    }


}
