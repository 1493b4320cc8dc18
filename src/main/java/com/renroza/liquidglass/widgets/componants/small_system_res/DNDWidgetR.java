/*
 * Renders a Do Not Disturb widget with a blurred wallpaper background, an on/off icon, and a
 * background shape that shows only while DND is on. Each redraw runs three steps in this order:
 * buildViews picks the locked or normal layout and applies blur and tint, bindToggleIntent sets
 * the tap target, and applyDndIcon sets the icon and icon_bg visibility from the live interruption
 * filter. WidgetCaptureUpdates then pushes the views. A static zen_mode observer is shared across
 * calls, created lazily and removed when the last widget goes.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.SettingsObserver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class DNDWidgetR extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; null means not registered, which prevents duplicate
     * registration. A process restart clears it, so onUpdate and onReceive register again.
     */
    public static SettingsObserver observer;

    /**
     * The observer keeps the application context, not the caller's, because it outlives any single
     * broadcast.
     */
    public static void registerObserver(Context context) {
        if (observer == null) {
            observer = new SettingsObserver(
                    new Handler(Looper.getMainLooper()),
                    context.getApplicationContext(),
                    4
            );
            // Watches the global zen_mode URI, where the DND state is stored.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), true, observer);
            Log.d("DNDWidgetRLog", "DND observer registered");
        }
    }

    /**
     * Uses the geometry saved by the configure activity. Non-negative x and y with positive width
     * and height run a WidgetHintTask2 on a new HandlerThread per widget. Anything else hides the
     * icons and shows the hint text; for example, width 0 with a valid position still takes the
     * hint branch.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, DNDWidgetR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("DNDRHintBlur-", widgetId));
                ht.start();
                new android.os.Handler(ht.getLooper()).post(new WidgetHintTask2(
                        appContext, x, y, (int) w, (int) h, widgetId, ht, 20));
            } else {
                RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.d_n_d_widget_r);
                rv.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
                rv.setViewVisibility(R.id.dnd_icon_view, android.view.View.GONE);
                rv.setViewVisibility(R.id.dnd_hint_text, android.view.View.VISIBLE);
                // The hint tap passes the TOGGLE_DND intent to the configure activity as
                // single_tap_action but sets no action label.
                Intent toggleIntent = StringFormatter.receiverIntent(appContext, DNDWidgetR.class, "TOGGLE_DND");
                Intent pick = WidgetUtils.intentWithWidgetId(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                pick.putExtra("reconfigure", true);
                pick.putExtra("single_tap_action", toggleIntent);
                pick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rv.setOnClickPendingIntent(R.id.test_patan,
                        WidgetTapIntents.getActivity(appContext, widgetId,
                                pick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, rv);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDWidgetR.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            RemoteViews views = buildViews(widgetId, context);
            bindToggleIntent(context, views, widgetId);
            applyDndIcon(context, views);
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
        }
        registerObserver(context);
    }

    /**
     * Schedules the configure activity's resize handling for this id, then redraws with the same
     * three steps.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(
                appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews views = buildViews(appWidgetId, context);
        bindToggleIntent(context, views, appWidgetId);
        applyDndIcon(context, views);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    /**
     * Runs when the last widget is removed. Clearing the field lets a later registration create a
     * new observer.
     */
    @Override
    public final void onDisabled(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            Log.d("DNDWidgetRLog", "DND observer unregistered");
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // setInterruptionFilter throws a SecurityException without notification policy access.
            // So the user is sent to the access screen and the toggle stops.
            if (!nm.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent =
                        new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            // Any filter except ALL counts as on. Priority, alarms or none all switch to ALL, and
            // ALL switches to NONE.
            boolean isCurrentlyOn = nm.getCurrentInterruptionFilter()
                    != NotificationManager.INTERRUPTION_FILTER_ALL;

            // Registering before the write makes sure the resulting zen_mode change is observed
            // even after the static observer was lost.
            registerObserver(context);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setInterruptionFilter(isCurrentlyOn
                            ? NotificationManager.INTERRUPTION_FILTER_ALL
                            : NotificationManager.INTERRUPTION_FILTER_NONE);

            // Every placed widget is redrawn right away with the new state rather than waiting for
            // the observer.
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(awm, context, DNDWidgetR.class);
            for (int id : ids) {
                RemoteViews v = buildViews(id, context);
                bindToggleIntent(context, v, id);
                applyDndIcon(context, v);
                WidgetCaptureUpdates.update(awm, id, v);
            }
        }
    }

    /**
     * When the "DNDWidgetR" preference is false, only the locked layout with the license recovery
     * tap is returned. Callers still apply the tap intent and the DND icon to it.
     */
    public static RemoteViews buildViews(int widgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("DNDWidgetR", false)) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return rv;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.d_n_d_widget_r);

        // Without a blur bitmap, background_image keeps whatever visibility the layout defines.
        android.graphics.Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBmp != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int overlay = cfg.getDarkLightColor();
            // A non-zero overlay is drawn on a mutable copy, since a Canvas needs a mutable
            // bitmap. SRC_ATOP paints only where the blur already has pixels.
            if (overlay != 0) {
                blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                android.graphics.Canvas c = new android.graphics.Canvas(blurBmp);
                android.graphics.Paint op = WidgetHelpers.createColorPaint(overlay);
                op.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(op);
            }
            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBmp);
            int tint = cfg.getTintColor();
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        }

        // applyDndIcon runs later and hides icon_bg again when DND is off, so it must follow
        // buildViews.
        views.setViewVisibility(R.id.icon_bg, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.dnd_icon_view, android.view.View.VISIBLE);

        // The helper receives dnd_hint_text and GONE, and the tint it returns colors both the
        // background shape and the icon.
        int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.dnd_hint_text, android.view.View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", tintColor);
        views.setInt(R.id.dnd_icon_view, "setColorFilter", tintColor);

        return views;
    }

    /**
     * Shows or hides icon_bg and picks the DND icon based on the current DND state.
     */
    public static void applyDndIcon(Context context, RemoteViews views) {
        // The filter is read on every call, so the icon follows the system state at redraw time
        // rather than any stored value.
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isDndOn =
                nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        if (isDndOn) {
            views.setViewVisibility(R.id.icon_bg, android.view.View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
        }
        views.setImageViewResource(R.id.dnd_icon_view,
                isDndOn ? R.drawable.dnd_on : R.drawable.dnd_off);
    }

    /**
     * Sets the tap intent that opens the configure activity carrying the toggle action.
     */
    public static void bindToggleIntent(Context context, RemoteViews views, int widgetId) {
        // The widget never broadcasts TOGGLE_DND itself; the intent rides in the configure
        // activity launch as single_tap_action. NEW_TASK is needed because the launch starts
        // outside an activity.
        Intent toggleIntent = StringFormatter.receiverIntent(context, DNDWidgetR.class, "TOGGLE_DND");
        Intent tapIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        tapIntent.putExtra("reconfigure", true);
        tapIntent.putExtra("single_tap_action", toggleIntent);
        tapIntent.putExtra("action_label", "Do Not Disturb");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, pi);
    }
}
