/*
 * Renders a home-screen widget that shows eight app-icon slots over a blurred wallpaper, and
 * handles its lifecycle callbacks. updateWidget builds one RemoteViews per widget id. A license
 * preference chooses between a recovery layout and the full layout. The full layout gets the
 * blurred wallpaper with optional color overlays, the selected icons from IconComboSlots, icon
 * tints, sizes taken from the host's size options, and a tap target that opens the configure
 * activity. onUpdate and onAppWidgetOptionsChanged both end in updateWidget, while onDeleted drops
 * stored state for removed ids. showHintBlur either pushes a placeholder hint or starts a
 * background task for each widget, depending on whether a saved position and size exist.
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
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GoogleIconsActivity;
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

import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask5;
import unnamed.WidgetUtils;

public class GoogleIconsWidget extends AppWidgetProvider
{
    /**
     * Eight slot container ids, handed to IconComboSlots.apply together with iconIds and resized
     * as a group whenever size options are present.
     */
    public static final int[] folderIds = {R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4,
            R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8};
    /**
     * Eight icon ids in the same order as folderIds, passed alongside them to
     * IconComboSlots.apply; each of these views is also given a dimColor tint in updateWidget.
     */
    public static final int[] iconIds = {R.id.crome, R.id.gmail, R.id.photo, R.id.google_drive,
            R.id.youtube, R.id.gamini, R.id.google, R.id.playstore};

    /**
     * Builds and pushes the complete view set for one widget. options may be null, in which case
     * no sizes are set and the layout's own dimensions stand. Two preferences shape the sizing
     * rule and default to a height threshold of 145 and a width cap of 200.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options)
    {
        RemoteViews views = null;
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = mainPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = mainPrefs.getInt("widget_max_width_for_scaling", 200);

        // The license flag is a boolean stored under this class's simple name. While it is false
        // or absent, the widget shows only the unlicensed layout, whose tap fires LicenseGate's
        // recovery intent, and all wallpaper, icon and tint work is skipped.
        boolean isLicensed = mainPrefs.getBoolean("GoogleIconsWidget",false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.google_icons_widget);
        // --- Wallpaper + BlurConfig wiring ---
        Bitmap wallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap leaves the layout's default background in place, and both overlay steps
        // below are skipped.
        if (wallpaper != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();

            if (darkLightColor != android.graphics.Color.TRANSPARENT) {
                // Canvas can only draw into a mutable bitmap, so the overlay goes onto a mutable
                // copy and the loaded bitmap is not drawn on.
                Bitmap result = wallpaper.copy(wallpaper.getConfig(), true);
                Canvas canvas = new Canvas(result);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the color only where the copy already has pixels, so transparent
                // areas of the wallpaper stay transparent.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(
                        PorterDuff.Mode.SRC_ATOP
                ));

                canvas.drawPaint(paint);
                views.setImageViewBitmap(R.id.background_image, result);

            } else {
                views.setImageViewBitmap(R.id.background_image, wallpaper);
            }

            // A second, independent tint goes on as an ImageView color filter, which ImageView
            // applies in SRC_ATOP mode; TRANSPARENT means no filter is set at all.
            int tintAtop = config.getTintColor();
            if (tintAtop != android.graphics.Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tintAtop);
            }
        }

        // Reverses the hint state that showHintBlur sets: four_dot is shown again and the hint
        // text is hidden.
        views.setViewVisibility(R.id.four_dot, View.VISIBLE);
        views.setViewVisibility(R.id.folder_hint_text, View.GONE);

        // Fills the slots from this widget's stored selection in the given catalog, using both id
        // arrays; the trailing argument is passed as null.
        IconComboSlots.apply(context, views, appWidgetId, IconComboCatalog.GOOGLE, folderIds, iconIds, null);
        // --- ICON TINTING ---
        BlurConfig config = BlurConfig.load(context);
        // Foreground icons and four_dot get the tint passed through dimColor, while each matching
        // _bg view gets the raw tint. The two are identical whenever iconTintAlpha is 60 or less.
        int iconTint = config.getIconTintColor();
        views.setInt(R.id.crome,            "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.gmail,            "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.photo,            "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.google_drive,     "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.youtube,          "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.gamini,           "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.google,           "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.playstore,        "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.four_dot,         "setColorFilter", dimColor(iconTint, config.iconTintAlpha));
        views.setInt(R.id.crome_bg,     "setColorFilter", iconTint);
        views.setInt(R.id.gmail_bg,     "setColorFilter", iconTint);
        views.setInt(R.id.photo_bg,     "setColorFilter", iconTint);
        views.setInt(R.id.google_drive_bg, "setColorFilter", iconTint);
        views.setInt(R.id.youtube_bg,   "setColorFilter", iconTint);
        views.setInt(R.id.gamini_bg,    "setColorFilter", iconTint);
        views.setInt(R.id.google_bg,    "setColorFilter", iconTint);
        views.setInt(R.id.playstore_bg, "setColorFilter", iconTint);
        views.setInt(R.id.four_dot_bg,  "setColorFilter", iconTint);
        } // end isLicensed

        // Example with the default preferences: maxHeight 180 is at least 145, so a width of 160
        // gives folderSize = min(180, 160) = 160. A short widget with maxHeight 110 takes
        // min(width, 200) instead, so a width of 250 gives 200.
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int maxHeight = WidgetSize.height(options);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            float folderSize =  (maxHeight >= heightThreshold) ?
                    Math.min( maxHeight,minWidth):
                    Math.min(minWidth, maxWidthLimit);

            views.setViewLayoutHeight(R.id.folder_widget, folderSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.folder_widget, folderSize, TypedValue.COMPLEX_UNIT_DIP);
            // scale the 8 folder slots relative to the folder size
            float iconSize = folderSize * 0.245f;
            // Each slot is sized in dp on both sides, so a folderSize of 160 gives 0.245 × 160 =
            // 39.2 dp slots.
            for (int iconId : folderIds) {
                views.setViewLayoutHeight(iconId, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(iconId, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            }

            // four_dot and its background take the full folderSize on both axes, matching
            // folder_widget's dimensions.
            views.setViewLayoutHeight(R.id.four_dot, folderSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, folderSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.four_dot_bg, folderSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, folderSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // reconfigure intent; its single tap action opens the GoogleIconsActivity picker
        Intent pick = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The configure activity receives a reconfigure flag, a nested picker intent for this
        // widget id as an extra, and a label string.
        pick.putExtra("reconfigure", true);
        pick.putExtra("single_tap_action", com.renroza.liquidglass.widgets.helper.IconComboSlots.pickerIntent(context, appWidgetId, GoogleIconsActivity.class));
        pick.putExtra("action_label", "Select Google Apps");
        pick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry these new extras
        // instead of its old ones. FLAG_MUTABLE lets the intent be filled in when it is sent.
        PendingIntent pickPending = WidgetTapIntents.getActivity(context, appWidgetId, pick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // In this layout only four_dot is the tap target for reconfiguring.
        views.setOnClickPendingIntent(R.id.four_dot, pickPending);

        // Nothing built above reaches the screen until the views are pushed here for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }
    /**
     * Returns color unchanged when it is TRANSPARENT or alpha is 60 or less. Otherwise alpha is
     * kept, red and green are scaled to 40% with rounding, and blue is handed to
     * WidgetUtils.blendColor together with the 0.4 factor. Example: 0xFF808080 with alpha 100
     * gives a = 255, r = round(51.2) = 51 and g = 51, and blue 128 is passed on.
     */
    public static int dimColor(int color, int alpha) {
        if (color == android.graphics.Color.TRANSPARENT || alpha <= 60) return color;

        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);

        return WidgetUtils.blendColor(Color.blue(color), 0.4f, a, r, g);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw. The redraw then takes the new options bundle
        // directly instead of reading it back from the manager.
        WidgetConfigureActivity.scheduleResize(appWidgetId,context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Starts the theme-checking service if needed before any widget is drawn, then redraws
        // each id with the options the manager holds for it now.
        ServiceHelper.startServiceIfNotStarted(context, GoogleIconsWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds)
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clears shared per-widget state, then this widget's icon selection in the catalog, for
        // every removed id.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
        IconComboSlots.deleteSelection(context, IconComboCatalog.GOOGLE, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    /**
     * Visits every placed instance of this widget; a null id array means nothing is done.
     */
    public static void showHintBlur(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context,GoogleIconsWidget.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);

                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();


                // A negative coordinate or a non-positive size means no usable saved area. The
                // widget then gets a static hint instead: four_dot and all eight slots are hidden,
                // and the hint text is shown and made the tap target for reconfiguring. continue
                // skips the background work.
                if(x<0 || y<0 || width<=0 || height<=0){
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.google_icons_widget);
                    views.setViewVisibility(R.id.four_dot, android.view.View.GONE);
                    int[] folderIds = {R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4, R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8};
                    for (int iconId : folderIds) {
                        views.setViewVisibility(iconId, android.view.View.GONE);
                    }
                    views.setViewVisibility(R.id.folder_hint_text, android.view.View.VISIBLE);
                    // reconfigure intent; its single tap action opens the picker

                    Intent pick = WidgetUtils.createConfigIntent(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    pick.putExtra("reconfigure", true);
                    pick.putExtra("single_tap_action", IconComboSlots.pickerIntent(appContext, appWidgetId, GoogleIconsActivity.class));
                    pick.putExtra("action_label", "Select Google Apps");
                    pick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pickPending = WidgetTapIntents.getActivity(appContext, appWidgetId, pick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.folder_hint_text, pickPending);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);

                    continue;
                }

                // Each widget with a valid area gets its own HandlerThread, named with its id, and
                // the posted task receives the thread along with the area. Width and height are
                // truncated to int, so 120.9 becomes 120.
                HandlerThread thread = new HandlerThread("GoogleIconsWidgetHintBlur" + "-" + appWidgetId);
                thread.start();
                android.os.Handler handler = new android.os.Handler(thread.getLooper());
                handler.post(new WidgetHintTask5(appContext, x, y, (int)width, (int)height, appWidgetId, thread, 14));
            }

        }
    }
}
