/*
 * Renders an airplane-mode home-screen widget that shows whether airplane mode is on, drawn over a
 * blurred wallpaper bitmap with tints from BlurConfig. updateWidgets is the single rendering path.
 * The provider callbacks, and onReceive for airplane-mode broadcasts, all feed the current widget
 * ids into it, and each result is pushed through WidgetCaptureUpdates. A static receiver is
 * created only while its field is null, registered on the application context in onEnabled or
 * onUpdate, and released in onDisabled. refreshAllWidgets is a separate entry point that,
 * depending on each widget's saved position and size, either shows a placeholder prompting
 * configuration or hands the widget to a background thread.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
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

import unnamed.ClockTickReceiver;
import unnamed.WidgetHelpers;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;

public class AirplaneOvalR extends AppWidgetProvider {
    /**
     * Process-wide handle to the registered receiver; null means nothing is registered yet or it
     * was unregistered. Being static, it is lost when the process dies, which is why onUpdate
     * checks it again and registers when it is null.
     */
    public static ClockTickReceiver airplaneModeReceiver;

    /**
     * Registers the receiver for ACTION_AIRPLANE_MODE_CHANGED only when none is held, so repeated
     * calls from onEnabled and onUpdate do not stack duplicate registrations. The application
     * context is used so the registration is not tied to the short-lived context a callback
     * receives.
     */
    public static void registerAirplaneReceiver(Context context) {
        if (airplaneModeReceiver == null) {
            airplaneModeReceiver = new ClockTickReceiver(2);
            IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // From API 33 the flags overload of registerReceiver is used; older releases lack that
            // overload and take the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(airplaneModeReceiver, filter, 4);
            } else {
                context.getApplicationContext().registerReceiver(airplaneModeReceiver, filter);
            }
        }
    }

    /**
     * Walks every instance of this provider and picks a path for each widget from the geometry
     * saved for it in WidgetConfigureActivity.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, AirplaneOvalR.class);
        if (ids != null) {
            for (int appWidgetId : ids) {
                int px = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int py = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float pw = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float ph = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as not yet captured; e.g. x
                // = -1 or width = 0 shows the placeholder instead of starting a thread. The
                // placeholder hides the icon and its background, shows the hint text, and makes a
                // tap open the configure activity with the airplane settings action attached.
                if (px < 0 || py < 0 || pw <= 0 || ph <= 0) {
                    RemoteViews placeholderViews = new RemoteViews(appCtx.getPackageName(), R.layout.airplane_oval_r);
                    placeholderViews.setViewVisibility(R.id.airplane_icon, View.GONE);
                    placeholderViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    placeholderViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent tapIntent = WidgetUtils.createConfigIntent(appWidgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
                    WidgetHelper.putTapActionExtras(tapIntent, "reconfigure", true, Settings.ACTION_AIRPLANE_MODE_SETTINGS, "single_tap_action");
                    tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent tapPi = WidgetTapIntents.getActivity(appCtx, appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    placeholderViews.setOnClickPendingIntent(R.id.test_patan, tapPi);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), appWidgetId, placeholderViews);
                } else {
                    // Copied into finals before being handed to the runnable; width and height are
                    // truncated to int, so 120.9 becomes 120.
                    final int fPx = px, fPy = py, fPw = (int) pw, fPh = (int) ph, fId = appWidgetId;
                    // Each widget gets its own named HandlerThread. The thread is started before
                    // its looper is read, because getLooper waits for a started thread to be
                    // ready, and the thread itself is passed into the posted runnable.
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("AirplaneRHintBlur-", appWidgetId));
                    ht.start();
                    new Handler(ht.getLooper()).post(new WidgetHintUpdater2(appCtx, fPx, fPy, fPw, fPh, fId, ht, 16));
                }
            }
        }
    }

    /**
     * Builds and pushes a full RemoteViews for each given id. The airplane-mode flag is read once
     * before the loop, so every widget in one call shows the same state; a missing setting reads
     * as 0, which means off.
     */
    public static void updateWidgets(Context context, AppWidgetManager
            appWidgetManager, int[] appWidgetIds) {

        boolean isEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        // Iterate through each widget and update its UI
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag stored under this class's name gates the real layout. When it is absent or
            // false, the widget shows the material_you_for_2 layout, and a tap there goes to
            // LicenseGate's recovery intent.
            boolean licensed = prefs.getBoolean("AirplaneOvalR", false);

            RemoteViews views;
            if (!licensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.airplane_oval_r);

                // Apply blurred wallpaper background with dark/light and tint overlays
                android.graphics.Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                // A null bitmap leaves the background untouched rather than failing. A colour of
                // 0, which is fully transparent, skips that overlay.
                if (blurred != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int darkLightColor = cfg.getDarkLightColor();
                    if (darkLightColor != 0) {
                        // Drawing needs a mutable bitmap, so the overlay goes on a mutable copy
                        // and the loaded bitmap itself stays unchanged. SRC_ATOP paints the colour
                        // only where the blur already has alpha, so any transparent edges stay
                        // transparent.
                        blurred = blurred.copy(blurred.getConfig(), true);
                        Canvas canvas = new Canvas(blurred);
                        Paint paint = WidgetHelpers.fillPaint(darkLightColor);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                    }
                    views.setImageViewBitmap(R.id.background_image, blurred);
                    int tintColor = cfg.getTintColor();
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
                // These three visibilities undo the placeholder state that refreshAllWidgets may
                // have pushed earlier.
                views.setViewVisibility(R.id.airplane_icon, View.VISIBLE);
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

                // Apply icon tint color
                BlurConfig cfg2 = BlurConfig.load(context);
                int iconTint = cfg2.getIconTintColor();
                views.setInt(R.id.icon_bg, "setColorFilter", iconTint);

                int iconShapeTint = iconTint;
                // When airplane mode is on and the icon tint is non-zero with iconTintAlpha above
                // 60, the icon shape gets a darker tint. Alpha is kept, red and green are
                // multiplied by 0.4 and rounded, and blue goes through argbWithScaledBlue with the
                // same factor. For example, red 200 and green 150 become 80 and 60. In every other
                // case the shape uses the plain icon tint.
                if (isEnabled) {
                    int tintAlpha = cfg2.iconTintAlpha;
                    if (iconTint != 0 && tintAlpha > 60) {
                        int a = Color.alpha(iconTint);
                        int r = Math.round(Color.red(iconTint) * 0.4f);
                        int g = Math.round(Color.green(iconTint) * 0.4f);
                        iconShapeTint = WidgetUtils.argbWithScaledBlue(Color.blue(iconTint), 0.4f, a, r, g);
                    }
                }
                views.setInt(R.id.airplane_icon, "setColorFilter", iconShapeTint);
                views.setInt(R.id.airplane_text, "setColorFilter", iconTint);
            }

            // The drawable choice follows the airplane-mode flag read at the start of the call.
            views.setImageViewResource(R.id.airplane_icon, isEnabled ?
                    R.drawable.airplane_oval_on_r : R.drawable.airplane_oval_r);

            // Sizing is applied only when the host returns an options bundle; otherwise the layout
            // keeps its own dimensions.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null) {
                // The height is in dp, and is the preference when the host has not reported it.
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                int prefHeight = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(prefHeight));
                // Clamp widget height to user preference
                if (maxHeight > prefHeight) maxHeight = prefHeight;
                // Example: a host max height of 110 dp with the default preference 72 gives 72,
                // and a host max of 60 stays 60. A missing key yields Integer.MAX_VALUE, so it
                // always falls back to the preference.
                float maxheight = maxHeight;
                float size;
                // Set the overall widget layout height
                views.setViewLayoutHeight(R.id.test_patan, maxheight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.airplane_icon, maxheight, TypedValue.COMPLEX_UNIT_DIP);
                // The icon's start margin is whatever applyLayoutWidth returns when given the
                // height with factors 2.2 and 0.02 for the icon view.
                views.setViewLayoutMargin(R.id.airplane_icon, RemoteViews.MARGIN_START, WidgetHelper.applyLayoutWidth(maxheight, 2.2f, views, R.id.airplane_icon, TypedValue.COMPLEX_UNIT_DIP, maxheight, 0.02f), TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.airplane_text, maxheight, TypedValue.COMPLEX_UNIT_DIP);

                // The value returned for the text view (factors 2.25 and 0.71) becomes both the
                // width and the height of icon_bg, which makes that background square. Its start
                // margin is 0.155 of the height, e.g. 11.16 dp for 72 dp.
                size = WidgetHelper.applyLayoutWidth(maxheight, 2.25f, views, R.id.airplane_text, TypedValue.COMPLEX_UNIT_DIP, maxheight, 0.71f);
                final float size_last = size;
                views.setViewLayoutHeight(R.id.icon_bg, size_last, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.icon_bg, size_last, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxheight * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

                // --- Box icon size ---
                float density = context.getResources().getDisplayMetrics().density;
                // scaleAndRound gets the dp height, the factor 0.6 and the display density. Its
                // result is used as the bitmap side in pixels, and half of it as the corner
                // radius, so the shape drawn is a circle filling the bitmap.
                int boxSize = WidgetHelper.scaleAndRound(maxheight, 0.6f, density);
                float boxRadius = boxSize / 2f;

                // Solid white marks airplane mode on; the white25 colour resource is used when it
                // is off.
                int iconShapeColor = isEnabled ? Color.WHITE : context.getColor(R.color.white25);
                android.graphics.Bitmap boxBmp = null;
                // createBitmap throws when a side is 0.
                if (boxSize > 0) {
                    boxBmp = android.graphics.Bitmap.createBitmap(boxSize, boxSize, android.graphics.Bitmap.Config.ARGB_8888);
                    Canvas boxCanvas = new Canvas(boxBmp);
                    RectF boxRect = new RectF(0, 0, boxSize, boxSize);
                    float cornerRadius = Math.min(boxRadius, boxRadius);
                    if (cornerRadius < 0) cornerRadius = 0;
                    boxCanvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, WidgetHelper.createColorPaint(1, iconShapeColor));
                }
                // When boxSize is 0 or negative, no bitmap is made and icon_bg keeps its previous
                // image.
                if (boxBmp != null) {
                    views.setImageViewBitmap(R.id.icon_bg, boxBmp);
                }

            }
            // Every render rewires the tap. It opens the configure activity in a new task with the
            // reconfigure flag, the airplane-settings action as the single-tap action, and its
            // label. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
            // PendingIntent, and FLAG_IMMUTABLE sets the mutability that Android 12 and later
            // require.
            Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            WidgetHelper.putTapActionExtras(configIntent, "reconfigure", true, Settings.ACTION_AIRPLANE_MODE_SETTINGS, "single_tap_action");
            configIntent.putExtra("action_label", "Airplane Settings");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize first asks WidgetConfigureActivity to schedule its resize handling for this id,
        // then re-renders just this widget with the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService if it is not already running, re-registers the airplane
        // receiver if the process lost it, then renders every id passed in.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (airplaneModeReceiver == null) {
            registerAirplaneReceiver(context);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to WidgetCleanup after the base callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The first instance added registers the receiver, unless a receiver is already held.
        if (airplaneModeReceiver == null) {
            registerAirplaneReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister. An IllegalArgumentException
        // means the system held no such registration, and it is only logged.
        if (airplaneModeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(airplaneModeReceiver);
                airplaneModeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("AirplaneOvalR", "Airplane receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Airplane-mode broadcasts and update broadcasts both re-render all instances, using ids
        // fetched from AppWidgetManager at that moment rather than ids taken from the intent.
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()) ||
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, AirplaneOvalR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }
}
