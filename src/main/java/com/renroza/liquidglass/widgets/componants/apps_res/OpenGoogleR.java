/*
 * Renders the home-screen widget for the Google app, whose tap opens the configure activity with
 * the app's launch intent, or with a store page when none is found. The provider callbacks for
 * update, options change and deletion run through updateGoogleWidget. It checks a preference flag
 * named after the class, and when the flag is false it shows a locked layout and stops. Otherwise
 * it composes a blurred wallpaper background with an optional overlay color and tint under a
 * tinted icon. refreshGoogleWidgets re-renders every instance, posting a hint task on a new thread
 * where position and size are stored and showing a hint layout where they are not.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

public class OpenGoogleR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Creates an Intent to open the Google app or download it from the Play Store.
     *
     * @return The Intent to open the Google app or download it from the Play Store.
     */
    public static Intent createGoogleIntent(Context context) {
        // Returns null when the package manager finds no launch intent for the package; the
        // fallback below then points to the store page for the same package id.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
        if (intent == null) {
            // Google app not installed, open Play Store
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
        }
        // NEW_TASK is added on both paths so either intent can be started from a non-Activity
        // context, such as a widget tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Walks every placed instance of this provider. A null id array returns at once, and an empty
     * one does nothing. The saved geometry of each id decides between posting a hint task and
     * showing the hint layout.
     */
    public static void refreshGoogleWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The posted task and RemoteViews get the application context rather than the caller's
            // context.
            Context appContext = context.getApplicationContext();

            // Geometry is usable only with X and Y at zero or more and both sizes above zero. For
            // example, width 0 or X=-5 takes the hint-layout path. The negated size checks let a
            // NaN size through to this branch.
            if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0) && !(widgetHeight <= 0)) {
                // A new HandlerThread is created and started for each widget on every refresh,
                // named with the widget id.
                HandlerThread hintThread = new HandlerThread(StringFormatter.concat("GoogleRHintBlur-", appWidgetId));
                hintThread.start();
                Handler hintHandler = new Handler(hintThread.getLooper());
                // The task receives the thread itself and the int-cast sizes (96.4 becomes 96);
                // the final 7 is passed unchanged.
                hintHandler.post(new WidgetUpdateHintTask2(
                        appContext,
                        widgetX, widgetY,
                        (int) widgetWidth, (int) widgetHeight,
                        appWidgetId,
                        hintThread, 7));
            } else {
                // With no usable geometry, the background and the Google icon are hidden and only
                // the hint text remains.
                RemoteViews views =
                        new RemoteViews(appContext.getPackageName(),
                                R.layout.open_google_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.google, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The hint tap opens the configure activity in reconfigure mode. It carries the
                // Google intent, resolved now, and the same label as the normal render.
                Intent configIntent = WidgetUtils.newIntentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", createGoogleIntent(appContext));
                configIntent.putExtra("action_label", "Open Google");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPending = WidgetTapIntents.getActivity(
                        appContext, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The click goes on test_patan because the Google icon is GONE in this layout.
                views.setOnClickPendingIntent(R.id.test_patan, configPending);

                // The built views and the pending intent are passed on; the views object is given
                // as both the first and the last argument.
                WidgetHelpers.bindWidgetActions(views, configPending, appContext, appWidgetId, views);

            }
        }
    }

    /**
     * Updates the Google widget.
     *
     * @param context        The context.
     * @param appWidgetManager The app widget manager.
     * @param appWidgetId    The app widget ID.
     */
    public static void updateGoogleWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // check if the user has a valid license
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenGoogleR", false)) {
            // The key is this class's simple name and defaults to false, so until true is stored
            // the widget shows only this layout.
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The only tap action on the locked layout is LicenseGate's recovery intent.
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return; // Do not continue with normal widget rendering
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.open_google_r);

        // One load per render supplies the overlay color, the background tint and the icon tint.
        BlurConfig config = BlurConfig.load(context);


        // When this returns null, there is no background bitmap for this id and the image view is
        // hidden.
        Bitmap bmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bmp != null) {
            int dl = config.getDarkLightColor();
            // An overlay color of zero means no overlay, while any non-zero ARGB value is painted
            // on.
            if (dl != 0) {
                // Copying as mutable is required, because a Canvas can draw only into a mutable
                // bitmap; the loaded bitmap is left unchanged.
                Bitmap mB = bmp.copy(bmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(mB);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(dl);
                // SRC_ATOP keeps the bitmap's own alpha and colors only pixels that already have
                // coverage, so transparent edges remain transparent after the fill.
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
                bmp = mB;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bmp);
            // The background color filter is set only for a non-zero tint, but the icon filter
            // below is set without that check.
            int t = config.getTintColor();
            if (t != 0) {
                views.setInt(R.id.background_image, "setColorFilter", t);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Explicitly undoes the hint state, with text shown and icon hidden, that the refresh path
        // may have applied to this same layout.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.google, View.VISIBLE);
        views.setInt(R.id.google,"setColorFilter", config.getIconTintColor());


        // Resolved on every render, so the embedded target switches between the app and the store
        // page as the package manager's answer changes.
        Intent action = createGoogleIntent(context);

        Intent configIntent =
                WidgetUtils.newIntentWithExtra(appWidgetId, context,
                        WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
        // These extras give WidgetConfigureActivity reconfigure mode, the Google intent and its
        // label.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", action);
        configIntent.putExtra("action_label", "Open Google");
        // CLEAR_TOP reuses an existing configure activity in the task and clears what sits above
        // it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT makes a matching existing PendingIntent take these fresh extras. MUTABLE
        // permits fill-in when it is sent.
        PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.google, configPending);

        // Bound before the update call, because RemoteViews delivers only the actions added before
        // it is sent.
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPending, configIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures ThemeCheckerService is started, then fully renders each requested id in order.
        ServiceHelper.startServiceIfNotStarted(context, OpenGoogleR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateGoogleWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Logs the change, re-renders at once, and only then lets WidgetConfigureActivity schedule
        // its resize work.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenGoogleR");
        updateGoogleWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Once the framework's handling has run, the deleted ids are handed to WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
