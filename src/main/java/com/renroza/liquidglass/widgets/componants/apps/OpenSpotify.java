/*
 * Renders a one-icon home-screen widget over a blurred slice of the wallpaper; tapping it leads to
 * a hard-coded app package. The system callbacks onUpdate and onAppWidgetOptionsChanged both lead
 * into updateWidget. updateWidget either shows an unlicensed layout, or builds the glass
 * background, tints the icon and wires the tap. A tap does not launch the app directly: it opens
 * WidgetConfigureActivity, with the launch intent packed inside as an extra. refreshAllWidgets is
 * a separate entry point that walks every placed instance. For each one it either builds a hint
 * layout or hands a saved position and size to a background blur job.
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

public class OpenSpotify extends AppWidgetProvider {
    public static final int DEFAULT_INDEX = 0;

    public static Intent getOpenAppIntent(Context context) {
        String packageName = "com.spotify.music";
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // Added after the fallback, so both the launch intent and the store intent carry the
        // new-task flag.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Re-renders every instance of this provider without waiting for a system update. Each widget
     * id takes one of two paths, depending on whether a capture position and size were saved for
     * it.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSpotify.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Any negative coordinate or non-positive size counts as no saved capture. For
                // example, x = -1 with a 150 x 150 size lands here, while x = 120, y = 300 with
                // 150.7 x 150.2 goes to the blur job below.
                if (x < 0 || y < 0 || savedWidth <= 0 || savedHeight <= 0) {
                    // Hint state: the background and the icon are hidden, and only
                    // battery_hint_text is shown.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_spotify_you);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.spotify, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // Uses the two-argument sideDp form, since no options bundle is at hand
                    // outside a system callback.
                    int sizeDp = IconSquare.sideDp(appContext, appWidgetId);
                    Intent configIntent = MiscUtils.createWidgetIntent(views, sizeDp, appContext, WidgetConfigureActivity.class);
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    configIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(configIntent, sizeDp);
                    Intent openIntent = getOpenAppIntent(appContext);
                    // The open-app intent only rides along as an extra; the widget tap itself
                    // always lands on WidgetConfigureActivity.
                    configIntent.putExtra("single_tap_action", openIntent);
                    configIntent.putExtra("action_label", "Open Spotify");
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_MUTABLE);

                    views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    WidgetHelpers.bindWidgetActions(views, pendingIntent, appContext, appWidgetId, views);
                } else {
                    // Starts one HandlerThread per widget id, named with a prefix plus the id, so
                    // each blur job runs off the calling thread.
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.formatIndexed("SpotifyHintBlur-", appWidgetId));
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    // The thread itself is handed to WidgetHintUpdater7 along with the saved
                    // rectangle. The int casts truncate the sizes, so 150.7 becomes 150. The
                    // trailing 4 is passed through unchanged.
                    handler.post(new WidgetHintUpdater7(appContext, x, y, (int) savedWidth, (int) savedHeight, appWidgetId, handlerThread, 4));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before any widget is drawn; ServiceHelper
        // receives this provider class as well as the service class.
        ServiceHelper.startServiceIfNotStarted(context, OpenSpotify.class, ThemeCheckerService.class);
        int length = appWidgetIds.length;
        for (int index = 0; index < length; index++) {
            int appWidgetId = appWidgetIds[index];
            // Rebuilds each id with its current options bundle, so the icon size follows the
            // widget's present bounds.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenSpotify");
        // Rebuilds with newOptions directly rather than re-reading them from the manager, then
        // asks WidgetConfigureActivity to schedule a resize for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the base class handling, for the whole array of deleted
        // ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds a full RemoteViews for one widget and pushes it with WidgetCaptureUpdates.update.
     * Both paths end in one such push; the unlicensed path returns early after its own.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // This boolean preference, keyed by the class's simple name, defaults to false. A widget
        // with no stored flag therefore shows the unlicensed layout.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenSpotify", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // In the unlicensed layout, the only tap target set here is unlicensedLayout, which
            // opens LicenseGate's recovery intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_spotify_you);
        BlurConfig config = BlurConfig.load(context);
        // The blurred wallpaper bitmap is looked up per widget id and may be null; that case hides
        // the background below.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (bitmap != null) {
            int lightColor = config.getDarkLightColor();
            // A zero colour, fully transparent, is treated as no overlay and skips both the copy
            // and the drawing.
            if (lightColor != 0) {
                // A mutable copy is needed because a Canvas can only wrap a mutable bitmap.
                // Drawing on the copy also leaves the loaded bitmap untouched.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(lightColor);
                // SRC_ATOP keeps the bitmap's own alpha, so the wash only colours pixels that are
                // already visible, and transparent areas stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);

            int color = config.getTintColor();
            // Same zero rule as the overlay: with a tint of 0, no colour filter is set on the
            // background.
            if (color != 0) {
                views.setInt(R.id.background_image, "setColorFilter", color);
            }
        } else {

            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Normal state is the reverse of the hint state in refreshAllWidgets: the hint text is
        // hidden and the icon is shown.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.spotify, View.VISIBLE);
        // Unlike the background tint, the icon tint is applied whatever its value, including 0.
        views.setInt(R.id.spotify, "setColorFilter", config.getIconTintColor());

        Intent openAppIntent = getOpenAppIntent(context);
        // The three-argument form uses the options bundle, which is newOptions when the call comes
        // from onAppWidgetOptionsChanged.
        int sideDp = IconSquare.sideDp(context, appWidgetId, options);

        Intent configAppIntent = MiscUtils.createWidgetIntent(views, sideDp, context, WidgetConfigureActivity.class);
        configAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configAppIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configAppIntent, sideDp);
        configAppIntent.putExtra("single_tap_action", openAppIntent);
        configAppIntent.putExtra("action_label", "Open Spotify");
        // setFlags replaces any flags already on the intent, leaving exactly CLEAR_TOP and
        // NEW_TASK.
        configAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these fresh extras
        // instead of keeping older ones. FLAG_MUTABLE lets the sender fill in further extras.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configAppIntent, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, configAppIntent);
        // Pushed last, so every visibility, image, tint and click setting made above is part of
        // the update.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
