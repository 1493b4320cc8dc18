/*
 * Renders the home-screen widget that leads to an image viewer by way of the configure activity.
 * The host's update, resize and delete callbacks go into updateGalleryWidget. It either shows a
 * locked layout when a per-class preference flag is unset, or it draws a blurred, optionally
 * tinted wallpaper bitmap behind a tinted icon and routes taps to WidgetConfigureActivity with the
 * gallery intent as an extra. refreshGalleryWidgets is a separate pass over every placed instance.
 * Widgets with saved position and size get a hint task on their own thread, and the others get a
 * hint layout. Geometry is read through WidgetConfigureActivity and styling through BlurConfig.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateHintTask2;

public class OpenGalleryR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Creates an Intent to open the gallery.
     *
     * @return The Intent to open the gallery.
     */
    public static Intent createGalleryIntent() {
        // Built with a MIME type but no data URI; setType clears any data, so this must stay
        // type-only unless it is replaced by setDataAndType.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("image/*");
        // NEW_TASK is required when an activity is started from a context that is not an Activity,
        // such as a widget tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Re-renders every placed instance of this provider. It returns at once when WidgetUtils
     * yields null, and an empty array simply runs no iterations. Each id takes one of two
     * branches, depending on the geometry saved for it.
     */
    public static void refreshGalleryWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGalleryR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context goes into the posted task and RemoteViews, so the caller's
            // context is not held by them.
            Context appContext =context.getApplicationContext();

            // Geometry counts as saved only when X and Y are zero or more and both sizes are above
            // zero. For example, X=-1 or a width of 0 sends the widget to the hint layout below.
            // Because the size tests are negated, a NaN size passes into this branch.
            if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0) && !(widgetHeight <= 0)) {
                // A fresh HandlerThread, named with the widget id, is started for each widget on
                // each refresh, so the hint work runs off the caller's thread.
                HandlerThread hintThread = new HandlerThread(StringFormatter.concat("GalleryRHintBlur-", appWidgetId));
                hintThread.start();
                Handler hintHandler = new Handler(hintThread.getLooper());
                // The thread itself is handed to the task. The int casts truncate the sizes, so
                // 180.9 becomes 180, and the trailing 3 is forwarded unchanged.
                hintHandler.post(new WidgetUpdateHintTask2(
                        appContext,
                        widgetX, widgetY,
                        (int) widgetWidth, (int) widgetHeight,
                        appWidgetId,
                        hintThread, 3));
            } else {
                // Without usable geometry, the background and the icon are hidden and only the
                // hint text is shown.
                RemoteViews views =
                        new RemoteViews(appContext.getPackageName(),
                                R.layout.open_gallery_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.gallery, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The hint's tap opens the configure activity in reconfigure mode with the gallery
                // intent and its label, the same extras the normal render uses.
                Intent configIntent = WidgetUtils.newIntentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                configIntent.putExtra("reconfigure", true);
                configIntent.putExtra("single_tap_action", createGalleryIntent());
                configIntent.putExtra("action_label", "Open Gallery");
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent configPending = WidgetTapIntents.getActivity(
                        appContext, appWidgetId, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // The click goes on test_patan rather than the gallery icon, because the icon is
                // hidden in this layout.
                views.setOnClickPendingIntent(R.id.test_patan, configPending);

                // The built views and the same pending intent are passed on together; the views
                // object appears as both the first and the last argument.
                WidgetHelpers.bindWidgetActions(views, configPending, appContext, appWidgetId, views);

            }
        }
    }

    /**
     * Updates the gallery widget.
     *
     * @param context        The context.
     * @param appWidgetManager The app widget manager.
     * @param appWidgetId    The app widget ID.
     */
    public static void updateGalleryWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // check if the user has a valid license
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenGalleryR", false)) {
            // The flag is read from default shared preferences under this class's simple name and
            // counts as false when absent, so a widget shows this layout until true is stored.
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // A tap on the locked layout fires LicenseGate's recovery intent instead of any widget
            // action.
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return; // Do not continue with normal widget rendering
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.open_gallery_r);

        // Styling is loaded once per render and feeds the overlay color, the background tint and
        // the icon tint below.
        BlurConfig config = BlurConfig.load(context);


        // A null result means there is no blurred bitmap for this id, and the background is then
        // hidden.
        Bitmap bmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bmp != null) {
            int dl = config.getDarkLightColor();
            // Zero means no overlay; any other ARGB value is painted over the bitmap.
            if (dl != 0) {
                // The copy is needed because a Canvas draws only into a mutable bitmap, and this
                // also leaves the loaded bitmap unchanged.
                Bitmap mB = bmp.copy(bmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(mB);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(dl);
                // SRC_ATOP paints only where the bitmap already has alpha and keeps that alpha.
                // Transparent pixels, such as rounded corners, stay transparent while the opaque
                // ones take the color.
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
                bmp = mB;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bmp);
            // A zero tint skips the color filter, whereas the icon tint below is applied with no
            // such check.
            int t = config.getTintColor();
            if (t != 0) {
                views.setInt(R.id.background_image, "setColorFilter", t);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Visibility is reset explicitly so the hint state (text shown, icon hidden) set in this
        // same layout does not carry over.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.gallery, View.VISIBLE);
        views.setInt(R.id.gallery,"setColorFilter", config.getIconTintColor());


        // The gallery intent is built at render time and rides inside the configure intent, so the
        // icon never opens the viewer directly.
        Intent action = createGalleryIntent();
        Intent configIntent =
                WidgetUtils.newIntentWithExtra(appWidgetId, context,
                        WidgetConfigureActivity.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
        // These extras pass reconfigure mode, the tap action and its label to
        // WidgetConfigureActivity.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", action);
        configIntent.putExtra("action_label", "Open Gallery");
        // CLEAR_TOP brings an existing configure activity forward and finishes any activities
        // above it, instead of stacking another copy.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each render
        // refreshes the embedded action. MUTABLE lets the intent be filled in when it is sent.
        PendingIntent configPending = WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.gallery, configPending);

        // Extra click targets are bound before the update, because RemoteViews carries only the
        // actions added before it is sent.
        AppWidgetClickTargets.bind(views, context, appWidgetId, configPending, configIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before the widgets this batch names are
        // rendered in full.
        ServiceHelper.startServiceIfNotStarted(context, OpenGalleryR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateGalleryWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // After the framework's handling, the widget is re-rendered at once, and then
        // WidgetConfigureActivity schedules its resize work.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenGalleryR");
        updateGalleryWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The removed ids are passed to WidgetCleanup after the framework's own deletion handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
