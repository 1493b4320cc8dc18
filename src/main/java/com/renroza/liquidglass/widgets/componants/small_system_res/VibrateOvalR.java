/*
 * Shows the phone's vibrate ringer state as a home-screen widget and switches between normal and
 * vibrate. Every redraw ends in updateWidget, which builds RemoteViews from the ringer mode, a
 * stored unlock flag, a blurred wallpaper bitmap and the widget's reported height, then passes
 * them to WidgetCaptureUpdates. onUpdate, onAppWidgetOptionsChanged and the TOGGLE_VIBRATE action
 * in onReceive all lead to updateWidget. A tap opens WidgetConfigureActivity, and the
 * TOGGLE_VIBRATE intent travels with it as an extra. All instances share one static
 * SettingsObserver on the ringer-mode setting, which is registered while the field is null and
 * cleared in onDisabled.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.NotificationManager;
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
import android.media.AudioManager;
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
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.SettingsObserver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class VibrateOvalR extends AppWidgetProvider {

    /**
     * Static, so every instance of this provider in the process shares it. Null means no observer
     * is registered. The field is also reset to null when the process restarts, which is why
     * several callbacks re-register it.
     */
    public static SettingsObserver ringerObserver;

    /**
     * Registers only while the field is null, so repeated calls from onEnabled, onUpdate and
     * onReceive never stack duplicate observers. The observer is built on the main looper and
     * given the application context rather than the caller's short-lived context.
     */
    public static void registerRingerObserver(Context context) {
        if (ringerObserver == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ringerObserver = new SettingsObserver(handler, context.getApplicationContext(), 10);
            // The true argument (notifyForDescendants) also reports changes to URIs below the
            // ringer-mode setting URI.
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("mode_ringer"),
                    true,
                    ringerObserver
            );
            Log.d("VibrateOvalLog", "Ringer mode observer registered");
        }
    }

    /**
     * For each instance, reads the hint rectangle stored by WidgetConfigureActivity. If a
     * rectangle is stored, it is rendered off the main thread; if not, the widget falls back to a
     * hint-text layout whose tap reopens configuration.
     */
    public static void updateHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, VibrateOvalR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int hintX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int hintY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float hintWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float hintHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A rectangle counts as stored only when x and y are zero or more and both sizes
                // are positive. For example, x = -1 or width = 0f takes the hint-text branch.
                if (hintX >= 0 && hintY >= 0 && !(hintWidth <= 0f) && !(hintHeight <= 0f)) {
                    // Render the hint blur on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("VibrateRHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater(appContext, hintX, hintY, (int) hintWidth, (int) hintHeight, appWidgetId, thread, 24));
                } else {
                    // No saved hint area: show the hint text and open configuration on tap
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.vibrate_oval_r);
                    // The icon and its round background are hidden, leaving only the hint text
                    // visible.
                    views.setViewVisibility(R.id.vibrate_icon, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent configIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    configIntent.putExtra("reconfigure", true);
                    // NEW_TASK is needed to start an activity from outside an activity context.
                    // CLEAR_TOP reuses a configure screen already in the task instead of stacking
                    // another on top.
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.test_patan,
                            WidgetTapIntents.getActivity(appContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // The system calls this when the first instance of this provider is added.
        registerRingerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The system calls this when the last instance is removed. Nulling the field lets a later
        // onEnabled register a fresh observer.
        if (ringerObserver != null) {
            context.getContentResolver().unregisterContentObserver(ringerObserver);
            ringerObserver = null;
            Log.d("VibrateOvalLog", "Ringer mode observer unregistered");
        }
    }

    @Override
    public final void onUpdate(Context context,
    AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before any instance is drawn.
        ServiceHelper.startServiceIfNotStarted(context, VibrateOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        // Registered after drawing. This also restores the observer if the process restarted and
        // the static field was lost.
        registerRingerObserver(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only this custom action is handled here; standard widget broadcasts are dispatched by
        // super.onReceive above.
        if ("TOGGLE_VIBRATE".equals(intent.getAction())) {
            // Check DND policy access before toggling
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The toggle goes ahead only with notification-policy (Do Not Disturb) access. A null
            // NotificationManager is treated the same as missing access: the user is sent to the
            // system screen that grants it, and the method returns without touching the ringer
            // mode.
            if (notificationManager == null || !notificationManager.isNotificationPolicyAccessGranted()) {
                // Permission is NOT granted -> Redirect to settings
                Intent accessIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                accessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(accessIntent);
                Toast.makeText(context, "Please allow DND access to toggle vibration.", Toast.LENGTH_LONG).show();
                return;
            }

            // Re-registers in case a process restart cleared the observer before any onUpdate ran.
            registerRingerObserver(context);

            AudioManager audioManager = (AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int current = audioManager.getRingerMode();
                // Any mode other than normal, including silent, goes to normal, and normal goes to
                // vibrate. Starting from silent, taps therefore give silent → normal → vibrate →
                // normal.
                int next = (current != AudioManager.RINGER_MODE_NORMAL)
                        ? AudioManager.RINGER_MODE_NORMAL
                        : AudioManager.RINGER_MODE_VIBRATE;
                audioManager.setRingerMode(next);

                // Refresh widgets to show updated state
                refreshWidgets(context);
            }
        }
    }

    /**
     * Looks up every instance of this provider and redraws each one through updateWidget. If the
     * id lookup returns null, nothing is drawn.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, VibrateOvalR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Builds the full view tree for one instance in order: layout chosen by the unlock flag,
     * background and tints, icon for the ringer mode, sizing from the host's height, then the tap
     * intent. The result is pushed at the end.
     */
    public static void updateWidget(Context context,
    AppWidgetManager appWidgetManager, int appWidgetId) {

        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager counts as not vibrating, and so does silent mode.
        boolean isVibrateMode = audioManager != null
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

        // Get SharedPreferences instance
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is stored under the class name; a missing key means locked.
        boolean unlockFlag = prefs.getBoolean("VibrateOvalR", false); // default = false

        RemoteViews views;
        if (!unlockFlag) {
            // VibrateOvalR not unlocked -> show locked layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tap opens the license recovery screen
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.vibrate_oval_r);

            // Load shared blur bitmap via helper utility
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap, the background image keeps whatever the layout defines.
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlayColor = cfg.getDarkLightColor();
                // An overlay color of 0 (fully transparent) skips the overlay pass.
                if (overlayColor != 0) {
                    // Canvas requires a mutable bitmap, so the loaded one is copied first; the
                    // copy then replaces it.
                    Bitmap mutable = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints the color only where the bitmap already has pixels, so
                    // transparent areas such as rounded corners stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                    blurBitmap = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = cfg.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            views.setViewVisibility(R.id.vibrate_icon, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

            // Read saved color
            BlurConfig restoreCfg = BlurConfig.load(context);
            int saved = restoreCfg.getIconTintColor();
            views.setInt(R.id.icon_bg, "setColorFilter", saved);

            // Tint main icon; when vibrate is on, adjust a visible tint (alpha > 60)
            int iconColorToApply = saved;
            // The icon is darkened only in vibrate mode, with a nonzero saved color and an alpha
            // setting above 60. Worked example: saved 0xFF8040C0 keeps alpha 255 and gives r =
            // round(128 × 0.4) = 51 and g = round(64 × 0.4) = 26. Blue (192) and the factor are
            // then passed to blendTint, which returns the final color.
            if (isVibrateMode && saved != 0 && restoreCfg.iconTintAlpha > 60) {
                float t = 0.40f;
                int a = Color.alpha(saved);
                int r = Math.round(Color.red(saved) * t);
                int g = Math.round(Color.green(saved) * t);
                iconColorToApply = WidgetUtils.blendTint(Color.blue(saved), t, a, r, g);
            }
            views.setInt(R.id.vibrate_icon, "setColorFilter", iconColorToApply);

            // Apply the saved tint color to the text as well
            views.setInt(R.id.vibrate_text, "setColorFilter", saved);
        }

        // Toggle icon based on ringer mode
        views.setImageViewResource(R.id.vibrate_icon,
                isVibrateMode
                        ? R.drawable.vibrate_oval_on_r
                        : R.drawable.vibrate_oval_r);

        // Measure current widget height to constrain icon and background size
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            // The host reports this height in dp. If the key is missing, Integer.MAX_VALUE is
            // used, which the preference cap below then limits.
            int hDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int pxH = hDp;
            // The used height is the smaller of the host's height and this preference, which
            // defaults to 72. A host reporting 110 dp gives lH = 72; a host reporting 60 dp gives
            // lH = 60. Despite the px names, these values are dp.
            int prefMax = prefs.getInt("pref_oval_max_height", 72);
            android.util.Log.d("Check value", String.valueOf(prefMax));
            int origPxH = pxH;
            if (pxH > prefMax) origPxH = prefMax;

            float lH = origPxH;

            views.setViewLayoutHeight(R.id.test_patan, lH, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.vibrate_icon, lH, TypedValue.COMPLEX_UNIT_DIP);

            float iconHeight = 2.2f;
            float iconDivider = 0.02f;

            // Passes the height, the 2.2 ratio and the 0.02 divider to the helper. The value it
            // returns becomes the icon's start margin.
            float iconMargin = WidgetHelper.applyLayoutWidth(lH, iconHeight, views, R.id.vibrate_icon, TypedValue.COMPLEX_UNIT_DIP, lH, iconDivider);

            float cl = lH;
            views.setViewLayoutMargin(R.id.vibrate_icon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);

            float textHeight = 2.25f;
            float textDivider = 0.71f;

            views.setViewLayoutHeight(R.id.vibrate_text, lH, TypedValue.COMPLEX_UNIT_DIP);
            // The value returned for the text view is reused as the width and height of the square
            // icon_bg.
            float opacityBg = WidgetHelper.applyLayoutWidth(lH, textHeight, views, R.id.vibrate_text, TypedValue.COMPLEX_UNIT_DIP, lH, textDivider);

            float divideBy = 2f;
            float scaleBg = 0.6f;

            views.setViewLayoutHeight(R.id.icon_bg, opacityBg, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, opacityBg, TypedValue.COMPLEX_UNIT_DIP);

            // The background's start margin is 15.5% of the height; at lH = 72 that is 11.16 dp.
            float pxHeight = cl * 0.155f;
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, pxHeight, TypedValue.COMPLEX_UNIT_DIP);


            // Screen density turns the dp height into pixels for the background bitmap.
            float density = context.getResources().getDisplayMetrics().density;
            float size = lH;

            // Width is set equal to height, so sizePx is simply the scaled pixel size. A radius of
            // half the side makes drawRoundRect produce a full circle: for 100 px, the radius is
            // 50.
            int maxHeightPx = WidgetHelper.scaleAndRound(size, scaleBg, density);
            Bitmap backgroundBitmap = null;
            int maxWidthPx = maxHeightPx;
            int sizePx = Math.min(
                    maxHeightPx,
                    maxWidthPx
            );
            float radiusPx = sizePx / divideBy;

            // A size of zero or less skips bitmap creation, and icon_bg keeps its earlier image.
            if (maxHeightPx > 0 && maxWidthPx > 0) {
                // White when vibrate is on, translucent white otherwise
                int baseColor = isVibrateMode ? 0xFFFFFFFF  : context.getColor(R.color.white25);

                // Create final rounded bitmap
                backgroundBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundBitmap);
                RectF rect = new RectF(0, 0, sizePx, sizePx);
                float cornerRadius = Math.min(radiusPx, radiusPx);
                if (cornerRadius < 0f) cornerRadius = 0f;
                // The circle is drawn into a fresh ARGB_8888 bitmap, so the pixels outside it stay
                // transparent.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, WidgetHelper.createColorPaint(1, baseColor));
            }

            if (backgroundBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, backgroundBitmap);
            }


        }
        // Simple toggle-vibrate action on click
        Intent toggleIntent = StringFormatter.createActionIntent(context, VibrateOvalR.class, "TOGGLE_VIBRATE");
        
        // Configuration intent - opens configuration with action intent to expose in config UI
        Intent configIntent = WidgetUtils.createIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", toggleIntent);
        configIntent.putExtra("action_label", "Toggle Vibrate");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with these
        // ones. FLAG_IMMUTABLE stops the launcher from altering the intent.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

        // Push updates to widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // A resize is scheduled first, then the instance is redrawn right away with the new size
        // options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
