/*
 * Powers a widget that draws one tinted app icon over a blurred wallpaper tile, and a tap opens
 * WidgetConfigureActivity with an intent for the package hard-coded in buildLaunchIntent. onUpdate
 * and onAppWidgetOptionsChanged both delegate to updateWidget. updateWidget gates on the
 * "OpenGrok" preference flag and produces either material_you_for_2 or the open_grok layout, then
 * sends it via WidgetCaptureUpdates. updateAllWidgets goes through every placed instance. When
 * WidgetConfigureActivity has a usable saved position and size, it posts a WidgetUpdateHintTask2
 * to a fresh background thread; otherwise it shows a hint-text layout wired to the same tap
 * intent.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateHintTask2;
import unnamed.WidgetUtils;

public class OpenGrok extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Every id is redrawn with its current options bundle from the manager, so the icon square
     * computed in updateWidget fits the widget as placed.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenGrok.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Triggered when the host changes this instance's options, such as a resize. The redraw uses
     * newOptions as passed, and the resize in WidgetConfigureActivity is scheduled only once the
     * redraw is done.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenGrok");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static Intent buildLaunchIntent(Context context) {
        String grok = "ai.x.grok";

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(grok);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + grok));
        }

        // Added after both branches, because an activity started from a non-activity context must
        // carry FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Assembles and sends the full RemoteViews for one instance. Sending through
     * WidgetCaptureUpdates is the last step, because anything set on views afterwards would not
     * reach the host.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        // The lookup uses the class's simple name with default false, so when nothing is stored
        // this branch runs. Its return bypasses all blur, icon and configure setup.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenGrok", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
            com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_grok); // your root container layout

        // Load blurred wallpaper first
        com.renroza.liquidglass.widgets.helper.BlurConfig blurConfig = BlurConfig.load(context);

        Bitmap blurredBitmap = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBitmap != null) {
            int lightDark = blurConfig.getDarkLightColor();
            if (lightDark != 0) {
                // A Canvas can only draw into a mutable bitmap, hence the mutable copy; the
                // loader's own bitmap is not drawn on.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(lightDark);
                // SRC_ATOP limits the colour to pixels the blurred image already covers, leaving
                // transparent regions untouched.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            // A display-time filter on the ImageView, independent of the overlay drawn above, and
            // 0 skips it. If both colours are set, the tile gets tinted twice.
            int lightDarkTint = blurConfig.getTintColor();
            if (lightDarkTint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", lightDarkTint);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        views.setViewVisibility(R.id.grok, View.VISIBLE);

        // Tint the icon
        int tintColor = blurConfig.getIconTintColor();
        views.setInt(R.id.grok, "setColorFilter", tintColor);

        // Not attached to any view. WidgetConfigureActivity gets it through the single_tap_action
        // extra as the thing to launch.
        Intent intent = buildLaunchIntent(context);

        int sentinelSide = IconSquare.sideDp(context, appWidgetId, options);
        Intent configureIntent = MiscUtils.createWidgetIntent(
                views,
                sentinelSide,
                context,
                com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configureIntent, sentinelSide);
        configureIntent.putExtra("single_tap_action", intent);
        configureIntent.putExtra("action_label", "Open Grok");
        // setFlags discards any flags createWidgetIntent may have set. CLEAR_TOP finishes the
        // activities above an existing WidgetConfigureActivity in the task instead of opening
        // another.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an already existing matching PendingIntent adopt these extras,
        // so a newer launch intent or side is not hidden behind stale ones.
        PendingIntent widgetConfigureIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.square_box, widgetConfigureIntent);

        AppWidgetClickTargets.bind(views, context, appWidgetId,
                widgetConfigureIntent, configureIntent);

        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Triggers updates for all instances of the widget
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGrok.class);

        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                // Get saved position and size
                int x = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedY(appWidgetId, context);
                // Positions are ints and sizes floats. The following test rejects negative
                // coordinates and sizes of 0 or less, while x or y of exactly 0 passes.
                float width = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Only update if position and size are valid
                if (x >= 0 && y >= 0 && (width > 0 && height > 0)) {
                    // Run blur processing on a background thread
                    android.os.HandlerThread blurThread = new android.os.HandlerThread(
                            StringFormatter.buildThreadName("GrokHintBlur-", appWidgetId));
                    // Every qualifying widget gets a separate thread, named from the prefix and
                    // the id. The thread is handed to the task, and nothing in this method quits
                    // it.
                    blurThread.start();

                    android.os.Handler blurHandler = new android.os.Handler(blurThread.getLooper());
                    // Sizes are cut to int, so a saved width of 72.4 becomes 72. The final
                    // argument 8 is this provider's value; the sibling providers use other
                    // numbers.
                    blurHandler.post(new WidgetUpdateHintTask2(
                            appContext, x, y, (int) width, (int) height, appWidgetId, blurThread, 8));
                } else {
                    // Fallback to regular update (shows hint text)
                    RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.open_grok);
                    // Example: a saved x of -1 or a width of 0 ends up here, so the background and
                    // icon are hidden and the hint text appears.
                    remoteViews.setViewVisibility(R.id.background_image, View.GONE);
                    remoteViews.setViewVisibility(R.id.grok, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sentinelSide = IconSquare.sideDp(appContext, appWidgetId);
                    Intent configureIntent = MiscUtils.createWidgetIntent(
                            remoteViews,
                            sentinelSide,
                            appContext,
                            com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    configureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(configureIntent, sentinelSide);
                    Intent launchIntent = buildLaunchIntent(appContext);
                    configureIntent.putExtra("single_tap_action", launchIntent);
                    configureIntent.putExtra("action_label", "Open Grok");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent widgetConfigureIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(
                            appContext,
                            appWidgetId,
                            configureIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_MUTABLE);

                    remoteViews.setOnClickPendingIntent(R.id.square_box, widgetConfigureIntent);

                    // Gets remoteViews twice plus the PendingIntent. In contrast with
                    // updateWidget, this branch does not call WidgetCaptureUpdates.update itself.
                    WidgetHelpers.bindWidgetActions(remoteViews, widgetConfigureIntent, appContext, appWidgetId, remoteViews);
                }
            }
        }
    }
}
