/*
 * Draws the same hour-over-minute clock as a blurred-wallpaper home-screen widget, but its digits
 * scale to a precomputed height from ResponsiveHeights instead of to a square size. Framework
 * callbacks funnel into updateWidget, which rebuilds the whole RemoteViews each time, and an
 * optional visibility overlay comes from the "improve_visibility" preference. One static
 * timeReceiver is shared by all instances of this provider: onEnabled or onUpdate registers it on
 * the application context, and onDisabled removes it. refreshAllWidgets either shows a hint when a
 * widget has no saved position or starts a per-widget HandlerThread that runs WidgetUpdateTask8
 * with the saved geometry.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BatteryDateReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask8;
import unnamed.WidgetUtils;

/**
 * Instances are told apart only by appWidgetId, and state that persists between callbacks lives in
 * the static field and in preferences.
 */
public class ShapeClockYou3R extends AppWidgetProvider {
    /**
     * A null value means no receiver is registered; the registration check and onDisabled both
     * depend on that.
     */
    public static BatteryDateReceiver timeReceiver;

    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode, carrying the clock-app intent as
     * the "single_tap_action" extra. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent
     * take the new extras.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent reconfigureIntent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", clockIntent);
        reconfigureIntent.putExtra("action_label", "Open Clock");
        // NEW_TASK is required because the launch does not come from an activity, and CLEAR_TOP
        // reuses an instance that is already on the stack.
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The application context is used because a manifest receiver's context may not register
     * receivers, and ACTION_TIME_TICK is delivered only to receivers registered at runtime.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new BatteryDateReceiver(19);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // The flag overload exists from API 33; NOT_EXPORTED still lets system time broadcasts
            // through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * This path never draws digits; it only chooses, per widget, between the hint view and the
     * background blur task.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ShapeClockYou3R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The thresholds come from preferences, default 145 and 200, and are read on each
                // pass through the loop.
                final int MIN_HEIGHT_THRESHOLD = defaultPrefs.getInt("widget_min_height_threshold", 145);
                final int MAX_WIDTH_FOR_SCALING = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

                AppWidgetManager appwm = AppWidgetManager.getInstance(context);
                Bundle options = appwm.getAppWidgetOptions(appWidgetId);
                // Both values are read straight from the options bundle, and the variable
                // maxHeight holds the minimum height. A missing key yields 0, which falls under
                // the threshold, so width 250 then gives size min(250, 200) = 200.
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int size = (maxHeight < MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, maxHeight);

                // The configure activity stores these values; any negative position or
                // non-positive size sends the widget to the hint branch.
                int packedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int packedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float packedW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float packedH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();
                // Without a saved widget position the blur cannot be computed, so show the hint instead
                if (packedX < 0 || packedY < 0 || packedW <= 0 || packedH <= 0) {
                    // The hint reuses the normal layout, hides both digits and keeps the tap
                    // intent so the user can still reach configuration; continue skips the thread
                    // for this widget.
                    RemoteViews cleanView = new RemoteViews(appContext.getPackageName(), R.layout.shape_clock_you3_r);
                    cleanView.setViewVisibility(R.id.imageHour, android.view.View.GONE);
                    cleanView.setViewVisibility(R.id.imageMinute_t, android.view.View.GONE);
                    cleanView.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                    cleanView.setOnClickPendingIntent(R.id.digi_oval, createTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appwm, appWidgetId, cleanView);
                    continue;
                }

