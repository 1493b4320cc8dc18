/*
 * Renders a screen-time home-screen widget. It sums app usage since the last reset and compares it
 * with a minute limit stored in ScreenTimePrefs. The result shows as one of twenty emoji
 * drawables, plus a time string drawn into a bitmap, optionally over a blurred wallpaper when the
 * default-preferences boolean "ScreenTimeWidgetEmoji3R" is true. updateWidget is the single
 * renderer; onUpdate and onAppWidgetOptionsChanged call it, and it derives every size from the
 * widget's options bundle. Each update broadcast re-arms a 30-minute refresh alarm and a midnight
 * reset alarm, and onDisabled cancels both and clears ScreenTimePrefs. updateAllWidgets sends
 * widgets with a saved wallpaper position to a background capture thread and shows the rest a
 * hint.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter2;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import java.util.Map;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;

public class ScreenTimeWidgetEmoji3R extends AppWidgetProvider {

    public static final int DEFAULT_STATE = 0;


    /**
     * Switches the layout into its hint state: the ring, its track, the time and label images and
     * the permission prompt are hidden, leaving only screen_hint_text visible. updateAllWidgets
     * uses it for widgets whose saved wallpaper position is missing.
     */
    public static void hideTimeViews(RemoteViews views) {
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.screen_time, View.GONE);
        views.setViewVisibility(R.id.screen_text, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the hint's tap action. It opens WidgetConfigureActivity in reconfigure mode for this
     * widget id, with a nested TimePickerActivity intent as "single_tap_action" and "Set Time
     * Limit" as its label. The PendingIntent is mutable and keyed by widget id through
     * WidgetTapIntents, so with FLAG_UPDATE_CURRENT each widget keeps its own extras.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent singleTapAction = StringFormatter.createFlaggedIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent configureIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", singleTapAction);
        configureIntent.putExtra("action_label", "Set Time Limit");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Trims the fully transparent rows at the top and bottom edges in proportion to (1 - scale)
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float scale) {
        // A scale at or above 1, or at or below 0, means no trim, so the same bitmap object comes
        // back; callers pass scaleFactor, which is 1.0 whenever no height override shrinks the
        // widget.
        if (bitmap == null || scale >= 1.0F || scale <= 0.0F) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Fewer than three rows leaves nothing to crop symmetrically while keeping at least one
        // row.
        if (width <= 0 || height <= 2) {
            return bitmap;
        }

        // Number of fully transparent rows present on both the top and the bottom edge
        int transparentRows = 0;
        // A bitmap without an alpha channel cannot have transparent rows, so the scan is skipped
        // and nothing is cropped.
        if (bitmap.hasAlpha()) {
            try {
                int[] row = new int[width];
                int top = 0;
                topLoop:
                while (top < height) {
                    // Reads one row into the reused buffer; pixels are ARGB ints, so shifting
                    // right by 24 leaves the alpha byte, and a single pixel with nonzero alpha
                    // ends the transparent run.
                    bitmap.getPixels(row, 0, width, 0, top, width, 1);
                    for (int x = 0; x < width; x++) {
                        if (row[x] >>> 24 != 0) {
                            break topLoop;
                        }
                    }
                    top++;
                }
                // If top reached height the whole bitmap is transparent, transparentRows stays 0
                // and the bitmap is returned as is.
                if (top < height) {
                    // The bottom scan is capped at height - top - 1 rows, so it can never count
                    // the first visible row found from the top as transparent.
                    int bottom = 0;
                    bottomLoop:
                    while (bottom < height - top - 1) {
                        bitmap.getPixels(row, 0, width, 0, height - 1 - bottom, width, 1);
                        for (int x = 0; x < width; x++) {
                            if (row[x] >>> 24 != 0) {
                                break bottomLoop;
                            }
                        }
                        bottom++;
                    }
                    // Taking the smaller run removes the same amount from both edges, so the
                    // content stays where it was vertically; with 10 clear rows on top and 14 at
                    // the bottom, 10 is used.
                    transparentRows = Math.min(top, bottom);
                }
            } catch (Exception e) {
                // Any failure while reading pixels falls back to no crop instead of letting the
                // exception reach the widget update.
                transparentRows = 0;
            }
        }

        if (transparentRows > 0) {
            // The helper turns 1.0, the scale and the shared row count into the number of rows cut
            // from each edge; if it yields 3 for a 100-row bitmap, the copy starts at row 3 and is
            // 94 rows tall.
            int trim = WidgetHelper.scaleDifference(1.0F, scale, transparentRows);
            if (trim > 0) {
                int croppedHeight = height - trim * 2;
                // A trim that would leave no rows is ignored and the original is returned.
                if (croppedHeight >= 1) {
                    try {
                        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, trim, width, croppedHeight);
                        // The copy keeps the source density so it is sized the same way as the
                        // uncropped image when shown.
                        cropped.setDensity(bitmap.getDensity());
                        return cropped;
                    } catch (Exception e) {
                        return bitmap;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Arms a one-shot exact RTC_WAKEUP alarm 30 minutes (1,800,000 ms) ahead that broadcasts
     * ACTION_APPWIDGET_UPDATE to this provider. onReceive calls this again on every such
     * broadcast, so refreshes form a chain. Request code 0 with an equal intent means a new call
     * replaces the pending alarm instead of adding one, and onDisabled rebuilds the same
     * PendingIntent to cancel it.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji3R", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji3R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (30 * 60 * 1000),
                updatePendingIntent
        );
    }

    /**
     * Refreshes the blurred-background path for every placed instance; when the
     * "ScreenTimeWidgetEmoji3R" flag in default preferences is false, no widget is touched at all.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3R.class);

        if (appWidgetIds != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isEnabled = prefs.getBoolean("ScreenTimeWidgetEmoji3R", false);
            for (int widgetId : appWidgetIds) {
                if (isEnabled) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // The X, Y, width and height saved by WidgetConfigureActivity mark where this
                    // widget sits on the wallpaper; a negative position or a non-positive size
                    // counts as not yet captured.
                    int wallpaperX = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int wallpaperY = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float wallpaperWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float wallpaperHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                    Context applicationContext = context.getApplicationContext();

                    // Check if we have valid encoded coordinates
                    boolean hasValidCoordinates = (wallpaperX >= 0 && wallpaperY >= 0 && wallpaperWidth > 0 && wallpaperHeight > 0);
                    // Without a position the widget gets the hint layout, whose tap opens
                    // reconfiguration so the user can set one.
                    if (!hasValidCoordinates) {
                        RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.screen_time_widget_emoji3_r);
                        hideTimeViews(views);
                        views.setOnClickPendingIntent(R.id.screen_hint_text, createConfigurePendingIntent(widgetId, applicationContext));
                        WidgetCaptureUpdates.update(manager, widgetId, views);
                    } else {
                        // Capture wallpaper in background
                        HandlerThread hintBlurBg = new HandlerThread("ScreenTime3RHintBlur-" + widgetId);
                        hintBlurBg.start();
                        new Handler(hintBlurBg.getLooper()).post(new WidgetHintUpdater3(
                            applicationContext, wallpaperX, wallpaperY, (int) wallpaperWidth, (int) wallpaperHeight,
                            widgetId, hintBlurBg, 25));
                    }
                }
            }
        }
    }



    // Method to update widget layout
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {

        SharedPreferences iov = PreferenceManager.getDefaultSharedPreferences(context);

        // The same "ScreenTimeWidgetEmoji3R" boolean picks the layout here and is read again as
        // isEnabled below, so the emoji layout and the blurred background always go together.
        boolean isOveridded = iov.getBoolean("ScreenTimeWidgetEmoji3R", false);

        RemoteViews views;
        if (!isOveridded) {
            // Default layout for non-EMOJI styles
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        } else {
            // Inflate the EMOJI3R layout
            views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji3_r);
        }

        // Get preferences from PreferenceManager
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are dp values from default preferences, with 145 and 200 as fallbacks;
        // they decide below how the content size is taken from the widget bounds.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Check if Usage Access permission is granted
        boolean isUsageStatsPermissionGranted;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as
            // granted, so MODE_DEFAULT and every other mode lead to the permission prompt.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            isUsageStatsPermissionGranted = (mode == AppOpsManager.MODE_ALLOWED);
            Log.d("ScreenTimeWidgetEmoji3R", "Permission check result: " + isUsageStatsPermissionGranted);
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji3R", "Error checking permission: " + e.getMessage());
            isUsageStatsPermissionGranted = false;
        }

        boolean isEnabled = iov.getBoolean("ScreenTimeWidgetEmoji3R", false);
        if (isEnabled) {
            // Apply blurred wallpaper background for EMOJI styles
            Bitmap wallpaperCropped = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            // With no stored blur bitmap the background keeps what the layout defines, but the
            // hint text below is still hidden.
            if (wallpaperCropped != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // Apply "Display Over" color overlay
                int overlayColor = blurConfig.getDarkLightColor();
                // A color of 0 skips the overlay; otherwise the fill is drawn onto a mutable copy
                // that then replaces wallpaperCropped, so the loaded bitmap itself is not painted
                // on.
                if (overlayColor != 0) {
                    Bitmap mutableBitmap = wallpaperCropped.copy(wallpaperCropped.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);

                    // Use SRC_ATOP to preserve alpha and overlay only existing content
                    Paint paint = WidgetHelpers.createPaint(overlayColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    wallpaperCropped = mutableBitmap;


                }

                views.setImageViewBitmap(R.id.background_image, wallpaperCropped);

                // Apply "Tint With" color filter
                int tintColor = blurConfig.getTintColor();
                // The tint is set as a color filter on the ImageView rather than drawn into the
                // bitmap, and 0 again means none.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.screen_hint_text, View.GONE);
        }

        // Without an options bundle, all sizing and usage content below is skipped, and only the
        // layout and background set so far are pushed.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Calculate content size based on height thresholds (using dp values)
            int contentSize;
            // Short widgets scale by width capped at maxWidthForScaling, taller ones by their
            // smaller side: with thresholds 145 and 200, bounds of 180 x 170 dp give min(180, 170)
            // = 170, while 250 x 120 dp give min(250, 200) = 200.
            if (minHeight < minHeightThreshold) {
                contentSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                contentSize = Math.min(minWidth, minHeight);
            }

            // Apply the responsive height override from the configure screen
            int responsiveOverride = ResponsiveHeights.heightDp(
                    context, widgetId, ScreenTimeWidgetEmoji3R.class.getName());
            // A positive override fixes the content container's height in dp; otherwise the
            // container fills its parent.
            if (responsiveOverride > 0) {
                views.setViewLayoutHeight(R.id.app_screen_time, responsiveOverride, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.app_screen_time, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // The override can only shrink the content. With contentSize 170 and override 120,
            // effectiveHeightForScale is 120 and scaleFactor is 120 / 170, about 0.71; an override
            // of 200 keeps 170 and a factor of 1. A contentSize of 0 forces the factor to 1 to
            // avoid dividing by zero.
            float effectiveHeightForScale = (responsiveOverride > 0) ? Math.min(contentSize, responsiveOverride) : contentSize;
            float scaleFactor = contentSize > 0 ? Math.min(1.0F, effectiveHeightForScale / contentSize) : 1.0F;

            // Every size derives from effectiveHeightForScale: at 170 dp the ring is 124.1 dp
            // square, the inner margins are 13.6 dp and the label size argument is 11.56.
            float progressSize = effectiveHeightForScale * 0.73f;

            float viewHeight = progressSize;
            views.setViewLayoutHeight(R.id.progress_bg, viewHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, viewHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);

            float innerMarginDp = effectiveHeightForScale * 0.08f;
            views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, innerMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.screen_text, RemoteViews.MARGIN_BOTTOM, innerMarginDp, TypedValue.COMPLEX_UNIT_DIP);


            // The label is rendered to a bitmap and cropped with the same scale factor as the time
            // image, so both shrink together when an override applies.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Screen Time", effectiveHeightForScale * 0.068f, 64, 18, false);
            views.setImageViewBitmap(R.id.screen_text, cropTransparentEdges(textBitmap, scaleFactor));
            if (isUsageStatsPermissionGranted) {
                views.setViewVisibility(R.id.screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bg, View.VISIBLE);
                views.setViewVisibility(R.id.screen_text, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // Usage since the last reset is summed over every app entry through
                // UsageDurationMapper; the limit is stored in minutes in ScreenTimePrefs and
                // defaults to 120.
                Map<String, Long> usageStats = AppUsageUtil.getAppUsageStatsSinceReset(context);
                long totalMillis = usageStats.values().stream().mapToLong(new UsageDurationMapper()).sum();

                int limitInMinutes = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
                        .getInt("timeLimit", 120);
                // The L suffix makes the product a long. A stored limit of 0 or less becomes 1 ms
                // so the division is defined, which makes any usage read as 100 percent.
                long limitInMillis = limitInMinutes * 60 * 1000L;
                if (limitInMillis <= 0) {
                    limitInMillis = 1;
                }
                // Percent used, capped at 100: 90 minutes against the 120-minute default gives
                // 5,400,000 * 100 / 7,200,000 = 75.
                int progress = (int) Math.min(totalMillis * 100 / limitInMillis, 100);

                String formattedTime = TimeFormatter2.formatTime(totalMillis);

                float density = context.getResources().getDisplayMetrics().density;
                // Text sizes are multiplied by display density because Paint works in pixels: at
                // 170 dp and density 2.75, numbers are 56.1 px and units 38.8 px.
                float timeTextSize = effectiveHeightForScale * 0.12f * density;
                float unitTextSize = effectiveHeightForScale * 0.083f * density;

                Paint basePaint = new Paint();
                Resources res = context.getResources();

                Configuration config = res.getConfiguration();
                int currentNightMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                iov.getBoolean("material_you", false);
                int textColor = context.getColor(R.color.white);
                basePaint.setColor(textColor);
                basePaint.setAntiAlias(true);
                // Text is drawn white with the bundled bold font loaded from assets on every
                // render; it is recolored by a color filter at the end only when isEnabled holds.
                basePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf"));

                // Split the formatted time into alternating number and unit parts
                String[] parts = formattedTime.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                // Missing parts become empty strings, which measure as zero width and are not
                // drawn, so a value like "45m" fills only the first pair; second parts exist only
                // when more than two parts do, so firstUnit is never empty while secondValue is
                // set.
                String firstValue = parts.length > 0 ? parts[0] : "";
                String firstUnit = parts.length > 1 ? parts[1].toLowerCase() : "";
                String secondValue = parts.length > 2 ? parts[2] : "";
                String secondUnit = parts.length > 3 ? parts[3].toLowerCase() : "";

                // Numbers are drawn large, units small
                Paint valuePaint = new Paint(basePaint);
                valuePaint.setTextSize(timeTextSize);
                Paint unitPaint = new Paint(basePaint);
                unitPaint.setTextSize(unitTextSize);

                // Gaps and padding are converted from dp to px: 2 dp between parts and 10 dp above
                // and below the text.
                float spacing = density * 2.0F;
                float verticalPadding = density * 10.0F;
                float firstValueWidth = firstValue.isEmpty() ? 0.0F : valuePaint.measureText(firstValue);
                float firstUnitWidth = firstUnit.isEmpty() ? 0.0F : unitPaint.measureText(firstUnit);
                float secondValueWidth = secondValue.isEmpty() ? 0.0F : valuePaint.measureText(secondValue);
                float secondUnitWidth = secondUnit.isEmpty() ? 0.0F : unitPaint.measureText(secondUnit);
                // The height fits the taller of the two paints' line boxes plus padding, and the
                // baseline is placed so the deeper descent ends exactly at the bottom padding.
                float bitmapHeight = verticalPadding * 2.0F + Math.max(valuePaint.descent() - valuePaint.ascent(),
                        unitPaint.descent() - unitPaint.ascent());
                float baseline = bitmapHeight - verticalPadding - Math.max(valuePaint.descent(), unitPaint.descent());

                // The width is four gaps plus the four measured widths, truncated to int, matching
                // one gap before each drawn part.
                Bitmap finalTimeBitmap = Bitmap.createBitmap(
                        (int) (4.0F * spacing + (firstValueWidth + firstUnitWidth + secondValueWidth + secondUnitWidth)),
                        (int) bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas timeCanvas = new Canvas(finalTimeBitmap);
                timeCanvas.drawText(firstValue, spacing, baseline, valuePaint);
                float x;
                if (!firstUnit.isEmpty()) {
                    // x tracks where the latest part starts: the first unit begins at spacing +
                    // firstValueWidth + spacing, and each later part starts one gap after the
                    // previous part's end.
                    x = firstValueWidth + spacing + spacing;
                    timeCanvas.drawText(firstUnit, x, baseline, unitPaint);
                } else {
                    x = spacing;
                }
                if (!secondValue.isEmpty()) {
                    x = firstUnitWidth + spacing + x;
                    timeCanvas.drawText(secondValue, x, baseline, valuePaint);
                }
                if (!secondUnit.isEmpty()) {
                    timeCanvas.drawText(secondUnit, secondValueWidth + spacing + x, baseline, unitPaint);
                }

                views.setImageViewBitmap(R.id.screen_time, cropTransparentEdges(finalTimeBitmap, scaleFactor));
                int progressIconResId;
                // Twenty drawables cover 5-point bands with reversed numbering: 0 to 5 percent
                // uses batteri_emojir20 and anything above 95 uses batteri_emojir1, so 75 picks
                // batteri_emojir6.
                if (progress <= 5) {progressIconResId = R.drawable.batteri_emojir20;}
                else if (progress <= 10) {progressIconResId = R.drawable.batteri_emojir19;}
                else if (progress <= 15) {progressIconResId = R.drawable.batteri_emojir18;}
                else if (progress <= 20) {progressIconResId = R.drawable.batteri_emojir17;}
                else if (progress <= 25) {progressIconResId = R.drawable.batteri_emojir16;}
                else if (progress <= 30) {progressIconResId = R.drawable.batteri_emojir15;}
                else if (progress <= 35) {progressIconResId = R.drawable.batteri_emojir14;}
                else if (progress <= 40) {progressIconResId = R.drawable.batteri_emojir13;}
                else if (progress <= 45) {progressIconResId = R.drawable.batteri_emojir12;}
                else if (progress <= 50) {progressIconResId = R.drawable.batteri_emojir11;}
                else if (progress <= 55) {progressIconResId = R.drawable.batteri_emojir10;}
                else if (progress <= 60) {progressIconResId = R.drawable.batteri_emojir9;}
                else if (progress <= 65) {progressIconResId = R.drawable.batteri_emojir8;}
                else if (progress <= 70) {progressIconResId = R.drawable.batteri_emojir7;}
                else if (progress <= 75) {progressIconResId = R.drawable.batteri_emojir6;}
                else if (progress <= 80) {progressIconResId = R.drawable.batteri_emojir5;}
                else if (progress <= 85) {progressIconResId = R.drawable.batteri_emojir4;}
                else if (progress <= 90) {progressIconResId = R.drawable.batteri_emojir3;}
                else if (progress <= 95) {progressIconResId = R.drawable.batteri_emojir2;}
                else {progressIconResId = R.drawable.batteri_emojir1;}

                views.setImageViewResource(R.id.progress, progressIconResId);

                // Same configure action as createConfigurePendingIntent, with the id under
                // "appWidgetId" (the value of AppWidgetManager.EXTRA_APPWIDGET_ID), but bound to
                // the whole content container instead of the hint.
                Intent singleTapAction = new Intent(context, TimePickerActivity.class);
                Intent configureIntent = WidgetHelpers.setFlagsAndCreateIntent(singleTapAction, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
                configureIntent.putExtra("appWidgetId", widgetId);
                configureIntent.putExtra("reconfigure", true);
                configureIntent.putExtra("single_tap_action", singleTapAction);
                configureIntent.putExtra("action_label", "Set Time Limit");
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingConfigureIntent = WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.app_screen_time, pendingConfigureIntent);
            } else {
                // Without Usage Access the content is hidden. The prompt's tap opens
                // MainActivity's USAGE_STATS permission flow, using the widget id as request code
                // so each instance gets its own PendingIntent.
                views.setViewVisibility(R.id.progress_bg, View.GONE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setViewVisibility(R.id.screen_time, View.GONE);
                views.setViewVisibility(R.id.screen_text, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                PendingIntent pendingLaunchIntent = PendingIntent.getActivity(
                        context, widgetId,
                        MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmoji3R.class.getName(), "USAGE_STATS"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingLaunchIntent);
            }


            if (isEnabled) {
                // The color the helper returns after filtering progress_bg is reused for the ring
                // and both text images, so they share one color; this runs whether or not
                // permission was granted.
                int progressColor = WidgetHelper.applyColorFilter(context, views, R.id.progress_bg, "setColorFilter");
                views.setInt(R.id.progress, "setColorFilter", progressColor);
                views.setInt(R.id.screen_time, "setColorFilter", progressColor);
                views.setInt(R.id.screen_text, "setColorFilter", progressColor);
            }

        }
        // Pushed in every case, including when options were null and only the background was set.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        // A resize re-renders with the new bounds at once, then scheduleResize is called for the
        // same id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        updateWidget(context, appWidgetManager, widgetId, newOptions);
        // Persist live dimensions for background re-rendering (e.g. theme change)
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts ThemeCheckerService for this provider if it is not already running, before any
        // widget is rendered.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji3R.class, ThemeCheckerService.class);

        Log.d("ScreenTimeWidgetEmoji3R", "onUpdate called");

        for (int appWidgetId : appWidgetIds) {

            // Options are fetched per widget so onUpdate sizes each instance the same way a resize
            // would.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
           updateWidget(context, appWidgetManager, appWidgetId, options);


        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Alarms are cancelled by rebuilding PendingIntents equal to the armed ones, with the same
        // intents and request codes 0 and 1, because AlarmManager matches alarms by PendingIntent.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji3R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                    context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(updatePendingIntent);

            PendingIntent resetIntent = CategoryHelper.createBroadcastPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetIntent);
        }

        // Clearing ScreenTimePrefs drops the stored limit, so a widget added later starts again
        // from the 120-minute default.
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        Log.d("ScreenTimeWidgetEmoji3R", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Every update broadcast, from the system or from the 30-minute alarm, re-arms both alarms
        // before re-rendering.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            // Reschedule alarm for next update
            scheduleUpdateAlarm(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent resetIntent = CategoryHelper.createBroadcastPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                long midnightTime = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the midnight value from AppUsageUtil is already past, one day is added so the
                // reset alarm fires at the next one rather than at once.
                if (System.currentTimeMillis() > midnightTime) {
                    midnightTime += AlarmManager.INTERVAL_DAY;
                }

                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        midnightTime,
                        resetIntent
                );
            }


            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3R.class);
            // Calls onUpdate directly with all ids of this provider, which also repeats the
            // service check.
            onUpdate(context, appWidgetManager, appWidgetIds);

        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            // The toggle rebuilds each widget from a fresh layout with only default_ig hidden; the
            // non-emoji layout also gets the license recovery tap on unlicensedLayout. None of
            // updateWidget's sizing or usage content is set here.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3R.class);
            for (int widgetId : appWidgetIds) {
                RemoteViews views;
                SharedPreferences iov = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isOveridded = iov.getBoolean("ScreenTimeWidgetEmoji3R", false);
                if (!isOveridded) {
                    // Default layout for non-EMOJI styles
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

                } else {
                    // Inflate the EMOJI3R layout
                    views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji3_r);
                }
                views.setViewVisibility(R.id.default_ig, View.GONE);

               WidgetCaptureUpdates.update(appWidgetManager, widgetId, views); // Update the current widget
            }
        }
    }

}
