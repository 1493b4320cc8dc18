/*
 * Renders a home-screen widget that shows whether the mobile-data connection is up, drawn over a
 * blurred wallpaper image with colours from BlurConfig. A static broadcast receiver for
 * connectivity changes is registered on the application context when the first instance appears,
 * and removed in onDisabled. When that action or a widget-update action reaches onReceive, every
 * instance is rebuilt through updateWidgetViews. updateWidgetViews reads the cellular state once,
 * then builds one RemoteViews per widget: a licence prompt or the full layout, sizing taken from
 * the widget's reported height, and a tap target that opens the configure screen.
 * refreshAllWidgets is separate: it shows a setup hint on widgets whose saved position is missing,
 * and hands the others to a background task per widget.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import unnamed.CalendarLaunchSpec;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class MobileDataWidgetOvalR extends AppWidgetProvider {
    /**
     * Shared by every instance in the process. Null means no receiver is registered. It is set by
     * registerConnectivityReceiver and cleared in onDisabled only after a successful unregister.
     */
    public static CalendarLaunchSpec connectivityReceiver;
    /**
     * Registers at most once while the field is non-null. It uses the application context so the
     * registration outlives the single onReceive call of this provider.
     */
    public static void registerConnectivityReceiver(Context context) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new CalendarLaunchSpec(2);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
            // The flag overload only exists from Android 13, so older versions use the
            // two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
            }
        }
    }
    /**
     * Redraws every placed instance from its saved capture geometry. Missing geometry gets the
     * hint layout straight away on the calling thread. Valid geometry is handed to a
     * WidgetHintUpdater4 on its own background thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, MobileDataWidgetOvalR.class);
        // A null id list means there is nothing to refresh.
        if (widgetIds == null) return;

        for (int id : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            // Any negative coordinate or non-positive size counts as "not captured yet". For
            // example, a saved width of 0 sends the widget to the hint layout even when x and y
            // are valid.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.mobile_data_widget_oval_r);
                views.setViewVisibility(R.id.data_icon, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent tapIntent = WidgetUtils.createConfigIntent(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                // The tap reopens the configure screen in reconfigure mode, with the
                // internet-connectivity settings panel as the single-tap action.
                WidgetHelper.putBoolAndIntent(tapIntent, "reconfigure", true, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, "single_tap_action");
                tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent tapPi = WidgetTapIntents.getActivity(appContext, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.test_patan, tapPi);
                AppWidgetManager appManager = AppWidgetManager.getInstance(appContext);
                WidgetCaptureUpdates.update(appManager, id, views);

                // Skips the background task, because there is no geometry to blur from.
                continue;
            }

            final int appWidgetId = id;
            // Each positioned widget gets its own named HandlerThread, so the blur work runs off
            // the caller's thread. The thread is passed to the task, and this method keeps no
            // reference to it after posting.
            HandlerThread thread = new HandlerThread(StringFormatter.formatWithIndex("MobileDataRHintBlur-", id));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            final HandlerThread finalThread = thread;

            // The saved width and height are truncated to whole numbers before they reach the
            // task.
            handler.post(new WidgetHintUpdater4(appContext, x, y, (int) width, (int) height, appWidgetId, finalThread, 15));
        }
    }
    /**
     * Connectivity is read once before the loop, so every id in one call shows the same state.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isConnected = false;

        // Uses the deprecated per-type query for mobile networks. A null manager or null
        // NetworkInfo leaves isConnected false, so the widget shows the disconnected look.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            @SuppressWarnings("deprecation")
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews remoteViews;
            // The licence flag is stored under this class's simple name. When it is false, the
            // licence layout is used and its root launches LicenseGate's recovery intent. The
            // sizing and icon steps below still run on that layout.
            boolean isProVersion = sharedPreferences.getBoolean("MobileDataWidgetOvalR", false);
            if (!isProVersion) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_oval_r);
                Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (bitmap != null) {
                    BlurConfig cfg = BlurConfig.load(context);
                    int dl = cfg.getDarkLightColor();
                    // A value of 0 means no dark or light overlay. The bitmap is copied as mutable
                    // because a Canvas can only draw into a mutable bitmap. SRC_ATOP paints the
                    // colour only where the blur already has pixels, so transparent corners stay
                    // transparent.
                    if (dl != 0) {
                        Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint overlay = WidgetHelpers.createColorPaint(dl);
                        overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(overlay);
                        bitmap = mutable;
                    }
                    remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
                    int tintColor = cfg.getTintColor();
                    // A tint of 0 leaves the background without a colour filter.
                    if (tintColor != 0) {
                        remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                // Undoes the hiding done by refreshAllWidgets' hint layout once the widget is
                // licensed and rendered.
                remoteViews.setViewVisibility(R.id.data_icon, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

                BlurConfig blurConfig = BlurConfig.load(context);
                int iconTint = blurConfig.getIconTintColor();
                // The icon background always receives the configured tint, even when it is 0.
                remoteViews.setInt(R.id.icon_bg, "setColorFilter", iconTint);
                int dataTintColor = iconTint;
                // When connected, a non-zero tint with iconTintAlpha above 60 produces a darker
                // colour for the data icon. For example, red 200 becomes round(80.0) = 80 and
                // green 255 becomes round(102.0) = 102. Alpha is kept, and blue and the 0.4 factor
                // go to computeDimmedColor.
                if (isConnected) {
                    int alpha = blurConfig.iconTintAlpha;
                    if (iconTint != 0 && alpha > 60) {
                        int origA = Color.alpha(iconTint);
                        int origR = Color.red(iconTint);
                        int origG = Color.green(iconTint);
                        int origB = Color.blue(iconTint);
                        int dimA = origA;
                        int dimR = Math.round(origR * 0.4f);
                        int dimG = Math.round(origG * 0.4f);
                        dataTintColor = WidgetUtils.computeDimmedColor(origB, 0.4f, dimA, dimR, dimG);
                    }
                }
                // Disconnected widgets, or ones that fail the alpha test, use the undimmed tint.
                remoteViews.setInt(R.id.data_icon, "setColorFilter", dataTintColor);

                // The text always keeps the undimmed icon tint.
                remoteViews.setInt(R.id.mobile_data_text, "setColorFilter", iconTint);
            }

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Without options the layout keeps its XML sizes and no circular icon bitmap is drawn.
            if (options != null) {
                // Despite its name, this variable holds the reported maximum height. It is capped
                // by "pref_oval_max_height" (default 72), so a 110 dp option becomes 72, and so
                // does an absent key.
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                int prefValue = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(prefValue));
                minHeight = Math.min(minHeight, prefValue);
                float widgetMaxHeight = minHeight;
                // The same dp height is applied to the tap target, the icon and the text, so they
                // scale together with the widget.
                remoteViews.setViewLayoutHeight(R.id.test_patan, widgetMaxHeight, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.data_icon, widgetMaxHeight, TypedValue.COMPLEX_UNIT_DIP); // Set max height
                // The icon's start margin is whatever WidgetHelper.applyLayoutWidth returns for
                // this height, 2.2f and 0.02f. That call also receives the views and the icon id.
                remoteViews.setViewLayoutMargin(R.id.data_icon, RemoteViews.MARGIN_START, WidgetHelper.applyLayoutWidth(widgetMaxHeight, 2.2f, remoteViews, R.id.data_icon, TypedValue.COMPLEX_UNIT_DIP, widgetMaxHeight, 0.02f), TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.mobile_data_text, widgetMaxHeight, TypedValue.COMPLEX_UNIT_DIP);
                float mobileDataTextMaxHeight = WidgetHelper.applyLayoutWidth(widgetMaxHeight, 2.25f, remoteViews, R.id.mobile_data_text, TypedValue.COMPLEX_UNIT_DIP, widgetMaxHeight, 0.71f);
                // The value from applyLayoutWidth is used for both sides of icon_bg, which keeps
                // that view square.
                remoteViews.setViewLayoutHeight(R.id.icon_bg, mobileDataTextMaxHeight, TypedValue.COMPLEX_UNIT_DIP); // Set max height
                remoteViews.setViewLayoutWidth(R.id.icon_bg, mobileDataTextMaxHeight, TypedValue.COMPLEX_UNIT_DIP);  // Set max width
                // The start margin scales with height: a 72 dp height gives 0.155 × 72 = 11.16 dp.
                remoteViews.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, 0.155f * widgetMaxHeight, TypedValue.COMPLEX_UNIT_DIP);

                float iconSizeDp = 0.6f;
                float density = context.getResources().getDisplayMetrics().density;
                // The pixel size comes from the capped height, the 0.6 factor and the screen
                // density.
                int iconSizePx = WidgetHelper.toPixelSize(widgetMaxHeight, iconSizeDp, density);

                // Connected widgets get a solid white disc, and disconnected ones get the white25
                // colour resource.
                int icon_color = isConnected ? Color.WHITE : context.getColor(R.color.white25);

                // Draw the round icon background as a bitmap
                float cornerRadius = iconSizePx / 2f;
                // A non-positive size skips the drawing, because Bitmap.createBitmap throws on
                // zero or negative dimensions.
                Bitmap iconBitmap = (iconSizePx > 0) ? Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888) : null;
                if (iconBitmap != null) {
                    Canvas canvas = new Canvas(iconBitmap);
                    RectF rect = new RectF(0, 0, iconSizePx, iconSizePx);
                    Paint paint = WidgetHelper.createColorPaint(Paint.ANTI_ALIAS_FLAG, icon_color);
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                }

                if (iconBitmap != null) {
                    // Replaces icon_bg's image. The colour filter set earlier still applies on top
                    // of it.
                    remoteViews.setImageViewBitmap(R.id.icon_bg, iconBitmap);
                }
            }

            // The icon drawable is chosen from connectivity alone, and this runs for both the
            // licensed and unlicensed layouts.
            int dataIconRes = isConnected ? R.drawable.data_icon_on2 : R.drawable.data_icon_off2;
            remoteViews.setImageViewResource(R.id.data_icon, dataIconRes);

            // The tap opens the configure screen for this widget, passing the connectivity panel
            // as the single-tap action and "Data Settings" as its label. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing matching PendingIntent, so the latest ones are
            // used.
            Intent pendingIntent = new Intent(context, WidgetConfigureActivity.class);
            pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent.putExtra("reconfigure", true);
            pendingIntent.putExtra("single_tap_action", new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            pendingIntent.putExtra("action_label", "Data Settings");
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent1 = WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    pendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.test_patan, pendingIntent1);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);

        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the views are rebuilt against the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] appWidgetIds = {appWidgetId};
        updateWidgetViews(context, appWidgetManager, appWidgetIds);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup runs after the framework's default handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only when unregistering succeeds. If the receiver was not
        // registered with this context, the IllegalArgumentException is logged and the field keeps
        // its value.
        if (connectivityReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MobileDataWidgetOvalR", "Mobile data receiver was not registered");
            }
        }
    }
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The receiver is registered when the first instance of this widget is placed.
        if (connectivityReceiver == null) {
            registerConnectivityReceiver(context);
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts first. Then a connectivity
        // change or an update request rebuilds every instance of this provider.
        super.onReceive(context, intent);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, MobileDataWidgetOvalR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        }
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service if it is not running. It also re-registers the receiver,
        // because static fields are reset when the process restarts while widgets stay placed.
        ServiceHelper.startServiceIfNotStarted(context, MobileDataWidgetOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (connectivityReceiver == null) {
            registerConnectivityReceiver(context);
        }
        updateWidgetViews(context, appWidgetManager, appWidgetIds);
    }
}
