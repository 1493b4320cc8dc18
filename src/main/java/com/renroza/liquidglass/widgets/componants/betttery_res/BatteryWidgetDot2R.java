/*
 * Draws a home-screen widget that shows the battery charge as a grid of 50 dots plus two text
 * images, "Battery" and the percentage, over a blurred wallpaper bitmap. onUpdate starts the theme
 * service, registers one battery-change receiver for the whole process, then rebuilds every
 * instance through updateWidgets and updateWidget. Battery broadcasts that reach onReceive and
 * size changes lead back to updateWidget. refreshHints swaps instances into a hint state when no
 * saved position or size exists. The static batteryReceiver is shared state that onUpdate sets and
 * onDisabled clears.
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
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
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

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BatteryWidgetDot2R extends AppWidgetProvider {
    private static final String TAG = "BatteryWidgetDotTAG";
    
    /**
     * Static, so it is shared by every instance in the process; the null check in onUpdate keeps
     * it to one registration, and onDisabled unregisters it and resets it to null.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    // Trims fully transparent rows from the top and bottom of a text bitmap in proportion to the scale factor
    public static Bitmap scaleTextBox(Bitmap bitmap, float scaleFactor) {
        // A factor of 1 or more, or of 0 or less, means no shrinking is wanted, so the input is
        // returned untouched; a null input is returned as null.
        if (bitmap == null || scaleFactor >= 1.0f || scaleFactor <= 0) {
            return bitmap;
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // With a height of 1 or 2, removing at least one row from each edge would leave nothing,
        // so such bitmaps are never cropped.
        if (width <= 0 || height <= 2) {
            return bitmap;
        }
        
        // Count transparent rows on both edges; the smaller count is the removable margin
        int transparentRows = 0;
        // A bitmap without alpha cannot have transparent rows, so transparentRows stays 0 and the
        // original is returned at the end.
        if (bitmap.hasAlpha()) {
            try {
                // One row buffer is reused for every getPixels call in both scans.
                int[] rowPixels = new int[width];
                int distanceFromTop = 0;
                topScan:
                while (distanceFromTop < height) {
                    bitmap.getPixels(rowPixels, 0, width, 0, distanceFromTop, width, 1);
                    for (int x = 0; x < width; x++) {
                        // The unsigned shift isolates the alpha byte of the ARGB pixel, so any
                        // pixel that is not fully transparent ends the scan at this row.
                        if (rowPixels[x] >>> 24 != 0) {
                            break topScan;
                        }
                    }
                    distanceFromTop++;
                }
                // If the top scan reached the full height, the whole bitmap is transparent and
                // transparentRows stays 0.
                if (distanceFromTop < height) {
                    int distanceFromBottom = 0;
                    bottomScan:
                    while (distanceFromBottom < height - distanceFromTop - 1) {
                        bitmap.getPixels(rowPixels, 0, width, 0, height - 1 - distanceFromBottom, width, 1);
                        for (int x = 0; x < width; x++) {
                            if (rowPixels[x] >>> 24 != 0) {
                                break bottomScan;
                            }
                        }
                        distanceFromBottom++;
                    }
                    // Taking the smaller count removes an equal amount from both edges without
                    // cutting into the text. For example, top 6 and bottom 4 gives 4.
                    transparentRows = Math.min(distanceFromTop, distanceFromBottom);
                }
            } catch (Exception e) {
                // A failure while reading pixels disables trimming rather than propagating.
                transparentRows = 0;
            }
        }
        
        if (transparentRows > 0) {
            // The result is the number of rows cut from each edge; zero or less leaves the bitmap
            // as it is.
            int minimumHeightTargeted = WidgetHelper.roundScaledDifference(1.0f, scaleFactor, transparentRows);
            
            if (minimumHeightTargeted > 0) {
                // Rows are removed symmetrically. For example, a height of 40 with 3 rows cut
                // gives a 34-row bitmap starting at row 3.
                int adjustedHeight = height - (minimumHeightTargeted * 2);
                if (adjustedHeight >= 1) {
                    try {
                        Bitmap bitmapWithMinimumHeightRemoved = Bitmap.createBitmap(
                            bitmap, 
                            0, 
                            minimumHeightTargeted, 
                            width, 
                            adjustedHeight
                        );
                        
                        // Copying the density keeps the cropped bitmap drawn at the same scale as
                        // the source.
                        bitmapWithMinimumHeightRemoved.setDensity(bitmap.getDensity());
                        return bitmapWithMinimumHeightRemoved;
                        
                    } catch (Exception e) {
                        WidgetHelper.logWarning(e, "scaleTextBox failed: ", TAG);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Walks every instance of this provider and picks, per widget, between a background hint task
     * and an immediate hint layout, depending on the saved geometry from the configure screen.
     */
    public static void refreshHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BatteryWidgetDot2R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Both saved coordinates must be non-negative and both saved sizes positive;
                // otherwise the widget has no usable geometry and falls to the hint layout below.
                if (x >= 0 && y >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Saved position and size are valid; run the hint task on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("BatteryW1RHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 17));
                } else {
                    // Show the hint text and open the configuration screen on tap
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.battery_widget_dot2_r);
                    // This is the reverse of the visibility set in updateWidget: the dots and both
                    // text images are hidden, so only the hint shows until the next full update.
                    views.setViewVisibility(R.id.battery_dots_grid, View.GONE);
                    views.setViewVisibility(R.id.battery_text, View.GONE);
                    views.setViewVisibility(R.id.batteryPer, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configIntent = WidgetUtils.createIntentWithId(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // The extras match the tap intent built in updateWidget, except that no
                    // action_label is added here.
                    WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.main_bat,
                            WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        Log.d(TAG, "Battery Dot Update");
        
        // Start ThemeCheckerService if not already started
        ServiceHelper.startServiceIfNotStarted(
            context, 
            BatteryWidgetDot2R.class, 
            ThemeCheckerService.class
        );
        
        // Register the battery receiver only once
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(17);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // Android 13 (API 33) and later take an export flag. The application context is used
            // because the context handed to a broadcast receiver cannot register receivers, and
            // ACTION_BATTERY_CHANGED is delivered only to receivers registered at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }

        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The current options are read for each id so sizing follows the widget's present bounds; an
     * empty array does nothing.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // When this flag is false, which is the default, the alternate layout is shown with its
        // click bound to the license recovery intent, and none of the background or visibility
        // setup below runs.
        boolean showBackground = pref.getBoolean("BatteryWidgetDot2R", false);

        // Both thresholds are in dp and can be tuned through default preferences, with defaults of
        // 145 and 200.
        int minHeight = pref.getInt("widget_min_height_threshold", 145);
        int fallbackMaxWidth = pref.getInt("widget_max_width_for_scaling", 200);

        // The key is the provider's class name plus "_background_" plus the widget id, defaulting
        // to 0.
        int bgIndex = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(BatteryWidgetDot2R.class.getName() + "_background_" + appWidgetId, 0);
        
        MiscUtils.logIntPair(bgIndex, appWidgetId, "Using background index: ", " for widget ID: ", TAG);
        
        BlurConfig blurConfig = BlurConfig.load(context);
        int dynamicIconTint = blurConfig.getIconTintColor();

        RemoteViews views;
        if (!showBackground) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.battery_widget_dot2_r);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig bc = BlurConfig.load(context);
                int dlColor = bc.getDarkLightColor();
                if (dlColor != 0) {
                    // The loaded bitmap is copied into a mutable one so a Canvas can draw on it.
                    // SRC_ATOP lays the colour only over pixels that already have alpha, so
                    // transparent areas stay transparent.
                    Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint glassPaint = WidgetHelpers.createColorPaint(dlColor);
                    glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(glassPaint);
                    blurBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = bc.getTintColor();
                // The extra tint is applied as an ImageView colour filter and is skipped when it
                // is fully transparent.
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.battery_text, View.VISIBLE);
            views.setViewVisibility(R.id.batteryPer, View.VISIBLE);
            views.setViewVisibility(R.id.battery_dots_grid, View.VISIBLE);
            
            // The text bitmaps are recoloured through a colour filter rather than being drawn in
            // the tint colour.
            views.setInt(R.id.batteryPer, "setColorFilter", dynamicIconTint);
            views.setInt(R.id.battery_text, "setColorFilter", dynamicIconTint);
        }

        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeightWidget = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int smallestDimension = Math.min(minWidth, minHeightWidget);
        int smallestWidth;

        // A short widget caps the scaling width at the fallback instead of using the smaller side.
        // For example, width 300 and height 120 with threshold 145 gives min(300, 200) = 200; a
        // height of 160 would give min(300, 160) = 160.
        if (minHeightWidget < minHeight) {
            smallestWidth = Math.min(minWidth, fallbackMaxWidth);
            WidgetHelpers.logDebugIndexed(smallestWidth, "Height too small - using capped width for scaling: ", TAG);
        } else {
            smallestWidth = Math.min(minWidth, minHeightWidget);
            WidgetHelpers.logDebugIndexed(smallestWidth, "Using standard smaller dimension: ", TAG);
        }

        // The returned value is applied as dp. A positive value fixes the root height, and
        // anything else lets the root fill its parent.
        int targetHeightPixels = ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidgetDot2R.class.getName());
        if (targetHeightPixels > 0) {
            views.setViewLayoutHeight(R.id.main_bat, targetHeightPixels, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_bat, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // A fixed height also caps the sizing width. For example, smallestWidth 200 and height 150
        // give effectiveWidth 150 and a ratio of 0.75, so scaleTextBox trims the text. Without a
        // fixed height the ratio is 1 and the text is left alone. A width of 0 also yields 1,
        // which avoids dividing by zero.
        float effectiveWidth = targetHeightPixels > 0 ? Math.min(smallestWidth, targetHeightPixels) : smallestWidth;
        float effectiveSmallest = targetHeightPixels > 0 ? Math.min(smallestDimension, targetHeightPixels) : smallestDimension;
        float referenceWidthMinHeight = smallestWidth > 0 ? Math.min(1.0f, effectiveWidth / smallestWidth) : 1.0f;

        // The text size is 8.5% of the effective width, so 150 gives 12.75.
        float textSizeBox = 0.085f * effectiveWidth;
        Bitmap batteryText = TextBitmapCreator.createTextBitmap(context, "Battery", textSizeBox, 67, 18, true);
        views.setImageViewBitmap(R.id.battery_text, scaleTextBox(batteryText, referenceWidthMinHeight));
        
        int batteryPercentage = 0;
        
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            // The capacity property reads the percentage directly; a negative result is treated as
            // unavailable and triggers the broadcast fallback.
            batteryPercentage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (bm == null || batteryPercentage < 0) {
            Intent batteryIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", -1);
                int scale = batteryIntent.getIntExtra("scale", -1);
                if (level >= 0 && scale > 0) {
                    // The charge is computed from the broadcast extras and truncated by the cast.
                    // For example, level 37 with scale 50 gives 74. Missing extras or a missing
                    // intent give 0.
                    batteryPercentage = (int) (level * 100.0f / scale);
                } else {
                    batteryPercentage = 0;
                }
            } else {
                batteryPercentage = 0;
            }
        }
        
        // Locale.US keeps ASCII digits whatever the device locale, so 74 becomes "74%".
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.US);
        String formattedBatteryValue = numFormat.format(batteryPercentage) + "%";
        Bitmap batteryPerText = TextBitmapCreator.createTextBitmap(context, formattedBatteryValue, textSizeBox, 67, 17, true);
        views.setImageViewBitmap(R.id.batteryPer, scaleTextBox(batteryPerText, referenceWidthMinHeight));

        // Adjust text margins
        float batteryPerMarginEnd = 0.058f * effectiveWidth;
        // The margins scale with the effective width. For example, 150 gives an end margin of 8.7
        // and a top margin of 4.2 dp for the percentage.
        float batteryPerMarginTop = 0.028f * effectiveWidth;
        views.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_END, batteryPerMarginEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_TOP, batteryPerMarginTop, TypedValue.COMPLEX_UNIT_DIP);

        float batteryTextMarginStart = 0.055f * effectiveWidth;
        float batteryTextMarginTop = 0.03f * effectiveWidth;
        views.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_START, batteryTextMarginStart, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_TOP, batteryTextMarginTop, TypedValue.COMPLEX_UNIT_DIP);

        // Dot grid layout
        float baseDotWidth = effectiveSmallest / 20.0f;
        // Base dot size is one twentieth of the effective smallest side, with padding one twelfth
        // of that. For example, 150 gives 7.5 dp dots with 0.625 dp padding.
        float baseDotPadding = baseDotWidth / 12.0f;
        // setViewPadding takes pixels, so the dp paddings below are multiplied by density and
        // rounded.
        float density = context.getResources().getDisplayMetrics().density;
        
        // With a fixed height the grid padding scales with width; otherwise fixed 42, 12 and 16 dp
        // are used.
        float paddingTopDp = targetHeightPixels > 0 ? (0.271f * effectiveWidth) : 42f;
        float paddingBottomDp = targetHeightPixels > 0 ? (0.077f * effectiveWidth) : 12f;
        float paddingHorizontalDp = targetHeightPixels > 0 ? (0.103f * effectiveWidth) : 16f;
        
        int paddingLeftPx = Math.round(paddingHorizontalDp * density);
        int paddingTopPx = Math.round(paddingTopDp * density);
        int paddingRightPx = Math.round(paddingHorizontalDp * density);
        int paddingBottomPx = Math.round(paddingBottomDp * density);
        
        views.setViewPadding(R.id.battery_dots_grid, paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);

        float dotWidth;
        float dotPadding;

        if (targetHeightPixels > 0) {
            // Despite the name, this is dp: the fixed height minus the dp paddings. For example,
            // height 150 and width 150 give 150 − 40.65 − 11.55 = 97.8, so maxDotHeight is 19.56
            // and the 7.5 dp base size wins.
            float availableHeightPx = targetHeightPixels - paddingTopDp - paddingBottomDp;
            if (availableHeightPx > 0) {
                float maxDotHeight = availableHeightPx / 5.0f;
                dotWidth = Math.min(baseDotWidth, maxDotHeight);
            } else {
                dotWidth = baseDotWidth;
            }
            
            // A floor of 1 dp keeps dots visible when the available height is tiny.
            if (dotWidth < 1.0f) {
                dotWidth = 1.0f;
            }
            
            dotPadding = dotWidth / 12.0f;
        } else {
            dotWidth = baseDotWidth;
            dotPadding = baseDotPadding;
        }

        // Each dot stands for two percent of battery charge
        int activeDots = batteryPercentage / 2;

        // Assign drawables and tint to the 50 dots
        for (int dotIndex = 0; dotIndex < 50; dotIndex++) {
            // Dots are found by resource name dot_0 to dot_49. A name missing from the package
            // resolves to 0, and that dot is skipped.
            int dotResId = context.getResources().getIdentifier(StringFormatter.concat("dot_", dotIndex), "id", context.getPackageName());
            if (dotResId != 0) {
                views.setViewLayoutWidth(dotResId, dotWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotResId, dotWidth, TypedValue.COMPLEX_UNIT_DIP);
                // Padding is converted from dp to whole pixels.
                int dotPaddingPx = Math.round(dotPadding * density);
                views.setViewPadding(dotResId, dotPaddingPx, dotPaddingPx, dotPaddingPx, dotPaddingPx);
                // Filled and empty dots differ only in drawable; both get the same tint.
                if (dotIndex < activeDots) {
                    views.setImageViewResource(dotResId, R.drawable.white_dot_round2);
                    views.setInt(dotResId, "setColorFilter", dynamicIconTint);
                } else {
                    views.setImageViewResource(dotResId, R.drawable.grey_dot_round2);
                    views.setInt(dotResId, "setColorFilter", dynamicIconTint);
                }
            }
        }

        // Click intent for battery settings
        Intent batteryIntent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetHelper.putBoolAndIntent(batteryIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
        batteryIntent.putExtra("action_label", "Battery Settings");
        batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE stops them from being altered by the launcher.
        PendingIntent batteryPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, batteryIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.main_bat, batteryPendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is redrawn at once with the new bounds, and then a resize for the same widget
        // is scheduled.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // onDisabled runs when the last instance of this provider is removed, so the shared
        // receiver is no longer needed.
        super.onDisabled(context);
        // Unregister battery receiver
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                // If unregistering throws, only a log entry is written and the field keeps its
                // value.
                Log.e(TAG, "Battery receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks before the battery check.
        super.onReceive(context, intent);

        // Handle battery changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is redrawn, not only the ids carried by the
            // intent.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryWidgetDot2R.class));
            updateWidgets(context, appWidgetManager, allWidgetIds);
        }
    }
}
