/*
 * Draws a home-screen widget that opens the store app by way of the widget configuration screen.
 * It shows either a licence-recovery layout or an oval button over a blurred wallpaper image. The
 * system callbacks onUpdate and onAppWidgetOptionsChanged both lead into updateWidget, which picks
 * the layout, applies blur and tint settings from BlurConfig, sizes the oval from the options
 * bundle and binds the tap targets. updateAllWidgets is a separate static entry point: it shows a
 * hint for widgets without saved capture geometry and otherwise hands each widget to a background
 * thread. State comes from default shared preferences and from values kept by
 * WidgetConfigureActivity.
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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PlaystoreOvalR extends AppWidgetProvider {
    /**
     * Compared with 1 to get the default for the licence preference, so with 0 a widget counts as
     * inactive until its preference key is stored as true.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds the tap action for the hint layout. The store app's launch intent, or a market:
     * details view of the store package when no launcher entry exists, becomes the
     * single_tap_action extra of an intent to WidgetConfigureActivity. That intent also carries
     * the widget id, reconfigure=true and a label, so a tap opens the configuration screen with
     * the store intent among its extras.
     */
    public static PendingIntent getPlayStorePendingIntent(int appWidgetId, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.android.vending"));
        }
        Intent configIntent =
                WidgetHelpers.createIntentWithFlags(
                        intent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", intent);
        configIntent.putExtra("action_label", "Open Play Store");
        // setFlags overwrites every flag set earlier, including any added by
        // createIntentWithFlags, so the final flags are exactly CLEAR_TOP and NEW_TASK.
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Refreshes every placed instance from the capture geometry saved by WidgetConfigureActivity.
     * A negative x or y, or a non-positive width or height, counts as missing. Missing geometry
     * gets the hint layout with only the hint text visible and tappable. Complete geometry gets a
     * new HandlerThread named after the widget id, which runs WidgetHintUpdater3 with the geometry
     * cast to int, the thread itself and 7.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PlaystoreOvalR.class);

        if (ids != null) {
            for (int appWidgetId : ids) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // Example: x = -1 with a 200 × 80 size still takes the hint branch, because any
                // single bad value is enough.
                if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.playstore_oval_r);
                    views.setViewVisibility(R.id.playstore2, View.GONE);
                    views.setViewVisibility(R.id.playstore_text, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.playstore_hint_text, View.VISIBLE);

                    views.setOnClickPendingIntent(R.id.playstore_hint_text, getPlayStorePendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                } else {
                    HandlerThread hintThread = new HandlerThread(StringFormatter.concat("PlaystoreOvalRHintBlur-", appWidgetId));
                    // The thread must be started before getLooper, which returns null for a thread
                    // that is not yet running, so the Handler could not be built.
                    hintThread.start();
                    Handler hintHandler = new Handler(hintThread.getLooper());
                    hintHandler.post(new WidgetHintUpdater3(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, hintThread, 7));
                }
            }
        }
    }

    /**
     * Makes sure the theme service is running, then redraws each requested id with its current
     * options bundle so the sizing step in updateWidget sees the bounds the host reports.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme monitoring service
        ServiceHelper.startServiceIfNotStarted(context, PlaystoreOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and pushes it through WidgetCaptureUpdates.
     * The licence preference picks either the recovery layout, whose own tap goes to LicenseGate's
     * recovery intent, or the oval layout. The sizing step and the store tap bindings after that
     * choice run for either layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference key is the class's simple name, shared with whatever code writes the
        // licence state.
        boolean isActive = sharedPreferences.getBoolean(PlaystoreOvalR.class.getSimpleName(), DEFAULT_VALUE == 1);
        RemoteViews views;
        if (!isActive) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.playstore_oval_r);

            // Apply the per-widget blurred wallpaper background with dark/light overlay and tint
            {
                Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    com.renroza.liquidglass.widgets.helper.BlurConfig bc =
                        com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                    int dlColor = bc.getDarkLightColor();
                    if (dlColor != Color.TRANSPARENT) {
                        // Canvas needs a mutable bitmap, so the loaded image is copied as mutable
                        // before drawing. SRC_ATOP then paints the overlay colour only over pixels
                        // that already exist, so transparent areas of the blur stay clear.
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurBitmap);
                        Paint p = WidgetHelpers.createColorPaint(dlColor);
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(p);
                    }
                    // The dark/light overlay is baked into the bitmap, but the tint is applied
                    // afterwards as a colour filter on the view.
                    views.setImageViewBitmap(R.id.background_image, blurBitmap);
                    int tc = bc.getTintColor();
                    if (tc != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", tc);
                    }
                }
            }

            // Show the button views and hide the hint text, the reverse of the hint state that
            // updateAllWidgets sets on the same layout.
            views.setViewVisibility(R.id.playstore_hint_text, View.GONE);
            views.setViewVisibility(R.id.playstore2, View.VISIBLE);
            views.setViewVisibility(R.id.playstore_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // Apply icon tint
            BlurConfig config = BlurConfig.load(context);
            int color = config.getIconTintColor();
            views.setInt(R.id.playstore_text, "setColorFilter", color);

            // Darken the play button tint only when the icon tint alpha exceeds the threshold
            final int minBackgroundAlphaThreshold = 60;

            int playButtonColor = color;
            // Both conditions must hold: a transparent tint, or an alpha setting of 60 or less,
            // leaves the button with the plain tint. Example: red 200 and green 100 become 80 and
            // 40. Blue, the 0.4 factor and the unchanged alpha go to scaledArgb with them.
            if (color != Color.TRANSPARENT && config.iconTintAlpha > minBackgroundAlphaThreshold) {
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                // Scale the colour to 40%
                float colorFactor = 0.4f;
                red = Math.round(red * colorFactor);
                green = Math.round(green * colorFactor);

                // Compute final background colour
                playButtonColor = WidgetUtils.scaledArgb(blue, colorFactor, alpha, red, green);
            }
            views.setInt(R.id.playstore2, "setColorFilter", playButtonColor);

            // Tint the separate icon background view
            views.setInt(R.id.icon_bg, "setColorFilter", color);
        }

        // Sizing runs only when the host reports a max height; otherwise the sizes from the XML
        // layout stay. The value getThirdInt returns for the three option keys is capped by
        // pref_oval_max_height, which defaults to 72. A reported 90 therefore becomes 72, giving
        // an oval 72 × 2.2 = 158.4 dp wide and 72 dp high.
        if(appWidgetOptions != null && appWidgetOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int minWidth = WidgetHelper.getThirdInt(appWidgetOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxWidthForScaling = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(maxWidthForScaling));
            if(minWidth > maxWidthForScaling) {minWidth = maxWidthForScaling;}
            views.setViewLayoutHeight(R.id.search_main_sq_view, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            // Search Bar (Oval) has a fixed 2.2× width-to-height ratio.
            float ovalWidthDp = minWidth * 2.2f;
            views.setViewLayoutHeight(R.id.playstore2, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.playstore2, ovalWidthDp, TypedValue.COMPLEX_UNIT_DIP);

            // Size the icon views with the widget height
            views.setViewLayoutHeight(R.id.playstore_text, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.playstore_text, ovalWidthDp, TypedValue.COMPLEX_UNIT_DIP);

            // The circle size comes from scaleAndRound with minWidth, 0.6 and the screen density.
            // When the result is not positive, no bitmap is built and icon_bg keeps the image from
            // its layout.
            int diameter = WidgetHelper.scaleAndRound(minWidth, 0.6f, context.getResources().getDisplayMetrics().density);
            float radius = diameter / 2.0f;

            Bitmap roundedBitmap = null;
            if (diameter > 0) {
                roundedBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);
                // Square covering the whole bitmap
                RectF rect = new RectF(0, 0, radius * 2, radius * 2);
                float virtualRadius = Math.min(radius, radius);
                if (virtualRadius < 0) {
                    virtualRadius = 0;
                }
                // Corner radius of half the side draws a filled circle
                canvas.drawRoundRect(rect, virtualRadius, virtualRadius, WidgetHelper.createColorPaint(1, -1));
            }

            if (roundedBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, roundedBitmap);
            }
        }
        // Same configuration-screen intent as getPlayStorePendingIntent, rebuilt here and bound to
        // the oval, the icon, its background and the outer view, so a tap anywhere opens the
        // configuration screen carrying the store intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.android.vending"));
        }
        Intent configIntent =
                WidgetHelpers.createIntentWithFlags(
                        launchIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                        context,
                        WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Play Store");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent singleTapIntent =
                WidgetTapIntents.getActivity(
                        context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.playstore2, singleTapIntent);
        views.setOnClickPendingIntent(R.id.playstore_text, singleTapIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, singleTapIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, singleTapIntent);

        // Runs for both the recovery and the oval layout, after the tap bindings, so a single
        // update carries all changes.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
        // Service is started in onUpdate
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws at once with the new options bundle, then asks WidgetConfigureActivity to
        // schedule a resize for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base class runs first, then the removed ids go to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
