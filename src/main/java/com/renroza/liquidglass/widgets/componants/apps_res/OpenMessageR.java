/*
 * Runs a messaging shortcut widget: a tinted icon over a blurred wallpaper crop, whose tap opens
 * the configure screen with an intent for the default messaging app attached. onUpdate and
 * onAppWidgetOptionsChanged both redraw through renderWidget. renderWidget first checks the
 * OpenMessageR unlock flag and pushes a locked layout when it is off. updateHintBlurWidgets works
 * through every placed instance, starting a background blur task where geometry was saved and
 * building the hint layout otherwise.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

public class OpenMessageR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Unlike a package lookup, this intent targets whichever app handles the messaging category,
     * through ACTION_MAIN and CATEGORY_APP_MESSAGING. It needs no Context and has no store
     * fallback, so it depends on such an app existing when the intent is finally started.
     */
    public static Intent createMessagingIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Refreshes every instance of this widget: widgets with a saved position and size
     * get a background blur task, the others show the hint text that opens the
     * configure screen.
     */
    public static void updateHintBlurWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMessageR.class);
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final android.content.Context appContext = context.getApplicationContext();
            // The casts later truncate the floats, so a saved width of 0.5 passes this check but
            // reaches the task as 0.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int targetWidgetId = id;
                android.os.HandlerThread thread = new android.os.HandlerThread(StringFormatter.concat("MessageRHintBlur-", targetWidgetId));
                thread.start();
                new android.os.Handler(thread.getLooper()).post(
                        new WidgetUpdateHintTask2(appContext, x, y, (int) w, (int) h, targetWidgetId, thread, 19));
            } else {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_message_r);
                views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                views.setViewVisibility(R.id.message, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                Intent configIntent = WidgetUtils.createWidgetIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                // The hint state embeds the same messaging intent and label as renderWidget, so a
                // tap reaches the configure screen with the same extras whichever state is shown.
                configIntent.putExtra("single_tap_action", createMessagingIntent());
                configIntent.putExtra("action_label", "Open Messages");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPi = WidgetTapIntents.getActivity(appContext, id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                for (int vId : new int[]{R.id.test_patan}) {
                    views.setOnClickPendingIntent(vId, configPi);
                }
                WidgetHelpers.bindWidgetActions(views, configPi, appContext, id, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started, if it is not already running, before any of the ids are drawn.
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, OpenMessageR.class,
                com.renroza.liquidglass.widgets.helper.ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The debug log uses the widget id and class name, then the redraw and scheduleResize
        // follow in that order.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenMessageR");
        renderWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key reads as false, so a new widget shows material_you_for_2 until the flag is
        // set to true. Its only click target is the recovery intent.
        if (!sp.getBoolean("OpenMessageR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_message_r);
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBmp != null) {
            int overlayColor = cfg.getDarkLightColor();
            // A color of 0 skips the mutable copy and the SRC_ATOP overlay, so the loaded bitmap
            // is used as it is.
            if (overlayColor != 0) {
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurBmp);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(overlayColor);
                p.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
            }
            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBmp);

            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        // Show the message icon; hide the hint text label.
        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.message, android.view.View.VISIBLE);
        // A fully transparent icon tint of 0 leaves the icon unchanged under SRC_ATOP.
        views.setInt(R.id.message, "setColorFilter", cfg.getIconTintColor());

        Intent messagingIntent = createMessagingIntent();

        // The messaging intent travels as the single_tap_action extra instead of being launched by
        // the widget. setFlags overwrites any flags set by createWidgetIntent with NEW_TASK and
        // CLEAR_TOP.
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", messagingIntent);
        configIntent.putExtra("action_label", "Open Messages");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras on each render. FLAG_MUTABLE meets the
        // explicit-mutability rule of Android 12 and later.
        PendingIntent configPi = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        int[] clickTargets = {R.id.message};
        for (int vId : clickTargets) {
            views.setOnClickPendingIntent(vId, configPi);
        }

        // The icon's own click is set first, then AppWidgetClickTargets binds the rest, and the
        // views are pushed last.
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPi, configIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // super runs first, then WidgetCleanup receives the whole array of deleted ids.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
