/*
 * Drives a wider search-bar widget with two icon containers of app shortcuts. updateWidget picks a
 * locked or full layout from a boolean preference and applies a blurred wallpaper background with
 * optional overlay and tint. It colours every icon with one tint from a helper, sizes the bar and
 * icons from the host's height options, wires each icon's tap, and publishes through
 * WidgetCaptureUpdates. The taps are built as a chain: each helper call sets one button's target
 * and returns the intent used for the next button, with a market listing when that is null.
 * updateAllWidgets shows a reconfigure placeholder for widgets lacking saved geometry and hands
 * the rest to a background task on a per-widget HandlerThread.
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchBar9R extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running, then rebuilds each id with the options the
        // host reports for it now.
        ServiceHelper.startServiceIfNotStarted(context, SearchBar9R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the framework's handling, the deleted ids go to the shared cleanup helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static final int defaultValue = 0;

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilding before scheduling the resize means the new bar height shows as soon as the
        // options change.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Opens WidgetConfigureActivity in reconfigure mode for this widget, with CLEAR_TOP and
     * NEW_TASK set on the intent.
     */
    public static PendingIntent reconfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code here is the bare appWidgetId, not id * 10 + n; the search_main tap in
        // updateWidget uses the same code.
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, SearchBar9R.class);
        // A null id array ends the refresh with nothing done.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ctx = context.getApplicationContext();

            // A negative x or y, or a width or height of 0 or less, means no saved geometry. Both
            // icon containers are hidden and only the hint text shows, and tapping it starts
            // reconfiguration.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews placeholder = new RemoteViews(ctx.getPackageName(), R.layout.search_bar7_r);
                placeholder.setViewVisibility(R.id.widget_container, View.GONE);
                placeholder.setViewVisibility(R.id.widget_container2, View.GONE);
                placeholder.setViewVisibility(R.id.search7_hint_text, View.VISIBLE);
                placeholder.setOnClickPendingIntent(R.id.search7_hint_text, reconfigureIntent(appWidgetId, ctx));
                AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
                WidgetCaptureUpdates.update(mgr, appWidgetId, placeholder);
                continue;
            }

            // Each widget gets its own thread named with its id, for example
            // "SearchBar9RHintBlur-12". The task receives the application context, the truncated
            // geometry, the thread and the constant 11.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("SearchBar9RHintBlur-", appWidgetId));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetUpdateTask8(ctx, x, y, (int) w, (int) h, appWidgetId, thread, 11));
        }
    }

    /**
     * Builds and publishes this widget's RemoteViews. When the "SearchBar9R" preference is false
     * or absent, the locked layout is used and its tap opens LicenseGate's recovery intent. When
     * it is true, the full bar layout is used. Height sizing applies only if newOptions is
     * non-null, but the click wiring runs in every case.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if(!sharedPref.getBoolean("SearchBar9R", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar9_r);

            // The background is set only when a blurred bitmap exists for this widget; with null
            // the layout keeps its own.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();
                if (overlayColor != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a copy. SRC_ATOP
                    // limits the overlay colour to pixels that already have alpha. An overlay
                    // colour of 0 leaves the bitmap as loaded.
                    Bitmap overlaid = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(overlaid);
                    Paint paint = WidgetHelpers.newPaint(overlayColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = overlaid;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // A tint of 0 means no colour filter on the background.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Both containers are shown here, the opposite of the placeholder in updateAllWidgets.
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            views.setViewVisibility(R.id.widget_container2, View.VISIBLE);

            // The helper gets the hint-text id and 8, which is the value of View.GONE. The colour
            // it returns tints every icon view set below.
            int iconTint = WidgetHelper.setVisibilityAndGetIconTint(context, views, R.id.search7_hint_text, 8);
            views.setInt(R.id.instagram2, "setColorFilter", iconTint);
            views.setInt(R.id.whatsapp2, "setColorFilter", iconTint);
            views.setInt(R.id.telegram2, "setColorFilter", iconTint);
            views.setInt(R.id.x2, "setColorFilter", iconTint);
            views.setInt(R.id.facebook2, "setColorFilter", iconTint);
            views.setInt(R.id.four_dot_bg, "setColorFilter", iconTint);
            views.setInt(R.id.crome3, "setColorFilter", iconTint);
            views.setInt(R.id.youtube4, "setColorFilter", iconTint);
            views.setInt(R.id.photo4, "setColorFilter", iconTint);
            views.setInt(R.id.gmail2, "setColorFilter", iconTint);
            views.setInt(R.id.google_drive, "setColorFilter", iconTint);
            views.setInt(R.id.google_icon, "setColorFilter", iconTint);
            views.setInt(R.id.four_dot, "setColorFilter", iconTint);

        }

        if (newOptions != null) {
            newOptions.getInt("appWidgetMinWidth");
            // The preferred maximum height defaults to 72 dp.
            int maxHeightPref = sharedPref.getInt("pref_oval_max_height", 72);
            // A missing key falls back to the preferred height.
            int maxHeight = newOptions.getInt("appWidgetMaxHeight", maxHeightPref);
            Log.d("Check value", String.valueOf(maxHeightPref));
            // Bar height follows the widget height, capped by the preference; icons scale with it
            float barHeight = maxHeight > maxHeightPref ? maxHeightPref : maxHeight;
            // The bar height is the smaller of the reported maximum and the preference. A host
            // reporting 90 with the default 72 gives a 72 dp bar; reporting 60 gives 60 dp.
            views.setViewLayoutHeight(R.id.search_main, barHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Icons are squares at 0.65 of the bar height, 46.8 dp for a 72 dp bar.
            float iconSize = barHeight * 0.65f;
            views.setViewLayoutHeight(R.id.google_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.google_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.gmail2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gmail2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.crome3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.crome3, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.photo4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.google_drive, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.google_drive, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.youtube4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.youtube4, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.facebook2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.facebook2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.instagram2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.instagram2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dot_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.telegram2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.telegram2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.x2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.x2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp2, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // google_icon's tap is a web-search intent (ACTION_WEB_SEARCH with NEW_TASK) with request
        // code appWidgetId * 10 + 1, so widget 12 gives 121. The helper is given the Chrome
        // package. Its returned intent, or Chrome's market listing when null, becomes the target
        // of the next button.
        Intent googleSearchLaunchIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.google_icon, PendingIntent.getActivity(context, appWidgetId * 10 + 1, StringFormatter.newIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_WEB_SEARCH), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.android.chrome");
        if (googleSearchLaunchIntent == null) {
            googleSearchLaunchIntent = new Intent(Intent.ACTION_VIEW);
            googleSearchLaunchIntent.setData(Uri.parse("market://details?id=com.android.chrome"));
        }

        // crome3 gets the intent produced above, and the YouTube package is looked up next.
        // chromeIntent therefore holds the YouTube target or the YouTube market listing.
        Intent chromeIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.crome3, PendingIntent.getActivity(context, 0, googleSearchLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.google.android.youtube");
        if (chromeIntent == null) {
            chromeIntent = new Intent(Intent.ACTION_VIEW);
            chromeIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }

        // youtube4 gets that YouTube target, and the Photos package is looked up.
        // youtubeLaunchIntent ends up holding the Photos target or its market listing.
        Intent youtubeLaunchIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.youtube4, PendingIntent.getActivity(context, 0, chromeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.google.android.apps.photos");
        if (youtubeLaunchIntent == null) {
            youtubeLaunchIntent = new Intent(Intent.ACTION_VIEW);
            youtubeLaunchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.photos"));
        }

        // photo4 ends this chain with no further package lookup.
        PendingIntent YoutubePendintIntent = PendingIntent.getActivity(context, 0, youtubeLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.photo4, YoutubePendintIntent);

        Intent voiceSearchIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voiceSearchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent voiceSearchHandsFree = WidgetHelper.newPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");

        // The hands-free intent is chosen only when an activity resolves for it; otherwise the
        // generic VOICE_COMMAND intent is wrapped, with the fixed request code 1.
        PendingIntent voiceSearchPendintIntent = PendingIntent.getActivity(context, 1, context.getPackageManager().resolveActivity(voiceSearchHandsFree, 0) != null ? voiceSearchHandsFree : voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The voice target goes on R.id.gamini3 and the Gmail package is looked up.
        // gmailLaunchIntent holds the Gmail target or its market listing.
        Intent gmailLaunchIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.gamini3, voiceSearchPendintIntent, context, "com.google.android.gm");
        if (gmailLaunchIntent == null) {
            gmailLaunchIntent = new Intent(Intent.ACTION_VIEW);
            gmailLaunchIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
        }

        // gmail2 gets the Gmail target, and the com.google.android.apps.docs package is looked up.
        // gmailIntent holds that package's target or its market listing.
        Intent gmailIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.gmail2, PendingIntent.getActivity(context, 0, gmailLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.google.android.apps.docs");
        if (gmailIntent == null) {
            gmailIntent = new Intent(Intent.ACTION_VIEW);
            gmailIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
        }

        // google_drive gets that target. This call passes WidgetConfigureActivity instead of a
        // package, and the intent it returns is filled in as a reconfigure request for this
        // widget.
        Intent gmailFallback = WidgetHelper.setClickAndCreateIntent(views, R.id.google_drive, PendingIntent.getActivity(context, 0, gmailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, WidgetConfigureActivity.class);
        gmailFallback.putExtra("appWidgetId", appWidgetId);
        gmailFallback.putExtra("reconfigure", true);
        gmailFallback.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap on the bar body opens reconfiguration with request code appWidgetId, the same code
        // as reconfigureIntent.
        views.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(context, appWidgetId, gmailFallback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Both layout branches reach this single publish for the widget id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
