/*
 * Drives a home-screen widget that shows a moonset time over a blurred, tinted wallpaper
 * background. Both onUpdate and a half-hourly alarm broadcast lead into updateWidget. It builds
 * the base views with buildWidgetViews, sizes them, pushes a "loading" image, then queues an
 * astronomy request for the widget's saved location. handleAstronomyResponse redraws the widget
 * with the parsed moonset time, and showErrorState redraws it with "error" when parsing fails.
 * Each of these paths first reads the boolean preference stored under "MoonsetOvalR"; when it is
 * false, only the fallback layout is pushed. refreshHintBlurWidgets handles each widget
 * separately: one with a saved position and size goes to WidgetHintUpdater4 on its own thread, and
 * any other shows hint text with a tap that reopens configuration.
 */
package com.renroza.liquidglass.widgets.componants.weather_res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WeatherAstronomyPolicy;
import com.renroza.liquidglass.widgets.helper.WeatherIntentHelp;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater4;
import unnamed.WidgetUpdateCallback;
import unnamed.WidgetUtils;

/**
 * Every member except the AppWidgetProvider callbacks is static, so code holding only a Context, a
 * manager and an id can redraw a widget.
 */
public class MoonsetOvalR extends AppWidgetProvider {
    /**
     * Zero, used as the alarm PendingIntent request code, as the start index of the id loop and as
     * the lower bound in the id-array length checks.
     */
    public static final int NO_FLAGS = 0;

    /**
     * Converts a 12-hour time such as "7:45 PM" into "19:45" when use24Hour is true, or into
     * "7:45" otherwise; the 12-hour output drops the AM/PM marker. Null and "--" both come back as
     * "--", the placeholder for no event.
     */
    public static String formatMoonTime(String eventTime, boolean use24Hour) {
        if (eventTime == null || "--".equals(eventTime)) {
            return "--";
        }
        try {
            // Locale.ENGLISH keeps the "a" pattern matching English AM/PM markers whatever the
            // device language is.
            Locale locale = Locale.ENGLISH;
            SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", locale);
            Date date = inputFormat.parse(eventTime);
            // H and h give no leading zero, so "9:05 AM" becomes "9:05" and "12:30 AM" becomes
            // "0:30" in 24-hour mode.
            SimpleDateFormat outputFormat = new SimpleDateFormat(use24Hour ? "H:mm" : "h:mm", locale);
            return outputFormat.format(date);
        } catch (Exception e) {
            Log.e("MoonsetOvalR", "Error formatting time: " + eventTime, e);
            // On a parse failure the raw text is returned with any AM/PM marker and the whitespace
            // before it removed, matched case-insensitively, so the caller still gets a string it
            // can display.
            return eventTime.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }


    /**
     * Builds the base RemoteViews for one widget; callers then add sizing and text before pushing
     * them. Only the preference flag decides the layout: true gives the moonset layout with
     * background and tint, and false gives the fallback layout whose unlicensedLayout tap runs
     * LicenseGate.recoveryIntent.
     */
    public static android.widget.RemoteViews buildWidgetViews(int appWidgetId, Context context) {

        Context context1 = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context1);
        int id = appWidgetId;
        // The boolean under "MoonsetOvalR" in the default preferences defaults to false, and every
        // update path in this class reads this same flag.
        boolean z = prefs.getBoolean("MoonsetOvalR", false);

        if (false != z) {
            android.widget.RemoteViews remoteViews = new android.widget.RemoteViews(context1.getPackageName(), R.layout.moonset_oval_r);
            try {
                int i = id;
                // The background bitmap is loaded per widget id; a null result skips every
                // background step, so background_image keeps whatever the layout gives it.
                android.graphics.Bitmap originalBitmap3 = WallpaperBlurHelper.loadBlurBitmap(context1, i);
                android.graphics.Bitmap blurBitmap3 = originalBitmap3;
                if (false != (null != blurBitmap3)) {
                    BlurConfig blurConfig = BlurConfig.load(context1);
                    int rawHint3 = blurConfig.getDarkLightColor();

                    // A hint color of zero, which is fully transparent, skips the overlay pass.
                    if (0 != rawHint3) {
                        // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy
                        // rather than on the loaded bitmap.
                        android.graphics.Bitmap config = blurBitmap3.copy(blurBitmap3.getConfig(), true);
                        android.graphics.Bitmap configBitmap = config;
                        android.graphics.Canvas canvas = new android.graphics.Canvas(configBitmap);
                        android.graphics.Paint paint = new android.graphics.Paint();
                        paint.setColor(rawHint3);
                        android.graphics.PorterDuff.Mode srcAtop = android.graphics.PorterDuff.Mode.SRC_ATOP;
                        // SRC_ATOP paints the color only where the bitmap already has pixels,
                        // weighted by their alpha, so transparent areas stay transparent.
                        paint.setXfermode(new android.graphics.PorterDuffXfermode(srcAtop));
                        canvas.drawPaint(paint);
                        blurBitmap3 = configBitmap;
                    }

                    remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap3);
                    int finalColor2 = blurConfig.getTintColor();

                    // A non-zero tint is applied as an ImageView color filter over the bitmap,
                    // separately from the overlay drawn above.
                    if (false != (0 != finalColor2)) {
                        remoteViews.setInt(R.id.background_image, "setColorFilter", finalColor2);
                    }
                }
            } catch (Exception e) {
                // A failure here is logged, and the views built so far are still returned, so the
                // widget is still drawn without the remaining background steps.
                WidgetHelper.logErrorWithMessage(e, new StringBuilder("applyBlur failed: "), "MoonsetOvalR", e);

            }

            // The hint text belongs to the no-saved-geometry state in refreshHintBlurWidgets;
            // normal content hides it and shows the icon and the time.
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text,  View.GONE);
            remoteViews.setViewVisibility(R.id.moonset_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.moon_time1, View.VISIBLE);

