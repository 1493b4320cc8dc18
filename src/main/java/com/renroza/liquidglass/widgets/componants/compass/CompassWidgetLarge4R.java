/*
 * Renders a compass app widget into RemoteViews: a blurred wallpaper background, plus the heading
 * in degrees and an eight-way direction label drawn as prerendered text bitmaps. Each placed
 * widget has its own "active_<id>" preference, flipped by tapping the degree or direction text
 * through a broadcast back to this provider. Whenever that flag changes or widgets are updated or
 * deleted, CompassServiceLarge4 is started if any placed widget is active and stopped otherwise.
 * The static bitmap fields and their key strings act as a render cache shared by every instance of
 * this provider. updateWidget is the one rendering path; updateAllWidgets instead either shows a
 * reconfigure hint or hands each widget to WidgetHintTask2 on its own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge4;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class CompassWidgetLarge4R extends AppWidgetProvider {
    public static String lastKey;
    /**
     * Last rendered text bitmaps, shared by all widgets of this provider; each is rebuilt only
     * when its matching key below changes.
     */
    public static Bitmap degreeBitmap, directionBitmap, titleBitmap, tapHintBitmap;
    /**
     * Cache keys for the bitmaps above, built from the text, its rounded size and, for title and
     * hint, the crop scale.
     */
    public static String lastDegreeKey, lastDirectionKey, lastTitleKey, lastTapHintKey;
    public static boolean enabled = true;

    /**
     * Starts ThemeCheckerService through the helper, re-renders each requested widget, then starts
     * the compass service only if some placed widget has its active flag set.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), "CompassWidgetLarge4R");
        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge4R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Degree 0 is passed, so a plain update always shows 0° and N until a caller supplies
            // a real heading.
            updateWidget(context, appWidgetManager, appWidgetId, 0, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        if (hasActiveWidgets(context)) startCompassService(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, 0, newOptions);
        // Scheduled after the re-render, so the new size options are already applied to the views.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the complete RemoteViews for one widget and pushes it through WidgetCaptureUpdates;
     * the degree is shown only while the widget's active flag is set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float degree, Bundle newOptions) {

        // An inactive widget ignores the given degree and always shows 0, which maps to "N" below.
        boolean active = WidgetHelper.getIndexedBoolean("active_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
        float displayDegree = active ? degree : 0;
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // When this flag is false the fallback layout is used and its unlicensedLayout tap runs
        // the license recovery intent; background, tint and visibility steps are then skipped.
        boolean isWidgetEnabled = prefs.getBoolean("CompassWidgetLarge4R", false);

        if (!isWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large4_r);

        }

        if (isWidgetEnabled) {
            Bitmap sourceBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (sourceBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                // A nonzero dark color is painted over a mutable copy with SRC_ATOP, so only the
                // wallpaper's non-transparent pixels are darkened and the bitmap from
                // loadBlurBitmap is left untouched.
                int darkAlpha = config.getDarkLightColor();
                if (darkAlpha != 0) {
                    Bitmap tmp = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(tmp);
                    Paint paint = WidgetHelpers.createColorPaint(darkAlpha);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    sourceBitmap = tmp;
                }
                views.setImageViewBitmap(R.id.background_image, sourceBitmap);
                int tintColor = config.getTintColor();
                // Zero means no tint, so the color filter is left unset.
                if (tintColor != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            views.setViewVisibility(R.id.compass_hint_text, View.GONE);
        }
        if (isWidgetEnabled)
            views.setViewVisibility(R.id.main_cr, View.VISIBLE);
        // Rounding happens before the sector test, so 359.6 shows "360°" while the direction still
        // comes out "N".
        String degreeText = Math.round(displayDegree) + "°";
        String direction;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 gives 330,
        // which falls in the NW sector.
        float normalized = displayDegree % 360;
        if (normalized < 0) normalized += 360;
        // Eight 45° sectors centred on each compass point; N wraps around 0, and a boundary value
        // such as 22.5 goes to the next sector, NE.
        if (normalized >= 337.5f || normalized < 22.5f) {
            direction = "N";
        } else if (normalized < 67.5f) {
            direction = "NE";
        } else if (normalized < 112.5f) {
            direction = "E";
        } else if (normalized < 157.5f) {
            direction = "SE";
        } else if (normalized < 202.5f) {
            direction = "S";
        } else if (normalized < 247.5f) {
            direction = "SW";
        } else if (normalized < 292.5f) {
            direction = "W";
        } else {
            direction = "NW";
        }


        // A positive height from ResponsiveHeights fixes the root height in dp; zero or less falls
        // back to MATCH_PARENT.
        int requiredHeight = ResponsiveHeights.heightDp(context, appWidgetId, CompassWidgetLarge4R.class.getName());
        if (requiredHeight > 0) {
            views.setViewLayoutHeight(R.id.main_com, (float) requiredHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.main_com, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }



        // Without options no sizing or text bitmaps are set, so the views keep whatever the layout
        // itself defines.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale by width capped at maxWidthForScaling; e.g. width 180, height
            // 120, threshold 145 gives min(180, 200) = 180, while height 160 would give min(180,
            // 160) = 160.
            int baseDp = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            // The face is capped by the responsive height and textScale is that shrink ratio; e.g.
            // baseDp 180 and requiredHeight 150 give viewW 150, textScale 0.833 and scaleKey 83. A
            // missing size option reads as 0, leaving textScale at 1.
            float viewW = requiredHeight > 0 ? Math.min(baseDp, requiredHeight) : baseDp;
            float textScale = baseDp > 0 ? Math.min(1.0f, viewW / baseDp) : 1.0f;
            int scaleKey = Math.round(textScale * 100);

            // Width and height both use viewW, so the compass face stays square.
            views.setViewLayoutWidth(R.id.main_cr, viewW, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_cr, viewW, TypedValue.COMPLEX_UNIT_DIP);

            // Title
            int titleTextSize = Math.round(0.058f * viewW);
            // With viewW 150 the title size is 8.7, rounded to 9 in the key. Widgets of different
            // sizes share this one cache, so rendering them alternately rebuilds the bitmap each
            // time.
            String titleKey = "COMPASS|" + titleTextSize + "|" + scaleKey;
            if (titleBitmap == null || !titleKey.equals(lastTitleKey)) {
                titleBitmap = TextBitmapCreator.createTextBitmap(context, "COMPASS", 0.058f * viewW, 64, 18, false);
                // Cropping only happens when textScale is below 1; at full scale the bitmap is
                // kept as drawn.
                titleBitmap = cropTransparentVertically(titleBitmap, textScale);
                lastTitleKey = titleKey;
            }
            views.setImageViewBitmap(R.id.compass_title_text, titleBitmap);
            views.setViewLayoutMargin(R.id.compass_title_text, RemoteViews.MARGIN_TOP, viewW * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

            // Tap hint
            String tapHintKey = "TAP TO UPDATE|" + titleTextSize + "|" + scaleKey;
            if (tapHintBitmap == null || !tapHintKey.equals(lastTapHintKey)) {
                tapHintBitmap = TextBitmapCreatorL.createTextBitmap(context, "TAP TO UPDATE", 0.058f * viewW, 64, 17, false, 0.02f);
                tapHintBitmap = cropTransparentVertically(tapHintBitmap, textScale);
                lastTapHintKey = tapHintKey;
            }
            views.setImageViewBitmap(R.id.tap_hint_text, tapHintBitmap);
            views.setViewLayoutMargin(R.id.tap_hint_text, RemoteViews.MARGIN_BOTTOM, viewW * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

            // Direction
            int directionTextSize = Math.round(0.29f * viewW);
            // Direction and degree keys omit the scale because those bitmaps are never cropped.
            String directionKey = StringFormatter.startBuilder(direction, "|")
                    .append(directionTextSize)
                    .toString();
            if (directionBitmap == null || !directionKey.equals(lastDirectionKey)) {
                directionBitmap = TextBitmapCreator.createTextBitmap(context, direction, 0.29f * viewW, 64, 17, false);
                lastDirectionKey = directionKey;
            }
            views.setImageViewBitmap(R.id.direction_text, directionBitmap);
            views.setViewLayoutMargin(R.id.direction_text, RemoteViews.MARGIN_BOTTOM, viewW * 0.13f, TypedValue.COMPLEX_UNIT_DIP);

            // Degree
            int degreeTextSize = Math.round(0.09f * viewW);
            String degreeKey = StringFormatter.startBuilder(degreeText, "|")
                    .append(degreeTextSize)
                    .toString();
            // The degree text is part of the key, so every change of the rounded heading renders a
            // new bitmap.
            if (degreeBitmap == null || !degreeKey.equals(lastDegreeKey)) {
                degreeBitmap = TextBitmapCreator.createTextBitmap(context, degreeText, 0.09f * viewW, 67, 17, false);
                lastDegreeKey = degreeKey;
            }
            views.setImageViewBitmap(R.id.degree_text, degreeBitmap);
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_TOP, viewW * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
        }

        if (isWidgetEnabled) {
            // The tint chosen for the title is returned and applied to the other three text views,
            // so all four text bitmaps share one color.
            int languageColor = WidgetHelper.setTintColorOnView(context, views, R.id.compass_title_text, "setColorFilter");
            views.setInt(R.id.direction_text, "setColorFilter", languageColor);
            views.setInt(R.id.degree_text, "setColorFilter", languageColor);
            views.setInt(R.id.tap_hint_text, "setColorFilter", languageColor);
        }

        // Using appWidgetId as the request code keeps one PendingIntent per widget, so
        // FLAG_UPDATE_CURRENT cannot overwrite another widget's extra.
        Intent toggleIntent = WidgetHelper.createActionIntent(context, CompassWidgetLarge4R.class, "com.demo.ioswidgets.TOGGLE_SERVICE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.degree_text, togglePendingIntent);
        views.setOnClickPendingIntent(R.id.direction_text, togglePendingIntent);
        // The reconfigure extra is set for WidgetConfigureActivity; the result matches what
        // reconfigurePendingIntent builds.
        Intent configIntent = WidgetUtils.createIdExtraIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.main_com, configPendingIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Clears per-widget state, drops the active flags of the deleted ids, then stops the service
     * if no remaining widget is active.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        for (int id : appWidgetIds) {
            editor.remove("active_" + id);
        }

        editor.apply();
        // apply() updates the in-memory preferences at once, so the removed flags already read as
        // false here even if the manager still lists the deleted ids.
        if (!hasActiveWidgets(context)) stopCompassService(context);
    }

    /**
     * The last widget of this provider is gone, so the service is stopped without checking flags.
     */
    @Override
    public final void onDisabled(Context context) {

        super.onDisabled(context);
        stopCompassService(context);
        Log.d("CompassWidgetLarge4R", "Service stopped on widget disable.");
    }

    /**
     * The superclass still dispatches the standard widget broadcasts; only the toggle action is
     * handled here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // A toggle with no widget id is ignored, leaving the flag and the service untouched.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The flag is inverted from its stored value, with a missing entry counting as
                // false, so the first tap turns the widget on.
                boolean active = !WidgetHelper.getIndexedBoolean("active_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("active_" + appWidgetId, active).apply();
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Re-rendered at degree 0, so a widget just switched on shows 0° until a later
                // update brings a heading.
                updateWidget(context, appWidgetManager, appWidgetId, 0, options);

                // The service state follows all placed widgets, not just the one tapped.
                if (hasActiveWidgets(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    /**
     * Start failures are caught and logged, so a widget update or broadcast never fails because
     * the service could not start.
     */
    public static void startCompassService(Context context) {

        Intent serviceIntent = new Intent(context, CompassServiceLarge4.class);

        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("CompassWidgetLarge4R", "CompassService started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge4R", "Failed to start CompassService.", e);
        }
    }

    public static void stopCompassService(Context context) {

        context.stopService(new Intent(context, CompassServiceLarge4.class));
        Log.d("CompassWidgetLarge4R", "CompassService stopped.");
    }

    /**
     * Opens WidgetConfigureActivity in reconfigure mode for this widget; used as the tap action of
     * the hint text.
     */
    public static PendingIntent reconfigurePendingIntent(int appWidgetId, Context ctx) {
        Intent intent = WidgetUtils.createIdExtraIntent(appWidgetId, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(ctx, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For each placed widget, and only while the enable preference is set, either shows the
     * reconfigure hint or starts a background job that rebuilds the widget from its saved position
     * and size.
     */
    public static void updateAllWidgets(Context context) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, CompassWidgetLarge4R.class);
        // A null id list means nothing to update.
        if (ids == null) return;

        for (int id : ids) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CompassWidgetLarge4R", false)) {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                final int appWidgetId = id;
                final int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                final int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                final float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                final float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                final Context appCtx = context.getApplicationContext();

                // Any missing or non-positive saved geometry hides the compass and shows a
                // tappable hint that leads to reconfiguration.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.compass_widget_large4_r);
                    views.setViewVisibility(R.id.main_cr, View.GONE);
                    views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.compass_hint_text, reconfigurePendingIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                    continue;
                }
                // A separate thread is created per widget, named with its id, and passed to the
                // task along with the saved geometry.
                HandlerThread t = new HandlerThread(StringFormatter.formatWithIndex("CompassLarge4RHintBlur-", appWidgetId));
                t.start();
                new Handler(t.getLooper()).post(new WidgetHintTask2(appCtx, x, y, (int) width, (int) height, appWidgetId, t, 0));
            }
        }
    }

    /**
     * Returns true as soon as one placed widget of this provider has its active flag set; no
     * widgets means false.
     */
    public static boolean hasActiveWidgets(Context context) {

        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CompassWidgetLarge4R.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (int id : ids) {
            if (WidgetHelper.getIndexedBoolean("active_", id, prefs, false)) return true;
        }

        return false;
    }

    // Trims fully transparent rows from top and bottom, in proportion to the scale.
    public static Bitmap cropTransparentVertically(Bitmap source, float scale) {
        // Nothing is cropped unless the scale is strictly between 0 and 1, or for a null bitmap.
        if (source == null || scale >= 1f || scale <= 0f) return source;
        int w = source.getWidth(), h = source.getHeight();
        if (w <= 0 || h <= 2) return source;
        int crop = 0;
        try {
            int srcW = source.getWidth(), srcH = source.getHeight();
            if (srcW <= 0 || srcH <= 0 || !source.hasAlpha()) return source;
            int[] row = new int[srcW];
            int top = 0;
            // Finds the first row with any pixel whose alpha byte, the top 8 bits of the ARGB int,
            // is nonzero.
            for (; top < srcH; top++) {
                source.getPixels(row, 0, srcW, 0, top, srcW, 1);
                boolean empty = true;
                for (int x = 0; x < srcW; x++) if ((row[x] >>> 24) != 0) {
                    empty = false;
                    break;
                }
                if (!empty) break;
            }
            // A fully transparent bitmap has no content edge, so it is returned unchanged.
            if (top >= srcH) return source;
            int bot = 0;
            // The bottom scan stops before reaching the first non-empty top row, so the two counts
            // never overlap.
            for (; bot < srcH - top - 1; bot++) {
                source.getPixels(row, 0, srcW, 0, srcH - 1 - bot, srcW, 1);
                boolean empty = true;
                for (int x = 0; x < srcW; x++) if ((row[x] >>> 24) != 0) {
                    empty = false;
                    break;
                }
                if (!empty) break;
            }
            // The smaller margin is used so the same number of rows can come off both ends without
            // cutting into content.
            crop = Math.min(top, bot);
        } catch (Exception e) {
            return source;
        }
        if (crop <= 0) return source;
        // The same number of rows is removed from top and bottom; the result must be positive and
        // leave at least one row.
        int each = WidgetHelper.roundScaledDifference(1.0f, scale, crop);
        if (each <= 0 || h - each * 2 < 1) return source;
        try {
            // Copies the rows from each to h - each and keeps the source density, so the cropped
            // bitmap draws at the same scale.
            Bitmap out = Bitmap.createBitmap(source, 0, each, w, h - each * 2);
            out.setDensity(source.getDensity());
            return out;
        } catch (Exception e) {
            WidgetHelper.logWarning(e, "scaleTextBox failed: ", "CompassWidgetLarge4R");
            return source;
        }
    }
}
