/*
 * Draws a home-screen widget showing the total app usage since the last reset against a stored
 * time limit, as two text bitmaps and a row of twenty dots. The system callbacks and the
 * alarm-driven onReceive all end in updateWidget, which builds one of three states: an unlicensed
 * layout, a usage-access prompt, or the full screen-time view. State is shared through default
 * preferences, which hold the license flag and the size thresholds, and through ScreenTimePrefs,
 * which holds the limit in minutes. onReceive re-arms a 30-minute update alarm and a midnight
 * reset alarm. onDisabled cancels both alarms by rebuilding their request codes 0 and 1.
 * updateAllWidgets is a separate entry point that refreshes only the hint state.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.CategoryHelper;
import unnamed.StringFormatter;
import unnamed.UsageDurationMapper;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetUtils;

public class ScreenTimeWidgetEmoji4R extends AppWidgetProvider {
    /**
     * Sentinel compared with the blur config's tint color in updateWidget; a tint equal to 0 means
     * no color filter is put on the background image.
     */
    public static final int defaultValue = 0;

    /**
     * Puts a freshly built layout into its hint-only state, hiding the content, both text images
     * and the permission prompt. Callers still have to attach a click intent and push the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.main, View.GONE);
        views.setViewVisibility(R.id.screen_time, View.GONE);
        views.setViewVisibility(R.id.screen_time_text, View.GONE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target for the hint: WidgetConfigureActivity in reconfigure mode for this
     * widget, carrying a TimePickerActivity intent and a label as extras. The widget id is also
     * passed to WidgetTapIntents alongside the intent. updateWidget builds the same intent inline,
     * so the two must change together.
     */
    public static PendingIntent buildConfigureIntent(int widgetId, Context context) {
        Intent singleTap = StringFormatter.createExplicitIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent configureIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", singleTap);
        configureIntent.putExtra("action_label", "Set Time Limit");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Trims equal bands of fully transparent rows from the top and bottom of a text bitmap, scaled
     * by percentageToCrop. The input object itself comes back unchanged on null input, a
     * percentage outside the open range 0 to 1, a bitmap without alpha, no transparent border, or
     * any exception. Callers therefore cannot assume they get a new bitmap.
     */
    public static Bitmap cropTransparentEdges(Bitmap bitmap, float percentageToCrop) {
        if (bitmap == null || percentageToCrop >= 1.0f || percentageToCrop <= 0.0f) {
            return bitmap;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        
        if (originalWidth <= 0 || originalHeight <= 2) { // Need at least 3 pixels to crop 2 and have 1 left
            return bitmap;
        }
        
        int symmetricCrop = 0;
        // A bitmap without an alpha channel has no transparent rows, so symmetricCrop stays 0 and
        // the input is returned.
        if (bitmap.hasAlpha()) {
            try {
                // Find topmost non-transparent pixel
                int topCrop = 0;
                // One row buffer is reused for every getPixels call in both scans. A pixel counts
                // as content whenever its top alpha byte is nonzero, even if it is nearly
                // invisible.
                int[] pixels = new int[originalWidth];
                boolean foundTop = false;
                
                for (int y = 0; y < originalHeight; y++) {
                    bitmap.getPixels(pixels, 0, originalWidth, 0, y, originalWidth, 1);
                    boolean isTransparentRow = true;
                    
                    for (int pixel : pixels) {
                        if ((pixel >>> 24) != 0) {
                            isTransparentRow = false;
                            break;
                        }
                    }
                    
                    if (!isTransparentRow) {
                        topCrop = y;
                        foundTop = true;
                        break;
                    }
                }
                
                // A fully transparent bitmap leaves topCrop at 0, which forces symmetricCrop to 0
                // so the input is returned.
                if (!foundTop) {
                    topCrop = 0;
                }
                
                // Find bottommost non-transparent pixel
                int bottomCrop = 0;
                boolean foundBottom = false;
                
                // Scans upward from the last row and stops just below the top content row, so the
                // two scans never overlap. Example: in a 100-row bitmap with content on rows 20 to
                // 69, topCrop is 20. This loop checks rows 99, 98 and so on and hits row 69 at y
                // 30, so bottomCrop is 30 and symmetricCrop becomes 20.
                for (int y = 0; y < originalHeight - topCrop - 1; y++) {
                    bitmap.getPixels(pixels, 0, originalWidth, 0, originalHeight - y - 1, originalWidth, 1);
                    boolean isTransparentRow = true;
                    
                    for (int pixel : pixels) {
                        if ((pixel >>> 24) != 0) {
                            isTransparentRow = false;
                            break;
                        }
                    }
                    
                    if (!isTransparentRow) {
                        bottomCrop = y;
                        foundBottom = true;
                        break;
                    }
                }
                
                if (!foundBottom) {
                    // Every row below the top content row is transparent
                    bottomCrop = originalHeight - topCrop - 1;
                }
                
                // Find the smaller crop to maintain symmetry
                symmetricCrop = Math.min(topCrop, bottomCrop);
            } catch (Exception e) {
                // Any failure while reading pixels turns cropping off instead of propagating the
                // exception.
                symmetricCrop = 0;
            }
        }
            
        if (symmetricCrop <= 0) {
            return bitmap;
        }
        
        // Calculate final crop based on percentage
        int totalPixelsToCrop = WidgetHelper.roundScaledDifference(1f, percentageToCrop, symmetricCrop);
        
        // The value is used as the number of rows removed from each side; zero or less leaves
        // nothing to trim.
        if (totalPixelsToCrop <= 0) {
            return bitmap;
        }
        
        int finalY = totalPixelsToCrop;
        // Example: a 100-row bitmap with 20 rows removed per side starts the crop at row 20 and
        // keeps 60 rows.
        int cropHeight = originalHeight - (totalPixelsToCrop * 2);
        
        // Safety check for final crop dimensions
        if (cropHeight < 1) {
            return bitmap;
        }
        
        try {
            // The subset spans the full width, so only rows are removed.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, finalY, originalWidth, cropHeight);
            croppedBitmap.setDensity(bitmap.getDensity()); // Preserve density
            return croppedBitmap;
        } catch (Exception e) {
            return bitmap; // Return original on any error
        }
    }

    /**
     * Arms a one-shot exact alarm 30 minutes ahead that broadcasts ACTION_APPWIDGET_UPDATE back to
     * this provider. onReceive calls this again on every such broadcast, which keeps the chain
     * going. It returns silently if the alarm service is unavailable.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetEmoji4R", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Intent intent = StringFormatter.createActionIntent(context, 
                ScreenTimeWidgetEmoji4R.class,
                AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // onDisabled rebuilds this same request code 0 and action intent to cancel the alarm.
        // FLAG_UPDATE_CURRENT makes each reschedule replace the pending alarm instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
                0, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long updateInterval = 30 * 60 * 1000; // 30 minutes
        long triggerAtMillis = System.currentTimeMillis() + updateInterval;

        // RTC_WAKEUP with setExactAndAllowWhileIdle fires on wall-clock time even in Doze and
        // wakes the device.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent);
    }

    /**
     * Refreshes only the hint state for every placed instance, never the screen-time content. When
     * the license flag is off, nothing is drawn. A saved position and size that passes the check
     * hands the work to WidgetHintUpdater3. Otherwise the plain hint layout is pushed with a tap
     * that opens configuration.
     */
    public static void updateAllWidgets(Context context) {
        // Get all widget IDs
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji4R.class);

        // A null id array means there are no instances and skips the loop.
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs.getBoolean("ScreenTimeWidgetEmoji4R", false)) {
                    Context ctx = context.getApplicationContext();
                    int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                    // Width and height are truncated toward zero when passed on as ints.
                    if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                        // Each widget gets its own thread, named with its id, so the blur work
                        // runs off the caller's thread. The thread must be started before
                        // getLooper is read, or there is no looper to post to.
                        HandlerThread ht = new HandlerThread(StringFormatter.formatWithIndex("ScreenTime4RHintBlur-", widgetId));
                        ht.start();
                        new Handler(ht.getLooper()).post(new WidgetHintUpdater3(ctx, x, y, (int) w, (int) h, widgetId, ht, 27));
                    } else {
                        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji4_r);
                        showHintOnly(views);
                        views.setOnClickPendingIntent(R.id.screen_hint_text, buildConfigureIntent(widgetId, ctx));
                        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it, picking the unlicensed layout,
     * the usage-access prompt, or the full view. Sizes come from the options bundle in dp. A null
     * bundle falls back to a 200 dp square.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are read from default preferences on every update and default to 145 dp
        // and 200 dp.
        int THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!prefs.getBoolean("ScreenTimeWidgetEmoji4R", false)) {
            // This path uses a different layout entirely, so no screen-time views are set and the
            // tap goes to the license recovery intent.
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_emoji4_r);

        // When a stored blur bitmap exists for this widget it becomes the background; when absent,
        // the layout's own background stays.
        Bitmap customBackgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (customBackgroundBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int blurColor = cfg.getDarkLightColor();
            if (blurColor != 0) {
                // A mutable copy is needed because Canvas draws only into mutable bitmaps, and it
                // leaves the loaded bitmap untouched. SRC_ATOP then paints the overlay color only
                // where the bitmap already has pixels, keeping its alpha shape.
                customBackgroundBitmap = customBackgroundBitmap.copy(customBackgroundBitmap.getConfig(), true);
                Canvas canvas = new Canvas(customBackgroundBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(blurColor);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, customBackgroundBitmap);
            int tintColor = cfg.getTintColor();
            if (tintColor != defaultValue) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // The returned color tints both text images and every dot below.
        int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.screen_hint_text, View.GONE);

        int widgetWidthDp = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
        int widgetHeightDp = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;

        int squareSize;
        // Example with the defaults: a 300 by 120 dp widget is under 145, so squareSize is
        // min(300, 200) = 200. A 160 by 180 dp widget uses min(160, 180) = 160.
        if (widgetHeightDp < THRESHOLD) {
            // For widgets lower than the threshold, use width capped at maximum
            squareSize = Math.min(widgetWidthDp, MAX_WIDTH_FOR_SCALING);
        } else {
            // For taller widgets, use the smaller dimension
            squareSize = Math.min(widgetWidthDp, widgetHeightDp);
        }

        // Reached when options is null or reports zero sizes.
        if (squareSize <= 0) {
            squareSize = 200; // Default fallback size
        }

        // A positive responsive height sets the container height in dp and also caps
        // effectiveHeight below.
        int targetHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, ScreenTimeWidgetEmoji4R.class.getName());
        if (targetHeightDp > 0) {
            views.setViewLayoutHeight(R.id.app_screen_time, targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.app_screen_time, -1, TypedValue.COMPLEX_UNIT_PX); // MATCH_PARENT
        }

        // Effective widget size in dp used for bitmap generation and layout
        float effectiveHeight  = targetHeightDp > 0 ? Math.min(squareSize, targetHeightDp) : squareSize;

        // effectiveHeight never exceeds squareSize, so this ratio is at most 1. It is exactly 1
        // when no target height applies or the target is at least squareSize, and
        // cropTransparentEdges treats 1 as no crop. Example: squareSize 200 with a 150 dp target
        // gives 0.75, so the text bitmaps are trimmed.
        float percentageToCrop = squareSize > 0 ? Math.min(1.0f, effectiveHeight / (float) squareSize) : 1.0f;

        // Check for usage stats permission
        boolean isGranted;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow reports a mode instead of throwing. Only MODE_ALLOWED counts, so
            // MODE_DEFAULT is treated as not granted.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            isGranted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e,new StringBuilder("Error checking permission: "), "ScreenTimeWidgetEmoji4R");
            isGranted = false;
        }

        if (!isGranted) {
            // Show permission request UI
            views.setViewVisibility(R.id.main, View.GONE);
            views.setViewVisibility(R.id.screen_time, View.GONE);
            views.setViewVisibility(R.id.screen_time_text, View.GONE);
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            // Using appWidgetId as the request code keeps a separate PendingIntent per widget. The
            // intent opens MainActivity to request usage-stats access for this provider.
            PendingIntent emptyIntent = PendingIntent.getActivity(context, appWidgetId,
                    MainActivity.createPermissionIntent(context, ScreenTimeWidgetEmoji4R.class.getName(), "USAGE_STATS"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, emptyIntent);

            // Returns before reading usage stats, which need the permission.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        // Permission granted, proceed with normal flow
        views.setViewVisibility(R.id.main, View.VISIBLE);
        views.setViewVisibility(R.id.screen_time, View.VISIBLE);
        views.setViewVisibility(R.id.screen_time_text, View.VISIBLE);
        views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

        // Sums the per-app durations recorded since the last reset into one total in milliseconds.
        long totalTimeMs = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream().mapToLong(new UsageDurationMapper()).sum();

        SharedPreferences timePrefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // The limit is stored in minutes and defaults to 120. onDisabled clears this file, so a
        // re-added widget starts from the default again.
        int app_timeLimit = timePrefs.getInt("timeLimit", 120);
        long app_timeLimitInMillis = app_timeLimit * 60 * 1000L;

        // Guards the division below: a stored limit of 0 or less becomes 1 ms instead of dividing
        // by zero.
        app_timeLimitInMillis = Math.max(app_timeLimitInMillis, 1);

        // Example: 90 minutes used (5,400,000 ms) against the default 120 minutes (7,200,000 ms)
        // gives 75. Usage beyond the limit is capped at 100.
        long percentage = (totalTimeMs * 100) / app_timeLimitInMillis;
        int progress = (int) Math.min(percentage, 100);

        // Truncates to whole minutes, so 5,400,000 ms gives 90 minutes, rendered as "1hr 30mins".
        // Under an hour only minutes are shown.
        long totalMinutes = totalTimeMs / (1000 * 60);
        long hours = totalMinutes / 60;
        long mins = totalMinutes % 60;

        // Text size scales with effectiveHeight; 200 dp gives 20.
        float textSize = effectiveHeight * 0.1f;

        // Render the text bitmaps and trim their transparent edges
        Bitmap screenTimeBitmap = cropTransparentEdges(TextBitmapCreator.createTextBitmap(context, hours > 0 ? hours + "hr " + mins + "mins" : mins + "mins",textSize, 64, 17, false), percentageToCrop);

        // The label uses 6.5% of effectiveHeight and the same crop ratio, so both lines shrink
        // together.
        Bitmap screenTimeBitmapText = cropTransparentEdges(TextBitmapCreator.createTextBitmap(context, "Screen Time", effectiveHeight * 0.065f, 67, 18, false), percentageToCrop);

        views.setImageViewBitmap(R.id.screen_time, screenTimeBitmap);
        views.setImageViewBitmap(R.id.screen_time_text, screenTimeBitmapText);

        views.setInt(R.id.screen_time, "setColorFilter", tintColor);
        views.setInt(R.id.screen_time_text, "setColorFilter", tintColor);

        // All margins are fractions of effectiveHeight in dp, so the layout scales with the
        // widget; the dot container starts 34% down.
        views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, effectiveHeight * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_END, effectiveHeight * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.screen_time_text, RemoteViews.MARGIN_TOP, effectiveHeight * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.screen_time_text, RemoteViews.MARGIN_END, effectiveHeight * 0.057f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_TOP, effectiveHeight * 0.34f, TypedValue.COMPLEX_UNIT_DIP);

        // Set each individual dot using scaled sizes
        float dotSize = effectiveHeight / 20f;

        // Defaults to 14 dp, or 9% of effectiveHeight when a target height applies. It becomes the
        // start, end and bottom padding of the dot container.
        float bottomSafeDp = 14f;
        if (targetHeightDp > 0) {
            float widgetHeightPx = effectiveHeight * 0.09f;
            bottomSafeDp = widgetHeightPx;
        }
        
        // Scale down dot size if widget height is constrained
        if (targetHeightDp > 0) {
            // Caps dotSize at a quarter of the height left after the top margin, the bottom
            // padding and an 8 dp gap. Example: a 150 dp target gives dotSize 7.5, bottom padding
            // 13.5 and available space 150 - 51 - 13.5 - 8 = 77.5, so the limit is 19.375 and
            // dotSize stays 7.5. Non-positive space leaves dotSize as it is, and anything under 2
            // dp becomes 2.
            float widgetHeightPx = targetHeightDp;
            float topMarginPx = effectiveHeight * 0.34f;
            float bottomSafePx = bottomSafeDp;
            float rowGapPx = 8f;
            float availablePx = widgetHeightPx - topMarginPx - bottomSafePx - rowGapPx;
            if (availablePx > 0) {
                float maxDotSizeForHeight = availablePx / 4f;
                dotSize = Math.min(dotSize, maxDotSizeForHeight);
            }
            if (dotSize < 2f) {
                dotSize = 2f; // minimum dot size
            }
        }

        // Converted to pixels because setViewPadding takes pixels. With dotSize 7.5 at density
        // 2.75 this is about 2.58, truncated to 2 below.
        float dotPadding = dotSize / 8f * context.getResources().getDisplayMetrics().density;
        // Example: 13.5 dp at density 2.75 rounds to 37 px.
        int bottomSafePxInt = Math.round(bottomSafeDp * context.getResources().getDisplayMetrics().density);
        views.setViewPadding(R.id.main, bottomSafePxInt, 0, bottomSafePxInt, bottomSafePxInt);

        // Dots whose index is below this count get the white drawable; the rest are grey.
        int activeDots = WidgetHelpers.roundScaled(progress, 100f, 20f);

        for (int i = 0; i < 20; i++) {
            String dotId = StringFormatter.formatWithIndex("screen_time_dot_", i);
            // Dot views are found by name, screen_time_dot_0 to screen_time_dot_19. A name missing
            // from the resources yields 0, and that dot is skipped.
            int resId = context.getResources().getIdentifier(dotId, "id", context.getPackageName());
            if (resId != 0) {
                views.setViewLayoutWidth(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(resId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(resId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);
                if (i < activeDots) {
                    views.setImageViewResource(resId, R.drawable.white_dot_r2); // Active dot
                } else {
                    views.setImageViewResource(resId, R.drawable.grey_dot_r2); // Inactive dot
                }
                views.setInt(resId, "setColorFilter", tintColor);

            }
        }

        // Single tap on normal state -> TimePickerActivity
        Intent singleTap = StringFormatter.createExplicitIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        // Builds the same reconfigure intent as buildConfigureIntent, here bound to the whole
        // content view, so changes to one must be copied to the other.
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", singleTap);
        configureIntent.putExtra("action_label", "Set Time Limit");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.app_screen_time, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Every state in this method ends with exactly one such push.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Re-renders with the new size bundle after a resize, then has WidgetConfigureActivity
     * schedule its resize follow-up for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts ThemeCheckerService on each update pass unless it is already running.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetEmoji4R.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetEmoji4R", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            // Reads each widget's current size bundle so that sizing matches what a resize would
            // produce.
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the update action, whether from the system or the 30-minute alarm, drives
        // rescheduling; other actions go to the base class alone.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Schedule the next update alarm
            scheduleUpdateAlarm(context);

            AlarmManager  alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Request code 1 targets ResetReceiver and matches the PendingIntent that
                // onDisabled cancels.
                PendingIntent pendingIntent = CategoryHelper.buildPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Schedule next reset at midnight
                long nextMidnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the computed midnight has already passed, the alarm moves one day ahead so it
                // is never set in the past.
                if (System.currentTimeMillis() > nextMidnight) {
                    nextMidnight += AlarmManager.INTERVAL_DAY;
                }

                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        nextMidnight,
                        pendingIntent
                );
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji4R.class);
            // Refreshes every current instance explicitly, so an alarm intent without widget ids
            // still updates them all.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Only per-id cleanup happens here; the alarms keep running until onDisabled.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel any scheduled alarms when the last widget is removed
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Runs after the last instance is removed. cancel matches only an equal PendingIntent, so
        // both are rebuilt with the same intents and request codes used when scheduling. Wiping
        // ScreenTimePrefs afterwards resets the stored time limit.
        if (alarmManager != null) {
            Intent updateIntent = StringFormatter.createActionIntent(context, ScreenTimeWidgetEmoji4R.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(updatePendingIntent);
            PendingIntent resetPendingIntent = CategoryHelper.buildPendingIntent(context, ResetReceiver.class, context, 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetPendingIntent);
        }
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        Log.d("ScreenTimeWidgetEmoji4R", "Widget disabled - alarms cancelled");
    }
}
