/*
 * Drives a one-tap assistant launcher widget. updateWidget shows a locked layout when a per-class
 * preference flag is false. Otherwise it draws a blurred, optionally darkened and tinted wallpaper
 * background behind a tinted icon, and routes taps to the configure activity with an assistant
 * intent. onUpdate starts ThemeCheckerService through the helper and renders each id; this
 * provider sets up no periodic alarm. refreshAllWidgets splits on the geometry saved by
 * WidgetConfigureActivity: valid positions are posted to a per-widget background thread, and
 * anything else builds the hint layout.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;

public class OpemGiminiR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Prefers the Google search app's hands-free voice search, adding NEW_TASK, when the package
     * manager resolves it. Otherwise it returns the generic voice-command intent without checking
     * whether anything handles it.
     */
    public static Intent getAssistantIntent(Context context) {
        Intent assistantIntent = StringFormatter.buildActionIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);

        Intent googleIntent = WidgetHelper.createPackageIntent(
            "android.intent.action.VOICE_SEARCH_HANDS_FREE",
            "com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(googleIntent, 0) != null) {
            googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return googleIntent;
        }

        return assistantIntent;
    }

    /**
     * Follows the same two-path structure as the clock widget. Valid saved values such as x=0,
     * y=0, w=150, h=150 go to a BlurRunnable on a freshly started HandlerThread named with the
     * widget id. Anything else, such as a width of 0, builds the hint layout instead.
     */
    public static void refreshAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, OpemGiminiR.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int xPosition = WidgetConfigureActivity.getSavedX(widgetId, context);
                int yPosition = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

                Context appContext = context.getApplicationContext();

                if (xPosition >= 0 && yPosition >= 0 && !(width <= 0) && !(height <= 0)) {
                    HandlerThread hintExtraction = new HandlerThread(StringFormatter.formatWithIndex("GeminiRHintBlur-", widgetId));
                    hintExtraction.start();

                    Handler handler = new Handler(hintExtraction.getLooper());
                    handler.post(new BlurRunnable(
                        appContext,
                        xPosition,
                        yPosition,
                        (int) width,
                        (int) height,
                        widgetId,
                        hintExtraction,
                        29
                    ));
                } else {
                    // The hint variant hides the background and the icon, shows the hint text, and
                    // keeps the same tap target as a full render.
                    RemoteViews layoutRemoteView = new RemoteViews(appContext.getPackageName(), R.layout.opem_gimini_r);
                    layoutRemoteView.setViewVisibility(R.id.background_image, View.GONE);

                    layoutRemoteView.setViewVisibility(R.id.amazon_icon, View.GONE);

                    layoutRemoteView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // A tap opens the configure activity in reconfigure mode with the assistant
                    // intent as the single-tap action. NEW_TASK is required because the start
                    // comes from a non-activity context.
                    Intent configureIntent = WidgetUtils.buildWidgetIntent(widgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", getAssistantIntent(appContext));
                    configureIntent.putExtra("action_label", "Open Gemini");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent fallbackIntent = WidgetTapIntents.getActivity(appContext, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    layoutRemoteView.setOnClickPendingIntent(R.id.real_work, fallbackIntent);
                    WidgetHelpers.bindWidgetActions(layoutRemoteView, fallbackIntent, appContext, widgetId, layoutRemoteView);
                }
            }
        }
    }

    /**
     * Renders one widget and pushes it last. The early return keeps the locked layout from being
     * replaced by the normal one in the same call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The flag is read from default shared preferences under the key "OpemGiminiR" and
        // defaults to false, so the locked layout with LicenseGate's recovery tap shows until true
        // is stored.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpemGiminiR", false)) {
            RemoteViews lockedRemoteView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lockedRemoteView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, lockedRemoteView);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.opem_gimini_r);

        BlurConfig config = BlurConfig.load(context);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBitmap != null) {
            int darkColor = config.getDarkLightColor();
            if (darkColor != Color.TRANSPARENT) {
                // The bitmap is copied as mutable because Canvas cannot draw on an immutable one.
                // SRC_ATOP then tints only the existing pixels and keeps their alpha, so
                // transparent corners stay transparent.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkColor);
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = config.getTintColor();
            // Color.TRANSPARENT (0) means no tint, so a colour filter is applied only for a
            // non-zero value.
            if (tintColor != Color.TRANSPARENT) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            remoteViews.setViewVisibility(R.id.background_image, View.GONE);
        }

        remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // The icon is shown again here because the hint path hides it; the icon tint from
        // BlurConfig is then applied to it.
        remoteViews.setViewVisibility(R.id.amazon_icon, View.VISIBLE);

        int iconTintColor = config.getIconTintColor();
        remoteViews.setInt(R.id.amazon_icon, "setColorFilter", iconTintColor);

        Intent assistantIntent = getAssistantIntent(context);
        Intent configureIntent = WidgetUtils.buildWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", assistantIntent);
        configureIntent.putExtra("action_label", "Open Gemini");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent clickIntent = WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.real_work, clickIntent);
        // Additional click targets are bound with both the PendingIntent and the raw configure
        // intent; R.id.real_work already has the primary tap.
        AppWidgetClickTargets.bind(remoteViews, context, widgetId, clickIntent, configureIntent);
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, remoteViews);
    }

    /**
     * An options change redraws immediately, then asks WidgetConfigureActivity to schedule a
     * resize for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpemGiminiR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * This provider registers no alarms, so deletion only needs the framework call and the shared
     * cleanup.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Ensures ThemeCheckerService is started through the helper once per batch, then renders every
     * id in order.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpemGiminiR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
