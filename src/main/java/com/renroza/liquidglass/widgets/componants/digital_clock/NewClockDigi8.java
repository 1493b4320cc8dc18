/*
 * Renders a digital clock home-screen widget whose time and date are drawn as bitmaps over a
 * blurred, optionally darkened and tinted wallpaper background. Framework callbacks (update,
 * options change, time broadcasts) all funnel into drawWidget, which builds RemoteViews for one
 * widget id and pushes them through WidgetCaptureUpdates.update. A single static time receiver is
 * shared by every instance; it is registered on the application context when the first widget
 * appears or on update, and unregistered when the last one goes. updateAllWidgets separately
 * refreshes each widget's background by posting blur work to a per-widget HandlerThread, or shows
 * a hint when no placement was saved.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator4;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CalendarLaunchSpec;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.BlurRunnable;
import unnamed.WidgetUtils;

public class NewClockDigi8 extends AppWidgetProvider {



    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Super runs first, then per-widget cleanup is handed to WidgetCleanup for the removed
        // ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Shared across all provider instances; null means nothing is registered. registerTimeReceiver
     * sets it and onDisabled clears it after unregistering.
     */
    public static CalendarLaunchSpec timeReceiver;

    static {
        new ConcurrentHashMap<>();
    }

    /**
     * Builds the tap action for one widget: it opens WidgetConfigureActivity in reconfigure mode
     * and carries the system clock intent as the single-tap action with its label. drawWidget
     * builds the same intent inline, so keep the two in step.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent resetIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        resetIntent.putExtra("reconfigure", true);
        resetIntent.putExtra("single_tap_action", clockIntent);
        resetIntent.putExtra("action_label", "Open Clock");
        resetIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this widget, so
        // the clock intent stays current.
        return WidgetTapIntents.getActivity(context, appWidgetId, resetIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The null check makes repeated calls register at most one receiver.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new CalendarLaunchSpec(18);
            // ACTION_TIME_TICK is only delivered to receivers registered at runtime, which is why
            // the time broadcasts are registered here rather than relying on the manifest.
            IntentFilter intentFilter = WidgetUtils.intentFilter(
                    android.content.Intent.ACTION_TIME_TICK,
                    android.content.Intent.ACTION_TIME_CHANGED,
                    android.content.Intent.ACTION_DATE_CHANGED,
                    android.content.Intent.ACTION_TIMEZONE_CHANGED);
            // The three-argument overload with an export flag exists from API 33; older versions
            // use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context handed to a manifest
                // receiver cannot register receivers, and the registration must outlive this
                // callback.
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
            }
        }
    }

    /**
     * Refreshes the background for every placed widget of this class, or switches a widget to its
     * hint view when its placement is unknown.
     */
    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, NewClockDigi8.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();
                // A negative coordinate or a non-positive size counts as no saved placement; for
                // example, a saved width of 0 shows the hint.
                if (widgetX < 0 || widgetY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
                    // No usable saved placement: show the hint text instead of the clock
                    RemoteViews views = new RemoteViews(
                            ctx.getPackageName(),
                            R.layout.new_clock_digi8_you
                    );
                    views.setViewVisibility(R.id.main_font, android.view.View.GONE);
                    views.setViewVisibility(R.id.date, android.view.View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.cl_new, createTapIntent(appWidgetId, ctx));
                    // continue skips the blur work, since there is no area of the wallpaper to
                    // blur.
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                    continue;
                }
                // Each widget gets its own named thread, so blur work runs off the calling thread;
                // the thread is handed to the runnable along with the placement.
                HandlerThread blurThread = new HandlerThread(StringFormatter.concat("NewClockDigi8HintBlur-", appWidgetId));
                blurThread.start();
                // Width and height are truncated to ints, so 150.7 becomes 150.
                new Handler(blurThread.getLooper()).post(new BlurRunnable(ctx, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, appWidgetId, blurThread, 24));
            }
        }
    }

    /**
     * Builds the complete view for one widget: picks the licensed or unlicensed layout, then
     * renders time and date bitmaps sized from the widget options, and pushes the result.
     */
    public static void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by the class name; with no stored value the unlicensed layout
        // is used.
        boolean isLicensed = prefs.getBoolean("NewClockDigi8", false);
        // These two thresholds, defaulting to 145 and 200, decide how baseSize is chosen below.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        String packageName = context.getPackageName();
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews views;
        // Only the layout and tap target differ between branches; the time and date code after
        // this block runs for both.
        if (!isLicensed) {
            views = new RemoteViews(packageName, R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(packageName, R.layout.new_clock_digi8_you);

            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkAmount = config.getDarkLightColor();
                if (darkAmount != 0) {
                    // A mutable copy is needed because a Canvas can only draw into a mutable
                    // bitmap.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint paint = WidgetHelpers.fillPaint(darkAmount);
                    // SRC_ATOP paints the colour only where the blurred bitmap already has pixels,
                    // so transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColor = config.getTintColor();
                // A zero tint means none; otherwise the tint is applied as a colour filter on the
                // ImageView instead of being baked into the bitmap.
                if (tintColor != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            // Optional overlay that improves readability
            if (prefs.getBoolean("improve_visibility", false)) {
                views.setViewVisibility(R.id.background_image_improve, android.view.View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, android.view.View.GONE);
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.main_font, android.view.View.VISIBLE);

            // One resolved colour is applied as a colour filter to both the time and date images,
            // so the bitmaps themselves only supply shape and alpha.
            int clockColor = WidgetHelper.resolveTextColor(context, views, R.id.date, 0);
            views.setInt(R.id.main_font, "setColorFilter", clockColor);
            views.setInt(R.id.date, "setColorFilter", clockColor);

            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent resetIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            resetIntent.putExtra("reconfigure", true);
            resetIntent.putExtra("single_tap_action", clockIntent);
            resetIntent.putExtra("action_label", "Open Clock");
            resetIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resetPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, resetIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cl_new, resetPendingIntent);
        }

        SimpleDateFormat cntTime;
        // The patterns have no separator and no AM/PM marker, so 14:05 renders as "1405" in
        // 24-hour mode and "0205" otherwise.
        if (prefs.getBoolean("enable_24_hour_clock", false))
            cntTime = new SimpleDateFormat("HHmm", Locale.getDefault());
        else
            cntTime = new SimpleDateFormat("hhmm", Locale.getDefault());
        String time = WidgetUtils.formatNow(cntTime);
        String dateFormat = prefs.getString("widget_date_format", "dd MMMM, EEEE");
        // Maps the stored date setting to a display pattern that drops the year and adds the
        // weekday; any unrecognised value falls back to day, month, weekday.
        String datePattern = switch (dateFormat) {
            case "MMMM dd yyyy" -> "MMMM dd, EEEE";
            case "yyyy MMMM dd" -> "EEEE, MMMM dd";
            case "dd MMMM yyyy" -> "dd MMMM, EEEE";
            default -> "dd MMMM, EEEE";
        };
        SimpleDateFormat cntDate = new SimpleDateFormat(datePattern, Locale.getDefault());
        String date = WidgetUtils.formatNow(cntDate);

        // Without options, no bitmaps or sizes are set, and only the layout, colours and tap
        // target are pushed.
        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            int baseSize;
            // A short widget is sized from its width capped at maxWidthForScaling; otherwise the
            // smaller side is used. With minWidth 250 and threshold 145, a height of 110 gives
            // min(250, 200) = 200, and a height of 180 gives min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }
            int actualHeightPx = ResponsiveHeights.heightDp(context, appWidgetId, NewClockDigi8.class.getName());
            if (actualHeightPx <= 0) {
                // With COMPLEX_UNIT_PX, -1 is MATCH_PARENT, so the container fills the widget when
                // no height is known.
                views.setViewLayoutHeight(R.id.cl_new, -1f, TypedValue.COMPLEX_UNIT_PX);
            } else {
                views.setViewLayoutHeight(R.id.cl_new, actualHeightPx, TypedValue.COMPLEX_UNIT_DIP);
            }
            // A known height smaller than baseSize shrinks everything: baseSize 200 and height 150
            // give effectiveSize 150 and scale 0.75. With no known height both stay at baseSize
            // and scale is 1.
            int effectiveSize = actualHeightPx > 0 && actualHeightPx < baseSize ? actualHeightPx : baseSize;
            float scale;
            // Guards against division by zero. Because effectiveSize never exceeds a positive
            // baseSize, scale falls between 0 and 1.
            if (baseSize > 0)
                scale = Math.min(1.0f, (float) effectiveSize / (float) baseSize);
            else
                scale = 1.0f;
            int[] gradientColors = new int[]{0x11, 0x11, 0x23, 0x23};
            int[] dimensions = new int[]{0x4a};

            // Time text size relative to the widget size
            float timeFactorMem = 0.5f;

            // Time text size is half of effectiveSize, so 150 gives 75.
            Bitmap b4 = TextBitmapCreator4.createTextBitmap(context, time.toUpperCase(), (int) (effectiveSize * timeFactorMem), dimensions, gradientColors, false, 0.01f);
            // Trim transparent rows and columns around the time, keeping a small padding
            if (b4 != null) {
                int w = b4.getWidth();
                int h = b4.getHeight();
                if (w > 0 && h > 0) {
                    // Each pixel is an ARGB int, and the unsigned shift by 24 extracts its alpha
                    // byte.
                    int[] pixels = new int[w * h];
                    b4.getPixels(pixels, 0, w, 0, 0, w, h);
                    final int alphaThreshold = 10;
                    int minX = w, maxX = -1, minY = h, maxY = -1;
                    for (int y = 0; y < h; y++) {
                        int row = y * w;
                        for (int x = 0; x < w; x++) {
                            int alpha = (pixels[row + x] >>> 24) & 0xff;
                            // Pixels with alpha of 10 or less count as background, so faint edges
                            // do not widen the bounding box.
                            if (alpha > alphaThreshold) {
                                if (y < minY) minY = y;
                                if (y > maxY) maxY = y;
                                if (x < minX) minX = x;
                                if (x > maxX) maxX = x;
                            }
                        }
                    }
                    // This fails only when no pixel passed the threshold, in which case the bitmap
                    // is left uncropped.
                    if (maxX >= minX && maxY >= minY) {
                        int minDim = Math.min(w, h);
                        // Padding is 2% of the smaller side, with a minimum of 1: a 300x90 bitmap
                        // gives 1.8, truncated to 1, so the minimum applies. The edges are then
                        // clamped to the bitmap, so minX 0 keeps left at 0.
                        int pad = Math.max(1, (int) (minDim * 0.02f));
                        int left = Math.max(0, minX - pad);
                        int top = Math.max(0, minY - pad);
                        int right = Math.min(w - 1, maxX + pad);
                        int bottom = Math.min(h - 1, maxY + pad);
                        int newW = right - left + 1;
                        int newH = bottom - top + 1;
                        if (newW > 0 && newH > 0) {
                            b4 = Bitmap.createBitmap(b4, left, top, newW, newH);
                        }
                    }
                }
            }

            // The top margin is 15.4% of effectiveSize in dp, so 150 gives 23.
            views.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_TOP, (int) (effectiveSize * 0.154f), TypedValue.COMPLEX_UNIT_DIP);

            // Date text size is 8.5% of effectiveSize, so 150 gives 12.75.
            Bitmap b5 = TextBitmapCreatorL.createTextBitmap(context, date.toUpperCase(), effectiveSize * 0.085F, 0x40, 0x11, false, 0.07F);

            // When the widget is scaled down, trim part of the transparent rows above and below the date
            if (b5 != null && scale < 1.0f && scale > 0f) {
                int w = b5.getWidth();
                int h = b5.getHeight();
                if (w > 0 && h > 2) {
                    int blankRows = 0;
                    int dW = b5.getWidth();
                    int dH = b5.getHeight();
                    // A bitmap without an alpha channel has no transparent rows, so the scan is
                    // skipped and blankRows stays 0. Here any non-zero alpha counts as content,
                    // unlike the threshold of 10 used for the time.
                    if (dW > 0 && dH > 0 && b5.hasAlpha()) {
                        try {
                            int[] row = new int[dW];
                            int topBlank = 0;
                            // Counts fully transparent rows from the top, reading one row at a
                            // time into the reused buffer.
                            while (topBlank < dH) {
                                b5.getPixels(row, 0, dW, 0, topBlank, dW, 1);
                                boolean rowTransparent = true;
                                for (int x = 0; x < dW; x++) {
                                    if ((row[x] >>> 24) != 0) { rowTransparent = false; break; }
                                }
                                if (!rowTransparent) break;
                                topBlank++;
                            }
                            // If every row was transparent, topBlank equals dH and blankRows stays
                            // 0.
                            if (topBlank < dH) {
                                int bottomBlank = 0;
                                // The bound keeps the bottom scan from reaching rows already
                                // counted from the top.
                                while (bottomBlank < dH - topBlank - 1) {
                                    b5.getPixels(row, 0, dW, 0, dH - 1 - bottomBlank, dW, 1);
                                    boolean rowTransparent = true;
                                    for (int x = 0; x < dW; x++) {
                                        if ((row[x] >>> 24) != 0) { rowTransparent = false; break; }
                                    }
                                    if (!rowTransparent) break;
                                    bottomBlank++;
                                }
                                // Taking the smaller count trims the same number of rows above and
                                // below, keeping the text vertically centred.
                                blankRows = Math.min(topBlank, bottomBlank);
                            }
                        } catch (Exception e) { blankRows = 0; }
                    }
                    if (blankRows > 0) {
                        // scaledTrim turns the blank row count and the scale into the number of
                        // rows to remove from each side.
                        int cropRows = WidgetHelper.scaledTrim(1.0F, scale, blankRows);
                        if (cropRows > 0) {
                            // The crop is symmetric: h 40 with cropRows 6 keeps 28 rows starting
                            // at row 6; a result under 1 row is skipped.
                            int cropH = h - cropRows * 2;
                            if (cropH >= 1) {
                                // Any failure here leaves b5 as the uncropped bitmap.
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(b5, 0, cropRows, w, cropH);
                                    // Copying the density keeps the cropped bitmap drawn at the
                                    // same scale as the original.
                                    cropped.setDensity(b5.getDensity());
                                    b5 = cropped;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }

            // The date sits 62% of effectiveSize below the top in dp, so 150 gives 93.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, (int) (effectiveSize * 0.62F), TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.main_font, b4);
            views.setImageViewBitmap(R.id.date, b5);
        }
        // Both the licensed and unlicensed branches end here.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is redrawn immediately for the new size, and a later resize pass is then
        // scheduled.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        drawWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is swallowed.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is added, so the time receiver is in place before any tick.
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Super dispatches the standard widget callbacks. The time actions below then redraw every
        // instance, so the displayed minute and date stay current.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (android.content.Intent.ACTION_TIME_TICK.equals(action)
                || android.content.Intent.ACTION_TIME_CHANGED.equals(action)
                || android.content.Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || android.content.Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigi8.class);
            for (int appWidgetId : appWidgetIds) {
                drawWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi8.class, ThemeCheckerService.class);
        // The static field is empty again after a process restart, so registration is re-checked
        // on each update.
        if (timeReceiver == null) registerTimeReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            drawWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
