/*
 * Draws a home-screen widget that shows a folder of up to eight social app icons over a blurred
 * wallpaper backdrop. When it cannot, it shows a setup hint or a gated layout instead. The system
 * callbacks onUpdate and onAppWidgetOptionsChanged both lead into the static updateWidget. That
 * method picks a layout from a boolean preference, draws the backdrop, fills the slots through
 * IconComboSlots, tints and sizes the icons, and pushes the result through WidgetCaptureUpdates.
 * updateAllWidgets is the other entry point: for each id it either hands a saved placement to a
 * background WidgetHintTask4 or pushes the hint layout itself, and onDeleted removes the stored
 * slot selection for ids that are gone.
 */
package com.renroza.liquidglass.widgets.componants.custom;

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
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity;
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

import unnamed.SlotResolver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

/**
 * Every lifecycle callback is final, and all drawing lives in the static updateWidget, which
 * callers can also invoke directly with a manager and an options bundle.
 */
public class SocialIconsWidget extends AppWidgetProvider {
    /**
     * Eight folder slot view ids. The sizing loop in updateWidget reads exactly eight entries, so
     * this array must keep that length, and IconComboSlots.apply receives it together with
     * socialIconIds.
     */
    public static final int[] folderIconIds = {
            R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4,
            R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8
    };
    /**
     * Eight social icon view ids, passed with folderIconIds to IconComboSlots.apply. The tint
     * block in updateWidget names the same views one by one, so adding an id here does not tint
     * it.
     */
    public static final int[] socialIconIds = {
            R.id.instagram, R.id.whatsapp, R.id.snapchat, R.id.tic_toc, R.id.discord,
            R.id.facebook, R.id.x, R.id.telegram
    };

