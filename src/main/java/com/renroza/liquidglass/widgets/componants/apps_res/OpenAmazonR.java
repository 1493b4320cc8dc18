/*
 * Renders one home-screen widget that launches the regional Amazon shopping app over a
 * blurred-wallpaper "glass" background. updateWidget builds the RemoteViews: it shows a locked
 * layout unless the "OpenAmazonR" preference is true, and otherwise it layers a tinted wallpaper
 * bitmap under a tinted icon. Taps open WidgetConfigureActivity, which receives the Amazon launch
 * intent from getAmazonIntent as an extra. refreshWidgets works from each widget's saved geometry,
 * showing a hint layout when that geometry is invalid and otherwise handing the work to a
 * background thread. The provider callbacks start ThemeCheckerService, re-render on option changes
 * and clean up deleted ids.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenAmazonR extends AppWidgetProvider {
    public static final int defaultValue = 0;

    /**
     * Builds the full view tree for one widget id and pushes it through WidgetCaptureUpdates;
     * onUpdate and onAppWidgetOptionsChanged both call it, so it must be safe to call repeatedly
     * for the same id.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        context.getSharedPreferences("WidgetBackgroundPrefs", context.MODE_PRIVATE);
        // The flag defaults to false, so a missing preference also gives the locked
        // material_you_for_2 layout, whose tap goes to LicenseGate.recoveryIntent; nothing else is
        // rendered in that case.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenAmazonR", false)){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_amazon_r);
        BlurConfig config = BlurConfig.load(context);

        // A null bitmap hides the background view entirely instead of leaving a stale image in it.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (bitmap != null) {
            int dlc = config.getDarkLightColor();
            if (dlc != 0) {
                // Canvas can only draw into a mutable bitmap, so the overlay is painted onto a
                // mutable copy and the loaded bitmap itself is not drawn on.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(dlc);
                // SRC_ATOP paints the overlay colour only over existing pixels and keeps the
                // bitmap's own alpha, so transparent corners of the blurred shape stay
                // transparent.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            // A colour value of 0 (fully transparent) is treated as "no tint" and leaves the image
            // unfiltered.
            if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Normal rendering hides the hint text; refreshWidgets shows a hint for widgets whose
        // saved geometry is invalid.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.amazon_icon, View.VISIBLE);
        views.setInt(R.id.amazon_icon, "setColorFilter", config.getIconTintColor());

        // Amazon intent
        Intent amazonIntent = getAmazonIntent(context);

        // The tap does not launch Amazon directly: it opens WidgetConfigureActivity in reconfigure
        // mode, carrying the Amazon intent as "single_tap_action" and a label for it.
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                widgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", amazonIntent);
        configureIntent.putExtra("action_label", "Open Amazon");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rebuilt Amazon intent takes effect on the next tap.
        int piFlags =
                PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_MUTABLE;
        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context,
                widgetId,
                configureIntent,
                piFlags
        );

        views.setOnClickPendingIntent(R.id.real_work, tapPi);
        // The same PendingIntent and configure intent are also handed to AppWidgetClickTargets for
        // any further click targets in the layout.
        AppWidgetClickTargets.bind(views, context, widgetId, tapPi, configureIntent);

        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }
    /**
     * Returns an intent for the Amazon app that matches the device's locale country, or a Play
     * Store page for it when that app cannot be launched; the result always has only
     * FLAG_ACTIVITY_NEW_TASK set.
     */
    public static Intent getAmazonIntent(Context context) {
        Map<String, String> packageMap = new HashMap();
        packageMap.put("IN", "in.amazon.mShop.android.shopping");
        packageMap.put("JP", "jp.amazon.mShop.android");

        // Current country of the configured locale
        String countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ROOT);

        // Locale.ROOT keeps upper-casing independent of the device language. For example, country
        // "in" becomes "IN" and maps to the Indian package, while "US" or an empty country falls
        // back to the default package.
        String pkg = packageMap.getOrDefault(countryCode, "com.amazon.mShop.android.shopping");

        // Try to directly start the package, not via market
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);

        // Fallback to Play Store page if app is not installed
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + pkg));
        }

        // Always start in a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags overwrites any flags the package manager put on the launch intent, leaving
        // NEW_TASK only; a widget context has no activity task to start into.
        return intent;
    }

    /**
     * Refresh all widgets using their saved values
     */
    public static void refreshWidgets(Context context) {
        // Re-renders every widget of this provider from the position and size saved by
        // WidgetConfigureActivity instead of going through updateWidget.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenAmazonR.class);
        if (appWidgetIds != null) {
            Context appContext = context.getApplicationContext();
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // Any negative coordinate or non-positive size counts as never configured. For
                // example x=-1, or width=0, gives the hint layout, with the icon hidden and
                // amazon_hint_text shown.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_amazon_r);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.amazon_icon, View.GONE);
                    views.setViewVisibility(R.id.amazon_hint_text, View.VISIBLE);
                    Intent configureIntent = WidgetUtils.createWidgetIntent(
                            appWidgetId,
                            appContext,
                            WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID
                    );
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", getAmazonIntent(appContext));
                    configureIntent.putExtra("action_label", "Open Amazon");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int flengreenags =
                            PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_MUTABLE;
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            appContext,
                            appWidgetId,
                            configureIntent,
                            flengreenags
                    );
                    views.setOnClickPendingIntent(R.id.real_work, pendingIntent);
                    // The hint views and their PendingIntent are handed to
                    // WidgetHelpers.applyHintViews instead of being pushed here.
                    WidgetHelpers.applyHintViews(views, pendingIntent, appContext, appWidgetId, views);
                } else {
                    // Each valid widget gets its own named thread, "AmazonRHintBlur-" plus the id.
                    // The thread must be started before getLooper, or no looper exists to build
                    // the Handler on.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AmazonRHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // Sizes are truncated to int, so 120.9 becomes 120. The thread object is
                    // passed into the task along with the geometry.
                    handler.post(new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 1));
                }
            }
        }
    }
    /**
     * Makes sure ThemeCheckerService is running before each id is rendered with the current
     * preferences.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenAmazonR.class, ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
    /**
     * Deleted ids are passed to WidgetCleanup after the base class has handled them.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    /**
     * A resize or option change re-renders at once, then asks WidgetConfigureActivity to schedule
     * resize handling for the same id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenAmazonR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
