/*
 * Provides a shortcut widget that, when tapped, opens WidgetConfigureActivity carrying an intent
 * for the system Settings screen. The widget sits over a blurred wallpaper bitmap that can be
 * darkened and tinted. The system lifecycle callbacks route to updateWidget, while the static
 * refreshAll revisits each placed instance using the x, y, width and height saved by
 * WidgetConfigureActivity. Instances without valid geometry get a hint layout, and the others
 * start a WidgetHintUpdater7 task on a dedicated thread. An unlock flag in the default
 * SharedPreferences decides whether updateWidget draws the shortcut or a locked layout.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;

/**
 * OpenSettingR — shortcut widget that opens the system settings over a blurred
 * wallpaper background.
 */
public class OpenSettingR extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    // ========================== REFRESH ==========================

    public static void refreshAll(Context context) {

        // Redraws every instance of this provider outside onUpdate, branching per id on whether
        // valid geometry has been saved.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, OpenSettingR.class);
        // A null id array returns immediately; an empty array runs the loop zero times.
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            // Position and size are read per id. Width and height remain floats until they are
            // cast for the task.
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context backs the intents and the task below, all of which outlive
            // this call.
            Context appCtx = context.getApplicationContext();

            // No valid saved geometry yet: show the hint and route taps to reconfiguration.

            if (x < 0 || y < 0 || w <= 0 || h <= 0) {

                // Any negative x or y, or any size of 0 or less, selects the hint. For example, x
                // = 12, y = 30, w = 150.0, h = -1.0 fails on h alone.
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(),
                        R.layout.open_setting_r
                );

                // Only the hint text remains visible once the background and the settings icon are
                // hidden.
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.settings, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent configIntent = WidgetUtils.createConfigIntent(id, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                // Settings.ACTION_SETTINGS is a system action, so unlike a package launch no
                // fallback intent is built. NEW_TASK is added because the intent is started
                // outside an activity.
                configIntent.putExtra("single_tap_action",
                        new Intent(Settings.ACTION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                configIntent.putExtra("action_label", "Open Settings");
                // setFlags replaces any flags already on the intent rather than adding to them.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // UPDATE_CURRENT lets a matching existing PendingIntent pick up these extras.
                // IMMUTABLE gives the explicit mutability recent Android releases require.
                PendingIntent tapIntent = WidgetTapIntents.getActivity(appCtx, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The tap goes to test_patan because the icon is hidden here.
                views.setOnClickPendingIntent(R.id.test_patan, tapIntent);

                // The views and tap intent go to WidgetHelpers.bindWidgetActions; no
                // AppWidgetManager update is made by refreshAll on this branch.
                WidgetHelpers.bindWidgetActions(
                        views,
                        tapIntent,
                        appCtx,
                        id,
                        views
                );

                // Moves to the next id without starting a thread.
                continue;
            }

            // Valid saved geometry: run the hint task on its own thread.

            HandlerThread thread = new HandlerThread(StringFormatter.formatTitle("SettingRHintBlur-", id));
            // The thread must run before getLooper is called, since a HandlerThread that is not
            // alive has no looper.
            thread.start();
            // Unlike the other shortcut providers, this one posts WidgetHintUpdater7, which
            // receives the geometry, the id and the thread. The cast turns a width of 99.9 into
            // 99, and the final 1 is passed through as given.
            new Handler(thread.getLooper())
                    .post(new WidgetHintUpdater7(
                            appCtx, x, y, (int) w, (int) h, id, thread, 1));
        }
    }

    // ========================== UPDATE ==========================

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {

        // ================= LICENSE GATE =================
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by the class name and defaults to false, so the widget is locked until
        // the flag is set.
        boolean unlocked = prefs.getBoolean("OpenSettingR", false);

        if (!unlocked) {
            // The locked layout stands in for the whole widget, with its tap going to
            // LicenseGate.recoveryIntent. Returning here skips all bitmap work.
            RemoteViews lockedViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
			lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
			WidgetCaptureUpdates.update(manager, widgetId, lockedViews);
            return;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.open_setting_r
        );

        BlurConfig config = BlurConfig.load(context);
        // The per-widget blurred bitmap can be null, which the else branch covers.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

        if (blurBitmap != null) {

            int overlay = config.getDarkLightColor();

            // An overlay of Color.TRANSPARENT, which is 0, leaves the bitmap as loaded.
            if (overlay != Color.TRANSPARENT) {
                // Canvas requires a mutable bitmap; the copy provides one and keeps the loaded
                // bitmap unpainted.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(overlay);
                // SRC_ATOP restricts the fill to pixels that already have alpha, so transparent
                // regions of the blur stay transparent.
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tint = config.getTintColor();
            // The background colour filter is only set for a non-zero tint.
            if (tint != Color.TRANSPARENT) {
                views.setInt(
                        R.id.background_image,
                        "setColorFilter",
                        tint
                );
            }

        } else {
            // The icon is still shown and bound even when no background bitmap exists.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.settings, View.VISIBLE);

        // The icon filter is applied whatever its value, including 0.
        views.setInt(
                R.id.settings,
                "setColorFilter",
                config.getIconTintColor()
        );

        Intent launchIntent = new Intent(Settings.ACTION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Built directly rather than through createConfigIntent.
        // AppWidgetManager.EXTRA_APPWIDGET_ID is the key "appWidgetId", the same key the hint path
        // passes to the helper.
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Settings");
        // With setFlags, the configure activity runs in a new task and clears any activities
        // stacked above an existing instance of it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent iconPending = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The icon gets this click directly; AppWidgetClickTargets.bind additionally receives the
        // raw configure intent.
        views.setOnClickPendingIntent(R.id.settings, iconPending);

		AppWidgetClickTargets.bind(views, context, widgetId, iconPending, configIntent);
		// Both the locked and the normal paths finish by passing views to
		// WidgetCaptureUpdates.update.
		WidgetCaptureUpdates.update(manager, widgetId, views);
    }

    // ========================== LIFECYCLE ==========================

    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

		// ServiceHelper is asked to start ThemeCheckerService before the instances are drawn.
		ServiceHelper.startServiceIfNotStarted(context, OpenSettingR.class, ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(id);
            // Each id supplied by the system is redrawn synchronously.
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // newOptions goes only to the base class. The widget is redrawn, and then a resize is
        // scheduled through WidgetConfigureActivity.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenSettingR");
        updateWidget(context, appWidgetManager, appWidgetId);
		WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
		// After the base call, WidgetCleanup receives the removed ids.
		WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
