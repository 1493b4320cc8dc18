/*
 * Draws a home-screen ask bar with an icon, a rendered label and an arrow over a blurred-wallpaper
 * background. onUpdate and onAppWidgetOptionsChanged both go through updateWidget. updateWidget
 * picks a layout from a boolean preference, applies BlurConfig tints, sizes every part from the
 * widget height and wires three separate taps, then pushes the result via WidgetCaptureUpdates.
 * updateAllWidgets refreshes all instances: widgets with saved bounds go to a runnable on their
 * own HandlerThread, and the others get a hint layout whose tap opens configuration. Request codes
 * are built from the widget id times ten, so each widget's PendingIntents stay apart.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class ChatGPTAskWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * For each placed widget, saved bounds that are not negative and not zero send it to a
     * background runnable; otherwise only the hint text is shown. Because the size checks are
     * written as negations, a NaN width or height also counts as saved.
     */
    public static void updateAllWidgets(Context context) {
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ChatGPTAskWidgetR.class);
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
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ChatGPTAskWidgetRHintBlur-", widgetId));
                    // getLooper needs a started thread, so start comes first. The thread, the
                    // bounds cut to int and the widget id all go to the runnable.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater6(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, widgetId, thread, 10));
                } else {
                    // No saved bounds: show only the hint text
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.chat_gpt_ask_widget_r);
                    // The icon, label and arrow are hidden so that only the hint is visible, and
                    // the hint taps into configuration.
                    views.setViewVisibility(R.id.chatgpt_icon, View.GONE);
                    views.setViewVisibility(R.id.ask_anything_text, View.GONE);
                    views.setViewVisibility(R.id.ask_anything, View.GONE);
                    views.setViewVisibility(R.id.ask_anything_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.ask_anything_hint_text, createConfigurePendingIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(manager, widgetId, views);
                }
            }
        }
    }

    /**
     * Helper to launch ChatGPT app or open Play Store if not installed.
     */
    public static Intent getChatGptLaunchIntent(Context context) {
        String pkg = "com.openai.chatgpt";
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
        // NEW_TASK is added on both paths, since activities launched from outside an activity need
        // that flag.
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return launchIntent;
        } else {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + pkg));
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return playStoreIntent;
        }
    }

    /**
     * The request code is appWidgetId × 10 + 9, so widget 12 gives 129. updateWidget uses the same
     * code for the bar's configure tap. setFlags replaces any flags the helper-built intent
     * already had.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent configureIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service if it is not running yet, then rebuilds each widget with the
        // options it currently has.
        ServiceHelper.startServiceIfNotStarted(context, ChatGPTAskWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are applied before the resize is scheduled through the configure
        // activity.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. When the preference named after the
     * class is false or missing, the recovery layout is used and only its recovery tap is set. The
     * sizing and click steps below run for either layout.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("ChatGPTAskWidgetR", false)) {
        views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
    } else {
        views = new RemoteViews(context.getPackageName(), R.layout.chat_gpt_ask_widget_r);
            // Use the helper to load the wallpaper section for this widget
            Bitmap bmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blurred bitmap, background_image stays as the layout defines it.
            if (bmp != null) {
                BlurConfig config = BlurConfig.load(context);
                // --- Apply dark/light overlay if needed ---
                int darkLightColor = config.getDarkLightColor();
                // A non-zero colour is painted over a mutable copy, because a Canvas needs a
                // mutable target. SRC_ATOP limits the colour to pixels the wallpaper already
                // covers and keeps their transparency.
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
                // A tint of 0 leaves the background without a colour filter.
                if (bgTint != 0)
                    views.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
            // Show/hide logic (show main UI, hide hint text)
            views.setViewVisibility(R.id.ask_anything_hint_text, View.GONE);
            views.setViewVisibility(R.id.chatgpt_icon, View.VISIBLE);
            views.setViewVisibility(R.id.ask_anything_text, View.VISIBLE);
            views.setViewVisibility(R.id.ask_anything, View.VISIBLE);

            // --- Apply button tint ---
            BlurConfig baseConfig = BlurConfig.load(context); // Load config
            int baseBtnTint = baseConfig.getIconTintColor();
            int btnTint = baseBtnTint;
            int iconTintAlpha = baseConfig.iconTintAlpha;
            // Dimming happens only for a non-zero tint when iconTintAlpha is above 60. Example:
            // red 150 and green 50 become 60 and 20, and blue is passed to composeDimmedColor raw,
            // together with the 0.4 factor and the original alpha.
            if (btnTint != 0 && iconTintAlpha > 60) { // Dim if alpha > 60
                float mainFactor = 0.4f;
                int alpha = Color.alpha(btnTint);
                int rDim = Math.round(Color.red(btnTint) * mainFactor);
                int gDim = Math.round(Color.green(btnTint) * mainFactor);
                btnTint = WidgetUtils.composeDimmedColor(Color.blue(btnTint), mainFactor, alpha, rDim, gDim); // use dimmed
            }
            // Only the icon gets the possibly dimmed tint. Its background, the label and the arrow
            // all keep the original tint, and each filter is set even when the tint is 0.
            views.setInt(R.id.chatgpt_icon, "setColorFilter", btnTint); // Tint the icon
            views.setInt(R.id.chatgpt_icon_bg, "setColorFilter", baseBtnTint); // Tint the icon background
            views.setInt(R.id.ask_anything_text, "setColorFilter", baseBtnTint);  // Tint the text
            views.setInt(R.id.ask_anything, "setColorFilter", baseBtnTint);  // Tint the arrow
        }

        // --- Apply dynamic padding and text size (adapts to widget height) ---
        if (newOptions != null) {
            // A missing key reads as 72.
            int minDim = newOptions.getInt("appWidgetMaxHeight", 72);
            // The user preference caps the height, defaulting to 72. A max height of 60 stays 60,
            // while 90 drops to 72.
            int userMax = prefs.getInt("pref_oval_max_height", 72);
            float ovalSize = (minDim > userMax) ? userMax : minDim;

            views.setViewLayoutHeight(R.id.ask_anything_main, ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            // Scale icon size (72% of widget height)
            final float UI_SCALE = 0.72f;
            // With ovalSize 60, the icon and its background are 43.2 dp squares with a 9.6 dp
            // start margin. The label gets a 52.2 dp start margin, and the arrow is a 60 dp square
            // with a 0.6 dp end margin.
            float iconSize = UI_SCALE * ovalSize;

            views.setViewLayoutHeight(R.id.chatgpt_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chatgpt_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.chatgpt_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chatgpt_icon_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Arrow size matches widget height
            views.setViewLayoutHeight(R.id.ask_anything, ovalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ask_anything, ovalSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.ask_anything_text, RemoteViews.MARGIN_START, ovalSize * 0.87f, TypedValue.COMPLEX_UNIT_DIP);

            float iconMargin = ovalSize * 0.16f;
            views.setViewLayoutMargin(R.id.chatgpt_icon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.chatgpt_icon_bg, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ask_anything, RemoteViews.MARGIN_END, ovalSize * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            // Render the label scaled to the widget height
            float PERCENT_OF_HEIGHT = 0.19f;
            String label = "Ask Anything";
            // The label is drawn into a bitmap whose size argument is 19% of the height, which is
            // 11.4 for ovalSize 60. The bitmap is shown as an image, so the colour filter set
            // earlier tints it like the icons.
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,                                    // context
                    label,                                      // text to render
                    ovalSize * PERCENT_OF_HEIGHT,
                    64,
                    Gravity.CENTER,
                    false,
                    0.04f
            );
            views.setImageViewBitmap(R.id.ask_anything_text, textBitmap);
        }

        // --- Click handling ---
        Intent gptLaunchIntent = getChatGptLaunchIntent(context);
        // Each widget owns request codes id × 10 + 1, + 2 and + 9; widget 7 gets 71, 72 and 79.
        // This keeps its three taps apart from each other and from other widgets while id × 10 + 9
        // stays within int range.
        int baseRequestCode = appWidgetId * 10;
        // Tapping the icon opens the app, or its store page, directly through an immutable
        // PendingIntent.
        PendingIntent openAppPI = PendingIntent.getActivity(context, baseRequestCode + 1, gptLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.chatgpt_icon, openAppPI);

        Intent voiceAssistantIntent = new Intent();
        voiceAssistantIntent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
        voiceAssistantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the package manager resolves the named assistant activity, the arrow tap goes there.
        // Otherwise it falls back to the normal launch or store intent.
        Intent finalVoiceIntent = (context.getPackageManager().resolveActivity(voiceAssistantIntent, 0) != null) ? voiceAssistantIntent : getChatGptLaunchIntent(context);
        PendingIntent askAnythingPI = PendingIntent.getActivity(context, baseRequestCode + 2, finalVoiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The helper is given the arrow view and its PendingIntent and returns the intent used for
        // the bar's configure tap. The widget id, the reconfigure flag and the flags are then set
        // on it, and setFlags replaces any earlier flags.
        Intent widgetConfigIntentMain = WidgetHelper.setClickIntent(views, R.id.ask_anything, askAnythingPI, context, WidgetConfigureActivity.class);
        widgetConfigIntentMain.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        widgetConfigIntentMain.putExtra("reconfigure", true);
        widgetConfigIntentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent widgetConfigPIMain = WidgetTapIntents.getActivity(context, baseRequestCode + 9, widgetConfigIntentMain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Only the outer container opens configuration; the icon and the arrow keep their own
        // targets set above.
        views.setOnClickPendingIntent(R.id.ask_anything_main, widgetConfigPIMain);
        // End of click handling
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }
}
