/*
 * Draws a Bluetooth widget whose icon, icon color and round icon background follow whether the
 * default Bluetooth adapter is enabled. A static receiver for adapter state changes is registered
 * on the application context from onUpdate and onEnabled, and released in onDisabled. State-change
 * and update broadcasts that reach onReceive redraw every instance through updateWidgets.
 * updateWidgets picks a layout from a per-class preference flag, layers a blurred wallpaper bitmap
 * with BlurConfig overlay and tint, sizes the views from the widget's reported maximum height, and
 * sets a tap that opens the configure activity. updateAllWidgets either shows hint text when
 * nothing valid was saved for a widget, or posts a HintUpdateTask on its own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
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

import unnamed.WidgetUpdateReceiver2;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.HintUpdateTask;

public class BluetoothOvalR extends AppWidgetProvider {

    /**
     * Shared by all instances of this provider in the process; null means this class has not
     * registered a receiver. It is set in registerStateReceiver and cleared in onDisabled only
     * after unregistering succeeds.
     */
    public static WidgetUpdateReceiver2 stateReceiver;

    /**
     * The null check keeps repeated calls from registering a second receiver while the field is
     * set. Registering on the application context ties the receiver to the process rather than to
     * the short-lived context handed to a broadcast callback.
     */
    public static void registerStateReceiver(Context context) {
        if (stateReceiver == null) {
            stateReceiver = new WidgetUpdateReceiver2(26);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

            // The overload that takes RECEIVER_NOT_EXPORTED exists only from TIRAMISU, so older
            // releases use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BluetoothOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Static fields start as null in a new process, so this re-registers the receiver after
        // the process has been restarted.
        if (stateReceiver == null) {
            registerStateReceiver(context);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        if (stateReceiver == null) {
            registerStateReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregisterReceiver throws IllegalArgumentException, which it does for a receiver not
        // registered with that context, the exception is logged and the field keeps its value.
        if (stateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
                stateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BluetoothOvalR", "Bluetooth receiver was not registered");
            }
        }
    }

    /**
     * Reads the position and size saved by WidgetConfigureActivity for every instance of this
     * provider, and chooses per widget between a hint view and a background hint task.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothOvalR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative x or y, or a width or height of zero or less, means nothing valid was
                // saved for this widget. The icon and its background are hidden and the hint text
                // is shown, and a tap opens the configure activity in reconfigure mode.
                if (x < 0 || y < 0 || w <= 0f || h <= 0f) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.bluetooth_oval_r);
                    views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent intent = WidgetUtils.newIntentWithExtra(appWidgetId, appContext, WidgetConfigureActivity.class, "appWidgetId");
                    WidgetHelper.putTapExtras(intent, "reconfigure", true, Settings.ACTION_BLUETOOTH_SETTINGS, "single_tap_action");
                    // NEW_TASK is required because the activity is started from outside any
                    // activity. CLEAR_TOP reuses a configure activity already in the task instead
                    // of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                    // PendingIntent, so the latest extras are delivered. FLAG_MUTABLE leaves the
                    // intent open to being filled in when it is sent.
                    views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(appContext, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                    continue;
                }
                // Each widget gets its own started HandlerThread, named with its id so threads can
                // be told apart. The task gets the thread itself, and the saved width and height
                // cut down to int, so 120.7 becomes 120.
                android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.concat("BluetoothRHintBlur-", appWidgetId));
                ht.start();
                new android.os.Handler(ht.getLooper()).post(new HintUpdateTask(appContext, x, y, (int) w, (int) h, appWidgetId, ht, 25));
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled first. Only this one widget is then redrawn, because its new
        // maximum height feeds the sizing in updateWidgets.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] appWidgetIds = new int[]{appWidgetId};
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The adapter state is read once for the whole batch. getDefaultAdapter returns null on a
        // device without Bluetooth, and that case counts as off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is stored under this class's simple name. When false, or never written, the
            // widget shows the unlicensed layout, and its unlicensedLayout view opens
            // LicenseGate.recoveryIntent.
            boolean isPremium = prefs.getBoolean("BluetoothOvalR", false);
            if (!isPremium) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            }

            else {

                views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_oval_r);
                // When no blur bitmap is returned, the background image keeps whatever the layout
                // gives it, and no overlay or tint is applied.
                Bitmap microBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (microBlurBitmap != null) {

                    BlurConfig blurConfig = BlurConfig.load(context);

                    int overlayColor = blurConfig.getDarkLightColor();

                    if (overlayColor != Color.TRANSPARENT) {

                        // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                        // instead of the loaded bitmap.
                        microBlurBitmap = microBlurBitmap.copy(microBlurBitmap.getConfig(), true);

                        Canvas canvas = new Canvas(microBlurBitmap);

                        Paint overlayPaint = WidgetHelpers.colorPaint(overlayColor);

                        // SRC_ATOP paints the overlay color only where the blur bitmap already has
                        // coverage, so fully transparent pixels stay transparent.
                        overlayPaint.setXfermode(

                                new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

                        canvas.drawPaint(overlayPaint);

                    }

                    views.setImageViewBitmap(R.id.background_image, microBlurBitmap);

                    // The tint is a color filter on the ImageView, applied at draw time, while the
                    // overlay above is baked into the bitmap's pixels.
                    int tintColor = blurConfig.getTintColor();
                    if (tintColor != Color.TRANSPARENT) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }

                // These visibilities undo the hint state that updateAllWidgets sets when nothing
                // valid was saved.
                views.setViewVisibility(R.id.bluetooth_icon, View.VISIBLE);
                views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
                views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);

                // BlurConfig is loaded again because the earlier instance exists only inside the
                // blur branch.
                BlurConfig config = BlurConfig.load(context);
                int maskTintColor = config.getIconTintColor();
                views.setInt(R.id.icon_bg, "setColorFilter", maskTintColor);

                // Get bluetooth icon tint - apply 40% dimming when Bluetooth is ON
                int iconColor = maskTintColor;
                // Dimming happens only when Bluetooth is on, the tint is not fully transparent,
                // and iconTintAlpha is above 60. For example, a tint with red 200, green 160, blue
                // 100 and alpha 255 gives red 80 and green 64. Blue 100, alpha 255 and the 0.4
                // factor are then handed to argbScaledBlue.
                if (isBluetoothOn && maskTintColor != Color.TRANSPARENT && config.iconTintAlpha > 60) {
                    // Apply 40% brightness reduction to bluetooth icon only when ON
                    int r = Color.red(maskTintColor);
                    int g = Color.green(maskTintColor);
                    int b = Color.blue(maskTintColor);
                    int a = Color.alpha(maskTintColor);

                    // Reduce brightness by 40% (blue is scaled by the helper)
                    r = Math.round(r * 0.4f);
                    g = Math.round(g * 0.4f);

                    iconColor = WidgetUtils.argbScaledBlue(b, 0.4f, a, r, g);
                }
                // Only the icon takes the dimmed color; bluetooth_text keeps the undimmed mask
                // tint.
                views.setInt(R.id.bluetooth_icon, "setColorFilter", iconColor);
                views.setInt(R.id.bluetooth_text, "setColorFilter", maskTintColor);
            }

            // When the manager returns no options bundle, no sizing is applied and no round
            // background bitmap is built.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null) {
                // An absent key leaves the preference height.
                int widgetHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                int prefFallbackHeightDp = 72;


                // The reported height is capped at the saved preference, which defaults to 72 dp.
                // For example, a launcher reporting 110 dp with no preference saved gives 72 dp.
                int maxHeightDp = prefs.getInt("pref_oval_max_height", prefFallbackHeightDp);
                Log.d("Check value", String.valueOf(maxHeightDp));
                if (widgetHeightDp > maxHeightDp) {
                    widgetHeightDp = maxHeightDp;
                }
                final float widgetHeight = (float) widgetHeightDp;

                // All sizes below are in dp and derive from the single capped height, so the whole
                // layout scales together.
                views.setViewLayoutHeight(R.id.test_patan, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.bluetooth_icon, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
                final float iconSizeFactor = 2.2F;
                // The helper sets the icon's width and scale from the height and factor 2.2, and
                // its return value becomes the icon's start margin.
                float iconMargin = WidgetHelper.setLayoutWidthAndScale(widgetHeight, iconSizeFactor, views, R.id.bluetooth_icon, TypedValue.COMPLEX_UNIT_DIP, widgetHeight, 0.02F);
                views.setViewLayoutMargin(R.id.bluetooth_icon, RemoteViews.MARGIN_START, iconMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.bluetooth_text, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
                final float textSizeFactor = 2.25F;
                // The value returned for the text view, built with factor 2.25 and 0.71, is reused
                // as both the width and the height of the square icon_bg.
                float backgroundSize = WidgetHelper.setLayoutWidthAndScale(widgetHeight, textSizeFactor, views, R.id.bluetooth_text, TypedValue.COMPLEX_UNIT_DIP, widgetHeight, 0.71F);

                // Set background size as percentage of widget height
                views.setViewLayoutHeight(R.id.icon_bg, backgroundSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.icon_bg, backgroundSize, TypedValue.COMPLEX_UNIT_DIP);

                // Position background image 15.5% of widget height from the start edge
                float backgroundLeftMargin = widgetHeight * 0.155F;
                views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, backgroundLeftMargin, TypedValue.COMPLEX_UNIT_DIP);

                // Create a rounded background bitmap for the icon
                Bitmap circularBitmap = null;
                // The helper receives the height, the factor 0.6 and the display density, and the
                // result is used as a bitmap side in pixels. A corner radius of half the side
                // turns the rounded rectangle into a circle.
                int size = WidgetHelper.toScaledPixels(widgetHeight, 0.6F, context.getResources().getDisplayMetrics().density);
                float radius = size / 2.0f;

                // White when Bluetooth is ON, translucent white when OFF
                int backgroundColor = isBluetoothOn ? Color.WHITE : context.getColor(R.color.white25);

                // Bitmap.createBitmap throws for a zero or negative side, so no bitmap is made in
                // that case and icon_bg keeps its current image.
                if (size > 0) {
                    circularBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(circularBitmap);

                    // Create a rectangle for drawing
                    RectF rect = new RectF(0, 0, size, size);

                    float actualRadius = Math.min(radius, radius);
                    actualRadius = Math.max(0, actualRadius); // Ensure non-negative

                    Paint backgroundPaint = WidgetHelper.newFillPaint(1, backgroundColor);

                    canvas.drawRoundRect(rect, actualRadius, actualRadius, backgroundPaint);
                }

                if (circularBitmap != null) {
                    // The circle replaces the icon_bg image, and the mask tint color filter set
                    // earlier on icon_bg applies to it.
                    views.setImageViewBitmap(R.id.icon_bg, circularBitmap);
                }
            }

            // This runs after both layout branches, so the icon drawable always matches the
            // adapter state read at the start of the batch.
            int iconResource = isBluetoothOn ? R.drawable.bluetooth_oval_on_r : R.drawable.bluetooth_oval_r;
            views.setImageViewResource(R.id.bluetooth_icon, iconResource);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("reconfigure", true);
            // The settings intent travels as a nested Intent extra, next to a label string, for
            // the configure activity to use as the single-tap action.
            intent.putExtra("single_tap_action", new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            intent.putExtra("action_label", "Bluetooth Settings");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class turns an update broadcast that carries widget ids into onUpdate, so such
        // a broadcast also reaches the redraw below. The runtime receiver is a separate
        // WidgetUpdateReceiver2 object, so the state-change branch here handles only broadcasts
        // delivered to the provider itself.
        super.onReceive(context, intent);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The ids come from the manager for this provider class, not from the intent, so every
            // instance is redrawn.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BluetoothOvalR.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }
}
