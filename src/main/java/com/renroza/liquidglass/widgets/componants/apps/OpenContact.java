/*
 * Home-screen widget provider that draws a contacts icon over a blurred wallpaper image and sends
 * taps to WidgetConfigureActivity, which receives the contacts intent as an extra. The framework
 * callbacks onUpdate and onAppWidgetOptionsChanged both lead to updateWidget, which builds and
 * pushes the normal view tree. updateWidget first checks a boolean preference keyed by the class
 * name and shows a locked layout when that value is absent or false. refreshAllWidgets is a static
 * entry point that handles each placed widget in one of two ways: it builds a hint layout when no
 * usable geometry is saved, or it hands the work to a background thread for that widget.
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

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenContact extends AppWidgetProvider {
    private static final String TAG = "OpenContact";
    public static final int DEFAULT_VALUE = 0;

    /** Intent that opens the contacts app. */
    public static Intent contactsIntent() {
        // ACTION_MAIN with CATEGORY_APP_CONTACTS resolves to whichever installed app handles the
        // contacts category, not to a fixed package. FLAG_ACTIVITY_NEW_TASK lets the intent be
        // started from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Refresh all active widgets
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(manager, context, OpenContact.class);

        // A null or empty id array skips the loop, so nothing happens when no instance of this
        // provider is placed.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                // Position and size are read through WidgetConfigureActivity separately for each
                // widget id, because each instance keeps its own values.
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float scaledWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float scaledHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // The application context is what gets handed to the background runnable below,
                // which runs after this method has returned.
                Context app = context.getApplicationContext();

                // Any negative coordinate or non-positive size selects the hint path, for example
                // x = -1 or a width of 0. That path hides the background and icon and shows the
                // hint text instead of building a blur from an unusable region.
                if (x < 0 || y < 0 || scaledWidth <= 0 || scaledHeight <= 0) {
                    RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.open_contact_you);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.contact, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(app, appWidgetId);
                    // Tapping the hint opens the configure screen in reconfigure mode. It carries
                    // the same extras that updateWidget attaches: widget id, icon side, the
                    // contacts intent and its label.
                    Intent reconfigureIntent = MiscUtils.createWidgetIntent(views, sideDp, app, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(reconfigureIntent, sideDp);
                    reconfigureIntent.putExtra("single_tap_action", contactsIntent());
                    reconfigureIntent.putExtra("action_label", "Open Contacts");
                    // setFlags replaces any flags that createWidgetIntent may have set; it does
                    // not add to them.
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new
                    // extras. FLAG_MUTABLE leaves it open to fill-in data when it is sent.
                    PendingIntent reconfigurePI = WidgetTapIntents.getActivity(app, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.square_box, reconfigurePI);
                    WidgetHelpers.bindWidgetActions(views, reconfigurePI, app, appWidgetId, views);
                } else {
                    // With valid geometry, the work moves off the caller's thread: a new
                    // HandlerThread named after the widget id is started, and the updater is
                    // posted to its looper. The updater receives the thread itself and the sizes
                    // truncated to int, so a width of 120.9 becomes 120.
                    HandlerThread blurThread = new HandlerThread(StringFormatter.concat("ContactHintBlur-", appWidgetId));
                    blurThread.start();
                    new Handler(blurThread.getLooper()).post(new WidgetHintUpdater5(app, x, y, (int) scaledWidth, (int) scaledHeight, appWidgetId, blurThread, 16));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // ServiceHelper is asked to start ThemeCheckerService for this provider before any widget
        // is drawn.
        ServiceHelper.startServiceIfNotStarted(context, OpenContact.class, ThemeCheckerService.class);
        for (int id : ids) {
            // Each id is drawn with options fetched from the manager, since onUpdate itself
            // receives no options bundle.
            updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        WidgetHelpers.logDebugIndexed(i, "Options changed for widget ID: ", TAG);
        // The new bundle goes straight to updateWidget, so the icon side reflects the resized
        // bounds. scheduleResize is called only after that redraw.
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    @Override
    public final void onDeleted(Context context, int[] iArr) {
        super.onDeleted(context, iArr);
        // WidgetCleanup is handed the removed ids after the framework's default handling.
        WidgetCleanup.onDeleted(context, iArr);
    }

    /**
     * Builds the full view tree for one widget and pushes it. The options bundle is used only to
     * compute the icon side length.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, Bundle options) {

        // Check if user is licensed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsKey = "OpenContact";
        // The preference defaults to false, so a missing key shows the locked layout; only an
        // explicit true unlocks.
        boolean isLocked = !prefs.getBoolean(prefsKey, false);

        RemoteViews views;
        if (isLocked) {
            // The locked layout gets only the recovery tap target. The blur, icon and configure
            // intent are not built on this path.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set up click handler for recovery
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

            // Update the widget and exit early
            WidgetCaptureUpdates.update(manager, widgetId, views);
            return;
        }

        // User has license - use the normal layout
        views = new RemoteViews(context.getPackageName(), R.layout.open_contact_you);

        // Load saved configuration for colors
        BlurConfig config = BlurConfig.load(context);

        // Null means no blurred bitmap was loaded for this widget id, and the background view is
        // then hidden.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurBitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            // A color value of 0 is fully transparent, so the overlay step is skipped.
            if (darkLightColor != 0) {
                // copy with mutable set to true gives a bitmap that Canvas can draw into, and the
                // loaded bitmap itself is not painted on.
                Bitmap single = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(single);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP keeps the destination alpha, so the color lands only where the bitmap
                // has pixels. A transparent corner stays transparent, while an opaque pixel under
                // 25% black ends up three quarters as bright.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                blurBitmap = single;
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int tintColor = config.getTintColor();
            // The background tint is set as an ImageView color filter over the bitmap and is
            // skipped when it is 0.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        // The normal state is set here: hint hidden and icon visible. Unlike the background tint,
        // the icon color filter is applied even when its value is 0.
        views.setViewVisibility(R.id.contact, View.VISIBLE);
        // Foreground ImageView's dark/light color pick
        views.setInt(R.id.contact, "setColorFilter", config.getIconTintColor());

        // Build the configure intent carrying the single-tap action, then bind the click targets.
        Intent singleTapAction = contactsIntent();
        // The side is computed from the options bundle, so a resize changes the extras sent to the
        // configure screen.
        int iconSizeDp = IconSquare.sideDp(context, widgetId, options);
        Intent intent = MiscUtils.createWidgetIntent(views, iconSizeDp, context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("reconfigure", true);
        IconSquare.putExtras(intent, iconSizeDp);
        intent.putExtra("single_tap_action", singleTapAction);
        intent.putExtra("action_label", "Open Contacts");
        // CLEAR_TOP together with NEW_TASK reuses an existing configure activity instead of
        // stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT swaps in the fresh single-tap action and size extras on an existing
        // matching PendingIntent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, widgetId, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // The remaining click targets are bound with both the PendingIntent and the raw intent it
        // wraps.
        AppWidgetClickTargets.bind(views, context, widgetId, pendingIntent, intent);

        // Both the locked and the normal path push their views through WidgetCaptureUpdates rather
        // than calling the manager directly.
        WidgetCaptureUpdates.update(manager, widgetId, views);
    }
}
