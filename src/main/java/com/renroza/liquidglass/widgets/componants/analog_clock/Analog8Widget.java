/*
 * Renders an analog clock face, hands and a date label over a blurred wallpaper crop, inside a
 * square sized from the widget's reported dimensions. onUpdate and onAppWidgetOptionsChanged both
 * pass through updateWidget. updateWidget builds either a locked layout or the clock layout and
 * hands the result to WidgetCaptureUpdates. A single static ClockTickReceiver, registered on the
 * application context for time, date and timezone broadcasts, serves every instance of this
 * provider and is unregistered in onDisabled. refreshBlurWidgets is a separate entry point: for
 * each widget id it either shows a hint layout, when no crop was saved, or posts the blur work to
 * a background HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.analog_clock;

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

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;
import unnamed.WidgetHintTask6;

public class Analog8Widget extends AppWidgetProvider {

    /**
     * Static because Android creates a fresh AppWidgetProvider object for each broadcast. A null
     * value means no receiver is registered, and the null checks in onUpdate and
     * registerTimeReceiver rely on that to avoid registering a second one.
     */
    public static ClockTickReceiver timeTickReceiver;


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start service to monitor theme changes
        ServiceHelper.startServiceIfNotStarted(context, Analog8Widget.class, ThemeCheckerService.class);

        // Static fields are lost when the process is recreated, and onEnabled runs only when the
        // first instance is placed. This check lets any later update restore the receiver.
        if(timeTickReceiver == null)
            registerTimeReceiver(context);


        // Each id is given its current options bundle, so updateWidget sizes the square from that
        // widget's live dimensions rather than a shared value.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options carry the resized bounds, so the square, the tap intent extras and the
        // date text are rebuilt from them here.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // ✅ Trigger resize
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this provider is added. It uses the same null-guarded
        // registration as onUpdate, so calling both is harmless.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                // Uses the application context, matching registerTimeReceiver. A receiver
                // registered on one context is not found when unregistering through another.
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                // Clearing the field lets a later onEnabled or onUpdate register a fresh receiver.
                // The IllegalArgumentException that unregisterReceiver throws for an unregistered
                // receiver is swallowed, and in that case the field keeps its value.
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void registerTimeReceiver(Context context) {
        if (timeTickReceiver == null) {
            // Each clock provider passes its own number to ClockTickReceiver: this one passes 20,
            // and Analog9Widget passes 21.
            timeTickReceiver = new ClockTickReceiver(20);
            // ACTION_TIME_TICK arrives each minute and is only delivered to receivers registered
            // at runtime, which is why registration happens in code. The other three actions cover
            // manual clock, date and timezone changes.
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // The overload that takes an export flag exists from Android 13 onward.
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to the receiver, while system
            // time broadcasts still reach it. Older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
            }
        }
    }

    /**
     * Builds the tap intent that opens the configure activity in square mode.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context, int squareSize) {
        // Builds the same intent that updateWidget assembles inline. The resolved clock-app intent
        // travels inside the configure intent as the single_tap_action extra, next to the square
        // size in dp.
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent launchConfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        launchConfigureIntent.putExtra("reconfigure", true);
        launchConfigureIntent.putExtra("square_mode", true);
        launchConfigureIntent.putExtra("square_size_dp", squareSize);
        launchConfigureIntent.putExtra("single_tap_action", clockIntent);
        launchConfigureIntent.putExtra("action_label", "Open Clock");
        // An activity started from a PendingIntent runs outside any existing activity, so NEW_TASK
        // is needed. CLEAR_TOP brings an existing configure activity forward and clears anything
        // stacked above it.
        launchConfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras, such as
        // a changed square size, instead of keeping the old ones.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                launchConfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * ✅ BACKGROUND: Refreshes the blurred background of each widget on a background thread,
     * or shows the hint when no position is saved
     */
    public static void refreshBlurWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context,
                Analog8Widget.class);

        // A null id array ends the refresh with nothing drawn.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            // ✅ Get settings from SharedPreferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // These are the same thresholds updateWidget reads, so both paths compute an identical
            // square. The defaults are 145 and 200.
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

            Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int squareSize;
            // With the defaults, a 300×110 widget is short (110 < 145), so the square is min(300,
            // 200) = 200. A 180×250 widget uses min(180, 250) = 180.
            if (minHeight < minHeightThreshold) {
                squareSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
            } else {
                squareSize = Math.min(minWidth, minHeight);
            }

            int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float dimX = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float dimY = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            final Context appContext = context.getApplicationContext();

            // ⚠️ If positions are invalid, show mobile data hint instead
            if (savedX < 0 || savedY < 0 || dimX <= 0 || dimY <= 0) {
                // A negative saved coordinate or a non-positive saved size means no crop exists.
                // Only the hint text is shown, the clock and the improve overlay are hidden, and
                // tapping the square opens the configure activity.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.analog8_widget_you);
                views.setViewVisibility(R.id.a_second, View.GONE);
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                // ✅ Use calculated square size
                views.setViewLayoutWidth(R.id.ana_6, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.ana_6, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);

                // Built from the application context, like the rest of this branch.
                PendingIntent mobileDataIntent = buildTapIntent(appWidgetId, appContext, squareSize);
                views.setOnClickPendingIntent(R.id.ana_6, mobileDataIntent);

                WidgetCaptureUpdates.update(widgetManager, appWidgetId, views);
                // Skips starting a background thread for this id.
                continue;
            }

            // A separate HandlerThread is started for each widget id and named after it. Its
            // looper runs WidgetHintTask6, which also receives the thread reference.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
            thread.start();

            // The saved sizes are truncated to int. The final argument is 8 here and 9 in
            // Analog9Widget.
            new Handler(thread.getLooper()).post(
                    new WidgetHintTask6(
                            appContext,
                            savedX,
                            savedY,
                            (int) dimX,
                            (int) dimY,
                            squareSize,
                            appWidgetId,
                            thread, 8
                    )
            );
        }
    }



    /**
     * Builds the complete RemoteViews for one widget id and pushes them. Every branch ends in the
     * single WidgetCaptureUpdates.update call at the bottom. A null newOptions still draws the
     * tinted clock but skips sizing, the configure tap intent and the date label.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        // 🔒 Check if the widget is unlocked
        boolean isPurchased = prefs.getBoolean(Analog8Widget.class.getSimpleName(), false);

        if (!isPurchased) {
            // --- 1. Locked State ---
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The locked layout gets only the recovery tap. No clock, sizing or background work
            // happens, but the views are still pushed at the end.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // --- 2. Unlocked State ---
            views = new RemoteViews(context.getPackageName(), R.layout.analog8_widget_you);

            // When newOptions is present, ana_6 later receives the configure tap intent as well,
            // applied after this call.
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6); // ✅ Enable click

            // ✅ Load blurred background with darkLight tint preserved
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves the layout's default background, and black_dot is not tinted.
            if (bgBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // ✅ Apply dark/light color overlay first
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas requires a mutable bitmap, so a mutable copy is drawn on. This also
                    // leaves the loaded bitmap untouched.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(
                            darkLightColor);
                    // SRC_ATOP paints the color only where the bitmap already has alpha.
                    // Transparent corners stay transparent, while opaque pixels are blended by the
                    // color's own alpha.
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                views.setImageViewBitmap(R.id.background_image, bgBitmap);

                // ✅ Apply transparent tint on top
                int bgTintColor = blurConfig.getTintColor();
                if (bgTintColor != 0) {
                    // This is a second, separate tint. The ImageView applies it at draw time, so
                    // the overlaid bitmap itself is not changed further.
                    views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                }
                views.setInt(R.id.black_dot, "setColorFilter", BlurConfig.load(context).getIconTintColor());
            }


            // ✅ Blend the icon tint over white for the clock hands
            BlurConfig config = BlurConfig.load(context);
            // An icon tint of 0 skips blending and leaves the hands plain white.
            int tintColor = config.getIconTintColor();
            int shapeColor = Color.WHITE; // The clock hands

            if (tintColor != 0) {

                // The tint's alpha is the mixing strength. Each channel call receives white's
                // channel weighted by 1 − opacity and the tint's channel weighted by opacity. For
                // 0x80FF0000, opacity is 128/255 ≈ 0.502, so green gets 255, 0.498 and 0.
                float opacity = Color.alpha(tintColor) / 255f; // Extract "Strength"

                // Mix the tint over white per channel

                // Red
                int r = WidgetUtils.blendChannel(
                        Color.red(Color.WHITE), (1f - opacity),
                        Color.red(tintColor) * opacity);

                // Green
                int g = WidgetUtils.blendChannel(
                        Color.green(Color.WHITE), (1f - opacity),
                        Color.green(tintColor) * opacity);

                // Blue
                int b = WidgetUtils.blendChannel(
                        Color.blue(Color.WHITE), (1f - opacity),
                        Color.blue(tintColor) * opacity);

                // The result takes white's alpha of 255. The tint's alpha therefore controls only
                // how strongly the tint mixes in, never how transparent the hands are.
                shapeColor = Color.argb(
                        Color.alpha(Color.WHITE), // Keep White's alpha
                        r, g, b
                );
            }


            // ✅ Apply unified color to dial and hands
            views.setColorStateList(R.id.a_second, "setHourHandTintList",
                    WidgetUtils.applyTintList(shapeColor, views, R.id.a_second, "setDialTintList", shapeColor));
            // The previous statement pairs setHourHandTintList with setDialTintList, and this one
            // pairs setSecondHandTintList with setMinuteHandTintList. Both pairs use shapeColor on
            // each side.
            views.setColorStateList(R.id.a_second, "setSecondHandTintList",
                    WidgetUtils.applyTintList(shapeColor, views, R.id.a_second, "setMinuteHandTintList", shapeColor));

            // ✅ Show visuals, hide hint text
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // Reverses the visibility that the hint path in refreshBlurWidgets sets.
            views.setViewVisibility(R.id.a_second, View.VISIBLE);

            boolean improveVisibility =
                    prefs.getBoolean("improve_visibility", false);
            // The improve overlay appears only when the improve_visibility preference is true, and
            // is hidden by default.
            views.setViewVisibility(R.id.background_image_improve, improveVisibility ? View.VISIBLE : View.GONE);

            if (newOptions != null) {
                int minWidth = WidgetSize.width(newOptions);
                int minHeight = WidgetSize.height(newOptions);

                // ✅ Adaptive square logic using SharedPreferences
                int squareSize;
                if (minHeight < minHeightThreshold) {
                    // Short widget → Scale to Width (up to MAX limit)
                    squareSize = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
                } else {
                    // Tall widget → Standard square fit
                    squareSize = Math.min(minWidth, minHeight);
                }

                // The label size and offset scale from this value. For a 200 dp square, the date
                // text size is 16 and its top margin is 60 dp.
                float sizeDp = (float) squareSize;

                views.setViewLayoutHeight(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);

                // ✅ Get clock intent and pass it to the configure activity
                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                Intent launchConfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                        WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                launchConfigureIntent.putExtra("reconfigure", true);
                launchConfigureIntent.putExtra("square_mode", true);
                launchConfigureIntent.putExtra("square_size_dp", squareSize);
                launchConfigureIntent.putExtra("single_tap_action", clockIntent);
                launchConfigureIntent.putExtra("action_label", "Open Clock");
                launchConfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent tapIntent = WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        launchConfigureIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                // ✅ ONLY apply tap intent to the ana_6 clock container (not entire widget)
                views.setOnClickPendingIntent(R.id.ana_6, tapIntent);

                // The preference stores 24-hour mode, so its false default means a 12-hour
                // display.
                boolean is12Hour = !prefs.getBoolean("enable_24_hour_clock", false);
                // ✅ Apply the hour format
                if (is12Hour) {
                    // Passes an "hh" pattern (01–12), or "HH" (00–23) in 24-hour mode.
                    WidgetUtils.applyDateFormat(new SimpleDateFormat("hh", Locale.getDefault()));
                } else {
                    WidgetUtils.applyDateFormat(new SimpleDateFormat("HH", Locale.getDefault()));
                }

                // Day of month followed by the abbreviated month name, uppercased with the default
                // locale.
                Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date()).toUpperCase(),
                        sizeDp * 0.08f,
                        15,
                        32,
                        false);
                views.setImageViewBitmap(R.id.date, dateBitmap);
                // Offsets the date 30% of the square below its top.
                views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, sizeDp * 0.30f, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        // The single push point for both the locked and unlocked layouts.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }




}
