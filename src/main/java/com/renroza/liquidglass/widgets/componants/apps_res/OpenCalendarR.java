/*
 * Renders a calendar widget that draws today's day of month as an image over a tinted,
 * blurred-wallpaper background and opens a calendar app through WidgetConfigureActivity.
 * updateWidget sizes the date image and its margins from the widget's minimum dimensions in the
 * options bundle. A static receiver for ACTION_DATE_CHANGED is shared by all instances: it is
 * registered on the application context from onEnabled or onUpdate and unregistered in onDisabled.
 * onReceive re-renders every instance on date or time-zone broadcasts. refreshWidgets chooses
 * between a hint layout and a background task from each widget's saved geometry.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreaterGred;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;
import unnamed.CalendarLaunchSpec;

public class OpenCalendarR extends AppWidgetProvider {
    /**
     * A single static instance, so all widgets share one registration; being static, it is lost
     * when the process restarts.
     */
    public static CalendarLaunchSpec dateChangeReceiver = null;

    /**
     * Registers the receiver at most once while the field is non-null. It uses the application
     * context so the registration is not tied to the short-lived provider instance.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new CalendarLaunchSpec(23);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // On API 33 and later the overload with an export flag is used, marking the receiver
            // as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }  // Static receiver for date changes across widgets

    /**
     * Renders one widget. providedOptions may be null, in which case the current options are
     * fetched from the manager. Callers that already hold a bundle, such as
     * onAppWidgetOptionsChanged, pass it so that the new size is the one used.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle providedOptions) {
        // A missing or false "OpenCalendarR" flag gives the locked layout, which links to
        // LicenseGate.recoveryIntent, and nothing else is drawn.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenCalendarR", false)){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
            return;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_calendar_r);
        BlurConfig config = BlurConfig.load(context);

        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        if (bitmap != null) {
            int dlc = config.getDarkLightColor();
            if (dlc != 0) {
                // The dark/light overlay is drawn onto a mutable copy, because Canvas needs a
                // mutable bitmap.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                android.graphics.Paint overlayPaint = WidgetHelpers.createColorPaint(dlc);
                // SRC_ATOP confines the overlay colour to existing pixels and keeps the bitmap's
                // transparency.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            // A tint of 0 leaves the background without a colour filter.
            if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.date, View.VISIBLE);
        Bundle options = providedOptions != null ? providedOptions : appWidgetManager.getAppWidgetOptions(widgetId);

        // These option values are minimum sizes in dp; getInt returns 0 when a key is absent,
        // which makes every size derived below 0.
        int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        MiscUtils.logDimensions(
                width,
                height,
                "Widget dimensions: ",
                " x ",
                "CalendarWidget"
        );

        int finalHeight;
        // Short widgets are capped at 80. For example, width 110 and height 100 give min(110, 80)
        // = 80, while width 150 and height 180 give min(150, 180) = 150.
        if (height < 120) {
            finalHeight = Math.min(width, 80);
        } else {
            finalHeight = Math.min(width, height);
        }
        int txtSize = 28;
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        // "dd" gives a two-digit day of month, e.g. "07", using the default locale and the current
        // time. This is why date broadcasts must trigger a re-render.
        String dateText = new SimpleDateFormat("dd", Locale.getDefault()).format(calendar.getTime());
        boolean withBackground = false;
        // The text bitmap is asked to fit 45% of the widget width, e.g. 150 dp wide gives 67.5.
        float targetWidth = width * .45f;
        Bitmap textBitmap = TextBitmapCreaterGred.createTextBitmap(context, dateText.toUpperCase(), targetWidth, txtSize, 17, withBackground);

        // Set gradient colors for the date text
        int color1 = Color.parseColor("#FFFFFFFF");
        // The second colour is white with alpha 0x7F, about half opacity. The colours are set on
        // TextBitmapCreaterGred after the date bitmap above has been created.
        int color2 = Color.parseColor("#7FFFFFFF");
        TextBitmapCreaterGred.setGradientColors(context, color1, color2);
        views.setImageViewBitmap(R.id.date, textBitmap);

        // Margins scale with finalHeight; at 100 they come to 7, 11, 7 and 6 dp for start, top,
        // end and bottom.
        float marginStart = finalHeight * 0.07f;
        float marginTop = finalHeight * 0.11f;
        float marginEnd = finalHeight * 0.07f;
        float marginBottom = finalHeight * 0.06f;

        views.setViewLayoutMargin(R.id.test_img, RemoteViews.MARGIN_START, marginStart, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.test_img, RemoteViews.MARGIN_TOP, marginTop, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.test_img, RemoteViews.MARGIN_END, marginEnd, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.test_img, RemoteViews.MARGIN_BOTTOM, marginBottom, TypedValue.COMPLEX_UNIT_DIP);

        // The date image is a square of 65% of finalHeight, e.g. 65 dp when finalHeight is 100.
        float iconSize = (finalHeight) * 0.65f;

        // Set the resulting size
        views.setViewLayoutHeight(R.id.date, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.date, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setInt(R.id.date, "setColorFilter", config.getIconTintColor());

        // Calendar intent
        Intent calendarIntent = CalendarIntentHelper.getCalendarIntent(context);

        // The tap opens WidgetConfigureActivity in reconfigure mode, with the calendar intent as
        // "single_tap_action" and the label "Open Calendar".
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                widgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", calendarIntent);
        configureIntent.putExtra("action_label", "Open Calendar");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras instead
        // of keeping the old ones.
        int flg_green_ags =
                PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_MUTABLE;

        PendingIntent tapPi = WidgetTapIntents.getActivity(
                context,
                widgetId,
                configureIntent,
                flg_green_ags
        );

        views.setOnClickPendingIntent(R.id.real_work, tapPi);
        AppWidgetClickTargets.bind(views, context, widgetId, tapPi, configureIntent);

        // The composed views are pushed only here; every step above only changes the local
        // RemoteViews.
        WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
    }

    /**
     * Refresh all widgets using their saved values
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
        if (appWidgetIds != null) {
            Context appContext = context.getApplicationContext();
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                // Negative coordinates or non-positive sizes, e.g. width=0, select the hint
                // layout: background and date hidden, battery_hint_text shown.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_calendar_r);
                    views.setViewVisibility(R.id.background_image, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = WidgetUtils.createWidgetIntent(
                            appWidgetId,
                            appContext,
                            WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID
                    );
                    // Unlike the other steps, the reconfigure and single-tap extras here are
                    // written by MiscUtils.putReconfigureExtras, given the keys and the
                    // application context.
                    MiscUtils.putReconfigureExtras(configureIntent, "reconfigure", true, appContext, "single_tap_action");
                    configureIntent.putExtra("action_label", "Open Calendar");
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int fl_green_ags =
                            PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_MUTABLE;
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            appContext,
                            appWidgetId,
                            configureIntent,
                            fl_green_ags
                    );
                    views.setOnClickPendingIntent(R.id.real_work, pendingIntent);
                    // The hint views and their PendingIntent are passed on to
                    // WidgetHelpers.applyHintViews.
                    WidgetHelpers.applyHintViews(views, pendingIntent, appContext, appWidgetId, views);
                } else {
                    // Each valid widget gets a started HandlerThread named "CalendarRHintBlur-"
                    // plus the id; the looper exists only after start.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("CalendarRHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // Width and height are truncated to int before the task runs on that thread.
                    handler.post(new WidgetHintUpdater5(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 5));
                }
            }
        }
    }
    /**
     * Called when the first instance of this provider is added; the shared date receiver is
     * registered then.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    /**
     * Called when the last instance is removed. The field is cleared only after a successful
     * unregister, because unregisterReceiver throws IllegalArgumentException for a receiver that
     * is not registered.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    /**
     * After a process restart the static receiver is null, so each update re-registers it before
     * rendering. Each id is rendered with its current options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OpenCalendarR.class, ThemeCheckerService.class);
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    /**
     * The base class runs first, then WidgetCleanup gets the deleted ids.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
    /**
     * The fresh options bundle is passed straight to updateWidget, so the date is sized to the new
     * dimensions; resize handling is then scheduled.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenCalendarR");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    /**
     * The base class still dispatches the standard widget broadcasts first. Date and time-zone
     * changes then re-render every instance so that the day number matches the new date.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        // Handle date change broadcasts
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
            
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

}
