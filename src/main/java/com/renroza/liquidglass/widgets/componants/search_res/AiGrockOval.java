/*
 * Renders a home-screen widget that shows a tinted oval launch button for one app over a blurred
 * wallpaper background, or a hint asking the user to configure it. updateAllWidgets checks each
 * instance's saved position and size. Without them it pushes the hint layout; with them it hands
 * rendering to a per-widget background thread. updateWidget builds the full view: it picks a
 * locked or unlocked layout from a preference flag, blends and tints the blur bitmap, sizes the
 * views from the options bundle, and wires every tap to the configure activity, which carries the
 * app launch intent. The system callbacks route into updateWidget and the shared cleanup helper.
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
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class AiGrockOval extends AppWidgetProvider {
    public static final int DEFAULT_ZERO = 0;

    /**
     * Refreshes every placed instance of this provider. The saved X, Y, width and height come from
     * the configure activity. A negative coordinate or a non-positive size means the widget is not
     * configured yet. So a widget at 0,0 with a 100x50 size renders normally, while one with width
     * 0 gets the hint.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AiGrockOval.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The application context goes to both the hint views and the background task, so
                // work queued on the thread keeps no reference to the caller's context.
                Context ctx = context.getApplicationContext();
                if (savedX < 0 || savedY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    // No saved params — show "tap to configure" hint
                    RemoteViews hintViews = new RemoteViews(ctx.getPackageName(), R.layout.ai_grock_oval);
                    // Hiding the button, the label and the icon background leaves only the hint
                    // text. That text gets the same tap intent as the configured widget, so the
                    // first tap leads into configuration.
                    hintViews.setViewVisibility(R.id.grook, View.GONE);
                    hintViews.setViewVisibility(R.id.grook_text, View.GONE);
                    hintViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    hintViews.setViewVisibility(R.id.grook_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(R.id.grook_hint_text, createGrokTapIntent(appWidgetId, ctx));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, hintViews);
                    continue;
                }

                // Saved params present — render on a background thread
                HandlerThread ht = new HandlerThread(StringFormatter.concat("AiGrockOvalHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater2(ctx, savedX, savedY,
                        (int) savedWidth, (int) savedHeight, appWidgetId, ht, 7));
            }
        }
    }

    /**
     * Builds the tap PendingIntent. It resolves the target app's launch intent, or falls back to a
     * store-page VIEW intent when the package has no launcher entry. It then wraps that in an
     * intent to the configure activity carrying the widget id, the reconfigure flag, the target as
     * "single_tap_action" and a label. setFlags replaces any earlier flags with
     * NEW_TASK|CLEAR_TOP. updateWidget repeats these steps inline.
     */
    public static PendingIntent createGrokTapIntent(int appWidgetId, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent target = pm.getLaunchIntentForPackage("ai.x.grok");
        if (target == null) {
            target = new Intent(Intent.ACTION_VIEW);
            target.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        Intent configIntent = WidgetHelpers.createIntentWithFlags(target, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", target);
        configIntent.putExtra("action_label", "Open Grok");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds and pushes the full view for one widget. The options bundle may be null or lack the
     * max-height key. In that case the views keep their layout sizes, and only content, tint and
     * taps are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle newOptions) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews views;

        // The unlock state is a default-preference boolean keyed by the class name. When it is
        // missing or false, the locked layout is shown and its tap goes to the license recovery
        // intent.
        if (!defaultPrefs.getBoolean("AiGrockOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ai_grock_oval);

            // Load blurred wallpaper bitmap
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null bitmap leaves background_image untouched and skips both the blend and the
            // tint.
            if (blurBmp != null) {
                BlurConfig bcfg = BlurConfig.load(context);
                // Apply Dark/Light blend to blur bitmap
                int dlColor = bcfg.getDarkLightColor();
                // A color of 0 means no blend. The bitmap is copied as mutable first because a
                // Canvas can only draw into a mutable bitmap. SRC_ATOP paints the color only over
                // pixels already present, so transparent areas of the blur stay transparent.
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

            views.setViewVisibility(R.id.grook_hint_text, View.GONE);
            views.setViewVisibility(R.id.grook, View.VISIBLE);
            views.setViewVisibility(R.id.grook_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // The icon tint comes from a freshly loaded BlurConfig because bcfg exists only when a
            // blur bitmap was found.
            BlurConfig cfg = BlurConfig.load(context);
            int fadeTint = cfg.getIconTintColor();
            int fadeAlpha = cfg.iconTintAlpha;
            int grokTint;
            // Above an icon-tint alpha of 60 the button tint is darkened. Red and green are scaled
            // by 0.4 here, the blue channel goes to the helper with the same factor, and alpha is
            // kept. Example: a tint with red 200 and green 150 gives red 80 and green 60. The
            // label and icon background keep the undarkened tint, and a tint of 0 passes through
            // unchanged.
            if (fadeTint != 0 && fadeAlpha > 60) {
                // Darken the icon tint for strong tint alpha
                float g = 0.4f;
                grokTint = WidgetUtils.argbWithScaledBlue(Color.blue(fadeTint), g,
                        Color.alpha(fadeTint), Math.round(Color.red(fadeTint) * g), Math.round(Color.green(fadeTint) * g));
            } else {
                grokTint = fadeTint;
            }
            views.setInt(R.id.grook, "setColorFilter", grokTint);
            views.setInt(R.id.grook_text, "setColorFilter", fadeTint);
            views.setInt(R.id.icon_bg, "setColorFilter", fadeTint);
        }


        // Size the views from the options bundle
        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int minWidth = WidgetHelper.getThirdInt(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int user_max_heightHeight = defaultPrefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(user_max_heightHeight));
            // The height is the smaller of the helper's size value and the stored cap, which
            // defaults to 72. A value of 100 gives 72, and a value of 50 gives 50. The button and
            // label are 2.2 times as wide, so a 72 dp height gives a 158.4 dp width.
            float iconHeight = minWidth > user_max_heightHeight ? user_max_heightHeight : minWidth;

            views.setViewLayoutHeight(R.id.search_main_sq_view, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.grook, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.grook, iconHeight * 2.2F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.grook_text, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.grook_text, iconHeight * 2.2F, TypedValue.COMPLEX_UNIT_DIP);

            // Draw a round icon background sized to 60% of the icon height
            int iconBgSizeDp = WidgetHelper.scaleAndRound(iconHeight, 0.6F, context.getResources().getDisplayMetrics().density);
            Bitmap iconBgBmp = null;
            float iconBgRadius = (float) iconBgSizeDp / 2f;
            // Bitmap.createBitmap throws on a zero size, so when the scaled size rounds to 0 no
            // bitmap is made and icon_bg keeps its current image. A corner radius of half the side
            // turns the rounded rectangle into a circle.
            if (iconBgSizeDp > 0) {
                iconBgBmp = Bitmap.createBitmap(iconBgSizeDp, iconBgSizeDp, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(iconBgBmp);
                RectF rect = new RectF(0, 0, iconBgSizeDp, iconBgSizeDp);
                c.drawRoundRect(rect, Math.max(0, iconBgRadius), Math.max(0, iconBgRadius), WidgetHelper.createColorPaint(1, -1));
            }
            if (iconBgBmp != null) {
                views.setImageViewBitmap(R.id.icon_bg, iconBgBmp);
            }
        }


        // Same tap wiring as createGrokTapIntent. All four views share one PendingIntent, so a tap
        // anywhere on the widget opens the configure activity with the app launch as its
        // single-tap action.
        Intent chat_gpt6 = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (chat_gpt6 == null) {
            // Fallback: open the store page
            chat_gpt6 = new Intent(Intent.ACTION_VIEW);
            chat_gpt6.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        Intent configIntent = WidgetHelpers.createIntentWithFlags(chat_gpt6, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", chat_gpt6); // the actual Grok launch
        configIntent.putExtra("action_label", "Open Grok");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.grook, tapPendingIntent);
        views.setOnClickPendingIntent(R.id.grook_text, tapPendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, tapPendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, tapPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Each widget's current options are read here, so regular updates apply the size logic too,
     * not only option changes.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start background service only if not already running
        ServiceHelper.startServiceIfNotStarted(context, AiGrockOval.class, ThemeCheckerService.class);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Рисуем сразу — получаем размеры из новых options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Resize scheduling runs after the immediate redraw, which already used the new options
        // bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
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
