/*
 * Renders a home-screen widget whose one tap target leads to the phone dialer, and can refresh
 * every placed copy of that widget. The framework callbacks onUpdate and onAppWidgetOptionsChanged
 * both go through renderWidget. renderWidget checks an unlock flag for this widget type in default
 * shared preferences, then builds a blurred-wallpaper background with an optional overlay and
 * tint, and wires the tap. refreshAll is a separate entry point: for a widget with a saved region
 * it posts a wallpaper-blur task, and otherwise it shows a hint layout. Taps always go to
 * WidgetConfigureActivity, with the ACTION_DIAL intent carried as an extra rather than launched
 * here.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import unnamed.WidgetHintUpdater5;
import unnamed.WidgetUtils;

public class OpenDial extends AppWidgetProvider {

    public static final int ZERO_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per batch, before the loop, so the service is requested even when appWidgetIds
        // is empty.
        ServiceHelper.startServiceIfNotStarted(context, OpenDial.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are read for each widget so that renderWidget can size the icon square from
            // the host's current dimensions.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds){
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated after the base-class call and uses the same array of
        // removed IDs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenDial");
        // Renders with newOptions, not the manager's stored bundle, so the icon square follows the
        // size the host just reported. The resize is scheduled only after this immediate render.
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * The four saved values pick the branch for each widget. For example, x=120, y=300 with a 150
     * by 150 dp size takes the blur path, while a negative x or y, or a width or height of zero or
     * less, falls back to the hint layout. A null ID array does nothing.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenDial.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The application context, not the caller's, goes to the background task and to
                // the pending intent, so neither holds on to a caller such as an Activity.
                Context appContext = context.getApplicationContext();

                // With a saved wallpaper region, blur it on a background thread; otherwise show the hint
                if (x >= 0 && y >= 0 && !(widthDp <= 0.0F) && !(heightDp <= 0.0F)) {
                    // One HandlerThread per widget, named with the widget ID. It must be started
                    // before getLooper, which returns null for a thread that is not alive.
                    HandlerThread blurThread = new HandlerThread(StringFormatter.formatPrefixedId("DialHintBlur-", appWidgetId));
                    blurThread.start();

                    Handler blurHandler = new Handler(blurThread.getLooper());
                    // The saved dp sizes are truncated to whole numbers, so 150.7 dp becomes 150.
                    // The thread itself is passed in along with the region and the ID.
                    blurHandler.post(new WidgetHintUpdater5(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, blurThread, 22));
                } else {
                    // Hint state: the background and dial icon are hidden and only the hint text
                    // shows, since there is no region to blur.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_dial_you);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.dial, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // With no options bundle here, the square side comes from the two-argument
                    // sideDp, unlike renderWidget, which passes the host options.
                    int sizeDp = IconSquare.sideDp(appContext, appWidgetId);
                    Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, appContext, WidgetConfigureActivity.class);
                    tapIntent.putExtra("appWidgetId", appWidgetId);
                    tapIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(tapIntent, sizeDp);

                    // The dialer intent is only stored as an extra. NEW_TASK is added because
                    // starting an activity from outside an Activity context requires it.
                    Intent openDial = new Intent(android.content.Intent.ACTION_DIAL);
                    openDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tapIntent.putExtra("single_tap_action", openDial);
                    tapIntent.putExtra("action_label", "Open Dialer");
                    // setFlags replaces every flag already on tapIntent, including any that
                    // createWidgetIntent set, and leaves exactly NEW_TASK and CLEAR_TOP.
                    tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // UPDATE_CURRENT makes an existing matching PendingIntent take these new
                    // extras instead of keeping stale ones. MUTABLE is given explicitly because
                    // current Android requires every PendingIntent to declare its mutability.
                    PendingIntent tapPending = WidgetTapIntents.getActivity(appContext,
                            appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, tapPending);
                    // bindWidgetActions receives the views together with the same tap
                    // PendingIntent and widget ID.
                    WidgetHelpers.bindWidgetActions(views, tapPending, appContext, appWidgetId, views);

                }
            }
        }
    }

    /**
     * The unlock check comes first. When the "OpenDial" preference is false or absent, the locked
     * layout is pushed and the method returns before any bitmap work.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        boolean unlocked = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenDial", false);
        if (!unlocked) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // A tap anywhere on the locked layout goes to the license recovery intent instead of
            // the configure flow.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));


            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_dial_you);
        // Loaded once per render, so the overlay, background tint and icon tint all come from the
        // same snapshot.
        BlurConfig config = BlurConfig.load(context);

        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (background != null) {
            int overlayColor = config.getDarkLightColor();
            // Zero is fully transparent ARGB, so drawing it would change nothing, and the copy is
            // skipped.
            if (overlayColor != 0) {
                // The loaded bitmap may be immutable, and Canvas needs a mutable one, so the
                // overlay goes onto a copy. SRC_ATOP paints the colour only where the bitmap
                // already has pixels, so transparent areas stay transparent.
                Bitmap mutable = background.copy(background.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                background = mutable;
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, background);
            int tint = config.getTintColor();
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        } else {
            // A null bitmap hides the background view rather than leaving an empty image.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Visibility is set explicitly for both hint and icon, the reverse of refreshAll's hint
        // branch.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.dial, View.VISIBLE);
        // The icon tint is applied every time, unlike the background tint, so a zero value is
        // passed through as it is.
        views.setInt(R.id.dial, "setColorFilter", config.getIconTintColor());

        // Use Intent.ACTION_DIAL here
        Intent actionIntent = new Intent(android.content.Intent.ACTION_DIAL);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Here the host options feed the square size, so a resize reported to
        // onAppWidgetOptionsChanged changes the extras below.
        int sizeDp = IconSquare.sideDp(context, appWidgetId, options);
        Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, context, WidgetConfigureActivity.class);
        tapIntent.putExtra("appWidgetId", appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(tapIntent, sizeDp);
        tapIntent.putExtra("single_tap_action", actionIntent);
        tapIntent.putExtra("action_label", "Open Dialer");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // Besides the square box, AppWidgetClickTargets.bind also receives the raw tap Intent
        // along with its PendingIntent.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, tapIntent);

        // The finished views for this ID are pushed through WidgetCaptureUpdates rather than
        // through appWidgetManager directly.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
