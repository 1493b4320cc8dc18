/*
 * Home-screen widget provider that shows a DeepSeek icon on a blurred wallpaper backdrop and sends
 * taps to WidgetConfigureActivity, which carries the app-launch intent. Both onUpdate and
 * onAppWidgetOptionsChanged call updateWidget. That method reads a boolean preference keyed by the
 * class name; when the value is absent or false it shows a locked layout, and otherwise it builds
 * the blurred background, tinted icon and tap targets. refreshAllWidgets is a static entry point
 * that visits every placed widget of this provider. It builds a setup-hint layout when saved
 * geometry is missing and otherwise starts a background thread that runs the blur updater.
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
import unnamed.WidgetHintUpdater5;

public class OpenDeepSeek extends AppWidgetProvider {
    private static final String TAG = "OpenDeepSeek";
    public static final int DEFAULT_VALUE = 0;


    /**
     * Package name used both to ask the package manager for a launch intent and to build the
     * store-listing URI.
     */
    private static final String DEEPSEEK_PACKAGE = "com.deepseek.chat";

    /** Returns the DeepSeek launch intent, or falls back to the Play Store listing. */
    public static Intent deepSeekIntent(Context context) {
        // When the package has no launchable activity visible to this app, the result is null. The
        // fallback is then a market: details URI that opens the store listing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(DEEPSEEK_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + DEEPSEEK_PACKAGE));
        }
        // NEW_TASK is set on whichever intent was chosen, so it can be launched from a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Refresh all active widgets
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(manager, context, OpenDeepSeek.class);

        // A null or empty id array means no DeepSeek widgets are placed, and the loop is skipped.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                // Geometry is kept per widget id through WidgetConfigureActivity, so each instance
                // gets its own values.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float scaledWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float scaledHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // The application context is what the posted runnable holds while it runs later on
                // the background thread.
                Context app = context.getApplicationContext();

                // Missing geometry, meaning a negative coordinate or a size of zero or less such
                // as width 0, switches to the hint state. In that state the background and icon
                // are hidden and the hint text is shown.
                if (x < 0 || y < 0 || scaledWidth <= 0 || scaledHeight <= 0) {
                    RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.open_deep_seek);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.chatgpt, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(app, appWidgetId);
                    // The hint's tap opens the configure screen in reconfigure mode with the
                    // widget id, icon side, DeepSeek intent and label, the same extras that
                    // updateWidget attaches.
                    Intent reconfigureIntent = MiscUtils.createWidgetIntent(views, sideDp, app, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(reconfigureIntent, sideDp);
                    reconfigureIntent.putExtra("single_tap_action", deepSeekIntent(app));
                    reconfigureIntent.putExtra("action_label", "Open DeepSeek");
                    // setFlags replaces, rather than adds to, any flags that createWidgetIntent
                    // set.
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
                    // PendingIntent. FLAG_MUTABLE permits fill-in data when it is sent.
                    PendingIntent reconfigurePI = WidgetTapIntents.getActivity(app, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, reconfigurePI);
                    WidgetHelpers.bindWidgetActions(views, reconfigurePI, app, appWidgetId, views);
                } else {
                    // A separate HandlerThread named after the widget id is started, and the
                    // updater is posted to its looper together with the thread itself. Float sizes
                    // are truncated, so 64.99 is passed as 64.
                    HandlerThread blurThread = new HandlerThread(StringFormatter.concat("DeepSeekHintBlur-", appWidgetId));
                    blurThread.start();
                    new Handler(blurThread.getLooper()).post(new WidgetHintUpdater5(app, x, y, (int) scaledWidth, (int) scaledHeight, appWidgetId, blurThread, 20));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // ThemeCheckerService is requested through ServiceHelper before each update pass draws
        // anything.
        ServiceHelper.startServiceIfNotStarted(context, OpenDeepSeek.class, ThemeCheckerService.class);
        for (int id : ids) {
            // Options are pulled from the manager for each id, because onUpdate does not receive
            // them.
            updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        WidgetHelpers.logDebugIndexed(i, "Options changed for widget ID: ", TAG);
        // The redraw uses the new bundle so the icon side matches the resized widget, and
        // scheduleResize follows after it.
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    @Override
    public final void onDeleted(Context context, int[] iArr) {
        super.onDeleted(context, iArr);
        // Removed ids go to WidgetCleanup after the base class handling.
        WidgetCleanup.onDeleted(context, iArr);
    }

    /**
     * Renders and pushes a single widget. The options bundle affects only the icon side.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        // Check if user is licensed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsKey = "OpenDeepSeek";
        // A missing key reads as false, which locks the widget; only a stored true shows the
        // normal layout.
        boolean isLocked = !prefs.getBoolean(prefsKey, false);

        RemoteViews views;
        if (isLocked) {
            // The locked layout gets only the recovery tap target and is pushed before any blur or
            // icon work.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set up click handler for recovery
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            // Update the widget and exit early
            WidgetCaptureUpdates.update(manager, widgetId, views);
            return;
        }

        // User has license - use the normal layout
        views = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek);

        // Load saved configuration for colors
        BlurConfig config = BlurConfig.load(context);

        // Null means no blurred bitmap is available for this id, and the background is hidden
        // instead.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // 0 is a fully transparent color, so drawing it would change nothing and the pass is
            // skipped.
            if (darkLightColor != 0) {
                // A mutable copy is needed before a Canvas can draw on it, and the loaded bitmap
                // is not modified.
                Bitmap single = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(single);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP keeps each destination pixel's alpha. Transparent areas stay
                // transparent, and an opaque pixel under 25% black keeps three quarters of its
                // brightness.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurBitmap = single;
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tintColor = config.getTintColor();
            // The background color filter is set only for a non-zero tint value.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // The normal state is set explicitly: hint text gone and icon visible.
        views.setViewVisibility(R.id.chatgpt, View.VISIBLE);
        // Foreground ImageView's dark/light color pick
        views.setInt(R.id.chatgpt, "setColorFilter", config.getIconTintColor());

        // Build the configure intent carrying the single-tap action, then bind the click targets.
        Intent singleTapAction = deepSeekIntent(context);
        // The side length is taken from the options, so the configure screen receives the resized
        // value.
        int iconSizeDp = IconSquare.sideDp(context, widgetId, options);
        Intent intent = MiscUtils.createWidgetIntent(views, iconSizeDp, context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("reconfigure", true);
        IconSquare.putExtras(intent, iconSizeDp);
        intent.putExtra("single_tap_action", singleTapAction);
        intent.putExtra("action_label", "Open DeepSeek");
        // CLEAR_TOP with NEW_TASK reuses a running configure activity instead of opening another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry the current DeepSeek
        // intent and icon size.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // The additional click targets receive both the PendingIntent and the underlying intent.
        AppWidgetClickTargets.bind(views, context, widgetId, pendingIntent, intent);

        // Update the widget
        WidgetCaptureUpdates.update(manager, widgetId, views);
    }
}
