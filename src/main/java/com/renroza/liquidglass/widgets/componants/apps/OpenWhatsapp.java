/*
 * Drives a single-icon widget that opens a fixed app, drawn over a blurred wallpaper bitmap with
 * optional overlay and tint colors. Update and options-change callbacks render through
 * updateWhatsappWidget. That method gates on a boolean preference keyed by this class's name
 * before building the full layout. Every tap is sent to WidgetConfigureActivity, carrying the
 * app's launch intent and an action label as extras. refreshWhatsappWidgets covers all placed
 * instances: widgets with saved geometry get a background job on their own thread, and the rest
 * show hint text.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;

public class OpenWhatsapp extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Gives the launcher intent for the fixed package, or a store details intent when the package
     * cannot be launched. Either way it adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent getWhatsappLaunchIntent(Context context) {
        String selectedPackageName = "com.whatsapp";

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(selectedPackageName);

        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + selectedPackageName));
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Re-render all OpenWhatsapp widget instances with the current config.
     */
    public static void refreshWhatsappWidgets(Context context) {
        // Refreshes all instances of this provider with no license check, choosing each branch
        // from geometry stored by the configure activity.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenWhatsapp.class);
        // Returns on a null id list; an empty list does nothing.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context is handed on, since posted work may run after this call
            // returns.
            Context safeContext = context.getApplicationContext();
            // True only for x, y at least 0 and positive width and height; NaN sizes also pass.
            // For example, (10, 0, 64.5, 64) posts a job with 64 and 64, while height 0 shows the
            // hint.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Each refresh starts another thread per qualifying widget, named by prefix plus
                // id, and passes that thread into the posted job.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("WhatsappHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater7(safeContext, x, y, (int) width, (int) height, appWidgetId, thread, 14));
            } else {
                // Hint branch: the background and icon are hidden and the hint text is shown, with
                // the square tap going to the configure activity.
                RemoteViews views = new RemoteViews(safeContext.getPackageName(), R.layout.open_whatsapp_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.whatsapp, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // Computes the side without an options bundle, unlike the full render.
                int side = IconSquare.sideDp(safeContext, appWidgetId);
                Intent baseIntent = MiscUtils.createWidgetIntent(views, side, safeContext, WidgetConfigureActivity.class);
                baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                baseIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(baseIntent, side);
                baseIntent.putExtra("single_tap_action", getWhatsappLaunchIntent(safeContext));
                baseIntent.putExtra("action_label", "Open WhatsApp");
                baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent;
                // FLAG_MUTABLE lets it accept fill-in data.
                PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(safeContext, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
                // Here WidgetHelpers binds the actions, while the full render uses
                // AppWidgetClickTargets.
                WidgetHelpers.bindWidgetActions(views, defaultPendingIntent, safeContext, appWidgetId, views);
            }
        }
    }

    public static void updateWhatsappWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Defaults to false, so a widget whose flag was never set gets only the fallback layout
        // and its recovery tap.
        boolean unLicense = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenWhatsapp", false);
        if (!unLicense) {
            RemoteViews fallback = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            fallback.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, fallback);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_whatsapp_you);

        // Loaded on each render, so stored color changes show at the next update.
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null blur bitmap hides the background view, but the icon is still shown.
        if (bitmap != null) {
            int darkColor = cfg.getDarkLightColor();
            // A non-zero color is drawn on a mutable copy. The loaded bitmap is untouched, and a
            // Canvas needs a mutable target.
            if (darkColor != 0) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkColor);
                // SRC_ATOP colors only covered pixels: alpha 0 stays 0, and opaque pixels blend in
                // the color by its alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tint = cfg.getTintColor();
            // The tint applies only when it is non-zero, in SRC_ATOP mode via setColorFilter(int).
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Visibilities opposite to the hint branch, so the full render always shows the icon and
        // never the hint.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.whatsapp, View.VISIBLE);
        // Set unconditionally; a 0 color under SRC_ATOP changes nothing.
        views.setInt(R.id.whatsapp, "setColorFilter", cfg.getIconTintColor());

        Intent whatsappLaunchIntent = getWhatsappLaunchIntent(context);
        int side = IconSquare.sideDp(context, appWidgetId, options);
        Intent baseIntent = MiscUtils.createWidgetIntent(views, side, context, WidgetConfigureActivity.class);
        baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        baseIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(baseIntent, side);
        baseIntent.putExtra("single_tap_action", whatsappLaunchIntent);
        baseIntent.putExtra("action_label", "Open WhatsApp");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
        // Passes both the pending intent and the raw base intent to bind any remaining click
        // targets.
        AppWidgetClickTargets.bind(views, context, appWidgetId, defaultPendingIntent, baseIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One service start request per broadcast, then a render per id using the manager's
        // current options.
        ServiceHelper.startServiceIfNotStarted(context, OpenWhatsapp.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWhatsappWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup follows the base call and receives the full deleted id array.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenWhatsapp");
        // Renders with newOptions first, then schedules a resize through the configure activity.
        updateWhatsappWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
