/*
 * Provides a one-icon launcher widget for a fixed package, showing the icon over a blurred
 * wallpaper bitmap. Both lifecycle callbacks render through updateVlcWidget. That method shows a
 * recovery layout unless a boolean preference named after this class is true; otherwise it layers
 * an optional color overlay and tint onto the blur bitmap. Taps always open
 * WidgetConfigureActivity, with the app's launch intent riding along as an extra.
 * refreshVlcWidgets chooses per widget between a background job and a hint display, based on
 * geometry that activity saved.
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
import android.net.Uri;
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
import unnamed.WidgetHintUpdater7;

public class OpenVLC extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;
    public static Intent getVlcLaunchIntent(Context context) {
        // Hard-coded here, so unlike a preference-driven lookup the user cannot choose another
        // package.
        String selectedPackageName = "org.videolan.vlc";

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(selectedPackageName);

        // Null means the package is absent or has no launcher activity.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + selectedPackageName));
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Re-render all OpenVLC widget instances with the current config.
     */
    public static void refreshVlcWidgets(Context context) {
        // Re-renders every instance without checking the license flag; the geometry saved per
        // widget id decides the branch below.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenVLC.class);
        // No ids means nothing to refresh; an empty array loops zero times.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context, rather than the caller's, is what gets passed to work that
            // runs later on another thread.
            Context safeContext = context.getApplicationContext();
            // Requires x and y of at least 0 and positive sizes. For example, width 0 or y=-1
            // falls to the hint branch, while a saved width of 80.9 becomes 80 after the cast.
            if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                // A new named HandlerThread per widget per refresh. The job posted to its looper
                // also receives the thread, the geometry and the trailing constant.
                HandlerThread thread = new HandlerThread(StringFormatter.concat("VLCHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater7(safeContext, x, y, (int) width, (int) height, appWidgetId, thread, 12));
            } else {
                // Hint state: background and icon hidden, hint text visible. The tap still leads
                // to the configure activity marked "reconfigure".
                RemoteViews views = new RemoteViews(safeContext.getPackageName(), R.layout.open_v_l_c_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.vlc, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // This overload has no options bundle, whereas the full render measures the side
                // from options.
                int side = IconSquare.sideDp(safeContext, appWidgetId);
                Intent baseIntent = MiscUtils.createWidgetIntent(views, side, safeContext, WidgetConfigureActivity.class);
                baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                baseIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(baseIntent, side);
                baseIntent.putExtra("single_tap_action", getVlcLaunchIntent(safeContext));
                baseIntent.putExtra("action_label", "Open VLC");
                baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The per-widget PendingIntent is updated in place with the new extras and created
                // mutable.
                PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(safeContext, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
                WidgetHelpers.bindWidgetActions(views, defaultPendingIntent, safeContext, appWidgetId, views);
            }
        }
    }

    public static void updateVlcWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Reads the flag under this class's simple name, defaulting to false. When false, only the
        // fallback layout with LicenseGate's recovery intent is pushed, and the method stops.
        boolean unLicense = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenVLC", false);
        if (!unLicense) {
            RemoteViews fallback = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            fallback.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, fallback);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_v_l_c_you);

        // The config is reloaded on each render, so color changes apply at the next update.
        BlurConfig cfg = BlurConfig.load(context);
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bitmap != null) {
            int darkColor = cfg.getDarkLightColor();
            // 0 disables the overlay. Any other value is drawn into a mutable copy, because a
            // Canvas cannot draw on an immutable bitmap.
            if (darkColor != 0) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkColor);
                // SRC_ATOP confines the color to pixels the bitmap already covers, weighted by
                // their alpha. Transparent areas stay transparent, and opaque areas take the color
                // at its own alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tint = cfg.getTintColor();
            // Only a non-zero tint is applied to the image view; setColorFilter(int) uses
            // SRC_ATOP.
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Sets the visibilities opposite to the refresh path's hint branch.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.vlc, View.VISIBLE);
        views.setInt(R.id.vlc, "setColorFilter", cfg.getIconTintColor());

        // The tap wiring below mirrors the hint branch. The differences are the options-based
        // square side and the helper used for the remaining click targets.
        Intent vlcLaunchIntent = getVlcLaunchIntent(context);
        int side = IconSquare.sideDp(context, appWidgetId, options);
        Intent baseIntent = MiscUtils.createWidgetIntent(views, side, context, WidgetConfigureActivity.class);
        baseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        baseIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(baseIntent, side);
        baseIntent.putExtra("single_tap_action", vlcLaunchIntent);
        baseIntent.putExtra("action_label", "Open VLC");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent defaultPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, defaultPendingIntent);
        // Binds the other click targets from both the pending intent and the base intent before
        // the views are pushed.
        AppWidgetClickTargets.bind(views, context, appWidgetId, defaultPendingIntent, baseIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Requests the theme service once, then renders each id with the options the manager
        // reports for it.
        ServiceHelper.startServiceIfNotStarted(context, OpenVLC.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateVlcWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Runs after the base call and receives the same deleted ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenVLC");
        // Renders with the new options before asking the configure activity to schedule a resize
        // for this id.
        updateVlcWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