            // The tint color from WidgetHelper is applied to the icon and to both text images, so
            // all three share one color.
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context1, remoteViews, R.id.moon_text, 0);
            remoteViews.setInt(R.id.moonset_icon, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.moon_time1, "setColorFilter", tintColor);
            remoteViews.setInt(R.id.moon_text, "setColorFilter", tintColor);
            return remoteViews;
        } else {
            android.widget.RemoteViews remoteViews = new android.widget.RemoteViews(context1.getPackageName(), R.layout.material_you_for_2);

            android.app.PendingIntent unlicenseIntent = LicenseGate.recoveryIntent(context1);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, unlicenseIntent);
            return remoteViews;
        }
    }

    /**
     * Makes a tap anywhere on widget_container open WidgetConfigureActivity in reconfigure mode
     * for this id, with the weather app intent and its label attached as extras.
     */
    public static void attachReconfigureClick(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent weatherIntent = WeatherIntentHelp.getWeatherIntent(context, appWidgetId, MoonsetOvalR.class);

        Intent configureIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", weatherIntent);
        configureIntent.putExtra("action_label", "Open Weather App");
        // NEW_TASK is needed because the launch comes from outside an activity; CLEAR_TOP closes
        // anything stacked above an existing configure screen in that task.
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's current
        // extras.
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    // Update all hint+blur widgets with correct position/size
    public static void refreshHintBlurWidgets(Context context) {
        // Runs over every placed instance of this provider and picks one of two branches for each,
        // based on the geometry saved by the configure screen.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonsetOvalR.class);

        // A null id array means there is nothing to refresh; an empty array just skips the loop.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            // Position and size come from the values WidgetConfigureActivity saved for this id,
            // not from the live AppWidgetManager options.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();

            // All four values must be usable: x and y at least 0, and width and height above 0.
            // For example, a saved x of -1 sends the widget to the hint branch.
            if (x >= 0 && y >= 0 &&
                    !(width <= 0.0F) && !(height <= 0.0F)) {

                String threadName = StringFormatter.formatTag("MoonsetOvalRHintBlur-", appWidgetId);
                // Each qualifying widget gets its own HandlerThread, named with the tag plus the
                // id, so the work runs off the calling thread. The thread object itself is passed
                // into WidgetHintUpdater4 along with the code 27.
                HandlerThread handlerThread = new HandlerThread(threadName);
                handlerThread.start();

                Handler backgroundHandler = new Handler(handlerThread.getLooper());

                // The int casts truncate the saved float size, so a width of 150.7 becomes 150.
                backgroundHandler.post(
                        new WidgetHintUpdater4(appContext, x, y, (int) width, (int) height, appWidgetId, handlerThread, 27)
                );
            } else {

                // Without usable saved geometry, the content views are hidden, the hint text is
                // shown, and a tap reopens configuration so the geometry can be set again.
                RemoteViews emptyviews = new RemoteViews(appContext.getPackageName(), R.layout.moonset_oval_r);
                emptyviews.setViewVisibility(R.id.moonset_icon, View.GONE);
                emptyviews.setViewVisibility(R.id.moon_time1, View.GONE);
                emptyviews.setViewVisibility(R.id.moon_text, View.GONE);
                emptyviews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                attachReconfigureClick(appContext, emptyviews, appWidgetId);
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, emptyviews);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Handling for the removed ids is handed to WidgetCleanup before the superclass call.
        WidgetCleanup.onDeleted(context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonsetOvalR.class);
        // Once no instance of this provider remains, the half-hourly alarm is cancelled. cancel
        // only finds an equal PendingIntent, so this one is built from the same class, action and
        // request code as in onUpdate.
        if (widgetIds.length == 0) {

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    StringFormatter.createBroadcastIntent(context, MoonsetOvalR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so this method only handles the custom actions.
        super.onReceive(context, intent);

        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // The official update broadcast carrying widget ids is left to onUpdate
        if ((!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) ||
                appWidgetIds == null || appWidgetIds.length <= NO_FLAGS) && intent.getAction() != null) {

            String action = intent.getAction();

            // The non-null action check in the condition above matters, because a switch on a null
            // String throws NullPointerException.
            switch (action) {
                // The alarm broadcast carries no ids, so every instance is looked up and redrawn
                // with its current options.
                case "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    // Get all IDs for this provider
                    int[] widgetIdsToUpdate = WidgetUtils.getWidgetIds(appWidgetManager, context, MoonsetOvalR.class);

                    for (int appWidgetId : widgetIdsToUpdate) {
                        // Ensure dimensions are fetched for the current widget
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        // Trigger the update for this specific ID
                        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                    }

                    break;
                }
                // Only the ids named in the broadcast are redrawn; a missing or empty id array
                // does nothing.
                case "com.example.moonwidget.LOCATION_UPDATED": {
                    int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (ids != null && ids.length > NO_FLAGS) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                        int numIds = ids.length;

                        for (int i = NO_FLAGS; i < numIds; i++) {
                            int appWidgetId = ids[i];
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ThemeCheckerService is started through ServiceHelper before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, MoonsetOvalR.class, ThemeCheckerService.class);

        // Each requested id is redrawn with its own options bundle, so its sizing follows that
        // widget's dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the action must stay equal to the values used in onDeleted, or its
        // cancel would no longer match this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NO_FLAGS,
                StringFormatter.createBroadcastIntent(context, MoonsetOvalR.class, "com.renroza.liquidglass.widgets.MOON_WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The first alarm fires half an hour from now and then every 30 × 60 × 1000 = 1,800,000
        // ms. ELAPSED_REALTIME counts from boot and does not wake a sleeping device. Each onUpdate
        // calls setRepeating with an equal PendingIntent, which replaces the earlier alarm rather
        // than adding a second one.
        long triggerAt = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR;
        long intervalMillis = 30 * 60 * 1000;

        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                triggerAt,
                intervalMillis,
                pendingIntent
        );
    }

    /**
     * Redraws in two phases: first it pushes a sized layout showing "loading", then it queues the
     * astronomy request that carries the callbacks. When the flag is false, the fallback layout
     * from buildWidgetViews is pushed with no sizing and no request.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews rv = buildWidgetViews(appWidgetId, context);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = defaultPrefs.getBoolean("MoonsetOvalR", false);
        if (!isLicensed) {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
            return;
        }

        SharedPreferences weatherPrefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The location is stored per widget in the WeatherWidgetPrefs file under "location" plus
        // the id, such as "location42" for id 42. A widget with no saved location uses
        // WeatherIntentHelp's default.
        String location = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).getString("location" + appWidgetId,  WeatherIntentHelp.getDefaultWeatherLocation(context));
        if (isLicensed) {
            if (options != null) {
                WidgetSize.width(options);
            }
            if (options != null) {
                WidgetSize.height(options);
            }
            // The rendered height is the smaller of the design height from WidgetSize, which is
            // called with 200 as its second argument, and the user's pref_oval_max_height, which
            // defaults to 72. Every other dimension scales from this height.
            int designHeight = WidgetSize.height(options, 200);
            String userMaxHeightStr = String.valueOf(defaultPrefs.getInt("pref_oval_max_height", 72));
            android.util.Log.d("Check value" , userMaxHeightStr);
            int userMaxHeight = Integer.parseInt(userMaxHeightStr);
            // For example, a designHeight of 110 and the default 72 give a maxSizeToUse of 72. The
            // label text is then 72 × 0.173 ≈ 12.46, the value text is 72 × 0.26 = 18.72, and the
            // container is 72 dp high.
            int maxSizeToUse = designHeight > userMaxHeight ? userMaxHeight : designHeight;
            float labelTextSize = maxSizeToUse * 0.173f;
            float valueTextSize = maxSizeToUse * 0.26f;

            // The value in leftMargin, 0.22 × size (15.84 for 72), becomes moon_time1's bottom
            // margin. rightMargin, 0.33 × size (23.76), becomes moon_text's top margin, and
            // Bottom, 0.72 × size (51.84), becomes the start margin of both. All of these are in
            // dp.
            float leftMargin = 0.22f * maxSizeToUse;
            float rightMargin = 0.33f * maxSizeToUse;
            float Bottom = 0.72f * maxSizeToUse;

            rv.setViewLayoutHeight(R.id.widget_container, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);

            // The "loading" image fills the time slot until the request answers; all text here is
            // drawn into bitmaps and set on ImageViews.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context, "loading", valueTextSize, 64, 17, true);
            rv.setImageViewBitmap(R.id.moon_time1, textBitmap);
            // Apply margins
            rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, leftMargin, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, rightMargin, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap textBitmap1 = TextBitmapCreator.createTextBitmap(
                    context, "Moonset", labelTextSize, 64, 18, true);
            rv.setImageViewBitmap(R.id.moon_text, textBitmap1);
            // The icon is 2.2 times as wide as it is tall, so a size of 72 gives 158.4 × 72 dp.
            float iconWidth = maxSizeToUse * 2.2f;

            rv.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutHeight(R.id.moonset_icon, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
        }

        // The tap target is attached after all layout changes, and the views are pushed before the
        // request is queued, so the placeholder shows right away.
        attachReconfigureClick(context, rv, appWidgetId);
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);

        if (isLicensed) {
            String encodedLocation = Uri.encode(location);
            String url =WeatherProxy.astronomyUrl(location);

            // The request URL comes from WeatherProxy.astronomyUrl for this location. Two
            // WidgetUpdateCallback objects are passed to it; they carry the same id, manager,
            // context and location and differ only in the codes 20 and 21.
            WeatherProxy.queue(context).add(WeatherProxy.objectRequest(context, 0,url,null,
                    new WidgetUpdateCallback(appWidgetId,20, appWidgetManager, context, location),
                    new WidgetUpdateCallback(appWidgetId,21, appWidgetManager, context, location)));
            }
    }
    /**
     * Uses the same sizing and layout as updateWidget, with "error" in the time slot and no
     * network request, so a failed parse does not start another fetch. handleAstronomyResponse
     * calls it when the JSON cannot be read.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

            RemoteViews rv = buildWidgetViews(appWidgetId, context);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = defaultPrefs.getBoolean("MoonsetOvalR", false);
            if (!isLicensed) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (isLicensed) {
                if (options != null) {
                    WidgetSize.width(options);
                }
                if (options != null) {
                    WidgetSize.height(options);
                }
                // The sizes follow the same rule as in updateWidget, so the error image takes the
                // place of the loading image with the same margins.
                int designHeight = WidgetSize.height(options,200);
                String userMaxHeightStr = String.valueOf(defaultPrefs.getInt("pref_oval_max_height", 72));
                android.util.Log.d("Check value" , userMaxHeightStr);
                int userMaxHeight = Integer.parseInt(userMaxHeightStr);
                int maxSizeToUse = designHeight > userMaxHeight ? userMaxHeight : designHeight;
                float labelTextSize = maxSizeToUse * 0.173f;
                float valueTextSize = maxSizeToUse * 0.26f;

                float leftMargin = 0.22f * maxSizeToUse;
                float rightMargin = 0.33f * maxSizeToUse;
                float Bottom = 0.72f * maxSizeToUse;

                rv.setViewLayoutHeight(R.id.widget_container, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                        context, "error", valueTextSize, 64, 17, true);
                rv.setImageViewBitmap(R.id.moon_time1, textBitmap);
                // Apply margins
                rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, leftMargin, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, rightMargin, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap textBitmap1 = TextBitmapCreator.createTextBitmap(
                        context, "Moonset", labelTextSize, 64, 18, true);
                rv.setImageViewBitmap(R.id.moon_text, textBitmap1);
                float iconWidth = maxSizeToUse * 2.2f;

                rv.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutHeight(R.id.moonset_icon, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            }
            attachReconfigureClick(context, rv, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);


    }

    /**
     * Redraws a widget from a response shaped as astronomy → astro → moon_phase, moonrise and
     * moonset. astronomy, astro and moon_phase must be present, because getJSONObject and
     * getString throw JSONException on a missing key. moonrise and moonset are optional, read with
     * opt and normalised by WeatherAstronomyPolicy.eventTime.
     */
    public static void handleAstronomyResponse(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews rv = MoonsetOvalR.buildWidgetViews(appWidgetId, context);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = defaultPrefs.getBoolean("MoonsetOvalR", false);
            if (!isLicensed) {
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The 24-hour choice comes from the enable_24_hour_clock preference, which defaults to
            // false, so times show in 12-hour form without AM/PM unless it is enabled.
            boolean use24HourClock = prefs.getBoolean("enable_24_hour_clock", false);

            JSONObject astronomy = response.getJSONObject("astronomy");
            JSONObject moonData = astronomy.getJSONObject("astro");
            String moonPhase = moonData.getString("moon_phase");
            String moonrise = WeatherAstronomyPolicy.eventTime(moonData.opt("moonrise"));
            String moonset = WeatherAstronomyPolicy.eventTime(moonData.opt("moonset"));

            moonrise = formatMoonTime(moonrise, use24HourClock);

            moonset = formatMoonTime(moonset, use24HourClock);

            // A result with no digit at all, such as "No moonset", is replaced by "--", while a
            // real time like "3:12" passes unchanged.
            if (!moonset.matches(".*\\d.*")) {
                moonset = "--";

            }
            if (isLicensed) {
                if (options != null) {
                    WidgetSize.width(options);
                }
                if (options != null) {
                    WidgetSize.height(options);
                }
                int designHeight = WidgetSize.height(options,200);
                String userMaxHeightStr = String.valueOf(defaultPrefs.getInt("pref_oval_max_height", 72));
                android.util.Log.d("Check value" , userMaxHeightStr);
                int userMaxHeight = Integer.parseInt(userMaxHeightStr);
                int maxSizeToUse = designHeight > userMaxHeight ? userMaxHeight : designHeight;

                float labelTextSize = maxSizeToUse* 0.173f;
                // The value text here is 0.28 × size (20.16 for 72), a little larger than the 0.26
                // used for the loading and error images.
                float valueTextSize = maxSizeToUse * 0.28f;

                float leftMargin = 0.22f * maxSizeToUse;
                float rightMargin = 0.33f * maxSizeToUse;
                float Bottom = 0.72f * maxSizeToUse;

                rv.setViewLayoutHeight(R.id.widget_container, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                        context, moonset, valueTextSize, 64, 17, false);
                rv.setImageViewBitmap(R.id.moon_time1, textBitmap);

                // Apply margins
                rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, leftMargin, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, rightMargin, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, Bottom, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap textBitmap1 = TextBitmapCreator.createTextBitmap(
                        context, "Moonset", labelTextSize, 64, 18, false);
                rv.setImageViewBitmap(R.id.moon_text, textBitmap1);
                float iconWidth = maxSizeToUse * 2.2f;
                rv.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutHeight(R.id.moonset_icon, maxSizeToUse, TypedValue.COMPLEX_UNIT_DIP);


            }
            attachReconfigureClick(context, rv, appWidgetId);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
        } catch (JSONException e) {
            Log.e("MoonsetOvalR", "Error parsing moon data", e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize is scheduled through WidgetConfigureActivity with the application context. The
        // widget is then redrawn at once with the new options, which also queues a fresh astronomy
        // request when the flag is set.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // The width and height are read here only for the debug log line.
        int width = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);
        WidgetHelper.logDebug(MiscUtils.buildStringBuilder(appWidgetId, width, "Widget resized: ID=", ", Width=", ", Height="), height, "MoonsetOvalR");
    }

}
