/*
 * Renders a four-city world clock home-screen widget, and a locked layout when the
 * "WorldClockWidget4R" preference flag is off. onUpdate, onReceive for time broadcasts, and
 * onAppWidgetOptionsChanged all funnel into updateWidget. updateWidget builds RemoteViews from the
 * blurred wallpaper, the BlurConfig tints, the widget size options and the per-widget city and
 * time-zone preferences, then pushes them through WidgetCaptureUpdates. A single static
 * TimeTickReceiver, shared by every instance, is registered on the application context and
 * released in onDisabled. refreshWidgets shows a setup hint for widgets with no saved geometry and
 * hands the others to a background task.
 */
package com.renroza.liquidglass.widgets.componants.digital_clock;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.WidgetHelper;
import unnamed.WidgetUpdateTask3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.TimeTickReceiver;

public class WorldClockWidget4R extends AppWidgetProvider {

    /**
     * Parallel to locationTimeIds: index i holds the label view and the time view of slot i.
     * updateWidget loops exactly four times over both arrays, so their lengths must stay at four.
     */
    public static final int[] locationIds = {
            R.id.location1, R.id.location2, R.id.location3, R.id.location4
    };
    
    public static final int[] locationTimeIds = {
            R.id.location_time1, R.id.location_time2, R.id.location_time3, R.id.location_time4
    };

    /**
     * Per-slot defaults, used only when the widget's own preference keys are absent; cityNames[i]
     * and timeZoneIds[i] must describe the same city.
     */
    public static final String[] cityNames = {
            "New York", "London", "Tokyo", "Sydney"
    };

    public static final String[] timeZoneIds = {
            "America/New_York",
            "Europe/London",
            "Asia/Tokyo",
            "Australia/Sydney"
    };

    public static final String[] cityLabels = {
            "New York, New York, United States",
            "London, City of London, United Kingdom",
            "Tokyo, Tokyo, Japan",
            "Sydney, New South Wales, Australia"
    };

    // Static receiver for time/date/timezone updates
    public static TimeTickReceiver timeReceiver;

    /**
     * Builds the tap action. The outer intent opens WidgetConfigureActivity in reconfigure mode
     * and carries the clock-picker intent as the "single_tap_action" extra for that activity to
     * launch.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        Intent clockPickerIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivity4R.class, "appWidgetId");
        // The per-widget data URI keeps intents for different widgets from comparing equal,
        // because Intent equality ignores extras. Without it, PendingIntents for two widgets could
        // collapse into one.
        clockPickerIntent.setData(Uri.parse("appwidget://worldclock4r/" + appWidgetId));
        clockPickerIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent opaqueIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        opaqueIntent.putExtra("reconfigure", true);
        opaqueIntent.putExtra("single_tap_action", clockPickerIntent);
        opaqueIntent.putExtra("action_label", "Clock Settings");
        opaqueIntent.setData(Uri.parse("worldclock4rglass://widget/" + appWidgetId));
        opaqueIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // appWidgetId doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching PendingIntent instead of keeping stale ones.
        return WidgetTapIntents.getActivity(context,
                appWidgetId,
                opaqueIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Preference keys use a 1-based slot and the widget id, e.g. (0, 42) gives
     * "world_clock_location1_name4_r_42". Each widget therefore has its own four cities.
     */
    public static String getLocationNameKey(int defaultIndex, int appWidgetId) {
        return "world_clock_location" + (defaultIndex + 1) + "_name4_r_" + appWidgetId;
    }

    public static String getLocationTimeZoneKey(int defaultIndex, int appWidgetId) {
        return "world_clock_location" + (defaultIndex + 1) + "_timezone4_r_" + appWidgetId;
    }

