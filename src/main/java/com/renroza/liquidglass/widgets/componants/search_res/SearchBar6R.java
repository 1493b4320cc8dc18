/*
 * Builds the RemoteViews for a search-bar home-screen widget with a single logo and hands them to
 * the host. Host updates and size changes both go through updateWidget. It picks a locked or a
 * full layout from a preference flag and puts the stored wallpaper blur, with an optional overlay
 * and tint, behind the bar. It then sizes the logo and a circular icon background from the host's
 * reported height and wires taps to a web search and to WidgetConfigureActivity. updateHintWidgets
 * is a separate pass over every placed instance: a widget with a saved wallpaper position gets a
 * background blur refresh, and any other widget gets a hint text in place of the logos that opens
 * voice search through the same activity.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask8;
import unnamed.WidgetUtils;

/**
 * Holds no instance state; everything the bar shows is read again from preferences, BlurConfig and
 * the stored blur on each call.
 */
public class SearchBar6R extends AppWidgetProvider {

    /**
     * Base of the web-search PendingIntent request code, so ZERO + 1 gives a request code of 1.
     */
    public static final int ZERO = 0;


    /**
     * The service start comes first, then each widget is redrawn with its own current options
     * bundle so the height rules in updateWidget see the host's real size.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SearchBar6R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Redraws at once with the new options, then asks WidgetConfigureActivity to schedule a
     * follow-up resize for the same widget id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full RemoteViews for one widget and pushes them through WidgetCaptureUpdates. The
     * options bundle may be null; the height block is then skipped and sizes stay as the layout
     * XML defines them.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews views;

        // The flag keyed by the class's simple name selects the layout. A false or absent flag
        // gives the locked layout, whose tap opens the license recovery intent; true gives the
        // full search bar.
        if (!prefs.getBoolean("SearchBar6R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar6_r);

            // With no stored blur for this widget, the background image is not set and neither
            // BlurConfig color is applied to it.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The overlay is drawn on a mutable copy, so the loaded bitmap itself is not
                    // painted.
                    Bitmap result = blur.copy(blur.getConfig(), true);
                    Canvas canvas = new Canvas(result);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the overlay color only where the blur already has alpha, so
                    // transparent corners stay transparent while opaque areas take the shade.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blur = result;
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintColor = config.getTintColor();
                // A tint of 0 sets no filter, so the blur shows with only the overlay applied.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Hiding the hint and showing the three logo views reverses what the hint layout in
            // updateHintWidgets sets for this same layout.
            views.setViewVisibility(R.id.search6_hint_text, View.GONE);

            views.setViewVisibility(R.id.google, View.VISIBLE);
            views.setViewVisibility(R.id.google_dot4, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);


            BlurConfig iconConfig = BlurConfig.load(context);


            int iconTintColor = iconConfig.getIconTintColor();
            int iconTintAlpha = iconConfig.iconTintAlpha;

            // Strong icon tints are darkened for the Google logo
            int adjustedIconColor = iconTintColor;
            if (iconTintColor != 0 && iconTintAlpha > 60) {
                // With an icon tint alpha above 60, red and green are scaled by 0.4 and rounded:
                // red 200 becomes 80 and green 150 becomes 60. Blue, the factor and the original
                // alpha go to WidgetUtils.composeColor to make the logo color. Only the logo gets
                // this value; the dot and circle keep the raw tint.
                int tintA = Color.alpha(iconTintColor);
                float factor = 0.4f;
                int r = Math.round(Color.red(iconTintColor) * factor);
                int g = Math.round(Color.green(iconTintColor) * factor);
                adjustedIconColor = WidgetUtils.composeColor(Color.blue(iconTintColor), factor, tintA, r, g);
            }

            views.setInt(R.id.google, "setColorFilter", adjustedIconColor);
            views.setInt(R.id.google_dot4, "setColorFilter", iconTintColor);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        }
        // This block runs after either layout branch, whenever the host bundle carries a max
        // height; only MAX_HEIGHT feeds the sizes below.
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxlimit = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxlimit));
            // Height in dp is the host's max height, capped by "pref_oval_max_height" (default
            // 72). Example: a host report of 110 gives 72. A bundle without the key skips this.
            if (maxHeight > maxlimit) {
                maxHeight = maxlimit;
            }
            views.setViewLayoutHeight(R.id.search_match, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.search_main, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.google, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The logo keeps a fixed 1.29 width-to-height ratio, so it is 92.88 dp wide at the
            // default cap of 72 dp.
            views.setViewLayoutWidth(R.id.google, maxHeight * 1.29f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.google_dot4, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The helper sets the dot view's width from the height and the two factors and returns
            // a size. That size becomes both sides of the icon background, keeping it square.
            float newSize = WidgetHelper.setScaledLayoutWidth(maxHeight, 1.19f, views, R.id.google_dot4, TypedValue.COMPLEX_UNIT_DIP, maxHeight, 0.71f);
            views.setViewLayoutHeight(R.id.icon_bg, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, newSize, TypedValue.COMPLEX_UNIT_DIP);
            // The start margin scales with the height: 0.155 × 72 = 11.16 dp at the default cap.
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxHeight * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The mask is drawn in pixels, so the dp height goes through the display density
            // together with a 0.6 factor.
            int heightPx = WidgetHelper.toScaledPixels(maxHeight, 0.6f, displayMetrics.density);

            // Equal width and height with a corner radius of half the side make the rounded rect a
            // full circle.
            int widthPx = heightPx;
            float radius = heightPx / 2f;

            // Circular mask for the icon background
            Bitmap scaledBitmap = null;
            // Bitmap.createBitmap rejects a zero or negative size. When the scaled height is not
            // positive, no bitmap is made and icon_bg keeps the image it already has.
            if (heightPx > 0 && widthPx > 0) {
                scaledBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaledBitmap);

                RectF rect = new RectF(0, 0, widthPx, heightPx);
                float effectiveRadius = Math.min(radius, radius);
                if (effectiveRadius < 0) effectiveRadius = 0;

                // The circle is white, so the color filter set on icon_bg decides its visible
                // color.
                canvas.drawRoundRect(rect, effectiveRadius, effectiveRadius, WidgetHelper.createPaint(1, android.graphics.Color.WHITE));
            }
            if (scaledBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, scaledBitmap);
            }


        }

        // One web-search intent serves two uses: the logo taps launch it directly, and the
        // reconfigure path below carries it as its single-tap action.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every instance uses request code 1 and an identical intent, so all widgets of this kind
        // share one PendingIntent; UPDATE_CURRENT refreshes it in place.
        PendingIntent pendingSearchIntent = PendingIntent.getActivity(context, ZERO + 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.google_dot4, pendingSearchIntent);
        views.setOnClickPendingIntent(R.id.google, pendingSearchIntent);


        // A tap on the bar body opens WidgetConfigureActivity in reconfigure mode for this widget,
        // with the web-search intent and its label as extras.
        Intent configIntent = WidgetUtils.intentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra("single_tap_action", intent);
        configIntent.putExtra("action_label", "Google Search");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike the immutable search intent, this one is created mutable; the helper receives the
        // widget id along with the intent.
        PendingIntent tapSettingsIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_match, tapSettingsIntent);

        // RemoteViews changes reach the widget only once passed on to the host, so this call comes
        // after every view change above.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    /**
     * Builds the tap action for the hint text in updateHintWidgets. It opens
     * WidgetConfigureActivity for the widget with a voice intent as its single-tap action.
     */
    public static PendingIntent voiceSearchIntent(int appWidgetId, Context context) {
        Intent voice = new Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The hands-free voice search action in the Google search app replaces the generic voice
        // command only when the package manager resolves an activity for it. Devices without it
        // keep ACTION_VOICE_COMMAND.
        Intent voiceSearch = WidgetHelper.packageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(voiceSearch, 0) != null) voice = voiceSearch;
        // NEW_TASK is added again so that it applies to whichever intent was picked.
        voice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", voice);
        configIntent.putExtra("action_label", "Voice Search");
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
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, SearchBar6R.class);
        if (ids == null) return;
        for (int id : ids) {
            int wpX = WidgetConfigureActivity.getSavedX(id, context);
            int wpY = WidgetConfigureActivity.getSavedY(id, context);
            float wpW = WidgetConfigureActivity.getSavedWidth(id, context);
            float wpH = WidgetConfigureActivity.getSavedHeight(id, context);
            // A widget counts as positioned only with a non-negative saved x and y and a positive
            // width and height. Any other saved values send it to the hint layout.
            boolean needsBlur = wpX >= 0 && wpY >= 0 && !(wpW <= 0) && !(wpH <= 0);
            Context appCtx = context.getApplicationContext();
            if (needsBlur) {
                // Each positioned widget gets its own named HandlerThread. The thread goes into
                // WidgetUpdateTask8 with type 8, the saved position, and the size cast to ints.
                HandlerThread blurThread = new HandlerThread("SearchBar6RHintBlur-" + id);
                blurThread.start();
                new Handler(blurThread.getLooper()).post(new WidgetUpdateTask8(appCtx, wpX, wpY, (int) wpW, (int) wpH, id, blurThread, 8));
            } else {
                // This RemoteViews sets only visibility and the hint tap. It sets no background,
                // tint or sizes.
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.search_bar6_r);
                rv.setViewVisibility(R.id.google, View.GONE);
                rv.setViewVisibility(R.id.google_dot4, View.GONE);
                rv.setViewVisibility(R.id.icon_bg, View.GONE);
                rv.setViewVisibility(R.id.search6_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.search6_hint_text, voiceSearchIntent(id, appCtx));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), id, rv);
            }
        }
    }

    /**
     * No work on first placement or final removal; the service is started from onUpdate instead.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The base provider runs first, then the removed ids go to WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
