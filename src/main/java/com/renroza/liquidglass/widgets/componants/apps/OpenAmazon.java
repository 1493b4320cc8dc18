/*
 * Renders a single-icon widget that opens a shopping app, drawn over a blurred wallpaper crop with
 * an optional colour overlay and tints. getAmazonIntent picks a regional package from the device
 * country and falls back to a store listing when that package is not installed. updateWidget,
 * reached from onUpdate and onAppWidgetOptionsChanged, checks the license flag, builds the
 * background, tints the icon and sends taps to the configure screen with that launch intent
 * nested. refreshHintWidgets either shows a hint layout or starts a blur worker thread per widget,
 * depending on the saved capture rectangle.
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenAmazon extends AppWidgetProvider {

    /** Read by the update-hint task before it draws this widget's hint. */
    public static final int ZERO = 0;

    /**
     * Chooses the package from the configured country code. Upper-casing with Locale.ROOT keeps
     * the lookup free of locale-specific case rules: "jp" becomes "JP" and maps to the Japanese
     * package, while an unlisted country such as "US" falls back to the default package.
     */
    public static Intent getAmazonIntent(Context context) {
        // Regional Amazon app packages, keyed by country code
        Map<String, String> packages = new HashMap<>();
        packages.put("IN", "in.amazon.mShop.android.shopping");
        packages.put("JP", "jp.amazon.mShop.android");
        String country = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ROOT);
        String packageName = packages.getOrDefault(country, "com.amazon.mShop.android.shopping");
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launchable activity, for
        // example when it is not installed. The market URI then opens that package's store listing
        // instead.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // setFlags overwrites any flags the launch intent already had, leaving only NEW_TASK,
        // which a start from outside an activity needs.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Walks every placed widget of this class and returns at once if the id array is null. Each
     * id's saved capture rectangle picks between a hint layout and a blur job.
     */
    public static void refreshHintWidgets(Context context) {
        final int ZERO = 0;
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(mgr, context, OpenAmazon.class);
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            int capX = WidgetConfigureActivity.getSavedX(id, context);
            int capY = WidgetConfigureActivity.getSavedY(id, context);
            float capW = WidgetConfigureActivity.getSavedWidth(id, context);
            float capH = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();

            // A negative origin or a non-positive width or height means there is no usable capture
            // rectangle. The hint layout is built instead, with the same configure tap target a
            // full render uses.
            if (capX < 0 || capY < 0 || capW <= ZERO || capH <= ZERO) {
                RemoteViews fb = new RemoteViews(appCtx.getPackageName(), R.layout.open_amazon_you);
                fb.setViewVisibility(R.id.background_image, View.GONE);      // ★ hide background
                fb.setViewVisibility(R.id.amazon_icon, View.GONE);
                fb.setViewVisibility(R.id.amazon_hint_text, View.VISIBLE);
                int dp = IconSquare.sideDp(appCtx, id);
                Intent launchIntent = getAmazonIntent(appCtx);
                // The configure intent carries reconfigure, the widget id, the icon side and the
                // launch intent, so a tap on the hint leads to setup with the right size.
                Intent intent = MiscUtils.createWidgetIntent(fb, dp, appCtx, WidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .putExtra("reconfigure", true);
                IconSquare.putExtras(intent , dp);

                intent.putExtra("single_tap_action", launchIntent);
                intent.putExtra("action_label", "Open Amazon");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pi = WidgetTapIntents
                        .getActivity(appCtx,
                                id,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_MUTABLE);
                fb.setOnClickPendingIntent(R.id.square_box, pi);
                WidgetHelpers.bindWidgetActions(fb, pi, appCtx, id, fb);
                // Moving to the next id means no blur thread is created for this widget.
                continue;
            }

            // Each valid widget gets its own named HandlerThread. The float sizes are truncated to
            // int (120.9 becomes 120), and the thread is handed to the runnable with the rectangle
            // and id.
            HandlerThread ht = new HandlerThread(StringFormatter.concat("AmazonHintBlur-", id));
            ht.start();
            new Handler(ht.getLooper())
                    .post(new WidgetHintUpdater5(appCtx, capX, capY, (int) capW, (int) capH, id, ht, 0));
        }
    }

    /**
     * Renders one widget id and pushes it exactly once on each path; options is the host's current
     * size bundle, used to size the icon square.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The license flag is keyed by the class-name string and defaults to false; unlicensed
        // widgets get only the stub whose tap opens license recovery.
        boolean isLicensed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenAmazon", false);
        if (!isLicensed) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_amazon_you);

        BlurConfig config = BlurConfig.load(context);
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null blur bitmap hides the background; otherwise the bitmap, possibly overlaid, is
        // shown and optionally tinted.
        if (blurBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // A non-zero dark/light colour is drawn onto a mutable copy, because Canvas needs a
            // mutable bitmap. SRC_ATOP keeps the blur's transparent pixels transparent.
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
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // A full render hides the hint text that the fallback shows and restores the icon that the
        // fallback hides.
        views.setViewVisibility(R.id.amazon_hint_text, View.GONE);
        views.setViewVisibility(R.id.amazon_icon, View.VISIBLE);

        views.setInt(R.id.amazon_icon, "setColorFilter", config.getIconTintColor());
        // The launch target is recomputed on every render, so a change in installed apps or device
        // country takes effect at the next update.
        Intent openAmazon = getAmazonIntent(context);
        int iconSide = IconSquare.sideDp(context, appWidgetId, options);
        // The configure intent gets the widget id, reconfigure mode and the icon side from the
        // live options, then the launch intent nested under single_tap_action with its label.
        Intent intent = MiscUtils
                .createWidgetIntent(views, iconSide, context, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("reconfigure", true);
        IconSquare.putExtras(intent, iconSide);
        intent.putExtra("single_tap_action", openAmazon);
        intent.putExtra("action_label", "Open Amazon");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent so re-renders
        // carry fresh values; FLAG_MUTABLE lets the holder fill in the intent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, intent);
        // The push comes last so the views already hold every visibility, tint and click binding
        // set above.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started first, then every id in the batch is rendered with
        // the options the manager holds for it.
        ServiceHelper.startServiceIfNotStarted(context, OpenAmazon.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change re-renders at once with the new options, then hands the id to
        // the configure activity's resize scheduling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenAmazon");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Per-widget cleanup for the deleted ids runs after the framework's default handling.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
