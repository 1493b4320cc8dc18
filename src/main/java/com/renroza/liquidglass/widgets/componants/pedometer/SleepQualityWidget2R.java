/*
 * Renders a home-screen widget with a sleep-score ring, a sleep-time label and a "Sleep Score"
 * caption. onUpdate, onAppWidgetOptionsChanged and onReceive all funnel into renderWidget, which
 * reads the license flag and size thresholds from default SharedPreferences and pushes RemoteViews
 * with WidgetCaptureUpdates.update. The container height comes from a per-widget value in
 * ResponsiveHeights when one is set, and that value also caps the scale of the inner views.
 * refreshWidgets is a separate path for licensed widgets: it posts a background hint task when a
 * saved crop region exists, or otherwise shows only the hint text.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class SleepQualityWidget2R extends AppWidgetProvider {

    public static final int DEFAULT_ZERO = 0;

    /**
     * Before drawing, this asks HealthSyncWorker.ensureFresh to refresh the data and requests the
     * theme checker service. Each id is then rendered with its current options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthSyncWorker.ensureFresh(context);
        ServiceHelper.startServiceIfNotStarted(context, SleepQualityWidget2R.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            renderWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Re-renders immediately with the new options, then lets the configure activity schedule its
     * resize handling for this widget.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Rebuilds the full RemoteViews on each call. The license flag is stored under this class's
     * simple name and defaults to false, which selects the unlicensed layout.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean isDataLicensed = prefs.getBoolean("SleepQualityWidget2R", false);
        RemoteViews views;

        // Unlicensed widgets get another layout, whose tap target opens the license recovery
        // intent.
        if (!isDataLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sleep_quality_widget2_r);
        }

        if (isDataLicensed) {
            // Apply blur background
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blur is stored for this widget id, no background image, overlay or tint is
            // applied.
            if (blurBitmap != null) {
                // Overlay the dark/light color on a copy of the blur bitmap, then tint the image view
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                // A dark/light colour of 0 means no overlay. The mutable copy lets the canvas
                // paint without changing the bitmap loadBlurBitmap returned.
                if (darkLightColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP only colours pixels the blur already covers, preserving its
                    // transparent regions.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Normal renders hide the hint text, which is used only by the hint mode from
            // refreshWidgets.
            views.setViewVisibility(R.id.sleep2_hint_text, View.GONE);
        }

        if (options != null) {
            // The widget sizes are read from the raw option keys, and getInt returns 0 for a
            // missing key. A missing width therefore gives min(0, ...) = 0, and every derived
            // dimension becomes 0.
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeightOption = options.getInt("appWidgetMinHeight");

            int size;
            // With defaults 145 and 200, a 250x110 dp cell gives size 200 (capped width), and a
            // 180x180 dp cell gives 180 (smaller side).
            if (minHeightOption < minHeightThreshold) {
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                size = Math.min(minWidth, minHeightOption);
            }

            // A configured height fixes the container height and caps the size
            int configuredHeight = ResponsiveHeights.heightDp(context, appWidgetId,
                    SleepQualityWidget2R.class.getName());
            if (configuredHeight > 0) {
                views.setViewLayoutHeight(R.id.widget_container, configuredHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.widget_container, -1f, TypedValue.COMPLEX_UNIT_PX);
            }
            // The configured height caps the scale of the inner views. With size 200 and a
            // configured height of 150, applied is 150, so the ring is 120 dp, the score margin 33
            // dp and the time text 10.65. With no configured height, applied stays 200.
            float applied = configuredHeight > 0 ? Math.min(size, configuredHeight) : size;

            float progressSize = applied * 0.8f;
            float scoreMargin = applied * 0.22f;
            float stepsMargin = applied * 0.02f;
            float textSize = applied * 0.071f;

            views.setViewLayoutHeight(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress_bg, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.progress, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            // The second argument is the margin-type slot, and COMPLEX_UNIT_DIP's value 1 equals
            // RemoteViews.MARGIN_TOP, so these set top margins in dp.
            views.setViewLayoutMargin(R.id.sleep_score_text, TypedValue.COMPLEX_UNIT_DIP, scoreMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sleepTime, TypedValue.COMPLEX_UNIT_DIP, stepsMargin, TypedValue.COMPLEX_UNIT_DIP);

            int sleepProgress = HealthData.sleepProgress(context);
            // Each 5-point band of progress maps to one icon in reverse order. Values up to 5,
            // including negatives, give icon20, 73 gives icon6, and anything over 95 gives icon1.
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
            // A sleep-minutes value of -1 hides the ring but keeps its layout space, so the text
            // does not move.
            views.setViewVisibility(R.id.progress, HealthData.sleepMinutes(context) == -1 ? View.INVISIBLE : View.VISIBLE);

            // Both texts are bitmaps, so their colour comes from the setColorFilter calls below.
            views.setImageViewBitmap(R.id.sleepTime, TextBitmapCreator.createTextBitmap(context, HealthData.sleepText(context), textSize, 64, Gravity.CENTER, false));
            views.setImageViewBitmap(R.id.sleep_score_text, TextBitmapCreatorL.createTextBitmap(context, "Sleep Score", applied * 0.068f, 64, 18, false, 0.01f));

            if (isDataLicensed) {
                // The tint returned from setting the ring background is reused on the ring, the
                // texts and the icon, so every element shares one colour.
                int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.progress_bg, "setColorFilter");

                views.setInt(R.id.progress, "setColorFilter", tintColor);

                views.setInt(R.id.sleepTime, "setColorFilter", tintColor);
                views.setInt(R.id.sleep_score_text, "setColorFilter", tintColor);
                views.setInt(R.id.sleep_icon, "setColorFilter", tintColor);
            }

            // The tap handler is attached only when options exist.
            views.setOnClickPendingIntent(R.id.widget_container, createConfigureIntent(appWidgetId, context));
        }

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // This intent is always marked as a reconfigure request.
        configIntent.putExtra("reconfigure", true);
        Intent appIntent = HealthData.openHealthAppIntent(context);
        String label = HealthData.openHealthAppLabel(context);
        // The health-app action and label are added only as a pair, when both are non-null.
        if (appIntent != null && label != null) {
            configIntent.putExtra("single_tap_action", appIntent);
            configIntent.putExtra("action_label", label);
        }
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so a new
        // health-app target takes effect on the next tap.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, pendingIntentFlags);
    }

    /**
     * Hides all sleep content and shows only the hint text. The caller attaches its click handler.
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
        int[] widgetIds = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                SleepQualityWidget2R.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag key is the class name, so every id in this loop sees the same value.
                boolean isDataLicensed = prefs.getBoolean("SleepQualityWidget2R", false);

                if (isDataLicensed) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

                    int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                    int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                    float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                    float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                    Context appContext = context.getApplicationContext();

                    // The crop is used only if x and y are non-negative and width and height are
                    // positive. Width and height are then truncated to int for the task.
                    if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                        // Render the hint blur on a background thread
                        HandlerThread thread = new HandlerThread(StringFormatter.concat("SleepQuality2RHintBlur-", widgetId));
                        thread.start();
                        new Handler(thread.getLooper())
                                .post(new WidgetHintTask4(appContext, x, y, (int) width, (int) height, widgetId, thread, 7));
                    } else {
                        // Without a usable crop, the widget shows only the hint text, and tapping
                        // it opens the configure activity.
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.sleep_quality_widget2_r);
                        showHintOnly(views);
                        PendingIntent pendingIntent = createConfigureIntent(widgetId, appContext);
                        views.setOnClickPendingIntent(R.id.sleep2_hint_text, pendingIntent);
                        WidgetCaptureUpdates.update(widgetManager, widgetId, views);
                    }
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already routes the update action to onUpdate for the ids it carries.
        // This branch then renders every instance of this provider, whether or not the broadcast
        // listed it.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int widgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget2R.class)) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                renderWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state is cleared through WidgetCleanup after the framework's own
        // deletion handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
