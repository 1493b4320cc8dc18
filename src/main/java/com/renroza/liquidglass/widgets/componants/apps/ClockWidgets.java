/*
 * Renders an analog clock widget over a blurred wallpaper crop, and sends every tap to a configure
 * screen that carries a clock-app intent as its single-tap action. The system callbacks onUpdate
 * and onAppWidgetOptionsChanged both lead into updateWidget. It checks a license flag, layers an
 * optional colour overlay and tint on the blur, sets the hour hand angle from the current time and
 * pushes the views. refreshHintWidgets runs separately. A widget with a saved capture rectangle
 * gets its own background worker thread, and a widget without one gets a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.Calendar;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class ClockWidgets extends AppWidgetProvider {

    /** Read by the update-hint task before it draws this widget's hint. */
    public static final int ZERO = 0;

    /**
     * Builds the RemoteViews for one widget id and pushes them through WidgetCaptureUpdates
     * exactly once on each path. The options bundle carries the host's current size, which
     * IconSquare uses to size the icon square.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The license flag is keyed by the class-name string and defaults to false, so a widget
        // with no stored flag renders the unlicensed layout.
        boolean isLicensed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ClockWidgets", false);

        // Unlicensed widgets get only the stub layout, whose tap opens the license recovery
        // intent; returning here skips the blur, clock and configure wiring entirely.
        if (!isLicensed) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_analog_clock);
        BlurConfig config = BlurConfig.load(context);
        // Load the wallpaper blur bitmap
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // When no blur bitmap exists for this id, the else branch hides the background view
        // instead of setting an image.
        if (blurBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // A dark/light colour of 0 (fully transparent) means no overlay. Otherwise the bitmap
            // is copied as mutable, because a Canvas can only draw into a mutable bitmap; this
            // also leaves the loaded bitmap unchanged.
            if (darkLightColor != 0) {
                Bitmap.Config bitmapConfig = blurBitmap.getConfig();
                Bitmap modifiedBitmap = blurBitmap.copy(bitmapConfig, true);
                Canvas canvas = new Canvas(modifiedBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the colour only where the blur already has pixels and keeps the
                // blur's alpha, so transparent areas such as rounded corners stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurBitmap = modifiedBitmap;
            }
            // Show the background image

            
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            // Apply tint color if set
            int tintColor = config.getTintColor();
            // A tint of 0 skips the filter; any other value becomes an ImageView colour filter
            // drawn on top of the possibly overlaid bitmap.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // Hide background if blur bitmap is unavailable
            views.setViewVisibility(R.id.background_image, 8   );
        }
        // The hint text belongs to the fallback layout from refreshHintWidgets, so a full render
        // hides it and shows both clock views that the fallback hides.
        views.setViewVisibility( R.id.battery_hint_text,View.GONE);
        //Set clock hands rotation
        views.setViewVisibility( R.id.custom_hour_hand,View.VISIBLE);
        views.setViewVisibility(R.id.simpleAnalogClock,View.VISIBLE);

        try {
            // Calendar.HOUR runs 0 to 11, so each hour is 30 degrees and each minute adds 0.5
            // degrees. At 3:40 the angle is 3*30 + 40*0.5 = 110; at 12:00 HOUR is 0, giving 0. The
            // angle is fixed at render time and changes only on the next update.
            Calendar cal = Calendar.getInstance();
            float hour12 = cal.get(Calendar.HOUR);
            float angle = (hour12 * 30f) + (cal.get(Calendar.MINUTE) * 0.5f);
            views.setFloat(R.id.custom_hour_hand, "setRotation", angle);
        } catch (Exception e) {
            Log.e("ClockWidgets", "Error rotating hour hand", e);
        }
        int iconTint = config.getIconTintColor();
        // The hour hand image takes the icon tint as stored, while the analog clock's own hands
        // get the white-blended colour computed below.
        views.setInt(R.id.custom_hour_hand, "setColorFilter", iconTint);

        int baseIconTint = BlurConfig.load(context)
                .getIconTintColor();
        int clockHandColor;
        // A non-zero tint is mixed with white using its own alpha as the weight: white gets 1-w
        // and the tint channel is pre-scaled by w. For alpha 128, w is about 0.502 and white keeps
        // about 0.498. The result is fully opaque because it takes white's alpha of 255.
        if (baseIconTint != 0) {
            // Blend the icon tint over white, weighted by the tint's alpha
            float w = Color.alpha(baseIconTint) / 255.0F; // icon tint weight
            float m = 1f - w;  // white weight

            int r = WidgetUtils.blendChannel(Color.red(Color.WHITE), m, Color.red(baseIconTint) * w);
            int g = WidgetUtils.blendChannel(Color.green(Color.WHITE), m, Color.green(baseIconTint) * w);
            int b = WidgetUtils.blendChannel(Color.blue(Color.WHITE), m, Color.blue(baseIconTint) * w);

            clockHandColor = Color.argb(Color.alpha(Color.WHITE), r, g, b);
        } else {
            // Default: white
            clockHandColor = Color.WHITE;
        }

        // applyTintList applies the colour to the minute hand and returns a ColorStateList, which
        // the next line reuses for the dial.
        android.content.res.ColorStateList handColorList = WidgetUtils.applyTintList(clockHandColor, views,
                R.id.simpleAnalogClock, "setMinuteHandTintList", clockHandColor);
        views.setColorStateList(R.id.simpleAnalogClock, "setDialTintList", handColorList);
        // The icon square side in dp comes from the live options. It is used both for the layout
        // and for the configure intent, so the configure screen sees the size the widget just
        // drew.
        int boxDp = IconSquare.sideDp(context, appWidgetId, options);
        IconSquare.apply(views, boxDp);
        Intent openClock = createConfigureIntent(appWidgetId, context, boxDp);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each
        // re-render refreshes the size and tap action. FLAG_MUTABLE lets the holder fill in the
        // intent.
        PendingIntent openPI = WidgetTapIntents.getActivity(context, appWidgetId, openClock, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, openPI);
        AppWidgetClickTargets.bind(views, context, appWidgetId, openPI, openClock);
        // The push comes last so the pushed views already carry every tint, visibility and click
        // binding set above.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
    /**
     * Builds the target of every tap, used by both the full and fallback renders. It holds the
     * configure activity for this id in reconfigure mode, the icon size extras, the clock-app
     * intent nested under single_tap_action, and its label. NEW_TASK allows a start from outside
     * an activity; CLEAR_TOP finishes activities above an existing instance in that task.
     */
    public static Intent createConfigureIntent(int appWidgetId, Context context, int dp) {
        Intent i = WidgetUtils.createIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        i.putExtra("reconfigure", true);
        IconSquare.putExtras(i, dp);
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        i.putExtra("single_tap_action", clockIntent);
        i.putExtra("action_label", "Open Clock");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Walks every placed clock widget, and a null id array ends the call. Each id's saved capture
     * rectangle picks the path: any negative origin or non-positive size selects the hint layout,
     * and otherwise a blur job is started.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, ClockWidgets.class);
        if (ids == null) return;
        for (int id : ids) {
            int capX = WidgetConfigureActivity.getSavedX(id, context);
            int capY = WidgetConfigureActivity.getSavedY(id, context);
            float capW = WidgetConfigureActivity.getSavedWidth(id, context);
            float capH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // The fallback uses the same clock layout with the background and both clock views
            // hidden and the hint text shown. Its tap still opens the configure screen, with the
            // icon size computed without host options.
            if (capX < 0 || capY < 0 || capW <= 0 || capH <= 0) {
                RemoteViews fb = new RemoteViews(appCtx.getPackageName(), R.layout.widget_analog_clock);
                fb.setViewVisibility(R.id.background_image, View.GONE);
                fb.setViewVisibility(R.id.custom_hour_hand, View.GONE);
                fb.setViewVisibility(R.id.simpleAnalogClock, View.GONE);
                fb.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                int dp = IconSquare.sideDp(appCtx, id);
                IconSquare.apply(fb, dp);
                Intent openConfig = createConfigureIntent(id, appCtx, dp);
                PendingIntent pi = WidgetTapIntents.getActivity(appCtx, id, openConfig, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                fb.setOnClickPendingIntent(R.id.square_box, pi);
                WidgetHelpers.bindWidgetActions(fb, pi, appCtx, id, fb);
                // Moving to the next id here means no blur thread is started for a widget without
                // a usable capture rectangle.
                continue;
            }
            // Each valid widget gets its own HandlerThread named after its id. The float width and
            // height are truncated to int (180.9 becomes 180), and the thread itself is handed to
            // the runnable along with the rectangle and id.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("ClockHintBlur-", id));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetHintUpdater6(appCtx, capX, capY, (int) capW, (int) capH, id, ht, 22));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started before rendering, then every id in the batch is
        // rendered with the options the manager currently holds for it.
        ServiceHelper.startServiceIfNotStarted(context, ClockWidgets.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change re-renders at once with the new options, then hands this id to
        // the configure activity's resize scheduling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "ClockWidgets");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the deleted ids runs after the framework's default handling.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
