/*
 * Renders an auto-rotate widget that shows whether the accelerometer rotation setting is on and
 * lets a tap toggle it. Each render path builds views with buildViews, attaches the tap wiring in
 * setToggleClickIntent, sets the icon state in updateRotationIcon, and pushes the result through
 * WidgetCaptureUpdates. That order matters because updateRotationIcon overrides the
 * icon-background visibility that buildViews sets. A static SettingsObserver on the rotation
 * setting is registered while its field is null and dropped in onDisabled. The TOGGLE_ROTATE
 * action, carried as the tap's single-tap action, is handled in onReceive, which checks
 * write-settings access, flips the setting and re-renders every instance.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelpers;
import unnamed.SettingsObserver;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;

public class AutoRotateWidgetR extends AppWidgetProvider {
    // Observer that listens for changes to the auto-rotate setting
    public static SettingsObserver rotationObserver;

    /**
     * Builds the base view for one widget. When the preference keyed by this class's name is
     * absent or false, it returns the gated fallback layout early. Otherwise it returns the rotate
     * layout with the blurred wallpaper, dark/light overlay and tint applied as in AirplaneOvalR.
     */
    public static RemoteViews buildViews(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("AutoRotateWidgetR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            return views;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.auto_rotate_widget_r);
        android.graphics.Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLightColor = cfg.getDarkLightColor();
            if (darkLightColor != 0) {
                // A mutable copy takes the overlay, leaving the loaded bitmap unchanged; SRC_ATOP
                // limits the colour to pixels the blur already covers.
                blurred = blurred.copy(blurred.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(blurred);
                android.graphics.Paint dlPaint = WidgetHelpers.fillPaint(darkLightColor);
                dlPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(dlPaint);
            }
            views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurred);
            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        views.setViewVisibility(R.id.icon_bg, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.rotate_icon_view, android.view.View.VISIBLE);
        // The helper receives the hint view and GONE, and the colour it returns tints both the
        // icon background and the rotate icon.
        int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.rotate_hint_text, android.view.View.GONE);
        views.setInt(R.id.icon_bg, "setColorFilter", tint);
        views.setInt(R.id.rotate_icon_view, "setColorFilter", tint);
        return views;
    }

    /**
     * Creates and registers the observer only while none is held, so onUpdate, onEnabled and each
     * toggle can all call this. It is bound to the main looper, with notifyForDescendants set to
     * true for the rotation URI.
     */
    public static void registerRotationObserver(Context context) {
        if (rotationObserver == null) {
            rotationObserver = new SettingsObserver(new Handler(Looper.getMainLooper()), context.getApplicationContext(), 1);
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
            Log.d("AutoRotateWidgetRLog", "Rotation observer registered");
        }
    }

    public static void setToggleClickIntent(Context context, RemoteViews views, int appWidgetId) {
        // A tap opens the configure activity rather than toggling directly. The TOGGLE_ROTATE
        // intent for this provider goes along as its single-tap action, with reconfigure and the
        // label as extras.
        Intent toggleIntent = StringFormatter.createActionIntent(context, AutoRotateWidgetR.class, "TOGGLE_ROTATE");
        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", toggleIntent);
        configIntent.putExtra("action_label", "Auto-Rotate");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
    }

    /**
     * Makes the same per-widget decision as AirplaneOvalR. Missing or non-positive saved geometry
     * gives a placeholder with the hint text and the toggle tap. Otherwise a started HandlerThread
     * per widget gets a posted WidgetHintUpdater2 with the truncated geometry and the thread
     * itself.
     */
    public static void refreshAllWidgets(Context context) {
        android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, AutoRotateWidgetR.class);
        if (ids != null) {
            for (int appWidgetId : ids) {
                int px = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int py = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float pw = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float ph = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();

                // For example, y = -1 or a height of 0 selects the placeholder.
                if (px < 0 || py < 0 || pw <= 0 || ph <= 0) {
                    RemoteViews placeholderViews = new RemoteViews(appCtx.getPackageName(), R.layout.auto_rotate_widget_r);
                    placeholderViews.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
                    placeholderViews.setViewVisibility(R.id.rotate_icon_view, android.view.View.GONE);
                    placeholderViews.setViewVisibility(R.id.rotate_hint_text, android.view.View.VISIBLE);

                    Intent toggleIntent = StringFormatter.createActionIntent(appCtx, AutoRotateWidgetR.class, "TOGGLE_ROTATE");
                    Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                    configIntent.putExtra("reconfigure", true);
                    configIntent.putExtra("single_tap_action", toggleIntent);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(appCtx, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    placeholderViews.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
                    WidgetCaptureUpdates.update(android.appwidget.AppWidgetManager.getInstance(appCtx), appWidgetId, placeholderViews);
                } else {
                    final int fPx = px, fPy = py, fPw = (int) pw, fPh = (int) ph, fId = appWidgetId;
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("AutoRotateRHintBlur-", appWidgetId));
                    ht.start();
                    new Handler(ht.getLooper()).post(new WidgetHintUpdater2(appCtx, fPx, fPy, fPw, fPh, fId, ht, 29));
                }
            }
        }
    }

    /**
     * Must run after buildViews, because it overrides the icon-background visibility that
     * buildViews set to VISIBLE and hides it when rotation is off. A setting that does not exist
     * is logged and treated as off; only the value 1 counts as on.
     */
    public static void updateRotationIcon(Context context, RemoteViews views) {
        // Read the auto-rotate setting
        boolean isEnabled = false;
        try {
            int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            isEnabled = (autoRotate == 1);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AutoRotateWidgetRLog", "Error reading auto-rotate setting", e);
        }
        if (isEnabled) {
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.icon_bg, View.GONE);
        }

        if (isEnabled) {
            views.setImageViewResource(R.id.rotate_icon_view, R.drawable.auto_rotate_on);
        } else {
            views.setImageViewResource(R.id.rotate_icon_view, R.drawable.auto_rotate_off);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Schedules resize handling, then re-renders just this widget with the same build, tap and
        // icon sequence as onUpdate.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        RemoteViews views = buildViews(appWidgetId, context);
        setToggleClickIntent(context, views, appWidgetId);
        updateRotationIcon(context, views);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rendered in full before the observer is registered, and registration is
        // skipped if an observer is already held.
        ServiceHelper.startServiceIfNotStarted(context, AutoRotateWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(appWidgetId, context);
            setToggleClickIntent(context, views, appWidgetId);
            updateRotationIcon(context, views);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }

        // Register the observer so that widget UI updates when the system setting changes.
        registerRotationObserver(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        // Register the observer when the first widget instance is enabled.
        registerRotationObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregister the observer when no more instances remain.
        if (rotationObserver != null) {
            // Uses the same resolver API as registration. Clearing the field lets a later
            // onEnabled or onUpdate register a fresh observer.
            context.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            Log.d("AutoRotateWidgetRLog", "Rotation observer unregistered");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only the custom toggle action is handled here; every other broadcast goes only through
        // the base-class dispatch above.
        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // Check if WRITE_SETTINGS permission is granted.
            if (!Settings.System.canWrite(context)) {
                // Without write-settings access the setting cannot be written. The system screen
                // for granting it to this package is opened instead, with NEW_TASK because a
                // receiver context is not an activity, and a toast explains why; nothing is
                // toggled.
                Intent permIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permIntent);

                android.widget.Toast.makeText(context, "Please grant Write Settings permission.", android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            boolean currentlyOn;
            try {
                currentlyOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
            } catch (Settings.SettingNotFoundException e) {
                currentlyOn = false;
                Log.e("AutoRotateWidgetRLog", "Error reading auto-rotate setting", e);
            }
            // Flips the value: 1 writes 0, while 0 or a missing setting writes 1.
            int newValue = currentlyOn ? 0 : 1;

            // Make sure the observer is registered, then toggle the auto-rotate state.
            registerRotationObserver(context);

            // The observer is in place before this write, so it is registered when the setting
            // changes.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newValue);

            // Update all widget instances.
            AppWidgetManager allgr = AppWidgetManager.getInstance(context);
            // All instances are rebuilt right here from the new setting rather than waiting for
            // the observer, each with the same build, tap and icon sequence.
            int[] ids = WidgetUtils.getWidgetIds(allgr, context, AutoRotateWidgetR.class);
            for (int appWidgetId : ids) {
                RemoteViews views = buildViews(appWidgetId, context);
                setToggleClickIntent(context, views, appWidgetId);
                updateRotationIcon(context, views);
                WidgetCaptureUpdates.update(allgr, appWidgetId, views);
            }
        }
    }
}
