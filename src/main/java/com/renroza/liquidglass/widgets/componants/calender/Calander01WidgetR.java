/*
 * Renders a home-screen calendar widget that shows the current time, a "CURRENT TIME" caption and
 * the date as text bitmaps over a blurred wallpaper background, scaled to the widget's reported
 * size. The framework callbacks and a dynamically registered time receiver all funnel into
 * updateWidget, which builds a RemoteViews and pushes it through WidgetCaptureUpdates. The
 * receiver is held in one static field that is shared by every widget instance of this class.
 * refreshBlurredWidgets is a separate entry point: it either shows a reconfigure hint or hands
 * each widget's saved geometry to a background worker. A preference flag decides whether the
 * calendar layout or a licence-recovery layout is shown.
 */
package com.renroza.liquidglass.widgets.componants.calender;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetUtils;

public class Calander01WidgetR extends AppWidgetProvider {

    /**
     * Process-wide singleton; null means no receiver is registered, and onDisabled resets it after
     * unregistering.
     */
    public static WidgetUpdateReceiver2 timeReceiver;

    /**
     * Registers at most one receiver per process. ACTION_TIME_TICK can only be received by a
     * receiver registered at runtime, so the per-minute clock refresh depends on this call.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver2(28);

            IntentFilter filter = WidgetUtils.createFilter(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED,
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED
            );

            // Register receiver for all Android versions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33) and above
                // The application context keeps the registration alive beyond the short-lived
                // context passed to a provider callback. From API 33 the call must state whether
                // the receiver is exported, and this one is registered as not exported.
                context.getApplicationContext().registerReceiver(
                        timeReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(
                        timeReceiver,
                        filter
                );
            }
        }
    }

    /**
     * Widgets with no complete saved geometry get a hint and a tap-to-reconfigure action. Widgets
     * with saved geometry get their blur rebuilt off the main thread.
     */
    public static void refreshBlurredWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, Calander01WidgetR.class);
        if (appWidgetIds == null) return;

        for (int widgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative origin or a non-positive size means the geometry was never saved, so no
            // blur can be cut for this widget.
            if (x < 0 || y < 0 || width <= 0f || height <= 0f) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.calander01_widget_r);

                views.setViewVisibility(R.id.time, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.time_text, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                Intent reconfig = WidgetUtils.createIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                MiscUtils.putCalendarExtras(reconfig, "reconfigure", true, appContext, "single_tap_action");
                reconfig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = WidgetTapIntents.getActivity(appContext, widgetId, reconfig, 0x0A000000);
                views.setOnClickPendingIntent(R.id.cal_0, pi);

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                // Skips the background work below because this widget has no usable geometry.
                continue;
            }
            // A new HandlerThread is started for every widget. The thread itself is passed to the
            // runnable along with the work.
            HandlerThread bgThread = new HandlerThread("Calander01RHintBlur-" + widgetId);
            bgThread.start();
            Handler bgHandler = new Handler(bgThread.getLooper());
            bgHandler.post(new WidgetHintUpdater6(
                    appContext,
                    x,
                    y,
                    (int) width,
                    (int) height,
                    widgetId,
                    bgThread,
                    1
            ));
        }
    }

    /**
     * Trims equal strips from the top and bottom of a text bitmap, and only when the widget is
     * drawn below full scale (density strictly between 0 and 1). At full scale, or on any failure,
     * the original bitmap is returned unchanged.
     */
    public static Bitmap cropTransparentEdges(Bitmap src, float density) {
        if (src == null) return null;
        if (density >= 1.0f || density <= 0f) return src;
        int w = src.getWidth();
        int h = src.getHeight();
        if (w <= 0 || h <= 2) return src;

        int topCrop = computeTransparentCrop(src);
        if (topCrop <= 0) return src;

        // The transparent margin is converted to a pixel count through WidgetHelper using the
        // current density. A result of zero or less leaves the bitmap as it is.
        int cropTop = WidgetHelper.roundScaledDifference(1.0f, density, topCrop);
        if (cropTop <= 0) return src;

        // The same amount is taken from both edges so the glyphs stay vertically centred. A crop
        // that would leave less than one row is rejected.
        int newH = h - cropTop * 2;
        if (newH < 1) return src;

        try {
            Bitmap out = Bitmap.createBitmap(src, 0, cropTop, w, newH);
            // Copies the source density so the cropped bitmap is drawn at the same scale as the
            // source.
            out.setDensity(src.getDensity());
            return out;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * Returns the number of fully transparent rows shared by the top and bottom edges. Example: 10
     * empty rows on top and 6 at the bottom gives 6. It returns 0 when the bitmap has no alpha
     * channel, is entirely transparent, or fails to read.
     */
    private static int computeTransparentCrop(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 0 || !bmp.hasAlpha()) {
            return 0;
        }
        try {
            int[] row = new int[w];
            int top = 0;
            for (; top < h; top++) {
                bmp.getPixels(row, 0, w, 0, top, w, 1);
                boolean allTransparent = true;
                for (int x = 0; x < w; x++) {
                    // Shifting the ARGB pixel right by 24 bits isolates its alpha byte, and any
                    // non-zero alpha makes the row visible.
                    if ((row[x] >>> 24) != 0) {
                        allTransparent = false;
                        break;
                    }
                }
                if (!allTransparent) break;
            }
            if (top >= h) return 0;

            int bottom = 0;
            // The bottom scan stops before it reaches the first visible row found from the top, so
            // the two scans never overlap.
            for (; bottom < h - top - 1; bottom++) {
                bmp.getPixels(row, 0, w, 0, h - 1 - bottom, w, 1);
                boolean allTransparent = true;
                for (int x = 0; x < w; x++) {
                    if ((row[x] >>> 24) != 0) {
                        allTransparent = false;
                        break;
                    }
                }
                if (!allTransparent) break;
            }
            return Math.min(top, bottom);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds and publishes the complete view for one widget. Text bitmaps and margins are produced
     * only when newOptions is non-null, because their size comes from the option bundle.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefsDef2 = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults of 145 and 200 dp apply when the user has not set these thresholds.
        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        boolean calanderEnabled2 = prefsDef2.getBoolean("Calander01WidgetR", false);
        // When the flag is false, the licence-recovery layout replaces the calendar entirely.
        if (!calanderEnabled2) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calander01_widget_r);

            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.cal_0);

            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                int overlayColor = blurConfig.getDarkLightColor();
                if (overlayColor != 0) {
                    // A mutable copy is made because a Canvas needs a mutable bitmap. SRC_ATOP
                    // then tints only the pixels that are already opaque, so transparent corners
                    // stay transparent.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas cv = new Canvas(blurred);
                    Paint p = WidgetHelpers.createColorPaint(overlayColor);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    cv.drawPaint(p);
                }

                views.setImageViewBitmap(R.id.background_image, blurred);

                int iconMask = blurConfig.getTintColor();
                if (iconMask != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", iconMask);
                }
            }

            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.time, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);

            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.time_text, View.VISIBLE);

            views.setInt(R.id.time, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            views.setInt(R.id.time_text, "setColorFilter", textColor);
        }
        // A positive value pins the widget's height in dp. Otherwise -1, the value of
        // MATCH_PARENT, lets the widget fill the host cell.
        int heightMatchDp = ResponsiveHeights.heightDp(context, appWidgetId, Calander01WidgetR.class.getName());
        if (heightMatchDp > 0) {
            views.setViewLayoutHeight(R.id.cal_0, heightMatchDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.cal_0, -1, TypedValue.COMPLEX_UNIT_PX);
        }
        if (newOptions != null) {
            int widthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            int heightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets, below the height threshold, scale from their width capped at the
            // maximum. Taller widgets scale from their smaller side. Example: a 180x120 dp widget
            // with the default thresholds gives min(180, 200) = 180.
            int heightForScale = (heightDp < thresholdHeight)
                    ? Math.min(widthDp, maxWidthForScaling)
                    : Math.min(widthDp, heightDp);
            // A pinned height can only shrink the reference size. Continuing the example, a pinned
            // height of 150 gives scaleRef 150 and density 150/180, about 0.83, which triggers the
            // edge cropping below.
            int scaleRef = (heightMatchDp > 0)
                    ? Math.min(heightForScale, heightMatchDp)
                    : heightForScale;
            float density = heightForScale > 0 ? Math.min(1f, scaleRef / (float) heightForScale) : 1f;
            Log.d("CalendarWidget", widthDp + " " + heightDp);

            SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

            boolean use24Hour = prefs1.getBoolean("enable_24_hour_clock", false);
            // The 12-hour pattern has no AM/PM marker, so only the digits are shown.
            SimpleDateFormat outputFormat1 = use24Hour
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm", Locale.getDefault());
            String currentTime = WidgetUtils.format(outputFormat1);
            SimpleDateFormat sdf;
            String currentDate;

            // The stored preference key selects one of three display patterns. "dd MMMM yyyy",
            // "EEE, dd MMM" and any unknown value all render as "EEE, dd MMM".
            String style = prefs1.getString("widget_date_format", "EEE, dd MMM");
            switch (style) {
                case "dd MMMM yyyy":
                case "EEE, dd MMM":
                default:
                    sdf = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
                    break;
                case "MMMM dd yyyy":
                    sdf = new SimpleDateFormat("dd MMM, EEE", Locale.getDefault());
                    break;
                case "yyyy MMMM dd":
                    sdf = new SimpleDateFormat("MMM, dd EEE", Locale.getDefault());
                    break;
            }
            currentDate = WidgetUtils.format(sdf);
            // Font sizes are fixed fractions of scaleRef, so the text grows and shrinks with the
            // widget. At scaleRef 150, the time is drawn at 36 and the caption at 11.1.
            Bitmap timeName = TextBitmapCreator.createTextBitmap(context, "CURRENT TIME", scaleRef * 0.074f, 67, 18, false);
            Bitmap heading = TextBitmapCreator.createTextBitmap(context, currentTime.toUpperCase(), scaleRef * 0.24f, 64, 17, false);
            Bitmap setTime = TextBitmapCreatorL.createTextBitmap(context, currentDate.toUpperCase(), scaleRef * 0.094f, 64, 17, false, 0.02f);

            views.setImageViewBitmap(R.id.time_text, cropTransparentEdges(timeName, density));
            views.setImageViewBitmap(R.id.time, cropTransparentEdges(heading, density));
            views.setImageViewBitmap(R.id.date, cropTransparentEdges(setTime, density));

            // Margins use the same scaleRef fractions as the font sizes, so the spacing keeps its
            // proportions at every size.
            views.setViewLayoutMargin(R.id.time_text, RemoteViews.MARGIN_START, scaleRef * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time_text, RemoteViews.MARGIN_BOTTOM, scaleRef * 0.038f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, scaleRef * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, scaleRef * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_START, scaleRef * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.time, RemoteViews.MARGIN_BOTTOM, scaleRef * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Intent alarmIntent = CalendarIntentHelper.getCalendarIntent(context);

        // A tap opens the configuration activity in reconfigure mode, with the calendar intent
        // attached as the single-tap action.
        Intent configIntent = WidgetUtils.createIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", alarmIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, 0x0A000000);

        views.setOnClickPendingIntent(R.id.cal_0, pending);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Makes sure the theme service is running and the time receiver exists before redrawing each
     * widget with its current options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        ServiceHelper.startServiceIfNotStarted(context, Calander01WidgetR.class, ThemeCheckerService.class);
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : ids) {
            // The stored options are passed in, so scheduled updates also produce sized text
            // bitmaps.
            updateWidget(context, manager, appWidgetId, manager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled first, and the widget is then redrawn right away with the new size
        // bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
        updateWidget(context, manager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to WidgetCleanup after the base handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registers the receiver when the first instance of this widget is placed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // the other callbacks. Only the four time actions are handled below.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Every widget of this class is redrawn on each time broadcast, which includes once
            // per minute from TIME_TICK.
            for (int id : WidgetUtils.getWidgetIds(manager,context, Calander01WidgetR.class)) {
                updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The field is cleared only after a successful unregister.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);

                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
