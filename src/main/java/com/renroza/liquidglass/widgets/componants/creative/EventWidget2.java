/*
 * Keeps a home-screen countdown widget up to date: for each widget id it reads an event date,
 * title and recurrence flags from the "CountdownWidgetPrefs" store, moves recurring dates to their
 * next occurrence, and draws the days-left count, a label, the title and the date as text bitmaps
 * over an optional blurred wallpaper. The host callbacks onUpdate, onAppWidgetOptionsChanged and
 * onReceive all lead to updateWidget, each passing the widget's current options bundle. One static
 * receiver for date, time and time-zone changes is shared by all instances; it is registered on
 * enable or on update and unregistered on disable. updateAllWidgets works differently: it checks
 * each widget's saved capture geometry and either shows a tap-to-configure hint or hands the
 * widget to a background task.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask3;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetUtils;

public class EventWidget2 extends AppWidgetProvider {
    /**
     * Shared by every instance in the process, and null while nothing is registered.
     * registerTimeReceiver sets it and onDisabled clears it. A process restart resets it to null,
     * which is why onUpdate checks it again.
     */
    public static WidgetUpdateReceiver3 timeChangeReceiver;

    /**
     * Hides the four content views and shows only the hint text. The caller still has to attach a
     * click intent and push the views; updateWidget later makes the content visible again and
     * hides the hint.
     */
    public static void showHintOnly(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.iv_event_date, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_days_count, View.GONE);
        remoteViews.setViewVisibility(R.id.days_left, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_title, View.GONE);
        remoteViews.setViewVisibility(R.id.event_hint_text, View.VISIBLE);
    }

    /**
     * Builds the same tap action that updateWidget attaches to the root view. It opens
     * WidgetConfigureActivity in reconfigure mode, carrying the event-editor intent as its
     * single-tap action and "Edit Event" as the label. FLAG_UPDATE_CURRENT replaces the extras of
     * a matching existing PendingIntent.
     */
    public static PendingIntent getEditPendingIntent(int i, Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
        Intent intentCreateFlaggedIntent = WidgetHelper.createFlaggedIntent(context, WidgetConfigActivityEventCountDown.class, "appWidgetId", i, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentCreateWidgetIntent = WidgetUtils.createWidgetIntent(i, context, WidgetConfigureActivity.class, "appWidgetId");
        intentCreateWidgetIntent.putExtra("reconfigure", true);
        intentCreateWidgetIntent.putExtra("single_tap_action", intentCreateFlaggedIntent);
        intentCreateWidgetIntent.putExtra("action_label", "Edit Event");
        intentCreateWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, i, intentCreateWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The null check stops repeated calls from onEnabled and onUpdate from registering a second
     * receiver. Registration goes through the application context because a context handed to a
     * broadcast receiver is not allowed to register receivers.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeChangeReceiver == null) {
            timeChangeReceiver = new WidgetUpdateReceiver3(14);
            IntentFilter intentFilterCreateFilter = WidgetUtils.createFilter("android.intent.action.DATE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED");
            // Android 13 and later use the overload that takes a flags argument; older releases
            // only have the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, intentFilterCreateFilter, 4);
            } else {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, intentFilterCreateFilter);
            }
        }
    }

    /**
     * Runs once for each widget of this provider. A widget without usable saved geometry gets the
     * hint view and an edit tap action. A widget with geometry is passed to WidgetHintTask3 on its
     * own thread, with the saved width and height truncated to ints.
     */
    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, EventWidget2.class);
        if (widgetIds != null) {
            for (int i : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(i, context);
                int savedY = WidgetConfigureActivity.getSavedY(i, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(i, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(i, context);
                Context applicationContext = context.getApplicationContext();
                // A widget counts as not captured when either coordinate is negative or either
                // size is zero or less. For example, savedX of -1 or savedWidth of 0.0 takes the
                // hint path.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
                    RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(), R.layout.event_widget2_r);
                    showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.event_hint_text, getEditPendingIntent(i, applicationContext));
                    WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
                } else {
                    // Render the blurred hint on a dedicated background thread
                    String strFormatIndexed = StringFormatter.formatIndexed("EventWidget2HintBlur-", i);
                    // Each call starts one named thread for each widget that has geometry. The
                    // thread is passed into the task along with the geometry and the id.
                    HandlerThread handlerThread = new HandlerThread(strFormatIndexed);
                    handlerThread.start();
                    new Handler(handlerThread.getLooper()).post(new WidgetHintTask3(applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, i, handlerThread, 27));
                }
            }
        }
    }

    /**
     * Builds the full widget view. Sizing and the text bitmaps depend on the options bundle: when
     * it is null, the content views are still made visible and tinted, but no text bitmaps or size
     * changes are applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        // When LicenseGate reports a lockout, the method returns and draws nothing here.
        if (LicenseGate.lockedOut(context, appWidgetManager, i, EventWidget2.class)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults of 145 and 200 apply when the default preferences lack these keys; both feed
        // the side calculation below.
        int minHeightThreshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // A stored date of 0, which is also the default, means no event is set: the count then
        // shows "0" and the date text is empty.
        long eventDateMillis = WidgetHelpers.getIndexedLong("widget_date_", i, sharedPreferences, 0L);
        String eventTitle = WidgetUtils.getIndexedString("widget_title_", i, sharedPreferences, "My Event");
        boolean recurYearly = WidgetHelper.getIndexedBoolean("widget_recur_yearly_", i, sharedPreferences, false);
        boolean recurMonthly = WidgetHelper.getIndexedBoolean("widget_recur_monthly_", i, sharedPreferences, false);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widget2_r);
        // A null blur bitmap leaves the background that the layout supplies.
        Bitmap bitmapLoadBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, i);
        if (bitmapLoadBlurBitmap != null) {
            BlurConfig blurConfigLoad = BlurConfig.load(context);
            int darkLightColor = blurConfigLoad.getDarkLightColor();
            // A value of 0 skips the overlay. Canvas needs a mutable bitmap, so the code draws on
            // a mutable copy. SRC_ATOP paints the colour only where the bitmap already has alpha,
            // so fully transparent pixels stay transparent.
            if (darkLightColor != 0) {
                Bitmap bitmapCopy = bitmapLoadBlurBitmap.copy(bitmapLoadBlurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmapCopy);
                Paint paintCreateColorPaint = WidgetHelpers.createColorPaint(darkLightColor);
                paintCreateColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paintCreateColorPaint);
                bitmapLoadBlurBitmap = bitmapCopy;
            }
            remoteViews.setImageViewBitmap(R.id.background_image, bitmapLoadBlurBitmap);
            // A tint of 0 means no colour filter is set on the background.
            int tintColor = blurConfigLoad.getTintColor();
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        // Sets the content state explicitly so the hint state from showHintOnly does not carry
        // over.
        remoteViews.setViewVisibility(R.id.event_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_event_date, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.iv_days_count, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.days_left, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_title, View.VISIBLE);
        if (bundle != null) {
            int widgetSizeWidth = WidgetSize.width(bundle);
            int widgetSizeHeight = WidgetSize.height(bundle);
            // A short widget, with height below the threshold, uses its width capped at
            // maxWidthForScaling; any other widget uses the smaller of its two sides. With the
            // defaults, 250x120 gives min(250,200)=200 and 180x300 gives 180.
            int widgetSide = widgetSizeHeight < minHeightThreshold ? Math.min(widgetSizeWidth, maxWidthForScaling) : Math.min(widgetSizeWidth, widgetSizeHeight);
            long daysLeft = 0;
            String daysLeftText = "0";
            String dateText;
            if (eventDateMillis > 0) {
                // The same now value is used both for the recurrence search and for the day count,
                // so the two agree.
                long nowMillis = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(eventDateMillis);
                // Move recurring events forward to their next occurrence
                if (recurMonthly) {
                    // Only the day of month and time of day are kept from the stored date; month
                    // and year come from the current clock. Monthly wins when both recurrence flags
                    // are set.
                    int storedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int storedHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int storedMinute = calendar.get(Calendar.MINUTE);
                    int storedSecond = calendar.get(Calendar.SECOND);
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, storedHour);
                    calendar.set(Calendar.MINUTE, storedMinute);
                    calendar.set(Calendar.SECOND, storedSecond);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Setting DAY_OF_MONTH to 1 first keeps getActualMaximum on the current month,
                    // so a stored day 31 in April lands on the 30th instead of rolling into May.
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(storedDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    // Steps forward one month at a time until the occurrence is not in the past.
                    // For example, stored day 31 at 23:00 and now April 30 at 23:30: April 30
                    // 23:00 has passed, so the loop moves to May 31 23:00.
                    while (calendar.getTimeInMillis() < nowMillis) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(storedDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    }
                } else if (recurYearly) {
                    // Keeps the stored month, day and time, swaps in the current year, then adds
                    // years while the date is still past. For example, stored Mar 10 2020 09:00
                    // and now Jun 1 2025 gives Mar 10 2025, which has passed, so the result is Mar
                    // 10 2026.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(eventDateMillis);
                    // In a non-leap year a Feb 29 date is resolved leniently to Mar 1.
                    calendar2.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    while (calendar2.getTimeInMillis() < nowMillis) {
                        calendar2.add(Calendar.YEAR, 1);
                    }
                    calendar = calendar2;
                }
                // The date is formatted in the device locale with the pattern "MMM dd, yyyy". A
                // non-recurring event keeps its stored date even if that date is in the past.
                String formattedDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(calendar.getTime());
                // Integer division by the milliseconds in a day truncates toward zero, so 1.9 days
                // left shows 1. A past non-recurring date gives zero or a negative value, and a
                // negative value is clamped to 0 below.
                long timeInMillis = (calendar.getTimeInMillis() - nowMillis) / 86400000;
                if (timeInMillis >= 0) {
                    daysLeft = timeInMillis;
                }
                daysLeftText = String.valueOf(daysLeft);
                dateText = formattedDate;
            } else {
                dateText = "";
            }
            float sideDp = widgetSide;
            // Text sizes are fractions of the side. With a side of 200 they are 58 for the count,
            // 17.6 for the label, 16 for the title and 15.6 for the date.
            Bitmap countBitmap = TextBitmapCreator.createTextBitmap(context, daysLeftText, sideDp * 0.29f, 64, 17, false);
            Bitmap daysLeftBitmap = TextBitmapCreator.createTextBitmap(context, " days left", sideDp * 0.088f, 67, 17, false);
            // A title longer than 14 characters is cut to 14 and given "..". For example, "Summer
            // Holidays 2025" becomes "Summer Holiday..".
            if (eventTitle.length() > 14) {
                eventTitle = eventTitle.substring(0, 14).concat("..");
            }
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, eventTitle, sideDp * 0.08f, 64, 17, false);
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, sideDp * 0.078f, 67, 18, false);
            // A null bitmap is skipped, so that view keeps whatever the layout gives it.
            if (countBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_days_count, countBitmap);
            }
            if (daysLeftBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.days_left, daysLeftBitmap);
            }
            if (titleBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.tv_title, titleBitmap);
            }
            if (dateBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_event_date, dateBitmap);
            }
            // The root is forced square.
            remoteViews.setViewLayoutHeight(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
            // Each margin is a fraction of the side, truncated to whole dp. With a side of 200:
            // title start 15 and top 8, count start 15 and bottom 20, label start 12 and bottom 7,
            // date top 33 and start 15.
            float startMargin = (int) (0.075f * sideDp);
            remoteViews.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.tv_title, RemoteViews.MARGIN_TOP, (int) (sideDp * 0.04f), TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_BOTTOM, (int) (0.1f * sideDp), TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_START, (int) (0.06f * sideDp), TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.days_left, RemoteViews.MARGIN_BOTTOM, (int) (0.035f * sideDp), TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_TOP, (int) (0.166f * sideDp), TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.iv_event_date, RemoteViews.MARGIN_START, (int) (sideDp * 0.076f), TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tint returned for the title is applied to the other three text images, so all four
        // share one colour.
        int tintColorOnView = WidgetHelper.setTintColorOnView(context, remoteViews, R.id.tv_title, "setColorFilter");
        remoteViews.setInt(R.id.iv_days_count, "setColorFilter", tintColorOnView);
        remoteViews.setInt(R.id.days_left, "setColorFilter", tintColorOnView);
        remoteViews.setInt(R.id.iv_event_date, "setColorFilter", tintColorOnView);
        // Builds the same edit action as getEditPendingIntent, but attaches it to the whole root
        // view.
        Intent intentCreateFlaggedIntent = WidgetHelper.createFlaggedIntent(context, WidgetConfigActivityEventCountDown.class, "appWidgetId", i, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentCreateWidgetIntent = WidgetUtils.createWidgetIntent(i, context, WidgetConfigureActivity.class, "appWidgetId");
        intentCreateWidgetIntent.putExtra("reconfigure", true);
        intentCreateWidgetIntent.putExtra("single_tap_action", intentCreateFlaggedIntent);
        intentCreateWidgetIntent.putExtra("action_label", "Edit Event");
        intentCreateWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.widget_root, WidgetTapIntents.getActivity(context, i, intentCreateWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
    }

    /**
     * Redraws with the new size bundle first, then hands the widget id to
     * WidgetConfigureActivity.scheduleResize.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onDeleted(Context context, int[] iArr) {
        // After the helper's cleanup, the editor also drops the four per-widget keys that
        // updateWidget reads. A single apply after the loop writes all removals together and does
        // not block the caller.
        SharedPreferences.Editor editorCleanupAndEditPrefs = WidgetHelpers.cleanupAndEditPrefs(context, iArr, "CountdownWidgetPrefs", 0);
        for (int i : iArr) {
            editorCleanupAndEditPrefs.remove("widget_date_" + i).remove("widget_title_" + i).remove("widget_recur_yearly_" + i).remove("widget_recur_monthly_" + i);
        }
        editorCleanupAndEditPrefs.apply();
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeChangeReceiver);
                timeChangeReceiver = null;
            } catch (IllegalArgumentException unused) {
            }
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget actions to the callbacks above. After
        // that, any of the three clock broadcasts reaching this provider redraws every instance
        // with its stored options bundle.
        super.onReceive(context, intent);
        if ("android.intent.action.TIME_SET".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) || "android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int i : WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidget2.class)) {
                updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
            }
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        if (timeChangeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int i : iArr) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }
}
