/*
 * Renders a home-screen widget that shows the time of the next system alarm, its AM/PM marker, and
 * two rows of weekday indicators that light up for days with enabled repeating alarms, all over a
 * blurred and tinted wallpaper bitmap. The platform callbacks for update, receive and resize each
 * lead into updateWidget, which builds a fresh RemoteViews for one widget id and publishes it
 * through WidgetCaptureUpdates. A static ClockTickReceiver is registered once on the application
 * context for time, date, timezone and next-alarm broadcasts, and the shared timeReceiver field is
 * what prevents a second registration. Text is drawn into bitmaps and then trimmed by
 * cropTransparentEdges so that it shrinks with the widget height. refreshHints is a separate path
 * that either starts a background job from the saved widget geometry or switches the widget to its
 * hint text.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater2;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;

public class AlarmClock3R extends AppWidgetProvider {

    /**
     * Shared by every instance in the process; within this class it is set only by
     * registerTimeReceiver and cleared only after a successful unregister in onDisabled, so a
     * non-null value is treated as "already registered".
     */
    public static ClockTickReceiver timeReceiver;
    
    /**
     * Registers at most once while the field is non-null; a later call with the field set does
     * nothing. It registers on the application context so the registration is tied to the
     * application and not to the short-lived context passed to a provider callback.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(3);
            
            // ACTION_TIME_TICK is delivered only to receivers registered at run time, not to ones
            // declared in a manifest, so this runtime registration is what gives the widget a
            // redraw each minute; the next-alarm action adds a refresh when an alarm is set or
            // cleared.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);

            // On API 33 and higher the exported flag is passed explicitly; RECEIVER_NOT_EXPORTED
            // still lets protected system broadcasts like these five actions through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Older releases have no flags overload, so the two-argument form is used.
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Runs when the first instance of this widget is placed, which starts the minute ticks before
     * any update is requested.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Runs when the last instance is removed. An IllegalArgumentException from unregisterReceiver
     * means the system held no such registration; it is caught so that removing the widget cannot
     * crash, and the field is only nulled when the unregister went through.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    /**
     * Each id in appWidgetIds is rebuilt with its own current options bundle, so layout sizes
     * follow each instance's own bounds.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetState = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        
        // Only start service if not already running
        ServiceHelper.startServiceIfNotStarted(context, AlarmClock3R.class, ThemeCheckerService.class);
        
        // Register time receiver if not already registered
        if (timeReceiver == null) {
            // A new process starts with the static field null even though widgets already exist,
            // and onEnabled is not called again in that case, so onUpdate registers the receiver
            // here as well.
            registerTimeReceiver(context);
        }
        
        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and publishes the complete views for one widget. Unlicensed widgets get the fallback
     * layout; licensed ones get background, tints and tap intent, and then, only when options is
     * non-null, all sizing, the text bitmaps and the weekday images. With null options the views
     * are published carrying only what was set before the sizing block, with the layout's default
     * sizes and images.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        
        // Responsive height thresholds (DIP) for Alarm Clock 3 Red
        SharedPreferences prefs = WidgetHelper.getDefaultPrefsWithValues(context,
                "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200);

        RemoteViews views;

        // The license flag is keyed by the class's simple name and defaults to false, so an absent
        // entry selects the unlicensed layout.
        boolean isLicensed = prefs.getBoolean("AlarmClock3R", false);
        if (!isLicensed) {
            // The sizing block further down runs for this layout too whenever options is non-null,
            // since it sits outside the license branch.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock3_r);

        // Load the blurred wallpaper background
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // When no blurred bitmap is available the background view keeps whatever the layout
        // defines, and both tint steps below are skipped.
        if (blurBitmap != null) {
            // EN: Apply the dark/light overlay and tint chosen in the widget configure UI.
            // FR: Appliquer le voile clair/sombre et la teinte choisis dans le configurateur.
            BlurConfig blurConfig = BlurConfig.load(context);
            // Color.TRANSPARENT is 0 here and stands for "no overlay chosen", which skips the
            // bitmap copy entirely.
            int darkLightTint = blurConfig.getDarkLightColor();
            if (darkLightTint != Color.TRANSPARENT) {
                // The copy is requested mutable because a Canvas can only draw into a mutable
                // bitmap, and the loaded bitmap is never drawn on directly.
                Bitmap tinted = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(tinted);
                Paint overlayPaint = WidgetHelpers.createColorPaint(darkLightTint);
                // SRC_ATOP paints the colour only where the wallpaper already has pixels, so
                // transparent corners of the blurred bitmap stay transparent.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
                blurBitmap = tinted;
            }
            views.setImageViewBitmap(R.id.background_image, blurBitmap);

            int backgroundTint = blurConfig.getTintColor();
            if (backgroundTint != Color.TRANSPARENT) {
                // This tint is applied by the ImageView's colour filter when drawn rather than
                // baked into the bitmap, so it stacks on top of the overlay above.
                views.setInt(R.id.background_image, "setColorFilter", backgroundTint);
            }
        }

        // Hide hint text and show the widget container
        views.setViewVisibility(R.id.alarm_hint_text, android.view.View.GONE);
        // The hint text and the container are shown one at a time; refreshHints sets the opposite
        // pair, so each full update switches back to the container.
        views.setViewVisibility(R.id.widget_container, android.view.View.VISIBLE);

        // EN: Tint the alarm texts and day indicators; the secondary day row gets a dimmed tint.
        // FR: Teinter les textes et les jours d'alarme ; la seconde rangée de jours est assombrie.
        BlurConfig blurConfig = BlurConfig.load(context);
        // Loaded again here because the earlier load sits inside the blur-bitmap check and is out
        // of scope. The icon tint recolours the text bitmaps and the first day row through their
        // colour filters, so the text can be drawn in a single colour and tinted at display time.
        int iconTint = blurConfig.getIconTintColor();
        views.setInt(R.id.alarm_text, "setColorFilter", iconTint);
        views.setInt(R.id.next_alarm, "setColorFilter", iconTint);
        views.setInt(R.id.am_pm, "setColorFilter", iconTint);
        views.setInt(R.id.day_sun, "setColorFilter", iconTint);
        views.setInt(R.id.day_mon, "setColorFilter", iconTint);
        views.setInt(R.id.day_tue, "setColorFilter", iconTint);
        views.setInt(R.id.day_wed, "setColorFilter", iconTint);
        views.setInt(R.id.day_thu, "setColorFilter", iconTint);
        views.setInt(R.id.day_fri, "setColorFilter", iconTint);
        views.setInt(R.id.day_sat, "setColorFilter", iconTint);

        // The second row shares the icon tint but passes through dimTintColor with the configured
        // icon alpha; when that alpha is 60 or less the same colour is used unchanged.
        int dimmedSecondary = dimTintColor(iconTint, blurConfig.iconTintAlpha);
        views.setInt(R.id.day_sun2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_mon2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_tue2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_wed2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_thu2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_fri2, "setColorFilter", dimmedSecondary);
        views.setInt(R.id.day_sat2, "setColorFilter", dimmedSecondary);
        
        // The clock intent is treated as possibly null; only a non-null one is attached as the
        // single-tap action.
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);

        // EN: Tap opens the configure screen, passing the clock app as the single-tap action.
        // FR: Un tap ouvre la configuration, avec l'horloge comme action de tap simple.
        Intent tapIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The reconfigure extra and the per-widget id go to WidgetConfigureActivity, which opens
        // instead of the clock and receives the clock intent as an extra.
        tapIntent.putExtra("reconfigure", true);
        if (clockIntent != null) {
            clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tapIntent.putExtra("single_tap_action", clockIntent);
            tapIntent.putExtra("action_label", "Open Clock");
        }
        // Intent equality ignores extras, so this per-widget data URI keeps the intents of
        // different widget ids from matching each other; otherwise FLAG_UPDATE_CURRENT could
        // overwrite one widget's extras with another's.
        Uri widgetUri = Uri.parse("alarmclock3glass://widget/" + appWidgetId);
        tapIntent.setData(widgetUri);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes extras on an existing matching PendingIntent on each
        // rebuild; from API 31 a mutability flag must be stated, and MUTABLE is the one chosen
        // here.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, flags);
        views.setOnClickPendingIntent(R.id.digi_oval, pendingIntent);
        }

        // Everything from here to the end of this block depends on the options bundle, which
        // supplies the current min width and height in dp.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            final int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int effectiveMinWidth;
            // The width ceiling for scaling is 178 dp when the height is above 167 dp and 164 dp
            // otherwise. For example min width 250 with height 180 gives 178, and min width 150
            // with height 100 gives 150.
            if (minHeight > 167) {
                effectiveMinWidth = Math.min(minWidth, 178);
            } else {
                effectiveMinWidth = Math.min(minWidth, 164);
            }

            // A positive saved height fixes the oval's height in dp; zero or below lets it fill
            // the parent instead.
            int widgetHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, AlarmClock3R.class.getName());
            if (widgetHeightDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, widgetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // Sizes below scale with the widget height, capped at the effective minimum width
            if (widgetHeightDp <= 0 || widgetHeightDp >= effectiveMinWidth) {
                widgetHeightDp = effectiveMinWidth;
            }

            // The ratio is at most 1 and falls below 1 only when the saved height is under the
            // ceiling; 120 over 164 gives about 0.73. A zero ceiling yields 1.0, which avoids a
            // division by zero and means no cropping.
            float widthScale = (effectiveMinWidth > 0)
                    ? Math.min(1.0f, (float) widgetHeightDp / (float) effectiveMinWidth)
                    : 1.0f;
            
            // Defaults to 12-hour display when the preference has never been written.
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);

            float scaleFactor2 = 0.96f; // Day indicator width relative to the height
            float scaleFactor3 = 0.05f; // Day indicator bottom margin relative to the height

            // Scale day indicators
            views.setViewLayoutWidth(R.id.day_sun, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_mon, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_tue, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_wed, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_thu, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_fri, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sat, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sun, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_mon, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sun, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_mon, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);

            // The second row gets exactly the same sizes and margins as the first, so only its
            // tint and its active images set it apart.
            views.setViewLayoutWidth(R.id.day_sun2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_mon2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_tue2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_wed2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_thu2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_fri2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sat2, widgetHeightDp * scaleFactor2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat2, widgetHeightDp * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sun2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_mon2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat2, RemoteViews.MARGIN_START, widgetHeightDp * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sun2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_mon2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_tue2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_wed2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_thu2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_fri2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_sat2, RemoteViews.MARGIN_BOTTOM, widgetHeightDp * scaleFactor3, TypedValue.COMPLEX_UNIT_DIP);
            // Scale "Alarm" text
            String alarmLabel = "Alarm".toUpperCase();
            // Label size is 0.078 h, about 9.4 at h = 120, and the same factor is used for the
            // AM/PM marker so the two small labels match.
            float labelTextSize = widgetHeightDp * 0.078f;
            Bitmap labelBitmap = TextBitmapCreator.createTextBitmap(context, alarmLabel, labelTextSize, 64, Gravity.CENTER, false);
            // Cropping by widthScale removes more blank rows from the label as the widget gets
            // shorter relative to its width ceiling; at a scale of 1 the bitmap is kept whole.
            views.setImageViewBitmap(R.id.alarm_text, cropTransparentEdges(labelBitmap, widthScale));
            views.setViewLayoutMargin(R.id.alarm_text, RemoteViews.MARGIN_START, widgetHeightDp * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.alarm_text, RemoteViews.MARGIN_TOP, widgetHeightDp * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
            // Scale "Next Alarm" text
            {
                String nextAlarmText = "";
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // getNextAlarmClock returns null when no alarm clock is scheduled, which leaves
                // the text empty and selects the "No Alarm" branch.
                AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
                if (nextAlarm != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nextAlarm.getTriggerTime());
                    SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.getDefault());
                    SimpleDateFormat sdf;
                    // HH:mm gives 24-hour time and hh:mm gives 12-hour time with a leading zero,
                    // so an alarm at 7:05 in the evening shows as 19:05 or as 07:05; the AM/PM
                    // marker is rendered separately in the next block.
                    if (is24Hour) {
                        sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else {
                        sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
                    }
                    nextAlarmText = sdf.format(calendar.getTime()).toUpperCase();
                }
                if (nextAlarmText != null && !nextAlarmText.isEmpty()) {
                    String timeText = nextAlarmText;
                    // The time is the largest element at 0.378 h, about 45.4 at h = 120, drawn by
                    // TextBitmapCreatorL instead of TextBitmapCreator.
                    float textSize = widgetHeightDp * 0.378f;
                    Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(context, timeText, textSize, 64, Gravity.CENTER, false);
                    views.setImageViewBitmap(R.id.next_alarm, cropTransparentEdges(textBitmap, widthScale));
                    views.setViewVisibility(R.id.next_alarm, android.view.View.VISIBLE);
                    views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, widgetHeightDp * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    // Show "No Alarm" if none set
                    Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "No Alarm", widgetHeightDp * 0.12f, 64, Gravity.CENTER, false);
                    views.setImageViewBitmap(R.id.next_alarm, cropTransparentEdges(textBitmap, widthScale));
                    views.setViewVisibility(R.id.next_alarm, android.view.View.VISIBLE);
                    views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, widgetHeightDp * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
                }
            }
            // Scale "am_pm" text
            {
                String amPmText2 = "";
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // AlarmManager is queried again here, so the marker is computed from the
                // next-alarm lookup made in this block.
                AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
                if (nextAlarm != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nextAlarm.getTriggerTime());
                    SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.getDefault());
                    SimpleDateFormat sdf;
                    if (is24Hour) {
                        // An empty pattern leaves the marker blank when the 24-hour setting is on.
                        sdf = new SimpleDateFormat("", Locale.getDefault());
                    } else {
                        // Pattern "a" yields the locale's AM/PM marker for the trigger time, which
                        // is then upper-cased.
                        sdf = new SimpleDateFormat("a", Locale.getDefault());
                    }
                    amPmText2 = sdf.format(calendar.getTime()).toUpperCase();
                }
                // In 24-hour mode the empty pattern produces an empty string, so that case also
                // reaches the blank branch below alongside the no-alarm case.
                if (amPmText2 != null && !amPmText2.isEmpty()) {
                    String timeText = amPmText2;
                    float textSize = widgetHeightDp * 0.078f;
                    // Uses the same 0.078 h size as the ALARM label, with end and top margins of
                    // 0.069 h and 0.035 h.
                    Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, timeText, textSize, 64, Gravity.CENTER, false);
                    views.setImageViewBitmap(R.id.am_pm, cropTransparentEdges(textBitmap, widthScale));
                    views.setViewVisibility(R.id.am_pm, android.view.View.VISIBLE);
                    views.setViewLayoutMargin(R.id.am_pm, RemoteViews.MARGIN_END, widgetHeightDp * 0.069f, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.am_pm, RemoteViews.MARGIN_TOP, widgetHeightDp * 0.035f, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    // Show a blank AM/PM if no alarm is set
                    Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, " ", widgetHeightDp * 0.2f, 27, Gravity.CENTER, true);
                    views.setImageViewBitmap(R.id.am_pm, cropTransparentEdges(nextAlarmBitmap, widthScale));
                    views.setViewVisibility(R.id.am_pm, android.view.View.VISIBLE);
                }
            }

            // Create a set to store alarm days (1-7 where 1=Sunday in Calendar.DAY_OF_WEEK)
            HashSet<Integer> alarmDays = new HashSet<>();
            
            // List of possible alarm clock content provider URIs
            String[] possibleUris = {
                "content://com.android.deskclock/alarm",
                "content://com.google.android.deskclock/alarm",
                "content://com.android.alarmclock/alarm"
            };
            
            // Try each URI until one yields alarm days
            for (String uriString : possibleUris) {
                Cursor cursor = null;
                try {
                    Uri alarmUri = Uri.parse(uriString);
                    // Null projection, selection and sort order request every column of every row.
                    cursor = context.getContentResolver().query(alarmUri, null, null, null, null);
                    
                    if (cursor != null && cursor.getCount() > 0) {
                        // getColumnIndex returns -1 for a missing column; both cases are handled
                        // below instead of throwing.
                        int daysColumn = cursor.getColumnIndex("daysofweek");
                        int enabledColumn = cursor.getColumnIndex("enabled");
                        
                        while (cursor.moveToNext()) {
                            // Check if the alarm is enabled
                            boolean isEnabled = enabledColumn == -1 || cursor.getInt(enabledColumn) == 1;
                            
                            if (isEnabled && daysColumn != -1) {
                                // Rows with a mask of zero are skipped below, so a non-repeating
                                // alarm adds no day here, though the next-alarm fallback further
                                // down may still mark its day.
                                int daysOfWeek = cursor.getInt(daysColumn);
                                
                                // Skip if no days are set
                                if (daysOfWeek <= 0) continue;
                                
                                // The clock provider's mask is Monday-first (bit 0 = Monday, bit 6 = Sunday)
                                for (int i = 0; i < 7; i++) {
                                    // Bit i maps to Calendar day i + 2, bit 6 to Sunday. For
                                    // example, 34 (bits 1 and 5) marks Tuesday and Saturday.
                                    if ((daysOfWeek & (1 << i)) != 0) {
                                        alarmDays.add(i == 6 ? Calendar.SUNDAY : i + 2); // Add Calendar.DAY_OF_WEEK value (1-7)
                                    }
                                }
                                
                                // If no days were found, read it as a Monday-first bitmask (bit 6 = Sunday)
                                if (alarmDays.isEmpty()) {
                                    // dayNumber 0x40 is bit 6, the same Sunday case as i == 6 in
                                    // the loop above, so both loops map bits to days identically.
                                    for (int i = 0; i < 7; i++) {
                                        int dayNumber = (1 << i);
                                        if ((daysOfWeek & dayNumber) != 0) {
                                            // Convert to Calendar.DAY_OF_WEEK format
                                            int calendarDay = (dayNumber == 0x40) ? Calendar.SUNDAY : i + 2;
                                            alarmDays.add(calendarDay);
                                        }
                                    }
                                }
                            }
                        }
                        // Closed here on the success path; the finally block checks isClosed so
                        // the cursor is never closed twice.
                        cursor.close();
                        
                        // If we found this URI works, stop trying others
                        if (!alarmDays.isEmpty()) {
                            // The set is shared across URIs, but it can only be non-empty after
                            // the provider that filled it, so stopping here keeps the first
                            // provider's days.
                            break;
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // This URI didn't work, try the next one
                    WidgetHelpers.logErrorWithMessage(e, WidgetUtils.concatStrings("Error reading from ", uriString, ": "), "AlarmWidget");
                } finally {
                    // Catches cursors left open when an exception interrupts the row loop.
                    if (cursor != null && !cursor.isClosed()) cursor.close();
                }
            }
            
            // For debugging
            Log.d("AlarmWidget", "Found alarm days: " + alarmDays.toString());
            
            // If we found no alarms, try to get info from the next alarm clock
            if (alarmDays.isEmpty()) {
                // Get next alarm day approach as a fallback
                AlarmManager systemAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Used only when no provider produced a day: just the weekday of the next
                // scheduled alarm is marked. An alarm due on a Wednesday gives DAY_OF_WEEK 4,
                // which lights the day_wed entries through index 3.
                if (systemAlarmManager != null) {
                    AlarmManager.AlarmClockInfo info = systemAlarmManager.getNextAlarmClock();
                    if (info != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(info.getTriggerTime());
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        alarmDays.add(dayOfWeek);
                        Log.d("AlarmWidget", "Using next alarm day: " + dayOfWeek);
                    }
                }
            }
            
            // Array of day ID resources in normal order (Sunday to Saturday)
            int[] dayIds = new int[] {
                R.id.day_sun,
                R.id.day_mon,
                R.id.day_tue,
                R.id.day_wed,
                R.id.day_thu,
                R.id.day_fri,
                R.id.day_sat
            };
            
            // Array of second day ID resources in normal order (Sunday to Saturday)
            int[] dayIds2 = new int[] {
                R.id.day_sun2,
                R.id.day_mon2,
                R.id.day_tue2,
                R.id.day_wed2,
                R.id.day_thu2,
                R.id.day_fri2,
                R.id.day_sat2
            };
            
            // Define the drawable resources for each day state
            int[] activeDrawables = new int[] {
                R.drawable.sunday_dot3,
                R.drawable.monday_dot3,
                R.drawable.tuesday_dot3,
                R.drawable.wednesday_dot3,
                R.drawable.thursday_dot3,
                R.drawable.friday_dot3,
                R.drawable.saturday_dot3
            };
            
            // The second row uses its own active images, while both rows share the single inactive
            // image defined below.
            int[] activeDrawables2 = new int[] {
                R.drawable.sunday_dot4,
                R.drawable.monday_dot4,
                R.drawable.tuesday_dot4,
                R.drawable.wednesday_dot4,
                R.drawable.thursday_dot4,
                R.drawable.friday_dot4,
                R.drawable.saturday_dot4
            };
            
            // All seven entries are the same drawable, so inactive days look identical across both
            // rows.
            int[] inactiveDrawables = new int[] {
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal
            };
            
            // Set each day's image based on alarm schedule
            for (int i = 0; i < 7; i++) {
                // Calendar.SUNDAY is 1, Calendar.SATURDAY is 7
                int dayValue = i + 1;
                
                // Active days get the dot3 images
                int drawableId = alarmDays.contains(dayValue) 
                    ? activeDrawables[i] 
                    : inactiveDrawables[i];
                
                // Use RemoteViews.setImageViewResource to directly set the drawable
                views.setImageViewResource(dayIds[i], drawableId);
                // Index i matches DAY_OF_WEEK i + 1 because every array runs Sunday to Saturday;
                // with alarmDays {2, 6}, Monday and Friday get active images and the other five
                // get s_normal.
                views.setViewVisibility(dayIds[i], android.view.View.VISIBLE);
            }
            
            // Set each day's image for the second layer
            for (int i = 0; i < 7; i++) {
                // Calendar.SUNDAY is 1, Calendar.SATURDAY is 7
                int dayValue = i + 1;
                
                // Active days get the dot4 images
                int drawableId = alarmDays.contains(dayValue) 
                    ? activeDrawables2[i] 
                    : inactiveDrawables[i];
                
                // Use RemoteViews.setImageViewResource to directly set the drawable
                views.setImageViewResource(dayIds2[i], drawableId);
                // Repeats the same day choice for the second row, using the dot4 images.
                views.setViewVisibility(dayIds2[i], android.view.View.VISIBLE);
            }
        }
        
        // Runs on every path, licensed or not and with or without options, so each call publishes
        // something.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * EN: Crop fully transparent rows equally from top and bottom, in proportion to the scale.
     * FR: Rogner les lignes transparentes en haut et en bas, proportionnellement à l'échelle.
     */
    public static Bitmap cropTransparentEdges(Bitmap source, float widthScale) {
        // A null source is passed straight back, so callers receive null for a missing bitmap.
        if (source == null) {
            return null;
        }
        // A scale of 1 or more means full size and needs no crop; zero or below is not a usable
        // scale, and the source is returned as it is.
        if (widthScale >= 1.0f || widthScale <= 0f) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // At least three rows are needed so that removing one from each edge still leaves a row.
        if (width <= 0 || height <= 2) {
            return source;
        }

        int maxRemovable = 0;
        // A bitmap without an alpha channel has no transparent rows, so maxRemovable stays 0 and
        // the source is returned.
        if (source.hasAlpha()) {
            try {
                // A single-row buffer is reused for every row read, from both the top and the
                // bottom.
                int[] row = new int[width];
                // Count fully transparent rows from the top
                int top = 0;
                while (top < height) {
                    source.getPixels(row, 0, width, 0, top, width, 1);
                    boolean transparent = true;
                    for (int x = 0; x < width; x++) {
                        // The unsigned shift takes the alpha byte of an ARGB pixel; any non-zero
                        // alpha means the row has visible content and stops the scan.
                        if (row[x] >>> 24 != 0) {
                            transparent = false;
                            break;
                        }
                    }
                    if (!transparent) {
                        break;
                    }
                    top++;
                }
                // If every row was transparent top equals height and maxRemovable stays 0, so an
                // all-blank bitmap is never cropped.
                if (top < height) {
                    // Count fully transparent rows from the bottom, without reaching the top ones
                    int bottom = 0;
                    // The bottom scan stops one row short of the rows already counted from the
                    // top, so the two counts can never cover the same row.
                    while (bottom < height - top - 1) {
                        source.getPixels(row, 0, width, 0, height - 1 - bottom, width, 1);
                        boolean transparent = true;
                        for (int x = 0; x < width; x++) {
                            if (row[x] >>> 24 != 0) {
                                transparent = false;
                                break;
                            }
                        }
                        if (!transparent) {
                            break;
                        }
                        bottom++;
                    }
                    // Taking the smaller count crops the same amount from both edges, keeping the
                    // content vertically centred; 10 blank rows at the top and 6 at the bottom
                    // allow at most 6 from each.
                    maxRemovable = Math.min(top, bottom);
                }
            } catch (Exception e) {
                // Any failure while reading pixels disables cropping, so the source is returned
                // uncropped.
                maxRemovable = 0;
            }
        }
        if (maxRemovable <= 0) {
            return source;
        }

        // The helper turns the gap between full scale and widthScale, together with maxRemovable,
        // into a row count, and that count is removed from each edge.
        int targetCrop = WidgetHelper.roundScaledDifference(1.0f, widthScale, maxRemovable);
        if (targetCrop <= 0) {
            return source;
        }

        // Height 100 with a crop of 4 keeps 92 rows starting at y 4.
        int newHeight = height - (targetCrop * 2);
        if (newHeight < 1) {
            return source;
        }

        try {
            Bitmap cropped = Bitmap.createBitmap(source, 0, targetCrop, width, newHeight);
            // The density is set to match the source so the cropped bitmap is scaled in the same
            // way when it is shown.
            cropped.setDensity(source.getDensity());
            return cropped;
        } catch (Exception e) {
            // If the sub-bitmap cannot be created, the caller gets the uncropped source instead of
            // an exception.
            return source;
        }
    }

    /**
     * Runs for every placed instance of this widget; a null id array ends the call without doing
     * anything.
     */
    public static void refreshHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClock3R.class);
        if (appWidgetIds == null) return;
        for (int wid : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Position and size saved by the configure screen for this widget id; all four must be
            // set before the background job is used.
            int siX = WidgetConfigureActivity.getSavedX(wid, context);
            int siY = WidgetConfigureActivity.getSavedY(wid, context);
            float sWidth = WidgetConfigureActivity.getSavedWidth(wid, context);
            float sHeight = WidgetConfigureActivity.getSavedHeight(wid, context);

            Context appCtx = context.getApplicationContext();
            // Coordinates must be zero or more and both sizes positive; if any check fails the
            // widget is switched to its hint view instead.
            if (siX >= 0 && siY >= 0 && sWidth > 0 && sHeight > 0) {
                // Each widget gets its own named HandlerThread, and the thread itself is passed to
                // WidgetHintUpdater2 along with the geometry, so the work runs off the calling
                // thread.
                HandlerThread t =
                        new HandlerThread(StringFormatter.format("AlarmClock3HintBlur-", wid));
                t.start();
                // The float sizes are truncated by the int casts, so a saved width of 120.7 is
                // passed as 120.
                new Handler(t.getLooper()).post(
                        new WidgetHintUpdater2(appCtx, siX, siY, (int) sWidth, (int) sHeight,
                                wid, t, 17));
            } else {
                // Builds the licensed layout with the container hidden and the hint shown, the
                // inverse of what updateWidget sets, so the next full update restores the
                // container.
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.alarm_clock3_r);
                views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
                views.setViewVisibility(R.id.alarm_hint_text, android.view.View.VISIBLE);
                // The hint uses the same tap target as the oval does in updateWidget, so tapping
                // it also opens the configure screen for this widget.
                views.setOnClickPendingIntent(R.id.alarm_hint_text, createTapIntent(wid, appCtx));
                WidgetCaptureUpdates.update(manager, wid, views);
            }
        }
    }

    /** EN: Builds the tap intent that opens the widget configure screen. */
    public static PendingIntent createTapIntent(int appWidgetId, Context appCtx) {
        // Builds the same intent contents as updateWidget does inline: the reconfigure extra, the
        // optional clock action, the per-widget data URI and the same flags. A change to one copy
        // has to be made in both.
        Intent clockIntent = ClockIntentHelper.getClockIntent(appCtx);
        Intent tapIntent = WidgetUtils.createWidgetIntent(appWidgetId, appCtx, WidgetConfigureActivity.class, "appWidgetId");
        tapIntent.putExtra("reconfigure", true);
        if (clockIntent != null) {
            clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tapIntent.putExtra("single_tap_action", clockIntent);
            tapIntent.putExtra("action_label", "Open Clock");
        }
        Uri widgetUri = Uri.parse("alarmclock3glass://widget/" + appWidgetId);
        tapIntent.setData(widgetUri);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return WidgetTapIntents.getActivity(appCtx, appWidgetId, tapIntent, flags);
    }

    /**
     * The super call first dispatches the standard widget actions to onUpdate and the other
     * callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // The same five actions the runtime filter lists; each one rebuilds every instance of this
        // widget, so the time and days follow changes within a minute.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
            || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action) || AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(action)) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(awm, context, AlarmClock3R.class);
            for (int widgetId : widgetIds) {
                updateWidget(context, awm, widgetId, awm.getAppWidgetOptions(widgetId));
            }
        }
    }

    /**
     * A resize rebuilds the views at once from the new bounds, and the configure screen's
     * scheduleResize is called afterwards for this widget id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    
    /**
     * Per-widget cleanup is left to WidgetCleanup for the deleted ids, after the base class has
     * run.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Leaves the colour unchanged when it is transparent or the alpha setting is 60 or below; the
     * alpha argument only gates the dimming and is not written into the result, which keeps the
     * colour's own alpha. Red and green are scaled by 0.4 here, so 200 and 100 become 80 and 40,
     * while blue and the factor go to blendColor along with them.
     */
    public static int dimTintColor(int color, int alpha) {
        if (color == Color.TRANSPARENT || alpha <= 60) return color;
        float factor = 0.4f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        return WidgetUtils.blendColor(Color.blue(color), factor, a, r, g);
    }
}
