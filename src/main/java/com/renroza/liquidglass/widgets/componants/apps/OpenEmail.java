/*
 * Renders a home-screen widget whose tap flow carries an intent that opens Gmail, or its store
 * listing when Gmail is not installed. onUpdate and onAppWidgetOptionsChanged both go through
 * renderWidget. renderWidget checks an unlock flag for this widget type in default shared
 * preferences, composes a blurred-wallpaper background with an optional overlay and tint, and
 * wires the tap. refreshAll walks every placed copy: it either posts a wallpaper-blur task for a
 * saved region or shows a hint layout. createGmailIntent is resolved again on each render and
 * refresh, so the target reflects whether Gmail is installed at that moment.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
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

public class OpenEmail extends AppWidgetProvider {

    public static final int ZERO_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Requested once before the loop, so it runs even when the ID array is empty.
        ServiceHelper.startServiceIfNotStarted(context, OpenEmail.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are read per widget so the icon square can follow the host's current size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup runs after the base-class call and receives the same array of removed IDs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenEmail");

        // Rendering uses newOptions so the square fits the size just reported. The resize is
        // scheduled only after this render.
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Launches Gmail, or its store page when it is not installed
    public static Intent createGmailIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        // A null result, meaning no launchable Gmail activity is visible to this app, selects the
        // store fallback below.
        Intent intent = pm.getLaunchIntentForPackage("com.google.android.gm");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.gm"));
        }
        // NEW_TASK is added whichever branch was taken, because the intent is started from outside
        // an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Four saved values decide the branch for each widget. For example, x=0, y=80 with a 140 by
     * 140 dp size takes the blur path, since zero passes the x and y checks, while a height of 0
     * or a negative y shows the hint. A null array is skipped.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OpenEmail.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                // The application context goes to the background task and to the pending intent,
                // so neither keeps a reference to the caller.
                Context appContext = context.getApplicationContext();

                // With a saved wallpaper region, blur it on a background thread; otherwise show the hint
                if (x >= 0 && y >= 0 && !(widthDp <= 0.0F) && !(heightDp <= 0.0F)) {
                    // A separate HandlerThread per widget, named with its ID. It has to be started
                    // first, because getLooper returns null for a thread that is not alive.
                    HandlerThread blurThread = new HandlerThread(StringFormatter.formatPrefixedId("EmailHintBlur-", appWidgetId));
                    blurThread.start();

                    Handler blurHandler = new Handler(blurThread.getLooper());
                    // The saved dp sizes are truncated by the int cast, so 140.5 becomes 140. The
                    // thread is passed in with the region and the widget ID.
                    blurHandler.post(new WidgetHintUpdater5(appContext, x, y, (int) widthDp, (int) heightDp, appWidgetId, blurThread, 26));
                } else {
                    // Hint layout: background and email icon hidden, hint text shown, since no
                    // region is saved.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_email_you);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.email, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // No options bundle is available here, so the two-argument sideDp supplies the
                    // square side.
                    int sizeDp = IconSquare.sideDp(appContext, appWidgetId);
                    Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, appContext, WidgetConfigureActivity.class);
                    tapIntent.putExtra("appWidgetId", appWidgetId);
                    tapIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(tapIntent, sizeDp);

                    // The Gmail launch or store intent is resolved now and only stored as an
                    // extra. This code never starts it.
                    tapIntent.putExtra("single_tap_action", createGmailIntent(appContext));
                    tapIntent.putExtra("action_label", "Open Gmail");
                    // setFlags replaces all earlier flags on tapIntent, including any from
                    // createWidgetIntent, with exactly NEW_TASK and CLEAR_TOP.
                    tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // UPDATE_CURRENT lets an existing matching PendingIntent take the fresh
                    // extras, for example after Gmail is installed. MUTABLE meets Android's
                    // requirement that mutability be declared.
                    PendingIntent tapPending = WidgetTapIntents.getActivity(appContext,
                            appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, tapPending);
                    // The hint views, the tap PendingIntent and the widget ID go to
                    // bindWidgetActions.
                    WidgetHelpers.bindWidgetActions(views, tapPending, appContext, appWidgetId, views);

                }
            }
        }
    }

    /**
     * Checks the unlock flag first. When "OpenEmail" is false or unset, the locked layout is
     * pushed and the method returns before any bitmap is loaded.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        boolean unlocked = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenEmail", false);
        if (!unlocked) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tapping the locked layout opens license recovery instead of the Gmail flow.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));


            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_email_you);
        // One load per render, so all three colours used below come from the same configuration.
        BlurConfig config = BlurConfig.load(context);

        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (background != null) {
            int overlayColor = config.getDarkLightColor();
            // Zero means fully transparent, so the overlay would have no effect, and no copy is
            // made.
            if (overlayColor != 0) {
                // Drawing requires a mutable bitmap, so the overlay is painted onto a mutable
                // copy. SRC_ATOP limits the colour to existing pixels, so transparent areas stay
                // clear.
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
            // A zero tint leaves the background without a colour filter.
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        } else {
            // Without a blur bitmap the background view is hidden rather than left empty.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // The reverse of refreshAll's hint branch: hint hidden, icon visible.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.email, View.VISIBLE);
        // The icon tint is set unconditionally, so a zero value is passed through.
        views.setInt(R.id.email, "setColorFilter", config.getIconTintColor());

        Intent actionIntent = createGmailIntent(context);

        // The host options size the square here, so a resize changes the extras that follow.
        int sizeDp = IconSquare.sideDp(context, appWidgetId, options);
        Intent tapIntent = MiscUtils.createWidgetIntent(views, sizeDp, context, WidgetConfigureActivity.class);
        tapIntent.putExtra("appWidgetId", appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(tapIntent, sizeDp);
        tapIntent.putExtra("single_tap_action", actionIntent);
        tapIntent.putExtra("action_label", "Open Gmail");
        // setFlags discards the flags set earlier and leaves only NEW_TASK and CLEAR_TOP.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // The raw tap Intent and its PendingIntent both go to AppWidgetClickTargets.bind.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, tapIntent);

        // The views are pushed through WidgetCaptureUpdates rather than directly through
        // appWidgetManager.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
