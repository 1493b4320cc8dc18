package unnamed;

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
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorT;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Widget provider that draws the hour and minute as bitmaps and redraws them on system time
 * broadcasts, using one receiver shared across the process.
 */
public final class Analog13Widget extends AppWidgetProvider {
    /**
     * A null value means no receiver is registered. Statics are reset in a new process, so
     * onUpdate registers the receiver again.
     */
    public static ClockTickReceiver clockReceiver;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        // An options change can mean a size change, so the widget is redrawn with the new bundle
        // and the scale follows the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last widget is removed. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, which is ignored here.
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // These are the same four actions the runtime receiver listens for. The non-short-circuit
        // | evaluates every comparison, but the result matches ||.
        if (
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) |
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) |
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) |
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int[] widgetIds = CommonUtils.widgetIdsFor(wm, context, Analog13Widget.class);

            for (int id : widgetIds) {
                updateWidget(context, wm, id, wm.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The check is repeated inside registerTimeReceiver; it is kept here so the call is
        // skipped when a receiver already exists.
        if (clockReceiver == null) {
            registerTimeReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, Analog13Widget.class, ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            Bundle optionsBundle = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, optionsBundle);
        }
    }

    public static void registerTimeReceiver(Context context) {
        // Registers at most once per process. ACTION_TIME_TICK reaches only receivers registered
        // at runtime, not manifest receivers.
        if (clockReceiver == null) {
            clockReceiver = new ClockTickReceiver(11);
            IntentFilter intentFilter = CommonUtils.intentFilterOf(

                    Intent.ACTION_TIME_TICK,

                    Intent.ACTION_TIME_CHANGED,

                    Intent.ACTION_DATE_CHANGED,

                    Intent.ACTION_TIMEZONE_CHANGED);

            // From API 33 the export flag is passed. A non-exported receiver still gets these
            // system broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
            }
            else{
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter);
            }
        }
    }

    /**
     * Builds and pushes the views for one widget. With a null options bundle, only the layout and
     * its click target are set and no time bitmaps are drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetID,
                                     Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // These are dp thresholds with defaults of 145 and 200 when the preferences are unset.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold",145);
        int defaultMaxWidth = prefs.getInt("widget_max_width_for_scaling",200);

        RemoteViews rv;
        // The preference flag is keyed by this class's simple name. With false (also the default),
        // the unlicensed layout is shown and tapping it opens the LicenseGate recovery intent.
        boolean res = prefs.getBoolean(Analog13Widget.class.getSimpleName(), false);
        if (!res) {
            rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent recoverIntent = LicenseGate.recoveryIntent(context);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, recoverIntent);
        }
        else {

            rv = new RemoteViews(context.getPackageName(), R.layout.digital_analog_new_you);
            ClockIntentHelper.setupClockIntent(context, rv, R.id.main_layout);

        }

        boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
        // "hh" gives zero-padded 01–12 and "HH" gives 00–23. The hour and minute are formatted
        // separately so each can be drawn as its own bitmap.
        SimpleDateFormat simpleDateHour = is24Hour ? new SimpleDateFormat("HH", Locale.getDefault()) : new SimpleDateFormat("hh", Locale.getDefault());
        SimpleDateFormat simpleDateMin = new SimpleDateFormat("mm", Locale.getDefault());

        String timeHourString = CommonUtils.formatNow(simpleDateHour);
        String timeMinString = CommonUtils.formatNow(simpleDateMin);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Gives the square side in dp. Example: height 120 (below 145) and width 250 give
            // min(250, 200) = 200. Height 180 and width 250 give 180.
            float scale = minHeight < minHeightThreshold ? Math.min(minWidth, defaultMaxWidth) : Math.min(minWidth, minHeight);

            rv.setViewLayoutHeight(R.id.main_layout,scale, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.main_layout,scale, TypedValue.COMPLEX_UNIT_DIP);

            rv.setViewLayoutHeight(R.id.hour_layout182,scale, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.hour_layout182,scale, TypedValue.COMPLEX_UNIT_DIP);

            rv.setViewLayoutHeight(R.id.minute_layout182,scale, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.minute_layout182,scale, TypedValue.COMPLEX_UNIT_DIP);

            // Negative margins of 41% of the scale, for example -82 dp at scale 200, applied to
            // the hour's top edge and the minute's bottom edge.
            rv.setViewLayoutMargin(R.id.hour182,RemoteViews.MARGIN_TOP,-scale*0.410f,TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.minute182,RemoteViews.MARGIN_BOTTOM,-scale*0.410f,TypedValue.COMPLEX_UNIT_DIP);


            // The text size is 32% of the scale, for example 64 at scale 200.
            Bitmap bitmap1 = TextBitmapCreatorT.createTextBitmap(context, timeHourString,
                    scale * 0.32f, 19,
                    new int[]{6,7},false);

            Bitmap bitmap2 = TextBitmapCreatorT.createTextBitmap(context, timeMinString,

                    scale*0.32f, 19,
                    new int[]{8,9},false);


            rv.setImageViewBitmap(R.id.hour182, bitmap1);
            rv.setImageViewBitmap(R.id.minute182, bitmap2);
        }

        // Reached in both branches, so a null options bundle still pushes the layout and its click
        // target.
        WidgetCaptureUpdates.update(appWidgetManager,appWidgetID,rv);
    }
}
