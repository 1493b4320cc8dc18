/*
 * Renders a widget that launches a calculator app over a tinted, blurred-wallpaper background.
 * updateWidget shows a locked layout unless the "OpenCalculatorR" preference is true, and
 * otherwise composes the background bitmap and a tinted calculator icon. A tap opens
 * WidgetConfigureActivity carrying the calculator intent from CalcIntentHelper as an extra.
 * refreshWidgets uses each widget's saved geometry to choose between a hint layout and a
 * background update task. The provider callbacks start ThemeCheckerService, re-render on option
 * changes and clean up deleted ids.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalcIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenCalculatorR extends AppWidgetProvider {
    public static final int defaultValue = 0;
    
    /**
     * Builds and pushes the complete RemoteViews for one id; it is called from both onUpdate and
     * onAppWidgetOptionsChanged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // With no stored preference the default false applies, so the widget shows the locked
        // layout, whose tap goes to LicenseGate.recoveryIntent, and returns early.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenCalculatorR", false)){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_calculator_r);
        BlurConfig config = BlurConfig.load(context);

        // Without a stored blur bitmap the background view is set GONE and only the icon remains.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (bitmap != null) {
            int dlc = config.getDarkLightColor();
            if (dlc != 0) {
                // The overlay is drawn on a mutable copy, because Canvas rejects immutable
                // bitmaps.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(dlc);
                // SRC_ATOP tints only the pixels that already exist, so the bitmap's transparent
                // areas are kept.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            // A tint of 0 means no colour filter is set on the background.
            if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // The hint text is hidden and the calculator icon is shown, tinted with the configured
        // icon colour.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.calculator, View.VISIBLE);
        views.setInt(R.id.calculator, "setColorFilter", config.getIconTintColor());

        // Calculator intent
        Intent calculatorIntent = CalcIntentHelper.getCalculatorIntent(context);

        // The tap goes to WidgetConfigureActivity in reconfigure mode. The actual calculator
        // launch travels as the "single_tap_action" extra, labelled "Open Calculator".
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                widgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", calculatorIntent);
        configureIntent.putExtra("action_label", "Open Calculator");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, so the
        // newest calculator intent is the one delivered.
        int flefagren =
                PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_MUTABLE;

        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context,
                widgetId,
                configureIntent,
                flefagren
        );

        // Here the click is bound to the calculator icon itself, while the hint path in
        // refreshWidgets binds it to real_work.
        views.setOnClickPendingIntent(R.id.calculator, tapPi);
        AppWidgetClickTargets.bind(views, context, widgetId, tapPi, configureIntent);

        // All view changes above only take effect once this update is sent.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * Refresh all widgets using their saved values
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalculatorR.class);
        if (appWidgetIds != null) {
            Context appContext = context.getApplicationContext();
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // Invalid geometry, such as y=-5 or height=0, selects the hint layout: background
                // and icon hidden, battery_hint_text shown.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_calculator_r);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.calculator, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = WidgetUtils.createWidgetIntent(
                            appWidgetId,
                            appContext,
                            WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID
                    );
                    configureIntent.putExtra("reconfigure", true);
                    // The calculator intent is built from the application context, as is
                    // everything else on this path.
                    configureIntent.putExtra("single_tap_action", CalcIntentHelper.getCalculatorIntent(appContext));
                    configureIntent.putExtra("action_label", "Open Calculator");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    int pfgreenlags =
                            PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_MUTABLE;
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            appContext,
                            appWidgetId,
                            configureIntent,
                            pfgreenlags
                    );
                    views.setOnClickPendingIntent(R.id.real_work, pendingIntent);
                    // The finished hint views go to WidgetHelpers.applyHintViews together with the
                    // same PendingIntent.
                    WidgetHelpers.applyHintViews(views, pendingIntent, appContext, appWidgetId, views);
                } else {
                    // One started HandlerThread per valid widget, named "CalcRHintBlur-" plus the
                    // id; start must come before getLooper.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("CalcRHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // Width and height are truncated to int before the task is posted on the new
                    // thread.
                    handler.post(new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 3));
                }
            }
        }
    }
    /**
     * Ensures ThemeCheckerService is running, then renders each requested id.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenCalculatorR.class, ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
    /**
     * The base class handles deletion first, then WidgetCleanup receives the deleted ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    /**
     * Re-renders immediately on a size or option change, then schedules resize handling in
     * WidgetConfigureActivity.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenCalculatorR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

}
