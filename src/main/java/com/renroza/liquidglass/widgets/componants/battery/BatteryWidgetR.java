/*
 * Drives a home-screen battery widget that shows the charge as one of ten progress images plus a
 * percentage, over a blurred wallpaper background that can be dimmed and tinted. onUpdate and
 * onReceive go through updateWidgets, which rebuilds each id with its current size options, while
 * onAppWidgetOptionsChanged calls updateWidget directly with the new options. A static receiver
 * covers battery broadcasts; onUpdate registers it and onDisabled unregisters it. Besides the size
 * options, a per-widget responsive height caps both the container height and the scaling size.
 * refreshWidgets either swaps in a hint layout or queues a HintUpdateTask on its own thread,
 * depending on saved geometry.
 */
package com.renroza.liquidglass.widgets.componants.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class  BatteryWidgetR extends AppWidgetProvider {

    /**
     * Re-renders every placed instance from the geometry saved by the configure activity. A null
     * id array means no work.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetR.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Saved geometry counts only when x and y are zero or more and width and height are
            // positive. Each such widget gets its own started HandlerThread whose looper runs the
            // task, and the thread object is passed along with the sizes truncated to int.
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                HandlerThread thread = new HandlerThread("BatteryRHintBlur-" + appWidgetId);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 23));
            } else {
                // Otherwise, the percentage, progress, progress background and thunder views are
                // hidden and only the hint text shows. Tapping the container opens the configure
                // activity in reconfigure mode.
                RemoteViews designView = new RemoteViews(appContext.getPackageName(), R.layout.battery_widget_r);
                designView.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                designView.setViewVisibility(R.id.progress, android.view.View.GONE);
                designView.setViewVisibility(R.id.progress_bg, android.view.View.GONE);
                designView.setViewVisibility(R.id.thunder_icon, android.view.View.GONE);
                designView.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                designView.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PENDING_INTENT_FLAGS));

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, designView);
            }
        }
    }

    /**
     * One battery-change receiver serves all instances. A non-null value means onUpdate has
     * registered it on the application context.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews designView;
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // The scaling limits default to 145 dp for the height threshold and 200 dp for the width
        // cap. They matter only when options are present.
        int thresh = prefs.getInt("widget_min_height_threshold", 145);
        int maxW = prefs.getInt("widget_max_width_for_scaling", 200);
        // Check license
        boolean isLicensed = prefs.getBoolean(BatteryWidgetR.class.getSimpleName(), false);
        if (!isLicensed) {
            designView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            designView.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            designView = new RemoteViews(context.getPackageName(), R.layout.battery_widget_r);
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int dimmingColor = config.getDarkLightColor();
                // Zero means no dimming. Otherwise, a mutable copy is painted with SRC_ATOP, which
                // colors only the pixels the blur already covers.
                if (dimmingColor != 0) {
                    Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint colorPaint = unnamed.WidgetHelpers.createColorPaint(dimmingColor);
                    colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                    blurBitmap = mutable;
                }
                designView.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    designView.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            designView.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            designView.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            designView.setViewVisibility(R.id.progress, android.view.View.VISIBLE);
            designView.setViewVisibility(R.id.progress_bg, android.view.View.VISIBLE);

            // One tint color from the helper is applied to the thunder icon, both progress layers
            // and the percentage so they all match.
            int thunderTintColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, designView, R.id.thunder_icon, android.view.View.VISIBLE);

            designView.setInt(R.id.thunder_icon, "setColorFilter", thunderTintColor);
            designView.setInt(R.id.progress_bg, "setColorFilter", thunderTintColor);
            designView.setInt(R.id.progress, "setColorFilter", thunderTintColor);
            designView.setInt(R.id.betterypercentage, "setColorFilter", thunderTintColor);
        }

        // The level comes from BatteryManager's capacity. If the service is missing or reports a
        // negative value, it falls back to level times 100 over scale from the battery-changed
        // intent, so 45 of 50 gives 90. Absent or invalid extras leave the level at 0.
        int level = 0;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || level < 0) {
            level = 0;
            Intent batteryStatus = unnamed.WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryStatus != null) {
                // Extract battery data
                int rawLevel = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);

                // Determine battery level percentage
                if (rawLevel >= 0 && scale > 0) {
                    level = (int) ((rawLevel * 100.0f) / scale);
                }
            }
        }
        int batteryLevel = level;
        Intent batteryStatus = unnamed.WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (batteryStatus != null) {
            batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }


        // Ten images in 10-point bands count down as the level rises, and each band includes its
        // upper bound. A level of 10 or less gives batteri_progress10, 55 gives batteri_progress5,
        // and anything above 90 gives batteri_progress1.
        int progressRes = R.drawable.batteri_progress10;
        if (batteryLevel <= 10)
            progressRes = R.drawable.batteri_progress10;
        else if (batteryLevel <= 20)
            progressRes = R.drawable.batteri_progress9;
        else if (batteryLevel <= 30)
            progressRes = R.drawable.batteri_progress8;
        else if (batteryLevel <= 40)
            progressRes = R.drawable.batteri_progress7;
        else if (batteryLevel <= 50)
            progressRes = R.drawable.batteri_progress6;
        else if (batteryLevel <= 60)
            progressRes = R.drawable.batteri_progress5;
        else if (batteryLevel <= 70)
            progressRes = R.drawable.batteri_progress4;
        else if (batteryLevel <= 80)
            progressRes = R.drawable.batteri_progress3;
        else if (batteryLevel <= 90)
            progressRes = R.drawable.batteri_progress2;
        else
            progressRes = R.drawable.batteri_progress1;
        designView.setImageViewResource(R.id.progress, progressRes);

        // Responsive height: limit container height by per-size threshold
        int thresholdDp = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidgetR.class.getName());
        if (thresholdDp > 0) {
            designView.setViewLayoutHeight(R.id.widget_container, thresholdDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            designView.setViewLayoutHeight(R.id.widget_container, android.view.ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        // Adjust dynamic widget size when options are available
        if (newOptions != null) {
            Bundle options = newOptions;
            // The minimum width and height are read straight from the bundle. getInt yields 0 for
            // an absent key, which drives every size below to 0 and the text size to its floor of
            // 1.
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Choose effective dimension for scaling: prefer width for narrow heights
            float effectiveDp;
            // Short widgets scale from the width capped by maxW, and others from the smaller side;
            // a positive responsive height then caps the result. With the defaults, 200 by 200 dp
            // gives 200, and a 160 dp responsive height lowers it to 160.
            if (heightDp < thresh) {
                effectiveDp = Math.min(widthDp, maxW);
            } else {
                effectiveDp = Math.min(widthDp, heightDp);
            }
            if (thresholdDp > 0) effectiveDp = Math.min(effectiveDp, thresholdDp);
            float percentageSize = effectiveDp * 0.389f;
            int percentagePx = Math.max(1, (int) percentageSize);

            // The percentage text is 0.09 of the effective size, floored and at least 1, so 160 dp
            // gives 14.
            float percentageSizeP = effectiveDp * 0.09f;
            int percentagePxP = Math.max(1, (int) percentageSizeP);

            designView.setImageViewBitmap(R.id.betterypercentage,
                    TextBitmapCreator.createTextBitmap(context, batteryLevel + "%", percentagePxP, 0x43, 0x11, true));

            float widthPx = effectiveDp;
            // At 160 dp, the thunder icon is a 160 dp square, the percentage gets a 25.6 dp top
            // margin, and both progress layers are 126.4 dp squares.
            designView.setViewLayoutHeight(R.id.thunder_icon, widthPx, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.thunder_icon, widthPx, TypedValue.COMPLEX_UNIT_DIP);
            Log.d("AA RAHI SIZE", String.valueOf(percentagePx));
            designView.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, effectiveDp * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            float iconDp = effectiveDp * 0.79f;
            designView.setViewLayoutHeight(R.id.progress_bg, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.progress_bg, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutHeight(R.id.progress, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.progress, iconDp, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Tapping anywhere on the container opens the configure activity for this id with the
        // reconfigure flag and a battery settings label.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true,
                "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_MUTABLE;
        designView.setOnClickPendingIntent(R.id.widget_container,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PENDING_INTENT_FLAGS));

        // This is pushed with plain update, with no capture token check.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, designView);

    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // This schedules a resize for the new size, then rebuilds immediately with the new options
        // instead of rereading them.
        Context appContext = context.getApplicationContext();
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup runs after the framework has handled the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // super keeps standard widget broadcasts dispatched to the other callbacks. Battery-change
        // intents refresh every id found for this provider's component.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryWidgetR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Each given id is rebuilt with options fetched from the manager; an empty array does nothing.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This ensures the theme checker service is running, then registers the battery receiver
        // once on the application context, because a receiver's own context may not register
        // receivers. API 33 and above require RECEIVER_NOT_EXPORTED to be stated.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetR.class, ThemeCheckerService.class);
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver2(24);
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter);
                }
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // When the last instance is removed, a successful unregister clears the field so a later
        // onUpdate registers again. If the receiver was not registered, the exception is logged
        // and the field is left unchanged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
                Log.e("BatteryWidgetRTAG", "Battery receiver was not registered");
            }
        }
    }

}
