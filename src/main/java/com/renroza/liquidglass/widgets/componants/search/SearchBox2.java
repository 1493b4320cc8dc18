/*
 * Builds and pushes the home-screen view for each instance of a square search widget through
 * WidgetCaptureUpdates. onUpdate and onAppWidgetOptionsChanged both go through updateWidget.
 * updateWidget picks a layout from a preference flag, paints the blurred wallpaper and icon tints,
 * sizes the square views from the options bundle, and routes every tap to the configure activity
 * with a voice-search intent attached. refreshHintWidgets is a separate entry point that runs over
 * every placed instance. It either hands the saved position and size to a background
 * WidgetUpdateTask8, or shows a hint view whose tap carries a web-search intent instead. Deleted
 * ids are passed on to WidgetCleanup.
 */
package com.renroza.liquidglass.widgets.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchBox2 extends AppWidgetProvider {

    /**
     * The theme checker service is started before any widget is rebuilt, so it also starts when
     * the id array is empty; each id is then rebuilt independently.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Start adaptive theme checker service if not already running
        ServiceHelper.startServiceIfNotStarted(context, SearchBox2.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // The stored options bundle is passed so a routine update still sizes the square from
            // the widget's last known dimensions rather than the layout defaults.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is rebuilt with the bundle just delivered, so the new size is applied at
        // once, and the resize is then handed to the configure activity for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Produces one complete RemoteViews per call and pushes it. A null options bundle skips only
     * the sizing step, leaving the XML dimensions in place.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits are read from default preferences on every call, so a changed value takes
        // effect on the next update without reinstalling the widget.
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145); // Height threshold for scaleup
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag is keyed by the class's own name; when it is false or absent only the
        // placeholder layout and its recovery tap are set here, while the sizing and click steps
        // after this block run for both layouts.
        if (!sp.getBoolean("SearchBox2", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.search_box2_r);

        // Set wallpaper blur background
        Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap leaves the layout's own background and also skips the background tint
        // below.
        if (blurredBg != null) {
            BlurConfig blurConfig = BlurConfig.load(context);

            // Apply DarkLight effect if enabled (but NOT tint - that goes to setColorFilter instead)
            int darkLightColor = blurConfig.getDarkLightColor();
            if (darkLightColor != 0) {
                // Drawing needs a mutable bitmap, so the overlay is painted onto a mutable copy
                // instead of the bitmap that was loaded.
                blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                Canvas canvas = new Canvas(blurredBg);

                Paint darkLightPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP draws the colour only where the bitmap already has pixels and keeps the
                // bitmap's alpha, so transparent rounded corners stay transparent.
                darkLightPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(darkLightPaint);
            }

            views.setImageViewBitmap(R.id.background_image, blurredBg);

            // Set tint color filter on the ImageView (not baked into the bitmap)
            int tintColor = blurConfig.getTintColor();
            if (tintColor != 0) {
                // The tint is applied as an ImageView filter at render time, so the uploaded
                // bitmap carries only the DarkLight overlay; a zero tint makes no call at all.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // A normal update hides the hint and shows the three icons, undoing the fallback state
        // that refreshHintWidgets can set.
        views.setViewVisibility(R.id.search_hint_text, View.GONE);

        // Make all search views visible
        views.setViewVisibility(R.id.searchmain, View.VISIBLE);
        views.setViewVisibility(R.id.searchmain2, View.VISIBLE);
        views.setViewVisibility(R.id.searchmain3, View.VISIBLE);

        // Apply icon tint color filter
        BlurConfig blurConfig = BlurConfig.load(context);
        int clockTintColor = blurConfig.getIconTintColor();
        views.setInt(R.id.searchmain, "setColorFilter", clockTintColor);
        views.setInt(R.id.searchmain2, "setColorFilter", clockTintColor);

        // Create darker version for third element
        int clockTintAlpha = blurConfig.iconTintAlpha;
        // Starts equal to the plain tint, so the third icon matches the other two whenever the
        // darkening branch is skipped.
        int tintColor2 = clockTintColor;

        // Only apply dark effect if there is a tint color and alpha > 60
        if (clockTintColor != 0 && clockTintAlpha > 60) {
            // Example: a tint with red 128 and green 64 becomes red 51 (51.2 rounded) and green 26
            // (25.6 rounded), while alpha is kept as it was.
            float darkenFactor = 0.4f; // keep 40% of each color channel
            int alpha = android.graphics.Color.alpha(clockTintColor);
            int red = Math.round(android.graphics.Color.red(clockTintColor) * darkenFactor);
            int green = Math.round(android.graphics.Color.green(clockTintColor) * darkenFactor);
            // Blue is passed unscaled together with the factor, while red and green arrive already
            // scaled and alpha arrives unchanged.
            tintColor2 = WidgetUtils.argbWithScaledBlue(android.graphics.Color.blue(clockTintColor), darkenFactor, alpha, red, green);
        }

        views.setInt(R.id.searchmain3, "setColorFilter", tintColor2);
        }

        // Size calculation based on actual size from bundle
        if (options != null) {
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);

            // Calculate safe size - avoid squishing when width/height ratio is small
            float safeSize;
            // Example with the default limits: 300×100 dp is short (100 < 145), so the size is
            // min(300, 200) = 200; 180×250 dp is not short, so the size is min(180, 250) = 180.
            if (heightDp < minHeightThreshold) {
                // Short widget - use width but cap it at max to prevent excessive scaleup
                safeSize = Math.min(widthDp, maxWidthForScaling);
            } else {
                // Normal or tall widget - use smaller dimension
                safeSize = Math.min(widthDp, heightDp);
            }

            // Update all layout elements with calculated size
            views.setViewLayoutHeight(R.id.main_root, safeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_root, safeSize, TypedValue.COMPLEX_UNIT_DIP);

            // The root and all three icons get the same square, so the stacked icons always cover
            // the same area.
            views.setViewLayoutHeight(R.id.searchmain, safeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain, safeSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.searchmain2, safeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain2, safeSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.searchmain3, safeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain3, safeSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Click actions
        Intent voceIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Prefer the Google app's hands-free voice search when it is installed
        Intent pendingIntent = voceIntent;
        // The helper ties the hands-free action to that package; resolveActivity returns null when
        // nothing installed handles it, and then the generic VOICE_COMMAND intent with NEW_TASK
        // set is kept.
        Intent gsa = WidgetHelper.packageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(gsa, 0) != null) {
            pendingIntent = gsa;
        }


        // Reopen the configure UI on widget tap, with voice search as the single-tap action.
        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The chosen voice intent goes to the configure activity as the single_tap_action extra,
        // together with a label, instead of being launched directly by the widget.
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", pendingIntent);
        reconfigureIntent.putExtra("action_label", "Google Search");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is built per widget id; FLAG_UPDATE_CURRENT makes a rebuild replace
        // the extras of an existing PendingIntent instead of keeping stale ones.
        PendingIntent reconfigurePendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        // All four views share one target, so a tap anywhere on the square behaves the same.
        views.setOnClickPendingIntent(R.id.main_root, reconfigurePendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain, reconfigurePendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain2, reconfigurePendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain3, reconfigurePendingIntent);

        // Apply the update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * Called when widget is removed
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The base class is called first, then the same ids are passed on for the app's own
        // per-widget cleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
    }

    /**
     * Builds the tap intent that opens the configure activity with web search as the single-tap action.
     */
    public static PendingIntent buildSearchTapIntent(int appWidgetId, Context appContext) {
        // Same shape as the tap intent in updateWidget, but it carries a plain web-search action
        // instead of the voice intent; the hint fallback uses it.
        Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent reconfigureIntent = WidgetUtils.createWidgetIntent(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", searchIntent);
        reconfigureIntent.putExtra("action_label", "Google Search");
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(
                appContext,
                appWidgetId,
                reconfigureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    public static final int DEFAULT_COLOR = 0;

    /**
     * Refresh all SearchBox2 widgets, showing the search hint where no position is known
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] searchBox2Ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox2.class);

        // A null or empty id list does nothing.
        if (searchBox2Ids != null && searchBox2Ids.length > 0) {
            for (int widgetId : searchBox2Ids) {
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);

    HandlerThread bgTaskThread;
    Handler bgTaskHandler;
                // Position and size come from values the configure activity saved for this id.
                int[] coords = new int[] {WidgetConfigureActivity.getSavedX(widgetId, context), WidgetConfigureActivity.getSavedY(widgetId, context)};
                 float xCoord =  WidgetConfigureActivity.getSavedWidth(widgetId, context);
                 float yCoord =  WidgetConfigureActivity.getSavedHeight(widgetId, context);

                // Negative saved coordinates count as unknown, and so does a size of zero or less;
                // either sends the widget to the hint branch.
                boolean hasValidCoords = coords[0] >= 0 && coords[1] >= 0;
                final Context appContext = context.getApplicationContext();

                if (hasValidCoords && xCoord > 0 && yCoord > 0) {
                    final int widgetIdFinal = widgetId;
                    // The cast truncates toward zero, so a saved 172.8 becomes 172.
                    final int cellWidth = (int) xCoord;
                    final int cellHeight = (int) yCoord;
                    final int screenX = coords[0];
                    final int screenY = coords[1];

                    // One named thread is created for each qualifying widget, and the thread
                    // object is passed into the task along with the widget's geometry.
                    bgTaskThread = new HandlerThread("SearchBoxHintBlur-" + widgetId);
                    bgTaskThread.start();
                    bgTaskHandler = new Handler(bgTaskThread.getLooper());
                    bgTaskHandler.post(new WidgetUpdateTask8(appContext, screenX, screenY, cellWidth, cellHeight, widgetIdFinal, bgTaskThread, 13));
                } else {
                    // Builds a fresh search layout in which only the hint is visible, so none of
                    // the blur, tint or sizing from updateWidget is applied here.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.search_box2_r);

                    views.setViewVisibility(R.id.searchmain, View.GONE);
                    views.setViewVisibility(R.id.searchmain2, View.GONE);
                    views.setViewVisibility(R.id.searchmain3, View.GONE);
                    views.setViewVisibility(R.id.search_hint_text, View.VISIBLE);

                    // Show the hint text when coordinates are not available
                    PendingIntent reconfigurePendingIntent = buildSearchTapIntent(
                            widgetId, appContext);
                    // Only the hint text is made tappable, and it opens configuration with web
                    // search attached.
                    views.setOnClickPendingIntent(R.id.search_hint_text, reconfigurePendingIntent);
                    WidgetCaptureUpdates.update(appWidgetManager1, widgetId, views);
                }
            }

        }
    }
}
