/*
 * Draws a home-screen widget showing the weekday, the day-of-month number and the month with year
 * as text bitmaps over a blurred wallpaper background. Renders come from the standard widget
 * callbacks and from one static time-change receiver registered on the application context. That
 * receiver's broadcasts reach onReceive, which re-renders every placed instance. updateWidget is
 * the shared render path: it checks a license flag, picks a layout, applies background and text
 * colours, sizes the container, then builds and crops the text bitmaps from the widget's size
 * options. refreshAllWidgets either shows a configure hint or hands rendering to a background
 * thread, depending on the saved position and size.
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;

public class ClockNTrans8R extends AppWidgetProvider {
    /**
     * Shared by all instances of this widget. Null means no receiver is registered from this
     * process; onDisabled sets it back to null only after a successful unregister.
     */
    public static WidgetUpdateReceiver5 clockReceiver;

    /**
     * Repeated calls do nothing while the field is set. Registering on the application context
     * keeps the receiver alive beyond the short-lived context a provider callback gets. On Android
     * 13 and later it is registered as not exported.
     */
    public static void registerTimeReceiver(Context ctx) {
        if (clockReceiver==null){
        clockReceiver = new WidgetUpdateReceiver5(20);

        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, not to manifest
        // receivers, so minute-by-minute refreshes depend on this registration.
        IntentFilter f = WidgetUtils.createActionFilter(
            Intent.ACTION_TIME_TICK,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED
        );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.getApplicationContext().registerReceiver(clockReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.getApplicationContext().registerReceiver(clockReceiver, f);
        }}}

    // Crops the fully transparent rows above and below the content, scaled by the given factor.
    public static Bitmap trimTransparentEdges(Bitmap b  , float scale) {
            // A scale of 1 or more means the text was not shrunk, so there is nothing to crop;
            // out-of-range scales and null also return the input as is.
            if (b == null||scale>=1||scale<=0) return b;

            final int w = b.getWidth(), h = b.getHeight();
            // Needs at least three rows so that at least one row can remain after cropping from
            // both ends.
            if (w <= 0 || h <= 2) return b;

            int topTrim = 0, bottomTrim = 0;
            boolean fullyTransparent = false;

            try {
                // Bitmaps without an alpha channel skip the scan, leaving both trims at zero so
                // the input is returned.
                if (b.getWidth() > 0 && b.getHeight() > 0 && b.hasAlpha()) {
                    final int ww = b.getWidth();
                    final int hh = b.getHeight();
                    final int[] row = new int[ww];

                    int top = 0;
                    // Scans from the top one row at a time into the reused buffer. A pixel counts
                    // as content when its alpha byte (the top 8 bits) is non-zero.
                    for (; top < hh; top++) {
                        b.getPixels(row, 0, ww, 0, top, ww, 1);
                        boolean hasOpaque = false;
                        for (int x = 0; x < ww; x++) {
                            if ((row[x] >>> 24) != 0) { hasOpaque = true; break; }
                        }
                        if (hasOpaque) break;
                    }

                    if (top >= hh) {
                        fullyTransparent = true;
                    } else {
                        int bottom = 0;
                        // The bottom scan stops before the row where content was found at the top,
                        // so top plus bottom never exceeds hh - 1.
                        for (; bottom < hh - top - 1; bottom++) {
                            b.getPixels(row, 0, ww, 0, hh - 1 - bottom, ww, 1);
                            boolean hasOpaque = false;
                            for (int x = 0; x < ww; x++) {
                                if ((row[x] >>> 24) != 0) { hasOpaque = true; break; }
                            }
                            if (hasOpaque) break;
                        }

                        topTrim = top;
                        bottomTrim = bottom;
                    }
                }
            } catch (Exception ignored) {
            }

            // Any exception while reading pixels leaves both trims at zero, so the code below also
            // returns the input.
            if (fullyTransparent) return b;
            // The same amount is cut from both ends so the content keeps its vertical position.
            // The smaller margin is used so no content is cut: top 10 and bottom 6 give a trim of
            // 6.
            int trim = Math.min(topTrim, bottomTrim);
            if (trim <= 0) return b;
            int refinedTrim = WidgetHelper.roundScaledDifference(1f, scale, trim);
            if (refinedTrim <= 0) return b;
            // Example: h = 100 and refinedTrim = 6 give a crop starting at row 6 that is 88 rows
            // tall.
            int newH = h - 2 * refinedTrim;
            if (newH < 1) return b;

            try {
                Bitmap result = Bitmap.createBitmap(b, 0, refinedTrim, w, newH);
                // Keeps the source density so the cropped bitmap is shown at the same scale as the
                // uncropped one.
                result.setDensity(b.getDensity());
                return result;
            } catch (Exception e) {
                return b;
            }
        }

    /**
     * Loops over every placed instance of this provider. A null id array means nothing is
     * refreshed.
     */
    public static void refreshAllWidgets(Context ctx) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            int[] ids = WidgetUtils.getWidgetIds(mgr, ctx, ClockNTrans8R.class);
            if (ids == null) return;
            for (int id : ids) {
                int x = WidgetConfigureActivity.getSavedX(id, ctx);
                int y = WidgetConfigureActivity.getSavedY(id, ctx);
                float width = WidgetConfigureActivity.getSavedWidth(id, ctx);
                float height = WidgetConfigureActivity.getSavedHeight(id, ctx);
                Context finalCtx = ctx.getApplicationContext();
                // A negative saved position or a non-positive saved size means the widget has no
                // stored placement. It gets a hint layout with the date images hidden, and a tap
                // opens the configure screen.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews hint = new RemoteViews(finalCtx.getPackageName(), R.layout.clock_n_trans8_r);
                    hint.setViewVisibility(R.id.day, View.GONE);
                    hint.setViewVisibility(R.id.date, View.GONE);
                    hint.setViewVisibility(R.id.month, View.GONE);
                    hint.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    // Attach tap action → opens configure
                    Intent configureIntent = WidgetUtils.createConfigIntent(id, finalCtx, WidgetConfigureActivity.class, "appWidgetId");
                    MiscUtils.putCalendarExtras(configureIntent, "reconfigure", true, finalCtx, "single_tap_action");
                    // NEW_TASK is needed to start an activity from a widget tap. With CLEAR_TOP,
                    // an open configure screen is reused.
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hint.setOnClickPendingIntent(R.id.containert,
                            WidgetTapIntents.getActivity(finalCtx, id, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(finalCtx), id, hint);
                } else {
                    // Each instance with a stored placement gets its own named thread, and the
                    // render runs there. The saved float size is truncated to int, and the thread
                    // itself is passed to the updater.
                    HandlerThread hintRenderThread = new HandlerThread(StringFormatter.concat("ClockNTrans8RHintBlur-", id));
                    hintRenderThread.start();
                    new Handler(hintRenderThread.getLooper()).post(
                        new WidgetHintUpdater6(finalCtx, x, y,(int) width,(int) height,id, hintRenderThread, 19)
                    );
                }
            }
        }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by this class's simple name and defaults to false. An instance
        // with no stored flag shows the unlicensed layout, whose tap opens the recovery intent.
        boolean licensed = prefs.getBoolean("ClockNTrans8R", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans8_r);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.containert);
            Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (background != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A colour of 0 skips the overlay. The bitmap is copied as mutable because a
                // Canvas can only draw into a mutable bitmap. SRC_ATOP paints only where the
                // background already has alpha, so transparent areas stay transparent.
                if (darkLightColor != 0) {
                    background = background.copy(background.getConfig(), true);
                    Canvas canvas = new Canvas(background);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, background);
                int tintColor = config.getTintColor();
                // A tint of 0 leaves the background image unfiltered.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Reverses the hint state that refreshAllWidgets may have left: the hint is hidden and
            // the date images are shown.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            // The date parts are image views, so the text colour reaches them as a colour filter
            // rather than as a text colour.
            int textColor = WidgetHelper.applyTextColor(context, views, R.id.month, 0);
            views.setInt(R.id.day, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            views.setInt(R.id.month, "setColorFilter", textColor);
        }
        int heightDp = ResponsiveHeights.heightDp(context, widgetId, ClockNTrans8R.class.getName());
        if (heightDp > 0) {
            // Without a stored height, the layout falls back to -1 (match parent) in pixels.
            views.setViewLayoutHeight(R.id.containert, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.containert, -1.0F, TypedValue.COMPLEX_UNIT_PX);
        }
        // With no options bundle, the size margins and the text bitmaps are skipped; only the
        // layout, colours and tap action are set.
        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");
            int baseSize;
            // Short widgets, below the height threshold, size text by width capped at
            // maxWidthForScaling; others use the smaller side. Example: minWidth 250 and minHeight
            // 110 with threshold 145 give min(250, 200) = 200. With minHeight 180 the result is
            // min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }
            int textSize;
            // A stored responsive height caps the text size below the size-based value.
            if (heightDp > 0) {
                textSize = Math.min(baseSize, heightDp);
            } else {
                textSize = baseSize;
            }
            // This is the share of the size-based value that the text keeps. Example: baseSize 200
            // and heightDp 150 give 0.75. A result of 1, and any baseSize of 0 or less, leaves the
            // bitmaps uncropped.
            float trimScale = baseSize > 0 ? Math.min(1.0F, (float) textSize / baseSize) : 1.0F;
            float size = textSize;
            // Bottom margins in dp. For size 120 this gives date 28.6, day
            // 19.1 and month 5.4.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, 0.238F * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_BOTTOM, 0.159F * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month, RemoteViews.MARGIN_BOTTOM, 0.045F * size, TypedValue.COMPLEX_UNIT_DIP);
            String dayText = WidgetUtils.formatCurrentDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
            String dateText = WidgetUtils.formatCurrentDate(new SimpleDateFormat("dd", Locale.getDefault()));
            String dateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
            // Year-first date formats show the year before the month name
            String monthPattern = "MMMM yyyy";
            // Only the exact pattern "yyyy MMMM dd" switches the order; any other saved format
            // keeps month before year.
            switch (dateFormat) {
                case "yyyy MMMM dd":
                    monthPattern = "yyyy MMMM";
                    break;
                default:
                    break;
            }
            String monthText = WidgetUtils.formatCurrentDate(new SimpleDateFormat(monthPattern, Locale.getDefault()));
            // Text sizes scale with size. For size 120, the day is 9.6, the date 51 and the month
            // 9.48.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, dayText, 0.08F * size, 64, 17, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText.toUpperCase(), size * 0.425F, 64, 17, false);
            Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, monthText, size * 0.079F, 64, 18, false);
            views.setImageViewBitmap(R.id.day, trimTransparentEdges(dayBitmap, trimScale));
            views.setImageViewBitmap(R.id.date, trimTransparentEdges(dateBitmap, trimScale));
            views.setImageViewBitmap(R.id.month, trimTransparentEdges(monthBitmap, trimScale));
        }
        // The tap opens the configure screen and carries the calendar intent as an extra. It is
        // set after setupCalendarIntent's click on the same container, so it takes that click's
        // place.
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent configureIntent = WidgetUtils.createConfigIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", calendarIntent);
        configureIntent.putExtra("action_label", "Open Calendar");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.containert,
                WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Publishes the finished views for this one widget id.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    @Override
    public final void onReceive(Context ctx, Intent i) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks. The four time actions then re-render every instance with its
        // current options.
        super.onReceive(ctx, i);
        if (Intent.ACTION_TIME_CHANGED.equals(i.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(i.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(i.getAction())||Intent.ACTION_TIME_TICK.equals(i.getAction()))
        {  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
                for (int widgetId : WidgetUtils.getWidgetIds(appWidgetManager, ctx, ClockNTrans8R.class)) {
                    updateWidget(ctx, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));}
                    }}


    /**
     * Runs when the first instance is placed, so time broadcasts start flowing from then on.
     */
    @Override
    public final void onEnabled(Context ctx) {
        super.onEnabled(ctx);
        registerTimeReceiver(ctx);
        }
    /**
     * Starts the theme-checking service if it is not already running. A static field starts as
     * null in a new process, so the receiver is registered again there even when onEnabled is not
     * called again. Each given id is then rendered with its stored options.
     */
    @Override
    public final void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        ServiceHelper.startServiceIfNotStarted(ctx, ClockNTrans8R.class, ThemeCheckerService.class);
        if (clockReceiver == null) { // Only register if not already registered
            registerTimeReceiver(ctx);
        }
    for (int widgetId : ids) {
    updateWidget(ctx, mgr, widgetId, mgr.getAppWidgetOptions(widgetId));}}

    /**
     * Schedules a resize for the instance, then renders it right away with the new options bundle.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int wId, Bundle o) {
        WidgetConfigureActivity.scheduleResize(wId, ctx.getApplicationContext());
        super.onAppWidgetOptionsChanged(ctx, mgr, wId, o);
        updateWidget(ctx, mgr, wId,o);}

    /**
     * Passes the removed ids to the shared cleanup helper.
     */
    @Override
    public final void onDeleted(Context ctx, int[] wIds) {
        super.onDeleted(ctx, wIds);
        WidgetCleanup.onDeleted(ctx, wIds);
         }

    /**
     * Runs when the last instance is removed. A successful unregister clears the field so a later
     * onEnabled registers a new receiver. If unregisterReceiver throws IllegalArgumentException,
     * the exception is ignored and the field keeps its value.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }}
        }
