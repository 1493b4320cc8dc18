package com.renroza.liquidglass.widgets.componants.compass;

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
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge2;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Large compass widget. Tapping the inner circle toggles the compass service for that widget.
 */
public class CompassWidgetLarge2R extends AppWidgetProvider {
    public static boolean enabled = true;

    public static final int defaultBgColor = Color.parseColor("#f5ca00");
    public static String pendingAction = null;
    /**
     * Static helper to check if any widget of this provider is active
     */
    public static boolean hasActiveWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge2R.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            // A widget with no stored state counts as inactive.
            if (WidgetHelper.getIndexedBoolean("active_", appWidgetId, prefs, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the CompassService safely using SafeService helper
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge2.class);
        try {
            // Failures are logged rather than thrown, so a refused start does not break the
            // caller's update.
            SafeService.startForeground(context, serviceIntent);
            Log.d("CompassWidgetLarge2R", "CompassService started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge2R", "Failed to start CompassService.", e);
        }
    }

    /**
     * Stops the CompassService
     */
    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge2.class);
        // Stopping a service that is not running has no effect, so the callers here never check
        // first.
        context.stopService(serviceIntent);
        Log.d("CompassWidgetLarge2R", "CompassService stopped.");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), "CompassWidgetLarge2R");
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge2R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // A heading of 0 is passed here, so updates from this path never show a live bearing.
            updateWidget(context, appWidgetManager, appWidgetId,0.0f,options);
        }
        // Start the compass service if any widget is active.
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId,0.0f, newOptions);
        // The resize is scheduled after the widget has been redrawn with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        // The active_ keys are removed before the check below, so deleted ids read as inactive
        // (default false) even if they are still listed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int widgetId : appWidgetIds) {
            // Clean up this widget's toggle state.
            editor.remove("active_" + widgetId);
        }
        editor.apply();

        // If there are no more active widgets left, the service stops.
        if (!hasActiveWidgets(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last widget of this provider is removed, so the service is stopped
        // without checking state.
        stopCompassService(context);
        Log.d("CompassWidgetLarge2R", "Service stopped on widget disable.");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Handler for widget toggle state
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {

            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

            // Broadcasts without a valid widget id are ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                boolean currentState = WidgetHelper.getIndexedBoolean("active_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
                // apply() updates the in-memory preferences at once, so the hasActiveWidgets check
                // below already sees the new state.
                boolean newState = !currentState;
                // Update widget's active state in SharedPreferences
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("active_" + appWidgetId, newState).apply();
                // Re-render the widget using the new state
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId,0.0f, options);
                // Service start/stop logic.
                if (hasActiveWidgets(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    /**
     * Function to update the widget UI, resizing icons based on available space.
     * @param context Context
     * @param appWidgetManager AppWidget Manager
     * @param appWidgetId  Widget id
     * @param tilt compass heading in degrees, used only while the widget is active
     * @param options of widget
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float tilt, Bundle options) {
        // An inactive widget always renders with a zero heading, whatever tilt the caller passed.
        // The circle is later rotated by -tilt, so a heading of 90 turns it 90 degrees
        // counter-clockwise.
        if (!WidgetHelper.getIndexedBoolean("active_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false)) {
            tilt = 0.0f;
        }

        // Sizing thresholds
        SharedPreferences wid = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = wid.getInt("widget_min_height_threshold", 145);
        int maxAutoWidth = wid.getInt("widget_max_width_for_scaling", 200);

        // Read explicit values from SHARED PREFS for layout/UI decisions
        String widgetID = "CompassWidgetLarge2R";
        boolean dynamicColorEnabled = wid.getBoolean(widgetID, false);

        RemoteViews views;

        // The boolean stored under the provider's class name picks the layout. When it is false or
        // missing, the recovery layout is used and the blurred background below is skipped.
        if(!dynamicColorEnabled){
            // Unlicensed layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tapping it opens the license recovery screen
            PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
        }
        else {
            // Full compass layout
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large2_r);
        }

        if (dynamicColorEnabled) {
            views.setViewVisibility(R.id.compass_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_c, View.VISIBLE);

            // Blurred wallpaper background with optional dark/light overlay and tint
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig bgConfig = BlurConfig.load(context);
                int darkLight = bgConfig.getDarkLightColor();
                // A colour of 0 means no overlay, and the tint at 217 follows the same rule.
                if (darkLight != 0) {
                    // The overlay is drawn on a mutable copy. SRC_ATOP paints only over existing
                    // pixels, so the bitmap's transparency is preserved.
                    Bitmap comp = blurred.copy(blurred.getConfig(), true);
                    Canvas c = new Canvas(comp);
                    Paint paint = WidgetHelpers.createColorPaint(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(paint);
                    blurred = comp;
                }

                views.setImageViewBitmap(R.id.background_image, blurred);
                int bgTint = bgConfig.getTintColor();
                if (bgTint != 0) views.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
        }

        int bgColor = wid.getInt("widget_bg_color", defaultBgColor);

        // Apply rotation to the inner circle
        views.setFloat(R.id.rotating_circle, "setRotation", -tilt);

        // Use the neutral blur color for icons
        BlurConfig iconConfig = BlurConfig.load(context);

        int blurOverlay = iconConfig.getIconTintColor();
        views.setInt(R.id.rotating_circle, "setColorFilter", blurOverlay);
        views.setInt(R.id.arrow2, "setColorFilter", blurOverlay);
        views.setInt(R.id.arroe1, "setColorFilter", blurOverlay);

        // Darken arrow3's tint when the icon tint is strong

        int arrow3ColorFilter = blurOverlay;
        int iconTintAlpha = iconConfig.iconTintAlpha;
        // Only a non-zero tint with iconTintAlpha above 60 is darkened. Example: red 200 and green
        // 150 become 80 and 60, and alpha is kept.
        if (blurOverlay != 0 && iconTintAlpha > 60) {
            float multiplier = 0.4f;

            int alpha = Color.alpha(blurOverlay);
            int newRed = Math.round(Color.red(blurOverlay) * multiplier);
            int newGreen = Math.round(Color.green(blurOverlay) * multiplier);

            // Recombine A, R, G with the scaled blue channel
            arrow3ColorFilter = WidgetUtils.composeArgb(Color.blue(blurOverlay), multiplier, alpha, newRed, newGreen);
        }

        views.setInt(R.id.arrow3, "setColorFilter", arrow3ColorFilter);

        // --- RESIZING LOGIC START ---
        int uiMode = context.getResources().getConfiguration().uiMode;
        wid.getBoolean("material_you", false);

        // Read the user's height setting in dp.
        // Pass the concrete widget class so the provider-specific override is honoured.
        String heightProviderName = CompassWidgetLarge2R.class.getName();
        // The value is in dp despite its name, since it is applied with COMPLEX_UNIT_DIP. A value
        // of 0 or less means no user choice.
        int userHeightPx = ResponsiveHeights.heightDp(context, appWidgetId, heightProviderName);

        // Step 1: Set the single root layout (main_com) to the user-chosen
        // height. If the user hasn't picked one, set MATCH_PARENT (-1). main_c
        // below then fills whatever this gives us.
        if (userHeightPx > 0) {
            // Step 1 sizes main_com. Everything sized in step 2 must fit inside it, which is why
            // dp is capped by this same value.
            views.setViewLayoutHeight(R.id.main_com, userHeightPx, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // MATCH_PARENT is a negative flag rather than a size, so the unit here has no effect.
            views.setViewLayoutHeight(R.id.main_com, android.view.ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // --- 2. RESIZING LOGIC FOR INNER COMPONENTS (main_c, circles, arrow) ---

        if (options != null) {
            // Bundle.getInt returns 0 for a missing key, so absent size options produce a zero dp
            // and zero-size inner views.
            int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int currentMinHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Size main_c / arrows from the launcher slot's min dimension.
            float dp;
            // Example: min width 180 and min height 120 (below the default threshold of 145) give
            // min(180, 200) = 180. With min height 160 instead, it gives min(180, 160) = 160.
            if (currentMinHeight < minHeightThreshold) {
                // Launcher-provided min height below threshold → cap horizontally.
                dp = Math.min(minWidthDp, maxAutoWidth);
            } else {
                dp = Math.min(minWidthDp, currentMinHeight);
            }

            // Constrain by user's height setting so it never overflows.
            if (userHeightPx > 0) {
                // Example: a user height of 150 caps 160 to 150. The inner circle is then 60 and
                // the arrow padding is (int) 22.5 = 22.
                dp = Math.min(dp, userHeightPx);
            }


            // Set main_c (the inner container) to calculated size (dp)
            views.setViewLayoutWidth(R.id.main_c, dp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_c, dp, TypedValue.COMPLEX_UNIT_DIP);

            float circleSize = dp;
            // Set rotation circle size
            views.setViewLayoutWidth(R.id.rotating_circle, circleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotating_circle, circleSize, TypedValue.COMPLEX_UNIT_DIP);
            // The inner circle is always 40% of the outer circle's size.
            float c2Size = circleSize * 0.4f;
            views.setViewLayoutWidth(R.id.rotating_circle2, c2Size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotating_circle2, c2Size, TypedValue.COMPLEX_UNIT_DIP);
            // Set main icon size and padding
            views.setViewLayoutWidth(R.id.arrow, circleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.arrow, circleSize, TypedValue.COMPLEX_UNIT_DIP);
            int padding = (int) (circleSize * 0.15f);
            views.setViewPadding(R.id.arrow, padding, padding, padding, padding);
        }
        // --- RESIZING LOGIC END ---

        // Tapping the inner circle toggles the compass; tapping the widget
        // opens its configuration screen.
        PendingIntent toggleIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId, // Use widget ID as request code
                WidgetHelper.createActionIntent(
                        context,
                        CompassWidgetLarge2R.class,
                        "com.demo.ioswidgets.TOGGLE_SERVICE",
                        "appWidgetId",
                        appWidgetId // Pass the widget ID to the intent extra
                ),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The toggle PendingIntent above uses the widget id as its request code. PendingIntents
        // that differ only in extras count as the same one, so each widget needs its own code to
        // keep its own appWidgetId.
        Intent configIntent = WidgetHelper.setClickIntent(views, R.id.rotating_circle2, toggleIntent, context, WidgetConfigureActivity.class);

        // Reconfigure intent for the widget body
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the root opens the configure screen in reconfigure mode for this widget.
        // CLEAR_TOP reuses an existing instance of that screen.
        views.setOnClickPendingIntent(R.id.main_com, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