    /**
     * The null check makes repeated calls register the receiver only once per process, because the
     * static field outlives any single widget.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeTickReceiver(26);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // The three-argument overload with RECEIVER_NOT_EXPORTED exists only from API 33, so
            // older releases use the two-argument call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // Registering on the application context is required. The Context handed to a
                // BroadcastReceiver callback refuses registerReceiver, and an application-scoped
                // registration also outlives the callback.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Walks every instance of this provider. Widgets lacking saved geometry get the hint layout
     * synchronously, and the rest are queued on their own background thread.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WorldClockWidget4R.class);
        if (ids != null) {

            for (int appWidgetId : ids) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context ctx = context.getApplicationContext();

                // A negative position or a non-positive size means no geometry was saved. The
                // widget shows only the hint text, and tapping it opens the same configuration
                // flow as the normal widget.
                if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.world_clock_widget4_r);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.clock_hint_text, createTapPendingIntent(appWidgetId, ctx));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, views);
                    continue;
                }

                // Each widget gets a separately named HandlerThread, and the thread object is
                // passed to the task together with the saved x, y, width and height. The width and
                // height are truncated to int.
                HandlerThread backgroundThread = new HandlerThread(StringFormatter.concat("WorldClockWidget4RHintBlur-", appWidgetId));
                backgroundThread.start();
                Handler handler = new Handler(backgroundThread.getLooper());
                handler.post(new WidgetUpdateTask3(ctx, x, y, (int) w, (int) h, appWidgetId, backgroundThread, 0));
            }
        }
    }

    /**
     * The tint's alpha sets the weights. For a tint alpha of 51, alpha = 0.2, so each base channel
     * is passed with weight 0.8 and 0.2 times the tint channel. The result keeps the base colour's
     * own alpha.
     */
    public static int blendColor(int color, int tintColor) {
        float alpha = Color.alpha(tintColor) / 255.0f;
        int red = WidgetUtils.blendChannel(Color.red(color), (1 - alpha), alpha * Color.red(tintColor));
        int green = WidgetUtils.blendChannel(Color.green(color), (1 - alpha), alpha * Color.green(tintColor));
        int blue = WidgetUtils.blendChannel(Color.blue(color), (1 - alpha), alpha * Color.blue(tintColor));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service, ensures the shared time receiver exists, then renders every
        // requested id with its current size options.
        ServiceHelper.startServiceIfNotStarted(context, WorldClockWidget4R.class, ThemeCheckerService.class);
        // Register time update receiver (only once)
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each of the four time broadcasts that reaches this provider re-renders every instance,
        // so all four clocks move together.
        super.onReceive(context, intent);
        // Handle time/date/timezone changes to update all widgets
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
            || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
            || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
            || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WorldClockWidget4R.class);
            for (int appWidgetId : widgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Renders immediately with the new options before scheduling the resize work in
        // WidgetConfigureActivity.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds one widget's views. Background, tints and tap actions apply only in the licensed
     * branch, while the size-dependent block below runs whenever options are present. The views
     * are pushed once at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored thresholds override the defaults of 145 and 200, which decide how effectiveWidth
        // is derived below.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int scalingCap = prefs.getInt("widget_max_width_for_scaling", 200);

        boolean  isReg = prefs.getBoolean("WorldClockWidget4R", false);
        RemoteViews views;

         int[] currentLocationTimeIds = locationTimeIds;
         int[] currentLocationIds = locationIds;

        // Without the flag, the locked layout is shown, and tapping it opens LicenseGate's
        // recovery intent.
        if (!isReg) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget4_r);

            Bitmap raw = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (raw != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightAlpha = blurConfig.getDarkLightColor();
                if (darkLightAlpha != 0) {
                    // A Canvas can only draw into a mutable bitmap, so the loaded blur is copied
                    // before tinting and the copy replaces it.
                    Bitmap mutable = raw.copy(raw.getConfig(), true);
                    Canvas canvas = new Canvas(mutable);
                    Paint tintPaint = WidgetHelpers.createColorPaint(darkLightAlpha);
                    // SRC_ATOP paints only where the blur already has alpha, so transparent
                    // corners stay transparent.
                    tintPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                    raw = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, raw);
                int overlayColor = blurConfig.getTintColor();
                // A tint colour of 0 means no overlay, so the colour filter is set only when one
                // is configured.
                if (overlayColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", overlayColor);
                }
            }

