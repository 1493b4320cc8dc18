package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import org.json.JSONObject;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * The daily quote widget of the category catalog: QuotesWidget under its own provider, with its
 * own licence flag, date receiver (kind 2) and wallpaper hint (kind 11, from refreshAllWidgets).
 * It shows one quote a day from the app's quote list (all_quotes.json).
 */
public class QuotesWidgetR extends AppWidgetProvider {

    public static BatteryDateReceiver dateReceiver;

    public static PendingIntent reconfigurePendingIntent(int appWidgetId, Context context) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists carry the new
        // extras, including "reconfigure".
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, QuotesWidgetR.class, ThemeCheckerService.class);
        // The receiver lives in a static field, which is empty again in a fresh process, so every
        // update re-registers it if needed.
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled before the views are rebuilt for the new size.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver not registered
                // on this context. When that happens the field is left as it was.
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A date or timezone change re-renders every instance so the day-based quote index is
        // recomputed.
        if ("android.intent.action.DATE_CHANGED".equals(intent.getAction()) ||
                "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }
        } else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new BatteryDateReceiver(2);
            IntentFilter dateFilter = new IntentFilter("android.intent.action.DATE_CHANGED");
            // The export flag overload exists from API 33. Earlier versions only have the
            // two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // It is registered on the application context so it outlives this provider call.
                context.getApplicationContext().registerReceiver(dateReceiver, dateFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, dateFilter);
            }
        }
    }

    /**
     * Shows a tap-to-configure hint on widgets without a saved position and size,
     * otherwise renders the hint blur on a background thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
        if (ids == null) return;

        for (int widgetId : ids) {
            appWidgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();

            // A negative saved position or a non-positive size means the widget was never
            // configured, so only the tap-to-configure hint is shown.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.quotes_widget_r);
                views.setViewVisibility(R.id.quoteText, View.GONE);
                views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.quotes_hint_text, reconfigurePendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                continue;
            }

            final int finalWidgetId = widgetId;
            final int finalWidgetXX = x;
            final int finalWidgetYY = y;
            final int finalWidgetWX = (int) w;
            final int finalWidgetHeightY = (int) h;
            // Each widget gets its own named thread so the blur render stays off the calling
            // thread. The thread is passed to the updater together with the widget values.
            HandlerThread hintThread = new HandlerThread(StringFormatter.concat("QuotesWidgetRHintBlur-", finalWidgetId));
            hintThread.start();
            new Handler(hintThread.getLooper()).post(new WidgetHintUpdater3(
                    appContext, finalWidgetXX, finalWidgetYY, finalWidgetWX, finalWidgetHeightY,
                    finalWidgetId, hintThread, 11));
        }
    }

    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle options) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        boolean isSettingLoaded = sharedPref.getBoolean("QuotesWidgetR", false);
        RemoteViews views;
        // Without the QuotesWidgetR preference the unlicensed layout is shown. Like every layout
        // here, it is pushed only when options is non-null.
        if (!isSettingLoaded) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.quotes_widget_r);

            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

            if (bitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int lightColor = cfg.getDarkLightColor();
                // Zero means no overlay. The loaded bitmap is copied first because a Canvas needs
                // a mutable bitmap. SRC_ATOP colours only pixels that are already drawn, so
                // transparent areas stay transparent.
                if (lightColor != 0) {
                    Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                    Paint lightPaint = WidgetHelpers.createColorPaint(lightColor);
                    lightPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(lightPaint);
                    bitmap = mutable;
                    views.setImageViewBitmap(R.id.background_image, bitmap);
                } else {
                    views.setImageViewBitmap(R.id.background_image, bitmap);
                }
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.quotes_hint_text, View.GONE);
            views.setViewVisibility(R.id.quoteText, View.VISIBLE);

            views.setOnClickPendingIntent(R.id.quoteTextWid, reconfigurePendingIntent(appWidgetId, context));

            int iconTintColor = BlurConfig.load(context).getIconTintColor();
            views.setInt(R.id.bottom_line, "setColorFilter", iconTintColor);
            views.setInt(R.id.quoteText, "setColorFilter", iconTintColor);
        }
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            int widgetWidth;

            // Short widgets, below the threshold (default 145), size by width capped at the stored
            // maximum (default 200). Taller ones use the smaller side. For example, 300x120 gives
            // 200 and 300x250 gives 250.
            if (height < minHeightThreshold) {
                widgetWidth = Math.min(width, maxWidthForScaling);
            } else {
                widgetWidth = Math.min(width, height);
            }

            int widgetHeight = Math.min(width, height);

            // Author
            float datePadding = 0.05f * widgetWidth;
            // All author spacing is a fraction of widgetWidth, so a width of 200 gives 10dp, 18dp and
            // 17dp text.
            views.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_BOTTOM, datePadding, TypedValue.COMPLEX_UNIT_DIP);
            float dateEndPadding = 0.09f * widgetWidth;
            views.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_END, dateEndPadding, TypedValue.COMPLEX_UNIT_DIP);
            float dateTextSize = 0.085f * widgetWidth;
            views.setTextViewTextSize(R.id.authorText, TypedValue.COMPLEX_UNIT_DIP, dateTextSize);

            // Quotes
            int actualWidth = widgetWidth;
            // The quote container is a square of widgetWidth dp.
            views.setViewLayoutHeight(R.id.quoteTextWid, (float) actualWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quoteTextWid, (float) actualWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Quote Text
            float quoteHorizontalPadding = 0.05f * widgetWidth;
            // Start and end are 5% each, top is 10% and bottom is 13%.
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_START, quoteHorizontalPadding, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_END, quoteHorizontalPadding, TypedValue.COMPLEX_UNIT_DIP);

            float quoteTopPadding = 0.1f * widgetWidth;
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_TOP, quoteTopPadding, TypedValue.COMPLEX_UNIT_DIP);
            float quoteBottomPadding = 0.13f * widgetWidth;
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_BOTTOM, quoteBottomPadding, TypedValue.COMPLEX_UNIT_DIP);

            try {
                String quotesAsset = "all_quotes.json";
                Log.d("QuotesWidgetR", "Loading: " + quotesAsset);
                String json = null;
                try {
                    InputStream is = context.getAssets().open(quotesAsset);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    json = new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed read leaves json null, so parsing throws and the outer catch draws the
                // fallback quote.
                JSONArray jsonArray = new JSONArray(json);

                // Pick one quote per day
                int count = jsonArray.length();
                int randomIndex = 0;
                // With an empty array the index stays 0, getJSONObject(0) throws, and the outer
                // catch shows the fixed fallback quote.
                if (count > 0) {
                    Calendar cal = Calendar.getInstance();
                    int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                    int year = cal.get(Calendar.YEAR);
                    // DAY_OF_YEAR runs 1..366, so year * 366 + day differs for every date, and the
                    // quote changes once per calendar day. For example, day 10 of 2024 with 500
                    // quotes gives (10 + 740784) % 500 = 294.
                    randomIndex = (dayOfYear + year * 366) % count;
                }

                JSONObject quoteObj = jsonArray.getJSONObject(randomIndex);
                String quote = quoteObj.getString("quote");
                String author = quoteObj.getString("author");

                float textOffsetY = Math.min(widgetWidth * 0.2f, widgetHeight * 0.1f);

                float quoteTextSize = 33;
                // The text size is fixed. The bitmap's width tracks the screen, not the widget,
                // and the ImageView scales it.
                views.setImageViewBitmap(R.id.quoteText, renderQuoteBitmap(context, quote, quoteTextSize));
                views.setTextViewText(R.id.authorText, "- " + author);
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            } catch (Exception e) {
                e.printStackTrace();
                views.setImageViewBitmap(R.id.quoteText, renderQuoteBitmap(context, "Start fresh You're doing better than you think.", 35));
                views.setTextViewText(R.id.authorText, "- Unknown");
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    public static android.graphics.Bitmap renderQuoteBitmap(Context context, String quote, float textSizeSp) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int dpi = metrics.densityDpi;
        int screenWidthPx = metrics.widthPixels;
        int screenWidthDp = (int) (screenWidthPx / density);

        float resScale;
        // These are density buckets. 320 and 480 dpi deliberately share 1.1.
        if (dpi <= 120) resScale = 0.75f;
        else if (dpi <= 160) resScale = 0.8f;
        else if (dpi <= 240) resScale = 0.9f;
        else if (dpi <= 320) resScale = 1.1f;
        else if (dpi <= 480) resScale = 1.1f;
        else resScale = 1.2f;

        float widthScale;
        if (screenWidthDp <= 320) widthScale = 0.85f;
        else if (screenWidthDp <= 480) widthScale = 0.95f;
        else if (screenWidthDp <= 720) widthScale = 1.0f;
        else widthScale = 1.1f;

        // The bitmap is 90% of the screen width, capped at 800 px. At 1080 px wide that gives 800.
        int bmpWidth = (int) Math.min(800, screenWidthPx * 0.9);

        android.graphics.Paint paint = new android.graphics.Paint();
        // For example, at 420 dpi (density 2.625, 411dp wide, so widthScale 0.95), 33sp becomes 33
        // * 2.625 * 1.1 * 0.95 ≈ 90.5 px.
        paint.setTextSize(textSizeSp * density * resScale * widthScale);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setLinearText(true);

        int uiMode = context.getResources().getConfiguration().uiMode;
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The text is drawn white so that the setColorFilter tint applied to quoteText can
        // recolour it.
        paint.setColor(context.getColor(R.color.white));

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf");
        paint.setTypeface(fontBold);

        // Word-wrap the quote into lines that fit the bitmap width
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        String[] words = quote.split(" ");
        int padding = (int) (8 * density);

        // With 8dp padding at density 2.625 (21 px), 800 - 42 = 758 px remain for text.
        int safeAreaWidth = bmpWidth - (padding * 2);

        for (String word : words) {
            float lineWidth = paint.measureText(currentLine + " " + word);
            if (lineWidth <= safeAreaWidth) {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            } else {
                // A single word wider than the safe area becomes its own line and is not split.
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    lines.add(word);
                }
            }
        }
        if (currentLine.length() > 0) lines.add(currentLine.toString());

        android.graphics.Paint.FontMetrics metricsBase = paint.getFontMetrics();
        // The line pitch is the font height plus 5dp of spacing.
        int lineHeight = (int) (metricsBase.descent - metricsBase.ascent) + (int) (density * 5);

        // An empty quote produces no lines, so the height is just the padding and stays positive
        // for createBitmap.
        int bmpHeight = lines.size() * lineHeight + (padding * 2);

        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(bmpWidth, bmpHeight, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        // Ascent is negative, so -ascent places the first baseline one ascent below the top
        // padding.
        float y = -metricsBase.ascent + padding;

        for (String line : lines) {
            // Each line is centred on its own measured width.
            float xPos = (bmpWidth - paint.measureText(line)) / 2;
            canvas.drawText(line, xPos, y, paint);
            y += lineHeight;
        }

        // Tagging the bitmap with the device dpi stops it from being rescaled as if it were 160
        // dpi.
        bitmap.setDensity(dpi);

        return bitmap;
    }
}
