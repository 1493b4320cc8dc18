/*
 * Draws a home-screen widget with a gallery icon over a blurred, optionally tinted bitmap; a tap
 * opens the configure activity with an image-viewing intent attached. onUpdate and
 * onAppWidgetOptionsChanged both reach updateGalleryWidget, which first checks the "OpenGallery"
 * preference and shows a placeholder when it is false. refreshGalleryWidgets goes over all
 * instances: a widget with saved position and size gets a WidgetUpdateHintTask2 on its own
 * HandlerThread, and the rest get the hint-text layout with identical tap wiring.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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

public class OpenGallery extends AppWidgetProvider {
    public static final int DEFAULT_FLAGS = 0;

    public static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenGallery");
        // The render uses newOptions before scheduleResize is called, so the square side follows
        // the new size at once.
        updateGalleryWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Called when widget is deleted - clean up all stored data
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Started once per update batch, before the loop draws any widget.
        ServiceHelper.startServiceIfNotStarted(context, OpenGallery.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each widget's stored options are read here because onUpdate supplies none.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateGalleryWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Produces and pushes one widget's complete RemoteViews; options matters only for the
     * tap-square side.
     */
    public static void updateGalleryWidget(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {

        // Because the default is false, the placeholder, tapped through to
        // LicenseGate.recoveryIntent, stays until "OpenGallery" is true; returning here skips all
        // blur and tap setup.
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenGallery", false)){
            RemoteViews emtpyViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            emtpyViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(manager, appWidgetId, emtpyViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_gallery_you);

        // Load blur configuration
        BlurConfig config = BlurConfig.load(context);

        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // No bitmap means the background view is hidden in the else branch, leaving the icon
        // alone.
        if (blurredBitmap != null) {

            int darkLightColor = config.getDarkLightColor();
            // Zero turns the overlay off; transparent black equals 0 and would draw nothing
            // anyway.
            if (darkLightColor != 0) {
                // Overlay darkLight on a mutable copy
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                // With SRC_ATOP the colour keeps the bitmap's alpha; for example, 0x33000000 adds
                // 20% black (0x33 = 51 of 255) to opaque pixels and nothing to transparent ones.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            // Tint applied directly to the ImageView
            int useColor = config.getTintColor();
            if (useColor != 0) {
                // setColorFilter(int) applies SRC_ATOP on the ImageView, stacking this tint over
                // the overlay already drawn into the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", useColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Reverses the fallback state from refreshGalleryWidgets so the icon reappears. The tint
        // on the icon that follows is applied even when 0, which is transparent and leaves the
        // drawable as it is.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.gallery,View.VISIBLE);
        // Icon tint
        views.setInt(R.id.gallery, "setColorFilter", config.getIconTintColor());

        Intent galleryIntent = galleryIntent();

        // Square-box tap opens the configure activity with the app intent as single-tap action
        int side = IconSquare.sideDp(context, appWidgetId, options);
        Intent configureIntent = MiscUtils.createWidgetIntent(views, side, context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configureIntent, side);
        // The gallery intent is carried as an extra, so a tap reaches the configure activity with
        // "Open Gallery" as the label.
        configureIntent.putExtra("single_tap_action", galleryIntent);
        configureIntent.putExtra("action_label", "Open Gallery");
        // setFlags discards any flags createWidgetIntent may have put on the intent.
        configureIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent. An
        // explicit mutability flag is mandatory on Android 12+, and FLAG_MUTABLE is used.
        PendingIntent configurePendingIntent = WidgetTapIntents.getActivity(
                context, appWidgetId, configureIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, configurePendingIntent);

        // AppWidgetClickTargets.bind receives the same action, so any targets it wires open the
        // same activity.
        AppWidgetClickTargets.bind(views, context, appWidgetId,
                configurePendingIntent, configureIntent);

        // Kept last, since RemoteViews edits made after the push are not sent.
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }

    /**
     * Refreshes all active Gallery widgets. A widget with a saved position and size gets its
     * blur bitmap rendered on a {@link HandlerThread}; otherwise the text hint is shown.
     */
    public static void refreshGalleryWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, OpenGallery.class);
        // Ends on null; an empty array makes the loop a no-op.
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int positionX = WidgetConfigureActivity.getSavedX(widgetId, context);
            int positionY = WidgetConfigureActivity.getSavedY(widgetId, context);
            float  widthDp    = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float  heightDp   = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // The application context is the one passed to the background task.
            Context appCtx    = context.getApplicationContext();
            // Coordinates must be at least 0 and sizes above 0. For example, x=40, y=300, w=0,
            // h=90 fails on width, so that widget takes the hint-text branch.
            if (positionX >= 0 && positionY >= 0 && widthDp > 0 && heightDp > 0) {
                HandlerThread refreshThread = new HandlerThread(StringFormatter.concatWithIndex("GalleryHintBlur-", widgetId));
                // getLooper() returns null on an unstarted thread, so start() comes first. The
                // thread is then given to the task, with 0x2 as the last argument here.
                refreshThread.start();
                Handler bgHandler = new Handler(refreshThread.getLooper());
                bgHandler.post(new WidgetUpdateHintTask2(
                        appCtx, positionX, positionY,
                        (int) widthDp, (int) heightDp,
                        widgetId, refreshThread, 0x2));
            } else {
                // No saved position/size: show the text hint instead of the icon
                RemoteViews fallback = new RemoteViews(appCtx.getPackageName(), R.layout.open_gallery_you);
                fallback.setViewVisibility(R.id.background_image,  android.view.View.GONE);
                fallback.setViewVisibility(R.id.gallery, android.view.View.GONE);
                fallback.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
                // Sized by the overload without options, since none exist in this branch.
                int gSide = IconSquare.sideDp(appCtx, widgetId);
                Intent galCi = MiscUtils.createWidgetIntent(fallback, gSide, appCtx, WidgetConfigureActivity.class);
                galCi.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                galCi.putExtra("reconfigure", true);
                IconSquare.putExtras(galCi, gSide);
                // Extras match the normal render, so both layouts lead to the same action.
                galCi.putExtra("single_tap_action", galleryIntent());
                galCi.putExtra("action_label", "Open Gallery");
                galCi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                android.app.PendingIntent galConfigPi = WidgetTapIntents.getActivity(
                        appCtx, widgetId, galCi,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                fallback.setOnClickPendingIntent(R.id.square_box, galConfigPi);
                // The views and PendingIntent go to WidgetHelpers.bindWidgetActions, with fallback
                // in two argument slots.
                WidgetHelpers.bindWidgetActions(fallback, galConfigPi, appCtx, widgetId, fallback);
            }
        }
    }
}
