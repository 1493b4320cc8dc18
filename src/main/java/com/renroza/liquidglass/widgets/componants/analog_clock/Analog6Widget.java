/*
 * Draws one style of analog-clock home-screen widget and keeps it current. updateWidget builds the
 * views for one widget. If the preference named after this class is false, it shows a fallback
 * layout. Otherwise it shows a square clock on that widget's blurred wallpaper bitmap, with hand
 * colours mixed from the icon tint and a date bitmap. The framework callbacks call it on updates
 * and resizes. refreshAllWidgets redraws every instance and passes the work to a background thread
 * when a saved capture rectangle exists. A single static time receiver is registered on the
 * application context when the provider is enabled and removed when it is disabled.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ClockTickReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask6;

@SuppressWarnings("all")
public class Analog6Widget extends AppWidgetProvider {

    /**
     * Static because provider objects are short-lived. A null value means no receiver is
     * registered; registerTickReceiver and onUpdate test for it, and onDisabled restores it.
     */
    public static ClockTickReceiver tickReceiver;

    /**
     * Tapping opens WidgetConfigureActivity for this widget in reconfigure, square mode with the
     * given side in dp. The clock intent rides along under single_tap_action. updateWidget builds
     * the same intent inline.
     */
    public static PendingIntent buildClickIntent(int appWidgetId, Context context, int sizeDp) {
        Intent singleTapIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("square_mode", true);
        configIntent.putExtra("square_size_dp", sizeDp);
        configIntent.putExtra("single_tap_action", singleTapIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(0x14000000);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, 0x0A000000);
    }

    /**
     * Registers once per process for time ticks and for time, date and time-zone changes.
     * ACTION_TIME_TICK only reaches receivers registered in code. The application context is used
     * because a manifest receiver's own context may not register receivers.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new ClockTickReceiver(18);
            IntentFilter timeTickFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // From Android 13 an export flag is given; NOT_EXPORTED still lets system time
            // broadcasts arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, timeTickFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, timeTickFilter);
            }
        }
    }

    /**
     * For each placed id, this derives the square side and reads the capture rectangle saved by
     * WidgetConfigureActivity. Without a usable rectangle it pushes a placeholder at once;
     * otherwise it starts one background thread per id.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] allIds = WidgetUtils.getWidgetIds(manager, context, Analog6Widget.class);

        if (allIds != null) {
            for (int id : allIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager am = AppWidgetManager.getInstance(context);
                Bundle opts = am.getAppWidgetOptions(id);
                int width = WidgetSize.width(opts);
                int height = WidgetSize.height(opts);
                // Short widgets are sized by width capped at maxScaling, and the rest by their
                // shorter side. With defaults 145 and 200, a 250×110 dp widget gives min(250, 200)
                // = 200, and a 180×300 dp widget gives 180.
                int sizeDp = (height < minThreshold) ? Math.min(width, maxScaling) : Math.min(width, height);

                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);

                final Context finalContext = context.getApplicationContext();
                final int finalSizeDp = sizeDp;
                final int finalId = id;
                final int finalX = x;
                final int finalY = y;
                final float finalW = w;
                final float finalH = h;

                // A negative origin or a non-positive size counts as no saved area. The clock and
                // extra background are hidden and the hint is shown. The root still gets its size
                // and tap action, so the configure screen stays reachable.
                if (x < 0 || y < 0 || finalW <= 0 || finalH <= 0) {
                    RemoteViews views = new RemoteViews(finalContext.getPackageName(), R.layout.analog6_widget);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setViewLayoutWidth(R.id.ana_6, (float) finalSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, (float) finalSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setOnClickPendingIntent(R.id.ana_6, buildClickIntent(finalId, finalContext, finalSizeDp));
                    WidgetCaptureUpdates.update(am, finalId, views);
                } else {
                    // The thread is named AnalogHintBlur- plus the id. The task gets the rectangle
                    // with its size truncated to int, the side, the id, this thread and the
                    // variant number 6.
                    HandlerThread ht = new HandlerThread(StringFormatter.prefixWithId("AnalogHintBlur-", finalId));
                    ht.start();
                    new Handler(ht.getLooper()).post(
                            new WidgetHintTask6(finalContext, finalX, finalY, (int) finalW, (int) finalH, finalSizeDp, finalId, ht, 6));
                }
            }
        }
    }

    /**
     * options may be null; then the layout keeps its own sizes, no date is drawn and tap handling
     * is only what setupClockIntent sets.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        String licenseKey = "Analog6Widget";
        boolean isLicensed = prefs.getBoolean(licenseKey, false);

        // An absent or false flag selects the fallback layout, whose tap launches LicenseGate's
        // recovery intent.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog6_widget);
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);
            boolean improveVisibility = prefs.getBoolean("improve_visibility", false);
            views.setViewVisibility(R.id.background_image_improve, improveVisibility ? View.VISIBLE : View.GONE);

            // The blurred background is per widget id. If none loads, no overlay or tint is
            // applied.
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // Canvas rejects immutable bitmaps, so the overlay is drawn on a mutable copy.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints only where the bitmap has pixels, so transparent regions
                    // stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);

                int tintColor = config.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            int iconColor = BlurConfig.load(context).getIconTintColor();
            int hourHandColor = Color.WHITE;

            // The hands start white, and a non-transparent icon tint is mixed in by its alpha a.
            // With an opaque tint, a = 1, so white gets weight 0 and the tint channel passes in
            // unscaled. White's full alpha is kept.
            if (iconColor != Color.TRANSPARENT) {
                float a = Color.alpha(iconColor) / 255f;
                int r = WidgetUtils.blendChannel(Color.red(hourHandColor), 1f - a, Color.red(iconColor) * a);
                int g = WidgetUtils.blendChannel(Color.green(hourHandColor), 1f - a, Color.green(iconColor) * a);
                int b = WidgetUtils.blendChannel(Color.blue(hourHandColor), 1f - a, Color.blue(iconColor) * a);
                hourHandColor = Color.argb(Color.alpha(hourHandColor), r, g, b);
            }

            // The lists returned by these helper calls go to the hour and second hands.
            ColorStateList csl = WidgetUtils.tintStateList(hourHandColor, views, R.id.a_second, "setDialTintList", hourHandColor);
            views.setColorStateList(R.id.a_second, "setHourHandTintList", csl);

            ColorStateList ssl = WidgetUtils.tintStateList(hourHandColor, views, R.id.a_second, "setMinuteHandTintList", hourHandColor);
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", ssl);

            // Undoes the placeholder state that refreshAllWidgets may have pushed.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            if (options != null) {
                int w = WidgetSize.width(options);
                int h = WidgetSize.height(options);
                int base = (h < minThreshold) ? Math.min(w, maxScaling) : Math.min(w, h);

                views.setViewLayoutHeight(R.id.ana_6, base, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, base, TypedValue.COMPLEX_UNIT_DIP);
                // The clock is 94% of the side, so a 200 dp side gives 188 dp.
                views.setViewLayoutHeight(R.id.a_second, base * 0.94f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.a_second, base * 0.94f, TypedValue.COMPLEX_UNIT_DIP);

                // Because it is set last, this handler replaces any earlier click handler on
                // ana_6.
                Intent clockIntent1 = ClockIntentHelper.getClockIntent(context);
                Intent configIntent1 = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
                configIntent1.putExtra("reconfigure", true);
                configIntent1.putExtra("square_mode", true);
                configIntent1.putExtra("square_size_dp", base);
                configIntent1.putExtra("single_tap_action", clockIntent1);
                configIntent1.putExtra("action_label", "Open Clock");
                configIntent1.setFlags(0x14000000);
                PendingIntent pi1 = WidgetTapIntents.getActivity(context, appWidgetId, configIntent1, 0x0A000000);
                views.setOnClickPendingIntent(R.id.ana_6, pi1);

                // HH gives hours 00–23 and hh gives 01–12.
                boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
                if (use24Hour) {
                    WidgetUtils.useDateFormat(new SimpleDateFormat("HH", Locale.getDefault()));
                } else {
                    WidgetUtils.useDateFormat(new SimpleDateFormat("hh", Locale.getDefault()));
                }

                // The date is upper-cased day and short month, drawn at 8% of the side with a 30%
                // top margin. A 200 dp side gives text size 16 and a 60 dp margin.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String date = sdf.format(new Date()).toUpperCase();
                float textPixelSize = base * 0.08f; // ~8%
                Bitmap bmp = TextBitmapCreator.createTextBitmap(context, date, textPixelSize, 15, 32, false);
                views.setImageViewBitmap(R.id.date, bmp);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, base * 0.30f, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Both the fallback and the full clock are pushed here.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A new process starts with the static field null, so updates re-register the receiver.
        ServiceHelper.startServiceIfNotStarted(context, Analog6Widget.class, ThemeCheckerService.class);
        if (tickReceiver == null) registerTickReceiver(context);
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size before scheduleResize runs for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is ignored. The field clears only after success, so a later onEnabled
        // can register again.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

}
