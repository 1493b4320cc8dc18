/*
 * Builds an Android home-screen widget that shows battery percentage, a status phrase and a
 * charging icon over a blurred wallpaper image. The update method fills RemoteViews in a fixed
 * order: it picks the layout from a stored flag, applies background and tint colors, reads the
 * battery level and plug state, sizes everything from the widget's height, and then sets a tap
 * action. onUpdate registers one shared battery receiver on the application context when none is
 * held and refreshes each instance. onReceive refreshes all instances on battery-changed
 * broadcasts, and onDisabled unregisters the receiver. refreshAllWidgets either shows a hint
 * layout when no saved position and size exist, or hands the work to a background task.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.BatteryManager;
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

import unnamed.WidgetHelper;
import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryInfoBar2R extends AppWidgetProvider {

    /**
     * Shared by every instance in the process: onUpdate creates and registers it only while it is
     * null, and onDisabled sets it back to null after a successful unregister.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    static {
        Color.parseColor("#05cc68");
    }

    /**
     * newOptions may be null; the layout, colors, charging icon and tap action are still set, but
     * every size, text bitmap and the icon circle are skipped.
     */
    public static void update(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The boolean stored under this class's simple name picks the layout, and an absent key
        // counts as false. False shows material_you_for_2, whose unlicensedLayout taps go to
        // LicenseGate.recoveryIntent. In that case the color and visibility steps below are
        // skipped, while the battery, sizing and click steps still run.
        boolean val = sharedPreferences.getBoolean(BatteryInfoBar2R.class.getSimpleName(), false);

        RemoteViews views1;
        if (!val) {
            views1 = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views1.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views1 = new RemoteViews(context.getPackageName(), R.layout.battery_info_bar2_r);

            // When no blur bitmap is stored for this widget, background_image keeps whatever the
            // layout gives it, and neither the overlay nor the tint is applied.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig bCfg = BlurConfig.load(context);
                int ovColor = bCfg.getDarkLightColor();
                if (ovColor != Color.TRANSPARENT) {
                    // A Canvas can only draw into a mutable bitmap, so the overlay is painted onto
                    // a mutable copy rather than the loaded bitmap.
                    Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.colorPaint(ovColor);
                    // SRC_ATOP paints the overlay color only where the blur already has pixels, so
                    // transparent areas stay transparent and the bitmap's alpha is kept.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = mutable;
                }
                views1.setImageViewBitmap(R.id.background_image, blurBitmap);
                int bgTint = bCfg.getTintColor();
                if (bgTint != Color.TRANSPARENT) {
                    views1.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            // Shows the battery views and hides battery_hint_text, undoing the hint state that
            // refreshAllWidgets sets when no position is saved.
            views1.setViewVisibility(R.id.charging, View.VISIBLE);
            views1.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views1.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
            views1.setViewVisibility(R.id.better_status, View.VISIBLE);
            views1.setViewVisibility(R.id.battery_hint_text, View.GONE);

            BlurConfig cf = BlurConfig.load(context);
            int txCol = cf.getIconTintColor();
            views1.setInt(R.id.icon_bg, "setColorFilter", txCol);
            int txAl = cf.iconTintAlpha;
            int selCol = txCol;
            // When the icon tint is not transparent and iconTintAlpha is above 60, the charging
            // icon gets a darker shade. Alpha is kept, and red and green are scaled by 0.4 and
            // rounded, so a red of 200 becomes 80. Blue is passed with 0.4 to argbScaledBlue.
            // Otherwise the charging icon uses the same color as the text.
            if (txCol != Color.TRANSPARENT && txAl > 60) {
                int aBit = (int) (Color.alpha(txCol) * 1f);
                int rBit = Math.round(Color.red(txCol) * 0.4f);
                int gBit = Math.round(Color.green(txCol) * 0.4f);
                selCol = WidgetUtils.argbScaledBlue(Color.blue(txCol), 0.4f, aBit, rBit, gBit);
            }
            views1.setInt(R.id.charging, "setColorFilter", selCol);
            views1.setInt(R.id.betterypercentage, "setColorFilter", txCol);
            views1.setInt(R.id.better_status, "setColorFilter", txCol);
            views1.setInt(R.id.better_text, "setColorFilter", txCol);
        }

        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        String batteryLevel = "0";

        String status = "Battery Stable";
        int batteryPct = 0;

        // A negative capacity is treated as unavailable. The fallback reads level and scale from
        // the sticky battery broadcast and truncates level*100/scale; for example, level 37 with
        // scale 50 gives 74. If both sources fail, the percentage stays 0.
        if (batteryManager != null) {
            batteryPct = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryManager == null || batteryPct < 0) {
            batteryPct = 0;
            Intent batteryStatuss = WidgetHelper.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryStatuss != null) {
                int level = batteryStatuss.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatuss.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    batteryPct = (int) (level * 100.0f / scale);
                }
            }
        }
        batteryLevel = batteryPct + "";

        // Bands: up to 20 gives "Charging Needed", 21–40 "Low Battery", 41–60 "Battery Stable",
        // 61–80 "Standard Level", and anything above 80 "Fully Charged". The lower-bound checks
        // already hold because the earlier branches failed. A level of 0, as when no reading was
        // possible, shows "Charging Needed".
        if (batteryPct <= 20) {
            status = "Charging Needed";
        } else if (batteryPct > 20 && batteryPct <= 40) {
            status = "Low Battery";
        } else if (batteryPct > 40 && batteryPct <= 60) {
            status = "Battery Stable";
        } else if (batteryPct > 60 && batteryPct <= 80) {
            status = "Standard Level";
        } else {
            status = "Fully Charged";
        }

        // The sticky broadcast is fetched again, this time for plug state. Any nonzero
        // EXTRA_PLUGGED value, including the -1 default when the extra is absent, selects the "on"
        // icon. A null broadcast selects "off".
        Intent batteryStatus = WidgetHelper.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);

        if (batteryStatus != null) {
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            if (plugged != 0) {
                views1.setImageViewResource(R.id.charging, R.drawable.charging_mode_on2);
            } else {
                views1.setImageViewResource(R.id.charging, R.drawable.charging_mode_off2);
            }

        } else {
            views1.setImageViewResource(R.id.charging, R.drawable.charging_mode_off2);
        }

        // All sizes come from one height in dp: the host's max height (Integer.MAX_VALUE if
        // absent), capped at pref_oval_max_height (default 72). With 72, the percentage text is
        // 25.2, the status text 12.24, the label 16.56, the icon circle 51.12 square and the icon
        // start margin 11.16.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int adjustedMinDim = sharedPreferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(adjustedMinDim));

            if (maxHeight > adjustedMinDim) {
                maxHeight = adjustedMinDim;
            }

            Log.d("IUJbhiasbfg", minWidth + " " + minHeight + " " + "min: " + maxHeight);

            // The charging view is made square, with both sides equal to the full widget height.
            views1.setViewLayoutHeight(R.id.main, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            views1.setViewLayoutHeight(R.id.charging, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutWidth(R.id.charging, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            float ts = maxHeight * 0.35f;
            views1.setImageViewBitmap(R.id.betterypercentage, TextBitmapCreator.createTextBitmap(context, batteryLevel + "%", (ts), 64, 17, false));
            views1.setImageViewBitmap(R.id.better_status, TextBitmapCreator.createTextBitmap(context, status, (maxHeight * 0.17f), 67, 18, false));
            views1.setImageViewBitmap(R.id.better_text, TextBitmapCreator.createTextBitmap(context, "Battery", (maxHeight * 0.23f), 64, 17, false));

            views1.setViewLayoutHeight(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutWidth(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            float iconStart = maxHeight * 0.155f;

            views1.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, iconStart, TypedValue.COMPLEX_UNIT_DIP);


            // Status and label both start at 0.86 of the height, just past the icon circle's right
            // edge at 0.155+0.71 = 0.865 of the height. Status sits 0.33 of the height from the
            // top and the label 0.24 from the bottom, so with 72 they are 23.76 and 17.28.
            views1.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_START, maxHeight * 0.86f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_TOP, maxHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutMargin(R.id.better_text, RemoteViews.MARGIN_START, maxHeight * 0.86f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutMargin(R.id.better_text, RemoteViews.MARGIN_BOTTOM, maxHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_END, maxHeight * 0.28f, TypedValue.COMPLEX_UNIT_DIP);
            views1.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, maxHeight * 0.02f, TypedValue.COMPLEX_UNIT_DIP);


            // The pixel size comes from WidgetHelper.scaleToPixels with factor 0.6 and the display
            // density. A size of zero or less draws nothing, and icon_bg then keeps its previous
            // image.
            int diameter = WidgetHelper.scaleToPixels(maxHeight, 0.6f, context.getResources().getDisplayMetrics().density);

            Bitmap bitmap = null;

            if (diameter > 0) {

                bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);


                float side = (float) diameter;
                RectF righr = new RectF(0f, 0f, side, side);


                // fully rounded: the radius is half the side
                float halfSide = side / 2f;
                float safeRadius = Math.min(halfSide, halfSide);
                if (safeRadius < 0f) safeRadius = 0f;


                Paint paints = WidgetHelper.createPaint(1, Color.WHITE);
                canvas.drawRoundRect(righr, safeRadius, safeRadius, paints);
            }

            if (bitmap != null) {
                views1.setImageViewBitmap(R.id.icon_bg, bitmap);
            }
        }


        // A tap opens WidgetConfigureActivity for this widget id. The intent carries a reconfigure
        // flag, ACTION_POWER_USAGE_SUMMARY as the single-tap action and a "Battery Settings"
        // label. The PendingIntent is built per widget id through WidgetTapIntents.
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

        WidgetHelper.putFlagAndAction(intent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");

        intent.putExtra("action_label", "Battery Settings");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        views1.setOnClickPendingIntent(R.id.main, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));


        // The finished views are pushed through WidgetCaptureUpdates rather than by calling the
        // manager directly.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views1);

    }

    /**
     * Each id's current options are fetched so that sizing follows the host's reported size. An
     * empty array does nothing.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgets) {
        // there may be multiple widgets active, so update all of them
        for (int appWidgetId : widgets) {
            Bundle opt = appWidgetManager.getAppWidgetOptions(appWidgetId);
            update(context, appWidgetManager, appWidgetId, opt);
        }
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw. The redraw then uses the newly delivered
        // options rather than the stored ones.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        update(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the base callback, WidgetCleanup is given the deleted ids to clear per-widget
        // data.
        WidgetCleanup.onDeleted(context, appWidgetIds);

    }


    @Override
    public final void onReceive(final Context context, Intent intent) {
        // The base call dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. The battery check below then redraws every placed instance of this
        // provider.
        super.onReceive(context, intent);

        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, BatteryInfoBar2R.class);

            updateAppWidgets(context, mgr, mgr.getAppWidgetIds(cn));


        }

    }


    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is logged here. The field is cleared only after a successful unregister.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetTAG", "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService through ServiceHelper, which is given this provider class.
        ServiceHelper.startServiceIfNotStarted(context, BatteryInfoBar2R.class, ThemeCheckerService.class);

        // Registering on the application context keeps the receiver alive beyond this short
        // provider callback. From Android 13 (TIRAMISU), runtime receivers must state whether they
        // are exported, hence RECEIVER_NOT_EXPORTED.
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver2(0);
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }

        }
        updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }


    /**
     * For each id, the x, y, width and height saved by WidgetConfigureActivity are read. A
     * negative position or a non-positive size means nothing usable is saved, and the widget then
     * shows only the hint text, with a tap that opens configuration.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryInfoBar2R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views5 = new RemoteViews(ctx.getPackageName(), R.layout.battery_info_bar2_r);
                    views5.setViewVisibility(R.id.charging, View.GONE);
                    views5.setViewVisibility(R.id.icon_bg, View.GONE);
                    views5.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views5.setViewVisibility(R.id.better_status, View.GONE);
                    views5.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    WidgetHelper.putFlagAndAction(activityIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int flags5 = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    views5.setOnClickPendingIntent(R.id.main, WidgetTapIntents.getActivity(ctx, appWidgetId, activityIntent, flags5));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), appWidgetId, views5);
                } else {
                    // Each widget gets its own named HandlerThread. HintUpdateTask is posted to it
                    // with the saved position and with the size truncated to int, so a width of
                    // 120.7 becomes 120. The thread itself is also passed to the task.
                    final HandlerThread thread5 = new HandlerThread(StringFormatter.concat("BatteryInfoBar2RHintBlur-", appWidgetId));
                    thread5.start();
                    new Handler(thread5.getLooper()).post(new HintUpdateTask(ctx, x, y, (int) w, (int) h, appWidgetId, thread5, 4));
                }
            }
        }
    }


}
