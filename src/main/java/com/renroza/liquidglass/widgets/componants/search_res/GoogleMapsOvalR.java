/*
 * Renders a pill-shaped home-screen widget that opens Google Maps, or the Maps store listing when
 * Maps cannot be launched, through WidgetConfigureActivity in reconfigure mode. The framework
 * callbacks onUpdate and onAppWidgetOptionsChanged both lead to updateWidget. It builds
 * RemoteViews from the per-widget blurred wallpaper, the shared BlurConfig colours and the current
 * size options, then pushes them through WidgetCaptureUpdates. updateAll is a separate static
 * entry point: for each widget it shows a hint when WidgetConfigureActivity has no saved bounds,
 * and otherwise posts a WidgetHintTask5 with those bounds to its own HandlerThread. The full
 * layout appears only when a boolean preference keyed by the class name is true.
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

public class GoogleMapsOvalR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * No setup or teardown runs when the first widget is added or the last one removed; per-widget
     * work happens only in updates and in onDeleted.
     */
    @Override
    public final void onEnabled(Context context) {}
    @Override public final void onDisabled(Context context) {}

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the framework's own handling, once for the whole array of
        // removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds the tap action for the hint view in updateAll; updateWidget builds the same intent
     * inline, so a change to the tap target has to be made in both places.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        final PackageManager pm = context.getPackageManager();
        // This is null when Maps is not installed or has no launcher entry, and then a market:
        // VIEW intent for the Maps listing is used instead.
        Intent mapsIntent = pm.getLaunchIntentForPackage("com.google.android.apps.maps");
        if (mapsIntent == null) {
            mapsIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
        }
        // The activity actually launched is the configure activity; the Maps intent only rides
        // along as the single_tap_action extra, next to the widget id and the reconfigure flag.
        final Intent launchIntent = WidgetHelpers.createIntentWithFlags(mapsIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launchIntent.putExtra("reconfigure", true);
        launchIntent.putExtra("single_tap_action", mapsIntent);
        launchIntent.putExtra("action_label", "Open Maps");
        // setFlags replaces any flags set earlier, leaving exactly NEW_TASK and CLEAR_TOP, so a
        // running configure activity is reused and the activities above it are cleared.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take these fresh extras
        // instead of keeping its old ones.
        return WidgetTapIntents.getActivity(context, appWidgetId, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The theme checker service is started before any widget is drawn, and only if it is not
        // already running.
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleMapsOvalR.class,
                ThemeCheckerService.class
        );

        for (int widgetId : appWidgetIds) {
            // The stored options are read so that a routine update keeps the size-dependent
            // layout; with options lacking the max height, updateWidget skips its sizing block.
            Bundle options = manager.getAppWidgetOptions(widgetId);
            updateWidget(context, manager, widgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        // The views are rebuilt at the new size first, and only then is the configure activity's
        // resize work scheduled for this id.
        updateWidget(context, appWidgetManager, widgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    /**
     * Refreshes every placed widget of this provider from the bounds WidgetConfigureActivity saved
     * for it, and moves the work for widgets with bounds off the calling thread.
     */
    public static void updateAll(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, GoogleMapsOvalR.class);
        // A null array means there is nothing to refresh; an empty array just skips the loop.
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager am = AppWidgetManager.getInstance(context);

            final int widgetX = WidgetConfigureActivity.getSavedX(id, context);
            final int widgetY = WidgetConfigureActivity.getSavedY(id, context);
            final float widgetW = WidgetConfigureActivity.getSavedWidth(id, context);
            final float widgetH = WidgetConfigureActivity.getSavedHeight(id, context);

            Context appCtx = context.getApplicationContext();

            // Without saved widget bounds, show the hint instead of a blurred background
            if (widgetX < 0 || widgetY < 0 || widgetW <= 0 || widgetH <= 0) {
                // The normal layout is reused with its icon views hidden, so only the hint text
                // shows and takes the tap; for example, a widget whose saved x is -1 or whose
                // width is 0 ends up here.
                RemoteViews hintView = new RemoteViews(appCtx.getPackageName(), R.layout.google_maps_oval_r);
                hintView.setViewVisibility(R.id.maps_icon, View.GONE);
                hintView.setViewVisibility(R.id.maps_text, View.GONE);
                hintView.setViewVisibility(R.id.icon_bg, View.GONE);
                hintView.setViewVisibility(R.id.maps_hint_text, View.VISIBLE);
                hintView.setOnClickPendingIntent(R.id.maps_hint_text, createTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(am, id, hintView);
                continue;
            }

            // Each widget with bounds gets its own thread named with its id, for example
            // GoogleMapsOvalRHintBlur-7, and that thread object is passed into the task.
            HandlerThread blurThread = new HandlerThread(StringFormatter.concat("GoogleMapsOvalRHintBlur-", id));
            blurThread.start();
            // The saved float width and height are truncated by the int cast, so 171.9 becomes
            // 171.
            new Handler(blurThread.getLooper()).post(new WidgetHintTask5(
                    appCtx, widgetX, widgetY, (int) widgetW, (int) widgetH,
                    id, blurThread, 16
            ));
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget; newOptions may be null, in which
     * case no size is applied and only the colours and tap targets are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so until it is set the widget shows the unlicensed layout,
        // and tapping that layout fires the license recovery intent.
        boolean isPremium = prefs.getBoolean("GoogleMapsOvalR", false);

        RemoteViews views;
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.google_maps_oval_r);

            // With no blurred bitmap for this id, the background view keeps whatever the layout
            // defines.
            Bitmap wallpaperBlur=WallpaperBlurHelper.loadBlurBitmap(context,appWidgetId);
            if (wallpaperBlur!=null){
                BlurConfig blurConfig = BlurConfig.load(context);
                int darknessValue= blurConfig.getDarkLightColor();
                if (darknessValue!=0){
                    // A Canvas can only draw into a mutable bitmap, so the overlay is drawn on a
                    // mutable copy and the loaded bitmap is left as it was.
                    wallpaperBlur=wallpaperBlur.copy(wallpaperBlur.getConfig(),true);
                    Canvas canvas=new Canvas(wallpaperBlur);
                    Paint darkLight=WidgetHelpers.createColorPaint(darknessValue);
                    // SRC_ATOP paints the overlay colour only over existing pixels, so transparent
                    // areas of the blur stay transparent.
                    darkLight.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkLight);
                }
                views.setImageViewBitmap(R.id.background_image,wallpaperBlur);
                int tintColor= blurConfig.getTintColor();
                // A tint of 0 means no tint; any other value is applied as a colour filter over
                // the bitmap.
                if(tintColor!=0){views.setInt(R.id.background_image,"setColorFilter",tintColor);}
            }

            // These visibilities undo the hint state that updateAll may have pushed earlier.
            views.setViewVisibility(R.id.maps_hint_text, View.GONE);
            views.setViewVisibility(R.id.maps_icon, View.VISIBLE);
            views.setViewVisibility(R.id.maps_text,View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg,View.VISIBLE);

            BlurConfig iconConfig = BlurConfig.load(context);
            int iconColor = iconConfig.getIconTintColor();
            views.setInt(R.id.maps_text,"setColorFilter",iconColor);
            int iconAlpha = iconConfig.iconTintAlpha;

            int foregroundIconColor = iconColor;
            // Red and green are scaled by 0.40 before the colour is composed, so red 200 and green
            // 150 are passed as 80 and 60, while blue and alpha are passed unscaled along with the
            // factor; a tint of 0, or an alpha of 60 or less, keeps the plain tint.
            if (iconColor != 0 && iconAlpha > 60) {
                float bgOpacity = 0.40f;
                foregroundIconColor = WidgetUtils.composeScaledColor(Color.blue(iconColor), bgOpacity,
                        Color.alpha(iconColor),
                        Math.round(Color.red(iconColor)   * bgOpacity),
                        Math.round(Color.green(iconColor) * bgOpacity)
                );
            }
            views.setInt(R.id.maps_icon, "setColorFilter", foregroundIconColor);
            // The circle behind the icon keeps the unscaled tint, so the two differ only when the
            // scaled colour was composed.
            views.setInt(R.id.icon_bg,"setColorFilter",iconColor);
        }

        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            final int minSize = WidgetHelper.readSizeOption(newOptions,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int limitSize = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(limitSize));
            // The host's size is capped by the oval height preference, which defaults to 72: a
            // reported 90 gives 72, and a reported 60 stays 60.
            int finalsize = (minSize > limitSize) ? limitSize : minSize;
            views.setViewLayoutHeight(R.id.search_main_sq_view, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.maps_icon, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            // Icon and text views are 2.2 times as wide as they are tall, so a height of 72 dp
            // gives a width of 158.4 dp.
            views.setViewLayoutWidth(R.id.maps_icon, finalsize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.maps_text, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.maps_text, finalsize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            float iconScale = 0.6f;
            float density = context.getResources().getDisplayMetrics().density;
            // The side of the background bitmap comes from the final size, the 0.6 factor and the
            // display density; a result of 0 or less leaves the icon background image unchanged.
            int bgSize = WidgetHelper.scaleAndRound(finalsize,iconScale,density);
            Bitmap opaqueBg=(bgSize <= 0) ? null : Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888);
            if (opaqueBg!=null){
                Canvas c = new Canvas(opaqueBg);
                RectF rect = new RectF(0, 0, bgSize, bgSize);
                // A corner radius of half the side turns the rounded rectangle into a full circle;
                // for example, a side of 130 gives a radius of 65.
                float r = bgSize / 2f;
                float effectiveRadius = Math.min(r, r);
                if (effectiveRadius < 0) effectiveRadius = 0;
                Paint bgPaint = WidgetHelper.createFillPaint(1, Color.WHITE);
                c.drawRoundRect(rect,effectiveRadius,effectiveRadius,bgPaint);
            }
            if (opaqueBg!=null){
                views.setImageViewBitmap(R.id.icon_bg,opaqueBg);
            }
        }

        Intent mapsIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        if (mapsIntent == null) mapsIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
        final Intent clickIntent = WidgetHelpers.createIntentWithFlags(mapsIntent,Intent.FLAG_ACTIVITY_NEW_TASK,context,WidgetConfigureActivity.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); clickIntent.putExtra("reconfigure", true);
        clickIntent.putExtra("single_tap_action", mapsIntent); clickIntent.putExtra("action_label", "Open Maps");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // All four areas share one PendingIntent, so a tap anywhere on the pill goes to the same
        // place.
        views.setOnClickPendingIntent(R.id.maps_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.maps_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
