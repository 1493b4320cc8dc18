/*
 * Draws a search-style widget with two icon buttons and a text field over a blurred wallpaper
 * image, or a licence-recovery layout when the widget is not active. The system callbacks lead
 * into updateWidget, which applies BlurConfig colours, sets the row height from ResponsiveHeights
 * and binds separate taps for the voice icon, the text field and the outer view. refreshAllWidgets
 * is a separate static entry point: it shows a hint layout for widgets with no saved capture
 * geometry and otherwise runs a WidgetUpdateTask8 on a new background thread for each widget.
 * Settings come from default shared preferences and from values kept by WidgetConfigureActivity.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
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
import unnamed.WidgetUpdateTask8;

public class SearchAiR extends AppWidgetProvider {
    /**
     * Compared with 1 to get the default for the licence preference, so with 0 a widget is
     * inactive until its preference key is stored as true.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Reads each instance's capture geometry from WidgetConfigureActivity. A negative x or y, or a
     * non-positive width or height, counts as missing. Missing geometry gets the
     * search_gemini_incog3_r layout with the main views hidden, the hint text shown and battery_t
     * opening the configuration screen. Complete geometry starts a HandlerThread and runs
     * WidgetUpdateTask8 on it with the size cast to int, the thread and 3.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, SearchAiR.class);

        if (ids != null) {
            for (int appWidgetId : ids) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.search_gemini_incog3_r);
                    views.setViewVisibility(R.id.claude_main, View.GONE);
                    views.setViewVisibility(R.id.gemini_icon_main, View.GONE);
                    views.setViewVisibility(R.id.chat_text_main, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent configIntent = WidgetUtils.createIntentWithIntExtra(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // The action for the configuration screen is built from the power-usage
                    // summary action and stored under single_tap_action, next to reconfigure set
                    // to true.
                    WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                } else {
                    HandlerThread hintThread = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", appWidgetId));
                    // Started before getLooper, which returns null until the thread is running.
                    hintThread.start();
                    Handler hintHandler = new Handler(hintThread.getLooper());

                    hintHandler.post(new WidgetUpdateTask8(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, hintThread, 3));
                }
            }
        }
    }

    /**
     * Makes sure the service is running, then redraws each id with the options bundle the host
     * currently reports.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start service to monitor theme changes and wallpaper changes
        ServiceHelper.startServiceIfNotStarted(context, SearchAiR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
    }

    /**
     * Builds the RemoteViews for one widget and pushes it through WidgetCaptureUpdates. Inactive
     * widgets get only the recovery layout and its LicenseGate tap. Active ones get the blurred
     * background, the icon tints, a row height, separate taps for the voice icon and text field,
     * and a configuration tap on the outer view.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int blackWhiteModeColor = sharedPreferences.getInt("black_white_mode_color", Color.BLACK);
        int WIDGET_MIN_HEIGHT_THRESHOLD = sharedPreferences.getInt("widget_min_height_threshold", 145); // in dp
        int WIDGET_MAX_FOR_SCALING = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // The preference key is the class's simple name, so each widget type is switched on
        // separately.
        boolean isActive = sharedPreferences.getBoolean(SearchAiR.class.getSimpleName(), DEFAULT_VALUE == 1);
        RemoteViews views;
        if (!isActive) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_ai_r);

            // Apply the per-widget blurred wallpaper background with dark/light overlay and tint
            {
                Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurBitmap != null) {
                    com.renroza.liquidglass.widgets.helper.BlurConfig bc =
                        com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
                    int dlColor = bc.getDarkLightColor();
                    if (dlColor != Color.TRANSPARENT) {
                        // Canvas needs a mutable bitmap, hence the mutable copy. SRC_ATOP paints
                        // the overlay only where blur pixels exist, keeping transparent areas
                        // clear.
                        blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(blurBitmap);
                        Paint p = WidgetHelpers.createColorPaint(dlColor);
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(p);
                    }
                    views.setImageViewBitmap(R.id.background_image, blurBitmap);
                    int tc = bc.getTintColor();
                    if (tc != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", tc);
                    }
                }
            }

            // Show the main views and hide the hint text, the reverse of the hint state set by
            // refreshAllWidgets.
            views.setViewVisibility(R.id.claude_main, View.VISIBLE);
            views.setViewVisibility(R.id.gemini_icon_main, View.VISIBLE);
            views.setViewVisibility(R.id.chat_text_main, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // Apply icon tint to the Claude and Gemini icons and their backgrounds
            BlurConfig playConfig = BlurConfig.load(context);
            int iconColor = playConfig.getIconTintColor();
            views.setInt(R.id.claude_icon, "setColorFilter", iconColor);
            views.setInt(R.id.claude_icon_bg, "setColorFilter", iconColor);
            views.setInt(R.id.gemini_icon, "setColorFilter", iconColor);
            views.setInt(R.id.gemini_icon_bg, "setColorFilter", iconColor);

            // Darken the ChatGPT tint only when the icon tint alpha exceeds the threshold
            final int minBackgroundAlphaThreshold2 = 60;
            int bgColor = iconColor;
            // Same darkening rule as in PlaystoreOvalR: with a non-transparent tint whose alpha
            // setting exceeds 60, red 150 and green 50 become 60 and 20, and blue, the 0.4 factor
            // and alpha go to scaledArgb. The text field's own background keeps the plain tint.
            if (iconColor != Color.TRANSPARENT && playConfig.iconTintAlpha > minBackgroundAlphaThreshold2) {
                int a2 = Color.alpha(iconColor);
                int r2 = Math.round(Color.red(iconColor) * 0.4f);
                int g2 = Math.round(Color.green(iconColor) * 0.4f);
                int b2 = Color.blue(iconColor);
                bgColor = WidgetUtils.scaledArgb(b2, 0.4f, a2, r2, g2);
            }
            views.setInt(R.id.chat_text, "setColorFilter", bgColor);
            views.setInt(R.id.chat_text_bg, "setColorFilter", iconColor);

            // Looked up by widget id and full class name.
            int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, SearchAiR.class.getName());
            // A positive height fixes the row in dp. Otherwise -1 is passed in pixel units so it
            // reaches the layout parameter unscaled as MATCH_PARENT.
            if(heightDp > 0){
                views.setViewLayoutHeight(R.id.search_main_sq_view, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // No saved height for this widget: reset to MATCH_PARENT
                views.setViewLayoutHeight(R.id.search_main_sq_view, -1f, TypedValue.COMPLEX_UNIT_PX);
            }

            if (appWidgetOptions != null) {
                int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                if (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) {
                    minWidth = Math.min(minWidth, WIDGET_MAX_FOR_SCALING);
                } else {
                    minWidth = Math.min(minWidth, minHeight);
                }

                if(heightDp > 0){
                    minWidth = Math.min(minWidth, heightDp);
                }

            }

            // Gemini icon: hands-free voice search, falling back to the voice command action
            Intent voiceCommandIntent = StringFormatter.createActionIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
            // The hands-free voice search intent is used only if resolveActivity finds an activity
            // for it; otherwise the voice command intent built above replaces it.
            Intent targetIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
            Intent intent = targetIntent;
            if (context.getPackageManager().resolveActivity(targetIntent, 0) == null) {
                intent = voiceCommandIntent;
            }

            // Fixed request code 1 and an intent with no widget data mean every instance of this
            // widget shares one PendingIntent for this tap.
            PendingIntent geminiCommandIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.gemini_icon, geminiCommandIntent);

            // ChatGPT Text Input
            String chatGptPackage = "com.openai.chatgpt";
            // An explicit component intent for the package in chatGptPackage. Its PendingIntent
            // uses fixed request code 3 and is likewise shared by all instances.
            Intent chatGptIntent = new Intent();
            chatGptIntent.setClassName(chatGptPackage, "com.openai.chatgpt.MainActivity");
            chatGptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent chatPending = PendingIntent.getActivity(context, 3, chatGptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setClickIntent receives the views, the chat_text id and chatPending, and returns an
            // intent for WidgetConfigureActivity. That intent is then given the widget id and
            // reconfigure flag, and setFlags overwrites any flags it already had.
            Intent configIntent = WidgetHelper.setClickIntent(views, R.id.chat_text, chatPending, context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("reconfigure", true);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the two fixed-code taps, this one is mutable and built through
            // WidgetTapIntents with the widget id.
            PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Tapping the rest of the widget opens the configuration screen
            views.setOnClickPendingIntent(R.id.search_main_sq_view, configPending);
        }
        // Runs for both the recovery and the search layout.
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
        // The resize is scheduled before the base call and before the redraw, which then uses the
        // new options bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base class runs first, then the removed ids go to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
