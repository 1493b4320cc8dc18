/*
 * Renders a square RAM widget with a "RAM" label, a used-over-total gigabytes line, a percentage
 * and twenty dot images filled in proportion to usage, over a blurred wallpaper background.
 * updateWidget chooses the licensed or unlicensed layout from a preference flag. It then always
 * runs the sizing, memory reading, dot and tap-intent steps and publishes through
 * WidgetCaptureUpdates. One static BatteryDateReceiver on the application context is registered
 * from onUpdate or onEnabled and removed in onDisabled. onReceive redraws every instance on
 * battery or date broadcasts.
 */
package com.renroza.liquidglass.widgets.componants.creative;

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
import android.os.Build;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RamWidgetS2 extends AppWidgetProvider {

    /**
     * Static and shared by all instances, so registerReceiver9 creates at most one receiver until
     * onDisabled clears the field.
     */
    public static BatteryDateReceiver receiver = null;

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        android.content.SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        
        boolean isLicensed = prefs.getBoolean("RamWidgetS2", false);
        RemoteViews views;
        // Stays 0 on the unlicensed path. Color 0 is fully transparent, so the later SRC_ATOP
        // filters leave the dots unchanged there.
        int darkLightTextColor = 0;

        // This branch only chooses and prepares the layout; unlike a return, it lets every later
        // step run for both layouts.
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ram_widget_s2_r);

            // Load blur bitmap as widget background
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightOverlay = blurConfig.getDarkLightColor();
                if (darkLightOverlay != android.graphics.Color.TRANSPARENT) {
                    // Paint the dark/light overlay over the opaque pixels of a mutable copy
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    // A Canvas requires a mutable bitmap, hence the copy made above.
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint overlayPaint = WidgetHelpers.createPaint(darkLightOverlay);
                    // SRC_ATOP colors only pixels that already exist in the blurred image, which
                    // keeps its transparent areas transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.ram_s2_hint_text, View.GONE);
            views.setViewVisibility(R.id.ram_grid_container, View.VISIBLE);
            views.setViewVisibility(R.id.ram_text, View.VISIBLE);
            views.setViewVisibility(R.id.ram_usage_text, View.VISIBLE);
            // The color returned here also becomes the color filter of the three text images and
            // of every dot.
            darkLightTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.ram_percent_text, View.VISIBLE);

            // Apply dark/light text overlay
            views.setInt(R.id.ram_text, "setColorFilter", darkLightTextColor);
            views.setInt(R.id.ram_usage_text, "setColorFilter", darkLightTextColor);
            views.setInt(R.id.ram_percent_text, "setColorFilter", darkLightTextColor);
        }

        // Get min width and height
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        int minWidthDp = WidgetSize.width(options);
        int minHeightDp = WidgetSize.height(options);

        // Below the height threshold the base is the width capped at maxScalingWidth; otherwise it
        // is the smaller side. With defaults 145 and 200, width 250 and height 120 give 200.
        float baseDimension = minHeightDp < heightThreshold
                ? Math.min(minWidthDp, maxScalingWidth)
                : Math.min(minWidthDp, minHeightDp);

        // Margin adjust
        float marginScale1 = prefs.getInt("widget1_margin_scale", 0) / 100f;
        float marginDp = baseDimension * marginScale1;

        views.setViewLayoutMargin(R.id.main_ram_s2, RemoteViews.MARGIN_TOP, marginDp, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.main_ram_s2, RemoteViews.MARGIN_BOTTOM, marginDp, TypedValue.COMPLEX_UNIT_DIP);

        // Get RAM stats
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMem = memoryInfo.totalMem;
        long availMem = memoryInfo.availMem;
        long usedMem = totalMem - availMem;
        // A zero total yields 0 instead of a division by zero. For example, 8 GB total with 3 GB
        // available gives 62.5, which rounds to 63.
        int usedPercent = totalMem > 0 ? (int) Math.round(usedMem * 100.0 / totalMem) : 0;

        // Text sizes in relation to baseDimension
        float ramTextSize = baseDimension * 0.105f;
        float usageTextSize = baseDimension * 0.065f;
        float percentTextSize = ramTextSize;

        // Create bitmaps
        Bitmap ramTextBitmap = TextBitmapCreator.createTextBitmap(
                context, "RAM", ramTextSize, 64, 17, false);
        // Used memory gets one decimal and total is rounded to whole binary gigabytes, so 5 GiB
        // used of 7.6 GiB reads "5.0 GB/8 GB"; the locale sets the decimal separator.
        Bitmap usageTextBitmap = TextBitmapCreator.createTextBitmap(
                context, String.format("%.1f GB/%.0f GB", usedMem / (1024.0 * 1024.0 * 1024.0), 
                totalMem / (1024.0 * 1024.0 * 1024.0)), 
                usageTextSize, 67, 18, false);
        Bitmap percentTextBitmap = TextBitmapCreator.createTextBitmap(
                context, usedPercent + "%", percentTextSize, 64, 17, false);

        // Set images
        views.setImageViewBitmap(R.id.ram_text, ramTextBitmap);
        views.setImageViewBitmap(R.id.ram_usage_text, usageTextBitmap);
        views.setImageViewBitmap(R.id.ram_percent_text, percentTextBitmap);

        // Margins in relation to baseDimension
        float textMargin = baseDimension * 0.02f;
        views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_TOP, textMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_END, baseDimension * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.ram_usage_text, RemoteViews.MARGIN_TOP, baseDimension * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_usage_text, RemoteViews.MARGIN_END, baseDimension * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.ram_percent_text, RemoteViews.MARGIN_TOP, textMargin, TypedValue.COMPLEX_UNIT_DIP);
        // The start margin reuses the number usageTextSize as dp, so it scales with the base,
        // giving 13 dp at 200.
        views.setViewLayoutMargin(R.id.ram_percent_text, RemoteViews.MARGIN_START, usageTextSize, TypedValue.COMPLEX_UNIT_DIP);

        // Grid top margin
        float gridTopMargin = baseDimension * 0.34f;
        // 34 percent of the base, so 68 dp at 200.
        views.setViewLayoutMargin(R.id.ram_grid_container, RemoteViews.MARGIN_TOP, gridTopMargin, TypedValue.COMPLEX_UNIT_DIP);

        // Grid settings
        float gridWidthDp = baseDimension;
        // Each dot is a twentieth of the base, padded by an eighth of that. At base 200 that is 10
        // dp with 1.25 dp padding, which at density 2.75 is 3.4375 px and truncates to 3.
        float dotSizeDp = gridWidthDp / 20.0f;
        float paddingDp = dotSizeDp / 8.0f;
        // setViewPadding takes whole pixels, so the dp value is converted and truncated.
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, context.getResources().getDisplayMetrics());

        // Calculate target dots
        int targetDots = Math.round((usedPercent * 20) / 100.0f);
        if (targetDots < 0) targetDots = 0;
        if (targetDots > 20) targetDots = 20;

        // Set all 20 dots
        for (int i = 0; i < 20; i++) {
            // Dots are found by the names ram_dot_0 to ram_dot_19. getIdentifier returns 0 for an
            // unknown name, so a missing dot resource is skipped rather than passed to
            // RemoteViews.
            int dotId = context.getResources().getIdentifier("ram_dot_" + i, "id", context.getPackageName());
            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSizeDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, paddingPx, paddingPx, paddingPx, paddingPx);
                // Dots before targetDots get the white image and the rest the grey one, so 13
                // gives thirteen white and seven grey.
                views.setImageViewResource(dotId, i < targetDots ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2);
                // Apply dark/light text overlay to dots
                views.setInt(dotId, "setColorFilter", darkLightTextColor);
            }
        }

        // Intent
        Intent configIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        Intent action2 = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // Falls back from storage settings to application settings to the main settings screen
        // whenever resolveActivity finds no handler.
        if (action2.resolveActivity(context.getPackageManager()) == null) {
            action2 = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (action2.resolveActivity(context.getPackageManager()) == null) {
                action2 = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        configIntent.putExtra("single_tap_action", action2);
        configIntent.putExtra("action_label", "Memory Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and from API 31
        // mutability has to be stated.
        views.setOnClickPendingIntent(R.id.main_ram_s2,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Set widget size
        views.setViewLayoutHeight(R.id.main_ram_s2, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.main_ram_s2, baseDimension, TypedValue.COMPLEX_UNIT_DIP);

        // Update widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started through ServiceHelper before the receiver check, and a null id
        // array skips the redraw loop.
        ServiceHelper.startServiceIfNotStarted(context, RamWidgetS2.class, ThemeCheckerService.class);
        if (receiver == null){
            registerReceiver9(context);
        }
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws immediately with the new size bundle, then hands off to
        // WidgetConfigureActivity.scheduleResize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registering here and in onUpdate covers whichever callback arrives first.
        if (receiver == null) {
            registerReceiver9(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only these two actions redraw all instances, each with its own stored options;
        // super.onReceive routes the standard widget broadcasts.
        if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                android.content.Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, RamWidgetS2.class);
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    /**
     * Registers on the application context so the receiver outlives a single callback's context,
     * and returns early if one already exists.
     */
    public static void registerReceiver9(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BatteryDateReceiver(6);
        IntentFilter SintentFilter = WidgetHelper.createFilterWithActions(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);
        // The overload taking RECEIVER_NOT_EXPORTED exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, SintentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, SintentFilter);
        }

    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only after a successful unregister, and the
        // IllegalArgumentException for an unknown receiver is logged, not rethrown.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RamWidgetS2", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Passes the removed ids to WidgetCleanup after the framework handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);

    }
}
