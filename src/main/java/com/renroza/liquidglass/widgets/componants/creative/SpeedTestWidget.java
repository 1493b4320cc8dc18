/*
 * Renders a home-screen app widget that shows a speed-test label over a blurred copy of the
 * wallpaper. updateWidget builds every normal view: it shows an unlicensed layout when a
 * preference flag is off, and otherwise draws the cached blur with optional tints, a text bitmap
 * sized from the widget's options, and a tap action. Tapping leads to WidgetConfigureActivity with
 * a START_SPEED_TEST broadcast intent attached. When that action reaches onReceive, each widget
 * shows "Checking..." and a task is queued on the shared single-thread executor. The static
 * receiver and executor are shared by all instances; onEnabled and onUpdate set them up, and
 * onDisabled tears them down.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BatteryDateReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUpdateTask10;

public class SpeedTestWidget extends AppWidgetProvider {
    /**
     * Shared across instances and static callers, and null means no receiver is registered, which
     * is what ensureReceiverRegistered, onEnabled, onUpdate and onDisabled all test.
     */
    public static BatteryDateReceiver receiver;
    /**
     * One worker thread, so speed-test tasks for several widgets run strictly one after another.
     * onDisabled shuts it down and onEnabled creates a new one.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Builds the click action for one widget: an intent aimed at WidgetConfigureActivity that
     * carries the widget id, a reconfigure flag and a nested broadcast intent for the
     * START_SPEED_TEST action, plus a label for that action.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        Intent singleTapIntent = new Intent(context, SpeedTestWidget.class);
        singleTapIntent.setAction("com.renroza.darkglass.widgets.START_SPEED_TEST");
        intent.putExtra("single_tap_action", singleTapIntent);
        intent.putExtra("action_label", "Run Speed Test");
        // NEW_TASK is needed because the activity is launched from outside an activity, and
        // CLEAR_TOP reuses an existing instance by dropping activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT makes a matching PendingIntent that already exists take these new extras
        // instead of keeping stale ones.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    public static void ensureReceiverRegistered(Context context) {
            // Registers at most once while the static field stays non-null, so repeated calls do
            // nothing.
            if (receiver == null) {
                receiver = new BatteryDateReceiver(29);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.renroza.darkglass.widgets.START_SPEED_TEST");
                // From Android 13 on, an export flag must be given; NOT_EXPORTED limits delivery
                // to broadcasts sent from this app. Registering on the application context keeps
                // the receiver alive beyond the short-lived context passed to the provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(
                            receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, filter);
                }
        }
    }
    public static void refreshAllWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context),
                context, SpeedTestWidget.class);
        // No ids means nothing to refresh.
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appCtx = context.getApplicationContext();
            // Without a saved widget position and size, show the hint instead of the blurred background
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(
                        appCtx.getPackageName(), R.layout.speed_test_widget);
                views.setViewVisibility(R.id.speed_text, android.view.View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                views.setOnClickPendingIntent(
                        R.id.widget_layout, buildTapIntent(widgetId, appCtx));
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(appCtx), widgetId, views);
            } else {
                // Each widget gets its own named HandlerThread, and the blur task runs on its
                // looper off the caller's thread. The thread object itself is passed into the task
                // as well.
                HandlerThread bgThread = new HandlerThread(StringFormatter.concat("SpeedTestHintBlur-", widgetId));
                bgThread.start();
                new Handler(bgThread.getLooper()).post(new WidgetHintTask4(
                        appCtx, x, y, (int) width, (int) height, widgetId, bgThread, 19));
            }
        }
    }
    public static void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle newOptions, String speed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so until it is set true the widget only shows the unlicensed
        // layout and a recovery tap target.
        if (!sharedPreferences.getBoolean("SpeedTestWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.speed_test_widget);
        // With no cached blur, the background image keeps whatever the layout defines and the tint
        // steps are skipped.
        Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (cachedBitmap != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            int doTint = blurCfg.getDarkLightColor();
            // A colour of 0 means no tint is wanted.
            if (doTint != 0) {
                // Drawing with a Canvas needs a mutable bitmap, and the copy also leaves the
                // loaded bitmap untouched.
                cachedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(cachedBitmap);
                Paint tintPaint = WidgetHelpers.createColorPaint(doTint);
                // SRC_ATOP paints the colour only over pixels the bitmap already has, so
                // transparent areas such as rounded corners stay transparent.
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
            }
            views.setImageViewBitmap(R.id.background_image, cachedBitmap);
            // This second colour is applied as a colour filter on the ImageView and is not baked
            // into the bitmap.
            int overlay = blurCfg.getTintColor();
            if (overlay != 0) {
                views.setInt(R.id.background_image, "setColorFilter", overlay);
            }
        }
        views.setViewVisibility(R.id.speed_text, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // Without options, the text bitmap is never drawn and the layout height is left alone;
        // only visibility and the click action are set.
        if (newOptions != null) {
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int defaultHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(defaultHeight));
            // The height is the smaller of the widget's reported max height and the saved
            // preference (default 72). For example, a max of 110 with the default gives 72, and
            // the text is drawn at 72 * 0.2 = 14.4. If the options lack the key, the preference
            // value is the height.
            float ovalHeight = maxHeight > defaultHeight ? defaultHeight : maxHeight;
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    speed,
                    ovalHeight * 0.2F,
                    64, Gravity.CENTER,
                    false
            );
            views.setImageViewBitmap(R.id.speed_text, textBitmap);
            // The chosen height is applied in dp to the root layout, so the widget's visible
            // height matches the text scale.
            views.setViewLayoutHeight(R.id.widget_layout, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
            BlurConfig blurCfg = BlurConfig.load(context);
            int iconColor = blurCfg.getIconTintColor();
            // Zero leaves the text bitmap's own colours unchanged.
            if (iconColor != 0) {
                views.setInt(R.id.speed_text, "setColorFilter", iconColor);
            }
        }
        views.setOnClickPendingIntent(R.id.widget_layout, buildTapIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw below.
        WidgetConfigureActivity.scheduleResize(appWidgetId, ctx.getApplicationContext());
        super.onAppWidgetOptionsChanged(ctx, appWidgetManager, appWidgetId, newOptions);
        // A resize always redraws with the idle label "Speed Test", replacing any result currently
        // shown.
        updateWidget(appWidgetId, appWidgetManager, ctx, newOptions, "Speed Test");
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        if (receiver != null) {
            try {
                // If unregistering throws, the field is not cleared and the error is only logged.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("SpeedTestWidgetTAG", "Receiver was not registered");
            }
        }
        if (executor != null) {
            // shutdown lets queued tasks finish but rejects new ones, so a later tap would fail
            // until onEnabled replaces the executor.
            executor.shutdown();
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Recreates the executor after an earlier onDisabled shut it down.
        if (executor == null || executor.isShutdown())
            executor = Executors.newSingleThreadExecutor();
        if (receiver == null)
            ensureReceiverRegistered(context);
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.darkglass.widgets.START_SPEED_TEST".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(
                    appWidgetManager, context, SpeedTestWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // The "Checking..." placeholder is pushed first, so it is visible while the queued
                // task for the same widget runs.
                updateWidget(appWidgetId, appWidgetManager, context, newOptions, "Checking...");
                executor.execute(new WidgetUpdateTask10(context, appWidgetManager, appWidgetId, newOptions, 2));
            }
        }
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registers again after the static field was cleared, for example when the process started
        // fresh.
        if (receiver == null)
            ensureReceiverRegistered(context);
        ServiceHelper.startServiceIfNotStarted(context, SpeedTestWidget.class , ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each widget is redrawn with its current options and the idle label.
            updateWidget(appWidgetId, appWidgetManager, context, newOptions, "Speed Test");
        }

    }

}
