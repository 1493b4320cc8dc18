/*
 * Draws a home-screen widget with a blurred-wallpaper oval, an icon and a label, and sends every
 * tap to the configure activity along with the intent that opens the target package. The system
 * callbacks onUpdate and onAppWidgetOptionsChanged both lead into updateWidget. updateWidget picks
 * a layout from a boolean preference, applies colours from BlurConfig, sizes the views from the
 * options bundle and pushes the result through WidgetCaptureUpdates. updateAllWidgets refreshes
 * every instance separately. Widgets with saved bounds are redrawn by a runnable on their own
 * HandlerThread, and the rest get a hint-only layout whose tap comes from
 * createOpenPerplexityIntent.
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AiperplexOval extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs the choice below for each placed instance. Bounds count as saved when x and y are zero
     * or more and both sizes pass the negated checks, so a NaN width or height also counts as
     * saved. Sizes are cut to int for the runnable, so 120.9 becomes 120.
     */
    public static void updateAllWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AiperplexOval.class);
        if (ids != null) {
            for (int widgetId : ids) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0f) && !(savedHeight <= 0f)) {
                    // Render the hint background on a worker thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AiperplexOvalHintBlur-", widgetId));
                    // The thread is started before its looper is read, because getLooper needs a
                    // running thread. The thread is then handed to the runnable with the bounds
                    // and the widget id, and after this loop iteration only the runnable holds it.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater2(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetId, thread, 11));
                } else {
                    // No saved bounds: show only the hint text
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.aiperplex_oval);
                    // Without saved bounds, the icon, label and icon background are hidden. Only
                    // the hint text stays, and tapping it opens the configure activity through
                    // createOpenPerplexityIntent.
                    views.setViewVisibility(R.id.perplex, View.GONE);
                    views.setViewVisibility(R.id.perplex_text, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.perplex_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.perplex_hint_text, createOpenPerplexityIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(manager, widgetId, views);
                }
            }
        }
    }

    public static PendingIntent createOpenPerplexityIntent(int appWidgetId, Context context) {
        String pkg = "ai.perplexity.app.android";
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + pkg));
        }
        // The closing setFlags replaces whatever flags the built intent carried before with
        // exactly NEW_TASK and CLEAR_TOP.
        Intent configureIntent = WidgetHelpers.addFlagsAndCreateIntent(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK,
                        context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class)
                .putExtra("appWidgetId", appWidgetId)
                .putExtra("reconfigure", true)
                .putExtra("single_tap_action", launchIntent)
                .putExtra("action_label", "Open Perplexity")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id doubles as the request code. The mutable flag lets the intent be filled in
        // when it is sent.
        return com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    @Override
    public final void onEnabled(Context context) {
        // No special enable logic
    }

    @Override
    public final void onDisabled(Context context) {
        // No special disable logic
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started first if it is not already running. Each id is then rebuilt
        // with the options the manager holds for it right now.
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, AiperplexOval.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The rebuild uses the new options as passed in, and only afterwards is a resize scheduled
        // for this widget through the configure activity.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. When the preference named after the
     * class is false or absent, the recovery layout is used and only its recovery tap is set here.
     * The sizing and click steps after the branch run for either layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("AiperplexOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Handle recovery/reactivation click
            views.setOnClickPendingIntent(R.id.unlicensedLayout, com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.aiperplex_oval);
            // Use WallpaperBlurHelper to load the wallpaper section for this widget
            Bitmap bmp = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blurred bitmap, background_image keeps what the layout defines, while the
            // visibility and tint steps below still run.
            if (bmp != null) {
                com.renroza.liquidglass.widgets.helper.BlurConfig config = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                // --- Apply dark/light overlay if needed ---
                int darkLightColor = config.getDarkLightColor();
                // A zero colour means no overlay. Otherwise the bitmap is copied as mutable,
                // because a Canvas needs a mutable target, and the colour is painted with
                // SRC_ATOP. That mode only covers pixels the wallpaper already has and keeps their
                // transparency.
                if (darkLightColor != 0) {
                    Bitmap overlayBmp = bmp.copy(bmp.getConfig(), true);
                    Canvas canvas = new Canvas(overlayBmp);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    bmp = overlayBmp;
                }

                // Set the background image
                views.setImageViewBitmap(R.id.background_image, bmp);

                // --- Apply background image tint ---
                int bgTint = config.getTintColor();
                // A tint of 0 skips the colour filter, so the image is shown exactly as drawn.
                if (bgTint != 0)
                    views.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
            // Show/hide logic (show main UI, hide hint text)
            views.setViewVisibility(R.id.perplex_hint_text, View.GONE);
            views.setViewVisibility(R.id.perplex, View.VISIBLE);
            views.setViewVisibility(R.id.perplex_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // --- Apply button tint ---
            com.renroza.liquidglass.widgets.helper.BlurConfig baseConfig = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context); // Load config
            // BlurConfig is loaded a second time here. baseBtnTint keeps the undimmed icon tint
            // for the label and the icon background, while btnTint may be dimmed for the icon
            // alone.
            int baseBtnTint = baseConfig.getIconTintColor();
            int btnTint = baseBtnTint;
            int iconTintAlpha = baseConfig.iconTintAlpha;
            // Dimming applies only when the tint is not zero and iconTintAlpha is above 60.
            // Example: red 200 and green 100 give rDim 80 and gDim 40. Blue goes to
            // composeDimmedColor unscaled, together with the 0.4 factor and the original alpha.
            if (btnTint != 0 && iconTintAlpha > 60) { // Dim if alpha > 60
                float mainFactor = 0.4f;
                int alpha = Color.alpha(btnTint);
                int rDim = Math.round(Color.red(btnTint) * mainFactor);
                int gDim = Math.round(Color.green(btnTint) * mainFactor);
                btnTint = WidgetUtils.composeDimmedColor(Color.blue(btnTint), mainFactor, alpha, rDim, gDim); // use dimmed
            }
            // Unlike the background tint above, the icon filter is set even when the tint is 0.
            views.setInt(R.id.perplex, "setColorFilter", btnTint); // Tint the icon
            views.setInt(R.id.perplex_text, "setColorFilter", baseBtnTint);  // Tint the text
            views.setInt(R.id.icon_bg, "setColorFilter", baseBtnTint);  // Tint the icon bg
        }

        // --- Apply dynamic sizing based on widget dimensions ---
        if (newOptions != null && newOptions.containsKey("appWidgetMaxHeight")) {
            int minDim = WidgetHelper.getThirdInt(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");
            // The preference caps the size, with 72 dp as the default. Example: a computed 110
            // with the default cap gives ovalSize 72. Icon and label then become 72 dp high and
            // 2.2 × 72 = 158.4 dp wide.
            int userMax = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(userMax));
            float ovalSize = (minDim > userMax) ? userMax : minDim;

            views.setViewLayoutHeight(R.id.search_main_sq_view, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            // Scaling rules for button
            views.setViewLayoutHeight(R.id.perplex, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex, 2.2f * ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.perplex_text, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex_text, 2.2f * ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            // --- Dynamic scaling logic with WidgetHelper.scaleAndRound ---
            final float UI_SCALE = 0.6f; // 60% of ovalSize for the icon background

            // Turns 60% of ovalSize into pixels using the display density. A result of 0 or less
            // skips the bitmap, and icon_bg then gets no image from this update.
            int pixelSize = WidgetHelper.scaleAndRound(ovalSize, UI_SCALE, context.getResources().getDisplayMetrics().density);
            int sizePx = pixelSize;
            Bitmap bmp = null;
            if (sizePx > 0) {
                bmp = Bitmap.createBitmap(
                        sizePx,                  // width
                        sizePx,                  // height
                        Bitmap.Config.ARGB_8888   // config (ARGB_8888 includes alpha)
                );
                Canvas cnv = new Canvas(bmp);

                float left = 0, top = 0, right = sizePx, bottom = sizePx;

                RectF rect = new RectF(left, top, right, bottom);

                // Both arguments are equal, so the radius is half the side. For a 100 px square
                // the radius is 50, which draws a full circle rather than a rounded square.
                float maxRadius = Math.min(0.5f * sizePx, 0.5f * sizePx);
                float radius = Math.max(0, maxRadius);

                // Anti-aliased white fill paint
                Paint fillPaint = WidgetHelper.createColorPaint(1, Color.WHITE);

                // Draw the rounded square onto the canvas
                cnv.drawRoundRect(rect, radius, radius, fillPaint);
            }
            if (bmp != null)
                views.setImageViewBitmap(R.id.icon_bg, bmp);
            // --- End dynamic scaling logic ---
        }

        // --------- Click listener logic ---------
        String perplexityPackage = "ai.perplexity.app.android";
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(perplexityPackage);

        if (launchIntent == null) {
            // Perplexity not installed, fallback to Google Play Store
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + perplexityPackage));
        }

        Intent configureIntent = WidgetHelpers.addFlagsAndCreateIntent(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK,
                        context, WidgetConfigureActivity.class)
                .putExtra("appWidgetId", appWidgetId)
                .putExtra("reconfigure", true)
                .putExtra("single_tap_action", launchIntent)
                .putExtra("action_label", "Open Perplexity")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configurePendingIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        // Attach click listeners for ALL major widget views
        views.setOnClickPendingIntent(R.id.search_main_sq_view, configurePendingIntent);
        // A tap on any of these four views opens WidgetConfigureActivity, which receives the app's
        // intent in single_tap_action instead of the app being started directly.
        views.setOnClickPendingIntent(R.id.perplex, configurePendingIntent);
        views.setOnClickPendingIntent(R.id.perplex_text, configurePendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, configurePendingIntent);
        // --------- End click listener logic ---------

        com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
