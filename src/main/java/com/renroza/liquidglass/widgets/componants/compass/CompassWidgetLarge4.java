/*
 * Drives a home-screen compass widget. updateWidget reads a per-widget active flag and picks a
 * locked layout or the compass layout. It turns a heading into a degree label and one of eight
 * compass points, and draws all text as bitmaps sized from the widget's dp dimensions. Tapping the
 * direction or degree text broadcasts back to onReceive, which flips the flag, redraws, and starts
 * or stops CompassService4 depending on whether any instance is still active. The static text
 * bitmaps and their keys are shared by every instance of this provider in the process, and this
 * provider's own callbacks always redraw with a heading of 0.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassService4;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class CompassWidgetLarge4 extends AppWidgetProvider {

    public static boolean isEnabled = true;

    // Text-bitmap cache - key encodes text + font-size so bitmaps are only regenerated when either changes.
    public static Bitmap titleBitmap;
    public static String titleKey;
    /**
     * These caches are shared across all widget ids, so two instances of different sizes that
     * redraw in turn rebuild their bitmaps on every switch, because each key only remembers the
     * last size drawn.
     */
    public static Bitmap directionBitmap;
    public static String directionKey;
    public static Bitmap degreeBitmap;
    public static String degreeKey;
    public static Bitmap tapHintBitmap;
    public static String tapHintKey;

    /**
     * Hides the four compass text images and leaves only the hint text visible; updateAllWidgets
     * uses it for widgets with no usable saved position or size.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.compass_title_text, View.GONE);
        views.setViewVisibility(R.id.direction_text, View.GONE);
        views.setViewVisibility(R.id.degree_text, View.GONE);
        views.setViewVisibility(R.id.tap_hint_text, View.GONE);
        views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
    }

    /**
     * Builds the same reconfigure tap target that updateWidget builds inline for R.id.main_com,
     * with the reconfigure extra set and a mutable PendingIntent.
     */
    public static PendingIntent createReconfigurePendingIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * onReceive writes this prefix followed by the widget id, and onDeleted removes the same key
     * spelled out as a literal, so changing the prefix means changing both places.
     */
    private static final String PREF_PREFIX_KEY = "active_";

    private static final String TAG = "CompassWidgetLarge4";

    public static String cachedState;

    /**
     * Builds and pushes the full RemoteViews for one widget. When newOptions is null, the sizing
     * and text-bitmap steps are skipped and only visibility, tint and tap targets are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float currentDegree, Bundle newOptions) {
        boolean isActive = WidgetHelper.getIndexedBoolean(PREF_PREFIX_KEY, appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
        // An inactive widget always shows 0°, so it reads N whatever heading the caller passes.
        float finalDegree = isActive ? currentDegree : 0.0F;

        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are read as dp; the defaults are a 145 dp height threshold and a 200 dp
        // width cap.
        int thH = sp.getInt("widget_min_height_threshold", 145);
        int maxW = sp.getInt("widget_max_width_for_scaling", 200);

        // The licence flag is keyed by this class name. Unlicensed widgets get an alternate layout
        // whose tap goes to the licence recovery intent, and they skip the background, the
        // visibility switch and the text tint below.
        boolean licensed = sp.getBoolean("CompassWidgetLarge4", false);
        RemoteViews views;
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large4);
        }

        // Apply user-customised background bitmap and tint (Licensed users only)
        if (licensed) {
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig bcfg = BlurConfig.load(context);
                int dimColor = bcfg.getDarkLightColor();
                // A dim colour of 0 is fully transparent, so it is treated as "no dimming" and the
                // loaded bitmap is used as is.
                if (dimColor != 0) {
                    // The dim is drawn on a mutable copy because Canvas cannot draw into an
                    // immutable bitmap, and the loaded bitmap itself is left unchanged.
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas bc = new Canvas(bg);
                    Paint dp = WidgetHelpers.createPaint(dimColor);
                    // SRC_ATOP paints the dim colour only where the background already has pixels,
                    // so transparent areas stay transparent and the colour's alpha sets the
                    // strength.
                    dp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    bc.drawPaint(dp);
                }
                views.setImageViewBitmap(R.id.background_image, bg);
                int bgTintInt = bcfg.getTintColor();
                if (bgTintInt != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTintInt);
                }
            }
            views.setViewVisibility(R.id.compass_hint_text, View.GONE);
            views.setViewVisibility(R.id.compass_title_text, View.VISIBLE);
            views.setViewVisibility(R.id.direction_text, View.VISIBLE);
            views.setViewVisibility(R.id.degree_text, View.VISIBLE);
            views.setViewVisibility(R.id.tap_hint_text, View.VISIBLE);
        }

        // The label uses the raw rounded value, not the normalised one. For example, -10 shows
        // "-10°", and 359.6 shows "360°" while its sector is N.
        String degree = Math.round(finalDegree) + "\u00b0";

        // Java's float remainder keeps the sign, so negatives need the +360. For example, -10 %
        // 360 = -10, which becomes 350 and therefore N.
        float d = finalDegree % 360;
        if (d < 0) d += 360;

        String dir;
        // Eight 45° sectors are centred on each point. North wraps past 0, so it needs the OR. For
        // example, 30 gives NE, 100 gives E and 200 gives S.
        if (d >= 337.5f || d < 22.5f) {
            dir = "N";
        } else if (d < 67.5f) {
            dir = "NE";
        } else if (d < 112.5f) {
            dir = "E";
        } else if (d < 157.5f) {
            dir = "SE";
        } else if (d < 202.5f) {
            dir = "S";
        } else if (d < 247.5f) {
            dir = "SW";
        } else if (d < 292.5f) {
            dir = "W";
        } else {
            dir = "NW";
        }

        if (newOptions != null) {
            // Short tiles are capped at the configured scaling width; otherwise the square fits the smaller side.
            int widthDp  = WidgetSize.width(newOptions);
            int heightDp = WidgetSize.height(newOptions);
            // Example with thH 145 and maxW 200: a 250×110 dp tile is short, so baseDim = min(250,
            // 200) = 200. A 250×180 dp tile gives min(250, 180) = 180.
            int baseDim = heightDp < thH
                    ? Math.min(widthDp, maxW)
                    : Math.min(widthDp, heightDp);

            views.setViewLayoutWidth(R.id.main_com, baseDim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_com, baseDim, TypedValue.COMPLEX_UNIT_DIP);

            // All text sizes and margins scale from baseDim. At 200 dp the title is 11.6 sp,
            // giving the key "COMPASS|12", the direction is 58 sp and the degree is 18 sp.
            float titleFontSizeSp = 0.058f * baseDim;
            // Sizes are rounded in the key, so a resize that shifts the font by less than half a
            // sp reuses the existing bitmap.
            String titleCacheKey = "COMPASS|" + Math.round(titleFontSizeSp);
            if (titleBitmap == null || !titleCacheKey.equals(titleKey)) {
                titleBitmap = TextBitmapCreator.createTextBitmap(
                        context, "COMPASS",
                        titleFontSizeSp,
                        64, 18,
                        false);
                titleKey = titleCacheKey;
            }
            views.setImageViewBitmap(R.id.compass_title_text, titleBitmap);
            views.setViewLayoutMargin(R.id.compass_title_text, RemoteViews.MARGIN_TOP, 0.030f * baseDim, TypedValue.COMPLEX_UNIT_DIP);

            // The tap hint reuses the title's font size but is drawn by a different creator that
            // takes an extra argument, so it is cached under its own key.
            String tapHintCacheKey = "TAP TO UPDATE|" + Math.round(titleFontSizeSp);
            if (tapHintBitmap == null || !tapHintCacheKey.equals(tapHintKey)) {
                tapHintBitmap = TextBitmapCreatorL.createTextBitmap(
                        context, "TAP TO UPDATE",
                        titleFontSizeSp,
                        64, 17,
                        false, 0.02f);
                tapHintKey = tapHintCacheKey;
            }

            views.setImageViewBitmap(R.id.tap_hint_text, tapHintBitmap);
            views.setViewLayoutMargin(R.id.tap_hint_text, RemoteViews.MARGIN_BOTTOM, baseDim * 0.025f, TypedValue.COMPLEX_UNIT_DIP);

            float dirFontSizeSp = 0.290f * baseDim;
            // The key pairs the direction text with its rounded size, for example "NE|58", so
            // changing either one rebuilds the bitmap.
            String dirCacheKey = StringFormatter.builderOf(dir, "|").append(Math.round(dirFontSizeSp)).toString();
            if (directionBitmap == null || !dirCacheKey.equals(directionKey)) {
                directionBitmap = TextBitmapCreator.createTextBitmap(
                        context, dir,
                        dirFontSizeSp,
                        64, 17,
                        false);
                directionKey = dirCacheKey;
            }
            views.setImageViewBitmap(R.id.direction_text, directionBitmap);
            views.setViewLayoutMargin(R.id.direction_text, RemoteViews.MARGIN_BOTTOM, 0.130f * baseDim, TypedValue.COMPLEX_UNIT_DIP);

            float degFontSizeSp = 0.090f * baseDim;
            // The key holds the degree text itself, for example "45°|18", so every change of the
            // displayed degree redraws this bitmap.
            String degCacheKey = StringFormatter.builderOf(degree, "|").append(Math.round(degFontSizeSp)).toString();
            if (degreeBitmap == null || !degCacheKey.equals(degreeKey)) {
                degreeBitmap = TextBitmapCreator.createTextBitmap(
                        context, degree,
                        degFontSizeSp,
                        67, 17,
                        false);
                degreeKey = degCacheKey;
            }
            views.setImageViewBitmap(R.id.degree_text, degreeBitmap);
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_TOP, 0.320f * baseDim, TypedValue.COMPLEX_UNIT_DIP);

        }

        if (licensed) {
            // The tint is resolved once, from the title view, and the same colour is then applied
            // to the other three text images so they all match.
            int tint = WidgetHelper.setTintColorOnView(context, views, R.id.compass_title_text, "setColorFilter");
            views.setInt(R.id.direction_text, "setColorFilter", tint);
            views.setInt(R.id.degree_text, "setColorFilter", tint);
            views.setInt(R.id.tap_hint_text, "setColorFilter", tint);
        }

        // The broadcast is addressed to this provider class, and its action string must equal the
        // one tested in onReceive, or taps are silently ignored.
        Intent toggleIntent = WidgetHelper.createActionIntent(context, CompassWidgetLarge4.class, "com.demo.ioswidgets.TOGGLE_SERVICE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Using the widget id as the request code keeps one PendingIntent per widget. With a
        // shared request code, FLAG_UPDATE_CURRENT would overwrite the id extra of the other
        // widgets' toggles.
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, pendingFlags);

        views.setOnClickPendingIntent(R.id.degree_text, togglePendingIntent);
        views.setOnClickPendingIntent(R.id.direction_text, togglePendingIntent);

        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int configPendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // Tapping anywhere outside the text targets opens the configuration screen for this widget
        // in reconfigure mode.
        views.setOnClickPendingIntent(R.id.main_com, WidgetTapIntents.getActivity(context, appWidgetId, configIntent, configPendingFlags));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Returns true as soon as any placed instance has its active flag set, and false when none is
     * set or no instances exist.
     */
    public static boolean hasActiveWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CompassWidgetLarge4.class);

        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            if (WidgetHelper.getIndexedBoolean(PREF_PREFIX_KEY, appWidgetId, sharedPreferences, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every placed instance, but only while the licence flag is set; otherwise the loop
     * does nothing for any widget.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CompassWidgetLarge4.class);

        // Guards against the id lookup returning null, so the loop below is not reached.
        if (appWidgetIds == null) return;
        for (int widgetId : appWidgetIds) {

            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CompassWidgetLarge4", false)) {
                AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                int appWidgetId = widgetId;
                int posX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int posY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widgetW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float widgetH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                android.content.Context appCtx = context.getApplicationContext();
                // A negative saved position or a non-positive saved size means the widget cannot
                // be placed. It gets the hint-only layout, whose tap reopens configuration, and no
                // background thread is started.
                if (posX < 0 || posY < 0 || widgetW <= 0f || widgetH <= 0f) {
                    RemoteViews unconfigViews = new RemoteViews(appCtx.getPackageName(), R.layout.compass_widget_large4);
                    showHintOnly(unconfigViews);
                    unconfigViews.setOnClickPendingIntent(R.id.compass_hint_text,
                            createReconfigurePendingIntent(widgetId, appCtx));
                    WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, unconfigViews);
                
                    continue;
                }
                // Each configured widget gets its own named HandlerThread. The thread object is
                // handed to the posted runnable together with the saved position and size
                // truncated to ints.
                android.os.HandlerThread thread = new android.os.HandlerThread(StringFormatter.appendInt("CompassLarge4HintBlur-", appWidgetId));
                thread.start();
                new android.os.Handler(thread.getLooper()).post(
                        new unnamed.WidgetHintUpdater6(appCtx, posX, posY, (int) widgetW, (int) widgetH, appWidgetId, thread, 29));
                
            }
        }
    }

    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService4.class);
        // Any exception from starting the foreground service is caught and logged, so a refused
        // start does not crash the widget callback that asked for it.
        try {
            com.renroza.liquidglass.widgets.helper.SafeService.startForeground(context, serviceIntent);
            Log.d(TAG, "CompassService started.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start CompassService.", e);
        }
    }

    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService4.class);
        // Stopping a service that is not running is harmless, so callers may invoke this without
        // checking its state.
        context.stopService(serviceIntent);
        Log.d(TAG, "CompassService stopped.");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme service is running, redraws each requested widget with a heading of
        // 0 using its current options, then starts the compass service only if some instance is
        // active.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIds(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), TAG);

        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge4.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle currentOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, 0, currentOptions);
        }
        if (hasActiveWidgets(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws immediately at the new size before scheduling the configuration activity's
        // resize work for this widget.
        updateWidget(context, appWidgetManager, appWidgetId, 0, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last instance of this provider is removed, so the compass service is
        // stopped unconditionally.
        stopCompassService(context);
        Log.d(TAG, "Service stopped on widget disable.");
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        // The per-id active flags are cleared before hasActiveWidgets runs. Stale flags therefore
        // cannot keep the service alive after their widgets are gone.
        WidgetCleanup.onDeleted(context, ids);
        super.onDeleted(context, ids);
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int k : ids) {
            editor.remove("active_" + k);
        }
        editor.apply();
        if (!hasActiveWidgets(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks. Only the toggle action is handled here.
        super.onReceive(context, intent);
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A toggle without a widget id is ignored, so no flag is written and the service state
            // is unchanged.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
            AppWidgetManager manager = AppWidgetManager.getInstance(context);

            boolean currentActiveState = WidgetHelper.getIndexedBoolean(PREF_PREFIX_KEY, appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), false);
            boolean newActiveState = !currentActiveState;
            // apply() updates the in-memory preferences at once. The updateWidget call and
            // hasActiveWidgets below therefore already see the flipped flag, even though the disk
            // write is asynchronous.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PREFIX_KEY + appWidgetId, newActiveState).apply();

            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, manager, appWidgetId, 0, options);

            // The service decision covers all instances: toggling one widget off stops the service
            // only when no other widget is still active.
            if (hasActiveWidgets(context)) {
                startCompassService(context);
            } else {
                stopCompassService(context);
            }
        }
    }
}
