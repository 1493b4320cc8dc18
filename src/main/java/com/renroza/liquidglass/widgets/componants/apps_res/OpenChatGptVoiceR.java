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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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
import unnamed.WidgetHintUpdater5;

/**
 * Home-screen tile for ChatGPT's voice assistant over a blurred wallpaper crop. A tap opens the
 * configure screen, which carries the voice intent as its single-tap action.
 */
public class OpenChatGptVoiceR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Re-renders each placed instance from the position and size the configure activity saved. A
     * null id array is skipped.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatGptVoiceR.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                final int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                final int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                final float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                final float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The posted task outlives this call, so it receives the application context.
                final Context appContext = context.getApplicationContext();

                // With a saved position and size the blurred background is rendered on a worker
                // thread; otherwise the widget shows its hint text.
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // Both coordinates may be 0, but both sizes must be above 0. Because the test
                    // is !(height <= 0), a NaN size also passes. The thread name carries the
                    // widget id, e.g. "ChatGptVoiceRHintBlur-7".
                    HandlerThread bgThread = new HandlerThread(StringFormatter.concat("ChatGptVoiceRHintBlur-", appWidgetId));
                    bgThread.start();
                    // Sizes are cut to whole numbers, so 96.6f becomes 96. The thread goes to the
                    // task, and nothing here holds on to it.
                    new Handler(bgThread.getLooper()).post(
                            new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height,
                                    appWidgetId, bgThread, 9)
                    );
                } else {
                    // Shows only the hint text. Background and icon are hidden, the reverse of the
                    // full render in updateWidget.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_chat_gpt_voice_r);
                    views.setViewVisibility(R.id.background_image, android.view.View.GONE);
                    views.setViewVisibility(R.id.chatgpt, android.view.View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);

                    Intent config = WidgetUtils.buildWidgetIntent(appWidgetId, appContext,
                            WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    config.putExtra("reconfigure", true);

                    // The same launch intent updateWidget builds, so the hint state and the full
                    // render start the same target.
                    Intent launchIntent = getVoiceIntent(appContext);
                    config.putExtra("single_tap_action", launchIntent);
                    config.putExtra("action_label", "Open ChatGPT Voice");
                    config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pi = WidgetTapIntents.getActivity(appContext, appWidgetId, config,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.test_patan, pi);

                    WidgetHelpers.bindWidgetActions(views, pi, appContext, appWidgetId, views);
                }
            }
        }
    }

    /**
     * The flag key "OpenChatGptVoiceR" must match the key under which the license is stored. Its
     * default of false sends an unknown widget to the unlicensed layout before the wallpaper
     * bitmap is loaded.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = sharedPreferences.getBoolean("OpenChatGptVoiceR", false);

        if (!isLicensed) {
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            errorViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, errorViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_voice_r);
        BlurConfig cfg = BlurConfig.load(context);

        Bitmap cropped = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (cropped != null) {
            int darkLightColor = cfg.getDarkLightColor();
            if (darkLightColor != 0) {
                // Drawing needs a mutable bitmap, so the overlay goes onto a mutable copy rather
                // than the bitmap that was loaded.
                cropped = cropped.copy(cropped.getConfig(), true);
                Canvas canvas = new Canvas(cropped);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // With SRC_ATOP the colour lands only on existing pixels, and the blur's alpha is
                // kept.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, cropped);

            int tintColor = cfg.getTintColor();
            // 0 means no background tint, so no filter is set.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, android.view.View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.chatgpt, android.view.View.VISIBLE);
        // Always set. A value of 0 is fully transparent under ImageView's SRC_ATOP filter and
        // leaves the icon as drawn.
        views.setInt(R.id.chatgpt, "setColorFilter", cfg.getIconTintColor());

        Intent launchIntent = getVoiceIntent(context);

        // Tapping opens the configure activity. The voice intent rides along as
        // "single_tap_action" with its label.
        Intent configIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open ChatGPT Voice");
        // CLEAR_TOP brings back a configure activity already in its task rather than adding
        // another.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT swaps in these extras on a matching existing PendingIntent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Opens ChatGPT's voice assistant screen, or the store page when that screen does not resolve
     * (ChatGPT not installed).
     */
    public static Intent getVoiceIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse("market://details?id=com.openai.chatgpt"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Renders immediately from the saved state, then passes the widget on to resize
        // scheduling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenChatGptVoiceR");
        updateWidget(context, appWidgetManager, appWidgetId);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per batch before the loop, including for an empty id array.
        ServiceHelper.startServiceIfNotStarted(context, OpenChatGptVoiceR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
