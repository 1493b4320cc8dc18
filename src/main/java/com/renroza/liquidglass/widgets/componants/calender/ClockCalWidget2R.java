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

import unnamed.WidgetHintUpdater6;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver5;

public class ClockCalWidget2R extends AppWidgetProvider {

    static {
        Color.parseColor("#4385ff");
    }

    public static WidgetUpdateReceiver5 timeReceiver;

    public static void registerTimeReceiver(Context context) {
        // The receiver is static, so it is registered at most once per process. It is registered
        // on the application context because ACTION_TIME_TICK is only delivered to receivers
        // registered at runtime.
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver5(9);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // RECEIVER_NOT_EXPORTED exists from API 33. Older releases use the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException if this receiver is not
                // registered with that context. The field is cleared only after a successful
                // unregister.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) { /* already unregistered */ }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ClockCalWidget2R.class, ThemeCheckerService.class);
        // The static field is null again in a new process, so each update re-registers the
        // receiver.
        if (timeReceiver == null) registerTimeReceiver(context);
        for (int id : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(awm, context, ClockCalWidget2R.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int capX = WidgetConfigureActivity.getSavedX(widgetId, context);
                int capY = WidgetConfigureActivity.getSavedY(widgetId, context);
                float capWidth = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float capHeight = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                final Context appCtx = context.getApplicationContext();
                // The saved capture bounds are used only when all four are set. Otherwise the
                // widget shows the battery hint, and a tap opens the configure activity.
                if (capX >= 0 && capY >= 0 && capWidth > 0 && capHeight > 0) {
                    // Blur work runs on its own HandlerThread per widget, off the caller's thread.
                    // The thread is handed to the runnable along with the bounds.
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("ClockCalWidget2RHintBlur-", widgetId));
                    ht.start();
                    Handler h = new Handler(ht.getLooper());
                    h.post(new WidgetHintUpdater6(appCtx, capX, capY, (int) capWidth, (int) capHeight,
                            widgetId, ht, 14));
                } else {
                    RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.clock_cal_widget2_r);
                    views.setViewVisibility(R.id.day, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.hour_bg, View.GONE);
                    views.setViewVisibility(R.id.minute_bg, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent cfg = WidgetUtils.newIntentWithExtra(widgetId, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    MiscUtils.putTapExtras(cfg,"reconfigure",true,appCtx, "single_tap_action");
                    int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.containert,
                            WidgetTapIntents.getActivity(appCtx, widgetId, cfg, piFlags));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appCtx), widgetId, views);
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts. The time and date actions are
        // handled only here, by redrawing every instance with its current options.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(mgr, context, ClockCalWidget2R.class)) {
                Bundle opts = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, opts);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is stored under this class name. When it is missing, the unlicensed
        // layout is shown and its tap leads to the licence recovery intent.
        boolean isPro = p.getBoolean("ClockCalWidget2R", false);
        int minHTh = p.getInt("widget_min_height_threshold", 145);
        int maxWS = p.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // Sizing, text and the tap intent below are applied whichever layout was chosen here.
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            views = new RemoteViews(context.getPackageName(), R.layout.clock_cal_widget2_r);
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.containert);
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int overlayColor = blurConfig.getDarkLightColor();
                // A colour of 0 is fully transparent and means no overlay. The tint check below
                // uses the same rule.
                if (overlayColor != 0) {
                    // Canvas needs a mutable bitmap. copy(..., true) returns a new mutable one, so
                    // the overlay is drawn on the copy and the loaded bitmap is left as it was.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    // SRC_ATOP paints the overlay only where the blur already has alpha, so
                    // transparent corners stay transparent.
                    overlayPaint.setXfermode(
                            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = blurConfig.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.hour_bg, View.VISIBLE);
            // The colour returned here is applied to every text and shape view that follows, so
            // they all share one tint.
            int color = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.minute_bg, View.VISIBLE);
            views.setInt(R.id.day, "setColorFilter", color);
            views.setInt(R.id.date, "setColorFilter", color);
            views.setInt(R.id.hour, "setColorFilter", color);
            views.setInt(R.id.minute, "setColorFilter", color);
            views.setInt(R.id.minute_bg2, "setColorFilter", color);
            views.setInt(R.id.hour_bg2, "setColorFilter", color);
            views.setInt(R.id.current_time, "setColorFilter", color);
        }

        // Without options nothing is sized and the day, date and time bitmaps are not refreshed.
        // Only the tap intent below is set.
        if (newOptions != null) {
            int w = WidgetSize.width(newOptions);
            int h = WidgetSize.height(newOptions);

            // When the widget is shorter than the threshold, size it by the
            // capped width; otherwise by its smaller side.
            float dim;
            // Example: a 250x120 dp widget is shorter than the default 145 threshold, so dim =
            // min(250, 200) = 200; a 160x180 dp widget gives dim = min(160, 180) = 160. The
            // container is forced square at dim.
            if (h < minHTh) {
                dim = Math.min(w, maxWS);
            } else {
                dim = Math.min(w, h);
            }

            views.setViewLayoutHeight(R.id.containert, dim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.containert, dim, TypedValue.COMPLEX_UNIT_DIP);

            // All spacing scales with dim. At dim = 200 the date gets a 12 dp bottom margin and
            // the day a 10 dp top margin.
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_BOTTOM, 0.06f * dim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, 0.05f * dim, TypedValue.COMPLEX_UNIT_DIP);

            boolean is24Hr = p.getBoolean("enable_24_hour_clock", false);

            String day = WidgetUtils.formatNow(new SimpleDateFormat("EEEE", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("MMMM dd", Locale.getDefault()));
            // The 12-hour pattern "hh" has no AM/PM marker, so only the digits are shown.
            String time = is24Hr ? WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault())) : WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault()));

            String label = day.toUpperCase();
            // At dim = 200 the day and date text are 19 units and the time is 0.315 * 200 = 63.
            float textSize = 0.095f * dim;

            Bitmap labelBmp = TextBitmapCreator.createTextBitmap(context, label, textSize, 64, 18, false);
            Bitmap labelBmp2 = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), textSize, 64, 18, false);
            Bitmap timeBmp = TextBitmapCreator.createTextBitmap(context, time, 0.315f * dim, 64, 17, false);

            views.setImageViewBitmap(R.id.current_time, timeBmp);
            views.setViewLayoutMargin(R.id.current_time, RemoteViews.MARGIN_TOP, 0.025f * dim, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.day, labelBmp);
            views.setImageViewBitmap(R.id.date, labelBmp2);
        }

        Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent configIntent = WidgetUtils.newIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        // A tap opens the configure activity. The calendar intent travels as the
        // "single_tap_action" extra, with "Open Calendar" as its label.
        configIntent.putExtra("single_tap_action", calIntent);
        configIntent.putExtra("action_label", "Open Calendar");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int configPiFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        views.setOnClickPendingIntent(R.id.containert,
                WidgetTapIntents.getActivity(context, appWidgetId, configIntent, configPiFlags));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
