/*
 * Runs an Android home-screen compass widget that draws a rotating dial, a degree label and a
 * direction label into RemoteViews, sized from the host's option bundle and a saved responsive
 * height, over a blurred wallpaper when the "CompassWidgetLarge3R" unlock preference is true. A
 * per-widget "active_<id>" boolean in the default SharedPreferences decides whether a widget
 * follows a heading. Tapping the degree label sends a toggle broadcast back to onReceive, which
 * flips that flag, redraws the widget and starts or stops CompassServiceLarge3 depending on
 * whether any placed widget is still active. The static text-bitmap caches are shared by every
 * widget of this class in the process, and each lifecycle callback keeps the service's running
 * state in step with the flags.
 */
package com.renroza.liquidglass.widgets.componants.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.Gravity;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge3;

import unnamed.MiscUtils;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUtils;

/**
 * Every callback redraws through updateWidgetViews with heading 0, so the dial only shows a live
 * heading when another caller passes a real value.
 */
public class CompassWidgetLarge3R extends AppWidgetProvider {
    public static String lastDirection;
    public static boolean initialized = true;

    /**
     * Fallback for the "widget_bg_color" lookup in updateWidgetViews when that preference has
     * never been written.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    // Context-independent bitmap caches
    public static String degreeCacheKey = null;
    /**
     * One cache slot per label for the whole class, keyed by text plus a rounded size, so two
     * widgets of different sizes replace each other's bitmap on every alternate redraw.
     */
    public static Bitmap degreeBitmap = null;
    public static String directionCacheKey = null;
    public static Bitmap directionBitmap = null;

    /**
     * The widget id is both the "appWidgetId" extra and the request code, so each widget keeps its
     * own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of one that already exists, and
     * "reconfigure" is set to true.
     */
    public static PendingIntent buildConfigurePendingIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.newIntentWithIdExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Gives a name only inside narrow windows around the four cardinal points, and returns null
     * elsewhere: 45 gives null and 355 gives "North". Every caller in this class passes 0f, which
     * always yields "North".
     */
    public static String directionForHeading(float heading) {
        if ((heading >= 0 && heading <= 11) || (heading >= 349 && heading <= 360)) return "North";
        if (heading >= 168 && heading <= 192) return "South";
        if (heading >= 78 && heading <= 102) return "East";
        if (heading >= 258 && heading <= 282) return "West";
        return null;
    }

