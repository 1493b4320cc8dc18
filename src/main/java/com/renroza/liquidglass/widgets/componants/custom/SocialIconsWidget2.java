/*
 * Draws a bar-style home-screen widget with a primary and a secondary set of five social icon
 * views over a blurred wallpaper backdrop, falling back to a setup hint or a gated layout.
 * onUpdate and onAppWidgetOptionsChanged both call the static updateWidget. It gates on a
 * preference flag, draws the backdrop, fills the slots through IconComboSlots.applyBar and tints
 * them. It then sizes the bar from the widget's maximum height, capped by a preference, and pushes
 * the result through WidgetCaptureUpdates. updateAllWidgets sends widgets with a saved placement
 * to a background WidgetHintTask4 and shows the hint for the rest, using createConfigIntent as the
 * tap action.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity2;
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

import unnamed.SlotResolver;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask4;
import unnamed.WidgetUtils;

/**
 * Every lifecycle callback is final. Drawing lives in the static updateWidget, and
 * createConfigIntent packages the tap action used by the hint branch.
 */
public class SocialIconsWidget2 extends AppWidgetProvider {
    /**
     * Five primary bar icons, listed in the same order as their counterparts in
     * barSecondaryIconIds; both arrays go to IconComboSlots.applyBar.
     */
    public static final int[] barIconIds = {R.id.instagram, R.id.whatsapp, R.id.telegram, R.id.x, R.id.facebook};
    public static final int[] barSecondaryIconIds = {R.id.instagram2, R.id.whatsapp2, R.id.telegram2, R.id.x2, R.id.facebook2};

