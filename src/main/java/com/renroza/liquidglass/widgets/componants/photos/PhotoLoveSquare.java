/*
 * Draws a square home-screen widget with four photo frames around a heart over a blurred wallpaper
 * background, and answers the widget lifecycle callbacks. updateWidget is the main path. It shows
 * a locked layout when a default-preference flag is off. Otherwise it builds the full layout,
 * pushes it through WidgetCaptureUpdates, then starts one thread per saved photo URI to fill the
 * frames. updateAllWidgets instead puts each widget in its hint state, handing it to
 * WidgetHintUpdater3 on a background thread when a capture position and size were saved, or
 * building it directly otherwise. Both layouts open the configure screen through createTapIntent,
 * and per-widget values come from the "WidgetPrefss" preferences keyed by widget id.
 */
package com.renroza.liquidglass.widgets.componants.photos;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.SquareWidgets;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.CommonUtils;
import unnamed.WidgetHintUpdater3;
import unnamed.WidgetHelper;
import unnamed.PhotoWidgetLoader;
import unnamed.WidgetUtils;

public class PhotoLoveSquare extends AppWidgetProvider {

    /**
     * Used as the lower bound for saved capture coordinates and as the final argument to
     * WidgetHintUpdater3.
     */
    public static final int ZERO = 0;

    /**
     * Puts the layout in its hint state. updateWidget reverses exactly these six visibilities, so
     * a view added to one list must also be added to the other.
     */
    public static void hideImagesShowHint(RemoteViews views) {
        views.setViewVisibility(R.id.widgetImage1, View.GONE);
        views.setViewVisibility(R.id.widgetImage2, View.GONE);
        views.setViewVisibility(R.id.widgetImage3, View.GONE);
        views.setViewVisibility(R.id.widgetImage4, View.GONE);
        views.setViewVisibility(R.id.heart_icon, View.GONE);
        views.setViewVisibility(R.id.photo_love_hint_text, View.VISIBLE);
    }

    /**
     * Sizes the heart container square to the computed side length.
     *
     * @return the computed edge length in dp (not positive when no size applies)
     */
    public static int applySquareSize(Context context, RemoteViews views, int appWidgetId) {
        // A non-positive result skips both size calls, leaving the XML sizes in place. The value
        // is returned so updateWidget can size the heart and frames to the same edge.
        int edgeDp = SquareWidgets.computeSideDp(context, appWidgetId);
        if (edgeDp > 0) {
            float edge = edgeDp;
            views.setViewLayoutWidth(R.id.photo_love_square, edge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.photo_love_square, edge, TypedValue.COMPLEX_UNIT_DIP);
        }
        return edgeDp;
    }

    /**
     * Builds the widget's tap target: a PendingIntent for the configure screen that carries,
     * nested as an extra, a second intent aimed at PhotoLoveActivity for the same widget id.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent singleTapIntent = WidgetHelper.createFlaggedIntent(
                context,
                PhotoLoveActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Nothing here starts PhotoLoveActivity directly. The configure screen receives that
        // intent under single_tap_action, together with the reconfigure flag and the label text.
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", singleTapIntent);
        intent.putExtra("action_label", "Edit Photos");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // repeated update refreshes them rather than keeping the old ones.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /** Loads a saved photo on a background thread and sets it into the given ImageView. */
    public static void loadPhotoAsync(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, RemoteViews views,
                                      String keyPrefix, int imageViewId, int alpha) {
        SharedPreferences prefs = context.getSharedPreferences(
                "WidgetPrefss", Context.MODE_PRIVATE);
        // The key is prefix plus widget id; for example, "image1_" and widget 7 give "image1_7".
        String uriString = prefs.getString(keyPrefix + appWidgetId, null);

        // With no saved URI no thread starts, and the frame keeps the round_bg placeholder that
        // updateWidget set.
        if (uriString != null) {
            // Each saved photo loads on its own thread, with RemoteViews of its own over this
            // layout: the main update, pushed in updateWidget before these threads start, took
            // views into the outline host as its child, and a child cannot be sent on its own.
            new Thread(new PhotoWidgetLoader(uriString, context, appWidgetId, alpha,
                    new RemoteViews(views.getPackage(), views.getLayoutId()), imageViewId,
                    appWidgetManager, 2)).start();
        }
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, PhotoLoveSquare.class);
        // A null id array ends the call; an empty one simply skips the loop.
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();

