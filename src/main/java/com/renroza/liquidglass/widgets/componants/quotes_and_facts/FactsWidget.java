/*
 * Shows a home-screen widget with one fact per day, drawn over a blurred wallpaper background.
 * updateWidget is where every path ends up. It picks a layout based on a stored licence flag,
 * applies blur, overlay and tint colours from BlurConfig, and sizes the views from the widget's
 * option bundle. It then takes a fact from the bundled JSON using the day of the year and renders
 * that fact into a bitmap with renderFactBitmap. onUpdate, resize events, date or time zone
 * broadcasts, and the static date-change receiver registered in registerDateReceiver all lead back
 * to it. refreshWidgets handles instances separately: it starts background work for widgets that
 * have a saved position and size, and shows a tap-to-configure hint for the rest.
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

import org.json.JSONArray;

import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

/**
 * AppWidget provider for the facts widget; every callback is final, and most of the work sits in
 * static methods so that other components can call them without a provider instance.
 */
public class FactsWidget extends AppWidgetProvider {

    /**
     * Shared by all instances in the process; a non-null value means registerDateReceiver has
     * already registered a receiver, so no second one is created.
     */
    public static WidgetUpdateReceiver3 dateChangedReceiver = null;
    /**
     * Builds the tap action that reopens the configuration activity for one widget, passing the
     * "reconfigure" extra set to true.
     */
    public static PendingIntent reconfigureIntent(int appWidgetId, Context context) {
        Intent reconfigIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        reconfigIntent.putExtra("reconfigure", true);
        reconfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id goes in the request-code position, so each instance gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of one that already exists.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, reconfigIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Word-wraps the text and draws it in white with a bundled font onto a transparent bitmap that
     * is up to 800 px wide. The font size grows with screen density and logical screen width.
     */
    public static Bitmap renderFactBitmap(Context ctx, String text) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float density     = metrics.density;
        int   densityDpi  = metrics.densityDpi;
        int   widthPx     = metrics.widthPixels;
        // Example: 1080 px wide at density 2.75 (440 dpi) gives widthDp 392.
        int   widthDp     = (int)(widthPx / density);

        float densityScale;
        // The buckets are checked from the lowest dpi upward, and the first match wins; 440 dpi
        // falls in the <=480 bucket, giving 1.10.
        if      (densityDpi <= 120) densityScale = 0.75f;
        else if (densityDpi <= 160) densityScale = 0.80f;
        else if (densityDpi <= 240) densityScale = 0.90f;
        else if (densityDpi <= 320) densityScale = 1.10f;
        else if (densityDpi <= 480) densityScale = 1.10f;
        else                        densityScale = 1.20f;

        float widthScale;
        if      (widthDp <= 320) widthScale = 0.85f;
        else if (widthDp <= 480) widthScale = 0.95f;
        else if (widthDp <= 720) widthScale = 1.00f;
        else                     widthScale = 1.10f;

        // For the example above: 33 × 2.75 × 1.10 × 0.95 (widthDp 392 falls in the <=480 bucket) ≈
        // 94.8 px.
        float textSize  = 33f * density * densityScale * widthScale;
        // The width is capped at both 800 px and 90% of the screen width; for a 1080 px screen
        // this gives min(800, 972) = 800.
        int   maxBmpW   = (int) Math.min(800, widthPx * 0.9);

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);

        int man = ctx.getResources().getConfiguration().uiMode;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        textPaint.setColor(ctx.getColor(R.color.white));

        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/samsungsharpsans-bold.otf");
        textPaint.setTypeface(font);

