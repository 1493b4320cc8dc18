/*
 * Builds and pushes the home-screen view for each instance of a search widget that has a search
 * icon, a voice icon and an incognito icon, sending it through WidgetCaptureUpdates. onUpdate and
 * onAppWidgetOptionsChanged both go through updateWidget. updateWidget picks a layout from a
 * preference flag, paints the blurred wallpaper, tints the icons, sizes one square container, and
 * gives the search, voice and incognito icons and the whole square their own tap targets.
 * refreshBatteryHintWidgets runs over every placed instance. It either starts a background
 * WidgetUpdateTask8 from the saved position and size, or shows a hint whose tap opens
 * configuration. Deleted ids are passed on to WidgetCleanup.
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

public class SearchGeminiIncog extends AppWidgetProvider {

    /**
     * The theme checker service is started before any rebuild, including when no ids are given.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Start adaptive theme checker service if not already running
        ServiceHelper.startServiceIfNotStarted(context, SearchGeminiIncog.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // The stored options bundle is used, so routine updates still size the square from the
            // last known dimensions.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Unlike the other search widget, resize scheduling here happens first, using the
        // application context, and the rebuild with the new bundle comes last.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int blackWhiteColor = sp.getInt("black_white_mode_color", 0xFF000000);
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145); // Height threshold for scaleup
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The flag is keyed by the class name; when it is false or absent only the placeholder and
        // its recovery tap are set in this block, while the sizing and click wiring below run for
        // either layout.
        if (!sp.getBoolean("SearchGeminiIncog", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

        views = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog_r);

        // Set wallpaper blur background
        Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no cached blur for this id, the layout's own background and the background tint are
        // both left as they are.
        if (blurredBg != null) {
            BlurConfig blurConfig = BlurConfig.load(context);

            // Apply DarkLight effect if enabled (but NOT tint - that goes to setColorFilter instead)
            int darkLightColor = blurConfig.getDarkLightColor();
            if (darkLightColor != 0) {
                // The overlay is drawn onto a mutable copy, because drawing needs a mutable
                // bitmap.
                blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                Canvas canvas = new Canvas(blurredBg);

                Paint darkLightPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP limits the colour to pixels that already exist and keeps their alpha,
                // so transparent edges stay transparent.
                darkLightPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(darkLightPaint);
            }

            views.setImageViewBitmap(R.id.background_image, blurredBg);

            // Set tint color filter on the ImageView (not baked into the bitmap)
            int tintColor = blurConfig.getTintColor();
            // The tint is applied as a render-time ImageView filter; a zero tint leaves the filter
            // unset.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // The icons are shown and the hint is hidden, reversing the fallback state that
        // refreshBatteryHintWidgets can set.
        views.setViewVisibility(R.id.call_icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.box_view, View.VISIBLE);
        views.setViewVisibility(R.id.incognito_search_only, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        BlurConfig blurConfig = BlurConfig.load(context);

        // Only the search icon gets the darker tint; the other icons keep the plain tint
        int clockTintColor = blurConfig.getIconTintColor();
        int clockTintAlpha = blurConfig.iconTintAlpha;
        // Starts as the plain tint, so when darkening is skipped the search icon matches the rest.
        int tintColor = clockTintColor;

        // Only apply dark effect if there is a tint color and alpha > 60
        if (clockTintColor != 0 && clockTintAlpha > 60) {
            // Alpha is kept as it was; only the colour channels are darkened.
            int alpha = android.graphics.Color.alpha(clockTintColor);

            float darkenFactor = 0.4f; // keep 40% of each color channel
            int red = Math.round(android.graphics.Color.red(clockTintColor) * darkenFactor);
            int green = Math.round(android.graphics.Color.green(clockTintColor) * darkenFactor);

            // Example: a tint with red 200 and green 100 becomes red 80 and green 40; blue goes to
            // the helper unscaled, together with the 0.4 factor.
            tintColor = WidgetUtils.argbWithScaledBlue(android.graphics.Color.blue(clockTintColor), darkenFactor, alpha, red, green);
        }

        // Apply color filter to individual icon elements instead of main layout
        views.setInt(R.id.search, "setColorFilter", tintColor);
        // Every icon except the search icon keeps the plain tint, so only the search icon looks
        // darker.
        views.setInt(R.id.searchmain2, "setColorFilter", clockTintColor);

        // Tint the voice and incognito icons with the plain tint
        views.setInt(R.id.voice_search, "setColorFilter", clockTintColor);
        views.setInt(R.id.voice_search_bg, "setColorFilter", clockTintColor);
        views.setInt(R.id.incognito_search_bg, "setColorFilter", clockTintColor);
        views.setInt(R.id.incognito_search, "setColorFilter", clockTintColor);
        }

        // Size calculation based on actual size from bundle
        if (options != null) {
            int widthDp = WidgetSize.width(options);
            int heightDp = WidgetSize.height(options);

            // Calculate safe size - avoid squishing when width/height ratio is small
            float safeSize;
            // Example with the default limits: 320×90 dp counts as short and gives min(320, 200) =
            // 200; 150×300 dp gives min(150, 300) = 150.
            if (heightDp < minHeightThreshold) {
                // Short widget - use width but cap it at max to prevent excessive scaleup
                safeSize = Math.min(widthDp, maxWidthForScaling);
            } else {
                // Normal or tall widget - use smaller dimension
                safeSize = Math.min(widthDp, heightDp);
            }

            // Update all layout elements with calculated size
            views.setViewLayoutWidth(R.id.search_main_sq_view, safeSize, TypedValue.COMPLEX_UNIT_DIP);
            // Only the outer square container is resized here; the icons inside follow the
            // layout's own rules.
            views.setViewLayoutHeight(R.id.search_main_sq_view, safeSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Click actions
        Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        // This request code 0 is shared with the incognito PendingIntent below, but the two
        // intents have different actions, so the system keeps them as separate PendingIntents.
        PendingIntent submitPending = PendingIntent.getActivity(
                context,
                0,
                searchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.search, submitPending);

        // Prefer the Google app's hands-free voice search when it is installed
        Intent pendingIntent = new Intent("android.intent.action.VOICE_COMMAND");
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent gsa = WidgetHelper.packageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");
        // A non-null resolve means an installed activity handles the hands-free action in that
        // package; otherwise the generic VOICE_COMMAND intent with NEW_TASK set is kept.
        if (context.getPackageManager().resolveActivity(gsa, 0) != null) {
            pendingIntent = gsa;
        }

        // Request code 1 keeps the voice PendingIntent apart from the request-code-0 ones.
        views.setOnClickPendingIntent(R.id.voice_search, PendingIntent.getActivity(
                context,
                1,
                pendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));

        // Incognito search
        Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        PendingIntent incognitoPendingIntent = PendingIntent.getActivity(
                context,
                0,
                incognitoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The helper receives the incognito icon id and its PendingIntent. The Intent it returns
        // is given this widget's id and the reconfigure flag, and becomes the tap target for the
        // whole square.
        Intent operate = WidgetHelper.bindClickAndCreateIntent(views, R.id.incognito_search, incognitoPendingIntent, context, WidgetConfigureActivity.class);
        operate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        operate.putExtra("reconfigure", true);
        operate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is built per widget id with FLAG_UPDATE_CURRENT, so each rebuild
        // replaces its extras.
        PendingIntent operateIntent = WidgetTapIntents.getActivity(
            context,
                appWidgetId,
                operate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.search_main_sq_view, operateIntent);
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
        // The base class is called first, then the ids go to the app's shared per-widget cleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
    }

    public static final int DEFAULT_COLOR = 0;


    /**
     * Runs over every placed instance of this provider. A widget with a saved non-negative
     * position and a positive size is rebuilt on a new background thread; any other widget is
     * switched to its hint view.
     */
    public static void refreshBatteryHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] batteryRHintIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncog.class);

        // A null or empty id list does nothing.
        if (batteryRHintIds != null && batteryRHintIds.length > 0) {
            for (int widgetId : batteryRHintIds) {


    HandlerThread bgTaskThread;
    Handler bgTaskHandler;
                int[] coords = new int[] {WidgetConfigureActivity.getSavedX(widgetId, context), WidgetConfigureActivity.getSavedY(widgetId, context)};
                 float xCoord =  WidgetConfigureActivity.getSavedWidth(widgetId, context);
                 float yCoord =  WidgetConfigureActivity.getSavedHeight(widgetId, context);

                // Negative saved coordinates count as unknown, and so does a size of zero or less;
                // either sends the widget to the hint branch.
                boolean hasValidCoords = coords[0] >= 0 && coords[1] >= 0;
                final Context appContext = context.getApplicationContext();

                if (hasValidCoords && xCoord > 0 && yCoord > 0) {
                    final int widgetIdFinal = widgetId;
                    // The float sizes are truncated toward zero, so a saved 140.9 becomes 140.
                    final int cellWidth = (int) xCoord;
                    final int cellHeight = (int) yCoord;
                    final int screenX = coords[0];
                    final int screenY = coords[1];

                    // One named thread is created for each qualifying widget, and the thread
                    // itself is passed into the task together with the geometry.
                    bgTaskThread = new HandlerThread("BatteryRHintBlur-" + widgetId);
                    bgTaskThread.start();
                    bgTaskHandler = new Handler(bgTaskThread.getLooper());
                    bgTaskHandler.post(new WidgetUpdateTask8(appContext, screenX, screenY, cellWidth, cellHeight, widgetIdFinal, bgTaskThread, 16));
                } else {
                    // A bare layout with only the hint visible; no blur, tint or sizing is applied
                    // in this branch.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.search_gemini_incog_r);

                    views.setViewVisibility(R.id.call_icon_bg, View.GONE);
                    views.setViewVisibility(R.id.box_view, View.GONE);
                    views.setViewVisibility(R.id.incognito_search_only, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // Show the hint text when coordinates are not available
                    Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    configIntent.putExtra("reconfigure", true);
                    // In this branch the configure activity is given a power-usage settings action
                    // as single_tap_action, not the search or voice intents that updateWidget
                    // uses.
                    configIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                            appContext,
                            widgetId,
                            configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );
                    // The tap target is the whole square container, not just the hint text.
                    views.setOnClickPendingIntent(R.id.search_main_sq_view, configPendingIntent);
                    // A fresh manager is fetched from the application context for this push.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, views);
                }
            }

        }
    }


}