    /**
     * Returns a PendingIntent that opens WidgetConfigureActivity in reconfigure mode, with a
     * picker for SocialIconsActivity2 as its single-tap action and "Select Social Apps" as its
     * label. FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and
     * FLAG_MUTABLE lets the sender fill in data. updateWidget builds the same intent inline for
     * search_main.
     */
    public static PendingIntent createConfigIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.buildConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, SocialIconsActivity2.class));
        configIntent.putExtra("action_label", "Select Social Apps");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // Dims a non-transparent tint to 40% of its channels when the alpha setting is above 60.
    public static int darkenColor(int color, int amount) {
        // Both tests are strict. Amount 60 leaves any color untouched, while 0x80FF0000 with
        // amount 61 keeps alpha 128 and gets red round(255 * 0.40) = 102 and green 0.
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
     * ends the call at once; each id otherwise branches on the placement saved by
     * WidgetConfigureActivity.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, SocialIconsWidget2.class);
        if (widgetIds == null) return;
        for (final int widgetId : widgetIds) {
            final int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            final int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            final float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            final float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            final Context appContext = context.getApplicationContext();
            // Coordinates of exactly 0 count as placed. Only a negative x or y, or a width or
            // height of zero or less, falls back to the hint; because the test is written as !(w
            // <= 0), a NaN size still passes.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // One started HandlerThread per id, named after it. The thread goes into
                // WidgetHintTask4 with the bounds truncated to int and the constant 12.
                HandlerThread ht = new HandlerThread(StringFormatter.buildTag("SocialIconsWidget2HintBlur-", widgetId));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintTask4(
                        appContext, x, y, (int) w, (int) h, widgetId, ht, 12
                ));
            } else {
                // Both containers are hidden and social_hint_text is shown. The tap is attached to
                // the hint text itself, not to search_main as in updateWidget.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.social_icons_widget2);
                views.setViewVisibility(R.id.widget_container, View.GONE);
                views.setViewVisibility(R.id.widget_container2, View.GONE);
                views.setViewVisibility(R.id.social_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.social_hint_text, createConfigIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
        // Only selections under IconComboCatalog.SOCIAL_BAR are deleted, so entries stored under
        // SOCIAL by the folder widget stay put.
        IconComboSlots.deleteSelection(context, IconComboCatalog.SOCIAL_BAR, appWidgetIds);
    }

    /**
     * Builds and pushes the RemoteViews for one id. The layout is chosen by a flag, the bar is
     * sized only when newOptions is non-null, and the tap handler and the push happen on both
     * layout branches.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by the class name. False, which is also the default, gives
        // material_you_for_2 with a LicenseGate.recoveryIntent tap on unlicensedLayout.
        boolean isLicensed = prefs.getBoolean("SocialIconsWidget2", false);
        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.social_icons_widget2);

            // With no stored blurred bitmap for this id, the backdrop is left as the layout
            // defines it.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                // The overlay is drawn into a mutable copy because a Canvas cannot draw into an
                // immutable bitmap. SRC_ATOP keeps transparent pixels transparent and colors only
                // the opaque ones.
                if (overlayColor != Color.TRANSPARENT) {
                    Bitmap mutableBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutableBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    blurBitmap = mutableBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = config.getTintColor();
                if (tint != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // Making both containers visible undoes the hint branch of updateAllWidgets on the
            // same views.
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            views.setViewVisibility(R.id.widget_container2, View.VISIBLE);
            // Slots are filled from the selection stored for this id under SOCIAL_BAR, using a
            // SlotResolver over the same preferences.
            IconComboSlots.applyBar(context, views, appWidgetId, IconComboCatalog.SOCIAL_BAR,
                    barIconIds, barSecondaryIconIds,
                    new SlotResolver(prefs, 1));
            // The hint is hidden only after the slots are applied, so a stale hint from
            // updateAllWidgets is cleared on every drawn update.
            views.setViewVisibility(R.id.social_hint_text, View.GONE);
            // Primary icons and four_dot get darkenColor of the icon tint, while the secondary
            // views and four_dot_bg get the raw tint. With iconTintAlpha above 60, the primary set
            // is therefore drawn at 40% channel strength.
            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            views.setInt(R.id.instagram, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.whatsapp, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.telegram, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.x, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.facebook, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.four_dot, "setColorFilter", darkenColor(iconTintColor, config.iconTintAlpha));
            views.setInt(R.id.instagram2, "setColorFilter", iconTintColor);
            views.setInt(R.id.whatsapp2, "setColorFilter", iconTintColor);
            views.setInt(R.id.telegram2, "setColorFilter", iconTintColor);
            views.setInt(R.id.x2, "setColorFilter", iconTintColor);
            views.setInt(R.id.facebook2, "setColorFilter", iconTintColor);
            views.setInt(R.id.four_dot_bg, "setColorFilter", iconTintColor);
        }
        if (newOptions != null) {
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A missing MAX_HEIGHT leaves the preference value as the bar height.
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            // The preference, 72 when unset, caps the bar height. A maximum height of 60 gives
            // containerSize 60 and icons of 60 * 0.65 = 39 dp, while 100 is capped to 72 and gives
            // icons of 46.8 dp.
            int layoutSize = prefs.getInt("pref_oval_max_height", 72);
            // Writes the cap to the debug log on every sized update, under the tag "Check value".
            Log.d("Check value", String.valueOf(layoutSize));
            float containerSize = height > layoutSize ? layoutSize : height;
            // Only the height of search_main is set; its width stays as the layout defines it.
            views.setViewLayoutHeight(R.id.search_main, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            float baseTextSize = containerSize * 0.65f;
            // Every primary and secondary icon, plus four_dot and four_dot_bg, gets the same
            // square size. The ids are listed by hand here, so a new entry in barIconIds needs its
            // own lines.
            views.setViewLayoutHeight(R.id.facebook, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.facebook, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.instagram, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.instagram, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.telegram, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.telegram, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.x, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.x, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.facebook2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.facebook2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.instagram2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.instagram2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot_bg, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.telegram2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.telegram2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.x2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.x2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp2, baseTextSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tap intent is rebuilt on each update, for both layouts, and attached to search_main.
        Intent configIntent = WidgetUtils.buildConfigIntent(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, SocialIconsActivity2.class));
        configIntent.putExtra("action_label", "Select Social Apps");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.search_main,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running, then draws each id with the options the
        // manager currently holds.
        ServiceHelper.startServiceIfNotStarted(context, SocialIconsWidget2.class, ThemeCheckerService.class);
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
        // Unlike the folder widget, the redraw comes before scheduleResize, and scheduleResize
        // receives the caller's context rather than the application context.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
