/*
 * Drives a home-screen widget that shows the hour, minutes and date as generated text bitmaps. The
 * text is sized to the widget and drawn over a blurred wallpaper background. System time
 * broadcasts reach onReceive, and onUpdate and option changes also call updateWidget, which
 * rebuilds the whole RemoteViews for one instance each time. A single static timeReceiver is
 * shared by every provider instance in the process: onEnabled or onUpdate registers it and
 * onDisabled removes it. updateAllWidgets takes a separate path that either shows a setup hint or
 * hands a saved capture region to a background task.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DigitalAnalogNew extends AppWidgetProvider {

    /**
     * Null means no receiver is registered in this process; registerTimeReceiver sets it and
     * onDisabled clears it, so its null state is what prevents double registration.
     */
    public static WidgetUpdateReceiver3 timeReceiver;

    @Override
    public final void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed, so time ticks start flowing
        // before any redraw is needed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget data cleanup is delegated to WidgetCleanup for exactly the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // onDisabled runs after the last instance is removed, so the shared receiver is no longer
        // needed.
        if (timeReceiver != null) {
            try {
                // Unregistration must use the application context because registration used it
                // too.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                // Resetting the field lets a later onEnabled or onUpdate register a fresh
                // receiver.
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions (update, options, deleted,
        // enabled, disabled) to the callbacks below; only the time actions are handled here.
        super.onReceive(context, intent);

        // Only these four time broadcasts trigger a redraw; any other action is left to the
        // superclass dispatch above.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is redrawn with its own current options, so
            // each keeps its size-dependent layout.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNew.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // The redraw comes first, so the new size is already shown before the configure activity's
        // resize step is scheduled.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A static field starts out null in a new process, so the receiver is re-registered here
        // if the process was restarted since onEnabled.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Starts ThemeCheckerService through ServiceHelper, which is given this provider class and
        // only starts the service if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, DigitalAnalogNew.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Tap intent that opens the widget configuration with the clock as single-tap action.
     */
    public static PendingIntent createConfigIntent(int appWidgetId, Context context) {
        // The clock intent is not launched directly; it travels as the "single_tap_action" extra
        // so the configure activity receives it together with the reconfigure flag.
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras, and
        // FLAG_MUTABLE allows it to be filled in when sent.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Does nothing when a receiver already exists, so repeated calls from onEnabled and onUpdate
     * register at most one.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver3(7);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 the flag overload exists; RECEIVER_NOT_EXPORTED blocks other apps from
            // sending to this receiver, while system time broadcasts are still delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Update all widget instances of this type with their saved positions
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNew.class);

        // A null id array is skipped entirely, so nothing is drawn in that case.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults are 145 dp for the short-height cutoff and 200 dp for the width cap
                // used on short widgets.
                int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
                int width = WidgetSize.width(options);
                int height = WidgetSize.height(options);

                final int minWidgetDimension;
                // Worked example: width 250 and height 120 is below 145, so the size is min(250,
                // 200) = 200; at height 180 it would be min(250, 180) = 180.
                if (height < minHeightThreshold) {
                    minWidgetDimension = Math.min(width, maxWidthForScaling);
                } else {
                    minWidgetDimension = Math.min(width, height);
                }

                // These values are the capture region saved by the configure activity for this
                // widget id.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedRwidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedRheight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final Context appContext = context.getApplicationContext();

                // A negative position or a non-positive size means no capture was saved, so the
                // hands are hidden, the hint is shown, and tapping opens the configuration.
                if (x < 0 || y < 0 || savedRwidth <= 0 || savedRheight <= 0) {
                    // No saved capture yet: show the hint instead of the clock hands
                    RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.digital_analog_new_r);
                    hintViews.setViewVisibility(R.id.imageHour, View.GONE);
                    hintViews.setViewVisibility(R.id.imageMinute, View.GONE);
                    hintViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    hintViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(R.id.digi_oval,
                            createConfigIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, hintViews);
                    // The hint path skips the blur task, so no thread is started for this widget.
                    continue;
                }

                // Each widget gets its own named thread, so the blur work runs off the caller's
                // thread; the thread object is handed to the task along with its looper's handler.
                HandlerThread bgThread = new HandlerThread(StringFormatter.concat("DigitalAnalogHintBlur-", appWidgetId));
                bgThread.start();
                Handler bgHandler = new Handler(bgThread.getLooper());

                // The saved float width and height are truncated to whole pixels before being
                // passed to the task.
                bgHandler.post(new WidgetHintTask3(
                        appContext, x, y,
                        (int) savedRwidth, (int) savedRheight,
                        appWidgetId, minWidgetDimension, bgThread, 3));
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The license flag is stored under a key equal to this class's simple name and defaults to
        // false, so the unlicensed layout appears until it is set.
        boolean isProUser = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DigitalAnalogNew", false);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isProUser) {
            // Unlicensed instances get a different layout whose tap opens the license recovery
            // intent instead of the configuration.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.digital_analog_new_r);

            // Load and apply blurred background
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // If no blurred bitmap is available, the background image is left as the layout
            // defines it and no overlay or tint is applied.
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                // Apply DARK/LIGHT overlay (darkens/lightens the background)
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != android.graphics.Color.TRANSPARENT) {
                    // A mutable copy is drawn on, so the loaded bitmap itself is not altered;
                    // SRC_ATOP paints the color only over existing pixels and keeps the
                    // transparent areas transparent.
                    Bitmap darkLightBitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(darkLightBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    bitmap = darkLightBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                // Tint color via RemoteViews
                int tintColor = blurConfig.getTintColor();
                if (tintColor != android.graphics.Color.TRANSPARENT) {
                    // The tint is applied as a color filter on the image view, not drawn into the
                    // bitmap, so it stacks on top of the dark or light overlay.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Show/hide improve visibility overlay
            if (sharedPrefs.getBoolean("improve_visibility", false)) {
                // The improve-visibility layer is toggled explicitly on every redraw, because each
                // update starts from a new RemoteViews.
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }

            // Hide hint view and show the clock hands
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // The hint is hidden and the hands are shown again, reversing what the hint path in
            // updateAllWidgets set.
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute_t, View.VISIBLE);
        }

        // Resolve and apply theme colors
        final int accent = WidgetHelper.setTintColorOnView(context, views, R.id.date, "setColorFilter");
        views.setInt(R.id.hour182, "setColorFilter", accent);
        views.setInt(R.id.minute182, "setColorFilter", accent);

        boolean is24HourFormat = sharedPrefs.getBoolean("enable_24_hour_clock", false);

        // "hh" gives 01 to 12 and "HH" gives 00 to 23, both zero-padded to two digits.
        SimpleDateFormat hourFormat = is24HourFormat
                ? new SimpleDateFormat("HH", Locale.getDefault())
                : new SimpleDateFormat("hh", Locale.getDefault());

        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());

        // If options is null, these strings are never drawn and only the layout, background and
        // colors are sent.
        String hourText = hourFormat.format(new Date());
        String minuteText = minuteFormat.format(new Date());

        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);

            // Determine which dimension to use for scaling
            final int minWidgetDimension;
            if (height < minHeightThreshold) {
                minWidgetDimension = Math.min(width, maxWidthForScaling);
            } else {
                minWidgetDimension = Math.min(width, height);
            }

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent fillInIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            fillInIntent.putExtra("reconfigure", true);
            fillInIntent.putExtra("single_tap_action", clockIntent);
            fillInIntent.putExtra("action_label", "Open Clock");
            fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap target is the clock oval, and it receives the same configure intent that
            // createConfigIntent builds.
            views.setOnClickPendingIntent(R.id.digi_oval,
                    WidgetTapIntents.getActivity(
                            context,
                            appWidgetId,
                            fillInIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            // Generate properly formatted text
            hourFormat = new SimpleDateFormat(is24HourFormat ? "HH" : "hh", Locale.getDefault());
            hourText = WidgetUtils.formatNow(hourFormat);
            SimpleDateFormat minuteFormat2 = new SimpleDateFormat("mm", Locale.getDefault());
            minuteText = WidgetUtils.formatNow(minuteFormat2);

            String dateFormatSetting = sharedPrefs.getString("widget_date_format", "EEE, dd MMM");
            String datePattern;
            // A stored setting is mapped to a shorter display pattern: "MMMM dd yyyy" becomes "dd
            // MMM, EEE" and "yyyy MMMM dd" becomes "MMM dd, EEE"; any other value, including "dd
            // MMMM yyyy", falls back to "EEE, dd MMM".
            switch (dateFormatSetting) {
                case "MMMM dd yyyy":
                    datePattern = "dd MMM, EEE";
                    break;
                case "yyyy MMMM dd":
                    datePattern = "MMM dd, EEE";
                    break;
                case "dd MMMM yyyy":
                case "EEE, dd MMM":
                default:
                    datePattern = "EEE, dd MMM";
                    break;
            }
            SimpleDateFormat sdf2 = new SimpleDateFormat(datePattern, Locale.getDefault());
            String dateText2 = WidgetUtils.formatNow(sdf2);
            // The oval is forced square at minWidgetDimension dip, and the margins and text sizes
            // below scale from that same value.
            views.setViewLayoutHeight(R.id.digi_oval, minWidgetDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.digi_oval, minWidgetDimension, TypedValue.COMPLEX_UNIT_DIP);

            // At 200 dip, the date gets 14 top and 4 start, the hour gets 46 bottom, and the
            // minute gets 78 top.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, (int) (0.07f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, (int) (0.02f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.hour182, RemoteViews.MARGIN_BOTTOM, (int) (0.23f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minute182, RemoteViews.MARGIN_TOP, (int) (0.39f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);

            // The casts truncate: at 180 dip the date gets 12 top and 3 start, the hour 41 bottom
            // and the minute 70 top, while both start margins are 9 (10 at 200 dip).
            views.setViewLayoutMargin(R.id.hour182, RemoteViews.MARGIN_START, (int) (0.05f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minute182, RemoteViews.MARGIN_START, (int) (0.05f * minWidgetDimension), TypedValue.COMPLEX_UNIT_DIP);

            // Text sizes are fractions of the square side: at 200 dip the hour and minute get 74
            // and the date gets 15.3.
            float rdateFontSize = 0.0765f;
            float rtimeFontSize = 0.3700f;

            // The hour and minute use identical size and style arguments, so the two stacked
            // numbers render at the same scale.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    hourText,
                    minWidgetDimension * rtimeFontSize,
                    71,
                    17,
                    false
            );

            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    minuteText,
                    minWidgetDimension * rtimeFontSize,
                    71,
                    17,
                    false
            );

            // The date uses the TextBitmapCreatorL variant, which takes an extra 0.02f argument.
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    dateText2,
                    minWidgetDimension * rdateFontSize,
                    71,
                    17,
                    false,
                    0.02f
            );

            views.setImageViewBitmap(R.id.hour182, hourBitmap);
            views.setImageViewBitmap(R.id.minute182, minuteBitmap);
            views.setImageViewBitmap(R.id.date, dateBitmap);
        }

        // Both the licensed and unlicensed views are pushed through WidgetCaptureUpdates for this
        // single widget id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