            views.setViewVisibility(R.id.clock_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            Intent clockPickerIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WorldClockConfigActivity4R.class, "appWidgetId");
            clockPickerIntent.setData(Uri.parse("appwidget://worldclock4r/" + appWidgetId));
            clockPickerIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // This is the same pair of intents that createTapPendingIntent builds. Tapping the
            // oval background goes through WidgetConfigureActivity first.
            Intent opaqueIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            opaqueIntent.putExtra("reconfigure", true);
            opaqueIntent.putExtra("single_tap_action", clockPickerIntent);
            opaqueIntent.putExtra("action_label", "Clock Settings");
            opaqueIntent.setData(Uri.parse("worldclock4rglass://widget/" + appWidgetId));
            opaqueIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(
                    context,
                    appWidgetId,
                    opaqueIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // The add button launches the clock picker directly. Its different intent data keeps
            // it distinct from the oval's PendingIntent despite the same request code.
            views.setOnClickPendingIntent(R.id.add_button, PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    clockPickerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            BlurConfig cfg = BlurConfig.load(context);
            int iconTint = cfg.getIconTintColor();
            views.setInt(R.id.widget_title, "setColorFilter", iconTint);
            views.setInt(R.id.add_button, "setColorFilter", iconTint);
            // The icon tint also reaches all eight slot image views, so every city label and time
            // is recoloured.
            for (int i = 0; i < 4; i++) {
                views.setInt(currentLocationIds[i], "setColorFilter", iconTint);
                views.setInt(currentLocationTimeIds[i], "setColorFilter", iconTint);
            }

            boolean hasCustomIconTint = iconTint != 0;
            int defaultDividerColor = context.getColor(R.color.white20);
            // With a non-zero tint, the default 20% white divider is blended toward it; otherwise
            // the divider keeps its resource colour.
            int dividerColor = hasCustomIconTint ? blendColor(defaultDividerColor, iconTint) : defaultDividerColor;
            views.setInt(R.id.divider1, "setBackgroundColor", dividerColor);
            views.setInt(R.id.divider2, "setBackgroundColor", dividerColor);
            views.setInt(R.id.divider3, "setBackgroundColor", dividerColor);
        }

        // Layout scaling depends on the launcher's reported minimum size. With null options, no
        // size-dependent views are set.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int effectiveWidth;
            // Short widgets are capped by scalingCap, taller ones by their smaller side. With
            // minWidth 250, minHeight 110 and the defaults, 110 < 145 gives min(250, 200) = 200;
            // with minHeight 180 it gives min(250, 180) = 180.
            if (minHeight < heightThreshold) {
                effectiveWidth = Math.min(minWidth, scalingCap);
            } else {
                effectiveWidth = Math.min(minWidth, minHeight);
            }

            int responsiveHeight = ResponsiveHeights.heightDp(context, appWidgetId, WorldClockWidget4R.class.getName());
            if (responsiveHeight > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, (float) responsiveHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // -1 with pixel units is MATCH_PARENT, so the oval fills its parent when no
                // responsive height is stored.
                views.setViewLayoutHeight(R.id.digi_oval, -1.0f, TypedValue.COMPLEX_UNIT_PX);
            }
            float resizeRatio = 1.0f;
            // Without a smaller responsive height, scale by the effective width
            if (responsiveHeight <= 0 || responsiveHeight >= effectiveWidth) {
                responsiveHeight = effectiveWidth;
            }

            // With effectiveWidth 200 and a responsive height of 150, the ratio is 0.75. A stored
            // height of 0 or 220 is replaced by 200, giving 1. The guard avoids dividing by zero,
            // and the ratio never exceeds 1.
            if (effectiveWidth > 0) {
                resizeRatio = Math.min(1.0f, (float) responsiveHeight / effectiveWidth);
            }

            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);

            // Scale spacing margins proportionally to widget height
            float heightDp = responsiveHeight;
            // All spacing scales with the chosen height. At 150 the label-to-time margin is 15 dp
            // and the title offsets are 7.95 dp start and 3.75 dp top; the title text becomes
            // 12.75 sp and the location text 10.5 sp.
            float marginLabelToTime = 0.1f * heightDp;
            float marginTitleStart = 0.053f * heightDp;
            float marginTitleTop = 0.025f * heightDp;

            // Apply responsive margins
            views.setViewLayoutMargin(R.id.location1, RemoteViews.MARGIN_START, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location2, RemoteViews.MARGIN_START, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location3, RemoteViews.MARGIN_START, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location4, RemoteViews.MARGIN_START, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.location_time1, RemoteViews.MARGIN_END, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time2, RemoteViews.MARGIN_END, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time3, RemoteViews.MARGIN_END, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.location_time4, RemoteViews.MARGIN_END, marginLabelToTime, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.widget_title, RemoteViews.MARGIN_START, marginTitleStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_title, RemoteViews.MARGIN_TOP, marginTitleTop, TypedValue.COMPLEX_UNIT_DIP);

            // Scale text sizes with widget height
            float titleTextSp = heightDp * 0.085f;
            float locationTextSp = heightDp * 0.07f;