    /**
     * Returns true at the first placed widget whose "active_" flag is set, and false when no ids
     * are returned; the start and stop decisions for the compass service rest on this.
     */
    public static boolean hasActiveWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CompassWidgetLarge3R.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id : appWidgetIds) {
            if (WidgetHelper.getBooleanForId("active_", id, prefs, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a widget unless the unlock preference is true. A widget with a saved crop
     * origin and size gets its hint and blur rebuilt on a background thread; otherwise only the
     * configuration hint is shown.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CompassWidgetLarge3R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPrefs.getBoolean("CompassWidgetLarge3R", false)) {
                    AppWidgetManager wm = AppWidgetManager.getInstance(context);
                    int cropX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                    int cropY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                    float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                    float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                    Context appContext = context.getApplicationContext();

                    // The background rebuild needs a non-negative crop origin and a positive saved
                    // width and height; a widget that has never been configured fails this test
                    // and falls through to the hint.
                    if (cropX >= 0 && cropY >= 0 && widgetWidth > 0 && widgetHeight > 0) {
                        // A new thread is started for each qualifying widget on each call and is
                        // handed to the runnable together with its looper's work.
                        HandlerThread ht = new HandlerThread("CompassLarge3RHintBlur-" + appWidgetId);
                        ht.start();
                        new Handler(ht.getLooper()).post(new WidgetHintUpdater6(appContext,
                                cropX, cropY, (int) widgetWidth, (int) widgetHeight, appWidgetId, ht,
                                28));
                    } else {
                        // Hides the compass container and shows the hint text; tapping the hint
                        // opens the configuration screen in reconfigure mode for this widget id.
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.compass_widget_large3_r);
                        views.setViewVisibility(R.id.main_cr, View.GONE);
                        views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                        views.setOnClickPendingIntent(R.id.compass_hint_text, buildConfigurePendingIntent(appWidgetId, appContext));
                        WidgetCaptureUpdates.update(wm, appWidgetId, views);
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ThemeCheckerService is started before the widgets are drawn, and the compass service is
        // started only afterwards, and only if some widget is flagged active.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MiscUtils.logIntArray(appWidgetIds, new StringBuilder("onUpdate called for widget IDs: "), "CompassWidgetLarge3R");

        ServiceHelper.startServiceIfNotStarted(context, CompassWidgetLarge3R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, 0f, options, directionForHeading(0f));
        }

        if (hasActiveWidget(context)) {
            startCompassService(context);
        }
    }

    /**
     * Any exception from the foreground start is logged and swallowed, so a failed start never
     * aborts the widget callback that called this method.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceLarge3.class);
        try {
            SafeService.startForeground(context, serviceIntent);
            Log.d("CompassWidgetLarge3R", "CompassService started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge3R", "Failed to start CompassService.", e);
        }
    }

    public static void stopCompassService(Context context) {
        context.stopService(new Intent(context, CompassServiceLarge3.class));
        Log.d("CompassWidgetLarge3R", "CompassService stopped.");
    }

    /**
     * Builds the full RemoteViews for one widget and pushes them to the host. An inactive widget
     * is drawn at heading 0 and its direction is dropped, so toExamine is non-null only for an
     * active widget. Without the unlock preference, the licence layout is used and a tap on it
     * leads to LicenseGate's recovery intent.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float floatHeading, Bundle options, String direction) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = WidgetHelper.getBooleanForId("active_", appWidgetId, prefs, false);
        if (!isActive) {
            floatHeading = 0f;
        }
        String toExamine = (isActive) ? direction : null;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two limits shape the sizing step below: hosts that report a height under
        // minThreshold (default 145) are sized by width, capped at widgetMaxWidth (default 200).
        int minThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        boolean unlocked = prefs.getBoolean("CompassWidgetLarge3R", false);
        RemoteViews views;
        if (!unlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large3_r);
        }

        if (unlocked) {
            // A blurred wallpaper is used only when one is saved for this widget id. The copy
            // makes the bitmap mutable, so the overlay is drawn on it without changing the loaded
            // one. SRC_ATOP paints the overlay colour only where wallpaper pixels are present, and
            // an overlay or tint value of 0 skips that step.
            Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredWallpaper != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != 0) {
                    blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
                    Canvas canvas = new Canvas(blurredWallpaper);
                    Paint dimPaint = WidgetHelpers.createColorPaint(overlayColor);
                    dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(dimPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.compass_hint_text, View.GONE);
            views.setViewVisibility(R.id.main_cr, View.VISIBLE);
        }

        int bgColor = prefs.getInt("widget_bg_color", defaultBgColor);

        // The dial turns against the heading so its north mark keeps pointing north: a heading of
        // 90 gives a rotation of -90.
        float rotationAngle = -floatHeading;
        views.setFloat(R.id.rotating_circle, "setRotation", rotationAngle);

        String compassDirection = "";
        // Java's % keeps the sign of its operand, so -30 % 360 is -30; adding 360 gives 330, which
        // lands in "NW". There are eight sectors of 45 degrees centred on the compass points, so
        // 22.4 gives "N" and 22.5 gives "NE".
        float adjustedHeading = floatHeading % 360;
        if (adjustedHeading < 0) adjustedHeading += 360;

        if (adjustedHeading >= 337.5 || adjustedHeading < 22.5) {
            compassDirection = "N";
        } else if (adjustedHeading < 67.5) {
            compassDirection = "NE";
        } else if (adjustedHeading < 112.5) {
            compassDirection = "E";
        } else if (adjustedHeading < 157.5) {
            compassDirection = "SE";
        } else if (adjustedHeading < 202.5) {
            compassDirection = "S";
        } else if (adjustedHeading < 247.5) {
            compassDirection = "SW";
        } else if (adjustedHeading < 292.5) {
            compassDirection = "W";
        } else {
            compassDirection = "NW";
        }

        // The number shown is the raw heading rounded, not the normalised one: 44.6 gives "NE 45°"
        // and -30 gives "NW -30°".
        String degreeText = compassDirection + " " + Math.round(floatHeading) + "°";

        String fullDirection = "";
        // The same normalisation and sector limits as the short label, mapped to full names such
        // as "NorthEast".
        adjustedHeading = floatHeading % 360;
        if (adjustedHeading < 0) adjustedHeading += 360;

        if (adjustedHeading >= 337.5 || adjustedHeading < 22.5) {
            fullDirection = "North";
        } else if (adjustedHeading < 67.5) {
            fullDirection = "NorthEast";
        } else if (adjustedHeading < 112.5) {
            fullDirection = "East";
        } else if (adjustedHeading < 157.5) {
            fullDirection = "SouthEast";
        } else if (adjustedHeading < 202.5) {
            fullDirection = "South";
        } else if (adjustedHeading < 247.5) {
            fullDirection = "SouthWest";
        } else if (adjustedHeading < 292.5) {
            fullDirection = "West";
        } else {
            fullDirection = "NorthWest";
        }

        Resources resources = context.getResources();
        int nightModeFlags = resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SharedPreferences preferences = prefs;
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);

        // Apply the responsive height to the main layout
        int savedHeight = ResponsiveHeights.heightDp(context, appWidgetId, CompassWidgetLarge3R.class.getName());
        if (savedHeight > 0) {
            views.setViewLayoutHeight(R.id.main_com, (float) savedHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Default to match_parent if no height is set
            views.setViewLayoutHeight(R.id.main_com, (float) ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        // With no options bundle, no sizing or label bitmaps are set. Example: minWidth 180 and
        // minHeight 120 with the default threshold of 145 give min(180, 200) = 180. A saved height
        // of 150 then gives a finalSize of 150.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int smallestDimension;
            if (minHeight < minThreshold) {
                smallestDimension = Math.min(minWidth, widgetMaxWidth);
            } else {
                smallestDimension = Math.min(minWidth, minHeight);
            }
            float finalSize = smallestDimension;

            if (savedHeight > 0) {
                finalSize = Math.min(smallestDimension, savedHeight);
            }

            float rotatingCircleSize = finalSize;
            float arrowSize = finalSize;
            // At a finalSize of 150 the arrow padding is 22.5, cut to 22 by the int casts below;
            // setViewPadding takes pixels, while the sizes around it are in dp.
            float arrowPadding = finalSize * 0.15f;

            views.setViewLayoutWidth(R.id.main_cr, rotatingCircleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_cr, rotatingCircleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotating_circle, rotatingCircleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotating_circle, rotatingCircleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.arrow, arrowSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.arrow, arrowSize, TypedValue.COMPLEX_UNIT_DIP);
            // This margin is 2% of smallestDimension, not finalSize: 180 gives 3.6 dp even when a
            // saved height shrinks finalSize.
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_START, smallestDimension * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewPadding(R.id.arrow, (int) arrowPadding, (int) arrowPadding, (int) arrowPadding, (int) arrowPadding);

            float degreeTextSize = finalSize * 0.11f;
            // The key uses 13% of the size rounded, while the text is drawn at 11%. With a
            // finalSize of 150 the text is 16.5 and the key suffix is Math.round(19.5f) = 20.
            // Sizes that round to the same suffix reuse the bitmap, and any change in the degree
            // text forces a rebuild.
            String degCacheKey = degreeText + "|" + Math.round(finalSize * 0.13f);
            if (degreeBitmap == null || !degCacheKey.equals(degreeCacheKey)) {
                degreeBitmap = TextBitmapCreator.createTextBitmap(context, degreeText, degreeTextSize, 64, Gravity.CENTER, false);
                degreeCacheKey = degCacheKey;
            }
            views.setImageViewBitmap(R.id.degree_text, degreeBitmap);

            float directionTextSize = finalSize * 0.07f;
            // With a finalSize of 150 the direction text size is 10.5 and its key suffix is 11.
            // Since only eight names exist, this bitmap is rebuilt far less often than the degree
            // bitmap.
            String dirCacheKey = fullDirection + "|" + Math.round(directionTextSize);
            if (directionBitmap == null || !dirCacheKey.equals(directionCacheKey)) {
                directionBitmap = TextBitmapCreator.createTextBitmap(context, fullDirection, directionTextSize, 64, 18, false);
                directionCacheKey = dirCacheKey;
            }
            views.setImageViewBitmap(R.id.direction_text, directionBitmap);

            // The direction label's top margin and the degree label's bottom margin share one
            // value, 10% of finalSize, which is 15 dp at 150.
            float directionPadding = finalSize * 0.1f;
            views.setViewLayoutMargin(R.id.direction_text, RemoteViews.MARGIN_TOP, directionPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.degree_text, RemoteViews.MARGIN_BOTTOM, directionPadding, TypedValue.COMPLEX_UNIT_DIP);
        }
        if (unlocked) {
            // One colour is taken from WidgetHelper for the degree label and copied to the
            // direction label, the dial and both arrows, so all five match; this happens only on
            // the unlocked layout.
            int color = WidgetHelper.applyColorFilter(context, views, R.id.degree_text, "setColorFilter");
            views.setInt(R.id.direction_text, "setColorFilter", color);
            views.setInt(R.id.rotating_circle, "setColorFilter", color);
            views.setInt(R.id.arrow2, "setColorFilter", color);
            views.setInt(R.id.arrow1, "setColorFilter", color);
        }
        int grey1 = context.getColor(R.color.bgBlue2);
        int grey2 = context.getColor(R.color.bg);
        int onError;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            onError = context.getColor(R.color.red_dark);
        } else {
            onError = context.getColor(R.color.red_light);
        }
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        int nightModeFlags1 = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean is = prefs1.getBoolean("material_you", false);
        int bgColor2;
        // Three cases choose bgColor2: active and pointing north, active in any other direction,
        // or inactive. Each case then splits on the material_you preference and on night mode.
        // Because every callback passes directionForHeading(0f), which is "North", an active
        // widget redrawn from them always takes the first case.
        if (isActive && "North".equals(toExamine)){
            if (is){
                bgColor2 =  context.getColor(R.color.bgOn);
            } else {
                bgColor2 =  context.getColor(android.R.color.system_error_400);
            }
        } else if (isActive) {
            if (is){
                bgColor2 =  context.getColor(R.color.bg);
            } else {
                bgColor2 = (nightModeFlags1 == Configuration.UI_MODE_NIGHT_YES)
                        ? context.getColor(R.color.bg_color_inverse_light)
                        : context.getColor(R.color.bg_color_inverse_dark);
            }
        } else {
            if (is){
                bgColor2 =  (nightModeFlags1 == Configuration.UI_MODE_NIGHT_YES)
                        ? context.getColor(R.color.bg_color_3_dark_you)
                        : context.getColor(R.color.bg_color_3_light_you);
            } else {
                bgColor2 = (nightModeFlags1 == Configuration.UI_MODE_NIGHT_YES)
                        ? context.getColor(R.color.bg_color_3_dark)
                        : context.getColor(R.color.bg_color_3_light);
            }
        }
        // The action string must match the one tested in onReceive. The widget id is the request
        // code, so each widget's toggle carries its own id extra.
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, WidgetHelper.createActionIntent(context,
                CompassWidgetLarge3R.class, "com.demo.ioswidgets.TOGGLE_SERVICE", "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The toggle broadcast is attached to the degree label. The returned intent, built from
        // WidgetConfigureActivity.class, gets the widget id and reconfigure extras and is set on
        // the whole widget body, so taps outside the label open configuration.
        Intent intent1 = WidgetHelper.setClickAndCreateIntent(views, R.id.degree_text, togglePendingIntent, context, WidgetConfigureActivity.class);
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent1.putExtra("reconfigure", true);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.main_com, WidgetTapIntents.getActivity(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // WidgetCaptureUpdates is the path that hands the finished views to the manager, and it is
        // used for both the hint view and the full view.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The redraw runs first with the new bundle so the sizes follow the resize at once; the
        // resize handling in WidgetConfigureActivity is only scheduled after that.
        updateWidgetViews(context, appWidgetManager, appWidgetId, 0f, newOptions, directionForHeading(0f));
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // apply() updates the in-memory preferences at once, so removing the deleted ids' flags
        // here stops hasActiveWidget from counting them even if the host still lists those ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("active_" + appWidgetId);
        }
        editor.apply();

        if (!hasActiveWidget(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // The last widget of this class is gone, so the service is stopped without checking any
        // flags.
        super.onDisabled(context);
        stopCompassService(context);
        Log.d("CompassWidgetLarge3R", "Service stopped on widget disable.");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call first dispatches the standard widget broadcasts to the callbacks
        // above; after that only the toggle action is handled here.
        super.onReceive(context, intent);
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A toggle without an id extra is ignored. Otherwise the stored flag is negated, with
            // a missing flag read as false, so the first tap turns a widget on.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isActive = !WidgetHelper.getBooleanForId("active_", appWidgetId, prefs, false);
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("active_" + appWidgetId, isActive)
                        .apply();

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, 0f, options, directionForHeading(0f));

                // The service is kept running while any widget remains active, so turning one
                // widget off does not stop it for the others.
                if (hasActiveWidget(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }
}
