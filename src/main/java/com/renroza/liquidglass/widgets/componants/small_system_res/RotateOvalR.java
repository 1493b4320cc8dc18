/*
 * An app-widget provider that shows the system auto-rotate state and lets the user flip it. A tap
 * opens the configure activity carrying a toggle broadcast as an extra. When that broadcast
 * reaches onReceive, it writes ACCELEROMETER_ROTATION through Settings.System if write permission
 * is granted, then redraws every instance. updateWidget builds each widget's RemoteViews: an
 * unlicensed layout when the purchase flag is false, otherwise a blurred, tinted background plus a
 * state-coloured circle drawn to the host's height. One static SettingsObserver is shared by all
 * instances; it is registered lazily from several callbacks and cleared when the last instance
 * goes away.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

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

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.SettingsObserver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Liquid Glass Screen Rotate Oval Widget Provider.
 *
 * Toggles Android auto-rotate (accelerometer_rotation) on tap using the
 * WRITE_SETTINGS permission and a direct Settings.System write, and uses a
 * SettingsObserver to update the widget icon when rotation changes from any
 * source (widget tap, settings panel, etc.).
 */
public class RotateOvalR extends AppWidgetProvider {

    /**
     * Custom broadcast action. The intent built in updateWidget and the check in onReceive both
     * use this constant, so they must agree.
     */
    private static final String ACTION_TOGGLE_ROTATION = "TOGGLE_ROTATE";

    /**
     * Shared by every instance of the widget. Null means no observer is registered;
     * registerRotationObserver sets it and onDisabled clears it.
     */
    public static SettingsObserver rotationObserver;