            Bitmap titleBitmap = TextBitmapCreatorL.createTextBitmap(context, "World Clock", titleTextSp, 64, 17, false, 0.01f);
            // Trimming happens only when the widget is scaled down (0 < ratio < 1); at full size
            // the title bitmap is used as created.
            if (titleBitmap != null && resizeRatio < 1.0f && resizeRatio > 0.0f) {
                int titleWidth = titleBitmap.getWidth();
                int titleHeight = titleBitmap.getHeight();

                if (titleWidth > 0 && titleHeight > 2) {
                    // Count fully transparent rows above and below the text
                    int rowsToTrim = 0;
                    if (titleBitmap.hasAlpha()) {
                        try {
                            int[] rowPixels = new int[titleWidth];
                            int topEmptyRows = 0;
                            while (topEmptyRows < titleHeight) {
                                titleBitmap.getPixels(rowPixels, 0, titleWidth, 0, topEmptyRows, titleWidth, 1);
                                boolean rowEmpty = true;
                                for (int pixel : rowPixels) {
                                    // Shifting the ARGB int right by 24 leaves its alpha byte. Any
                                    // non-zero alpha marks the row as holding ink.
                                    if (pixel >>> 24 != 0) {
                                        rowEmpty = false;
                                        break;
                                    }
                                }
                                if (!rowEmpty) {
                                    break;
                                }
                                topEmptyRows++;
                            }
                            // If every row was transparent, topEmptyRows equals the height, the
                            // bottom scan is skipped and rowsToTrim stays 0.
                            if (topEmptyRows < titleHeight) {
                                int bottomEmptyRows = 0;
                                // The bound stops the bottom scan before it reaches the first ink
                                // row found from the top.
                                while (bottomEmptyRows < titleHeight - topEmptyRows - 1) {
                                    titleBitmap.getPixels(rowPixels, 0, titleWidth, 0, titleHeight - 1 - bottomEmptyRows, titleWidth, 1);
                                    boolean rowEmpty = true;
                                    for (int pixel : rowPixels) {
                                        if (pixel >>> 24 != 0) {
                                            rowEmpty = false;
                                            break;
                                        }
                                    }
                                    if (!rowEmpty) {
                                        break;
                                    }
                                    bottomEmptyRows++;
                                }
                                // Taking the smaller margin lets the same count be cut from both
                                // ends without touching the text. With 6 empty rows on top and 4
                                // below, 4 is used.
                                rowsToTrim = Math.min(topEmptyRows, bottomEmptyRows);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (rowsToTrim > 0) {
                        int trimRows = WidgetHelper.roundScaledDifference(1.0f, resizeRatio, rowsToTrim);
                        if (trimRows > 0) {
                            // The crop keeps the title vertically centred. A 40-row bitmap with
                            // trimRows 3 keeps rows 3 to 36, which is 34 rows. Any failure leaves
                            // the uncropped bitmap in place.
                            int croppedHeight = titleHeight - (trimRows * 2);
                            if (croppedHeight >= 1) {
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(titleBitmap, 0, trimRows, titleWidth, croppedHeight);
                                    // Copying the density keeps the cropped bitmap scaling like
                                    // the original.
                                    cropped.setDensity(titleBitmap.getDensity());
                                    titleBitmap = cropped;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }

            views.setImageViewBitmap(R.id.widget_title, titleBitmap);

            for (int i = 0; i < 4; i++) {
                String locationNameKey = getLocationNameKey(i, appWidgetId);
                String timeZoneKey = getLocationTimeZoneKey(i, appWidgetId);
                // Stored values override the slot defaults, so an unconfigured widget shows the
                // four built-in cities.
                String cityName = prefs.getString(locationNameKey, cityNames[i]);
                String timeZoneId = prefs.getString(timeZoneKey, timeZoneIds[i]);

                String currentTime;
                try {
                    // The output zone comes from the formatter's setTimeZone. An unknown ID maps
                    // to GMT rather than throwing, so the "--:--" fallback only covers exceptions
                    // raised by formatting itself.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                    SimpleDateFormat dateFormat = is24HourFormat
                            ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                            : new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    currentTime = dateFormat.format(calendar.getTime());
                } catch (Exception e) {
                    currentTime = "--:--";
                }

                Bitmap locationBitmap = TextBitmapWithOutPadding.createTextBitmap(context, cityName, locationTextSp,
                        67, 17, false);
                // 12-hour output like "03:07 pm" becomes "03:07 PM". The am/pm text comes from the
                // default locale.
                Bitmap timeBitmap = TextBitmapWithOutPadding.createTextBitmap(context, currentTime.toUpperCase(), locationTextSp,
                        64, 17, false);

                views.setImageViewBitmap(currentLocationIds[i], locationBitmap);
                views.setImageViewBitmap(currentLocationTimeIds[i], timeBitmap);
            }

            // The add button stays square at 16% of the height, e.g. 24 dp when the height is 150.
            float btnSize = heightDp * 0.16f;
            views.setViewLayoutHeight(R.id.add_button, btnSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.add_button, btnSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // A single push carries every change made above, in either branch.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated for the removed ids.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister receiver when all widgets are removed
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) { }
        }
    }
}
