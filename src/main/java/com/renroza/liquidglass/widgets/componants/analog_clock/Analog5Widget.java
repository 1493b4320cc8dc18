/*
 * Draws an analog clock widget variant through RemoteViews and keeps one process-wide time
 * receiver registered while instances exist. onUpdate and onAppWidgetOptionsChanged both route
 * into updateWidget. updateWidget reads this class's activation flag and shows either a locked
 * layout or the clock with a blurred wallpaper background, a tint blended over white for the dial
 * and hands, and a square sized from the host's dimensions. An inner clock face sized at 95
 * percent of that square and a date bitmap pushed down by a top margin complete the clock. A
 * preference toggles an extra background layer, and refreshAllWidgets either shows a hint layout
 * or posts a background task on a thread made for each configured id.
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

public class Analog5Widget extends AppWidgetProvider {

    /**
     * Kept static because each broadcast gets a new provider instance. It is non-null only between
     * a registration and a successful unregister.
     */
    public static ClockTickReceiver timeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 1. Start the service if it isn't already running
        ServiceHelper.startServiceIfNotStarted(context, Analog5Widget.class, ThemeCheckerService.class);

        // Register Receiver for Live Time
        if (timeReceiver == null) {
            // onEnabled fires only for the first instance, and a restarted process has this field
            // null again, so registration is retried on every update.
            registerTimeReceiver(context);
        }

        // Each instance is redrawn with its own options, so the size-based layout fits that host
        // cell.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Start the receiver when the first widget is added
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Clean up receiver when the last widget is removed
        if (timeReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is caught so teardown continues, and the field is
                // cleared only after a successful unregister.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) { }
        }
    }

    public static void registerTimeReceiver(Context context) {
        // Runtime registration is required because ACTION_TIME_TICK is not delivered to
        // manifest-declared receivers. The null check means repeat calls return without
        // registering twice.
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(17);

            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13+ (API 33) requires an export flag; system broadcasts
            // like TIME_TICK still reach a non-exported receiver.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context given to a manifest
                // receiver's callback refuses receiver registration.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The bundle from this callback is used directly, so the redraw reflects the new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full RemoteViews for one instance and sends it with one update at the end. If
     * options is null, only the colors and visibility are set, and sizing, the tap target and the
     * date text are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Need SharedPreferences to get the thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read thresholds from SharedPreferences
        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag is keyed by this class's simple name; when it is missing, false applies and the
        // locked layout is shown.
        boolean isActivated = prefs.getBoolean("Analog5Widget", false);

        if (!isActivated) {
            // Only the recovery tap is set in this branch.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Set onClickPendingIntent explicitly
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog5_widget_you);

            // Setup Clock Intent
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);

            // --- BACKGROUND BLUR ---
            Bitmap rawBlurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur bitmap is available, the layout's default background stays.
            if (rawBlurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                Bitmap finalBitmap = rawBlurredBitmap;

                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Drawing needs a mutable bitmap, so a mutable copy is made and the loaded
                    // bitmap itself is not drawn on.
                    finalBitmap = rawBlurredBitmap.copy(rawBlurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(finalBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // Blend the overlay color with the original image.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    // SRC_ATOP limits the overlay to pixels that already have alpha, so
                    // transparent regions of the blur remain clear.
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, finalBitmap);

                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // ImageView.setColorFilter(int) tints the whole image in SRC_ATOP mode when it
                    // is drawn.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }


            // A second load of the configuration supplies the icon tint even when no blur bitmap
            // was found.
            BlurConfig blurConfig = BlurConfig.load(context);

            int iconTintColor = blurConfig.getIconTintColor();
            // Pure white, used as a base for brightening.
            int pureWhite = Color.WHITE;

            // If IconTintColor is not transparent (Color.TRANSPARENT = 0x00000000),
            // blend the tint over white.
            if (iconTintColor != Color.TRANSPARENT) {
                // Only exactly 0 bypasses this branch. A zero-alpha color with nonzero RGB still
                // enters it, giving a tint weight of 0 and a white weight of 1.
                int tintedAlpha = Color.alpha(iconTintColor);

                // The tint is weighted by its alpha, white fills the remaining share
                float tintedAlphaF = (float) tintedAlpha / 255f;
                float tintedRedF = (float) Color.red(iconTintColor) * tintedAlphaF;
                float colorMixFactor = 1f - tintedAlphaF;
                float tintedGreenF = ((float) Color.green(iconTintColor) * tintedAlphaF);
                float tintedBlueF = (float) Color.blue(iconTintColor) * tintedAlphaF;

                // Example: the tint 0x4000FF00 has alpha 64, so the factor is about 0.251. The
                // green input is about 64, the red and blue inputs are 0, and white's weight is
                // about 0.749.
                int lighterPureWhiteRed = WidgetUtils.blendChannel((float) Color.red(pureWhite), colorMixFactor, tintedRedF);
                int lighterPureWhiteGreen = WidgetUtils.blendChannel((float) Color.green(pureWhite), colorMixFactor, tintedGreenF);
                int lighterPureWhiteBlue = WidgetUtils.blendChannel((float) Color.blue(pureWhite), colorMixFactor, tintedBlueF);

                // Keep white's alpha with the blended RGB
                pureWhite = Color.argb(Color.alpha(pureWhite), lighterPureWhiteRed, lighterPureWhiteGreen, lighterPureWhiteBlue);
            }

            // Apply the (potentially lighter) color to R.id.a_second using ColorStateList
            ColorStateList dialColorList = WidgetUtils.applyTintList(
                    pureWhite,
                    views,
                    R.id.a_second, // The ID of the clock component
                    "setDialTintList",
                    pureWhite);
            // The list returned for the dial is reused for the hour hand, and the minute hand's
            // list for the second hand. setColorStateList on RemoteViews needs API 31.
            views.setColorStateList(R.id.a_second, "setHourHandTintList",  dialColorList);
            ColorStateList minuteColorList = WidgetUtils.applyTintList(
                    pureWhite,
                    views,
                    R.id.a_second,
                    "setMinuteHandTintList",
                    pureWhite);
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", minuteColorList);

            // Hide Hint Text and Show Clock
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);
            // The extra background layer shows only when improve_visibility is true; its absence
            // counts as false.
            if (prefs.getBoolean("improve_visibility", false))
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            else
                views.setViewVisibility(R.id.background_image_improve, View.GONE);


            // --- CLOCK SCALING ---
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);

                // Determine the size for the clock element.
                int availableWidth;

                // With the default thresholds, a 300×120 host gives min(300, 200) = 200, and a
                // 160×220 host gives min(160, 220) = 160.
                if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                    availableWidth = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
                } else {
                    availableWidth = Math.min(minWidth, minHeight);
                }


                // The factor 1F only converts to float; clockSize equals availableWidth.
                float clockSize = (float) availableWidth * 1F;

                // Set size on the container (R.id.ana_6)
                views.setViewLayoutHeight(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);

                // The inner clock is drawn at 95 percent of the container. For clockSize 200 that
                // is 190 dp, which leaves 5 dp on each side when centered.
                float secondSize = clockSize*0.95f;

                views.setViewLayoutHeight(R.id.a_second, secondSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.a_second, secondSize, TypedValue.COMPLEX_UNIT_DIP);


                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                // Configuration intent, with opening the clock as the single-tap action
                Intent configIntent = WidgetUtils.createIntentWithId(
                        appWidgetId,
                        context,
                        WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID
                );

                // These extras match the ones createConfigurePendingIntent sets, with
                // square_size_dp holding the integer size just computed.
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("square_mode", true); // FORCE SQUARE
                configIntent.putExtra("square_size_dp", availableWidth); // Pass size
                configIntent.putExtra("single_tap_action", clockIntent);
                configIntent.putExtra("action_label", "Open Clock");
                // NEW_TASK allows launching from outside an activity task, and CLEAR_TOP reuses an
                // existing instance instead of stacking a new one.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the clock opens the configuration
                PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
                // Actions apply in order, so this replaces any earlier click handler on ana_6, and
                // a tap opens configuration with the clock intent as its single-tap action.
                views.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);

                String hourFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
                SimpleDateFormat sdfHour = new SimpleDateFormat(hourFormat, Locale.getDefault());
                WidgetUtils.formatCurrentTime(sdfHour);

                // Generate Date Text
                Date currentTime5 = new Date();
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM", Locale.getDefault());
                // For an English locale this gives something like "05 JAN", uppercased with the
                // default locale. The date is a snapshot refreshed only when updateWidget runs
                // again.
                String dayAndDate = sdfDate.format(currentTime5).toUpperCase();
                // The date is drawn at 8 percent of the clock size, so 16 at clockSize 200.
                Bitmap dayAndDateImage = TextBitmapCreator.createTextBitmap(context, dayAndDate, clockSize*.080f, 15, 32, false);
                views.setImageViewBitmap(R.id.date, dayAndDateImage);

                // Positioning
                float dateMarginTop = clockSize * 0.30f;
                // At clockSize 200 the date gets a 60 dp top margin, applied as dp.
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, dateMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            }

        }

        // apply all RemoteViews
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * Chooses, per instance, between a hint layout and a background capture task instead of
     * drawing the clock. availableWidth is derived here from freshly fetched options, the same way
     * updateWidget does it.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog5Widget.class);

        // When no ids come back, nothing happens.
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
                int WIDGET_MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);
                int availableWidth;
                if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                    availableWidth = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
                } else {
                    availableWidth = Math.min(minWidth, minHeight);
                }

                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // A negative saved position or a saved size of zero or less counts as not
                // configured, so the hint layout is shown.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // The hint layout is built directly from the clock layout, without the
                    // activation check, blur or tint; only visibility, size and the tap target are
                    // set.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.analog5_widget_you);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    float clockSize = (float) availableWidth;
                    views.setViewLayoutWidth(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);

                    // Click to configure
                    views.setOnClickPendingIntent(R.id.ana_6, createConfigurePendingIntent(appWidgetId, appContext, availableWidth));

                    // Show the hint layout
                    WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                    // Moves on without starting a thread for this id.
                    continue;
                }

                // A new HandlerThread is started for each configured id on every call. The task
                // gets the thread object, and the float sizes are truncated by the int cast.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintTask6(appContext, x, y, (int) w, (int) h, availableWidth, appWidgetId, thread, 5)
                );
            }
        }
    }

    /**
     * Builds the tap target for the hint layout with the same extras used inline in updateWidget.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context, int widgetSize) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("square_mode", true);
        intent.putExtra("square_size_dp", widgetSize);
        intent.putExtra("single_tap_action", clockIntent);
        intent.putExtra("action_label", "Open Clock");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From API 31 an explicit mutability flag is required; FLAG_UPDATE_CURRENT overwrites the
        // extras of a matching existing PendingIntent, so the latest size is delivered.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs for each removed id. The receiver is left registered until onDisabled runs
        // for the last instance.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
