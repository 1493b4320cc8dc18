/*
 * Renders a small oval widget that shows whether the system night mode is on, and taps open the
 * configuration activity with the display-settings action. Every system callback ends in
 * updateWidget. It picks the real or fallback layout from a boolean preference, paints the blurred
 * wallpaper and tints, sizes the icon and its round background from the widget's height, and
 * pushes the views. refreshAll takes a separate path for each widget: it starts a background blur
 * task from the saved capture bounds, or it shows a hint whose tap opens the configuration
 * activity.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DarkModeOvalR extends AppWidgetProvider {

    /**
     * Called when the launcher changes the widget's size. A resize is scheduled for this id, then
     * the widget is redrawn at once, so the height-based sizing in updateWidget reads the new
     * options.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * The theme-checker service is requested on every update, then each id in the batch is redrawn
     * on its own.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,DarkModeOvalR.class,ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The removed ids go to WidgetCleanup after the base handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * super.onReceive already routes an update broadcast to onUpdate for the ids it carries. This
     * loop then redraws every id WidgetUtils reports for this provider, so a broadcast without ids
     * still refreshes all instances.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DarkModeOvalR.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Builds the complete RemoteViews for one widget and sends them through WidgetCaptureUpdates.
     * uiMode masked with UI_MODE_NIGHT_MASK equals UI_MODE_NIGHT_YES only when dark theme is
     * active. Unless the DarkModeOvalR preference is true, the fallback layout is used, and its
     * unlicensed area opens the license recovery intent. The steps after the else block
     * (drawables, sizing, tap intent) run on whichever layout was chosen.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int currentNightMode = context.getResources().getConfiguration().uiMode;
        boolean isDarkModeOn = (currentNightMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        RemoteViews views;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("DarkModeOvalR", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }else {
            views = new RemoteViews(context.getPackageName(), R.layout.dark_mode_oval_r);
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int overlay = config.getDarkLightColor();
            if (overlay != Color.TRANSPARENT) {
                // Drawing needs a mutable bitmap, so a mutable copy is taken first. SRC_ATOP then
                // paints the overlay colour only over pixels that already have alpha, so
                // transparent areas of the blur stay transparent.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(overlay);
                overlayPaint.setXfermode(
                        new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }

            views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            // The tint is a colour filter on the image view, separate from the overlay baked into
            // the bitmap. It is skipped when fully transparent.
            int tintColor = config.getTintColor();
            if (tintColor != Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Restores the icon views and hides the hint text that refreshAll's no-bounds path shows,
        // because both paths use this layout.
        views.setViewVisibility(R.id.dark_mode_icon, View.VISIBLE);
        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);


        // BlurConfig is loaded again here because the earlier instance exists only when a blur
        // bitmap was found.
        BlurConfig config = BlurConfig.load(context);
        int tint = config.getIconTintColor();
        views.setInt(R.id.icon_bg, "setColorFilter", tint);

        int iconColor = tint;
        // In night mode a sufficiently opaque tint is darkened for the icon
        if (isDarkModeOn) {
            int tintAlpha = config.iconTintAlpha;
            // Darkening applies only when iconTintAlpha is above 60 (255 - 195). Red and green are
            // scaled by 0.4 and rounded, so red 200 and green 150 become 80 and 60. Blue, the
            // factor and the original alpha go to WidgetUtils.composeArgb for the final colour.
            if (tint != Color.TRANSPARENT && tintAlpha > (255 - 195)) {
                float darkenFactor = 0.4f;
                int alpha = Color.alpha(tint);
                int darkR = Math.round(Color.red(tint) * darkenFactor);
                int darkG = Math.round(Color.green(tint) * darkenFactor);
                iconColor = WidgetUtils.composeArgb(Color.blue(tint), darkenFactor, alpha, darkR, darkG);
            }
        }
        views.setInt(R.id.dark_mode_icon, "setColorFilter", iconColor);
        // The text keeps the undarkened tint even in night mode.
        views.setInt(R.id.dark_mode_text, "setColorFilter", tint);

        }
        // The drawables follow the same night-mode flag: the "on" icon with the light-mode label
        // in dark theme, the plain icon with the dark-mode label otherwise.
        views.setImageViewResource(R.id.dark_mode_icon, isDarkModeOn ? R.drawable.dark_mode_oval_on_r :
                R.drawable.dark_mode_oval_r);
        views.setImageViewResource(R.id.dark_mode_text, isDarkModeOn ? R.drawable.light_mode_text :
                R.drawable.dark_mode_text);


        // All sizing below uses heightDp, the smaller of the launcher's max height and
        // pref_oval_max_height (72 if unset). A launcher max of 110 with no preference gives 72; a
        // max of 60 gives 60. Without an options bundle the views keep their layout sizes.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            // When the option is absent, the preference height is used.
            int maxHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int defaultValue = sp.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(defaultValue));
            float finalDp;
            int heightDp;
            if (maxHeightDp > defaultValue) {
                heightDp = defaultValue;
                finalDp = heightDp;
            } else {
                heightDp = maxHeightDp;;
                finalDp = heightDp;
            }


            views.setViewLayoutHeight(R.id.test_patan, finalDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.dark_mode_icon, finalDp, TypedValue.COMPLEX_UNIT_DIP);
            // WidgetHelper.applyLayoutWidth sets the icon width from the height and the factors
            // shown, and the float it returns becomes the icon's start margin.
            float imgPx = WidgetHelper.applyLayoutWidth(finalDp,2.20f,views,R.id.dark_mode_icon,TypedValue.COMPLEX_UNIT_DIP, heightDp, 0.02f);
            views.setViewLayoutMargin(R.id.dark_mode_icon,RemoteViews.MARGIN_START,imgPx,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.dark_mode_text, finalDp, TypedValue.COMPLEX_UNIT_DIP);
            // The text view is sized the same way with other factors, and the value it returns
            // sets both sides of the square icon background.
            float finalLayoutSize = WidgetHelper.applyLayoutWidth(finalDp,2.25f,views,R.id.dark_mode_text,TypedValue.COMPLEX_UNIT_DIP,heightDp,0.71f);


            views.setViewLayoutHeight(R.id.icon_bg, finalLayoutSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg,finalLayoutSize,TypedValue.COMPLEX_UNIT_DIP);
            // The background's start margin is 15.5% of the height; 72 dp gives 11.16 dp.
            float wizPad = heightDp * 0.155f;
            views.setViewLayoutMargin(R.id.icon_bg,RemoteViews.MARGIN_START,wizPad,TypedValue.COMPLEX_UNIT_DIP);
            // size is the pixel side of the background bitmap, and bgR is half of it, so the
            // rounded corners meet and the shape drawn is a circle (size 100 gives radius 50). It
            // is white in night mode and white25 otherwise.
            int size = WidgetHelper.scaleAndRound(heightDp, 0.60f, context.getResources().getDisplayMetrics().density);
            float bgR = size / 2f;
            int bgC = isDarkModeOn ? Color.WHITE : context.getColor(R.color.white25);
            // Bitmap.createBitmap rejects sizes of zero or less, so such a size skips the bitmap
            // and icon_bg keeps its earlier image.
            Bitmap roundedBg = size > 0
                    ? Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888) : null;
            if (roundedBg != null)
            {
                Canvas c = new Canvas(roundedBg);
                RectF bgRect = new RectF(0, 0, size, size);
                float rx = Math.min(bgR, bgR);
                if (rx < 0) rx = 0;
                c.drawRoundRect(bgRect, rx, rx, WidgetHelper.createColorPaint(Paint.ANTI_ALIAS_FLAG, bgC));
            }
            if (roundedBg != null) views.setImageViewBitmap(R.id.icon_bg, roundedBg);


}
        // The tap intent carries this widget id, a reconfigure flag, the display-settings action
        // under single_tap_action and a label. FLAG_UPDATE_CURRENT makes a matching PendingIntent
        // take these current extras.
        Intent clickIntent = WidgetUtils.createConfigIntent(appWidgetId,
                context, WidgetConfigureActivity.class, "appWidgetId");
        WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true,
                Settings.ACTION_DISPLAY_SETTINGS, "single_tap_action");
        clickIntent.putExtra("action_label", "Display Settings");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = WidgetTapIntents.getActivity(context,
                appWidgetId, clickIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.test_patan, pending);
// Every view change above only records actions in the RemoteViews, and nothing reaches the widget
// until this call delivers them.
WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Inside updateWidget, a local variable of the same name shadows this constant.
     */
    public static final int defaultValue = 0;


    /**
     * Redraws every instance through the capture or hint path instead of updateWidget. A null id
     * array ends the call with nothing done.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(am, context,
                DarkModeOvalR.class);
        if (ids == null) return;
        for (int id : ids) {
            int x_start = WidgetConfigureActivity.getSavedX(id, context);
            int y_start = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // With saved bounds the blur runs on its own thread, otherwise a hint is shown
            if (x_start >=0 && y_start >=0 && width > 0 && height >0){
                // Each widget gets its own started HandlerThread, and the WidgetHintTask2 posted
                // to its looper receives the thread, the id and the saved bounds truncated to
                // ints; a saved width of 150.7 becomes 150.
                HandlerThread thread =
                        new HandlerThread(StringFormatter.concat("DarkModeRHintBlur-", id));
                thread.start();
                new Handler(thread.getLooper()).post(
                        new WidgetHintTask2(appCtx, x_start, y_start,
                                (int) width, (int) height, id, thread,
                                23));
            }else {
                // The hint layout hides the icon and its background and shows the hint text. A tap
                // opens configuration for this id with the reconfigure and display-settings
                // extras.
                RemoteViews views =
                        new RemoteViews(appCtx.getPackageName(),
                                R.layout.dark_mode_oval_r);
                views.setViewVisibility(R.id.dark_mode_icon, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent clickIntent = WidgetUtils.createConfigIntent(id,
                        appCtx, WidgetConfigureActivity.class, "appWidgetId");
                WidgetHelper.putBoolAndIntent(clickIntent, "reconfigure", true,
                        Settings.ACTION_DISPLAY_SETTINGS, "single_tap_action");
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pending = WidgetTapIntents.getActivity(appCtx, id, clickIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.test_patan, pending);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
            }
        }
    }
    }
