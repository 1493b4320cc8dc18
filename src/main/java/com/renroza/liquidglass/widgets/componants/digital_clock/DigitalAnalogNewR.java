/*
 * Renders a home-screen clock widget whose hour, minute and date are drawn into bitmaps and laid
 * over a per-widget blurred wallpaper image. The system callbacks onUpdate,
 * onAppWidgetOptionsChanged and onReceive each build views through updateWidget, which sizes
 * margins and text from the widget's reported bounds and pushes the result through
 * WidgetCaptureUpdates. The static timeReceiver is shared by all instances: onEnabled and onUpdate
 * register it on the application context, and onDisabled unregisters it. refreshHintBlur runs
 * separately and, for each widget, either starts a background blur task from the saved blur bounds
 * or shows a hint whose tap opens configuration.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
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
import java.util.Date;
import java.util.Locale;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Digital clock widget that renders hour, minute and date as bitmaps over a blurred wallpaper background.
 */
public class DigitalAnalogNewR extends AppWidgetProvider {

    /**
     * Held statically so one registration serves every widget and instance of this provider; a
     * null value tells registerTimeReceiver and onUpdate that registration is still needed.
     */
    public static WidgetUpdateReceiver3 timeReceiver;

    /**
     * Builds the tap target that opens WidgetConfigureActivity in reconfigure mode and carries the
     * clock-app intent as the single-tap action; FLAG_UPDATE_CURRENT makes a matching existing
     * PendingIntent take these newest extras.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent tapAction = ClockIntentHelper.getClockIntent(context);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", tapAction);
        configIntent.putExtra("action_label", "Open Clock");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void refreshHintBlur(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, DigitalAnalogNewR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Preferences and options are read again for each widget; the defaults 145 and 200
                // match the ones updateWidget uses, so both paths size a widget the same way.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                int threshold = sharedPref.getInt("widget_min_height_threshold", 145);
                int fallbackWidth = sharedPref.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Short widgets are sized by width capped at the fallback, others by their smaller
                // side; e.g. 300x120 with threshold 145 gives min(300, 200) = 200, while 250x180
                // gives min(250, 180) = 180.
                int baseSize = (minHeight < threshold) ? Math.min(minWidth, fallbackWidth) : Math.min(minWidth, minHeight);
                int blurLeft = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int blurTop = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float blurWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float blurHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // The blur task runs only when a saved region has a non-negative origin and a
                // positive width and height; any other value falls through to the hint layout.
                if (blurLeft >= 0 && blurTop >= 0 && !(blurWidth <= 0f) && !(blurHeight <= 0f)) {
                    // Build the blurred background off the main thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("DigitalAnalogHintBlur-", appWidgetId));
                    // The thread must be started before getLooper is called, because getLooper
                    // waits for the started thread's looper and gives null for a thread that is
                    // not alive.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask3(appContext, blurLeft, blurTop, (int) blurWidth, (int) blurHeight, appWidgetId, baseSize, thread, 4));
                } else {
                    // Without usable blur bounds the clock images are hidden and the hint text
                    // shown, and the oval's tap leads to configuration so the user can set the
                    // region.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.digital_analog_new_r);
                    views.setViewVisibility(R.id.imageHour, View.GONE);
                    views.setViewVisibility(R.id.imageMinute, View.GONE);
                    views.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.digi_oval, createConfigurePendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Views are rebuilt from the new options first, then WidgetConfigureActivity is told the
        // size changed.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The base class runs first, then WidgetCleanup receives the same ids.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Register the time change receiver when the first widget is added
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // Starts ThemeCheckerService through the helper, keyed on this provider class, so it is
        // launched only when not already running.
        ServiceHelper.startServiceIfNotStarted(context, DigitalAnalogNewR.class, ThemeCheckerService.class);


        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Register the time change receiver when the first widget is added
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (timeReceiver != null) {
            try {
                // Use application context for unregistration
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered, ignore the exception
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks before the time actions are checked here.
        super.onReceive(context, intent);
        // Update widgets when time changes
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            
            // Every time-related action triggers a full rebuild of all placed widgets, each with
            // its current options so sizing matches onUpdate.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNewR.class);
            
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            // Creating the receiver and registering it stay inside the null check so repeated
            // calls do not add a second registration for the same broadcasts.
            timeReceiver = new WidgetUpdateReceiver3(8);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // Use application context for registration
            // Note: ACTION_TIME_TICK cannot be registered in manifest, so we keep the receiver
            
            // For API 33+ (Tiramisu), we need to specify export behavior
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, 
                    android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int fallbackWidth = sharedPref.getInt("widget_max_width_for_scaling", 200);

        // The license flag is stored under this class's simple name; when it is missing or false,
        // the unlicensed layout is built and its tap goes to LicenseGate's recovery intent.
        boolean isLicensed = sharedPref.getBoolean("DigitalAnalogNewR", false);
        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.digital_analog_new_r);

            // A missing blur bitmap leaves background_image as the layout defines it; the clock
            // itself is still drawn.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A zero color means no overlay; SRC_ATOP paints only where the blur already has
                // pixels, so transparent corners stay transparent.
                if (darkLightColor != 0) {
                    // Overlay the color on a mutable copy, keeping the bitmap's transparency
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is applied as a view color filter on top of any overlay already drawn
                // into the bitmap, and a zero tint skips it.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // These visibility settings undo the hint state that refreshHintBlur sets when blur
            // bounds are missing.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.imageHour, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute, View.VISIBLE);
            views.setViewVisibility(R.id.imageMinute_t, View.VISIBLE);
        }

        // Set tint color using centralized helper
        int newColor = WidgetHelper.setTintColorOnView(context, views, R.id.date, "setColorFilter");
        views.setInt(R.id.hour182, "setColorFilter", newColor);
        views.setInt(R.id.minute182, "setColorFilter", newColor);



        boolean is24HourFormat = sharedPref.getBoolean("enable_24_hour_clock", false);

        SimpleDateFormat hourFormat = is24HourFormat
                ? new SimpleDateFormat("HH", Locale.getDefault())
                : new SimpleDateFormat("hh", Locale.getDefault());
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());

        String currentHourText = hourFormat.format(new Date());
        String currentMinuteText = minuteFormat.format(new Date());

        // With no options bundle, only background, tint and visibility are pushed; the time text,
        // margins and tap target are not rebuilt.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int baseHeight = (minHeight < threshold) ? Math.min(minWidth, fallbackWidth) : Math.min(minWidth, minHeight);
            // A positive stored height fixes the oval's height in dp; zero or less lets it fill
            // the widget.
            int computedDp = ResponsiveHeights.heightDp(context, appWidgetId, DigitalAnalogNewR.class.getName());
            if (computedDp > 0) {
                views.setViewLayoutHeight(R.id.digi_oval, computedDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.digi_oval, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // Scaling uses the stored height only when it is smaller than the base size; e.g. base
            // 180 and stored 150 gives used 150 and scale 150/180 ≈ 0.83, while a stored 200 keeps
            // used 180 and scale 1.
            int usedHeightDp = (computedDp > 0 && computedDp < baseHeight) ? computedDp : baseHeight;

            float scale = baseHeight > 0 ? Math.min(1f, (float) usedHeightDp / (float) baseHeight) : 1f;

            // Set main widget tap to open app configuration (reconfigure)
            Intent tapAction = ClockIntentHelper.getClockIntent(context);

            Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", tapAction);
            configIntent.putExtra("action_label", "Open Clock");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Gives the same configuration tap as createConfigurePendingIntent, rebuilt inline
            // with identical extras and flags.
            PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        views.setOnClickPendingIntent(R.id.digi_oval, configPendingIntent);
            
            // Hour and minute text for rendering
            SimpleDateFormat hourFmtForText = is24HourFormat ? new SimpleDateFormat("HH", Locale.getDefault())
                    : new SimpleDateFormat("hh", Locale.getDefault());
            SimpleDateFormat minuteFmtForText = new SimpleDateFormat("mm", Locale.getDefault());

            String hourText = WidgetUtils.formatNow(hourFmtForText);
            String minuteText = WidgetUtils.formatNow(minuteFmtForText);
            SimpleDateFormat dateFormatter;

            // Only three stored patterns are recognised, each mapped to a shorter day-and-month
            // pattern; any other stored value falls to the default "EEE, dd MMM".
            String userDateFormatString = sharedPref.getString("widget_date_format", "EEE, dd MMM");

            String dateFormatStringToUse = "EEE, dd MMM"; // Default format (Mon, 01 Jan)

            switch (userDateFormatString) {
                case "MMMM dd yyyy":
                    dateFormatStringToUse = "dd MMM, EEE"; // 01 Jan, Mon
                    break;

                case "yyyy MMMM dd":
                    dateFormatStringToUse = "MMM dd, EEE"; // Jan 01, Mon
                    break;

                case "dd MMMM yyyy":
                    dateFormatStringToUse = "EEE, dd MMM";
                    break;


                default:
                    dateFormatStringToUse = "EEE, dd MMM"; // Default format (Mon, 01 Jan)
                    break;
            }
            dateFormatter = new SimpleDateFormat(dateFormatStringToUse, Locale.getDefault());
            String dateText = WidgetUtils.formatNow(dateFormatter);


            // Adjust day/date alignment.
            int dateTopMargin = (int) (usedHeightDp * 0.07f);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, dateTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            int dateLeftRightMargin = (int) (usedHeightDp * 0.020f);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, dateLeftRightMargin, TypedValue.COMPLEX_UNIT_DIP);


            int hourBottomMargin = (int) (usedHeightDp * 0.23f);
            views.setViewLayoutMargin(R.id.hour182, RemoteViews.MARGIN_BOTTOM, hourBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            int minuteTopMargin = (int) (usedHeightDp * 0.39f);
            views.setViewLayoutMargin(R.id.minute182, RemoteViews.MARGIN_TOP, minuteTopMargin, TypedValue.COMPLEX_UNIT_DIP);

            int horizontalMargin = (int) (usedHeightDp * 0.05f);
            views.setViewLayoutMargin(R.id.hour182, RemoteViews.MARGIN_START, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minute182, RemoteViews.MARGIN_START, horizontalMargin, TypedValue.COMPLEX_UNIT_DIP);


            // Hour and minute share one text size of 37% of the used height (55.5 for 150 dp), so
            // both digit pairs render at the same scale.
            Bitmap textBitmapAlt = TextBitmapCreator.createTextBitmap(context, hourText, usedHeightDp * 0.37f, 71, 17, false);
            Bitmap textBitmapAlt2 = TextBitmapCreator.createTextBitmap(context, minuteText, usedHeightDp * 0.37f, 71, 17, false);


            // Trimming only takes effect when scale is below 1, that is when the stored height is
            // smaller than the base size.
            textBitmapAlt = cropTransparentBars(textBitmapAlt, scale);
            textBitmapAlt2 = cropTransparentBars(textBitmapAlt2, scale);


            // The date uses the other text creator at 7.65% of the used height (about 11.5 for 150
            // dp) and is trimmed with the same scale as the digits.
            Bitmap textBitmapForDate = TextBitmapCreatorL.createTextBitmap(context, dateText, usedHeightDp * 0.0765f, 71, 17, false, 0.02f);
                        textBitmapForDate = cropTransparentBars(textBitmapForDate, scale);

            views.setImageViewBitmap(R.id.hour182, textBitmapAlt);
            views.setImageViewBitmap(R.id.minute182, textBitmapAlt2);
            views.setImageViewBitmap(R.id.date,  textBitmapForDate);

        }


        // Every branch ends here, so licensed, unlicensed and option-less builds are all pushed
        // for this id.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Trims the same number of rows from top and bottom of a text bitmap, keeping the glyphs
     * vertically centred, by an amount derived from its transparent padding and the scale.
     */
    public static Bitmap cropTransparentBars(Bitmap src, float scale) {
        // A scale of 1 or more, zero or less, or a null bitmap means no trim; the input is
        // returned unchanged.
        if (src == null || scale >= 1f || scale <= 0f) return src;
        int w = src.getWidth();
        int h = src.getHeight();
        // Bitmaps of two rows or fewer are not trimmed.
        if (w <= 0 || h <= 2) return src;
        int cut = 0; // fully transparent rows present at both top and bottom
        try {
            int H = src.getHeight();
            int W = src.getWidth();
            // Without an alpha channel no row can be transparent, so cut stays 0 and the source is
            // returned.
            if (W > 0 && H > 0 && src.hasAlpha()) {
                int[] row = new int[W];
                int cutTop = 0;
                // Counts fully transparent rows from the top; a bitmap that is transparent
                // everywhere ends with cutTop equal to H and is left uncut.
                while (cutTop < H) {
                    src.getPixels(row, 0, W, 0, cutTop, W, 1);
                    boolean allTransparent = true;
                    for (int x = 0; x < W; x++) {
                        // The top byte of each ARGB pixel is its alpha, so any non-zero value
                        // marks a visible pixel.
                        if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                    }
                    if (!allTransparent) break;
                    cutTop++;
                }
                if (cutTop < H) {
                    int cutBottom = 0;
                    // The bottom scan stops before the first visible row found from the top, so
                    // that row is never counted twice.
                    while (cutBottom < H - cutTop - 1) {
                        src.getPixels(row, 0, W, 0, H - 1 - cutBottom, W, 1);
                        boolean allTransparent = true;
                        for (int x = 0; x < W; x++) {
                            if ((row[x] >>> 24) != 0) { allTransparent = false; break; }
                        }
                        if (!allTransparent) break;
                        cutBottom++;
                    }
                    // Only padding present on both sides can be removed evenly; e.g. 10
                    // transparent rows on top and 14 at the bottom give cut 10.
                    cut = Math.min(cutTop, cutBottom);
                }
            }
        } catch (Exception e) {
            // Any failure while reading pixels cancels the trim.
            cut = 0;
        }
        if (cut <= 0) return src;
        // The trim is computed from cut and scale by WidgetHelper.roundScaledDifference; a result
        // of zero or less leaves the bitmap unchanged.
        int adjusted = WidgetHelper.roundScaledDifference(1f, scale, cut);
        if (adjusted <= 0) return src;
        // Each side loses the same amount; e.g. height 100 with adjusted 4 yields a 92-row bitmap
        // starting at row 4.
        int newH = h - adjusted * 2;
        if (newH < 1) return src;
        try {
            // The sub-bitmap keeps the source density so it displays at the same size per pixel;
            // if creation fails the original is returned.
            Bitmap out = Bitmap.createBitmap(src, 0, adjusted, w, newH);
            out.setDensity(src.getDensity());
            return out;
        } catch (Exception e) {
            return src;
        }
    }
}
