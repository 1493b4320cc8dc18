/*
 * Renders a search-box widget whose three search views are tinted over a blurred wallpaper, or a
 * license-recovery layout when the SearchBox preference flag is off. The platform callbacks
 * onUpdate and onAppWidgetOptionsChanged both call updateWidget. It builds RemoteViews from
 * default shared preferences, BlurConfig and the host's size bundle, then wires every view to a
 * widget menu that carries a web search as its single-tap action. refreshSearchHints visits all
 * SearchBox instances and either shows a hint design at once or hands the saved position and size
 * to a task on a background thread. createSearchIntent builds the same menu PendingIntent that
 * updateWidget builds inline.
 */
package com.renroza.liquidglass.widgets.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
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
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

/**
 * Search box widget. A tap opens the widget menu with a web search as single-tap action.
 * Reads position/size from WidgetConfigureActivity.
 */
public class SearchBox extends AppWidgetProvider {

    public static final int BASE_VALUE = 0;

    /**
     * Creates an intent to launch the widget menu with an option to launch the search intent.
     */
    public static PendingIntent createSearchIntent(int appWidgetId, Context context) {
        // The web-search intent is not launched directly but nested as an extra. A tap therefore
        // opens WidgetConfigureActivity, which receives the search intent and its label.
        Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent widgetMenuIntent = WidgetUtils.createIdIntent(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        widgetMenuIntent.putExtra("reconfigure", true);
        widgetMenuIntent.putExtra("single_tap_action", searchIntent);
        widgetMenuIntent.putExtra("action_label", "Google Search");
        // CLEAR_TOP brings an existing menu activity forward instead of stacking another.
        // FLAG_UPDATE_CURRENT on the PendingIntent replaces the extras of a matching existing one,
        // so a rebuilt intent takes effect.
        widgetMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This is the same PendingIntent that updateWidget attaches in the normal layout, so taps
        // on the hint and on the normal views reach the same menu.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, widgetMenuIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Re-renders existing widgets with the hint design, reading from configure activity prefs.
     */
    public static void refreshSearchHints(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(widgetManager, context, SearchBox.class);
        // With a null id array the method returns without drawing anything.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            refreshHints(widgetManager, context, widgetId);
        }
    }

    private static void refreshHints(AppWidgetManager widgetManager, Context context, int widgetId) {
        int savedX = WidgetConfigureActivity.getSavedX(widgetId, context);
        int savedY = WidgetConfigureActivity.getSavedY(widgetId, context);
        float widgetWidthDP = WidgetConfigureActivity.getSavedWidth(widgetId, context);
        float widgetHeightDP = WidgetConfigureActivity.getSavedHeight(widgetId, context);
        Context appContext = context.getApplicationContext();

        // LAYER 1: No coordinates saved - show hint design only (no wallpaper blur)
        if (savedX < 0 || savedY < 0 || widgetWidthDP <= 0 || widgetHeightDP <= 0) {
            // The normal search_box_r layout is reused with the three search views hidden and the
            // hint shown; no blur bitmap is set here.
            RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.search_box_r);
            // Hide the search icons
            views.setViewVisibility(R.id.searchmain, View.GONE);
            views.setViewVisibility(R.id.searchmain2, View.GONE);
            views.setViewVisibility(R.id.searchmain3, View.GONE);
            // Show hint text
            views.setViewVisibility(R.id.search_hint_text, View.VISIBLE);
            // Set tap listener to open widget menu
            views.setOnClickPendingIntent(R.id.search_hint_text, createSearchIntent(widgetId, appContext));
            WidgetCaptureUpdates.update(widgetManager, widgetId, views);
            return;
        }

        // LAYER 2: Coordinates saved - show wallpaper blur
        HandlerThread thread = new HandlerThread(StringFormatter.concat("SearchBoxHintBlur-", widgetId));
        // The thread must be started before its looper exists; the task is posted there, so the
        // blur work runs off the calling thread.
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // Width and height are cast to int, which truncates: 120.9 dp becomes 120. The thread is
        // passed along with the geometry.
        handler.post(new WidgetUpdateTask8(appContext, savedX, savedY, (int) widgetWidthDP, (int) widgetHeightDP, widgetId, thread, 12));
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews rv;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The thresholds are in dp, with defaults of 145 and 200, and come from preferences rather
        // than being fixed in code.
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        // With no stored value the flag is false, so the recovery layout and its LicenseGate tap
        // are shown.
        if (!sp.getBoolean("SearchBox", false)) {
            rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            rv = new RemoteViews(context.getPackageName(), R.layout.search_box_r);

            // Load blurred wallpaper background
            android.graphics.Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a bitmap both the overlay and the tint filter are skipped, and the layout's
            // own background remains.
            if (blurBitmap != null) {
                BlurConfig cfgBg = BlurConfig.load(context);
                int darkLightColor = cfgBg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The copy is made mutable because Canvas refuses to draw into an immutable
                    // bitmap.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint colorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP keeps the blur's own alpha, so the color only shades pixels that
                    // are already present.
                    colorPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(colorPaint);
                }
                rv.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = cfgBg.getTintColor();
                // Zero is read as "no tint", and the filter is applied only for a nonzero value.
                if (tintColor != 0) {
                    rv.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Show normal mode UI
            rv.setViewVisibility(R.id.search_hint_text, View.GONE);
            rv.setViewVisibility(R.id.searchmain, View.VISIBLE);
            rv.setViewVisibility(R.id.searchmain2, View.VISIBLE);
            rv.setViewVisibility(R.id.searchmain3, View.VISIBLE);

            // Apply saved icon tint
            BlurConfig blurConfig = BlurConfig.load(context);
            int tintColor = blurConfig.getIconTintColor();
            // The first two views get the plain icon tint, even when it is 0; the third gets the
            // possibly darkened tint computed below.
            rv.setInt(R.id.searchmain, "setColorFilter", tintColor);
            rv.setInt(R.id.searchmain2, "setColorFilter", tintColor);
            int textTintColor = tintColor;
            int textAlpha = blurConfig.iconTintAlpha;
            // Darken the third layer's tint when the icon tint is opaque enough
            if (tintColor != 0 && textAlpha > 60) {
                int a = Color.alpha(tintColor);
                int textR = Math.round(Color.red(tintColor) * 0.4F);
                int textG = Math.round(Color.green(tintColor) * 0.4F);
                textTintColor = WidgetUtils.scaledArgb(Color.blue(tintColor), 0.4F, a, textR, textG);
            }
            rv.setInt(R.id.searchmain3, "setColorFilter", textTintColor);

        }

        // Continue with size-based layout adjustments if bundle exists
        if (bundle != null) {
            int minW = WidgetSize.width(bundle);
            int minH = WidgetSize.height(bundle);

            float mTargetSize;
            if (minH < minHeightThreshold) {
                // Scale to width within constraints
                int width = Math.min(minW, maxWidthForScaling);
                mTargetSize = width;
            } else {
                // Use standard square sizing
                int width = Math.min(minW, minH);
                mTargetSize = width;
            }

            // Apply calculated size to root widget
            rv.setViewLayoutHeight(R.id.main_root, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.main_root, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Apply calculated size to search icons
            rv.setViewLayoutHeight(R.id.searchmain, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.searchmain, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            rv.setViewLayoutHeight(R.id.searchmain2, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.searchmain2, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            rv.setViewLayoutHeight(R.id.searchmain3, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.searchmain3, mTargetSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Main tap action: widget menu with Google Search as single-tap action
        Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This builds the same menu intent as createSearchIntent, inline, from the provider's
        // context.
        Intent widgetMenuIntent = WidgetUtils.createIdIntent(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        widgetMenuIntent.putExtra("reconfigure", true);
        widgetMenuIntent.putExtra("single_tap_action", searchIntent);
        widgetMenuIntent.putExtra("action_label", "Google Search");
        widgetMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent mainTapPi = WidgetTapIntents.getActivity(
                context, appWidgetId, widgetMenuIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        // Apply tap listener to root and all child views
        rv.setOnClickPendingIntent(R.id.main_root, mainTapPi);
        rv.setOnClickPendingIntent(R.id.searchmain, mainTapPi);
        rv.setOnClickPendingIntent(R.id.searchmain2, mainTapPi);
        rv.setOnClickPendingIntent(R.id.searchmain3, mainTapPi);

        // Both the licensed and the unlicensed path reach this single publish call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
    }

    /**
     * Called when a host gives the widget a size. When a user resizes
     * a widget, this could be called more than once.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager, int appWidgetId,
                                                Bundle newOptions) {
        // Here the platform default and the render run before resize scheduling, and
        // scheduleResize receives the provider's context rather than the application context.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service helper is given this provider class and ThemeCheckerService before the loop
        // renders the ids.
        ServiceHelper.startServiceIfNotStarted(context, SearchBox.class, ThemeCheckerService.class);
        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered with its current options bundle, so sizing matches what a resize
            // callback would produce.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Do Nothing !
    }

    @Override
    public final void onDisabled(Context context) {
        // Do Nothing !
    }

    @Override
    public final void onDeleted(Context ctx, int[] ids) {
        super.onDeleted(ctx, ids);
        // WidgetCleanup receives the deleted ids after the platform's own handling has run.
        WidgetCleanup.onDeleted(ctx, ids);
    }
}