                // A HandlerThread is started per widget and handed into the task. This method does
                // not quit it, and the saved width and height are truncated, so 120.7 becomes 120.
                HandlerThread blurThread = new HandlerThread(StringFormatter.concat("ShapeClock3HintBlur-", appWidgetId));
                blurThread.start();
                Handler blurHandler = new Handler(blurThread.getLooper());
                blurHandler.post(new WidgetUpdateTask8(appContext, packedX, packedY,
                        (int) packedW, (int) packedH, appWidgetId, size, blurThread, 26));
            }
        }
    }

    /**
     * The views are built in two stages: content chosen by the per-class license flag, then parts
     * that depend on size, which run only when options is non-null. The update is pushed in every
     * case.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int MIN_HEIGHT_THRESHOLD = defaultPrefs.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_FOR_SCALING = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews remoteViews;
        // Unlicensed widgets show the recovery layout
        if (!defaultPrefs.getBoolean("ShapeClockYou3R", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you3_r);

            // A null bitmap keeps the layout's background and skips both colour steps.
            Bitmap sourceBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (sourceBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A colour of 0 disables the overlay. The copy exists because Canvas needs a
                // mutable bitmap, and SRC_ATOP limits the fill to pixels already present, so
                // transparent areas stay clear.
                if (darkLightColor != 0) {
                    Bitmap mutable = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    sourceBitmap = mutable;
                }
                remoteViews.setImageViewBitmap(R.id.background_image, sourceBitmap);

                // The tint is applied as a view colour filter, not baked into the bitmap, and 0
                // skips it.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0)
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            // The overlay's visibility is set in both branches so that it follows the current
            // preference rather than the layout default.
            if (defaultPrefs.getBoolean("improve_visibility", false)) {
                remoteViews.setViewVisibility(R.id.background_image_improve, android.view.View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.background_image_improve, android.view.View.GONE);
            }
            // These calls undo the hint state that refreshAllWidgets may have shown.
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
            remoteViews.setViewVisibility(R.id.imageHour, android.view.View.VISIBLE);
            // The helper shows the minute image and returns the tint, which is applied to both
            // digits so they match.
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, remoteViews, R.id.imageMinute_t, android.view.View.VISIBLE);
            remoteViews.setInt(R.id.imageHour, "setColorFilter", color);
            remoteViews.setInt(R.id.imageMinute_t, "setColorFilter", color);
        }
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // With height 180 and width 250 the height is not under the threshold, so size =
            // min(250, 180) = 180.
            int size = (maxHeight < MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, maxHeight);

            // The stored height is looked up by widget id and this provider's class name.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, ShapeClockYou3R .class.getName());
            // Use the precomputed responsive height when there is one, else -1 px (MATCH_PARENT)
            if (heightDp>0) {
                // Only the height is set in this variant, so the oval's width comes from the
                // layout.
                remoteViews.setViewLayoutHeight(R.id.digi_oval, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                remoteViews.setViewLayoutHeight(R.id.digi_oval, -1.0f, TypedValue.COMPLEX_UNIT_PX);
            }
            // cap size if precomputation smaller
            if (heightDp <= 0 || heightDp >= size) heightDp = size;
            if (size > 0) Math.min(1f, heightDp / (float) size);

            // This is the same intent construction as createTapIntent, attached to the oval.
            Intent clockIntent = ClockIntentHelper.getClockIntent(context);
            Intent reconfigureIntent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            reconfigureIntent.putExtra("reconfigure", true);
            reconfigureIntent.putExtra("single_tap_action", clockIntent);
            reconfigureIntent.putExtra("action_label", "Open Clock");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clockPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.digi_oval, clockPendingIntent);

            boolean use24Hour = defaultPrefs.getBoolean("enable_24_hour_clock", false);
            // "HH" gives 00–23 and "hh" gives 01–12 with no AM/PM marker: 21:05 shows "21" or "09"
            // above "05".
            String hourFormat = use24Hour ? "HH" : "hh";
            SimpleDateFormat hourSdf = new SimpleDateFormat(hourFormat, Locale.getDefault());
            SimpleDateFormat minuteSdf = new SimpleDateFormat("mm", Locale.getDefault());
            String hourText = WidgetUtils.formatNow(hourSdf);
            String minuteText = WidgetUtils.formatNow(minuteSdf);

            // heightDp was clamped just above to lie between 1 and size, so text and margins
            // follow the oval's real height. With size 180, a precomputed 150 stays 150, while 200
            // or no value gives 180.
            float scaledSize = heightDp;
            float textSizeRatioHour = 0.43f;
            float textSizeRatioMinute = 0.438f;
            // Text sizes are proportional to scaledSize: 150 gives 64.5 for the hour and 65.7 for
            // the minute.
            float hourTextSize = scaledSize * textSizeRatioHour;
            float minuteTextSize = scaledSize * textSizeRatioMinute;

            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hourText, hourTextSize, 61, 17, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minuteText, minuteTextSize, 62, 17, false);

            // The hour is raised by a bottom margin and the minute lowered by a top margin; 150
            // gives 45 and 60 dp after int truncation.
            int hourMargin = (int) (scaledSize * 0.30f);
            int minuteMargin = (int) (scaledSize * 0.40f);
            remoteViews.setViewLayoutMargin(R.id.imageHour, RemoteViews.MARGIN_BOTTOM, hourMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.imageMinute_t, RemoteViews.MARGIN_TOP, minuteMargin, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setImageViewBitmap(R.id.imageHour, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.imageMinute_t, minuteBitmap);
        }
        // The update is pushed even when options was null, in which case the digit bitmaps stay
        // unset.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * The widget is re-rendered with the new options before the configure activity's resize is
     * scheduled.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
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
        super.onDisabled(context);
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
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ShapeClockYou3R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Statics reset when a new process starts, so a null receiver is registered again here. The
     * theme service is started through a helper that checks whether it is already running, before
     * each id is rendered.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        ServiceHelper.startServiceIfNotStarted(context, ShapeClockYou3R.class, ThemeCheckerService.class);
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
