/*
 * Renders a home-screen widget that shows a sleep-score ring, a sleep-time label and a "Sleep
 * Score" caption. onUpdate, onAppWidgetOptionsChanged and onReceive all route through
 * renderWidget. renderWidget reads the license flag and two size thresholds from default
 * SharedPreferences, builds RemoteViews, and pushes them with WidgetCaptureUpdates.update.
 * Licensed widgets get a blurred wallpaper background, one shared tint and a tap that opens the
 * configure activity. Unlicensed widgets get a separate layout whose tap opens the license
 * recovery intent. refreshWidgets is a separate entry point: for each licensed widget it either
 * posts a background hint task for the saved crop region or shows only the hint text.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class SleepQualityWidget2 extends AppWidgetProvider {

    public static final int DEFAULT_ZERO = 0;

    /**
     * HealthSyncWorker.ensureFresh and the theme checker service are requested before any
     * rendering. Each id is then rendered with the host's current options bundle, so sizing
     * follows its latest dimensions.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        // Start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, SleepQualityWidget2.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            renderWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Re-renders at once with the new options, so the ring and text scale to the resized cell, and
     * then asks the configure activity to schedule its resize handling for this widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the whole RemoteViews from scratch on every call, then pushes it. The license flag
     * key is this class's simple name and defaults to false, so a widget with no stored flag
     * renders the unlicensed layout. The thresholds default to 145 and 200 dp.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean isDataLicensed = prefs.getBoolean("SleepQualityWidget2", false);
        RemoteViews views;

        // Unlicensed widgets use a different layout, and its tap target opens the license recovery
        // intent instead of the configure activity.
        if (!isDataLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sleep_quality_widget2_r);
        }

        if (isDataLicensed) {
            // Apply blur background
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no stored blur for this widget id, the background keeps the layout's default
            // and no overlay or tint is applied.
            if (blurBitmap != null) {
                // Overlay the dark/light color on a copy of the blur bitmap, then tint the image view
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light colour of 0 means no overlay. Otherwise copy(config, true) gives a
                // mutable bitmap, so the canvas can draw on it without touching the bitmap
                // returned by loadBlurBitmap.
                if (darkLightColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the blur bitmap already has alpha, so
                    // transparent areas stay transparent after the overlay.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // A tint of 0 means no colour filter on the background view.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // The hint text belongs only to the hint mode set up by refreshWidgets, so a normal
            // licensed render hides it.
            views.setViewVisibility(R.id.sleep2_hint_text, View.GONE);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeightOption = WidgetSize.height(options);

            // Compute the widget size, handling vertical scale
            int size;
            // Short cells are sized by width, capped at maxWidthForScaling. Taller cells use the
            // smaller side. With the default thresholds, 250x110 dp gives size 200, because 110 <
            // 145 and min(250, 200) = 200. A cell of 300x160 dp gives min(300, 160) = 160.
            if (minHeightOption < minHeightThreshold) {
                // Scale down for widgets with small heights
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Standard size calculation
                size = Math.min(minWidth, minHeightOption);
            }

            // All child dimensions are fixed fractions of size. For size 200: ring 160 dp, score
            // margin 44 dp, time margin 4 dp, time text 14.2, caption 13.6.
            float progressSize = size * 0.8f;
            float scoreMargin = size * 0.22f;
            float stepsMargin = size * 0.02f;
            float textSize = size * 0.071f;

            views.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            // The second argument is the margin-type slot. COMPLEX_UNIT_DIP has the value 1, which
            // equals RemoteViews.MARGIN_TOP, so these two calls set top margins in dp.
            views.setViewLayoutMargin(R.id.sleep_score_text, TypedValue.COMPLEX_UNIT_DIP, scoreMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sleepTime, TypedValue.COMPLEX_UNIT_DIP, stepsMargin, TypedValue.COMPLEX_UNIT_DIP);

            int sleepProgress = HealthData.sleepProgress(context);
            // Progress is bucketed in steps of 5, and higher progress picks a lower-numbered icon.
            // 0–5 and any negative value give icon20, 42 gives icon12, and anything above 95 gives
            // icon1.
            int imageRes = sleepProgress <= 5 ? R.drawable.batteri_pro_icon20
                    : sleepProgress <= 10 ? R.drawable.batteri_pro_icon19
                    : sleepProgress <= 15 ? R.drawable.batteri_pro_icon18
                    : sleepProgress <= 20 ? R.drawable.batteri_pro_icon17
                    : sleepProgress <= 25 ? R.drawable.batteri_pro_icon16
                    : sleepProgress <= 30 ? R.drawable.batteri_pro_icon15
                    : sleepProgress <= 35 ? R.drawable.batteri_pro_icon14
                    : sleepProgress <= 40 ? R.drawable.batteri_pro_icon13
                    : sleepProgress <= 45 ? R.drawable.batteri_pro_icon12
                    : sleepProgress <= 50 ? R.drawable.batteri_pro_icon11
                    : sleepProgress <= 55 ? R.drawable.batteri_pro_icon10
                    : sleepProgress <= 60 ? R.drawable.batteri_pro_icon9
                    : sleepProgress <= 65 ? R.drawable.batteri_pro_icon8
                    : sleepProgress <= 70 ? R.drawable.batteri_pro_icon7
                    : sleepProgress <= 75 ? R.drawable.batteri_pro_icon6
                    : sleepProgress <= 80 ? R.drawable.batteri_pro_icon5
                    : sleepProgress <= 85 ? R.drawable.batteri_pro_icon4
                    : sleepProgress <= 90 ? R.drawable.batteri_pro_icon3
                    : sleepProgress <= 95 ? R.drawable.batteri_pro_icon2
                    : R.drawable.batteri_pro_icon1;
            views.setImageViewResource(R.id.progress, imageRes);
            // A sleep-minutes value of -1 hides the ring with INVISIBLE rather than GONE, so it
            // keeps its space and the surrounding layout does not shift.
            views.setViewVisibility(R.id.progress, HealthData.sleepMinutes(context) == -1 ? View.INVISIBLE : View.VISIBLE);

            // Text is drawn into bitmaps, which is why its colour is set later through
            // setColorFilter rather than a text colour.
            views.setImageViewBitmap(R.id.sleepTime, TextBitmapCreator.createTextBitmap(context, HealthData.sleepText(context), textSize, 64, Gravity.CENTER, false));
            views.setImageViewBitmap(R.id.sleep_score_text, TextBitmapCreatorL.createTextBitmap(context, "Sleep Score", size * 0.068f, 64, 18, false, 0.01f));


            if (isDataLicensed) {
                // setTintColorOnView applies the tint to the ring background and returns it. The
                // same value is reused for the ring, both text bitmaps and the icon, so they all
                // match.
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.progress_bg, "setColorFilter");

                views.setInt(R.id.progress, "setColorFilter", tintColor);

                views.setInt(R.id.sleepTime, "setColorFilter", tintColor);
                views.setInt(R.id.sleep_score_text, "setColorFilter", tintColor);
                views.setInt(R.id.sleep_icon, "setColorFilter", tintColor);
            }

            // The tap on the whole container only gets attached when options are present.
            views.setOnClickPendingIntent(R.id.widget_container, createConfigureIntent(appWidgetId, context));
        }

        // Size the widget container
        if (options != null) {

            // The same size rule as above is recomputed here and applied to the container as a
            // square. For example, 250x110 dp yields a 200x200 dp container.
            int minWidth = WidgetSize.width(options);
            int minHeightOption = WidgetSize.height(options);


            // Compute the widget size, handling vertical scale
            int size;
            if (minHeightOption < minHeightThreshold) {
                // Scale down for widgets with small heights
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Standard size calculation
                size = Math.min(minWidth, minHeightOption);
            }

            views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

        }
        // Push this widget's views through WidgetCaptureUpdates.update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Builds the configure-activity intent, with the health app as single-tap
     * action, used by both normal render and hint mode.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The "reconfigure" extra is always set on this intent.
        configIntent.putExtra("reconfigure", true);
        Intent appIntent = HealthData.openHealthAppIntent(context);
        String label = HealthData.openHealthAppLabel(context);
        // The health-app action and its label are attached only when both are non-null, so the
        // configure activity never gets one without the other.
        if (appIntent != null && label != null) {
            configIntent.putExtra("single_tap_action", appIntent);
            configIntent.putExtra("action_label", label);
        }
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras, so a
        // changed health-app intent or label reaches later taps.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                pendingIntentFlags
        );
    }

    /**
     * Hides every sleep element and leaves only the hint text visible. Callers must attach the
     * hint's click handler themselves.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.sleep_icon, View.GONE);
        views.setViewVisibility(R.id.progress_bg, View.GONE);
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.sleepTime, View.GONE);
        views.setViewVisibility(R.id.sleep_score_text, View.GONE);
        views.setViewVisibility(R.id.sleep2_hint_text, View.VISIBLE);
    }

    /**
     * For each licensed widget, posts the hint blur task when a valid saved crop
     * exists; otherwise shows the hint text with a tap to reconfigure.
     */
    public static void refreshWidgets(Context context) {
        // Widget ids are looked up for this provider class. A null result skips all work.
        int[] widgetIds = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                SleepQualityWidget2.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag is keyed by class name, so it is the same value for every widget id in
                // this loop.
                boolean isDataLicensed = prefs.getBoolean("SleepQualityWidget2", false);

                if (isDataLicensed) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

                    int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                    Context appContext = context.getApplicationContext();


                    // A saved crop counts as usable only if its origin is non-negative and both
                    // its width and height are positive. Width and height are truncated to int
                    // when handed to the task.
                    if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                        // Render the hint blur on a background thread
                        HandlerThread thread = new HandlerThread(StringFormatter.concat("SleepQuality2RHintBlur-", widgetId));
                        thread.start();
                        new Handler(thread.getLooper())
                                .post(new WidgetHintTask4(appContext, x, y, (int) width, (int) height, widgetId, thread, 6));
                    } else {
                        // Crop values are out of bounds: show a TextView instead of the bitmap
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.sleep_quality_widget2_r);


                        showHintOnly(views);

                        // Intent to open WidgetConfigureActivity when the TextView is clicked
                        PendingIntent pendingIntent = createConfigureIntent(widgetId, appContext);

                        // Attach the PendingIntent to the TextView
                        views.setOnClickPendingIntent(R.id.sleep2_hint_text, pendingIntent);
                        WidgetCaptureUpdates.update(widgetManager, widgetId, views);
                    }
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches the update action to onUpdate for the ids in the
        // intent. This branch then renders every instance of this provider found by WidgetUtils,
        // including ids the broadcast did not list.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int widgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget2.class)) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                renderWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state is handed to WidgetCleanup after the framework's own deletion
        // handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
