/*
 * Draws a home-screen calendar widget that shows the day of the month, the month and the weekday
 * inside an oval whose size and margins scale from the host's height. onUpdate,
 * onAppWidgetOptionsChanged and the date, time and timezone broadcasts handled in onReceive all
 * end in updateOvalWidget. That method picks a locked or a full layout from a boolean preference,
 * paints the blurred wallpaper background and its tints, renders the texts as bitmaps and sets a
 * tap intent to the configure activity. refreshHintWidgets is a separate entry point: it either
 * shows a hint view or posts blur work to a new HandlerThread per widget. The static receiver
 * field is shared state that guards against registering twice.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;
import unnamed.CalendarLaunchSpec;

public class OvalCalenderR extends AppWidgetProvider {
    /**
     * Null means no runtime receiver is registered from this class. Because the field is static,
     * it starts out null again after the process restarts, which is why onUpdate checks it as well
     * as onEnabled.
     */
    public static CalendarLaunchSpec dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, OvalCalenderR.class, ThemeCheckerService.class);
        // onEnabled runs only when the first instance is placed, so a restarted process would have
        // no receiver without this check on each update.
        if (dateChangeReceiver == null) {
            registerDateChangeReceiver(context);
        }
        // Each instance is rendered with its own current options bundle, so its sizing follows
        // that host's reported height.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateOvalWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerDateChangeReceiver(context);
    }

    /**
     * Does nothing while the field is set. The receiver is registered on the application context,
     * so it is not tied to the short-lived context a provider callback receives.
     */
    public static void registerDateChangeReceiver(Context context) {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new CalendarLaunchSpec(26);
            IntentFilter filter = WidgetUtils.threeActionFilter(
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // On Android 13 and later the overload with RECEIVER_NOT_EXPORTED is used, so other
            // apps cannot send to it. The system date and time broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        if (dateChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                // The field is cleared only when unregister succeeds. If IllegalArgumentException
                // is thrown, the field keeps its value.
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                // receiver wasn't registered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onDeleted and the
        // others. The check below adds a redraw of every instance for the three clock actions.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalenderR.class);
            for (int id : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateOvalWidget(context, appWidgetManager, id, options);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize job for this widget is scheduled through the configure activity, and the widget
        // is then redrawn at once with the new bundle, so the oval follows the new host height
        // without waiting.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        updateOvalWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateOvalWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflate the layout
        RemoteViews views;

        // The preference key equals this class's simple name. Until it is set to true, the locked
        // layout is shown.
        boolean isActivated = sharedPreferences.getBoolean("OvalCalenderR", false);

        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // In the locked layout only unlicensedLayout gets a tap action, which is LicenseGate's
            // recovery intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.oval_calender_r);
            // When no blurred bitmap is returned, background_image keeps whatever the layout
            // defines and no overlay or tint is applied.
            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (backgroundBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLight = config.getDarkLightColor();
                if (darkLight != 0) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                    // instead of the bitmap that was loaded.
                    backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    Paint darkOverlay = WidgetHelpers.createColorPaint(darkLight);
                    // SRC_ATOP draws the colour only where the bitmap already has alpha, so its
                    // transparent corners stay transparent.
                    darkOverlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkOverlay);
                }
                views.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // refreshHintWidgets hides these same views and shows battery_hint_text in this
            // layout. A full update therefore has to set the visibilities back explicitly.
            views.setViewVisibility(R.id.date_bg, View.VISIBLE);
            views.setViewVisibility(R.id.month, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            views.setViewVisibility(R.id.date, View.VISIBLE);
            views.setViewVisibility(R.id.battery_hint_text, View.GONE);

            BlurConfig blurConfig = BlurConfig.load(context);
            int iconTintColor = blurConfig.getIconTintColor();

            int applied = iconTintColor;
            views.setInt(R.id.date_bg, "setColorFilter", applied);
            views.setInt(R.id.month, "setColorFilter", applied);
            views.setInt(R.id.day, "setColorFilter", applied);

            int dateNumColor = applied;
            int iTAlpha = blurConfig.iconTintAlpha;
            // The date digits get a darker version of the icon tint once iconTintAlpha passes 60.
            // For example, a tint with red 200 and green 160 gives red 80 and green 64. Those two,
            // the unchanged alpha, the raw blue and the 0.4 factor go to WidgetUtils.scaledArgb,
            // which builds the result. Otherwise the digits use the icon tint unchanged.
            if (applied != 0 && iTAlpha > 60) {
                float darkenFactor = 0.4f;
                int alpha = Color.alpha(applied);
                int red = Math.round(Color.red(applied) * darkenFactor);
                int green = Math.round(Color.green(applied) * darkenFactor);
                dateNumColor = WidgetUtils.scaledArgb(
                        Color.blue(applied),
                        darkenFactor,
                        alpha,
                        red,
                        green
                );
            }
            views.setInt(R.id.date, "setColorFilter", dateNumColor);
        }

        // Retrieve current date details
        DateFormat df3 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        DateFormat df4 = new SimpleDateFormat("EEE", Locale.getDefault());
        df3.format(new Date());
        df4.format(new Date());

        // With no options bundle, none of the sizing or text bitmaps are set. Only the tap intent
        // below is applied.
        if (options != null) {

            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 72);
            // The oval height is the host's max height in dp, capped by the preference (default
            // 72). For example, a host height of 110 gives 72, and a host height of 60 gives 60. A
            // missing max height reads as 72.
            int configuredMaxHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(configuredMaxHeight));
            // Takes the smaller of the host height and the preference value, and every size below
            // is a fraction of this result.
            int minimumHeight = maxHeight;
            if (minimumHeight > configuredMaxHeight) {
                minimumHeight = configuredMaxHeight;
            }


            views.setViewLayoutHeight(R.id.date_layout_bg, minimumHeight, TypedValue.COMPLEX_UNIT_DIP);
            // With a height of 72 dp, date_main starts 9.432 dp in, and month and day start 57.6
            // dp in. The day's top margin is 20.88 dp and the month's bottom margin is 17.28 dp.
            views.setViewLayoutMargin(R.id.date_main, RemoteViews.MARGIN_START, minimumHeight * 0.131f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.month, RemoteViews.MARGIN_START, minimumHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, minimumHeight * 0.8f, TypedValue.COMPLEX_UNIT_DIP);




            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, minimumHeight * 0.29f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month, RemoteViews.MARGIN_BOTTOM, minimumHeight * 0.24f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.date_bg, minimumHeight, TypedValue.COMPLEX_UNIT_DIP);




            // WidgetHelper.applyLayoutWidth receives the height, 2.2, date_bg and 0.72. Its return
            // value is used as both sides of the square date_main.
            float mainSize = WidgetHelper.applyLayoutWidth(minimumHeight, 2.2f, views, R.id.date_bg, TypedValue.COMPLEX_UNIT_DIP, minimumHeight, 0.72f);

            views.setViewLayoutHeight(R.id.date_main, mainSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_main, mainSize, TypedValue.COMPLEX_UNIT_DIP);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            String date = WidgetUtils.formatNow(dateFormat);

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            String month = WidgetUtils.formatNow(monthFormat);

            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String dayOfWeek = WidgetUtils.formatNow(dayFormat);

            // The day number is drawn at 32% of the height and the month at 20%, both in upper
            // case in the default locale. At 72 dp these are 23.04 and 14.4. The weekday name,
            // also 20%, keeps its locale casing.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), minimumHeight * 0.32f, 64,16,false);
            views.setImageViewBitmap(R.id.date, textBitmap);


            textBitmap = TextBitmapCreator.createTextBitmap(context, month.toUpperCase(), minimumHeight * 0.20f, 64,17,false);
            views.setImageViewBitmap(R.id.month, textBitmap);


            textBitmap = TextBitmapCreator.createTextBitmap(context, dayOfWeek, minimumHeight * 0.20f, 64,18,false);
            views.setImageViewBitmap(R.id.day, textBitmap);
        }

        // Tapping opens the configure activity in reconfigure mode. It carries the calendar intent
        // under "single_tap_action" along with a label, instead of launching the calendar
        // directly.
        Intent calIntent = CalendarIntentHelper.getCalendarIntent(context);
        Intent activityIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        activityIntent.putExtra("reconfigure", true);
        activityIntent.putExtra("single_tap_action", calIntent);
        activityIntent.putExtra("action_label", "Open Calendar");
        // NEW_TASK is needed because the activity is started from outside an activity context.
        // CLEAR_TOP reuses an instance that is already on the stack.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
        // exists, so each redraw refreshes the carried calendar intent.
        PendingIntent pendingCalIntent = WidgetTapIntents.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.date_layout_bg, pendingCalIntent);


        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * For each instance, reads the capture region saved by the configure activity. With no usable
     * region it shows the hint layout at once. Otherwise it hands the region to a background task.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(awm, context, OvalCalenderR.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();

            // Any negative position or any size of zero or less counts as no saved region.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // A fresh RemoteViews of the full layout hides the calendar views and shows only
                // battery_hint_text. Tapping it opens the configure activity with the reconfigure
                // extras.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.oval_calender_r);
                views.setViewVisibility(R.id.date_bg, View.GONE);
                views.setViewVisibility(R.id.month, View.GONE);
                views.setViewVisibility(R.id.day, View.GONE);
                views.setViewVisibility(R.id.date, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                Intent settingsIntent = WidgetUtils.createWidgetIntent(
                        appWidgetId, appContext, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                MiscUtils.putReconfigureExtras(settingsIntent, "reconfigure", true, appContext, "single_tap_action");
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                views.setOnClickPendingIntent(R.id.date_layout_bg,
                        WidgetTapIntents.getActivity(appContext, appWidgetId, settingsIntent, flags));

                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                continue;
            }

            // Each widget gets its own HandlerThread, named with its id. The thread is passed into
            // WidgetHintUpdater7 together with the region, whose float sizes are cut to ints
            // (120.7 becomes 120), so the work runs off the caller's thread.
            HandlerThread ht = new HandlerThread(StringFormatter.concatTextNumber("AnalogDateHintBlur-", appWidgetId));
            ht.start();
            new Handler(ht.getLooper()).post(new WidgetHintUpdater7(
                    appContext, x, y, (int) w, (int) h,
                    appWidgetId, ht, 22));
        }
    }

}
