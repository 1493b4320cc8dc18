/*
 * Renders a home-screen battery widget that shows an emoji image, a charge percentage and a status
 * phrase over a blurred, optionally tinted wallpaper background. onUpdate registers one shared
 * battery-change receiver, and onUpdate, onReceive (for ACTION_BATTERY_CHANGED) and
 * onAppWidgetOptionsChanged all pass widget ids to updateAppWidget. updateAppWidget reads the
 * charge level, picks the status text and one of twenty emoji drawables, sizes the text bitmaps
 * and emoji from the widget's option bounds, and publishes the RemoteViews through
 * WidgetCaptureUpdates. When the "BatteryWidgetEmojiR" preference is false, a separate layout with
 * a license recovery tap target is used instead. updateHints handles widgets that have no stored
 * bounds by showing a hint that opens the configuration screen.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.HintUpdateTask;
import unnamed.WidgetHelpers;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class BatteryWidgetEmojiR extends AppWidgetProvider {
    /**
     * Held statically so that onUpdate registers only one receiver on the application context
     * across all calls, and so onDisabled can unregister it. A null value means no receiver is
     * registered from here.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    // Trims fully transparent rows equally from top and bottom, limited by maxCropPercent.
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float maxCropPercent) {
        // Out-of-range percents return before any pixels are read. When the caller's target equals
        // its size, the ratio is exactly 1, and cropping is skipped entirely.
        if (bitmap == null || maxCropPercent >= 1.0f || maxCropPercent <= 0.0f) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A height of two rows or fewer leaves nothing to trim from both edges.
        if (w <= 0 || h <= 2) return bitmap;

        // Number of transparent rows present at both the top and the bottom edge.
        int cropRows = 0;
        // A bitmap without an alpha channel cannot hold transparent rows, so cropRows stays 0 and
        // the input is returned.
        if (bitmap.hasAlpha()) {
            try {
                // One row buffer is reused for every scan line. getPixels writes ARGB ints, so a
                // pixel's alpha is the top byte tested with >>> 24.
                int[] row = new int[w];
                int top = 0;
                // Counts leading rows in which every pixel has alpha 0, stopping at the first row
                // with any visible pixel.
                while (top < h) {
                    bitmap.getPixels(row, 0, w, 0, top, w, 1);
                    boolean transparent = true;
                    for (int x = 0; x < w; x++) {
                        if (row[x] >>> 24 != 0) {
                            transparent = false;
                            break;
                        }
                    }
                    if (!transparent) break;
                    top++;
                }
                // When top equals h, the whole bitmap is transparent, so cropRows stays 0 and
                // nothing is cut.
                if (top < h) {
                    int bottom = 0;
                    // The bound h - top - 1 stops the bottom scan before it reaches the first
                    // visible row found from the top.
                    while (bottom < h - top - 1) {
                        bitmap.getPixels(row, 0, w, 0, h - 1 - bottom, w, 1);
                        boolean transparent = true;
                        for (int x = 0; x < w; x++) {
                            if (row[x] >>> 24 != 0) {
                                transparent = false;
                                break;
                            }
                        }
                        if (!transparent) break;
                        bottom++;
                    }
                    // Taking the smaller count removes equal amounts from both edges, which keeps
                    // the content's vertical offset. For example, 6 blank rows on top and 4 below
                    // give 4.
                    cropRows = Math.min(top, bottom);
                }
            } catch (Exception e) {
                // pixels could not be read: leave the bitmap uncropped
            }
        }
        if (cropRows <= 0) return bitmap;

        // WidgetHelper.scaledCrop turns the percent and cropRows into the number of rows removed
        // from each edge. A result of 0 or less leaves the bitmap unchanged.
        int allowedCrop = WidgetHelper.scaledCrop(1.0f, maxCropPercent, cropRows);
        if (allowedCrop <= 0) return bitmap;

        // Example: h = 40 with allowedCrop = 4 keeps rows 4 through 35, a height of 32.
        int remainingH = h - allowedCrop * 2;
        if (remainingH < 1) return bitmap;
        try {
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, allowedCrop, w, remainingH);
            // Copying the source density makes the cropped bitmap display at the same scale as the
            // original.
            croppedBitmap.setDensity(bitmap.getDensity());
            return croppedBitmap;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "BatteryWidgetEmojiRTAG");
        }
        // Reached only when createBitmap throws, in which case the caller gets the uncropped
        // bitmap.
        return bitmap;
    }

    // Starts the background blur for widgets with stored bounds, otherwise shows the hint text.
    public static void updateHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BatteryWidgetEmojiR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // These are the bounds stored by the configure screen. A negative position or a
                // non-positive size sends the widget to the hint branch.
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                if (left >= 0 && top >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Each widget gets its own named HandlerThread. The thread object itself is
                    // passed to HintUpdateTask along with the bounds truncated to int.
                    HandlerThread thread = new HandlerThread(StringFormatter.join("BatteryRHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new HintUpdateTask(appContext, left, top, (int) width, (int) height, appWidgetId, thread, 21));
                } else {
                    // Hides the four charge views and shows only the hint text, using the full
                    // battery layout whatever the purchase preference says.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.battery_widget_emoji_r);
                    views.setViewVisibility(R.id.betterypercentage, android.view.View.GONE);
                    views.setViewVisibility(R.id.better_status, android.view.View.GONE);
                    views.setViewVisibility(R.id.emoji2, android.view.View.GONE);
                    views.setViewVisibility(R.id.emoji, android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                    Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // Uses the same reconfigure extras as updateAppWidget but without the action
                    // label, so tapping the hint opens WidgetConfigureActivity for this id.
                    WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.battery_t,
                            WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    /**
     * Builds and publishes one widget's RemoteViews. If appWidgetOptions is null, the text
     * bitmaps, margins and emoji sizes are never set and the layout defaults apply.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the unlicensed layout is shown until this key holds true.
        boolean isPurchased = prefs.getBoolean("BatteryWidgetEmojiR", false);

        // Both thresholds are compared with the option sizes in dp, defaulting to 145 and 200.
        // They decide how actualUseSize is derived below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tapping anywhere on the unlicensed layout fires LicenseGate's recovery intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_emoji_r);

            // When no blur bitmap exists for this id, the background image keeps whatever the
            // layout supplies.
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int tintColor = blurConfig.getDarkLightColor();
                if (tintColor != 0) {
                    // Copies into a mutable bitmap before drawing, so the loaded bitmap is not
                    // painted over. SRC_ATOP paints the tint only where the wallpaper already has
                    // alpha.
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas tintCanvas = new Canvas(blurredWallpaper);
                    Paint tintPaint = WidgetHelpers.createColorPaint(tintColor);
                    tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    tintCanvas.drawPaint(tintPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);

                // A second colour, applied as a colour filter on the image view rather than drawn
                // into the bitmap. A value of 0 skips it.
                int scaleTint = blurConfig.getTintColor();
                if (scaleTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", scaleTint);
                }
            }
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.betterypercentage, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.better_status, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.emoji2, android.view.View.VISIBLE);
            // The returned colour becomes the colour filter on the emoji, the second emoji and
            // both text bitmaps, so all four views share one tint.
            int scaleTint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.emoji, 0);

            views.setInt(R.id.emoji, "setColorFilter", scaleTint);
            views.setInt(R.id.emoji2, "setColorFilter", scaleTint);
            views.setInt(R.id.better_status, "setColorFilter", scaleTint);
            views.setInt(R.id.betterypercentage, "setColorFilter", scaleTint);
        }

        // BATTERY_PROPERTY_CAPACITY reports the charge as a percent. A missing service or a
        // negative value triggers the broadcast fallback.
        android.os.BatteryManager bm = (android.os.BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int battery = 0;
        if (bm != null) {
            battery = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || battery < 0) {
            battery = 0;
            // Fall back to the sticky battery broadcast
            Intent intent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Scales the raw level to a percent with truncation; for example, level 37 of
                // scale 50 gives 74. An invalid level or scale leaves battery at 0.
                if (level >= 0 && scale > 0) battery = (int) ((level * 100.0f) / (float) scale);
            }
        }
        Intent intent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
        if (intent != null) intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        String betterStatus;
        // The thresholds are inclusive upper bounds: 20 reads Charging Needed, 21 reads Low
        // Battery, and anything above 80 reads Fully Charged.
        if (battery <= 20) betterStatus = "Charging Needed";
        else if (battery <= 40) betterStatus = "Low Battery";
        else if (battery <= 60) betterStatus = "Battery Stable";
        else if (battery <= 80) betterStatus = "Standard Level";
        else betterStatus = "Fully Charged";

        int emojiResId;
        // Twenty drawables in 5-point bands, numbered in reverse. A charge of 0 to 5 picks
        // emojir20, 47 falls in the 45–50 band and picks emojir11, and 96 to 100 picks emojir1.
        if (battery <= 5) emojiResId = R.drawable.batteri_emojir20;
        else if (battery <= 10) emojiResId = R.drawable.batteri_emojir19;
        else if (battery <= 15) emojiResId = R.drawable.batteri_emojir18;
        else if (battery <= 20) emojiResId = R.drawable.batteri_emojir17;
        else if (battery <= 25) emojiResId = R.drawable.batteri_emojir16;
        else if (battery <= 30) emojiResId = R.drawable.batteri_emojir15;
        else if (battery <= 35) emojiResId = R.drawable.batteri_emojir14;
        else if (battery <= 40) emojiResId = R.drawable.batteri_emojir13;
        else if (battery <= 45) emojiResId = R.drawable.batteri_emojir12;
        else if (battery <= 50) emojiResId = R.drawable.batteri_emojir11;
        else if (battery <= 55) emojiResId = R.drawable.batteri_emojir10;
        else if (battery <= 60) emojiResId = R.drawable.batteri_emojir9;
        else if (battery <= 65) emojiResId = R.drawable.batteri_emojir8;
        else if (battery <= 70) emojiResId = R.drawable.batteri_emojir7;
        else if (battery <= 75) emojiResId = R.drawable.batteri_emojir6;
        else if (battery <= 80) emojiResId = R.drawable.batteri_emojir5;
        else if (battery <= 85) emojiResId = R.drawable.batteri_emojir4;
        else if (battery <= 90) emojiResId = R.drawable.batteri_emojir3;
        else if (battery <= 95) emojiResId = R.drawable.batteri_emojir2;
        else emojiResId = R.drawable.batteri_emojir1;

        views.setImageViewResource(R.id.emoji, emojiResId);

        // A positive stored height pins the container to that many dp. Otherwise -1 px, the
        // MATCH_PARENT value, lets it fill the widget.
        int responsiveHeight = ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidgetEmojiR.class.getName());
        if (responsiveHeight > 0) {
            views.setViewLayoutHeight(R.id.battery_t, responsiveHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.battery_t, -1, TypedValue.COMPLEX_UNIT_PX);
        }

        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets are sized by their width, capped by maxWidthForScaling
            int actualUseSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Example: minWidth 180 and minHeight 120 are under the default threshold of 145, so
            // actualUseSize is min(180, 200) = 180. With a responsive height of 150, the target
            // becomes 150.
            float targetDimension = responsiveHeight > 0 ? Math.min((float)actualUseSize, (float)responsiveHeight) : (float)actualUseSize;

            // Continuing the example, 150 / 180 ≈ 0.83 permits partial cropping. A zero size falls
            // back to 1, which disables cropping.
            float maxCropPercent = actualUseSize > 0 ? Math.min(1.0f, targetDimension / actualUseSize) : 1.0f;

            Math.max(1, (int)(targetDimension * 0.389f));

            float percentageScaleFactor = 0.165f;
            // The percentage text size is 16.5% of the target, with a minimum of 1. A target of
            // 150 gives 24.
            int textSize = Math.max(1, (int)(targetDimension * percentageScaleFactor));

            // The percentage string comes from StringFormatter.textBoxCharge. It is rendered into
            // a bitmap, and blank rows shared by its top and bottom edges are then trimmed.
            Bitmap percentageBitmap = TextBitmapCreator.createTextBitmap(context, StringFormatter.textBoxCharge(battery, "%"), textSize, 64, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL, false);
            percentageBitmap = cropTransparentEdges(percentageBitmap, maxCropPercent);
            views.setImageViewBitmap(R.id.betterypercentage, percentageBitmap);

            float statusScaleFactor = 0.069f;

            // The status text size is 6.9% of the target, 10.35 for a target of 150. Unlike the
            // percentage size, it is passed as a float with no minimum.
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, betterStatus, targetDimension * statusScaleFactor, 64, 18, false);
            statusBitmap = cropTransparentEdges(statusBitmap, maxCropPercent);
            views.setImageViewBitmap(R.id.better_status, statusBitmap);

            float vSpacingEmoji = 0.015f;
            float vSpacingPercent = 0.065f;
            // Margins scale with the target as well: 1.5% above the percentage and 6.5% below the
            // status. For a target of 150, these are 2.25 and 9.75 dp.
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, vSpacingEmoji * targetDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, vSpacingPercent * targetDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Both emoji views get the same square size, 73% of the target, which is 109.5 dp for
            // a target of 150.
            float emojiSize = targetDimension * 0.73f;
            views.setViewLayoutHeight(R.id.emoji2, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.emoji2, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.emoji, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.emoji, emojiSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap target opens WidgetConfigureActivity in reconfigure mode for this id. It carries
        // ACTION_POWER_USAGE_SUMMARY as the single-tap action plus a label, and CLEAR_TOP clears
        // any activities above an existing instance.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        configIntent.putExtra("action_label", "Battery Settings");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent. Request
        // codes are chosen inside WidgetTapIntents.
        views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Publishing only at the end means every branch above lands in a single update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Reads each id's current options so that sizing follows the widget's present bounds. An empty
     * array does nothing.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules the configure screen's resize handling, then redraws directly with newOptions,
        // the bounds just reported.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is delegated to WidgetCleanup after the base call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Runs when the last instance of this provider is removed. It unregisters from the
        // application context that onUpdate registered on.
        if (batteryReceiver != null) {
            try { context.getApplicationContext().unregisterReceiver(batteryReceiver); batteryReceiver = null; }
            catch (IllegalArgumentException e) { Log.e("BatteryWidgetEmojiRTAG", "Battery receiver was not registered"); }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only battery broadcasts trigger a redraw here. super.onReceive dispatches updates,
        // deletions and option changes to the overrides in this class.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, BatteryWidgetEmojiR.class);
            // Redraws every instance of this provider, not only a single id.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            updateAppWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ThemeCheckerService is started through ServiceHelper, keyed on this provider class.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidgetEmojiR.class, ThemeCheckerService.class);

        // ACTION_BATTERY_CHANGED cannot be received by a manifest-declared receiver, so it is
        // registered at runtime on the application context, which outlives this provider call.
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(22);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From Android 13, runtime receivers take an export flag. RECEIVER_NOT_EXPORTED blocks
            // other apps, while the system still delivers the battery broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
        // Redraws the ids passed in once the receiver is in place.
        updateAppWidgets(context, appWidgetManager, appWidgetIds);
    }
}
