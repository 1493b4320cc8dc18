/*
 * Draws the same style of hour and minute clock widget as a separate provider, with its own static
 * time receiver, preference flag and per-instance refresh path. Broadcasts, lifecycle callbacks
 * and refreshAllWidgets all lead to updateWidget, which rebuilds the RemoteViews from scratch each
 * time. This variant reads the size options directly from the Bundle. It sets the oval's height
 * from ResponsiveHeights and does not set the oval's width. When that height is smaller than the
 * base size computed from the options, it also shrinks the digits to fit.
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class ShapeClockYou7R extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider in the process and separate from any other
     * provider's field. It is null until registerTimeReceiver runs, and it is reset to null only
     * after a successful unregister in onDisabled.
     */
    public static BatteryDateReceiver timeReceiver; // Static receiver reference

    /**
     * Builds the tap action shared by the hint layout and updateWidget. It opens
     * WidgetConfigureActivity in reconfigure mode with the clock app intent and a label as extras.
     * FLAG_UPDATE_CURRENT refreshes the extras on an existing matching PendingIntent.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockIntent);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For each instance it works out the base size, then checks the capture rectangle saved by
     * WidgetConfigureActivity. A missing rectangle gets an immediate hint layout, and a valid one
     * goes to a background task on its own thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7R.class);

        // A null id array skips the refresh entirely.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Fallbacks of 145 and 200 apply until the user sets these preferences.
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                // Bundle.getInt returns 0 for a missing key. Missing options therefore give a
                // height below the threshold and a base size of min(0, 200) = 0.
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int baseSize;
                // Short widgets are capped by width, and taller ones use their smaller side. For
                // example, 300 by 120 gives min(300, 200) = 200, and 160 by 220 gives 160.
                if (minHeight < minHeightThreshold) {
                    baseSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    baseSize = Math.min(minWidth, minHeight);
                }
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative x or y, or a width or height of 0 or less, means there is no usable
                // rectangle. The digits are hidden, the hint text is shown, and the reconfigure
                // tap is kept.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.shape_clock_you7_r);
                    views.setViewVisibility(R.id.imageHour, View.GONE);
                    views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.digi_oval, buildTapIntent(appWidgetId, appContext));
                    // The hint views are pushed right away, and continue skips the background
                    // task.
                    WidgetCaptureUpdates.update(manager, appWidgetId, views);
                    continue;
                }
                // Every refresh starts one more thread per instance, and the thread is passed into
                // the task.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("ShapeClock7HintBlur-", appWidgetId));
                thread.start();
                // The width and height are cast to int, so fractions are dropped. The last
                // argument, 4, is passed through unchanged.
                new Handler(thread.getLooper()).post(new WidgetHintTask4(appContext, x, y, (int) w, (int) h, appWidgetId, baseSize, thread, 4));
            }
        }
    }

    /**
     * Guarded by the null check so that repeat calls in one process register only once. It
     * registers on the application context because a receiver's callback context cannot register
     * receivers and would not outlive the callback.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(27);
            // Time ticks reach only receivers registered at runtime, which is why this filter is
            // registered here rather than relying on a manifest entry.
            IntentFilter filter = WidgetUtils.newIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From Android 13 an export flag can be given. NOT_EXPORTED stops other apps from
            // sending to this receiver, while system time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // This is called once when the first instance of this provider is placed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This is called when the last instance is removed. IllegalArgumentException signals that
        // the receiver was not registered with that context; it is swallowed, and the field is
        // left unchanged.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure preferences file is initialized
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme checker service is launched if it is not running, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context,
                ShapeClockYou7R.class,
                ThemeCheckerService.class);
        // After a process restart the static field is null again, so the receiver is registered
        // here as well.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches lifecycle actions first. Then any time change, timezone
        // change, date change or minute tick redraws every instance with its stored options.
        super.onReceive(context, intent);
        /* Update all widgets on time change */
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7R.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void  onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Produces a complete RemoteViews for one instance and pushes it once at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag is looked up under this class's simple name. If it is false or absent, the
        // unlicensed layout with a recovery tap target is used, and the size block below still
        // runs against it.
        if (!prefs.getBoolean(ShapeClockYou7R.class.getSimpleName(),false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you7_r);

            // Load the blurred wallpaper background
            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            // Without a blur bitmap, the overlay and tint are both skipped, and the background
            // keeps the layout default.
            if (background != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A color of 0 means no overlay. The mutable copy is needed because Canvas cannot
                // draw into an immutable bitmap.
                if (darkLightColor != 0) {
                    background = background.copy(background.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(background);
                    Paint overlay = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP colors only pixels that already exist in the blur, so fully
                    // transparent regions stay empty.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, background);

                int tintColor = config.getTintColor();
                // Add tint color
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // The extra visibility layer is shown only when the improve_visibility preference is
            // true, and hidden otherwise.
            if (prefs.getBoolean("improve_visibility", false)){
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            }else{
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
            // This undoes the hint state that refreshAllWidgets may have left behind. Both digit
            // views then take the tint returned for the minute view.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.imageMinute_t, View.VISIBLE);
            views.setInt(R.id.imageHour, "setColorFilter",textColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter",textColor);
        }

        // When the options are null, only the layout, background and visibility set above reach
        // the widget.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int baseSize;
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }
            // Use ResponsiveHeights helper to get correct height
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, ShapeClockYou7R.class.getName());
            // A positive height is applied in dp. Otherwise MATCH_PARENT is passed with pixel
            // units, because RemoteViews accepts the special MATCH_PARENT value only in pixel
            // units.
            if (heightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // Use the responsive height when it is smaller than the base size
            int usedBaseSize = baseSize;
            // The responsive height wins only when it is positive and smaller. For example, a base
            // of 200 with a height of 150 uses 150, with 250 keeps 200, and with 0 keeps 200.
            if (heightDp > 0 && heightDp < baseSize) {
                usedBaseSize = heightDp;
            }

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent configIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", clockIntent);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // Get time formats
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            // "hh" gives 01 to 12 and "HH" gives 00 to 23. No AM or PM marker is drawn because
            // showPeriod is false.
            String hourFormat = is24Hour ? "HH" : "hh";
            String currentHour = WidgetUtils.formatNow(new SimpleDateFormat(hourFormat, Locale.getDefault()));
            String currentMinute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));

            // The oval's width is not set here, so only the digits and their margins follow
            // clockSize.
            float clockSize = usedBaseSize;
            // Create text bitmaps using the calculated clock size
            float textSize = clockSize * 0.44f; // Adjust text size relative to clock size
            boolean showPeriod = false;
            float horizontalOffset = 0.01f; // Adjust offset as needed

            Bitmap hourBitmap = TextBitmapWithOutPadding.createTextBitmap(context, currentHour, textSize, 76, 17, showPeriod, horizontalOffset);
            Bitmap minuteBitmap = TextBitmapWithOutPadding.createTextBitmap(context, currentMinute, textSize, 76, 35, showPeriod, horizontalOffset);

            // Set margins based on percentages of clock size
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM,((int)(clockSize * 0.34f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_START,((int)(clockSize * horizontalOffset)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP,((int)(clockSize * 0.455f)), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START,((int)(clockSize * horizontalOffset)), TypedValue.COMPLEX_UNIT_DIP);
            // Apply bitmaps to ImageViews
            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);
        }

        // The views are pushed through the capture-aware helper rather than directly through the
        // AppWidgetManager.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
