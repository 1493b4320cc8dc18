/*
 * Drives a home-screen app widget that shows a folder-style grid of eight AI icons over a blurred
 * wallpaper crop. The system calls onUpdate and onAppWidgetOptionsChanged, and both lead into
 * updateWidget. updateWidget reads the license flag and sizing thresholds from default shared
 * preferences, then builds RemoteViews, tints and sizes the icons and pushes the result through
 * WidgetCaptureUpdates. refreshAll redraws from outside the system cycle: for each placed widget
 * it shows either a setup placeholder or starts a background hint updater, depending on whether a
 * position and size were saved. onDeleted drops per-id cleanup data and icon selections.
 */
package com.renroza.liquidglass.widgets.componants.custom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AiIconsActivity;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater2;
import unnamed.WidgetUtils;

public class AIIconsWidget extends AppWidgetProvider {

    /**
     * Eight folder slot view ids. They are passed with aiIconIds to IconComboSlots.apply, hidden
     * by hideFolderItems, and each given the same square size in updateWidget.
     */
    public static final int[] folderIds = {
            R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4,
            R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8
    };

    /**
     * Icon view ids, eight like folderIds. updateWidget sets the dimmed icon color on each of them
     * one by one.
     */
    public static final int[] aiIconIds = {
            R.id.ai_chatgpt, R.id.ai_perplexity, R.id.ai_gemini, R.id.ai_copilot,
            R.id.ai_meta, R.id.ai_deepseek, R.id.ai_grok, R.id.ai_claude
    };

    /**
     * Gives the widget its unconfigured look: the four-dot folder image and all eight slots are
     * hidden and only the hint text shows. The licensed branch of updateWidget sets these views
     * the opposite way.
     */
    public static void hideFolderItems(RemoteViews views) {
        views.setViewVisibility(R.id.four_dot, View.GONE);
        for (int id : folderIds) views.setViewVisibility(id, View.GONE);
        views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
    }

    /**
     * Dims a non-transparent ARGB color to 40% of its RGB channels when the tint alpha exceeds 60.
     */
    public static int dimColor(int color, int alpha) {
        // The alpha check is strict, so a tint alpha of exactly 60 leaves the color unchanged. A
        // transparent color is returned as is whatever the alpha.
        if (color != Color.TRANSPARENT && alpha > 60) {
            // The color's own alpha is kept; only the separate tint alpha decides whether dimming
            // happens at all.
            int a = Color.alpha(color);
            // Example: for 0xFF804020 with alpha 80, red 128 becomes round(51.2) = 51 and green 64
            // becomes round(25.6) = 26.
            int rr = Math.round(Color.red(color) * 0.4f);
            int gg = Math.round(Color.green(color) * 0.4f);
            // Blue goes in unscaled beside the 0.4 factor, and scaledArgb builds the returned
            // color from it, the already scaled red and green, and the original alpha.
            color = WidgetUtils.scaledArgb(Color.blue(color), 0.4f, a, rr, gg);
        }
        return color;
    }

    public static void refreshAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(mgr, context, AIIconsWidget.class);
        // A null id list means there is nothing to refresh. An empty array just skips the loop.
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            final int x = WidgetConfigureActivity.getSavedX(id, context);
            final int y = WidgetConfigureActivity.getSavedY(id, context);
            final float w = WidgetConfigureActivity.getSavedWidth(id, context);
            final float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context appCtx = context.getApplicationContext();
            // A negative saved position or a saved size of 0 or less means no bounds were recorded
            // for this id, so it gets the hint placeholder instead of a blurred background. For
            // example, x = -1 takes this branch whatever the size.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.ai_icons_widget);
                hideFolderItems(views);
                // Tapping the placeholder opens the configure screen in reconfigure mode and
                // passes the AI icon picker intent as its single tap action. These are the same
                // extras that updateWidget attaches.
                Intent cfg = new Intent(appCtx, WidgetConfigureActivity.class);
                cfg.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                cfg.putExtra("reconfigure", true);
                cfg.putExtra("single_tap_action",
                        IconComboSlots.pickerIntent(appCtx, id, AiIconsActivity.class));
                cfg.putExtra("action_label", "Select AI Apps");
                // CLEAR_TOP reuses a configure activity already in the task and clears anything
                // above it, instead of stacking a second copy.
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new
                // extras.
                views.setOnClickPendingIntent(R.id.folder_widget,
                        WidgetTapIntents.getActivity(appCtx, id, cfg,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
                // Skips the background thread for this id in this pass.
                continue;
            }
            // Bounds are known, so the hint work moves to its own HandlerThread for each widget
            // id, named with that id, instead of running on the caller's thread.
            android.os.HandlerThread wht = new android.os.HandlerThread(
                    StringFormatter.concat("AIIconsWidgetHintBlur-", id));
            wht.start();
            // The runnable gets the saved bounds truncated to int, the id and the thread itself.
            // This widget passes 0 as the last argument, where AIIconsWidgetR passes 1.
            new android.os.Handler(wht.getLooper()).post(
                    new WidgetHintUpdater2(appCtx, x, y, (int) w, (int) h, id, wht, 0)
            );
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget id. When newOptions is null, the
     * icon and container sizes from the layout file stay as they are.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sizing thresholds in dp, with defaults 145 and 200. They only matter when newOptions is
        // non-null.
        int thresholdHeight = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        // The license flag is keyed by the simple class name, and a missing key counts as
        // unlicensed.
        boolean isPurchased = sharedPrefs.getBoolean("AIIconsWidget", false);

        RemoteViews views;

        // Unlicensed widgets get a separate layout whose tap opens license recovery. The
        // background and icon work below is skipped, but the sizing and folder tap intent after
        // this branch still run.
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.ai_icons_widget);

