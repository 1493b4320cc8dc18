/*
 * Draws a home-screen widget whose tap launches one hard-coded app package, or that package's
 * store listing when the app is not installed. Each call to updateWidgetViews builds a fresh
 * RemoteViews, whether it comes from onUpdate, from onAppWidgetOptionsChanged or from outside
 * code. A license flag in the default SharedPreferences picks between a locked layout and the real
 * one. The real layout gets the cached blurred wallpaper, icon tints, pill sizing from the
 * widget's size options and a tap routed through WidgetConfigureActivity. refreshHintWidgets is a
 * separate entry point that puts every placed instance into a hint state.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

/**
 * The drawing logic lives in public static methods, so code outside this provider's broadcast
 * lifecycle can also redraw an instance.
 */
public class GoogleDocsOvalR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per update batch, before any instance in the batch is drawn.
        ServiceHelper.startServiceIfNotStarted(context, GoogleDocsOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Reads each instance's current size options, so the pill sizing in updateWidgetViews
            // also runs on ordinary updates and not only on resizes.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        // The base class handles the broadcast first. The widget is then redrawn with the new
        // options, and only after that is WidgetConfigureActivity's resize scheduled for the same
        // id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Hands the removed ids to WidgetCleanup after the base class has processed them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // --- Shared helpers ---

    public static PendingIntent createOpenAppIntent(int appWidgetId, Context context) {
        // Builds the same tap target as the end of updateWidgetViews, but returns it as a
        // PendingIntent. refreshHintWidgets uses it for the hint text when no saved position
        // exists.
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.docs.editors.docs");
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity. In that case the fallback is a VIEW intent on a market: URI for the same
        // package id.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs.editors.docs"));
        }
        // The app is not launched directly. The tap opens WidgetConfigureActivity with the widget
        // id, a reconfigure flag and the original intent stored in single_tap_action, so that
        // activity decides what a single tap does.
        Intent intent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK,
                context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", launchIntent);
        intent.putExtra("action_label", "Open Docs");
        // setFlags replaces the whole flag set, so any flags added by createIntentWithFlags end up
        // as NEW_TASK plus CLEAR_TOP. NEW_TASK is required because the launch starts outside an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and
        // FLAG_IMMUTABLE stops the sender from altering the intent.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        // Getting preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The flag is keyed by this class's simple name and defaults to false, so a missing key
        // shows material_you_for_2, whose only action is the license recovery tap. The resize and
        // click steps below still run on whichever layout was chosen here.
        if (!prefs.getBoolean("GoogleDocsOvalR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Unlicensed: tap opens the license recovery flow
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.google_docs_oval_r);

            // Load shared wallpaper blur bitmap
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves background_image as the layout defines it. A zero dark/light
            // color or zero tint color likewise skips its step.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Overlay the dark/light color on a mutable copy, keeping the bitmap's alpha
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    // Canvas only draws on a mutable bitmap, so the copy comes first. SRC_ATOP
                    // then paints the color only where blurred pixels already have alpha, which
                    // keeps transparent areas transparent.
                    Canvas overlayCanvas = new Canvas(blurredBitmap);
                    Paint overlayPaint = WidgetHelpers.createFillPaint(darkLightColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    // The tint is applied as an ImageView color filter and is not baked into the
                    // bitmap pixels.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Reset hint view, show full widget content
            views.setViewVisibility(R.id.docs_hint_text, View.GONE);
            // Because RemoteViews is rebuilt on every call, these visibility settings undo any
            // hint state left by refreshHintWidgets.
            views.setViewVisibility(R.id.docs_icon, View.VISIBLE);
            views.setViewVisibility(R.id.docs_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);

            // Apply icon tint to docs_text ImageView
            int iconTintColor = config.getIconTintColor();
            // This is set even when the tint is 0. A transparent color under ImageView's default
            // SRC_ATOP filter leaves the image unchanged.
            views.setInt(R.id.docs_text, "setColorFilter", iconTintColor);

            // Darker shade of the tint for docs_icon when the tint is set and opaque enough
            int iconTintAlpha = config.iconTintAlpha;
            int iconColor;
            // Example: tint 0xFFC8643C with iconTintAlpha 100 keeps alpha 0xFF and rounds red 200
            // to 80 and green 100 to 40. Blue and the same 0.4 factor go to
            // WidgetUtils.argbWithScaledBlue to finish the color. With a zero tint, or
            // iconTintAlpha of 60 or less, docs_icon gets the tint unchanged.
            if (iconTintColor != 0 && iconTintAlpha > 60) {
                int alpha = Color.alpha(iconTintColor);
                int red = Math.round(Color.red(iconTintColor) * 0.4f);
                int green = Math.round(Color.green(iconTintColor) * 0.4f);
                iconColor = WidgetUtils.argbWithScaledBlue(Color.blue(iconTintColor), 0.4f, alpha, red, green);
            } else {
                iconColor = iconTintColor;
            }
            views.setInt(R.id.docs_icon, "setColorFilter", iconColor);

            // Icon background color
            views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        }

        // Resize with pill-shaped (fully rounded) corners
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            // Only bundles that contain OPTION_APPWIDGET_MAX_HEIGHT reach this point, so a null or
            // partial bundle skips all resizing.
            int minDimension = WidgetHelper.getThirdInt(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int max_height = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(max_height));
            // Example: a value of 110 with no saved pref gives min(110, 72) = 72. Both icon views
            // then become 72 dp tall and 158.4 dp wide at the fixed 2.2 ratio.
            float size = Math.min(minDimension, max_height);

            views.setViewLayoutHeight(R.id.search_main_sq_view, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.docs_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.docs_icon, size * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.docs_text, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.docs_text, size * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Apply 60% scale to icon background
            int iconBgSize = WidgetHelper.scaleAndRound(size, 0.6f,
                    context.getResources().getDisplayMetrics().density);
            // Using half the side as the corner radius turns the square into a circle; a side of
            // 86 gives radius 43.
            float radIconBg = iconBgSize / 2.0f;

            Bitmap iconBgBmp = null;

            // createBitmap rejects zero or negative sizes, so a non-positive result creates no
            // bitmap and icon_bg keeps the layout's image.
            if (iconBgSize > 0) {
                iconBgBmp = Bitmap.createBitmap(iconBgSize, iconBgSize, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(iconBgBmp);
                RectF bgRect = new RectF(0, 0, (float) iconBgSize, (float) iconBgSize);
                // The paint is white because the visible color comes from the icon_bg color filter
                // set in the licensed branch.
                bgCanvas.drawRoundRect(bgRect, radIconBg, radIconBg, WidgetHelper.createColorPaint(1, Color.WHITE));
            }

            if (iconBgBmp != null) views.setImageViewBitmap(R.id.icon_bg, iconBgBmp);
        }

        // Click action: open Google Docs
        PackageManager pm = context.getPackageManager();
        // This repeats createOpenAppIntent's construction inline. The two must stay in step so
        // that hint taps and normal taps land in the same place.
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.docs.editors.docs");
        if (launchIntent == null) {
            // Docs app not installed, open Play Store
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs.editors.docs"));
        }
        Intent intent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", launchIntent);
        intent.putExtra("action_label", "Open Docs");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // All four views share one PendingIntent, so a tap anywhere on the pill behaves the same.
        views.setOnClickPendingIntent(R.id.docs_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.docs_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * None of the provider callbacks above call this method, so it runs only when other code
     * invokes it.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] hintWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager, context, GoogleDocsOvalR.class);
        // A null id list ends the call, and an empty array simply skips the loop.
        if (hintWidgetIds == null) return;
        for (int appWidgetId : hintWidgetIds) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Any negative coordinate or non-positive saved size falls through to the direct hint
            // below.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // Saved position known: blur the wallpaper region and show the hint on a background thread
                HandlerThread ht = new HandlerThread(StringFormatter.concat("GoogleDocsOvalRHintBlur-", appWidgetId));
                // Each instance gets its own HandlerThread named with its widget id. The thread,
                // the saved bounds truncated to int and the constant 12 go to WidgetHintTask5;
                // this method never quits the thread itself.
                ht.start();
                new Handler(ht.getLooper()).post(
                        new WidgetHintTask5(appContext, x, y, (int) width, (int) height, appWidgetId, ht, 12));
            } else {
                // Position unknown: show hint with click to open config
                RemoteViews hintViews = new RemoteViews(appContext.getPackageName(),
                        R.layout.google_docs_oval_r);
                // Only docs_hint_text stays visible, and no blurred background is set in this
                // path.
                hintViews.setViewVisibility(R.id.docs_icon, View.GONE);
                hintViews.setViewVisibility(R.id.docs_text, View.GONE);
                hintViews.setViewVisibility(R.id.icon_bg, View.GONE);
                hintViews.setViewVisibility(R.id.docs_hint_text, View.VISIBLE);
                // Built with the application context, the hint tap follows the same
                // WidgetConfigureActivity route as a normal tap.
                PendingIntent hintTap = createOpenAppIntent(appWidgetId, appContext);
                hintViews.setOnClickPendingIntent(R.id.docs_hint_text, hintTap);
                WidgetCaptureUpdates.update(widgetManager, appWidgetId, hintViews);
            }
        }
    }
}
