/*
 * Shows a daily tip on a home-screen widget: one entry of the bundled tips.json array is picked
 * from the current date, its text is drawn into a bitmap, and that bitmap is laid over a blurred
 * and tinted wallpaper background. The provider callbacks all end in updateWidget, which builds
 * the RemoteViews for one instance from its size options and pushes them through
 * WidgetCaptureUpdates. A static receiver for date-change broadcasts is shared by every instance;
 * it is registered on enable or first update and unregistered on disable. updateHintWidgets
 * handles instances with no saved placement by showing a hint that opens the configure screen; for
 * the others it starts a per-widget background task.
 */
package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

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
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver5;

//
//  This class takes care of all the logic for the DailyTipsWidget.
//
public class DailyTipsWidget extends AppWidgetProvider {

    /**
     * Process-wide and shared by all instances; null means no receiver is registered. A fresh
     * process starts with it null, which is why onUpdate checks it again.
     */
    public static WidgetUpdateReceiver5 dateReceiver;

    /**
     * Builds the tap action that reopens the configure activity for this widget id.
     */
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(
                appWidgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID
        );
        // Boolean extra for the configure activity to read when it is opened from an existing
        // widget.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT puts the newest extras into a matching pending intent. Android 12
        // and later require an explicit mutability flag.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                configureIntent,
                      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Word-wraps the tip to a width capped by the screen, sizes the text from screen density and
     * width, and draws it in white onto a transparent bitmap that fits the lines exactly.
     */
    public static Bitmap renderTipBitmap(Context context, String tip) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        final float DENSITY = dm.density;
        final int DENSITY_DPI = dm.densityDpi;
        final int WIDTH_PX = dm.widthPixels;
        // Example: 1080 px at density 2.75 gives 392 dp.
        final int WIDTH_DP = (int) (WIDTH_PX / DENSITY);

        // The density bucket scales the text. For example, 440 dpi falls in the 480 bucket, so the
        // factor is 1.10.
        float dpiFactor;
        if (DENSITY_DPI <= 120) dpiFactor = 0.75f;
        else if (DENSITY_DPI <= 160) dpiFactor = 0.80f;
        else if (DENSITY_DPI <= 240) dpiFactor = 0.90f;
        else if (DENSITY_DPI <= 320) dpiFactor = 1.10f;
        else if (DENSITY_DPI <= 480) dpiFactor = 1.10f;
        else dpiFactor = 1.20f;

        // Screen width in dp scales the text as well. For example, 392 dp falls in the 480 bucket,
        // so the factor is 0.95.
        float dpwFactor;
        if (WIDTH_DP <= 320) dpwFactor = 0.85f;
        else if (WIDTH_DP <= 480) dpwFactor = 0.95f;
        else if (WIDTH_DP <= 720) dpwFactor = 1.00f;
        else dpwFactor = 1.10f;

        // Example at 1080 px and density 2.75: min(800, 972) = 800 px wide. The text is 33 × 2.75
        // × 1.10 × 0.95 ≈ 94.8 px, the padding is 22 px and the line spacing is 13 px.
        int maxWidthPx = (int) Math.min(800.0, WIDTH_PX * 0.9);
        float textSizePx = 33 * DENSITY * dpiFactor * dpwFactor;
        int paddingPx = (int) (8 * DENSITY);
        int lineSpacing = (int) (5 * DENSITY);

        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setLinearText(true);
        int nightMode = context.getResources().getConfiguration().uiMode;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int textColor = context.getColor(R.color.white);
        paint.setColor(textColor);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
        paint.setTypeface(typeface);

        // Text may span the bitmap width minus the padding on both sides, which is 756 px in the
        // example.
        int maxTextWidth = maxWidthPx - paddingPx * 2;
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        // Greedy wrap: a word joins the current line while the measured line still fits; otherwise
        // the line is closed and the word starts a new one. An empty tip yields no lines, so the
        // bitmap is only its padding tall.
        for (String word : tip.split(" ")) {
            float width = paint.measureText(currentLine + " " + word);
            if (width <= maxTextWidth) {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            } else if (currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                // A single word wider than the line gets a line of its own
                lines.add(word);
            }
        }
        // Flushes the last line, which the loop never closes itself.
        if (currentLine.length() > 0) lines.add(currentLine.toString());

        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full glyph height. The spacing is
        // then added per line.
        int lineHeight = (int) (fm.descent - fm.ascent) + lineSpacing;
        int totalHeight = paddingPx * 2 + lines.size() * lineHeight;

