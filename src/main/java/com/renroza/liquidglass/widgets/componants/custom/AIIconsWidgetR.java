/*
 * Renders a second AI icon folder widget that works like AIIconsWidget. It uses the
 * ai_icons_widget_r layout with numbered slot views, and its container height can come from
 * ResponsiveHeights. onUpdate and onAppWidgetOptionsChanged both end in updateWidget, which picks
 * the licensed or unlicensed layout, applies the blurred wallpaper, icon picks and tints, and fits
 * the container height and icon sizes. It then pushes the views through WidgetCaptureUpdates.
 * refreshAll redraws every instance from outside the system cycle, choosing a setup placeholder or
 * a background hint updater by the bounds saved for each id.
 */
package com.renroza.liquidglass.widgets.componants.custom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AiIconsActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater2;
import unnamed.WidgetUtils;

public class AIIconsWidgetR extends AppWidgetProvider {

    /**
     * The same eight folder slot ids as in AIIconsWidget, resolved against this widget's own
     * layout.
     */
    public static final int[] folderIds = {
            R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4,
            R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8
    };

    /**
     * Numbered icon ids instead of per-app ids, so the tint loop can walk them by index.
     */
    public static final int[] aiIconIds = {
            R.id.ai_icon_1, R.id.ai_icon_2, R.id.ai_icon_3, R.id.ai_icon_4,
            R.id.ai_icon_5, R.id.ai_icon_6, R.id.ai_icon_7, R.id.ai_icon_8
    };

    /**
     * Background plates that match aiIconIds index for index. The tint loop reads both arrays with
     * one counter up to aiIconIds.length, so this array must be at least as long.
     */
    public static final int[] aiIconBgIds = {
            R.id.ai_icon_1_bg, R.id.ai_icon_2_bg, R.id.ai_icon_3_bg, R.id.ai_icon_4_bg,
            R.id.ai_icon_5_bg, R.id.ai_icon_6_bg, R.id.ai_icon_7_bg, R.id.ai_icon_8_bg
    };

