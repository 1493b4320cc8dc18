/*
 * Renders a widget showing today's day of month as a generated text bitmap over the per-widget
 * wallpaper blur, or a locked layout when the default preference "OpenCalendar" is false.
 * updateAppWidget derives a square side in dp, scales the date image and its margins from it,
 * binds taps to WidgetConfigureActivity with the calendar intent as "single_tap_action", and
 * pushes the views via WidgetCaptureUpdates.update. A static CalendarLaunchSpec receiver is
 * registered for ACTION_DATE_CHANGED on the application context when the first instance is
 * enabled, or on an update while the field is null, and is unregistered in onDisabled. onReceive
 * redraws every instance on a date or time zone change, while updateAllWidgets shows a hint for
 * widgets without saved geometry and posts a WidgetHintUpdater5 job for the rest.
 */
package com.renroza.liquidglass.widgets.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;
import unnamed.CalendarLaunchSpec;

/**
 * Widget for opening the device's Calendar app.
 * <p>
 * The widget displays today's day of month on a blurred background.
 * It allows the user to configure what clicking each specific element does.
 */
public class OpenCalendar extends AppWidgetProvider {

    // ── Broadcast receiver ────────────────────────────────────────────────────────
    public static CalendarLaunchSpec dateReceiver;

    /**
     * The receiver lives in a static field, so one registration serves the whole process; null
     * means nothing is registered, and the check turns repeat calls into no-ops.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            // The registered object is a CalendarLaunchSpec, not this provider, so broadcasts it
            // receives do not pass through onReceive below.
            dateReceiver = new CalendarLaunchSpec(22);
            // Only the date-change action is in this filter.
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED keeps out broadcasts
            // from other apps, while system broadcasts such as ACTION_DATE_CHANGED still arrive.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because the context handed to a receiver
                // callback refuses registerReceiver with ReceiverCallNotAllowedException, and this
                // registration must outlive any single callback.
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }
    
    // ── Refresh ──────────────────────────────────────────────────────────────────
    
    /**
     * Update all instances of this widget with current configuration.
     * Shows hint text if widget is not fully configured.
     */
    public static void updateAllWidgets(Context context) {
        final AppWidgetManager aw = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(aw, context, OpenCalendar.class);
        // A null id array ends the refresh with nothing drawn.
        if (ids == null) return;
        for (int id : ids) {
            int xPx = WidgetConfigureActivity.getSavedX(id, context);
            int yPx = WidgetConfigureActivity.getSavedY(id, context);
            float wPx = WidgetConfigureActivity.getSavedWidth(id, context);
            float hPx = WidgetConfigureActivity.getSavedHeight(id, context);

            Context appContext = context.getApplicationContext();

            // A widget is configured only when x and y are at least zero and width and height are
            // above zero; a saved height of 0, for example, shows the hint.
            if (xPx < 0 || yPx < 0 || wPx <= 0 || hPx <= 0) {
                // Not fully configured — show hint
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_calendar_you);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                // battery_hint_text is the hint view in this layout; the date image and background
                // are hidden while it shows.
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                int row = IconSquare.sideDp(appContext, id);
                Intent configIntent = MiscUtils.applySquareAndCreateIntent(views, row, appContext, WidgetConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                configIntent.putExtra("reconfigure", true);
                IconSquare.putExtras(configIntent, row);
                // The calendar intent is carried as an extra; the tap itself opens
                // WidgetConfigureActivity.
                configIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(appContext));
                configIntent.putExtra("action_label", "Open Calendar");
                // setFlags replaces every earlier flag, leaving only NEW_TASK and CLEAR_TOP.
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT lets a matching existing PendingIntent pick up these new
                // extras.
                PendingIntent pi = WidgetTapIntents.getActivity(appContext, id, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.square_box, pi);
                // The hint views reach the host only through WidgetHelpers.bindAndUpdate; this
                // branch makes no direct manager call.
                WidgetHelpers.bindAndUpdate(views, pi, appContext, id, views);
            } else {
                // Fully configured — build blurred background bitmap on background thread
                final int fxPx = xPx, fyPx = yPx;
                // Sizes are truncated to ints, so 240.6 becomes 240.
                final int fwPx = (int) wPx, fhPx = (int) hPx;
                final int fid = id;
                // A new thread is started for each configured widget on every call and passed into
                // the job; the last argument is 4 for this class.
                HandlerThread ht = new HandlerThread("CalendarHintBlur-" + fid);
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater5(
                        appContext, fxPx, fyPx, fwPx, fhPx, fid, ht, 4));
            }
        }
    }

    // ── Core methods ──────────────────────────────────────────────────────────

    /**
     * Update a single widget instance with proper license gating and appearance.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, android.os.Bundle options) {
        RemoteViews views;
        // Unlock flag keyed "OpenCalendar"; a missing key reads as false.
        boolean calIsGranted = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenCalendar", false);
        if (!calIsGranted) { // Show the unlicensed layout unless this widget is unlocked
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            // The locked path pushes its own views and returns, so none of the drawing below runs
            // for a locked widget.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.open_calendar_you);
        // Loaded before the bitmap check because the date tint further down needs it even when no
        // background is cached.
        BlurConfig calBgCfg = BlurConfig.load(context);
        boolean calLoadedBg = false;
        {
            // A null bitmap means no cached blur for this id, which collapses the background view
            // below.
            Bitmap cachedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (cachedBitmap != null) {
                int calDlColors = calBgCfg.getDarkLightColor();
                // Zero means no overlay colour; otherwise the colour is drawn on a mutable copy,
                // since a Canvas cannot draw into an immutable bitmap, and SRC_ATOP keeps fully
                // transparent pixels transparent.
                if (calDlColors != 0) {
                    Bitmap mutable = cachedBitmap.copy(cachedBitmap.getConfig(), true);
                    Canvas c = new Canvas(mutable);
                    Paint p = WidgetHelpers.colorPaint(calDlColors);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                    cachedBitmap = mutable;
                }
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, cachedBitmap);
                int calTint = calBgCfg.getTintColor();
                // A tint of zero leaves the background without a colour filter.
                if (calTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", calTint);
                }
                calLoadedBg = true;
            }
        }
        if (!calLoadedBg) {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.date, View.VISIBLE);

        int squareDpCal = IconSquare.sideDp(context, appWidgetId, options);
        // The square side is applied to the views before the sizes below are derived from it.
        IconSquare.apply(views, squareDpCal);
        // Margins are set on test_img, while size and tint go on the date view.
        int layoutIdCal = R.id.test_img;
        
        // Convert to square using consistent dimension calculation
        int dpSize = squareDpCal;
        // Fallback when IconSquare yields zero or less: the side then comes from the widget's
        // minimum size in dp.
        if (dpSize <= 0) {
            // Get widget options for dimensions
            if (options == null) options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // A missing key reads as 0, which leads to a side of 0.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Cap at 80dp if height is 1 row, otherwise use minimum dimension
            if (minHeight < 120) { // Approximately 1 row height
                dpSize = Math.min(minWidth, 80);
            } else {
                dpSize = Math.min(minWidth, minHeight);
            }
        }
        // These are fractions of the side: for 80dp the start and end margins come to 5.6dp, the
        // top 8.8dp, the bottom 4.8dp, and the date view 52dp square.
        final float extra = 0.07f;  
        final float shortExtra = 0.11f;
        final float iconSizeFraction = 0.65f;
        // Despite the name this holds dp, and every size below is set with COMPLEX_UNIT_DIP.
        final int basePx = dpSize; // Use calculated dpSize for label

        Log.d("CalendarWidget", "widget " + appWidgetId + " square side: " + basePx + "dp");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // "dd" gives the two-digit day with a leading zero, so the 7th becomes "07"; it is read
        // once per call, so the shown day changes only when the widget is redrawn.
        String dayOfMonth = new SimpleDateFormat("dd", Locale.getDefault()).format(calendar.getTime()).toUpperCase();
        // Text size is 45 percent of the side, 36 for an 80dp side.
        views.setImageViewBitmap(R.id.date, 
                TextBitmapCreaterGred.createTextBitmap(context, dayOfMonth, basePx * 0.45f, 28, 17, false));
        
        // Margins scale with the square side
        views.setViewLayoutMargin(layoutIdCal, RemoteViews.MARGIN_START,  basePx * extra, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(layoutIdCal, RemoteViews.MARGIN_TOP,    basePx * shortExtra, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(layoutIdCal, RemoteViews.MARGIN_END,    basePx * extra, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(layoutIdCal, RemoteViews.MARGIN_BOTTOM, basePx * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
        // The date view is sized to 65 percent of the side in both directions.
        views.setViewLayoutHeight(R.id.date, basePx * iconSizeFraction, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.date,  basePx * iconSizeFraction, TypedValue.COMPLEX_UNIT_DIP);
        // The icon tint is applied every time, including zero, unlike the background tint above.
        views.setInt(R.id.date, "setColorFilter", calBgCfg.getIconTintColor());

        Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
        // This intent comes from WidgetUtils.newIntentWithId, which is given the id and its extra
        // key, so no separate EXTRA_APPWIDGET_ID put follows.
        Intent intent = WidgetUtils.newIntentWithId(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        IconSquare.putExtras(intent, squareDpCal);
        // Add single tap action
        intent.putExtra("single_tap_action", calIntent);
        intent.putExtra("action_label", "Open Calendar");
        // setFlags replaces all earlier flags with NEW_TASK and CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        // Also binds the layout's other tap targets from the same pending and raw intent.
        AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntent, intent);
        
        // The single push of the unlocked views for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // ── AppWidgetProvider lifecycle methods ──────────────────────────────────

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
            int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("OpenCalendar", "Options changed for widget ID: " + appWidgetId);
        // Redraws with the new options so the square side and the scaled date follow the resize,
        // and only then runs scheduleResize.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = appWidgetIds.length;
        // Runs once per onUpdate call, before the loop.
        ServiceHelper.startServiceIfNotStarted(context, OpenCalendar.class, ThemeCheckerService.class);
        // The static field starts out null again in a new process, so an update re-registers the
        // receiver whenever the field is empty.
        if (dateReceiver == null) registerDateReceiver(context);
        for (int i = 0; i < count; i++) {
            int appWidgetId = appWidgetIds[i];
            // Current options per id feed the side calculation.
            android.os.Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) { super.onEnabled(context); registerDateReceiver(context); }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that exception is swallowed here.
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            }
            catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removed ids go to WidgetCleanup after the base class has handled them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks before the date check below.
        super.onReceive(context, intent);
        
        // A date or time zone change redraws every instance so the day number matches the new
        // local date.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Ids are read fresh from the manager, so each instance of this provider is redrawn,
            // not only ones named in the broadcast.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendar.class);
            for (int id : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateAppWidget(context, appWidgetManager, id, options);
            }
        }
    }
}