        // The height covers the top and bottom padding plus one lineHeight for each line.
        Bitmap bmp = Bitmap.createBitmap(maxWidthPx, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // drawText takes a baseline, so the first line starts ascent below the top padding.
        float y = -fm.ascent + paddingPx;
        float x = paddingPx;
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }

        // Tagging the bitmap with the screen dpi keeps it from being rescaled as if it were at the
        // default density.
        bmp.setDensity(DENSITY_DPI);
        return bmp;
    }

    /**
     * The null check registers at most one receiver per process. Using the application context
     * lets the registration outlive the caller's context.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetUpdateReceiver5(26);

            // Register for ACTION_DATE_CHANGED
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);

            Context appContext = context.getApplicationContext();

            // Use an export flag on Android 13+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(
                        dateReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                appContext.registerReceiver(dateReceiver, filter);
            }
        }
    }

    /**
     * Used when geometry may be missing. Each instance either shows the tap-to-configure hint or
     * gets its own background thread for the hint task.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager,
                context,
                DailyTipsWidget.class
        );
        // No instances means there is nothing to update.
        if (allWidgetIds == null) {
            return;
        }
        for (int currWidgetId : allWidgetIds) {
            appWidgetManager = AppWidgetManager.getInstance(context);
            final int SAVED_XML = WidgetConfigureActivity.getSavedX(currWidgetId, context);
            final int SAVED_YML = WidgetConfigureActivity.getSavedY(currWidgetId, context);
            final float SAVED_WML = WidgetConfigureActivity.getSavedWidth(currWidgetId, context);
            final float SAVED_HML = WidgetConfigureActivity.getSavedHeight(currWidgetId, context);
            final Context APP_CONTEXT = context.getApplicationContext();
            // A negative position, or a zero or negative size, counts as never having been placed.
            // Such widgets only get the hint, and tapping it opens configuration.
            if (SAVED_XML < 0 || SAVED_YML < 0 || SAVED_WML <= 0 || SAVED_HML <= 0) {
                RemoteViews views = new RemoteViews(APP_CONTEXT.getPackageName(), R.layout.daily_tips_widget_r);
                views.setViewVisibility(R.id.tips, View.GONE);
                views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.quotes_hint_text, DailyTipsWidget.createConfigurePendingIntent(currWidgetId, APP_CONTEXT));
                WidgetCaptureUpdates.update(appWidgetManager, currWidgetId, views);
            } else {
                // Each widget gets its own named thread. The thread itself is handed to the task
                // along with the truncated integer size.
                HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("DailyTipsWidgetHintBlur-", currWidgetId));
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new WidgetHintTask2(APP_CONTEXT,
                      SAVED_XML,
                      SAVED_YML,
                      (int) SAVED_WML,
                      (int) SAVED_HML,
                      currWidgetId,
                      handlerThread,
                      21
                ));
            }
        }
    }

    /**
     * Builds and pushes one instance's views. An unlicensed state gets a fallback layout;
     * otherwise the background, icon tints, sizes and today's tip are applied. The views are sent
     * only inside the newOptions branch, so a null options bundle pushes nothing.
     */
    public static void updateWidget(Context context,
                                     AppWidgetManager appWidgetManager,
                                     int appWidgetId,
                                     Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Preference-tunable thresholds in dp, with defaults of 145 dp height and 200 dp width.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When the DailyTipsWidget flag is false or absent, the unlicensed layout is used instead
        // of the tip.
        if (!prefs.getBoolean("DailyTipsWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Tap leads to license recovery.
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.daily_tips_widget_r);

            Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBg != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int tint = cfg.getDarkLightColor();
                if (tint != 0) {
                    // Copies the bitmap as mutable so the tint can be painted onto it.
                    blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                    Canvas c = new Canvas(blurredBg);
                    Paint p = WidgetHelpers.createColorPaint(tint);
                    // SRC_ATOP tints only pixels that already have alpha, so transparent areas
                    // stay transparent.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBg);
                int tintColor = cfg.getTintColor();
                // A color of 0 is fully transparent, so it is treated as "no filter".
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            // Hide hint text, show tip content
            views.setViewVisibility(R.id.quotes_hint_text, View.GONE);
            views.setViewVisibility(R.id.tips, View.VISIBLE);

            views.setOnClickPendingIntent(R.id.quoteTextWid, createConfigurePendingIntent(appWidgetId, context));
            // The config is reloaded here because cfg is only in scope when a blurred background
            // exists.
            BlurConfig cfg_   = BlurConfig.load(context);
            int        iconClr = cfg_.getIconTintColor();
            views.setInt(R.id.tips, "setColorFilter", iconClr);
            views.setInt(R.id.bulb, "setColorFilter", iconClr);
            views.setInt(R.id.tips_text, "setColorFilter", iconClr);
        }

        if (newOptions != null) {
            int widthDp = WidgetSize.width(newOptions);
            int heightDp = WidgetSize.height(newOptions);

            int iconSizeDp;
            // Short widgets cap the icon size at the width limit rather than the height. For
            // example, 250×120 dp gives 120 < 145, so the size is min(250, 200) = 200. A 180×300
            // widget gives min(180, 300) = 180.
            if (heightDp < minHeightThreshold) {
                iconSizeDp = Math.min(widthDp, maxWidthForScaling);
            } else {
                iconSizeDp = Math.min(widthDp, heightDp);
            }
            int widthSizeDp = Math.min(widthDp, heightDp);
            // The value is in dp despite the name. COMPLEX_UNIT_DIP makes the host convert it.
            float iconSizePixels = iconSizeDp;

            views.setViewLayoutHeight(R.id.quoteTextWid, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quoteTextWid, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.bulb, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.bulb, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.tips_text, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.tips_text, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);


            // The margins are fractions of the icon size. At 200 dp that is 20 start, 10 end, 16
            // top and 70 bottom.
            views.setViewLayoutMargin(R.id.tips, RemoteViews.MARGIN_START, iconSizePixels*0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tips, RemoteViews.MARGIN_END, iconSizePixels*0.05f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tips, RemoteViews.MARGIN_TOP, iconSizePixels*0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.tips, RemoteViews.MARGIN_BOTTOM, iconSizePixels*0.35f, TypedValue.COMPLEX_UNIT_DIP);

            try {
                String fileName = "tips.json";
                Log.d("DailyTipsWidget", "Loading: " + fileName);
                String json;

                // If reading fails, json is left null. Parsing it then fails and lands in the
                // outer catch, which draws the fallback tip.
                try {
                    InputStream is = context.getAssets().open(fileName);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    json = new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    json = null;
                }

                JSONArray quotesArray = new JSONArray(json);
                int totalQuotes = quotesArray.length();

                int dayIndex = 0;
                // An empty array leaves the index at 0. getJSONObject then throws, which also
                // leads to the fallback.
                if (totalQuotes > 0) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int day = cal.get(Calendar.DAY_OF_YEAR);
                    // year × 366 + day-of-year grows by one each day within a year, so the tips
                    // rotate daily. Example: with 10 tips and a sum of 12345, the index is 5.
                    dayIndex = (year * 366 + day) % totalQuotes;  // changes daily
                }

                JSONObject quoteObj = quotesArray.getJSONObject(dayIndex);
                // Each array entry must be an object with a "tips" string. A missing key throws
                // and leads to the fallback text.
                String tip   = quoteObj.getString("tips");

                float qWidth = Math.min(widthDp * 0.20f, heightDp * 0.10f);
                views.setImageViewBitmap(R.id.tips, DailyTipsWidget.renderTipBitmap(context, tip));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to load, pick or parse a tip shows this fixed message, so the widget
                // is still updated.
                views.setImageViewBitmap(R.id.tips,
                        DailyTipsWidget.renderTipBitmap(context, "Start fresh You're doing better than you think."));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                 AppWidgetManager appWidgetManager,
                                                 int appWidgetId,
                                                 Bundle newOptions) {
        // The resize is scheduled first, then the widget is re-rendered right away with the new
        // size bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget saved state is cleared through the shared cleanup helper.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Clearing the field lets a later onEnabled
        // register again.
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored here.
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
            } // Already unregistered
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts. For an update broadcast that
        // carries ids, that dispatch already calls onUpdate.
        super.onReceive(context, intent);
        // The tip index depends on the local calendar, so a date or time zone change re-renders
        // every instance with its current options.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(mgr, context, DailyTipsWidget.class)) {
                DailyTipsWidget.updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
            }
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Refreshes every instance known to the manager, including update broadcasts sent
            // without an id list.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DailyTipsWidget.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context,
                                AppWidgetManager appWidgetManager,
                                int[] appWidgetIds) {
        // The theme service is started on each update. The receiver is registered again if this
        // process has not done so yet.
        ServiceHelper.startServiceIfNotStarted(context, DailyTipsWidget.class, ThemeCheckerService.class);
        if (dateReceiver == null) registerDateReceiver(context);

        for (int appWidgetId : appWidgetIds) {
            // The stored options supply the size, which updateWidget needs before it pushes any
            // views.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
}
