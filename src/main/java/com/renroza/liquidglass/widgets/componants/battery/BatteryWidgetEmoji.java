/*
 * Drives a home-screen battery widget that shows the charge as one of twenty emoji images, a
 * percentage and a status phrase over a blurred wallpaper background that can be dimmed and
 * tinted. The framework callbacks onUpdate, onReceive and onAppWidgetOptionsChanged all lead into
 * updateWidget. updateWidget reads preferences, the battery level and the widget's size options,
 * then pushes one RemoteViews per widget id. onUpdate also registers a single app-wide battery
 * receiver held in a static field, and onDisabled unregisters it. refreshWidgets is a separate
 * entry point that, per widget, either queues a HintUpdateTask on its own thread or shows a hint
 * layout, depending on whether saved geometry exists.
 */
package com.renroza.liquidglass.widgets.componants.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.atomic.AtomicLong;

import unnamed.HintUpdateTask;
import unnamed.CaptureToken;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class  BatteryWidgetEmoji extends AppWidgetProvider {

    /**
     * Bumped once per widget in refreshWidgets, and once per call to onUpdate,
     * onAppWidgetOptionsChanged and onReceive for battery broadcasts. It is public and static so
     * other classes can read it; nothing in this class reads it.
     */
    public static final AtomicLong updateCounter = new AtomicLong();


    /**
     * Re-renders every placed instance of this widget from the geometry saved by the configure
     * activity. A null id array ends the call with no work.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmoji.class);
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            updateCounter.incrementAndGet();
            // A widget counts as having saved geometry only when x and y are both zero or more and
            // width and height are both positive. Any other combination takes the hint-layout
            // branch below.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            if (x >= 0 && y >= 0 && width > 0 && height > 0) {
                // Each widget gets its own freshly started HandlerThread, and the task is posted
                // to a handler on that thread's looper. The thread object itself is passed to the
                // task, along with the sizes truncated to int.
                HandlerThread thread = new HandlerThread("BatteryRHintBlur-" + appWidgetId);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 20));
            } else {
                // Without saved geometry, the four battery views are hidden and only the hint text
                // shows.
                RemoteViews designView = new RemoteViews(appContext.getPackageName(), R.layout.battery_widget_emoji_r);
                designView.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                designView.setViewVisibility(R.id.better_status, android.view.View.GONE);
                designView.setViewVisibility(R.id.emoji2, android.view.View.GONE);
                designView.setViewVisibility(R.id.emoji, android.view.View.GONE);
                designView.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                // Tapping the hint opens the configure activity for this widget id with the
                // reconfigure flag set. NEW_TASK is required when starting an activity from a
                // non-activity context, and CLEAR_TOP drops any activities above an existing
                // instance.
                Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                designView.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PENDING_INTENT_FLAGS));

                // This push uses plain update rather than updateIfCurrent, so the hint view is not
                // gated by a capture token.
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, designView);
            }
        }
    }

    /**
     * Single receiver for battery-change broadcasts, shared by all instances. A non-null value
     * means onUpdate has already registered it on the application context.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * Builds the full view for one widget. A null newOptions skips all sizing. encodedToken is
     * wrapped in CaptureToken(1, ...) for updateIfCurrent, and every caller in this class passes
     * -1.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions, long encodedToken) {
        RemoteViews designView;
        // Both scaling limits come from default shared preferences, falling back to 145 dp for the
        // height threshold and 200 dp for the width cap. They are used only when newOptions is
        // non-null.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int thresh = prefs.getInt("widget_min_height_threshold", 145);
        int maxW = prefs.getInt("widget_max_width_for_scaling", 200);

        // Check license
        boolean isLicensed = prefs.getBoolean(BatteryWidgetEmoji.class.getSimpleName(), false);
        if (!isLicensed) {
            designView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            designView.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            designView = new RemoteViews(context.getPackageName(), R.layout.battery_widget_emoji_r);
            // The blurred wallpaper is loaded per widget id. When none is returned, the background
            // image and its tint are left as the layout defines them.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int dimmingColor = config.getDarkLightColor();
                // A zero dimming color means no dimming. Otherwise the blur is copied into a
                // mutable bitmap and painted with SRC_ATOP, which lays the color only over pixels
                // already drawn, so transparent areas stay transparent.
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
                // A zero tint leaves the image unfiltered; any other value is applied as a color
                // filter on top of the possibly dimmed bitmap.
                if (tintColor != 0) {
                    designView.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // This is the reverse of the hint state from refreshWidgets: the hint text is hidden
            // and the battery views are shown.
            designView.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            designView.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            designView.setViewVisibility(R.id.better_status, android.view.View.VISIBLE);
            designView.setViewVisibility(R.id.emoji2, android.view.View.VISIBLE);

            // The helper sets the emoji's visibility and returns one tint color, which is then
            // applied to all four foreground views so they match.
            int emojiTintColor = unnamed.WidgetHelper.setVisibilityAndGetTintColor(context, designView, R.id.emoji, android.view.View.VISIBLE);
            designView.setInt(R.id.emoji, "setColorFilter", emojiTintColor);
            designView.setInt(R.id.emoji2, "setColorFilter", emojiTintColor);
            designView.setInt(R.id.better_status, "setColorFilter", emojiTintColor);
            designView.setInt(R.id.betterypercentage, "setColorFilter", emojiTintColor);

        }

        // The level starts from BatteryManager's capacity property. If the service is missing or
        // reports a negative value, the level is recomputed from the battery-changed intent's
        // level and scale extras. It stays 0 when those extras are absent or invalid.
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
                    // The division is done in float and then truncated. A level of 45 on a scale
                    // of 50 gives 4500 / 50 = 90, and 2 on a scale of 3 gives 66.67, stored as 66.
                    level = (int) ((rawLevel * 100.0f) / scale);
                }
            }
        }
        Intent batteryStatus = unnamed.WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (batteryStatus != null) {
            batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        String charging_status;
        // Each band includes its upper bound. For example, 20 gives Charging Needed, 21 gives Low
        // Battery, and anything above 80 gives Fully Charged.
        if (level <= 20) {
            charging_status = "Charging Needed";
        } else if (level <= 40) {
            charging_status = "Low Battery";
        } else if (level <= 60) {
            charging_status = "Battery Stable";
        } else if (level <= 80) {
            charging_status = "Standard Level";
        } else {
            charging_status = "Fully Charged";
        }

        // Twenty images in 5-point bands count down as the level rises. Levels 0 to 5 map to
        // batteri_emojir20, 73 falls in the 71 to 75 band and gets batteri_emojir6, and anything
        // above 95 gets batteri_emojir1.
        int emojiResId = R.drawable.batteri_emojir20;
        if (level <= 5)
            emojiResId = R.drawable.batteri_emojir20;
        else if (level <= 10)
            emojiResId = R.drawable.batteri_emojir19;
        else if (level <= 15)
            emojiResId = R.drawable.batteri_emojir18;
        else if (level <= 20)
            emojiResId = R.drawable.batteri_emojir17;
        else if (level <= 25)
            emojiResId = R.drawable.batteri_emojir16;
        else if (level <= 30)
            emojiResId = R.drawable.batteri_emojir15;
        else if (level <= 35)
            emojiResId = R.drawable.batteri_emojir14;
        else if (level <= 40)
            emojiResId = R.drawable.batteri_emojir13;
        else if (level <= 45)
            emojiResId = R.drawable.batteri_emojir12;
        else if (level <= 50)
            emojiResId = R.drawable.batteri_emojir11;
        else if (level <= 55)
            emojiResId = R.drawable.batteri_emojir10;
        else if (level <= 60)
            emojiResId = R.drawable.batteri_emojir9;
        else if (level <= 65)
            emojiResId = R.drawable.batteri_emojir8;
        else if (level <= 70)
            emojiResId = R.drawable.batteri_emojir7;
        else if (level <= 75)
            emojiResId = R.drawable.batteri_emojir6;
        else if (level <= 80)
            emojiResId = R.drawable.batteri_emojir5;
        else if (level <= 85)
            emojiResId = R.drawable.batteri_emojir4;
        else if (level <= 90)
            emojiResId = R.drawable.batteri_emojir3;
        else if (level <= 95)
            emojiResId = R.drawable.batteri_emojir2;
        else
            emojiResId = R.drawable.batteri_emojir1;

        designView.setImageViewResource(R.id.emoji, emojiResId);
        // Adjust dynamic widget size when options are available
        if (newOptions != null) {
            // The widget size in dp comes from the options bundle. Without options, no text
            // bitmaps are drawn and the emoji and tap-target sizes keep their layout values.
            int widthDp = WidgetSize.width(newOptions);
            int heightDp = WidgetSize.height(newOptions);

            // Choose effective dimension for scaling: prefer width for narrow heights
            float effectiveDp;
            // Short widgets scale from the width capped by maxW, and others from the smaller side.
            // With the defaults, 300 by 120 dp gives 120 < 145, so min(300, 200) = 200; 180 by 160
            // dp gives min(180, 160) = 160.
            if (heightDp < thresh) {
                effectiveDp = Math.min(widthDp, maxW);
            } else {
                effectiveDp = Math.min(widthDp, heightDp);
            }
            float percentageSize = effectiveDp * 0.389f;
            int percentagePx = Math.max(1, (int) percentageSize);
            // The percentage text is drawn at 0.165 of the effective size, floored and at least 1,
            // so 200 dp gives 33. The status phrase uses 0.069 without rounding, which is 13.8 for
            // 200 dp.
            float statusSize = effectiveDp * 0.165f;
            int statusPx = Math.max(1, (int) statusSize);
            designView.setImageViewBitmap(R.id.betterypercentage,
                    TextBitmapCreator.createTextBitmap(context, level + "%", statusPx, 0x40, 0x11, false));
            designView.setImageViewBitmap(R.id.better_status, TextBitmapCreator.createTextBitmap(context, charging_status,
                    effectiveDp * 0.069f, 0x40, 0x12, false));
            float widthPx = effectiveDp;
            // The tap target is a square of the effective size in dp, and the margins and icons
            // derive from it. At 200 dp, the percentage gets a 3 dp top margin, the status gets a
            // 13 dp bottom margin, and both emoji views become 146 dp squares.
            designView.setViewLayoutHeight(R.id.battery_t, widthPx, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.battery_t, widthPx, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP,
                    effectiveDp * 0.015f, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM,
                    effectiveDp * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            float iconDp = effectiveDp * 0.73f;
            designView.setViewLayoutHeight(R.id.emoji2, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.emoji2, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutHeight(R.id.emoji, iconDp, TypedValue.COMPLEX_UNIT_DIP);
            designView.setViewLayoutWidth(R.id.emoji, iconDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // This is the same tap target as in the hint state, plus an action label extra.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true,
                "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_MUTABLE;
        designView.setOnClickPendingIntent(R.id.battery_t,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PENDING_INTENT_FLAGS));

        // Unlike the plain update in refreshWidgets, this push goes through updateIfCurrent.
        WidgetCaptureUpdates.updateIfCurrent(appWidgetManager, appWidgetId, designView, new CaptureToken(1, encodedToken));

    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The counter is bumped and a resize is scheduled before the super call. The view is then
        // rebuilt at once with the new options instead of rereading them from the manager.
        updateCounter.incrementAndGet();
        Context appContext = context.getApplicationContext();
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions, -1);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup runs after the framework has handled the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so that standard widget broadcasts still reach onUpdate and the other
        // callbacks. Battery-change intents also refresh every placed instance with its current
        // options.
        super.onReceive(context, intent);
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            updateCounter.incrementAndGet();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmoji.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options, -1);

            }
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateCounter.incrementAndGet();
        // This starts the theme checker service if needed, then registers the battery receiver
        // once. Registration goes through the application context because a manifest receiver's
        // context may not register receivers, and API 33 and above require RECEIVER_NOT_EXPORTED
        // to be stated.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetEmoji.class, ThemeCheckerService.class);
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver2(21);
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter);
                }
            }
        }

        // Each id is rebuilt with its current options from the manager, so sizing applies on the
        // first pass too.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options, -1);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last instance is removed. On success, the static field is cleared so
        // a later onUpdate registers again. If the receiver was not registered, the exception is
        // logged and the field keeps its value.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
                Log.e("BatteryWidgetEmojiTAG", "Battery receiver was not registered");
            }
        }
    }

}
