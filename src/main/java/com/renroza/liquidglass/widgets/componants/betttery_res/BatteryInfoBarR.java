/*
 * Renders a home-screen battery widget: each update reads the charge level and plugged state,
 * builds a RemoteViews with a blurred-wallpaper background, tinted icons, text bitmaps and a
 * hand-drawn pill progress bar, and pushes it through WidgetCaptureUpdates. onUpdate registers one
 * process-wide ACTION_BATTERY_CHANGED receiver, held in the static batteryReceiver, and onDisabled
 * unregisters it. onReceive, onUpdate and onAppWidgetOptionsChanged all route into
 * updateAppWidgets or updateAppWidget. updateHintViews is a separate entry point that either
 * starts a background hint task for widgets with saved bounds or shows a setup hint.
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
import android.provider.Settings;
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

import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryInfoBarR extends AppWidgetProvider {
    /**
     * Shared by every instance and kept for the whole process, so onUpdate registers the battery
     * receiver once and onDisabled can find it to unregister; null means no registration has been
     * made yet.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;
    private static final int TEXT_COLOR = Color.parseColor("#05cc68");

    // Starts a hint task for each widget with saved bounds, otherwise shows the setup hint
    public static void updateHintViews(Context context) {
        // The null check below guards against the helper returning no array; an empty array simply
        // skips the loop.
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, BatteryInfoBarR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Bounds count as saved only when both coordinates are zero or more and both sizes
                // are strictly positive; otherwise the widget gets the static setup hint instead
                // of a blur task.
                if (x >= 0 && y >= 0 && !(width <= 0f) && !(height <= 0f)) {
                    // Each widget gets its own named HandlerThread so the hint work runs off the
                    // caller's thread; the thread object is passed into the task along with the
                    // bounds.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 5));
                } else {
                    // Hint mode hides every battery element and shows only the hint text, so the
                    // user sees a prompt rather than empty or stale battery readings.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.battery_info_bar_r);
                    views.setViewVisibility(R.id.charging, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_status, View.GONE);
                    views.setViewVisibility(R.id.progressBar, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // Tapping the hint opens the configure activity in reconfigure mode, with the
                    // power-usage settings action passed as the single-tap action.
                    WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY,
                                                             "single_tap_action");
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.main,
                            WidgetTapIntents.getActivity(appContext, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme-checking service is running before any views are built.
        ServiceHelper.startServiceIfNotStarted(context, BatteryInfoBarR.class,ThemeCheckerService.class);

        WidgetUpdateReceiver2 rx = batteryReceiver;
        // Registers only while the shared field is null, so repeated onUpdate calls do not stack
        // up duplicate battery receivers.
        if (rx == null) {
            WidgetUpdateReceiver2 BR = BatteryInfoBarR.batteryReceiver= new WidgetUpdateReceiver2(1);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later the flags argument is required; 4 is the value of
                // Context.RECEIVER_NOT_EXPORTED. The application context is used so the
                // registration is not tied to this short-lived provider's context.
                context.getApplicationContext().registerReceiver(BR, filter,4);
            } else {
                context.getApplicationContext().registerReceiver(BR, filter);
            }
        }

        updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = null;
        // A false or missing value for this key selects the unlicensed layout, whose tap goes to
        // license recovery.
        boolean licenseActive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BatteryInfoBarR", false);

        if (!licenseActive) {
            // Show unlicensed display
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tap opens license recovery
            PendingIntent licenseIntent = LicenseGate.recoveryIntent(context);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, licenseIntent);
        }else {
        views = new RemoteViews(context.getPackageName(), R.layout.battery_info_bar_r);



        // A null result means no blurred wallpaper is stored for this widget, and the background
        // image is left as the layout defines it.
        Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredWallpaper != null) {
            BlurConfig config = BlurConfig.load(context);

            int darkLightColor = config.getDarkLightColor();

            // A colour of 0 means no overlay is set. Otherwise the colour is painted over a
            // mutable copy, because a Canvas can only draw into a mutable bitmap; SRC_ATOP colours
            // only pixels that already exist, so transparent areas stay transparent.
            if (darkLightColor != 0) {
                // Make a mutable copy of the bitmap.
                Bitmap mutableBitmap = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
                views.setImageViewBitmap(R.id.background_image, mutableBitmap);
            } else {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }

            // Apply tint if set

            int tintColor = config.getTintColor();
            // The tint is applied as a colour filter on the ImageView, on top of any overlay
            // already baked into the bitmap.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Show all components
        views.setViewVisibility(R.id.charging, View.VISIBLE);
        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.betterypercentage, View.VISIBLE);
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.better_status, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // The config is loaded again here because the earlier load only happens when a blurred
        // wallpaper exists.
        BlurConfig currentConfig = BlurConfig.load(context);

        // Apply icon tint
        int iconTintColor = currentConfig.getIconTintColor();
        views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        int alpha = currentConfig.iconTintAlpha;

        int userColor = iconTintColor;
        int appliedColor = iconTintColor;

        // A strong tint would hide the charging glyph against its same-coloured background, so
        // when the tint is non-zero and its alpha is above 60 the RGB channels are scaled to 40%
        // before composing. For example, red 200 becomes round(200 × 0.4) = 80.
        if (userColor != 0 && alpha > 60) {

            int userA = Color.alpha(userColor);
            int userR = Color.red(userColor);
            int userG = Color.green(userColor);
            int userB = Color.blue(userColor);

            // Darken the tint to 40%
            float keep = 0.40f;

            int mixedA = userA;
            int mixedR = Math.round(userR * keep);
            int mixedG = Math.round(userG * keep);

            appliedColor = WidgetUtils.composeColor(userB, keep, mixedA, mixedR, mixedG);
        }

        // Set charging icon color
        views.setInt(R.id.charging, "setColorFilter", appliedColor);

        // Set percentage color
        views.setInt(R.id.betterypercentage, "setColorFilter", iconTintColor);

        // Set status color
        views.setInt(R.id.better_status, "setColorFilter", iconTintColor);

        // Set progressBar color
        views.setInt(R.id.progressBar, "setColorFilter", iconTintColor);

    }

    // Get battery percentage
    int batteryPct = 0;

    // Reads the current capacity from BatteryManager first and only falls back to the
    // battery-changed intent when the service is missing or reports a negative value.
    BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

    if (bm != null) {
        batteryPct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    }
    if (bm == null || batteryPct < 0) {
        batteryPct = 0;
        // Fallback path: the percentage is level scaled to 100. For example, level 45 with scale
        // 50 gives 45 × 100 / 50 = 90. Missing extras or a zero scale leave it at 0.
        Intent intent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED,context,null);
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                batteryPct = (int) ((level * 100f) / scale);

            }
        }

    }

        // Thresholds are inclusive upper bounds: 0–20 Charging Needed, 21–40 Low Battery, 41–60
        // Battery Stable, 61–80 Standard Level, and 81 or more falls through to Fully Charged.
        String batteryPoss = "Fully Charged";
            if (batteryPct <= 20) batteryPoss = "Charging Needed";
            else if (batteryPct <= 40)  batteryPoss = "Low Battery";
            else if (batteryPct <= 60)  batteryPoss = "Battery Stable";
            else if (batteryPct <= 80)  batteryPoss = "Standard Level";

        // Check if charging via ACTION_BATTERY_CHANGED
        Intent b = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED,context,null);
        // EXTRA_PLUGGED is 0 when no power source is connected; any other value, including the -1
        // default, selects the charging icon.
        boolean isCharging = b != null && b.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0; // 0 = not charging

        if (isCharging) {
            views.setImageViewResource(R.id.charging, R.drawable.charging_mode_on2);
        } else {
            views.setImageViewResource(R.id.charging, R.drawable.charging_mode_off2);
        }
        // Update size if options are provided



        if(newOptions != null) {
            int sizeOriginal = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int min = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The height is clamped to a user preference that defaults to 72 dp. A widget
            // reporting a maximum height of 100 is therefore laid out at 72, and at MAX_VALUE when
            // the option is absent and no preference is stored.
            int size = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Read preference value for max height
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int maxHeightPref = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightPref));
            // Cap the height to preference value
            if (size > maxHeightPref) {
                size = maxHeightPref;
            }

            Log.d("IUJbhiasbfg", sizeOriginal+" " + min + " " + "min: " + size);



            float maxheight=(float) size;

            // Every dimension below is a fraction of this single height, so the layout scales as
            // one unit. With 72 dp the icon background is 72 × 0.71 ≈ 51 dp and its start margin
            // is 72 × 0.155 ≈ 11 dp.
            views.setViewLayoutHeight(R.id.main, maxheight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.charging, maxheight,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.charging, maxheight,TypedValue.COMPLEX_UNIT_DIP);

            // Text is rasterised to bitmaps with a font size tied to the height: at 72 dp the
            // percentage uses 72 × 0.325 = 23.4 and the status text uses 72 × 0.156 ≈ 11.2.
            views.setImageViewBitmap(R.id.betterypercentage,TextBitmapCreator.createTextBitmap(context, batteryPct+"%", maxheight * 0.325f, 67, 17,true));
           views.setImageViewBitmap(R.id.better_status,TextBitmapCreator.createTextBitmap(context, batteryPoss, maxheight * 0.156f, 67, 18,true));

           views.setViewLayoutHeight(R.id.better_status_main, maxheight*0.6f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.icon_bg, maxheight*0.71f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, maxheight*0.71f,TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.icon_bg,RemoteViews.MARGIN_START, maxheight * 0.155f,TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_END, maxheight * 0.32f,TypedValue.COMPLEX_UNIT_DIP);
            // The start margin is half the widget's minimum width, which pushes the bar and the
            // status block into the right half; a width of 250 gives 125 dp.
            views.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_START, sizeOriginal*0.5f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status_main,RemoteViews.MARGIN_END, maxheight*0.32f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status_main,RemoteViews.MARGIN_START, sizeOriginal*0.5f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status_main,RemoteViews.MARGIN_TOP, sizeOriginal*0.005f,TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.bet,RemoteViews.MARGIN_START, maxheight*0.85f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.betterypercentage,RemoteViews.MARGIN_TOP, maxheight*0.05f,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.progressBar,RemoteViews.MARGIN_BOTTOM, maxheight*0.25f,TypedValue.COMPLEX_UNIT_DIP);


            int bgColor = context.getColor(R.color.white30);

            float widgetLogicalW = sizeOriginal;

            // The bar takes half of the width left after two side insets of 12% of the height.
            // With width 250 and height 72: (250 − 17.28) × 0.5 ≈ 116.4 dp, while the height is 72
            // × 0.226 ≈ 16.3 dp.
            float widthDp  = widgetLogicalW - (2f * maxheight * 0.12f);

            widthDp *= 0.5F;
            float heightDp= maxheight*0.226f;

            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels and floors each side at 1, because Bitmap.createBitmap rejects
            // a zero dimension. At density 2.75 the example becomes 319 × 44 px.
            int progressW = Math.max(1, (int) (widthDp *  density));
            int progressH = Math.max(1, (int) (heightDp *  density));

            // Build a Bitmap drawing exactly width x height pixels
            float progress = Math.max(0f, Math.min(1f, (float) batteryPct / 100f)) ;
            int progressColor = Color.WHITE;

            Bitmap progressBarBitmap = Bitmap.createBitmap(progressW, progressH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(progressBarBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A corner radius of half the height makes both ends fully round: 22 px in the
            // example.
            float radius = progressH * 0.5f;

            // Background (full width pill)
            paint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(0, 0, progressW, progressH), radius, radius, paint);

            // Progress (also pill)
            float progressPx = Math.max(progressH, progress * progressW);
            if (progressPx > progressW) progressPx = progressW;

            paint.setColor(progressColor);
            canvas.drawRoundRect(new RectF(0, 0, progressPx, progressH), radius, radius, paint);

            // Set resulting bitmap into ImageView inside RemoteViews

            views.setImageViewBitmap(R.id.progressBar, progressBarBitmap);

            // Square bitmap for the icon background: round(72 × 0.6 × 2.75) = 119 px, only created
            // when that size is positive.
            int size2 = Math.round(maxheight * 0.6f * density);

            Bitmap bitmaps2 = null;
            if (size2 > 0) {
                bitmaps2 = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888);
                Canvas c2 = new Canvas(bitmaps2);

                // white circle
                float cx = size2 / 2f;
                float cy = size2 / 2f;
                float r = Math.min(cx, cy); // radius
                if (r < 0) r = 0;

                Paint p2 = WidgetHelper.createColorPaint(1,Color.WHITE);

                // Use RectF for the circle
                RectF bounds = new RectF(0, 0, size2, size2);
                // A rounded rectangle whose corner radius is half the side draws a full circle; in
                // the example that radius is 59.5.
                c2.drawRoundRect(bounds, r, r, p2);
            }


            if (bitmaps2 != null) {
                views.setImageViewBitmap(R.id.icon_bg, bitmaps2);
            }

        }





        // The tap target is the whole widget. It opens the configure activity in reconfigure mode,
        // with the power-usage summary as the single-tap action and a label for the settings
        // button.
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY,
                                                 "single_tap_action");
        clickIntent.putExtra("action_label", "Battery Settings");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.main, pendingIntent);

        // The finished views are pushed through the capture helper rather than applied directly
        // with updateAppWidget.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Fetching each widget's stored options lets the size-dependent branch of
            // updateAppWidget run for ordinary refreshes, not only for resizes.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. Only battery changes are handled here, and they refresh every placed
        // instance of this provider.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context, BatteryInfoBarR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            updateAppWidgets(context, appWidgetManager, appWidgetIds);

        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to the shared helper after the framework callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Runs when the last instance is removed. The field is cleared only after a successful
        // unregister; if the receiver was not registered, the exception is logged and the field
        // keeps its value.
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
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the resize work first, then rebuilds immediately from the new options so the
        // layout follows the new size without waiting for the next battery broadcast.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);



    }
}
