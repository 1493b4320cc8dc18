/*
 * Renders a home-screen habit tracker that shows a month of 35 dot slots, a completed/elapsed day
 * count and a title, over a blurred wallpaper background. Completed days are stored per widget as
 * date-key strings in "HabitWidgetPrefs", beside a start date that is written once on the first
 * update. onUpdate, option changes and date, time or time zone broadcasts all lead to
 * updateWidget, which rebuilds the whole RemoteViews from preferences and the current calendar.
 * Text is drawn as bitmaps, and transparent rows are trimmed from them when a responsive height
 * shrinks the layout. When the licence flag is off, an unlicensed layout with a recovery tap
 * target is used instead.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.HabitActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.LogHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

public class HabitWidgetR extends AppWidgetProvider {

    /**
     * Kept static because AppWidgetProvider instances are created per broadcast, so only a static
     * field lets onUpdate register the receiver once per process and lets onDisabled find it to
     * unregister.
     */
    public static WidgetUpdateReceiver3 timeChangeReceiver;

    /**
     * Tapping goes to the configure activity with "reconfigure" set. It also carries a nested
     * intent that opens HabitActivity for the same widget id, and "Setting" as its action label.
     * The PendingIntent is mutable with FLAG_UPDATE_CURRENT, so the extras of a matching intent
     * are refreshed.
     */
    public static PendingIntent createSettingsIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        Intent singleTapIntent = new Intent(context, HabitActivity.class);
        singleTapIntent.putExtra("appWidgetId", appWidgetId);
        singleTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        configIntent.putExtra("single_tap_action", singleTapIntent);
        configIntent.putExtra("action_label", "Setting");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    /**
     * Returns an editable copy, because the set returned by getStringSet must not be modified.
     * When nothing is stored for this widget, it returns an empty set.
     */
    public static HashSet<String> loadHabitDays(int appWidgetId, Context context) {
        Set<String> stored = context.getSharedPreferences("HabitWidgetPrefs", Context.MODE_PRIVATE)
                .getStringSet("habit_days_" + appWidgetId, null);
        return stored == null ? new HashSet<>() : new HashSet<>(stored);
    }

    // Encodes a date as yyyyMMdd
    public static int toDateKey(int year, int monthZeroBased, int day) {
        // Month index 0, day 7 gives year*10000 + 107, so keys sort in date order and compare as
        // plain ints.
        return year * 10000 + (monthZeroBased + 1) * 100 + day;
    }

    /**
     * A stored 0 means unset. The start date is written only then, so repeated onUpdate calls
     * never move it forward. It is stored as today's key.
     */
    public static void initStartDate(int appWidgetId, Context context) {
        if (getStartDate(appWidgetId, context) == 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("HabitWidgetPrefs", Context.MODE_PRIVATE).edit();
            String startKey = StringFormatter.keyFor("habit_start_", appWidgetId);
            Calendar cal = Calendar.getInstance();
            int dateKey = toDateKey(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            editor.putInt(startKey, dateKey).apply();
        }
    }

    /**
     * Falls back to 0 when no start date is saved. Callers treat 0 as "not started".
     */
    public static int getStartDate(int appWidgetId, Context context) {
        return WidgetHelpers.getIntForWidget("habit_start_", appWidgetId,
                context.getSharedPreferences("HabitWidgetPrefs", Context.MODE_PRIVATE), 0);
    }

    // Trims equal transparent rows from top and bottom, scaled by the given factor
    public static Bitmap cropTransparentBorders(Bitmap source, float scale) {
        // A scale of 1 or more means no shrink was requested. Zero or negative scales are ignored
        // too, and the bitmap comes back unchanged.
        if (source == null || scale >= 1f || scale <= 0f) return source;
        int w = source.getWidth(), h = source.getHeight();
        if (w <= 0 || h <= 2) return source;
        int margin = 0;
        // Only bitmaps with an alpha channel are scanned. Opaque ones keep margin 0 and are
        // returned as they are.
        if (source.hasAlpha()) {
            try {
                int[] row = new int[w];
                int topAlpha = 0;
                while (topAlpha < h) {
                    source.getPixels(row, 0, w, 0, topAlpha, w, 1);
                    boolean fullyTransparent = true;
                    for (int pixel : row) {
                        // The top 8 bits of an ARGB pixel are its alpha. Any non-zero alpha ends
                        // the run of transparent rows.
                        if ((pixel >>> 24) != 0) {
                            fullyTransparent = false;
                            break;
                        }
                    }
                    if (!fullyTransparent) {
                        break;
                    }
                    topAlpha++;
                }
                int trimmedTop = topAlpha;

                // If every row was transparent, topAlpha equals h and no margin is set.
                if (trimmedTop < h) {
                    int bottomAlpha = 0;
                    // The bound stops the bottom scan just above the first non-transparent row
                    // found from the top, so both scans never count the same row.
                    while (bottomAlpha < h - trimmedTop - 1) {
                        source.getPixels(row, 0, w, 0, h - 1 - bottomAlpha, w, 1);
                        boolean fullyTransparent = true;
                        for (int pixel : row) {
                            if ((pixel >>> 24) != 0) {
                                fullyTransparent = false;
                                break;
                            }
                        }
                        if (!fullyTransparent) {
                            break;
                        }
                        bottomAlpha++;
                    }
                    int trimmedBottom = bottomAlpha;
                    // The smaller margin is used so the crop is symmetric. For example, 6
                    // transparent rows on top and 4 on the bottom give margin 4.
                    margin = Math.min(trimmedTop, trimmedBottom);
                }
            } catch (Exception ignored) {
                // leave the bitmap uncropped
            }
        }
        if (margin > 0) {
            int padding = LogHelper.scaleMargin(1f, scale, margin);
            // The crop removes padding rows from both top and bottom. It needs at least one row
            // left: with h 40 and padding 3, it keeps rows 3 to 36, a height of 34.
            if (padding > 0 && h - 2 * padding >= 1) {
                try {
                    Bitmap cropped = Bitmap.createBitmap(source, 0, padding, w, h - 2 * padding);
                    // The density is copied so the cropped bitmap scales like the source when
                    // shown in an ImageView.
                    cropped.setDensity(source.getDensity());
                    return cropped;
                } catch (Exception ignored) {
                    // fall back to the original bitmap
                }
            }
        }
        return source;
    }

    public static void updateHintWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, HabitWidgetR.class);
        if (ids == null) return;
        for (int appWidgetId : ids) {
            // The licence flag is re-read for each widget. Unlicensed widgets are skipped and keep
            // their current views.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HabitWidgetR", false))
                continue;
            int l = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int t = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative saved position or a non-positive saved size means no usable capture. The
            // widget then shows only the hint text, whose tap opens the settings intent.
            if (l < 0 || t < 0 || width <= 0f || height <= 0f) {
                final RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.habit_widget_r);
                views.setViewVisibility(R.id.habit_grid_wrap, View.GONE);
                views.setViewVisibility(R.id.habit_count_text, View.GONE);
                views.setViewVisibility(R.id.habit_label_text, View.GONE);
                views.setViewVisibility(R.id.habit_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.habit_hint_text, createSettingsIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                continue;
            }
            // Each widget gets its own named HandlerThread, so the blur work for the hint runs off
            // the caller's thread. The thread is passed to the task along with the saved bounds.
            HandlerThread handlerThread = new HandlerThread(StringFormatter.keyFor("HabitWidgetRHintBlur-", appWidgetId));
            handlerThread.start();
            new Handler(handlerThread.getLooper()).post(new WidgetHintTask5(appContext, l, t, (int) width, (int) height, appWidgetId, handlerThread, 21));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("HabitWidgetR", false);
        int threshold = prefs.getInt("widget_min_height_threshold", 145);
        int smallWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        int textColor;
        RemoteViews views;
        // With textColor 0, the dots at the end receive a zero colour filter.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            textColor = 0;
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.habit_widget_r);

            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int colorTint = config.getDarkLightColor();
                if (colorTint != 0) {
                    // A mutable copy is needed because Canvas cannot draw into an immutable
                    // bitmap. SRC_ATOP then paints the tint only where the blur already has alpha,
                    // which keeps its shape.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint paint = WidgetHelpers.colorPaint(colorTint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.habit_hint_text, View.GONE);
            views.setViewVisibility(R.id.habit_grid_wrap, View.VISIBLE);
            views.setViewVisibility(R.id.habit_count_text, View.VISIBLE);
            // The returned colour is reused as the filter for both text bitmaps and every dot, so
            // they all match.
            textColor = LogHelper.applyTextColor(context, views, R.id.habit_label_text, 0);
            views.setInt(R.id.habit_count_text, "setColorFilter", textColor);
            views.setInt(R.id.habit_label_text, "setColorFilter", textColor);
        }
        int widgetWidth = options.getInt("appWidgetMinWidth");
        int widgetHeight = options.getInt("appWidgetMinHeight");

        int effectiveSize;
        // Short widgets are sized by width, capped at the preference value. For example, width 250
        // and height 120, below the default threshold of 145, give min(250, 200) = 200. Taller
        // widgets use the smaller side.
        if (widgetHeight < threshold) {
            effectiveSize = Math.min(widgetWidth, smallWidth);
        } else {
            effectiveSize = Math.min(widgetWidth, widgetHeight);
        }

        int respHeight = ResponsiveHeights.heightDp(context, appWidgetId,
                "com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR");
        // A positive responsive height fixes the root height in dp. Otherwise the root fills its
        // parent.
        if (respHeight > 0) {
            views.setViewLayoutHeight(R.id.habit_root, respHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.habit_root, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        // The size used for text, margins and dots is capped by the responsive height when there
        // is one.
        float buttonSize = respHeight > 0 ? Math.min(effectiveSize, respHeight) : effectiveSize;

        float cropScale = 1f;
        if (effectiveSize > 0) {
            // This gives the ratio by which the content shrank. For example, effectiveSize 200
            // with respHeight 150 gives 0.75. Without a responsive height it stays 1, and
            // cropTransparentBorders leaves the bitmaps alone.
            cropScale = Math.min(1f, buttonSize / effectiveSize);
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int today = cal.get(Calendar.DAY_OF_MONTH);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int monthStartKey = toDateKey(year, month, 1);
        // Day 31 serves as an upper bound for any day of the month, so one range check covers
        // months of every length.
        int monthEndKey = toDateKey(year, month, 31);

        HashSet<String> completedDays = loadHabitDays(appWidgetId, context);
        int completedCount = 0;
        for (String key : completedDays) {
            try {
                // Keys that are not numbers are skipped. Only keys inside the current month are
                // counted.
                int k = Integer.parseInt(key);
                if (k >= monthStartKey && k <= monthEndKey) completedCount++;
            } catch (NumberFormatException ignored) {
            }
        }
        int totalDays = 0;
        int startDate = getStartDate(appWidgetId, context);
        if (startDate != 0) {
            // If tracking began earlier in this month, counting starts from its day of month. If
            // it began in an earlier month, counting starts from day 1.
            int startDay = startDate > toDateKey(year, month, 1)
                    ? startDate % 100
                    : 1;
            int todayKey = toDateKey(year, month, today);
            // The count includes today. For example, a start on day 10 and today 15 give 15 - 10 +
            // 1 = 6. A start date after today gives 0.
            totalDays = startDate <= todayKey
                    ? Math.max(0, today - startDay + 1)
                    : 0;
        }
        // Produces text such as "03/06 Days", with two-digit fields in US locale.
        String countText = String.format(Locale.US,"%02d/%02d",completedCount,totalDays)+" Days";

        Bitmap countBmp = TextBitmapCreator.createTextBitmap(context, countText,
                buttonSize * 0.065f, 67, 18, false);
        TextBitmapCreator.createTextBitmap(context, "days".toUpperCase(),
                buttonSize * 0.065f, 64, 18, false);

        Bitmap labelBmp = TextBitmapWithOutPadding.createTextBitmap(context, "Habit Grid",
                buttonSize * 0.095f, 64, 17,
                false, 0.02f);

        // Both text bitmaps are trimmed by the same scale, so they shrink with the layout.
        countBmp = cropTransparentBorders(countBmp, cropScale);
        labelBmp = cropTransparentBorders(labelBmp, cropScale);

        views.setImageViewBitmap(R.id.habit_count_text, countBmp);
        views.setImageViewBitmap(R.id.habit_label_text, labelBmp);

        views.setViewLayoutMargin(R.id.habit_count_text, RemoteViews.MARGIN_TOP,
                buttonSize * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.habit_count_text, RemoteViews.MARGIN_START,
                buttonSize * 0.057f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.habit_label_text, RemoteViews.MARGIN_TOP,
                buttonSize * 0.082f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.habit_label_text, RemoteViews.MARGIN_START,
                buttonSize * 0.104f, TypedValue.COMPLEX_UNIT_DIP);

        // The grid's top offset is also reused below to work out how much height is left for the
        // dots.
        float topMargin = buttonSize * 0.34f;
        views.setViewLayoutMargin(R.id.habit_grid_wrap, RemoteViews.MARGIN_TOP,
                topMargin, TypedValue.COMPLEX_UNIT_DIP);

        float dotSize = buttonSize / 20f;
        float gridPaddingDp = respHeight > 0 ? buttonSize * 0.09f : 14f;
        // setViewPadding takes pixels, so the dp padding is multiplied by the display density
        // first.
        float gridPaddingPx = gridPaddingDp * context.getResources().getDisplayMetrics().density;
        int paddingInt = Math.round(gridPaddingPx);
        views.setViewPadding(R.id.habit_grid_wrap, paddingInt, 0, paddingInt, paddingInt);

        if (respHeight > 0) {
            // The 35 slots fill 5 rows, so the leftover height is split by 5. For example,
            // respHeight 150 and buttonSize 150 leave 150 - 51 - 13.5 - 10 = 75.5, which allows up
            // to 15.1; the default dot size of 7.5 stays. The dot size never goes below 2dp.
            float availableForDots = respHeight - topMargin - gridPaddingDp - 10;
            if (availableForDots > 0) dotSize = Math.min(dotSize, availableForDots / 5f);
            if (dotSize < 2f) dotSize = 2f;
        }
        // Each dot is padded by an eighth of its own size, converted to pixels and truncated to an
        // int.
        float dotPadding = dotSize / 8f * context.getResources().getDisplayMetrics().density;
        final HashSet<String> dotCompletedDays = loadHabitDays(appWidgetId, context);
        final int dotStartDate = getStartDate(appWidgetId, context);
        final int todayKey = toDateKey(year, month, today);

        for (int dotIndex = 0; dotIndex < 35; dotIndex++) {
            // The views habit_dot_1 to habit_dot_35 are found by name. Any id the layout lacks is
            // skipped.
            int viewId = context.getResources().getIdentifier(
                    "habit_dot_" + (dotIndex + 1), "id", context.getPackageName());
            if (viewId == 0) continue;

            views.setViewLayoutWidth(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
            int pad = (int) dotPadding;
            views.setViewPadding(viewId, pad, pad, pad, pad);

            // Slots past the month's last day become INVISIBLE rather than GONE, so they still
            // take up their space.
            if (dotIndex + 1 > daysInMonth) {
                views.setInt(viewId, "setVisibility", View.INVISIBLE);
                continue;
            }
            views.setInt(viewId, "setVisibility", View.VISIBLE);

            int day = dotIndex + 1;
            int dateKey = toDateKey(year, month, day);
            // This marks days from the start date through today. When no start date is set, no day
            // is marked.
            boolean isPast = dotStartDate != 0 && dateKey >= dotStartDate && dateKey <= todayKey;

            // A completed day gets the white dot. A tracked day up to today that was not completed
            // gets grey_dot_r3. Days before the start or after today get grey_dot_r2.
            int resId = dotCompletedDays.contains(String.valueOf(dateKey))
                    ? R.drawable.white_dot_r2
                    : isPast ? R.drawable.grey_dot_r3 : R.drawable.grey_dot_r2;
            views.setImageViewResource(viewId, resId);
            views.setInt(viewId, "setColorFilter", textColor);
        }

        views.setOnClickPendingIntent(R.id.habit_root, createSettingsIntent(appWidgetId, context));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                                      int[] appWidgetIds) {
        // Each widget is rendered with its own current size options from the manager.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is re-rendered with the new size, and only after that is the resize
        // scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // One editor collects the removals for all deleted ids and applies them once. It removes
        // each id's title, start date and completed days.
        SharedPreferences.Editor editor = WidgetHelpers.prefsEditor(context, appWidgetIds, "HabitWidgetPrefs", Context.MODE_PRIVATE);
        for (int id : appWidgetIds) {
            StringFormatter.removeKey(StringFormatter.removeKey(editor, "habit_title_", id), "habit_start_", id)
                    .remove("habit_days_" + id);
        }
        editor.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeChangeReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. That case is caught and logged.
                context.getApplicationContext().unregisterReceiver(timeChangeReceiver);
                timeChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("HabitWidgetR", "Time receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super handles the standard widget actions. Afterwards, date, time or time zone changes
        // redraw every instance, so today's dot and the count follow the clock.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetComponent = new ComponentName(context, HabitWidgetR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HabitWidgetR.class, ThemeCheckerService.class);
        if (timeChangeReceiver == null) {
            if (timeChangeReceiver == null) {
                timeChangeReceiver = new WidgetUpdateReceiver3(22);
                IntentFilter filter = WidgetUtils.intentFilterOf(
                        Intent.ACTION_DATE_CHANGED,
                        Intent.ACTION_TIME_CHANGED,
                        Intent.ACTION_TIMEZONE_CHANGED);
                // The RECEIVER_NOT_EXPORTED flag exists only from API 33. Older versions use the
                // two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // It is registered on the application context so that it outlives this
                    // short-lived provider instance.
                    context.getApplicationContext().registerReceiver(timeChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(timeChangeReceiver, filter);
                }
            }
        }
        // Start dates are set before rendering, so a new widget counts from the day it is first
        // updated.
        for (int appWidgetId : appWidgetIds) {
            initStartDate(appWidgetId, context);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
