/*
 * Drives a compass home-screen widget: each widget instance has an "active_<id>" preference flag
 * that taps flip through a broadcast, and while any instance is active the foreground service
 * CompassServiceLarge is kept running. Every lifecycle callback funnels into updateWidget, which
 * builds the RemoteViews from preferences, the saved blurred wallpaper, the launcher's size
 * options and a given azimuth, then pushes them through WidgetCaptureUpdates. refreshHintWidgets
 * is a separate entry point that shows a setup hint or hands each widget to a background
 * WidgetHintTask2 on its own HandlerThread. The static hint-bitmap cache is shared by all
 * instances and all calls.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge;

import java.util.Arrays;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class CompassWidgetLargeR extends AppWidgetProvider {

    private static final String TAG = "CompassWidgetLargeR";
    /**
     * Action of the toggle broadcasts that updateWidget wires onto the degree text; onReceive
     * matches it with equals, so any other action is passed to the superclass only.
     */
    private static final String ACTION_TOGGLE_SERVICE = "com.demo.ioswidgets.TOGGLE_SERVICE";

    public static String lastDirection;
    public static boolean ready = true;
    /**
     * Fallback for the "widget_bg_color" preference read in updateWidget.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    /**
     * Reconfigure PendingIntent — tapping the hint opens WidgetConfigureActivity
     * with reconfigure=true.
     */
    public static PendingIntent buildConfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.intentWithWidgetId(appWidgetId, context,
                WidgetConfigureActivity.class, "appWidgetId");
        // The extra plus CLEAR_TOP makes WidgetConfigureActivity open in edit mode for this id,
        // reusing an existing instance on top of the task if one is there.
        intent.putExtra("reconfigure", true);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context,appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Caches the last rendered direction text bitmap so that updateWidget() does not
     * re-render the same text bitmap on every orientation callback.
     */
    public static Bitmap cachedHintBitmap = null;
    /**
     * Holds the direction text and rounded button size the cached bitmap was drawn for, e.g. "NE
     * 45°|23"; being static, it is shared by every widget id.
     */
    public static String lastHintKey     = null;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs once the last instance of this provider is removed, so nothing is left
        // to drive the compass service.
        stopCompassService(context);
        Log.d(TAG, "Service stopped on widget disable.");
    }

    /**
     * For each placed widget, either shows the tap-to-configure hint when no usable position and
     * size are saved, or starts a background task that receives the saved geometry, the widget id
     * and the thread it runs on.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, CompassWidgetLargeR.class);
        // A null id array means there is nothing to refresh.
        if (ids == null) return;
        for (int id : ids) {
            // The flag is app-wide rather than per id, so when it is false every widget is
            // skipped.
            boolean compassEnabled = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean("CompassWidgetLargeR", false);
            if (!compassEnabled) continue;
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int fPosX    = WidgetConfigureActivity.getSavedX(id, context);
            int fPosY    = WidgetConfigureActivity.getSavedY(id, context);
            float fWigW  = WidgetConfigureActivity.getSavedWidth(id, context);
            float fWigH  = WidgetConfigureActivity.getSavedHeight(id, context);
            android.content.Context fCtx = context.getApplicationContext();
            // Negative coordinates or a zero or negative size mean the configure screen never
            // stored a placement, so there is nothing to blur against.
            if (fPosX < 0 || fPosY < 0 || fWigW <= 0f || fWigH <= 0f) {
                RemoteViews skipViews = new RemoteViews(
                        fCtx.getPackageName(), R.layout.compass_widget_large_r);
                skipViews.setViewVisibility(R.id.main_cr,           View.GONE);
                skipViews.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                // The hint itself is the only click target here; it launches reconfiguration for
                // this id.
                skipViews.setOnClickPendingIntent(R.id.compass_hint_text, buildConfigureIntent(id, fCtx));
                WidgetCaptureUpdates.update(wm, id, skipViews);
                continue;
            }
            // Each widget gets its own named thread so one widget's blur work does not queue
            // behind another's.
            HandlerThread ht = new HandlerThread("CompassLargeRHintBlur-" + id);
            ht.start();
            // Saved width and height are truncated to whole numbers, e.g. 180.7 becomes 180.
            new Handler(ht.getLooper()).post(new WidgetHintTask2(fCtx, fPosX, fPosY, (int) fWigW, (int) fWigH, id, ht, 2));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at 0°; the direction from directionForDegrees(0f) is "North", and updateWidget
        // discards it anyway when the widget is inactive.
        updateWidget(context, appWidgetManager, appWidgetId, 0f, newOptions, directionForDegrees(0f));
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first; then the per-id active flags are dropped so hasActiveWidgets
        // no longer counts them.
        com.renroza.liquidglass.widgets.helper.WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int id : appWidgetIds) {
            editor.remove("active_" + id);
        }
        editor.apply();
        // apply() writes to the in-memory preferences at once, so this check already sees the
        // removed flags.
        if (!hasActiveWidgets(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));
        // Makes sure the theme checker service is running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLargeR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each widget first gets a still frame at 0°.
            updateWidget(context, appWidgetManager, appWidgetId, 0f, options, directionForDegrees(0f));
        }
        // The service is only started when at least one instance has been switched on.
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_TOGGLE_SERVICE.equals(action)) {
            // A missing id extra yields INVALID_APPWIDGET_ID and the broadcast is ignored.
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Flips the stored flag; with the default false, the first tap switches a widget
                // on.
                boolean newActiveState = !WidgetHelper.getBooleanForId("active_", appWidgetId,
                        PreferenceManager.getDefaultSharedPreferences(context), false);
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("active_" + appWidgetId, newActiveState)
                        .apply();

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, 0f, options, directionForDegrees(0f));

                // Service state follows the whole set of widgets: switching one off stops the
                // service only if no other instance is still active.
                if (hasActiveWidgets(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    /**
     * Builds and pushes the full view tree for one widget; azimuthDegrees sets the dial rotation
     * and label, and newOptions sets the sizes. A null newOptions leaves sizes as the layout
     * defines them and sets no degree bitmap.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, float azimuthDegrees, Bundle newOptions,
                                    String orientation) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = WidgetHelper.getBooleanForId("active_", appWidgetId, preferences, false);

        // An inactive widget always shows a north-facing dial reading "N 0°", whatever azimuth was
        // passed.
        if (!isActive) {
            azimuthDegrees = 0f;
            orientation = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Size thresholds in dp come from preferences, defaulting to 145 and 200.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling",       200);

        boolean compassEnabled =
                prefs.getBoolean("CompassWidgetLargeR", false);
        RemoteViews views;
        // The "CompassWidgetLargeR" flag selects the layout; the blur, hint visibility and theme
        // colouring below run only for the compass layout.
        if (!compassEnabled) {
            // Unlicensed — use material_you_for_2 layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Wire up the click on the unlicensed layout.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large_r);
        }

        // ── Persistent wallpaper blur background ─────────────────────
        if (compassEnabled) {
            android.graphics.Bitmap amoledBlurred =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a saved blur bitmap the background image is left as the layout defines it.
            if (amoledBlurred != null) {
                BlurConfig bgBlurCfg = BlurConfig.load(context);
                // Step 1 — dark/light tint over bitmap (only if a colour is set)
                int layerColor = bgBlurCfg.getDarkLightColor();
                if (layerColor != 0) {
                    // Drawing needs a mutable bitmap, so a copy is tinted rather than the loaded
                    // one; SRC_ATOP paints only over existing pixels, which keeps the bitmap's
                    // transparency.
                    amoledBlurred = amoledBlurred.copy(amoledBlurred.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(amoledBlurred);
                    android.graphics.Paint  tintPaint = WidgetHelpers.colorPaint(layerColor);
                    tintPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                views.setImageViewBitmap(R.id.background_image, amoledBlurred);

                // Step 2 — tint colour filter on top of the bitmap
                int colorFilterColor = bgBlurCfg.getTintColor();
                if (colorFilterColor != 0) {
                    // setColorFilter is applied by the ImageView when drawing, on top of the tint
                    // already baked into the bitmap; a colour of 0 means no filter.
                    views.setInt(R.id.background_image, "setColorFilter", colorFilterColor);
                }
            }
            // Always hide the hint TextView when compass is enabled
            views.setViewVisibility(R.id.compass_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.main_cr, android.view.View.VISIBLE);
        }

        // Load background color
        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);
        // Rotate the entire background by -azimuthDegrees
        views.setFloat(R.id.rotating_circle, "setRotation", -azimuthDegrees);

        // Eight 45° sectors, each centred on a compass point. Java's % keeps the sign of the
        // dividend, so -30 stays -30, the correction makes it 330, and it falls in NW.
        StringBuilder directionBuilder = new StringBuilder();
        float normalizedAngle = azimuthDegrees % 360f;
        if (normalizedAngle < 0) normalizedAngle += 360f;

        if (normalizedAngle >= 337.5f || normalizedAngle < 22.5f) {
            directionBuilder.append("N");
        } else if (normalizedAngle < 67.5f) {
            directionBuilder.append("NE");
        } else if (normalizedAngle < 112.5f) {
            directionBuilder.append("E");
        } else if (normalizedAngle < 157.5f) {
            directionBuilder.append("SE");
        } else if (normalizedAngle < 202.5f) {
            directionBuilder.append("S");
        } else if (normalizedAngle < 247.5f) {
            directionBuilder.append("SW");
        } else if (normalizedAngle < 292.5f) {
            directionBuilder.append("W");
        } else {
            directionBuilder.append("NW");
        }

        // The number comes from the raw azimuth, not the normalised angle: -30 reads "NW -30°".
        directionBuilder.append(" ").append(Math.round(azimuthDegrees)).append("°");
        String directionText = directionBuilder.toString();

        // Night mode
        Configuration configuration = context.getResources().getConfiguration();
        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Material You toggle
        boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);

        // ── Resolve responsive height for this widget ─────────────────────────────
        // Returns 0 when no responsive height is available.
        int responsiveHeightPx = com.renroza.liquidglass.widgets.helper.ResponsiveHeights.heightDp(
                context, appWidgetId, CompassWidgetLargeR.class.getName());
        // The resolved value is applied in dp; 0 or less falls back to filling the parent.
        if (responsiveHeightPx > 0) {
            views.setViewLayoutHeight(R.id.main_com, responsiveHeightPx, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_com, ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX);
        }

        if (newOptions != null) {
            // Worked example: minWidth 250 and minHeight 120 sit under the 145 threshold, so
            // effectiveSize is min(250, 200) = 200. A responsive height of 180 gives baseSize 180,
            // buttonSize 23.4 and arrow padding 27. At minHeight 180 instead, effectiveSize would
            // be min(250, 180) = 180.
            float scaleFactor = 0.13f;
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Below the height threshold, cap the width used for scaling.
            int effectiveSize = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            // Cap the final arrow/circle size by the resolved responsive height so the
            // square cannot overflow the widget.
            float baseSize = (responsiveHeightPx > 0)
                    ? Math.min(effectiveSize, responsiveHeightPx)
                    : effectiveSize;
            float buttonSize = baseSize * scaleFactor;

            // The container, dial and arrow are all set to the same square so that they rotate and
            // overlap around one centre.
            views.setViewLayoutWidth(R.id.main_cr, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_cr, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotating_circle, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotating_circle, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.arrow, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.arrow, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // The margin scales with effectiveSize, not the capped baseSize: 200 gives 4 dp.
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_START, effectiveSize * .02f, TypedValue.COMPLEX_UNIT_DIP);

            int padding = (int) (baseSize * 0.15f);
            views.setViewPadding(R.id.arrow, padding, padding, padding, padding);

            // Only re-render the text bitmap when text or size has actually changed.
            String newHintKey = directionText + "|" + Math.round(buttonSize);
            // The key uses buttonSize while the text size uses baseSize × 0.11, so a size change
            // shows up in the key only once 0.13 × baseSize rounds differently. Widgets with equal
            // text and key share one bitmap.
            if (cachedHintBitmap == null || !newHintKey.equals(lastHintKey)) {
                cachedHintBitmap = com.renroza.liquidglass.widgets.helper.TextBitmapCreator.createTextBitmap(
                        context, directionText, baseSize * 0.11f,
                        64, Gravity.CENTER, false);
                lastHintKey = newHintKey;
            }
            views.setImageViewBitmap(R.id.degree_text, cachedHintBitmap);
        }

        // Update text color dynamically
        int textColor;

        if (compassEnabled) {
            // The theme colour chosen for the degree text is returned and reused, so the dial and
            // both arrows match it.
            textColor = WidgetHelper.applyThemeColor(context, views, R.id.degree_text, "setColorFilter");
            views.setInt(R.id.rotating_circle, "setColorFilter", textColor);
            views.setInt(R.id.arrow2, "setColorFilter", textColor);
            views.setInt(R.id.arrow1, "setColorFilter", textColor);
        }

        int color0 = context.getColor(R.color.bgBlue2);
        int color1 = context.getColor(R.color.bg);
        int color2 = context.getColor(
                (currentNightMode == Configuration.UI_MODE_NIGHT_YES) ? R.color.red_dark : R.color.red_light);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isNightModeOn = (currentNightMode == Configuration.UI_MODE_NIGHT_YES);
        boolean isMaterialYou = preference.getBoolean("material_you", false);
        
        int color3;
        if (isActive && "North".equals(orientation)) {
            // Facing north
            if (isMaterialYou) {
                color3 = context.getColor(R.color.bgOn);
            } else {
                color3 = context.getColor(android.R.color.system_error_400);
            }
        } else if (isActive) {
            // Active but not facing north: use bg color
            if (isMaterialYou) {
                color3 = context.getColor(R.color.bg);
            } else {
                color3 = context.getColor(isNightModeOn ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
            }
        } else {
            // Not active
            if (isMaterialYou) {
                color3 = context.getColor(isNightModeOn ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you);
            } else {
                color3 = context.getColor(isNightModeOn ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
            }
        }

        Intent configIntent = WidgetHelper.buildActionIntent(context, CompassWidgetLargeR.class, ACTION_TOGGLE_SERVICE, "appWidgetId", appWidgetId);
        // Using the widget id as the request code keeps each widget's broadcast a separate
        // PendingIntent. Intents that differ only in extras would otherwise match, and
        // FLAG_UPDATE_CURRENT would overwrite one widget's id with another's.
        PendingIntent toggleIntent = PendingIntent.getBroadcast(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The toggle goes onto the degree text; the Intent returned here is then completed as an
        // edit-mode launch of WidgetConfigureActivity for taps anywhere else on the widget.
        Intent configIntent2 = WidgetHelper.setClickAndCreateIntent(views, R.id.degree_text, toggleIntent, context, WidgetConfigureActivity.class);
        configIntent2.putExtra("appWidgetId", appWidgetId);
        configIntent2.putExtra("reconfigure", true);
        configIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context,appWidgetId, configIntent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.main_com, configPendingIntent);

        // Pushes the finished views for this id through the shared update path.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static boolean hasActiveWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLargeR.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns on the first active id; with no placed widgets the loop is empty and the result
        // is false.
        for (int id : widgetIds) {
            if (WidgetHelper.getBooleanForId("active_", id, preferences, false)) return true;
        }
        return false;
    }

    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge.class);
        try {
            // Start failures are caught and logged, so the calling broadcast or update still
            // completes.
            com.renroza.liquidglass.widgets.helper.SafeService.startForeground(context, serviceIntent);
            Log.d(TAG, "CompassService started.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start CompassService.", e);
        }
    }

    public static void stopCompassService(Context context) {
        // stopService on a service that is not running just returns false, so callers may stop it
        // freely.
        context.stopService(new Intent(context, CompassServiceLarge.class));
        Log.d(TAG, "CompassService stopped.");
    }

    public static String directionForDegrees(float degrees) {
        // Bands are ±11° around north (0–11 and 349–360) and ±12° around the other cardinal
        // points; anything else, including negative input, gives null. For example, 180 → "South",
        // 45 → null, -5 → null.
        if ((degrees >= 0 && degrees <= 11) || (degrees >= 349 && degrees <= 360)) return "North";
        if (degrees >= 168 && degrees <= 192) return "South";
        if (degrees >= 78 && degrees <= 102) return "East";
        if (degrees >= 258 && degrees <= 282) return "West";
        return null;
    }
}
