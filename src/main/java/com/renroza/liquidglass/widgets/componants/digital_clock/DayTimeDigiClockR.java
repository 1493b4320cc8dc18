/*
 * Draws and refreshes a home-screen clock widget that shows the day, the date and a time string as
 * images, over an optional blurred wallpaper background. updateWidgetViews is the single rebuild
 * path: it picks a layout by a stored license flag, applies background and tint, sizes the
 * container, renders the text to bitmaps scaled from the widget's reported size, and wires the tap
 * intent. The provider callbacks, and a date-change receiver kept in a static field, all funnel
 * into that method for every widget id. refreshBlurredWidgets is separate: it either shows a
 * reconfigure hint or hands blurring to a background thread per widget.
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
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

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

public class DayTimeDigiClockR extends AppWidgetProvider {
    /**
     * Shared across all instances of this provider; null means no receiver is currently
     * registered, which is what registerDateReceiver and onDisabled test before acting.
     */
    public static WidgetUpdateReceiver3 dateReceiver;

    /**
     * Registers at most one date-change receiver for the whole process, guarded by the null check
     * on dateReceiver.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver3(3);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registration goes through the application context so it is not tied to the
                // short-lived context of a single broadcast; the overload taking an export flag
                // exists only from API 33, hence the version split.
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    /**
     * Measures the fully transparent rows at the top and bottom of a bitmap and
     * crops an equal amount from both edges, derived from the smaller of the two
     * margins and {@code targetFill}.
     * Returns the bitmap unchanged if it has no alpha, nothing can be cropped, or on error.
     */
    public static Bitmap trimTransparentEdges(Bitmap source, float targetFill) {
        // A targetFill of 0 or less, or 1 or more, leaves nothing to crop, so the bitmap is
        // returned as is.
        if (source == null || targetFill <= 0f || targetFill >= 1f) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        // A height of 2 or less cannot lose a row from both edges and still keep one.
        if (w <= 0 || h <= 2) return source;
        if (!source.hasAlpha()) return source;
        int topTrim = 0;
        int bottomTrim = 0;
        try {
            int[] row = new int[w];
            // find first non-transparent row from top
            outer:
            for (int y = 0; y < h; y++) {
                source.getPixels(row, 0, w, 0, y, w, 1);
                boolean allTransparent = true;
                for (int x = 0; x < w; x++) {
                    // The top 8 bits of an ARGB int are alpha; any non-zero alpha makes the row
                    // count as content.
                    if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                }
                if (!allTransparent) { topTrim = y; break outer; }
                // Reaching the last row without content means the bitmap is fully transparent, so
                // it is returned untouched.
                if (y == h - 1) return source; // entirely transparent, abort
            }
            // count transparent rows from the bottom, without reaching the top content row
            while (bottomTrim < h - topTrim - 1) {
                source.getPixels(row, 0, w, 0, h - 1 - bottomTrim, w, 1);
                boolean allTransparent = true;
                for (int x = 0; x < w; x++) {
                    if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                }
                if (!allTransparent) break;
                bottomTrim++;
            }
        } catch (Exception ignore) {
            return source;
        }
        // Using the smaller margin keeps the crop equal on both sides, so text stays vertically
        // centred. For example, 10 transparent rows on top and 6 at the bottom give totalTrim = 6.
        int totalTrim = Math.min(topTrim, bottomTrim);
        if (totalTrim <= 0) return source;
        // MiscUtils.roundScaledDifference turns the free margin and targetFill into a whole row
        // count; a result of zero or less means no crop.
        int cropAmount = MiscUtils.roundScaledDifference(1f, targetFill, totalTrim);
        if (cropAmount <= 0) return source;
        // The same amount comes off the top and bottom. For example, h = 100 with cropAmount = 4
        // gives newH = 92, and the crop starts at row 4.
        int newH = h - 2 * cropAmount;
        if (newH < 1) return source;
        try {
            Bitmap trimmed = Bitmap.createBitmap(source, 0, cropAmount, w, newH);
            // Copying the source density keeps the cropped bitmap drawing at the same scale as the
            // original.
            trimmed.setDensity(source.getDensity());
            return trimmed;
        } catch (Exception ignore) {
            return source;
        }
    }

    public static void refreshBlurredWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null id array means there is nothing to refresh.
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, DayTimeDigiClockR.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative saved position or a non-positive saved size means no usable capture
            // geometry exists, so the clock views are hidden and the whole widget becomes a tap
            // target for reconfiguration instead.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.day_time_digi_clock);
                hint.setViewVisibility(R.id.time, View.GONE);
                hint.setViewVisibility(R.id.date, View.GONE);
                hint.setViewVisibility(R.id.day, View.GONE);
                hint.setViewVisibility(R.id.day1, View.GONE);
                hint.setViewVisibility(R.id.day2, View.GONE);
                hint.setViewVisibility(R.id.day3, View.GONE);
                hint.setViewVisibility(R.id.day4, View.GONE);
                hint.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent reconfigureIntent = WidgetUtils.createIntentForWidget(widgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putReconfigureExtras(reconfigureIntent, "reconfigure", true, appContext, "single_tap_action");
                reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This hint intent is created mutable, unlike the immutable one used in
                // updateWidgetViews.
                hint.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(appContext, widgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, hint);
                continue;
            }
            // Each widget gets its own named thread, so a slow blur for one widget does not hold
            // up the loop or the caller.
            String threadName = StringFormatter.concat("DayTimeDigiClockRHintBlur-", widgetId);
            HandlerThread blurThread = new HandlerThread(threadName);
            blurThread.start();
            Handler handler = new Handler(blurThread.getLooper());
            final int widgetIdFinal = widgetId;
            final Context appContextFinal = appContext;
            final int xFinal = x;
            final int yFinal = y;
            // The saved width and height are truncated to ints before being passed to the task.
            final int widthInt = (int) width;
            final int heightInt = (int) height;
            final HandlerThread blurThreadFinal = blurThread;
            // The task receives the thread along with the geometry and widget id.
            handler.post(new WidgetHintTask3(
                    appContextFinal,
                    xFinal,
                    yFinal,
                    widthInt,
                    heightInt,
                    widgetIdFinal,
                    blurThreadFinal,
                    0
            ));
        }
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under the provider's class name; when it is false the widget
        // shows only an unlicensed layout whose tap opens the license recovery intent.
        boolean licensed = prefs.getBoolean("DayTimeDigiClockR", false);
        // Both thresholds can be overridden in preferences; 145 and 200 are the defaults used by
        // the size logic below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews widgetView;
        if (!licensed) {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            widgetView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.day_time_digi_clock);
            CalendarIntentHelper.setupCalendarIntent(context, widgetView, R.id.containert);

            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (backgroundBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The loaded bitmap is copied as mutable so the tint can be painted onto it
                    // without altering the original.
                    Bitmap tinted = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(tinted);
                    Paint tintPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels, so
                    // transparent areas stay transparent.
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                    widgetView.setImageViewBitmap(R.id.background_image, tinted);
                } else {
                    widgetView.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                }
                // Apply tint color to the background ImageView
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // This is applied to the image view as a colour filter, on top of any
                    // dark/light tint already baked into the bitmap.
                    widgetView.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Hides the reconfigure hint that refreshBlurredWidgets may have shown earlier, and
            // restores the clock views.
            widgetView.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            widgetView.setViewVisibility(R.id.time, View.VISIBLE);
            widgetView.setViewVisibility(R.id.date, View.VISIBLE);
            widgetView.setViewVisibility(R.id.day, View.VISIBLE);
            widgetView.setViewVisibility(R.id.time1, View.VISIBLE);
            widgetView.setViewVisibility(R.id.time2, View.VISIBLE);
            widgetView.setViewVisibility(R.id.time3, View.VISIBLE);
            // The returned colour is applied as a colour filter to every text image, so day, date
            // and all five time views share one tint.
            int tintColor = MiscUtils.setVisibilityAndGetTintColor(context, widgetView, R.id.time4, View.VISIBLE);
            widgetView.setInt(R.id.time, "setColorFilter", tintColor);
            widgetView.setInt(R.id.date, "setColorFilter", tintColor);
            widgetView.setInt(R.id.day, "setColorFilter", tintColor);
            widgetView.setInt(R.id.time1, "setColorFilter", tintColor);
            widgetView.setInt(R.id.time2, "setColorFilter", tintColor);
            widgetView.setInt(R.id.time3, "setColorFilter", tintColor);
            widgetView.setInt(R.id.time4, "setColorFilter", tintColor);
        }

        int dynamicHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, DayTimeDigiClockR.class.getName());
        if (dynamicHeightDp > 0) {
            // A positive height from ResponsiveHeights pins the container height in dp.
            widgetView.setViewLayoutHeight(R.id.containert, dynamicHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Otherwise -1, the value of ViewGroup.LayoutParams.MATCH_PARENT, lets the container
            // fill the widget.
            widgetView.setViewLayoutHeight(R.id.containert, -1f, TypedValue.COMPLEX_UNIT_PX);
        }

        // Options are null only if a caller passes none; then the text bitmaps and margins are
        // left as the layout provides them.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int baseWidgetSize;
            // Short widgets size by width, capped at maxWidthForScaling; taller ones use their
            // smaller side. For example, minWidth 250 and minHeight 120 against the default
            // threshold 145 give baseWidgetSize = min(250, 200) = 200.
            if (minHeight < minHeightThreshold) {
                baseWidgetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseWidgetSize = Math.min(minWidth, minHeight);
            }
            int widgetSize = baseWidgetSize;
            if (dynamicHeightDp > 0) {
                // The responsive height can only shrink the size. Continuing the example,
                // dynamicHeightDp = 150 makes widgetSize = 150.
                widgetSize = Math.min(widgetSize, dynamicHeightDp);
            }
            float scalingFactor = 1f;
            if (baseWidgetSize > 0) {
                // Because widgetSize never exceeds baseWidgetSize, the factor stays at or below 1;
                // here 150 / 200 gives 0.75, which later drives how much transparent padding is
                // trimmed.
                scalingFactor = Math.min(1f, widgetSize / (float) baseWidgetSize);
            }
            Log.d("CalendarWidget", minWidth + " " + minHeight);

            int margin = Math.max(1, (int) (widgetSize * 0.0f));
            // All margins scale with widgetSize; at 150 the day/date gap is 3.45 dp, time2 and
            // time1 are offset by 31.5 dp, time4 by 63 dp and time3 by 61.5 dp.
            float dayDateMargin = widgetSize * 0.023f;
            widgetView.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_BOTTOM, dayDateMargin, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, dayDateMargin, TypedValue.COMPLEX_UNIT_DIP);
            float rightTimeMargin = widgetSize * 0.21f;
            widgetView.setViewLayoutMargin(R.id.time2, RemoteViews.MARGIN_TOP, rightTimeMargin, TypedValue.COMPLEX_UNIT_DIP);
            float farRightTimeMargin = widgetSize * 0.42f;
            widgetView.setViewLayoutMargin(R.id.time4, RemoteViews.MARGIN_TOP, farRightTimeMargin, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.time1, RemoteViews.MARGIN_BOTTOM, rightTimeMargin, TypedValue.COMPLEX_UNIT_DIP);
            float farDownTimeMargin = widgetSize * 0.41f;
            widgetView.setViewLayoutMargin(R.id.time3, RemoteViews.MARGIN_BOTTOM, farDownTimeMargin, TypedValue.COMPLEX_UNIT_DIP);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            SimpleDateFormat timeFormat;
            // Hours, minutes and seconds are separated by spaces; the lowercase hh pattern gives a
            // 12-hour clock with no AM/PM marker.
            String timeFormatPattern = "hh mm ss";
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            if (is24Hour) {
                timeFormatPattern = "HH mm ss";
            }
            timeFormat = new SimpleDateFormat(timeFormatPattern, Locale.getDefault());
            // The time text comes from WidgetUtils.formatTime, while date and day are formatted
            // here from the calendar read above.
            String formattedTime = WidgetUtils.formatTime(timeFormat);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String formattedDate = dateFormat.format(calendar.getTime());
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            String formattedDay = dayFormat.format(calendar.getTime());
            String upperCaseDate = formattedDate.toUpperCase();
            // Day and date text is 9% of widgetSize and time text is 13.5%, for example 13.5 and
            // 20.25 at widgetSize 150.
            float scaledTextSize = 0.09f * widgetSize;
            final int textGravity = Gravity.CENTER;
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(
                    context, upperCaseDate, scaledTextSize, 64, 17, false);
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                    context, formattedDay.toUpperCase(), scaledTextSize, 64, textGravity, false);
            // Each rendered bitmap is trimmed of part of its equal transparent padding according
            // to scalingFactor; with a factor of 1, nothing is cropped.
            dayBitmap = trimTransparentEdges(dayBitmap, scalingFactor);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context, formattedTime, widgetSize * 0.135f, 64, textGravity, false);
            final Bitmap processedTimeBitmap = trimTransparentEdges(timeBitmap, scalingFactor);
            dateBitmap = trimTransparentEdges(dateBitmap, scalingFactor);
            widgetView.setImageViewBitmap(R.id.day, dayBitmap);
            widgetView.setImageViewBitmap(R.id.date, dateBitmap);
            // One time bitmap is shared by five image views; their differing margins set above
            // place each copy at a different offset.
            widgetView.setImageViewBitmap(R.id.time, processedTimeBitmap);
            widgetView.setImageViewBitmap(R.id.time1, processedTimeBitmap);
            widgetView.setImageViewBitmap(R.id.time2, processedTimeBitmap);
            widgetView.setImageViewBitmap(R.id.time3, processedTimeBitmap);
            widgetView.setImageViewBitmap(R.id.time4, processedTimeBitmap);
        }

        Intent singleTapIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent reconfigureIntent = WidgetUtils.createIntentForWidget(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        // The calendar intent travels as an extra so the configure activity can offer it as the
        // single-tap action under the label given next.
        reconfigureIntent.putExtra("single_tap_action", singleTapIntent);
        reconfigureIntent.putExtra("action_label", "Open Calendar");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request is keyed by appWidgetId, and FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing pending intent for the same widget.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.containert, configPendingIntent);

        // Every path, licensed or not, ends by pushing the finished views through
        // WidgetCaptureUpdates.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, widgetView);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the views are rebuilt with the new size options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state is handed to WidgetCleanup once the base class has run.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget of this provider is removed; the field is cleared only after
        // unregistering succeeds, and an IllegalArgumentException is caught so onDisabled still
        // completes.
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration happens when the first widget of this provider is added.
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Date and time-zone changes both alter the displayed day and date, so every widget is
        // rebuilt with its current options.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DayTimeDigiClockR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update also makes sure ThemeCheckerService is running.
        ServiceHelper.startServiceIfNotStarted(context, DayTimeDigiClockR.class, ThemeCheckerService.class);
        // The static receiver field starts out null in a new process, so it is registered again
        // here as well as in onEnabled.
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            // Options are read per widget so each one is sized from its own reported dimensions.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
}
