/*
 * Renders a home-screen widget showing how long ago the device booted, drawn as a text bitmap over
 * a blurred wallpaper crop. Both onUpdate and onReceive funnel into the static updateWidget, which
 * rebuilds the whole RemoteViews for one widget id and pushes it through WidgetCaptureUpdates. One
 * static TimeTickReceiver is shared by every instance of this provider. It is registered on the
 * application context from onUpdate or onEnabled and dropped in onDisabled. Options changes
 * schedule a resize, then re-render with the host's new size bundle.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class Uptimewidget extends AppWidgetProvider {

    /**
     * Registers the shared receiver before rendering, because after a process restart the static
     * field starts out null again; each id is then rendered with its current size options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (timeChangeReceiver == null) registerTimeReceiver(context);
        ServiceHelper.startServiceIfNotStarted(context, Uptimewidget.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }

    /**
     * Builds and pushes the full view tree for one widget. Options may be null; the uptime text
     * and layout height are then left as the layout defines them, while the background and tap
     * action are still set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is stored under this class's simple name in default preferences. Without
        // it, only the locked layout with its license-recovery tap is pushed, and nothing else is
        // drawn.
        boolean isPremium = prefs.getBoolean("Uptimewidget", false);
        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.uptimewidget);

        Bitmap blurredBackground = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (blurredBackground != null) {

            BlurConfig cfg = BlurConfig.load(context);
            int darkLight = cfg.getDarkLightColor();
            if (darkLight != 0) {
                // Canvas needs a mutable bitmap, so the dark/light colour is drawn on a copy.
                // SRC_ATOP paints only over pixels the blur already has, so transparent areas stay
                // transparent.
                Bitmap mutable = blurredBackground.copy(blurredBackground.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                android.graphics.Paint darkLightPaint = WidgetHelpers.createColorPaint(darkLight);
                darkLightPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(darkLightPaint);
                blurredBackground = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, blurredBackground);

            int tintColor = cfg.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        views.setViewVisibility(R.id.last_uptime, View.VISIBLE);
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);

        if (options != null) {
            int maxHeight = options.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);

            int maxHeightUser = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightUser));

            // The host's max height (Integer.MAX_VALUE when absent) is clamped to the user cap.
            // For example, host 110 dp with the default cap 72 gives 72, and host 60 gives 60.
            int finalHeightDp = (maxHeight > maxHeightUser) ? maxHeightUser : maxHeight;

            // Time since boot, including deep sleep, so the label counts from the last restart.
            long uptimeMillis = SystemClock.elapsedRealtime();

            // Integer division truncates at each step: 90,000,000 ms is 1500 minutes, 25 hours and
            // 1 day, so the text reads "1 Day Ago". Only the largest nonzero unit is shown.
            long totalMinutes = uptimeMillis / 1000 / 60;
            long totalHours = totalMinutes / 60;
            long totalDays = totalHours / 24;

            String text;

            if (totalDays > 0) {
                text = totalDays + (totalDays == 1 ? " Day Ago" : " Days Ago");
            } else if (totalHours > 0) {
                text = totalHours + "h Ago";
            } else if (totalMinutes > 0) {
                text = totalMinutes + "m Ago";
            } else {
                text = "Just now";
            }

            // Text height is a fifth of the widget height, 14.4 dp at 72 dp. The text is rendered
            // to a bitmap because last_uptime is fed as an image.
            float textHeight = finalHeightDp * 0.20f;
            Bitmap btimg = TextBitmapCreator.createTextBitmap(
                    context,
                    text,
                    textHeight,
                    64,
                    Gravity.CENTER,
                    false
            );
            views.setImageViewBitmap(R.id.last_uptime, btimg);
            views.setViewLayoutHeight(R.id.widget_layout, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);

            int tintColor = BlurConfig.load(context).getIconTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.last_uptime, "setColorFilter", tintColor);
            }
        }

        Intent intent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);

        Intent openDevInfoIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        // When no activity handles the device-info settings action, the general settings screen is
        // nested instead. The configure activity receives it as the single-tap action.
        if (openDevInfoIntent.resolveActivity(context.getPackageManager()) == null) {
            openDevInfoIntent = new Intent(Settings.ACTION_SETTINGS);
        }

        intent.putExtra("single_tap_action", openDevInfoIntent);
        intent.putExtra("action_label", "Device Info");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        views.setOnClickPendingIntent(R.id.widget_layout,
                WidgetTapIntents.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
        );

        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * Shared by all instances for the life of the process. Null means not registered; it returns
     * to null only after a successful unregister in onDisabled.
     */
    public static TimeTickReceiver timeChangeReceiver;

    /**
     * The null check makes repeat calls no-ops. The application context keeps the registration
     * beyond the provider's short-lived context. From Android 13 a dynamic receiver must state its
     * export flag.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeChangeReceiver == null) {
            timeChangeReceiver = new TimeTickReceiver(7);
            IntentFilter filter = WidgetHelper.createFilterWithActions(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_DATE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, filter);
            }


        }
    }

    /**
     * The base class dispatches the standard widget actions first. Battery or date broadcasts that
     * reach this provider then refresh every placed widget of this class.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(manager, context, Uptimewidget.class);
            for (int id : ids) {
                updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (timeChangeReceiver == null) registerTimeReceiver(context);
    }

    /**
     * Runs when the last instance is removed. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which is logged instead of crashing the provider.
     */
    @Override
    public final void onDisabled(Context context) {

        if (timeChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeChangeReceiver);
                timeChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("UptimewidgetTAG", "Receiver was not registered");
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Renders with the new bundle rather than the stored options, so the text size and height
     * follow the new bounds right away.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(widgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        updateWidget(context, appWidgetManager, widgetId, newOptions);
    }
}
