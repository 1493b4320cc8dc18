/*
 * Renders an AI shortcut bar whose five slots are chosen per widget from a catalog, along with a
 * fixed extra icon. Like the three-slot bar, it shows an unlicensed layout, a setup hint, or the
 * bar over a blurred wallpaper. updateWidget fills the slots through IconComboSlots, tints them
 * through adjustIconColor, sizes them from the host's max height, and binds one tap that opens
 * configuration with an app picker attached. refreshWidgets picks between the hint and a
 * background blur task, using the saved capture geometry. onDeleted also drops each removed
 * widget's slot choices.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AiMixBar4ActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AiMixBar4R extends AppWidgetProvider {

    // Icon slots of the bar and their background views
    public static final int[] ringIconIds = {
            R.id.chat_gpt6, R.id.perplex3, R.id.gemini2, R.id.claude, R.id.copilot2
    };
    /**
     * Must stay the same length and order as ringIconIds. applyBar receives both arrays, and index
     * i holds the background of icon i, for example chat_gpt6 with chat_gpt6_bg.
     */
    public static final int[] ringBackgroundIds = {
            R.id.chat_gpt6_bg, R.id.perplex3_bg, R.id.gemini2_bg, R.id.claude_bg, R.id.copilot2_bg

    };

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the service first, then rebuilds every id with the options the host currently
        // reports.
        ServiceHelper.startServiceIfNotStarted(context, AiMixBar4R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds one widget's views and pushes them. A null options bundle skips only the sizing step.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The class name is used as the license flag key and defaults to false, so the unlicensed
        // layout shows until the flag is set.
        if (!prefs.getBoolean("AiMixBar4R", false)) {
            // Unlicensed layout — tapping it opens the license recovery flow
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar4_r);


        // Blurred wallpaper as background, darkened with the dark/light color if one is set
        Bitmap src = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (src != null) {

            BlurConfig cfg = BlurConfig.load(context);
            int darkColor = cfg.getDarkLightColor();
            Bitmap masked = src;
            if (darkColor != 0) {
                // The copy is needed because Canvas only draws into a mutable bitmap. SRC_ATOP
                // limits the overlay to pixels that already have alpha.
                masked = src.copy(src.getConfig(), true);
                Canvas canvas = new Canvas(masked);
                Paint paint = WidgetHelpers.solidPaint(darkColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, masked);

            int tint = cfg.getTintColor();
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

        // Both containers are shown again because the hint state from refreshWidgets hides them.
        // applyBar then fills the five slot views for this widget from the AI_BAR catalog.
        views.setViewVisibility(R.id.widget_container, View.VISIBLE);
        views.setViewVisibility(R.id.widget_container2, View.VISIBLE);
        IconComboSlots.applyBar(context, views, appWidgetId, IconComboCatalog.AI_BAR, ringIconIds, ringBackgroundIds, null);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        // The tints are set after applyBar, so these color filters come later in the RemoteViews
        // action list and win over any filter applyBar set on the same views.
        BlurConfig cfg = BlurConfig.load(context);
        int iconTint = cfg.getIconTintColor();

        // Every foreground, four_dot included, takes adjustIconColor, while every matching _bg
        // view takes the plain tint.
        views.setInt(R.id.chat_gpt6, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.perplex3, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.claude, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.gemini2, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.copilot2, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.four_dot, "setColorFilter", adjustIconColor(iconTint, cfg.iconTintAlpha));
        views.setInt(R.id.chat_gpt6_bg, "setColorFilter", iconTint);
        views.setInt(R.id.perplex3_bg, "setColorFilter", iconTint);
        views.setInt(R.id.claude_bg, "setColorFilter", iconTint);
        views.setInt(R.id.gemini2_bg, "setColorFilter", iconTint);
        views.setInt(R.id.copilot2_bg, "setColorFilter", iconTint);
        views.setInt(R.id.four_dot_bg, "setColorFilter", iconTint);
        } // end licensed block

        // Size the bar and icons from the max height, capped by the oval height preference
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int minWidth = options.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The host's max height in dp, capped by pref_oval_max_height, which defaults to 72.
            int maxHeight = options.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int defaultOvalHeight = 72;
            int maxOvalHeight = prefs.getInt("pref_oval_max_height", defaultOvalHeight);
            Log.d("Check value", String.valueOf(maxOvalHeight));

            if (maxHeight > maxOvalHeight) {
                maxHeight = maxOvalHeight;
            }
            // Example: a host reporting 110 dp with the default cap gives a bar 72 dp tall. All
            // six icons and six backgrounds become 0.65 * 72 = 46.8 dp squares.
            views.setViewLayoutHeight(R.id.search_main, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.chat_gpt6,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chat_gpt6,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.perplex3,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex3,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.claude,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.claude,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.gemini2,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gemini2,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.copilot2,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.copilot2,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.chat_gpt6_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chat_gpt6_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.perplex3_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex3_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.gemini2_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gemini2_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.claude_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.claude_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.copilot2_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.copilot2_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg,
                    maxHeight * 0.65f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The bar tap opens the configure screen for this widget. It carries the slot picker for
        // AiMixBar4ActivityR as single_tap_action, along with a label for that action.
        Intent actionIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        actionIntent.putExtra("reconfigure", true);
        actionIntent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, AiMixBar4ActivityR.class));
        actionIntent.putExtra("action_label", "Select AI Apps");
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code here is the plain appWidgetId, and refreshWidgets uses the same code
        // for an identical hint tap.
        views.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(context, appWidgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Apply updates
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Darkens the tint only when it is nonzero and iconTintAlpha is above 60. Alpha is kept, red
     * and green are scaled by 0.4 and rounded, and blue goes to argbScaledBlue with the same
     * factor. For 0x80FF8000 at iconTintAlpha 80, alpha stays 128, red 255 becomes 102 and green
     * 128 becomes 51. At iconTintAlpha 60, or with tint 0, the input is returned unchanged.
     */
    public static int adjustIconColor(int iconTint, int iconTintAlpha) {
        if (iconTint != 0 && iconTintAlpha > 60) {
            int origAlpha = android.graphics.Color.alpha(iconTint);
            int darkenedR = Math.round(android.graphics.Color.red(iconTint) * 0.4f);
            int darkenedG = Math.round(android.graphics.Color.green(iconTint) * 0.4f);
            return WidgetUtils.argbScaledBlue(android.graphics.Color.blue(iconTint), 0.4f, origAlpha, darkenedR, darkenedG);
        } else {
            return iconTint;
        }
    }
    /**
     * Re-renders every instance from the capture rectangle saved for it, without going through
     * updateWidget.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar4R.class);

        if (ids != null) {
            for (int appWidgetId : ids) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();

                // A negative position or non-positive size counts as not configured. Both
                // containers are hidden, the hint text is shown, and the bar gets the same
                // configure-and-pick tap that updateWidget binds.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    RemoteViews hint = new RemoteViews(appContext.getPackageName(), R.layout.ai_mix_bar4_r);
                    hint.setViewVisibility(R.id.widget_container2, View.GONE);
                    hint.setViewVisibility(R.id.widget_container, View.GONE);
                    hint.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent actionIntent = WidgetUtils.intentWithWidgetId(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    actionIntent.putExtra("reconfigure", true);
                    actionIntent.putExtra("single_tap_action",
                            IconComboSlots.pickerIntent(appContext, appWidgetId, AiMixBar4ActivityR.class));
                    actionIntent.putExtra("action_label", "Select AI Apps");
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hint.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(appContext, appWidgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, hint);
                } else {
                    // The hint blur runs on its own background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("BatteryRHintBlur-", appWidgetId));
                    // The thread has to be started before getLooper returns a looper.
                    thread.start();
                    // The saved sizes are truncated to int before the task gets them, and the
                    // thread is passed to the task as well.
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater2(appContext, savedX, savedY,
                                    (int) savedWidth, (int) savedHeight, appWidgetId, thread, 10));
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          android.appwidget.AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // Here scheduleResize runs first, with the application context. super then runs, and the
        // widget is rebuilt from newOptions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
        // Removes this bar's stored AI_BAR slot choices for the deleted ids, in addition to the
        // shared cleanup.
        IconComboSlots.deleteSelection(context, IconComboCatalog.AI_BAR, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {}

    @Override
    public final void onDisabled(Context context) {}
}