    /**
     * Redraws each placed instance the same way as AIIconsWidget.refreshAll, but with this
     * widget's layout, picker activity and hint updater mode.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(mgr, context, AIIconsWidgetR.class);
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            final int x = WidgetConfigureActivity.getSavedX(id, context);
            final int y = WidgetConfigureActivity.getSavedY(id, context);
            final float w = WidgetConfigureActivity.getSavedWidth(id, context);
            final float h = WidgetConfigureActivity.getSavedHeight(id, context);
            final Context appCtx = context.getApplicationContext();
            // Bounds are missing when x or y is negative or the width or height is 0 or less, for
            // example y = -1.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.ai_icons_widget_r);
                // Inline version of AIIconsWidget.hideFolderItems: the folder graphic and slots
                // are hidden and the hint text is shown.
                views.setViewVisibility(R.id.four_dot, View.GONE);
                for (int iconId : folderIds) views.setViewVisibility(iconId, View.GONE);
                views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                // The configure screen opens in reconfigure mode, with the AiIconsActivityR picker
                // as its single tap action.
                Intent configIntent = new Intent(appCtx, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action",
                        IconComboSlots.pickerIntent(appCtx, id, AiIconsActivityR.class));
                configIntent.putExtra("action_label", "Select AI Apps");
                // CLEAR_TOP brings back a configure activity already in the task instead of
                // stacking another.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setOnClickPendingIntent(R.id.folder_widget,
                        WidgetTapIntents.getActivity(appCtx, id, configIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, views);
                continue;
            }
            // One HandlerThread for each id runs the hint work off the caller's thread. The thread
            // itself is handed to the runnable along with the truncated bounds.
            android.os.HandlerThread wht = new android.os.HandlerThread(
                    StringFormatter.concat("AIIconsWidgetRHintBlur-", id));
            wht.start();
            // This widget passes mode 1 here, where AIIconsWidget passes 0.
            new android.os.Handler(wht.getLooper()).post(
                    new WidgetHintUpdater2(appCtx, x, y, (int) w, (int) h, id, wht, 1)
            );
        }
    }

    /**
     * Builds the full RemoteViews for one id. A null newOptions skips icon sizing, but the
     * container height is still set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {

        // 1) Load sizing prefs
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int thresholdHeight = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        // 2) Build RemoteViews depending on purchase state
        boolean isPurchased = sharedPrefs.getBoolean("AIIconsWidgetR", false);
        RemoteViews views;

        // Unlicensed widgets switch to the shared unlicensed layout, whose tap starts license
        // recovery. No icon or background work is done, but everything after this branch still
        // runs.
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.ai_icons_widget_r);

            // Blurred wallpaper background
            android.graphics.Bitmap bgBitmap =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null crop keeps the layout's background. Otherwise an optional overlay and then an
            // optional tint filter are applied.
            if (bgBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int tint = cfg.getDarkLightColor();
                if (tint != android.graphics.Color.TRANSPARENT) {
                    // The overlay is drawn on a mutable copy with SRC_ATOP, so only existing
                    // pixels get colored and the helper's bitmap is left as loaded.
                    android.graphics.Bitmap dark = bgBitmap.copy(bgBitmap.getConfig(), true);
                    android.graphics.Canvas darkCanvas = new android.graphics.Canvas(dark);
                    android.graphics.Paint darkPaint = WidgetHelpers.createColorPaint(tint);
                    darkPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    darkCanvas.drawPaint(darkPaint);
                    bgBitmap = dark;
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int bgCfgTint = cfg.getTintColor();
                if (bgCfgTint != android.graphics.Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", bgCfgTint);
                }
            }

            views.setViewVisibility(R.id.four_dot, View.VISIBLE);
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);

            // Apply user's chosen apps and shortcuts.
            IconComboSlots.apply(context, views, appWidgetId, IconComboCatalog.AI,
                    folderIds, aiIconIds, null);

            // Loaded separately because the cfg above only exists inside the bitmap branch.
            BlurConfig cfg = BlurConfig.load(context);
            int iconColor = cfg.getIconTintColor();
            int tintColorForIcons = iconColor;
            // The same dimming rule as AIIconsWidget.dimColor, written inline: the color must be
            // non-transparent and the tint alpha strictly above 60. For 0xFF804020, red becomes 51
            // and green 26, and blue 32 is passed with the 0.4 factor.
            if (iconColor != android.graphics.Color.TRANSPARENT && cfg.iconTintAlpha > 60) {
                int a  = android.graphics.Color.alpha(iconColor);
                int rr = Math.round(android.graphics.Color.red(iconColor)   * 0.4f);
                int gg = Math.round(android.graphics.Color.green(iconColor) * 0.4f);
                int bb = android.graphics.Color.blue(iconColor);
                tintColorForIcons = WidgetUtils.scaledArgb(bb, 0.4f, a, rr, gg);
            }
            // Glyphs get the dimmed color and plates the undimmed one, and index i ties each icon
            // to its plate.
            for (int i = 0; i < aiIconIds.length; i++) {
                views.setInt(aiIconIds[i], "setColorFilter", tintColorForIcons);
                views.setInt(aiIconBgIds[i], "setColorFilter", iconColor);
            }
            views.setInt(R.id.four_dot, "setColorFilter", tintColorForIcons);
            views.setInt(R.id.four_dot_bg, "setColorFilter", iconColor);
        }

        // Responsive height for the folder container
        int responsiveHeight = ResponsiveHeights.heightDp(
                context, appWidgetId, AIIconsWidgetR.class.getName());

        // A positive dp height, looked up by id and this class name, fixes the container height. A
        // value of 0 or less makes it fill its parent, and MATCH_PARENT is only a special value in
        // px units, which is why the fallback uses COMPLEX_UNIT_PX.
        if (responsiveHeight > 0) {
            // ===== RESPONSIVE MODE =====
            views.setViewLayoutHeight(R.id.folder_widget,
                    responsiveHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // ===== FALLBACK MODE =====
            views.setViewLayoutHeight(R.id.folder_widget,
                    ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // The raw MIN_WIDTH and MIN_HEIGHT extras are read here, and Bundle.getInt returns 0 for a
        // missing key. If both are 0, the base is 0 and the icons shrink to nothing.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float baseSize;
            // The same threshold rule as AIIconsWidget: a height under thresholdHeight caps the
            // width at maxWidthForScaling, otherwise the smaller side is used.
            if (minHeight < thresholdHeight) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            // If responsive given a specific height, use the smaller of the two
            if (responsiveHeight > 0) {
                // Example: 250 x 110 dp gives a base of 200, a responsive height of 150 lowers it
                // to 150, and the icons become 36.75 dp.
                baseSize = Math.min(baseSize, responsiveHeight);
            }

            float gridSize = baseSize;

            // Each slot is 24.5% of the grid side.
            float iconSize = gridSize * 0.245f;

            for (int id : folderIds) {
                views.setViewLayoutHeight(id, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(id, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Only the four-dot image and its plate get the square grid size. The container keeps
            // the height set above, whereas AIIconsWidget also sizes folder_widget here.
            views.setViewLayoutHeight(R.id.four_dot, gridSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, gridSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.four_dot_bg, gridSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, gridSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent is rebuilt on each update and attached in both layouts.
        // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent.
        Intent pickerIntent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        pickerIntent.putExtra("reconfigure", true);
        pickerIntent.putExtra("single_tap_action",
                IconComboSlots.pickerIntent(context, appWidgetId, AiIconsActivityR.class));
        pickerIntent.putExtra("action_label", "Select AI Apps");
        pickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.folder_widget, WidgetTapIntents.getActivity(context, appWidgetId, pickerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // Resize is scheduled before the immediate redraw that uses the new bounds.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started, then each id is redrawn with the options the host
        // currently reports.
        ServiceHelper.startServiceIfNotStarted(context, AIIconsWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Shared per-id cleanup runs before the selections are removed.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        // Clear the user's chosen app shortcuts for deleted widget ids.
        IconComboSlots.deleteSelection(context, IconComboCatalog.AI, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
