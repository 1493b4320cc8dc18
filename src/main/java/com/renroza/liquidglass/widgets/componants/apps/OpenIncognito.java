/*
 * Home-screen widget provider that shows one icon over a blurred, tinted slice of the wallpaper; a
 * tap opens the configure activity, which carries a private-tab browser intent as its single-tap
 * action. Rendering is gated by a boolean preference stored under the class's own name, and
 * without it the locked layout is shown. onUpdate and onAppWidgetOptionsChanged both go through
 * updateWidget, which builds the RemoteViews and pushes them once through WidgetCaptureUpdates.
 * refreshAll is the bulk path: widgets lacking saved bounds get the hint layout at once, and the
 * rest get a background task on their own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.apps;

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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

public class OpenIncognito extends AppWidgetProvider {

    /**
     * Shared zero sentinel, compared against the saved width and height (floats) and against the
     * BlurConfig color ints, where 0 means no color is set.
     */
    public static final int ZERO = 0;

    /**
     * Re-renders every placed instance of this provider, choosing a path per widget from the
     * bounds saved by WidgetConfigureActivity. A null id array ends the call with no work.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, OpenIncognito.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);

            // The application context, not the caller's, is what the hint views, the pending
            // intent and the posted background task receive.
            Context appContext = context.getApplicationContext();
            // Without saved bounds, show the hint instead of the blurred background
            if (x < 0 || y < 0 || width <= ZERO || height <= ZERO) {
                RemoteViews layoutView = new RemoteViews(appContext.getPackageName(), R.layout.open_incognito);
                // With the background and icon gone, only the hint text shows, and a tap on
                // square_box leads to the configure activity.
                layoutView.setViewVisibility(R.id.background_image, View.GONE);
                layoutView.setViewVisibility(R.id.google, View.GONE);
                layoutView.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // The side is computed here without an options bundle, unlike updateWidget, which
                // passes the host's current widget options.
                int side = IconSquare.sideDp(appContext,widgetId);
                Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, appContext, WidgetConfigureActivity.class);

                // The configure activity gets the widget id, the reconfigure flag and the side
                // extras. The private-tab intent rides inside as a nested extra rather than being
                // launched from here.
                clickIntent.putExtra("appWidgetId", widgetId);
                clickIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(clickIntent, side);

                // Only an action is set and no package, so the system resolves whichever installed
                // app handles it; FLAG_ACTIVITY_NEW_TASK lets it start outside an existing task.
                Intent openIncognito = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
                openIncognito.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                clickIntent.putExtra("single_tap_action", openIncognito);
                clickIntent.putExtra("action_label", "Open Incognito");
                // setFlags replaces any flags createWidgetIntent may have set. CLEAR_TOP closes
                // activities above an already running configure activity instead of stacking a new
                // one.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT rewrites the extras of a matching existing PendingIntent, so
                // a re-render refreshes the side and the nested action. Newer platform levels
                // require the mutability flag to be stated explicitly.
                PendingIntent appSettingsPending = WidgetTapIntents.getActivity(appContext, widgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
                WidgetHelpers.bindWidgetActions(layoutView, appSettingsPending, appContext, widgetId, layoutView);

            } else {
                // Each widget with saved bounds gets its own HandlerThread, named with the widget
                // id. The thread object itself is handed to the task along with the bounds.
                HandlerThread thread = new HandlerThread(
                        StringFormatter.formatTag("IncognitoHintBlur-", widgetId)
                );
                thread.start();
                Handler blurThread = new Handler(thread.getLooper());
                // The float width and height are truncated to int, so a saved 180.9 reaches the
                // task as 180.
                blurThread.post(new WidgetUpdateHintTask2(appContext, x, y, (int) width, (int) height, widgetId, thread, 10));
            }
        }
    }
    /**
     * Makes sure ThemeCheckerService is running before rendering, then redraws each requested id
     * with the options the host currently reports for it.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenIncognito.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, widgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the full view tree for one widget. A false or missing preference under the
     * key OpenIncognito ends in the locked layout. Otherwise the background, then the icon, then
     * the tap wiring are set, and all of it is pushed in one call at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean allowed = prefs.getBoolean("OpenIncognito", false);
        // Locked widget: show the unlock layout
        if (!allowed) {
            RemoteViews layoutView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // The recovery intent is the only action on the locked layout, and the early return
            // skips blur loading and tap wiring entirely.
            layoutView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
            return;
        }

        RemoteViews layoutView =
                new RemoteViews(context.getPackageName(), R.layout.open_incognito);

        BlurConfig cfg = BlurConfig.load(context);
        // The result is null when no blurred bitmap is available for this widget; the else branch
        // then hides the background view.
        Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        int colorFilter;

        if (cachedBitmap != null) {
            colorFilter = cfg.getDarkLightColor();
            if(colorFilter != ZERO) {
                // Copied as mutable before drawing, because Canvas needs a mutable bitmap; the
                // overlay therefore lands on the copy, not on the bitmap the helper returned.
                cachedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                Canvas canvas = new Canvas(cachedBitmap);
                Paint paint = WidgetHelpers.createColorPaint(colorFilter);
                // SRC_ATOP paints the color only where the blur already has alpha, so fully
                // transparent pixels stay clear while opaque ones take the overlay.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            layoutView.setViewVisibility(R.id.background_image, View.VISIBLE);
            layoutView.setImageViewBitmap(R.id.background_image, cachedBitmap);
            // A second, separate tint. Unlike the overlay baked into the bitmap, this is a
            // view-level color filter, and it is set only when non-zero.
            colorFilter = cfg.getTintColor();
            if (colorFilter != ZERO) {
                layoutView.setInt(
                        R.id.background_image,
                        "setColorFilter",
                        colorFilter
                );
            }
        } else {
            layoutView.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Both visibilities are set explicitly so this layout shows the icon and not the hint
        // text.
        layoutView.setViewVisibility(R.id.battery_hint_text, View.GONE);
        layoutView.setViewVisibility(R.id.google, View.VISIBLE);
        colorFilter = cfg.getIconTintColor();
        // Applied even when the icon tint is 0. ImageView.setColorFilter(int) uses SRC_ATOP, so a
        // fully transparent 0 leaves the icon's pixels unchanged.
        layoutView.setInt(R.id.google, "setColorFilter", colorFilter);

        Intent openIncognito = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        openIncognito.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The side comes from the supplied options bundle, so a resize reported through
        // onAppWidgetOptionsChanged yields the new size here.
        int side = IconSquare.sideDp(context,appWidgetId,options);
        Intent clickIntent = MiscUtils.createWidgetIntent(layoutView, side, context, WidgetConfigureActivity.class);

        clickIntent.putExtra("appWidgetId", appWidgetId);
        clickIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(clickIntent, side);

        clickIntent.putExtra("single_tap_action", openIncognito);
        clickIntent.putExtra("action_label", "Open Incognito");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent appSettingsPending = WidgetTapIntents.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        layoutView.setOnClickPendingIntent(R.id.square_box, appSettingsPending);
        AppWidgetClickTargets.bind(layoutView, context, appWidgetId, appSettingsPending, clickIntent);

        // A single push happens after every view and click change has been recorded on layoutView.
        WidgetCaptureUpdates.update(widgetManager, appWidgetId, layoutView);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The framework default runs first, then WidgetCleanup handles the removed ids.
        super.onDeleted(context, appWidgetIds);

        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    /**
     * Redraws with the new options right away, then asks the configure activity to schedule resize
     * handling for the same id. Both steps run on every options change.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenIncognito");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }
}
