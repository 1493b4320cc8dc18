/*
 * Home-screen widget provider that draws an icon over a blurred, optionally tinted wallpaper
 * image. A tap opens WidgetConfigureActivity, carrying an implicit Chromium incognito-tab intent
 * as the single-tap action. onUpdate and onAppWidgetOptionsChanged render through updateWidget,
 * which falls back to the material_you_for_2 layout when this class's preference flag is off.
 * refreshAllWidgets checks each widget's saved geometry and either shows a hint layout or starts
 * WidgetUpdateHintTask2 on its own HandlerThread.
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

public class OpenIncognitoR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Re-renders every placed widget of this provider from the position and size saved by
     * WidgetConfigureActivity. A null id list returns at once.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, OpenIncognitoR.class);
        if (widgetIds == null) return;

        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            // Background work and pending intents get the application context so they do not keep
            // the receiver's context.
            final Context appContext = context.getApplicationContext();

            // One negative coordinate or non-positive size is enough for the hint layout. For
            // example, x = 10, y = 40, width 0 dp fails on the width.
            if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                // Hint state: background and icon hidden, hint text shown, and the tap target
                // opens the configure activity in reconfigure mode.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_incognito_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.google, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent configureIntent = WidgetUtils.createConfigureIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                configureIntent.putExtra("reconfigure", true);

                // The intent is implicit: only an action string, with no package and no store
                // fallback. Nothing here checks that any app handles it.
                Intent launchIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                configureIntent.putExtra("single_tap_action", launchIntent);
                configureIntent.putExtra("action_label", "Open Incognito");
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = WidgetTapIntents.getActivity(appContext, widgetId, configureIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
                // No AppWidgetManager update follows in this branch. The views reach the host only
                // through WidgetHelpers.bindWidgetActions, and the continue skips the blur task.
                WidgetHelpers.bindWidgetActions(views, pendingIntent, appContext, widgetId, views);
                continue;
            }

            // Each widget with usable geometry gets its own named HandlerThread, which is passed
            // into the task. Width and height are truncated to whole dp, and 11 is passed through
            // unchanged.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("IncognitoRHintBlur-", widgetId));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetUpdateHintTask2(appContext, x, y, (int) widthDp, (int) heightDp, widgetId, thread, 11));
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag key is the class name with a default of false, so an unset flag shows
        // material_you_for_2, whose unlicensedLayout tap fires LicenseGate.recoveryIntent, and the
        // method returns.
        if (!sp.getBoolean("OpenIncognitoR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_incognito_r);

        // Получаем настройки
        BlurConfig config = BlurConfig.load(context);

        // Загружаем размытое изображение
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bitmap != null) {
            int lightColor = config.getDarkLightColor();
            // A zero colour skips the overlay. A non-zero one is drawn on a mutable copy, because
            // Canvas rejects immutable bitmaps. SRC_ATOP keeps the bitmap's alpha, so the colour
            // covers only the pixels the blur already has.
            if (lightColor != 0) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(lightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);

            // The background tint is skipped on 0. When set, it is applied as an ImageView colour
            // filter over the bitmap, overlay included.
            int tint = config.getTintColor();
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } else {
            // With no blur bitmap, the background view is hidden.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.google, View.VISIBLE);
        // The icon tint is applied with no zero check, unlike the background tint.
        views.setInt(R.id.google, "setColorFilter", config.getIconTintColor());

        Intent launchIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The configure intent is built by hand here, with the widget id under "appWidgetId", the
        // same key refreshAllWidgets passes to WidgetUtils.createConfigureIntent.
        Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
        configureIntent.putExtra("appWidgetId", appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", launchIntent);
        configureIntent.putExtra("action_label", "Open Incognito");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras.
        // FLAG_IMMUTABLE stops the sender from filling them in.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.google, pendingIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configureIntent);
        // The push to the host comes last, after both the icon click and AppWidgetClickTargets
        // bindings.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenIncognitoR");
        // Redraws first, then schedules WidgetConfigureActivity's resize handling for the widget.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the deleted ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Requests ThemeCheckerService through ServiceHelper for this provider, then redraws each id
     * through updateWidget. An empty array redraws nothing.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Передаём класс этого провайдера и ThemeCheckerService.class в helper
        ServiceHelper.startServiceIfNotStarted(context, OpenIncognitoR.class, ThemeCheckerService.class);

        // Ваш стандартный цикл обновления...
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
