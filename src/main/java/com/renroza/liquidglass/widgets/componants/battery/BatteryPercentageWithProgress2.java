/*
 * Renders a home-screen battery widget with a percentage, a status phrase and a level-dependent
 * emoji over a blurred wallpaper background, or a license-prompt layout when the preference flag
 * keyed by the class name is false. onUpdate, onAppWidgetOptionsChanged and onReceive all end in
 * updateWidget, which builds a RemoteViews and pushes it through WidgetCaptureUpdates.update.
 * onUpdate registers one battery-change receiver on the application context and stores it in the
 * static receiver field. onDisabled unregisters it and clears the field, so a later onUpdate
 * registers again. refreshHintWidgets is a separate path: instances with no saved position and
 * size get a hint view, and the others get a HintUpdateTask posted on a new HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryPercentageWithProgress2 extends AppWidgetProvider {

    /**
     * Walks every placed instance of this provider and reads the position and size saved by
     * WidgetConfigureActivity for each id. It returns at once if WidgetUtils gives back no id
     * array.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, BatteryPercentageWithProgress2.class);
        if (ids == null) return;

        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            final Context ctx = context.getApplicationContext();

            // A negative coordinate or a non-positive size means no usable saved geometry. For
            // example, x = -1 with w = 120 still lands here. The widget then shows only
            // battery_hint_text, and tapping battery_t opens the configure activity with
            // reconfigure set.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(ctx.getPackageName(),
                        R.layout.battery_percentage_with_progress2_r);
                views.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                views.setViewVisibility(R.id.better_status, android.view.View.GONE);
                views.setViewVisibility(R.id.emoji2, android.view.View.GONE);
                views.setViewVisibility(R.id.emoji, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                Intent intent = WidgetUtils.createWidgetIntent(
                        widgetId, ctx, WidgetConfigureActivity.class,
                        "appWidgetId");
                WidgetHelper.putExtras(intent, "reconfigure", true,
                        "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(
                        ctx, widgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            } else {
                // The casts truncate the saved float size, so a width of 150.7 is passed on as
                // 150.
                final int fw = (int) w, fh = (int) h, fx = x, fy = y;
                // Each widget id gets its own HandlerThread, named with the id. It must be started
                // before getLooper is called, and the thread itself is handed to the task.
                HandlerThread ht = new HandlerThread(StringFormatter.prefixedNumber("BatteryRHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new HintUpdateTask(ctx,
                        fx, fy, fw, fh, widgetId,
                        ht, 8));
            }
        }
    }

    /**
     * Shared by every instance of this provider and set only in onUpdate. Null means this class
     * has no receiver registered.
     */
    public static WidgetUpdateReceiver2 receiver = null;
    /**
     * Builds the full view for one widget id. data is the options bundle: when it is null, the
     * percentage and status bitmaps and all sizes and margins are skipped. The emoji image and tap
     * action are still set. The battery level, emoji resource and tap intent below are applied to
     * whichever layout was chosen, licensed or not.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int id, Bundle data) {

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag lives under the class's simple name in default preferences. When it is
        // false, material_you_for_2 is shown, and its unlicensedLayout taps into
        // LicenseGate.recoveryIntent.
        boolean hasPurchased = sharedPreference.getBoolean("BatteryPercentageWithProgress2", false);
        // The defaults are 145 and 200. They only matter in the sizing step near the end.
        int deviceHeight = sharedPreference.getInt("widget_min_height_threshold", 145);
        int deviceWidth = sharedPreference.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;

        int batteryLevel = 0;
        if (!hasPurchased) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_percentage_with_progress2_r);

            if (sharedPreference.getBoolean("improve_visibility", false)){
                remoteViews.setViewVisibility(R.id.background_image_improve, android.view.View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.background_image_improve, android.view.View.GONE);
            }

            // The blurred wallpaper is loaded per widget id. When it is null, background_image
            // keeps whatever the layout gives it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, id);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightStrength = cfg.getDarkLightColor();
                // A nonzero dark/light color is painted over a mutable copy, because a Canvas
                // needs a mutable bitmap. SRC_ATOP draws only where the bitmap already has pixels,
                // so transparent corners stay transparent.
                if (darkLightStrength != 0) {
                    Bitmap modifiable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(modifiable);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightStrength);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = modifiable;
                }
                remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    // The tint is set as a view color filter, not baked into the bitmap, and is
                    // skipped when it is zero.
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Hides the hint and shows the content views, undoing the visibility that
            // refreshHintWidgets sets on the same layout.
            remoteViews.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            remoteViews.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.better_status, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.emoji2, android.view.View.VISIBLE);

            // One resolved color is applied as a color filter to both emoji views and both text
            // images, so they all match.
            int battTextColor = WidgetHelper.resolveTextColor(context, remoteViews, R.id.emoji, 0);
            remoteViews.setInt(R.id.emoji,"setColorFilter", battTextColor);
            remoteViews.setInt(R.id.emoji2,"setColorFilter", battTextColor);
            remoteViews.setInt(R.id.better_status,"setColorFilter", battTextColor);
            remoteViews.setInt(R.id.betterypercentage,"setColorFilter", battTextColor);
        }


        // Capacity comes from BatteryManager first. When the service is missing or the property
        // gives a negative value, the level is rebuilt from the sticky ACTION_BATTERY_CHANGED as
        // level*100/scale. For example, level 57 and scale 200 gives 28. If neither source yields
        // a value, the level stays 0.
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryLevel < 0) {
            batteryLevel = 0;
            Intent batteryIntent = WidgetHelper.getStickyIntent(
                    Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) batteryLevel = (int) ((level * 100.0f) / scale);
            }
        }

        Intent batteryIntent = WidgetHelper.getStickyIntent(
                Intent.ACTION_BATTERY_CHANGED, context, null);
        if (batteryIntent != null) batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        String status;
        // The upper bounds are inclusive: 20 gives Charging Needed, 21 gives Low Battery, 80 gives
        // Standard Level and 81 gives Fully Charged.
        if (batteryLevel <= 20) status = "Charging Needed";
        else if (batteryLevel <= 40) status = "Low Battery";
        else if (batteryLevel <= 60) status = "Battery Stable";
        else if (batteryLevel <= 80) status = "Standard Level";
        else status = "Fully Charged";

        // The emoji is picked in ten-point buckets with inclusive upper bounds. For example, 0
        // gives emojir30, 45 gives emojir26 and anything above 90 gives emojir21.
        int emojiId = batteryLevel <= 10 ? R.drawable.batteri_emojir30 :
                batteryLevel <= 20 ? R.drawable.batteri_emojir29 :
                        batteryLevel <= 30 ? R.drawable.batteri_emojir28 :
                                batteryLevel <= 40 ? R.drawable.batteri_emojir27 :
                                        batteryLevel <= 50 ? R.drawable.batteri_emojir26 :
                                                batteryLevel <= 60 ? R.drawable.batteri_emojir25 :
                                                        batteryLevel <= 70 ? R.drawable.batteri_emojir24 :
                                                                batteryLevel <= 80 ? R.drawable.batteri_emojir23 :
                                                                        batteryLevel <= 90 ? R.drawable.batteri_emojir22 : R.drawable.batteri_emojir21;
        remoteViews.setImageViewResource(R.id.emoji, emojiId);

        if (data != null) {
            int minWidth = WidgetSize.width(data);
            int minHeight = WidgetSize.height(data);
            float widgetDimension;
            // A widget reported shorter than the height threshold is sized by its width, capped at
            // the width preference. Otherwise the smaller side wins. With the defaults, 250x120
            // gives 200 and 180x160 gives 160.
            if(minHeight < deviceHeight){
                widgetDimension = Math.min(minWidth, deviceWidth);
            } else {
                widgetDimension = Math.min(minWidth, minHeight);
            }

            Math.max(1, (int) (widgetDimension * 0.389f));
            // The percentage text is 16.5% of the dimension, floored at 1, and the status text is
            // 6.9%. At 200 dp these come to 33 and 13.8.
            int mainTextSize = Math.max(1, (int) (widgetDimension * 0.165f));
            float statusTextSize = widgetDimension * 0.069f;

            // Both texts are drawn into bitmaps and set as images, which is why the color filter
            // set earlier recolors them. The percentage reads like "73%".
            Bitmap mainText = TextBitmapCreator.createTextBitmap(context,
                    StringFormatter.numberWithSuffix(batteryLevel, "%"), mainTextSize, 64, 17, false);
            remoteViews.setImageViewBitmap(R.id.betterypercentage, mainText);

            Bitmap label = TextBitmapCreator.createTextBitmap(context, status, statusTextSize, 64, 18, false);
            remoteViews.setImageViewBitmap(R.id.better_status, label);

            // The battery_t container and the emoji2 backdrop are made square at the computed
            // dimension in dp.
            remoteViews.setViewLayoutHeight(R.id.battery_t, widgetDimension,
                    TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.battery_t, widgetDimension,
                    TypedValue.COMPLEX_UNIT_DIP);

            // The margins scale with the widget. At 200 dp the percentage sits 3 dp from the top
            // and the status 13 dp from the bottom.
            float marginTop = widgetDimension * 0.015f;
            float statusBottom = widgetDimension * 0.065f;
            remoteViews.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP,
                    marginTop, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM,
                    statusBottom, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.emoji2, widgetDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.emoji2, widgetDimension, TypedValue.COMPLEX_UNIT_DIP);
            // emoji
            float emojiSize = widgetDimension * 0.53F;
            // The emoji is 53% of the dimension, so 106 dp at 200.
            remoteViews.setViewLayoutHeight(R.id.emoji, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.emoji, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Tap opens the configure activity
        Intent tapIntent = WidgetUtils.createWidgetIntent(
                id, context,
                WidgetConfigureActivity.class, "appWidgetId");
        // Carries the same extras as the hint-state tap, plus an action_label. FLAG_UPDATE_CURRENT
        // replaces the extras of any matching PendingIntent already in place.
        WidgetHelper.putExtras(tapIntent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        tapIntent.putExtra("action_label", "Battery Settings");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.battery_t, tapPi);

        WidgetCaptureUpdates.update(appWidgetManager, id, remoteViews);
    }

    /**
     * Reads each id's current options so that updateWidget runs its sizing step. Callers must pass
     * a non-null array.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds)
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int id, Bundle data) {
        // The resize is scheduled before the redraw, which uses the new options bundle directly.
        WidgetConfigureActivity.scheduleResize(id, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, id, data);
        updateWidget(context, appWidgetManager, id, data);
    }

    @Override
    public final void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed. The field is cleared only after a successful
        // unregister; IllegalArgumentException means the receiver was not registered on this
        // context.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryPercentageWithProgress2TAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super still dispatches the standard widget broadcasts. Battery changes additionally
        // redraw every instance of this provider.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidgets(context, mgr,
                    mgr.getAppWidgetIds(new ComponentName(context, BatteryPercentageWithProgress2.class)));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,
                BatteryPercentageWithProgress2.class,
                ThemeCheckerService.class);
        // The receiver is registered at most once while the field is null. It is registered at
        // runtime because ACTION_BATTERY_CHANGED is not delivered to manifest receivers. Android
        // 13+ needs an explicit export flag, and the system broadcast still reaches a not-exported
        // receiver.
        if (receiver == null && receiver == null) {
            receiver = new WidgetUpdateReceiver2(5);
            IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(receiver, f);
        }
        // Runs after the receiver setup, so a battery change arriving later refreshes the same
        // widgets.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
