/*
 * Builds the oval video-app widget the same way: the callbacks route through updateWidget, and
 * refreshWidgets chooses between a hint state and a background capture task. The full layout needs
 * the "YoutubeOvalR" preference; otherwise a fallback layout with a license recovery tap is shown.
 * Sizes come from WidgetHelper.getWidgetSize, capped by pref_oval_max_height, and widen the icon
 * views to 2.2 times the height. A circle bitmap is drawn for the icon background. All four
 * visible views share one tap that opens WidgetConfigureActivity, carrying the app launch intent
 * as an extra.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUpdateTask3;
import unnamed.WidgetUtils;

public class  YoutubeOvalR extends AppWidgetProvider { public static final int NONE = 0;
    /**
     * Starts ThemeCheckerService once, then rebuilds each id with its current options; an empty
     * array only starts the service.
     */
    @Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { ServiceHelper.startServiceIfNotStarted(context, YoutubeOvalR.class, ThemeCheckerService.class); for (int appWidgetId : appWidgetIds) { Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId); updateWidget(context, appWidgetManager, appWidgetId, options); } }
    /**
     * Applies the new options before scheduling the resize for this id.
     */
    @Override public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) { super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions); updateWidget(context, appWidgetManager, appWidgetId, newOptions); WidgetConfigureActivity.scheduleResize(appWidgetId, context); }
    @Override public final void onDeleted(Context context, int[] appWidgetIds) { super.onDeleted(context, appWidgetIds); WidgetCleanup.onDeleted(context, appWidgetIds); }
    @Override public final void onEnabled(Context context) {} @Override public final void onDisabled(Context context) {}
    /**
     * A negative saved coordinate or a non-positive saved size means no capture bounds exist. In
     * that case the icons and text are hidden and the hint text opens configuration through
     * createTapIntent. Otherwise a HandlerThread named after the id runs WidgetUpdateTask3 with
     * the bounds cast to int, so each such id gets its own thread. A null id array does nothing.
     */
    public static void refreshWidgets(Context context) { AppWidgetManager manager = AppWidgetManager.getInstance(context); int[] appWidgetIds = WidgetUtils.getWidgetIds(manager, context, YoutubeOvalR.class); if (appWidgetIds != null) { for (int id : appWidgetIds) { AppWidgetManager mgr = AppWidgetManager.getInstance(context); int x = WidgetConfigureActivity.getSavedX(id, context); int y = WidgetConfigureActivity.getSavedY(id, context); float w = WidgetConfigureActivity.getSavedWidth(id, context); float h = WidgetConfigureActivity.getSavedHeight(id, context); Context ctx = context.getApplicationContext(); if (x < 0 || y < 0 || w <= 0 || h <= 0) { RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.youtube_oval_r); views.setViewVisibility(R.id.youtube2, View.GONE); views.setViewVisibility(R.id.youtube_text, View.GONE); views.setViewVisibility(R.id.icon_bg, View.GONE); views.setViewVisibility(R.id.youtube_hint_text, View.VISIBLE); views.setOnClickPendingIntent(R.id.youtube_hint_text, createTapIntent(id, ctx)); WidgetCaptureUpdates.update(mgr, id, views); } else { HandlerThread ht = new HandlerThread(StringFormatter.concat("YoutubeOvalRHintBlur-", id)); ht.start(); new Handler(ht.getLooper()).post(new WidgetUpdateTask3(ctx, x, y, (int) w, (int) h, id, ht, 7)); } } } }
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        // If the flag is missing it defaults to false, and the fallback layout is used.
        if (sp.getBoolean("YoutubeOvalR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.youtube_oval_r);
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A Canvas needs a mutable bitmap, so the color is drawn on a mutable copy. SRC_ATOP
            // keeps transparent areas transparent.
            if (bgBitmap != null) { BlurConfig cfg = BlurConfig.load(context); int dColor = cfg.getDarkLightColor(); if (dColor != 0) { bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true); Canvas canvas = new Canvas(bgBitmap); Paint overlayPaint = WidgetHelpers.createColorPaint(dColor); overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)); canvas.drawPaint(overlayPaint); } remoteViews.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor); }
            // Undoes the hint state that refreshWidgets may have set on this same layout.
            remoteViews.setViewVisibility(R.id.youtube_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.youtube2, View.VISIBLE); remoteViews.setViewVisibility(R.id.youtube_text, View.VISIBLE); remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // Apply icon tint color to icons
            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            // The text view gets the raw tint; only the icon view below may get a darker value.
            remoteViews.setInt(R.id.youtube_text, "setColorFilter", iconTintColor);
            
            // Darken the tint for the YouTube background
            int dimmedColor = iconTintColor;
            // Applies only when a tint is set and iconTintAlpha exceeds 60. Red and green are
            // scaled by 0.4 (a green of 150 becomes 60), and blue goes to WidgetUtils.scaledArgb
            // with the factor.
            if (iconTintColor != 0 && config.iconTintAlpha > 60) {
                // Use a darker value of the same color
                float dimFactor = 0.4f; // Make it darker  
                int alpha = Color.alpha(iconTintColor);
                int red = Math.round(Color.red(iconTintColor) * dimFactor);
                int green = Math.round(Color.green(iconTintColor) * dimFactor);
                dimmedColor = WidgetUtils.scaledArgb(Color.blue(iconTintColor), dimFactor, alpha, red, green);
            }
            
            remoteViews.setInt(R.id.youtube2, "setColorFilter", dimmedColor);
            remoteViews.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        } else {
            // In the fallback layout, only the recovery tap and the click targets set below are
            // configured.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }
        // The size from getWidgetSize is capped by pref_oval_max_height, which defaults to 72 dp.
        // Without the max height key no size is set.
        if (options != null && options.containsKey("appWidgetMaxHeight")) { int size = WidgetHelper.getWidgetSize(options, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight"); int maxSq = sp.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxSq));
            // Height is the size and width is 2.2 times it: 72 dp gives views 158.4 dp wide.
            if (size > maxSq) size = maxSq; float size3 = (float) size; remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, size3, TypedValue.COMPLEX_UNIT_DIP); remoteViews.setViewLayoutHeight(R.id.youtube2, size3, TypedValue.COMPLEX_UNIT_DIP); remoteViews.setViewLayoutWidth(R.id.youtube2, size3 * 2.2f, TypedValue.COMPLEX_UNIT_DIP); remoteViews.setViewLayoutHeight(R.id.youtube_text, size3, TypedValue.COMPLEX_UNIT_DIP); remoteViews.setViewLayoutWidth(R.id.youtube_text, size3 * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            // The pixel side length for the icon background is computed from the size, 0.6 and the
            // display density.
            int s = WidgetHelper.scaleAndRound(size3, 0.6f, context.getResources().getDisplayMetrics().density);
            // Bitmap.createBitmap rejects a side of zero, hence the check. A corner radius of half
            // the side turns the square into a circle: a side of 130 px gives a radius of 65.
            Bitmap layeredBitmap = null; if (s > 0) { layeredBitmap = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888); Canvas layeredCanvas = new Canvas(layeredBitmap); RectF layeredRect = new RectF(0, 0, s, s); float l = s / 2.0f; float sv = Math.min(l, l); if (sv < 0) sv = 0; layeredCanvas.drawRoundRect(layeredRect, sv, sv, WidgetHelper.createColorPaint(1, -1)); }
            // If no bitmap was drawn, the icon background keeps whatever image it had.
            if (layeredBitmap != null) remoteViews.setImageViewBitmap(R.id.icon_bg, layeredBitmap); }
        // With no launcher activity for the package, falls back to a market details view for it.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube"); if (launchIntent == null) { launchIntent = new Intent(Intent.ACTION_VIEW); launchIntent.setData(Uri.parse("market://details?id=com.google.android.youtube")); }
        // The configure intent returned by the helper carries the widget id, the reconfigure flag,
        // the launch intent and its label; setFlags then replaces its flags.
        Intent tapIntent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        tapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        // Store the original tap intent for later use
        tapIntent.putExtra("single_tap_action", launchIntent);
        tapIntent.putExtra("action_label", "Open YouTube");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // One PendingIntent per widget id, shared by all four click targets, so a tap anywhere
        // opens configuration.
        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.youtube2, tapPendingIntent); 
        remoteViews.setOnClickPendingIntent(R.id.youtube_text, tapPendingIntent); 
        remoteViews.setOnClickPendingIntent(R.id.icon_bg, tapPendingIntent); 
        remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, tapPendingIntent); 
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Builds the same configure tap as updateWidget, for the hint text that refreshWidgets shows
     * when no capture bounds are saved.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (launchIntent == null) { launchIntent = new Intent(Intent.ACTION_VIEW); launchIntent.setData(Uri.parse("market://details?id=com.google.android.youtube")); }
        Intent configureIntent = WidgetHelpers.createIntentWithFlags(launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        // Store the original tap intent for later use
        configureIntent.putExtra("single_tap_action", launchIntent);
        configureIntent.putExtra("action_label", "Open YouTube");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // For hint mode, tap directly launches configure activity
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
