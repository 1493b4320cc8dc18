/*
 * Draws and refreshes a second search bar widget with search, voice, Lens and private-tab buttons,
 * built the same way as SearchBar1R but with its own layout, preference key, icon set and task
 * type. onUpdate and onAppWidgetOptionsChanged both call updateWidget. updateWidget builds the bar
 * or the locked layout, tints it, clamps its height and wires click PendingIntents numbered from
 * the widget id. refreshHintWidgets walks every placed instance and either shows the
 * tap-to-configure hint or rebuilds the blurred background on a per-widget HandlerThread.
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

public class SearchBar2R extends AppWidgetProvider {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onEnabled(Context context) {}

    @Override
    public final void onDisabled(Context context) {}

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The theme service starts first; with an empty id array that is all this method does.
        ServiceHelper.startServiceIfNotStarted(context, SearchBar2R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The host's current options are used on every routine update, so the height clamp
            // holds even without a resize.
            updateWidget(context, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws immediately with the new size, then WidgetConfigureActivity.scheduleResize
        // follows up for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the full RemoteViews for one widget and hands it on. A null newOptions skips the
     * sizing block, so the layout's own sizes remain.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle newOptions) {

        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // A missing or false preference named after this class shows material_you_for_2, whose
        // unlicensedLayout view opens LicenseGate.recoveryIntent.
        if (!defaultPrefs.getBoolean("SearchBar2R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_bar2_r);

            // When no blurred bitmap is stored for this id, background_image keeps its layout
            // content and no overlay or tint is set.
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightCol = config.getDarkLightColor();
                if (darkLightCol != 0) {
                    // Drawing needs a mutable bitmap, so the colour goes onto a mutable copy.
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightCol);
                    // SRC_ATOP limits the overlay to pixels already present, so transparent areas
                    // stay clear.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tintCol = config.getTintColor();
                // A tint of 0 means no colour filter is set on the background.
                if (tintCol != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintCol);
                }
            }

            // Reverses the hint state that refreshHintWidgets sets, so a configured widget shows
            // its bar.
            views.setViewVisibility(R.id.search2_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_container, android.view.View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);
            int col = config.getIconTintColor();
            int alpha = config.iconTintAlpha;
            // A strong tint is darkened for the search icon only
            int darkCol = col;
            // The test reads config.iconTintAlpha, while the colour built here carries col's own
            // alpha. For red 150 and green 50, the scaled channels are 60 and 20.
            if (col != 0 && alpha > 60) {
                alpha = Color.alpha(col);
                int red = Math.round(Color.red(col) * 0.4f);
                int green = Math.round(Color.green(col) * 0.4f);

                float factor = 0.4f;
                darkCol = WidgetUtils.blendTintColor(Color.blue(col), factor, alpha, red, green);
            }
            // The search icon alone gets the darker shade; search_bg, incagneto, voice_search and
            // lens use col.
            views.setInt(R.id.search, "setColorFilter", darkCol);
            views.setInt(R.id.search_bg, "setColorFilter", col);
            views.setInt(R.id.incagneto, "setColorFilter", col);
            views.setInt(R.id.voice_search, "setColorFilter", col);
            views.setInt(R.id.lens, "setColorFilter", col);
        }

        if (newOptions != null && newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // Bundle.getInt would return 0 when the key is absent, so sizing is skipped then and
            // the bar keeps the sizes from the layout.
            int maxH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // The stored height is used in dp and defaults to 72.
            int maxOvalHeight = defaultPrefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxOvalHeight));
            // The bar is never taller than the saved maximum height
            float barHeight = maxH > maxOvalHeight ? maxOvalHeight : maxH;
            views.setViewLayoutHeight(R.id.search_main, barHeight, TypedValue.COMPLEX_UNIT_DIP);
            // With the default 72 and a host maximum of 120, the bar is 72 dp, the icons 50.4 dp,
            // the search pill 108 dp wide and the spacer 43.2 dp square.
            float iconSize = 0.7f * barHeight;
            views.setViewLayoutHeight(R.id.search, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            float wideIconWidth = 1.5f * barHeight;
            views.setViewLayoutWidth(R.id.search, wideIconWidth, TypedValue.COMPLEX_UNIT_DIP);
            // search_bg copies the search icon's size so the backdrop lines up with the wide icon.
            views.setViewLayoutHeight(R.id.search_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_bg, wideIconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.incagneto, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.incagneto, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.lens, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.lens, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.voice_search, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.voice_search, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            // The invisibel view is sized at 60 percent of the bar, smaller than the 70 percent
            // icons.
            float spacerSize = barHeight * 0.6f;
            views.setViewLayoutHeight(R.id.invisibel, spacerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.invisibel, spacerSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Request codes are base plus offsets 1 to 4 and 9, which keeps each widget's intents in
        // its own block of ten; widget 3 uses 31 to 34 and 39.
        final int base = appWidgetId * 10;
        Intent googleSearchIntent = StringFormatter.createFlaggedIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_WEB_SEARCH);
        // Tapping the search icon starts a plain web search in a new task.
        views.setOnClickPendingIntent(R.id.search,
                PendingIntent.getActivity(context, base + 1, googleSearchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        final Context appContext = context;

        // VOICE_COMMAND is used only when no activity resolves the hands-free intent below.
        android.content.Intent voiceSearchIntent = new android.content.Intent("android.intent.action.VOICE_COMMAND");
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Check if hands free assistant is installed
        Intent handsFreeIntent = WidgetHelper.createPackageIntent(
                "android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");

        // Use VOICE_SEARCH_HANDS_FREE for assistant if installed, otherwise VOICE_COMMAND
        android.content.Intent voiceAssistTarget = appContext.getPackageManager().resolveActivity(handsFreeIntent, 0) != null
                ? handsFreeIntent
                : voiceSearchIntent;

        // Voice search gets its click, and the Lens intent comes back; a missing Lens opens its store page
        Intent lensIntent = StringFormatter.setClickAndGetLaunchIntent(views, R.id.voice_search,
                PendingIntent.getActivity(appContext, base + 2,
                        voiceAssistTarget,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                appContext, "com.google.ar.lens");
        // A null result falls back to the Lens store page.
        if (lensIntent == null) {
            lensIntent = new Intent(Intent.ACTION_VIEW);
            lensIntent.setData(Uri.parse("market://details?id=com.google.ar.lens"));
        }

        // The lens icon opens whichever Lens intent was chosen, with request code base + 3.
        views.setOnClickPendingIntent(R.id.lens,
                PendingIntent.getActivity(appContext, base + 3,
                        lensIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // incagneto sends the Chrome private-tab action, and the returned intent targets
        // WidgetConfigureActivity for the bar tap.
        Intent clickIntent = WidgetHelper.setClickIntent(views, R.id.incagneto,
                PendingIntent.getActivity(appContext, base + 4,
                        new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                appContext, WidgetConfigureActivity.class);

        // Tapping the bar reopens the configuration screen for this widget
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.putExtra("reconfigure", true);
        // CLEAR_TOP with NEW_TASK brings an open configuration screen forward instead of adding a
        // second one.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The bar tap is mutable and uses base + 9, matching buildReconfigurePendingIntent for the
        // same id.
        views.setOnClickPendingIntent(R.id.search_main,
                WidgetTapIntents.getActivity(
                        context, base + 9, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Both the bar and the locked-layout results are handed to WidgetCaptureUpdates here.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs once for all removed ids, after the framework callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    // =========================================================================
    // HINT WIDGET SUPPORT
    // =========================================================================

    public static PendingIntent buildReconfigurePendingIntent(int appWidgetId, Context context) {
        // Matches the bar tap in updateWidget in extras, flags and request code id * 10 + 9;
        // widget 6 gets 69.
        Intent intent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Refresh all hint widgets for this provider.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar2R.class);
        // A null id array is treated the same as an empty one.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;

        for (int appWidgetId : appWidgetIds) {
            final AppWidgetManager am = AppWidgetManager.getInstance(context);
            final int cropX  = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int cropY  = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float width  = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            final Context appContext = context.getApplicationContext();
            // A widget with x or y below 0, or with zero or negative width or height, counts as
            // unconfigured and gets the hint.
            boolean hasValidCrop = cropX >= 0 && cropY >= 0 && !(width <= 0.0f) && !(height <= 0.0f);

            if (!hasValidCrop) {
                // No saved crop — restore the hint so user can still tap to (re)configure
                RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.search_bar2_r);
                // The hint reuses the bar layout: the container is hidden and the hint is shown
                // and tappable.
                hintViews.setViewVisibility(R.id.widget_container, android.view.View.GONE);
                hintViews.setViewVisibility(R.id.search2_hint_text, android.view.View.VISIBLE);
                hintViews.setOnClickPendingIntent(R.id.search2_hint_text, buildReconfigurePendingIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(am, appWidgetId, hintViews);
                // Hint widgets skip the worker thread entirely.
                continue;
            }

            // The blurred background is rebuilt on a worker thread
            final HandlerThread th = new HandlerThread(StringFormatter.concat("SearchBar2RHintBlur-", appWidgetId));
            // A dedicated thread per widget is started before its Looper is requested, and the
            // thread is passed to the task.
            th.start();
            // This provider passes 5 as the task type; SearchBar1R passes 4.
            int TASK_TYPE = 5;

            // Width and height are cut to int, so a saved height of 64.7 reaches the task as 64.
            new Handler(th.getLooper()).post(new WidgetUpdateTask8(
                appContext, cropX, cropY, (int) width, (int) height, appWidgetId, th, TASK_TYPE));
        }
    }
}
