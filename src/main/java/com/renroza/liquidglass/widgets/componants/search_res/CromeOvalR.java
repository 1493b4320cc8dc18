/*
 * Renders a home-screen widget that launches an app under a fixed package name, plus a hint state
 * for instances not yet laid out. Lifecycle callbacks call updateWidget. It picks a locked or full
 * layout from a preference flag, applies blurred wallpaper and BlurConfig tints, scales views from
 * the host's size options, and draws a circular backdrop bitmap. It then points all four tap
 * targets at one PendingIntent. getChromePendingIntent rebuilds that PendingIntent for the hint
 * view in updateHintBlur, which hands laid-out instances to a task on a dedicated HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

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
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class CromeOvalR extends AppWidgetProvider {
    /**
     * Zero, so or-ing it into the flag sets below leaves exactly FLAG_IMMUTABLE |
     * FLAG_UPDATE_CURRENT.
     */
    public static final int ZERO = 0;

    public CromeOvalR() {
    }

    /**
     * Builds and pushes the views for one instance. The layout depends only on the boolean stored
     * under this class's name (default false). Sizing needs an options bundle that carries a
     * maximum height, and the tap wiring at the end runs for both layouts.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPro = sharedPreferences.getBoolean("CromeOvalR", false);
        if (!isPro) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.crome_oval_r);

        // The per-instance blur slice is optional; without it the background view keeps the
        // layout's own image and no tint is set.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLight = blurConfig.getDarkLightColor();
            // A non-zero dark/light color is painted over a mutable copy with SRC_ATOP, which
            // colors only pixels that already have alpha, so the blur's transparent parts stay
            // clear.
            if (darkLight != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLight);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0)
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
        }

        // Show widget, hide hint text
        remoteViews.setViewVisibility(R.id.crome_hint_text, View.GONE);
        // These views are made visible on each full update, which undoes the GONE that
        // updateHintBlur sets on them for instances without a saved layout.
        remoteViews.setViewVisibility(R.id.crome, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.crome_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // Apply user icon tint color from BlurConfig
        BlurConfig config = BlurConfig.load(context);
        int userTint = config.getIconTintColor();
        // The label view takes the full user tint before the dark variant is derived, so it always
        // matches icon_bg.
        remoteViews.setInt(R.id.crome_text, "setColorFilter", userTint);
        int tintAlpha = config.iconTintAlpha;
        // Derive dark fill: same alpha, color channels scaled to 40%
        int darkIcon = userTint;
        // The dark variant applies only for a non-zero tint whose configured alpha exceeds 60. For
        // red 200 and green 100, Math.round gives 80 and 40; alpha and blue go to
        // argbWithScaledBlue with the same 0.4 factor.
        if (userTint != 0 && tintAlpha > 60) {
            int a = Color.alpha(userTint);
            int r = Math.round(Color.red(userTint) * 0.4f);
            int g = Math.round(Color.green(userTint) * 0.4f);
            darkIcon = WidgetUtils.argbWithScaledBlue(Color.blue(userTint), 0.4f, a, r, g);
        }
        // Foreground Chrome icon: dark fill
        remoteViews.setInt(R.id.crome, "setColorFilter", darkIcon);
        // Background icon: user's full tint color
        remoteViews.setInt(R.id.icon_bg, "setColorFilter", userTint);
        }

        // getThirdInt reads from the three size keys. Its result, held in width, drives the
        // heights below and is capped by pref_oval_max_height, which defaults to 72.
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int width = WidgetHelper.getThirdInt(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeightOverride = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightOverride));

            if (width > maxHeightOverride) {
                width = maxHeightOverride;
            }

            // At the cap of 72, the root is 72 dp tall, and the icon and label views are each 72
            // by 158.4 dp.
            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, width, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.crome, width, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.crome, width * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.crome_text, width, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.crome_text, width * 2.2f, TypedValue.COMPLEX_UNIT_DIP);



            // scaleAndRound combines the capped size, the 0.6 factor and the display density into
            // the side length of a square bitmap. A corner radius of half that side makes
            // drawRoundRect produce a circle, and ARGB_8888 keeps the area outside it transparent.
            // A side of zero or less creates no bitmap, so icon_bg keeps the layout's image.
            int rounded = WidgetHelper.scaleAndRound(width, 0.6f, context.getResources().getDisplayMetrics().density);
            float radius = rounded / 2.0f;

                Bitmap border = null;
            if (rounded > 0) {
                Bitmap bmp = Bitmap.createBitmap(rounded, rounded, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                RectF rect = new RectF(0, 0, rounded, rounded);
                float r = Math.min(radius, radius);
                if (r < 0) r = 0;
                canvas.drawRoundRect(rect, r, r, WidgetHelper.createColorPaint(1, -1));
                border = bmp;
            }

            if (border != null) {
                remoteViews.setImageViewBitmap(R.id.icon_bg, border);
            }

        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.android.chrome"));
        }
        Intent configIntent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Chrome");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One PendingIntent, whose request code is the bare instance id, serves all four views, so
        // a tap anywhere on the widget acts the same.
        PendingIntent chromeIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, ZERO | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.crome, chromeIntent);
        remoteViews.setOnClickPendingIntent(R.id.crome_text, chromeIntent);
        remoteViews.setOnClickPendingIntent(R.id.icon_bg, chromeIntent);
        remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, chromeIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Repeats the tap setup from updateWidget so the hint view gets the same action without a full
     * update. Both paths pass WidgetTapIntents the same request code, intent content and flags.
     */
    public static PendingIntent getChromePendingIntent(int appWidgetId, Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.android.chrome"));
        }
        Intent configIntent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Chrome");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, ZERO | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the hint state for each instance of this provider; a null id array ends the call. An
     * instance counts as laid out only when its saved x and y are non-negative and its width and
     * height are above zero.
     */
    public static void updateHintBlur(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, CromeOvalR.class);
        if (widgetIds == null) return;
        for (int wid : widgetIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int wx = WidgetConfigureActivity.getSavedX(wid, context);
            int wy = WidgetConfigureActivity.getSavedY(wid, context);
            float ww = WidgetConfigureActivity.getSavedWidth(wid, context);
            float wh = WidgetConfigureActivity.getSavedHeight(wid, context);
            boolean hasLayout = wx >= 0 && wy >= 0 && !(ww <= 0) && !(wh <= 0);

            Context appCtx = context.getApplicationContext();

            // Instances not yet laid out get a fresh layout with the three icon views hidden and
            // the hint text shown. Unlike the other widget's hint, this tap uses the same action
            // as the widget itself.
            if (!hasLayout) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.crome_oval_r);
                views.setViewVisibility(R.id.crome, View.GONE);
                views.setViewVisibility(R.id.crome_text, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.crome_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.crome_hint_text, getChromePendingIntent(wid, appCtx));
                WidgetCaptureUpdates.update(mgr, wid, views);
                continue;
            }

            // Each laid-out instance gets a new named HandlerThread per call. The task is posted
            // to its looper with the saved bounds cast to int, the id, the thread and the value
            // 16.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("CromeOvalRHintBlur-", wid));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetHintTask2(appCtx, wx, wy, (int) ww, (int) wh, wid, thread, 16));
        }
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    /**
     * Removed ids are passed to WidgetCleanup after the default handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Starts ThemeCheckerService for this provider if needed, then redraws each id with the host's
     * current options; an empty array only starts the service.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CromeOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Redraws with the new options before asking WidgetConfigureActivity to schedule its resize
     * work for this instance.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

}
