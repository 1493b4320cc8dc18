/*
 * Drives a home-screen widget that opens the configuration activity on tap, passing along an
 * intent that starts one fixed app or, if it is absent, the store page for it. The host callbacks
 * funnel into updateXWidget. That method gates rendering on a per-class preference boolean,
 * composes a blurred and optionally colour-overlaid wallpaper background with a tinted icon, and
 * sends the result through WidgetCaptureUpdates. refreshXWidgets covers every instance at once,
 * using geometry saved by WidgetConfigureActivity. A widget without that geometry gets a
 * tap-to-configure hint, and one with it gets a WidgetHintUpdater7 job on its own HandlerThread.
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
 * There are no instance fields. The callbacks depend only on their arguments, shared preferences
 * and static helpers.
 */
public class OpenXR extends AppWidgetProvider {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Ensures ThemeCheckerService is running, then redraws each id it is given. With no ids, only
     * the service check happens.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Make sure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, OpenXR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateXWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Runs on a size change from the host. The redraw happens first, and
     * WidgetConfigureActivity.scheduleResize is called for the id afterwards.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenXR");
        updateXWidget(context, appWidgetManager, appWidgetId);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Base behaviour first, then the removed ids are handed to WidgetCleanup.onDeleted.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Produces the view tree for one id, and each branch finishes with a single
     * WidgetCaptureUpdates.update call for it.
     */
    public static void updateXWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The lookup key equals the class's simple name. An absent entry defaults to false, which
        // selects the locked layout.
        boolean isTrue = prefs.getBoolean("OpenXR", false);
        if (!isTrue) {
            android.widget.RemoteViews unlicensedViews =
                    new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Only the recovery intent from LicenseGate is bound, and the early return avoids any
            // blur or config loading.
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_x_r);

        // Get blur config once and reuse
        BlurConfig config = BlurConfig.load(context);

        // Apply blurred wallpaper as background
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // When no blurred bitmap exists for this id, the background view is set to GONE rather
        // than shown empty.
        if (blurredBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // Zero is transparent black, so it serves as the "no overlay" value and avoids copying
            // the bitmap.
            if (darkLightColor != 0) {
                // The copy is mutable, as a Canvas needs, and the returned bitmap is left
                // untouched. For a short time two bitmaps of that size exist.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint blendPaint = WidgetHelpers.colorPaint(darkLightColor);
                // With SRC_ATOP the colour lands only on pixels the blur already covers, blended
                // by its alpha. Opaque white at full alpha turns opaque pixels white, and
                // transparent areas stay clear.
                blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(blendPaint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Tint the background if a tint color is set
            int tintColor = config.getTintColor();
            // The tint is a view filter applied on top of the drawn bitmap. When it is zero no
            // filter call is made.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // The layout is shared with the placeholder in refreshXWidgets, which flips these two
        // views, so both are set explicitly here.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.x, View.VISIBLE);

        // This tint is applied without a zero test. Because ImageView.setColorFilter(int) blends
        // with SRC_ATOP, a zero value changes nothing visible.
        views.setInt(R.id.x, "setColorFilter", config.getIconTintColor());

        // Single tap to launch X
        Intent normalAppIntent = createXLaunchIntent(context);

        // Create intent to open configuration activity (reuses same Intent for PendingIntent)
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Tapping opens the configure activity, not the app. The app intent travels as the
        // single_tap_action extra, along with a reconfigure flag and a label.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", normalAppIntent);
        configIntent.putExtra("action_label", "Open X");
        // setFlags overwrites any existing flags on this intent.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create a PendingIntent to launch the configuration activity
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context,
                appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set PendingIntent on the clickable view
        views.setOnClickPendingIntent(R.id.x, pendingIntent);

        // Bind the remaining click targets to the same tap action
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configIntent);

        // This single final push carries all the view changes made above.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns the launcher intent of the installed package when there is one. Otherwise it returns
     * an ACTION_VIEW intent for that package's market details URI.
     */
    public static Intent createXLaunchIntent(Context context) {
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage("com.twitter.android");
        if (i == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.twitter.android"));
        }
        // Activities started from a non-activity context need NEW_TASK, so it is added to either
        // result.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Re-renders all X (Twitter) widgets: widgets with a saved position and size get a
     * background blur job, the others show the hint that opens the configuration.
     */
    public static void refreshXWidgets(Context context) {
        // This path skips both the preference gate and the service start that updateXWidget and
        // onUpdate perform.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenXR.class);

        // A null from getWidgetIds stops the refresh, and an empty array leaves the loop with
        // nothing to do.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The application context is what gets stored in the intent work and the posted job,
            // instead of the caller's context.
            Context appContext = context.getApplicationContext();

            // Missing geometry shows up as a negative x or y or a non-positive width or height.
            // For example, y = -1 or h = 0 takes this branch, while (0, 0, 10, 10) goes to the
            // background job.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews placeholder = new RemoteViews(appContext.getPackageName(),
                        R.layout.open_x_r);
                placeholder.setViewVisibility(R.id.background_image, View.GONE);
                placeholder.setViewVisibility(R.id.x, View.GONE);
                // Only the hint is visible: the background and the icon are both hidden.
                placeholder.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent pi = WidgetUtils.intentWithExtra(appWidgetId, appContext,
                        WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                pi.putExtra("reconfigure", true);
                pi.putExtra("single_tap_action", createXLaunchIntent(appContext));
                pi.putExtra("action_label", "Open X");
                pi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent fi = WidgetTapIntents.getActivity(appContext,
                        appWidgetId, pi, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The click is bound to test_patan, and it uses the same configure intent and
                // extras as updateXWidget.
                placeholder.setOnClickPendingIntent(R.id.test_patan, fi);
                WidgetHelpers.bindAndUpdate(placeholder, fi, appContext, appWidgetId, placeholder);
            } else {
                // A fresh HandlerThread is created per id, with the id in its name. It has to be
                // started first, since getLooper returns null until the thread is alive.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("XRHintBlur-", appWidgetId));
                thread.start();
                // Width and height are cut to int, so 88.7 becomes 88. The job also receives the
                // thread it runs on.
                new Handler(thread.getLooper()).post(new WidgetHintUpdater7(
                        appContext, x, y, (int) w, (int) h, appWidgetId, thread, 17));
            }
        }
    }
}
