/*
 * Renders a single-icon widget that opens a voice assistant, drawn over a blurred wallpaper crop
 * with an optional colour overlay and tints. updateWidget serves both onUpdate and
 * onAppWidgetOptionsChanged. It checks the license flag, builds the background and tints the icon.
 * It then sends every tap to the configure screen, with the intent from getVoiceIntent nested as
 * the single-tap action. refreshHintWidgets either shows a hint layout for widgets with no saved
 * capture rectangle or starts a blur worker thread for each widget.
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

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;

public class OpemGimini extends AppWidgetProvider {

    /** Read by the update-hint task before it draws this widget's hint. */
    public static final int ZERO = 0;

    /**
     * Renders one widget id and pushes it exactly once on either path; options is the host's
     * current size bundle, used for the icon square.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by the class-name string and defaults to false; without it
        // only the unlicensed stub is pushed and nothing below runs.
        boolean isLicensed = prefs.getBoolean("OpemGimini", false);
        if (!isLicensed) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.opem_gimini);
        BlurConfig config = BlurConfig.load(context);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // A non-zero dark/light colour is painted onto a mutable copy, because Canvas needs a
            // mutable bitmap. SRC_ATOP keeps the blur's transparent pixels transparent and leaves
            // the loaded bitmap unchanged.
            if (darkLightColor != 0) {
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tintColor = config.getTintColor();
            // A tint of 0 leaves the background without a colour filter.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            // With no blur bitmap for this id, the background view is hidden instead of given an
            // image.
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // The hint text is used only by the fallback layout, so it is hidden here; amazon_icon is
        // this layout's icon view, shown and tinted with the icon colour.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.amazon_icon, View.VISIBLE);

        views.setInt(R.id.amazon_icon, "setColorFilter", config.getIconTintColor());
        // The voice intent is resolved on every render, so installing or removing the hands-free
        // handler changes the tap target at the next update.
        Intent launchIntent = getVoiceIntent(context);
        int iconDp = IconSquare.sideDp(context, appWidgetId, options);

        // The configure intent is marked reconfigure and carries the icon side, so the configure
        // screen matches this render. It nests the voice intent under single_tap_action with its
        // label.
        Intent targetIntent = MiscUtils.createWidgetIntent(views, iconDp, context, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("reconfigure", true);
        IconSquare.putExtras(targetIntent, iconDp);
        targetIntent.putExtra("single_tap_action", launchIntent);
        targetIntent.putExtra("action_label", "Open Gemini");
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent so re-renders
        // carry fresh values; FLAG_MUTABLE lets the holder fill in the intent.
        PendingIntent mainPI = WidgetTapIntents.getActivity(context, appWidgetId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.square_box, mainPI);
        AppWidgetClickTargets.bind(views, context, appWidgetId, mainPI, targetIntent);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * For each placed widget (a null id array ends the call), a negative saved origin or a
     * non-positive saved size selects the hint layout. Otherwise a dedicated thread runs the blur
     * job.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, OpemGimini.class);
        if (ids == null) return;
        for (int id : ids) {
            int capX = WidgetConfigureActivity.getSavedX(id, context);
            int capY = WidgetConfigureActivity.getSavedY(id, context);
            float capW = WidgetConfigureActivity.getSavedWidth(id, context);
            float capH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // The fallback hides the background and icon and shows the hint text. It still builds
            // the full configure intent, so a tap leads to setup.
            if (capX < 0 || capY < 0 || capW <= 0 || capH <= 0) {
                RemoteViews fb = new RemoteViews(appCtx.getPackageName(), R.layout.opem_gimini);
                fb.setViewVisibility(R.id.background_image, View.GONE);
                fb.setViewVisibility(R.id.amazon_icon, View.GONE);
                fb.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                int dp = IconSquare.sideDp(appCtx, id);
                Intent voice = getVoiceIntent(appCtx);
                Intent configure = MiscUtils.createWidgetIntent(fb, dp, appCtx, WidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .putExtra("reconfigure", true);
                IconSquare.putExtras(configure, dp);
                configure.putExtra("single_tap_action", voice);
                configure.putExtra("action_label", "Open Gemini");
                configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pi = WidgetTapIntents.getActivity(appCtx, id, configure, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                fb.setOnClickPendingIntent(R.id.square_box, pi);
                WidgetHelpers.bindWidgetActions(fb, pi, appCtx, id, fb);
                // Moving to the next id skips thread creation for widgets with no usable capture
                // rectangle.
                continue;
            }

            // Each valid widget gets its own named HandlerThread. Width and height are truncated
            // to int (240.6 becomes 240), and the thread is handed to the runnable together with
            // the rectangle and id.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("GeminiHintBlur-", id));
            ht.start();
            new Handler(ht.getLooper()).post(new BlurRunnable(appCtx, capX, capY, (int) capW, (int) capH, id, ht, 28));
        }
    }

    /**
     * Prefers the hands-free voice search action addressed to the Google search app package, using
     * resolveActivity to check that something handles it. If nothing resolves, the generic voice
     * command intent, built with NEW_TASK, is returned. The hands-free intent gains NEW_TASK only
     * on the branch that returns it.
     */
    public static Intent getVoiceIntent(Context context) {
        final int ZERO = 0;
        Intent voiceCommand = StringFormatter.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
        Intent handsFree = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        if (context.getPackageManager().resolveActivity(handsFree, ZERO) != null) {
            handsFree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return handsFree;
        }
        return voiceCommand;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started first, then each id is rendered with the options
        // the manager currently holds for it.
        ServiceHelper.startServiceIfNotStarted(context, OpemGimini.class, ThemeCheckerService.class);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // An options change re-renders at once with the new options, then hands the id to the
        // configure activity's resize scheduling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpemGimini");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the deleted ids follows the framework's default handling.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
