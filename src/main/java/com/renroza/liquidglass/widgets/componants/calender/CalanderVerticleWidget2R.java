/*
 * Draws a home-screen widget showing a seven-day strip centred on today over a blurred wallpaper
 * background, with each day letter and number rendered as a tinted bitmap. updateWidget builds the
 * RemoteViews. onUpdate, onAppWidgetOptionsChanged and refreshWidgets all call updateWidget, and
 * refreshWidgets runs whenever a time broadcast reaches onReceive. One static time receiver is
 * shared by all instances: it is registered on the application context by onEnabled or onUpdate
 * and unregistered by onDisabled. renderWidgets is a separate path: per widget, it either posts
 * placement-based hint work to its own background thread or shows the hint text when no placement
 * is saved.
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
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver2;

public class CalanderVerticleWidget2R extends AppWidgetProvider {
    /**
     * Shared by every instance of this widget, and null means not registered. Because it is
     * static, a new process starts with it null, which is why onUpdate checks it again.
     */
    public static WidgetUpdateReceiver2 timeReceiver;

    /**
     * Index i of both arrays is the cell for the day at offset i - 3 from today, so their order
     * must match the loop in updateWidget.
     */
    public static final int[] dayLetterIds = {
            R.id.day_letter_1, R.id.day_letter_2, R.id.day_letter_3, R.id.day_letter_4,
            R.id.day_letter_5, R.id.day_letter_6, R.id.day_letter_7
    };
    public static final int[] dayNumberIds = {
            R.id.day_num_1, R.id.day_num_2, R.id.day_num_3, R.id.day_num_4,
            R.id.day_num_5, R.id.day_num_6, R.id.day_num_7
    };

    /**
     * Builds the tap action for a widget. It opens the configure activity in reconfigure mode and
     * carries the calendar intent as the single_tap_action extra, plus a label.
     * FLAG_UPDATE_CURRENT lets a later call replace these extras on the existing PendingIntent for
     * the same widget.
     */
    public static PendingIntent getCalendarPendingIntent(int appWidgetId, Context context) {
        Intent pickerIntent = CalendarIntentHelper.getCalendarIntent(context);

        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", pickerIntent);
        intent.putExtra("action_label", "Open Calendar");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The null check makes repeated calls register only once. The application context is used so
     * the registration is not tied to the short-lived context a provider callback receives.
     * ACTION_TIME_TICK reaches only receivers registered at runtime, so the receiver is registered
     * in code.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver2(29);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 the not-exported flag is passed, so other apps cannot deliver these
            // actions to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Each widget is handled independently, and a null id array means nothing is drawn.
     */
    public static void renderWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                CalanderVerticleWidget2R.class);

        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();

                // A placement counts as saved only when x and y are non-negative and both sizes
                // are positive. For example, a saved x of -1 or a width of 0 takes the hint
                // branch.
                if (x >= 0 && y >= 0 && !(w <= 0f) && !(h <= 0f)) {
                    // Each widget gets a new named thread. The thread itself is passed to the
                    // runnable together with the placement, which is cast to whole pixels.
                    HandlerThread ht = new HandlerThread(StringFormatter.concat("CalanderVerticleWidget2RHintBlur-", widgetId));
                    ht.start();
                    new Handler(ht.getLooper()).post(new WidgetHintUpdater6(appContext, x, y, (int) w, (int) h, widgetId, ht, 2));
                } else {
                    // No saved placement yet: show the hint instead of the week row
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.calander_verticle_widget2_r);
                    // Hides the day strip so only the tappable hint text is shown.
                    views.setViewVisibility(R.id.week_row, View.GONE);
                    views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.calendar_hint_text, getCalendarPendingIntent(widgetId, appContext));
                    AppWidgetManager mgr = AppWidgetManager.getInstance(appContext);
                    WidgetCaptureUpdates.update(mgr, widgetId, views);
                }
            }
        }
    }

    /**
     * Redraws every instance with its current options, so the oval height keeps tracking each
     * widget's present size.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(manager, context, CalanderVerticleWidget2R.class);
        if (ids != null) {
            for (int id : ids) {
                updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A time broadcast delivered to the provider refreshes all instances, not just one id.
        if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            refreshWidgets(context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service and the time receiver are set up before any drawing, so later ticks
        // and theme changes keep the widget current.
        ServiceHelper.startServiceIfNotStarted(
                context, CalanderVerticleWidget2R.class, ThemeCheckerService.class);
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * When the preference named after this class is false, this method shows a separate layout
     * whose tap opens the licence recovery intent, and stops there. Otherwise it applies the
     * background and the size of the oval, draws the seven day cells and wires the tap action.
     * Every path ends with a single push of the views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isRegistered = prefs.getBoolean("CalanderVerticleWidget2R", false);
        if (!isRegistered) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        int layoutId = R.layout.calander_verticle_widget2_r;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // A null bitmap leaves the layout's own background in place.
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (bgBitmap != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // The loaded bitmap is copied to a mutable one because a Canvas can only draw into
                // mutable bitmaps.
                Bitmap mutable = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // SRC_ATOP paints the overlay colour only where the blurred image already has
                // pixels, so transparent areas stay transparent. A colour of 0 means no overlay is
                // drawn.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                bgBitmap = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        views.setViewVisibility(R.id.calendar_hint_text, View.GONE);
        views.setViewVisibility(R.id.week_row, View.VISIBLE);

        // The configuration is loaded again here because the first load only happens when a
        // background bitmap exists.
        BlurConfig cfg = BlurConfig.load(context);
        int iconColor = cfg.getIconTintColor();

        // 72 dip is the default. The widget's maximum height is capped by the preference and used
        // only if positive. For example, 110 with a cap of 72 gives 72, while 50 gives 50. A
        // missing key reads as 0, which keeps 72.
        int ovalHeight = 72;
        if (options != null) {
            int maxHeight = options.getInt("appWidgetMaxHeight");
            int cap = prefs.getInt("pref_oval_max_height", 72);
            WidgetHelpers.logDebugIndexed(cap, "Check value ", "CalanderVerticleWidget2R");
            if (maxHeight > cap) maxHeight = cap;
            ovalHeight = maxHeight > 0 ? maxHeight : ovalHeight;
        }
        views.setViewLayoutHeight(R.id.digi_oval, ovalHeight, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.today_bg,
                WidgetHelper.applyScaledWidth(ovalHeight, 0.6f, views, R.id.today_bg, TypedValue.COMPLEX_UNIT_DIP, ovalHeight, 0.65f),
                TypedValue.COMPLEX_UNIT_DIP);
        views.setInt(R.id.today_bg, "setColorFilter", iconColor);

        // This holds the alpha part of the icon tint, and is used only as the threshold for
        // darkening today's cell.
        int textColor = cfg.iconTintAlpha;

        // The narrow weekday form is preferred. If the locale gives more than one character for
        // it, the first character of the short form is used instead, so every cell shows a single
        // letter.
        SimpleDateFormat dayLetterFormat = new SimpleDateFormat("EEEEE", Locale.getDefault());
        SimpleDateFormat fallbackFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // Seven days centred on today
        cal.add(Calendar.DAY_OF_MONTH, -3);

        for (int i = 0; i < 7; i++) {
            boolean isToday = (i == 3);
            Date date = cal.getTime();
            String dayLetter = dayLetterFormat.format(date);
            if (dayLetter.length() > 1) {
                dayLetter = fallbackFormat.format(date).substring(0, 1);
            }
            dayLetter = dayLetter.toUpperCase(Locale.getDefault());
            String dayNumber = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

            // Text size scales with the oval height. At 72 dip the letter is drawn at 12.96 and
            // the number at 15.12, and today's cell uses a different style argument.
            android.graphics.Bitmap letterBmp = com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding.createTextBitmap(
                    context, dayLetter, ovalHeight * 0.18f,
                    67,
                    isToday ? 16 : 17,
                    false);
            android.graphics.Bitmap numberBmp = com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding.createTextBitmap(
                    context, dayNumber, ovalHeight * 0.21f,
                    64,
                    isToday ? 16 : 18,
                    false);

            views.setImageViewBitmap(dayLetterIds[i], letterBmp);
            views.setImageViewBitmap(dayNumberIds[i], numberBmp);
            // The gap between letter and number also scales with the oval, giving 2.16 dip at a
            // height of 72.
            views.setViewLayoutMargin(dayNumberIds[i], RemoteViews.MARGIN_TOP, ovalHeight * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

            if (isToday) {
                int blendedColor = iconColor;
                // Today's cell is darkened only when an icon colour is set and its alpha is above
                // 60. Red and green are scaled by 0.4 (for example 200 becomes 80), and blue is
                // passed with the factor to composeColor while the alpha is kept. Otherwise today
                // uses the plain icon colour.
                if (iconColor != 0 && textColor > 60) {
                    int baseColor = iconColor;
                    float factor = 0.4f;
                    int alpha = Color.alpha(baseColor);
                    int red = Math.round(Color.red(baseColor) * factor);
                    int green = Math.round(Color.green(baseColor) * factor);
                    blendedColor = WidgetUtils.composeColor(Color.blue(baseColor), factor, alpha, red, green);
                }
                views.setInt(dayLetterIds[i], "setColorFilter", blendedColor);
                views.setInt(dayNumberIds[i], "setColorFilter", blendedColor);
            } else {
                views.setInt(dayLetterIds[i], "setColorFilter", iconColor);
                views.setInt(dayNumberIds[i], "setColorFilter", iconColor);
            }

            // The calendar is mutated in place, so this advance must come last in each pass;
            // otherwise the next cell would repeat the same date.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        views.setOnClickPendingIntent(R.id.digi_oval,
                getCalendarPendingIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // The widget is redrawn with the new options first, so the oval follows the new maximum
        // height, and the resize is scheduled afterwards.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is left to the shared helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is placed, so time updates begin before any tick arrives.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is swallowed, and the field is cleared only when unregistering
        // succeeds.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
