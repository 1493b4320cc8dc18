/*
 * Renders a home-screen widget that shows "Android " followed by the platform release string over
 * a blurred wallpaper background. When the "AndroidVersionWidget" preference is false, it shows a
 * license prompt layout instead. Each redraw path ends in refreshWidget, which builds a
 * RemoteViews and pushes it through WidgetCaptureUpdates: update, options change, and boot or
 * date-change broadcasts. A single static ClockTickReceiver, registered on the application
 * context, is the state shared across calls; onEnabled and onUpdate register it when it is null,
 * and onDisabled unregisters and clears it. refreshAllWidgets is a separate entry point that sends
 * each widget with a saved position and size to a background worker, and shows hint text
 * otherwise.
 */
package com.renroza.liquidglass.widgets.componants.creative;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.ClockTickReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AndroidVersionWidget extends AppWidgetProvider {
    /**
     * Static, so it is shared by every provider instance in the process; null means nothing is
     * registered, which is the only guard against registering twice. A new process starts with it
     * null again.
     */
    public static ClockTickReceiver receiver;

    @Override
    public final void onEnabled(Context context) {
        if (receiver == null) registerDateReceiver(context);
    }

    /**
     * Saved geometry comes from WidgetConfigureActivity and needs both coordinates at or above
     * zero and both sizes above zero. For example, x=0, y=120 and width 0 takes the hint branch. A
     * null id array skips all work.
     */
    public static void refreshAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AndroidVersionWidget.class);
        if (appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context applicationContext = context.getApplicationContext();

                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                    // Each qualifying widget gets its own HandlerThread named after its id, so the
                    // work runs off the caller's thread. The thread is passed into
                    // WidgetHintUpdater2 along with the geometry truncated to int.
                    HandlerThread thread = new HandlerThread(StringFormatter.appendInt("AndroidVersionHintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintUpdater2(applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetId, thread, 27));
                } else {
                    // With no usable geometry, the version image is hidden and the hint text
                    // shown. The tap target still opens configuration through createTapIntent.
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.android_version_widget);
                    views.setViewVisibility(R.id.version_info, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.widget_layout, createTapIntent(widgetId, applicationContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), widgetId, views);
                }
            }
        }
    }

    /**
     * Registration goes through the application context because a receiver context may not
     * register receivers. On API 33 and later an export flag is required, and platform broadcasts
     * such as boot and date change are still delivered to a not-exported receiver.
     */
    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            receiver = new ClockTickReceiver(25);
            IntentFilter filter = WidgetHelper.createFilterWithActions(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only after unregister succeeds. If the receiver was not registered
        // in this process, the IllegalArgumentException is logged and the field keeps its value.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("AndroidVersionWidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks; the boot and date actions are then handled on top.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AndroidVersionWidget.class);

            // Each instance is redrawn with its current options bundle, so the sizing in
            // refreshWidget still applies.
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The static field does not survive a process restart, so the receiver is registered again
        // on update as well as on enable.
        if (receiver == null) registerDateReceiver(context);
        ServiceHelper.startServiceIfNotStarted(context, AndroidVersionWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Reads the license preference, then builds one of two layouts; both end in a single
     * WidgetCaptureUpdates.update call for this id. Version text and layout height are set only
     * when options is not null.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAndroidVersionWidgetEnabled = prefs.getBoolean("AndroidVersionWidget", false);

        RemoteViews views;
        if (!isAndroidVersionWidgetEnabled) {
            // Use the material_you_for_2 layout for unlicensed users
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.android_version_widget);

            // A null blur bitmap leaves the background as the layout defines it, and no tint is
            // applied.
            Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (original != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A value of 0 means no overlay. Otherwise the bitmap is copied into a mutable
                // one, and SRC_ATOP paints the color only where pixels already exist, so
                // transparent areas stay transparent.
                if (darkLightColor != 0) {
                    Bitmap mutable = original.copy(original.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    original = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, original);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied as a color filter on the ImageView, after the overlay is
                    // already baked into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.version_info, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            String version = "Android " + Build.VERSION.RELEASE;
            if (options != null) {
                // A missing height key defaults to Integer.MAX_VALUE, so the preference cap
                // (default 72) decides. For example, a reported 110 dp against a cap of 72 gives
                // 72 dp, a text size of 14.4, and a layout height of 72 dp.
                int minHeightDp = options.getInt(MAX_HEIGHT, Integer.MAX_VALUE);
                int maxAllowedHeightDp = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxAllowedHeightDp));
                int allowedHeight = Math.min(minHeightDp, maxAllowedHeightDp);
                float textSize = allowedHeight * 0.2f;

                Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, version, textSize, 64, 17, false);
                views.setImageViewBitmap(R.id.version_info, bitmap);
                views.setViewLayoutHeight(R.id.widget_layout, allowedHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The icon tint is read from a fresh BlurConfig load, and 0 means the rendered
                // text keeps its own colors.
                int iconTintColor = BlurConfig.load(context).getIconTintColor();
                if (iconTintColor != 0) {
                    views.setInt(R.id.version_info, "setColorFilter", iconTintColor);
                }
            }

            views.setOnClickPendingIntent(R.id.widget_layout, AndroidVersionWidget.createTapIntent(appWidgetId, context));
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Opens WidgetConfigureActivity in reconfigure mode with a nested single-tap intent labelled
     * "Device Info". If no activity resolves the device-info settings screen, the general settings
     * screen is used instead. The PendingIntent is immutable and built by WidgetTapIntents with
     * the widget id.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent infoIntent = WidgetUtils.createIntentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        infoIntent.putExtra("reconfigure", true);

        Intent deviceInfoIntent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
        if (deviceInfoIntent.resolveActivity(context.getPackageManager()) == null) {
            deviceInfoIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        infoIntent.putExtra("single_tap_action", deviceInfoIntent);
        infoIntent.putExtra("action_label", "Device Info");
        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, infoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Options-bundle key that refreshWidget reads for the widget height in dp.
     */
    private static final String MAX_HEIGHT = "appWidgetMaxHeight";
}
