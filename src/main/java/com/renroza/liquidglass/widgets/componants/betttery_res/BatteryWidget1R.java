/*
 * Renders a home-screen battery widget and keeps it current as the level changes. updateWidget
 * reads the charge percentage, picks a layout from a preference flag, and lays out a blurred
 * wallpaper background. It also draws text bitmaps, trimmed by trimTransparentEdges, and a
 * pill-shaped progress bitmap, then pushes the views through WidgetCaptureUpdates. The lifecycle
 * callbacks and onReceive route into updateWidget. A single static receiver, registered once on
 * the application context, is shared by every instance. updateAllWidgets handles widgets with no
 * saved geometry by showing a hint placeholder; otherwise it posts a HintUpdateTask on a fresh
 * background thread.
 */
package com.renroza.liquidglass.widgets.componants.betttery_res;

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
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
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

public class BatteryWidget1R extends AppWidgetProvider {

    /**
     * Static so that one registration outlives each short-lived provider instance; null means no
     * receiver is currently registered, and the null checks below rely on that to avoid
     * registering twice.
     */
    public static WidgetUpdateReceiver2 batteryReceiver;

    /**
     * Registers on the application context rather than the caller's, since a context handed to a
     * manifest receiver cannot register receivers itself.
     */
    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            batteryReceiver = new WidgetUpdateReceiver2(14);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From Android 13 a runtime receiver must declare its export state; the older overload
            // has no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryReceiver, filter);
            }
        }
    }

    /**
     * Trims fully transparent rows (alpha==0) from the top and bottom of {@code bmp},
     * by an amount derived from the shared transparent margin and {@code scale}.
     * A {@code scale} outside (0, 1) leaves the bitmap unchanged.
     */
    public static Bitmap trimTransparentEdges(Bitmap bmp, float scale) {
        if (bmp == null || scale >= 1.0f || scale <= 0.0f) return bmp;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 2) return bmp;

        // Stays 0 when the bitmap has no alpha channel, so opaque bitmaps are never cut.
        int trim = 0;
        if (bmp.hasAlpha()) {
            try {
                // Find top inset: first row with any non-transparent pixel
                int topInset = 0;
                int[] row = new int[w];
                outer:
                while (topInset < h) {
                    bmp.getPixels(row, 0, w, 0, topInset, w, 1);
                    boolean rowIsEmpty = true;
                    for (int p : row) {
                        // The unsigned shift isolates the alpha byte of the ARGB pixel; any
                        // non-zero alpha marks the row as content.
                        if ((p >>> 24) != 0) { rowIsEmpty = false; break; }
                    }
                    if (rowIsEmpty) topInset++;
                    else break outer;
                }
                // A fully transparent bitmap ends the top scan with topInset == h, so it skips
                // this block and is returned unchanged.
                if (topInset < h) {
                    int bottomInset = 0;
                    // The bound stops the bottom scan above the first content row found by the top
                    // scan, so the two insets never overlap.
                    while (bottomInset < h - topInset - 1) {
                        bmp.getPixels(row, 0, w, 0, h - 1 - bottomInset, w, 1);
                        boolean rowIsEmpty = true;
                        for (int p : row) {
                            if ((p >>> 24) != 0) { rowIsEmpty = false; break; }
                        }
                        if (rowIsEmpty) bottomInset++;
                        else break;
                    }
                    // Taking the smaller inset cuts the same number of rows from both ends,
                    // keeping the content at the same vertical centre. For example, with 4 empty
                    // rows on top and 6 at the bottom, 4 rows come off each side.
                    trim = Math.min(topInset, bottomInset);
                }
            } catch (Exception e) {
                // Scanning failed: leave the bitmap untrimmed
                trim = 0;
            }
        }

        if (trim <= 0) return bmp;
        trim = WidgetHelper.roundScaledDifference(1f, scale, trim);
        if (trim <= 0) return bmp;
        // Guards against a trim that would leave no rows. For instance, h = 10 and trim = 5 would
        // give a height of 0.
        if (h - 2 * trim < 1) return bmp;
        try {
            Bitmap trimmed = Bitmap.createBitmap(bmp, 0, trim, w, h - 2 * trim);
            trimmed.setDensity(bmp.getDensity());
            return trimmed;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "BatteryWidget1R");
            return bmp;
        }
    }

    /**
     * Saved geometry from the configure screen decides the path. A negative X or Y, or a
     * non-positive width or height, means no usable position, so the widget shows a hint in place
     * of the battery views.
     */
    public static void updateAllWidgets(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                BatteryWidget1R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int X = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int Y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final int widgetId = appWidgetId;
                final Context appContext = context.getApplicationContext();
                if (X < 0 || Y < 0 || width <= 0 || height <= 0) {
                    RemoteViews placeholderViews = new RemoteViews(appContext.getPackageName(), R.layout.battery_widget1_r);
                    placeholderViews.setViewVisibility(R.id.progressBar, View.GONE);
                    placeholderViews.setViewVisibility(R.id.batteryPer, View.GONE);
                    placeholderViews.setViewVisibility(R.id.better_status, View.GONE);
                    placeholderViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configIntent = WidgetUtils.createConfigIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    // The tap still opens the configure screen in reconfigure mode, carrying the
                    // power-usage screen as its single-tap action.
                    WidgetHelper.putTapActionExtras(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pi = WidgetTapIntents.getActivity(appContext, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    placeholderViews.setOnClickPendingIntent(R.id.widget_container, pi);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, placeholderViews);
                } else {
                    // Each widget gets its own named thread. The thread is handed to the task
                    // together with the saved position and size, so the work for that widget runs
                    // off the caller's thread.
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.buildTag("BatteryW1RHintBlur-", widgetId));
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(new HintUpdateTask(appContext, X, Y, (int) width, (int) height, widgetId, handlerThread, 15));
                }
            }
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and always pushes it at the end. Sizing,
     * text, progress bar and the configure tap are only applied when options is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batteryPercentage = 0;
        if (batteryManager != null) {
            batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // getIntProperty returns a negative sentinel (Integer.MIN_VALUE) when the property is
        // unsupported, so any negative value falls back to the ACTION_BATTERY_CHANGED intent.
        if (batteryManager == null || batteryPercentage < 0) {
            Intent batteryIntent = WidgetHelper.registerActionReceiver(Intent.ACTION_BATTERY_CHANGED, context, null);

            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level is normalised by scale. For example, level 45 with scale 50 gives 90; a
                // missing extra or a zero scale gives 0.
                batteryPercentage = level >= 0 && scale > 0 ? (int) (level * 100.0f / scale) : 0;
            } else {
                batteryPercentage = 0;
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits can be overridden in default preferences; 145 and 200 dp are used when
        // absent.
        int HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_BEFORE_CAP = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;
        // A false or missing flag selects the reduced layout, whose only action is the LicenseGate
        // recovery intent.
        if (!prefs.getBoolean("BatteryWidget1R", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget1_r);

        Bitmap newBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (newBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != android.graphics.Color.TRANSPARENT) {
                    // The loaded bitmap is copied as mutable before a Canvas draws on it. SRC_ATOP
                    // paints the tint only over existing pixels, so transparent areas of the blur
                    // stay transparent.
                    newBitmap = newBitmap.copy(newBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(newBitmap);
                    android.graphics.Paint tintPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    tintPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, newBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != android.graphics.Color.TRANSPARENT) {
                    // The second tint is applied by the image view as a colour filter, on top of
                    // any colour already painted into the bitmap.
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);

            remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.batteryPer, View.VISIBLE);

            // One colour, returned while showing the status view, tints all four foreground views
            // so they match.
            int iconColor = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews, R.id.better_status, View.VISIBLE);
            remoteViews.setInt(R.id.batteryPer, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.better_status, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.progressBar, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.battery_text, "setColorFilter", iconColor);
        }

        // Thresholds are inclusive upper bounds. For example, 20 gives "Charging Needed", 21 gives
        // "Low Battery" and 81 gives "Fully Charged".
        String message = batteryPercentage <= 20 ? "Charging Needed" :
                batteryPercentage <= 40 ? "Low Battery" :
                        batteryPercentage <= 60 ? "Battery Stable" :
                                batteryPercentage <= 80 ? "Standard Level" : "Fully Charged";

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int row = Math.round(minHeight / 75);
            int column = Math.round(minWidth / 75);

            WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, minWidth, "Widget resized - ID: ", ", Width: ", ", Height: "), minHeight, "BatteryWidget1R");

            // Get responsive widget dimensions
            int widgetWidth;
            // Short widgets scale from their width, capped. For example, minHeight 120 and
            // minWidth 300 give min(300, 200) = 200. Taller ones use the smaller side: 180 by 300
            // gives 180.
            if (minHeight < HEIGHT_THRESHOLD) {
                widgetWidth = Math.min(minWidth, MAX_WIDTH_BEFORE_CAP);
                WidgetHelpers.logDebugIndexed(widgetWidth, "Height too small - using capped width for scaling: ", "BatteryWidget1R");
            } else {
                widgetWidth = Math.min(minWidth, minHeight);
                WidgetHelpers.logDebugIndexed(widgetWidth, "Using standard smaller dimension: ", "BatteryWidget1R");
            }

            // A positive responsive height pins the container to that many dp. Otherwise -1 in
            // pixel units is the MATCH_PARENT value, so the container fills the cell.
            int nominalLandscapeH = ResponsiveHeights.heightDp(context, appWidgetId, BatteryWidget1R.class.getName());
            if (nominalLandscapeH > 0) {
                remoteViews.setViewLayoutHeight(R.id.widget_container, nominalLandscapeH, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                remoteViews.setViewLayoutHeight(R.id.widget_container, -1f, TypedValue.COMPLEX_UNIT_PX);
            }

            // Without a responsive height, widgetHeight equals widgetWidth, which makes scaleRatio
            // 1 and leaves every text bitmap untrimmed. With widgetWidth 180 and a responsive
            // height of 120, widgetHeight is 120 and scaleRatio is about 0.667.
            float widgetHeight = nominalLandscapeH > 0
                    ? Math.min(widgetWidth, nominalLandscapeH)
                    : widgetWidth;

            // Scale ratio for the text bitmaps, never above 1.
            float scaleRatio = widgetWidth > 0 ? Math.min(1f, widgetHeight / widgetWidth) : 1f;
            Math.max(1, (int) (0.1f * widgetHeight));

            Log.d("BatteryWidget1R", "DIMENSION " + minHeight + "x" + minWidth);
            Log.d("BatteryWidget1R", "ROW_COLUMN " + row + "x" + column);

            // Margins are fractions of the scaling dimension. For example, with widgetWidth 180
            // the percentage sits 23.4 dp from the start and 71.1 dp from the bottom.
            remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_START, 0.13f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.batteryPer, RemoteViews.MARGIN_BOTTOM, 0.395f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_BOTTOM, widgetHeight*0.12f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_START, widgetHeight*0.12f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.progressBar, RemoteViews.MARGIN_END, widgetHeight*0.12f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_START, 0.13f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.better_status, RemoteViews.MARGIN_BOTTOM, 0.315f * widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            // Font sizes are fractions of widgetHeight; at 180 the status text is about 12.1.
            Bitmap status_bitMap = TextBitmapWithOutPadding.createTextBitmap(context, message, (float)0.067*widgetHeight, 67, 18, false);
            remoteViews.setImageViewBitmap(R.id.better_status, trimTransparentEdges(status_bitMap, scaleRatio));

            // Battery percentage
            String format = NumberFormat.getNumberInstance(Locale.US).format(batteryPercentage) + "%";
            Bitmap battery_per_bitMap = (TextBitmapWithOutPadding.createTextBitmap(context, format, (float)0.125*widgetHeight, 64, 17, false));
            remoteViews.setImageViewBitmap(R.id.batteryPer, trimTransparentEdges(battery_per_bitMap, scaleRatio));

            // Battery lebel
            Bitmap battery_lebel = TextBitmapCreator.createTextBitmap(context,"Battery",(float)0.119*widgetHeight,64,17,false);
            remoteViews.setImageViewBitmap(R.id.battery_text, trimTransparentEdges(battery_lebel, scaleRatio));
            remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_START, 0.085f * widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.battery_text, RemoteViews.MARGIN_TOP, 0.038f * widgetHeight, TypedValue.COMPLEX_UNIT_DIP);

            int colorRes = context.getColor(R.color.white30);
            // Draw the pill-shaped progress bar bitmap: a track in colorRes, filled in white up to the level.
            float dm = context.getResources().getDisplayMetrics().density;
            float barHeightDp = (0.16f) * widgetHeight;
            // The bar spans the widget width minus the progress bar's start and end margins. For
            // example, minWidth 300 and widgetHeight 180 give 300 - 43.2 = 256.8 dp.
            float widthMin = minWidth - widgetHeight * 0.12f * 2f;
            // When that width would be narrower than the bar is tall, the larger of minWidth and
            // twice widgetHeight is used instead. The dp values are converted to pixels with the
            // display density; at density 2 the example gives 513 by 57 pixels.
            int widthPx = Math.max(1, (int) ((widthMin < barHeightDp ? Math.max(minWidth, widgetHeight * 2): widthMin) * dm));
            int barHeightPx = Math.max(1, (int) (barHeightDp * dm));
            float levelFraction = batteryPercentage / 100f;
            if (widthPx <= 0) {
                widthPx = 1;
            }
            if (barHeightPx <= 0) {
                barHeightPx = 1;
            }
            // Clamping keeps the fill inside the track even if the percentage falls outside 0 to
            // 100.
            if (levelFraction < 0f) {
                levelFraction = 0f;
            }
            if (levelFraction > 1f) {
                levelFraction = 1f;
            }
            Bitmap progressBitmap = Bitmap.createBitmap(widthPx, barHeightPx, Bitmap.Config.ARGB_8888);
            Canvas progressCanvas = new Canvas(progressBitmap);
            Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float barWidth = widthPx;
            float barHeight = barHeightPx;
            // A corner radius of half the height rounds each end into a semicircle.
            float radius = 0.5f * barHeight;
            progressPaint.setColor(colorRes);
            progressCanvas.drawRoundRect(new RectF(0f, 0f, barWidth, barHeight), radius, radius, progressPaint);
            // The fill is at least as wide as the bar is high, so it stays a full pill
            float fillWidth = Math.max(barHeight, levelFraction * barWidth);
            fillWidth = fillWidth > barWidth ? barWidth : fillWidth;
            progressPaint.setColor(Color.WHITE);
            progressCanvas.drawRoundRect(new RectF(0f, 0f, fillWidth, barHeight), radius, radius, progressPaint);
            remoteViews.setImageViewBitmap(R.id.progressBar, progressBitmap);

            // Set the click listener for the widget container
            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra("appWidgetId", appWidgetId);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            configIntent.putExtra("action_label", "Battery Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntentAppLauncher = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntentAppLauncher);
        }

        // Runs for both layouts, so the unlicensed layout and its recovery intent are pushed the
        // same way.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update first makes sure the theme-checking service runs, and registers the shared
        // receiver if a restarted process has cleared the static field.
        ServiceHelper.startServiceIfNotStarted(context, BatteryWidget1R.class, ThemeCheckerService.class);
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // ACTION_APPWIDGET_UPDATE is also dispatched by super.onReceive to onUpdate, so this
        // branch redraws every widget of this provider on battery changes and on update
        // broadcasts.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ||
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                    BatteryWidget1R.class);

            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId,
                        appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws immediately with the new size, then asks the configure activity to schedule its
        // resize handling for the same widget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Super runs first; per-widget cleanup is handled by WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers the receiver when the first instance of this widget is placed.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregisters when the last instance is removed. The field is reset only after a
        // successful unregister; if the receiver was not registered, the error is logged and the
        // field keeps its value.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidget1R", "Battery receiver was not registered");
            }
        }
    }
}