    // Dims a non-transparent tint to 40% of its channels when the alpha setting is above 60.
    public static int darkenColor(int color, int amount) {
        // Only a color other than zero and a setting strictly above 60 are changed. With amount 60
        // the color comes back untouched, while 0xFF808080 with amount 80 keeps alpha 255 and gets
        // red and green of round(128 * 0.40) = 51.
        if (color != 0 && amount > 60) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color)   * 0.40f);
            int g = Math.round(Color.green(color) * 0.40f);
            color = WidgetUtils.argbWithScaledBlue(Color.blue(color), 0.40f, a, r, g);
        }
        return color;
    }

    /**
     * Redraws every instance of this provider outside the system update broadcast. A null id array
     * ends the call at once; otherwise each id takes one of two paths, based on the position and
     * size saved by WidgetConfigureActivity.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, SocialIconsWidget.class);
        if (widgetIds == null) return;
        for (final int widgetId : widgetIds) {
            final int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            final int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            final float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            final float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // The background task and the PendingIntent both get the application context rather
            // than the caller's context.
            final Context appContext = context.getApplicationContext();
            // A placement counts as known only when x and y are zero or more and width and height
            // are above zero. Because the test is written as !(w <= 0), a NaN size also passes. A
            // saved x of -1 or a width of 0 falls to the hint branch.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each widget gets its own started HandlerThread whose name carries the id. The
                // thread itself is handed to WidgetHintTask4 along with the saved bounds truncated
                // to int and the constant 11.
                HandlerThread ht = new HandlerThread(StringFormatter.buildTag("BatteryRHintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintTask4(
                        appContext, x, y, (int) w, (int) h, widgetId, ht, 11
                ));
            } else {
                // With no saved placement, four_dot and all eight slots are hidden and
                // folder_hint_text is shown, so the user sees a prompt instead of empty slots.
                // Tapping folder_widget opens the same configure intent that updateWidget builds.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.social_icons_widget);
                views.setViewVisibility(R.id.four_dot, View.GONE);
                views.setViewVisibility(R.id.fd_1, View.GONE);
                views.setViewVisibility(R.id.fd_2, View.GONE);
                views.setViewVisibility(R.id.fd_3, View.GONE);
                views.setViewVisibility(R.id.fd_4, View.GONE);
                views.setViewVisibility(R.id.fd_5, View.GONE);
                views.setViewVisibility(R.id.fd_6, View.GONE);
                views.setViewVisibility(R.id.fd_7, View.GONE);
                views.setViewVisibility(R.id.fd_8, View.GONE);
                views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                Intent configIntent = WidgetUtils.buildConfigIntent(widgetId, appContext,
                        WidgetConfigureActivity.class, "appWidgetId");
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", IconComboSlots.pickerIntent(appContext, widgetId, SocialIconsActivity.class));
                configIntent.putExtra("action_label", "Select Social Apps");
                // NEW_TASK lets the activity start from a widget tap, outside any app task.
                // CLEAR_TOP brings an already running configure screen forward by clearing
                // whatever sits above it.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent,
                // and FLAG_MUTABLE lets the sender fill in data when it fires.
                views.setOnClickPendingIntent(R.id.folder_widget,
                        WidgetTapIntents.getActivity(appContext, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The shared cleanup runs first. Then only the selections stored under
        // IconComboCatalog.SOCIAL are dropped for the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        IconComboSlots.deleteSelection(context, IconComboCatalog.SOCIAL, appWidgetIds);
    }

    /**
     * Builds and pushes the full RemoteViews for one id. The size thresholds come from the default
     * preferences and are 145 and 200 when unset. A non-null newOptions drives sizing, while a
     * null bundle keeps the layout's own sizes. The tap handler and the push happen on both layout
     * branches.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // The flag is keyed by the class name. False, which is also the default, selects
        // material_you_for_2, whose unlicensedLayout tap opens LicenseGate.recoveryIntent; only
        // true draws the icon layout.
        boolean key = prefs.getBoolean("SocialIconsWidget", false);
        int[] folderIconIds = SocialIconsWidget.folderIconIds;
        RemoteViews views;

        if (!key) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.social_icons_widget);

            // All background drawing is skipped when no blurred bitmap is stored for this id, and
            // the layout's own background_image content is left as it is.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                // The overlay is painted onto a mutable copy because a Canvas cannot draw into an
                // immutable bitmap. SRC_ATOP keeps the bitmap's alpha, so transparent corners stay
                // transparent while opaque pixels take the dark or light color.
                if (overlayColor != Color.TRANSPARENT) {
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    blurBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // This tint is set as a view color filter, so it applies on top of the overlay
                // that was already baked into the bitmap.
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // Showing four_dot and hiding the hint reverses what the hint branch of
            // updateAllWidgets set on the same views.
            views.setViewVisibility(R.id.four_dot, View.VISIBLE);
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);
            // The slots are filled from the selection stored for this id under the SOCIAL catalog,
            // resolved through a SlotResolver over the same preferences.
            IconComboSlots.apply(context, views, appWidgetId, IconComboCatalog.SOCIAL,
                    folderIconIds, socialIconIds,
                    new SlotResolver(prefs, 0));
            // Foreground icons and four_dot get darkenColor of the icon tint, while every _bg view
            // gets the raw tint. With iconTintAlpha above 60, the glyphs are therefore drawn at
            // 40% channel strength over full-strength backgrounds.
            BlurConfig _itCfg = BlurConfig.load(context);
            int tintColor = _itCfg.getIconTintColor();
            views.setInt(R.id.instagram, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.whatsapp, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.snapchat, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.tic_toc, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.discord, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.facebook, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.x, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.telegram, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.four_dot, "setColorFilter", darkenColor(tintColor, _itCfg.iconTintAlpha));
            views.setInt(R.id.instagram_bg, "setColorFilter", tintColor);
            views.setInt(R.id.whatsapp_bg, "setColorFilter", tintColor);
            views.setInt(R.id.snapchat_bg, "setColorFilter", tintColor);
            views.setInt(R.id.tic_toc_bg, "setColorFilter", tintColor);
            views.setInt(R.id.discord_bg, "setColorFilter", tintColor);
            views.setInt(R.id.facebook_bg, "setColorFilter", tintColor);
            views.setInt(R.id.x_bg, "setColorFilter", tintColor);
            views.setInt(R.id.telegram_bg, "setColorFilter", tintColor);
            views.setInt(R.id.four_dot_bg, "setColorFilter", tintColor);
        }

        if (newOptions != null) {
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // A short widget is sized from its width, capped by the scaling limit; any other
            // widget uses its smaller side. With the defaults, width 300 and height 120 gives 120
            // < 145, so containerSize is min(300, 200) = 200 dp and each slot is 200 * 0.245 = 49
            // dp. Width 180 and height 180 gives 180 dp and slots of 44.1 dp.
            float containerSize = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            float baseTextSize = containerSize * 0.245f;
            // The loop bound of 8 assumes folderIconIds has eight entries; a shorter array would
            // throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 8; i++) {
                int iconId = folderIconIds[i];
                views.setViewLayoutHeight(iconId, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(iconId, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            // four_dot, its background and the tap target folder_widget all take the full square
            // containerSize.
            views.setViewLayoutHeight(R.id.four_dot, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot_bg, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.folder_widget, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.folder_widget, containerSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The tap intent is rebuilt on every update, for both layouts, and attached to
        // folder_widget. It opens WidgetConfigureActivity in reconfigure mode, carrying a picker
        // for SocialIconsActivity as its single-tap action.
        Intent configIntent = WidgetUtils.buildConfigIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, SocialIconsActivity.class));
        configIntent.putExtra("action_label", "Select Social Apps");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.folder_widget,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before redrawing. Each id is then drawn with
        // the options the manager currently holds, so the sizing follows the last resize.
        ServiceHelper.startServiceIfNotStarted(context, SocialIconsWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Nothing runs when the first instance is added or the last one removed; per-id selections are
     * cleared in onDeleted.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled with the application context before the widget is redrawn with the
        // new options; the super call runs between the two.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
