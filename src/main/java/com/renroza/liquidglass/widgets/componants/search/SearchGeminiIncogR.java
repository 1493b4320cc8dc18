/*
 * Renders a home-screen search widget and keeps it current. Both onUpdate and
 * onAppWidgetOptionsChanged route into updateWidget, which reads default SharedPreferences and
 * BlurConfig, picks either the fallback layout or the search layout with a blurred, tinted
 * background, wires the tap intents and pushes the result through WidgetCaptureUpdates.
 * refreshAllWidgets is the separate path for re-capturing backgrounds: widgets whose saved
 * position and size from WidgetConfigureActivity are valid get a WidgetUpdateTask8 posted to a
 * dedicated HandlerThread, and the rest get a hint layout whose frame tap reopens the configure
 * activity.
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
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchGeminiIncogR extends AppWidgetProvider {
    /**
     * Compared with 1 to form the default of the unlock preference read in updateWidget; as 0 that
     * default is false, so a widget shows the fallback layout until the "SearchGeminiIncogR"
     * preference is stored as true.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Refresh all widgets of this provider with a freshly-captured blurred
     * wallpaper background, but only when their stored position/size are
     * known.
     *
     * For a widget that hasn't been configured yet, hide the icons, show
     * the hint text and make a tap reopen the configure activity.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are looked up for this provider class; a null result means there is nothing to
        // refresh, so the method ends without touching any widget.
        int[] widgetIds = unnamed.WidgetUtils.getWidgetIds(
                manager, context, SearchGeminiIncogR.class);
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

            // Bounds count as saved only when both coordinates are zero or more and both sizes are
            // above zero; for example x = -1 or a width of 0 sends the widget to the hint path
            // below instead of starting a capture.
            final boolean hasSavedBounds = wp_x >= 0 && wp_y >= 0
                    && !(widgetWidth <= 0) && !(widgetHeight <= 0);
            if (!hasSavedBounds) {
                // The hint layout is built directly rather than through updateWidget, so it gets
                // no background bitmap, tints or search intents; only visibility and the frame tap
                // are set.
                android.widget.RemoteViews views =
                        new android.widget.RemoteViews(
                                appCtx.getPackageName(),
                                R.layout.search_gemini_incog_r);
                views.setViewVisibility(R.id.call_icon_bg, View.GONE);
                views.setViewVisibility(R.id.box_view, View.GONE);
                views.setViewVisibility(R.id.incognito_search_only, View.GONE);
                // This is the reverse of the visibility set in updateWidget's search branch, so a
                // later updateWidget on the search layout restores the normal look.
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent reconfigureIntent = unnamed.WidgetUtils.newIntentWithExtra(
                        widgetId, appCtx, WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
                WidgetHelper.putExtras(reconfigureIntent, "reconfigure", true,
                        Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                // setFlags replaces any flags already on the intent. NEW_TASK is needed because
                // the activity is started from a pending intent outside any activity task, and
                // CLEAR_TOP reuses an open configure activity by clearing what sits above it.
                reconfigureIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                android.app.PendingIntent reconfigurePi =
                        WidgetTapIntents.getActivity(
                                appCtx, widgetId, reconfigureIntent, 0x0A000000
                        );
                // The whole frame becomes the tap target, so a tap anywhere on an unconfigured
                // widget reopens configuration.
                views.setOnClickPendingIntent(R.id.search_main_sq_view, reconfigurePi);
                WidgetCaptureUpdates.update(
                        AppWidgetManager.getInstance(appCtx), widgetId, views);
                continue;
            }

            // The saved sizes are floats and the casts truncate toward zero, e.g. 150.9 becomes
            // 150.
            final int minWidthSnapshot = (int) widgetWidth;
            final int minHeightSnapshot = (int) widgetHeight;

            // Blur capture runs on its own background thread
            HandlerThread thread = new HandlerThread(
                    StringFormatter.concat("BatteryRHintBlur-", widgetId));
            // The thread must be started before getLooper, which returns null for a thread that
            // has not started.
            thread.start();
            // Each widget with bounds gets its own thread, and the task receives that thread along
            // with the application context, the saved position, the truncated size and the widget
            // id.
            new Handler(thread.getLooper()).post(new WidgetUpdateTask8(
                    appCtx,
                    wp_x, wp_y, minWidthSnapshot, minHeightSnapshot,
                    widgetId, thread,
                    19));
        }
    }

    /**
     * The theme checker service is started before any widget is drawn; each widget is then rebuilt
     * with its own current options bundle so sizing follows the dimensions the host reports.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the theme checker service is running
        com.renroza.liquidglass.widgets.helper.ServiceHelper.startServiceIfNotStarted(context, SearchGeminiIncogR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

        }
    }
    /**
     * Builds and pushes the complete RemoteViews for one widget; options may be null, in which
     * case the size-based step is skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        android.content.SharedPreferences defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        int blackwhiteColor = defaultPrefs.getInt("black_white_mode_color", 0xFF000000);

        // Defaults of 145 and 200 apply when no value is stored; both feed the base-size choice
        // further down.
        int min_height_threshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int max_width_for_scaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // With no stored value the check sees false and the fallback layout is used; only a stored
        // true enables the search layout.
        if (!defaultPrefs.getBoolean("SearchGeminiIncogR", DEFAULT_VALUE == 1)) {
            // The fallback layout carries no search controls; its own wired tap sends the user to
            // the recovery pending intent from LicenseGate.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            android.app.PendingIntent recoveryPi = 
                    com.renroza.liquidglass.widgets.helper.LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryPi);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog_r);
            // Try to load saved blurred wallpaper bitmap
            android.graphics.Bitmap blurred = com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                // Apply light/dark tint overlay if set
                com.renroza.liquidglass.widgets.helper.BlurConfig _tcfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                int _dlTint = _tcfg.getDarkLightColor();
                // A value of 0 means no overlay is configured.
                if (_dlTint != 0) {
                    // A mutable copy is drawn on, since a Canvas can only wrap a mutable bitmap,
                    // and the loaded bitmap itself is left unchanged.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    android.graphics.Canvas _tc = new android.graphics.Canvas(blurred);
                    android.graphics.Paint _tp = WidgetHelpers.createColorPaint(_dlTint);
                    // SRC_ATOP paints the color only where the bitmap already has pixels and keeps
                    // the bitmap's alpha, so transparent corners stay transparent while opaque
                    // areas take the overlay blended by its own alpha.
                    _tp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    _tc.drawPaint(_tp);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                int tintColor = _tcfg.getTintColor();
                if (tintColor != 0) {
                    // This reaches ImageView.setColorFilter(int), which applies the color in
                    // SRC_ATOP mode over the bitmap, including any overlay drawn above.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.call_icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.box_view, View.VISIBLE);
            views.setViewVisibility(R.id.incognito_search_only, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            // BlurConfig is loaded again here because the earlier instance exists only when a
            // bitmap was found.
            com.renroza.liquidglass.widgets.helper.BlurConfig glassCfg = com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int effectiveTint = glassCfg.getIconTintColor();
            // Darken the icon tint by 60%.
            // Left unchanged when the tint is 0 or the icon tint alpha is 60 or less.
            int darkerTint = effectiveTint;
            // The darkening happens only above an icon tint alpha of 60, so 61 darkens and 60 does
            // not. Example: a tint with red 200 and green 100 gives red 80 and green 40, alpha is
            // kept, and blue is passed with the 0.4 factor to WidgetUtils.argbWithScaledBlue.
            // SearchIncGemLen.darkenIconTint applies the same rule.
            int astt = glassCfg.iconTintAlpha;
            if (effectiveTint != 0 && astt > 60) {
                int a = Color.alpha(effectiveTint);
                int r = Math.round(Color.red(effectiveTint) * 0.4f);
                int g = Math.round(Color.green(effectiveTint) * 0.4f);
                darkerTint = WidgetUtils.argbWithScaledBlue(
                        Color.blue(effectiveTint), 0.4f, a, r, g);
            }
            // Search icon uses the darkened tint, the other icons the plain tint
            views.setInt(R.id.search, "setColorFilter", darkerTint);
            views.setInt(R.id.searchmain2, "setColorFilter", effectiveTint);
            views.setInt(R.id.voice_search, "setColorFilter", effectiveTint);
            views.setInt(R.id.voice_search_bg, "setColorFilter", effectiveTint);
            views.setInt(R.id.incognito_search_bg, "setColorFilter", effectiveTint);
            views.setInt(R.id.incognito_search, "setColorFilter", effectiveTint);
        }

        // A positive height from ResponsiveHeights fixes the frame height in dp; zero or less
        // leaves the frame filling its parent.
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, SearchGeminiIncogR.class.getName());
        if (heightDp > 0) {
            views.setViewLayoutHeight(R.id.search_main_sq_view, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // -1 is MATCH_PARENT
            views.setViewLayoutHeight(R.id.search_main_sq_view, -1.0f, TypedValue.COMPLEX_UNIT_PX);
        }


        if (options != null) {
            // Bundle.getInt returns 0 for a missing key.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets take the width capped by max_width_for_scaling, taller ones the
            // smaller side, and a positive heightDp caps the result. Example: minHeight 100 and
            // minWidth 250 give min(250, 200) = 200, then heightDp 120 gives 120; minHeight 180
            // and minWidth 160 give 160.
            int baseSize = minHeight < min_height_threshold ?
                    Math.min(minWidth, max_width_for_scaling) :
                    Math.min(minWidth, minHeight);
            if (heightDp > 0) baseSize = Math.min(baseSize, heightDp);

        }

        // --- Intent configuration ---
        PendingIntent textSearchPendingIntent = PendingIntent.getActivity(
                context, 0, new Intent(Intent.ACTION_WEB_SEARCH),
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );
        // Request code 0 is also used for the incognito intent below; the two stay separate
        // pending intents because their actions differ, and FLAG_UPDATE_CURRENT refreshes an
        // existing match on each update.
        views.setOnClickPendingIntent(R.id.search, textSearchPendingIntent);

        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent voicePendingIntent;

        // Hands-free voice search in the Google app, falling back to the voice command intent
        Intent geminiIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", 
                "com.google.android.googlequicksearchbox");
        
        // resolveActivity returns null when no installed activity handles the hands-free intent,
        // in which case the plain voice command intent is used instead.
        if (context.getPackageManager().resolveActivity(geminiIntent, 0) != null) {
            voicePendingIntent = PendingIntent.getActivity(context, 1, geminiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            voicePendingIntent = PendingIntent.getActivity(context, 1, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        views.setOnClickPendingIntent(R.id.voice_search, voicePendingIntent);

        // The action carries no package, so the system resolves it among installed activities when
        // the pending intent fires.
        Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");

        PendingIntent qrPendingIntent = PendingIntent.getActivity(
                context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // WidgetHelper.setClickIntent is handed the views, the incognito icon id, the incognito
        // pending intent and WidgetConfigureActivity; the Intent it returns is completed below as
        // the reconfigure intent for the frame tap.
        Intent refIntent = WidgetHelper.setClickIntent(views, R.id.incognito_search, qrPendingIntent, context, WidgetConfigureActivity.class);
        refIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refIntent.putExtra("reconfigure", true);
        // setFlags overwrites any flags the helper set; the pair matches the one used for the hint
        // tap in refreshAllWidgets.
        refIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent refPI = WidgetTapIntents.getActivity(context, appWidgetId, refIntent, 0x0A000000);
        // Tapping the widget frame reopens the configure activity.
        views.setOnClickPendingIntent(R.id.search_main_sq_view, refPI);

        // Both the fallback and the search layout end up pushed through this single call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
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
        // A resize is scheduled first, then the widget is rebuilt with the new options so the base
        // size and frame height follow the new dimensions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(
                context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(
                context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Nothing happens when the first instance is added; the service start lives in onUpdate.
     */
    @Override
    public final void onEnabled(Context context) {

    }

    @Override
    public final void onDisabled(Context context) {

    }


}
