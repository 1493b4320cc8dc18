/*
 * Renders a square date widget as RemoteViews. The face shows the weekday, a large day of month
 * and a month line, drawn as bitmaps over a blurred wallpaper image. updateWidget picks the
 * unlicensed or date layout, and when size options are present it forces the container square and
 * scales the text and margins from that side. Unlike the time-tick sibling, it sets the
 * configure-screen tap action whether or not options are present. A single static receiver
 * registered on the application context feeds time broadcasts, onReceive redraws every instance,
 * and updateAllWidgets shows a hint layout or posts a per-widget background task depending on the
 * saved capture region.
 */
package com.renroza.liquidglass.widgets.componants.calender;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUpdateReceiver5;
import unnamed.WidgetUtils;

public class ClockNTrans8 extends AppWidgetProvider {
    /**
     * Shared by every instance; null means not registered, and onDisabled resets it after
     * unregistering.
     */
    public static WidgetUpdateReceiver5 timeTickReceiver;

    /**
     * A runtime registration is required for ACTION_TIME_TICK. The application context keeps it
     * alive past the caller, and the null check makes repeated calls no-ops.
     */
    public static void registerTimeTickReceiver(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new WidgetUpdateReceiver5(19);
            IntentFilter timeFilter = WidgetUtils.createTimeFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The third argument is the 'flags' parameter:
                context.getApplicationContext().registerReceiver(
                        timeTickReceiver,
                        timeFilter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                // Older builds take no flags
                context.getApplicationContext().registerReceiver(timeTickReceiver, timeFilter);
            }
        }
    }

    /**
     * Unlike the clock variant, no square side is computed here; the background task only gets the
     * saved region and the id.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, ClockNTrans8.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();

                // A negative coordinate or a non-positive size counts as no usable region, so the
                // hint layout is pushed directly.
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    RemoteViews mediaHintViews = new RemoteViews(ctx.getPackageName(),
                            R.layout.clock_n_trans8_r);
                    // All three date images are hidden so that only the hint text is visible.
                    mediaHintViews.setViewVisibility(R.id.day, View.GONE);
                    // Hide date elements
                    mediaHintViews.setViewVisibility(R.id.date, View.GONE);
                    mediaHintViews.setViewVisibility(R.id.month, View.GONE);
                    // Show hint
                    mediaHintViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

                    // Add the intent for opening Calendar
                    Intent configureIntent = WidgetUtils.createAppWidgetIntent( appWidgetId,
                            ctx,
                            WidgetConfigureActivity.class,
                            AppWidgetManager.EXTRA_APPWIDGET_ID
                    );
                    MiscUtils.putCalendarExtras(configureIntent, "reconfigure", true, ctx, "single_tap_action");

                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                            ctx,
                            appWidgetId,
                            configureIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );

                    // The hint's tap goes through the configure screen in reconfigure mode.
                    mediaHintViews.setOnClickPendingIntent(R.id.containert, configPendingIntent);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), appWidgetId, mediaHintViews);
                } else {
                    // Create background thread
                    String threadName = StringFormatter.concat("ClockNTrans8HintBlur-", appWidgetId);
                    // One named HandlerThread is created per widget and passed into the posted
                    // task; it is not quit here.
                    HandlerThread handlerThread = new HandlerThread(threadName);
                    handlerThread.start();

                    Handler backgroundHandler = new Handler(handlerThread.getLooper());
                    backgroundHandler.post(new WidgetHintUpdater6(ctx, x, y, (int) width, (int) height, appWidgetId, handlerThread, 18));
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Activation is read from a boolean keyed by this class's name, default false; when it is
        // false the unlicensed layout with a recovery tap is used.
        boolean isActivated = prefs.getBoolean("ClockNTrans8", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent pIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans8_r);
            // Obtain the pending intent via the helper
            CalendarIntentHelper.setupCalendarIntent(context,views, R.id.containert);

            // A null wallpaper bitmap skips the background image and tint, leaving the layout
            // default.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);

                // Apply per-widget color overlay if set
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != Color.TRANSPARENT) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a copy and the
                    // loaded bitmap is left unmodified.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    // SRC_ATOP limits the overlay to pixels that already have alpha.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, bitmap);

                int tintColor = blurConfig.getTintColor();
                if (tintColor != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            // One tint color comes back from the helper and is applied to all three text images.
            int textColor = WidgetHelper.setVisibilityAndGetTintColor(context,views, R.id.month, View.VISIBLE);
            views.setInt(R.id.day, "setColorFilter", textColor);
            views.setInt(R.id.date, "setColorFilter", textColor);
            views.setInt(R.id.month, "setColorFilter", textColor);
        }
        if (newOptions != null){
            int width = WidgetSize.width(newOptions);
            int height = WidgetSize.height(newOptions);
            // If the height is under the threshold, the side is min(width, max scaling width);
            // otherwise it is min(width, height). For example, 250×120 gives 120<145, so the side
            // is min(250,200)=200.
            int widgetWidth = (height < minHeightThreshold)
                    ? Math.min(width, maxWidthForScaling)
                    : Math.min(width, height);
            prefs.getInt("widget1_margin_scale", 0);
            // The container is forced to a square of that side in dp.
            views.setViewLayoutHeight(R.id.containert, widgetWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.containert, widgetWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Bottom margins stack the three lines. At side 200 they are date 47.6, weekday 31.8
            // and month 9 dp.
            views.setViewLayoutMargin(R.id.date ,RemoteViews.MARGIN_BOTTOM,  0.238F * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setViewLayoutMargin(R.id.day ,RemoteViews.MARGIN_BOTTOM,  0.159F * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );
            views.setViewLayoutMargin(R.id.month ,RemoteViews.MARGIN_BOTTOM,  0.045F * widgetWidth, TypedValue.COMPLEX_UNIT_DIP );


            String dayOfWeek = WidgetUtils.formatDate(new SimpleDateFormat("EEEE", Locale.getDefault()));
            String dayOfMonth = WidgetUtils.formatDate(new SimpleDateFormat("dd", Locale.getDefault()));

            // Month line pattern follows the date format preference
            String dateFormat = prefs.getString("widget_date_format", "dd MMMM yyyy");
            String newPattern;
            // The month line drops the day from the chosen date format. "yyyy MMMM dd" becomes
            // "yyyy MMMM", and every other value, including unknown ones, becomes "MMMM yyyy".
            switch (dateFormat) {
                case "yyyy MMMM dd": newPattern = "yyyy MMMM"; break;
                case "dd MMMM yyyy": newPattern = "MMMM yyyy"; break;
                case "MMMM dd yyyy": newPattern = "MMMM yyyy"; break;
                default: newPattern = "MMMM yyyy"; // Default fallback
            }

            String monthOfYear = WidgetUtils.formatDate(new SimpleDateFormat(newPattern, Locale.getDefault()));
            Bitmap dayTextBitmap = TextBitmapCreator.createTextBitmap(context, dayOfWeek, 0.08f * widgetWidth, 64, 17, false);
            Bitmap dayDateTextBitmap = TextBitmapCreator.createTextBitmap(context, dayOfMonth.toUpperCase(), 0.425f * widgetWidth, 64, 17, false);
            Bitmap monthTextBitmap = TextBitmapCreator.createTextBitmap(context, monthOfYear, 0.079f * widgetWidth, 64, 18, false);

            views.setImageViewBitmap(R.id.day, dayTextBitmap);
            views.setImageViewBitmap(R.id.date, dayDateTextBitmap);
            views.setImageViewBitmap(R.id.month, monthTextBitmap);

        }

        // Retrieve the required calendar intent details
        Intent realAction = CalendarIntentHelper.getCalendarIntent(context);

// 1) Create a widget intent with custom extras
        Intent configureIntent = WidgetUtils.createAppWidgetIntent( appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );

// 2) Mark that you want the configure screen to appear when tapped
        configureIntent.putExtra("reconfigure", true);

// 3) Pass the real action (calendar) so the activity can launch it
        configureIntent.putExtra("single_tap_action", realAction);
        // The same configure intent is built whether or not options were given, so the tap always
        // reaches the configure screen.
        configureIntent.putExtra("action_label", "Open Calendar");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        // This replaces the click set earlier by CalendarIntentHelper on the container.
        views.setOnClickPendingIntent(R.id.containert, configPendingIntent);

        // Without options, only the layout, colors and tap action are pushed, and no text bitmaps
        // are drawn.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service, makes sure the time receiver exists, then redraws each id with
        // its current options.
        ServiceHelper.startServiceIfNotStarted(context, ClockNTrans8.class, ThemeCheckerService.class);
        // Register receiver if not already registered
        if (timeTickReceiver == null) {
            registerTimeTickReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Context appContext = context.getApplicationContext();

        // The resize is scheduled before the redraw, the reverse of the clock variant, and uses
        // the application context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, appContext);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration happens when the first instance is added; the null check prevents a second
        // registration.
        registerTimeTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is caught here.
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is delegated after the base handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super first routes standard widget actions to the callbacks above; for the four time
        // actions, every instance of this provider is then redrawn.
        super.onReceive(context, intent);

        // Handle time, timezone and date changes
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context, ClockNTrans8.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