    /**
     * Creates and registers the observer only while the field is null, so the repeated calls from
     * onEnabled, onUpdate and onReceive cost nothing after the first. The handler on the main
     * looper makes change callbacks run on the main thread, and the observer keeps the application
     * context rather than the caller's.
     */
    public static void registerRotationObserver(Context context) {
        if (rotationObserver == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            rotationObserver = new SettingsObserver(handler, context.getApplicationContext(), 9);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    rotationObserver);
            Log.d("RotateOvalLog", "Rotation observer registered");
        }
    }

    /**
     * For every placed widget, starts the hint blur job when a saved position and size
     * exist; otherwise shows the hint text that opens the configuration screen on tap.
     */
    public static void refreshHintBlur(Context context) {
        // The helper can return null, so the loop below is guarded.
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, RotateOvalR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative saved coordinate or a non-positive saved size counts as "no captured
                // position" and sends the widget to the hint branch. For example, width 0 shows
                // the hint even if x and y are valid.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0.0f) && !(savedHeight <= 0.0f)) {
                    // Each widget gets its own background thread, named with its id. The thread
                    // object itself is handed to the job together with a handler on its looper.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("RotateRHintBlur-", appWidgetId));
                    thread.start();
                    // Saved sizes are truncated to int before they are passed on; 120.7 becomes
                    // 120.
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater3(appContext, savedX, savedY, (int) savedWidth,
                                    (int) savedHeight, appWidgetId, thread, 17));
                } else {
                    // Hint state: the rotate icon and its circle are hidden, only the hint text
                    // shows, and tapping anywhere opens the configure screen in reconfigure mode.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.rotate_oval_r);
                    views.setViewVisibility(R.id.rotate_icon, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, appContext,
                            WidgetConfigureActivity.class, "appWidgetId");
                    configIntent.putExtra("reconfigure", true);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent, so a later redraw updates it instead of keeping stale data.
                    views.setOnClickPendingIntent(R.id.test_patan,
                            WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is placed.
        registerRotationObserver(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Called after the last instance is removed. Nulling the field lets a later onEnabled or
        // onUpdate register a fresh observer.
        if (rotationObserver != null) {
            context.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            Log.d("RotateOvalLog", "Rotation observer unregistered");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service running whenever widgets are updated.
        ServiceHelper.startServiceIfNotStarted(context, RotateOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        // Register observer if not already registered
        registerRotationObserver(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize job is scheduled before the immediate redraw, which picks up the new host
        // height through the options read in updateWidget.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is delegated after the framework's default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate, onDeleted and the
        // others. Only the custom toggle action is handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (ACTION_TOGGLE_ROTATION.equals(action)) {
            // Without write permission, the system screen for granting it to this package opens
            // and the method returns without toggling, so the user must tap again after granting.
            if (!Settings.System.canWrite(context)) {
                Intent intentPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentPermission);
                Toast.makeText(context, "Please grant Write Settings permission.", Toast.LENGTH_LONG).show();
                return;
            }

            // If the setting is missing, the state defaults to off, so the first toggle writes 1.
            boolean isOn = false;
            try {
                isOn = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION) == 1;
            } catch (Settings.SettingNotFoundException e) {
                Log.e("RotateOvalLog", "Error reading auto-rotate setting", e);
            }

            // 1 becomes 0; 0 or a missing value becomes 1.
            int newVal = isOn ? 0 : 1;
            // Register observer if not already registered
            registerRotationObserver(context);
            // The write also fires the registered observer; redrawing right after it updates the
            // icon without waiting for that callback.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, newVal);
            updateAllWidgets(context);
        }
    }

    /**
     * Redraws every placed instance with the current rotation state. Does nothing when no ids are
     * returned.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RotateOvalR.class);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                updateWidget(context, appWidgetManager, id);
            }
        }
    }

    /**
     * Reads the rotation state once and uses it for both the icon choice and the circle colour. It
     * picks a layout by purchase flag, sizes the parts from the host's height, wires the tap, and
     * pushes the result through WidgetCaptureUpdates.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean isOn = false;
        try {
            isOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("RotateOvalLog", "Error reading auto-rotate setting", e);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The purchase flag is stored under the class's simple name. It defaults to false, which
        // selects the unlicensed layout whose tap opens the license recovery intent.
        boolean isPurchased = prefs.getBoolean("RotateOvalR", false);
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.rotate_oval_r);

            // When no blurred bitmap is stored, the background image keeps whatever the layout
            // defines.
            Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                // Apply dark/light overlay before setting on ImageView
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                Bitmap displayed = blurred;
                // A dark/light colour of 0 means no overlay. Otherwise a mutable copy is painted,
                // leaving the loaded bitmap untouched. SRC_ATOP colours only where the bitmap
                // already has pixels, so its transparent areas stay transparent.
                if (darkLightColor != 0) {
                    Bitmap copy = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(copy);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    displayed = copy;
                }
                views.setImageViewBitmap(R.id.background_image, displayed);

                // Tint the background image
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    // The colour filter is applied by calling ImageView.setColorFilter through
                    // RemoteViews. A tint of 0 leaves the image unfiltered.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.rotate_icon, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // Tint the background circle with the icon tint
            BlurConfig iconConfig = BlurConfig.load(context);
            int iconTint = iconConfig.getIconTintColor();
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
            // Darken the rotate icon tint when ON
            int rotateIconColor = iconTint;
            if (isOn) {
                int tintAlpha = iconConfig.iconTintAlpha;
                // The icon is darkened only when rotation is on, the tint is non-zero and the tint
                // alpha exceeds 60. For example, red 200 and green 100 become 80 and 40 at factor
                // 0.4; blue and alpha go to blendTintColor unchanged.
                if (iconTint != 0 && tintAlpha > 60) {
                    int alpha = Color.alpha(iconTint);
                    float factor = 0.4f;
                    int r = Math.round(Color.red(iconTint) * factor);
                    int g = Math.round(Color.green(iconTint) * factor);
                    rotateIconColor = WidgetUtils.blendTintColor(Color.blue(iconTint), factor, alpha, r, g);
                } else {
                    rotateIconColor = iconTint;
                }
            }
            // When rotation is off, the icon uses the plain icon tint.
            views.setInt(R.id.rotate_icon, "setColorFilter", rotateIconColor);
            // Tint the rotate text with the icon tint
            views.setInt(R.id.rotate_text, "setColorFilter", iconTint);
        }

        // Switch icon based on state
        views.setImageViewResource(R.id.rotate_icon,
                isOn ? R.drawable.rotate_oval_on2_r : R.drawable.rotate_oval_off_r);

        // Without host options, all sizing and the circle bitmap are skipped, and the layout's own
        // sizes stay.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            // The height comes from the host's max-height option in dp and is capped by the stored
            // preference, which defaults to 72. A host reporting 110 gives 72, and so does a
            // missing option.
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int maxHeight = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            if (minHeight > maxHeight) {
                minHeight = maxHeight; // cap it to the configured max height
            }
            // The root tap target takes the capped height in dp.
            views.setViewLayoutHeight(R.id.test_patan, minHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Icon
            views.setViewLayoutHeight(R.id.rotate_icon, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The start margin is whatever setWidthAndScale returns for the icon, given minHeight
            // and the factors 2.2 and 0.02.
            views.setViewLayoutMargin(R.id.rotate_icon, RemoteViews.MARGIN_START,
                    WidgetHelper.setWidthAndScale(minHeight, 2.2f, views, R.id.rotate_icon,
                            TypedValue.COMPLEX_UNIT_DIP, minHeight, 0.02f),
                    TypedValue.COMPLEX_UNIT_DIP);

            // Text
            views.setViewLayoutHeight(R.id.rotate_text, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The value returned for the text view is reused as both the width and the height of
            // the circle, which keeps it square.
            float bgSize = WidgetHelper.setWidthAndScale(minHeight, 2.25f, views, R.id.rotate_text,
                    TypedValue.COMPLEX_UNIT_DIP, minHeight, 0.71f);

            // Background Rounded Rectangle
            views.setViewLayoutHeight(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, bgSize, TypedValue.COMPLEX_UNIT_DIP);
            // The circle's start margin scales with height: 72 dp gives 11.16 dp.
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, minHeight * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            // Create dynamic rounded rectangle background
            int sizePx = WidgetHelper.scaleAndRound(minHeight, 0.60f, context.getResources().getDisplayMetrics().density);
            float floatSize = (float) sizePx;
            // A corner radius of half the side turns the rounded rectangle into a circle.
            float radius = floatSize / 2.0f; // Oval state

            // White when ON, translucent white when OFF
            int solidGrayIcon = isOn ? 0xFFFFFFFF : context.getColor(R.color.white25);
            Bitmap bgBitmap = null;
            // Bitmap.createBitmap rejects non-positive sizes, so a size of 0 or less leaves the
            // circle bitmap unchanged.
            if (sizePx > 0) {
                bgBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bgBitmap);
                RectF r = new RectF(0, 0, floatSize, floatSize);
                float rr = Math.min(radius, floatSize / 2f);
                if (rr < 0) rr = 0;
                // Anti-aliasing smooths the circle's edge.
                Paint p = WidgetHelper.createColorPaint(Paint.ANTI_ALIAS_FLAG, solidGrayIcon);
                canvas.drawRoundRect(r, rr, rr, p);
            }
            if (bgBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, bgBitmap);
            }
        }

        // A broadcast back to this provider with the toggle action, which onReceive handles.
        Intent toggleIntent = StringFormatter.createActionIntent(context, RotateOvalR.class, ACTION_TOGGLE_ROTATION);

        // The tap opens the configure activity in reconfigure mode with the toggle broadcast and
        // its label as extras, in both licensed and unlicensed layouts.
        Intent tapIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        tapIntent.putExtra("reconfigure", true);
        tapIntent.putExtra("single_tap_action", toggleIntent);
        tapIntent.putExtra("action_label", "Toggle Rotate");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        views.setOnClickPendingIntent(R.id.test_patan,
                WidgetTapIntents.getActivity(context, appWidgetId, tapIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Every path through this method ends here, including the unlicensed one.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
