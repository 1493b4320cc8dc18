/*
 * Drives a home-screen search-bar widget. Each update builds RemoteViews as either a locked layout
 * or the full bar. The full bar has a blurred wallpaper background, tinted icons, a height taken
 * from the host's size options, and tap targets for YouTube, voice search, Lens, an incognito tab
 * and reconfiguration. onUpdate and onAppWidgetOptionsChanged both go through updateWidget, which
 * publishes its result through WidgetCaptureUpdates. updateAllWidgets is the bulk path: widgets
 * without a saved position and size get a hint placeholder that opens the configure screen, and
 * the rest are handed to a background task on their own HandlerThread. Pending-intent request
 * codes are appWidgetId * 10 plus a per-button digit.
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

public class SearchBar8R extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before drawing, then rebuilds each id with the
        // options the host currently reports for it.
        ServiceHelper.startServiceIfNotStarted(context, SearchBar8R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The framework's own handling runs first, then the deleted ids go to the shared cleanup
        // helper.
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
        // The view is rebuilt with the new options first, so the bar height follows a resize at
        // once; only then is the configure activity asked to schedule its resize work for this
        // widget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the tap target that reopens WidgetConfigureActivity for this widget in reconfigure
     * mode. The request code is appWidgetId * 10 + 9, so widget 12 gives 129, the same code the
     * search_main tap uses in updateWidget.
     */
    public static PendingIntent reconfigureIntent(int appWidgetId, Context context) {
        Intent intent = WidgetUtils.createIdIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, SearchBar8R.class);
        // A null id array means there is nothing to refresh.
        if (ids == null) return;
        for (int appWidgetId : ids) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ctx = context.getApplicationContext();

            // Any negative coordinate or non-positive size (for example x = -1 or w = 0) means
            // there is no usable saved geometry. The widget then shows only the hint text, and
            // tapping it reopens configuration instead of waiting for a blurred background.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews placeholder = new RemoteViews(ctx.getPackageName(), R.layout.search_bar2_r);
                placeholder.setViewVisibility(R.id.widget_container, View.GONE);
                placeholder.setViewVisibility(R.id.search2_hint_text, View.VISIBLE);
                placeholder.setOnClickPendingIntent(R.id.search2_hint_text, reconfigureIntent(appWidgetId, ctx));
                WidgetCaptureUpdates.update(mgr, appWidgetId, placeholder);
                continue;
            }

            // Each widget gets its own HandlerThread named after its id, for example
            // "SearchBar8RHintBlur-12", so the work runs off the caller's thread. The thread
            // itself is passed to the task along with the application context, the saved geometry
            // truncated to ints, and the constant 10.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("SearchBar8RHintBlur-", appWidgetId));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetUpdateTask8(ctx, x, y, (int) w, (int) h, appWidgetId, thread, 10));
        }
    }

    /**
     * Builds and publishes the complete RemoteViews for one widget. The boolean preference
     * "SearchBar8R" picks the layout. False, which is also the default when it was never written,
     * shows the locked layout whose tap opens LicenseGate's recovery intent; true shows the full
     * bar. The sizing and click wiring after the branch run for either layout. newOptions may be
     * null, and then the sizes stay as the layout defines them.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if(!sharedPref.getBoolean("SearchBar8R", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar8_r);

            // The background image is set only when a blurred bitmap exists for this widget id;
            // with null the layout's own background stays.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();
                if (overlayColor != 0) {
                    // A mutable copy is needed because Canvas only draws into mutable bitmaps.
                    // SRC_ATOP then paints the overlay colour only over pixels that already have
                    // alpha, so transparent areas stay transparent. An overlay colour of 0 skips
                    // the copy entirely.
                    Bitmap overlaid = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(overlaid);
                    Paint paint = WidgetHelpers.newPaint(overlayColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = overlaid;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // A tint of 0 leaves the background without a colour filter.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Full-bar mode hides the hint text that the placeholder path in updateAllWidgets
            // shows.
            views.setViewVisibility(R.id.search2_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // BlurConfig is loaded again here because the earlier instance only exists when a
            // blurred bitmap was found.
            BlurConfig bc = BlurConfig.load(context);
            int iconColor = bc.getIconTintColor();
            int tintAlpha = bc.iconTintAlpha;
            int darkColor = iconColor;
            // A darker shade of the icon tint for the YouTube logo when the tint is opaque enough
            if (iconColor != 0 && tintAlpha > 60) {
                // The darker colour is composed only when the tint is non-zero and its alpha is
                // above 60. Red and green are pre-scaled by 0.4 (red 200 becomes 80), while blue
                // goes to the helper unscaled together with the ratio and the original alpha.
                // Otherwise the YouTube glyph uses the plain tint.
                float ratio = 0.4f;
                darkColor = WidgetUtils.composeArgb(Color.blue(iconColor), ratio, Color.alpha(iconColor), Math.round(Color.red(iconColor) * ratio), Math.round(Color.green(iconColor) * ratio));
            }
            // The YouTube glyph takes the derived colour; its background and the other three icons
            // take the plain icon tint.
            views.setInt(R.id.youtube, "setColorFilter", darkColor);
            views.setInt(R.id.youtube_bg, "setColorFilter", iconColor);
            views.setInt(R.id.incagneto, "setColorFilter", iconColor);
            views.setInt(R.id.voice_search, "setColorFilter", iconColor);
            views.setInt(R.id.lens, "setColorFilter", iconColor);
        }

        if (newOptions != null) {
            newOptions.getInt("appWidgetMinWidth");
            // The preferred maximum bar height defaults to 72 dp.
            int maxHeightPref = sharedPref.getInt("pref_oval_max_height", 72);
            // A missing key falls back to the preferred height.
            int maxHeight = newOptions.getInt("appWidgetMaxHeight", maxHeightPref);
            Log.d("Check value", String.valueOf(maxHeightPref));
            // Bar height follows the widget height, capped by the preference; icons scale with it
            float barHeight = maxHeight > maxHeightPref ? maxHeightPref : maxHeight;
            // The bar height is the smaller of the host's maximum height and the preference. With
            // the default 72 and a reported 90 the bar is 72 dp; with 60 reported it is 60 dp.
            views.setViewLayoutHeight(R.id.search_main, barHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Icons are 0.7 of the bar, and both YouTube views are 1.5 times the bar wide: at 72
            // dp that gives 50.4 dp square icons and a 108 dp wide YouTube slot.
            float iconSize = 0.7f * barHeight;
            float wideIconWidth = 1.5f * barHeight;
            views.setViewLayoutHeight(R.id.youtube, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.youtube, wideIconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.youtube_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.youtube_bg, wideIconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.incagneto, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.incagneto, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.lens, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.lens, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.voice_search, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.voice_search, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            // The invisibel view is a square of 0.6 of the bar, 43.2 dp at a 72 dp bar.
            float spacerSize = barHeight * 0.6f;
            views.setViewLayoutHeight(R.id.invisibel, spacerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.invisibel, spacerSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // getLaunchIntentForPackage returns null when YouTube is not installed, and the tap then
        // opens its market listing instead.
        Intent YoutubeLaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (YoutubeLaunchIntent == null) {
            YoutubeLaunchIntent = new Intent(Intent.ACTION_VIEW);
            YoutubeLaunchIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        // Request code appWidgetId * 10 + 3, so widget 12 gives 123.
        PendingIntent youtubePendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 3, YoutubeLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.youtube, youtubePendingIntent);

        Intent voiceSearchIntent = new Intent("android.intent.action.VOICE_COMMAND");
        voiceSearchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent voiceSearchHandsFree = WidgetHelper.newPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");

        // The hands-free intent is used only when the package manager resolves an activity for it;
        // otherwise the generic VOICE_COMMAND intent with NEW_TASK is wrapped. Request code is
        // appWidgetId * 10 + 2.
        PendingIntent voiceSearchPendintIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 2, context.getPackageManager().resolveActivity(voiceSearchHandsFree, 0) != null ? voiceSearchHandsFree : voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The voice pending intent goes to the helper for R.id.voice_search together with the Lens
        // package name. The intent it returns becomes the Lens target, and a null result falls
        // back to the Lens market listing.
        Intent launchIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.voice_search, voiceSearchPendintIntent, context, "com.google.ar.lens");
        Intent lensIntent;
        if (launchIntent == null) {
            lensIntent = new Intent(Intent.ACTION_VIEW);
            lensIntent.setData(Uri.parse("market://details?id=com.google.ar.lens"));
        } else {
            lensIntent = launchIntent;
        }
        PendingIntent lensSearchPendingIntent = PendingIntent.getActivity(context, appWidgetId * 10 + 3, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.lens, lensSearchPendingIntent);

        Intent newIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");

        // The incognito-tab action intent is wrapped with request code appWidgetId * 10 + 4 and
        // handed to the helper for R.id.incagneto along with WidgetConfigureActivity. The intent
        // returned is then filled in with the widget id, the reconfigure flag and task flags.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, appWidgetId * 10 + 4, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent fallbackIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.incagneto, pendingIntent1, context, WidgetConfigureActivity.class);
        fallbackIntent.putExtra("appWidgetId", appWidgetId);
        fallbackIntent.putExtra("reconfigure", true);
        fallbackIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        // Uses the same +9 request code as reconfigureIntent, so a tap on the bar body opens
        // reconfiguration for this widget.
        PendingIntent fallbackPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.search_main, fallbackPendingIntent);
        // Both layout branches end here, so each call publishes exactly one RemoteViews for the
        // id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
