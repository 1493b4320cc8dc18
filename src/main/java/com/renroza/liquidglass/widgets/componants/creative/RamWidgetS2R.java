/*
 * Shows device memory use in a home-screen widget as a "RAM" label, a used/total GB line, a
 * rounded percentage and a grid of twenty dots lit in proportion to use. Every redraw goes through
 * updateWidgetViews: system updates, option changes, and battery or date actions that reach
 * onReceive. That method reads preferences, builds a RemoteViews, sizes text and dots from the
 * reported widget size and an optional responsive height, and pushes the views. One static
 * receiver is shared by all instances; it is registered on first update or enable and released in
 * onDisabled. Text is rendered to bitmaps, which cropTransparentEdges trims when the layout is
 * shrunk.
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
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
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class RamWidgetS2R extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means no registration is held. onDisabled
     * clears it only after a successful unregister.
     */
    public static BatteryDateReceiver statusReceiver = null;

    /**
     * The early return keeps this to one registration while the field is set. Registering on the
     * application context lets the receiver outlive the short-lived context a widget callback
     * receives.
     */
    public static void registerStatusReceiver(Context context) {
        if (statusReceiver != null) return;
        statusReceiver = new BatteryDateReceiver(7);
        IntentFilter filter = WidgetHelper.createFilterWithActions(
            Intent.ACTION_BATTERY_CHANGED,
            Intent.ACTION_DATE_CHANGED
        );
        // On Android 13 and later the export flag is passed explicitly; older releases do not have
        // that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(statusReceiver, filter);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call still dispatches the standard widget actions to onUpdate and the other
        // callbacks. The check below adds a full redraw of every instance of this provider for
        // battery and date actions, and skips a null id array.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidgetS2R.class);
            if (widgetIds != null) {
                for (int appWidgetId : widgetIds) {
                    updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service and the status receiver are set up before any instance is drawn.
        ServiceHelper.startServiceIfNotStarted(context, RamWidgetS2R.class, ThemeCheckerService.class);
        if (statusReceiver == null) {
            registerStatusReceiver(context);
        }
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * Rebuilds the whole view tree for one instance from scratch, so each call fully replaces what
     * was shown. The options bundle must be non-null because it is read without a check; it
     * supplies the launcher's minimum width and height in dp.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is stored under this class's simple name. When it is false, the locked
        // layout is used and tapping its unlicensedLayout opens the license recovery intent.
        boolean isPremium = prefs.getBoolean("RamWidgetS2R", false);
        RemoteViews views;
        // Stays 0 on the locked path, so the dot tint below receives 0 there.
        int textColor = 0;

        // Both thresholds are dp values and can be changed by the user; they default to 145 and
        // 200.
        int user_min_height_config = prefs.getInt("widget_min_height_threshold", 145);
        int user_width_for_height_check = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ram_widget_s2_r);
            Bitmap finalBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (finalBitmap != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig cfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int darkColor = cfg.getDarkLightColor();
                if (darkColor != 0) {
                    // Canvas needs a mutable bitmap, so the blurred wallpaper is copied before the
                    // overlay is drawn on it. SRC_ATOP paints the colour only where the bitmap
                    // already has alpha, so transparent areas stay transparent.
                    finalBitmap = finalBitmap.copy(finalBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(finalBitmap);
                    android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(darkColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, finalBitmap);
                int mixColor = cfg.getTintColor();
                if (mixColor != 0) {
                    // This tint is applied as a colour filter on the ImageView rather than baked
                    // into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", mixColor);
                }
            }

            views.setViewVisibility(R.id.ram_s2_hint_text, View.GONE);
            views.setViewVisibility(R.id.ram_grid_container, View.VISIBLE);
            views.setViewVisibility(R.id.ram_text, View.VISIBLE);
            views.setViewVisibility(R.id.ram_usage_text, View.VISIBLE);

            // The returned colour tints all three text images and, further down, every dot.
            textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.ram_percent_text, View.VISIBLE);
            views.setInt(R.id.ram_text, "setColorFilter", textColor);
            views.setInt(R.id.ram_usage_text, "setColorFilter", textColor);
            views.setInt(R.id.ram_percent_text, "setColorFilter", textColor);
        }

        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int effectiveWidthForTextScaling;
        // In a short widget the text size comes from the width, capped by a setting. For example,
        // 250x120 with the defaults gives 120 < 145, so min(250, 200) = 200. A 180x180 widget uses
        // min(180, 180) = 180.
        if (minHeight < user_min_height_config) {
            effectiveWidthForTextScaling = Math.min(minWidth, user_width_for_height_check);
        } else {
            effectiveWidthForTextScaling = Math.min(minWidth, minHeight);
        }
        int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, RamWidgetS2R.class.getName());
        // A positive responsive height fixes the root height in dp. Otherwise -1 px means
        // MATCH_PARENT, so the root fills the widget.
        if (responsiveHeightDp > 0) {
            views.setViewLayoutHeight(R.id.main_ram_s2, responsiveHeightDp, android.util.TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_ram_s2, -1.0f, android.util.TypedValue.COMPLEX_UNIT_PX);
        }
        // Only a responsive height can shrink the base size, so scaleFactor never exceeds 1. For
        // example, a base of 200 and a responsive height of 150 give 150 and a scale of 0.75. With
        // no responsive height the scale is 1, and the crop step below does nothing.
        float effectiveSizeForTextBroad = (responsiveHeightDp > 0) ? (float) Math.min(effectiveWidthForTextScaling, responsiveHeightDp) : effectiveWidthForTextScaling;
        float scaleFactor = (effectiveWidthForTextScaling > 0) ? Math.min(1.0f, effectiveSizeForTextBroad / effectiveWidthForTextScaling) : 1.0f;

        android.app.ActivityManager actManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        long totalRamBytes = memInfo.totalMem;
        long availableRamBytes = memInfo.availMem;
        // Used memory is total minus available. The check on total avoids dividing by zero. For
        // example, 8 GiB total with 3 GiB available gives 62.5 %, which Math.round turns into 63.
        long usedRamBytes = totalRamBytes - availableRamBytes;
        long bytesInGb = 1024L * 1024L * 1024L;

        double usedPercentDouble = 0.0;
        if (totalRamBytes > 0) {
            usedPercentDouble = (double) usedRamBytes * 100.0 / (double) totalRamBytes;
        }
        int usedPercentage = (int) Math.round(usedPercentDouble);

        // Text sizes are fixed fractions of the base size; with a base of 150 the label and the
        // percentage get 15.75 and the usage line gets 9.75.
        float topTextSize = effectiveSizeForTextBroad * 0.105f;
        Bitmap ramLabelBitmap = TextBitmapCreator.createTextBitmap(context, "RAM", topTextSize, 0x00000040, 0x00000011, false);
        ramLabelBitmap = cropTransparentEdges(ramLabelBitmap, scaleFactor);

        // The divisor is 2^30, and the default locale decides the decimal separator. For example,
        // 5 GiB used of 8 GiB gives "5.0 GB/8 GB".
        String memoryUsageText = String.format("%.1f GB/%.0f GB", (double) usedRamBytes / bytesInGb, (double) totalRamBytes / bytesInGb);
        float memoryUsageTextSize = effectiveSizeForTextBroad * 0.065f;
        Bitmap memoryUsageTextBitmap = TextBitmapCreator.createTextBitmap(context, memoryUsageText, memoryUsageTextSize, 0x00000043, 0x00000012, false);
        memoryUsageTextBitmap = cropTransparentEdges(memoryUsageTextBitmap, scaleFactor);

        String percentageText = StringFormatter.withSuffix(usedPercentage, "%");
        float percentageTextSize = effectiveSizeForTextBroad * 0.105f;
        Bitmap percentageTextBitmap = TextBitmapCreator.createTextBitmap(context, percentageText, percentageTextSize, 0x00000040, 0x00000011, false);
        percentageTextBitmap = cropTransparentEdges(percentageTextBitmap, scaleFactor);

        views.setImageViewBitmap(R.id.ram_text, ramLabelBitmap);
        views.setImageViewBitmap(R.id.ram_usage_text, memoryUsageTextBitmap);
        views.setImageViewBitmap(R.id.ram_percent_text, percentageTextBitmap);

        // Every margin scales with the base size so the layout keeps its proportions. The
        // percentage's start margin reuses the usage text size as its dp value.
        views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_TOP, effectiveSizeForTextBroad * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_text, RemoteViews.MARGIN_END, effectiveSizeForTextBroad * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_usage_text, RemoteViews.MARGIN_TOP, effectiveSizeForTextBroad * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_usage_text, RemoteViews.MARGIN_END, effectiveSizeForTextBroad * 0.057f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_percent_text, RemoteViews.MARGIN_TOP, effectiveSizeForTextBroad * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.ram_percent_text, RemoteViews.MARGIN_START, memoryUsageTextSize, TypedValue.COMPLEX_UNIT_DIP);

        float gridTopMargin = effectiveSizeForTextBroad * 0.34f;
        views.setViewLayoutMargin(R.id.ram_grid_container, RemoteViews.MARGIN_TOP, gridTopMargin, TypedValue.COMPLEX_UNIT_DIP);

        float dotSize = effectiveSizeForTextBroad / 20.0f;
        // The padding comes out in dp and is converted to pixels, because setViewPadding takes
        // pixels. The top padding stays 0, since the grid's top margin already sets that gap.
        float containerPaddingDp = (responsiveHeightDp > 0) ? (effectiveSizeForTextBroad * 0.09f) : 14.0f;
        int containerPaddingPx = Math.round(containerPaddingDp * context.getResources().getDisplayMetrics().density);
        views.setViewPadding(R.id.ram_grid_container, containerPaddingPx, 0, containerPaddingPx, containerPaddingPx);

        // With a responsive height, dots are capped so the leftover height holds four of them. For
        // example, base 150 and height 150 give a margin of 51 plus padding 13.5 plus 8, which is
        // 72.5. That leaves 77.5, and 77.5 / 4 = 19.375. The dot keeps its size of 150 / 20 = 7.5,
        // and it is never allowed below 2 dp.
        if (responsiveHeightDp > 0) {
            float totalVerticalMarginsAndPaddingDp = gridTopMargin + containerPaddingDp + 8.0f;
            float availableHeightForDotsDp = responsiveHeightDp - totalVerticalMarginsAndPaddingDp;
            if (availableHeightForDotsDp > 0) {
                float maxDotHeightBasedOnHeight = availableHeightForDotsDp / 4.0f;
                dotSize = Math.min(dotSize, maxDotHeightBasedOnHeight);
            }
            if (dotSize < 2.0f) {
                dotSize = 2.0f;
            }
        }

        float dotPaddingDp = dotSize / 8.0f;
        // The dp value is converted to pixels with the screen density.
        int dotPaddingPx = Math.round(dotPaddingDp * context.getResources().getDisplayMetrics().density);
        // The lit-dot count is the percentage scaled to twenty and clamped to 0..20. For example,
        // 63 % gives round(12.6) = 13 lit dots.
        int whiteDotsToShow = Math.round(20 * (usedPercentage / 100.0f));
        whiteDotsToShow = Math.max(0, whiteDotsToShow);
        whiteDotsToShow = Math.min(20, whiteDotsToShow);

        // Dot views are found by name, ram_dot_0 to ram_dot_19, at run time. Any name missing from
        // the inflated layout resolves to 0 and is skipped. Each dot found gets a dp size,
        // padding, a lit or unlit drawable and the text tint.
        for (int i = 0; i < 20; i++) {
            String dotIdName = StringFormatter.withNumber("ram_dot_", i);
            int dotViewId = context.getResources().getIdentifier(dotIdName, "id", context.getPackageName());
            if (dotViewId != 0) {
                views.setViewLayoutWidth(dotViewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotViewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotViewId, dotPaddingPx, dotPaddingPx, dotPaddingPx, dotPaddingPx);
                int drawableId = (i < whiteDotsToShow) ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2;
                views.setImageViewResource(dotViewId, drawableId);
                views.setInt(dotViewId, "setColorFilter", textColor);
            }
        }

        // A tap opens the configure activity in reconfigure mode. It also carries a settings
        // intent for the activity's single-tap action and a label for that action.
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);

        Intent singleTapIntent = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // The settings screen falls back from storage, to application settings, to general
        // settings. Only the first two are checked for a handling activity.
        if (singleTapIntent.resolveActivity(context.getPackageManager()) == null) {
            singleTapIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
            if (singleTapIntent.resolveActivity(context.getPackageManager()) == null) {
                singleTapIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            }
        }
        intent.putExtra("single_tap_action", singleTapIntent);
        intent.putExtra("action_label", "Memory Info");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pending intent is requested through WidgetTapIntents with this widget's id and is
        // attached to the root view, so a tap anywhere on the widget fires it.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.main_ram_s2, pendingIntent);
        // The finished views are handed to WidgetCaptureUpdates together with the manager and
        // widget id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn straight away with the new size options before the resize pass is
        // scheduled.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-instance cleanup for the removed ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Enabling the first instance also sets up the shared receiver, so battery and date
        // actions reach this provider even before onUpdate runs.
        if (statusReceiver == null) {
            registerStatusReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // An IllegalArgumentException means the application context did not hold this receiver; it
        // is logged and the field is left unchanged.
        if (statusReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(statusReceiver);
                statusReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("RamWidgetS2R", "Receiver was not registered");
            }
        }
        super.onDisabled(context);
    }

    // Trims the transparent rows above and below the text when it is drawn scaled down.
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float scaleFactor) {
        // The bitmap is returned untouched when there is nothing to shrink, when the scale is not
        // positive, or when the bitmap is too small to trim.
        if (bitmap == null || scaleFactor >= 1.0f || scaleFactor <= 0f) {
            return bitmap;
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalWidth <= 0 || originalHeight <= 2) {
            return bitmap;
        }
        int topTransparentRows = 0;
        int bottomTransparentRows = 0;

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Only bitmaps with alpha are scanned; opaque ones keep both counts at 0 and come back
            // unchanged.
            if (width > 0 && height > 0 && bitmap.hasAlpha()) {
                int[] pixels = new int[width];
                // Rows are read one at a time into a buffer one row wide. A row counts as
                // transparent when every pixel has a zero alpha byte, the top 8 bits of the ARGB
                // int.
                for (int y = 0; y < height; y++) {
                    bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                    boolean rowIsTransparent = true;
                    for (int x = 0; x < width; x++) {
                        if ((pixels[x] >>> 24) != 0) {
                            rowIsTransparent = false;
                            break;
                        }
                    }
                    if (rowIsTransparent) {
                        topTransparentRows++;
                    } else {
                        break;
                    }
                }
                if (topTransparentRows < height) {
                    // The bottom scan stops before it reaches rows already counted from the top,
                    // and it leaves at least one row uncounted. A fully transparent bitmap has
                    // topTransparentRows equal to height, so the else branch resets both counts to
                    // 0.
                    for (int y = 0; y < height - topTransparentRows -1; y++) {
                        bitmap.getPixels(pixels, 0, width, 0, height - 1 - y, width, 1);
                        boolean rowIsTransparent = true;
                        for (int x = 0; x < width; x++) {
                            if ((pixels[x] >>> 24) != 0) {
                                rowIsTransparent = false;
                                break;
                            }
                        }
                        if (rowIsTransparent) {
                            bottomTransparentRows++;
                        } else {
                            break;
                        }
                    }
                }
                else {
                    topTransparentRows = 0; bottomTransparentRows = 0;
                }
            }
        } catch (Exception e) {
           // Any failure while reading pixels resets both counts, so the original bitmap is
           // returned.
           topTransparentRows = 0;
           bottomTransparentRows = 0;
        }
        // The crop is symmetric and uses the smaller margin, so the text stays vertically centred.
        int rowsToCropEachSide = Math.min(topTransparentRows, bottomTransparentRows);
        if (rowsToCropEachSide <= 0) return bitmap;
        int reductionPx = WidgetHelper.roundScaledDifference(1.0f, scaleFactor, rowsToCropEachSide);
        if (reductionPx <= 0) return bitmap;
        // The cut is reductionPx rows from each side. For example, a 40-row bitmap with
        // reductionPx 2 becomes 36 rows starting at row 2.
        int newHeight = originalHeight - (reductionPx * 2);
        if (newHeight < 1) return bitmap;
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, reductionPx, originalWidth, newHeight);
            // The source density is copied so the cropped bitmap is drawn at the same scale as the
            // original.
            cropped.setDensity(bitmap.getDensity());
            return cropped;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "RamWidgetS2R");
            return bitmap;
        }
    }
}
