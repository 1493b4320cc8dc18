/*
 * Renders a home-screen widget whose tap opens WidgetConfigureActivity, with a launch intent for
 * one hard-coded payment app package (or its store page when the app is absent) passed along as
 * the single-tap action. updateWidget assembles the views. A license flag under the class name
 * chooses the unlicensed layout or the real one, which gets a stored per-widget blur with optional
 * overlay and tint plus tinted icon views, and the reported max height sizes them. Host callbacks
 * funnel into updateWidget. updateAllWidgets instead either starts a background WidgetHintTask5
 * from saved geometry or shows a hint text, and all pushes go through WidgetCaptureUpdates.update.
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

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask5;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class GpayOvalR extends AppWidgetProvider {
    /**
     * Used by updateAllWidgets: saved x and y must be at least ZERO and saved width and height
     * strictly greater before the background task runs.
     */
    public static final int ZERO = 0;

    /**
     * The wrapper intent opens WidgetConfigureActivity with the widget id, a reconfigure flag, the
     * label and the real launch intent as "single_tap_action". updateWidget constructs an
     * identical intent inline, so changes must be made in both places.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.google.android.apps.nbu.paisa.user");
        // A null result means the package is not installed or has no launcher activity, so a
        // market: URI to its store listing is used instead.
        if (launch == null) {
            launch = new Intent(android.content.Intent.ACTION_VIEW);
            launch.setData(android.net.Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"));
        }
        Intent configIntent = WidgetHelpers.createIntentWithFlags(launch, android.content.Intent.FLAG_ACTIVITY_NEW_TASK, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launch);
        configIntent.putExtra("action_label", "Open GPay");
        // setFlags overwrites the flags set earlier on this intent, leaving only NEW_TASK and
        // CLEAR_TOP.
        configIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, configIntent, android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Walks every placed instance of this provider using geometry saved by
     * WidgetConfigureActivity; a null id array returns immediately, and an empty one leaves
     * nothing to do.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, GpayOvalR.class);

        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int posX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int posY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float sWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float sHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The application context is what both branches hand on, so nothing here keeps the
            // caller's context alive in the background task.
            Context appContext = context.getApplicationContext();

            // Example: x=12, y=0, width 300.0, height 80.0 starts the background task, whereas
            // x=-1 or width 0.0 selects the hint layout.
            if (posX >= ZERO && posY >= ZERO && !(sWidth <= ZERO) && !(sHeight <= ZERO)) {
                // Casting drops the fractional part, so a saved height of 80.6 becomes 80.
                int finalWidth = (int) sWidth;
                int finalHeight = (int) sHeight;
                // A dedicated thread is started per widget before its looper is read; the task
                // receives that thread together with the geometry.
                HandlerThread thread = new HandlerThread(StringFormatter.format("GpayOvalRHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new unnamed.WidgetHintTask5(appContext, posX, posY, finalWidth, finalHeight, appWidgetId, thread, 19));
            } else {
                // With no usable geometry only the hint text stays visible, and its tap goes
                // through buildTapIntent to the configuration activity.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.gpay_oval_r);
                views.setViewVisibility(R.id.gpay_icon, View.GONE);
                views.setViewVisibility(R.id.gpay_text, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.gpay_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.gpay_hint_text, buildTapIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            }
        }
    }

    /**
     * Assembles and pushes one widget's RemoteViews; a null options bundle, or one without a max
     * height, skips all sizing.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The license boolean lives under the class's simple name in default preferences; absent
        // means false, which selects the unlicensed layout and its recovery tap.
        boolean licenseStatus = sharedPreferences.getBoolean("GpayOvalR", false);

        RemoteViews views;
        if (!licenseStatus) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.gpay_oval_r);
            // A null blur bitmap leaves background_image as the layout defines it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                // Zero disables the overlay. Otherwise a mutable copy is made because Canvas
                // cannot draw into an immutable bitmap, and SRC_ATOP colours only the
                // already-opaque pixels, preserving the blur's alpha.
                if (overlayColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The background tint is a view colour filter, not drawn into the bitmap, and is
                // skipped when 0.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // These undo the hint-mode visibilities that updateAllWidgets sets on this same
            // layout.
            views.setViewVisibility(R.id.gpay_hint_text, View.GONE);
            views.setViewVisibility(R.id.gpay_icon, View.VISIBLE);
            views.setViewVisibility(R.id.gpay_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            BlurConfig iconConfig = BlurConfig.load(context);
            int iconTint = iconConfig.getIconTintColor();
            // The text gets the raw tint, the icon a darkened variant computed below, and icon_bg
            // the raw tint.
            views.setInt(R.id.gpay_text, "setColorFilter", iconTint);
            int alpha = iconConfig.iconTintAlpha;
            int iconFinalColor = iconTint;
            // This runs only for a non-zero tint with iconTintAlpha above 60. Red and green are
            // scaled by 0.4 and rounded, then WidgetUtils.blendTint combines them with alpha, blue
            // and 0.4. For example, green 255 gives round(102.0) = 102 and red 33 gives
            // round(13.2) = 13.
            if (iconTint != 0 && alpha > 60) {
                int a = Color.alpha(iconTint);
                int r = Math.round(Color.red(iconTint) * 0.4f);
                int g = Math.round(Color.green(iconTint) * 0.4f);
                iconFinalColor = unnamed.WidgetUtils.blendTint(Color.blue(iconTint), 0.4f, a, r, g);
            }
            views.setInt(R.id.gpay_icon, "setColorFilter", iconFinalColor);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
        }

        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Unlike the simple getInt lookup, the height is read through
            // WidgetHelper.getThirdInt, given the min-width, min-height and max-height keys.
            int rawHeight = WidgetHelper.getThirdInt(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // The reading is capped by "pref_oval_max_height", 72 by default, and the result is
            // applied as dp.
            int maxHeightPx = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightPx));
            // Example: 120 with the default cap gives 72, so icon and text become 72 high and
            // 158.4 wide; 40 stays 40 and gives 88.0 wide.
            float bgHeight = (rawHeight > maxHeightPx) ? maxHeightPx : rawHeight;
            views.setViewLayoutHeight(R.id.search_main_sq_view, bgHeight, TypedValue.COMPLEX_UNIT_DIP);

            float iconHeight = bgHeight;
            float iconWidth = 2.2f * bgHeight;

            views.setViewLayoutHeight(R.id.gpay_icon, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gpay_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.gpay_text, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gpay_text, iconWidth, TypedValue.COMPLEX_UNIT_DIP);

            // The background side in whole pixels comes from the capped height, 0.60 and the
            // display density. Half of it is the corner radius, turning the round rect into a
            // circle drawn in white and then tinted by icon_bg's colour filter. A side of 0 or
            // less creates no bitmap, so the layout image stays.
            int bgScaleSize = WidgetHelper.scaleAndRound(iconHeight, 0.60f, context.getResources().getDisplayMetrics().density);
            float radius = bgScaleSize / 2F;
            Bitmap bgBitmap = null;
            if (bgScaleSize > 0) {
                bgBitmap = Bitmap.createBitmap(bgScaleSize, bgScaleSize, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bgBitmap);
                RectF rect = new RectF(0, 0, bgScaleSize, bgScaleSize);
                float cornerRadius = Math.min(radius, radius);
                float safeRadius = cornerRadius < 0 ? 0 : cornerRadius;
                c.drawRoundRect(rect, safeRadius, safeRadius, WidgetHelper.createColorPaint(1, Color.WHITE));
            }
            if (bgBitmap != null) views.setImageViewBitmap(R.id.icon_bg, bgBitmap);
        }

        // This repeats buildTapIntent's fallback and wrapper. The single PendingIntent goes on the
        // icon, text, icon background and search_main_sq_view, so each of them opens the
        // configuration activity.
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.nbu.paisa.user");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"));
        }
        android.content.Intent tapIntent = WidgetHelpers.createIntentWithFlags(launchIntent, android.content.Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        tapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        tapIntent.putExtra("single_tap_action", launchIntent);
        tapIntent.putExtra("action_label", "Open GPay");
        tapIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.gpay_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.gpay_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Starts ThemeCheckerService if needed, then rebuilds each listed widget using the host's
     * current options so sizing applies right away.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, GpayOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Redraws with the new options before asking WidgetConfigureActivity to schedule a resize for
     * this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Hands the removed ids to WidgetCleanup once the base class has run.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
