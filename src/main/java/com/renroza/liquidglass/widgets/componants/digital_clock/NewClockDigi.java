/*
 * Drives a home-screen digital clock widget that draws the hour and minutes as cropped text
 * bitmaps over a blurred wallpaper background. Every render goes through updateWidget, which reads
 * shared preferences, picks a locked or clock layout, and sizes the bitmaps and margins from the
 * widget's current dimensions. The static timeTickReceiver is shared: onEnabled and onUpdate
 * register it once per process, and onDisabled unregisters it. Time broadcasts, option changes and
 * update requests all lead back to updateWidget. updateAllWidgets instead shows a setup hint, or
 * hands a blur job to a background thread once a capture region has been saved.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.CalendarLaunchSpec;
import unnamed.WidgetHelpers;
import unnamed.StringFormatter;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NewClockDigi extends AppWidgetProvider {

    /**
     * Static so one registration is shared by every widget instance in the process; null means no
     * receiver is registered, and a new process starts with it null again.
     */
    public static CalendarLaunchSpec timeTickReceiver;

    /**
     * Replaces the clock parts with the hint text; used when no capture region has been saved yet,
     * so the user is prompted to tap and configure.
     */
    public static void hideClockViews(RemoteViews views) {
        views.setViewVisibility(R.id.imageHour, View.GONE);
        views.setViewVisibility(R.id.imageMinute_t, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.date_bg, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * The configure screen opens in reconfigure mode and carries the system clock intent as its
     * single-tap action. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these
     * new extras rather than keep stale ones. updateWidget builds the same intent inline.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Registers at most once per process, through the null check. The application context is used
     * so the registration is not tied to the short-lived context a broadcast hands in.
     * ACTION_TIME_TICK is only delivered to receivers registered at runtime, not to ones declared
     * in the manifest.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new CalendarLaunchSpec(9);
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 the not-exported flag stops other apps from sending to this receiver;
            // protected system time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
            }
        }
    }

    public static void updateAllWidgets(Context context) {
        int[] allWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, NewClockDigi.class);
        // Returns without doing anything if no instances exist.
        if (allWidgetIds == null) return;

        for (int widgetId : allWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxSizeForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            Bundle options = widgetManager.getAppWidgetOptions(widgetId);
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            // Short widgets are sized by width capped at the preference limit, and taller ones by
            // their smaller side. With the defaults, 180x120 gives min(180, 200) = 180, and
            // 180x250 gives 180.
            int size = (height < minHeightThreshold) ? Math.min(width, maxSizeForScaling) : Math.min(width, height);

            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            final Context appContext = context.getApplicationContext();
            // A negative origin or a non-positive size means no wallpaper capture region is saved
            // for this widget, so it gets the hint layout and a tap that opens configuration.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.new_clock_digi_r);
                hideClockViews(views);
                views.setOnClickPendingIntent(R.id.digi_oval, createConfigurePendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(widgetManager, widgetId, views);
            } else {
                // Each widget gets its own named thread for the blur work. The thread is handed to
                // the runnable with the job, so this loop starts it but does not stop it.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock2HintBlur-", widgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                final int fWidgetId = widgetId;
                final int fSize = size;
                handler.post(new BlurRunnable(appContext, x, y, (int) w, (int) h,
                        fWidgetId, fSize, thread, 15));
            }
        }
    }

    // Crops the bitmap to its visible pixels (alpha > 10) plus a small padding.
    public static Bitmap cropToContent(Bitmap bitmap) {
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A zero-sized bitmap is returned as is, because there are no pixels to scan.
        if (width <= 0 || height <= 0) return bitmap;

        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            int rowOffset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[rowOffset + x];
                // The top byte of an ARGB int is alpha. Pixels with alpha 10 or below count as
                // empty, so faint antialiasing fringes do not widen the box.
                int alpha = (pixel >>> 24) & 0xFF;
                if (alpha > 10) {
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                }
            }
        }

        // If no pixel passed the threshold, the min/max values never crossed, and the original
        // bitmap is returned uncropped.
        if (maxX < minX || maxY < minY) return bitmap;

        // Padding is 2% of the shorter side, at least 1 px; a 200x100 bitmap gets 2 px and a 40x40
        // one gets 1 px.
        int padding = Math.max(1, (int) (Math.min(width, height) * 0.02f));

        // The padded box is clamped to the bitmap bounds, so a glyph touching an edge crops right
        // at that edge.
        minX = Math.max(0, minX - padding);
        minY = Math.max(0, minY - padding);
        maxX = Math.min(width - 1, maxX + padding);
        maxY = Math.min(height - 1, maxY + padding);

        int croppedWidth = maxX - minX + 1;
        int croppedHeight = maxY - minY + 1;

        if (croppedWidth <= 0 || croppedHeight <= 0) return bitmap;

        return Bitmap.createBitmap(bitmap, minX, minY, croppedWidth, croppedHeight);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxSizeForScaling = prefs.getInt("widget_max_width_for_scaling", 200);


        // This preference decides whether the real clock is shown; when it is false or missing,
        // the locked layout with a recovery tap is used instead.
        boolean activ = prefs.getBoolean("NewClockDigi", false);

        RemoteViews views;

        if (!activ) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi_r);

            // Set background image
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurBitmap != null) {
                BlurConfig c = BlurConfig.load(context);
                int darkLight = c.getDarkLightColor();
                // A colour of 0 means no overlay. Otherwise the colour is painted onto a mutable
                // copy with SRC_ATOP, which keeps the bitmap's alpha, so transparent corners stay
                // transparent.
                if (darkLight != 0) {
                    Bitmap overlaid = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(overlaid);
                    Paint paint = WidgetHelpers.createColorPaint(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = overlaid;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // A tint of 0 is skipped; any other value is applied as the image view's colour
                // filter rather than drawn into the bitmap.
                int tint = c.getTintColor();
                if (tint != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tint);
            }

            if (prefs.getBoolean("improve_visibility", false))
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            else views.setViewVisibility(R.id.background_image_improve, View.GONE);

            // These are the reverse of hideClockViews, so a widget that showed the hint returns to
            // the clock once it is active.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute_t, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);
            int iconColor = config.getIconTintColor();
            views.setInt(R.id.imageHour, "setColorFilter", iconColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", iconColor);
            views.setInt(R.id.date_bg, "setColorFilter", iconColor);

            int dateTextColor = iconColor;
            int dateTextAlpha = config.iconTintAlpha;
            // When the icon tint is set and its alpha is above 60, the date is darkened. Red and
            // green are scaled to 40% (255 becomes 102), and alpha and blue go to WidgetUtils with
            // the same factor.
            if (dateTextColor != 0 && dateTextAlpha > 60) {
                int dA = Color.alpha(dateTextColor);
                int dR = Math.round(Color.red(dateTextColor) * 0.4f);
                int dG = Math.round(Color.green(dateTextColor) * 0.4f);
                dateTextColor = WidgetUtils.argbWithScaledBlue(Color.blue(dateTextColor), 0.4f, dA, dR, dG);
            }
            views.setInt(R.id.date, "setColorFilter", dateTextColor);
        }

        // Without options the widget size is unknown, so the text, sizing and tap target are
        // skipped and only the background and colours are pushed.
        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);

            int size = (height < minHeightThreshold) ? Math.min(width, maxSizeForScaling) : Math.min(width, height);

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.digi_oval,
                    WidgetTapIntents.getActivity(context, widgetId, configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            // "HH" gives 00 to 23, and "hh" gives 01 to 12 with no AM/PM marker.
            String pattern = use24Hour ? "HH" : "hh";

            SimpleDateFormat sdfHour = new SimpleDateFormat(pattern, Locale.getDefault());
            String hour = WidgetUtils.formatNow(sdfHour);

            SimpleDateFormat sdfMinute = new SimpleDateFormat("mm", Locale.getDefault());
            String minute = WidgetUtils.formatNow(sdfMinute);

            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String date = WidgetUtils.formatNow(sdfDate);

            float size_recal = size;
            // Digits are 55% of the widget size in whole units, at least 1; a size of 180 gives
            // 99.
            float textSize = Math.max(1, (int) (size_recal * 0.55f));

            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(
                    context, hour, textSize, 69,
                    17, false
            );

            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(
                    context, minute, textSize, 69,
                    35, false
            );

            // The date text is 7% of the size, so 180 gives 12.6, kept fractional.
            float dateTextSize = size_recal * 0.07f;
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(
                    context, date.toUpperCase(), dateTextSize, 64,
                    16, false
            );
            views.setImageViewBitmap(R.id.date, dateBitmap);

            // The date bitmap is used uncropped; only the hour and minute are trimmed, so the
            // margins below place the visible digits rather than empty bitmap padding.
            Bitmap croppedHour = cropToContent(hourBitmap);
            Bitmap croppedMinute = cropToContent(minuteBitmap);

            // All offsets are fixed fractions of the same size, so the layout scales evenly. At
            // 180 the hour gets a 64 dp bottom margin and a 24 dp end margin, and the date
            // background is 25.2 by 68.04 dp.
            float hourSpaceY = size_recal * 0.36f;
            float hourSpaceX = size_recal * 0.135f;
            float minuteSpaceY = size_recal * 0.36f;
            float minuteSpaceX = size_recal * 0.12f;

            float dateBgHeight = size_recal * 0.14f;
            float dateBgWidth = size_recal * 0.378f;
            float dateSpaceY = size_recal * 0.115f;
            float dateSpaceX = size_recal * 0.063f;

            float ovalSize = size_recal;

            // These RemoteViews layout setters are available only from API 31.
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, (int) hourSpaceY, TypedValue.COMPLEX_UNIT_DIP);
            // The int casts truncate, so each margin rounds down to a whole dp.
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_END, (int) hourSpaceX, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) minuteSpaceY, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, (int) minuteSpaceX, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, dateBgHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg, dateBgWidth, TypedValue.COMPLEX_UNIT_DIP);
            // These calls use the float overload and keep the fractional dp values.
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_START, dateSpaceY, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_BOTTOM, dateSpaceX, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.digi_oval, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.imageHour, croppedHour);
            views.setImageViewBitmap(R.id.imageMinute_t, croppedMinute);
        }

        // Both the locked and the clock layouts are pushed through the same call at the end.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is redrawn at its new size first, and then a resize is scheduled for the
        // configure screen's saved state.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated for the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is unregistered when the provider's last instance is removed. The field is
        // cleared only if unregistering succeeds; an IllegalArgumentException, thrown when the
        // receiver is not registered, leaves it unchanged.
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration starts when the first instance is added.
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts are dispatched by the superclass first. Only the four
        // time-related actions below cause a redraw, and that redraw covers every instance, using
        // each one's current options.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi.class);
            for (int widgetId : allWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, newOptions);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme-checking service is started if it is not running, and the receiver is
        // registered again if it is null, as happens after a process restart.
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi.class, ThemeCheckerService.class);
        if (timeTickReceiver == null) registerTimeReceiver(context);

        // Each requested widget is rendered with its stored options, so size-dependent parts are
        // drawn whenever the launcher has supplied options.
        for (int widgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, newOptions);
        }
    }
}