        java.util.List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int padding = (int)(8 * density);
        // With padding (int)(8 × 2.75) = 22, the usable line width is 800 − 44 = 756 px.
        int maxLineW = maxBmpW - padding * 2;
        // Greedy wrap on single spaces: a word joins the current line if the candidate still fits.
        // Otherwise the current line is flushed and the word starts a new one.
        for (String word : text.split(" ")) {
            if (textPaint.measureText(current + " " + word) <= maxLineW) {
                if (current.length() > 0) {
                    current.append(" ");
                }
                current.append(word);
            } else {
                if (current.length() > 0) {
                    lines.add(current.toString());
                    current = new StringBuilder(word);
                } else {
                    // A word that is wider than a line on its own gets a line to itself and is not
                    // broken. current stays empty, so the next word starts a fresh line.
                    lines.add(word);
                }
            }
        }
        // Flushes the final partial line. An empty or all-space input adds nothing here, which
        // leaves a bitmap only 2 × padding tall.
        if (current.length() > 0) {
            lines.add(current.toString());
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int extraSpacing = (int)(5f * density);
        // Line height is the font's ascent-to-descent span plus about 5 dp of extra leading,
        // truncated to whole pixels.
        int lineH = (int)(fm.descent - fm.ascent) + extraSpacing;

        int bmpH = lines.size() * lineH + padding * 2;
        Bitmap bitmap = Bitmap.createBitmap(maxBmpW, bmpH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // ascent is negative, so the first baseline sits one full ascent below the top padding,
        // and the glyph tops start right at the padding edge.
        float y = -fm.ascent + padding;
        for (String line : lines) {
            canvas.drawText(line, padding, y, textPaint);
            y += lineH;
        }

        // Tags the bitmap with the screen's dpi so that views displaying it can scale by that
        // density.
        bitmap.setDensity(densityDpi);

        return bitmap;
    }

    /**
     * Registers the shared date-change receiver on the application context at most once per
     * process. The application context lets it outlive the Context that was passed in.
     */
    public static void registerDateReceiver(Context context) {
        if (dateChangedReceiver == null) {
            dateChangedReceiver = new WidgetUpdateReceiver3(19);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            Context appContext = context.getApplicationContext();

            int sdkVersion = Build.VERSION.SDK_INT;
            // API 33 and above get RECEIVER_NOT_EXPORTED, so only broadcasts from the system or
            // this app reach it.
            if (sdkVersion >= 33) {
                appContext.registerReceiver(dateChangedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(dateChangedReceiver, intentFilter);
            }
        }
    }
    /**
     * Re-renders each placed instance from the position and size saved by the configuration
     * activity. An instance without valid saved values gets a hint instead.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, FactsWidget.class);
        if (widgetIds == null) return;
        for (final int appWidgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // The saved dp values are truncated to integers before they are passed to the
            // background task.
            int widthPx = (int) widthDp;
            int heightPx = (int) heightDp;
            Context appContext = context.getApplicationContext();
            // All four saved values must be usable: x and y zero or more, and width and height
            // strictly positive.
            if (x >= 0 && y >= 0 && !(widthDp <= 0) && !(heightDp <= 0)) {
                // Each widget gets its own HandlerThread, named after its id, and that thread is
                // handed to the task.
                HandlerThread bgThread = new HandlerThread(StringFormatter.concat("FactsWidgetHintBlur-", appWidgetId));
                bgThread.start();
                Handler bgHandler = new Handler(bgThread.getLooper());
                bgHandler.post(new WidgetHintTask5(
                        appContext, x, y, widthPx, heightPx, appWidgetId, bgThread, 2));
            } else {
                // Fallback: hide the fact image and show a hint whose tap opens configuration for
                // this widget.
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.facts_widget_r);
                remoteViews.setViewVisibility(R.id.factstext, View.GONE);
                remoteViews.setViewVisibility(R.id.facts_hint_text, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.facts_hint_text,
                        reconfigureIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one instance. newOptions may be null, in which
     * case the view sizes from the layout are left unchanged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The size thresholds are read from default preferences, falling back to 145 and 200 dp.
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        final RemoteViews remoteViews;
        // When the "FactsWidget" flag is missing or false, the unlicensed layout is used, and
        // tapping it opens the licence recovery intent.
        if (!sp.getBoolean("FactsWidget", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.facts_widget_r);

            // The blurred wallpaper is stored per widget id; if it is missing, the background
            // image is left as the layout defines it.
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBmp != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                // A colour value of 0 (fully transparent) means no overlay.
                if (overlayColor != 0) {
                    // The mutable copy allows Canvas to draw on it. SRC_ATOP then paints the
                    // colour only over pixels that already have alpha, so transparent corners stay
                    // transparent.
                    blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas canvas = new Canvas(blurBmp);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, blurBmp);
                int tintColor = config.getTintColor();
                // As with the overlay, a tint of 0 means the image gets no colour filter.
                if (tintColor != 0) {
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            remoteViews.setViewVisibility(R.id.facts_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.factstext, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.view_ht,
                    reconfigureIntent(appWidgetId, context));

            // The icon tint is applied to the fact image, the bulb, and the fact_text view through
            // setColorFilter.
            BlurConfig blurConfig = BlurConfig.load(context);
            int iconColor = blurConfig.getIconTintColor();
            remoteViews.setInt(R.id.factstext, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.bulb, "setColorFilter", iconColor);
            remoteViews.setInt(R.id.fact_text, "setColorFilter", iconColor);
        }

        if (newOptions != null) {
            int height = WidgetSize.height(newOptions);
            int width = WidgetSize.width(newOptions);
            float targetSize;
            // Short widgets are sized by width, capped at maxWidthForScaling. Examples: width 300
            // and height 120 give min(300, 200) = 200, while width 180 and height 250 give 180.
            if (height < minHeightThreshold) {
                targetSize = Math.min(width, maxWidthForScaling);
            } else {
                targetSize = Math.min(width, height);
            }

            // With targetSize 200, the margins come to start 20, end 10, top 16 and bottom 70 dp;
            // each scales linearly with targetSize.
            float imageMargin = targetSize * 0.1f;
            int imageMarginBottomPx = Math.max(1, (int) imageMargin);
            float marginLeftPx = targetSize * 0.08f;
            float marginRightPx = targetSize * 0.05f;

            // Set widget view height and width
            remoteViews.setViewLayoutHeight(R.id.view_ht, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.view_ht, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.bulb, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.bulb, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.fact_text, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.fact_text, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Set margins for factstext
            remoteViews.setViewLayoutMargin(R.id.factstext, RemoteViews.MARGIN_START, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.factstext, RemoteViews.MARGIN_END, marginRightPx, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.factstext, RemoteViews.MARGIN_TOP, marginLeftPx, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.factstext, RemoteViews.MARGIN_BOTTOM, targetSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);

        }
        // The outer catch keeps a failure to read or parse, or an empty facts array, from escaping
        // the provider callback. In that case the widget is simply not updated this round.
        try {
            String jsonString = null;
            try {
                // Reads the whole asset into memory, sizing the buffer from available().
                InputStream is = context.getAssets().open("all_facts.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                jsonString = new String(buffer, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray factsArray = new JSONArray(jsonString);
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            // Every instance shows the same fact on a given day, and the fact changes when the day
            // of the year changes. Example: day 45 with 30 facts gives index 15.
            int index = dayOfYear % factsArray.length();
            String fact = factsArray.getJSONObject(index).getString("fact");

            // The fact is rendered as a bitmap so it can use the bundled font and the computed
            // size inside a RemoteViews.
            Bitmap factBitmap = renderFactBitmap(context, fact);
            remoteViews.setImageViewBitmap(R.id.factstext, factBitmap);

            // Update the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpdate(Context context,
                               AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Makes sure the theme-checking service is running before any instance is drawn.
        ServiceHelper.startServiceIfNotStarted(context, FactsWidget.class, ThemeCheckerService.class);
        
        // This null check duplicates the one inside registerDateReceiver; either way, the receiver
        // is registered at most once.
        if (dateChangedReceiver == null) {
            registerDateReceiver(context);
        }

        // Call updateWidget for each widget instance
        for (int id : appWidgetIds) {
            // Each instance is drawn with the options it currently has, so its size is applied on
            // every update.
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        
        // The resize is scheduled before redrawing, using the application context so it does not
        // depend on this broadcast's Context.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are used directly rather than re-queried from the manager.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);

        // The first instance being placed registers the shared date receiver.
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregister the receiver
        if (dateChangedReceiver != null) {
            try {
                // The field is reset only after a successful unregister. If unregister throws, the
                // field keeps its value.
                context.getApplicationContext().unregisterReceiver(dateChangedReceiver);
                dateChangedReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver already unregistered
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget callbacks before the extra handling
        // below.
        super.onReceive(context, intent);

        // Check if it's a date or time zone change broadcast
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Each instance is redrawn with its current options, so its fact follows the new date.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, FactsWidget.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, FactsWidget.class);
            // Re-runs onUpdate over every placed instance of this provider, whatever ids the
            // intent carries.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
