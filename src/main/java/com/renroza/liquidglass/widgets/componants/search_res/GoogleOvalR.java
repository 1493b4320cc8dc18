/*
 * Renders a pill-shaped widget whose tap starts a web search, carried as the single_tap_action
 * extra into WidgetConfigureActivity in reconfigure mode. onUpdate and onAppWidgetOptionsChanged
 * both rebuild the views through updateWidget. It layers the per-widget blurred wallpaper, the
 * BlurConfig dark/light overlay and tints, and a size capped by a preference, then pushes the
 * result through WidgetCaptureUpdates. updateAll refreshes all placed widgets on its own: ids
 * without saved bounds get a hint view, and the rest get a WidgetHintTask5 posted to a dedicated
 * HandlerThread. The full layout appears only when the boolean preference named after the class is
 * true.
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

public class GoogleOvalR extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * There is no one-time work for the first or last widget; everything happens per widget in
     * updates and deletion.
     */
    @Override
    public final void onEnabled(Context context) {}

    @Override public final void onDisabled(Context context) {}

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Stored per-widget data for the removed ids is handed to WidgetCleanup after the
        // framework's own deletion handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Used only by the hint view in updateAll; updateWidget repeats the same construction inline,
     * so both places must change together.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The search intent is only stored as an extra; the configure activity is what actually
        // opens, with the widget id placed under EXTRA_APPWIDGET_ID.
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        clickIntent.putExtra("reconfigure", true);
        clickIntent.putExtra("single_tap_action", intent);
        clickIntent.putExtra("action_label", "Google Search");
        // This replaces the flags from earlier, so exactly NEW_TASK and CLEAR_TOP apply and a
        // running configure activity is brought forward rather than stacked.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, clickIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The theme checker service is started once, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, GoogleOvalR.class , ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            // The saved options carry the current size; without the max height key, updateWidget
            // leaves the layout sizes untouched.
            Bundle options = manager.getAppWidgetOptions(widgetId);
            updateWidget(context,manager,widgetId,options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        // The views are redrawn at the new size before the configure activity's resize work is
        // scheduled.
        updateWidget(context,appWidgetManager,widgetId,newOptions);
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    /**
     * Walks every widget of this provider and decides, from the bounds WidgetConfigureActivity
     * saved, whether to show the hint or to start blur work off the calling thread.
     */
    public static void updateAll(Context context) {
        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appManager, context, GoogleOvalR.class);
        // A null id array ends the refresh at once.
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
                // The icon views are hidden and only the hint text is shown and made tappable; for
                // example, a saved height of 0 leads here even when x and y are valid.
                RemoteViews hintView = new RemoteViews(appCtx.getPackageName(), R.layout.google_oval_r);
                hintView.setViewVisibility(R.id.google_app, View.GONE);
                hintView.setViewVisibility(R.id.google_app_text, View.GONE);
                hintView.setViewVisibility(R.id.icon_bg, View.GONE);
                hintView.setViewVisibility(R.id.google_hint_text, View.VISIBLE);
                hintView.setOnClickPendingIntent(R.id.google_hint_text, createTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(am, id, hintView);
                continue;
            }

            // The thread name carries the widget id, for example GoogleOvalRHintBlur-3, and the
            // same thread object goes into the task.
            HandlerThread blurThread = new HandlerThread(StringFormatter.concat("GoogleOvalRHintBlur-", id));
            blurThread.start();
            // The float bounds are cut to ints, so a width of 98.7 is passed as 98.
            new Handler(blurThread.getLooper()).post(
                    new WidgetHintTask5(
                            appCtx, widgetX, widgetY, (int) widgetW, (int) widgetH,
                            id, blurThread, 17)
            );
        }
    }

    /**
     * Builds the full view for one widget, pushes it, and adds size-dependent layout only when
     * newOptions is non-null and reports a max height.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is false, so until this key is set the widget shows the unlicensed layout,
        // which opens the license recovery intent on tap.
        boolean isPremium = prefs.getBoolean("GoogleOvalR", false);

        RemoteViews views;
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.google_oval_r);

            // A null bitmap leaves the layout's default background in place.
            Bitmap wallpaperBlur=WallpaperBlurHelper.loadBlurBitmap(context,appWidgetId);
            if (wallpaperBlur!=null){
                BlurConfig blurConfig = BlurConfig.load(context);
                int darknessValue= blurConfig.getDarkLightColor();
                if (darknessValue!=0){
                    // The overlay needs a mutable bitmap to draw into, so a copy is taken and the
                    // loaded bitmap is not modified.
                    wallpaperBlur=wallpaperBlur.copy(wallpaperBlur.getConfig(),true);
                    Canvas canvas=new Canvas(wallpaperBlur);
                    Paint darkLight=WidgetHelpers.createColorPaint(darknessValue);
                    // With SRC_ATOP the overlay covers only pixels that already exist, which keeps
                    // the blur's transparent areas clear.
                    darkLight.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkLight);
                }
                views.setImageViewBitmap(R.id.background_image,wallpaperBlur);
                int tintColor= blurConfig.getTintColor();
                // Only a non-zero tint becomes a colour filter; 0 leaves the bitmap as drawn.
                if(tintColor!=0){views.setInt(R.id.background_image,"setColorFilter",tintColor);}
            }

            // This clears any hint state left by updateAll.
            views.setViewVisibility(R.id.google_hint_text, View.GONE);
            views.setViewVisibility(R.id.google_app, View.VISIBLE);
            views.setViewVisibility(R.id.google_app_text,View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg,View.VISIBLE);

            BlurConfig iconConfig = BlurConfig.load(context);
            int iconColor = iconConfig.getIconTintColor();
            views.setInt(R.id.google_app_text,"setColorFilter",iconColor);
            int iconAlpha = iconConfig.iconTintAlpha;

            int foregroundIconColor = iconColor;
            // With an alpha above 60, red and green are scaled by 0.40 before composing, so red
            // 100 and green 50 go in as 40 and 20; a tint of 0, or an alpha of 60 or less, keeps
            // the icon at the plain tint.
            if (iconColor != 0 && iconAlpha > 60) {
                float bgOpacity = 0.40f;
                foregroundIconColor = WidgetUtils.composeScaledColor(Color.blue(iconColor), bgOpacity,
                        Color.alpha(iconColor),
                        Math.round(Color.red(iconColor)   * bgOpacity),
                        Math.round(Color.green(iconColor) * bgOpacity)
                );
            }
            views.setInt(R.id.google_app, "setColorFilter", foregroundIconColor);
            // The background circle always uses the unscaled tint.
            views.setInt(R.id.icon_bg,"setColorFilter",iconColor);
        }

        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            final int minSize = WidgetHelper.readSizeOption(newOptions,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int limitSize = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(limitSize));
            // The smaller of the reported size and the oval height preference wins: with the
            // default cap of 72, a reported 110 gives 72.
            int finalsize = (minSize > limitSize) ? limitSize : minSize;
            views.setViewLayoutHeight(R.id.search_main_sq_view, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.google_app, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            // Widths are 2.2 times the height, so a height of 50 dp gives 110 dp.
            views.setViewLayoutWidth(R.id.google_app, finalsize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.google_app_text, finalsize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.google_app_text, finalsize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            float iconScale = 0.6f;
            float density = context.getResources().getDisplayMetrics().density;
            // The result feeds the bitmap side; 0 or less means no bitmap is made and the icon
            // background image stays as it was.
            int bgSize = WidgetHelper.scaleAndRound(finalsize,iconScale,density);
            Bitmap solidBakground = (bgSize <= 0) ? null : Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888);
            if (solidBakground!=null){
                Canvas c = new Canvas(solidBakground);
                RectF rect = new RectF(0, 0, bgSize, bgSize);
                // Half the side as the corner radius draws a full circle, so a side of 90 gives a
                // radius of 45.
                float r = bgSize / 2f;
                float effectiveRadius = Math.min(r, r);
                if (effectiveRadius < 0) effectiveRadius = 0;
                Paint bgPaint = WidgetHelper.createFillPaint(1, Color.WHITE);
                c.drawRoundRect(rect, effectiveRadius, effectiveRadius, bgPaint);
            }
            if (solidBakground!=null){
                views.setImageViewBitmap(R.id.icon_bg, solidBakground);
            }
        }

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        clickIntent.putExtra("reconfigure", true);
        clickIntent.putExtra("single_tap_action", intent);
        clickIntent.putExtra("action_label", "Google Search");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // One PendingIntent serves every area, so any tap on the widget opens the same configure
        // flow.
        views.setOnClickPendingIntent(R.id.google_app, pendingIntent);
        views.setOnClickPendingIntent(R.id.google_app_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
