/*
 * Renders a home-screen battery widget with a percentage and a ring-style progress image over a
 * blurred wallpaper background, or a license-prompt layout when the preference flag keyed by the
 * class name is false. Updates come through onUpdate, onAppWidgetOptionsChanged and onReceive, and
 * each ends in updateWidget, which builds a RemoteViews and sends it via
 * WidgetCaptureUpdates.update. A static receiver field holds the single battery-change receiver
 * that onUpdate registers on the application context. onDisabled unregisters it and resets the
 * field. refreshHintWidgets shows a hint view for instances without saved geometry and posts a
 * HintUpdateTask on a new HandlerThread for the rest.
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

public class BatteryWidget extends AppWidgetProvider {

    /**
     * Reads each instance's saved position and size from WidgetConfigureActivity. A null id array
     * from WidgetUtils ends the call.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, BatteryWidget.class);
        if (ids == null) return;

        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            final Context ctx = context.getApplicationContext();

            // A negative x or y, or a zero or negative size, counts as missing geometry. Only
            // battery_hint_text is then shown, and a tap on widget_container opens the configure
            // activity to reconfigure.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(ctx.getPackageName(),
                        R.layout.battery_widget_r);
                views.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                views.setViewVisibility(R.id.progress, android.view.View.GONE);
                views.setViewVisibility(R.id.progress_bg, android.view.View.GONE);
                views.setViewVisibility(R.id.thunder_icon, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                Intent intent = WidgetUtils.createWidgetIntent(
                        widgetId, ctx, WidgetConfigureActivity.class,
                        "appWidgetId");
                WidgetHelper.putExtras(intent, "reconfigure", true,
                        "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(
                        ctx, widgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            } else {
                // The saved float size is truncated to int, so 99.9 becomes 99.
                final int fw = (int) w, fh = (int) h, fx = x, fy = y;
                // A named thread is created and started per widget id, and its looper runs the
                // task. The thread is passed along with the task.
                HandlerThread ht = new HandlerThread(StringFormatter.prefixedNumber("BatteryHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new HintUpdateTask(ctx,
                        fx, fy, fw, fh, widgetId,
                        ht, 13));
            }
        }
    }

    /**
     * Static, so every instance of this provider shares one registration. It is null until
     * onUpdate registers.
     */
    public static WidgetUpdateReceiver2 receiver = null;
    /**
     * Builds the view for one widget id. A null options bundle skips the percentage bitmap and all
     * sizing, leaving only the progress image and tap action set. Those, like the battery level,
     * are applied even on the license-prompt layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int id, Bundle data) {

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag key is this class's simple name. False selects material_you_for_2, whose
        // unlicensedLayout leads to LicenseGate.recoveryIntent.
        boolean hasPurchased = sharedPreference.getBoolean("BatteryWidget", false);
        int deviceHeight = sharedPreference.getInt("widget_min_height_threshold", 145);
        int deviceWidth = sharedPreference.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;

        int batteryLevel = 0;
        if (!hasPurchased) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget_r);

            // The per-id blurred wallpaper is optional. With no bitmap, background_image is left
            // as the layout defines it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, id);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightStrength = cfg.getDarkLightColor();
                // The overlay is drawn on a mutable copy, since a Canvas cannot draw into an
                // immutable bitmap. SRC_ATOP keeps the overlay inside pixels the bitmap already
                // covers.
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
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }


            // Reverses the hint state set by refreshHintWidgets on this same layout: the hint is
            // hidden and the percentage, ring and ring background are shown.
            remoteViews.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            remoteViews.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress, android.view.View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_bg, android.view.View.VISIBLE);

            // The color resolved against thunder_icon is reused as a color filter on the ring, its
            // background and the percentage image.
            int textColor = WidgetHelper.resolveTextColor(context, remoteViews, R.id.thunder_icon, 0);
            remoteViews.setInt(R.id.thunder_icon,"setColorFilter", textColor);
            remoteViews.setInt(R.id.progress_bg,"setColorFilter", textColor);
            remoteViews.setInt(R.id.progress,"setColorFilter", textColor);
            remoteViews.setInt(R.id.betterypercentage,"setColorFilter", textColor);
        }

        // BatteryManager capacity is tried first. A missing service or negative result falls back
        // to the sticky battery intent, as level*100/scale; for example, 3 of 4 gives 75. With no
        // usable data the level is 0.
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

        // The progress image is chosen in ten-point buckets with inclusive upper bounds. For
        // example, 10 gives progress10, 55 gives progress5 and 91 to 100 give progress1.
        int progressId = batteryLevel <= 10 ? R.drawable.batteri_progress10 :
                batteryLevel <= 20 ? R.drawable.batteri_progress9 :
                        batteryLevel <= 30 ? R.drawable.batteri_progress8 :
                                batteryLevel <= 40 ? R.drawable.batteri_progress7 :
                                        batteryLevel <= 50 ? R.drawable.batteri_progress6 :
                                                batteryLevel <= 60 ? R.drawable.batteri_progress5 :
                                                        batteryLevel <= 70 ? R.drawable.batteri_progress4 :
                                                                batteryLevel <= 80 ? R.drawable.batteri_progress3 :
                                                                        batteryLevel <= 90 ? R.drawable.batteri_progress2 : R.drawable.batteri_progress1;
        remoteViews.setImageViewResource(R.id.progress, progressId);

        if (data != null) {
            int minWidth = WidgetSize.width(data);
            int minHeight = WidgetSize.height(data);
            float widgetDimension;
            // Short widgets are sized by width, capped at the width preference, and taller ones by
            // their smaller side. With the defaults 145 and 200, a 300x100 widget gives 200 and a
            // 170x190 widget gives 170.
            if(minHeight < deviceHeight){
                widgetDimension = Math.min(minWidth, deviceWidth);
            } else {
                widgetDimension = Math.min(minWidth, minHeight);
            }

            int p = Math.max(1, (int) (widgetDimension * 0.389f));
            // The percentage text is 9% of the dimension, floored at 1, so 18 at 200 dp.
            int mainTextSize = Math.max(1, (int) (widgetDimension * 0.09f));
            // The percentage is drawn into a bitmap, so the color filter set earlier tints it like
            // the other images.
            Bitmap mainText = TextBitmapCreator.createTextBitmap(context,
                    StringFormatter.numberWithSuffix(batteryLevel, "%"), mainTextSize, 67, 17, true);
            remoteViews.setImageViewBitmap(R.id.betterypercentage, mainText);

            // widget_container, which also takes the tap, is made square at the computed dimension
            // in dp.
            remoteViews.setViewLayoutHeight(R.id.widget_container, widgetDimension,
                    TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widget_container, widgetDimension,
                    TypedValue.COMPLEX_UNIT_DIP);

            // The icon takes the full widget size
            remoteViews.setViewLayoutHeight(R.id.thunder_icon, widgetDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.thunder_icon, widgetDimension, TypedValue.COMPLEX_UNIT_DIP);
            Log.d("AA RAHI SIZE", String.valueOf(p));

            // The percentage sits 16% down from the top, which is 32 dp at 200.
            float marginTop = widgetDimension * 0.16f;
            remoteViews.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP,
                    marginTop, TypedValue.COMPLEX_UNIT_DIP);

            // The ring and its background share one size, 79% of the dimension (158 dp at 200), so
            // the fill image lines up over the background.
            float progressSize = widgetDimension * 0.79F;
            remoteViews.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Tap opens the configure activity
        Intent tapIntent = WidgetUtils.createWidgetIntent(
                id, context,
                WidgetConfigureActivity.class, "appWidgetId");
        // Uses the same extras as the hint-state tap, plus an action_label. FLAG_UPDATE_CURRENT
        // overwrites the extras of a matching existing PendingIntent.
        WidgetHelper.putExtras(tapIntent, "reconfigure", true, "android.intent.action.POWER_USAGE_SUMMARY", "single_tap_action");
        tapIntent.putExtra("action_label", "Battery Settings");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_container, tapPi);

        WidgetCaptureUpdates.update(appWidgetManager, id, remoteViews);
    }

    /**
     * Pulls each id's current options so the sizing step runs. The array must not be null.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds)
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int id, Bundle data) {
        // The resize is scheduled before super and the redraw, and the redraw uses the new bundle
        // passed in.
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
        // Called after the last instance goes away. The field is reset only when unregistering
        // succeeds; IllegalArgumentException signals nothing was registered on this context.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super handles the standard widget actions. A battery change also redraws every instance
        // of this provider.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidgets(context, mgr,
                    mgr.getAppWidgetIds(new ComponentName(context, BatteryWidget.class)));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,
                BatteryWidget.class,
                ThemeCheckerService.class);
        // Registers only while the field is null, at runtime, because manifest receivers do not
        // get ACTION_BATTERY_CHANGED. From Android 13 the export flag is required, and system
        // broadcasts still reach a not-exported receiver.
        if (receiver == null && receiver == null) {
            receiver = new WidgetUpdateReceiver2(12);
            IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(receiver, f);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
