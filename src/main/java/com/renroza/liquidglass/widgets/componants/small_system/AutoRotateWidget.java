/*
 * Renders the auto-rotate home screen widget as a square tile and lets a tap toggle the system
 * accelerometer rotation setting. Each redraw builds the layout with buildWidgetViews, attaches
 * the tap with bindToggleIntent and sets the on/off state with applyRotationIcon, in that order,
 * before pushing the views through WidgetCaptureUpdates. The toggle intent travels as the
 * configure activity's single_tap_action extra. When a TOGGLE_ROTATE action reaches onReceive, it
 * flips the setting and redraws every instance. The static rotationObserver is process-wide state
 * registered on enable, update and toggle and released on disable, while refreshAllWidgets is a
 * separate path for hint redraws on background threads.
 */
package com.renroza.liquidglass.widgets.componants.small_system;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.SettingsObserver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class AutoRotateWidget extends AppWidgetProvider {
    /**
     * The only observer for the rotation setting; null means none is registered, which
     * registerRotationObserver uses as its guard.
     */
    public static SettingsObserver rotationObserver;
    private static final String TAG = "AutoRotateWidgetLog";

    // Builds the square layout with blurred background and themed icon,
    // or the unlicensed layout when the widget is not activated
    public static RemoteViews buildWidgetViews(Context context, int appWidgetId, Bundle options) {
        // The flag is read from default shared preferences under this class's name, and the
        // unlicensed layout's tap opens the license recovery intent.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoRotateWidget", false)) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return unlicensed;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.auto_rotate_widget_sq);
        // options may be null, as on plain updates and toggles, where no fresh size bundle is
        // available.
        IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId, options));

        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurredBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int dlColor = config.getDarkLightColor();
            if (dlColor != 0) {
                // The mutable copy lets the Canvas draw on it. SRC_ATOP colours only existing
                // pixels, and a dark/light colour of 0 skips the overlay entirely.
                blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurredBitmap);
                Paint paint = WidgetHelpers.createColorPaint(dlColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredBitmap);

            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                // The tint is applied as an ImageView colour filter; 0 leaves the background
                // untinted.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        views.setViewVisibility(R.id.rotate_icon_view, View.VISIBLE);
        // Icon and background are made visible here, and applyRotationIcon later hides icon_bg
        // when rotation is off, so it must run after this method.
        int accentColor = WidgetHelper.resolveIconColor(context, views, R.id.rotate_hint_text, View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", accentColor);
        views.setInt(R.id.rotate_icon_view, "setColorFilter", accentColor);

        return views;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redrawn with newOptions so the square side follows the new size. bindToggleIntent and
        // applyRotationIcon both return early for inactive widgets, leaving the unlicensed layout
        // as built.
        RemoteViews views = buildWidgetViews(context, appWidgetId, newOptions);
        bindToggleIntent(context, views, appWidgetId, newOptions);
        applyRotationIcon(context, views);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregisters and nulls the observer so a later onEnabled or onUpdate creates and
        // registers a fresh one.
        if (rotationObserver != null) {
            context.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            Log.d(TAG, "Rotation observer unregistered");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerRotationObserver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only the custom toggle action is handled here; every other action is left to the base
        // dispatch above.
        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // Without permission to write system settings, this app's manage-write-settings screen
            // opens with a toast explaining why, and the setting is not changed on this tap.
            if (!android.provider.Settings.System.canWrite(context)) {
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                settingsIntent.setData(android.net.Uri.parse("package:" + context.getPackageName()));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                android.widget.Toast.makeText(context, "Please grant Write Settings permission.", android.widget.Toast.LENGTH_LONG).show();
                return;
            }

            int rotation;
            try {
                rotation = android.provider.Settings.System.getInt(context.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                // A missing setting reads as 0 (off), so the toggle below turns rotation on.
                rotation = 0;
                Log.e(TAG, "Error reading auto-rotate setting", e);
            }

            // Exactly 1 becomes 0, and any other value becomes 1; for example, a stored 0 flips to
            // 1.
            int newRotation = (rotation == 1) ? 0 : 1;

            // The observer is registered before the write so the change notification from putInt
            // is delivered to it.
            registerRotationObserver(context);
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION,
                    newRotation);

            // Rebuild every widget with the new state
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            // Every placed instance is rebuilt through the same three steps as onUpdate, without
            // options.
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AutoRotateWidget.class);
            for (int id : ids) {
                RemoteViews views = buildWidgetViews(context, id, null);
                bindToggleIntent(context, views, id, null);
                applyRotationIcon(context, views);
                WidgetCaptureUpdates.update(instance, id, views);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService if needed and redraws each given widget. The observer is then
        // registered, so changes made outside the widget also reach it.
        ServiceHelper.startServiceIfNotStarted(context, AutoRotateWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildWidgetViews(context, appWidgetId, null);
            bindToggleIntent(context, views, appWidgetId, null);
            applyRotationIcon(context, views);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
        registerRotationObserver(context);
    }

    public static void registerRotationObserver(Context context) {
        if (rotationObserver == null) {
            // Callbacks run on the main looper and the observer holds the application context.
            // notifyForDescendants true also reports changes to URIs below the setting's URI.
            rotationObserver = new SettingsObserver(new Handler(Looper.getMainLooper()),
                    context.getApplicationContext(), 0);
            context.getContentResolver().registerContentObserver(
                    android.provider.Settings.System.getUriFor(
                            android.provider.Settings.System.ACCELEROMETER_ROTATION),
                    true, rotationObserver);
            Log.d(TAG, "Rotation observer registered");
        }
    }

    // Wires the configure PendingIntent, carrying the toggle as single tap action, onto square_box
    // Only attaches when the widget is activated
    public static void bindToggleIntent(Context context, RemoteViews views, int appWidgetId, Bundle options) {
        // Inactive widgets are skipped, so the unlicensed layout's own recovery click stays in
        // place.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoRotateWidget", false)) {
            return;
        }
        // The toggle intent targets this provider with action TOGGLE_ROTATE and is not fired here;
        // it is handed over as the configure intent's single_tap_action extra.
        Intent toggleIntent = StringFormatter.actionIntent(context,
                        AutoRotateWidget.class, "TOGGLE_ROTATE");

        Intent configIntent = WidgetUtils.intentWithId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        IconSquare.putExtras(configIntent, IconSquare.sideDp(context, appWidgetId, options));
        configIntent.putExtra("single_tap_action", toggleIntent);
        configIntent.putExtra("action_label", "Auto-Rotate");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.square_box, configPendingIntent);
    }

    /**
     * Refreshes every placed auto-rotate widget from its saved position and size: unpositioned
     * widgets get a hint tile, and positioned ones are handed to a WidgetHintUpdater2 on their own
     * thread. Inactive widgets are skipped.
     */
    public static void refreshAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AutoRotateWidget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoRotateWidget", false)) { continue; }
                int xPx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int yPx = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widthPx = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float heightPx = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative coordinate or a non-positive size means no usable saved geometry; for
                // example, a height of 0 lands here.
                if (xPx < 0 || yPx < 0 || widthPx <= 0 || heightPx <= 0) {
                    RemoteViews defaultViews = new RemoteViews(appContext.getPackageName(),
                            R.layout.auto_rotate_widget_sq);
                    IconSquare.apply(defaultViews, IconSquare.sideDp(appContext, appWidgetId));
                    // Icon and background are hidden and the hint shown, while the tap still opens
                    // the configure activity with the toggle as its single-tap action.
                    defaultViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    defaultViews.setViewVisibility(R.id.rotate_icon_view, View.GONE);
                    defaultViews.setViewVisibility(R.id.rotate_hint_text, View.VISIBLE);
                    Intent toggleIntent = StringFormatter.actionIntent(appContext,
                                    AutoRotateWidget.class, "TOGGLE_ROTATE");
                    Intent configIntent = WidgetUtils.intentWithId(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    configIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(configIntent, IconSquare.sideDp(appContext, appWidgetId));
                    configIntent.putExtra("single_tap_action", toggleIntent);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent configPendingIntent = WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    defaultViews.setOnClickPendingIntent(R.id.square_box, configPendingIntent);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(appContext);
                    WidgetCaptureUpdates.update(mgr, appWidgetId, defaultViews);
                    continue;
                }
                final Context finalContext = appContext;
                final int finalXPx = xPx, finalYPx = yPx;
                // Sizes are truncated to whole pixels, so 96.9 becomes 96.
                final int finalWidthPx = (int) widthPx, finalHeightPx = (int) heightPx;
                final int finalAppWidgetId = appWidgetId;

                // Use HandlerThread to process hint blur in background without blocking main thread
                android.os.HandlerThread hintBlurThread = new android.os.HandlerThread(StringFormatter.append("AutoRotateRHintBlur-", appWidgetId));
                hintBlurThread.start();
                android.os.Handler hintBlurHandler = new android.os.Handler(hintBlurThread.getLooper());
                hintBlurHandler.post(new WidgetHintUpdater2(
                    finalContext,
                    finalXPx,
                    finalYPx,
                    finalWidthPx,
                    finalHeightPx,
                    finalAppWidgetId,
                    hintBlurThread,
                    28
                ));
            }
        }
    }

    /**
     * Reads the auto-rotate setting and shows the icon background and icon for its state.
     *
     * @param context The context to read the rotation setting from.
     * @param views   The RemoteViews to mutate — must already have {@code auto_rotate_widget_sq}
     *                layout loaded.
     */
    public static void applyRotationIcon(Context context, RemoteViews views) {
        // Inactive widgets return before any view is touched, leaving the layout from
        // buildWidgetViews as built.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoRotateWidget", false)) {
            return;
        }
        // Starts as off, so a missing setting is logged and shows the off state.
        boolean isRotationOn = false;
        try {
            int rotation = android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION);
            // Only a stored value of exactly 1 counts as on.
            isRotationOn = (rotation == 1);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error reading auto-rotate setting", e);
        }
        // icon_bg was made visible by buildWidgetViews and is hidden here when rotation is off;
        // the glyph then swaps between the on and off drawables.
        if (isRotationOn) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);
        }

        if (isRotationOn) {
            views.setImageViewResource(R.id.rotate_icon_view, R.drawable.auto_rotate_on);
        } else {
            views.setImageViewResource(R.id.rotate_icon_view, R.drawable.auto_rotate_off);
        }
    }
}
