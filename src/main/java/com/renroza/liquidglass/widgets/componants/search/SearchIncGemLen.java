/*
 * Renders a search widget with several app icons and keeps it current. onUpdate and
 * onAppWidgetOptionsChanged both call updateWidget, which reads default SharedPreferences and
 * BlurConfig, chooses the fallback or the search layout, tints the icons, sizes the frame as a
 * square from the options bundle, wires taps for web search, voice, an app launched by package id,
 * incognito browsing and reconfiguration, and pushes the views through WidgetCaptureUpdates.
 * refreshAllWidgets separately hands widgets with valid saved bounds to a WidgetUpdateTask8 on a
 * per-widget HandlerThread and gives the others a hint layout whose frame tap reopens
 * WidgetConfigureActivity.
 */
package com.renroza.liquidglass.widgets.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchIncGemLen extends AppWidgetProvider {
    /**
     * Fallback colors for the "widget_icon_color" and "widget_bg_color" preferences; parseColor on
     * six hex digits yields a fully opaque color.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * The theme checker service is started first, then each widget is rebuilt with its current
     * options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, SearchIncGemLen.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget; a null options bundle skips the
     * sizing step and leaves the frame at its layout size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        android.content.SharedPreferences defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        int iconColor = defaultPrefs.getInt("widget_icon_color", defaultIconColor);
        int bgColor = defaultPrefs.getInt("widget_bg_color", defaultBgColor);

        boolean blackwhiteMode = defaultPrefs.getBoolean("black_white_mode", false);
        int blackwhiteColor = defaultPrefs.getInt("black_white_mode_color", 0xFF000000);

        // Defaults of 145 and 200 apply when nothing is stored and feed the square-size choice
        // below.
        int min_height_threshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int max_width_for_scaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // The preference reads false unless stored as true, so with nothing stored the fallback
        // layout is shown and its tap goes to the recovery pending intent from LicenseGate.
        if (!defaultPrefs.getBoolean("SearchIncGemLen", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            android.app.PendingIntent recoveryPi = 
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryPi);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_inc_gem_len_r);
            // Try to load saved blurred wallpaper bitmap
            android.graphics.Bitmap blurred = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // When no blurred bitmap is stored for this id the layout's own background stays and
            // neither tint applies.
            if (blurred != null) {
                // Apply light/dark tint overlay if set
                com.renroza.liquidglass.widgets.helper.BlurConfig _tcfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int _dlTint = _tcfg.getDarkLightColor();
                if (_dlTint != 0) {
                    // The copy is mutable because Canvas needs a mutable bitmap; SRC_ATOP then
                    // lays the overlay only over existing pixels, leaving transparent areas
                    // untouched.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas _tc = new android.graphics.Canvas(blurred);
                    android.graphics.Paint _tp = WidgetHelpers.createColorPaint(_dlTint);
                    _tp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    _tc.drawPaint(_tp);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tintColor = _tcfg.getTintColor();
                if (tintColor != 0) {
                    // ImageView.setColorFilter(int) applies this tint in SRC_ATOP mode over the
                    // bitmap and its overlay.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // These calls undo the hint state that refreshAllWidgets sets when saved bounds are
            // missing.
            views.setViewVisibility(R.id.claude_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.chat_gpt_bg, View.VISIBLE);
            views.setViewVisibility(R.id.grok__icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // Loaded again because the earlier config exists only inside the bitmap branch.
            com.renroza.liquidglass.widgets.helper.BlurConfig _glassCfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int _gInc = _glassCfg.getIconTintColor();
            // Each icon gets the plain tint except incognito_search and gemini_icon, which go
            // through darkenIconTint; with a tint of 0 or an alpha of 60 or less all eight receive
            // the same value.
            views.setInt(R.id.google_icon2, "setColorFilter", _gInc);
            views.setInt(R.id.google_icon, "setColorFilter", _gInc);
            views.setInt(R.id.incognito_search2, "setColorFilter", _gInc);
            views.setInt(R.id.incognito_search, "setColorFilter", darkenIconTint(_gInc, _glassCfg.iconTintAlpha));
            views.setInt(R.id.gemini_icon2, "setColorFilter", _gInc);
            views.setInt(R.id.gemini_icon, "setColorFilter", darkenIconTint(_gInc, _glassCfg.iconTintAlpha));
            views.setInt(R.id.lens_icon2, "setColorFilter", _gInc);
            views.setInt(R.id.lens_icon, "setColorFilter", _gInc);
        }


        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int maxHeight = WidgetSize.height(options);

            // Get the current max height
            int maxCurrentHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Heights under the threshold use the width capped by max_width_for_scaling, others
            // the smaller side. Example: height 100 and width 250 give min(250, 200) = 200 dp;
            // height 180 and width 160 give 160 dp.
            float baseSize = maxHeight < min_height_threshold ?

                    Math.min(minWidth, max_width_for_scaling) :
                    // For other heights, use the smaller dimension
                    Math.min(minWidth, maxHeight);

            // Width and height get the same value, so the frame is square.
            // RemoteViews.setViewLayoutWidth and setViewLayoutHeight exist only from API 31.
            views.setViewLayoutWidth(R.id.search_main_sq_view, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.search_main_sq_view, baseSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // --- Text / Google Logo ---
        PendingIntent textSearchPendingIntent = PendingIntent.getActivity(
                context, 0, new Intent(Intent.ACTION_WEB_SEARCH),
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );
        // Request code 0 is shared with the incognito intent below; their distinct actions keep
        // them separate pending intents.
        views.setOnClickPendingIntent(R.id.google_icon, textSearchPendingIntent);

        // --- Voice ---
        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent voicePendingIntent;

        // Hands-free voice search in the Google app, falling back to the voice command intent
        Intent geminiIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", 
                "com.google.android.googlequicksearchbox");
        
        // The hands-free intent is used only if resolveActivity finds a handler; otherwise the
        // voice command intent is used.
        if (context.getPackageManager().resolveActivity(geminiIntent, 0) != null) {
            voicePendingIntent = PendingIntent.getActivity(context, 1, geminiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            voicePendingIntent = PendingIntent.getActivity(context, 1, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Sets the voice tap on the Gemini icon and returns the Lens launch intent
        Intent lensLaunchIntent = StringFormatter.setClickIntent(views, R.id.gemini_icon, voicePendingIntent, context, "com.google.ar.lens");
        // A null return falls back to an ACTION_VIEW intent on a market: URI for the same package
        // id, which an installed store app can open.
        if (lensLaunchIntent == null) {
            lensLaunchIntent = new Intent(Intent.ACTION_VIEW);
            lensLaunchIntent.setData(android.net.Uri.parse("market://details?id=com.google.ar.lens"));
        }
        // Request code 2 is used only here, apart from the 0 and 1 used by the other taps.
        PendingIntent lensPendingIntent = PendingIntent.getActivity(
                context, 2, lensLaunchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.lens_icon, lensPendingIntent);

        Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");

        PendingIntent qrPendingIntent = PendingIntent.getActivity(
                context, 0, incognitoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );


        // The helper gets the incognito pending intent for R.id.incognito_search and
        // WidgetConfigureActivity; the returned Intent is filled with this widget's id and the
        // reconfigure flag, and setFlags then replaces any flags it carried.
        Intent incognitoLaunchIntent = WidgetHelper.setClickIntent(views, R.id.incognito_search, qrPendingIntent,
                context, WidgetConfigureActivity.class);
        incognitoLaunchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        incognitoLaunchIntent.putExtra("reconfigure", true);
        incognitoLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent cpPI = WidgetTapIntents.getActivity(context, appWidgetId, incognitoLaunchIntent, 0x0A000000);
        // A tap on the frame reopens configuration for this widget.
        views.setOnClickPendingIntent(R.id.search_main_sq_view, cpPI);

        // Both the fallback and the search layout are pushed through this one call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns the input unchanged when it is 0 or iconTintAlpha is 60 or less. Example: red 200
     * and green 100 become round(80.0) = 80 and round(40.0) = 40, alpha is kept, and blue with the
     * 0.4 factor goes to WidgetUtils.argbWithScaledBlue along with alpha, red and green.
     * SearchGeminiIncogR.updateWidget applies the same rule inline.
     */
    public static int darkenIconTint(int iconColor, int iconTintAlpha) {
        if (iconColor == 0 || iconTintAlpha <= 60) return iconColor;
        int a = Color.alpha(iconColor);
        int r = Math.round(Color.red(iconColor) * 0.4f);
        int g = Math.round(Color.green(iconColor) * 0.4f);
        return WidgetUtils.argbWithScaledBlue(Color.blue(iconColor), 0.4f, a, r, g);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Stored state for each removed id is cleaned up after the framework's default handling.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        // A resize is scheduled, then the widget is rebuilt with the new options so the square
        // size follows the new dimensions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(
                context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(
                context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Nothing happens on first add; the service start lives in onUpdate.
     */
    @Override
    public final void onEnabled(Context context) {

    }

    @Override
    public final void onDisabled(Context context) {

    }

    /**
     * Refresh all search widgets with a freshly-captured blurred wallpaper
     * background when their saved position and size are known; otherwise
     * show the hint text and make a tap reopen the configure activity.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = unnamed.WidgetUtils.getWidgetIds(
                manager, context, SearchIncGemLen.class
        );
        // A null id array ends the method without touching any widget.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int wp_x = WidgetConfigureActivity.getSavedX(
                    widgetId, context
            );
            int wp_y = WidgetConfigureActivity.getSavedY(
                    widgetId, context
            );
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(
                    widgetId, context
            );
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(
                    widgetId, context
            );

            final Context appCtx = context.getApplicationContext();

            // Bounds are valid only when x and y are zero or more and both sizes above zero; e.g.
            // a saved width of 0 takes the hint path.
            final boolean hasSavedBounds = wp_x >= 0 && wp_y >= 0
                    && !(widgetWidth <= 0) && !(widgetHeight <= 0);
            if (!hasSavedBounds) {
                // The hint layout is built directly, without background, tints or search intents;
                // the four icon backgrounds are hidden and the hint shown, the reverse of
                // updateWidget's search branch.
                android.widget.RemoteViews views =
                        new android.widget.RemoteViews(
                                appCtx.getPackageName(),
                                R.layout.search_inc_gem_len_r);
                views.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
                views.setViewVisibility(R.id.grok__icon_bg, View.GONE);
                views.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
                views.setViewVisibility(R.id.claude_icon_bg, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent reconfigureIntent = unnamed.WidgetUtils.newIntentWithExtra(
                        widgetId, appCtx, WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putExtras(reconfigureIntent, "reconfigure", true,
                        Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                // setFlags replaces earlier flags; NEW_TASK allows the start from a widget pending
                // intent and CLEAR_TOP reuses an open configure activity.
                reconfigureIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                android.app.PendingIntent reconfigurePi =
                        WidgetTapIntents.getActivity(
                                appCtx, widgetId, reconfigureIntent, 0x0A000000
                        );
                views.setOnClickPendingIntent(R.id.search_main_sq_view, reconfigurePi);
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(appCtx), widgetId, views);
                // No capture is started for this id; the loop moves on.
                continue;
            }

            // Blur capture runs on its own background thread
            HandlerThread thread = new HandlerThread(
                    StringFormatter.concat("BatteryRHintBlur-", widgetId));
            // Started before getLooper, which returns null on an unstarted thread.
            thread.start();
            // The float sizes are truncated by the casts, e.g. 150.9 becomes 150; each widget gets
            // its own thread and task.
            new Handler(thread.getLooper()).post(new WidgetUpdateTask8(
                    appCtx,
                    wp_x, wp_y, (int) widgetWidth, (int) widgetHeight,
                    widgetId, thread,
                    20));
        }
    }
}
