/*
 * Draws a home-screen digital clock widget as RemoteViews: the hour, minute and date are rendered
 * into bitmaps sized from the widget's reported dimensions and laid over a saved blurred wallpaper
 * image, with optional mask and tint colours. updateWidget builds and pushes the views for one
 * widget id, and onUpdate, onAppWidgetOptionsChanged and the time, date and time-zone branch of
 * onReceive call it for the affected ids. One static receiver field is shared by the whole
 * process: registerTimeReceiver creates and registers it only while it is null, and onDisabled
 * unregisters and clears it. updateAllWidgets takes another path, showing a hint layout or posting
 * blur work to a background thread per widget, depending on whether valid saved capture
 * coordinates exist.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.CalendarLaunchSpec;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NewClockDigiR extends AppWidgetProvider {
    /**
     * Shared by every provider instance in the process; null means no receiver is registered. Only
     * registerTimeReceiver sets it, and only onDisabled clears it, after a successful unregister.
     */
    public static CalendarLaunchSpec timeReceiver;

    /**
     * Changes visibility only, so the caller must still push the views. updateWidget's licensed
     * branch sets these same five views back the other way, so a later normal update restores the
     * clock.
     */
    public static void showMobileDataHint(RemoteViews views) {
        views.setViewVisibility(R.id.imageHour, View.GONE);
        views.setViewVisibility(R.id.imageMinute_t, View.GONE);
        views.setViewVisibility(R.id.date, View.GONE);
        views.setViewVisibility(R.id.date_bg, View.GONE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
    }

    /**
     * Tapping reopens WidgetConfigureActivity in reconfigure mode for this id and carries the
     * clock-app intent as the single-tap action. updateWidget builds an identical intent inline,
     * so a change to the extras or flags here should be made there too.
     */
    public static PendingIntent getConfigurePendingIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", clockIntent);
        intent.putExtra("action_label", "Open Clock");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Registers the receiver for time and date changes once
    public static void registerTimeReceiver(Context context) {
        // The null check makes repeated calls do nothing, so onEnabled and onUpdate can both call
        // this without registering twice.
        if (timeReceiver == null) {
            timeReceiver = new CalendarLaunchSpec(21);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    "android.intent.action.TIME_TICK",          // The time tick alarm
                    "android.intent.action.TIME_SET",           // Manual time change
                    "android.intent.action.DATE_CHANGED",       // Date change
                    Intent.ACTION_TIMEZONE_CHANGED              // Time zone change
            );
            // Android 13+ : register the receiver as not exported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the Context handed to receiver callbacks
                // is restricted and cannot register receivers; this also ties the registration to
                // the app rather than to one broadcast.
                context.getApplicationContext().registerReceiver(
                        timeReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    // Refreshes every placed widget: blurs the saved wallpaper region or shows the hint
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The null check guards against an id lookup that returns nothing, which would otherwise
        // throw in the loop.
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigiR.class);
        if (ids != null) {
            for (int appWidgetId : ids) {
                // Read threshold values from preferences or use defaults
                android.content.SharedPreferences defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                // Both thresholds are compared with the widget option sizes, which the platform
                // reports in dp. Defaults are 145 and 200 when no preference is stored.
                int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
                
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                android.os.Bundle options = manager.getAppWidgetOptions(appWidgetId);
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                
                int rawPixelSize;
                // Short widgets are sized by width capped at the limit, and taller ones by their
                // smaller side. Example: minWidth 180, minHeight 110 gives 110 < 145, so the size
                // is min(180, 200) = 180; minWidth 250, minHeight 160 gives min(250, 160) = 160.
                if (minHeight < minHeightThreshold) {
                    rawPixelSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    rawPixelSize = Math.min(minWidth, minHeight);
                }

                // These are the capture rectangle values stored by the configure activity for this
                // id; the check below treats a negative position or a non-positive size as
                // "nothing saved".
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final int finalRawPixelSize = rawPixelSize;
                final int finalMobileAppWidgetId = appWidgetId;
                // The application context is captured for the background work so that the thread
                // does not keep hold of the short-lived callback context.
                final Context finalContext = context.getApplicationContext();

                // Check if we have valid coordinates or fall back to the hint
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // Show the mobile data hint without background blur
                    RemoteViews views = new RemoteViews(finalContext.getPackageName(), R.layout.new_clock_digi_r);
                    showMobileDataHint(views);
                    views.setOnClickPendingIntent(R.id.digi_oval, getConfigurePendingIntent(appWidgetId, finalContext));

                    // Push the update to the home screen
                    WidgetCaptureUpdates.update(manager, appWidgetId, views);
                } else {
                    // Run the wallpaper blur work on a background thread
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("ShapeClock2HintBlur-", appWidgetId));
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());

                    // The float width and height are truncated toward zero by the int casts, so
                    // 120.9 becomes 120.
                    Runnable runnable = new BlurRunnable(finalContext, x, y, (int)width, (int)height, finalMobileAppWidgetId, finalRawPixelSize, handlerThread, 26);
                    handler.post(runnable);
                }
            }
        }
    }

    /**
     * Trims a text bitmap to the box of pixels with alpha above 10, padded by 2% of the shorter
     * side and at least 1 px, then clamped to the bitmap bounds. It returns the input unchanged
     * for null, empty or fully transparent bitmaps. Example: a 100x50 bitmap with visible pixels
     * in x 10..80 and y 5..40 gets padding max(1, (int)1.0) = 1, giving the box 9..81 by 4..41, a
     * crop of 73x38.
     */
    public static Bitmap cropTransparentBorders(Bitmap bitmap) {
        if (bitmap == null) return null;
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        if (width <= 0 || height <= 0) return bitmap;
        
        // Every pixel is read into one array, so memory grows with width times height; the loops
        // index it as y * width + x.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        int left = width, right = -1;
        int top = height, bottom = -1;
        
        // Find the bounding box of non-transparent pixels
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // Check alpha channel; threshold helps ignore faint antialiasing noise
                int alpha = (pixel >>> 24) & 0xFF;
                if (alpha > 10) {
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                    if (x < left) left = x;
                    if (x > right) right = x;
                }
            }
        }
        
        // If no non-transparent pixels found, return original
        if (right < left || bottom < top) {
            return bitmap;
        }
        
        // Add a small padding based on image dimensions; ensure at least 1 px
        int padding = Math.max(1, (int)(Math.min(width, height) * 0.02f));
        left = Math.max(0, left - padding);
        top = Math.max(0, top - padding);
        right = Math.min(width - 1, right + padding);
        bottom = Math.min(height - 1, bottom + padding);
        
        int croppedWidth = right - left + 1;
        int croppedHeight = bottom - top + 1;
        
        if (croppedWidth <= 0 || croppedHeight <= 0) {
            return bitmap;
        }
        
        // Create cropped bitmap
        return Bitmap.createBitmap(bitmap, left, top, croppedWidth, croppedHeight);
    }

    /**
     * Picks a layout from the license flag, applies the background and colours in the licensed
     * branch, and then, only when newOptions is non-null, sizes and draws the text. The views are
     * pushed in every case, so a null options bundle still refreshes the background but leaves the
     * digits as they were.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Read threshold values from preferences or use defaults
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag key is the class's simple name. With it false or absent, the fallback layout is
        // used and its tap opens the recovery intent from LicenseGate.
        if (!prefs.getBoolean("NewClockDigiR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi_r);
            
            // A null bitmap leaves the layout's own background image in place; the mask and tint
            // are then skipped too.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int maskColor = blurConfig.getDarkLightColor();
                if (maskColor != Color.TRANSPARENT) {
                    // A mutable copy is needed because a Canvas cannot draw into an immutable
                    // bitmap. SRC_ATOP paints the mask colour only where the existing pixels have
                    // alpha, so fully transparent areas stay transparent.
                    Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint maskPaint = WidgetHelpers.createColorPaint(maskColor);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(maskPaint);
                    bitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    // setColorFilter with an int colour applies on top of the mask already drawn
                    // into the bitmap; a transparent tint skips the call.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // The extra overlay view is shown or hidden on every update, so toggling the
            // preference takes effect on the next refresh.
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }

            // Hide the mobile data hint and show the clock views
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute_t, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);


            // A second BlurConfig is loaded here because the first one exists only inside the
            // bitmap check, and the icon colour is needed even without a background.
            BlurConfig blurConfig = BlurConfig.load(context);
            int iconColor = blurConfig.getIconTintColor();
            views.setInt(R.id.imageHour, "setColorFilter", iconColor);
            views.setInt(R.id.imageMinute_t, "setColorFilter", iconColor);
            views.setInt(R.id.date_bg, "setColorFilter", iconColor);
            int iconAlpha = blurConfig.iconTintAlpha;
            
            // Calculate date color: reduce intensity only if iconAlpha > 60
            int dateColor;
            // Only a visible icon colour with alpha above 60 is dimmed for the date. Red and green
            // are scaled by 0.4 here, so 255 becomes 102; blue, alpha and the multiplier are
            // passed to WidgetUtils.argbScaledBlue to build the final colour.
            if (iconColor != Color.TRANSPARENT && iconAlpha > 60) {
                float multiplier = 0.4f;
                dateColor = WidgetUtils.argbScaledBlue(
                    Color.blue(iconColor),
                    multiplier,
                    Color.alpha(iconColor),
                    Math.round(Color.red(iconColor) * multiplier),
                    Math.round(Color.green(iconColor) * multiplier)
                );
            } else {
                dateColor = iconColor;
            }
            views.setInt(R.id.date, "setColorFilter", dateColor);
        }

        if (newOptions != null) {
            // Decide scaling factor based on widget dimensions
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Uses the same short-versus-tall rule as updateAllWidgets, with the thresholds read
            // above.
            int rawPixelSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            float scaleFactor = 1f;
            // Desired digital height comes from ResponsiveHeights (dp)
            int desiredDigitalHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, NewClockDigiR.class.getName());
            if (desiredDigitalHeightDp > 0) {
                // A positive height from ResponsiveHeights fixes the oval's height in dp;
                // otherwise MATCH_PARENT (-1) is passed with a pixel unit, letting the oval fill
                // its parent.
                views.setViewLayoutHeight(R.id.digi_oval, desiredDigitalHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // Fallback to match parent
                views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // The desired height is used only when it is positive and smaller than the widget
            // size, so scaleFactor never exceeds 1. Example: raw 180 and desired 120 give 120 and
            // scale 0.667; desired 200 gives 180 and scale 1. Despite the suffix, the value comes
            // from dp options and is later applied in dip.
            int availableHeightPx = (desiredDigitalHeightDp > 0 && desiredDigitalHeightDp < rawPixelSize) ? desiredDigitalHeightDp : rawPixelSize;
            if (rawPixelSize > 0) {
                scaleFactor = Math.min(1f, (float) availableHeightPx / rawPixelSize);
            }

            // Set up click intent
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent intent = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", clockIntent);
            intent.putExtra("action_label", "Open Clock");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This matches getConfigurePendingIntent: reconfigure mode with the clock intent as
            // the single-tap action.
            views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            // Format dates and apply scaling via separate bitmaps
            String hPattern = prefs.getBoolean("enable_24_hour_clock", false) ? "HH" : "hh";
            String hour = WidgetUtils.formatNow(new SimpleDateFormat(hPattern, Locale.getDefault()));
            String minute = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd MMM", Locale.getDefault()));

            // The hour and minute text are 55% of the available height, with a floor of 1, and the
            // date is 7% as a float. Example: 120 gives 66 for the digits and 8.4 for the date.
            int baseHourSize = Math.max(1, (int) (availableHeightPx * 0.55f));
            int hourSize = baseHourSize;
            int minuteSize = baseHourSize;
            float dateSize = availableHeightPx * 0.07f;
            

            // Text, size and the trailing arguments go straight to TextBitmapCreator; the date is
            // upper-cased first.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, hourSize, 69, 17, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, minuteSize, 69, 35, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), dateSize, 64, 16, false);

            // Trim the date bitmap only when downscaling (no upscaling to avoid blur)
            if (dateBitmap != null) {
                int w = dateBitmap.getWidth();
                int h = dateBitmap.getHeight();
                // Trimming happens only when 0 < scaleFactor < 1, meaning the widget is being
                // shrunk, and the bitmap has at least 3 rows.
                if (w > 0 && h > 2 && !(scaleFactor >= 1f) && !(scaleFactor <= 0f)) {
                    // Count fully transparent rows at the top and bottom; use the smaller count
                    int transparentEdgeRows = 0;
                    if (dateBitmap.hasAlpha()) {
                        try {
                            int[] row = new int[w];
                            int topRows = 0;
                            // Counts blank rows from the top until the first row holding any pixel
                            // with non-zero alpha. If every row is blank, topRows reaches h and no
                            // trim is done.
                            while (topRows < h) {
                                dateBitmap.getPixels(row, 0, w, 0, topRows, w, 1);
                                boolean transparent = true;
                                for (int px : row) {
                                    if (px >>> 24 != 0) {
                                        transparent = false;
                                        break;
                                    }
                                }
                                if (!transparent) break;
                                topRows++;
                            }
                            if (topRows < h) {
                                int bottomRows = 0;
                                // The bottom scan stops before the first non-blank top row, so the
                                // two counts never overlap. The smaller count is used because the
                                // crop below removes the same number of rows from each side.
                                while (bottomRows < h - topRows - 1) {
                                    dateBitmap.getPixels(row, 0, w, 0, h - 1 - bottomRows, w, 1);
                                    boolean transparent = true;
                                    for (int px : row) {
                                        if (px >>> 24 != 0) {
                                            transparent = false;
                                            break;
                                        }
                                    }
                                    if (!transparent) break;
                                    bottomRows++;
                                }
                                transparentEdgeRows = Math.min(topRows, bottomRows);
                            }
                        } catch (Exception e) {
                            transparentEdgeRows = 0;
                        }
                    }
                    // Reduce vertical whitespace for the date bitmap conservatively
                    if (transparentEdgeRows > 0) {
                        int shrinkPx = WidgetHelper.scaledOffset(1f, scaleFactor, transparentEdgeRows);
                        // shrinkPx rows are cut from both the top and the bottom. Example: h 40
                        // and shrinkPx 5 keep 30 rows starting at row 5. The newH >= 1 guard stops
                        // an empty crop.
                        int newH = h - 2 * shrinkPx;
                        if (shrinkPx > 0 && newH >= 1) {
                            try {
                                Bitmap cropped = Bitmap.createBitmap(dateBitmap, 0, shrinkPx, w, newH);
                                // Copying the density keeps the cropped date drawn at the same
                                // scale as the uncropped one.
                                cropped.setDensity(dateBitmap.getDensity());
                                dateBitmap = cropped;
                            } catch (Exception ignored) {
                                // Keep the uncropped bitmap
                            }
                        }
                    }
                }
            }
            views.setImageViewBitmap(R.id.date, dateBitmap);
            // The hour and minute are trimmed on all sides by cropTransparentBorders; the date
            // only gets the symmetric row trim above.
            hourBitmap = cropTransparentBorders(hourBitmap);
            minuteBitmap = cropTransparentBorders(minuteBitmap);
            // Digit offsets are fractions of the available height in dip. Example: 120 gives a
            // bottom margin of 43 and an end margin of 16 for the hour, and a top margin of 43 and
            // a start margin of 14 for the minute, each truncated by the int cast.
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, (int) (0.36f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_END, (int) (0.135f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, (int) (0.36f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_START, (int) (0.12f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            // The date background is 0.14 by 0.378 of the available height, for example 16.8 by
            // 45.36 dp at 120. The margins on main below are passed as floats without truncation.
            views.setViewLayoutHeight(R.id.date_bg, 0.14f * availableHeightPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_bg, 0.378f * availableHeightPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_START,  (0.115f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_BOTTOM,  (0.063f * availableHeightPx), TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.imageHour, hourBitmap);
            views.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);

        }
        // Runs for both layouts and whether or not options were given, so every call ends with one
        // push for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        ServiceHelper.startServiceIfNotStarted(context, NewClockDigiR.class, ThemeCheckerService.class);

        // Register time receiver only if not already registered
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Each id's current options are fetched so that updateWidget takes the full sizing and
        // text path, not the null-options one.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The views are rebuilt with the new size first, and then the configure activity schedules
        // its resize work for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is handed to WidgetCleanup after the base
        // callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The platform calls onEnabled when the first instance of this provider is placed, so the
        // receiver is registered before any tick is needed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled follows removal of the last instance. The field is cleared only after a
        // successful unregister; if IllegalArgumentException is thrown, it keeps its value.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver wasn't registered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive runs first so that the standard widget broadcasts still reach onUpdate
        // and the other callbacks. ACTION_TIME_CHANGED is the TIME_SET action, so this branch
        // matches the same four actions as the receiver's filter and refreshes every placed
        // instance.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || "android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigiR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
