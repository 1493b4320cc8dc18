/*
 * Renders a home-screen widget whose tap opens the configuration activity, carrying an intent that
 * starts one fixed app or, if that app is missing, its store details page. The host callbacks for
 * update, resize and delete lead into updateWhatsappWidget. That method checks a boolean stored in
 * default shared preferences, builds the layout with a blurred wallpaper background that may be
 * colour-blended, and pushes it through WidgetCaptureUpdates. refreshWhatsappWidgets is a separate
 * bulk path: for each widget it reads the saved position and size from WidgetConfigureActivity. It
 * then either shows a configure hint or posts a WidgetHintUpdater7 job to a new background thread.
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
 * The provider holds no instance fields, so each callback works only from its arguments, shared
 * preferences and the static helpers it calls.
 */
public class OpenWhatsappR extends AppWidgetProvider {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Starts ThemeCheckerService if it is not already running, then re-renders each id the host
     * passes. An empty id array does only the service check.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Make sure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, OpenWhatsappR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWhatsappWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Called when the host reports new size options. The widget is redrawn at once, and only after
     * that is WidgetConfigureActivity.scheduleResize called for the same id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenWhatsappR");
        updateWhatsappWidget(context, appWidgetManager, appWidgetId);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * The base class runs first, then the removed ids go to WidgetCleanup.onDeleted.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds the layout for one widget id, and every branch ends in exactly one
     * WidgetCaptureUpdates.update call for that id.
     */
    public static void updateWhatsappWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the class's simple name. A missing key reads as false, so the locked layout
        // is shown until true has been stored under it.
        boolean isTrue = prefs.getBoolean("OpenWhatsappR", false);
        if (!isTrue) {
            android.widget.RemoteViews unlicensedViews =
                    new android.widget.RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The locked layout's one action is LicenseGate's recovery intent. Returning here
            // skips loading the blur config and the wallpaper bitmap.
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_whatsapp_r);

        // Get blur config once and reuse
        BlurConfig config = BlurConfig.load(context);

        // Apply blurred wallpaper as background
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap means no blur is available for this id, and the else branch hides the
        // background view.
        if (blurredBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // A colour of zero is fully transparent, so zero means "no overlay" and also skips the
            // bitmap copy.
            if (darkLightColor != 0) {
                // A Canvas needs a mutable bitmap, and drawing on a copy keeps the overlay off the
                // bitmap the helper returned. For a moment, memory for that bitmap is doubled.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint blendPaint = WidgetHelpers.colorPaint(darkLightColor);
                // SRC_ATOP paints the colour only where the blur already has alpha, weighted by
                // the colour's own alpha. For example, black at half alpha over an opaque pixel
                // halves its channels, while fully transparent pixels stay transparent.
                blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(blendPaint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Tint the background if a tint color is set
            int tintColor = config.getTintColor();
            // The tint is a filter on the view, not baked into the bitmap. With a zero tint no
            // call is made, so the layout's own setting stands.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Both visibilities are set here because the same layout also serves the placeholder in
        // refreshWhatsappWidgets, which shows the hint and hides the icon.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.whatsapp, View.VISIBLE);

        // Unlike the background tint, there is no zero check here. ImageView.setColorFilter(int)
        // uses SRC_ATOP, so a transparent value leaves the icon looking unchanged.
        views.setInt(R.id.whatsapp, "setColorFilter", config.getIconTintColor());

        // Single tap to launch WhatsApp
        Intent normalAppIntent = createWhatsappLaunchIntent(context);

        // Create intent to open configuration activity (reuses same Intent for PendingIntent)
        Intent configIntent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The tap never starts the app directly. The configure activity receives the launch intent
        // as a nested extra, together with a reconfigure flag and a label.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", normalAppIntent);
        configIntent.putExtra("action_label", "Open WhatsApp");
        // setFlags replaces any flags already on the intent instead of adding to them.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create a PendingIntent to launch the configuration activity
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context,
                appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set PendingIntent on the clickable view
        views.setOnClickPendingIntent(R.id.whatsapp, pendingIntent);

        // Bind the remaining click targets to the same tap action
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configIntent);

        // The push comes last, so the host gets every change made above in one update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Uses the installed app's launcher intent when the package manager has one. When it returns
     * null, the method falls back to ACTION_VIEW on a market details URI for the same package.
     */
    public static Intent createWhatsappLaunchIntent(Context context) {
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage("com.whatsapp");
        if (i == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.whatsapp"));
        }
        // NEW_TASK is needed to start an activity from a non-activity context, and it is added in
        // both cases.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Re-renders all WhatsApp widgets: widgets with a saved position and size get a
     * background blur job, the others show the hint that opens the configuration.
     */
    public static void refreshWhatsappWidgets(Context context) {
        // Unlike onUpdate, this path does no preference check and does not start the theme
        // service; it reaches every instance of this provider.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenWhatsappR.class);
        
        // A null id array ends the refresh, while an empty array just skips the loop.
        if (appWidgetIds == null) return;
        
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The placeholder intent and the background job both get the application context, so
            // neither keeps the caller's context.
            Context appContext = context.getApplicationContext();

            // A negative coordinate or a size of zero or less means there is no usable saved
            // geometry. For example, x = -1 or w = 0 lands here, while x = 0, y = 0, w = 1.5, h =
            // 2 goes to the blur job.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews placeholder = new RemoteViews(appContext.getPackageName(),
                        R.layout.open_whatsapp_r);
                placeholder.setViewVisibility(R.id.background_image, View.GONE);
                placeholder.setViewVisibility(R.id.whatsapp, View.GONE);
                // The placeholder hides the background and the icon and shows only the hint text.
                placeholder.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent pi = WidgetUtils.intentWithExtra(appWidgetId, appContext,
                        WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                pi.putExtra("reconfigure", true);
                pi.putExtra("single_tap_action", createWhatsappLaunchIntent(appContext));
                pi.putExtra("action_label", "Open WhatsApp");
                pi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent fi = WidgetTapIntents.getActivity(appContext,
                        appWidgetId, pi, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The hint's click target is test_patan, not the icon. It opens the same configure
                // activity, with the same extras and flags as the normal path.
                placeholder.setOnClickPendingIntent(R.id.test_patan, fi);
                WidgetHelpers.bindAndUpdate(placeholder, fi, appContext, appWidgetId, placeholder);
            } else {
                // Each widget gets its own thread, named with its id. The thread must be started
                // before getLooper, which returns null for a thread that is not alive.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("WhatsappRHintBlur-", appWidgetId));
                thread.start();
                // The int casts truncate the saved sizes, so 120.9 becomes 120. The thread itself
                // is passed to the job together with the geometry.
                new Handler(thread.getLooper()).post(new WidgetHintUpdater7(
                        appContext, x, y, (int) w, (int) h, appWidgetId, thread, 15));
            }
        }
    }
}