            android.graphics.Bitmap bgBitmap =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null crop for this id leaves the layout's own background in place.
            if (bgBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int gradientColor = blurConfig.getDarkLightColor();
                // A transparent dark/light color skips the overlay, and the loaded bitmap is shown
                // directly.
                if (gradientColor != android.graphics.Color.TRANSPARENT) {
                    // The overlay is drawn on a mutable copy, so the bitmap returned by the helper
                    // is left as loaded.
                    android.graphics.Bitmap dark = bgBitmap.copy(bgBitmap.getConfig(), true);
                    android.graphics.Canvas darkCanvas = new android.graphics.Canvas(dark);
                    android.graphics.Paint darkPaint = WidgetHelpers.createColorPaint(gradientColor);
                    // SRC_ATOP paints the color only where the bitmap already has pixels, so
                    // transparent areas of the crop stay transparent.
                    darkPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    darkCanvas.drawPaint(darkPaint);
                    bgBitmap = dark;
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);

                // The tint goes on as an ImageView color filter over the darkened bitmap rather
                // than being drawn into it.
                int bgTint = blurConfig.getTintColor();
                if (bgTint != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTint);
                }
            }

            // Shows the folder graphic and hides the hint, the reverse of hideFolderItems.
            views.setViewVisibility(R.id.four_dot, View.VISIBLE);
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);

            // Fills the eight slots with the user's selection for this id from the AI catalog.
            IconComboSlots.apply(context, views, appWidgetId, IconComboCatalog.AI,
                    folderIds, aiIconIds, null);
            // Loaded again because the earlier BlurConfig only exists inside the bitmap branch.
            BlurConfig blurConfig = BlurConfig.load(context);
            int tintColor = blurConfig.getIconTintColor();

            // The glyphs and the four-dot image get the dimmed color, while the matching _bg
            // plates below get the full tint, so a strong tint draws each glyph darker than its
            // plate.
            views.setInt(R.id.ai_chatgpt, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_perplexity, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_gemini, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_copilot, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_meta, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_deepseek, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_grok, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_claude, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.four_dot, "setColorFilter", dimColor(tintColor, blurConfig.iconTintAlpha));
            views.setInt(R.id.ai_chatgpt_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_perplexity_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_gemini_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_copilot_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_meta_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_deepseek_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_grok_bg, "setColorFilter", tintColor);
            views.setInt(R.id.ai_claude_bg, "setColorFilter", tintColor);
            views.setInt(R.id.four_dot_bg, "setColorFilter", tintColor);
        }

        // onUpdate passes the manager's stored options here, and onAppWidgetOptionsChanged passes
        // the new ones.
        if (newOptions != null) {
            int minWidth = WidgetSize.width(newOptions);
            int minHeight = WidgetSize.height(newOptions);

            float baseSize;
            // Short widgets use their width capped at maxWidthForScaling, and taller ones use
            // their smaller side. With the defaults, 250 x 110 dp gives min(250, 200) = 200, and
            // 160 x 180 dp gives min(160, 180) = 160.
            if (minHeight < thresholdHeight) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            // Each slot is 24.5% of the base: a base of 200 gives 49 dp icons and a base of 160
            // gives 39.2 dp.
            float iconSize = baseSize * 0.245f;

            for (int id : folderIds) {
                views.setViewLayoutHeight(id, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(id, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The four-dot image, its plate and the tappable container all take the full base size
            // as a square.
            views.setViewLayoutHeight(R.id.four_dot, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.four_dot_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.folder_widget, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.folder_widget, baseSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent is rebuilt on every update so it always carries this id's picker intent.
        // It is also attached in the unlicensed layout.
        Intent pickerIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        pickerIntent.putExtra("reconfigure", true);
        pickerIntent.putExtra("single_tap_action",
                IconComboSlots.pickerIntent(context, appWidgetId, AiIconsActivity.class));
        pickerIntent.putExtra("action_label", "Select AI Apps");
        pickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.folder_widget, WidgetTapIntents.getActivity(context, appWidgetId, pickerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // Resize scheduling comes first, then the immediate redraw uses the bounds in newOptions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service, keyed by this provider class, before any redraw.
        ServiceHelper.startServiceIfNotStarted(context, AIIconsWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Options are read for each id so the icons are sized to the bounds the host already
            // reports.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Shared per-id cleanup runs before the selections for the same ids are removed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        // Forget the icons chosen for the deleted widget ids.
        IconComboSlots.deleteSelection(context, IconComboCatalog.AI, appWidgetIds);
    }

    /**
     * No setup is done when the first instance is placed.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * No teardown is done when the last instance is removed.
     */
    @Override
    public final void onDisabled(Context context) {
    }
}
