/*
 * Builds the oval search widget's RemoteViews and pushes each result through WidgetCaptureUpdates.
 * The onUpdate and onAppWidgetOptionsChanged callbacks both send the widget's options bundle into
 * updateWidget. refreshWidgets walks every placed instance and either shows a hint state or hands
 * the work to a background task when saved capture bounds exist. updateWidget uses the full layout
 * only when the "SearchOvalR" preference is true; otherwise it uses a fallback layout whose tap
 * goes to the LicenseGate recovery intent. Sizes come from the options bundle, capped by a shared
 * preference, and taps are routed through WidgetConfigureActivity.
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
import unnamed.WidgetUpdateTask8;
import unnamed.WidgetUtils;

public class SearchOvalR extends AppWidgetProvider { public static final int NONE = 0;
    /**
     * Starts ThemeCheckerService once before the loop, then rebuilds every id with the options
     * read back from AppWidgetManager; an empty id array only starts the service.
     */
    @Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { ServiceHelper.startServiceIfNotStarted(context, SearchOvalR.class, ThemeCheckerService.class); for (int appWidgetId : appWidgetIds) { Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId); updateWidget(context, appWidgetManager, appWidgetId, options); } }
    /**
     * Rebuilds with newOptions first so the new height is applied at once, then asks
     * WidgetConfigureActivity to schedule a resize for this id.
     */
    @Override public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) { super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions); updateWidget(context, appWidgetManager, appWidgetId, newOptions); WidgetConfigureActivity.scheduleResize(appWidgetId, context); }
    /**
     * Per-id cleanup is left to WidgetCleanup after the base class handling.
     */
    @Override public final void onDeleted(Context context, int[] appWidgetIds) { super.onDeleted(context, appWidgetIds); WidgetCleanup.onDeleted(context, appWidgetIds); }
    @Override public final void onEnabled(Context context) {} @Override public final void onDisabled(Context context) {}
    /**
     * For each id, the saved x, y, width and height choose the path. A negative coordinate or a
     * non-positive size (for example x = -1 or w = 0) means no capture bounds exist, so the icons
     * are hidden and the hint text is shown with a tap that opens configuration. Otherwise a new
     * HandlerThread named after the id runs WidgetUpdateTask8 with the bounds cast to int, so each
     * such id gets its own thread. A null id array does nothing.
     */
    public static void refreshWidgets(Context context) { AppWidgetManager manager = AppWidgetManager.getInstance(context); int[] appWidgetIds = WidgetUtils.getWidgetIds(manager, context, SearchOvalR.class); if (appWidgetIds != null) { for (int id : appWidgetIds) { AppWidgetManager mgr = AppWidgetManager.getInstance(context); int x = WidgetConfigureActivity.getSavedX(id, context); int y = WidgetConfigureActivity.getSavedY(id, context); float w = WidgetConfigureActivity.getSavedWidth(id, context); float h = WidgetConfigureActivity.getSavedHeight(id, context); Context ctx = context.getApplicationContext(); if (x < 0 || y < 0 || w <= 0 || h <= 0) { RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.search_oval_r); views.setViewVisibility(R.id.google, View.GONE); views.setViewVisibility(R.id.google_dot4, View.GONE); views.setViewVisibility(R.id.icon_bg, View.GONE); views.setViewVisibility(R.id.search_oval_hint_text, View.VISIBLE); views.setOnClickPendingIntent(R.id.search_oval_hint_text, createTapIntent(id, ctx)); WidgetCaptureUpdates.update(mgr, id, views); } else { HandlerThread ht = new HandlerThread(StringFormatter.concat("SearchOvalRHintBlur-", id)); ht.start(); new Handler(ht.getLooper()).post(new WidgetUpdateTask8(ctx, x, y, (int) w, (int) h, id, ht, 22)); } } } }
    /**
     * Builds and pushes one complete RemoteViews for a single id; options may be null, in which
     * case no sizes are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        // The flag defaults to false, so if it is missing the fallback layout is used and no blur,
        // tint or icon state is applied.
        if (sp.getBoolean("SearchOvalR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_oval_r);
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A Canvas can only draw on a mutable bitmap, so the overlay is drawn on a mutable
            // copy. SRC_ATOP paints the color only where the blurred bitmap already has pixels, so
            // transparent areas stay transparent. With no blurred bitmap, the background image
            // view is left untouched.
            if (bgBitmap != null) { BlurConfig cfg = BlurConfig.load(context); int dColor = cfg.getDarkLightColor(); if (dColor != 0) { bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true); Canvas canvas = new Canvas(bgBitmap); Paint overlayPaint = WidgetHelpers.createColorPaint(dColor); overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)); canvas.drawPaint(overlayPaint); } remoteViews.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tintColor = cfg.getTintColor();
                // A tint of 0, which is fully transparent, leaves the image without a color
                // filter.
                if (tintColor != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor); }
            // The same layout also serves the hint state set by refreshWidgets, so the hint is
            // hidden and the icons are shown again here.
            remoteViews.setViewVisibility(R.id.search_oval_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.google, View.VISIBLE); remoteViews.setViewVisibility(R.id.google_dot4, View.VISIBLE); remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // Apply icon tint color to icons
            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            int dimmedColor = iconTintColor;
            // Darkening applies only when a tint is set and its iconTintAlpha field exceeds 60;
            // otherwise the google view gets the plain tint. Red and green are scaled here, for
            // example a red of 200 becomes round(200 × 0.4) = 80. Blue is handed to
            // WidgetUtils.scaledArgb together with the factor, alpha and the scaled channels.
            if (iconTintColor != 0 && config.iconTintAlpha > 60) {
                // Use a darker value of the same color
                float dimFactor = 0.4f; // Make it darker
                int alpha = Color.alpha(iconTintColor);
                int red = Math.round(Color.red(iconTintColor) * dimFactor);
                int green = Math.round(Color.green(iconTintColor) * dimFactor);
                dimmedColor = WidgetUtils.scaledArgb(Color.blue(iconTintColor), dimFactor, alpha, red, green);
            }
            // Only the google view gets the dimmed color; its backing, dot and icon background
            // views keep the raw tint.
            remoteViews.setInt(R.id.google, "setColorFilter", dimmedColor);
            remoteViews.setInt(R.id.google_bg, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.google_dot4, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        } else {
            // In the fallback layout, only the recovery tap on unlicensedLayout and the click
            // targets set below are configured.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }
        // Without options, or without their max height, no sizes are set and the layout keeps its
        // own dimensions.
        if (options != null && options.containsKey("appWidgetMaxHeight")) {
            // The height used is the maximum height, capped by pref_oval_max_height, which
            // defaults to 72 dp: a maximum of 110 gives 72, a maximum of 50 stays 50.
            int min = options.getInt("appWidgetMinWidth");
            int max = options.getInt("appWidgetMaxHeight");
            int size = max;

            int maxSq = sp.getInt("pref_oval_max_height", 72);
            Log.d("SearchOvalR", String.valueOf(maxSq));
            if (size > maxSq) size = maxSq;
            float size3 = (float) size;
            // The root view gets only a height; the icon views become squares of that size.
            remoteViews.setViewLayoutHeight(R.id.search_oval_root, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.google, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.google, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.google_bg, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.google_bg, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.lens_icon, size3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.lens_icon, size3, TypedValue.COMPLEX_UNIT_DIP);
            // The lens icon is 40% of the size and its end margin is 30%: a size of 72 gives 28.8
            // dp and 21.6 dp.
            float size0_4 = 0.4f * size3;
            remoteViews.setViewLayoutHeight(R.id.lens, size0_4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.lens, size0_4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.lens, RemoteViews.MARGIN_END, 0.3f * size3, TypedValue.COMPLEX_UNIT_DIP);
            float size0_6 = 0.6f * size3;
            float d = context.getResources().getDisplayMetrics().density;
            int pxSize = Math.round(size0_6 * d);
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so a
        // market details view for the same package is used instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.ar.lens");
        if (launchIntent == null) { launchIntent = new Intent(Intent.ACTION_VIEW); launchIntent.setData(Uri.parse("market://details?id=com.google.ar.lens")); }
        // Uses request code 2, apart from the 0 used for the web search tap below.
        remoteViews.setOnClickPendingIntent(R.id.lens, PendingIntent.getActivity(context, 2, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent tapIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        PendingIntent tapPendingIntent = PendingIntent.getActivity(context, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The web search PendingIntent and the google view go to WidgetHelper.setClickIntent. The
        // Intent it returns, for WidgetConfigureActivity, then receives the widget id and the
        // reconfigure flag.
        Intent configureIntent = WidgetHelper.setClickIntent(remoteViews, R.id.google, tapPendingIntent, context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        // setFlags replaces any flags the helper set earlier, leaving only CLEAR_TOP and NEW_TASK.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set a single tap action for the entire widget
        remoteViews.setOnClickPendingIntent(R.id.search_oval_root, 
            WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Starts from a voice command intent created with NEW_TASK. When resolveActivity finds a
     * handler for the hands-free intent, that intent is used instead.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent tapIntent = StringFormatter.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
        // Prefer hands-free voice search when the Google app can handle it
        Intent handsFreeIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(handsFreeIntent, 0) != null)
            tapIntent = handsFreeIntent;
        // Added after the possible swap, so the hands-free intent also gets NEW_TASK.
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        // Store the original tap intent for later use
        configureIntent.putExtra("single_tap_action", tapIntent);
        configureIntent.putExtra("action_label", "Voice Search");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // For hint mode, tap directly launches configure activity
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
