/*
 * Draws a second analog-clock widget variant and keeps it current, using the same flow as its
 * sibling but with its own layout, receiver and task variant. updateWidget chooses the fallback or
 * the clock layout from a preference keyed by this class name. It adds the blurred per-widget
 * background, tinted hands and a date bitmap sized from the options. refreshAllWidgets redraws all
 * instances, either directly as a placeholder or through a per-id background task. The static time
 * receiver lives from onEnabled to onDisabled, and onUpdate restores it if the field is empty.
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
public class Analog7Widget extends AppWidgetProvider {

    /**
     * Shared per process; a null value tells the register paths to register, and onDisabled sets
     * it back.
     */
    public static ClockTickReceiver tickReceiver;

    /**
     * Tapping opens WidgetConfigureActivity for reconfiguring this id in square mode at sizeDp.
     * The clock intent and "Open Clock" label ride along as extras.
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
     * Registers on the application context because provider contexts may not register receivers.
     * Time ticks arrive only through a receiver registered in code.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new ClockTickReceiver(19);
            IntentFilter timeTickFilter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            // Android 13 and later take the NOT_EXPORTED flag; system time broadcasts are still
            // delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(tickReceiver, timeTickFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, timeTickFilter);
            }
        }
    }

    /**
     * Each id gets a fresh side and saved capture rectangle. A missing rectangle yields an
     * immediate placeholder; a valid one is processed on its own thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] allIds = WidgetUtils.getWidgetIds(manager, context, Analog7Widget.class);

        if (allIds != null) {
            for (int id : allIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager am = AppWidgetManager.getInstance(context);
                Bundle opts = am.getAppWidgetOptions(id);
                int width = WidgetSize.width(opts);
                int height = WidgetSize.height(opts);
                // For example, with defaults 145 and 200, a 300×120 dp widget is short, so its
                // side is min(300, 200) = 200; a 160×220 dp widget gets 160.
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

                // Negative coordinates or a zero or negative size leave no area to capture. The
                // view then shows only the hint, sized and still tappable.
                if (x < 0 || y < 0 || finalW <= 0 || finalH <= 0) {
                    RemoteViews views = new RemoteViews(finalContext.getPackageName(), R.layout.analog7_widget);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setViewLayoutWidth(R.id.ana_6, (float) finalSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, (float) finalSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setOnClickPendingIntent(R.id.ana_6, buildClickIntent(finalId, finalContext, finalSizeDp));
                    WidgetCaptureUpdates.update(am, finalId, views);
                } else {
                    // The task receives this thread, the id and variant 7, and the width and
                    // height are truncated to whole numbers.
                    HandlerThread ht = new HandlerThread(StringFormatter.prefixWithId("AnalogHintBlur-", finalId));
                    ht.start();
                    new Handler(ht.getLooper()).post(
                            new WidgetHintTask6(finalContext, finalX, finalY, (int) finalW, (int) finalH, finalSizeDp, finalId, ht, 7));
                }
            }
        }
    }

    /**
     * Pushes one widget's full view. With null options the size, date and configure-tap steps are
     * skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        String licenseKey = "Analog7Widget";
        boolean isLicensed = prefs.getBoolean(licenseKey, false);

        // A missing flag reads as false, so new installs show the fallback until the preference is
        // set.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog7_widget);
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);
            boolean improveVisibility = prefs.getBoolean("improve_visibility", false);
            // Off by default, which removes the extra background layer.
            views.setViewVisibility(R.id.background_image_improve, improveVisibility ? View.VISIBLE : View.GONE);

            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Overlay and tint apply only when a blurred bitmap exists for this id.
            if (bgBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != Color.TRANSPARENT) {
                    // The copy is mutable because drawing on an immutable bitmap throws.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP limits the colour to existing pixels, keeping the edges'
                    // transparency.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);

                int tintColor = config.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    // Applied as an ImageView colour filter at draw time, on top of any baked
                    // overlay.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            int iconColor = BlurConfig.load(context).getIconTintColor();
            int hourHandColor = Color.WHITE;

            // The tint's alpha sets the mix with white. A half-alpha tint of 128 gives a ≈ 0.502,
            // so white's channel gets weight ≈ 0.498 and the tint's channel is scaled by 0.502.
            if (iconColor != Color.TRANSPARENT) {
                float a = Color.alpha(iconColor) / 255f;
                int r = WidgetUtils.blendChannel(Color.red(hourHandColor), 1f - a, Color.red(iconColor) * a);
                int g = WidgetUtils.blendChannel(Color.green(hourHandColor), 1f - a, Color.green(iconColor) * a);
                int b = WidgetUtils.blendChannel(Color.blue(hourHandColor), 1f - a, Color.blue(iconColor) * a);
                hourHandColor = Color.argb(Color.alpha(hourHandColor), r, g, b);
            }

            // The returned lists tint the hour and second hands with the mixed colour.
            ColorStateList csl = WidgetUtils.tintStateList(hourHandColor, views, R.id.a_second, "setDialTintList", hourHandColor);
            views.setColorStateList(R.id.a_second, "setHourHandTintList", csl);

            ColorStateList ssl = WidgetUtils.tintStateList(hourHandColor, views, R.id.a_second, "setMinuteHandTintList", hourHandColor);
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", ssl);

            // Clears any placeholder hint left by refreshAllWidgets.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            if (options != null) {
                int w = WidgetSize.width(options);
                int h = WidgetSize.height(options);
                // Uses the same rule as refreshAllWidgets, so the side here matches
                // square_size_dp.
                int base = (h < minThreshold) ? Math.min(w, maxScaling) : Math.min(w, h);

                // Only the root is resized here; the clock view keeps its layout size in this
                // variant.
                views.setViewLayoutHeight(R.id.ana_6, base, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, base, TypedValue.COMPLEX_UNIT_DIP);

                // Matches buildClickIntent(appWidgetId, context, base) and, set last, wins over
                // earlier clicks on ana_6.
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

                // The preference picks between 24-hour and 12-hour hour formats in the device
                // locale.
                boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
                if (use24Hour) {
                    WidgetUtils.useDateFormat(new SimpleDateFormat("HH", Locale.getDefault()));
                } else {
                    WidgetUtils.useDateFormat(new SimpleDateFormat("hh", Locale.getDefault()));
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                String date = sdf.format(new Date()).toUpperCase();
                // A 150 dp side gives text size 12 and a 45 dp top margin.
                float textPixelSize = base * 0.08f; // ~8%
                Bitmap bmp = TextBitmapCreator.createTextBitmap(context, date, textPixelSize, 15, 32, false);
                views.setImageViewBitmap(R.id.date, bmp);
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, base * 0.30f, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Both the licensed and the fallback layout are pushed through this one helper.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, Analog7Widget.class, ThemeCheckerService.class);
        // After a process restart the static field is empty again, so updates re-register.
        if (tickReceiver == null) registerTickReceiver(context);
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws right away with the new options, then calls scheduleResize.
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
        // The first placed instance registers the receiver.
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // An IllegalArgumentException for an unregistered receiver is ignored. Only a successful
        // unregister clears the field.
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

}
