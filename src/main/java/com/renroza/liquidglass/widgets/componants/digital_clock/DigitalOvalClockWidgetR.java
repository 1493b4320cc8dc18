/*
 * Renders a home-screen clock widget that shows the current time as four digits and a formatted
 * date, both drawn as bitmaps over a blurred wallpaper background, and keeps it refreshed on clock
 * broadcasts. The lifecycle callbacks onUpdate, onAppWidgetOptionsChanged and onReceive all lead
 * into updateWidget. That method picks a layout from the activation preference, builds the
 * background and tap intent, sizes and crops the text bitmaps from the widget's reported
 * dimensions, and pushes the result through WidgetCaptureUpdates. One broadcast receiver is held
 * in the static timeTickReceiver field for the whole process; it is registered lazily on the
 * application context and unregistered when the last widget is removed. refreshAllWidgets is a
 * separate path that either shows a hint layout or starts a background blur task for each widget,
 * using the region saved by the configuration activity.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DigitalOvalClockWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance in the process, and null means no receiver is held.
     * registerTimeTickReceiver sets it and onDisabled clears it only after unregistering succeeds,
     * so the null checks elsewhere prevent a second registration.
     */
    public static unnamed.WidgetUpdateReceiver3 timeTickReceiver = null;

    static {
        new ConcurrentHashMap<>();
    }

    /** Opens the widget configuration with "open clock" as the single-tap action. */
    public static PendingIntent buildOpenClockIntent(int appWidgetId, Context context) {
        // Builds the same reconfigure intent that updateWidget attaches to R.id.cl_new, so the
        // hint layout from refreshAllWidgets opens the configuration screen with identical extras.
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent launchIntent = unnamed.WidgetUtils.createIntentWithId(appWidgetId, context,
                WidgetConfigureActivity.class,"appWidgetId");
        launchIntent.putExtra("reconfigure", true);
        launchIntent.putExtra("single_tap_action", clockIntent);
        launchIntent.putExtra("action_label", "Open Clock");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, launchIntent, 0x0A00_0000);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once so the new minimum width and height in the options bundle drive the
        // bitmap sizes, then lets the configuration activity schedule its resize handling for this
        // id.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DigitalOvalClockWidgetR.class, ThemeCheckerService.class);
        // Checked here as well as in onEnabled because a static field starts out null again in a
        // new process, while onEnabled runs only when the first widget is added.
        if(timeTickReceiver == null){
            registerTimeTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup for the removed ids is delegated; the shared receiver stays registered until
        // onDisabled.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeTickReceiver(context);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is swallowed and the field is cleared only when the call
            // succeeds.
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Handles the four clock broadcasts when they reach the provider itself; for any other
        // action nothing happens beyond the handling in super.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            // Redraw all widgets with the current time
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is redrawn, since a time or zone change
            // affects all of them.
            int[] ids = unnamed.WidgetUtils.getAppWidgetIds(mgr, context, DigitalOvalClockWidgetR.class);
            for (int id : ids) {
                updateWidget(context, mgr, id);
            }
        }
    }

    public static void registerTimeTickReceiver(Context context) {
        // Returns without doing anything when a receiver is already held. A BroadcastReceiver's
        // own context refuses registerReceiver calls, so registration goes through the application
        // context.
        if (timeTickReceiver == null) {
            timeTickReceiver = new unnamed.WidgetUpdateReceiver3(12);
            IntentFilter clockChangeFilter = unnamed.WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From Android 13 the overload with an export flag is used and the receiver is marked
            // not exported; earlier versions only have the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeTickReceiver, clockChangeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeTickReceiver, clockChangeFilter);
            }
        }
    }
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = unnamed.WidgetUtils.getAppWidgetIds(appWidgetManager, context, DigitalOvalClockWidgetR.class);

        // A null id array is tolerated, and an empty one simply does nothing.
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                AppWidgetManager appManager = AppWidgetManager.getInstance(context);
                // Region saved by the configuration activity for this id; any negative coordinate
                // or non-positive size marks it as unusable.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // For example, x = -1 or a saved width of 0 takes the hint branch.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // No valid blur region: show the hint text instead of the clock
                    Context ctx = appContext;
                    // Hint path: the clock and date views are hidden and the hint text is shown,
                    // but tapping still opens configuration through buildOpenClockIntent.
                    RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi3);
                    rv.setViewVisibility(R.id.main_font, View.GONE);
                    rv.setViewVisibility(R.id.date, View.GONE);
                    rv.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    rv.setOnClickPendingIntent(R.id.cl_new, buildOpenClockIntent(appWidgetId, ctx));
                    WidgetCaptureUpdates.update(appManager, appWidgetId, rv);
                } else {
                    // Each widget gets its own named HandlerThread, such as
                    // "DigitalOvalClockWidgetRHintBlur-42" for id 42. The thread must be started
                    // before getLooper is called, and it is passed to the task along with the
                    // region, whose sizes are truncated to int.
                    HandlerThread hintThread = new HandlerThread(StringFormatter.concat("DigitalOvalClockWidgetRHintBlur-", appWidgetId));
                    hintThread.start();
                    new Handler(hintThread.getLooper())
                            .post(new WidgetHintTask3(appContext, x, y, (int) width, (int) height, appWidgetId, hintThread, 6));
                }
            }
        }
    }


    /**
     * Builds the complete RemoteViews for one id and pushes it. All settings are read from default
     * SharedPreferences on every call, so changed preferences apply on the next call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Activation flag keyed by this class's simple name; false selects the unlicensed layout,
        // whose tap opens license recovery.
        boolean isActivated = prefs.getBoolean("DigitalOvalClockWidgetR", false);
        // Sizing limits with defaults of 145 and 200 when nothing is stored; both are compared
        // against the option sizes below to choose effectiveSize.
        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDGET_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        // Get widget size
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews views;
        // Both branches only configure the layout; the time format, date pattern and sizing below
        // run for either layout.
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Set up click listener to open license recovery
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.digital_oval_clock_widget_r);

            // Load blur background with users selected config but use static blur bitmap
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                // Get the dark/light effect color and bitmap (brightened/darkened background)
                int darkLightColor = config.getDarkLightColor();
                Bitmap bitmapToUse = blurredBitmap;
                // A zero color means no dark/light effect. Otherwise a mutable copy is drawn on,
                // which leaves blurredBitmap untouched, and SRC_ATOP paints the color only over
                // existing pixels while keeping their alpha, so transparent corners stay
                // transparent.
                if (darkLightColor != 0) {
                    // Pre-generate the brightened/darkened bitmap for static background
                    bitmapToUse = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmapToUse);
                    Paint paint = unnamed.WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, bitmapToUse);
                int tintColor = config.getTintColor();
                // Zero means no tint; otherwise the ImageView applies the color filter on top of
                // the bitmap.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_font, View.VISIBLE);
            // The helper both shows the date view and returns the text color, and that same color
            // filters the time and date images.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.date, View.VISIBLE);
            views.setInt(R.id.main_font, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);

            // Same intent as buildOpenClockIntent: it opens configuration in reconfigure mode and
            // carries the clock-app intent as the single-tap action.
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent launchIntent = unnamed.WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class,"appWidgetId");
            launchIntent.putExtra("reconfigure", true);
            launchIntent.putExtra("single_tap_action", clockIntent);
            launchIntent.putExtra("action_label", "Open Clock");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.cl_new, WidgetTapIntents.getActivity(context, appWidgetId, launchIntent, 0x0A00_0000));
        }

        // Check if 24-hour format is enabled
        boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
        // Set the time format
        if(is24HourFormat){
            unnamed.WidgetUtils.applyTimeFormat(new SimpleDateFormat("HHmm", Locale.getDefault()));
        }else{
            unnamed.WidgetUtils.applyTimeFormat(new SimpleDateFormat("hhmm", Locale.getDefault()));
        }
        String selectedFormat = prefs.getString("widget_date_format", "dd MMMM, EEEE");
        String pattern;
        // Only the two other listed values pick a different pattern; "dd MMMM yyyy" and any
        // unknown string fall to the default day-first pattern. None of the patterns includes the
        // year.
        switch (selectedFormat) {
            case "dd MMMM yyyy": // DD MMMM YYYY
            default:
                pattern = "dd MMMM, EEEE"; // 20 November, Wednesday
                break;
            case "MMMM dd yyyy": // MMMM DD YYYY
                pattern = "MMMM dd, EEEE";  // November 20, Wednesday
                break;
            case "yyyy MMMM dd": // YYYY MMMM DD
                pattern = "EEEE, MMMM dd"; // Wednesday, November 20
                break;
        }

        SimpleDateFormat smallDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String formattedDate = unnamed.WidgetUtils.formatCurrentDate(smallDateFormat);


        // When options is null, the whole sizing and bitmap block is skipped, and the views are
        // pushed without time or date images.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int effectiveSize;
            // Check if height is below threshold - if so, ignore height and use width (capped at max width for scaling)
            if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                // Cap width at max width for scaling and use that for sizing
                effectiveSize = Math.min(minWidth, MAX_WIDGET_WIDTH_FOR_SCALING);
            } else {
                // Normal behavior - prefer height for sizing
                effectiveSize = Math.min(minWidth, minHeight);
            }

            // A positive value is a responsive height in dp applied to the root view; zero or less
            // means none is set, and the root fills its parent.
            int targetHeight = ResponsiveHeights.heightDp(context, appWidgetId, DigitalOvalClockWidgetR.class.getName());
            if (targetHeight > 0) {
                views.setViewLayoutHeight(R.id.cl_new, targetHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // -1 = MATCH_PARENT
                views.setViewLayoutHeight(R.id.cl_new, -1.0f, TypedValue.COMPLEX_UNIT_PX);
            }
            // After this clamp targetHeight never exceeds effectiveSize. With no responsive height
            // the two are equal, and textScale below becomes 1.
            if (targetHeight <= 0 || targetHeight >= effectiveSize) {
                targetHeight = effectiveSize;
            }

            float textScale;
            if (effectiveSize > 0) {
                // Example: targetHeight 150 with effectiveSize 200 gives textScale 0.75. A zero or
                // negative effectiveSize would make the division meaningless, so textScale falls
                // back to 1.
                textScale = Math.min(1.0f, (float) targetHeight / effectiveSize);
            } else {
                textScale = 1.0f;
            }

            // Formats the current time with the same pattern chosen above; toUpperCase leaves the
            // digits unchanged.
            String year =  new SimpleDateFormat(is24HourFormat ? "HHmm" : "hhmm", Locale.getDefault()).format(new Date());
            float ratio = 0.51f;
            int arc =  46;
            int base = 17;
            float space =  0.01f;
            float targetSize = targetHeight;
            // Digit height is 51% of targetSize, truncated, so 150 gives 76.
            int textHeightPx = (int) (targetSize * ratio);
            Bitmap generatedBitmap = TextBitmapCreatorL.createTextBitmap(context, year.toUpperCase(), textHeightPx, arc, base, false, space);
            if (generatedBitmap != null) {
                Bitmap resultBitmap = generatedBitmap;
                int width = generatedBitmap.getWidth();
                int height = generatedBitmap.getHeight();

                if (width > 0 && height > 0) {
                    int[] pixels = new int[width * height];
                    generatedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    // Pixels with alpha of 10 or less count as empty, so faint anti-aliased edges
                    // do not widen the box.
                    int alphaThreshold = 10;

                    // Crop to the bounding box of visible pixels
                    int minX = width;
                    // The start values are inverted so the first visible pixel sets all four
                    // bounds. If no pixel is visible, maxX stays -1 and the check below keeps the
                    // uncropped bitmap.
                    int maxX = -1;
                    int minY = height;
                    int maxY = -1;

                    for (int y = 0; y < height; y++) {
                        int rowOffset = y * width;
                        for (int x = 0; x < width; x++) {
                            int pixel = pixels[rowOffset + x];
                            int alpha = (pixel >>> 24) & 0xFF;
                            if (alpha > alphaThreshold) {
                                if (y < minY) minY = y;
                                if (y > maxY) maxY = y;
                                if (x < minX) minX = x;
                                if (x > maxX) maxX = x;
                            }
                        }
                    }

                    if (maxX >= minX && maxY >= minY) {
                        // Padding is 2% of the smaller side, at least 1 px, and is clamped to the
                        // edges. Example: in a 300 x 100 bitmap with ink at x 10..289 and y 5..94,
                        // padding is 2, giving a crop from x 8..291 and y 3..96, which is 284 x
                        // 94.
                        int padding = Math.max(1, (int) (0.02f * Math.min(width, height)));
                        int left = Math.max(0, minX - padding);
                        int top = Math.max(0, minY - padding);
                        int right = Math.min(width - 1, maxX + padding);
                        int bottom = Math.min(height - 1, maxY + padding);

                        int cropWidth = right - left + 1;
                        int cropHeight = bottom - top + 1;

                        if (cropWidth > 0 && cropHeight > 0) {
                            resultBitmap = Bitmap.createBitmap(generatedBitmap, left, top, cropWidth, cropHeight);
                        }
                    }
                }

                generatedBitmap = resultBitmap;
            }

            // The time image's top margin is 17% of targetSize in dp, for example 25 for 150.
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_TOP, (int) (targetSize * 0.17f), TypedValue.COMPLEX_UNIT_DIP);


            String historyText = formattedDate;
            float historyRatio =  0.085f;
            float historyScale = 0.07f;
            int historyArc = 64;
            int historyBase = 17;
            // Date text height is 8.5% of targetSize kept as a float, for example 12.75 for 150.
            float historyTextHeightPx = targetSize * historyRatio;
            Bitmap historyBitmap = TextBitmapCreatorL.createTextBitmap(context, historyText.toUpperCase(), historyTextHeightPx, historyArc, historyBase, false, historyScale);

            // The date image is trimmed only when the responsive height is below effectiveSize,
            // that is when textScale is strictly between 0 and 1; at full size it is used as
            // generated.
            if (historyBitmap != null && textScale < 1.0f && textScale > 0.0f) {
                int width = historyBitmap.getWidth();
                int height = historyBitmap.getHeight();

                if (width > 0 && height > 2) {
                    int totalVerticalPadding = 0;

                    int bitmapWidth = historyBitmap.getWidth();
                    int bitmapHeight = historyBitmap.getHeight();

                    // Only bitmaps with an alpha channel are scanned. Rows count as empty only
                    // when every alpha is exactly 0, unlike the threshold of 10 used for the time.
                    if (bitmapWidth > 0 && bitmapHeight > 0 && historyBitmap.hasAlpha()) {
                        int topPaddingPx = 0;
                        boolean foundTopFirst = false;
                        // An exception in either scan or in the crop is swallowed, and the date
                        // bitmap is left untrimmed.
                        try {
                            int[] rowPixels = new int[bitmapWidth];
                            // topPaddingPx becomes the index of the first row with any visible
                            // pixel, which equals the number of empty rows above the text. A fully
                            // transparent bitmap leaves foundTopFirst false, so no trimming
                            // happens.
                            for (int y = 0; y < bitmapHeight; y++) {
                                historyBitmap.getPixels(rowPixels, 0, bitmapWidth, 0, y, bitmapWidth, 1);
                                boolean rowEmpty = true;
                                for (int x = 0; x < bitmapWidth; x++) {
                                    int alpha = (rowPixels[x] >>> 24) & 0xFF;
                                    if (alpha != 0) {
                                        rowEmpty = false;
                                        break;
                                    }
                                }
                                if (!rowEmpty) {
                                    topPaddingPx = y;
                                    foundTopFirst = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }

                        int bottomPaddingPx = 0;
                        boolean foundBottomFirst = false;
                        if (foundTopFirst) {
                            try {
                                int[] rowPixels = new int[bitmapWidth];
                                int i;
                                // Counts empty rows upward from the last row and stops before the
                                // first visible row. For example, height 40 with the top at row 6
                                // allows at most 33 iterations.
                                for (i = 0; i < bitmapHeight - topPaddingPx - 1; i++) {
                                    int y = bitmapHeight - 1 - i;
                                    historyBitmap.getPixels(rowPixels, 0, bitmapWidth, 0, y, bitmapWidth, 1);
                                    boolean rowEmpty = true;
                                    for (int x = 0; x < bitmapWidth; x++) {
                                        int alpha = (rowPixels[x] >>> 24) & 0xFF;
                                        if (alpha != 0) {
                                            rowEmpty = false;
                                            break;
                                        }
                                    }
                                    if (!rowEmpty) {
                                        break;
                                    }
                                }
                                // Also counts when every row below the first visible row is empty
                                bottomPaddingPx = i;
                                foundBottomFirst = true;
                            } catch (Exception e) {
                            }
                        }

                        if (foundTopFirst && foundBottomFirst) {
                            // The smaller of the two paddings is the basis for the symmetric trim;
                            // zero on either side disables trimming.
                            int minPadding = Math.min(topPaddingPx, bottomPaddingPx);
                            if (minPadding > 0) {
                                totalVerticalPadding = minPadding;
                            }
                        }
                    }

                    if (totalVerticalPadding > 0) {
                        float displayScale = 1.0f;
                        // The helper derives the amount to cut from totalVerticalPadding and
                        // textScale, and that amount is taken equally from the top and the bottom.
                        int heightToRemove = unnamed.WidgetHelper.roundScaledDifference(displayScale, textScale, totalVerticalPadding);

                        if (heightToRemove > 0) {
                            // Example: height 40 with heightToRemove 5 keeps rows 5..34, a 30-row
                            // bitmap. A result under 1 row leaves the bitmap unchanged.
                            int targetBitmapHeight = height - (2 * heightToRemove);

                            if (targetBitmapHeight >= 1) {
                                try {
                                    Bitmap cleaned = Bitmap.createBitmap(historyBitmap, 0, heightToRemove, width, targetBitmapHeight);
                                    // Keeps the source density on the cropped bitmap.
                                    cleaned.setDensity(historyBitmap.getDensity());
                                    historyBitmap = cleaned;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }

            // Set the generated bitmap as the image source in RemoteViews
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, (int) (targetSize * 0.62f), TypedValue.COMPLEX_UNIT_DIP);
            // The date's top margin set just above is 62% of targetSize, for example 93 for 150,
            // below the time's 17%. A null bitmap from either creator is passed through as it is.
            views.setImageViewBitmap(R.id.main_font, generatedBitmap);
            views.setImageViewBitmap(R.id.date, historyBitmap);

        }

        // Runs on every path, whether or not the widget is activated and whether or not options
        // were available.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }
}
