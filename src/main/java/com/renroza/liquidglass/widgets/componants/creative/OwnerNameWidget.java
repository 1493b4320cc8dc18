/*
 * Renders a home-screen widget that shows a stored owner name as a text bitmap over a blurred
 * wallpaper background. updateWidget does the rendering for one widget id: it checks a licence
 * flag, then pushes either an unlicensed layout or the name layout through WidgetCaptureUpdates.
 * onUpdate, onAppWidgetOptionsChanged and onReceive (for battery or date-change actions) call it
 * for each id. One static receiver is shared by all instances: onEnabled or onUpdate registers it
 * on the application context, and onDisabled unregisters it. refreshWidgetBackgrounds re-renders
 * backgrounds on worker threads when saved bounds exist, and otherwise shows a hint.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.EditNameActivity;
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
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;
import unnamed.CalendarLaunchSpec;

/**
 * A glassy Owner Name widget with customizable name and blur background.
 */
public class OwnerNameWidget extends AppWidgetProvider {
    /**
     * Shared by every widget instance in the process; null means no receiver is registered, which
     * is the check registerBatteryDateReceiver and onDisabled rely on.
     */
    public static CalendarLaunchSpec batteryDateReceiver;

    /**
     * Builds the tap action that opens WidgetConfigureActivity in reconfigure mode, carrying an
     * EditNameActivity intent and its label as extras; FLAG_UPDATE_CURRENT makes an existing
     * matching PendingIntent take these new extras.
     */
    public static PendingIntent buildConfigurePendingIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        Intent editIntent = new Intent(context, EditNameActivity.class);
        configIntent.putExtra("single_tap_action", editIntent);
        configIntent.putExtra("action_label", "Edit Name");
        // NEW_TASK is needed because the launch comes from the home screen rather than from an
        // activity.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void registerBatteryDateReceiver(Context context) {
        // Because the field is static, only the first call in a process registers; later calls do
        // nothing until onDisabled clears the field.
        if (batteryDateReceiver == null) {
            batteryDateReceiver = new CalendarLaunchSpec(27);
            // BATTERY_CHANGED cannot be received through a manifest-declared receiver, so it has
            // to be registered at runtime like this.
            IntentFilter filter = WidgetHelper.createFilterWithActions("android.intent.action.BATTERY_CHANGED", Intent.ACTION_DATE_CHANGED);
            // From Android 13, runtime receivers must state whether they are exported; system
            // broadcasts like these still arrive with RECEIVER_NOT_EXPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context given to a receiver callback
                // is not allowed to register receivers, and this registration must outlive that
                // callback.
                context.getApplicationContext().registerReceiver(batteryDateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(batteryDateReceiver, filter);
            }
        }
    }

    public static void refreshWidgetBackgrounds(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, OwnerNameWidget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context applicationContext = context.getApplicationContext();
                // A negative saved coordinate, or a zero or negative saved width or height, sends
                // the widget to the hint branch instead of rendering a background.
                if (left >= 0 && top >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                    // Render the background off the main thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("OwnerNameHintBlur-", appWidgetId));
                    // The thread must be started before getLooper is called; each widget gets its
                    // own named thread, which is passed to the runnable with its bounds.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater7(applicationContext, left, top, (int) width, (int) height, appWidgetId, thread, 23));
                } else {
                    // No saved bounds yet: show the hint text instead of the name
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.owner_name_widget);
                    // Swaps the name view for the hint text, so until bounds are saved a tap on
                    // the widget only opens configuration.
                    views.setViewVisibility(R.id.ownerNamem, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.widget_layout, buildConfigurePendingIntent(appWidgetId, applicationContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(applicationContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registers here as well, because after a process restart the static field is null while
        // widgets already exist, and onEnabled is not called again.
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
        // Start theme checker service
        ServiceHelper.startServiceIfNotStarted(context, OwnerNameWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled first, but this render uses newOptions directly rather than any
        // result of that resize.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super routes the standard widget actions to onUpdate, onDeleted and the other callbacks;
        // only the two actions below are handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("android.intent.action.BATTERY_CHANGED".equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, OwnerNameWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup is done separately for each deleted id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        if (batteryDateReceiver == null) {
            registerBatteryDateReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // If unregistering throws, the field stays non-null and only a log line is written, so a
        // later registerBatteryDateReceiver call will skip registration.
        if (batteryDateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryDateReceiver);
                batteryDateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("OwnerNameWidgetTAG", "Receiver was not registered");
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The name comes from a private preferences file; when none has been saved yet, it falls
        // back to the default string resource.
        SharedPreferences ownerPrefs = context.getSharedPreferences("OwnerWidgetPrefs", Context.MODE_PRIVATE);
        String ownerName = ownerPrefs.getString("ownerName", context.getString(R.string.default_owner_name));

        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so until it is set every render shows the unlicensed layout,
        // and a tap opens LicenseGate's recovery intent.
        boolean isAuthorised = sharedPreferences1.getBoolean("OwnerNameWidget", false);
        if (!isAuthorised) {
            RemoteViews unauthLayout = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unauthLayout.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unauthLayout);
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.owner_name_widget);
            // Background with blur
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // With no blur bitmap, the background image is left as the layout defines it.
            if (blurredBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                // Apply dark/light color overlay first
                int darkLightColor = blurConfig.getDarkLightColor();
                // Zero means no overlay; the copy is mutable because a Canvas can only draw into a
                // mutable bitmap, and this also leaves the loaded bitmap unchanged.
                if (darkLightColor != 0) {
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint p = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP paints the colour only where the bitmap already has pixels, so
                    // transparent areas stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                // Then apply remote tint view color filter
                int tintColor = blurConfig.getTintColor();
                // Unlike the baked-in overlay, this tint is applied as a view colour filter when
                // the widget is displayed.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.ownerNamem, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            // With null options, neither the text bitmap nor the layout height is set in this
            // update.
            if (options != null) {
                // This reads the host's maximum height, defaulting to Integer.MAX_VALUE, and
                // clamps it to the stored preference (default 72). For example, 110 becomes 72
                // with text size 14.4, while 60 stays 60 with text size 12.
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                int maxSize = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value",String.valueOf(maxSize));
                int width = (minWidth > maxSize) ? maxSize : minWidth;

                // Truncate name if too long
                String displayName = ownerName.length() > 13 ? ownerName.substring(0, 13) + ".." : ownerName;

                // Generate text bitmap
                float textSize = width * 0.2f;
                // Names longer than 13 characters are cut to 13 characters plus two dots, so a
                // 16-character name becomes 15 characters; the same clamped value then sets the
                // layout height in dp.
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, displayName, textSize, 64, Gravity.CENTER, false);
                views.setImageViewBitmap(R.id.ownerNamem, textBitmap);

                // Set the layout height
                views.setViewLayoutHeight(R.id.widget_layout, width, TypedValue.COMPLEX_UNIT_DIP);

                // Apply icon tint colour filter
                int iconTintColor = BlurConfig.load(context).getIconTintColor();
                // Zero means no tint, so the text bitmap keeps the colours TextBitmapCreator drew.
                if (iconTintColor != 0) {
                    views.setInt(R.id.ownerNamem, "setColorFilter", iconTintColor);
                }
            }

            // Intent to launch configuration
            views.setOnClickPendingIntent(R.id.widget_layout, buildConfigurePendingIntent(appWidgetId, context));
            // Both branches hand their RemoteViews to WidgetCaptureUpdates instead of calling the
            // AppWidgetManager directly.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }
}
