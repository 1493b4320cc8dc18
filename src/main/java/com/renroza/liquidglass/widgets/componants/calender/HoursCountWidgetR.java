/*
 * An Android home-screen widget that shows the hours and minutes left in the day as text bitmaps,
 * with a 24-dot hour grid over a blurred wallpaper background. onUpdate starts the theme service
 * and registers one process-wide receiver for time tick, time set and timezone broadcasts, then
 * hands off to updateWidgets. updateWidgets reads each widget's size options and calls
 * updateWidget, which builds the whole RemoteViews. onReceive re-renders every instance on the
 * same time broadcasts, and onDisabled unregisters the shared receiver. refreshBlurredWidgets runs
 * separately to rebuild backgrounds from each widget's saved screen position, or to show a hint
 * that leads to configuration.
 */
package com.renroza.liquidglass.widgets.componants.calender;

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

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class HoursCountWidgetR extends AppWidgetProvider {
    /**
     * Static so one registration is shared by every provider instance in the process; it stays
     * null until the first onUpdate and is cleared again in onDisabled, but only after a
     * successful unregister.
     */
    public static WidgetUpdateReceiver3 timeTickReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("HoursCountWidgetRTAG", "Hours Count Widget Update");

        ServiceHelper.startServiceIfNotStarted(context, HoursCountWidgetR.class, ThemeCheckerService.class);


        // The receiver is registered on the application context so it outlives this broadcast
        // call; on Android 13 and later the registration also passes the not-exported flag.
        if (timeTickReceiver == null) {
            if (timeTickReceiver == null) {
                timeTickReceiver = new WidgetUpdateReceiver3(25);
                IntentFilter intentFilter = WidgetUtils.createFilter("android.intent.action.TIME_TICK", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
                }
            }
        }

        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    // Cuts fully transparent rows off the top and bottom, scaled by edgeCut
    public static Bitmap trimTransparentEdges(Bitmap bmp, float edgeCut) {
        // An edgeCut outside the open range 0 to 1 returns the bitmap unchanged, so a scale of
        // exactly 1 (target size equal to available width) never trims.
        if (bmp == null || edgeCut >= 1.0f || edgeCut <= 0.0f) {
            return bmp;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (width <= 0 || height <= 2) {
            return bmp;
        }
        int cut = 0;
        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // Only bitmaps with an alpha channel are scanned; otherwise cut stays 0 and the
            // original is returned.
            if (w > 0 && h > 0 && bmp.hasAlpha()) {
                int[] pixels = new int[w];
                // Counts fully transparent rows from the top, one row at a time, by testing the
                // alpha byte of each pixel.
                int top = 0;
                while (top < h) {
                    bmp.getPixels(pixels, 0, w, 0, top, w, 1);
                    boolean empty = true;
                    for (int x = 0; x < w; x++) {
                        if ((pixels[x] >>> 24) != 0) {
                            empty = false;
                            break;
                        }
                    }
                    if (!empty) break;
                    top++;
                }
                if (top < h) {
                    int bottom = 0;
                    // The bound keeps the bottom scan strictly below the first non-empty top row,
                    // so the two scans never overlap.
                    while (bottom < h - top - 1) {
                        bmp.getPixels(pixels, 0, w, 0, h - 1 - bottom, w, 1);
                        boolean empty = true;
                        for (int x = 0; x < w; x++) {
                            if ((pixels[x] >>> 24) != 0) {
                                empty = false;
                                break;
                            }
                        }
                        if (!empty) break;
                        bottom++;
                    }
                    // Taking the smaller count trims both edges equally; for a 10-row bitmap with
                    // rows 0–2 and rows 8–9 transparent, top is 3, bottom is 2 and cut is 2.
                    cut = Math.min(top, bottom);
                }
            }
        } catch (Exception ignored) {
        }
        if (cut <= 0) return bmp;
        // The helper derives the number of rows to drop from each edge from cut and edgeCut; the
        // result must leave at least one row, otherwise the original is kept.
        int start = WidgetHelper.roundScaledDifference(1.0f, edgeCut, cut);
        if (start <= 0 || height - 2 * start < 1) return bmp;
        try {
            Bitmap trimmed = Bitmap.createBitmap(bmp, 0, start, width, height - 2 * start);
            // Keeps the source density so the cropped bitmap is not rescaled differently when
            // shown.
            trimmed.setDensity(bmp.getDensity());
            return trimmed;
        } catch (Exception ignored) {
            return bmp;
        }
    }

    public static void refreshBlurredWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, HoursCountWidgetR.class);
        if (ids == null) return;
        // A widget with a saved position and a positive saved size gets its background rebuilt on
        // its own freshly started HandlerThread; any other widget is switched to the configure
        // hint.
        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context app = context.getApplicationContext();
            if (x >= 0 && y >= 0 && w > 0.0f && h > 0.0f) {
                HandlerThread thread = new HandlerThread("HoursCountRHintBlur-" + appWidgetId);
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetHintUpdater4(app, x, y, (int) w, (int) h, appWidgetId, thread, 0));
            } else {
                // The hint state hides all content views and shows only the hint text; unlike
                // updateWidget, its tap intent carries no action_label extra.
                RemoteViews hintViews = new RemoteViews(app.getPackageName(), R.layout.hours_count_widget_r);
                hintViews.setViewVisibility(R.id.main, View.GONE);
                hintViews.setViewVisibility(R.id.remaining_hours_text, View.GONE);
                hintViews.setViewVisibility(R.id.remaining_text, View.GONE);
                hintViews.setViewVisibility(R.id.days_text, View.GONE);
                hintViews.setViewVisibility(R.id.hours_hint_text, View.VISIBLE);
                Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, app, WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(app));
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hintViews.setOnClickPendingIntent(R.id.main_hours, WidgetTapIntents.getActivity(app, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(app), appWidgetId, hintViews);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int foregroundColor;
        // The boolean stored under the class name gates the full layout; the height threshold
        // (default 145) and the fixed width cap (default 200) drive the sizing below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean unlocked = prefs.getBoolean("HoursCountWidgetR", false);
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int fixedWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!unlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            // A zero foreground colour is what the later color filter calls receive in the
            // unlicensed layout, because the sizing, text and dot steps below run for both
            // branches.
            foregroundColor = 0;
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget_r);
            Bitmap bgBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBmp != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlay = config.getDarkLightColor();
                if (overlay != Color.TRANSPARENT) {
                    // The loaded bitmap is copied to a mutable one because a Canvas can only draw
                    // into a mutable bitmap.
                    Bitmap mutable = bgBmp.copy(bgBmp.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlay);
                    // SRC_ATOP paints the overlay colour only where the background already has
                    // alpha, so transparent corners stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    bgBmp = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, bgBmp);
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            views.setViewVisibility(R.id.hours_hint_text, View.GONE);
            views.setViewVisibility(R.id.main, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_hours_text, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_text, View.VISIBLE);
            // The helper sets days_text visible and returns the colour that tints all text bitmaps
            // and, later, every dot.
            foregroundColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.days_text, View.VISIBLE);
            views.setInt(R.id.remaining_hours_text, "setColorFilter", foregroundColor);
            views.setInt(R.id.remaining_text, "setColorFilter", foregroundColor);
            views.setInt(R.id.days_text, "setColorFilter", foregroundColor);
        }

        int specHeight = ResponsiveHeights.heightDp(context, appWidgetId, HoursCountWidgetR.class.getName());
        // A positive responsive height fixes the container in dp; otherwise -1 in pixels is the
        // MATCH_PARENT value, so the container fills the widget.
        if (specHeight > 0) {
            views.setViewLayoutHeight(R.id.main_hours, specHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_hours, -1f, TypedValue.COMPLEX_UNIT_PX);
        }

        int minWidth = options.getInt("appWidgetMinWidth");
        int minHeight = options.getInt("appWidgetMinHeight");
        // Short widgets (min height under the threshold) are sized by width capped at the fixed
        // width, taller ones by their smaller side; for min width 250 and min height 110 with
        // threshold 145 this gives 200, and with min height 180 it gives 180.
        int availableWidth = minHeight < heightThreshold ? Math.min(minWidth, fixedWidth) : Math.min(minWidth, minHeight);
        // With a responsive height of 150 and availableWidth 200, targetSize is 150 and edgeCut is
        // 0.75; if options hold no size, availableWidth is 0, edgeCut falls back to 1 and nothing
        // is trimmed.
        int targetSize = specHeight > 0 ? Math.min(availableWidth, specHeight) : availableWidth;
        float edgeCut = availableWidth > 0 ? Math.min(1f, (float) targetSize / availableWidth) : 1f;

        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);
        // Seconds are ignored: at 14:20 this yields 9 hours and 40 minutes, at 14:00 it yields 10
        // hours and 0 minutes, and at midnight it yields 24 hours.
        int hoursLeft = currentMinute > 0 ? (23 - currentHour) : (24 - currentHour);
        int minutesLeft = currentMinute > 0 ? (60 - currentMinute) : 0;

        String remainingTime = hoursLeft + "H " + minutesLeft + "M";
        // Every text size and margin below scales linearly with targetSize in dp; at a targetSize
        // of 150 the time text is 15.75 and the main container's top margin is 51.
        float timeTextSize = targetSize * 0.105f;

        Bitmap numbersBitmap = TextBitmapCreator.createTextBitmap(context, remainingTime, timeTextSize, 64, 17, false);
        Bitmap remainingLabelBitmap = TextBitmapCreator.createTextBitmap(context, "remaining", targetSize * 0.065f, 67, 18, false);
        Bitmap daysLabelBitmap = TextBitmapCreator.createTextBitmap(context, "day".toUpperCase(), timeTextSize, 64, 17, false);

        // Each text bitmap is cropped with the same edgeCut so all three shrink their vertical
        // padding by the same ratio.
        views.setImageViewBitmap(R.id.remaining_hours_text, trimTransparentEdges(numbersBitmap, edgeCut));
        views.setImageViewBitmap(R.id.remaining_text, trimTransparentEdges(remainingLabelBitmap, edgeCut));
        views.setImageViewBitmap(R.id.days_text, trimTransparentEdges(daysLabelBitmap, edgeCut));

        views.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_TOP, targetSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.remaining_hours_text, RemoteViews.MARGIN_END, targetSize * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_TOP, targetSize * 0.145f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_END, targetSize * 0.057f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_TOP, targetSize * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.days_text, RemoteViews.MARGIN_START, 0.065f * targetSize, TypedValue.COMPLEX_UNIT_DIP);

        float margin = targetSize * 0.34f;
        views.setViewLayoutMargin(R.id.main, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);

        float dotStep = targetSize / 20f;
        // Side and bottom padding of the dot container is 9% of targetSize in dp when a responsive
        // height is set, otherwise a flat 14 dp, then converted to pixels; at targetSize 150 and
        // density 2 this is 13.5 dp, or 27 px.
        float targetH = specHeight > 0 ? targetSize * 0.09f : 14f;
        int systemPadding = Math.round(context.getResources().getDisplayMetrics().density * targetH);
        views.setViewPadding(R.id.main, systemPadding, 0, systemPadding, systemPadding);

        // Shrink the dots so the grid fits into the fixed height
        if (specHeight > 0) {
            // The height left after the top margin, padding and 8 dp is split into four dot steps;
            // for specHeight 150 and targetSize 150 this is (150 − 51 − 13.5 − 8) / 4 ≈ 19.4, so a
            // dotStep of 7.5 stays unchanged.
            float maxSize = (specHeight - margin - targetH - 8f) / 4.0f;
            if (maxSize > 0f) {
                dotStep = Math.min(dotStep, maxSize);
            }
            // The 2 dp floor applies even when the remaining height was too small, and a
            // non-positive maxSize skips the cap entirely.
            if (dotStep < 2f) dotStep = 2f;
        }

        // dotStep is in dp; setViewPadding takes pixels, so the padding is converted here.
        float dotPadding = dotStep / 8f * context.getResources().getDisplayMetrics().density;

        for (int i = 0; i < 24; i++) {
            // Dot views are looked up by the names hour_dot_0 to hour_dot_23; a name missing from
            // the current layout resolves to 0 and is skipped, which covers the unlicensed layout.
            int dotId = context.getResources().getIdentifier("hour_dot_" + i, "id", context.getPackageName());
            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotStep, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotStep, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);

                // Hours up to and including the current one get the white dot, later hours the
                // grey one; all dots are then tinted with the same foreground colour.
                if (i < currentHour) {
                    views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                } else if (i == currentHour) {
                    views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                } else {
                    views.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                }
                views.setInt(dotId, "setColorFilter", foregroundColor);
            }
        }

        Intent clockApp = ClockIntentHelper.getClockIntent(context);
        // Tapping opens the configure activity in reconfigure mode, carrying the clock app intent
        // as the single-tap action together with its label.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clockApp);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.main_hours, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled through the configure activity, and the widget is also redrawn at
        // once with the new options rather than waiting for the next tick.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget data for the deleted ids is removed by the shared cleanup helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed; nulling the field lets a later onUpdate register
        // the receiver again.
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("HoursCountWidgetRTAG", "Time receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // ACTION_TIME_CHANGED is the "android.intent.action.TIME_SET" broadcast, so these are the
        // same three actions the runtime receiver filters on; every placed instance is then
        // redrawn.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HoursCountWidgetR.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Options are read per id because each instance can be a different size, and
            // updateWidget derives all its dimensions from them.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
