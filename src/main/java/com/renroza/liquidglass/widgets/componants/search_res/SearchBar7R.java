/*
 * Builds the RemoteViews for a search-bar widget that carries two sets of five app icon views and
 * hands them to the host. Host updates and resizes go through updateWidget. It chooses a locked or
 * full layout from a preference flag, applies the stored wallpaper blur, and lets IconComboSlots
 * fill the icon slots from the GOOGLE_BAR catalog. It then tints the two sets differently through
 * tintForAlpha and sizes every icon from the host's height. Taps on the bar open
 * WidgetConfigureActivity with an app-picker intent as its single-tap action. updateHintWidgets
 * either queues a background blur refresh for each positioned widget or swaps the icons for a hint
 * text, and onDeleted also drops each removed widget's icon selection.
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
import com.renroza.liquidglass.widgets.activities.SearchBar7ActivityR;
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

import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask8;
import unnamed.WidgetUtils;

public class SearchBar7R extends AppWidgetProvider {
    /**
     * Five view ids handed to IconComboSlots.applyBar as the first slot set. These views take the
     * darkened tint from tintForAlpha and are sized to appSize.
     */
    public static final int[] FIRST_ICON_IDS = new int[]{
            R.id.crome3, R.id.gamini3, R.id.youtube4, R.id.photo4, R.id.gmail2
    };

    /**
     * The second set of five slot views. Unlike the first set, they receive the icon tint
     * unchanged.
     */
    public static final int[] SECOND_ICON_IDS = new int[]{
            R.id.instagram2, R.id.whatsapp2, R.id.telegram2, R.id.x2, R.id.facebook2
    };


    /**
     * The service start comes first, then each widget is redrawn with its own current options
     * bundle so the sizes follow the host's reported height.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        ServiceHelper.startServiceIfNotStarted(context, SearchBar7R.class, ThemeCheckerService.class);

        for (int widgetId : ids) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }


    /**
     * Redraws at once with the new options, then asks WidgetConfigureActivity to schedule a
     * follow-up resize for this widget id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full RemoteViews for one widget and pushes them through WidgetCaptureUpdates. A
     * null options bundle, or one without a max height, leaves every size as the layout XML
     * defines it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews views;

        // The flag keyed by the class's simple name decides the layout. A false or absent flag
        // gives the locked layout with the license recovery tap; true gives the full icon bar.
        if (!prefs.getBoolean("SearchBar7R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar7_r);

            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no stored blur, the background image is not set and neither BlurConfig color is
            // applied to it.
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The overlay is drawn on a mutable copy, and SRC_ATOP keeps the blur's own
                    // transparent areas transparent while opaque areas take the shade.
                    Bitmap result = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(result);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blur = result;
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintColor = config.getTintColor();
                // A tint of 0 sets no filter on the background.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Showing both containers and hiding the hint reverses the hint layout that
            // updateHintWidgets pushes for widgets without a saved position.
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            views.setViewVisibility(R.id.widget_container2, View.VISIBLE);
            // The helper receives this widget's id, both id arrays and the GOOGLE_BAR catalog to
            // fill the slots. The tint calls below then target the same view ids.
            IconComboSlots.applyBar(context, views, appWidgetId,
                    IconComboCatalog.GOOGLE_BAR, FIRST_ICON_IDS, SECOND_ICON_IDS, null);
            views.setViewVisibility(R.id.search7_hint_text, View.GONE);


            BlurConfig iconConfig = BlurConfig.load(context);

            int iconTintColor = iconConfig.getIconTintColor();


            // The second set and the four_dot background take the icon tint as it is, so a strong
            // tint stays at full brightness on them.
            views.setInt(R.id.instagram2, "setColorFilter", iconTintColor);
            views.setInt(R.id.whatsapp2, "setColorFilter", iconTintColor);
            views.setInt(R.id.telegram2, "setColorFilter", iconTintColor);
            views.setInt(R.id.x2, "setColorFilter", iconTintColor);
            views.setInt(R.id.facebook2, "setColorFilter", iconTintColor);
            views.setInt(R.id.four_dot_bg, "setColorFilter", iconTintColor);

            // The first set and four_dot go through tintForAlpha. With an icon tint alpha above 60
            // they get the darkened variant; otherwise they match the second set.
            views.setInt(R.id.crome3, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.gamini3, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.youtube4, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.photo4, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.gmail2, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.four_dot, "setColorFilter", tintForAlpha(iconTintColor, iconConfig.iconTintAlpha));
        }

        // This block runs after either layout branch, whenever the host bundle has a max height.
        // The height is capped like the single-logo bar.
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxlimit = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxlimit));
            // Same cap as the single-logo bar: host max height, at most "pref_oval_max_height"
            // (default 72). A missing bundle key skips this.
            if (maxHeight > maxlimit) {
                maxHeight = maxlimit;
            }

            // Only the bar height follows maxHeight directly; the icons scale from it.
            views.setViewLayoutHeight(R.id.search_main, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Every icon view is a square of 0.65 × height: both five-id sets plus four_dot and
            // its background. At 72 dp that gives 46.8 dp, and a host height of 40 gives 26 dp.
            float appSize = maxHeight * 0.65f;
            views.setViewLayoutHeight(R.id.crome3, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.crome3, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.gamini3, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gamini3, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.youtube4, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.youtube4, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.photo4, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo4, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.gmail2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gmail2, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.four_dot, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.facebook2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.facebook2, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.instagram2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.instagram2, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.four_dot_bg, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.telegram2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.telegram2, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.x2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.x2, appSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.whatsapp2, appSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp2, appSize, TypedValue.COMPLEX_UNIT_DIP);
        }


        // A tap on search_main opens WidgetConfigureActivity in reconfigure mode with the
        // SearchBar7ActivityR picker as its single-tap action. selectAppsIntent builds the same
        // intent for the hint text.
        Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action",
                IconComboSlots.pickerIntent(context, appWidgetId, SearchBar7ActivityR.class));
        configIntent.putExtra("action_label", "Select Google Apps");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is created mutable with UPDATE_CURRENT; the helper receives the widget
        // id along with the intent.
        PendingIntent tapSettingsIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_main, tapSettingsIntent);

        // RemoteViews changes reach the widget only once passed on to the host, so this call
        // follows every view change above.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // Strong icon tints are darkened for the Google app icons
    public static int tintForAlpha(int baseColor, int alpha) {
        // The alpha parameter, not the color's own alpha, picks the case. A base of 0, or an alpha
        // of 60 or less, returns the color unchanged; 61 takes the darkened path.
        if (baseColor == 0 || alpha <= 60) return baseColor;
        // Red and green are scaled by 0.4 and rounded: red 200 becomes 80, and green 101 becomes
        // 40. Blue, the factor and the color's own alpha go to WidgetUtils.composeColor, whose
        // result is returned.
        int a = Color.alpha(baseColor);
        float f = 0.4f;
        int r = Math.round(Color.red(baseColor) * f);
        int g = Math.round(Color.green(baseColor) * f);
        return WidgetUtils.composeColor(Color.blue(baseColor), f, a, r, g);
    }

    /**
     * Builds the same picker tap action that updateWidget attaches to search_main. It is used here
     * for the hint text, so both entry points open WidgetConfigureActivity with identical extras.
     */
    public static PendingIntent selectAppsIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId,
                context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action",
                IconComboSlots.pickerIntent(context, appWidgetId, SearchBar7ActivityR.class));
        configIntent.putExtra("action_label", "Select Google Apps");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Walks every placed instance of this provider. A null id array ends it at once; an empty one
     * does nothing.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, SearchBar7R.class);
        if (ids == null) return;
        for (int id : ids) {
            int wpX = WidgetConfigureActivity.getSavedX(id, context);
            int wpY = WidgetConfigureActivity.getSavedY(id, context);
            float wpW = WidgetConfigureActivity.getSavedWidth(id, context);
            float wpH = WidgetConfigureActivity.getSavedHeight(id, context);
            // A widget counts as positioned only with a non-negative saved x and y and a positive
            // width and height. Anything else gets the hint layout.
            boolean needsBlur = wpX >= 0 && wpY >= 0 && !(wpW <= 0) && !(wpH <= 0);
            Context appCtx = context.getApplicationContext();
            if (needsBlur) {
                // Each positioned widget gets its own named HandlerThread. The thread goes into
                // WidgetUpdateTask8 with type 9, the saved position, and the size cast to ints.
                HandlerThread blurThread = new HandlerThread("SearchBar7RHintBlur-" + id);
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new WidgetUpdateTask8(appCtx, wpX, wpY, (int) wpW, (int) wpH, id, blurThread, 9));
            } else {
                // The hint RemoteViews sets only visibility and the tap. It leaves the background,
                // tints and icon sizes alone.
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.search_bar7_r);
                rv.setViewVisibility(R.id.widget_container, View.GONE);
                rv.setViewVisibility(R.id.widget_container2, View.GONE);
                rv.setViewVisibility(R.id.search7_hint_text, View.VISIBLE);
                // Here the hint tap opens the app picker, where the single-logo bar opens voice
                // search.
                rv.setOnClickPendingIntent(R.id.search7_hint_text, selectAppsIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), id, rv);
            }
        }
    }

    /**
     * No work on first placement or final removal; the service is started from onUpdate.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The base provider and WidgetCleanup run first. Then the GOOGLE_BAR icon selection stored
        // for each removed id is deleted through IconComboSlots.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
        IconComboSlots.deleteSelection(context, IconComboCatalog.GOOGLE_BAR, appWidgetIds);
    }
}