            // Both coordinates must be zero or more and both sizes above zero. For example, x=12,
            // y=40, w=0 falls to the direct branch below.
            if (x >= ZERO && y >= ZERO && !(w <= 0f) && !(h <= 0f)) {
                // Each widget gets its own named thread. The thread object is also handed to the
                // runnable, and the sizes are truncated by the int cast, so 150.9f becomes 150.
                HandlerThread handlerThread = new HandlerThread("PhotoLoveSquareHintBlur-" + id);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new WidgetHintUpdater3(appCtx, x, y, (int) w, (int) h, id, handlerThread, ZERO));
            } else {
                // Without a saved capture, the hint layout is built and sent right here on the
                // caller's thread, with the hint text as the click target.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.photo_love_square_r);
                applySquareSize(appCtx, views, id);
                hideImagesShowHint(views);
                views.setOnClickPendingIntent(R.id.photo_love_hint_text, createTapIntent(id, appCtx));
                WidgetCaptureUpdates.update(m, id, views);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d("PhotoLoveSquare", "Updating widget: " + appWidgetId);

        // When the flag is missing or false, only the locked layout with its recovery click is
        // sent, and the method returns before any photo work starts.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PhotoLoveSquare", false)) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.photo_love_square_r);
        // The returned edge is kept to size the heart and photo frames further down.
        int edgeDp = applySquareSize(context, views, appWidgetId);

        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // If no blur bitmap is available, background_image keeps whatever the layout defines and
        // no tint is applied.
        if (blurBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int darkLightColor = blurConfig.getDarkLightColor();
            if (darkLightColor != 0) {
                // Canvas drawing needs a mutable bitmap, so the overlay goes onto a copy and the
                // loaded bitmap is left untouched. SRC_ATOP paints only over existing pixels, so
                // transparent areas stay transparent.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = CommonUtils.colorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);
            int tintColor = blurConfig.getTintColor();
            // A tint of 0 skips the color filter entirely.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Visibilities are set on every update because a widget previously left in the hint state
        // by updateAllWidgets is redrawn with this same layout.
        views.setViewVisibility(R.id.photo_love_hint_text, View.GONE);
        views.setViewVisibility(R.id.widgetImage1, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage2, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage3, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage4, View.VISIBLE);
        views.setViewVisibility(R.id.heart_icon, View.VISIBLE);

        // Placeholders fill every frame first, so a frame without a saved photo still shows
        // round_bg.
        views.setImageViewResource(R.id.widgetImage1, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage2, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage3, R.drawable.round_bg);
        views.setImageViewResource(R.id.widgetImage4, R.drawable.round_bg);

        // Tint the photo frames and the heart with the configured icon tint color.
        BlurConfig blurConfig = BlurConfig.load(context);
        int frameTintColor = blurConfig.getIconTintColor();
        context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE)
                .getBoolean("bws_" + appWidgetId, false);

        views.setInt(R.id.widgetImage1, "setColorFilter", frameTintColor);

        views.setInt(R.id.widgetImage2, "setColorFilter", frameTintColor);

        views.setInt(R.id.widgetImage3, "setColorFilter", frameTintColor);

        views.setInt(R.id.widgetImage4, "setColorFilter", frameTintColor);

        int frameTintAlpha = blurConfig.iconTintAlpha;
        // iconTintAlpha is a separate config field, not the color's own alpha. For example, tint
        // (255,200,100,50) with iconTintAlpha 80 gives a heart of (255,80,40,20). When the tint is
        // 0 or iconTintAlpha is 60 or less, the heart matches the frames.
        int heartTintColor = (frameTintColor != 0 && frameTintAlpha > 60)
              ? Color.argb(Color.alpha(frameTintColor),
                  Math.round(Color.red(frameTintColor) * 0.4f),
                  Math.round(Color.green(frameTintColor) * 0.4f),
                  Math.round(Color.blue(frameTintColor) * 0.4f))
              : frameTintColor;
        views.setInt(R.id.heart_icon, "setColorFilter", heartTintColor);
        // The heart's background keeps the undarkened frame tint, so the heart stands out against
        // it.
        views.setInt(R.id.heart_icon_bg, "setColorFilter", frameTintColor);

        // For example, edgeDp 120 makes the heart and its background 120 dp square and each photo
        // frame 41.04 dp square. A non-positive edge keeps the XML sizes.
        if (edgeDp > 0) {
            float edge = edgeDp;
            views.setViewLayoutHeight(R.id.heart_icon, edge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.heart_icon, edge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.heart_icon_bg, edge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.heart_icon_bg, edge, TypedValue.COMPLEX_UNIT_DIP);

            // The photo frames are scaled to a fraction of the heart container's size.
            float polaroidEdge = edge * 0.342f;
            views.setViewLayoutHeight(R.id.widgetImage1, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage1, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage2, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage2, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage3, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage3, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widgetImage4, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage4, polaroidEdge, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The whole square container is the tap target here, unlike the hint state, where only the
        // hint text is.
        views.setOnClickPendingIntent(R.id.photo_love_square, createTapIntent(appWidgetId, context));

        // The opacity percentage defaults to 75 and is clamped to 50–100 before conversion to
        // 0–255. For example, 75 gives 191 (191.25 rounded), and a stored 40 becomes 50, which
        // gives 128.
        int opacity = CommonUtils.getIntPref(
                "opacity_", appWidgetId,
                context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), 75);
        if (opacity < 50) opacity = 50;
        if (opacity > 100) opacity = 100;
        int photoAlpha = Math.round(opacity * 255f / 100f);

        // The full layout goes out before the loaders start, so the frames, tints and click target
        // are in place while the photos load.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // The four loads run on independent threads with the same alpha, so the frames may fill in
        // any order.
        loadPhotoAsync(context, appWidgetManager, appWidgetId, views,
                "image1_", R.id.widgetImage1, photoAlpha);
        loadPhotoAsync(context, appWidgetManager, appWidgetId, views,
                "image2_", R.id.widgetImage2, photoAlpha);
        loadPhotoAsync(context, appWidgetManager, appWidgetId, views,
                "image3_", R.id.widgetImage3, photoAlpha);
        loadPhotoAsync(context, appWidgetManager, appWidgetId, views,
                "image4_", R.id.widgetImage4, photoAlpha);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn at once for its new size, then a resize follow-up is scheduled
        // through WidgetConfigureActivity.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before the redraw loop, and only if it is not already
        // running.
        ServiceHelper.startServiceIfNotStarted(
                context, PhotoLoveSquare.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
