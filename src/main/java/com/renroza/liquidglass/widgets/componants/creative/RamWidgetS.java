/*
 * Renders a square home-screen widget that shows device RAM use as a stepped progress image, a
 * percentage and a used-gigabytes line over a blurred wallpaper background. updateWidget builds
 * the whole RemoteViews from a license flag in default shared preferences, ActivityManager memory
 * figures and the size options, then publishes it through WidgetCaptureUpdates. One static
 * BatteryDateReceiver is registered on the application context from onUpdate or onEnabled and
 * removed in onDisabled. Battery and date broadcasts reach onReceive, which calls updateAllWidgets
 * to redraw every instance.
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

public class RamWidgetS extends AppWidgetProvider {

    /**
     * Static and shared by all instances, so repeated onUpdate or onEnabled calls register at most
     * one receiver; it is null until registerReceiver8 runs and again after a successful
     * unregister in onDisabled.
     */
    public static BatteryDateReceiver receiver = null;

    /**
     * Rebuilds and publishes the full view tree for one widget id. With null options the text
     * images, element sizes and icon tint are skipped, so only the background, visibility,
     * progress image and tap action are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // The preference key is the class name. If the flag is missing or false, the widget gets
        // only the unlicensed layout with its LicenseGate tap, and nothing else is computed.
        boolean isLicensed = prefs.getBoolean("RamWidgetS", false);
        if (!isLicensed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ram_widget_sr);

        // Load blur bitmap as widget background
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap leaves the layout's own background, and the overlay and tint are then
        // skipped.
        if (blurBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLightOverlay = blurConfig.getDarkLightColor();
            if (darkLightOverlay != android.graphics.Color.TRANSPARENT) {
                // Paint the dark/light overlay over the opaque pixels of a mutable copy
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                // A Canvas needs a mutable bitmap, hence the copy above; drawing on the copy
                // leaves the loaded bitmap untouched.
                Canvas canvas = new Canvas(blurBitmap);
                Paint overlayPaint = WidgetHelpers.createPaint(darkLightOverlay);
                // SRC_ATOP paints the overlay only where the blurred image already has pixels, so
                // transparent corners stay transparent.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = blurConfig.getTintColor();
            if (tintColor != android.graphics.Color.TRANSPARENT) {
                // RemoteViews calls ImageView.setColorFilter(int) by reflection; its default
                // SRC_ATOP mode recolors the image and keeps its alpha.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.ram_hint_text, View.GONE);
        views.setViewVisibility(R.id.ram_icon, View.VISIBLE);
        views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.ram_percent, View.VISIBLE);
        views.setViewVisibility(R.id.ram_text, View.VISIBLE);

        // Get RAM stats
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        // Both fields are byte counts, and a zero total yields 0 percent rather than a division by
        // zero. For example, 8 GB total with 3 GB available gives 5 GB used, which is 62.5 and
        // rounds to 63.
        long totalMem = memoryInfo.totalMem;
        long availMem = memoryInfo.availMem;
        long usedMem = totalMem - availMem;
        int usedPercent = totalMem > 0 ? (int) Math.round(usedMem * 100.0 / totalMem) : 0;

        // Select progress drawable for the usage level
        int batteryDrawableId;
        // Twenty 5-point buckets with inclusive upper bounds pick an image numbered opposite to
        // usage: 0–5 selects icon20, 63 selects icon8, and above 95 selects icon1.
        if (usedPercent <= 5) {
            batteryDrawableId = R.drawable.batteri_pro_icon20;
        } else if (usedPercent <= 10) {
            batteryDrawableId = R.drawable.batteri_pro_icon19;
        } else if (usedPercent <= 15) {
            batteryDrawableId = R.drawable.batteri_pro_icon18;
        } else if (usedPercent <= 20) {
            batteryDrawableId = R.drawable.batteri_pro_icon17;
        } else if (usedPercent <= 25) {
            batteryDrawableId = R.drawable.batteri_pro_icon16;
        } else if (usedPercent <= 30) {
            batteryDrawableId = R.drawable.batteri_pro_icon15;
        } else if (usedPercent <= 35) {
            batteryDrawableId = R.drawable.batteri_pro_icon14;
        } else if (usedPercent <= 40) {
            batteryDrawableId = R.drawable.batteri_pro_icon13;
        } else if (usedPercent <= 45) {
            batteryDrawableId = R.drawable.batteri_pro_icon12;
        } else if (usedPercent <= 50) {
            batteryDrawableId = R.drawable.batteri_pro_icon11;
        } else if (usedPercent <= 55) {
            batteryDrawableId = R.drawable.batteri_pro_icon10;
        } else if (usedPercent <= 60) {
            batteryDrawableId = R.drawable.batteri_pro_icon9;
        } else if (usedPercent <= 65) {
            batteryDrawableId = R.drawable.batteri_pro_icon8;
        } else if (usedPercent <= 70) {
            batteryDrawableId = R.drawable.batteri_pro_icon7;
        } else if (usedPercent <= 75) {
            batteryDrawableId = R.drawable.batteri_pro_icon6;
        } else if (usedPercent <= 80) {
            batteryDrawableId = R.drawable.batteri_pro_icon5;
        } else if (usedPercent <= 85) {
            batteryDrawableId = R.drawable.batteri_pro_icon4;
        } else if (usedPercent <= 90) {
            batteryDrawableId = R.drawable.batteri_pro_icon3;
        } else if (usedPercent <= 95) {
            batteryDrawableId = R.drawable.batteri_pro_icon2;
        } else {
            batteryDrawableId = R.drawable.batteri_pro_icon1;
        }
        views.setImageViewResource(R.id.progress, batteryDrawableId);

        if (options != null) {
            int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            int minWidthDp = WidgetSize.width(options);
            int minHeightDp = WidgetSize.height(options);

            // Widgets shorter than the threshold are sized from their width, capped at
            // maxScalingWidth; taller ones use their smaller side. With the defaults, width 250
            // and height 120 give 200, and width 170 and height 180 give 170.
            float baseDimension = minHeightDp < heightThreshold
                    ? Math.min(minWidthDp, maxScalingWidth)
                    : Math.min(minWidthDp, minHeightDp);

            // The progress views are squares at 80 percent of the base, so a base of 200 gives 160
            // dp; the setViewLayout* methods exist only from API 31.
            float batterySize = baseDimension * 0.8f;

            views.setViewLayoutHeight(R.id.progress_bg, batterySize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, batterySize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, batterySize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, batterySize, TypedValue.COMPLEX_UNIT_DIP);

            // With a base of 200, the gigabytes line sits 48 dp down and the percentage 8 dp down,
            // and their text sizes become 13.6 and 15.
            views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_TOP, baseDimension * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ram_percent, RemoteViews.MARGIN_TOP, baseDimension * 0.04f, TypedValue.COMPLEX_UNIT_DIP);

            // Text sizes scale with baseDimension
            float percentTextSize = baseDimension * 0.075f;
            // Text is drawn into bitmaps shown in ImageViews, which is why setColorFilter below
            // can tint it like the icons.
            views.setImageViewBitmap(R.id.ram_percent, TextBitmapCreator.createTextBitmap(
                    context, usedPercent + "%", percentTextSize, 64, 17, false));

            float gbTextSize = baseDimension * 0.068f;
            // Bytes divided by 1024 cubed give binary gigabytes, so 5368709120 bytes shows as 5.0;
            // String.format uses the default locale's decimal separator.
            views.setImageViewBitmap(R.id.ram_text, TextBitmapCreator.createTextBitmap(
                    context, String.format("%.1f GB USED", usedMem / (1024.0 * 1024.0 * 1024.0)), 
                    gbTextSize, 64, 18, false));

            // Apply icon tint from BlurConfig to icons and text elements
            BlurConfig blurConfigForRendering = BlurConfig.load(context);
            int iconTintColor = blurConfigForRendering.getIconTintColor();
            views.setInt(R.id.ram_icon, "setColorFilter", iconTintColor);
            views.setInt(R.id.progress_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.progress, "setColorFilter", iconTintColor);
            views.setInt(R.id.ram_percent, "setColorFilter", iconTintColor);
            views.setInt(R.id.ram_text, "setColorFilter", iconTintColor);
        }

        // A tap opens WidgetConfigureActivity in reconfigure mode for this id, with a settings
        // intent and a label as extras.
        Intent configIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);

        Intent action = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // resolveActivity returns null when no activity handles an action, so the code falls back
        // from storage settings to application settings to the main settings screen.
        if (action.resolveActivity(context.getPackageManager()) == null) {
            action = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (action.resolveActivity(context.getPackageManager()) == null) {
                action = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        configIntent.putExtra("single_tap_action", action);
        configIntent.putExtra("action_label", "Memory Info");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and from
        // API 31 mutability must be stated explicitly.
        views.setOnClickPendingIntent(R.id.ram_widget_sr_root,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        if (options != null) {
            int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxScalingWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            int minWidthDp = WidgetSize.width(options);
            int minHeightDp = WidgetSize.height(options);

            float baseDimension = minHeightDp < heightThreshold
                    ? Math.min(minWidthDp, maxScalingWidth)
                    : Math.min(minWidthDp, minHeightDp);

            // The root becomes a square of the base dimension, which contains the 80-percent
            // progress views.
            views.setViewLayoutHeight(R.id.ram_widget_sr_root, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ram_widget_sr_root, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws every instance with its stored options; onReceive calls it.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, RamWidgetS.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ThemeCheckerService is started through ServiceHelper before each id is redrawn.
        if (receiver == null){
            registerReceiver8(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, RamWidgetS.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once with the new size bundle, then hands off to
        // WidgetConfigureActivity.scheduleResize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs for the first placed instance, and registering here as well as in
        // onUpdate covers whichever callback comes first.
        if (receiver == null) {
            registerReceiver8(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only these two actions cause a redraw; super.onReceive dispatches the standard widget
        // broadcasts to the other callbacks.
        if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                android.content.Intent.ACTION_DATE_CHANGED.equals(action)) {
            updateAllWidgets(context);
        }
    }

    /**
     * Registers on the application context so the receiver is not bound to one callback's
     * short-lived context, and returns early if a receiver already exists.
     */
    public static void registerReceiver8(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BatteryDateReceiver(5);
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
        // onDisabled runs after the last instance is removed. The field is cleared only when
        // unregistering succeeds, and an IllegalArgumentException for an unknown receiver is
        // logged, not rethrown.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RamWidgetS", "Receiver was not registered");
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
