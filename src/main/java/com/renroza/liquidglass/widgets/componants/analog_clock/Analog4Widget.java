/*
 * Renders an analog clock home-screen widget through RemoteViews and keeps one process-wide time
 * broadcast receiver registered while any instance exists. The system callbacks onUpdate and
 * onAppWidgetOptionsChanged both go through updateWidget. updateWidget reads a per-class
 * preference flag and shows either a locked layout or the clock layout, then adds a blurred
 * wallpaper bitmap, tint colors, a square size derived from the host's reported dimensions, and
 * hour, minute and date text drawn as bitmaps. refreshAllWidgets is a separate path: it shows a
 * hint layout when no capture region is saved, or hands the work to a background task on its own
 * thread. The static timeReceiver is shared by onUpdate, onEnabled, onDisabled and
 * registerTimeReceiver, and its null check keeps registration to one at a time.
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

public class Analog4Widget extends AppWidgetProvider {

    /**
     * Static because the system creates a fresh provider instance for each broadcast, so an
     * instance field would be lost between callbacks. It is set on registration and set back to
     * null on a successful unregister.
     */
    public static ClockTickReceiver timeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 1. Start the service if it isn't already running
        ServiceHelper.startServiceIfNotStarted(context, Analog4Widget.class, ThemeCheckerService.class);

        // Register Receiver for Live Time
        if (timeReceiver == null) {
            // Registration is also attempted here, not only in onEnabled, because onEnabled fires
            // only when the first instance is added, and a restarted process starts with this
            // static field null again.
            registerTimeReceiver(context);
        }

        // Each id is redrawn with its own options bundle, so size-dependent values match that
        // instance.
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
                // The application context must be used here because registration used it.
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the exception is swallowed so the rest of teardown still runs.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) { }
        }
    }

    public static void registerTimeReceiver(Context context) {
        // ACTION_TIME_TICK reaches only receivers registered at runtime, not ones declared in the
        // manifest, which is why the receiver is registered in code. The null check makes repeated
        // calls from onUpdate and onEnabled register just once.
        if (timeReceiver == null) {
            // The field is assigned before registerReceiver, so a second call sees it non-null and
            // returns without registering again.
            timeReceiver = new ClockTickReceiver(16);

            // TIME_TICK (every minute) and TIME_SET (manual change) are for live clocks.
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android 13+ (API 33) requires an export flag; system broadcasts
            // like TIME_TICK still reach a non-exported receiver.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context handed to a manifest
                // receiver's callback refuses receiver registration, and the application context
                // also outlives this callback.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // newOptions is passed on directly, so the redraw uses the sizes reported by this callback
        // instead of a separate lookup.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the whole RemoteViews for one instance and pushes it in a single update at the end,
     * so every branch must finish configuring views before that call. The thresholds are read on
     * every call, so changed preferences take effect on the next redraw. When options is null, the
     * sizing, tap target and text steps are all skipped and only the colors and visibility are
     * set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Need SharedPreferences to get the thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read thresholds from SharedPreferences
        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        // With no stored values, a widget shorter than 145 has its clock capped at a size of 200.
        int WIDGET_MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag is keyed by this class's simple name and defaults to false, so an instance
        // without it stored gets the locked layout.
        boolean isActivated = prefs.getBoolean("Analog4Widget", false);

        if (!isActivated) {
            // In the locked branch only the recovery tap is wired; no blur, tint, sizing or text
            // work runs.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Set onClickPendingIntent explicitly
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog4_widget_you);

            // Setup Clock Intent
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);

            // --- BACKGROUND BLUR ---
            Bitmap rawBlurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur bitmap exists, the layout's own background image is left as it is.
            if (rawBlurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                Bitmap finalBitmap = rawBlurredBitmap;

                // 1. Dark/Light Overlay
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) { // Check if not transparent
                    // A Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // rather than on the bitmap that was loaded.
                    finalBitmap = finalBitmap.copy(finalBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(finalBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // Blend the overlay color with the original image.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    // SRC_ATOP paints the overlay only where the blurred image has alpha, scaled
                    // by that alpha, so transparent areas stay transparent.
                    canvas.drawPaint(paint);
                }
                // When darkLightColor is 0, finalBitmap is still the unmodified loaded bitmap.
                views.setImageViewBitmap(R.id.background_image, finalBitmap);

                // 2. Tint Color Overlay
                int tintColor = config.getTintColor();
                if (tintColor != 0) { // Check if not transparent
                    // ImageView.setColorFilter(int) applies this color in SRC_ATOP mode over the
                    // bitmap at draw time.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // The configuration is loaded again here. The icon tint it yields is used whether or
            // not a blur bitmap was found.
            BlurConfig blurConfig = BlurConfig.load(context);

            int iconTintColor = blurConfig.getIconTintColor();
            // Pure white, used as a base for brightening.
            int pureWhite = Color.WHITE;

            // If IconTintColor is not transparent (Color.TRANSPARENT = 0x00000000),
            // blend the tint over white.
            if (iconTintColor != Color.TRANSPARENT) {
                // Only the exact value 0 skips blending. A color with zero alpha but nonzero RGB
                // still enters this branch, with a tint weight of 0 and a white weight of 1.
                int tintedAlpha = Color.alpha(iconTintColor);

                // The tint is weighted by its alpha, white fills the remaining share
                float tintedAlphaF = (float) tintedAlpha / 255f;
                float tintedRedF = (float) Color.red(iconTintColor) * tintedAlphaF;
                float colorMixFactor = 1f - tintedAlphaF;
                float tintedGreenF = ((float) Color.green(iconTintColor) * tintedAlphaF);
                float tintedBlueF = (float) Color.blue(iconTintColor) * tintedAlphaF;

                // Worked example: the tint 0x80FF0000 gives an alpha factor of 128/255 ≈ 0.502.
                // The red input is then about 128, the green and blue inputs are 0, and white's
                // weight is about 0.498. blendChannel combines each channel from white's 255, that
                // weight and the tint input.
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
            // Each applyTintList call returns a ColorStateList that is reused for a second setter:
            // the dial's list goes to the hour hand, and the minute hand's list goes to the second
            // hand. RemoteViews.setColorStateList is available from API 31.
            views.setColorStateList(R.id.a_second, "setHourHandTintList",  dialColorList);
            ColorStateList minuteColorList = WidgetUtils.applyTintList(
                    pureWhite,
                    views,
                    R.id.a_second,
                    "setMinuteHandTintList",
                    pureWhite);
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", minuteColorList);

            // --- IMAGE/TEXT TINTING ---
            views.setInt(R.id.imageHour, "setColorFilter", iconTintColor);
            // The three text images get the raw iconTintColor, not the blended pureWhite. When it
            // is 0, the SRC_ATOP filter leaves their pixels unchanged.
            views.setInt(R.id.imageMinute, "setColorFilter", iconTintColor);
            views.setInt(R.id.imageDate, "setColorFilter", iconTintColor);

            // Hide Hint Text and Show Clock
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // Reverses the hint state that refreshAllWidgets sets when no capture region is saved,
            // where the clock is hidden and the hint text is shown.
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            // --- CLOCK SCALING ---
            if (options != null) {
                int minWidth = WidgetSize.width(options);
                int minHeight = WidgetSize.height(options);

                // Determine the size for the clock element.
                int availableWidth;

                // Short hosts get their width capped by the scaling limit; taller ones get a
                // square that fits both sides. With the defaults, 250×110 gives min(250, 200) =
                // 200, and 180×300 gives min(180, 300) = 180.
                if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                    availableWidth = Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING);
                } else {
                    availableWidth = Math.min(minWidth, minHeight);
                }


                // Multiplying by 1F only converts to float, so clockSize equals availableWidth.
                float clockSize = (float) availableWidth * 1F;

                // Set size on the container (R.id.ana_6)
                views.setViewLayoutHeight(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);
                // setViewLayoutWidth and setViewLayoutHeight need API 31. ana_6 becomes a square
                // clockSize dp wide.
                views.setViewLayoutWidth(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);

                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                // Configuration intent, with opening the clock as the single-tap action
                Intent configIntent = WidgetUtils.createIntentWithId(
                        appWidgetId,
                        context,
                        WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID
                );

                // These extras match the ones createConfigurePendingIntent sets. square_size_dp
                // carries the integer size computed above, so the configuration screen receives
                // the current square.
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("square_mode", true); // FORCE SQUARE
                configIntent.putExtra("square_size_dp", availableWidth); // Pass size
                configIntent.putExtra("single_tap_action", clockIntent);
                configIntent.putExtra("action_label", "Open Clock");
                // NEW_TASK allows starting the activity from outside an activity task. CLEAR_TOP
                // reuses an existing instance in the task and clears the activities above it.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the clock opens the configuration
                PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
                // RemoteViews applies its actions in order, so any earlier click handler on ana_6
                // is replaced by this one. The configuration screen then receives the clock intent
                // as its single-tap action.
                views.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);

                // --- Hour, minute and date text ---
                Date currentTime = new Date();

                // Hour formatting
                String hourFormat = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
                SimpleDateFormat sdfHour = new SimpleDateFormat(hourFormat, Locale.getDefault());
                // The text is a snapshot of this moment and changes only when updateWidget runs
                // again. "hh" gives 01–12 and "HH" gives 00–23.
                String hour = sdfHour.format(currentTime);
                String minute = new SimpleDateFormat("mm", Locale.getDefault()).format(currentTime);

                // Day Name and Date
                SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, dd", Locale.getDefault());
                // For an English locale this yields something like "MON, 05". toUpperCase without
                // an argument uses the default locale.
                String dayAndDate = sdfDate.format(currentTime).toUpperCase();

                float referenceTextSizePixels = clockSize * .080f;
                // Text sizes scale with the clock: at clockSize 200 the date is drawn at 16, and
                // the hour and minute at 18.
                Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dayAndDate, referenceTextSizePixels, 64, 17, false);

                Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour.toUpperCase(), clockSize * 0.09f, 64, 17, false);
                Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute.toUpperCase(), clockSize * 0.09f, 64, 17, false);

                views.setImageViewBitmap(R.id.imageHour, hourBitmap);
                views.setImageViewBitmap(R.id.imageMinute, minuteBitmap);
                views.setImageViewBitmap(R.id.imageDate, dateBitmap);

                // Margin (0.1 of the clockSize dimension)
                float marginPixels = clockSize * 0.10f;

                // Apply Margins individually
                views.setViewLayoutMargin(R.id.hour, RemoteViews.MARGIN_BOTTOM, marginPixels, TypedValue.COMPLEX_UNIT_DIP);

                // At clockSize 200, hour gets a bottom margin of 20 dp and minute a top margin of
                // 20 dp; all of these margins are applied as dp.
                views.setViewLayoutMargin(R.id.minute, RemoteViews.MARGIN_TOP, marginPixels, TypedValue.COMPLEX_UNIT_DIP);

                float imageMarginStart = clockSize * 0.40f;

                // At clockSize 200, both images are pushed 80 dp from the start edge.
                views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START, imageMarginStart, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.imageMinute, RemoteViews.MARGIN_START, imageMarginStart, TypedValue.COMPLEX_UNIT_DIP);

                float dateMarginStart = clockSize * 0.20f;

                // At clockSize 200, the date starts 40 dp in.
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, dateMarginStart, TypedValue.COMPLEX_UNIT_DIP);

            }

        }

        // apply all RemoteViews
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * Does not draw the clock itself; for each instance it chooses between a hint layout and a
     * background task. It derives availableWidth the same way updateWidget does, from options
     * fetched here.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog4Widget.class);

        // With no ids returned, nothing is drawn and no thread is started.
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

                // These saved values come from WidgetConfigureActivity. A negative position or a
                // size of zero or less counts as not configured.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Example: x = -1 or w = 0 selects the hint layout for this id.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // Built from a bare layout: no activation check, blur or tint happens here;
                    // only visibility, size and the tap target are set.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.analog4_widget_you);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    float clockSize = (float) availableWidth ;
                    views.setViewLayoutWidth(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, clockSize, TypedValue.COMPLEX_UNIT_DIP);

                    // Click to configure
                    views.setOnClickPendingIntent(R.id.ana_6, createConfigurePendingIntent(appWidgetId, appContext, availableWidth));

                    // Show the hint layout
                    WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                    // Skips the thread start, so an unconfigured id never gets a background task.
                    continue;
                }

                // One HandlerThread is created per configured id on each call. The task receives
                // the thread object along with the region, size and id, and the float sizes are
                // truncated by the int cast, for example 120.7 becomes 120.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintTask6(appContext, x, y, (int) w, (int) h, availableWidth, appWidgetId, thread, 4)
                );
            }
        }
    }

    /**
     * Builds the tap target used by the hint layout. It carries the same extras as the intent
     * built inline in updateWidget.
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
        // From API 31 a PendingIntent must state its mutability; this one is mutable, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing one so the new size
        // applies.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs for each removed id here; the receiver itself is released only in
        // onDisabled when the last instance goes.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
