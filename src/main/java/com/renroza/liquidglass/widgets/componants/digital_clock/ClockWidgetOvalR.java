/*
 * Draws an oval digital clock widget that shows the text "It's" followed by the current time,
 * rendered as a bitmap over a background bitmap loaded from WallpaperBlurHelper. A single runtime
 * receiver for time tick, time set and time zone broadcasts is kept in the static clockReceiver;
 * it is registered on the application context from onEnabled, and from onUpdate if the field is
 * null. onReceive, onUpdate and options changes all redraw through updateClockWidget, which reads
 * a per-class licence flag and the clock preferences. updateAllClockWidgets is a separate entry
 * point: for each instance it either shows a hint or hands the work to its own background thread.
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
import android.graphics.Color;
import android.graphics.Paint;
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
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;

public class ClockWidgetOvalR extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means no registration is held.
     * registerClockReceiver fills it only when it is null, and onDisabled clears it, so this field
     * holds at most one registration at a time. A new process starts with null, which is why
     * onUpdate registers again.
     */
    public static WidgetUpdateReceiver5 clockReceiver;

    /**
     * Tapping opens WidgetConfigureActivity in reconfigure mode for this widget id, with the
     * system clock intent as the single-tap action and the label "Open Clock". FLAG_UPDATE_CURRENT
     * makes an existing matching PendingIntent take these extras. updateClockWidget builds the
     * same intent inline.
     */
    public static PendingIntent buildClockTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", clockIntent);
        intent.putExtra("action_label", "Open Clock");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onDeleted and the other
        // callbacks before the time actions are checked.
        super.onReceive(context, intent);

        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // Each time-related action redraws every placed instance with its current options
            // bundle, so the size-dependent layout is recomputed along with the text.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ClockWidgetOvalR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateClockWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on each update, so a lost static receiver in a new process is registered again
        // here.
        ServiceHelper.startServiceIfNotStarted(context, ClockWidgetOvalR.class, ThemeCheckerService.class);
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateClockWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Called when the first instance of this provider is placed.
        registerClockReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver it does not know.
        // Because the field is cleared only after unregistering succeeds, an exception leaves the
        // field unchanged.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }

    }

    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            // Registration goes through the application context so it is not tied to the
            // short-lived context passed to a broadcast callback. On Android 13 (TIRAMISU) and
            // later, the registration must state whether the receiver is exported;
            // RECEIVER_NOT_EXPORTED still lets system broadcasts such as these through.
            clockReceiver = new WidgetUpdateReceiver5(22);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clears the stored state of each removed widget id after the superclass call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        // Redraws at the new size first, then asks the configure activity to schedule its resize
        // handling.
        updateClockWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateAllClockWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ClockWidgetOvalR.class);

        // An empty array skips the loop; null is also tolerated here.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // The smaller of the minimum width and height is passed on as the size. For
                // example, 180 by 110 gives 110.
                int size = Math.min(minWidth, minHeight);
                int selectedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int selectedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float previewWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float previewHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();

                // A negative saved position or a non-positive saved preview size means no usable
                // capture exists. The widget then shows the hint text instead of the time and gets
                // the configure tap action.
                if (selectedX < 0 || selectedY < 0 || previewWidth <= 0 || previewHeight <= 0) {
                    // Remote views for mobile data restriction
                    RemoteViews mobileDataRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.time_widget_oval_r);
                    mobileDataRemoteViews.setViewVisibility(R.id.time, View.GONE);
                    mobileDataRemoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    mobileDataRemoteViews.setOnClickPendingIntent(R.id.widget_layout, buildClockTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, mobileDataRemoteViews);
                } else {
                    // Create a unique HandlerThread for this specific widget instance processing.
                    // Use a name that includes the appWidgetId for clarity.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogTimeHintBlur-", appWidgetId));
                    thread.start(); // Start the thread's looper.
                    Handler widgetHandler = new Handler(thread.getLooper());
                    // Each widget gets its own named HandlerThread whose looper runs the updater.
                    // The thread object itself is passed to the updater, and the float preview
                    // sizes are truncated to int.
                    widgetHandler.post(new WidgetHintUpdater6(appContext, selectedX, selectedY, (int) previewWidth,
                            (int) previewHeight, appWidgetId, size, thread, 21));
                }
            }
        }
    }

    public static void updateClockWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle opt) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under this class's simple name. When it is false (the
        // default), the unlicensed layout is used, with the licence recovery intent on its tap
        // area.
        boolean isPro = pref.getBoolean("ClockWidgetOvalR", false);

        RemoteViews views;
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_oval_r);
            // A null bitmap leaves the background as the layout defines it, and no overlay or tint
            // is applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();

                if (overlayColor != Color.TRANSPARENT) {
                    // A Canvas can draw only into a mutable bitmap, so a mutable copy is made
                    // first. SRC_ATOP paints the overlay colour only where the bitmap already has
                    // pixels, so fully transparent areas stay transparent.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }

                views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                // The tint is applied as a colour filter on the view rather than drawn into the
                // bitmap.
                int colorTint = blurConfig.getTintColor();
                if (colorTint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", colorTint);
                }
            }

            views.setViewVisibility(R.id.time, View.VISIBLE);
            // The helper hides battery_hint_text and returns the tint that is then applied to the
            // time image.
            views.setInt(R.id.time, "setColorFilter",
                    WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE));
        }

        // Produces text such as "09:05 PM" or "21:05", depending on the 24-hour preference.
        String timePattern = WidgetUtils.formatCurrentTime(getClockFormat(pref));

        if (opt != null) {
            // Despite its name, width holds the widget's maximum height in dp, and a missing key
            // yields Integer.MAX_VALUE. oval_width is the smaller of that value and the
            // preference, which defaults to 72. For example, a max height of 120 gives 72, and 50
            // gives 50.
            int width = opt.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int oval_height = 72;
            oval_height = pref.getInt("pref_oval_max_height", oval_height);
            Log.d("Check value",String.valueOf(oval_height));
            int oval_width = width > oval_height ? oval_height : width;

            Intent intent = ClockIntentHelper.getClockIntent(context);

            Intent configureActivityIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configureActivityIntent.putExtra("reconfigure", true);
            configureActivityIntent.putExtra("single_tap_action", intent);
            configureActivityIntent.putExtra("action_label", "Open Clock");
            configureActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The tap action is attached only when an options bundle is present; the same goes for
            // the time bitmap and the height.
            views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

            // The text size scales with the oval size: 0.2 × 72 gives 14.4.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, "It's " + timePattern,
                    0.2F * (float) oval_width, 64, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
            views.setImageViewBitmap(R.id.time, timeBitmap);

            // Set height
            views.setViewLayoutHeight(R.id.widget_layout, oval_width, TypedValue.COMPLEX_UNIT_DIP);
        }

        // With null options, the views are pushed with no time bitmap and no height change.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * HH yields hours 00–23 and hh yields 01–12. Only the 12-hour pattern appends the AM/PM marker.
     */
    private static SimpleDateFormat getClockFormat(SharedPreferences pref) {
        // Defaults to the 12-hour pattern. The default locale decides the AM/PM marker text.
        boolean is24Hour = pref.getBoolean("enable_24_hour_clock", false);
        return is24Hour ?
                new SimpleDateFormat("HH:mm", Locale.getDefault()) :
                new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }
}
