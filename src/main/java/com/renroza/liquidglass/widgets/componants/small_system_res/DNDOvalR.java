/*
 * Renders a home-screen widget that shows the Do Not Disturb state as an oval icon over a blurred
 * wallpaper background, and routes taps toward toggling it. updateWidget builds the whole
 * RemoteViews from the current interruption filter, a license preference, the blur settings and
 * the widget's max height. onUpdate, onAppWidgetOptionsChanged, onReceive and updateAllWidgets all
 * end in updateWidget. One static content observer on the global zen_mode setting is shared by
 * every call: registerObserver creates it lazily and onDisabled drops it. updateHintWidgets is a
 * separate path that either starts a background blur task per widget or shows a setup hint.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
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

import unnamed.SettingsObserver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class DNDOvalR extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process; null means nothing is registered,
     * which is what keeps registerObserver from adding a second observer. A process restart clears
     * it, so onUpdate and onReceive register again.
     */
    public static SettingsObserver observer;

    /**
     * The observer keeps the application context rather than the caller's, since this static
     * object outlives any single broadcast. Passing true to registerContentObserver also reports
     * changes to URIs below zen_mode.
     */
    public static void registerObserver(Context context) {
        if (observer == null) {
            observer = new SettingsObserver(
                    new Handler(Looper.getMainLooper()),
                    context.getApplicationContext(),
                    2
            );
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), true, observer);
            Log.d("DNDOvalLog", "DND observer registered");
        }
    }

    /**
     * For each placed widget this reads the position and size saved by the configure activity.
     * Usable geometry starts a WidgetHintTask2 on a new HandlerThread, and that thread is handed
     * to the task. Otherwise the oval is swapped for the hint text, and a tap reopens
     * configuration.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, DNDOvalR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative coordinate or a zero size counts as no saved geometry. For example, x =
            // 120 with y = -1 falls to the hint branch.
            if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                // Each qualifying widget gets its own thread named with its id, so the blur work
                // for several widgets runs off the main thread.
                android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("DNDRHintBlur-", widgetId));
                ht.start();
                new android.os.Handler(ht.getLooper()).post(new WidgetHintTask2(
                        appContext, x, y, (int) w, (int) h, widgetId, ht, 18));
            } else {
                RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.d_n_d_oval_r);
                rv.setViewVisibility(R.id.dnd_icon, android.view.View.GONE);
                rv.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                Intent pick = WidgetUtils.intentWithWidgetId(widgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                pick.putExtra("reconfigure", true);
                pick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rv.setOnClickPendingIntent(R.id.test_patan,
                        WidgetTapIntents.getActivity(appContext, widgetId,
                                pick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), widgetId, rv);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDOvalR.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
        registerObserver(context);
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    /**
     * Runs when the last widget of this provider is removed. Nulling the field lets a later
     * onEnabled or registerObserver register a fresh observer.
     */
    @Override
    public final void onDisabled(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            Log.d("DNDOvalLog", "DND observer unregistered");
        }
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
     * and the rest; only TOGGLE_DND is handled here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Changing the filter without notification policy access throws a SecurityException.
            // So without access, the user is sent to the access settings and nothing is toggled.
            if (nm == null || !nm.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            // Any filter other than ALL (priority, alarms or none) counts as on. Each such state
            // is switched to ALL, and ALL is switched to NONE, so priority mode is turned off by
            // one tap.
            boolean isCurrentlyOn = nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
            // Registering before the write means the zen_mode change is observed even when a
            // restart has cleared the static field. updateAllWidgets then redraws at once instead
            // of waiting for the observer.
            registerObserver(context);
            NotificationManager nm1 = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm1 != null) {
                nm1.setInterruptionFilter(isCurrentlyOn
                        ? NotificationManager.INTERRUPTION_FILTER_ALL
                        : NotificationManager.INTERRUPTION_FILTER_NONE);
            }

            updateAllWidgets(context);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDOvalR.class);

        if (widgetIds != null) {
            for (int id : widgetIds) {
                updateWidget(context, appWidgetManager, id);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, android.os.Bundle newOptions) {
        com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.scheduleResize(
                appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * A null NotificationManager is treated as DND off. Both the locked and the normal branch
     * continue into the icon drawable, the height-based sizing and the tap intent below before the
     * views are pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isDndOn = nm != null &&
                nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAllowed = prefs.getBoolean("DNDOvalR", false);

        RemoteViews rv;
        // When the "DNDOvalR" preference is unset or false, the locked layout is used and a tap
        // fires the license recovery intent.
        if (!isAllowed) {
            rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.d_n_d_oval_r);

            // Blurred background
            android.graphics.Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
            if (blurBmp != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlay = cfg.getDarkLightColor();
                // An overlay of 0 means none. Otherwise the blur is copied to a mutable bitmap
                // because a Canvas cannot draw into an immutable one. SRC_ATOP colors only pixels
                // that already have alpha, so transparent edges stay transparent.
                if (overlay != 0) {
                    blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    android.graphics.Canvas c = new android.graphics.Canvas(blurBmp);
                    android.graphics.Paint op = WidgetHelpers.createColorPaint(overlay);
                    op.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(op);
                }
                rv.setImageViewBitmap(R.id.background_image, blurBmp);
                int tint = cfg.getTintColor();
                if (tint != 0) rv.setInt(R.id.background_image, "setColorFilter", tint);
            }

            // Show icon elements, hide hint
            rv.setViewVisibility(R.id.dnd_icon, android.view.View.VISIBLE);
            rv.setViewVisibility(R.id.icon_bg, android.view.View.VISIBLE);
            rv.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);

            BlurConfig ibCfg = BlurConfig.load(context);
            int iconBgColor = ibCfg.getIconTintColor();
            rv.setInt(R.id.icon_bg, "setColorFilter", iconBgColor);

            int iconColor = iconBgColor;
            // With DND on, a non-zero tint and iconTintAlpha above 60, the icon is darkened by
            // 0.40: red 200 becomes 80 and green 100 becomes 40. Alpha is kept, and blue plus the
            // factor go to darkenedColor. The background and the text keep the undarkened tint.
            if (isDndOn) {
                int ia = ibCfg.iconTintAlpha;
                if (iconBgColor != 0 && ia > 60) {
                    float dnf = 0.40f;
                    int a2 = Color.alpha(iconBgColor);
                    int r2 = Math.round(Color.red(iconBgColor) * dnf);
                    int g2 = Math.round(Color.green(iconBgColor) * dnf);
                    iconColor = WidgetUtils.darkenedColor(Color.blue(iconBgColor), dnf, a2, r2, g2);
                }
            }
            rv.setInt(R.id.dnd_icon, "setColorFilter", iconColor);
            rv.setInt(R.id.dnd_text, "setColorFilter", iconBgColor);
        }

        int iconRes = isDndOn ? R.drawable.dnd_oval_on_r : R.drawable.dnd_oval_r;
        rv.setImageViewResource(R.id.dnd_icon, iconRes);

        android.os.Bundle options = manager.getAppWidgetOptions(widgetId);
        if (options != null) {
            // The effective size w is the smaller of appWidgetMaxHeight and the saved cap, which
            // defaults to 72. A max height of 110 gives 72, and 50 gives 50. A missing max height
            // gives the cap.
            int defaultMaxHeight = prefs.getInt("pref_oval_max_height", 72);
            int height = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            Log.d("Check value", String.valueOf(defaultMaxHeight));
            float w = (height > defaultMaxHeight) ? defaultMaxHeight : height;

            rv.setViewLayoutHeight(R.id.test_patan, w, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutHeight(R.id.dnd_icon, w, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.dnd_icon, RemoteViews.MARGIN_START,
                    WidgetHelper.applyLayoutWidth(w, 2.2f, rv, R.id.dnd_icon,
                            TypedValue.COMPLEX_UNIT_DIP, w, 0.02f),
                    TypedValue.COMPLEX_UNIT_DIP);

            rv.setViewLayoutHeight(R.id.dnd_text, w, TypedValue.COMPLEX_UNIT_DIP);
            float bgH = WidgetHelper.applyLayoutWidth(w, 2.25f, rv, R.id.dnd_text,
                    TypedValue.COMPLEX_UNIT_DIP, w, 0.71f);
            rv.setViewLayoutHeight(R.id.icon_bg, bgH, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.icon_bg, bgH, TypedValue.COMPLEX_UNIT_DIP);
            // The circle's start margin is 15.5% of w: 11.16 dp for w = 72, and 7.75 dp for w =
            // 50.
            rv.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START,
                    0.155f * w, TypedValue.COMPLEX_UNIT_DIP);

            // Bitmap sizes are in pixels, so the screen density enters pxSize. A corner radius of
            // half the side turns the rounded square into a circle; for example, a 130 px bitmap
            // gets radius 65. A zero size leaves icon_bg's image unchanged.
            int pxSize = WidgetHelper.scaleAndRound(w, 0.60f, context.getResources().getDisplayMetrics().density);
            float cornerRadius = (float) pxSize / 2;
            // Solid white marks DND on and white25 marks it off. The icon_bg color filter set
            // above still tints the circle in the normal layout.
            int bgColor = isDndOn ? Color.WHITE : context.getColor(R.color.white25);
            android.graphics.Bitmap ovalBmp = pxSize > 0
                    ? android.graphics.Bitmap.createBitmap(pxSize, pxSize, android.graphics.Bitmap.Config.ARGB_8888)
                    : null;
            if (ovalBmp != null) {
                android.graphics.Canvas canvas = new android.graphics.Canvas(ovalBmp);
                android.graphics.RectF rect = new android.graphics.RectF(0, 0, pxSize, pxSize);
                float r = Math.min(cornerRadius, cornerRadius);
                if (r < 0) r = 0;
                android.graphics.Paint paint = WidgetHelper.createColorPaint(android.graphics.Paint.ANTI_ALIAS_FLAG, bgColor);
                canvas.drawRoundRect(rect, r, r, paint);
            }
            if (ovalBmp != null) rv.setImageViewBitmap(R.id.icon_bg, ovalBmp);
        }

        // The widget never sends TOGGLE_DND itself. It hands that broadcast intent to the
        // configure activity in the single_tap_action extra. NEW_TASK is needed because the launch
        // comes from outside an activity.
        Intent toggleIntent = StringFormatter.actionIntent(context, DNDOvalR.class, "TOGGLE_DND");
        Intent tapIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        tapIntent.putExtra("reconfigure", true);
        tapIntent.putExtra("single_tap_action", toggleIntent);
        tapIntent.putExtra("action_label", "Toggle DND");
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        rv.setOnClickPendingIntent(R.id.test_patan, pi);
        WidgetCaptureUpdates.update(manager, widgetId, rv);
    }
}
