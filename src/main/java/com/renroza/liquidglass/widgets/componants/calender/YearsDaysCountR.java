/*
 * Drives a home-screen widget that shows how many days are left in the current year and fills a
 * grid through a remote collection adapter. Widget updates, size changes and date or minute-tick
 * broadcasts all lead into updateWidget, which builds one RemoteViews tree and pushes it through
 * WidgetCaptureUpdates. A static receiver is registered on the application context during the
 * first onUpdate and released in onDisabled. refreshHintBlur is a separate path: it either shows a
 * tap-to-configure hint or hands the saved wallpaper region to a background worker thread.
 */
package com.renroza.liquidglass.widgets.componants.calender;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.YearDaysRemoteViewsService;

import java.util.Calendar;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateTask3;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.YearProgressTag;

/**
 * Widget that shows the days remaining in the year and a grid of the year's days.
 */
public class YearsDaysCountR extends AppWidgetProvider {
    /**
     * Static because a provider instance only lives for one callback, so the registration has to
     * outlive it; null means no receiver is registered. onUpdate sets it, and onDisabled clears it
     * only after a successful unregister.
     */
    public static YearProgressTag dayChangeReceiver;

    /*
      1) Reads the saved region (x, y, width, height) of each widget
      2) If the region is invalid, shows a hint state that opens the configure activity on tap
      3) If the region is valid, hands the blur work to a background HandlerThread
     */
    public static void refreshHintBlur(Context context) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // The result can be null, which skips the loop entirely; otherwise each widget id is
        // handled on its own, using its own saved region.
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, YearsDaysCountR.class);
        if (ids != null) {
            for (int id : ids) {

                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float w = WidgetConfigureActivity.getSavedWidth(id, context);
                float h = WidgetConfigureActivity.getSavedHeight(id, context);
                // The application context outlives this call and is captured by the PendingIntent
                // and the worker task below.
                final Context appContext = context.getApplicationContext();
                // Any negative origin or any non-positive size counts as having no saved region.
                // For example, x 10, y 40, width 0 still takes the hint branch.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    // No valid region; show hint message and update widget
                    RemoteViews hintViews = new RemoteViews(appContext.getPackageName(), R.layout.years_days_count_r);
                    hintViews.setViewVisibility(R.id.year_content, View.GONE);
                    hintViews.setViewVisibility(R.id.remaining_days_text, View.GONE);
                    hintViews.setViewVisibility(R.id.remaining_text, View.GONE);
                    hintViews.setViewVisibility(R.id.year_text, View.GONE);
                    hintViews.setViewVisibility(R.id.year_days_hint_text, View.VISIBLE);

                    Intent configureIntent = WidgetUtils.intentWithWidgetId(id, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    MiscUtils.putBooleanAndTapAction(configureIntent, "reconfigure", true, appContext, "single_tap_action");
                    // NEW_TASK is needed because the tap starts an activity from outside any
                    // activity; CLEAR_TOP brings an existing configure activity to the front
                    // instead of stacking a new one.
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The whole root container is the tap target, so any tap on the hint opens
                    // configuration for this widget id.
                    hintViews.setOnClickPendingIntent(
                            R.id.main_year,
                            WidgetTapIntents.getActivity(
                                    appContext,
                                    id,
                                    configureIntent,
                                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            )
                    );
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), id, hintViews);
                } else {
                    // Has valid region, start blur process in background thread
                    // Each widget gets its own worker thread to avoid blocking main thread
                    HandlerThread thread = new HandlerThread(StringFormatter.joinStringInt("YearsDaysCountRHintBlur-", id));
                    thread.start();
                    Handler backgroundHandler = new Handler(thread.getLooper()); // Handler bound to worker thread looper
                    // The saved width and height are truncated to whole pixels here, so 120.7f
                    // becomes 120.
                    backgroundHandler.post(new WidgetUpdateTask3(
                            appContext, x, y, (int) w, (int) h, id, thread,6));
                }
            }
        }
    }

    /*
      1) Chooses base layout: unlicensed or the year days layout
      2) Renders background image from blurred wallpaper bitmap if available
      3) Optionally overlays dark/light color and tint color from the blur config
      4) Draws the remaining days, "remaining" and year labels as bitmaps sized to the widget width
      5) Attaches RemoteViewsService to the GridView so it can render day cells
      6) Sets up click handling for tapping widget and per-cell click templates
      7) Calls WidgetCaptureUpdates to push updated RemoteViews to the launcher
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int widgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // 1) Check license or show unlicensed layout
        boolean checkLicense = prefs.getBoolean("YearsDaysCountR", false);
        prefs.getInt("widget_min_height_threshold", 145);
        prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // The flag defaults to false, so the unlicensed layout is shown until the flag is stored.
        // The label, margin, grid and tap setup below still run against whichever layout was
        // chosen.
        if (!checkLicense) {
            // Unlicensed widget layout using material_you_for_2
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Provide tap-to-recover activity for license
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
            // Licensed year days layout
            views  = new RemoteViews(context.getPackageName(), R.layout.years_days_count_r);

                // Load saved blurred wallpaper bitmap for this widget
                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
                // With no saved bitmap, the background keeps whatever the layout defines, and
                // neither the blend nor the tint is applied.
                if (blurredBitmap != null) {
                    // Apply blend color before tint
                    BlurConfig blurConfig = BlurConfig.load(context);
                    int blendColor = blurConfig.getDarkLightColor();
                    if (blendColor != Color.TRANSPARENT) {
                        // A mutable copy is needed because a Canvas can only draw into a mutable
                        // bitmap, and the loaded bitmap may not be one.
                        Bitmap mutable = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas canvas = new Canvas(mutable);
                        Paint paint = WidgetHelpers.solidPaint(blendColor);
                        // SRC_ATOP paints the colour only over pixels that already exist and keeps
                        // the bitmap's alpha, so transparent corners stay transparent. The blend
                        // is baked into the pixels.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(paint);
                        blurredBitmap = mutable;
                    }
                    views.setImageViewBitmap(R.id.background_image, blurredBitmap);

                    // Apply tint color from blur config using setColorFilter
                    int tintColor = blurConfig.getTintColor();
                    // Unlike the blend, the tint is applied as an ImageView colour filter on the
                    // launcher side, so the bitmap itself is left unchanged.
                    if (tintColor != Color.TRANSPARENT) {
                        views.setInt(
                                R.id.background_image,
                                "setColorFilter",
                                tintColor
                        );
                    }
                }

            // Hide floating hint text so it never blocks the grid
            views.setViewVisibility(R.id.year_days_hint_text, View.GONE);
            // Show the year content and labels
            views.setViewVisibility(R.id.year_content, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_days_text, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_text, View.VISIBLE);
            // The returned colour is reused below for all three labels.
            int fontColor = WidgetHelper.applyFontColor(
                    context,
                    views,
                    R.id.year_text,
                    0
            );


            // The labels are ImageViews holding rendered text bitmaps, so their colour comes from
            // a colour filter rather than a text colour.
            views.setInt(R.id.remaining_days_text, "setColorFilter", fontColor);
            views.setInt(R.id.remaining_text, "setColorFilter", fontColor);
            views.setInt(R.id.year_text, "setColorFilter", fontColor);

        }

        // Calculate widget width used to scale text and margins
        int width = 200;
        // Without options the width stays at 200, and that value drives every font size and margin
        // below.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Taller widgets get a higher width cap. For example, minWidth 250 with minHeight 180
            // gives 178, and with minHeight 150 gives 164. A minWidth of 120 gives 120 in either
            // case. A missing key reads as 0, which gives 0.
            width = minHeight > 167
                    ? Math.min(minWidth, 178)
                    : Math.min(minWidth, 164);
            MiscUtils.logPair(minHeight, minWidth,"h and w ", " ", "YearsDaysCountRTAG");
        }

        Calendar calendar = Calendar.getInstance();
        // getActualMaximum returns 365 or 366, and today is not counted. For example, 1 February
        // in a leap year is day 32, so 366 − 32 = 334 days. On the last day of the year the count
        // is 0.
        int remainingDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);

        String text = StringFormatter.joinIntString(remainingDays, "D");
        // Font sizes scale with the width. At width 178 the count and the year label get 178 ×
        // 0.105 ≈ 18.7, and the word "remaining" gets 178 × 0.068 ≈ 12.1.
        Bitmap remainingDaysBitmap = TextBitmapCreator.createTextBitmap(context, text, width * 0.105f, 64, 17, false);
        Bitmap remainingText = TextBitmapCreator.createTextBitmap(context, "remaining", width * 0.068f, 67, 18, false);
        Bitmap year = TextBitmapCreator.createTextBitmap(context, "year".toUpperCase(), width * 0.105f, 64, 17, false);

        // TEXT BITMAPS
        views.setImageViewBitmap(R.id.remaining_days_text,remainingDaysBitmap);
        views.setImageViewBitmap(R.id.remaining_text,remainingText);
        views.setImageViewBitmap(R.id.year_text,year);


        // WIDGET SHIFTING
        Integer marginScale =  prefs.getInt("widget1_margin_scale", 0);

       // The stored value is a percentage of the width. For example, a value of 10 at width 164
       // gives 16.4 dp, applied to both the top and bottom margins.
       float  marginXY = (marginScale/100f) * width ;
       views.setViewLayoutMargin(R.id.main_year, RemoteViews.MARGIN_TOP, (marginXY), TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.main_year, RemoteViews.MARGIN_BOTTOM, (marginXY), TypedValue.COMPLEX_UNIT_DIP);

        // TEXT SHIFTING
        float rdt_top=0.02f*width;
        // Every label offset is a fraction of the width, so the layout keeps its proportions as
        // the widget resizes. At width 164 this gives a top margin of 3.28 dp and an end margin of
        // about 9.35 dp.
        views.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_TOP, rdt_top, TypedValue.COMPLEX_UNIT_DIP);
        float rdt_end=0.057f*width;
        views.setViewLayoutMargin(R.id.remaining_days_text, RemoteViews.MARGIN_END, rdt_end, TypedValue.COMPLEX_UNIT_DIP);
        // This larger top offset places "remaining" below the day count. At width 164 it is about
        // 25.4 dp.
        float rt_top=0.155f*width;
        views.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_TOP, rt_top, TypedValue.COMPLEX_UNIT_DIP);
        // Reusing rdt_end lines up both right-hand labels on the same end edge.
        views.setViewLayoutMargin(R.id.remaining_text, RemoteViews.MARGIN_END, rdt_end, TypedValue.COMPLEX_UNIT_DIP);
        float yt_top=0.02f*width;
        views.setViewLayoutMargin(R.id.year_text, RemoteViews.MARGIN_TOP, yt_top, TypedValue.COMPLEX_UNIT_DIP);
        float yt_start=0.065f*width;
        views.setViewLayoutMargin(R.id.year_text, RemoteViews.MARGIN_START, yt_start, TypedValue.COMPLEX_UNIT_DIP);




        // 5) Attach RemoteViewsService so GridView draws day cells dynamically
        Intent serviceIntent =  WidgetUtils.intentWithWidgetId(
                widgetId,
                context,
                YearDaysRemoteViewsService.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        // Intent comparison ignores extras, so putting the intent's own URI in its data makes each
        // widget's service intent distinct. Without it, widgets could share one adapter factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.year_days_gridview, serviceIntent);
        // The empty view only appears if the layout contains a view with this id.
        views.setEmptyView(R.id.year_days_gridview, android.R.id.empty); // Show empty if no cells

        // 6) Attach pending intent template for handling grid cell click
        Intent calenderIntent = new Intent(Intent.ACTION_MAIN);
        // ACTION_MAIN with the calendar category opens the default calendar app when a grid cell
        // is tapped.
        calenderIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        calenderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is the same for every widget, so all instances share this template, and
        // FLAG_UPDATE_CURRENT rewrites it on each update.
        views.setPendingIntentTemplate(
                R.id.year_days_gridview,
                PendingIntent.getActivity(
                        context,
                        0,
                        calenderIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                )
        );

        // Widget tap opens the configure activity, carrying the calendar intent as the single tap action
        Intent intent = CalendarIntentHelper.getCalendarIntent(context);
        // A tap opens the configure activity rather than the calendar directly. The calendar
        // intent and its label travel as extras for the activity to use as the single-tap action.
        Intent configureIntent = WidgetUtils.intentWithWidgetId(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", intent);
        configureIntent.putExtra("action_label", "Open Calendar");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.main_year, WidgetTapIntents.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // 7) Push final RemoteViews to launcher so widget refreshes
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, widgetId, views);
    }

    /**
     * Updates every given widget with its current options.
     */
    public static void updateWidgets(Context context, AppWidgetManager mgr, int[] ids) {
        // Each id is updated with its own current options, so the width scaling matches that
        // widget's present size.
        for (int id : ids) {
            updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the redraw, and the redraw uses the new options directly
        // instead of reading them again.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    // ===== Lifecycle Methods =====
    @Override
    public final void onUpdate(Context context, AppWidgetManager mgr, int[] widgetIds) {
        Log.d("YearsDaysCountRTAG", "Year Day Count Widget Update");
        // Ensure background theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, YearsDaysCountR.class, ThemeCheckerService.class);

        // Register date/time change receiver once
        if (dayChangeReceiver == null && dayChangeReceiver == null) {
            // The guard means only the first onUpdate in a process registers the receiver; later
            // updates reuse it.
            dayChangeReceiver = new YearProgressTag(2);
            IntentFilter filter = WidgetHelper.intentFilterOf(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIME_TICK
            );
            // The overload that takes an export flag exists from API 33. NOT_EXPORTED still lets
            // system broadcasts such as the date change and minute tick through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // It registers on the application context because a receiver's own context
                    // cannot register receivers, and so that the registration survives this
                    // callback.
                    context.getApplicationContext().registerReceiver(
                        dayChangeReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            }else {
                context.getApplicationContext().registerReceiver(dayChangeReceiver, filter);

            }
        }

        // The labels are redrawn on every update, so the day count stays current even without a
        // broadcast.
        updateWidgets(context, mgr, widgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Per-widget cleanup runs after the base handling for the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs when the last instance is removed, so the shared receiver is no longer needed.
        if (dayChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dayChangeReceiver);
                // The field is reset only after a successful unregister. If unregister throws, the
                // field stays set and onUpdate will not register the receiver again.
                dayChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("YearsDaysCountRTAG", "Date receiver was not registered");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget actions, such as update, delete and
        // options changed, to the methods above.
        super.onReceive(context, intent);
        // A minute tick fires every minute, so this refresh runs often, and it covers every
        // instance of this provider.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, YearsDaysCountR.class);
            int[] ids = mgr.getAppWidgetIds(thisWidget);
            // Marking the grid data as changed makes the adapter reload its cells, and the labels
            // are then rebuilt with the new count.
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.year_days_gridview);
            updateWidgets(context, mgr, ids);
        }
    }
}
