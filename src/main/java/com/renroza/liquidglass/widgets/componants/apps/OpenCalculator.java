/*
 * Renders a home-screen widget that shows a calculator icon over a per-widget blurred wallpaper
 * bitmap, or a locked layout when the default preference "OpenCalculator" is false.
 * updateAppWidget builds the views for one widget id and pushes them through
 * WidgetCaptureUpdates.update; onUpdate calls it for every id and onAppWidgetOptionsChanged for
 * the resized one. updateAllWidgets is a separate refresh path that reads each widget's saved
 * position and size: unconfigured widgets get a hint layout at once, and configured ones get a
 * WidgetHintUpdater5 job on a new background thread. In the unlocked and hint layouts a tap on the
 * square opens WidgetConfigureActivity, with the calculator intent carried as the
 * "single_tap_action" extra.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalcIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

/**
 * Widget for opening the device's Calculator app.
 * <p>
 * The widget displays a calculator icon on a blurred background.
 * It allows the user to configure what clicking each specific element does.
 */
public class OpenCalculator extends AppWidgetProvider {

    public static final int VARIANT = 0;
    
    // ── Refresh ──────────────────────────────────────────────────────────────────
    
    /**
     * Update all instances of this widget with current configuration.
     * Shows hint text if widget is not fully configured.
     */
    public static void updateAllWidgets(Context context) {
        final AppWidgetManager aw = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(aw, context, OpenCalculator.class);
        // A null id array ends the refresh with nothing drawn, and an empty one just skips the
        // loop.
        if (ids == null) return;
        for (int id : ids) {
            int xPx = WidgetConfigureActivity.getSavedX(id, context);
            int yPx = WidgetConfigureActivity.getSavedY(id, context);
            float wPx = WidgetConfigureActivity.getSavedWidth(id, context);
            float hPx = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context is what the posted background job keeps, and that job can
            // run after this method has returned.
            Context appContext = context.getApplicationContext();

            // A widget counts as configured only when x and y are zero or more and width and
            // height are above zero, so a saved x of -1 or a width of 0 sends it to the hint
            // branch.
            if (xPx < 0 || yPx < 0 || wPx <= 0 || hPx <= 0) {
                // Not fully configured — show hint
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_calculator_you);
                // The hint state hides both the blurred background and the icon, leaving only the
                // hint text visible.
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.calculator, View.GONE);
                views.setViewVisibility(R.id.calc_hint_text, View.VISIBLE);
                // Side length in dp for this id, looked up without an options bundle; it is both
                // applied through the helper below and sent to the configure screen as extras.
                int row = IconSquare.sideDp(appContext, id);
                Intent configIntent = MiscUtils.applySquareAndCreateIntent(views, row, appContext, WidgetConfigureActivity.class);
                // The activity needs the widget id to know which instance it is reconfiguring.
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, row);
                // The calculator intent rides along as an extra rather than being the click target
                // itself.
                configIntent.putExtra("single_tap_action", CalcIntentHelper.getCalculatorIntent(appContext));
                configIntent.putExtra("action_label", "Open Calculator");
                // setFlags replaces every flag already on the intent, so only NEW_TASK and
                // CLEAR_TOP remain.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new
                // extras instead of keeping older ones.
                PendingIntent pi = WidgetTapIntents.getActivity(appContext, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, pi);
                // No AppWidgetManager call appears in this branch; the hint views reach the host
                // only through WidgetHelpers.bindAndUpdate.
                WidgetHelpers.bindAndUpdate(views, pi, appContext, id, views);
            } else {
                // Fully configured — build blurred background bitmap on background thread
                final int fxPx = xPx, fyPx = yPx;
                // The float sizes are truncated toward zero, so a saved width of 180.9 becomes
                // 180.
                final int fwPx = (int) wPx, fhPx = (int) hPx;
                final int fid = id;
                // Each configured widget gets its own new thread, named with its id, on every
                // call; the thread itself is handed to the job along with the geometry, and the
                // final argument is 2 for this class.
                HandlerThread ht = new HandlerThread("CalcRHintBlur-" + fid);
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater5(
                        appContext, fxPx, fyPx, fwPx, fhPx, fid, ht, 2));
            }
        }
    }

    // ── Core methods ──────────────────────────────────────────────────────────

    /**
     * Update a single widget instance with proper license gating and appearance.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, android.os.Bundle options) {
        context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);

        // Show the unlicensed layout unless this widget is unlocked
        RemoteViews views;
        // Unlock state is a per-class boolean keyed "OpenCalculator"; a missing key reads as false
        // and shows the locked layout.
        boolean isGranted = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenCalculator", false);

        if (!isGranted) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // In the locked layout the whole area taps through to the LicenseGate recovery intent,
            // and none of the calculator bindings below are made.
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.open_calculator_you);
            boolean calcLoadedBg = false;
            {
                // The cached blur for this widget id; null means nothing is cached yet, and the
                // background is then collapsed further down.
                Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (cachedBitmap != null) {
                    BlurConfig calcBgCfg = BlurConfig.load(context);

                    int calcColors = calcBgCfg.getDarkLightColor();
                    // Zero means no overlay colour is set, so the cached bitmap is shown
                    // untouched.
                    if (calcColors != 0) {
                        // A Canvas can only draw into a mutable bitmap, so the colour is painted
                        // onto a mutable copy and the loaded bitmap itself is left unchanged.
                        Bitmap mutable = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                        Canvas c = new Canvas(mutable);
                        Paint p = WidgetHelpers.colorPaint(calcColors);
                        // SRC_ATOP paints the colour only where the bitmap already has alpha, so
                        // fully transparent pixels stay transparent.
                        p.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_ATOP));
                        c.drawPaint(p);
                        cachedBitmap = mutable;
                    }

                    views.setViewVisibility(R.id.background_image, View.VISIBLE);
                    views.setImageViewBitmap(R.id.background_image, cachedBitmap);

                    int calcTint = calcBgCfg.getTintColor();
                    // A tint of zero leaves the image view without a colour filter.
                    if (calcTint != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", calcTint);
                    }
                    calcLoadedBg = true;
                }
            }
            // Without a cached bitmap the background view is collapsed rather than left showing
            // whatever it held before.
            if (!calcLoadedBg) {
                views.setViewVisibility(R.id.background_image, View.GONE);
            }

            // Show calculator icon, hide hint text
            views.setViewVisibility(R.id.calc_hint_text, View.GONE);
            views.setViewVisibility(R.id.calculator, View.VISIBLE);

            Intent calcIntent = CalcIntentHelper.getCalculatorIntent(context);
            // Unlike updateAllWidgets, this overload also receives the options bundle, so the side
            // can follow the widget's current size.
            int squareDp = IconSquare.sideDp(context, appWidgetId, options);
            Intent launchIntent = MiscUtils.applySquareAndCreateIntent(views, squareDp, context, WidgetConfigureActivity.class);
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            launchIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(launchIntent, squareDp);
            launchIntent.putExtra("single_tap_action", calcIntent);
            launchIntent.putExtra("action_label", "Open Calculator");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent launchPendingIntent = WidgetTapIntents.getActivity(
                    context, appWidgetId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            views.setOnClickPendingIntent(R.id.square_box, launchPendingIntent);
            // Receives both the PendingIntent and the raw intent, so further tap targets in the
            // layout can be bound to the same configure launch.
            AppWidgetClickTargets.bind(views, context, appWidgetId, launchPendingIntent, launchIntent);
        }

        // Both branches end here, making this the one place the built views are pushed for this
        // id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // ── AppWidgetProvider lifecycle methods ──────────────────────────────────

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        // Runs once per onUpdate call, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, OpenCalculator.class, ThemeCheckerService.class);
        for (int i = 0; i < count; i++) {
            int appWidgetId = appWidgetIds[i];
            // Current options are read per id so the square size reflects the widget's present
            // bounds.
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("OpenCalculator", "Options changed for widget ID: " + appWidgetId);
        // The new options are passed straight through, so the redraw uses the just-changed size
        // before scheduleResize runs.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removed ids are passed to WidgetCleanup after the base class has handled them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
