/*
 * Renders a widget with a bar of six app icons over a blurred wallpaper background, or a hint
 * asking for configuration. updateAllWidgets sends unconfigured instances the hint layout and
 * hands configured ones to a per-widget background thread. updateWidget picks a locked or unlocked
 * layout from a preference flag, blends and tints the blur bitmap, then tints and sizes the icons
 * from the options bundle. It then builds one launch PendingIntent per icon through a chain of
 * helper calls, where each call also receives the previous icon's PendingIntent. A tap on the
 * bar's container opens the configure activity.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Widget with a bar of AI app shortcuts.
 */
public class AiMixBar2R extends AppWidgetProvider {
    /**
     * The app-launch PendingIntents share this request code but still stay distinct. PendingIntent
     * matching compares the Intents' action, data, component and categories, and these differ per
     * app.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * Uses the same rule as the oval widget: a negative saved coordinate or a non-positive saved
     * size counts as unconfigured and gets the hint layout.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar2R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context ctx = context.getApplicationContext();
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    // No saved params — show "tap to configure" hint
                    RemoteViews hintViews = new RemoteViews(ctx.getPackageName(), R.layout.ai_mix_bar2_r);
                    // Hiding both icon rows leaves only the hint text visible. The hint tap is
                    // attached to the bar container.
                    hintViews.setViewVisibility(R.id.widget_container2, View.GONE);
                    hintViews.setViewVisibility(R.id.widget_container, View.GONE);
                    hintViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // The hint tap opens the configure activity with the widget id. The helper
                    // receives the reconfigure flag and the power-usage-summary action with the
                    // "single_tap_action" key. setFlags then replaces any flags with
                    // NEW_TASK|CLEAR_TOP.
                    Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    WidgetHelper.putBoolAndIntent(configIntent, "reconfigure", true, Intent.ACTION_POWER_USAGE_SUMMARY, "single_tap_action");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hintViews.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(ctx, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    Context hintCtx = ctx;
                    AppWidgetManager hintMgr = AppWidgetManager.getInstance(hintCtx);
                    WidgetCaptureUpdates.update(hintMgr, appWidgetId, hintViews);
                    continue;
                }

                // Saved params present — render on a background thread
                HandlerThread ht = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater2(ctx, savedX, savedY,
                        (int) savedWidth, (int) savedHeight, appWidgetId, ht, 8));
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle newOptions) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews views;

        // The unlock state is a default-preference boolean keyed by the class name. When it is
        // missing or false, the locked layout shows, with its tap going to license recovery.
        if (!defaultPrefs.getBoolean("AiMixBar2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar2_r);

            // Load a blurred wallpaper bitmap
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap skips the blend and the tint, so background_image keeps its layout
            // content.
            if (blurBmp != null) {
                BlurConfig bcfg = BlurConfig.load(context);
                // Apply Dark/Light blend to bitmap
                int dlColor = bcfg.getDarkLightColor();
                // A color of 0 means no blend. The copy is mutable because Canvas needs a mutable
                // bitmap. SRC_ATOP colors only existing pixels, which keeps the blur's
                // transparency.
                if (dlColor != 0) {
                    Bitmap bmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas canvas = new Canvas(bmp);
                    Paint p = WidgetHelpers.createColorPaint(dlColor);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                    blurBmp = bmp;
                }
                views.setImageViewBitmap(R.id.background_image, blurBmp);
                // Apply Tint as ColorFilter on background_image
                int tintColor = bcfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            views.setViewVisibility(R.id.widget_container2, View.VISIBLE);
            // Hide the hint text and tint the icons and their backgrounds
            int row2Color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.battery_hint_text, View.GONE);
            views.setInt(R.id.chat_gpt6, "setColorFilter", row2Color);
            views.setInt(R.id.perplex3, "setColorFilter", row2Color);
            views.setInt(R.id.claude, "setColorFilter", row2Color);
            views.setInt(R.id.gemini2, "setColorFilter", row2Color);
            views.setInt(R.id.copilot2, "setColorFilter", row2Color);
            views.setInt(R.id.grok, "setColorFilter", row2Color);

            views.setInt(R.id.chat_gpt6_bg, "setColorFilter", row2Color);
            views.setInt(R.id.perplex3_bg, "setColorFilter", row2Color);
            views.setInt(R.id.claude_bg, "setColorFilter", row2Color);
            views.setInt(R.id.gemini2_bg, "setColorFilter", row2Color);
            views.setInt(R.id.four_dot_bg, "setColorFilter", row2Color);
            views.setInt(R.id.grok_bg, "setColorFilter", row2Color);


        }

        // Size the views from the options bundle
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int user_maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int user_max_heightHeight = defaultPrefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(user_max_heightHeight));
            // The bar height is the smaller of the launcher's max height and the stored cap, which
            // defaults to 72 dp.
            float iconHeight = user_maxHeight > user_max_heightHeight ? user_max_heightHeight : user_maxHeight;

            // Example: a max height of 110 with the default cap gives 72 dp for the bar, and 72 ×
            // 0.65 = 46.8 dp for each icon and background.
            views.setViewLayoutHeight(R.id.search_main, iconHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Size the six AI app icons
            float iconIconHeight = iconHeight * 0.65F; // 0.65 × container height
            int[] mixBar2Ids = {R.id.chat_gpt6, R.id.perplex3, R.id.claude, R.id.gemini2, R.id.copilot2, R.id.grok};
            for (int appId : mixBar2Ids) {
                views.setViewLayoutHeight(appId, iconIconHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(appId, iconIconHeight, TypedValue.COMPLEX_UNIT_DIP);
            }
            // Icon backgrounds, same size as the icons
            int[] mixBar2BgIds = {R.id.chat_gpt6_bg, R.id.perplex3_bg, R.id.gemini2_bg,
                    R.id.claude_bg, R.id.four_dot_bg, R.id.grok_bg};
            for (int bgId : mixBar2BgIds) {
                views.setViewLayoutHeight(bgId, iconIconHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(bgId, iconIconHeight, TypedValue.COMPLEX_UNIT_DIP);
            }

        }


        // The chain starts with the first app's launch intent, falling back to its store page when
        // the package has no launch entry. Its PendingIntent is immutable, unlike the configure
        // tap intent further down.
        Intent chat_gpt6 = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (chat_gpt6 == null) {
            // Fallback: open the store page
            chat_gpt6 = new Intent(Intent.ACTION_VIEW);
            chat_gpt6.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        PendingIntent chat_gpt62 = PendingIntent.getActivity(context, DEFAULT_ZERO, chat_gpt6, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Each helper call receives the previous icon id with its PendingIntent, plus the next
        // package name. Its result is null-checked like a launch intent, so a missing app falls
        // back to a store page. The third app's PendingIntent is attached directly instead.
        Intent perplex3 = StringFormatter.setClickAndGetLaunchIntent(views, R.id.chat_gpt6, chat_gpt62, context, "ai.perplexity.app.android");
        if (perplex3 == null) {
            // Fallback: open the store page
            perplex3 = new Intent(Intent.ACTION_VIEW);
            perplex3.setData(Uri.parse("market://details?id=ai.perplexity.app.android"));
        }
        PendingIntent perplex32 = PendingIntent.getActivity(context, DEFAULT_ZERO, perplex3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent claude = StringFormatter.setClickAndGetLaunchIntent(views, R.id.perplex3, perplex32, context, "com.anthropic.claude");
        if (claude == null) {
            // Fallback: open the store page
            claude = new Intent(Intent.ACTION_VIEW);
            claude.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }
        PendingIntent claude2 = PendingIntent.getActivity(context, DEFAULT_ZERO, claude, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.claude, claude2);

        // The fourth icon prefers the hands-free voice search in the given package when
        // resolveActivity finds a handler; otherwise it uses a generic voice command intent.
        // Request code 1 keeps its PendingIntent apart from the request-code-0 ones.
        Intent assistantIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        assistantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent gemini = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        Intent actual = (context.getPackageManager().resolveActivity(gemini, 0) != null)
                ? gemini : assistantIntent;
        PendingIntent gemini2 = PendingIntent.getActivity(context, 1, actual, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This call receives the fourth icon's PendingIntent and returns the fifth app's launch
        // intent, with the same store fallback.
        Intent copilot = StringFormatter.setClickAndGetLaunchIntent(views, R.id.gemini2, gemini2, context, "com.microsoft.copilot");
        if (copilot == null) {
            // Fallback: open the store page
            copilot = new Intent(Intent.ACTION_VIEW);
            copilot.setData(Uri.parse("market://details?id=com.microsoft.copilot"));
        }
        PendingIntent copilot2 = PendingIntent.getActivity(context, DEFAULT_ZERO, copilot, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent grok = StringFormatter.setClickAndGetLaunchIntent(views, R.id.copilot2, copilot2, context, "ai.x.grok");
        if (grok == null) {
            // Fallback: open the store page
            grok = new Intent(Intent.ACTION_VIEW);
            grok.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        PendingIntent grok2 = PendingIntent.getActivity(context, DEFAULT_ZERO, grok, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The last helper call receives the sixth icon's PendingIntent and the configure activity
        // class, and returns the configure intent. That intent gets the widget id and the
        // reconfigure flag, then becomes the bar container's tap through WidgetTapIntents with a
        // mutable flag.
        Intent configIntent = WidgetHelper.setClickIntent(views, R.id.grok, grok2, context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tap = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_main, tap);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start background service only if not already running
        ServiceHelper.startServiceIfNotStarted(context, AiMixBar2R.class, ThemeCheckerService.class);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget's current options are passed in, so periodic updates also resize the bar
            // and icons.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Unlike the oval widget, resize scheduling comes before the redraw here and uses the
        // application context. The redraw then uses the new options directly.
        Context ctx = context.getApplicationContext();
        WidgetConfigureActivity.scheduleResize(appWidgetId, ctx);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base call runs first; then the deleted ids go to the shared cleanup helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }


}
