/*
 * Renders a one-icon widget whose tap opens WidgetConfigureActivity. The tap carries an intent for
 * a hard-coded package, which falls back to a market: listing when the package has no launcher
 * entry. Both system callbacks that redraw route into updateWidget. That method gates on a
 * class-named preference flag, then builds the layout from a blurred wallpaper bitmap, an optional
 * overlay and tints, binds the click targets and pushes it. refreshHintWidgets, callable with only
 * a Context, visits every placed instance and, depending on saved bounds from
 * WidgetConfigureActivity, starts a per-widget background updater or shows a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.apps;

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

public class OpenChrome extends AppWidgetProvider {

    public static final int NONE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // ServiceHelper.startServiceIfNotStarted is called with this provider and
        // ThemeCheckerService on each update broadcast, before drawing.
        ServiceHelper.startServiceIfNotStarted(
                context,
                OpenChrome.class,
                ThemeCheckerService.class
        );

        // Options are fetched per id so each instance is sized from its own host bundle; no ids
        // means no work.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The removed ids are forwarded to WidgetCleanup.onDeleted after the superclass call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenChrome");

        // Redraws with the broadcast's bundle directly, then schedules the resize, in that order.
        updateWidget(context, appWidgetManager, appWidgetId,
                newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static Intent buildLaunchIntent(Context context) {
        // The package manager's launcher intent is preferred; a null result switches to a VIEW
        // intent on the market: URI for the same package.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage("com.android.chrome");
        if (intent == null) {
            // fallback: open Play Store if Chrome not installed
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse(
                    "market://details?id=com.android.chrome"));
        }
        // Added in both branches because the start comes from a non-activity context, which
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Refreshes every instance of this provider from saved bounds, or draws a hint layout when no
     * usable bounds are stored.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager, context, OpenChrome.class
        );

        // Returns early on a null id list; an empty array leaves the loop body unrun.
        if (appWidgetIds == null) return;

        for (int id : appWidgetIds) {

            int savedX = WidgetConfigureActivity.getSavedX(id, context);
            int savedY = WidgetConfigureActivity.getSavedY(id, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(id, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(id, context);

            Context appContext = context.getApplicationContext();

            // Valid bounds need x >= 0, y >= 0 and positive width and height; x=10, y=0, height=96
            // passes, and height=-1 does not. NaN sizes pass too, because NaN <= 0 is false.
            boolean hasSavedPosition =
                    savedX >= 0
                            && savedY >= 0
                            && !(savedWidth <= 0)
                            && !(savedHeight <= 0);

            if (hasSavedPosition) {
                HandlerThread handlerThread =
                        new HandlerThread(StringFormatter.concat("ChromeHintBlur-", id));
                // Started first, since getLooper on a thread that is not alive returns null.
                handlerThread.start();
                // Width and height are truncated by the casts, so 95.7 becomes 95; the updater
                // receives the thread, the id and the final constant.
                new Handler(handlerThread.getLooper()).post(new WidgetHintUpdater5(
                        appContext, savedX, savedY,
                        (int) savedWidth, (int) savedHeight,
                        id, handlerThread, 12
                ));

            } else {
                RemoteViews hintViews = new RemoteViews(
                        appContext.getPackageName(), R.layout.open_chrome_you
                );

                // Hint mode: background and icon hidden, hint text shown, the inverse of
                // updateWidget's toggles.
                hintViews.setViewVisibility(R.id.background_image, View.GONE);
                hintViews.setViewVisibility(R.id.chrome, View.GONE);
                hintViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                // This variant of sideDp takes no options bundle, whereas updateWidget passes the
                // host's.
                int defaultSizeDp = IconSquare.sideDp(appContext, id);
                Intent reconfigIntent = MiscUtils.createWidgetIntent(
                        hintViews, defaultSizeDp, appContext,
                        WidgetConfigureActivity.class
                );
                reconfigIntent.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, id
                );
                // Built like the tap intent in updateWidget: widget id, reconfigure marker, size
                // extras and the nested launch intent.
                reconfigIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(reconfigIntent, defaultSizeDp);

                Intent reconfigChromeLaunchIntent = buildLaunchIntent(appContext);
                reconfigIntent.putExtra("single_tap_action", reconfigChromeLaunchIntent);
                reconfigIntent.putExtra("action_label", "Open Chrome");
                // setFlags overwrites earlier flags rather than adding to them; CLEAR_TOP returns
                // to an existing configure screen in the task instead of stacking another.
                reconfigIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                );

                // UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with
                // these; MUTABLE allows fill-in when the intent is sent.
                PendingIntent reconfigPending =
                        WidgetTapIntents.getActivity(
                                appContext, id, reconfigIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_MUTABLE
                        );

                hintViews.setOnClickPendingIntent(R.id.square_box, reconfigPending);
                // bindWidgetActions is given the same RemoteViews twice, plus the PendingIntent
                // already set on square_box.
                WidgetHelpers.bindWidgetActions(hintViews, reconfigPending,
                        appContext, id, hintViews);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        // A missing flag reads as false, so the widget shows the unlicensed layout whose tap runs
        // LicenseGate.recoveryIntent, and returns before loading the blur.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenChrome", false)) {
            RemoteViews unlicensed = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
            unlicensed.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }

        // Inflate the widget layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_chrome_you);

        // Source of the overlay, background-tint and icon-tint colours read below.
        com.renroza.liquidglass.widgets.helper.BlurConfig config =
                com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);

        // Apply blurred wallpaper + darkLightColor overlay
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBitmap != null) {
            int dlColor = config.getDarkLightColor();
            // Zero is transparent, which SRC_ATOP would leave unchanged, so the bitmap copy is
            // skipped.
            if (dlColor != 0) {
                // Drawing needs a mutable bitmap, so a mutable copy with the same config is made
                // before the Canvas wraps it.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurredBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP keeps the destination alpha: transparent pixels stay clear, and an
                // opaque pixel under a 50% colour ends near an even blend.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(
                        android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            // Apply tint color to background image
            int lightTintColor = config.getTintColor();
            // setColorFilter(int) on an ImageView uses SRC_ATOP; a zero tint is not applied.
            if (lightTintColor != 0) views.setInt(R.id.background_image, "setColorFilter", lightTintColor);
        } else {
            // Without a bitmap the background view is hidden rather than shown empty.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // Clears any hint state left by refreshHintWidgets, showing the icon and hiding the hint
        // text.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.chrome, View.VISIBLE);
        // Apply icon tint
        int chartTintColor = config.getIconTintColor();
        // Set unconditionally; a 0 colour under SRC_ATOP has no visible effect.
        views.setInt(R.id.chrome, "setColorFilter", chartTintColor);

        Intent singleTapIntent = buildLaunchIntent(context);

        // Determine widget size dynamically
        int defaultSizeDp = IconSquare.sideDp(
                context, appWidgetId, options
        );
        // Build reconfigure intent
        Intent reconfigIntent = MiscUtils.createWidgetIntent(views, defaultSizeDp, context, WidgetConfigureActivity.class);
        // The square size reaches the intent both through createWidgetIntent and
        // IconSquare.putExtras.
        reconfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        reconfigIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(reconfigIntent, defaultSizeDp);

        // A tap opens the configure activity; the launch intent and label are only carried as
        // extras.
        reconfigIntent.putExtra("single_tap_action", singleTapIntent);
        reconfigIntent.putExtra("action_label", "Open Chrome");
        reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent reconfigPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, reconfigPendingIntent);
        // Further targets are bound with both the PendingIntent and the unwrapped intent.
        AppWidgetClickTargets.bind(views, context, appWidgetId,
                reconfigPendingIntent, reconfigIntent);

        // The final push comes after all bindings so the update includes every handler.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
