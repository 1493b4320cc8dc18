/*
 * Draws a square Do Not Disturb widget and toggles DND when its TOGGLE_DND broadcast arrives. Each
 * redraw runs buildViews, then applyToggleIntent, then updateIcon on the same RemoteViews before
 * pushing it. buildViews picks the licensed or unlicensed layout and the background, and the other
 * two return early for unlicensed widgets. A static SettingsObserver on Settings.Global is
 * registered at most once per process and released in onDisabled. refreshAllWidgets is a separate
 * path that redraws licensed widgets as a blurred hint or as a hint-text square.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

import android.app.NotificationManager;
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHintTask2;
import unnamed.SettingsObserver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class DNDWidget extends AppWidgetProvider {

    /**
     * Null means no observer is registered; registerSettingsObserver fills it only when null, and
     * onDisabled clears it.
     */
    public static SettingsObserver settingsObserver;

    // ================= LIFECYCLE =================
    @Override
    public final void onEnabled(Context context) {
        // Registering on the first widget lets system-side changes to global settings reach the
        // observer.
        registerSettingsObserver(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDWidget.class, ThemeCheckerService.class);

        // The order matters: buildViews sets the icon background VISIBLE and updateIcon then
        // settles its final visibility and drawable. For an unlicensed widget both later steps
        // return without touching the views.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = buildViews(context, widgetId, null);
            applyToggleIntent(context, views, widgetId, null);
            updateIcon(context, views);
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
        }

        // Registration is repeated on each update because the static field is lost when the
        // process restarts; when already set it does nothing.
        registerSettingsObserver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager,
                                                int appWidgetId, Bundle newOptions) {
        // The new options bundle is passed to both builders so the square and the size extras use
        // the new bounds.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);

        RemoteViews views = buildViews(context, appWidgetId, newOptions);
        applyToggleIntent(context, views, appWidgetId, newOptions);
        updateIcon(context, views);
        WidgetCaptureUpdates.update(manager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        if (settingsObserver != null) {
            // Clearing the field afterwards lets a later onEnabled register a fresh observer.
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
            Log.d("DNDWidgetLog", "DND observer unregistered");
        }
    }

    // ================= RECEIVE =================
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to the lifecycle callbacks;
        // only the custom action is handled below.
        super.onReceive(context, intent);

        // TOGGLE_DND comes from the intent built by StringFormatter.buildActionIntent, which is
        // nested into the tap intent in applyToggleIntent and refreshAllWidgets.
        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);

            // Changing the interruption filter requires notification policy access, so without it
            // the user is sent to that settings screen and nothing is toggled or redrawn.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent = new Intent(
                        android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // NEW_TASK is needed because a receiver context is not an activity.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context,
                        "Please allow DND access to toggle DND.",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Only FILTER_ALL counts as off, so the toggle goes from ALL to NONE and from any
            // other filter to ALL. Example: priority-only mode reads as on and is switched to ALL.
            boolean isDndOff =
                    notificationManager.getCurrentInterruptionFilter()
                            == NotificationManager.INTERRUPTION_FILTER_ALL;

            // The observer is made sure to exist before the filter changes, and the filter is then
            // set on a freshly fetched NotificationManager.
            registerSettingsObserver(context);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setInterruptionFilter(isDndOff
                            ? NotificationManager.INTERRUPTION_FILTER_NONE
                            : NotificationManager.INTERRUPTION_FILTER_ALL);

            // Every DND widget is redrawn right away with the new filter instead of waiting for
            // the observer.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIdsFor(appWidgetManager, context,
                    DNDWidget.class);

            for (int widgetId : widgetIds) {
                RemoteViews views = buildViews(context, widgetId, null);
                applyToggleIntent(context, views, widgetId, null);
                updateIcon(context, views);
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            }
        }
    }

    // ================= STATIC HELPERS =================
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIdsFor(appWidgetManager, context,
                DNDWidget.class);

        // Getting no id array at all means there is nothing to refresh.
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                boolean isAuthenticated =
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean(DNDWidget.class.getSimpleName(), false);
                // The license flag is keyed by the class's simple name; unlicensed widgets are
                // skipped and keep their last view.
                if (!isAuthenticated) continue;

                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();

                // A saved hint position exists: render the blurred hint on a background thread
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // One HandlerThread per widget, named with its id and handed to the task.
                    HandlerThread thread = new HandlerThread(StringFormatter.formatWithIndex("DNDRHintBlur-", widgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask2(
                            appContext, x, y, (int) width, (int) height,
                            widgetId, thread, 19
                    ));
                } else {
                    // Fallback: the icon and its background are hidden and the hint text is shown,
                    // while a tap still goes to the configure activity.
                    RemoteViews updateViews = new RemoteViews(appContext.getPackageName(),
                            R.layout.d_n_d_widget_sq);
                    int sizeDp = IconSquare.sideDp(appContext, widgetId);
                    IconSquare.apply(updateViews, sizeDp);
                    updateViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    updateViews.setViewVisibility(R.id.dnd_icon_view, View.GONE);
                    updateViews.setViewVisibility(R.id.dnd_hint_text, View.VISIBLE);

                    // The toggle broadcast travels as the single_tap_action extra of the configure
                    // intent; this path adds no action_label.
                    Intent toggleIntent = StringFormatter.buildActionIntent(appContext, DNDWidget.class,
                            "TOGGLE_DND");
                    Intent configIntent = WidgetUtils.buildConfigIntent(widgetId, appContext,
                            WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    configIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(configIntent, IconSquare.sideDp(appContext, widgetId));
                    configIntent.putExtra("single_tap_action", toggleIntent);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_MUTABLE;
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            appContext, widgetId, configIntent, flags);
                    updateViews.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext),
                            widgetId, updateViews);
                }
            }
        }
    }

    public static void registerSettingsObserver(Context context) {
        // At most one observer per process, created lazily. Its handler runs on the main looper,
        // so change callbacks arrive on the main thread.
        if (settingsObserver == null) {
            Context appContext = context.getApplicationContext();
            settingsObserver = new SettingsObserver(new Handler(Looper.getMainLooper()),
                    appContext, 3);
            // Passing true watches every URI under Settings.Global, so a change to any global
            // setting reaches the observer.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.CONTENT_URI, true, settingsObserver);
            Log.d("DNDWidgetLog", "DND observer registered");
        }
    }

    /**
     * Returns the unlicensed layout or the licensed square with background and tint; the DND state
     * icon and the tap target are left to the other two helpers.
     */
    public static RemoteViews buildViews(Context context, int appWidgetId, Bundle options) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAuthenticated =
                sharedPref.getBoolean(DNDWidget.class.getSimpleName(), false);

        if (!isAuthenticated) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            // The unlicensed layout's only tap target is the license recovery intent.
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            return unlicensedViews;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.d_n_d_widget_sq);

        IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, options));

        // If no blurred bitmap exists, the layout's default background stays.
        Bitmap bluredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (bluredBitmap != null) {
            BlurConfig config = BlurConfig.load(context);

            int darkLightColor = config.getDarkLightColor();
            // 0 is fully transparent, so a zero setting paints no overlay.
            if (darkLightColor != 0) {
                // The overlay goes on a mutable copy because Canvas cannot draw into an immutable
                // bitmap; SRC_ATOP then keeps the bitmap's alpha.
                Bitmap coloredBm = bluredBitmap.copy(bluredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(coloredBm);
                Paint darkLight = WidgetHelpers.createColorPaint(darkLightColor);
                darkLight.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(darkLight);
                bluredBitmap = coloredBm;
            }

            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bluredBitmap);

            // The tint is applied as an ImageView color filter at draw time, not painted into the
            // bitmap.
            int intensityColor = config.getTintColor();
            if (intensityColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", intensityColor);
            }
        }
        // Icon background visibility is only provisional here; updateIcon decides it.
        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.dnd_icon_view, View.VISIBLE);

        // The helper hides the hint text and returns the shared tint color for both icon views.
        int baseColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.dnd_hint_text, View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", baseColor);
        views.setInt(R.id.dnd_icon_view, "setColorFilter", baseColor);
        return views;
    }

    public static void applyToggleIntent(Context context, RemoteViews views,
                                         int widgetId, Bundle options) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAuthenticated =
                sharedPref.getBoolean(DNDWidget.class.getSimpleName(), false);
        // Unlicensed views already carry their own click target, so nothing is replaced.
        if (!isAuthenticated) return;

        Intent toggleIntent = StringFormatter.buildActionIntent(context,
                DNDWidget.class, "TOGGLE_DND");
        Intent configIntent = WidgetUtils.buildConfigIntent(widgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        // Uses the options bundle when given, so the configure activity receives the current
        // square size.
        IconSquare.putExtras(configIntent, IconSquare.sideDp(context, widgetId, options));
        configIntent.putExtra("single_tap_action", toggleIntent);
        // Only this path labels the tap action.
        configIntent.putExtra("action_label", "Do Not Disturb");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // UPDATE_CURRENT makes the newest extras replace those of an earlier matching
        // PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, widgetId,
                configIntent, flags);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
    }

    public static void updateIcon(Context context, RemoteViews views) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAuthenticated =
                sharedPref.getBoolean(DNDWidget.class.getSimpleName(), false);
        // The unlicensed layout has no DND icon to set.
        if (!isAuthenticated) return;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        int currentFilter = notificationManager.getCurrentInterruptionFilter();
        // Any filter other than ALL counts as on, including priority-only, alarms-only, none and
        // unknown.
        boolean isDndOn = currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL;

        // Example: FILTER_NONE gives a visible icon background and dnd_on; FILTER_ALL hides the
        // background and shows dnd_off.
        if (isDndOn) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);
        }

        if (isDndOn) {
            views.setImageViewResource(R.id.dnd_icon_view, R.drawable.dnd_on);
        } else {
            views.setImageViewResource(R.id.dnd_icon_view, R.drawable.dnd_off);
        }
    }
}
