/*
 * Renders one home-screen widget whose tap opens the configure activity, carrying an intent for
 * the device's contacts app. updateWidget is the single render path for onUpdate and
 * onAppWidgetOptionsChanged. It checks an unlock flag in the default SharedPreferences, then
 * builds RemoteViews with an optional tinted blurred-wallpaper background and a tinted icon, and
 * passes them to WidgetCaptureUpdates. updateAllWidgets reads each instance's saved snapshot
 * geometry from WidgetConfigureActivity. When the geometry is valid it posts a WidgetHintUpdater5
 * runnable to a fresh HandlerThread; otherwise it builds a hint layout with a reconfigure tap.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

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
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

/**
 * The overridden callbacks are final and only delegate, so changes go into the static methods,
 * which are also callable without an instance.
 */
public class OpenContactR extends AppWidgetProvider {

    public static final int ZERO = 0;

    /** Opens the phone's Contacts/People app. */
    public static Intent getContactsIntent() {
        // ACTION_MAIN with CATEGORY_APP_CONTACTS lets the system resolve whichever app declares
        // the contacts category, so no package name or context is needed and there is no store
        // fallback.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
        // NEW_TASK lets the intent be started from a non-activity context such as a widget tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Walks every placed instance of this provider and picks the blur runnable or the hint layout
     * per instance, based on the geometry WidgetConfigureActivity saved for it.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenContactR.class);
        // A null id array stops the pass; an empty one just skips the loop.
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float wF = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float hF = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();

            // Any negative coordinate or non-positive size means unknown geometry; for instance x
            // = 0, y = 0, width 200.0, height 0.0 still lands here because of the height.
            if (x < 0 || y < 0 || wF <= 0 || hF <= 0) {
                // Snapshot geometry not yet known: show the hint text and bind the reconfigure tap.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.open_contact_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.contact, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                // The configure activity opens in reconfigure mode and receives the contacts
                // intent and its label as extras, so it decides what the tap finally does.
                Intent cfg = WidgetUtils.createWidgetIntent(appWidgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                cfg.putExtra("reconfigure", true);
                cfg.putExtra("single_tap_action", getContactsIntent());
                cfg.putExtra("action_label", "Open Contacts");
                // setFlags overwrites any flags the helper may have set instead of adding to them.
                cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_IMMUTABLE meets the mutability requirement of newer Android versions, and
                // FLAG_UPDATE_CURRENT pushes these extras into a matching existing PendingIntent.
                PendingIntent pcfg = WidgetTapIntents.getActivity(appCtx, appWidgetId, cfg, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.test_patan, pcfg);
                WidgetHelpers.bindWidgetActions(views, pcfg, appCtx, appWidgetId, views);
            } else {
                // Each widget id gets its own started HandlerThread named after it, and the
                // runnable receives that thread too.
                HandlerThread blurThread = new HandlerThread(StringFormatter.formatThreadName("ContactRHintBlur-", appWidgetId));
                blurThread.start();
                // The casts truncate the saved float sizes, so 99.6 becomes 99; the final argument
                // is passed through unchanged.
                new Handler(blurThread.getLooper()).post(
                        new WidgetHintUpdater5(appCtx, x, y, (int) wF, (int) hF, appWidgetId, blurThread, 17));
            }
        }
    }

    /**
     * Takes the locked layout or the full layout for one id, depending on the unlock flag.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Show the unlicensed layout unless this widget has been unlocked
        if (!prefs.getBoolean("OpenContactR", false)) {
            // The locked layout's only tap target opens the license recovery intent, and the early
            // return skips all blur and icon work.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        // Create RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_contact_r);
        BlurConfig config = BlurConfig.load(context);
        // With no stored blur bitmap for this id the background view is hidden instead of tinted.
        Bitmap originalBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (originalBitmap != null) {
            // Apply Dark/Light tint directly on the bitmap
            int bitmapColor = config.getDarkLightColor();
            Bitmap finalBitmap = originalBitmap;
            // A dark/light color of 0 leaves the loaded bitmap as it is.
            if (bitmapColor != 0) {
                // A mutable copy is required for Canvas drawing and keeps the loaded bitmap itself
                // untouched.
                finalBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = WidgetHelpers.createColorPaint(bitmapColor);
                // SRC_ATOP restricts the fill to pixels that already have alpha, so transparent
                // areas of the blur stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, finalBitmap);
            // Apply background tint via ImageView color filter
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                // This filter is applied by the ImageView at draw time, on top of the baked-in
                // dark/light tint; a 0 value skips it.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        // These calls reverse the hint state prepared in updateAllWidgets, hiding the hint text
        // and showing the icon.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.contact, View.VISIBLE);
        // Apply icon tint
        views.setInt(R.id.contact, "setColorFilter", config.getIconTintColor());
        Intent launchIntent = getContactsIntent();
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class,"appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // Single-tap action handed to the configure activity
        configIntent.putExtra("single_tap_action", launchIntent);
        configIntent.putExtra("action_label", "Open Contacts");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingConfigIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The icon tap goes to the configure activity, and the contacts intent reaches it only as
        // an extra.
        views.setOnClickPendingIntent(R.id.contact, pendingConfigIntent);
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingConfigIntent, configIntent);

        // The RemoteViews setters above only recorded actions; here the finished views go to
        // WidgetCaptureUpdates with the manager and id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizes arrive as options changes, so the widget is re-rendered and then a resize
        // follow-up is scheduled.
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ","OpenContactR");
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // All removed ids go to WidgetCleanup together once the superclass has run.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service start is keyed to this provider class and happens before the ids are
        // rendered.
        ServiceHelper.startServiceIfNotStarted(context, OpenContactR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Every id goes through updateWidget, the same path as an options change.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
