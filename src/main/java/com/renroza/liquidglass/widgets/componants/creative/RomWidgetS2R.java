/*
 * Renders a home-screen widget that shows usage of the internal data partition: a title, a "used
 * GB/ total GB" line, a percentage, and twenty dots lit in proportion to the used space.
 * updateWidget builds a fresh RemoteViews on each call. When a preference flag is false it shows a
 * fallback layout with a recovery tap target. Otherwise it paints a blurred, tinted wallpaper
 * background and tints the text. Either way it then sizes the text bitmaps, margins and dots from
 * the widget's option dimensions and pushes the result. Every lifecycle callback, and each
 * battery-changed or date-changed intent reaching onReceive, ends in updateWidget.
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
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RomWidgetS2R extends AppWidgetProvider {
    /**
     * Shared by all provider instances. Null means nothing is registered. registerReceiver14 sets
     * it, and onDisabled clears it after a successful unregister.
     */
    public static BatteryDateReceiver receiver;
    /**
     * Reads OPTION_APPWIDGET_MIN_WIDTH and MIN_HEIGHT from newOptions, so the bundle must be
     * non-null. A missing key reads as 0.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs       = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by this class's simple name. It defaults to false, so the fallback
        // layout shows until the flag is set.
        boolean           isUnlocked  = prefs.getBoolean("RomWidgetS2R", false);
        int               minHeightTH = prefs.getInt("widget_min_height_threshold", 145);
        int               maxWidthSc  = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        // Stays 0 on the fallback path, so the dot colour filters later in the method receive 0
        // there.
        int colorInt = 0;
        if (!isUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

        views = new RemoteViews(context.getPackageName(), R.layout.rom_widget_s2_r);

            // A null bitmap leaves the layout's own background in place, and no overlay or tint is
            // applied.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlayColor = cfg.getDarkLightColor();
                if (overlayColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy.
                    // SRC_ATOP colours only where pixels already exist and keeps transparent areas
                    // transparent.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            
            views.setViewVisibility(R.id.rom_s2_hint_text, View.GONE);
            views.setViewVisibility(R.id.rom_grid_container, View.VISIBLE);
            views.setViewVisibility(R.id.rom_text, View.VISIBLE);
            views.setViewVisibility(R.id.rom_usage_text, View.VISIBLE);
            // The returned colour is reused below as the colour filter for all three text images
            // and every dot.
            colorInt = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.rom_percent_text, View.VISIBLE);

            views.setInt(R.id.rom_text, "setColorFilter", colorInt);
            views.setInt(R.id.rom_usage_text, "setColorFilter", colorInt);
            views.setInt(R.id.rom_percent_text, "setColorFilter", colorInt);
        }

        int currentWidthDp  = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int currentHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int baseDp;
        // Short widgets are capped by width. For example, height 120 and width 300 give min(300,
        // 200) = 200, while height 180 and width 250 give 180.
        if (currentHeightDp < minHeightTH) {
            baseDp = Math.min(currentWidthDp, maxWidthSc);
        } else {
            baseDp = Math.min(currentWidthDp, currentHeightDp);
        }
        
        // A positive responsive height pins the root container to that many dp. Otherwise the
        // MATCH_PARENT constant is passed with the px unit so it is applied as the special value
        // and not converted.
        int respH = ResponsiveHeights.heightDp(context, appWidgetId, RomWidgetS2R.class.getName());
        if (respH > 0) {
            views.setViewLayoutHeight(R.id.main_rom_s2, (float) respH, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_rom_s2, (float) ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        int effectiveDp;
        if (respH > 0) {
            effectiveDp = Math.min(baseDp, respH);
        } else {
            effectiveDp = baseDp;
        }

        // Ranges over (0, 1]. For example, baseDp 200 and respH 150 give effectiveDp 150 and a
        // factor of 0.75. A baseDp of 0 yields 1 without dividing.
        float scaleFactor = baseDp > 0 ? Math.min(1f, effectiveDp / (float) baseDp) : 1f;

        // "Free" counts only blocks available to apps, so any reserved blocks are counted as used.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize   = stat.getBlockSizeLong();
        long totalBytes  = stat.getBlockCountLong()      * blockSize;
        long freeBytes   = stat.getAvailableBlocksLong() * blockSize;
        long usedBytes   = totalBytes - freeBytes;

        // For example, 48 GB used of 64 GB gives 75. A zero total gives 0 instead of dividing by
        // zero.
        int usedPercent  = totalBytes > 0 ? (int) Math.round((usedBytes * 100.0) / totalBytes) : 0;

        // Text sizes scale with effectiveDp. At 200, the title is 21 and the usage line is 13.
        float titleSize = effectiveDp * 0.105f;
        float usageSize = effectiveDp * 0.065f;

        Bitmap romTextBitmap = TextBitmapCreator.createTextBitmap(
                context, "STORAGE", titleSize,
                64, 17, false);
        // Trimming only happens when scaleFactor is below 1, that is when the responsive height is
        // smaller than baseDp.
        romTextBitmap = trimTransparentEdges(romTextBitmap, scaleFactor);

        // Integer division by 1024^3 truncates, so 47.9 shows as 47.
        String usageStr = (usedBytes  / (1024*1024*1024)) + " GB/ "
                + (totalBytes / (1024*1024*1024)) + " GB";
        Bitmap romUsageBitmap = TextBitmapCreator.createTextBitmap(
                context, usageStr, usageSize,
                67, 18, false);
        romUsageBitmap = trimTransparentEdges(romUsageBitmap, scaleFactor);

        String percentStr = StringFormatter.formatWithSuffix(usedPercent, "%");
        Bitmap romPercentBitmap = TextBitmapCreator.createTextBitmap(
                context, percentStr, titleSize,
                64, 17, false);
        romPercentBitmap = trimTransparentEdges(romPercentBitmap, scaleFactor);

        views.setImageViewBitmap(R.id.rom_text, romTextBitmap);
        views.setImageViewBitmap(R.id.rom_usage_text, romUsageBitmap);
        views.setImageViewBitmap(R.id.rom_percent_text, romPercentBitmap);

        float romTopMargin = effectiveDp * 0.020f;
        views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_TOP, romTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.rom_text, RemoteViews.MARGIN_END, effectiveDp * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

        float usageTopMargin = effectiveDp * 0.145f;
        views.setViewLayoutMargin(R.id.rom_usage_text, RemoteViews.MARGIN_TOP, usageTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.rom_usage_text, RemoteViews.MARGIN_END, effectiveDp * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        float percentTopMargin = effectiveDp * 0.020f;
        views.setViewLayoutMargin(R.id.rom_percent_text, RemoteViews.MARGIN_TOP, percentTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        // The start margin reuses the usage text size value, taken as dp.
        views.setViewLayoutMargin(R.id.rom_percent_text, RemoteViews.MARGIN_START, usageSize, TypedValue.COMPLEX_UNIT_DIP);

        float gridTop = effectiveDp * 0.340f;
        views.setViewLayoutMargin(R.id.rom_grid_container, RemoteViews.MARGIN_TOP, gridTop, TypedValue.COMPLEX_UNIT_DIP);

        float baseDotSize = effectiveDp / 20f;
        // With no responsive height the padding is a fixed 14 dp. It is converted to pixels
        // because setViewPadding takes px. For example, 14 × 2.75 = 38.5 rounds to 39.
        float containerPadding = (respH > 0) ? (effectiveDp * 0.09f) : 14f;
        int finalPad = Math.round(containerPadding * context.getResources().getDisplayMetrics().density);
        views.setViewPadding(R.id.rom_grid_container, finalPad, 0, finalPad, finalPad);

        // Dots default to effectiveDp / 20. With a responsive height they are capped so that four
        // dot sizes fit below the grid's top margin.
        float dotSize = baseDotSize;
        if (respH > 0) {
            float spacingPx = 8f;
            // For example, respH 150 gives gridTop 51 and padding 13.5. Subtracting those and 8
            // leaves 77.5, so the cap is 19.375 and the base size of 7.5 is kept.
            float availableGridHeight = respH - gridTop - containerPadding - spacingPx;
            if (availableGridHeight > 0) {
                float maxDotSize = availableGridHeight / 4f;
                dotSize = Math.min(baseDotSize, maxDotSize);
            }
            // The 2 dp floor applies only on the responsive path.
            if (dotSize < 2f) {
                dotSize = 2f;
            }
        }

        // setViewPadding takes pixels, so the dp padding is converted with the screen density.
        float dotPadding = dotSize / 8f * context.getResources().getDisplayMetrics().density;

        // For example, 75% lights 15 of 20 dots, and 2% rounds 0.4 down to 0. The clamps keep the
        // count within 0 to 20.
        int activeDots = Math.round((20f * usedPercent) / 100f);
        if (activeDots < 0) activeDots = 0;
        if (activeDots > 20) activeDots = 20;

        for (int i = 0; i < 20; i++) {
            String idName = StringFormatter.concatWithIndex("rom_dot_", i);
            // getIdentifier returns 0 when the layout defines no view with that name. Such indices
            // are skipped, not failed on.
            int resId = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            if (resId != 0) {
                
                views.setViewLayoutWidth(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                
                // The casts truncate the pixel padding toward zero.
                views.setViewPadding(resId, (int)dotPadding, (int)dotPadding, (int)dotPadding, (int)dotPadding);
                
                int drawableRes = i < activeDots ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2;
                views.setImageViewResource(resId, drawableRes);
                
                views.setInt(resId, "setColorFilter", colorInt);
            }
        }

        // The tap opens the configuration activity in reconfigure mode. The settings intent
        // travels along as an extra for that activity to use as the single-tap action.
        Intent defaultIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        defaultIntent.putExtra("reconfigure", true);

        // Falls back from storage settings to application settings, and then to the main settings
        // screen, whenever resolveActivity finds no handler.
        Intent storageIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (storageIntent.resolveActivity(context.getPackageManager()) == null) {
            storageIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (storageIntent.resolveActivity(context.getPackageManager()) == null) {
                storageIntent = new Intent(Settings.ACTION_SETTINGS);
            }
        }

        defaultIntent.putExtra("single_tap_action", storageIntent);
        defaultIntent.putExtra("action_label", "Storage Info");
        defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
            defaultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.main_rom_s2, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The null check prevents a second registration while one is already held.
        if (receiver == null) {
            registerReceiver14(context);
        }
    }
    
    @Override
    public final void onDisabled(Context context) {
        // The receiver is unregistered on the application context because that is where
        // registerReceiver14 registered it. An unregistered receiver raises
        // IllegalArgumentException, which is logged here.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                android.util.Log.e("RomWidgetS2R", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks before the extra actions are checked.
        super.onReceive(context, intent);
        
        String action = intent.getAction();
        // Either action redraws every instance of this provider, using each instance's current
        // options bundle.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidgetS2R.class);

            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    Bundle optionsl = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, optionsl);
                }
            }
        }
    }
    public static void registerReceiver14(Context context) {
        // Repeated calls do nothing while a receiver is held.
        if (receiver != null) return; 
        receiver = new BatteryDateReceiver(12);
        IntentFilter filter = WidgetHelper.createFilterWithActions(
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_DATE_CHANGED);
        
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU). Older versions use the
        // overload that takes no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(
                    receiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        
        // The widget is redrawn with the new size first, and then the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, RomWidgetS2R.class, ThemeCheckerService.class);

        // The static field is null in a new process, so the receiver is registered again here as
        // well as in onEnabled.
        if (receiver == null) {
            registerReceiver14(context);
        }

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    /**
     * Crops fully transparent rows equally from the top and bottom of a text bitmap when the text
     * is shown below full scale. The source is returned unchanged for null, a factor outside (0,
     * 1), height ≤ 2, no alpha channel, no blank edge rows, any read failure, or a crop that would
     * leave no rows. The number of rows removed from each side comes from
     * WidgetHelper.roundScaledDifference, applied to the smaller of the two edge counts. The
     * result keeps the source's density.
     */
    public static Bitmap trimTransparentEdges(Bitmap src, float scaleFactor) {
        if (src == null || scaleFactor >= 1f || scaleFactor <= 0f) return src;
        int origW = src.getWidth();
        int origH = src.getHeight();
        if (origW <= 0 || origH <= 2) return src;

        // Count fully transparent rows shared by the top and bottom edges
        int edgeRows = 0;
        if (src.hasAlpha()) {
            try {
                int[] row = new int[origW];
                int top = 0;
                scanTop:
                while (top < origH) {
                    src.getPixels(row, 0, origW, 0, top, origW, 1);
                    for (int x = 0; x < origW; x++) {
                        // A pixel counts as non-transparent when its top (alpha) byte is nonzero.
                        // The first such pixel ends the scan of that edge.
                        if (row[x] >>> 24 != 0) break scanTop;
                    }
                    top++;
                }
                // If every row is transparent, top reaches origH and edgeRows stays 0, so a fully
                // blank bitmap is not cropped.
                if (top < origH) {
                    int bottom = 0;
                    scanBottom:
                    while (bottom < origH - top - 1) {
                        src.getPixels(row, 0, origW, 0, origH - 1 - bottom, origW, 1);
                        for (int x = 0; x < origW; x++) {
                            if (row[x] >>> 24 != 0) break scanBottom;
                        }
                        bottom++;
                    }
                    // Taking the minimum makes the crop symmetric, so the text stays vertically
                    // centred.
                    edgeRows = Math.min(top, bottom);
                }
            } catch (Exception e) {
                edgeRows = 0;
            }
        }

        if (edgeRows > 0) {
            int trimPx = WidgetHelper.roundScaledDifference(1f, scaleFactor, edgeRows);
            if (trimPx > 0) {
                int newH = origH - trimPx * 2;
                // Cropping trimPx from each side must leave at least one row, or the crop is
                // skipped.
                if (newH >= 1) {
                    try {
                        Bitmap trimmed = Bitmap.createBitmap(src, 0, trimPx, origW, newH);
                        // The density is copied so the cropped bitmap displays at the same scale
                        // as the source.
                        trimmed.setDensity(src.getDensity());
                        return trimmed;
                    } catch (Exception e) {
                        WidgetHelper.logWarning(e, "scaleTextBox failed: ", "RomWidgetS2R");
                        return src;
                    }
                }
            }
        }
        return src;
    }

}
