/*
 * Draws a home-screen digital clock widget. The time and date are rendered into bitmaps sized from
 * the host-reported widget size and placed over a blurred wallpaper capture. updateWidget builds
 * the whole RemoteViews for one widget and pushes it through WidgetCaptureUpdates; onUpdate,
 * onReceive for time broadcasts and onAppWidgetOptionsChanged all call it. One static receiver,
 * timeReceiver, is registered on the application context from onEnabled or onUpdate and
 * unregistered in onDisabled, and its null check is what limits registration to a single instance.
 * refreshWidgets is a separate path that starts a worker thread per widget to blur the wallpaper
 * once a position and size have been saved.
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
import android.os.Build;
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
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;
import unnamed.CalendarLaunchSpec;

public class NewClockDigi10 extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider; null means no receiver is registered, and
     * registerTimeReceiver and onDisabled set and clear it.
     */
    public static CalendarLaunchSpec timeReceiver;
    private static final ConcurrentHashMap<String, android.animation.ValueAnimator> activeAnimations = new ConcurrentHashMap<>();

    /**
     * Creates a PendingIntent for the clock widget with proper tap handling.
     */
    public static PendingIntent createTapIntent(int widgetId, Context context) {
        // Create the default Clock app intent
        Intent defaultClockIntent = ClockIntentHelper.getClockIntent(context);
        
        // Create configuration activity intent as fallback
        Intent fallbackIntent = WidgetUtils.createIntent(
                widgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The PendingIntent always targets WidgetConfigureActivity; the clock-app intent rides
        // along as the single_tap_action extra and is not launched directly here.
        fallbackIntent.putExtra("reconfigure", true);
        fallbackIntent.putExtra("single_tap_action", defaultClockIntent);
        fallbackIntent.putExtra("action_label", "Open Clock");
        // Launch flags for starting the config activity from the widget
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // updateWidget builds this same intent inline, so any change to the extras or flags here
        // must be repeated there.
        return WidgetTapIntents.getActivity(
            context, 
            widgetId, 
            fallbackIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Registers on the application context so the registration is not tied to the short-lived
     * provider Context; calling this while timeReceiver is set does nothing.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new CalendarLaunchSpec(10);

            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 a runtime-registered receiver must declare whether it is exported;
            // NOT_EXPORTED still receives protected system broadcasts such as these four time
            // actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * For each widget, blurs the wallpaper region behind it on a worker thread when its
     * position and size are known; otherwise shows the hint text instead of the clock.
     */
    public static void refreshWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, NewClockDigi10.class);
        
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int widgetX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int widgetY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widgetWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float widgetHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A negative saved X or Y, or a width or height of zero or less, means no
                // placement was recorded, and that widget falls to the hint branch; for example, a
                // saved width of 0f shows the hint.
                if (widgetX >= 0 && widgetY >= 0 && !(widgetWidth <= 0f) && !(widgetHeight <= 0f)) {
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("NewClockDigi10HintBlur-", appWidgetId));
                    thread.start();
                    // Width and height are truncated to int before blurring, so 180.7f becomes
                    // 180; the thread object itself is handed to BlurRunnable along with the
                    // widget id.
                    new Handler(thread.getLooper())
                            .post(new BlurRunnable(appContext, widgetX, widgetY, (int) widgetWidth,
                                    (int) widgetHeight, appWidgetId, thread, 16));
                } else {
                    // Hint branch: both clock images are hidden and the hint text is shown, but
                    // the tap target is still wired so the configure activity stays reachable.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.new_clock_digi10);
                    views.setViewVisibility(R.id.main_font, View.GONE);
                    views.setViewVisibility(R.id.date, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.cl_new, createTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored as a boolean under the class name; if it is absent it reads
        // false and the locked layout is used.
        boolean isLicensed = prefs.getBoolean("NewClockDigi10", false);

        // Defaults are 145 and 200; both are compared below with the host-reported minimum width
        // and height from the widget options.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews viewsLayout;

        if (!isLicensed) {
            // Locked layout: the only tap target set is LicenseGate.recoveryIntent, and the
            // background and text-color steps are skipped.
            viewsLayout = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            viewsLayout.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            viewsLayout = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi10);
            // Render the wallpaper capture as background, with optional dark/light overlay and tint.
            {
                // A null capture leaves the layout's own background; the hint text is hidden in
                // either case.
                Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (blurredBitmap != null) {
                    BlurConfig blurCfg = BlurConfig.load(context);
                    int darkLight = blurCfg.getDarkLightColor();
                    // A dark/light color of 0 means no overlay is drawn.
                    if (darkLight != 0) {
                        // A mutable copy is needed because a Canvas can only draw into a mutable
                        // bitmap; the loaded capture is not modified.
                        Bitmap overlay = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                        Canvas c = new Canvas(overlay);
                        Paint p = WidgetHelpers.createPaint(darkLight);
                        // SRC_ATOP paints the color only where the capture already has alpha, so
                        // transparent areas stay transparent.
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        c.drawPaint(p);
                        blurredBitmap = overlay;
                    }
                    viewsLayout.setImageViewBitmap(R.id.background_image, blurredBitmap);
                    int tint = blurCfg.getTintColor();
                    // The tint is applied as a color filter on the ImageView rather than baked
                    // into the bitmap; a tint of 0 skips it.
                    if (tint != 0) viewsLayout.setInt(R.id.background_image, "setColorFilter", tint);
                }
                viewsLayout.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            }
            viewsLayout.setViewVisibility(R.id.main_font, View.VISIBLE);

            // A single resolved color is applied as a color filter to both text images, so
            // whatever color the text bitmaps were drawn in is overridden on screen.
            int textColor = WidgetHelper.resolveTextColor(context, viewsLayout, R.id.date, 0);
            viewsLayout.setInt(R.id.main_font, "setColorFilter", textColor);
            viewsLayout.setInt(R.id.date, "setColorFilter", textColor);

            // Set up tap handling to open the default clock app
            Intent defaultClockIntent = ClockIntentHelper.getClockIntent(context);
            
            // Create configuration activity intent as fallback
            Intent fallbackIntent = WidgetUtils.createIntent(
                    appWidgetId,
                    context,
                    WidgetConfigureActivity.class,
                    AppWidgetManager.EXTRA_APPWIDGET_ID);
            fallbackIntent.putExtra("reconfigure", true);
            fallbackIntent.putExtra("single_tap_action", defaultClockIntent);
            fallbackIntent.putExtra("action_label", "Open Clock");
            // Launch flags for starting the config activity from the widget
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            PendingIntent tapIntent = WidgetTapIntents.getActivity(
                context, 
                appWidgetId, 
                fallbackIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            viewsLayout.setOnClickPendingIntent(R.id.cl_new, tapIntent);
        }

        // There is no separator and no AM/PM marker; at 14:05 the 24-hour pattern gives "1405" and
        // the 12-hour pattern gives "0205".
        String timeText = prefs.getBoolean("enable_24_hour_clock", false) ?
                WidgetUtils.formatNow(new SimpleDateFormat("HHmm", Locale.getDefault())) :
                WidgetUtils.formatNow(new SimpleDateFormat("hhmm", Locale.getDefault()));

        String dateText = "dd MMMM, EEEE";
        String storedFormat = prefs.getString("widget_date_format", "dd MMMM, EEEE");
        // Each recognised stored format maps to a pattern without the year and with the weekday;
        // any other value, including the default, keeps "dd MMMM, EEEE".
        switch (storedFormat) {
            case "MMMM dd yyyy":
                dateText = "MMMM dd, EEEE";
                break;
            case "dd MMMM yyyy":
                dateText = "dd MMMM, EEEE";
                break;
            case "yyyy MMMM dd":
                dateText = "EEEE, MMMM dd";
                break;
        }
        dateText = WidgetUtils.formatNow(new SimpleDateFormat(dateText, Locale.getDefault()));

        // If the host returns no options bundle, no sizing happens and no time or date image is
        // set; the layout is pushed as built so far.
        if (widgetOptions != null) {
            int minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Scale from the smaller of width and height. If the host reports an unusually
            // small height, scale from the width capped at maxWidthForScaling instead.
            int scaleBase;
            // Example: with a min width of 250 and a min height of 110, below the 145 threshold,
            // scaleBase = min(250, 200) = 200; with a min height of 180 it is min(250, 180) = 180.
            if (minHeight < minHeightThreshold) {
                scaleBase = Math.min(minWidth, maxWidthForScaling);
            } else {
                scaleBase = Math.min(minWidth, minHeight);
            }

            int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, NewClockDigi10.class.getName());
            // Override the root layout's runtime height with the responsive height, if any.
            if (responsiveHeightDp > 0) {
                // The responsive height is applied in dp; without one, the root view fills its
                // parent.
                viewsLayout.setViewLayoutHeight(R.id.cl_new, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                viewsLayout.setViewLayoutHeight(R.id.cl_new, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }
            // Size content from the responsive height only when it is below the scale base.
            int sizingBaseHeight = responsiveHeightDp;
            // The responsive height is used only when 0 < r < scaleBase, and then heightScale = r
            // / scaleBase is below 1; otherwise heightScale stays exactly 1. Example: r = 120 and
            // scaleBase = 200 give heightBase 120 and heightScale 0.6.
            if (responsiveHeightDp <= 0 || responsiveHeightDp >= scaleBase) {
                sizingBaseHeight = scaleBase;
            }
            float heightScale = 1f;
            if (scaleBase > 0) {
                heightScale = Math.min(1f, sizingBaseHeight / (float) scaleBase);
            }

            // Layout proportions of heightBase: time text 42%, time top margin 17%, date text
            // 8.5%, date top margin 62%. With heightBase 200 these are 84, 34, 17 and 124.
            float time_size_percentage = 0.42f;
            float main_margin_percentage = 0.17f;

            float heightBase = sizingBaseHeight;

            // Render the time text
            Bitmap timeBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    timeText.toUpperCase(),
                    (int) (time_size_percentage * heightBase),
                    73,
                    17,
                    false,
                    0.01f);
            // Shape-based crop to remove transparent bounds around the glyphs
            final float timeContentMarginPct = 0.02f; // 2% of min dimension
            // The glyph bounds are found from pixels with alpha above 10 and then padded by a
            // margin clamped to the bitmap edges. If no pixel passes the test, the bitmap is kept
            // uncropped.
            if (timeBitmap != null) {
                int tw = timeBitmap.getWidth();
                int th = timeBitmap.getHeight();
                if (tw > 0 && th > 0) {
                    int[] pixels = new int[tw * th];
                    timeBitmap.getPixels(pixels, 0, tw, 0, 0, tw, th);
                    int minX = tw, minY = th, maxX = -1, maxY = -1;
                    for (int y = 0; y < th; y++) {
                        int row = y * tw;
                        for (int x = 0; x < tw; x++) {
                            // The unsigned shift pulls the top ARGB byte, so the alpha is always
                            // between 0 and 255.
                            int a = (pixels[row + x] >>> 24) & 0xFF;
                            if (a > 10) {
                                if (x < minX) minX = x;
                                if (y < minY) minY = y;
                                if (x > maxX) maxX = x;
                                if (y > maxY) maxY = y;
                            }
                        }
                    }
                    if (maxX >= minX && maxY >= minY) {
                        // The margin is 2% of the smaller side, with a minimum of 1 pixel; a
                        // 300x100 bitmap gets max(1, 2) = 2.
                        int margin = Math.max(1, (int) (Math.min(tw, th) * timeContentMarginPct));
                        int crop_x = Math.max(0, minX - margin);
                        int crop_y = Math.max(0, minY - margin);
                        int crop_right = Math.min(tw - 1, maxX + margin);
                        int crop_bottom = Math.min(th - 1, maxY + margin);
                        int cw = crop_right - crop_x + 1;
                        int ch = crop_bottom - crop_y + 1;
                        if (cw > 0 && ch > 0) {
                            timeBitmap = Bitmap.createBitmap(timeBitmap, crop_x, crop_y, cw, ch);
                        }
                    }
                }
            }

            // Top margin of the time image, relative to the layout height
            int currentMainMargin = (int) (heightBase * main_margin_percentage);
            // Both the margin and heightBase are treated as dp, so spacing scales with the same
            // base as the text size.
            viewsLayout.setViewLayoutMargin(R.id.main_font, RemoteViews.MARGIN_TOP, currentMainMargin, TypedValue.COMPLEX_UNIT_DIP);
            float date_size_percentage = 0.085f;
            Bitmap dateBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    dateText.toUpperCase(),
                    date_size_percentage * heightBase,
                    64,
                    17,
                    false,
                    0.07f);
            // When content is scaled down, trim symmetric transparent rows from the date bitmap
            if (dateBitmap != null && !(heightScale >= 1f) && !(heightScale <= 0f)) {
                int iw = dateBitmap.getWidth();
                int ih = dateBitmap.getHeight();
                if (iw > 0 && ih > 2) {
                    int width = dateBitmap.getWidth();
                    int height = dateBitmap.getHeight();
                    int trimRows = 0;
                    
                    // Only compute trimming if we have a valid bitmap with content
                    if (width > 0 && height > 0 && dateBitmap.hasAlpha()) {
                        try {
                            // Scan top-down for first non-transparent pixel row
                            int topCut = 0;
                            int[] rowBuffer = new int[width];
                            // topCut becomes the index of the first row with any nonzero alpha; if
                            // no row has content it stays 0, which forces trimRows to 0.
                            for (int y = 0; y < height; y++) {
                                dateBitmap.getPixels(rowBuffer, 0, width, 0, y, width, 1);
                                boolean hasContent = false;
                                for (int x = 0; x < width; x++) {
                                    if ((rowBuffer[x] >>> 24) != 0) {
                                        hasContent = true;
                                        break;
                                    }
                                }
                                if (hasContent) {
                                    topCut = y;
                                    break;
                                }
                            }
                            
                            // Scan bottom-up for last non-transparent pixel row
                            int bottomCut = 0;
                            // The scan stops at topCut, and bottomCut counts the fully transparent
                            // rows below the content. Example: height 40 with content in rows 6 to
                            // 31 gives topCut 6, bottomCut 8 and trimRows 6.
                            for (int y = height - 1; y >= topCut; y--) {
                                dateBitmap.getPixels(rowBuffer, 0, width, 0, y, width, 1);
                                boolean hasContent = false;
                                for (int x = 0; x < width; x++) {
                                    if ((rowBuffer[x] >>> 24) != 0) {
                                        hasContent = true;
                                        break;
                                    }
                                }
                                if (hasContent) {
                                    bottomCut = height - 1 - y;
                                    break;
                                }
                            }
                            
                            // Only the transparent rows present on both sides can be trimmed
                            trimRows = Math.min(topCut, bottomCut);
                        } catch (Exception e) {
                            // If pixel scanning fails, don't trim
                            trimRows = 0;
                        }
                    }
                    
                    if (trimRows > 0) {
                        // The same padding is removed from the top and the bottom, and at least
                        // one row must remain. Example: height 40 with topPadding 5 keeps rows 5
                        // to 34, giving a height of 30.
                        int topPadding = WidgetHelper.computeTrimRows(1.0f, heightScale, trimRows);
                        if (topPadding > 0 && (height - 2 * topPadding) >= 1) {
                            try {
                                Bitmap trimmed = Bitmap.createBitmap(dateBitmap, 0, topPadding, width, height - 2 * topPadding);
                                // Copying the source density keeps the trimmed image scaling the
                                // same way as the untrimmed one.
                                trimmed.setDensity(dateBitmap.getDensity());
                                dateBitmap = trimmed;
                            } catch (Exception e) {
                                // If creating trimmed bitmap fails, use original bitmap
                            }
                        }
                    }
                }
            }
            viewsLayout.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, (int) (heightBase * 0.62f), TypedValue.COMPLEX_UNIT_DIP);
            // Both images are set only here, after sizing, so they always reflect the sizes
            // computed in this call.
            viewsLayout.setImageViewBitmap(R.id.main_font, timeBitmap);
            viewsLayout.setImageViewBitmap(R.id.date, dateBitmap);
        }

        // Push the views through the capture-aware updater.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, viewsLayout);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size from the updated options before the resize is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the deleted ids is handed to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is swallowed, and timeReceiver then stays non-null.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of this provider is added, so the receiver is
        // registered once for all instances.
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still handles every intent first, including the standard widget
        // broadcasts that lead to onUpdate.
        super.onReceive(context, intent);

        // Any of the four time actions redraws every instance of this provider.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NewClockDigi10.class);
            
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is requested on every update; the helper takes this provider class
        // along with the service class.
        ServiceHelper.startServiceIfNotStarted(context, NewClockDigi10.class, ThemeCheckerService.class);

        // This re-registers the receiver when the static field is null, for example after a new
        // process has reset static state without onEnabled running again.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
