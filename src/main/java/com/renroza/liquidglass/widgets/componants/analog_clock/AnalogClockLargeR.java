/*
 * Renders an analog clock home-screen widget and keeps a single process-wide time receiver
 * registered for as long as any instance is placed. The receiver is stored in a static field:
 * onEnabled or onUpdate registers it when the field is null, and onDisabled unregisters it and
 * clears the field. updateWidget builds the RemoteViews for one widget. It shows a locked layout
 * when the preference named after this class is false; otherwise it draws the clock over a blurred
 * wallpaper bitmap with tints from BlurConfig, and a tap opens the configure activity.
 * refreshHints visits every placed widget and either hands blur rendering to a task on its own
 * HandlerThread or shows a hint that asks the user to configure the widget.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;

/**
 * Widget Provider for Analog Clock
 */
public class AnalogClockLargeR extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process. Null means no receiver is
     * registered, and registerTimeReceiver and onDisabled both rely on that.
     */
    public static ClockTickReceiver analogClockReceiver = null;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration here covers the first widget placed. onUpdate repeats the check because a
        // static field starts null again in a new process, where onEnabled may not run.
        registerTimeReceiver(context);
    }

    public static void registerTimeReceiver(Context context) {
        // The null guard keeps repeated calls from onEnabled and onUpdate from registering a
        // second receiver for the same broadcasts.
        if (analogClockReceiver == null) {
            analogClockReceiver = new ClockTickReceiver(22);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // On Android 13 and later the three-argument overload marks the receiver as not
            // exported. System time broadcasts still reach a receiver marked this way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context passed to a provider
                // callback cannot register receivers, and the registration has to outlive that
                // callback.
                context.getApplicationContext().registerReceiver(analogClockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(analogClockReceiver, filter);
            }
        }
    }

    /**
     * Builds the tap target for a widget whose bounds are not yet known. It opens the configure
     * activity in reconfigure mode and passes the clock-app intent and its label as the single-tap
     * action to offer. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new
     * extras.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        activityIntent.putExtra("reconfigure", true);
        activityIntent.putExtra("single_tap_action", clockIntent);
        activityIntent.putExtra("action_label", "Open Clock");
        // NEW_TASK is needed because the start comes from outside an activity. CLEAR_TOP reuses an
        // existing configure screen instead of stacking another one on top of it.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void refreshHints(Context context) {
        // A null result means there is nothing to refresh, and the loop is skipped.
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AnalogClockLargeR.class);
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float boundsWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float boundsHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context applicationContext = context.getApplicationContext();
                // Saved bounds count as usable only when x and y are at least 0 and both width and
                // height are above 0. A negative x, or a width of 0, sends the widget to the hint
                // branch instead.
                if (left >= 0 && top >= 0 && !(boundsWidth <= 0.0f) && !(boundsHeight <= 0.0f)) {
                    // Known widget bounds: render the blurred background off the main thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                    // The thread has to be started before getLooper can return a looper for the
                    // Handler. The thread itself is passed to the task together with the bounds,
                    // truncated to ints.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater2(applicationContext, left, top, (int) boundsWidth, (int) boundsHeight, appWidgetId, thread, 24));
                } else {
                    // Hint state: the clock view and the index are hidden, the hint text is shown,
                    // and tapping ana_6 opens the configure screen. updateWidget reverses these
                    // visibilities once the clock is drawn.
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.analog_clock_large_r);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.index, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.ana_6, createConfigurePendingIntent(appWidgetId, applicationContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup after the platform
        // callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // onDisabled runs when the last instance of this provider is removed. The field is cleared
        // only when unregistering succeeds, so a later onEnabled registers a fresh receiver.
        super.onDisabled(context);
        if (analogClockReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when this receiver is not
                // registered with the context. The exception is swallowed, and in that case the
                // field keeps its value.
                context.getApplicationContext().unregisterReceiver(analogClockReceiver);
                analogClockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before the widgets are drawn, and the receiver is
        // re-registered if this process has none. Then each id is redrawn with its current options
        // bundle.
        ServiceHelper.startServiceIfNotStarted(context, AnalogClockLargeR.class, ThemeCheckerService.class);
        if (analogClockReceiver == null) registerTimeReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize delivers new options, so the widget is redrawn with them before a resize pass
        // is scheduled for the configure activity.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The gate is read from a boolean preference whose key is this class's name. When the key
        // is missing it defaults to false, and the locked layout with a recovery tap is shown.
        boolean isPremiumFeature = preferences.getBoolean("AnalogClockLargeR", false);
        if (!isPremiumFeature) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Initialize RemoteViews
            views = new RemoteViews(context.getPackageName(), R.layout.analog_clock_large_r);

            // Set intent to open clock app
            ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);

            // Handle Background
            Bitmap wallpaperBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur bitmap is stored for this id, the background keeps whatever the layout
            // defines.
            if (wallpaperBlurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                Bitmap blurbmp;
                // A darkLightColor of 0 means no overlay. Otherwise a mutable copy is made because
                // a Canvas can only draw into a mutable bitmap. SRC_ATOP paints the color only
                // where the blur already has alpha, so fully transparent pixels stay transparent.
                if (darkLightColor != 0) {
                    blurbmp = wallpaperBlurBitmap.copy(wallpaperBlurBitmap.getConfig(), true);
                    Canvas colorCanvas = new Canvas(blurbmp);
                    Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    colorCanvas.drawPaint(colorPaint);
                } else {
                    blurbmp = wallpaperBlurBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurbmp);
                int backgroundTintColor = blurConfig.getTintColor();
                // The tint is applied as an ImageView color filter on top of the overlay. A value
                // of 0 skips it.
                if (backgroundTintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", backgroundTintColor);
                }
            }

            // The icon tint drives the hand color, the clock icon filter and the index filter
            // below.
            int iconTintColor = BlurConfig.load(context).getIconTintColor();
            BlurConfig blurConfig = BlurConfig.load(context);
            // Derive the clock hand color from the icon tint, white when no tint is set
            int color = -1;
            // -1 is opaque white (0xFFFFFFFF). With a tint, each channel is passed white's value,
            // 1 minus the tint alpha, and the tint channel weighted by its alpha. For tint
            // 0x80FF0000 the red call gets 255, about 0.498 and about 128.0. Alpha stays 255,
            // taken from white.
            if (iconTintColor != 0) {
                float tintAlpha = Color.alpha(iconTintColor) / 255.0f;
                float weightedRed = Color.red(iconTintColor) * tintAlpha;
                float inverseAlpha = 1.0f - tintAlpha;
                int red = WidgetUtils.blendChannel(Color.red(-1), inverseAlpha, weightedRed);
                int green = WidgetUtils.blendChannel(Color.green(-1), inverseAlpha, Color.green(iconTintColor) * tintAlpha);
                int blue = WidgetUtils.blendChannel(Color.blue(-1), inverseAlpha, Color.blue(iconTintColor) * tintAlpha);
                color = Color.argb(Color.alpha(-1), red, green, blue);
            }
            // Each line sets two of the clock view's tint lists with the same color. The inner
            // applyTintList call receives one setter name (dial or minute hand), and the list it
            // returns goes to the outer setter (hour or second hand).
            views.setColorStateList(R.id.a_second, "setHourHandTintList", WidgetUtils.applyTintList(color, views, R.id.a_second, "setDialTintList", color));
            views.setColorStateList(R.id.a_second, "setSecondHandTintList", WidgetUtils.applyTintList(color, views, R.id.a_second, "setMinuteHandTintList", color));

            int iconTintAlpha = blurConfig.iconTintAlpha;
            int customClockIconBackgroundColor;

            // Above an iconTintAlpha of 60, red and green are scaled to 40 percent; for example,
            // red 200 becomes 80. Blue, the 0.4 factor and the original alpha go to
            // scaledBlueArgb. Otherwise the raw tint is used, which is 0 when no tint is set.
            if (iconTintColor != 0 && iconTintAlpha > 60) {
                int alpha = Color.alpha(iconTintColor);
                int red = Math.round(Color.red(iconTintColor) * 0.4f);
                int green = Math.round(Color.green(iconTintColor) * 0.4f);
                customClockIconBackgroundColor = WidgetUtils.scaledBlueArgb(Color.blue(iconTintColor), 0.4f, alpha, red, green);
            } else {
                customClockIconBackgroundColor = iconTintColor;
            }

            // ImageView.setColorFilter(int) uses SRC_ATOP, so a color of 0 is fully transparent
            // and leaves the icon unchanged.
            views.setInt(R.id.clock_icon, "setColorFilter", customClockIconBackgroundColor);

            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.a_second, View.VISIBLE);
            views.setInt(R.id.index, "setColorFilter", iconTintColor);

            // With options present, the clock-app tap that setupClockIntent put on ana_6 is
            // replaced by the configure intent. That intent is built the same way as in
            // createConfigurePendingIntent.
            if (options != null) {
                Intent clockIntent = ClockIntentHelper.getClockIntent(context);
                Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                activityIntent.putExtra("reconfigure", true);
                activityIntent.putExtra("single_tap_action", clockIntent);
                activityIntent.putExtra("action_label", "Open Clock");
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                        context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.ana_6, configPendingIntent);

                boolean is24Hour = preferences.getBoolean("enable_24_hour_clock", false);
                // HH yields 00 to 23, and hh yields 01 to 12.
                SimpleDateFormat sdf_hour = is24Hour ? new SimpleDateFormat("HH", Locale.getDefault()) : new SimpleDateFormat("hh", Locale.getDefault());
                WidgetUtils.formatNow(sdf_hour);
            }
        }
        // Both the locked layout and the clock layout are pushed through
        // WidgetCaptureUpdates.update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
